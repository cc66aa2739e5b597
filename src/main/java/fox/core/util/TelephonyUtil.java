/*
 * Reads SIM details through TelephonyManager and turns a null result into "". The number and the
 * IMSI use the Platform application context and return "" on a SecurityException. The operator
 * name uses the caller's context and catches nothing.
 */
package fox.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import fox.core.Platform;

/**
 * SIM卡信息：本机号码、运营商、IMSI。无权限或无SIM卡时为空串。
 */
public class TelephonyUtil {

    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String empty(String value) {
        return value == null ? "" : value;
    }

    public static String getNumber() {
        try {
            // Reading the line number needs phone permissions. When they are missing, the
            // SecurityException is caught and "" is returned.
            return empty(manager(Platform.getInstance().getApplicationContext()).getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOperator(Context context) {
        // Unlike the other two getters, this one has no SecurityException handling.
        return empty(manager(context).getSimOperatorName());
    }

    public static String getIMSI() {
        try {
            return empty(manager(Platform.getInstance().getApplicationContext()).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }
}
