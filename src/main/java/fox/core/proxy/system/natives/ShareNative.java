package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import com.torlario.obnozo_wxshare.WxShareHelper;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.ShareInfo;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareNative implements INative {
	
	private final Class TAG = ShareNative.class;
	
	@Override
	public void call(String methodName, String params, final ICallback iCallback) {
		// The context is only used for the toast that rejects a Timeline mini-program share.
		Context context = Platform.getInstance().getContext();
		if("getShareServices".equalsIgnoreCase(methodName)){
			// A null result means the params were not usable and is answered with the
			// params-exception code, not with an empty list.
			String value = ShareInfo.getShareServices(params);
			if(value!=null){
				LogHelper.info(TAG, "getServices with value "+value);
				iCallback.run(GlobalCode.Share.SHARE_OK,GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_OK),value);
			}else{
				iCallback.run(GlobalCode.Share.SHARE_EXCEPTION_PARAMS,GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_EXCEPTION_PARAMS),"");
			}			
		}else if ("shareToMini".equalsIgnoreCase(methodName)){

			try {
				// getString and getJSONArray throw JSONException when a key is missing, so every
				// field read for the chosen msgType is required. A missing one ends in the catch
				// below, which answers the params-exception code.
				JSONObject jsonObject = JsonHelper.parser(params);
				final String wxAppid = jsonObject.getString("wxAppid");
				final String shareType = jsonObject.getString("shareType");
				final String msgType = jsonObject.getString("msgType");
				// text, music and video are shared with the page's own fields.
				final JSONObject shareJson = TextUtils.equals(msgType, "image") || TextUtils.equals(msgType, "webH5") || TextUtils.equals(msgType, "mini") ? new JSONObject() : jsonObject;

				// Mini programs cannot be shared to the Timeline scene. In that case a toast is
				// shown, nothing is shared and the page gets the params-exception code.
				if (TextUtils.equals(shareType, "WXSceneTimeline") && TextUtils.equals(msgType, "mini")) {
					ToastUtil.showShortToast(context, "微信小程序不支持分享到朋友圈");
					iCallback.run(GlobalCode.Share.SHARE_EXCEPTION_PARAMS,GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_EXCEPTION_PARAMS),"");
					return;
				}

				//原生图片
				if(TextUtils.equals(msgType, "image")) {
					shareJson.put("shareType", jsonObject.getString("shareType"));
					shareJson.put("msgType", jsonObject.getString("msgType"));
					shareJson.put("title", jsonObject.getString("title"));
					// Only the first entry of "images" is shared. An empty array gives "" because
					// optString(0) falls back to an empty string.
					shareJson.put("imageData", jsonObject.getJSONArray("images").optString(0));
				}
				if(TextUtils.equals(msgType, "webH5")) { //网页
					shareJson.put("shareType", jsonObject.getString("shareType"));
					shareJson.put("msgType", jsonObject.getString("msgType"));
					shareJson.put("title", jsonObject.getString("title"));
					shareJson.put("desc", jsonObject.getString("desc"));
					shareJson.put("webpageUrl", jsonObject.getString("webpageUrl"));
					shareJson.put("thumUrl", jsonObject.getString("thumUrl"));
				}
				if(TextUtils.equals(msgType, "mini")) { //小程序
					shareJson.put("shareType", jsonObject.getString("shareType"));
					shareJson.put("msgType", jsonObject.getString("msgType"));
					shareJson.put("title", jsonObject.getString("title"));
					shareJson.put("text", jsonObject.getString("text"));
					shareJson.put("desc", jsonObject.getString("desc"));

					shareJson.put("thumUrl", jsonObject.getString("thumUrl"));//微信小程序头像url
					shareJson.put("miniwebpageUrl", jsonObject.getString("miniwebpageUrl"));//兼容低版本的网页链接
					shareJson.put("userName", jsonObject.getString("userName"));//小程序的原始ID
					shareJson.put("path", jsonObject.getString("path"));//分享该小程序后，打开的小程序到指定页面
					shareJson.put("miniprogramType", jsonObject.getString("miniprogramType"));//小程序的版本

				}
				// register has to run before toShare, and both run on the UI thread against the
				// top activity. The page is answered once the share is handed to WeChat, or when
				// toShare refuses it (WeChat missing, bad share data).
				Platform.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WxShareHelper.getInstance().register(Platform.getInstance().getTopRecordActivity(), wxAppid);
						if (WxShareHelper.getInstance().toShare(shareJson)) {
							iCallback.run(GlobalCode.Share.SHARE_OK,GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_OK),"");
						} else {
							iCallback.run("2","分享失败","");
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				iCallback.run(GlobalCode.Share.SHARE_EXCEPTION_PARAMS,GlobalCode.Share.getMsgByCode(GlobalCode.Share.SHARE_EXCEPTION_PARAMS),"");
			}
		} else if("sendWithSystem".equalsIgnoreCase(methodName)){
			LogHelper.info("sendWithSystem", "sendWithSystem" + params);
			ShareInfo.sendWithSystem(params, iCallback);

		}else {
			iCallback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION,GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),"");
		}
	}
}
