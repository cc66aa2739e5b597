/*
 * Final result of card cropping: card type, result code, quality score, the card image with its
 * size and the face image from the portrait side with its size. All values are fixed in the
 * constructor.
 */
package cn.lansatec.sdk.entity.ocr;

/**
 * 截卡结果：卡类型、检测结果码、质量分数、卡片图像（JPEG）及人像面的头像图像
 */
public class CardInfo {
    private final int cardType;
    private final int ret;
    private final float score;
    private final byte[] cardData;
    private final int cardWidth;
    private final int cardHeight;
    private final byte[] faceData;
    private final int faceWidth;
    private final int faceHeight;

    /**
     * Both byte arrays are stored by reference, so later changes to the caller's arrays show
     * through the getters.
     */
    public CardInfo(int cardType, int ret, float score, byte[] cardData, int cardWidth, int cardHeight,
                    byte[] faceData, int faceWidth, int faceHeight) {
        this.cardType = cardType;
        this.ret = ret;
        this.score = score;
        this.cardData = cardData;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.faceData = faceData;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
    }

    public int getCardType() {
        return cardType;
    }

    public float getScore() {
        return score;
    }

    public byte[] getCardData() {
        return cardData;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    /** 卡片图像本身即 JPEG 数据 */
    public byte[] getJpgData() {
        // Returns the same array reference as getCardData, not a copy; both names give the same
        // bytes.
        return cardData;
    }
}
