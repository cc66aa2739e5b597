/*
 * Result of creating a notification; toString gives Gson JSON such as
 * {"result":true,"notificationId":"3"}, and default Gson leaves out a null id.
 */
package fox.core.push.bean;

import com.google.gson.Gson;

/**
 * 创建通知消息的结果: 是否成功和通知id
 */
public class ResultBean {
    public boolean result;
    public String notificationId;

    public ResultBean(boolean result, String notificationId) {
        this.result = result;
        this.notificationId = notificationId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
