/*
 * Abstract camera backend that holds the event callback and the preview it draws into. Concrete
 * subclasses implement opening, configuration and capture, and report back through Callback.
 */
package cn.lansatec.libproject.camera;

import android.view.View;

import java.util.ArrayList;

public abstract class CameraViewImpl {

    /**
     * Rotation values in degrees.
     */
    public static final int LANDSCAPE_90 = 90;
    public static final int LANDSCAPE_270 = 270;

    /**
     * Flash mode codes given to setFlash and returned by getFlash.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;
    public static final int FLASH_RED_EYE = 4;

    protected final Callback callback;

    protected final PreviewImpl previewImpl;

    CameraViewImpl(Callback callback, PreviewImpl previewImpl) {
        this.callback = callback;
        this.previewImpl = previewImpl;
    }

    /**
     * The on-screen view comes from the preview, not from this class.
     */
    View getView() {
        return previewImpl.getView();
    }

    abstract boolean start();

    abstract void stop();

    abstract boolean isCameraOpened();

    abstract void setFacing(int facing);

    abstract int getFacing();

    abstract void setAutoFocus(boolean autoFocus);

    abstract boolean getAutoFocus();

    abstract void setFlash(int flash);

    abstract int getFlash();

    abstract void takePicture();

    abstract void setDisplayOrientation(int displayOrientation);

    abstract boolean setAspectRatio(AspectRatio ratio);

    abstract boolean setResolutionSize(Size size);

    abstract Size getResolutionSize();

    abstract ArrayList<Size> getSupportedSizes();

    /**
     * Events raised by a backend; each preview frame carries its format, rotation angle and mirror
     * flag along with the raw bytes.
     */
    interface Callback {

        void onCameraOpened();

        void onCameraClosed();

        void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror);

        void onPictureTaken(byte[] data);

        void onCameraCapture(byte[] rgb, int[] pixels, int width, int height);

    }

    abstract void release();
}
