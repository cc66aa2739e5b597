/*
 * Holds one camera frame plus the parameters that go with it to face detection, and stamps it with
 * System.nanoTime() when it is built. compareTo orders frames by that stamp, so a priority queue
 * of frames hands out the oldest one first. Every field except faceRect is fixed in the
 * constructor; faceRect starts null and is filled in later through setFaceRect. The byte array is
 * stored by reference, so later writes to the caller's buffer show through getData().
 */
package cn.lansatec.sdk.entity.live;

import cn.lansatec.FaceBox;

/**
 * 一帧待检测的相机图像，按时间先后排序（检测队列为优先队列）
 */
public class FaceDetectFrame implements Comparable<FaceDetectFrame> {
    private final byte[] data;
    private final int length;
    private final int width;
    private final int height;
    private final int mirror;
    private final int format;
    private final int angle;
    private final int ops;
    private final int stage;
    private final int maxFaceNum;
    /**
     * nanoTime is monotonic, so wall-clock changes do not reorder frames; two frames created in
     * the same tick compare as equal (0).
     */
    private final long timestamp = System.nanoTime();
    private FaceBox faceRect;

    public FaceDetectFrame(byte[] data, int length, int width, int height, int mirror, int format,
                           int angle, int ops, int stage, int maxFaceNum) {
        this.data = data;
        this.length = length;
        this.width = width;
        this.height = height;
        this.mirror = mirror;
        this.format = format;
        this.angle = angle;
        this.ops = ops;
        this.stage = stage;
        this.maxFaceNum = maxFaceNum;
    }

    @Override
    public int compareTo(FaceDetectFrame o) {
        // Long.compare avoids the overflow that subtracting two nanoTime values and casting to int
        // could cause: stamps of 5_000_000_000 and 1 would give a wrong sign after truncation.
        return Long.compare(timestamp, o.timestamp);
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMirror() {
        return mirror;
    }

    public int getFormat() {
        return format;
    }

    public int getAngle() {
        return angle;
    }

    public int getOps() {
        return ops;
    }

    public int getStage() {
        return stage;
    }

    public int getMaxFaceNum() {
        return maxFaceNum;
    }

    public FaceBox getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(FaceBox faceRect) {
        this.faceRect = faceRect;
    }
}
