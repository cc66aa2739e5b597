/*
 * Runtime permission flow built from a chained Request. with(context) creates it, the setters
 * configure it and start() runs it; callback must be set before start(). start() finds the
 * permissions still missing: if there are none, onSucceed fires at once; otherwise the
 * RationaleListener may be asked first and must later call resume() or cancel(). resume() hands
 * the missing list to PermissionActivity, which calls onResult after the user answers; onResult
 * checks again and reports success or the still-denied permissions. The two static dialog builders
 * give a rationale prompt and a link to the app's settings page.
 */
package tech.belnevex.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：已授予的直接回调 onSucceed，其余经 PermissionActivity 向用户申请
 */
public class AndPermission {

    public static Request with(Context context) {
        return new Request(context);
    }

    /** 有权限被拒绝且不再提示 */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        // Non-activity contexts, and an empty list, give false.
        if (!(context instanceof Activity)) {
            return false;
        }
        for (String permission : deniedPermissions) {
            // A false result for a permission that was already refused means the user chose not to
            // be asked again; a permission never requested also gives false, so only refused ones
            // should be passed in.
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    /** 说明对话框：继续则申请，取消则放弃 */
    public static android.app.AlertDialog.Builder rationaleDialog(Context context, final Rationale rationale) {
        // The dialog cannot be cancelled, so it closes only through a button and the rationale
        // always gets resume() or cancel().
        return AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("权限申请")
                .setMessage("该功能需要您授予相关权限，否则无法正常使用")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                });
    }

    /** 引导用户到应用设置页授权 */
    public static android.app.AlertDialog.Builder defaultSettingDialog(final Activity activity) {
        // Only opens the app details settings page; the result is not observed, so callers must
        // check permissions again when the user comes back.
        return AlertDialog.newBuilder(activity)
                .setCancelable(false)
                .setTitle("权限申请失败")
                .setMessage("我们需要的一些权限被您拒绝，请您到设置页面手动授权，否则功能无法正常使用！")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("取消", null);
    }

    public static class Request implements Rationale {

        private final Context context;
        /**
         * 0 unless set; it is passed back unchanged in every callback.
         */
        private int requestCode;
        /**
         * Grows with each permission() call and keeps duplicates, e.g. permission(CAMERA, CAMERA)
         * lists CAMERA twice.
         */
        private final List<String> permissions = new ArrayList<>();
        private PermissionListener callback;
        private RationaleListener rationaleListener;

        Request(Context context) {
            this.context = context;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Several groups, such as Permission.CAMERA and Permission.STORAGE, are merged into one
         * flat list.
         */
        public Request permission(String[]... groups) {
            for (String[] group : groups) {
                permissions.addAll(Arrays.asList(group));
            }
            return this;
        }

        public Request callback(PermissionListener callback) {
            this.callback = callback;
            return this;
        }

        public Request rationale(RationaleListener rationaleListener) {
            this.rationaleListener = rationaleListener;
            return this;
        }

        public void start() {
            List<String> denied = denied();
            // An empty permission list also ends here with immediate success, without showing
            // anything.
            if (denied.isEmpty()) {
                callback.onSucceed(requestCode, permissions);
                return;
            }
            if (rationaleListener != null && context instanceof Activity) {
                // One rationale prompt covers the whole request, shown on the first denied
                // permission that has a rationale; the Request itself is passed as the Rationale
                // to resume or cancel.
                for (String permission : denied) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                        rationaleListener.showRequestPermissionRationale(requestCode, this);
                        return;
                    }
                }
            }
            resume();
        }

        private List<String> denied() {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                // Checked against the system each time, so the list reflects grants made between
                // calls.
                if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            return denied;
        }

        @Override
        public void resume() {
            // The missing list is rebuilt here, so permissions granted while the rationale was
            // shown are not requested again.
            PermissionActivity.request(context, denied(), this);
        }

        @Override
        public void cancel() {
            // Cancelling reports the permissions that are still missing, not the full list.
            callback.onFailed(requestCode, denied());
        }

        /** PermissionActivity 收到用户的选择 */
        void onResult() {
            // The result arrays PermissionActivity received are not used; the grants are checked
            // again with the system.
            List<String> denied = denied();
            if (denied.isEmpty()) {
                // Success carries every requested permission, while failure carries only the ones
                // still missing.
                callback.onSucceed(requestCode, permissions);
            } else {
                callback.onFailed(requestCode, denied);
            }
        }
    }
}
