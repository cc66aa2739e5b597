/*
 * Answers fingerprint queries from the bridge. "isSupport" reports whether sensor hardware exists
 * and whether any fingerprint is enrolled. "verify" checks those same two conditions before
 * starting one authentication pass. Authentication results arrive later on the main thread and are
 * turned into at most one callback reply.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 指纹相关的native <p>
 *
 */
public class FingerNative implements INative {
    private final Class TAG = FingerNative.class;

    @Override
    public void call(String methodName, String params, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // This is false when the service is absent, which lets the later short-circuit checks skip
        // calls on a null manager.
        boolean hardware = manager != null && manager.isHardwareDetected();
        if ("isSupport".equalsIgnoreCase(methodName)) {
            JSONObject json = new JSONObject();
            try {
                json.put("support", hardware);
                // Enrolled is only queried when hardware is present, so a device without a sensor
                // reports {"support":false,"enrolled":false}.
                json.put("enrolled", hardware && manager.hasEnrolledFingerprints());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException above is only printed; the reply is still "0" with whatever fields
            // were put before it.
            callback.run("0", "OK", json);
        } else if ("verify".equalsIgnoreCase(methodName)) {
            if (!hardware) {
                callback.run("2", "设备不支持指纹", "");
            } else if (!manager.hasEnrolledFingerprints()) {
                callback.run("2", "未录入指纹", "");
            } else {
                authenticate(manager, callback);
            }
        } else {
            callback.run("2", "unknown action", "");
        }
    }

    /**
     * 验证指纹，只回复一次：成功"0"，不匹配或出错"2"。
     */
    private void authenticate(FingerprintManager manager, final ICallback callback) {
        final CancellationSignal signal = new CancellationSignal();
        // A one-element array lets the anonymous callback flip the flag. It guards against a
        // second reply, for example an error that arrives after the cancel in
        // onAuthenticationFailed.
        final boolean[] answered = {false};
        LogHelper.info(TAG, "开始指纹验证");
        // There is no crypto object and the flags are 0. The handler sends every callback to the
        // main looper, so the flag is read and written on one thread.
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                answer("0", "指纹验证成功");
            }

            @Override
            public void onAuthenticationFailed() {
                // A single non-matching finger ends the session: the signal is cancelled and "2"
                // is answered at once instead of letting the user retry.
                signal.cancel();
                answer("2", "指纹验证失败");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                answer("2", String.valueOf(errString));
            }

            private void answer(String status, String msg) {
                if (!answered[0]) {
                    answered[0] = true;
                    callback.run(status, msg, "");
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

}
