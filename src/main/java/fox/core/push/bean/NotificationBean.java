/*
 * Links a sent local notification's id to its builder and to the message reported to JS.
 */
package fox.core.push.bean;

import android.support.v4.app.NotificationCompat;

/**
 * 已发送的本地通知
 */
public class NotificationBean {
    public int notificationId;
    public NotificationCompat.Builder builder;
    public PushMessage pushMessage;
}
