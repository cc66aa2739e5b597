/*
 * Copies the track id, face box and quality from a FaceResult into final fields. The box and
 * quality objects are shared with the source result, not copied.
 */
package cn.lansatec.sdk.entity.live;

import cn.lansatec.DetectInfo;
import cn.lansatec.FaceBox;
import cn.lansatec.FaceResult;

/**
 * 检测到的一张人脸：人脸框与质量分
 */
public class FaceInfo {
    private final int trackId;
    private final FaceBox rect;
    private final DetectInfo quality;

    public FaceInfo(FaceResult result) {
        this.trackId = result.trackId;
        this.rect = result.rect;
        this.quality = result.quality;
    }

    public int getTrackId() {
        return trackId;
    }

    public FaceBox getRect() {
        return rect;
    }

    public DetectInfo getQuality() {
        return quality;
    }
}
