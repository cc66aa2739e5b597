/*
 * Draws a three-byte-per-pixel image from one texture. buildTextures uploads the pixels and
 * records the channel order, and drawFrame hands off to the inherited draw.
 */
package cn.lansatec.libproject.camera.gldisplay;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * 绘制每像素 3 字节的图像（美颜输出 BGR888，swapRB 为 false 时按 BGR 取色）
 */
public class RGB24GLProgram extends BaseGLProgram {
    private int texture;
    private boolean rgbOrder;

    public RGB24GLProgram(int textureUnitBase) {
        super(textureUnitBase);
    }

    @Override
    String fragmentShader() {
        // With rgb_order 1 the texel channels are output as stored. With 0 the first and third
        // channels are swapped, so BGR bytes show as the right colours.
        return "precision mediump float;\n"
                + "uniform sampler2D tex_rgb;\n"
                + "uniform int rgb_order;\n"
                + "varying vec2 tc;\n"
                + "void main() {\n"
                + "  vec3 c = texture2D(tex_rgb, tc).rgb;\n"
                + "  gl_FragColor = rgb_order == 1 ? vec4(c, 1.0) : vec4(c.bgr, 1.0);\n"
                + "}\n";
    }

    public void buildTextures(ByteBuffer rgb, int width, int height, boolean swapRB) {
        // A true swapRB selects the as-stored order in the shader.
        rgbOrder = swapRB;
        // The previous id is passed in and the returned id is kept, so later binds and
        // deleteTextures use the latest texture.
        texture = uploadTexture(texture, GLES20.GL_RGB, width, height, rgb);
    }

    @Override
    void bindTextures() {
        bindTexture(0, texture, "tex_rgb");
        // The uniform location is looked up again on every bind, after the texture is bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "rgb_order"), rgbOrder ? 1 : 0);
    }

    @Override
    void deleteTextures() {
        deleteTexture(texture);
        // Zeroed so the field no longer holds a deleted id.
        texture = 0;
    }

    public void drawFrame() {
        draw();
    }
}
