/*
 * Wraps one legacy android.hardware.Camera in a SurfaceView and streams its NV21 preview frames,
 * together with size, rotation and mirror flags, to a CwCameraView.CallbackBridge. start opens the
 * camera that matches the requested facing, fills a SizeMap with every supported preview size and
 * starts the preview, and stop tears both down. startCameraPreview picks a size from the aspect
 * ratio or the requested resolution and lets CameraConfigurationManager apply it, then records the
 * applied size, rotation and mirror mode that onPreviewFrame reports. Changing facing, resolution
 * or aspect ratio on an open camera restarts it, while the surface callbacks restart or stop only
 * the preview.
 */
package cn.lansatec.libproject.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.lansatec.util.DeviceUtil;

import lansatec.live.define.CwImageFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class CwSurfaceCamera extends SurfaceView implements ICameraView, SurfaceHolder.Callback, Camera.PreviewCallback{

    @SuppressWarnings("deprecation")
    private Camera camera;
    /**
     * Read back after CameraConfigurationManager has configured the camera. applyFocusMode edits
     * this copy, and the caller must push it with setParameters. It stays null until the first
     * preview start, so focus changes made before then are only stored.
     */
    private Camera.Parameters parameters;
    private CameraConfigurationManager configManager;

    /**
     * Set this before start. start, stop, frames and pictures all call it without a null check,
     * and in start the resulting exception makes the call return false.
     */
    private CwCameraView.CallbackBridge callbackBridge;

    private boolean previewing;

    private final SizeMap sizeMap = new SizeMap();

    private AspectRatio aspectRatio;

    /**
     * Each flag allows only one capture or one focus request in flight at a time. It is set
     * atomically on entry and cleared in the camera's callback or on failure.
     */
    private final AtomicBoolean takingPicture = new AtomicBoolean(false);
    private final AtomicBoolean focusing = new AtomicBoolean(false);
    private boolean autoFocus;

    private int displayOrientation;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Before a preview it holds the requested size. Once the preview starts it is replaced by the
     * size the camera actually applied, which is the size every frame reports.
     */
    private Size resolutionSize;
    /**
     * Quarter-turn code derived by setFrameRotation and sent with every frame.
     */
    private int frameRotation;

    private int mirrorMode;

    public CwSurfaceCamera(Context context) {
        super(context);
        
    }

    public CwSurfaceCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public CwSurfaceCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
    }

    @Override
    public void setCallbackBridge(CwCameraView.CallbackBridge callback) {
        this.callbackBridge = callback;
    }

    @Override
    public boolean start() {
        if (camera != null) return false;

        try {
            // If no camera has this facing, the helper switches facing to that of camera 0, so the
            // facing field can change here.
            int cameraId = findCameraIdByFacing(facing);
            camera = Camera.open(cameraId);

            configManager = new CameraConfigurationManager(getContext());
            getHolder().addCallback(this);

            // Add all of the supported previewSizes into sizeMap.
            sizeMap.clear();
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                Size resolution = new Size(size.width, size.height);
                sizeMap.add(resolution);
            }

            // While a preview is already running, only relayout; otherwise start the preview.
            if (previewing) {
                requestLayout();
            } else {
                startCameraPreview();
            }

            // Throws if no bridge is set, and the catch below then releases the camera that was
            // just opened.
            callbackBridge.onCameraOpened();

            return true;
        } catch (Exception e) {
            // Any failure, such as a camera held by another app, is reported only as false. A camera
            // opened before the failure is released, so a later start can open it again.
            if (camera != null) {
                previewing = false;
                camera.release();
                camera = null;
            }
            return false;
        }
    }

    public void startCameraPreview() {
        if (camera == null) return;
        
        try {

            previewing = true;
            camera.setPreviewDisplay(getHolder());

            // Requested from the aspect ratio or the stored resolution. The manager may adjust it,
            // so the applied size is read back below.
            resolutionSize = computePreviewSize();

            // The manager applies size and facing to the camera and returns a rotation that
            // setFrameRotation expects as 0, 90, 180 or 270.
            int rotation = configManager.setCameraParametersForPreviewCallBack(camera,
                    facing,
                    resolutionSize.getWidth(),
                    resolutionSize.getHeight());
            setFrameRotation(rotation);
            // Uses the orientation stored by setDisplayOrientation, so orientation changes take
            // effect only when the preview next starts.
            updateMirrorMode(displayOrientation);
            // Parameters must be loaded before applyFocusMode, which only stores the flag while
            // they are null.
            parameters = camera.getParameters();

            Camera.Size previewSize = this.parameters.getPreviewSize();

            applyFocusMode(autoFocus);
            camera.setParameters(parameters);

            // Replaces the requested size with the applied one so that frame callbacks report the
            // real dimensions.
            resolutionSize = new Size(previewSize.width, previewSize.height);

            camera.startPreview();
            camera.setPreviewCallback(this);
        } catch (IOException e) {
            // Only a failure to attach the surface is caught here. Other runtime errors propagate,
            // and when called from start they make it return false.
            e.printStackTrace();
        }

    }

    @Override
    public void stop() {
        if (camera == null) return;

        // The preview stops before release, and the bridge is told only after the field is
        // cleared, so isCameraOpened is already false by then.
        stopCameraPreview();
        camera.release();
        camera = null;
        callbackBridge.onCameraClosed();
    }

    public void stopCameraPreview() {
        if (camera == null) return;
        previewing = false;
        // Pending focus and the frame callback are dropped before stopping, so the view stops
        // handing frames to the bridge.
        camera.cancelAutoFocus();
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }

    /**
     * @return {@code true} if {@link #camera} is opened.
     */
    @Override
    public boolean isCameraOpened() {
        return camera != null;
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public void setFacing(int facing) {
        // An equal facing returns at once. With a closed camera the value is only stored for the
        // next start.
        if (this.facing == facing) return;

        this.facing = facing;

        if (camera == null) {
            return;
        } else {
            stop();
            start();
        }
    }

    @Override
    public Size getResolutionSize() {
        return resolutionSize;
    }

    @Override
    public boolean setResolutionSize(Size resolutionSize) {

        // The first size is only stored, without a restart, even if the camera is open.
        if (this.resolutionSize == null) {
            this.resolutionSize = resolutionSize;
            return true;
        }

        // Sizes that compare equal count as no change. The stored size drives computePreviewSize
        // only when no aspect ratio is set.
        if (this.resolutionSize.compareTo(resolutionSize) == 0) return true;

        this.resolutionSize = resolutionSize;

        // Run camera stop and start only if we have to update the preview size to the new one.
        if (isCameraOpened()) {
            stop();
            start();
        }

        return true;
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {

        // A null ratio is rejected with false, and an equal ratio returns true without a restart.
        if (ratio == null) {
            return false;
        }

        if (this.aspectRatio != null && this.aspectRatio.equals(ratio)) {
            return true;
        }

        this.aspectRatio = ratio;

        // Run camera stop and start only if we have to update the preview size to the new one.
        if (isCameraOpened()) {
            stop();
            start();   
        }

        return true;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        if (this.displayOrientation == displayOrientation) {
            return;
        }
        this.displayOrientation = displayOrientation;
    }

    /**
     * A call made while a capture is pending returns without effect.
     */
    void capturePicture() {
        if (takingPicture.getAndSet(true)) {
            return;
        }
        try {
            camera.takePicture(null, null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Cleared before the bridge is notified, so the bridge may request another
                    // picture from inside the callback.
                    takingPicture.set(false);
                    callbackBridge.onPictureTaken(data);
                    camera.cancelAutoFocus();

                    // Taking a picture stops the preview, so the frame callback and the preview
                    // are restarted here.
                    CwSurfaceCamera.this.camera.setPreviewCallback(CwSurfaceCamera.this);
                    camera.startPreview();
                }
            });
        } catch (RuntimeException e) {
            // No picture callback will come, so the next capture is not dropped.
            takingPicture.set(false);
            throw e;
        }
    }

    @Override
    public void takePicture() {

        if (!isCameraOpened()) {
            return;
        }

        // Any exception from focusing or capturing, including one rethrown by capturePicture, is
        // swallowed below, so a failed request yields no picture.
        try {
            // With autofocus on, any pending focus is cancelled and the capture runs from the
            // focus callback whether or not focusing succeeded.
            if (getAutoFocus()) {
                camera.cancelAutoFocus();
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        capturePicture();
                    }
                });
            } else {
                capturePicture();
            }
        } catch (Exception e) {
           
        }
    }

    @Override
    public boolean getAutoFocus() {
        return autoFocus;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {

        if (this.autoFocus == autoFocus) {
            return;
        }

        // Without an open camera this only stores the flag; the next preview start applies it.
        if (applyFocusMode(autoFocus)) {
            camera.setParameters(parameters);
        }

    }

    @Override
    public void focus() {

        if (!isCameraOpened()) {
            return;
        }

        // Manual focus is honoured only while autofocus is enabled. An overlapping request is
        // dropped while one is pending.
        if (!getAutoFocus()) {
            return;
        }

        if (focusing.getAndSet(true)) {
            return;
        }

        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusing.set(false);
                    CwSurfaceCamera.this.camera.cancelAutoFocus();
                }
            });
        } catch (Exception e) {
            // No focus callback will come, so the next request is not ignored.
            focusing.set(false);
        }
    }

    /**
     * With no aspect ratio, returns the stored resolution, or 640x480 if none is stored. With an
     * exact ratio match, returns the last size of that group under Size's ordering. Otherwise it
     * returns the last size of the closest ratio.
     */
    private Size computePreviewSize() {

        if (aspectRatio == null) {
            if (resolutionSize == null) {
                return new Size(640, 480);
            } else {
                return resolutionSize;
            }
        }

        SortedSet<Size> sizes = sizeMap.getSizes(aspectRatio);

        if (sizes != null) {
            return sizes.last();
        }

        Set<AspectRatio> keys = sizeMap.getRatios();
        List<AspectRatio> ratios = new ArrayList<AspectRatio>(keys);

        // Linear search for the ratio whose float value is nearest the target, where a tie keeps
        // the earlier one. For a 16:9 target (1.778) against 4:3 (1.333) and 16:10 (1.6), the
        // distances are 0.444 and 0.178, so 16:10 wins.
        int bestRatio = 0;

        for (int i = 1; i < ratios.size(); i++) {

            AspectRatio previous = ratios.get(bestRatio);
            AspectRatio current = ratios.get(i);

            if (Float.compare(Math.abs(previous.toFloat() - aspectRatio.toFloat()),
                    Math.abs(current.toFloat() - aspectRatio.toFloat())) == 1) {
                bestRatio = i;
            }
        }

        SortedSet<Size> lastSizes = sizeMap.getSizes(ratios.get(bestRatio));

        return lastSizes.last();
    }

    /**
     * Stores the flag and, only when the camera is open and parameters are loaded, sets a focus
     * mode without applying it and returns true. With autofocus on it prefers continuous-picture,
     * then fixed, then infinity. Otherwise it uses the first supported mode, so [auto,
     * continuous-picture] yields continuous-picture when on and auto when off.
     */
    private boolean applyFocusMode(boolean autoFocus) {

        if (!isCameraOpened() || parameters == null) {
            this.autoFocus = autoFocus;
            return false;
        }

        List<String> modes = parameters.getSupportedFocusModes();

        if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        } else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        } else {
            parameters.setFocusMode(modes.get(0));
        }

        this.autoFocus = autoFocus;

        return true;

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Dimensions come from the applied preview size, and the format is always reported as
        // NV21.
        callbackBridge.onPreviewFrame(data,
                resolutionSize.getWidth(),
                resolutionSize.getHeight(),
                CwImageFormat.CW_IMG_NV21,
                frameRotation,
                mirrorMode);
    }

    /**
     * Maps degrees to (360 - rotation) / 90, so 90 becomes 3 and 270 becomes 1. A rotation of 0 or
     * any unlisted value gives 0.
     */
    private void setFrameRotation(int rotation) {
        switch (rotation) {
            case 90:
                frameRotation = 3;
                break;
            case 180:
                frameRotation = 2;
                break;
            case 270:
                frameRotation = 1;
                break;
            case 0:
            default:
                frameRotation = 0;
                break;
        }
    }

    /**
     * Gives 0 for the two listed device models when only one camera exists, and 1 for the front
     * camera. For other facings it gives 2 at display orientation 0 and 1 otherwise.
     */
    private void updateMirrorMode(int displayOrientation) {
        if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) 
                || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            mirrorMode = 0;
        } else if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mirrorMode = 1;
        } else {
            if (displayOrientation == 0) {
                mirrorMode = 2;
            } else {
                mirrorMode = 1;
            }
        }
    }

    private int findCameraIdByFacing(int facing) {

        // Returns the id of the first camera that matches, or camera 0 (taking its facing) when
        // none matches.
        if (Camera.getNumberOfCameras() == 0) return -1;

        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }

        Camera.getCameraInfo(0, info);
        // The fallback also overwrites the stored facing, so getFacing reports the camera that was
        // actually opened.
        this.facing = info.facing;
        return 0;

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A surface change restarts only the preview, which re-reads size and rotation. The camera
        // stays open.
        if (holder.getSurface() == null) return;

        stopCameraPreview();
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open, so start would return false here. The next surface's
        // surfaceChanged restarts the preview.
        stopCameraPreview();
    }


}
