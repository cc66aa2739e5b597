/*
 * Sends native results back into one YuWebView, identified by the view's own id. executeJs moves
 * work to the UI thread, and execute then builds a call of the form fn('callbackId', payload) and
 * evaluates it. fn is the given method when it contains "window", and otherwise the page-side
 * dispatcher window.__FOX_NATIVE_EVAL__. The debug resource decides whether debug logs show the
 * whole script or only the method.
 */
package fox.core.view;

import com.torlario.mobile.webview.R;

import fox.core.IWebViewBridge;
import fox.core.Platform;
import fox.core.UIEventExecutor;
import fox.core.bridge.BridgeExecuteJsParam;
import fox.core.util.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YUWebViewBridge implements IWebViewBridge {
    private static Logger logger = LoggerFactory.getLogger(YUWebViewBridge.class);
    private Class TAG = YUWebViewBridge.class;

    private final String bridgeId;
    private boolean debug = true;
    private YuWebView webView;

    public YUWebViewBridge(YuWebView webView) {
        this.webView = webView;
        // Any case of "true" in the debug string resource turns on full-script debug logging.
        debug = "true".equalsIgnoreCase(webView.getResources().getString(R.string.debug));
        bridgeId = webView.getWebViewId();
    }

    public String getBridgeId(){
        return bridgeId;
    }

    private void executeFox(String method, Object[] params) {
        StringBuilder jsString = new StringBuilder();
        jsString.append(getCallbackMethod(method));
        jsString.append("(");

        // Renders each argument in turn: strings single-quoted after escaping by format, null as a
        // bare null, and other values through toString, all separated by commas.
        if (params == null || params.length == 0) {
            jsString.append(")");
        } else {
            String paramTemp;
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    jsString.append(params[i]);
                } else if (params[i] instanceof String) {
                    paramTemp = format((String) params[i]);
                    jsString.append("'");
                    jsString.append(paramTemp);
                    jsString.append("'");
                } else if (params[i].getClass() == char.class) {
                    jsString.append("'");
                    jsString.append(params[i]);
                    jsString.append("'");
                } else {
                    jsString.append(params[i]);
                }
                if (i < params.length - 1) {
                    jsString.append(",");
                }
            }
            jsString.append(")");
        }

        String js = jsString.toString();
        // Full scripts are logged only when the debug resource is on; otherwise only the method
        // name is logged.
        if (logger.isDebugEnabled()) {
            StringBuilder log = new StringBuilder();
            if (debug) {
                log.append("回调JS:");
                log.append(js);
            } else {
                log.append("回调JS:");
                log.append(method);
            }
            logger.debug(log.toString());
        }
        webView.evaluateJavascript(js, null);
    }

    /**
     * Example: method "cb_1" gives window.__FOX_NATIVE_EVAL__('cb_1',<param.toJsString()>); a null
     * param gives window.__FOX_NATIVE_EVAL__() with no callback id.
     */
    private void execute(String method, BridgeExecuteJsParam param) {
        StringBuilder jsString = new StringBuilder();
        jsString.append(getCallbackMethod(method));
        jsString.append("(");
        if (param == null) {
            jsString.append(")");
        } else {
            // The method string is also passed as the callback id argument, even when it is itself
            // a window function.
            handleCallbackIdParam(jsString, method);
            jsString.append(param.toJsString());
            jsString.append(")");
        }
        String js = jsString.toString();
        LogHelper.info(TAG, "回调JS================:" + js);

        if (logger.isDebugEnabled()) {
            StringBuilder log = new StringBuilder();
            if (debug) {
                log.append("回调JS:");
                log.append(js);
            } else {
                log.append("回调JS:");
                log.append(method);
            }
            logger.debug(log.toString());
        }
        webView.evaluateJavascript(js, null);
    }

    @Override
    public void executeJs(String method, final BridgeExecuteJsParam param) {
        UIEventExecutor uiEventExecutor = Platform.getInstance().getUIEventExecutor();
        // WebView calls must run on the UI thread, so off-thread calls are queued through the UI
        // executor.
        if (uiEventExecutor.isUIThread()) {
            execute(method, param);
        } else {
            uiEventExecutor.run(new Runnable() {
                @Override
                public void run() {
                    execute(method, param);
                }
            });
        }
    }


    private String getCallbackMethod(String method) {

        // contains matches anywhere, so "window.onResult" is called directly, while a plain id
        // such as "cb_1" goes to the default dispatcher.
        if (method != null && method.contains("window")) {
            return method;
        }

        return "window.__FOX_NATIVE_EVAL__";

    }

    /**
     * Quotes the method as a JavaScript string literal and escapes single quotes, so ab'c becomes
     * 'ab\'c'; a null method becomes 'null'.
     */
    private void handleCallbackIdParam(StringBuilder jsString, String method) {
        String callbackId = String.valueOf(method);
        if (callbackId.contains("'")) {
            callbackId = callbackId.replaceAll("'", "\\\\\'");

        }
        jsString.append("'");
        jsString.append(callbackId);
        jsString.append("'");
        jsString.append(",");
    }

    private boolean isNullMethod(String method) {
        if (method == null) {
            return true;
        }
        method = method.trim();
        method = method.toLowerCase();
        if (method.length() == 0) {
            return true;
        }
        if (method.equals("undefined")) {
            return true;
        }
        return false;
    }

    /**
     * Puts a backslash before each single quote that is not already escaped, e.g. it's becomes
     * it\'s. The search then resumes two characters on so that it skips the quote it just escaped.
     */
    private String format(String text) {
        int i = 0;
        int index = 0;

        do {
            index = text.indexOf("'", i);
            if (index != -1) {
                if (index - 1 >= 0) {
                    char previous = text.charAt(index - 1);
                    if (previous != '\\') {
                        text = text.substring(0, index) + "\\" + text.substring(index);
                        i = index + 2;
                    } else {
                        i = index + 1;
                    }
                }
            }
        } while (index != -1 && (i < text.length()));

        return text;
    }

}
