package cn.lansatec.libproject.camera.gldisplay;

/**
 * NV21 帧：GLFrameRenderer 已把交错的 VU 拆成 U、V 两个平面，绘制同 YUV420P
 */
public class Nv21GLProgram extends YUV420PGLProgram {

    public Nv21GLProgram(int textureUnitBase) {
        super(textureUnitBase);
    }
}
