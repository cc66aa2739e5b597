/*
 * String key-value store for pages, backed by the SharedPreferences file localStorage. Each
 * getLocalStorage call wraps a new handle around that same file, so all handles see the same data.
 */
package com.torlario.mobile.storage;

import android.content.Context;
import android.content.SharedPreferences;

import fox.core.Platform;

/**
 * 页面的本地存储（Storage模块写入，升级模块读取loginStatus）
 */
public class StorageFactory {

    private static final StorageFactory instance = new StorageFactory();

    public static StorageFactory getInstance() {
        return instance;
    }

    /**
     * Platform must already hold the Application, or getApplicationContext returns null and this
     * call throws.
     */
    public LocalStorage getLocalStorage() {
        return new LocalStorage(Platform.getInstance().getApplicationContext()
                .getSharedPreferences("localStorage", Context.MODE_PRIVATE));
    }

    public static class LocalStorage {
        private final SharedPreferences preferences;

        LocalStorage(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String get(String key) {
            // A missing key returns null, not an empty string.
            return preferences.getString(key, null);
        }

        public void put(String key, String value) {
            // apply makes the change visible to later reads at once and writes it to disk in the
            // background.
            preferences.edit().putString(key, value).apply();
        }

        public void remove(String key) {
            preferences.edit().remove(key).apply();
        }

        /**
         * Removes every key in the file, not only those written through this handle.
         */
        public void clear() {
            preferences.edit().clear().apply();
        }
    }
}
