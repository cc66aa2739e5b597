/*
 * Handles a scan action: it takes a photo with the system camera through ProxyResultActivity and
 * decodes a barcode or QR code from it with ZXing. The result callback reads the picture, converts
 * it to ARGB pixels, binarizes them and runs the multi-format reader. It then replies with the
 * decoded text and the format name. A camera that fails to open, a cancel, a missing photo, no
 * code found and any other error each reply "2" with their own message.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.LogHelper;
import fox.core.util.ProxyResultActivity;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 扫码native：scan 用系统相机拍照，识别其中的条码/二维码，回复内容和格式。
 */
public class BarCodeNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if (!"scan".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        ProxyResultActivity.startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), (resultCode, data) -> {
            // RESULT_FIRST_USER is reported as the camera failing to open, kept apart from a user
            // cancel.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                callback.run("2", "无法打开相机", "");
                return;
            }
            // Without EXTRA_OUTPUT the camera returns its picture in the result intent, so a
            // missing intent is treated like a cancel.
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.run("2", "用户取消", "");
                return;
            }
            try {
                // Without EXTRA_OUTPUT this is usually a small thumbnail, which can make dense
                // codes harder to decode.
                Bitmap bitmap = readPicture(data);
                if (bitmap == null) {
                    callback.run("2", "未获取到照片", "");
                    return;
                }
                Result result = decode(bitmap);
                JSONObject json = new JSONObject();
                json.put("content", result.getText());
                json.put("format", result.getBarcodeFormat().name());
                callback.run("0", "OK", json);
            } catch (NotFoundException e) {
                callback.run("2", "未识别到条码", "");
            } catch (Exception e) {
                LogHelper.err(BarCodeNative.class, "扫码失败:" + e);
                callback.run("2", e.getMessage(), "");
            }
        });
    }

    private static Bitmap readPicture(Intent data) throws Exception {
        // A content URI in the result is preferred and decoded from its stream. Otherwise the
        // bitmap in the "data" extra is used, and null means there is no picture.
        if (data.getData() != null) {
            try (InputStream in = Platform.getInstance().getContext().getContentResolver().openInputStream(data.getData())) {
                return BitmapFactory.decodeStream(in);
            }
        }
        return data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
    }

    /**
     * Fills an int array of width*height ARGB pixels, so a 160x120 thumbnail gives 19200 ints.
     */
    private static Result decode(Bitmap bitmap) throws NotFoundException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time for better detection. No format hint is given, so every
        // format the reader supports is tried.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
    }
}
