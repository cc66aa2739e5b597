/*
 * Resets web resource deployment state: it deletes the deployed web directory and the pending
 * package zip, and blanks both stored version values.
 */
package com.torlario.upgrade;

import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

import java.io.File;

/**
 * 整包升级的资源标记
 */
public class UpgradeManager {

    /**
     * 新安装包下载完成、安装前调用：清除已释放（部署）的H5资源、待生效的离线包及其版本记录，
     * 新版本启动时重新释放自带的H5资源并以自带版本为准
     */
    public static void clearReleaseFlag() {
        FileAccessor fileAccessor = FileAccessor.getInstance();
        // This is the directory BootManager checks; once it is gone, the next boot copies the
        // bundled assets again.
        fileAccessor.deleteFile(new File(FileOperate.convert2AbsFullPath("_www")));
        fileAccessor.deleteFile(new File(fileAccessor.getLocalCacheRoot() + "web_resource_new_version.zip"));
        PreferencesUtil preferencesUtil = PreferencesUtil.getInstance();
        // Stored as empty strings, not removed.
        preferencesUtil.saveParam("version_web_resource", "");
        preferencesUtil.saveParam("version_web_resource_cache", "");
        LogHelper.info(UpgradeManager.class, "已清除H5资源释放标记");
    }
}
