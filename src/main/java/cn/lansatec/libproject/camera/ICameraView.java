/*
 * Camera contract used by CwCameraView: start and stop the camera, choose facing, resolution,
 * aspect ratio and display orientation, control focus, take pictures, and accept a CallbackBridge
 * from the view.
 */
package cn.lansatec.libproject.camera;

/**
 * CwCameraView 使用的相机实现
 */
public interface ICameraView {

    void setCallbackBridge(CwCameraView.CallbackBridge callback);

    boolean start();

    void stop();

    boolean isCameraOpened();

    int getFacing();

    void setFacing(int facing);

    Size getResolutionSize();

    boolean setResolutionSize(Size resolutionSize);

    boolean setAspectRatio(AspectRatio ratio);

    int getDisplayOrientation();

    void setDisplayOrientation(int displayOrientation);

    void takePicture();

    boolean getAutoFocus();

    void setAutoFocus(boolean autoFocus);

    void focus();
}
