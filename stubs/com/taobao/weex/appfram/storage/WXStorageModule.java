// Stand-in for Weex's storage module (com.taobao.weex, not served): items kept in SharedPreferences.
package com.taobao.weex.appfram.storage;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Only setItem exists: it commits to SharedPreferences, and it answers failed when the key, the
 * value or the engine context is null.
 */
public class WXStorageModule extends WXModule {

    public static final String PREFS = "weex_storage";

    public void setItem(String key, String value, JSCallback callback) {
        Context context = WXSDKEngine.getContext();
        boolean ok = context != null && key != null && value != null
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", ok ? "success" : "failed");
            result.put("data", "undefined");
            callback.invoke(result);
        }
    }
}
