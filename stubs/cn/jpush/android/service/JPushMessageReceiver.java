// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (JPush is not served): hands the service's broadcasts to the callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.io.Serializable;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    static final String EXTRA_KIND = "cn.jpush.standin.KIND";
    static final String EXTRA_DATA = "cn.jpush.standin.DATA";

    /**
     * Only six event kinds are dispatched here. So onCommandResult, onTagOperatorResult,
     * onCheckTagOperatorResult, onNotifyMessageDismiss, onMultiActionClicked,
     * onMobileNumberOperatorResult and onNotificationSettingsCheck are never called by this stub,
     * while the JPush service does call them for their events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Serializable data = intent.getSerializableExtra(EXTRA_DATA);
        if ("message".equals(kind)) {
            onMessage(context, (CustomMessage) data);
        } else if ("arrived".equals(kind)) {
            onNotifyMessageArrived(context, (NotificationMessage) data);
        } else if ("opened".equals(kind)) {
            onNotifyMessageOpened(context, (NotificationMessage) data);
        } else if ("alias".equals(kind)) {
            onAliasOperatorResult(context, (JPushMessage) data);
        } else if ("register".equals(kind)) {
            onRegister(context, (String) data);
        } else if ("connected".equals(kind)) {
            onConnected(context, (Boolean) data);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
