/*
 * Reads app metadata from the PackageManager, converts dp to px, parses URL query strings into
 * JSON, and returns the local web resource version kept by the web resource upgrade manager.
 */
package fox.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.torlario.upgrade.web.WebResourceUpgradeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * On NameNotFoundException this returns null, which the version getters turn into "" or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getApplicationIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * 应用的启动 Intent
     */
    public static Intent getPackageIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static int dp2px(int dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把 URL 查询串（a=1&b=2）转为 JSONObject
     */
    public static JSONObject paramRequest(String query) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (query == null) {
            return jsonObject;
        }
        // Each pair is split at its first '=', so "a=1=2" gives a → "1=2"; a repeated key keeps
        // the last value.
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            // A pair with no '=' or that starts with '=' is stored whole as a key with ""; empty
            // pairs, as in "a=1&&b=2", are skipped.
            if (index > 0) {
                // Decoding happens after splitting, so an encoded %26 or %3D inside a value does
                // not split it.
                jsonObject.put(Uri.decode(pair.substring(0, index)), Uri.decode(pair.substring(index + 1)));
            } else if (pair.length() > 0) {
                jsonObject.put(Uri.decode(pair), "");
            }
        }
        return jsonObject;
    }

    /**
     * 本地网页资源包版本（网页资源升级记录的版本）
     */
    public static String readLocalVersion(Context context) {
        return WebResourceUpgradeManager.readLocalVersion();
    }
}
