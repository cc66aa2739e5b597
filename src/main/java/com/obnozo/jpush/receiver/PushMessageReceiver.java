/*
 * Receives JPush callbacks and turns custom messages and opened notifications into MessageObject
 * JSON delivered to PUSH_MESSAGE listeners on YUEventBus, with messageType "receive" for arrivals
 * and "click" for opens. onMessage also queues two background tasks: one reports the registration
 * ID as a tracking event once an app id appears in ConfigPreference, the other checks whether a
 * PUSH_MESSAGE listener exists and parses the message extra. Two private one-second timers can
 * replay the newest entry buffered by MessageHelper and then clear that buffer. Tag, alias,
 * tag-check and mobile number results go to TagAliasOperatorHelper before the superclass runs; the
 * remaining callbacks log, and notification arrival also sets a Xiaomi badge.
 */
package com.obnozo.jpush.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnozo.jpush.MessageHelper;
import com.obnozo.jpush.TagAliasOperatorHelper;
import com.obnozo.jpush.bean.MessageObject;
import com.obnozo.trace.EventTrack;

import de.greenrobot.event.EventBus;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BadgeNumberUtil;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.GsonHelper;
import fox.core.util.JSONUtil;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    /**
     * Tag for most log lines here; a few lines use "DEV" instead.
     */
    private static final String TAG = "example-PushMessageReceiver";
    /**
     * Timer used by sendCustMsg; assigned when it starts and set back to null in its onFinish.
     */
    CountDownTimer countDownTimer;
    /**
     * Timer used by sendNotificationMsg, with the same lifecycle as countDownTimer.
     */
    CountDownTimer notificationTimer;

    /**
     * Reset to false when the custom message timer finishes.
     */
    private boolean isStart = false; // 发送消息是否开启

    /**
     * Notification counterpart of isStart, reset when notificationTimer finishes.
     */
    private boolean isNotification = false;

    @Override
    public void onMessage(Context context, final CustomMessage customMessage) {
        LogHelper.info(TAG, "[onMessage] " + customMessage);

        // Reads the current registration ID from the SDK so each custom message also triggers a
        // cid-receive report.
        eventPushCidReceive(JPushInterface.getRegistrationID(context));
        eventPushDiscover(customMessage);

        // The listener runs when YUEventBus dispatches the event and serializes a MessageObject
        // for the callback; body and title are taken straight from the message.
        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject object, ICallback callback) {
                MessageObject messageObject = new MessageObject();
                messageObject.body = customMessage.message;

                // 解析messageData
                if (!TextUtils.isEmpty(customMessage.extra)) {
                    // Extra is parsed into a JSON object only when non-empty; otherwise
                    // messageData keeps its default value.
                    messageObject.messageData = GsonHelper.toJsonObject(customMessage.extra, JsonObject.class);
                }
                messageObject.title = customMessage.title;
                // "receive" marks an arrival; onNotifyMessageOpened uses "click" for the same
                // event type.
                messageObject.messageType = "receive";
                messageObject.messageId = customMessage.messageId;
                // Hands the PUSH_EVENT_CALLBACK code, its message text and the MessageObject JSON
                // to the event's callback.
                callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK), GsonHelper.toJsonString(messageObject));
                Log.e("MyService", "object数据: " + GsonHelper.toJsonString(messageObject));
               LogHelper.info("DEV", "onMessage  ==true");
            }
        });
    }

    /**
     * After one second forwards only the newest buffered custom message as a receive event, then
     * the handler clears the buffer, so older buffered messages are not delivered.
     */
    private void sendCustMsg(Context context) {
        // Duration and tick interval are both 1000 ms, so onTick does nothing and the work happens
        // once in onFinish.
        countDownTimer = new CountDownTimer(1000l, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (MessageHelper.getInstance().getCustMsgListSize() > 0) {
                    // Captured as final so the listener uses this copy even if the buffer changes
                    // before it runs.
                    final CustomMessage mCustomMessage = MessageHelper.getInstance().getLastCustMessage();

                    YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
                        @Override
                        public void onEventHandler(EventObject object, ICallback callback) {
                            MessageObject messageObject = new MessageObject();
                            messageObject.body = mCustomMessage.message;

                            // 解析messageData
                            if (!TextUtils.isEmpty(mCustomMessage.extra)) {
                                messageObject.messageData = GsonHelper.toJsonObject(mCustomMessage.extra, JsonObject.class);
                            }
                            messageObject.title = mCustomMessage.title;
                            messageObject.messageType = "receive";
                            messageObject.messageId = mCustomMessage.messageId;
                            callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK), GsonHelper.toJsonString(messageObject));
                            // Clears the whole buffer, dropping every earlier message along with
                            // the one just delivered.
                            Platform.msgList.clear();
                        }
                    });
                }
                // Runs whether or not a message was sent, so the flag and the timer field are
                // reset even when the buffer is empty.
                isStart = false;
                this.cancel();
                if (countDownTimer != null) {
                    countDownTimer = null;
                }
            }
        };
        countDownTimer.start();
    }

    @Override//已读事件
    public void onNotifyMessageOpened(Context context, final NotificationMessage message) {
        LogHelper.info(TAG, "[onNotifyMessageOpened] " + message);
        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject object, ICallback callback) {
                MessageObject messageObject = new MessageObject();
                messageObject.body = message.notificationContent;
                // 解析messageData
                if (!TextUtils.isEmpty(message.notificationExtras)) {
                    messageObject.messageData = GsonHelper.toJsonObject(message.notificationExtras, JsonObject.class);
                }
                messageObject.title = message.notificationTitle;
                messageObject.messageType = "click";
                messageObject.messageId = message.msgId;
                callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK), GsonHelper.toJsonString(messageObject));
            }
        });
        // Also posts the plain string "click" on the greenrobot EventBus for subscribers of String
        // events.
        EventBus.getDefault().post("click");
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogHelper.info(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        // JPush stores the tapped button's extra under this key; a missing value ends the method
        // after logging.
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        if (null == nActionExtra) {
            LogHelper.info(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra.equals("my_extra1")) {
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            // Any other value, including an empty string, ends here and is only logged.
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }


    }

    /**
     * 通知收到（不点击不消失 收到通知）
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        LogHelper.info(TAG, "[onNotifyMessageArrived] " + message);
        // Only when the manufacturer is Xiaomi, ignoring case, is the badge set to the fixed value
        // "2" through BadgeNumberUtil; on other devices the arrival is only logged.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeNumberUtil numberUtil = new BadgeNumberUtil();
            numberUtil.setXiaoMiBadge(context, "2");
        }
        LogHelper.info("DEV", "onNotifyMessageArrived" + message);
    }

    /**
     * Notification version of sendCustMsg: after one second forwards the newest buffered
     * notification as a receive event, then clears the notification buffer and resets
     * isNotification.
     */
    private void sendNotificationMsg(Context context) {
        notificationTimer = new CountDownTimer(1000l, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (MessageHelper.getInstance().getNotifiMsgListSize() > 0) {
                    final NotificationMessage notificationMessage = MessageHelper.getInstance().getLastNotificationMessage();

                    YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
                        @Override
                        public void onEventHandler(EventObject object, ICallback callback) {
                            MessageObject messageObject = new MessageObject();
                            messageObject.body = notificationMessage.notificationContent;
                            // 解析messageData
                            if (!TextUtils.isEmpty(notificationMessage.notificationExtras)) {
                                messageObject.messageData = GsonHelper.toJsonObject(notificationMessage.notificationExtras, JsonObject.class);
                            }
                            messageObject.title = notificationMessage.notificationTitle;
                            messageObject.messageType = "receive";
                            messageObject.messageId = notificationMessage.msgId;
                            callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK), GsonHelper.toJsonString(messageObject));
                            // As with custom messages, every buffered notification is dropped once
                            // the last one is handled.
                            Platform.notificationMsgList.clear();
                        }
                    });
                }
                isNotification = false;
                this.cancel();
                if (notificationTimer != null) {
                    notificationTimer = null;
                }
            }
        };
        notificationTimer.start();
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogHelper.info(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogHelper.info(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogHelper.info(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogHelper.info(TAG, "[onCommandResult] " + new Gson().toJson(cmdMessage));
       LogHelper.info("DEV", "onCommandResult="+cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogHelper.info(TAG, "[onTagOperatorResult] " + new Gson().toJson(jPushMessage));
        // The helper sees the result before the superclass; the tag-check, alias and mobile number
        // callbacks below keep the same order.
        TagAliasOperatorHelper.Companion.getInstance().onTagOperatorResult(context, jPushMessage);

        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogHelper.info(TAG, "[onCheckTagOperatorResult] " + new Gson().toJson(jPushMessage));
        TagAliasOperatorHelper.Companion.getInstance().onCheckTagOperatorResult(context, jPushMessage);

        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogHelper.info(TAG, "[onAliasOperatorResult] " + new Gson().toJson(jPushMessage));
        TagAliasOperatorHelper.Companion.getInstance().onAliasOperatorResult(context, jPushMessage);

        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        LogHelper.info(TAG, "[onMobileNumberOperatorResult] " + new Gson().toJson(jPushMessage));
        TagAliasOperatorHelper.Companion.getInstance().onMobileNumberOperatorResult(context, jPushMessage);

        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Here super runs before logging, unlike the operator callbacks above.
        super.onNotificationSettingsCheck(context, isOn, source);
        LogHelper.info(TAG, "[onNotificationSettingsCheck] " + "isOn:" + isOn + ",source:" + source);
    }

    /**
     * 推送的cid
     */
    private void eventPushCidReceive(String cid) {
        // Builds a cid-receive tracking event with the OS type, the stored device ID and the
        // registration ID under the key clintId, then reports it from a worker thread.
        LogHelper.info(TAG, " 收到推送token打点-eventPushCidReceive()--cid=" + cid);
        Context context = Platform.getInstance().getApplicationContext();

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId", "cid-receive");
        final JsonObject properties = new JsonObject();
        // properties is attached before it is filled; Gson's JsonObject keeps the reference, so
        // keys added later, including appId on the worker thread, still appear in jsonObject.
        jsonObject.add("properties", properties);
        properties.addProperty("ostype", "Android");
        String deviceId = DeviceIdGenerator.readDeviceId(context);
        properties.addProperty("deviceId", deviceId);
        properties.addProperty("clintId", cid);
        // Runs on YuExecutors under the name eventJPushCidReceive, so the polling below does not
        // block the receiver callback.
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 等待 appId 写入配置后再上报
                String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
                // Polls once a second with no limit; an interrupt is swallowed and the loop keeps
                // waiting, so the task ends only after appId_ebank becomes non-empty.
                while (TextUtils.isEmpty(appId)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    appId = ConfigPreference.getInstance().getString("appId_ebank", "");
                }
                properties.addProperty("appId", appId);
                EventTrack.track(jsonObject.toString(), true);
            }
        }, "eventJPushCidReceive");
    }

    /**
     * 推送打点
     */
    private void eventPushDiscover(final CustomMessage customMessage) {
        // On a worker thread, asks YUEventBus.discover about PUSH_MESSAGE; only when that returns
        // false is the extra parsed to read its type field.
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean discover = YUEventBus.getInstance().discover(YUEventType.PUSH_MESSAGE);
                if (!discover) {
                    String content = customMessage.message;
                    try {
                        // Extra that is not valid JSON raises JSONException, which is caught below
                        // and only logged.
                        JSONObject extra = new JSONObject(customMessage.extra);
                        String type = JSONUtil.getString(extra, "type");
                        if ("YB".equals(type)) {
                        }

                    } catch (JSONException e) {
                        LogHelper.info(TAG, "[eventPushDiscover] 数据格式错误");
                    }
                }
            }
        }, "eventPushDiscover");
    }

    /**
     * 获取过期时间
     */
    private long getPayTime(String extra) {
        // Returns the extra's payTime minus the current time in milliseconds: positive while that
        // time is ahead, negative once it has passed.
        long payTimeMill = 0L;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String payTime = JsonHelper.getValue(jsonObject, "payTime", "");
            // payTime must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
            // zone; an empty or missing value skips parsing.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!TextUtils.isEmpty(payTime)) {
                Date date = format.parse(payTime);
                if (date != null) {
                    payTimeMill = date.getTime();
                }
            }
        } catch (JSONException | ParseException e) {
            // On malformed JSON or an unparseable date payTimeMill stays 0, so the method returns
            // the current time negated, a large negative number.
            e.printStackTrace();
        }
        Long startTime = Long.parseLong(String.valueOf(PreferencesUtil.getInstance().getParam("appStartTime", "")));
        return payTimeMill - System.currentTimeMillis();
    }

    private void processCustomMessage(Context context, CustomMessage customMessage) {


    }
}
