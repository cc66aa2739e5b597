/*
 * Opens a customer-service chat through UdeskSDKManager. It registers the domain, app key and app
 * id from the JSON parameters, enters the chat under an sdkToken that defaults to the device id,
 * and then reports success.
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;

import cn.udesk.UdeskSDKManager;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人工客服(Udesk)：{domain, appKey, appId, sdkToken?} 登记账号后进入会话，sdkToken 缺省为设备id
 */
public class CustomerInfo {

    public static void startService(String param, ICallback callback) throws JSONException {
        JSONObject json = JsonHelper.parser(param);
        Context context = Platform.getInstance().getContext();
        // optString falls back to the device id only when sdkToken is absent; a present but empty
        // sdkToken is used as given.
        String sdkToken = json.optString("sdkToken", DeviceIdGenerator.readDeviceId(context.getApplicationContext()));
        // getString throws JSONException if any of the three keys is missing, so the call fails
        // before the chat opens and no callback is sent.
        UdeskSDKManager.getInstance().initApiKey(context, json.getString("domain"), json.getString("appKey"), json.getString("appId"));
        UdeskSDKManager.getInstance().entryChat(context, sdkToken);
        LogHelper.info(CustomerInfo.class, "进入人工客服: " + sdkToken);
        callback.run("0", "OK", "");
    }
}
