/*
 * Keeps one frame captured during liveness and turns it into a JPEG. The constructor snapshots the
 * frame's image bytes, size, format, quality score and first face box. toJpeg optionally crops to
 * a box, builds an ARGB pixel array by calling pixel for each point, which decodes according to
 * format, then compresses it through a Bitmap.
 */
package cn.lansatec.sdk.entity.live;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.lansatec.DetectFrame;
import cn.lansatec.FaceBox;

import java.io.ByteArrayOutputStream;

import lansatec.live.define.CwImageFormat;

/**
 * 活体过程中采集的人脸图像（原始帧数据、格式、尺寸、人脸框、质量分）
 */
public class FaceLivingImg {
    private final byte[] data;
    private final int width;
    private final int height;
    private final int format;
    private final float qualityScore;
    private final FaceBox faceRect;

    public FaceLivingImg(DetectFrame frame) {
        this.data = frame.getImageData();
        this.width = frame.getFrameWidth();
        this.height = frame.getFrameHeight();
        this.format = frame.getFrameType();
        this.qualityScore = frame.getQualityScore();
        // Only the first face is kept; faceRect is null when the faces array is null or the face
        // count is 0, so getFaceRect callers must handle null.
        this.faceRect = frame.getFaces() != null && frame.getFaceNum() > 0 ? frame.getFaces()[0] : null;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public float getQualityScore() {
        return qualityScore;
    }

    public FaceBox getFaceRect() {
        return faceRect;
    }

    /**
     * 转成 JPEG；clip 不为空时只取人脸框内区域。支持灰度、BGR、BGRA、YUV420P、NV12、NV21
     */
    public byte[] toJpeg(FaceBox clip, int quality) {
        // With no clip the whole frame is encoded.
        int x0 = 0, y0 = 0, w = width, h = height;
        if (clip != null) {
            // The clip origin is pulled up to 0 and the size cut at the frame edge: width 640,
            // clip.x 600, clip.width 100 gives w = min(40, 100) = 40.
            x0 = Math.max(0, clip.x);
            y0 = Math.max(0, clip.y);
            w = Math.min(width - x0, clip.width);
            h = Math.min(height - y0, clip.height);
        }
        // A clip that lies fully outside the frame (for example clip.x >= width) leaves w or h at
        // 0 or below, and null is returned instead of an empty image.
        if (data == null || w <= 0 || h <= 0) {
            return null;
        }
        int[] colors = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                colors[y * w + x] = pixel(x0 + x, y0 + y);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is clamped to 1..100, so 0 becomes 1 and 150 becomes 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(1, Math.min(100, quality)), out);
        // The JPEG bytes are already in out, so the bitmap's pixel memory is released right away.
        bitmap.recycle();
        return out.toByteArray();
    }

    private int pixel(int x, int y) {
        // i is the row-major pixel index; it is the luma byte offset for YUV formats and is scaled
        // by bytes per pixel for packed formats.
        int i = y * width + x;
        switch (format) {
            case CwImageFormat.CW_IMG_GRAY8:
                return Color.rgb(data[i] & 0xff, data[i] & 0xff, data[i] & 0xff);
            case CwImageFormat.CW_IMG_BGR888:
                // BGR stores blue first, so byte 2 is red and byte 0 is blue; & 0xff turns Java's
                // signed bytes into 0..255.
                return Color.rgb(data[i * 3 + 2] & 0xff, data[i * 3 + 1] & 0xff, data[i * 3] & 0xff);
            case CwImageFormat.CW_IMG_BGRA8888:
                // The alpha byte (offset 3) is ignored and Color.rgb produces an opaque pixel.
                return Color.rgb(data[i * 4 + 2] & 0xff, data[i * 4 + 1] & 0xff, data[i * 4] & 0xff);
            default:
                // Every format other than the three packed ones lands here; anything that is not
                // YUV420P is read as interleaved chroma after the luma plane.
                int size = width * height;
                int u, v;
                if (format == CwImageFormat.CW_IMG_YUV420P) {
                    // In YUV420P the U plane starts at size and the V plane at size + size/4, one
                    // sample per 2x2 block: width 640, x 5, y 3 gives c = 1 * 320 + 2 = 322.
                    int c = (y / 2) * (width / 2) + x / 2;
                    u = data[size + c] & 0xff;
                    v = data[size + size / 4 + c] & 0xff;
                } else {
                    // Interleaved chroma has one row of width bytes per two luma rows and x & ~1
                    // picks the start of the pair: x 5, y 3 gives c = size + 640 + 4. NV12 stores
                    // U then V; every other format here is read V then U.
                    int c = size + (y / 2) * width + (x & ~1);
                    u = data[c + (format == CwImageFormat.CW_IMG_NV12 ? 0 : 1)] & 0xff;
                    v = data[c + (format == CwImageFormat.CW_IMG_NV12 ? 1 : 0)] & 0xff;
                }
                float yy = data[i] & 0xff;
                // Full-range BT.601 YUV to RGB, with U and V centred on 128; each channel is
                // clamped because the sums can leave 0..255.
                return Color.rgb(clamp(yy + 1.402f * (v - 128)),
                        clamp(yy - 0.344f * (u - 128) - 0.714f * (v - 128)), clamp(yy + 1.772f * (u - 128)));
        }
    }

    private static int clamp(float value) {
        // Values are clamped to 0..255, then truncated toward zero, so 254.9 becomes 254.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
