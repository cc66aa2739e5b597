/*
 * Lets callers without an Activity run startActivityForResult or a runtime-permission request
 * through a transparent page. start() stores the request and its listener in the static PENDING
 * map under a 16-bit key, then launches this page with that key as an extra. onCreate finds the
 * entry and issues the request, using the key as the request code. The result callback uses take()
 * to remove the entry only if the code matches, calls the listener and closes the page. An entry
 * stays in PENDING until a matching result arrives.
 */
package fox.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import fox.core.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 透明中转页：替不在Activity里的调用者申请运行时权限，或打开系统页面(相机、相册、裁剪)并把结果交回
 */
public class ProxyResultActivity extends Activity {

    public interface ResultListener {
        /** resultCode 为 RESULT_FIRST_USER 时表示没有能处理该请求的应用 */
        void onResult(int resultCode, Intent data);
    }

    public interface PermissionListener {
        void onResult(String[] granted, String[] denied);
    }

    private static final String EXTRA_KEY = "proxy_request_key";
    /**
     * Maps a key to {request, listener}, where the request is an Intent or a String[] of
     * permissions. It is shared by all instances and every access locks on the map itself.
     */
    private static final Map<Integer, Object[]> PENDING = new HashMap<>();
    /**
     * Only read or changed inside synchronized (PENDING), which gives each start() call its own
     * value.
     */
    private static int nextKey;

    /**
     * Key of the request this page instance serves. It is read from the launching intent, and is 0
     * if the extra is missing.
     */
    private int key;

    public static void startForResult(Intent target, ResultListener listener) {
        start(target, listener);
    }

    public static void requestPermissions(String[] permissions, PermissionListener listener) {
        start(permissions, listener);
    }

    private static void start(Object request, Object listener) {
        int requestKey;
        synchronized (PENDING) {
            // Masking keeps the request code in 0..65535, which stays non-negative as the
            // request-code APIs require. After 65535, the next key is 65536 & 0xffff = 0, then 1.
            requestKey = ++nextKey & 0xffff;
            PENDING.put(requestKey, new Object[]{request, listener});
        }
        // The top recorded Activity is preferred, so the proxy page opens above the current
        // screen. The application context is the fallback.
        Context context = Platform.getInstance().getTopRecordActivity();
        if (context == null) {
            context = Platform.getInstance().getContext();
        }
        Intent intent = new Intent(context, ProxyResultActivity.class).putExtra(EXTRA_KEY, requestKey);
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getIntExtra(EXTRA_KEY, 0);
        Object[] pending;
        synchronized (PENDING) {
            pending = PENDING.get(key);
        }
        // No entry means the request was already consumed or the static map is empty. The page has
        // nothing to do, so it closes.
        if (pending == null) {
            finish();
            return;
        }
        // After the page is recreated, the request is already in progress. The key is read again
        // from the same intent, so the result still matches in take().
        if (savedInstanceState != null) {
            // 页面重建时请求已在进行中，等待结果即可
            return;
        }
        if (pending[0] instanceof Intent) {
            try {
                startActivityForResult((Intent) pending[0], key);
            } catch (ActivityNotFoundException e) {
                LogHelper.info(ProxyResultActivity.class, "没有可处理的应用: " + e.getMessage());
                // Goes through the normal result path, so the listener gets RESULT_FIRST_USER with
                // null data, the entry is removed and the page closes.
                onActivityResult(key, RESULT_FIRST_USER, null);
            }
        } else {
            // A non-Intent request can only be the String[] that requestPermissions stored.
            ActivityCompat.requestPermissions(this, (String[]) pending[0], key);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An entry that reaches this callback was created by startForResult, so its listener is a
        // ResultListener.
        Object[] pending = take(requestCode);
        if (pending != null) {
            ((ResultListener) pending[1]).onResult(resultCode, data);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] pending = take(requestCode);
        if (pending != null) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching grant result, for example when the grant array
                // comes back shorter, counts as denied.
                boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                (ok ? granted : denied).add(permissions[i]);
            }
            ((PermissionListener) pending[1]).onResult(granted.toArray(new String[0]), denied.toArray(new String[0]));
        }
        finish();
    }

    /**
     * Only this instance's own key is removed, so a result with a different request code leaves
     * other callers' entries in place.
     */
    private Object[] take(int requestCode) {
        synchronized (PENDING) {
            return requestCode == key ? PENDING.remove(key) : null;
        }
    }
}
