package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.proxy.system.INative;

/**
 * @Description: 指纹相关的native <p>
 *
 */
public class FingerNative implements INative {
    private final Class TAG = FingerNative.class;

    @Override
    public void call(String methodName, String params, ICallback callback) {
    }

}
