/*
 * Lists the native events a page can listen for, each paired with the event-name string that pages
 * use; for example, LOCATION_CHANGE is "locationDidChanged".
 */
package fox.core.event;

/**
 * 页面可监听的原生事件
 */
public enum YUEventType {
    //应用回到前台
    FOREG_ROUND("foreground"),
    //应用进入后台
    BACK_GROUND("background"),
    //推送消息
    PUSH_MESSAGE("pushMessage"),
    //持续定位位置变化
    LOCATION_CHANGE("locationDidChanged");

    private final String eventName;

    YUEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
