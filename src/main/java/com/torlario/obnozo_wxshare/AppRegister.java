package com.torlario.obnozo_wxshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 *注册
 */
public class AppRegister extends BroadcastReceiver {
	
	/**
	 * Registers the app id held by WxShareHelper. Before setWXAppId or register has run it is null,
	 * and Constant.AppID is registered instead, as register does for an empty id.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
		String appId=WxShareHelper.getInstance().getWXAppId();
		if (TextUtils.isEmpty(appId)) appId = Constant.AppID;
		api.registerApp(appId);
	}
}
