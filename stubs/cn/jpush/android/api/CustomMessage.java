// Stand-in for JPush's cn.jpush.android.api.CustomMessage (JPush is not served): a custom (pass-through) message.
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String messageId;
    public String extra;
    public String message;
    public String contentType;
    public String title;
    public String senderId;
    public String appId;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', extra='" + extra + "', message='" + message
                + "', contentType='" + contentType + "', title='" + title + "', senderId='" + senderId
                + "', appId='" + appId + "'}";
    }
}
