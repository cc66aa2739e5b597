/*
 * Groups the string result codes that are reported back to pages, one nested class per feature.
 * "0" means success and "1" means an event callback. The five-digit codes start with a digit that
 * marks their group: 1 bridge, 2 HTTP, 3 push, 4 share, 6 voice, 7 web view, 8 Madcore, 9
 * location. Groups that define getMsgByCode turn a code into message text taken from string
 * resources. A code from another group, or an unknown code, gives an empty string.
 */
package fox.core.cons;

import fox.core.R;
import fox.core.util.StringResUtil;

/**
 * 原生功能返回码及提示信息（"0" 成功，"1" 事件回调，其余为错误码）
 */
public class GlobalCode {

    /**
     * Looks the text up again on every call through StringResUtil instead of caching it in a
     * constant.
     */
    private static String msg(int resId) {
        return StringResUtil.getResString(resId);
    }

    public static class BridgeCode {
        public static final String BRIDGE_CALL_SUCCESS = "0";
        public static final String BRIDGE_EXCEPTION_ACTION = "10001";

        /**
         * A null code throws NullPointerException, as any Java switch on a String does. Any
         * unlisted code returns "".
         */
        public static String getMsgByCode(String code) {
            switch (code) {
                case BRIDGE_CALL_SUCCESS:
                    return msg(R.string.bridge_call_success);
                case BRIDGE_EXCEPTION_ACTION:
                    return msg(R.string.bridge_exception_action);
                default:
                    return "";
            }
        }
    }

    /**
     * Declares a code only; there is no getMsgByCode lookup for it here.
     */
    public static class HttpCode {
        public static final String HTTP_PARAM_ERROR = "20001";
    }

    public static class Push {
        public static final String PUSH_EVENT_CALLBACK = "1";
        public static final String PUSH_EXCEPTION_PARAMS = "30001";
        public static final String PUSH_EMPTY_EXCEPTION_PARAMS = "30002";
        public static final String PUSH_EXCEPTION_NO_NOTIFICATION = "30003";
        public static final String PUSH_EXCEPTION_ALAIS = "30004";

        /**
         * Maps each of the five push codes to its message. For example, "30002" gives the
         * push_empty_exception_params text, and a share or location code gives "".
         */
        public static String getMsgByCode(String code) {
            switch (code) {
                case PUSH_EVENT_CALLBACK:
                    return msg(R.string.push_event_callback);
                case PUSH_EXCEPTION_PARAMS:
                    return msg(R.string.push_exception_params);
                case PUSH_EMPTY_EXCEPTION_PARAMS:
                    return msg(R.string.push_empty_exception_params);
                case PUSH_EXCEPTION_NO_NOTIFICATION:
                    return msg(R.string.push_exception_no_notification);
                case PUSH_EXCEPTION_ALAIS:
                    return msg(R.string.push_exception_alais);
                default:
                    return "";
            }
        }
    }

    public static class Share {
        /**
         * Has the same value as BridgeCode.BRIDGE_CALL_SUCCESS, but Share.getMsgByCode returns the
         * share_ok text for it. The message for "0" therefore depends on which group is asked.
         */
        public static final String SHARE_OK = "0";
        public static final String SHARE_EXCEPTION_PARAMS = "40001";

        public static String getMsgByCode(String code) {
            switch (code) {
                case SHARE_OK:
                    return msg(R.string.share_ok);
                case SHARE_EXCEPTION_PARAMS:
                    return msg(R.string.share_exception_params);
                default:
                    return "";
            }
        }
    }

    public static class Voice {
        /**
         * A code only, with no message lookup.
         */
        public static final String VOICE_MAST_PARAM_EMPTY = "60001";
    }

    public static class WebViewCode {
        public static final String WEBVIEW_PARAMS_EMPTY = "70001";
        public static final String WEBVIEW_PARAM_EXCEPTION = "70002";
        public static final String WEBVIEW_NO_EXISTS = "70003";

        /**
         * Only these three codes have messages. A null code throws NullPointerException, as in the
         * other lookups.
         */
        public static String getMsgByCode(String code) {
            switch (code) {
                case WEBVIEW_PARAMS_EMPTY:
                    return msg(R.string.webview_params_empty);
                case WEBVIEW_PARAM_EXCEPTION:
                    return msg(R.string.webview_param_exception);
                case WEBVIEW_NO_EXISTS:
                    return msg(R.string.webview_no_exists);
                default:
                    return "";
            }
        }
    }

    public static class Madcore {
        /**
         * A code only, with no message lookup.
         */
        public static final String MADCORE_PARAM_EXCEPTION = "80001";
    }

    public static class Location {
        public static final String LOCATION_EXCEPTION_ERROR = "90001";
        public static final String LOCATION_PARAMS_ERROR = "90002";
        public static final String LOCATION_PERMISSION_IS_NOT_ENABLED = "90003";
        public static final String LOCATION_LISTENING_PARAM_NOT_EMPTY = "90004";
        public static final String LOCATION_LISTENING_IS_NOT_SET = "90005";

        /**
         * Covers all five location codes. For example, "90003" returns the
         * location_permission_is_not_enabled text.
         */
        public static String getMsgByCode(String code) {
            switch (code) {
                case LOCATION_EXCEPTION_ERROR:
                    return msg(R.string.location_exception_error);
                case LOCATION_PARAMS_ERROR:
                    return msg(R.string.location_params_error);
                case LOCATION_PERMISSION_IS_NOT_ENABLED:
                    return msg(R.string.location_permission_is_not_enabled);
                case LOCATION_LISTENING_PARAM_NOT_EMPTY:
                    return msg(R.string.location_listening_param_not_empty);
                case LOCATION_LISTENING_IS_NOT_SET:
                    return msg(R.string.location_listening_is_not_set);
                default:
                    return "";
            }
        }
    }
}
