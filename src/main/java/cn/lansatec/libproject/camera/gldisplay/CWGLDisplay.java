/*
 * Hands each camera frame to the renderer that a GLFrameSurface currently holds, setting
 * resolution, orientation and mirroring before uploading the bytes. The initialized flag, kept
 * across calls, makes the first render configure the renderer with the data type and resume the
 * surface. Later renders reconfigure only when the data type changes, and release clears the flag
 * so the next render repeats that setup.
 */
package cn.lansatec.libproject.camera.gldisplay;

/**
 * Description:图像渲染显示器
 */
public class CWGLDisplay {
    private boolean initialized;
    private GLFrameRenderer mRenderer;

    public void release() {
        if (mRenderer != null) {
            mRenderer.release();
            initialized = false;
        }
    }

    public void render(GLFrameSurface surface, int displayOrientation,
                       boolean isMirrorHorizontal, boolean isMirrorVertical,
                       byte[] bytes, int width,
                       int height,//预览长宽
                       int dataType)//图像格式
    {
        // A missing surface or renderer skips the frame without any error.
        if (surface == null)
            return;
        if (surface.getCurrentRenderer() == null)
            return;
        // Fetched again on every frame, so release acts on whichever renderer was used last.
        mRenderer = surface.getCurrentRenderer();

        //每次收到摄像头新数据，先设置其渲染器图像分辨率。
        mRenderer.setResolution(width, height);

        //初始化GLFrameRender的图像分辨率和图像数据类型（参数三），
        //之后仅在数据类型变化时重新设置。
        if (!initialized) {
            mRenderer.update(width, height, dataType);
            surface.onResume();
            initialized = true;
        } else if (dataType != mRenderer.getDataType()) {
            mRenderer.update(width, height, dataType);
        }

        //设置GLES渲染的旋转角度和镜像模式。
        mRenderer.setDisplayOrientation(displayOrientation);
        mRenderer.displayMirror(isMirrorHorizontal, isMirrorVertical);
        mRenderer.update(bytes, dataType);
    }
}
