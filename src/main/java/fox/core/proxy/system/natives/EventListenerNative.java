/*
 * Registers and removes listeners on YUEventBus for event names that match a YUEventType. Both
 * actions parse params the same way and return status "2" unless eventName exactly matches a
 * type's event name. Adding stores the caller's callback, the JS callback id, the isGlobel flag
 * and normalized data in an EventObject on the bus, then acknowledges with status "0". Removing
 * passes a collector for that type to postEvent, gathers the callback ids it receives and removes
 * each one by id.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 事件监听native：addEventListener 把本次调用的回调登记到 YUEventBus，
 * 之后同名事件以状态"1"回调；removeEventListener 移除该事件名的全部监听。
 */
public class EventListenerNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) throws YUParamsException {
        // The plain interface entry forwards a null JS callback id, so listeners added this way
        // are stored with a null id.
        call(methodName, params, null, callback);
    }

    public void call(String methodName, String params, String jsCallBack, ICallback callback) throws YUParamsException {
        String eventName;
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            eventName = json.optString("eventName");
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
            return;
        }
        // Event names are matched case-sensitively against the enum, while method names below
        // ignore case. An unknown event name fails before the action is examined, so a bad action
        // with a bad event name reports the event error.
        YUEventType type = findType(eventName);
        if (type == null) {
            callback.run("2", "不支持的事件:" + eventName, "");
            return;
        }
        if ("addEventListener".equalsIgnoreCase(methodName)) {
            EventObject eventObject = new EventObject();
            eventObject.setEventName(eventName);
            eventObject.setCallbackid(jsCallBack);
            eventObject.setIsGlobel(json.optString("isGlobel"));
            eventObject.setData(toJsonObject(json.opt("data")));
            // The callback is both acknowledged below and kept by the bus, so it can be invoked
            // again later for events.
            eventObject.setCallback(callback);
            YUEventBus.getInstance().addEventListener(eventObject);
            LogHelper.info(EventListenerNative.class, "添加事件监听:" + eventName + " " + jsCallBack);
            callback.run("0", "OK", new JSONObject());
        } else if ("removeEventListener".equalsIgnoreCase(methodName)) {
            final List<String> ids = new ArrayList<>();
            // Ids are gathered into a list before any removal, so removal starts only after
            // postEvent has returned.
            YUEventBus.getInstance().postEvent(type, (eventObject, cb) -> ids.add(eventObject.getCallbackid()));
            for (String id : ids) {
                YUEventBus.getInstance().removeEventListener(id);
            }
            LogHelper.info(EventListenerNative.class, "移除事件监听:" + eventName + " " + ids.size());
            callback.run("0", "OK", "");
        } else {
            callback.run("2", "unknown action", "");
        }
    }

    /**
     * Linear scan over YUEventType values; returns null when no type's event name equals the
     * string exactly.
     */
    private static YUEventType findType(String eventName) {
        for (YUEventType type : YUEventType.values()) {
            if (type.getEventName().equals(eventName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 事件数据还原为 JSONObject（Gson 序列化的 JSONObject 外面包着 nameValuePairs）。
     */
    private static JSONObject toJsonObject(Object data) {
        if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            JSONObject inner = object.optJSONObject("nameValuePairs");
            // Unwraps only when nameValuePairs is the sole key: {"nameValuePairs":{"a":1}} becomes
            // {"a":1}, while {"nameValuePairs":{},"b":2} is returned unchanged. Data that is not
            // an object, including null, yields an empty object.
            return inner != null && object.length() == 1 ? inner : object;
        }
        return new JSONObject();
    }
}
