/*
 * Keeps typed values in one private SharedPreferences file behind a lazily created singleton. Each
 * read and write first goes through sp(), which re-runs init with the application context that
 * Platform currently reports. The stored file therefore follows the live application context. On
 * save, the Java type of the value picks the typed putter. On read, the type of the default picks
 * the typed getter. Any other type is stored and read as a string.
 */
package fox.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import fox.core.Platform;

/**
 * 本地键值存储（SharedPreferences），值的类型由默认值/保存值决定
 */
public class PreferencesUtil {

    private static final String FILE_NAME = "fox_preferences";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile PreferencesUtil instance;
    private Context appContext;
    private SharedPreferences sp;

    public static PreferencesUtil getInstance() {
        if (instance == null) {
            synchronized (PreferencesUtil.class) {
                if (instance == null) {
                    instance = new PreferencesUtil();
                }
            }
        }
        return instance;
    }

    public PreferencesUtil init(Context context) {
        // The file is reopened only when the application context differs from the cached one. A
        // null context leaves the file opened earlier in use.
        if (context != null && context.getApplicationContext() != appContext) {
            appContext = context.getApplicationContext();
            sp = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return this;
    }

    /**
     * 跟随当前应用实例
     */
    private SharedPreferences sp() {
        // Runs on every access, so a change of the platform's application context switches this
        // object to that context's file before the read or write.
        init(Platform.getInstance().getApplicationContext());
        return sp;
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its text, e.g. a Double 1.5 becomes "1.5". A null value
            // calls putString with null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // result or failure is reported here.
        editor.apply();
    }

    public Object getParam(String key, Object defValue) {
        SharedPreferences prefs = sp();
        // The default's type must match the type the key was saved with. For example, a key saved
        // as Integer 5 and read with a String default makes SharedPreferences throw
        // ClassCastException.
        if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        }
        // Both null and String defaults end here. Other objects are turned into text, so a Double
        // default of 2.0 returns a String, "2.0" when the key is missing.
        return prefs.getString(key, defValue == null ? null : defValue.toString());
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }
}
