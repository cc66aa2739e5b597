// Part of the stand-in for the vendor's native card recognizers (liblansatec_sdk, not available): the handles one recognizer has handed out.
package lansatec.ocr.api;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class CwNativeHandles {
    static final int ERR_MODEL = 1;
    static final int ERR_LICENCE = 2;
    private static final AtomicLong NEXT = new AtomicLong(1);
    /** 句柄及其卡类型 */
    final Map<Long, Integer> types = new ConcurrentHashMap<>();
    volatile int lastError;

    /** 模型目录须存在，序列号（licence）不可为空；失败返回 0 */
    long create(String modelPath, String serial) {
        if (modelPath == null || !new File(modelPath).isDirectory()) {
            lastError = ERR_MODEL;
        } else {
            lastError = serial == null || serial.trim().isEmpty() ? ERR_LICENCE : 0;
        }
        if (lastError != 0) {
            return 0;
        }
        long handle = NEXT.getAndIncrement();
        types.put(handle, 0);
        return handle;
    }

    int destroy(long handle) {
        return types.remove(handle) == null ? -1 : 0;
    }
}
