/*
 * Holds one event-listener registration: the event name, the page's callback id, a global flag
 * kept as a string, untyped data and a native callback.
 */
package fox.core.event;

import fox.core.ICallback;

/**
 * 事件监听注册信息：事件名、页面回调 id、附加数据与回调
 */
public class EventObject {
    private String eventName;
    private String callbackid;
    /**
     * This class has a setter for the flag but no getter.
     */
    private String isGlobel;
    /**
     * Untyped payload; readers must cast it back to whatever type was stored.
     */
    private Object data;
    //回调不参与序列化
    private transient ICallback callback;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getCallbackid() {
        return callbackid;
    }

    public void setCallbackid(String callbackid) {
        this.callbackid = callbackid;
    }

    public void setIsGlobel(String isGlobel) {
        this.isGlobel = isGlobel;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ICallback getCallback() {
        return callback;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }
}
