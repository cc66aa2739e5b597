/*
 * Forwards location requests to the GetLocation singleton. The three-argument bridge method does
 * nothing. All work happens in the overload that also takes an extra string, which is passed on to
 * start requests.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.proxy.utils.GetLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 位置服务相关native <p>
 *
 */
public class LocationNative implements INative {
    private static Logger logger = LoggerFactory.getLogger(LocationNative.class);

    /**
     * This overload runs no callback and no action.
     */
    @Override
    public void call(String methodName, String params, ICallback callback) {}

    public void call(String methodName, String params, String extra, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        // A missing parameter becomes an empty JSON object, so GetLocation always receives a JSON
        // string.
        if(TextUtils.isEmpty(params)){
            params = "{}";
        }
        if("watchPosition".equalsIgnoreCase(methodName)){
            // watchPosition and getCurrentPosition differ only in the boolean passed: false here,
            // and true for the current-position request.
            GetLocation.getInstance().startLocation(context, params,false,extra,callback);
        }else if("clearWatch".equalsIgnoreCase(methodName)){
            GetLocation.getInstance().stopLocation(params,callback);
        }else if("clearWatchAll".equalsIgnoreCase(methodName)){
            GetLocation.getInstance().stopAllLocation(callback);
        }else if("getCurrentPosition".equalsIgnoreCase(methodName)){
            // Logs the parameters at error level under the "LocationNative" tag.
            Log.e("LocationNative", "传回来的参数: "+params);
            GetLocation.getInstance().startLocation(context, params,true,extra,callback);
        } else {
            // 异常信息
            callback.run("2", "unknown action", "");
        }

    }
}
