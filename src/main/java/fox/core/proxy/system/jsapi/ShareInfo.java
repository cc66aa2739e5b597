/*
 * Lists the share channels the page may offer and opens the Android system share chooser.
 * getShareServices reports a WeChat entry, whose nativeClient flag says whether that app is
 * installed, and a system entry that is always offered. sendWithSystem builds a send intent from
 * title, content, href and picture paths, grants read access to the pictures, starts the chooser
 * and then reports success through the callback.
 */
package fox.core.proxy.system.jsapi;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享服务：可用的分享渠道、系统分享
 */
public class ShareInfo {

    /**
     * 可用的分享服务 [{id, description, nativeClient}]，参数不是JSON时返回null
     */
    public static String getShareServices(String params) {
        try {
            // The parsed object is thrown away. Parsing only rejects non-JSON params, which land
            // in the catch and return null. Null or empty params count as {}.
            new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            Context context = Platform.getInstance().getContext();
            // Checked on every call, so a later install or removal of WeChat is reflected without
            // restarting.
            boolean wxInstalled = WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
            JSONArray services = new JSONArray();
            services.put(new JSONObject().put("id", "weixin").put("description", "微信").put("nativeClient", wxInstalled)
                    .put("scenes", new JSONArray().put("WXSceneSession").put("WXSceneTimeline")));
            services.put(new JSONObject().put("id", "system").put("description", "系统分享").put("nativeClient", true));
            return services.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 系统分享 {title, content, href, pictures:[本地路径或content地址]}：打开系统的分享选择框
     */
    public static void sendWithSystem(String params, ICallback callback) {
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            callback.run(GlobalCode.Share.SHARE_EXCEPTION_PARAMS, GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_EXCEPTION_PARAMS), "");
            return;
        }
        String title = json.optString("title");
        // content and href are joined by one space and trimmed, so either one alone leaves no
        // stray space. Content "hi" with no href gives "hi", and both empty gives "".
        String text = (json.optString("content") + " " + json.optString("href")).trim();
        JSONArray pictures = json.optJSONArray("pictures");
        // An activity is preferred so the chooser opens in the current task. The application
        // context is only a fallback, and it needs FLAG_ACTIVITY_NEW_TASK further down.
        Context context = Platform.getInstance().getTopRecordActivity();
        if (context == null) {
            context = Platform.getInstance().getContext();
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; pictures != null && i < pictures.length(); i++) {
            String picture = pictures.optString(i);
            uris.add(picture.startsWith("content:") ? Uri.parse(picture)
                    : FileProvider.getUriForFile(context, context.getPackageName() + ".share.fileProvider", new File(picture.replaceFirst("^file://", ""))));
        }
        // With neither text nor pictures there is nothing to share, so the caller gets the params
        // error instead of an empty chooser.
        if (TextUtils.isEmpty(text) && uris.isEmpty()) {
            callback.run(GlobalCode.Share.SHARE_EXCEPTION_PARAMS, GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_EXCEPTION_PARAMS), "");
            return;
        }
        Intent send = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        send.setType(uris.isEmpty() ? "text/plain" : "image/*");
        if (!TextUtils.isEmpty(text)) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (uris.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else if (uris.size() > 1) {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        if (!uris.isEmpty()) {
            // Every URI goes into ClipData together with FLAG_GRANT_READ_URI_PERMISSION, which is
            // how the read grant reaches the chosen app for each picture.
            ClipData clip = ClipData.newRawUri("", uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clip.addItem(new ClipData.Item(uris.get(i)));
            }
            send.setClipData(clip);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The title also serves as the chooser heading; without one, a fixed "share to" heading is
        // shown.
        Intent chooser = Intent.createChooser(send, TextUtils.isEmpty(title) ? "分享到" : title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // SHARE_OK only means the chooser was started. It does not mean the user completed a
        // share.
        callback.run(GlobalCode.Share.SHARE_OK, GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_OK), "");
    }
}
