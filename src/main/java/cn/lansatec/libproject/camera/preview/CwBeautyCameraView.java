/*
 * Runs each preview frame through a face-beauty engine and draws the processed image in place of
 * the raw frame. cwInit must run first: it creates the beauty handle, applies the current level to
 * smoothing and whitening, then calls the parent's cwInit, which creates the display that
 * handlePreviewFrame needs. The mode is read on every frame, and the level is pushed to the engine
 * only while a handle exists. cwRelease releases the parent display and then destroys the handle,
 * after which frames are dropped.
 */
package cn.lansatec.libproject.camera.preview;

import android.content.Context;
import android.util.AttributeSet;

import cn.lansatec.sdk.entity.beauty.BeautyInputImage;
import cn.lansatec.sdk.entity.beauty.BeautyOutputImage;
import cn.lansatec.sdk.sdk.beauty.BeautySdk;

/**
 * 带美颜功能的CameraView
 */
public class CwBeautyCameraView extends CwGLCameraView {

    private BeautySdk beautySdk;
    /**
     * Zero means no beauty engine is active; handlePreviewFrame, setBeautyLevel and cwRelease all
     * test for it.
     */
    private long faceBeautyHandle;
    private int beautyMode = 6;
    private int beautyLevel = 2;

    public CwBeautyCameraView(Context context) {
        super(context);
    }

    public CwBeautyCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CwBeautyCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does not call the parent, so the raw frame is never drawn here; only a non-empty beauty
     * result reaches the display, and frames are silently dropped until cwInit has produced both a
     * handle and a display.
     */
    @Override
    protected void handlePreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
        if (faceBeautyHandle == 0 || beautySdk == null || surface == null || display == null) {
            return;
        }
        BeautyInputImage beautyInputImage = new BeautyInputImage();
        beautyInputImage.setData(data);
        beautyInputImage.setWidth(width);
        beautyInputImage.setHeight(height);
        beautyInputImage.setDataLen(data.length);
        beautyInputImage.setFormat(format);
        beautyInputImage.setOutputFormat(1);
        // Keeps the timestamp below one million, e.g. 1234567890 ms becomes 567890.
        beautyInputImage.setTimestamp(System.currentTimeMillis() % 1000000);
        beautyInputImage.setDataMirror(mirror);
        beautyInputImage.setDataAngle(angle);
        BeautyOutputImage beautyOutputImage = beautySdk.doFaceBeautyFrame(
                faceBeautyHandle, beautyInputImage, beautyMode);
        if (beautyOutputImage != null && beautyOutputImage.getData() != null && beautyOutputImage.getData().length != 0) {
            // Converts the quarter-turn index to degrees for render, e.g. 1 becomes 90; values
            // outside 0 to 3 pass through unchanged.
            switch (angle) {
                case 0:
                    angle = 0;
                    break;
                case 1:
                    angle = 90;
                    break;
                case 2:
                    angle = 180;
                    break;
                case 3:
                    angle = 270;
                    break;
            }
            boolean flipX = false;
            boolean flipY = false;
            // Mirror 1 flips horizontally and 2 vertically; any other value leaves both flips off.
            switch (mirror) {
                case 1:
                    flipX = true;
                    break;
                case 2:
                    flipY = true;
                    break;
            }
            display.render(surface, angle, flipX, flipY,
                    beautyOutputImage.getData(), beautyOutputImage.getWidth(), beautyOutputImage.getHeight(), 1);

        }
    }

    @Override
    public boolean cwInit(String licence) {

        beautySdk = new BeautySdk();

        faceBeautyHandle = beautySdk.createFaceBeauty(licence, null, null,
                null);
        // On failure the engine is dropped and the parent's cwInit is skipped, so no display is
        // created and every frame is dropped.
        if (faceBeautyHandle == 0) {
            beautySdk = null;
            return false;
        }
        beautySdk.setFaceBeautyParam(faceBeautyHandle, "smooth_intensity", beautyLevel);
        beautySdk.setFaceBeautyParam(faceBeautyHandle, "whiten_intensity", beautyLevel);
        return super.cwInit(licence);
    }

    @Override
    public void cwRelease() {
        // The parent runs first, so the display is released and nulled before the handle is
        // destroyed, and handlePreviewFrame's null check fails from that point on.
        super.cwRelease();
        if (faceBeautyHandle != 0 && beautySdk != null) {
            beautySdk.destroyFaceBeauty(faceBeautyHandle);
            faceBeautyHandle = 0;
        }
    }

    /**
     * 设置美颜级别
     * @param level 美颜级别
     */
    public void setBeautyLevel(int level) {
        if (beautyLevel == level) {
            return;
        }
        beautyLevel = level;
        // 未初始化时只记录级别，初始化时再生效
        if (beautySdk == null || faceBeautyHandle == 0) {
            return;
        }
        beautySdk.setFaceBeautyParam(faceBeautyHandle, "smooth_intensity", beautyLevel);
        beautySdk.setFaceBeautyParam(faceBeautyHandle, "whiten_intensity", beautyLevel);
    }

    /**
     * 设置美颜模式
     * @param beautyMode 美颜模式
     */
    public void setBeautyOps(int beautyMode) {
        // No range check; the value goes straight to doFaceBeautyFrame on the next frame.
        this.beautyMode = beautyMode;
    }
}
