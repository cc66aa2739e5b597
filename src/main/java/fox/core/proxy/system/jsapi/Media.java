package fox.core.proxy.system.jsapi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.ImagePreviewActivity;
import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;
import fox.core.util.ProxyResultActivity;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多媒体：拍照、录像、相册选择、裁剪、预览、保存到相册、base64转换。
 * 成功回调 ("0","OK",{path}|{files}|{base64}|{cameras})，取消回调 ("2","用户取消","")
 */
public class Media {

    private static final Class TAG = Media.class;
    private static final String CANCEL_MSG = "用户取消";

    /** 拍照 {filename?} → {path} */
    public void captureImage(String params, ICallback callback) throws JSONException, IOException {
        capture(MediaStore.ACTION_IMAGE_CAPTURE, parse(params), "IMG_", ".jpg", callback);
    }

    /** 录像 {filename?, duration?(秒)} → {path} */
    public void startVideoCapture(String params, ICallback callback) throws JSONException, IOException {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, parse(params), "VID_", ".mp4", callback);
    }

    private void capture(String action, JSONObject json, String prefix, String suffix, final ICallback callback) throws IOException {
        final Context context = Platform.getInstance().getContext();
        String name = json.optString("filename");
        final File file = newFile(context, TextUtils.isEmpty(name) ? prefix + System.currentTimeMillis() + suffix : name);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share.fileProvider", file);
        Intent intent = new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (json.optInt("duration") > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, json.optInt("duration"));
        }
        ProxyResultActivity.startForResult(intent, new ProxyResultActivity.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    cancel(resultCode, callback);
                    return;
                }
                try {
                    // 部分相机不写EXTRA_OUTPUT，而是返回Uri或缩略图
                    if (file.length() == 0 && data != null && data.getData() != null) {
                        copy(context.getContentResolver().openInputStream(data.getData()), new FileOutputStream(file));
                    } else if (file.length() == 0 && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
                        BitmapUtil.saveBitmap((Bitmap) data.getParcelableExtra("data"), file, 100);
                    }
                    if (file.length() == 0) {
                        callback.run("2", "未取得拍摄的文件", "");
                    } else {
                        callback.run("0", "OK", new JSONObject().put("path", file.getAbsolutePath()));
                    }
                } catch (Exception e) {
                    fail(e, callback);
                }
            }
        });
    }

    /** 相册选择 {filter: image|video|none, multiple, maximum} → {files:[path]} */
    public void pick(String params, final ICallback callback) throws JSONException {
        JSONObject json = parse(params);
        String filter = json.optString("filter", "image");
        final boolean multiple = json.optBoolean("multiple");
        final int maximum = json.optInt("maximum", Integer.MAX_VALUE);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("video".equals(filter) ? "video/*" : "none".equals(filter) ? "*/*" : "image/*");
        if ("none".equals(filter)) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        ProxyResultActivity.startForResult(intent, new ProxyResultActivity.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    cancel(resultCode, callback);
                    return;
                }
                try {
                    JSONArray files = new JSONArray();
                    ClipData clip = multiple ? data.getClipData() : null;
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount() && i < maximum; i++) {
                            files.put(copyToLocal(clip.getItemAt(i).getUri()).getAbsolutePath());
                        }
                    } else if (data.getData() != null) {
                        files.put(copyToLocal(data.getData()).getAbsolutePath());
                    }
                    if (files.length() == 0) {
                        cancel(resultCode, callback);
                    } else {
                        callback.run("0", "OK", new JSONObject().put("files", files));
                    }
                } catch (Exception e) {
                    fail(e, callback);
                }
            }
        });
    }

    /** 相机信息 → {cameras:[{id, facing: back|front}]} */
    public static void getCamera(String params, ICallback callback) throws JSONException {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            callback.run("2", "设备没有可用的相机", "");
            return;
        }
        JSONArray cameras = new JSONArray();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            cameras.put(new JSONObject().put("id", i)
                    .put("facing", info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back"));
        }
        callback.run("0", "OK", new JSONObject().put("cameras", cameras)
                .put("supportedImageFormats", new JSONArray().put("jpg")).put("supportedVideoFormats", new JSONArray().put("mp4")));
    }

    /** 图片预览 {urls:[地址或路径], current} */
    public void previewImage(String params, ICallback callback) throws JSONException {
        JSONObject json = parse(params);
        JSONArray urls = json.optJSONArray("urls");
        if (urls == null || urls.length() == 0) {
            callback.run("2", "urls不能为空", "");
            return;
        }
        String[] list = new String[urls.length()];
        for (int i = 0; i < list.length; i++) {
            list[i] = urls.getString(i);
        }
        Context context = Platform.getInstance().getContext();
        Intent intent = new Intent(context, ImagePreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ImagePreviewActivity.EXTRA_URLS, list).putExtra(ImagePreviewActivity.EXTRA_CURRENT, json.optInt("current"));
        context.startActivity(intent);
        callback.run("0", "OK", "");
    }

    /** 保存图片或视频到系统相册 {path} → {path: 相册中的地址} */
    public static void save(String params, ICallback callback) throws JSONException {
        File file = new File(parse(params).optString("path"));
        if (!file.isFile()) {
            callback.run("2", "文件不存在", "");
            return;
        }
        saveToGallery(file, mimeOf(file.getName()), callback);
    }

    /** 保存base64图片到系统相册 {base64} → {path} */
    public static void save64(String params, ICallback callback) throws JSONException, IOException {
        byte[] bytes = decodeBase64(parse(params).optString("base64"));
        if (bytes.length == 0) {
            callback.run("2", "base64不能为空", "");
            return;
        }
        boolean png = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
        File file = newFile(Platform.getInstance().getContext(), "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        copy(new java.io.ByteArrayInputStream(bytes), new FileOutputStream(file));
        saveToGallery(file, png ? "image/png" : "image/jpeg", callback);
    }

    /** 图片转base64 {path} → {base64: data:image/..;base64,..} */
    public static void imageBase64(String params, ICallback callback) throws JSONException, IOException {
        File file = new File(parse(params).optString("path"));
        if (!file.isFile()) {
            callback.run("2", "文件不存在", "");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(new FileInputStream(file), out);
        String base64 = "data:" + mimeOf(file.getName()) + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        callback.run("0", "OK", new JSONObject().put("base64", base64));
    }

    /** 从相册选一张图片并裁剪 {width, height} → {path}；没有系统裁剪页时按宽高比居中裁剪 */
    public static void cropImage(String params, final ICallback callback) throws JSONException {
        JSONObject json = parse(params);
        final int width = json.optInt("width", 300);
        final int height = json.optInt("height", 300);
        final Context context = Platform.getInstance().getContext();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        ProxyResultActivity.startForResult(pick, new ProxyResultActivity.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                    cancel(resultCode, callback);
                    return;
                }
                try {
                    final File source = copyToLocal(data.getData());
                    final File out = newFile(context, "CROP_" + System.currentTimeMillis() + ".jpg");
                    String authority = context.getPackageName() + ".share.fileProvider";
                    Uri outUri = FileProvider.getUriForFile(context, authority, out);
                    Intent crop = new Intent("com.android.camera.action.CROP")
                            .setDataAndType(FileProvider.getUriForFile(context, authority, source), "image/*")
                            .putExtra("crop", "true").putExtra("aspectX", width).putExtra("aspectY", height)
                            .putExtra("outputX", width).putExtra("outputY", height).putExtra("scale", true)
                            .putExtra("return-data", false).putExtra(MediaStore.EXTRA_OUTPUT, outUri)
                            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    crop.setClipData(ClipData.newRawUri("output", outUri));
                    ProxyResultActivity.startForResult(crop, new ProxyResultActivity.ResultListener() {
                        @Override
                        public void onResult(int code, Intent result) {
                            try {
                                if (code == Activity.RESULT_FIRST_USER) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
                                    BitmapUtil.saveBitmap(BitmapUtil.centerCrop(bitmap, width, height), out, 90);
                                } else if (code != Activity.RESULT_OK) {
                                    cancel(code, callback);
                                    return;
                                }
                                if (out.length() == 0) {
                                    callback.run("2", "未取得裁剪后的图片", "");
                                } else {
                                    callback.run("0", "OK", new JSONObject().put("path", out.getAbsolutePath()));
                                }
                            } catch (Exception e) {
                                fail(e, callback);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(e, callback);
                }
            }
        });
    }

    private static void saveToGallery(final File file, final String mime, final ICallback callback) {
        final Context context = Platform.getInstance().getContext();
        final boolean video = mime.startsWith("video");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    callback.run("2", "保存到相册失败", "");
                    return;
                }
                copy(new FileInputStream(file), resolver.openOutputStream(uri));
                callback.run("0", "OK", new JSONObject().put("path", uri.toString()));
            } catch (Exception e) {
                fail(e, callback);
            }
            return;
        }
        PermissionHelper.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new String[]{"存储"}, new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] grantedPermissions) {
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    File target = new File(dir, file.getName());
                    copy(new FileInputStream(file), new FileOutputStream(target));
                    MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mime}, null);
                    callback.run("0", "OK", new JSONObject().put("path", target.getAbsolutePath()));
                } catch (Exception e) {
                    fail(e, callback);
                }
            }

            @Override
            public void onPermissionDeclined(String[] rejectedPermissions) {
                callback.run("2", "未授予存储权限", "");
            }
        });
    }

    private static void cancel(int resultCode, ICallback callback) {
        callback.run("2", resultCode == Activity.RESULT_FIRST_USER ? "没有可用的应用" : CANCEL_MSG, "");
    }

    private static void fail(Exception e, ICallback callback) {
        LogHelper.info(TAG, "多媒体处理失败: " + e);
        callback.run("2", e.getMessage(), "");
    }

    private static JSONObject parse(String params) throws JSONException {
        return TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
    }

    private static byte[] decodeBase64(String data) {
        int comma = data.startsWith("data:") ? data.indexOf(',') : -1;
        return Base64.decode(data.substring(comma + 1), Base64.DEFAULT);
    }

    private static String mimeOf(String name) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(name.replace(' ', '_')).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            mime = "mp4".equals(ext) ? "video/mp4" : "png".equals(ext) ? "image/png" : "image/jpeg";
        }
        return mime;
    }

    /** 应用自己的多媒体目录下的新文件 */
    private static File newFile(Context context, String name) throws IOException {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = new File(root != null ? root : context.getFilesDir(), "media");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录 " + dir);
        }
        return new File(dir, name);
    }

    /** 把相册返回的Uri内容复制到应用目录，返回文件 */
    private static File copyToLocal(Uri uri) throws IOException {
        Context context = Platform.getInstance().getContext();
        String mime = context.getContentResolver().getType(uri);
        String ext = mime != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) : null;
        if (ext == null) {
            ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File file = newFile(context, "PICK_" + System.nanoTime() + "." + (TextUtils.isEmpty(ext) ? "jpg" : ext));
        copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
