/*
 * Corner positions in clip space, where -1 to 1 spans the whole viewport, so the strip fills it.
 */
package cn.lansatec.libproject.camera.gldisplay;

/**
 * 顶点坐标（三角形带顺序：左下、右下、左上、右上）
 */
public class GLMatrixs {
    public static final float[] SQUARE_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
}
