/*
 * Draws raw camera preview frames on an OpenGL surface that fills the view and forwards still
 * captures to the host callbacks. The surface and its renderer are built in every constructor, but
 * nothing is drawn until cwInit creates the display, and cwRelease disposes of the display and
 * detaches the capture callback. Each frame's orientation index and mirror flag become a rotation
 * in degrees and flip flags, which are then overridden by device model and camera facing before
 * rendering. requestCapture asks the renderer for a capture whose result comes back through
 * onCapture.
 */
package cn.lansatec.libproject.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.gldisplay.CWGLDisplay;
import cn.lansatec.libproject.camera.gldisplay.GLFrameRenderer;
import cn.lansatec.libproject.camera.gldisplay.GLFrameSurface;
import cn.lansatec.util.DeviceUtil;

/**
 * 用于GL绘制的封装类
 */
public class CwGLCameraView extends CwCameraView implements GLFrameRenderer.OnCaptureCallback {

    protected GLFrameSurface surface;
    protected CWGLDisplay display;
    private GLFrameRenderer renderer;

    public CwGLCameraView(Context context) {
        super(context);
        addFrameSurface();
    }

    public CwGLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFrameSurface();
    }

    public CwGLCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addFrameSurface();
    }

    /**
     * Runs from every constructor, so surface and renderer are never null, while display exists
     * only after cwInit. The surface fills this view.
     */
    private void addFrameSurface() {
        surface = new GLFrameSurface(getContext());
        renderer = surface.getCurrentRenderer();
        renderer.setOnCaptureCallback(this);
        addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void handlePreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
        // The parent's handling runs for every frame, before any drawing.
        super.handlePreviewFrame(data, width, height, format, angle, mirror);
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
        switch (mirror) {
            case 1:
                flipX = true;
                break;
            case 2:
                flipY = true;
                break;
        }

        // On two specific single-camera device models the rotation is forced to 90 degrees while
        // the mirror flips are kept.
        if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) ||
                "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            angle = 90;
        } else {
            // For the back camera both flips are cleared and the rotation depends only on display
            // orientation: 0 gives 90 degrees, any other value gives 0. Front-camera frames keep
            // the mapped angle and flips.
            if (cameraView.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (cameraView.getDisplayOrientation() == 0) {
                    angle = 90;
                    flipX = false;
                    flipY = false;
                } else {
                    flipX = false;
                    flipY = false;
                    angle = 0;
                }
            }
        }

        if (display != null && surface != null) {
            display.render(surface, angle, flipX, flipY,
                    data, width, height, 2);
        }

    }

    /**
     * The licence is not used; this always succeeds and replaces any existing display.
     */
    public boolean cwInit(String licence) {
        display = new CWGLDisplay();
        return true;
    }

    public void cwRelease() {
        // Clears the renderer's capture callback, so this view is no longer registered for capture
        // results.
        renderer.setOnCaptureCallback(null);
        if (display != null) {
            display.release();
            display = null;
        }
    }

    @Override
    public void onCapture(byte[] rgb, int[] pixels, int width, int height) {
        // Passes capture results through unchanged to the callbacks supplied by the parent.
        getCallbacks().onCameraCapture(rgb, pixels, width, height);
    }

    @Override
    public void requestCapture() {
        if (renderer != null) {
            renderer.requestCapture();
        }
    }
}
