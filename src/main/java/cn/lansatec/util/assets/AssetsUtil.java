/*
 * Recursively copies an asset path to the same relative path under destDir. A path with listed
 * children is treated as a directory and each child is copied in turn; otherwise it is opened as a
 * single file. A destination file whose length equals the asset's available() count is skipped.
 * The result is false if any file copy raised an IOException.
 */
package cn.lansatec.util.assets;

import android.content.Context;

import cn.lansatec.util.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 下的目录（或文件）拷到 destDir 下的同名位置，已存在且大小相同的文件不再拷贝
 */
public class AssetsUtil {

    public static boolean copyAsset(Context context, String assetPath, String destDir) {
        try {
            String[] children = context.getAssets().list(assetPath);
            // An asset with no listed children is treated as a file and opened directly.
            if (children != null && children.length > 0) {
                new File(destDir, assetPath).mkdirs();
                boolean ok = true;
                for (String child : children) {
                    // &= instead of && so every child is still tried after one fails, while the
                    // overall result stays false.
                    ok &= copyAsset(context, assetPath + "/" + child, destDir);
                }
                return ok;
            }
            File out = new File(destDir, assetPath);
            InputStream in = context.getAssets().open(assetPath);
            try {
                // Only the size is compared, so an asset that changed but kept the same length is
                // not copied again.
                if (out.isFile() && out.length() == in.available()) {
                    return true;
                }
                // Creates the parent for a single-file asset that was not reached through the
                // directory branch.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    // The output is closed before the input, and each close runs even if copying
                    // throws.
                    os.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            LoggerUtil.e("AssetsUtil", "拷贝模型失败：" + assetPath + " " + e.getMessage());
            return false;
        }
    }
}
