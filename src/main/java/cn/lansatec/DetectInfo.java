/*
 * Serializable bundle of four per-face quality scores with read-only getters; the fields are
 * public, so other code can also fill them directly.
 */
package cn.lansatec;

import java.io.Serializable;

/**
 * 单张人脸的质量分：置信度、清晰度、遮挡、亮度，均为0~1
 */
public class DetectInfo implements Serializable {
    public float confidence;
    public float clarity;
    public float occlusion;
    public float brightness;

    public float getConfidence() {
        return confidence;
    }

    public float getClarity() {
        return clarity;
    }

    public float getOcclusion() {
        return occlusion;
    }

    public float getBrightness() {
        return brightness;
    }
}
