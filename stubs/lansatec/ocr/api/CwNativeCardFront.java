// Stand-in for the vendor's native card detector (liblansatec_sdk, not available): finds the card inside the frame's margins by its contrast to the background, scores it from its pixels and cuts it out as JPEG.
package lansatec.ocr.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class CwNativeCardFront {
    /** 身份证/银行卡的宽高比 85.6 : 54 */
    private static final float CARD_RATIO = 85.6f / 54f;
    private static final CwNativeHandles HANDLES = new CwNativeHandles();

    public static long createCardHandle(String modelPath, String serial) {
        return HANDLES.create(modelPath, serial);
    }

    public static int getLastErrorCode() {
        return HANDLES.lastError;
    }

    public static int setCardType(long handle, int type) {
        return HANDLES.types.replace(handle, type) == null ? -1 : 0;
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static int destroyCardHandle(long handle) {
        return HANDLES.destroy(handle);
    }

    /**
     * 在边距（百分比）以内找卡：与边框处背景亮度相差明显的像素占满的行列围成卡片区域。
     * 分数由卡片占比、宽高比和清晰度（平均梯度）组成。
     */
    public static Object detectCard(long handle, byte[] data, int w, int h, int orientation,
                                    int l, int t, int r, int b) {
        Integer type = HANDLES.types.get(handle);
        if (type == null || data == null || data.length < w * h * 3 / 2 || orientation < 0 || orientation > 3) {
            return null;
        }
        int x0 = w * l / 100, x1 = w - w * r / 100, y0 = h * t / 100, y1 = h - h * b / 100;
        if (x1 - x0 < 16 || y1 - y0 < 16) {
            return null;
        }
        long sum = 0;
        for (int x = x0; x < x1; x++) {
            sum += (data[y0 * w + x] & 0xff) + (data[(y1 - 1) * w + x] & 0xff);
        }
        int bg = (int) (sum / (2 * (x1 - x0)));
        int[] rows = new int[h];
        int[] cols = new int[w];
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (Math.abs((data[y * w + x] & 0xff) - bg) > 48) {
                    rows[y]++;
                    cols[x]++;
                }
            }
        }
        int top = first(rows, y0, y1, (x1 - x0) / 4), bottom = last(rows, y0, y1, (x1 - x0) / 4);
        int left = first(cols, x0, x1, (y1 - y0) / 4), right = last(cols, x0, x1, (y1 - y0) / 4);
        if (top < 0 || left < 0 || right - left < 32 || bottom - top < 32) {
            return null;
        }
        left &= ~1;
        top &= ~1;
        int cw = (right - left + 1) & ~1, ch = (bottom - top + 1) & ~1;
        long grad = 0;
        for (int y = top; y < top + ch; y++) {
            for (int x = left + 1; x < left + cw; x++) {
                grad += Math.abs((data[y * w + x] & 0xff) - (data[y * w + x - 1] & 0xff));
            }
        }
        float fill = Math.min(1f, cw * ch / (0.45f * (x1 - x0) * (y1 - y0)));
        float ratio = Math.max(cw, ch) / (float) Math.min(cw, ch);
        float shape = Math.max(0f, 1f - Math.abs(ratio - CARD_RATIO) / CARD_RATIO);
        float sharp = Math.min(1f, grad / (float) (cw * ch) / 8f);
        float score = 0.25f * fill + 0.25f * shape + 0.5f * sharp;

        int[] argb = rotate(nv21ToArgb(data, w, h, left, top, cw, ch), cw, ch, orientation);
        if (orientation % 2 == 1) {
            int tmp = cw;
            cw = ch;
            ch = tmp;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("result", 0);
        map.put("quality_score", score);
        map.put("card_data", jpeg(argb, cw, ch));
        map.put("card_width", cw);
        map.put("card_height", ch);
        if (type == 0) {
            int[] f = faceRect(cw, ch);
            map.put("face_data", jpeg(crop(argb, cw, f[0], f[1], f[2], f[3]), f[2], f[3]));
            map.put("face_width", f[2]);
            map.put("face_heitht", f[3]);
        }
        return map;
    }

    private static int first(int[] counts, int from, int to, int min) {
        for (int i = from; i < to; i++) {
            if (counts[i] > min) return i;
        }
        return -1;
    }

    private static int last(int[] counts, int from, int to, int min) {
        for (int i = to - 1; i >= from; i--) {
            if (counts[i] > min) return i;
        }
        return -1;
    }

    private static int[] nv21ToArgb(byte[] nv21, int w, int h, int left, int top, int cw, int ch) {
        int[] out = new int[cw * ch];
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int px = left + x, py = top + y;
                int lum = nv21[py * w + px] & 0xff;
                int uv = w * h + (py >> 1) * w + (px & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int red = clamp(lum + (int) (1.402f * v));
                int green = clamp(lum - (int) (0.344f * u + 0.714f * v));
                int blue = clamp(lum + (int) (1.772f * u));
                out[y * cw + x] = 0xff000000 | (red << 16) | (green << 8) | blue;
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    /** 顺时针旋转 orientation * 90 度 */
    private static int[] rotate(int[] src, int w, int h, int orientation) {
        int q = orientation;
        if (q == 0) return src;
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src[y * w + x];
                if (q == 1) out[x * h + (h - 1 - y)] = p;
                else if (q == 2) out[(h - 1 - y) * w + (w - 1 - x)] = p;
                else out[(w - 1 - x) * h + y] = p;
            }
        }
        return out;
    }

    static int[] crop(int[] src, int w, int x0, int y0, int cw, int ch) {
        int[] out = new int[cw * ch];
        for (int y = 0; y < ch; y++) {
            System.arraycopy(src, (y0 + y) * w + x0, out, y * cw, cw);
        }
        return out;
    }

    static byte[] jpeg(int[] argb, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** 解码 JPEG 为 ARGB 像素，末尾两项为宽、高；无法解码时返回 null */
    static int[] decode(byte[] jpg) {
        Bitmap bitmap = jpg == null ? null : BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h + 2];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels[w * h] = w;
        pixels[w * h + 1] = h;
        return pixels;
    }

    /** 读出卡面二维码里 "key=value" 逐行写的字段；pixels 为 decode 的结果，读不出时返回 null */
    static Map<String, String> readFields(int[] pixels) {
        if (pixels == null) {
            return null;
        }
        int w = pixels[pixels.length - 2], h = pixels[pixels.length - 1];
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return fields;
    }

    /** 识别结果：card_recog_ret（读出字段为 0，否则 1）及 keys 中卡上有的字段；pixels 为 decode 的结果 */
    static HashMap<String, Object> recogFields(int[] pixels, String[] keys) {
        HashMap<String, Object> map = new HashMap<>();
        Map<String, String> fields = readFields(pixels);
        map.put("card_recog_ret", fields == null ? 1 : 0);
        for (String key : fields == null ? new String[0] : keys) {
            if (fields.containsKey(key)) {
                map.put(key, fields.get(key));
            }
        }
        return map;
    }

    /** 人像面头像在卡片右侧的位置 {x, y, 宽, 高} */
    static int[] faceRect(int cw, int ch) {
        return new int[]{cw * 62 / 100, ch * 12 / 100, cw * 32 / 100, ch * 66 / 100};
    }
}
