/*
 * Receives each detection score, and the cache count after each caching step.
 */
package cn.lansatec;

public interface ScoreListener{
    void onScore(float score);
    void onCacheUpdate(int count, float score);
}
