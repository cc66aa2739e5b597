/*
 * Plain mutable holder for a custom push message's string fields; it has no behaviour.
 */
package fox.core.cons;

/**
 * 极光自定义消息的字段副本
 */
public class CustMsgHelperInfo {
    public String messageId;
    public String extra;
    public String message;
    public String contentType;
    public String title;
    public String senderId;
    public String appId;
}
