/*
 * Uploads a local file to an OSS bucket, or downloads an object into a file, using the settings
 * stored by AliyunNative's init. call checks the action, settings and params, resolves the file,
 * builds the object URL and a signed request, then enqueues it on the shared OkHttp client. The
 * callback therefore fires later on an OkHttp background thread. Success returns objectKey plus
 * the URL for an upload or the saved absolute path for a download, and every error goes through
 * fail.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;
import android.util.Base64;

import fox.core.ICallback;
import fox.core.exception.YUExceptionCode;
import fox.core.proxy.system.INative;
import fox.core.resource.FileAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 对象存储native：upload 把文件上传为 objectKey，download 把 objectKey 下载到文件，
 * 使用 aliyun 模块 init 保存的设置（OSS 签名：Authorization "OSS accessKeyId:签名"）。
 */
public class AliyunOssNative implements INative {
    /**
     * One client shared by every call, so connections and threads are pooled.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final String CONTENT_TYPE = "application/octet-stream";

    @Override
    public void call(String methodName, String params, ICallback callback) {
        boolean upload = "upload".equalsIgnoreCase(methodName);
        if (!upload && !"download".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        // init must succeed first; until then every upload or download fails with the init error
        // code.
        JSONObject settings = AliyunNative.getSettings();
        if (settings == null) {
            fail(callback, YUExceptionCode.YU_ALIYUN_OOS_INIT, null);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            fail(callback, YUExceptionCode.YU_ALIYUN_PARAM_JSON_FORMAT, null);
            return;
        }
        String objectKey = json.optString("objectKey");
        String filePath = json.optString("filePath");
        if (TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(filePath)) {
            fail(callback, YUExceptionCode.YU_ALIYUN_PARAM_NULL, null);
            return;
        }
        // Absolute paths are used as given, and relative ones are resolved by FileAccessor. Only
        // uploads require the file to exist already.
        File file = filePath.startsWith("/") ? new File(filePath) : FileAccessor.getInstance().getFile(filePath);
        if (upload && !file.isFile()) {
            fail(callback, YUExceptionCode.YU_ALIYUN_FILE_PAHT, null);
            return;
        }
        String endpoint = settings.optString("endpoint");
        if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) {
            endpoint = "https://" + endpoint;
        }
        String bucket = settings.optString("bucket");
        String url = endpoint.replaceAll("/+$", "") + "/" + bucket + "/" + objectKey;
        // The same date string is sent as the Date header and included in the signature, so both
        // must come from this single call.
        String date = httpDate();
        Request.Builder builder = new Request.Builder().url(url).header("Date", date);
        String token = settings.optString("token");
        String ossHeaders = "";
        if (!TextUtils.isEmpty(token)) {
            builder.header("x-oss-security-token", token);
            // The token is an x-oss- header, so it is added to the string to sign as
            // "name:value\n" as well as to the request.
            ossHeaders = "x-oss-security-token:" + token + "\n";
        }
        // The content type in the signature must match the body's media type: octet-stream for a
        // PUT, and empty for a GET, which has no body.
        String contentType = upload ? CONTENT_TYPE : "";
        String secret = settings.optString("accessKeySecret");
        if (!TextUtils.isEmpty(secret)) {
            // The string to sign is the verb, an empty Content-MD5, the content type, the date,
            // the oss headers, then /bucket/key, each followed by a newline. A GET of key "k" in
            // bucket "b" without a token signs "GET\n\n\n" plus the date, "\n/b/k".
            String toSign = (upload ? "PUT" : "GET") + "\n\n" + contentType + "\n" + date + "\n"
                    + ossHeaders + "/" + bucket + "/" + objectKey;
            builder.header("Authorization", "OSS " + settings.optString("accessKeyId") + ":" + sign(secret, toSign));
        }
        if (upload) {
            builder.put(RequestBody.create(MediaType.parse(CONTENT_TYPE), file));
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, YUExceptionCode.YU_ALIYUN_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The status code and the server's error body become the message detail, while
                    // the error code stays YU_ALIYUN_OOS_fail.
                    fail(callback, YUExceptionCode.YU_ALIYUN_OOS_fail, response.code() + " " + response.body().string());
                    return;
                }
                if (!upload) {
                    // save runs before the result is built, so success is reported only after the
                    // whole body has been written to the file.
                    save(response.body().byteStream(), file);
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("objectKey", objectKey);
                    result.put(upload ? "url" : "path", upload ? url : file.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.run("0", "OK", result);
            }
        });
    }

    /**
     * When detail is given it replaces the code's default message; the error code itself does not
     * change.
     */
    private static void fail(ICallback callback, YUExceptionCode code, String detail) {
        callback.run(code.getErrorCode(), detail == null ? code.getMessage() : detail, "");
    }

    /**
     * Creates any missing parent directories, then copies the stream in 8 KB chunks.
     * try-with-resources closes both the response stream and the file.
     */
    private static void save(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * The US locale keeps the day and month names in English whatever the device language. The
     * time is formatted in GMT to match the literal suffix.
     */
    private static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /**
     * Computes HMAC-SHA1 of the string to sign, keyed by the secret, then Base64-encodes it
     * without line breaks so it fits in a header. Any crypto failure becomes an unchecked
     * IllegalStateException.
     */
    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
