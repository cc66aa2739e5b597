/*
 * Handles only startAliveCheck. It passes params and callback to
 * WeexModuleCallback.startWithLicence, whose action builds a fresh face module bound to the
 * supplied instance, applies the licence from params and starts the liveness check with liveCount,
 * using reply as the result callback.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.proxy.system.INative;

import tech.belnevex.core.weexsupport.module.WXLansaTecFaceModule;

/**
 * @Description: 人脸活体native：startAliveCheck {liveCount, licence} 走与人脸 Weex 模块相同的活体流程和回复。
 */
public class FaceNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if (!"startAliveCheck".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        WeexModuleCallback.startWithLicence(params, callback, (instance, json, reply) -> {
            WXLansaTecFaceModule module = new WXLansaTecFaceModule();
            module.mWXSDKInstance = instance;
            module.setLicence(json.optString("licence"));
            module.startAliveCheckWithLiveCount(json.optString("liveCount"), reply);
        });
    }
}
