/*
 * Resolves files in the app's directories from the paths in BaseInfo, filling them on first use,
 * and deletes file trees.
 */
package fox.core.resource;

import fox.core.resource.utils.BaseInfo;

import java.io.File;

/**
 * 应用文件访问
 */
public class FileAccessor {

    private static final FileAccessor INSTANCE = new FileAccessor();

    public static FileAccessor getInstance() {
        return INSTANCE;
    }

    /**
     * Only sBasePath is checked because initPath sets all three paths together.
     */
    private static void ensurePath() {
        if (BaseInfo.sBasePath == null) {
            BaseInfo.initPath();
        }
    }

    /**
     * 应用私有目录下的文件
     */
    public File getFile(String name) {
        ensurePath();
        return new File(BaseInfo.sBasePath, name);
    }

    /** 缓存目录，以 / 结尾 */
    public String getLocalCacheRoot() {
        ensurePath();
        return BaseInfo.sCachePath;
    }

    /** 外部存储的应用目录，以 / 结尾 */
    public String getLocalExtRoot() {
        ensurePath();
        return BaseInfo.sExtPath;
    }

    /**
     * 删除文件或目录（含子文件）
     */
    public boolean deleteFile(File file) {
        // Children are deleted first, depth-first, so each folder is empty before its own delete;
        // the result reflects only the top file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
