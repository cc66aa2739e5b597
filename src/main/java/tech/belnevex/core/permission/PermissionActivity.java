/*
 * Activity whose only job is to show the system permission prompt and pass the answer back.
 * request() keeps the Request in a static field and starts this activity with the permission
 * names; onCreate asks for them, and onRequestPermissionsResult clears the field, finishes and
 * lets the Request check again. Only one request can be pending: a second request() before the
 * answer replaces the first.
 */
package tech.belnevex.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * 透明的Activity：向用户申请权限，结果交回 AndPermission.Request
 */
public class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "permissions";
    private static AndPermission.Request pending;

    static void request(Context context, List<String> permissions, AndPermission.Request request) {
        pending = request;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions.toArray(new String[0]));
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(KEY_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.Request request = pending;
        // The field is cleared before the callback, so a new request started from inside onResult
        // is not wiped out.
        pending = null;
        finish();
        if (request != null) {
            request.onResult();
        }
    }
}
