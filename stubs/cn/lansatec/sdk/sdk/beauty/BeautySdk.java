// Stand-in for the vendor's native beauty engine (not available). It cannot tell the vendor's licence from a made-up one, so it refuses every licence and hands out no handle.
package cn.lansatec.sdk.sdk.beauty;

import cn.lansatec.sdk.entity.beauty.BeautyInputImage;
import cn.lansatec.sdk.entity.beauty.BeautyOutputImage;

public class BeautySdk {

    public long createFaceBeauty(String licence, Object detectModel, Object keyPointModel, Object beautyModel) {
        return 0;
    }

    public int setFaceBeautyParam(long handle, String name, float value) {
        return -1;
    }

    public void destroyFaceBeauty(long handle) {
    }

    public BeautyOutputImage doFaceBeautyFrame(long handle, BeautyInputImage in, int mode) {
        return null;
    }
}
