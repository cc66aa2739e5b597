/*
 * Returns the absolute path of the app's files directory, preferring external storage and falling
 * back to the internal files directory when getExternalFilesDir returns null, for example when
 * shared storage is unavailable.
 */
package cn.lansatec.util;

import android.content.Context;

import java.io.File;

public class Util {

    /**
     * 应用私有文件根目录：有外部存储时用外部的 files 目录，否则用内部 files 目录
     */
    public static String getPackageFileBaseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
