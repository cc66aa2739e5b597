/*
 * Forwards five method names to the matching static SystemInfo getters and replies with their
 * result as status "0". An exception from any getter is logged and returned as status "2" with its
 * message, so a failing getter still produces a reply.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.SystemInfo;
import fox.core.util.LogHelper;

/**
 * @Description: 设备与应用信息native，交给 jsapi.SystemInfo。
 */
public class SystemInfoNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        try {
            // Method names are compared with case ignored; none of the actions reads params.
            if ("getSystemInfo".equalsIgnoreCase(methodName)) {
                callback.run("0", "OK", SystemInfo.getSystemInfo());
            } else if ("getSystemAppInfo".equalsIgnoreCase(methodName)) {
                callback.run("0", "OK", SystemInfo.getSystemAppInfo());
            } else if ("getUUID".equalsIgnoreCase(methodName)) {
                callback.run("0", "OK", SystemInfo.getUUID());
            } else if ("getMacAddress".equalsIgnoreCase(methodName)) {
                callback.run("0", "OK", SystemInfo.getMacAddress());
            } else if ("getWifiOpenStatus".equalsIgnoreCase(methodName)) {
                callback.run("0", "OK", SystemInfo.getWifiOpenStatus());
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            LogHelper.err(SystemInfoNative.class, "获取系统信息失败:" + e);
            callback.run("2", e.getMessage(), "");
        }
    }
}
