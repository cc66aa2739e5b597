/*
 * Shared GLES2 machinery for drawing one textured four-vertex quad; subclasses supply the fragment
 * shader and bind or delete their own textures. buildProgram compiles and links the shaders and
 * needs a current GL context, and draw does nothing until linking has succeeded. Vertex and
 * texture coordinates live in direct native-order float buffers. setDisplayOrientation recomputes
 * the texture coordinates to rotate the image in 90-degree steps and mirror it. textureUnitBase
 * offsets every texture unit a subclass uses.
 */
package cn.lansatec.libproject.camera.gldisplay;

import android.opengl.GLES20;

import cn.lansatec.util.LoggerUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES2 纹理绘制程序的公共部分：着色器编译、顶点与纹理坐标（旋转、镜像）、纹理上传
 */
abstract class BaseGLProgram {
    private static final String VERTEX_SHADER = "attribute vec4 vPosition;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = vPosition;\n"
            + "  tc = a_texCoord;\n"
            + "}\n";
    /**
     * 图像坐标（左上为原点）下四个顶点对应的纹理坐标：左下、右下、左上、右上
     */
    private static final float[] COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    protected final int textureUnitBase;
    protected int program;
    private int positionHandle;
    private int coordHandle;
    private boolean built;
    private FloatBuffer vertexBuffer;
    private FloatBuffer coordBuffer;

    BaseGLProgram(int textureUnitBase) {
        this.textureUnitBase = textureUnitBase;
        // Defaults are the square vertices with upright, unmirrored coordinates, so draw works
        // without further setup.
        setVertices(GLMatrixs.SQUARE_VERTICES);
        setDisplayOrientation(0, false, false);
    }

    abstract String fragmentShader();

    abstract void bindTextures();

    abstract void deleteTextures();

    public boolean isProgramBuilt() {
        return built;
    }

    public void buildProgram() {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader());
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On link failure the program is deleted and built stays false, so draw and releaseProgram
        // do nothing.
        if (status[0] != GLES20.GL_TRUE) {
            LoggerUtil.e("GLProgram", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
            return;
        }
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        built = true;
    }

    public void releaseProgram() {
        if (!built) {
            return;
        }
        // Textures are deleted through the subclass hook, and only while built, before the program
        // itself is deleted.
        deleteTextures();
        GLES20.glDeleteProgram(program);
        program = 0;
        built = false;
    }

    public void setVertices(float[] vertices) {
        vertexBuffer = toBuffer(vertices);
    }

    /**
     * 按显示角度轮换四个顶点的纹理坐标，再按需水平/垂直翻转
     */
    public void setDisplayOrientation(int degrees, boolean mirrorX, boolean mirrorY) {
        // 顶点环绕顺序：左下、右下、右上、左上（COORDS 下标 0、1、3、2）
        int[] ring = {0, 1, 3, 2};
        // Negative angles wrap: -90 gives (-90+360)%360 = 270, so shift is 3; angles that are not
        // multiples of 90 round down, so 100 gives shift 1.
        int shift = ((degrees % 360 + 360) % 360) / 90;
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            // With shift 1, each vertex takes the coordinates of the next vertex around the ring:
            // vertex 0 gets (1,1) from vertex 1, vertex 1 gets (1,0) from vertex 3, vertex 3 gets
            // (0,0) from vertex 2, and vertex 2 gets (0,1) from vertex 0.
            int from = ring[(i + shift) % 4];
            float u = COORDS[from * 2];
            float v = COORDS[from * 2 + 1];
            // Mirroring is applied after the rotation and flips u or v within the 0 to 1 range.
            coords[ring[i] * 2] = mirrorX ? 1f - u : u;
            coords[ring[i] * 2 + 1] = mirrorY ? 1f - v : v;
        }
        coordBuffer = toBuffer(coords);
    }

    protected void draw() {
        if (!built) {
            return;
        }
        GLES20.glUseProgram(program);
        // A stride of 8 bytes is two floats per vertex, matching the component size of 2.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        bindTextures();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }

    /**
     * 上传一个平面到纹理，返回纹理 id（首次创建）
     */
    protected int uploadTexture(int texture, int format, int width, int height, Buffer data) {
        // Zero means no texture exists yet: one is generated, and the caller must keep the
        // returned id for later uploads.
        if (texture == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // An alignment of 1 lets rows upload even when their byte length is not a multiple of 4.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES2 allows non-power-of-two textures only with clamp-to-edge wrapping and non-mipmap
        // filters, as set here.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture;
    }

    protected void bindTexture(int unit, int texture, String sampler) {
        // Example: with base 2 and unit 1, GL_TEXTURE3 is activated and the sampler is set to 3.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnitBase + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The program must already be in use, as draw ensures before it calls bindTextures.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), textureUnitBase + unit);
    }

    protected static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads client-side vertex data from direct buffers in native byte order, at 4 bytes
        // per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is rewound after put so that GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
