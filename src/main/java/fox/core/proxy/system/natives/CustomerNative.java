/*
 * Routes customer-service bridge calls by case-insensitive method name and answers each one
 * through the callback. Manual service goes to CustomerInfo. Online service opens
 * WebCustomActivity with a URL taken from the JSON parameter. The callback-service action stores
 * the raw parameter and closes the web view container that was opened. Any exception inside a
 * branch is logged and answered with "2" and its message.
 */
package fox.core.proxy.system.natives;

import android.content.Intent;
import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUExceptionCode;
import fox.core.impl.RealBridgeCallBack;
import fox.core.proxy.WebCustomActivity;
import fox.core.proxy.system.jsapi.CustomerInfo;
import fox.core.util.JsonHelper;
import fox.core.util.PreferencesUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 客服相关native <p>
 *
 */
public class CustomerNative {
    private static Logger logger = LoggerFactory.getLogger(CustomerNative.class);

    public void call(String methodName, String param, ICallback callback) {
        // This check runs before the method name is read, so even an unknown action with an empty
        // parameter gets the parameter-null code.
        if (TextUtils.isEmpty(param)){
            callback.run(YUExceptionCode.YU_ALIYUN_PARAM_NULL.getErrorCode(),YUExceptionCode.YU_ALIYUN_PARAM_NULL.getMessage(),"");
            return;
        }
        try {
            if ("manualService".equalsIgnoreCase(methodName)) {
                CustomerInfo.startService(param, callback);
            } else if ("onlineService".equalsIgnoreCase(methodName)) {
                // A parameter that is not JSON throws here and is answered with "2" by the catch
                // below.
                String tmpUrl = JsonHelper.parser(param).getString("url");
                Intent intent = new Intent(Platform.getInstance().getContext(), WebCustomActivity.class);
                intent.putExtra("tmpUrl", tmpUrl);
                Platform.getInstance().getContext().startActivity(intent);
                callback.run("0","OK","");
            } else if ("zxCallBackService".equalsIgnoreCase(methodName)) {
                PreferencesUtil.getInstance().saveParam("zxCallBackService",param);
                RealBridgeCallBack webViewOpenCallback = (RealBridgeCallBack) Platform.getInstance().getWebViewOpenCallback();
                // The container id comes from the callback that opened the web view; a callback of
                // any other type fails the cast and ends in the catch.
                Platform.getInstance().getWebViewManager().closeWebView(webViewOpenCallback.getContainerId());
                callback.run("0","OK","");
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION,GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),"");
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            logger.error(errorMsg, e);
            callback.run("2", errorMsg, "");
        }
    }
}
