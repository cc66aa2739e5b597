/*
 * Forwards page push requests without keeping any state of its own: notification clearing,
 * creation, auto-notification settings, removal and listing go to the local notification manager,
 * and client info and alias changes go to the JPush manager. Each method parses its JSON params
 * only as far as it needs and passes the value straight on.
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;

import com.obnozo.jpush.JpushManager;

import fox.core.push.bussiness.INotificationCallBack;
import fox.core.push.notification.LocalNotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push 模块的操作: 本地通知交给 LocalNotificationManager, 客户端信息和别名交给 JpushManager
 */
public class PushInfo {

    public static String clean(Context context) {
        // The empty string returned after clearing is the only result the page receives.
        LocalNotificationManager.getInstance().cleanNofications(context);
        return "";
    }

    /**
     * 页面创建的消息按push消息处理, 点击时页面收到click事件
     */
    public static void createMessage(Context context, String params, INotificationCallBack callBack) {
        // Both boolean arguments are passed as true, and callBack is what later delivers the click
        // event to the page.
        LocalNotificationManager.getInstance().createNotification(context, true, true, params, callBack);
    }

    public static Object getClientInfo(Context context) {
        return JpushManager.Companion.getInstance().getClientInfo();
    }

    public static void setAutoNotification(Context context, String params) throws JSONException {
        LocalNotificationManager.getInstance().setAutoNotification(context, params);
    }

    /**
     * @param params {"notificationId":"通知id"}
     */
    public static void remove(Context context, String params) throws Exception {
        // notificationId may be a JSON string or number, because Android's getString coerces it to
        // text. A missing key or non-numeric text throws before anything is removed. For example,
        // {"notificationId":"12"} removes notification 12.
        int notificationId = Integer.parseInt(new JSONObject(params).getString("notificationId"));
        LocalNotificationManager.getInstance().removeNotificationById(context, notificationId);
    }

    public static String getAllMessage() {
        return LocalNotificationManager.getInstance().getAllMessage();
    }

    /**
     * @param params {"alias":"别名"}
     */
    public static void setAlias(String params) throws JSONException {
        // A missing alias key throws JSONException before the JPush manager is reached.
        JpushManager.Companion.getInstance().setAlias(new JSONObject(params).getString("alias"));
    }

    public static void delAlias() {
        JpushManager.Companion.getInstance().deleteAlias();
    }
}
