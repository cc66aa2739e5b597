/*
 * Serves zip and unzip calls from the native bridge. call checks the method name and the src and
 * dest params, resolves both with file(), and answers "2" when input is missing, src does not
 * exist, or JSON or I/O fails. Zipping walks the source recursively through add into one archive,
 * and unzipping uses GZIPUtil.unzipFile with UTF-8 entry names. On success the callback gets "0"
 * and a JSON object whose path is dest's absolute path.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.proxy.system.INative;
import fox.core.resource.FileAccessor;
import fox.core.util.GZIPUtil;
import fox.core.util.StringResUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 压缩native：zip 把文件或目录压缩为 dest，unzip 把 src 解压到目录 dest
 * （与网页资源升级相同的解压）；相对路径在应用文件根目录下。
 */
public class ZipNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        // Names match ignoring case, so "Zip" is accepted and "compress" gets "unknown action".
        boolean zip = "zip".equalsIgnoreCase(methodName);
        if (!zip && !"unzip".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            if (TextUtils.isEmpty(json.optString("src")) || TextUtils.isEmpty(json.optString("dest"))) {
                callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }
            File src = file(json.optString("src"));
            File dest = file(json.optString("dest"));
            if (!src.exists()) {
                callback.run("2", "文件不存在", "");
                return;
            }
            if (zip) {
                // Creates dest's missing parent folders so FileOutputStream can open the archive
                // in a new folder.
                File parent = dest.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
                    // Entry names start with the source's own name, so zipping folder "a" that
                    // holds "b.txt" gives the entry "a/b.txt".
                    add(out, src, src.getName());
                }
            } else {
                GZIPUtil.unzipFile(src, dest, "UTF-8");
            }
            JSONObject result = new JSONObject();
            result.put("path", dest.getAbsolutePath());
            callback.run("0", "OK", result);
        } catch (JSONException | IOException e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * A path starting with "/" is used as is; any other is resolved under the private files root,
     * e.g. "tmp/x.zip" becomes sBasePath + "tmp/x.zip".
     */
    private static File file(String path) {
        return path.startsWith("/") ? new File(path) : FileAccessor.getInstance().getFile(path);
    }

    /**
     * Only files become entries, so an empty folder adds nothing; a null listFiles result is
     * skipped.
     */
    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // The copy stops when read returns 0 or -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
