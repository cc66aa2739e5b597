/*
 * Int holder with a starting value; the public field lets the engine overwrite it.
 */
package cn.lansatec;

/**
 * 引擎写回的整数结果（人脸数、阶段进度）
 */
public class FaceCount {
    public int value;

    public FaceCount(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
