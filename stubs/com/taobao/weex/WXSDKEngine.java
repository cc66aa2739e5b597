// Stand-in for the Weex SDK engine (com.taobao.weex, not served): start-up flag and module registry.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the application as the start-up flag and context; registered modules are never read.
 */
public class WXSDKEngine {

    private static Application application;
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    public static void initialize(Application app) {
        application = app;
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static Application getContext() {
        return application;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }
}
