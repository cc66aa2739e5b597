/*
 * Plain holder whose public fields copy a notification message field by field, so the values can
 * be stored or passed around without the push SDK's own type. It has no behaviour.
 */
package fox.core.cons;

/**
 * 极光通知消息的字段副本（与 NotificationMessage 同名同类型）
 */
public class NotificationMsgHelperInfo {
    public String appkey;
    public String msgId;
    public String context;
    public String notificationContent;
    /**
     * Until assigned, the int and boolean fields read as 0 or false and the object fields read as
     * null, following Java field defaults.
     */
    public int notificationAlertType;
    public String notificationTitle;
    public String notificationSmallIcon;
    public String notificationLargeIcon;
    public String notificationExtras;
    public int notificationStyle;
    public int notificationBuilderId;
    public String notificationBigText;
    public String notificationBigPicPath;
    public String notificationInbox;
    public int notificationPriority;
    public String notificationCategory;
    public int notificationId;
    public String developerArg0;
    public int platform;
    public String appId;
    public int notificationType;
    public String notificationChannelId;
    public String displayForeground;
    public String _webPagePath;
    public java.util.ArrayList<String> showResourceList;
    public boolean isRichPush;
    public int richType;
}
