/*
 * Applies preview settings to an open Camera and returns the frame rotation. It picks the
 * supported preview size whose area is nearest to the requested width times height and forces
 * NV21. It then combines the sensor orientation of the camera with the requested facing and the
 * screen rotation to find how far frames must turn. The display orientation is set from that
 * value.
 */
package cn.lansatec.libproject.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * 设置预览参数：最接近请求的预览尺寸、NV21 格式、与屏幕方向一致的显示角度
 */
@SuppressWarnings("deprecation")
public class CameraConfigurationManager {
    private final Context context;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * @return 帧需要旋转到正向的角度（0/90/180/270）
     */
    public int setCameraParametersForPreviewCallBack(Camera camera, int facing, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // Ties keep the earlier size in the list. For a request of 1280x720 (921,600 px),
                // 1280x960 differs by 307,200 and 1920x1080 by 1,152,000, so 1280x960 wins when no
                // exact match exists.
                if (best == null || Math.abs(s.width * s.height - width * height)
                        < Math.abs(best.width * best.height - width * height)) {
                    best = s;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        int degrees = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int orientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If no camera has the requested facing, the orientation stays 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                orientation = info.orientation;
                break;
            }
        }
        boolean front = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Example: a back camera with orientation 90 on a screen at rotation 90 gives
        // (90-90+360)%360 = 0; a front camera with orientation 270 at rotation 90 gives
        // (270+90)%360 = 0.
        int frameRotation = front ? (orientation + degrees) % 360 : (orientation - degrees + 360) % 360;
        // 前置摄像头预览画面已镜像，显示角度需反向补偿
        camera.setDisplayOrientation(front ? (360 - frameRotation) % 360 : frameRotation);
        return frameRotation;
    }
}
