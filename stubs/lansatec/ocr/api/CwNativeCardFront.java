// Stand-in for the vendor's native card detector (liblansatec_sdk, not available): it refuses every licence (CwNativeHandles), so it hands out no handle and finds no card.
package lansatec.ocr.api;

public class CwNativeCardFront {
    private static final CwNativeHandles HANDLES = new CwNativeHandles();

    public static long createCardHandle(String modelPath, String serial) {
        return HANDLES.create(modelPath, serial);
    }

    public static int getLastErrorCode() {
        return HANDLES.lastError;
    }

    public static int setCardType(long handle, int type) {
        return -1;
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static int destroyCardHandle(long handle) {
        return -1;
    }

    public static Object detectCard(long handle, byte[] data, int w, int h, int orientation,
                                    int l, int t, int r, int b) {
        return null;
    }
}
