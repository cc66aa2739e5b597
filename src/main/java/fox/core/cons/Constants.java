/*
 * Holds integer codes for network types and maps each code to a short display name.
 */
package fox.core.cons;

/**
 * 公共常量
 */
public class Constants {

    /**
     * 网络类型（NetworkUtil.getNetType 的返回值）
     */
    public static class NetType {
        public static final int NONE = 0;
        public static final int WIFI = 1;
        public static final int NET_2G = 2;
        public static final int NET_3G = 3;
        public static final int NET_4G = 4;
        public static final int NET_5G = 5;
        public static final int MOBILE = 6;

        public static String getNetTypeName(int type) {
            // Codes 1 to 6 get their own names, and any other code, including NONE (0), gives
            // "NONE". For example, 4 gives "4G" and 7 gives "NONE".
            switch (type) {
                case WIFI:
                    return "WIFI";
                case NET_2G:
                    return "2G";
                case NET_3G:
                    return "3G";
                case NET_4G:
                    return "4G";
                case NET_5G:
                    return "5G";
                case MOBILE:
                    return "MOBILE";
                default:
                    return "NONE";
            }
        }
    }
}
