// Stand-in for the JPush service and its push server (JPush is not served): delivers custom messages, notifications and results to the app's JPushMessageReceiver.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LocalPushServer {
    public static final Map<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<>();
    public static boolean debug;

    /** A custom message pushed to this device; none arrives while push is stopped. */
    public static void sendCustomMessage(Context context, CustomMessage message) {
        if (!JPushInterface.isPushStopped(context)) {
            deliver(context, "message", message);
        }
    }

    /** A notification pushed to this device: shown in the status bar and reported as arrived; tapping it reports it opened. */
    public static void sendNotification(Context context, NotificationMessage message) {
        if (JPushInterface.isPushStopped(context)) {
            return;
        }
        if (message.notificationId == 0) {
            message.notificationId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        }
        BasicPushNotificationBuilder style = BUILDERS.get(message.notificationBuilderId);
        if (style == null) {
            style = new BasicPushNotificationBuilder(context);
            style.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "jpush");
        } else {
            builder = new Notification.Builder(context);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification notification = builder.setSmallIcon(style.statusBarDrawable)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setDefaults(style.notificationDefaults)
                .setContentIntent(PendingIntent.getBroadcast(context, message.notificationId,
                        receiverIntent(context, "opened", message), flags))
                .build();
        notification.flags |= style.notificationFlags;
        manager.notify(message.notificationId, notification);
        deliver(context, "arrived", message);
    }

    /** Broadcasts one event to the receivers of the app's package, as the service does. */
    public static void deliver(Context context, String kind, Serializable data) {
        if (debug) {
            Log.d("JPush", "deliver " + kind + ": " + data);
        }
        context.sendBroadcast(receiverIntent(context, kind, data));
    }

    private static Intent receiverIntent(Context context, String kind, Serializable data) {
        return new Intent(JPushMessageReceiver.ACTION)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(JPushMessageReceiver.EXTRA_DATA, data);
    }
}
