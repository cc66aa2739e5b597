/*
 * Carries one camera frame together with the data measured on it. The data covers the image bytes
 * with their width, height and stride, a quality score and brightness, status and liveness codes,
 * a frame type and timestamp, yaw, pitch and roll angles, a bounding rectangle, an action type, a
 * landmark count, and the face boxes with their count. Every field is public and is also reachable
 * through getters and setters that read or write it directly with no checks. Code using either
 * path therefore sees the same values, and the object can be serialized as a whole.
 */
package cn.lansatec;

import java.io.Serializable;

/**
 * 检测到的帧
 */
public class DetectFrame implements Serializable {

    /**
     * Declared sizes for users of this class; none of the setters check faces, faceNum or the
     * image against them.
     */
    public static final int MAX_FACE_COUNT = 3;
    public static final int DEFAULT_SIZE = 680;

    public byte[] imageData;
    public int frameWidth;
    public int frameHeight;
    /**
     * The stride is kept separately from frameWidth, and nothing here relates it to the width or
     * to the length of imageData.
     */
    public int frameStride;
    public float qualityScore;
    public float brightness;
    public int status;
    public int liveness;
    public int frameType;
    public DetectInfo detectInfo;
    public long timestamp;
    public float yawAngle;
    public float pitchAngle;
    public float rollAngle;
    /**
     * The four bounds are independent ints; nothing here checks that left is below right or that
     * top is below bottom.
     */
    public int leftBound;
    public int topBound;
    public int rightBound;
    public int bottomBound;
    public int actionType;
    public int landmarkCount;
    /**
     * faceNum is set on its own rather than derived from the length of faces, so the two values
     * can differ.
     */
    public int faceNum;
    public FaceBox faces[];

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDetectInfo(DetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }

    /**
     * Stores the array reference itself, so later changes the caller makes to that array show up
     * through getImageData.
     */
    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /**
     * Like setImageData, this keeps the caller's array, not a copy.
     */
    public void setFaces(FaceBox[] faces) {
        this.faces = faces;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setQualityScore(float qualityScore) {
        this.qualityScore = qualityScore;
    }


    public void setLeftBound(int leftBound) {
        this.leftBound = leftBound;
    }

    public void setYawAngle(float yawAngle) {
        this.yawAngle = yawAngle;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getLeftBound() {
        return leftBound;
    }

    public void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getActionType() {
        return actionType;
    }

    public void setRollAngle(float rollAngle) {
        this.rollAngle = rollAngle;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setLiveness(int liveness) {
        this.liveness = liveness;
    }

    public float getQualityScore() {
        return qualityScore;
    }


    public void setLandmarkCount(int landmarkCount) {
        this.landmarkCount = landmarkCount;
    }

    public void setBottomBound(int bottomBound) {
        this.bottomBound = bottomBound;
    }

    public FaceBox[] getFaces() {
        return faces;
    }

    public int getFaceNum() {
        return faceNum;
    }


    public void setRightBound(int rightBound) {
        this.rightBound = rightBound;
    }

    public float getYawAngle() {
        return yawAngle;
    }

    public void setTopBound(int topBound) {
        this.topBound = topBound;
    }

    public DetectInfo getDetectInfo() {
        return detectInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLiveness() {
        return liveness;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getLandmarkCount() {
        return landmarkCount;
    }


    public void setFrameStride(int frameStride) {
        this.frameStride = frameStride;
    }

    public int getBottomBound() {
        return bottomBound;
    }


    public int getRightBound() {
        return rightBound;
    }

    public int getTopBound() {
        return topBound;
    }

    public float getPitchAngle() {
        return pitchAngle;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public float getRollAngle() {
        return rollAngle;
    }

    public int getFrameStride() {
        return frameStride;
    }

}
