// Stand-in for the vendor's native ID card recognizer (liblansatec_sdk, not available): reads the card's fields from the QR code on the card image and cuts out the portrait.
package lansatec.ocr.api;

import java.util.HashMap;

public class CwNativeIdCard {
    private static final String[] FRONT = {"id", "name", "gender", "race", "address", "birth", "province", "city"};
    private static final String[] BACK = {"authority", "validdate1", "validdate2"};
    private static final CwNativeHandles HANDLES = new CwNativeHandles();

    public static long init(String modelPath, String serial) {
        return HANDLES.create(modelPath, serial);
    }

    public static int unInit(long handle) {
        return HANDLES.destroy(handle);
    }

    public static String getVersion() {
        return CwNativeCardFront.getVersion();
    }

    public static int getLastErrorCode() {
        return HANDLES.lastError;
    }

    /**
     * frontFlag 为 1 时读人像面字段并裁出头像，为 0 时读国徽面字段；卡上没有的字段不返回
     */
    public static HashMap recogIdCard(long handle, byte[] cardImg, int width, int height, int orientation,
                                      int frontFlag, boolean withFace) {
        if (!HANDLES.types.containsKey(handle)) {
            return null;
        }
        int[] pixels = CwNativeCardFront.decode(cardImg);
        HashMap<String, Object> map = CwNativeCardFront.recogFields(pixels, frontFlag == 1 ? FRONT : BACK);
        if (frontFlag == 1 && withFace && Integer.valueOf(0).equals(map.get("card_recog_ret"))) {
            int w = pixels[pixels.length - 2], h = pixels[pixels.length - 1];
            int[] f = CwNativeCardFront.faceRect(w, h);
            map.put("face_image_width", f[2]);
            map.put("face_image_height", f[3]);
            map.put("face_image_data", CwNativeCardFront.jpeg(CwNativeCardFront.crop(pixels, w, f[0], f[1], f[2], f[3]), f[2], f[3]));
        }
        return map;
    }
}
