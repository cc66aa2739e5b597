/*
 * Holds one detected card: its score, the card image and its size, a face crop and its size, and
 * the side code from CardKind. All values are set once by the constructor and read through
 * getters. ScoreComparator orders results by score, lowest first.
 */
package cn.lansatec;

import java.io.Serializable;
import java.util.Comparator;

public class CardResult implements Serializable{
	
	
	/** 卡分数 */
	protected float score;
	/** 身份证头像照片数据 */
	protected byte[] faceImage;
	/** 身份证头像照片宽 */
	protected int faceWidth;
	/** 身份证头像照片高 */
	protected int faceHeight;
	/** 身份证正面图片数据，包含肖像图片 */
	protected byte[] image;
	/** 身份证图片宽度 */
	protected int imageWidth;
	/** 身份证图片高度 */
	protected int imageHeight;

	/** 记录正反面 */
	protected int side;
	
	public CardResult(int side, float score, byte[] image, int imageWidth, int imageHeight, byte[] faceImage, int faceWidth, int faceHeight) {
	    // Both arrays are stored as passed, not copied, so the caller and this object share them.
	    this.side = side;
        this.score = score;
        this.image = image;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.faceImage = faceImage;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
    }
	public int getSide() {
		return side;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public byte[] getImage() {
		return image;
	}
	public int getImageWidth() {
		return imageWidth;
	}

	public int getFaceHeight() {
		return faceHeight;
	}
	public byte[] getFaceImage() {
		return faceImage;
	}
	public int getFaceWidth() {
		return faceWidth;
	}
	public float getScore() {
		return score;
	}

	/**
     * 按分数比较，分数小的排在前面。
     */
    public static class ScoreComparator implements Comparator<CardResult> {

        @Override
        public int compare(CardResult o1, CardResult o2) {
            float d = o1.score - o2.score;
            // Scores within 0.001 of each other compare as equal; for example, 0.6500 and 0.6505
            // tie and return 0.
            if (Math.abs(d) <= 0.001) {
                return 0;
            }
            return (d < 0) ? -1 : 1;
        }
    }
}
