/*
 * Checks each requested permission against the Platform context. If all are already held, the
 * callback runs at once on the caller's thread. Otherwise only the missing permissions are
 * requested through ProxyResultActivity, and the callback runs later when the proxy page reports
 * back.
 */
package fox.core.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.util.ProxyResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：已授予的直接回调，缺少的通过中转页向用户申请
 */
public class PermissionHelper {

    /**
     * @param permissions 需要的权限
     * @param labels      各权限的说明文字，与permissions一一对应
     * @param callback    全部授予回调onPermissionGranted，否则回调onPermissionDeclined(被拒绝的权限)
     */
    public static void requestPermissions(final String[] permissions, String[] labels, final PermissionCallback callback) {
        Context context = Platform.getInstance().getContext();
        List<String> missing = new ArrayList<>();
        // Collects the permissions not yet granted. Only these are shown to the user.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Passes the full requested array, the same array the later grant path passes.
            callback.onPermissionGranted(permissions);
            return;
        }
        // The labels are only written to the log. Nothing shows them to the user.
        LogHelper.info(PermissionHelper.class, "申请权限: " + missing + " " + Arrays.toString(labels));
        ProxyResultActivity.requestPermissions(missing.toArray(new String[0]), new ProxyResultActivity.PermissionListener() {
            @Override
            public void onResult(String[] granted, String[] denied) {
                if (denied.length == 0) {
                    // A full grant reports the original list, including permissions that were
                    // already held, not only the ones just granted.
                    callback.onPermissionGranted(permissions);
                } else {
                    // Only permissions that were asked for can be denied. For example, asking for
                    // CAMERA and STORAGE while CAMERA is held, and the user refuses STORAGE,
                    // reports [STORAGE].
                    callback.onPermissionDeclined(denied);
                }
            }
        });
    }
}
