/*
 * Parses params once, resolves the required path through FileAccessor, then runs one of four file
 * actions and answers with one status "0" reply holding a per-action result object. Read returns
 * the whole file decoded as UTF-8. Write creates missing parent folders and either truncates or
 * appends. Delete reports whether an existing file was removed, and exists reports presence. JSON
 * and I/O failures both end in a status "2" reply carrying the exception message.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.proxy.system.INative;
import fox.core.resource.FileAccessor;
import fox.core.util.StringResUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 文件native（File、FileOperator 模块）：readFile、writeFile（append 追加）、
 * deleteFile、exists，路径相对于应用文件根目录。
 */
public class FileNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            String path = json.optString("path");
            // The path check runs before the action is known, so an unknown action without a path
            // reports the empty-parameter error.
            if (TextUtils.isEmpty(path)) {
                callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }
            File file = FileAccessor.getInstance().getFile(path);
            JSONObject result = new JSONObject();
            if ("readFile".equalsIgnoreCase(methodName)) {
                // isFile is false for directories as well as missing paths, so reading a folder
                // also reports that the file does not exist.
                if (!file.isFile()) {
                    callback.run("2", "文件不存在", "");
                    return;
                }
                result.put("content", read(file));
            } else if ("writeFile".equalsIgnoreCase(methodName)) {
                // Presence is tested rather than emptiness, so an empty string is valid content;
                // writing it without append empties the file.
                if (!json.has("content")) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                    return;
                }
                write(file, json.getString("content"), json.optBoolean("append", false));
                result.put("path", file.getAbsolutePath());
            } else if ("deleteFile".equalsIgnoreCase(methodName)) {
                // A missing file short-circuits to false without calling deleteFile.
                result.put("result", file.exists() && FileAccessor.getInstance().deleteFile(file));
            } else if ("exists".equalsIgnoreCase(methodName)) {
                result.put("exists", file.exists());
            } else {
                callback.run("2", "unknown action", "");
                return;
            }
            callback.run("0", "OK", result);
        } catch (JSONException | IOException e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time. The loop stops when the buffer is
            // full or read returns 0 or -1, and only the off bytes actually read are decoded, so a
            // file that shrank from 10 to 6 bytes yields 6 bytes of text.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        }
    }

    private static void write(File file, String content, boolean append) throws IOException {
        File parent = file.getParentFile();
        // If mkdirs cannot create the folder, the stream constructor below throws IOException,
        // which call turns into a status "2" reply.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // append true writes after the existing bytes; false replaces the file's contents.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
