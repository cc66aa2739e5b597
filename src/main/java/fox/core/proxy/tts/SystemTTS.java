/*
 * Speaks text through the Android TextToSpeech engine, held in one shared instance. The
 * constructor starts the engine, and its init callback sets the Chinese locale and records in
 * isSuccess whether the engine can be used. playText reads the content field of a JSON request and
 * queues it on the engine when isSuccess is set; otherwise it hands the whole request to
 * VoiceInfo. stopSpeak releases a speaking engine and clears the shared instance, so the next
 * getInstance starts a fresh engine.
 */
package fox.core.proxy.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.proxy.system.jsapi.VoiceInfo;
import fox.core.util.JsonHelper;
import fox.core.util.StringResUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemTTS extends UtteranceProgressListener {

    private static SystemTTS singleton;
    private Context mContext;
    private TextToSpeech textToSpeech;
    /**
     * Starts false, so requests made before onInit has reported go to VoiceInfo.
     */
    private boolean isSuccess = false;  // 表示支持,不支持系统TTS则使用讯飞jstts

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static SystemTTS getInstance(Context context) {
        if (singleton == null) {
            synchronized (SystemTTS.class) {
                if (singleton == null) {
                    singleton = new SystemTTS(context);
                }
            }
        }
        return singleton;
    }

    private SystemTTS(Context context) {
        // The application context is kept so that the long-lived singleton does not hold the
        // caller's Activity.
        mContext = context.getApplicationContext();
        this.textToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Missing language data or an unsupported locale leaves isSuccess false, so
                    // playText keeps using VoiceInfo.
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isSuccess = false;
                    } else {
                        textToSpeech.setPitch(1.0f);
                        textToSpeech.setSpeechRate(1.0f);
                        isSuccess = true;
                    }
                } else {
                    isSuccess = false;
                }
            }
        });
    }

    public void playText(String speakText, final ICallback callback) {
        // Stays empty when speakText is not valid JSON or has no content field, and the engine is
        // then given an empty string.
        String content = "";
        try {
            JSONObject params = JsonHelper.parser(speakText);
            content = JsonHelper.getValue(params, "content", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isSuccess) {
            VoiceInfo source = new VoiceInfo();
            // The fallback receives the raw JSON request, not the extracted content.
            source.speaking(speakText, callback);
        } else {
            // After stopSpeak has released the engine, a call on this old instance speaks nothing
            // and never runs the callback.
            if (textToSpeech != null) {
                this.textToSpeech.setOnUtteranceProgressListener(this);
                // QUEUE_ADD appends after any utterance still playing instead of cutting it off.
                this.textToSpeech.speak(content, TextToSpeech.QUEUE_ADD, null, null);
                // Success is reported as soon as the text is queued, before playback ends or
                // fails.
                callback.run("0", StringResUtil.getResString(R.string.iflytek_voice_play_success), "");
            }
        }
    }

    @Override
    public void onStart(String s) {
    }

    @Override
    public void onDone(String s) {
    }

    @Override
    public void onError(String s) {
    }

    /**
     * The engine is shut down and released only if it is speaking at that moment. Once released,
     * the next getInstance builds a new engine.
     */
    public void stopSpeak() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
            singleton = null;
        }
    }

    public boolean getSpeakStatus() {
        return textToSpeech != null && textToSpeech.isSpeaking();
    }

    public TextToSpeech getTextToSpeech() {
        if (textToSpeech != null) {
            return textToSpeech;
        } else {
            return null;
        }
    }
}
