/*
 * Result of removing a notification; toString gives Gson JSON such as {"result":true}.
 */
package fox.core.push.bean;

import com.google.gson.Gson;

/**
 * 删除通知消息的结果
 */
public class RemoveMsgBean {
    public boolean result;

    public RemoveMsgBean(boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
