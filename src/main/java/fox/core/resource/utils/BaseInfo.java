/*
 * Holds the app's private files, cache and external files folder paths as statics, each ending in
 * "/", set by initPath from the Platform application context.
 */
package fox.core.resource.utils;

import android.content.Context;

import fox.core.Platform;

import java.io.File;

/**
 * 应用目录：私有文件根目录、缓存目录、外部存储目录（均以 / 结尾）
 */
public class BaseInfo {

    public static String sBasePath;
    public static String sCachePath;
    public static String sExtPath;

    public static void initPath() {
        Context context = Platform.getInstance().getApplicationContext();
        sBasePath = context.getFilesDir().getAbsolutePath() + "/";
        sCachePath = context.getCacheDir().getAbsolutePath() + "/";
        File ext = context.getExternalFilesDir(null);
        // getExternalFilesDir may return null when external storage is unavailable; sExtPath then
        // falls back to the private files folder.
        sExtPath = (ext != null ? ext.getAbsolutePath() : context.getFilesDir().getAbsolutePath()) + "/";
    }
}
