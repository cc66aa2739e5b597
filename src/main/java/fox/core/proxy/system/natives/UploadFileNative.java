/*
 * Sends one file as a multipart form POST with OkHttp and replies with the server's response text.
 * Parsing, path resolution and body building happen on the calling thread. The request is then
 * enqueued, and its result arrives on an OkHttp callback. A 2xx code gives status "0" with the
 * body; any other outcome gives status "2".
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.proxy.system.INative;
import fox.core.resource.FileAccessor;
import fox.core.util.StringResUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 上传native：upload 以 multipart POST 上传文件（name 为表单字段名，params 为其他字段），
 * 回复服务器返回的内容。
 */
public class UploadFileNative implements INative {
    /**
     * A single client shared by all uploads, so calls reuse its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if (!"upload".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            String url = json.optString("url");
            String filePath = json.optString("filePath");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
                callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }
            // A leading slash marks an absolute path used as is; any other path is resolved by
            // FileAccessor against the app file root.
            File file = filePath.startsWith("/") ? new File(filePath) : FileAccessor.getInstance().getFile(filePath);
            if (!file.isFile()) {
                callback.run("2", "文件不存在", "");
                return;
            }
            // The file part uses the field named by name, defaulting to "file", with the file's
            // own name as filename and a generic binary type. Its bytes are read when the request
            // is written, not here.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(json.optString("name", "file"), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
            // Each key of the optional params object becomes an extra text field; optString turns
            // numbers and booleans into text, so {"id":7} sends id=7.
            JSONObject fields = json.optJSONObject("params");
            if (fields != null) {
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    body.addFormDataPart(key, fields.optString(key));
                }
            }
            // url throws IllegalArgumentException for a malformed or non-http URL, and the catch
            // below turns it into status "2".
            Request request = new Request.Builder().url(url).post(body.build()).build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures, timeouts and cancellation arrive here with no response, so
                    // only the exception message is reported.
                    callback.run("2", "上传失败:" + e.getMessage(), "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read in full in both outcomes, so an error reply still carries
                    // the server's text as its data.
                    String text = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        callback.run("0", "OK", text);
                    } else {
                        callback.run("2", "上传失败:" + response.code(), text);
                    }
                }
            });
        } catch (JSONException | IllegalArgumentException e) {
            callback.run("2", e.getMessage(), "");
        }
    }
}
