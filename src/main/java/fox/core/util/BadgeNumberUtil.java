/*
 * Sets the app icon badge on launchers that listen for this message-update broadcast, naming the
 * app by its launch activity component.
 */
package fox.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标
 */
public class BadgeNumberUtil {
    private final Class TAG = BadgeNumberUtil.class;

    /**
     * 小米桌面: 广播启动页组件和角标数字
     */
    public void setXiaoMiBadge(Context context, String number) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        // With no launch activity there is no component to name, so it logs and sends nothing.
        if (launcher == null) {
            LogHelper.info(TAG, "未找到启动页, 无法设置角标");
            return;
        }
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        // The component is given as package name, a slash, then the full class name.
        intent.putExtra("android.intent.extra.update_application_component_name", launcher.getPackageName() + "/" + launcher.getClassName());
        intent.putExtra("android.intent.extra.update_application_message_text", number);
        context.sendBroadcast(intent);
    }
}
