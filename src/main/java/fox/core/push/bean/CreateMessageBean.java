package fox.core.push.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * 创建本地通知消息的参数: {content, payload, options{delay, cover, icon, title, subtitle, sound, when}}
 */
public class CreateMessageBean {
    /**
     * 消息内容
     */
    public String content;
    /**
     * 消息承载的数据, 字符串或json对象, 原样返回给js层
     */
    public JsonElement payload;
    public MessageOptions options;
    /**
     * 是否是push消息, 点击时向js层发送click事件
     */
    public boolean isPushMessage;
    /**
     * 是否在线接收的消息
     */
    public boolean isOnline;

    public static class MessageOptions {
        /**
         * 延迟发送, 单位秒
         */
        public int delay;
        /**
         * 是否覆盖上一次的通知
         */
        public boolean cover;
        public String icon;
        public String title;
        public String subtitle;
        /**
         * "system" 使用系统提示音, 其它无声音
         */
        public String sound;
        public long when;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
