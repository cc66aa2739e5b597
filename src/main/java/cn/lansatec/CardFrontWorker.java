/*
 * Runs card detection on one camera frame and decides whether the detected card is good enough to
 * pass on, holding weaker frames back across calls. recognize sets the card type on the native
 * handle and calls detectCard. It then returns one of three things: the engine's error code as an
 * Integer when detection fails, null when the frame is rejected or held back, or a CardResult once
 * one is chosen. A score below the per-type threshold resets both caches. Grey-zone bank cards go
 * to a middle or a low layer, while ID cards use only the low layer. Each layer keeps its
 * lowest-scoring candidate until its count reaches the configured size, and because the cache
 * fields persist between calls, one worker must see one scan's frames in sequence.
 */
package cn.lansatec;

import lansatec.ocr.api.CardFrontRecognizer;
import cn.lansatec.util.Logs;

import java.io.ByteArrayOutputStream;

/**
 * 卡片正面检测任务
 */
public class CardFrontWorker implements FrontCardWorker {


    final String tag = "WorkCardFront";
    /** 中层缓存的候选 */
    CardResult middleCache = null;
    /** 下层缓存的候选 */
    CardResult lowCache = null;
    /** 中层缓存次数 */
    int middleCount = 0;
    /** 下层缓存次数 */
    int lowCount = 0;
    ScoreListener listener = null;


    @Override
    public Object recognize(long handle, byte[] cardImageData, int width, int height, int orientation, final int leftCrop, final int topCrop, final int rightCrop, final int bottomCrop,
            int cardType) {
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);
        if (hHandle.getHandle() == 0) {
            Logs.E(tag, "failed：没有句柄");
            return null;
        }
        CardFrontRecognizer.getInstance().setCardType(hHandle, new CardType(cardType));
        CardResult2 result = new CardResult2();
        ByteArrayOutputStream cardImage = new ByteArrayOutputStream();
        CardField imageWidth = new CardField();
        CardField imageHeight = new CardField();
        ByteArrayOutputStream headImage = new ByteArrayOutputStream();
        CardField headImageWidth = new CardField();
        CardField headImageHeight = new CardField();
        // Starts at -1 so that an exception thrown by detectCard reaches the caller as a failure
        // code instead of being read as success.
        int nRet = -1;
        try {
            /* 调SDK,检测身份证 */
            nRet = CardFrontRecognizer.getInstance().detectCard(hHandle, cardImageData, width, height, orientation, leftCrop, topCrop, rightCrop, bottomCrop, cardImage, imageWidth, imageHeight,
                    result, headImage, headImageWidth, headImageHeight);
        } catch (Exception e) {
            Logs.E(tag, "" + e.getMessage());
            e.printStackTrace();
        }
        // 判断检测和识别是否成功
         if (nRet != 0) {
             // The code is returned boxed as an Integer, so callers have to tell it apart from a
             // CardResult and from null.
             return nRet;
         }

