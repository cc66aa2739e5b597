/*
 * Returns a stable device id: a value already saved in preferences if there is one, else
 * ANDROID_ID, else a random UUID without hyphens (32 hex characters).
 */
package fox.core.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识：ANDROID_ID，取不到时生成并保存一个 UUID
 */
public class DeviceIdGenerator {

    private static final String KEY_DEVICE_ID = "deviceId";

    public static String readDeviceId(Context context) {
        PreferencesUtil preferences = PreferencesUtil.getInstance().init(context);
        String deviceId = (String) preferences.getParam(KEY_DEVICE_ID, "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        // Whichever id is chosen is saved, so later calls return the same value from preferences.
        preferences.saveParam(KEY_DEVICE_ID, deviceId);
        return deviceId;
    }
}
