/*
 * Handles a tap on a local notification: it brings the app forward in a new task and, for push
 * messages only, posts a click event carrying the notification's fields on the event bus.
 */
package fox.core.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.push.bean.CreateMessageBean;
import fox.core.util.AppUtils;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationIntentReceive   extends BroadcastReceiver {
    private final Class TAG = NotificationIntentReceive.class;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 从非Activity的Context调用startActivity()需要Intent.FLAG_ACTIVITY_NEW_TASK
        final String msgData = intent.getStringExtra("msg_data");
        LogHelper.info(TAG, " NotificationIntentReceive onReceive with params " + msgData);
        // A broadcast whose msg_data extra is missing or empty is ignored before any activity
        // starts.
        if (TextUtils.isEmpty(msgData)) {
            return;
        }
        final CreateMessageBean createMessageBean = GsonHelper.toJsonObject(msgData, CreateMessageBean.class);
        // start to main activity
        final Intent notificationIntent = Platform.getInstance().getTopRecordActivity() == null
                ? AppUtils.getPackageIntent(context) : new Intent(context, Platform.getInstance().getTopRecordActivity().getClass());
        // The target is the top recorded activity's class when one exists, otherwise the package's
        // launch intent.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(notificationIntent);
        LogHelper.info(TAG, " YUEventBus postEvent ");
        // Only beans created as push messages raise the event. The listener runs when the bus
        // dispatches it and gives the callback a JSON object with the full bean as messageData,
        // plus title, subtitle, body and messageType "click".
        if (createMessageBean.isPushMessage) {
            YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
                @Override
                public void onEventHandler(EventObject eventObject, ICallback callback) {
                    final JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("messageData", GsonHelper.toJsonString(createMessageBean));
                        jsonObj.put("title", createMessageBean.options.title);
                        jsonObj.put("subtitle", createMessageBean.options.subtitle);
                        jsonObj.put("body", createMessageBean.content);
                        jsonObj.put("messageType", "click");
                        callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK), jsonObj);
                        LogHelper.info(TAG, "YUEventBus postEvent PUSH_MESSAGE with data : " + jsonObj);
                    } catch (JSONException e) {
                        // If building the object throws, the exception is only logged and the
                        // callback is not run.
                        LogHelper.info(TAG, " exception " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
