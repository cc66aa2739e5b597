/*
 * Reports the active network's kind and this device's IPv4 and WLAN MAC addresses. getNetType and
 * checkWifi share activeInfo; getNetType returns NONE when nothing is connected, WIFI for Wi-Fi,
 * and otherwise groups mobile subtypes into 2G, 3G, 4G or 5G with MOBILE as the fallback.
 * getLocalIP scans network interfaces, and getMacAddress reads wlan0.
 */
package fox.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import fox.core.Platform;
import fox.core.cons.Constants;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态与本机地址
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null, which callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 当前是否为 WIFI 连接
     */
    public static boolean checkWifi() {
        NetworkInfo info = activeInfo(Platform.getInstance().getApplicationContext());
        // isConnected is required, so a Wi-Fi network that is still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网络类型，取值见 Constants.NetType
     */
    public static int getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return Constants.NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constants.NetType.WIFI;
        }
        // Reached only for connected non-Wi-Fi networks; a subtype not listed here, such as
        // NETWORK_TYPE_UNKNOWN, returns MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constants.NetType.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Constants.NetType.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constants.NetType.NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Constants.NetType.NET_5G;
            default:
                return Constants.NetType.MOBILE;
        }
    }

    /**
     * 本机 IPv4 地址（非回环），没有时为空串
     */
    public static String getLocalIP() throws IOException {
        // Returns the first non-loopback IPv4 address in interface order, so with several networks
        // up the result depends on that order.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * WLAN 网卡 MAC 地址，取不到时为 02:00:00:00:00:00
     */
    public static String getMacAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            // getHardwareAddress can return null when the address is not available, which leads to
            // the fallback.
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two uppercase hex digits joined by colons, e.g. bytes 0x0A
                    // and 0x1B give "0A:1B".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (IOException e) {
            LogHelper.err(NetworkUtil.class, e.getMessage());
        }
        // This fixed string is returned when there is no wlan0, no address, or an I/O error.
        return "02:00:00:00:00:00";
    }
}
