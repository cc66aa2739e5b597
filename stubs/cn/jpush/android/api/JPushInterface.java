// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush is not served): the push client's state, kept in preferences; results reach the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.service.LocalPushServer;

import java.util.UUID;

public class JPushInterface {
    /** An alias operation made before init or while push is stopped. */
    public static final int ERROR_NOT_READY = 6001;
    /** An empty alias. */
    public static final int ERROR_INVALID_ALIAS = 6002;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        LocalPushServer.debug = debug;
    }

    /** Registers the device once (the id is kept across starts) and reports the connection. */
    public static void init(Context context) {
        // The registration id here is a random 18-character string made on the device and kept in
        // preferences, whereas JPush assigns it from its servers.
        if (getRegistrationID(context).isEmpty()) {
            String registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs(context).edit().putString("registrationId", registrationId).apply();
            LocalPushServer.deliver(context, "register", registrationId);
        }
        LocalPushServer.deliver(context, "connected", !isPushStopped(context));
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        LocalPushServer.deliver(context, "connected", false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        LocalPushServer.deliver(context, "connected", true);
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        // Only readiness and an empty alias are checked here, and a good alias is just stored in
        // local preferences; no server is told of it.
        int errorCode = !isReady(context) ? ERROR_NOT_READY : TextUtils.isEmpty(alias) ? ERROR_INVALID_ALIAS : 0;
        if (errorCode == 0) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        LocalPushServer.deliver(context, "alias", new JPushMessage(sequence, alias, errorCode));
    }

    public static void deleteAlias(Context context, int sequence) {
        int errorCode = isReady(context) ? 0 : ERROR_NOT_READY;
        String alias = prefs(context).getString("alias", null);
        if (errorCode == 0) {
            prefs(context).edit().remove("alias").apply();
        }
        LocalPushServer.deliver(context, "alias", new JPushMessage(sequence, alias, errorCode));
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        LocalPushServer.BUILDERS.put(builderId, builder);
    }

    private static boolean isReady(Context context) {
        return !getRegistrationID(context).isEmpty() && !isPushStopped(context);
    }
}
