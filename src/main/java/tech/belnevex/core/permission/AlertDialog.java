/*
 * Creates plain platform AlertDialog builders for AndPermission's permission dialogs.
 */
package tech.belnevex.core.permission;

import android.content.Context;

/**
 * 权限相关的对话框
 */
public class AlertDialog {

    public static android.app.AlertDialog.Builder newBuilder(Context context) {
        return new android.app.AlertDialog.Builder(context);
    }
}
