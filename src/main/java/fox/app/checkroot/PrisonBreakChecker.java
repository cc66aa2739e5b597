/*
 * Reports the device as rooted on the first of two checks that hits: build tags containing
 * test-keys, then any listed su or Superuser path existing.
 */
package fox.app.checkroot;

import android.os.Build;

import java.io.File;

/**
 * 本机root检测：系统以测试签名（test-keys）编译，或常见路径下存在su程序/Superuser。
 */
public class PrisonBreakChecker {

    /**
     * Checked in order with File.exists, stopping at the first match; a path the app cannot see
     * counts as absent.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/bin/failsafe/su",
            "/system/app/Superuser.apk"
    };

    public static boolean isRoot() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
