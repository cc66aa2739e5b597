/*
 * Detection contract: it takes a frame, crop margins and a card kind, and reports scores to a
 * listener.
 */
package cn.lansatec;

public interface FrontCardWorker {
    Object recognize(long handle, byte[] cardImageData, int width, int height, int orientation, final int leftCrop, final int topCrop, final int rightCrop, final int bottomCrop,
            int cardType);

    void setListener(ScoreListener listener);
}
