// Stand-in for the Udesk customer-service SDK (cn.udesk, a customer-service server): keeps the account and opens a plain chat screen.
package cn.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.udesk.activity.UdeskChatActivity;

public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();
    private String pushStatus;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("udesk_sdk", Context.MODE_PRIVATE);
    }

    /**
     * The values are only stored in preferences; nothing in this stub contacts a customer-service
     * server.
     */
    public void initApiKey(Context context, String domain, String appKey, String appId) {
        prefs(context).edit().putString("domain", domain).putString("appKey", appKey).putString("appId", appId).apply();
    }

    /** 以 sdkToken 标识的客户进入会话 */
    public void entryChat(Context context, String sdkToken) {
        prefs(context).edit().putString("sdkToken", sdkToken).apply();
        Intent intent = new Intent(context, UdeskChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getDomain(Context context) {
        return prefs(context).getString("domain", "");
    }

    public String getAppkey(Context context) {
        return prefs(context).getString("appKey", "");
    }

    public String getAppId(Context context) {
        return prefs(context).getString("appId", "");
    }

    public String getSdkToken(Context context) {
        return prefs(context).getString("sdkToken", "");
    }

    public String getRegisterId(Context context) {
        return prefs(context).getString("registerId", "");
    }

    /** 客服离线消息推送开关 on/off (服务端的设置，这里只记在内存里) */
    public void setSdkPushStatus(String domain, String appKey, String sdkToken, String status, String registerId, String appId) {
        pushStatus = status;
    }
}
