/*
 * Message shape returned to JS by getAllMessage; here notificationId is a string.
 */
package fox.core.push.bean;

import com.google.gson.JsonElement;

/**
 * getAllMessage 返回给js层的消息
 */
public class PushMessage {
    public String content;
    public JsonElement payload;
    public String title;
    public String notificationId;
}
