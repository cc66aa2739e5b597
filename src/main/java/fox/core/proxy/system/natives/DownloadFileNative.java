/*
 * Validates a download request, resolves a save path under the download folder of the app file
 * root, and starts a DownloadTask on the YuExecutors pool, so the call itself returns at once. The
 * task's listener turns each progress tick into a status "1" reply with totalSize and currentSize.
 * It turns the finish into a status "0" reply with the saved path, and an error into status "2"
 * with its reason. One call can therefore reach the same callback many times.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;
import com.torlario.upgrade.helper.DownloadListener;
import com.torlario.upgrade.helper.DownloadTask;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.resource.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 下载native：download 把 url 下载为应用文件根目录 download/ 下的 fileName，
 * 下载中以"1"回复进度，完成以"0"回复文件路径。
 */
public class DownloadFileNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        // Only "download", with case ignored, is handled; any other name is rejected before params
        // are parsed.
        if (!"download".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        String url;
        String fileName;
        try {
            // Empty or null params parse as an empty object, so missing fields reach the emptiness
            // check below instead of throwing.
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            url = json.optString("url");
            fileName = json.optString("fileName");
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
            return;
        }
        // fileName is appended as given to the "download/" prefix before FileAccessor resolves it.
        String savePath = FileAccessor.getInstance().getFile("download/" + fileName).getAbsolutePath();
        DownloadTask task = new DownloadTask(url, Platform.getInstance().getContext(), savePath, new DownloadListener() {
            // The start of a download is not reported; the first reply the caller sees is a
            // progress or an error reply.
            @Override
            public void onStart(long totalSize) {
            }

            @Override
            public void onProgress(long totalSize, long currentSize) {
                JSONObject progress = new JSONObject();
                try {
                    progress.put("totalSize", totalSize);
                    progress.put("currentSize", currentSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.run("1", "progress", progress);
            }

            @Override
            public void onFinish(String path) {
                JSONObject result = new JSONObject();
                try {
                    result.put("path", path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.run("0", "OK", result);
            }

            @Override
            public void onError(String reason) {
                callback.run("2", reason, "");
            }
        });
        // The download runs off the calling thread under the "download" name; every reply comes
        // from the listener above, not from this method.
        YuExecutors.getInstance().execute(task::startDownload, "download");
    }
}
