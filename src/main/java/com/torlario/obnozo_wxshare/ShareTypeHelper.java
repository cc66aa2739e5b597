/*
 * Maps the string share and message types used by WxShareHelper.toShare onto WeChat open SDK
 * request parts. getTargetScene turns a share type into the scene number, getTransaction builds a
 * type-prefixed, time-stamped transaction string, and getMsgObject dispatches on the message type
 * to one of six builders. Each builder wraps a matching SDK media object in a WXMediaMessage
 * filled from a MsgObjectModel. All members are static and keep no state, so the three lookups can
 * be called in any order.
 */
package com.torlario.obnozo_wxshare;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareTypeHelper {

    // 分享到微信好友
    public static final String SHARE_TYPE_SESSION = "WXSceneSession";
    // 分享到微信朋友圈
    public static final String SHARE_TYPE_TIMELINE = "WXSceneTimeline";

    // 文本分享
    public static final String MSG_TYPE_TEXT = "text";
    // 图片分享
    public static final String MSG_TYPE_IMG = "image";
    // 音乐分享
    public static final String MSG_TYPE_MUSIC = "music";
    // 视频分享
    public static final String MSG_TYPE_VIDEO = "video";
    // h5链接分享
    public static final String MSG_TYPE_WEB = "webH5";
    // 小程序链接分享
    public static final String MSG_TYPE_MINI = "mini";

    /**
     * Any value other than SHARE_TYPE_TIMELINE, including null or an unknown string, yields 0, so
     * a bad share type goes to a friend chat rather than failing.
     */
    public static int getTargetScene(String shareType) {
        // 0: 微信好友, 1: 朋友圈
        int scene = 0;
        if (TextUtils.equals(shareType, SHARE_TYPE_SESSION)) {
            scene = 0;
        } else if (TextUtils.equals(shareType, SHARE_TYPE_TIMELINE)) {
            scene = 1;
        }
        return scene;
    }

    /**
     * Unrecognized or null message types return the empty string, not a time-stamped value; for
     * example "image" gives "img" followed by the current millisecond count, so a clock reading of
     * 1234 gives "img1234".
     */
    public static String getTransaction(String msgType) {
        String type = "";
        if (TextUtils.equals(msgType, MSG_TYPE_TEXT)) {
            type = buildTransaction("text");
        } else if (TextUtils.equals(msgType, MSG_TYPE_IMG)) {
            type = buildTransaction("img");
        } else if (TextUtils.equals(msgType, MSG_TYPE_MUSIC)) {
            type = buildTransaction("music");
        } else if (TextUtils.equals(msgType, MSG_TYPE_VIDEO)) {
            type = buildTransaction("video");
        } else if (TextUtils.equals(msgType, MSG_TYPE_WEB)) {
            type = buildTransaction("web");
        } else if (TextUtils.equals(msgType, MSG_TYPE_MINI)) {
            type = buildTransaction("mini");
        }
        return type;
    }

    /**
     * Concatenates the prefix with System.currentTimeMillis(), so two requests of the same type
     * built in the same millisecond get equal transaction strings.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Uses the same six type strings as getTransaction; any other msgType leaves object null and
     * null is returned, so callers get no message for an unknown type.
     */
    public static    WXMediaMessage getMsgObject(String msgType, MsgObjectModel wxMsgObjectModel) {
        WXMediaMessage object=null;
        if (TextUtils.equals(msgType, MSG_TYPE_TEXT)) {
            object=getTextObject(wxMsgObjectModel);
        } else if (TextUtils.equals(msgType, MSG_TYPE_IMG)) {
            object=getImgObject(wxMsgObjectModel);
        } else if (TextUtils.equals(msgType, MSG_TYPE_MUSIC)) {
            object=getMusicObject(wxMsgObjectModel);
        } else if (TextUtils.equals(msgType, MSG_TYPE_VIDEO)) {
            object=getVideoObject(wxMsgObjectModel);
        } else if (TextUtils.equals(msgType, MSG_TYPE_WEB)) {
            object=getWebObject(wxMsgObjectModel);
        } else if (TextUtils.equals(msgType, MSG_TYPE_MINI)) {
            object=getMiniObject(wxMsgObjectModel);
        }
        return object;
    }

    //文本分享
    public static    WXMediaMessage getTextObject(MsgObjectModel wxMsgObjectModel) {
        WXTextObject wxTextObject = new WXTextObject();
        // text and title are copied even when null, while thumbData and description are set only
        // when the model's value is non-null, so an empty description string is still copied here,
        // unlike the music, video, web and mini builders, which skip empty ones.
        wxTextObject.text = wxMsgObjectModel.getText();
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = wxTextObject;
        mediaMessage.title = wxMsgObjectModel.getTitle();
        if (wxMsgObjectModel.getThumbData() != null)
            mediaMessage.thumbData = wxMsgObjectModel.getThumbData();
        if (wxMsgObjectModel.getDesc() != null)
            mediaMessage.description = wxMsgObjectModel.getDesc();
        return mediaMessage;
    }

    //分享图片
    public static    WXMediaMessage getImgObject(MsgObjectModel wxMsgObjectModel) {
        // In toShare these bytes come from the Base64-decoded imageData key; this builder sets no
        // title or description, only the image and an optional thumbnail.
        WXImageObject imageObject = new WXImageObject(wxMsgObjectModel.getImageData());
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        if (wxMsgObjectModel.getThumbData() != null)
            mediaMessage.thumbData = wxMsgObjectModel.getThumbData();
        return mediaMessage;
    }

    //音乐分享
    public static    WXMediaMessage getMusicObject(MsgObjectModel wxMsgObjectModel) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = wxMsgObjectModel.getMusicUrl();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = wxMsgObjectModel.getTitle();
        // TextUtils.isEmpty treats null and "" alike, so an empty desc leaves description unset
        // here, as in the video, web and mini builders.
        if (!TextUtils.isEmpty(wxMsgObjectModel.getDesc()))
            msg.description = wxMsgObjectModel.getDesc();
        if (wxMsgObjectModel.getThumbData() != null)
            msg.thumbData = wxMsgObjectModel.getThumbData();
        return msg;
    }

    //视频分享
    public static    WXMediaMessage getVideoObject(MsgObjectModel wxMsgObjectModel) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = wxMsgObjectModel.getVideoUrl();
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = wxMsgObjectModel.getTitle();
        if (!TextUtils.isEmpty(wxMsgObjectModel.getDesc()))
            msg.description = wxMsgObjectModel.getDesc();
        if (wxMsgObjectModel.getThumbData() != null)
            msg.thumbData = wxMsgObjectModel.getThumbData();
        return msg;
    }

    //h5链接分享
    public static    WXMediaMessage getWebObject(MsgObjectModel wxMsgObjectModel) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = wxMsgObjectModel.getWebpageUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = wxMsgObjectModel.getTitle();
        if (!TextUtils.isEmpty(wxMsgObjectModel.getDesc()))
            msg.description = wxMsgObjectModel.getDesc();
        if (wxMsgObjectModel.getThumbData() != null)
            msg.thumbData = wxMsgObjectModel.getThumbData();
        return msg;
    }

    //小程序
    public static    WXMediaMessage getMiniObject(MsgObjectModel wxMsgObjectModel) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = wxMsgObjectModel.getMiniwebpageUrl(); // 兼容低版本的网页链接
        // toShare stores 0 only for "release" and 1 for "debug" or any other value, so an
        // unrecognized string becomes the test build named in the note on this line.
        miniProgramObj.miniprogramType = wxMsgObjectModel.getMiniprogramType();// 正式版:0，测试版:1
        miniProgramObj.userName = wxMsgObjectModel.getUserName();     // 小程序原始id
        miniProgramObj.path = wxMsgObjectModel.getPath();
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = wxMsgObjectModel.getTitle();
        if (!TextUtils.isEmpty(wxMsgObjectModel.getDesc()))
            msg.description = wxMsgObjectModel.getDesc();
        if (wxMsgObjectModel.getThumbData() != null)
            msg.thumbData = wxMsgObjectModel.getThumbData();
        return msg;
    }

}
