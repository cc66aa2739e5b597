/*
 * Holds one shared WeChat API handle and turns a JSON share request into a SendMessageToWX
 * request. register must run first: it stores the context, picks the app id, and creates and
 * registers mWXApi, all of which toShare and sendWxApi later read. toShare checks that WeChat is
 * installed and new enough, copies the recognized JSON keys into a MsgObjectModel, and then either
 * sends at once or waits for Glide to load a thumbnail before sending. sendWxApi asks
 * ShareTypeHelper for the transaction, message and scene, and the stored app id is also read by
 * AppRegister.
 */
package com.torlario.obnozo_wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxShareHelper {

    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same context,
     * API handle and app id.
     */
    private static WxShareHelper INSTANCE;
    /**
     * Set only by register; toShare uses it for toasts and Glide loads, and sendWxApi for its
     * failure toast.
     */
    private Context mContext;
    /**
     * Set only by register; check and sendWxApi call it directly with no null test.
     */
    private IWXAPI mWXApi;

    /**
     * Written by register or setWXAppId and read by AppRegister; setWXAppId only changes this
     * field and does not re-register mWXApi.
     */
    private String WXAppId;
    /**
     * Width and height in pixels of the thumbnail; a loaded image is scaled to exactly 150 by 150,
     * so a non-square image is stretched.
     */
    private static final int THUMB_SIZE = 150;

    public static WxShareHelper getInstance() {
        synchronized (WxShareHelper.class) {
            if (INSTANCE == null)
                INSTANCE = new WxShareHelper();
            return INSTANCE;
        }

    }

    public String getWXAppId() {
        return WXAppId;
    }

    public void setWXAppId(String WXAppId) {
        this.WXAppId = WXAppId;
    }

    public void register(Context ctx, String appId) {
        this.mContext = ctx;
        // A null or empty appId falls back to Constant.AppID. The same id is then used for
        // registration and returned by getWXAppId.
        this.WXAppId = TextUtils.isEmpty(appId) ? Constant.AppID : appId;
        // Each call creates a fresh handle and drops the previous one, so calling register again
        // with another id switches later shares to it.
        mWXApi = WXAPIFactory.createWXAPI(mContext, null);
        // 将应用的appId注册到微信
        mWXApi.registerApp(WXAppId);
    }

    /**
     * shareType and msgType are required. A missing one makes getString throw JSONException, which
     * is caught below and shown as a toast. Returns false when the share does not go on.
     */
    public boolean toShare(JSONObject jsonObject) {
        if (!check()) {
            Toast.makeText(mContext, "手机未安装微信或微信版本过低，不支持分享", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {

            // The map holds every key of the request and is used only to test which optional keys
            // are present; the values themselves are read again from jsonObject below.
            Map<String, String> params = new HashMap<>();
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = jsonObject.getString(key);
                params.put(key, value);
            }


            final String shareType = jsonObject.getString("shareType");
            final String msgType = jsonObject.getString("msgType");
            // Only the keys tested below are copied into the model; any other key in the JSON is
            // ignored.
            final MsgObjectModel msgObjectModel = new MsgObjectModel();
            //分享标题
            if (params.containsKey("title")) {
                msgObjectModel.setTitle(jsonObject.getString("title"));
            }
            //文本分享的text
            if (params.containsKey("text")) {
                msgObjectModel.setText(jsonObject.getString("text"));
            }
            //分享描述
            if (params.containsKey("desc")) {
                msgObjectModel.setDesc(jsonObject.getString("desc"));
            }
            //图片分享源数据
            if (params.containsKey("imageData")) {
                String imageData = jsonObject.getString("imageData");
                byte[] bytes = null;
                // Only these four data-URL prefixes are stripped, and anything else is decoded as
                // plain Base64. Bad input, or a prefix with no payload, ends in the handler below
                // and is shown as a toast.
                if ((imageData.startsWith("data:image/png;base64,"))
                        || (imageData.startsWith("data:image/*;base64,"))
                        || (imageData.startsWith("data:image/jpg;base64,"))
                        || (imageData.startsWith("data:image/jpeg;base64,"))
                ) {
                    // For "data:image/png;base64,AAAA" split gives ["data:image/png;base64",
                    // "AAAA"], and the second element is the payload handed to Base64.decode.
                    String imgs[] = imageData.split(",");
                    imageData = imgs[1];
                }
                bytes = Base64.decode(imageData, Base64.DEFAULT);
                msgObjectModel.setImageData(bytes);
            }
            //小程序兼容低版本网页链接
            if (params.containsKey("miniwebpageUrl")) {
                msgObjectModel.setMiniwebpageUrl(jsonObject.getString("miniwebpageUrl"));
            }
            //小程序原始Id
            if (params.containsKey("userName")) {
                msgObjectModel.setUserName(jsonObject.getString("userName"));
            }
            //小程序版本类型
            if (params.containsKey("miniprogramType")) {
                String miniprogramType = jsonObject.getString("miniprogramType");
                // type starts at 1, so only the exact, case-sensitive "release" gives 0; "debug",
                // "Release" or any other string gives 1.
                int type = 1;
                if ("debug".equals(miniprogramType)) {
                    type = 1;
                } else if ("release".equals(miniprogramType)) {
                    type = 0;
                }
                msgObjectModel.setMiniprogramType(type);
            }
            //小程序页面链接
            if (params.containsKey("path")) {
                msgObjectModel.setPath(jsonObject.getString("path"));
            }
            //音乐链接
            if (params.containsKey("musicUrl")) {
                msgObjectModel.setMusicUrl(jsonObject.getString("musicUrl"));
            }
            //音乐低版本播放页面
            if (params.containsKey("musicLowBandUrl")) {
                msgObjectModel.setMusicLowBandUrl(jsonObject.getString("musicLowBandUrl"));
            }
            //音乐数据链接
            if (params.containsKey("musicDataUrl")) {
                msgObjectModel.setMusicDataUrl(jsonObject.getString("musicDataUrl"));
            }
            //低版本音乐数据链接
            if (params.containsKey("musicLowBandDataUrl")) {
                msgObjectModel.setMusicLowBandDataUrl(jsonObject.getString("musicLowBandDataUrl"));
            }
            //视频链接
            if (params.containsKey("videoUrl")) {
                msgObjectModel.setVideoUrl(jsonObject.getString("videoUrl"));
            }
            //低版本视频链接
            if (params.containsKey("videoLowBandUrl")) {
                msgObjectModel.setVideoLowBandUrl(jsonObject.getString("videoLowBandUrl"));
            }

            //web链接
            if (params.containsKey("webpageUrl")) {
                msgObjectModel.setWebpageUrl(jsonObject.getString("webpageUrl"));
            }
            //缩略图URl
            if (params.containsKey("thumUrl")) {
                //如果有缩略图，需要先加载
                String thumUrl = jsonObject.getString("thumUrl");
                // With a thumbnail URL, the share is sent only from onResourceReady or onLoadFailed. It
                // therefore happens asynchronously, after the image has loaded or failed.
                Glide.with(mContext)
                        .asBitmap()
                        .load(thumUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Bitmap bitmap = Bitmap.createScaledBitmap(resource, THUMB_SIZE, THUMB_SIZE, true);
                                byte[] bytes = Util.bmpToByteArray(bitmap, true);
                                msgObjectModel.setThumbData(bytes);
                                // Runs in the callback after toShare has already returned true, so
                                // a failed sendReq here is reported only by sendWxApi's toast.
                                sendWxApi(shareType, msgType, msgObjectModel);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // 缩略图加载失败时不带缩略图分享
                                sendWxApi(shareType, msgType, msgObjectModel);
                            }
                        });


            } else {
                // Without thumUrl the request is sent synchronously, before toShare returns.
                sendWxApi(shareType, msgType, msgObjectModel);
            }

        } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            // The "" + concatenation shows the text "null" when the exception carries no message.
            Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        // true means the request was handed on, not that WeChat accepted it: sendReq's result only
        // drives a toast, and with a thumbnail the send has not happened yet.
        return true;
    }

    private void sendWxApi(String shareType, String msgType, MsgObjectModel msgObjectModel) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // An unknown msgType gives an empty transaction and a null message, and an unknown
        // shareType gives scene 0, since ShareTypeHelper falls back rather than throwing.
        req.transaction = ShareTypeHelper.getTransaction(msgType);
        req.message = ShareTypeHelper.getMsgObject(msgType, msgObjectModel);
        req.scene = ShareTypeHelper.getTargetScene(shareType);
        // 调用api接口，发送数据到微信
        if (!mWXApi.sendReq(req)) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void onShareResp(BaseResp baseResp) {
        ///第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
        baseResp.getType();
    }

    /**
     * 检查微信支持情况
     */
    private boolean check() {
        //检测微信是否可用
        return !(!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT);
    }

}
