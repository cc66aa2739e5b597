package com.torlario.obnozo_wxshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 *注册
 */
public class AppRegister extends BroadcastReceiver {
	
	/**
	 * Registers the app id held by WxShareHelper, which is null until setWXAppId or register has
	 * run.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
		String appId=WxShareHelper.getInstance().getWXAppId();
		api.registerApp(appId);
	}
}