        float score = result.score;
        Logs.E(tag, String.format("score = %.2f", score));
        if(listener != null)listener.onScore(score);
        // A card type that matches none of these branches skips the minimum-score check entirely.
        if (CardKind.BANK_CARD == cardType) {
            // 银行卡单独使用另一个阀值
            if (score < RecognizeConfig.bankCardScoreThreshold) {
                // 银行卡因为是使用统一阀值，所以分数小于阀值就直接重置队列，即不留分数小的图片
                clearMiddleCache();
                clearLowCache();
                Logs.E(tag, String.format("重置发现分数 = %.2f", score));
                return null;
            }
        } else if (cardType == CardKind.SIDE_FRONT) {
            // 身份证正面
            if (score < RecognizeConfig.frontScoreThreshold) {
                clearMiddleCache();
                clearLowCache();
                Logs.E(tag, String.format("重置发现分数 = %.2f", score));
                return null;
            }
        } else if (CardKind.SIDE_BACK == cardType) {
            // 身份证反面
            if (score < RecognizeConfig.backScoreThreshold) {
                clearMiddleCache();
                clearLowCache();
                Logs.E(tag, String.format("重置发现分数 = %.2f", score));
                return null;
            }
        }
        // A zero-size image means the engine supplied no card bytes even though it reported
        // success; such a frame is dropped without touching either cache.
        if (cardImage.size() <= 0) {
            Logs.E(tag, "failed：身份图像数据异常");
            return null;
        }
        /* create new CardData */
        CardResult card = new CardResult(cardType, result.score, cardImage.toByteArray(), imageWidth.value, imageHeight.value, headImage.toByteArray(), headImageWidth.value, headImageHeight.value);
        if (CardKind.BANK_CARD == cardType) {
            // 银行卡
            // 当前在银行卡的多层缓存中则处理
            boolean cache = (RecognizeConfig.lowCacheSize > 1 || RecognizeConfig.middleCacheSize > 1) && score < RecognizeConfig.layerCacheThreshold;
            // Caching applies only when a layer needs more than one sample and the score is under
            // layerCacheThreshold. With the defaults 0.5, 0.6 and 0.7: a score of 0.65 goes to the
            // middle layer, 0.55 goes to the low layer, and 0.75 skips caching and is returned at
            // once.
            if (cache) {
                if (RecognizeConfig.middleCacheMinScore <= score && score < RecognizeConfig.layerCacheThreshold) {
                    //加中级缓存
                    addMiddleCache(card);
                    Logs.E(tag, "已缓存中层");
                } else {
                	//加低级缓存
                    clearMiddleCache();
                    // Clearing the middle layer here means middle-range frames must reach
                    // middleCacheSize without a low-range frame arriving in between.
                    addLowCache(card);
                    Logs.E(tag, "已缓存低层");
                }
                // The selection below prefers the middle layer. With the defaults, three
                // middle-range frames win over waiting for eight low-range ones, and the card
                // handed back is the lowest-scoring one of that layer.
                Logs.E(tag, String.format("当前低层缓存数=%d 中层缓存数=%d", lowCount, middleCount));
                // The listener receives the larger of the two counts as progress.
                if(listener != null)listener.onCacheUpdate(Math.max(lowCount, middleCount),score);
                // 优先使用中层缓存，其次低层缓存
                if (middleCount >= RecognizeConfig.middleCacheSize) {
                    Logs.E(tag, "使用中层缓存");
                    card = this.middleCache;
                } else if (lowCount >= RecognizeConfig.lowCacheSize) {
                    Logs.E(tag, "使用低层缓存");
                    card = this.lowCache;
                } else {
                    card = null;
                }
                if (card == null) {
                    Logs.E(tag, "未匹配缓存");
                    return null;
                }
                Logs.E(tag, String.format("选择分数 = %.2f", card.getScore()));
            }
        }// 身份证只使用低层缓存
        else if ((cardType == CardKind.SIDE_FRONT || CardKind.SIDE_BACK == cardType) && RecognizeConfig.frontCacheSize > 1 && score < RecognizeConfig.frontCacheThreshold) {
            // 加低级缓存
            addLowCache(card);
            // ID cards scoring from frontScoreThreshold up to frontCacheThreshold (0.65 to 0.7 by
            // default) are held until three have been seen; the third call returns the
            // lowest-scoring of them.
            Logs.E(tag, String.format("当前缓存数=%d", lowCount));
            if(listener != null)listener.onCacheUpdate(lowCount, score);
            if (lowCount < RecognizeConfig.frontCacheSize) {
                Logs.E(tag, "已缓存");
                return null;
            }
            card = this.lowCache;
            Logs.E(tag, String.format("选择分数 = %.2f", card.getScore()));
        }
        // Every returned card empties both layers, so the next scan starts counting from zero.
        clearMiddleCache();
        clearLowCache();
        Logs.E(tag, "end " + card.getScore());
        return card;
    }

    protected void clearLowCache() {
        this.lowCache = null;
        this.lowCount = 0;
    }

    /**
     * 添加低层缓存图片，保留分数较小的候选
     */
    protected void addLowCache(CardResult card) {
        // The count grows on every add, even when the new card is not kept, because it measures
        // frames seen rather than candidates stored.
        this.lowCount++;
        if (this.lowCache == null || this.lowCache.getScore() > card.getScore())
            this.lowCache = card;
    }


    /**
     * 设置分数监听
     */
    @Override
    public void setListener(ScoreListener listener) {
        this.listener = listener;
    }


    /**
     * 清空中层缓存
     */
    protected void clearMiddleCache() {
        this.middleCache = null;
        this.middleCount = 0;
    }

    /**
     * 添加中级缓存，保留分数较小的候选
     * @param card 候选的卡结果
     */
    protected void addMiddleCache(CardResult card) {
        this.middleCount++;
        if (this.middleCache == null || this.middleCache.getScore() > card.getScore())
            this.middleCache = card;
    }

}
