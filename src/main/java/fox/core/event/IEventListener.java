/*
 * Contract for handling a dispatched event registration, with a callback for replying.
 */
package fox.core.event;

import fox.core.ICallback;

/**
 * 事件分发处理
 */
public interface IEventListener {
    void onEventHandler(EventObject eventObject, ICallback callback);
}
