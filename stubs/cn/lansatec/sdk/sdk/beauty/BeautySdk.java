// Stand-in for the vendor's native beauty engine: skin smoothing and whitening by plain pixel arithmetic, output BGR888.
package cn.lansatec.sdk.sdk.beauty;

import cn.lansatec.sdk.entity.beauty.BeautyInputImage;
import cn.lansatec.sdk.entity.beauty.BeautyOutputImage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Levels 0..10 per handle ("smooth_intensity", "whiten_intensity"). Mode bit 2 smooths (3x3
 * mean blended by level/10), bit 4 whitens (moves each channel toward 255 by level*3%).
 */
public class BeautySdk {
    private static final Map<Long, float[]> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    public long createFaceBeauty(String licence, Object detectModel, Object keyPointModel, Object beautyModel) {
        if (licence == null || licence.trim().isEmpty()) {
            return 0;
        }
        long handle = NEXT.getAndIncrement();
        HANDLES.put(handle, new float[]{2, 2});
        return handle;
    }

    public int setFaceBeautyParam(long handle, String name, float value) {
        float[] levels = HANDLES.get(handle);
        int index = "smooth_intensity".equals(name) ? 0 : "whiten_intensity".equals(name) ? 1 : -1;
        if (levels == null || index < 0) {
            return -1;
        }
        levels[index] = Math.max(0, Math.min(10, value));
        return 0;
    }

    public void destroyFaceBeauty(long handle) {
        HANDLES.remove(handle);
    }

    public BeautyOutputImage doFaceBeautyFrame(long handle, BeautyInputImage in, int mode) {
        float[] levels = HANDLES.get(handle);
        int w = in.getWidth(), h = in.getHeight();
        if (levels == null || in.getData() == null || w <= 0 || h <= 0) {
            return null;
        }
        byte[] src = toBgr(in.getData(), w, h, in.getFormat());
        byte[] out = src.clone();
        float smooth = (mode & 2) != 0 ? levels[0] / 10f : 0;
        float whiten = (mode & 4) != 0 ? levels[1] * 0.03f : 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 3; c++) {
                    int i = (y * w + x) * 3 + c;
                    float v = src[i] & 0xff;
                    if (smooth > 0 && x > 0 && y > 0 && x < w - 1 && y < h - 1) {
                        int sum = 0;
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                sum += src[((y + dy) * w + x + dx) * 3 + c] & 0xff;
                            }
                        }
                        v += (sum / 9f - v) * smooth;
                    }
                    v += (255 - v) * whiten;
                    out[i] = (byte) Math.min(255, Math.round(v));
                }
            }
        }
        return new BeautyOutputImage(out, w, h);
    }

    /** Gray, BGR, BGRA, YUV420P, NV12 or NV21 to BGR888. */
    private static byte[] toBgr(byte[] d, int w, int h, int format) {
        byte[] out = new byte[w * h * 3];
        int size = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int r, g, b;
                if (format == 1 || format == 2) {
                    int k = i * (format == 1 ? 3 : 4);
                    b = d[k] & 0xff;
                    g = d[k + 1] & 0xff;
                    r = d[k + 2] & 0xff;
                } else {
                    int yy = d[i] & 0xff, u = 128, v = 128;
                    if (format == 3) {
                        int c = (y / 2) * (w / 2) + x / 2;
                        u = d[size + c] & 0xff;
                        v = d[size + size / 4 + c] & 0xff;
                    } else if (format == 4 || format == 5) {
                        int c = size + (y / 2) * w + (x & ~1);
                        u = d[c + (format == 4 ? 0 : 1)] & 0xff;
                        v = d[c + (format == 4 ? 1 : 0)] & 0xff;
                    }
                    r = clamp(yy + 1.402f * (v - 128));
                    g = clamp(yy - 0.344f * (u - 128) - 0.714f * (v - 128));
                    b = clamp(yy + 1.772f * (u - 128));
                }
                out[i * 3] = (byte) b;
                out[i * 3 + 1] = (byte) g;
                out[i * 3 + 2] = (byte) r;
            }
        }
        return out;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
