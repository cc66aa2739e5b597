/*
 * Runs the start-up steps, now a single one, and reports each as a Status in an array. The step
 * copies the bundled asset tree into the private web directory only when that directory is missing
 * or empty. Later launches therefore skip it and keep whatever is already deployed there. The
 * listener is told about a step before the step runs.
 */
package com.torlario.mobile.engine.boot;

import android.content.Context;
import android.content.res.AssetManager;

import fox.core.resource.utils.FileOperate;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动序列（在启动页的工作线程中执行）：首次安装时把内置的H5资源包从assets部署到本地资源目录。
 */
public class BootManager {

    /** assets中内置的H5资源包（aapt不打包以_开头的目录，故不同名） */
    private static final String ASSET_WEB_DIR = "www";
    /** H5资源的部署目录（相对应用私有目录），web_startUrl与离线包升级均指向此处 */
    private static final String WEB_DIR = "_www";

    /**
     * Called before each step with its name, 1-based position and the total number of steps.
     */
    public interface ProgressListener {
        void onProgress(String step, int index, int total);
    }

    public static Status[] load(Context ctx, ProgressListener listener) {
        // The array length is the total passed to the listener, so a new step means growing the
        // array and filling the next slot.
        Status[] result = new Status[1];
        listener.onProgress("deployWebResource", 1, result.length);
        result[0] = deployWebResource(ctx);
        return result;
    }

    private static Status deployWebResource(Context ctx) {
        File target = new File(FileOperate.convert2AbsFullPath(WEB_DIR));
        // list() gives null when the directory does not exist; that case and an empty directory
        // both go on to copying.
        String[] files = target.list();
        if (files != null && files.length > 0) {
            LogHelper.info(BootManager.class, "H5资源已部署: " + target);
            return new Status("deployWebResource", Status.SKIP);
        }
        try {
            copyAssets(ctx.getAssets(), ASSET_WEB_DIR, target);
            LogHelper.info(BootManager.class, "H5资源部署完成: " + target);
            return new Status("deployWebResource", Status.SUCCESS);
        } catch (IOException e) {
            LogHelper.err(BootManager.class, "H5资源部署失败: " + e.getMessage());
            return new Status("deployWebResource", Status.FAILED);
        }
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        // An asset path with children is treated as a directory and recursed into; a path that
        // lists nothing is opened and copied as a file.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            // mkdirs also creates missing parents; an existing directory is reused as is.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("无法创建目录 " + target);
            }
            for (String child : children) {
                copyAssets(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        // Copies in 8 KB chunks and overwrites any file already at the target.
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
