// Stand-in for the vendor's native bank card recognizer (liblansatec_sdk, not available): it refuses every licence (CwNativeHandles), so it hands out no handle and reads no card.
package lansatec.ocr.api;

import java.util.HashMap;

public class CwNativeBankCard {
    private static final CwNativeHandles HANDLES = new CwNativeHandles();

    public static long init(String modelPath, String serial) {
        return HANDLES.create(modelPath, serial);
    }

    public static int unInit(long handle) {
        return -1;
    }

    public static String getVersion() {
        return CwNativeCardFront.getVersion();
    }

    public static int getLastErrorCode() {
        return HANDLES.lastError;
    }

    public static HashMap<String, Object> recogBankCard(long handle, byte[] cardImg, int width, int height,
                                                        int orientation, boolean debug) {
        return null;
    }
}
