// Stand-in for the vendor's native bank card recognizer (liblansatec_sdk, not available): reads the card's fields from the QR code on the card image.
package lansatec.ocr.api;

import java.util.HashMap;

public class CwNativeBankCard {
    private static final String[] KEYS = {"bank_name", "card_name", "card_type", "card_num", "valid_date_1", "valid_date_2"};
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

    public static HashMap<String, Object> recogBankCard(long handle, byte[] cardImg, int width, int height,
                                                        int orientation, boolean debug) {
        if (!HANDLES.types.containsKey(handle)) {
            return null;
        }
        return CwNativeCardFront.recogFields(CwNativeCardFront.decode(cardImg), KEYS);
    }
}
