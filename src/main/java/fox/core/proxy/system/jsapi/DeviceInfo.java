/*
 * Returns the current network type as a Constants.NetType code by delegating to NetworkUtil.
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;

import fox.core.util.NetworkUtil;

/**
 * 设备信息：当前联网方式（与 NetworkUtil.getNetType 相同）。
 */
public class DeviceInfo {

    public static int getCurrentType(Context context) {
        return NetworkUtil.getNetType(context);
    }
}
