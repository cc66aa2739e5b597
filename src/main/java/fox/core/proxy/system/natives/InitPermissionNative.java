/*
 * Caches a permission description sent from the bridge. "cachePermission" stores the non-empty raw
 * parameter string in preferences under "permissionContent", replacing any earlier value; any
 * other method is answered with "2" and "unknown action".
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.proxy.system.INative;
import fox.core.util.PreferencesUtil;
import fox.core.util.StringResUtil;

/**
 * @Description: 初始化权限相关的native <p>
 *
 */
public class InitPermissionNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if("cachePermission".equals(methodName)){
            // Empty input is refused with "2", so the cached value is never replaced by nothing.
            if (TextUtils.isEmpty(params)) {
                callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty),"");
                return;
            }
            PreferencesUtil.getInstance().saveParam("permissionContent", params);
            callback.run("0", "OK","");
        }else{
            callback.run("2", "unknown action","");
        }

    }
}
