/*
 * Plain per-face record that joins a track id, a FaceBox and DetectInfo scores.
 */
package cn.lansatec;

/**
 * 引擎对一张人脸的输出：跟踪id、人脸框和质量分
 */
public class FaceResult {
    public int trackId;
    public FaceBox rect;
    public DetectInfo quality;
}
