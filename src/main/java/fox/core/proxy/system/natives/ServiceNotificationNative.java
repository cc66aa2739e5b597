/*
 * Reports the app's notification permission and opens its setting. "getNotificationStatus" answers
 * "0" with data "1" when notifications are enabled, and "2" with data "0" when they are not.
 * "jumpNotificationSetting" opens the settings screen.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.utils.NotificationUtils;

/**
 * @Description: 通知权限相关的native <p>
 * <p>
 *
 */
public class ServiceNotificationNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if ("getNotificationStatus".equalsIgnoreCase(methodName)) {
            boolean isEnabled = NotificationUtils.isNotificationEnabled(Platform.getInstance().getContext());
            if(isEnabled){
                callback.run("0","用户通知已打开","1");
            }else {
                callback.run("2","用户通知未打开","0");
            }
        }else if ("jumpNotificationSetting".equalsIgnoreCase(methodName)) {
            NotificationUtils.getInstance().jumpNotificationManager(Platform.getInstance().getContext());
            // Success is reported as soon as the jump call returns; whether the user then changes
            // the setting is not observed.
            callback.run("0","跳转设置成功","1");
        } else {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION,GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),"");
        }

    }
}
