/*
 * Holds mutable static thresholds and cache sizes that CardFrontWorker reads on each call, so a
 * change takes effect from the next frame. frontCacheThreshold must stay above frontScoreThreshold
 * for ID cards to be cached at all. Similarly, layerCacheThreshold must stay above
 * middleCacheMinScore for the bank-card middle layer to be used.
 */
package cn.lansatec;

public class RecognizeConfig {

    public static boolean debug = false;
    /**身份证分数低于该阈值时进入缓存*/
    public static float frontCacheThreshold = 0.7f;
    /**身份证静态阈值，识别的分数小于该阈值则认为卡仍然没检测到*/
    public static float frontScoreThreshold = 0.65f;
    /**身份证静态阈值，识别的分数小于该阈值则认为国微卡仍然没检测到*/
    public static float backScoreThreshold = 0.65f;
    /**银行卡分数低于该阈值时进入多层缓存*/
    public static float layerCacheThreshold = 0.7f;
    /**银行卡中间缓存分数阀值*/
    public static float middleCacheMinScore = 0.6f;
    /**银行卡静态阈值，识别的分数小于该阈值则认为仍然没检测到*/
    public static float bankCardScoreThreshold = 0.5f;
    /**身份证缓存数达到该值时从缓存中选取候选*/
    public static int frontCacheSize = 3;
    /**银行卡中层缓存数达到该值时使用中层缓存*/
    public static int middleCacheSize = 3;
    /**银行卡低层缓存数达到该值时使用低层缓存*/
    public static int lowCacheSize = 8;

}
