/*
 * Runs the root check, logs the result and shows a short warning toast when the device is rooted,
 * then returns the same boolean.
 */
package fox.app.checkroot;

import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.util.ToastUtil;

public class CheckRootManager {

    /**
     * 检测设备是否root，已root时提示用户注意安全风险。
     */
    public static boolean checkDeviceRooted() {
        boolean rooted = PrisonBreakChecker.isRoot();
        LogHelper.info(CheckRootManager.class, "设备root检测结果: " + rooted);
        if (rooted) {
            ToastUtil.showShortToast(Platform.getInstance().getApplicationContext(), "检测到当前设备已root，存在安全风险");
        }
        return rooted;
    }
}
