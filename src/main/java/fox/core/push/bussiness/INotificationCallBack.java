/*
 * Pair of callbacks for local notification results; each receives code, description and data
 * strings.
 */
package fox.core.push.bussiness;

/**
 * 本地通知消息的结果回调
 */
public interface INotificationCallBack {
    void onSuccess(String code, String desc, String data);

    void onFaild(String code, String desc, String data);
}
