/*
 * Returns the device model string reported by android.os.Build.
 */
package cn.lansatec.util;

import android.os.Build;

public class DeviceUtil {

    /**
     * 设备型号，如 ATH-AL00
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
