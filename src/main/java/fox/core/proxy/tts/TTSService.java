package fox.core.proxy.tts;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;

/**
 * Unbound service. Its start intent carries the text under "speechText", and playback is handed to
 * SystemTTS from mHandler.
 */
public class TTSService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so isReady and getInstance reflect whether a live
     * instance exists.
     */
    private static volatile TTSService mInstance;
    /**
     * Must be set before a start or speak call. While it is null, the queued text is
     * dropped without any callback.
     */
    public volatile static ICallback mCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * The no-argument Handler uses the looper of the creating thread. Each message carries its own
     * text, so two quick requests each speak their own.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String speakText = (String) msg.obj;
            if (!TextUtils.isEmpty(speakText)) {
                if (null != mCallback) {
                    SystemTTS.getInstance(Platform.getInstance().getContext()).playText(speakText, mCallback);
                }
            }
        }
    };

    public static boolean isReady() {
        return mInstance != null;
    }

    /**
     * Throws before onCreate has run or after onDestroy.
     */
    public static TTSService getInstance() {
        if (!isReady()) {
            throw new RuntimeException("TTSService not instantiated yet");
        }
        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            initData(intent);
        } else {
            // -1 is the id that stopSelf() itself uses, so the service stops whatever the latest
            // start id.
            stopSelf(-1);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initData(Intent intent) {
        mHandler.obtainMessage(1999, intent.getStringExtra("speechText")).sendToTarget();
    }

    public void speak(String speakText, String userName) {
        mHandler.obtainMessage(1999, speakText).sendToTarget();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

}
