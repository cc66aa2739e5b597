/*
 * Shows camera frames on a GLSurfaceView in three pixel formats (0 YUV420P, 1 RGB24, 2 NV21), each
 * drawn by its own GL program. update(width, height, type) must run first: it sizes the frame,
 * allocates the plane buffers and picks letterbox vertices. The byte[] update methods then copy
 * pixels into those buffers under the renderer's monitor and request a render. onDrawFrame, on the
 * GL thread, reads the same buffers under that lock, spaces draws to a fixed interval, uploads
 * textures and draws. A capture request from any thread is served after the next draw, and
 * orientation and mirror settings are pushed to all three programs together.
 */
package cn.lansatec.libproject.camera.gldisplay;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import cn.lansatec.util.LoggerUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    /**
     * With 25 fps the constructor sets frameIntervalMs to 1000 / 25 = 40 ms.
     */
    private static final int defaultFrameRate = 25;
    /**
     * Static, so one worker thread is shared by every renderer instance and runs capture
     * conversions one at a time, in the order they were submitted.
     */
    private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    // rgb data
    private RGB24GLProgram rgb24Program = new RGB24GLProgram(0);
    // YUV420p data
    private YUV420PGLProgram yuv420pProgram = new YUV420PGLProgram(0);
    /**
     * NV21 frames are split into separate U and V planes in update(byte[], int), so this program
     * is fed three planes just like the YUV420P one.
     */
    private Nv21GLProgram nv21Program = new Nv21GLProgram(0);
    private boolean mirrorY = false;
    private GLSurfaceView surfaceView;
    // buffer for Y frame
    private ByteBuffer yBuffer;
    // buffer for U frame
    private ByteBuffer uBuffer;
    // buffer for V frame
    private ByteBuffer vBuffer;
    // mostly are blank, allocate memory in real-time would be waste
    private ByteBuffer chromaBuffer;
    private ByteBuffer rgbBuffer;
    private int surfaceWidth;
    private int surfaceHeight;
    private long lastFrameTime = 0;
    /**
     * 0 = YUV420P, 1 = RGB24, 2 = NV21; selects the program and buffers used by onDrawFrame and
     * clear.
     */
    private int dataType = 0;
    /**
     * Atomic so requestCapture can set it from any thread while onDrawFrame consumes it with
     * getAndSet, serving each request at most once.
     */
    private AtomicBoolean captureRequested = new AtomicBoolean(false);
    private OnCaptureCallback captureCallback;
    /**
     * Set by setResolution and compared with the frame size in update to choose quad vertices;
     * while either is zero the vertices are left as they are.
     */
    private int resolutionWidth;
    private int resolutionHeight;
    /**
     * Drives every buffer size: Y is width*height bytes, U and V a quarter of that each, RGB three
     * times it.
     */
    private int frameWidth;
    private int frameHeight;
    private int displayOrientation;
    private boolean mirrorX;
    /**
     * Minimum time between two draws, enforced by sleeping inside onDrawFrame.
     */
    private long frameIntervalMs;
    private ISimplePlayer player;

    public GLFrameRenderer(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        displayOrientation = 0;
        mirrorX = false;
        mirrorY = false;
        this.frameIntervalMs = 1000 / defaultFrameRate;
    }

    /**
     * Fills a quarter-size plane with 0x80 (neutral chroma), so cleared frames show black instead
     * of green. Example: 640x480 needs 76800 bytes. The plane is reallocated and refilled only
     * when the frame size changes; otherwise only its position is rewound.
     */
    private void resetChromaBuffer() {
        int i = 0;
        int pixelsCount = frameWidth * frameHeight;
        // The capacity test doubles as a frame-size check, so the 0x80 fill loop runs only after a
        // resize.
        if ((chromaBuffer == null) || (chromaBuffer.capacity() != pixelsCount / 4)) {
            chromaBuffer = ByteBuffer.allocate(pixelsCount / 4);
            chromaBuffer.position(0);
            while (i < pixelsCount / 4) {
                chromaBuffer.put((byte) -128);
                i++;
            }
        }
        chromaBuffer.position(0);
    }

    /**
     * Must run on the GL thread with the context current, which is why onDrawFrame calls it right
     * after drawing; only the unpacking and the callback go to the executor.
     */
    private void captureFrame(int width, int height, final GL10 gl) {
        ByteBuffer pixels;
        final int pixelsCount;
        // glReadPixels needs GL_RGBA/GL_UNSIGNED_BYTE as pixels format/type, each pixel has 4 bytes
        pixelsCount = width * height;
        pixels = ByteBuffer.allocateDirect(pixelsCount * 4);
        pixels.order(ByteOrder.nativeOrder());
        pixels.position(0);
        // Reads a block of pixels from the frame buffer into the direct ByteBuffer.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // The callback therefore runs on the executor thread, not on the GL or UI thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int[] pixelsArray = new int[pixelsCount];
                byte[] rgbData = new byte[width * height * 3];
                // GLES framebuffer rows are bottom-to-top, flip them to top-to-bottom
                pixels.asIntBuffer().get(pixelsArray);
                for (int i = 0; i < pixelsCount; i++) {
                    // x is the source row and y the column; the target row is height-1-x, flipping
                    // the image vertically. Example, width 4, height 2: i = 5 gives x = 1, y = 1
                    // and target pixel 4*1 - 4 + 1 = 1, row 0.
                    int x = i / width;
                    int y = i % width;
                    rgbData[(width * (height - 1) - (width * x) + y) * 3 + 0] = (byte) (pixelsArray[x * width + y] >> 16); // blue
                    rgbData[(width * (height - 1) - (width * x) + y) * 3 + 1] = (byte) (pixelsArray[x * width + y] >> 8);  // green
                    rgbData[(width * (height - 1) - (width * x) + y) * 3 + 2] = (byte) (pixelsArray[x * width + y] >> 0);  // red
                }
                if (captureCallback != null) {
                    captureCallback.onCapture(rgbData, pixelsArray, width, height);
                }
            }
        });
    }

    /**
     * 判定黑帧，丢掉这一帧
     *
     * @return true：此帧全为空输出或缓冲区无效，应该丢弃这一帧
     */
    private boolean isFrameEmpty(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer) {
        // Only YUV420P frames are checked; RGB and NV21 frames are never dropped here.
        if (dataType != 0) {
            return false;
        }
        int pixelsCount = frameWidth * frameHeight;
        // Missing or undersized planes count as empty, so the draw is skipped instead of reading
        // past a buffer.
        if (yBuffer == null || uBuffer == null || vBuffer == null ||
                yBuffer.capacity() < pixelsCount ||
                uBuffer.capacity() < pixelsCount / 4 ||
                vBuffer.capacity() < pixelsCount / 4) {
            return true;
        }
        int yPos = yBuffer.position();
        int uPos = uBuffer.position();
        int vPos = vBuffer.position();
        // Five luma sample points: the start and near-end of the first row, the centre, and near
        // the start and end of the last row; chroma is read at the luma index divided by four.
        int pos1 = 0;
        int pos2 = frameWidth - 2;
        int pos3 = pixelsCount / 2;//正中间
        int pos4 = pixelsCount - frameWidth + 2;//左下角
        int pos5 = pixelsCount - 2;//右下角
        int[] posList = {pos1, pos2, pos3, pos4, pos5};
        // Two hits are enough: if, say, pixel 0 and the centre both have zero Y, U and V, the
        // frame is dropped whatever the other three samples hold.
        int emptyCount = 2;
        boolean emptyFrame = false;
        for (int i = 0; i < posList.length; i++) {
            if (yBuffer.get(posList[i]) == 0 && uBuffer.get(posList[i] / 4) == 0 && vBuffer.get(posList[i] / 4) == 0) {
                if (--emptyCount <= 0) {
                    emptyFrame = true;
                    break;
                }
            }
        }
        yBuffer.position(yPos);
        uBuffer.position(uPos);
        vBuffer.position(vPos);
        return emptyFrame;
    }

    /**
     * Turns the current frame black and requests a render: RGB becomes all zero bytes, YUV gets
     * zero luma and 0x80 chroma. Returns without drawing if the YUV planes were never allocated.
     */
    public void clear() {
        switch (dataType) {
            case 1:
                synchronized (GLFrameRenderer.this) {
                    rgbBuffer.clear();
                    rgbBuffer.put(new byte[rgbBuffer.capacity()]);
                }
                surfaceView.requestRender();
                break;
            case 0:
            case 2:
                if (yBuffer == null || uBuffer == null || vBuffer == null) {
                    return;
                }
                byte[] yuv = new byte[frameWidth * frameHeight];
                resetChromaBuffer();
                synchronized (GLFrameRenderer.this) {
                    yBuffer.clear();
                    uBuffer.clear();
                    vBuffer.clear();
                    yBuffer.put(yuv);
                    // put(ByteBuffer) moves chromaBuffer's position to its end, so it is rewound
                    // before each copy; without the second rewind vBuffer would receive nothing.
                    chromaBuffer.position(0);
                    uBuffer.put(chromaBuffer);
                    chromaBuffer.position(0);
                    vBuffer.put(chromaBuffer);
                }
                surfaceView.requestRender();
                break;
        }
    }

    /**
     * 设置镜像
     */
    public void displayMirror(boolean isMirror, boolean forceUD) {
        // Stored so that a later setDisplayOrientation reapplies the same mirror flags.
        this.mirrorX = isMirror;
        this.mirrorY = forceUD;
        rgb24Program.setDisplayOrientation(displayOrientation, mirrorX, mirrorY);
        yuv420pProgram.setDisplayOrientation(displayOrientation, mirrorX, mirrorY);
        nv21Program.setDisplayOrientation(displayOrientation, mirrorX, mirrorY);
    }

    public int getDataType() {
        return dataType;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long currTime;
        // The wait and the draw both hold the lock, so update calls from other threads block until
        // the frame is drawn. Example: interval 40 ms, last draw 25 ms ago, so it sleeps 15 ms.
        synchronized (this) {
            if (lastFrameTime == 0) {
                currTime = System.currentTimeMillis();
            } else {
                currTime = System.currentTimeMillis();
                if (currTime - lastFrameTime < frameIntervalMs) {
                    try {
                        Thread.sleep(frameIntervalMs - (currTime - lastFrameTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // currTime is read before sleeping, so the saved time leaves out the sleep.
            lastFrameTime = currTime;
            switch (dataType) {
                case 1:
                    if (this.rgbBuffer != null) {
                        // update's put leaves each buffer's position at its end, so it is rewound
                        // to 0 before the data is handed to the program.
                        rgbBuffer.position(0);
                        rgb24Program.buildTextures(rgbBuffer, frameWidth, frameHeight, false);
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        rgb24Program.drawFrame();
                    }
                    break;
                case 2:
                    if (this.yBuffer != null) {
                        yBuffer.position(0);
                        uBuffer.position(0);
                        vBuffer.position(0);
                        nv21Program.buildTextures(yBuffer, uBuffer, vBuffer, frameWidth, frameHeight);
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        nv21Program.drawFrame();
                    }
                    break;
                case 0:
                    if (this.yBuffer != null) {
                        if (isFrameEmpty(yBuffer, uBuffer, vBuffer)) {
                            // Returning here also skips the capture check below, so a pending
                            // capture request stays set until a frame is actually drawn.
                            return;
                        }
                        yBuffer.position(0);
                        uBuffer.position(0);
                        vBuffer.position(0);
                        yuv420pProgram.buildTextures(yBuffer, uBuffer, vBuffer, frameWidth, frameHeight);
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        yuv420pProgram.drawFrame();
                    }
                    break;
            }
        }
        // capture the frame if requested
        if (captureRequested.getAndSet(false)) {
            // Reads the whole surface at its current size, not the decoded frame size.
            captureFrame(surfaceWidth, surfaceHeight, gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Saved for captureFrame; the viewport spans the whole surface, and letterboxing is done
        // by the quad vertices set in update.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Each program is built only when it reports itself unbuilt, so surface re-creation does
        // not rebuild programs that are already built.
        if (!rgb24Program.isProgramBuilt()) {
            rgb24Program.buildProgram();
        }
        if (!yuv420pProgram.isProgramBuilt()) {
            yuv420pProgram.buildProgram();
        }
        if (!nv21Program.isProgramBuilt()) {
            nv21Program.buildProgram();
        }
    }

    public void release() {
        rgb24Program.releaseProgram();
        yuv420pProgram.releaseProgram();
        nv21Program.releaseProgram();
    }

    public void requestCapture() {
        captureRequested.set(true);
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        rgb24Program.setDisplayOrientation(displayOrientation, mirrorX, mirrorY);
        yuv420pProgram.setDisplayOrientation(displayOrientation, mirrorX, mirrorY);
        nv21Program.setDisplayOrientation(displayOrientation, mirrorX, mirrorY);
    }

    public void setOnCaptureCallback(OnCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    public void setResolution(int resolutionWidth, int resolutionHeight) {
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
    }

    public void update(int width, int height, int dataType) {
        // The type is stored even when the size is invalid and the method returns early.
        this.dataType = dataType;
        if (width <= 0 || height <= 0) {
            return;
        }
        if (resolutionWidth > 0 && resolutionHeight > 0) {
            // Ratios are height / width. Example: resolution 1280x720 gives 0.5625, frame 640x640
            // gives 1, so the first branch sets ratio 0.5625 and the quad spans x from -0.5625 to
            // 0.5625 at full height.
            float srcRatio = resolutionHeight * 1.0f / resolutionWidth;
            float dstRatio = height * 1.0f / width;
            if (srcRatio == dstRatio) {
                this.rgb24Program.setVertices(GLMatrixs.SQUARE_VERTICES);
                yuv420pProgram.setVertices(GLMatrixs.SQUARE_VERTICES);
                nv21Program.setVertices(GLMatrixs.SQUARE_VERTICES);
            } else if (srcRatio < dstRatio) {
                float ratio = srcRatio / dstRatio;
                // Four x,y pairs: bottom-left, bottom-right, top-left, top-right.
                this.rgb24Program.setVertices(new float[]{-ratio, -1, ratio, -1, -ratio, 1, ratio, 1});
                yuv420pProgram.setVertices(new float[]{-ratio, -1, ratio, -1, -ratio, 1, ratio, 1});
                nv21Program.setVertices(new float[]{-ratio, -1, ratio, -1, -ratio, 1, ratio, 1});
            } else {
                float ratio = dstRatio / srcRatio;
                this.rgb24Program.setVertices(new float[]{-1, -ratio, 1, -ratio, -1, ratio, 1, ratio});
                yuv420pProgram.setVertices(new float[]{-1, -ratio, 1, -ratio, -1, ratio, 1, ratio});
                nv21Program.setVertices(new float[]{-1, -ratio, 1, -ratio, -1, ratio, 1, ratio});
            }
        }
        // Buffers are reallocated only when the size changes; switching type at the same size
        // keeps the old buffers, which is why the RGB path of update(byte[], int) allocates
        // rgbBuffer when it is null.
        if (width == this.frameWidth && height == this.frameHeight) {
            return;
        }
        this.frameWidth = width;
        this.frameHeight = height;
        int yarraySize = width * height;
        switch (dataType) {
            case 0:
            case 2:
                // For 640x480, Y is 307200 bytes and U and V 76800 each.
                int uvarraySize = yarraySize / 4;
                synchronized (GLFrameRenderer.this) {
                    LoggerUtil.d("render yarraySize=", yarraySize + "");
                    yBuffer = ByteBuffer.allocate(yarraySize);
                    uBuffer = ByteBuffer.allocate(uvarraySize);
                    vBuffer = ByteBuffer.allocate(uvarraySize);
                }
                break;
            case 1:
                synchronized (this) {
                    LoggerUtil.d("render yarraySize=", yarraySize + "");
                    rgbBuffer = ByteBuffer.allocate(yarraySize * 3);
                }
                break;
        }
    }

    /**
     * @param dataType 0: YUV420P, 1: RGB24, 2: NV21
     */
    public void update(byte[] frame, int dataType) {
        // The frame size must already be set by update(int, int, int): YUV frames need
        // width*height*3/2 bytes and preallocated planes, RGB frames width*height*3 bytes.
        synchronized (GLFrameRenderer.this) {
            this.dataType = dataType;
            int yarraySize = frameWidth * frameHeight;
            switch (dataType) {
                case 0:
                    yBuffer.clear();
                    uBuffer.clear();
                    vBuffer.clear();
                    yBuffer.put(frame, 0, yarraySize);
                    uBuffer.put(frame, yarraySize, yarraySize / 4);
                    vBuffer.put(frame, yarraySize + yarraySize / 4, yarraySize / 4);
                    break;
                case 1:
                    if (this.rgbBuffer == null) {
                        this.rgbBuffer = ByteBuffer.allocate(yarraySize * 3);
                    }
                    rgbBuffer.clear();
                    rgbBuffer.put(frame, 0, yarraySize * 3);
                    break;
                case 2:
                    yBuffer.clear();
                    uBuffer.clear();
                    vBuffer.clear();
                    byte[] u = new byte[yarraySize / 4];
                    byte[] v = new byte[yarraySize / 4];
                    // In NV21 the Y plane is followed by interleaved V,U pairs. Example 4x2:
                    // chroma bytes 8 to 11 give v[0] = f[8], u[0] = f[9], v[1] = f[10], u[1] =
                    // f[11].
                    for (int i = yarraySize, j = 0; i < yarraySize * 3 / 2; j++) {
                        v[j] = frame[i++];
                        u[j] = frame[i++];
                    }
                    yBuffer.put(frame, 0, yarraySize);
                    uBuffer.put(u);
                    vBuffer.put(v);
                    break;
            }
        }
        // request to render
        surfaceView.requestRender();
    }

    /**
     * Copies each array whole, so each must fit its plane as sized by update(int, int, int).
     */
    public void update(byte[] ydata, byte[] udata, byte[] vdata) {
        synchronized (this) {
            yBuffer.clear();
            uBuffer.clear();
            vBuffer.clear();
            yBuffer.put(ydata, 0, ydata.length);
            uBuffer.put(udata, 0, udata.length);
            vBuffer.put(vdata, 0, vdata.length);
        }
        // request to render
        surfaceView.requestRender();
    }

    public void updateState(int state) {
        if (player != null) {
            // Passes the state code on to the player when one is set.
            player.onReceiveState(state);
        }
    }

    /**
     * Called on the shared executor thread, with three bytes per pixel in bytes and the packed
     * ints read from the framebuffer in array.
     */
    public interface OnCaptureCallback {
        /**
         * @param bytes  rgb data
         * @param array  argb data
         */
        void onCapture(byte[] bytes, int[] array, int width, int height);
    }
}
