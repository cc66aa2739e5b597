/*
 * Renders planar YUV 4:2:0 frames. buildTextures uploads the luma plane at full size and the two
 * chroma planes at half width and height, each as a single-channel texture. The fragment shader
 * then converts every pixel to RGB from the three samples.
 */
package cn.lansatec.libproject.camera.gldisplay;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * 绘制 Y、U、V 三个平面的图像
 */
public class YUV420PGLProgram extends BaseGLProgram {
    private int yTexture;
    private int uTexture;
    private int vTexture;

    public YUV420PGLProgram(int textureUnitBase) {
        super(textureUnitBase);
    }

    @Override
    String fragmentShader() {
        // Chroma is centred by subtracting 0.5. E.g. samples y=0.5, u=0.5 and v=1.0 give u=0 and
        // v=0.5, so r≈1.20 (clamped to 1 on output), g≈0.143 and b=0.5.
        return "precision mediump float;\n"
                + "uniform sampler2D tex_y;\n"
                + "uniform sampler2D tex_u;\n"
                + "uniform sampler2D tex_v;\n"
                + "varying vec2 tc;\n"
                + "void main() {\n"
                + "  float y = texture2D(tex_y, tc).r;\n"
                + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
                + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
                + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                + "}\n";
    }

    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        yTexture = uploadTexture(yTexture, GLES20.GL_LUMINANCE, width, height, y);
        // Integer division rounds odd sizes down, e.g. a 641x481 frame gives 320x240 chroma
        // planes.
        uTexture = uploadTexture(uTexture, GLES20.GL_LUMINANCE, width / 2, height / 2, u);
        vTexture = uploadTexture(vTexture, GLES20.GL_LUMINANCE, width / 2, height / 2, v);
    }

    @Override
    void bindTextures() {
        // Each plane gets its own unit index, 0 to 2, paired with its sampler name.
        bindTexture(0, yTexture, "tex_y");
        bindTexture(1, uTexture, "tex_u");
        bindTexture(2, vTexture, "tex_v");
    }

    @Override
    void deleteTextures() {
        deleteTexture(yTexture);
        deleteTexture(uTexture);
        deleteTexture(vTexture);
        // All three ids are zeroed so no field keeps a deleted texture.
        yTexture = uTexture = vTexture = 0;
    }

    public void drawFrame() {
        draw();
    }
}
