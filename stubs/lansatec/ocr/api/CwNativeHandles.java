// Part of the stand-in for the vendor's native card recognizers (liblansatec_sdk, not available): it cannot tell the vendor's licence from a made-up one, so every create is refused with the licence error.
package lansatec.ocr.api;

class CwNativeHandles {
    static final int ERR_LICENCE = 2;
    volatile int lastError;

    /** 授权码一律不通过：返回 0 */
    long create(String modelPath, String serial) {
        lastError = ERR_LICENCE;
        return 0;
    }
}
