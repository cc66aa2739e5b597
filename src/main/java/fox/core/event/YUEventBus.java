/*
 * Keeps one shared registry of event subscriptions, keyed by callback id, and hands each
 * subscription that matches a posted event type to an IEventListener supplied by the caller.
 * Registration goes through addEventListener, which also posts the push-message event name on the
 * greenrobot EventBus default instance when that event is subscribed. postEvent and discover then
 * scan the registrations by event name. The deprecated Bak methods keep a second index from event
 * name to callback id beside the main map. Both maps live on the single instance returned by
 * getInstance, so every caller shares them.
 */
package fox.core.event;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class YUEventBus {

    /**
     * Created lazily by getInstance; volatile so that the double-checked lock below publishes a
     * fully built instance to other threads.
     */
    private static volatile YUEventBus globalEventManager = null;

    public static YUEventBus getInstance() {
        if (null == globalEventManager) {
            synchronized (YUEventBus.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (null == globalEventManager) {
                    globalEventManager = new YUEventBus();
                }
            }
        }
        return globalEventManager;
    }


    //订阅的事件新回调列表
    private volatile Map<String, EventObject> eventSubject = new HashMap<String, EventObject>();

    /**
     * Used by the deprecated Bak methods and cleared by removeAllEventListeners. As an
     * IdentityHashMap it matches keys by reference, not by equals, so two equal event-name strings
     * that are different objects are separate keys.
     */
    private volatile Map<String, String> eventNameMap = new IdentityHashMap<String, String>();

    /**
     * 添加一个监听事件
     *
     * @return
     */
    public boolean addEventListener(EventObject eventObject) {
        //注册推送消息事件时通过EventBus发出通知
        if (YUEventType.PUSH_MESSAGE.getEventName().equals(eventObject.getEventName())) {
            // The post comes before the put below, so anything it triggers on the posting thread
            // runs before this registration is stored.
            EventBus.getDefault().post(YUEventType.PUSH_MESSAGE.getEventName());
        }
        // A second registration with the same callback id replaces the first; one event name may
        // still have many entries under different ids.
        eventSubject.put(eventObject.getCallbackid(), eventObject);
        if (eventSubject.containsKey(eventObject.getCallbackid())) {
            return true;
        } else {
            removeEventListener(eventObject.getCallbackid());
            return false;
        }
    }

    /**
     * 移除一个监听事件
     *
     * @param callbackid
     * @return
     */
    public boolean removeEventListener(String callbackid) {
        // An unknown or already removed id changes nothing and still returns true, because the
        // result only reports that the id is absent afterwards.
        if (eventSubject.containsKey(callbackid)) {
            eventSubject.remove(callbackid);
        }
        return !eventSubject.containsKey(callbackid);
    }

    /**
     * 移除全部监听事件
     */
    public void removeAllEventListeners() {
        eventSubject.clear();
        eventNameMap.clear();
    }

    /**
     * 判断是否已经订阅了这个事件监听
     *
     * @return
     */
    public boolean isHasExistEvent(EventObject eventObject) {
        // Matches by callback id only, so an object with the same id but a different event name
        // still counts as existing.
        return eventSubject.containsKey(eventObject.getCallbackid());
    }


    /**
     * 发送事件
     *
     * @param eventType
     */
    public void postEvent(YUEventType eventType, IEventListener listener) {
        // Without a listener nothing is delivered, even when subscriptions match.
        if (null == listener) {
            return;
        }
        // Delivers every registration with a matching name, in unspecified HashMap order. It walks
        // a copy, so a handler may add or remove listeners.
        Collection<EventObject> values = new ArrayList<EventObject>(eventSubject.values());
        for (EventObject value : values) {
            if (eventType.getEventName().equals(value.getEventName())) {
                listener.onEventHandler(value, value.getCallback());
            }
        }
    }

    /**
     * 发现是否存在这个事件
     *
     * @param eventType
     * @return true exist,false not exist
     */
    public boolean discover(YUEventType eventType) {
        // Iterates the live map rather than a copy, and returns on the first registration whose
        // event name equals the type's name.
        Collection<EventObject> values = eventSubject.values();
        for (EventObject value : values) {
            if (eventType.getEventName().equals(value.getEventName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加一个监听事件
     *
     * @param eventObject
     * @return
     */
    @Deprecated
    public boolean addEventListenerBak(EventObject eventObject) {
        eventSubject.put(eventObject.getCallbackid(), eventObject);
        // A later registration under the same name key replaces the earlier callback id in this
        // index, so the Bak path keeps one id per name key, while eventSubject still holds both
        // objects.
        eventNameMap.put(eventObject.getEventName(), eventObject.getCallbackid());
        if (eventSubject.containsKey(eventObject.getCallbackid()) && eventNameMap.containsValue(eventObject.getCallbackid())) {
            return true;
        } else {
            removeEventListenerBak(eventObject.getCallbackid());
            return false;
        }
    }

    /**
     * 移除一个监听事件
     *
     * @param callbackid
     * @return
     */
    @Deprecated
    public boolean removeEventListenerBak(String callbackid) {
        // The object is read before removal so that its event name is still available for cleaning
        // the name index.
        EventObject eventObject = eventSubject.get(callbackid);
        if (eventSubject.containsKey(callbackid)) {
            eventSubject.remove(callbackid);
        }
        if (eventNameMap.containsValue(callbackid) && eventObject != null) {
            String eventName = eventObject.getEventName();
            for (String key : eventNameMap.keySet()) {
                if (eventName.equals(key)) {
                    // The name entry is removed only while it still points at this callback id; if
                    // a newer registration has replaced it, that entry is kept.
                    if (eventNameMap.get(key).equals(callbackid)) {
                        eventNameMap.remove(key);
                        break;
                    }
                }
            }
        }
        return !eventSubject.containsKey(callbackid) && !eventNameMap.containsValue(callbackid);
    }


    /**
     * 发送事件
     *
     * @param eventType
     */
    @Deprecated
    public void postEventBak(YUEventType eventType, IEventListener listener) {
        if (null == listener) {
            return;
        }
        // This lookup compares by reference, because the map is an IdentityHashMap.
        if (!eventNameMap.containsKey(eventType.getEventName())) {
            return;
        }
        String callbackid = eventNameMap.get(eventType.getEventName());
        // If the name maps to an id that is no longer in eventSubject, the callback has been
        // removed, and nothing is delivered.
        if (eventSubject.containsKey(callbackid)) {
            //此时表示callbackid是新的

        } else {
            //此时表示 函数回调已经回收了
            return;
        }
        Set<String> keys = eventNameMap.keySet();
        // The loop compares keys with equals, so every name key with equal content is delivered,
        // not only the identical one found above.
        for (String key : keys) {
            if (key.equals(eventType.getEventName())) {
                String value = eventNameMap.get(key);
                EventObject eventObject = eventSubject.get(value);
                listener.onEventHandler(eventObject, eventObject.getCallback());
            }
        }
    }
}
