package fox.core.proxy.system.jsapi;

import android.content.Context;

import fox.core.util.NetworkUtil;

public class DeviceInfo {

    /**
     * 当前网络类型，取值见 Constants.NetType
     */
    public static int getCurrentType(Context context) {
        return NetworkUtil.getNetType(context);
    }
}
