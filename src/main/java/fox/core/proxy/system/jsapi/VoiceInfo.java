/*
 * Reads the content field from JSON params and speaks it with the iFlytek speech synthesizer,
 * answering through the callback. A clean finish reports "0". A parse failure, a null synthesizer
 * or a synthesis error reports "2", and empty content reports a voice-specific code. The success
 * or error answer comes later from the synthesizer listener, not when speaking returns.
 */
package fox.core.proxy.system.jsapi;

import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;

import org.json.JSONException;

/**
 * 讯飞语音播报：params 的 content 播报完成后回调 "0"，失败回调 "2"
 */
public class VoiceInfo {

    public void speaking(String params, final ICallback callback) {
        String content;
        try {
            // A missing content key defaults to "", which the empty check below turns into the
            // missing-parameter code.
            content = JsonHelper.getValue(JsonHelper.parser(params), "content", "");
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            callback.run(GlobalCode.Voice.VOICE_MAST_PARAM_EMPTY, StringResUtil.getResString(R.string.iflytek_voice_mast_param_empty), "");
            return;
        }
        // onInit only logs its code, and speaking is started right after creation without waiting
        // for it.
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(Platform.getInstance().getApplicationContext(), new InitListener() {
            @Override
            public void onInit(int code) {
                LogHelper.info(VoiceInfo.class, "讯飞语音初始化: " + code);
            }
        });
        if (synthesizer == null) {
            callback.run("2", "讯飞语音未初始化", "");
            return;
        }
        // The start code is only logged. The callback is driven solely by onCompleted, which on
        // error reports the description followed by the numeric code in parentheses.
        int code = synthesizer.startSpeaking(content, new SynthesizerListener() {
            @Override
            public void onCompleted(SpeechError error) {
                if (error == null) {
                    callback.run("0", StringResUtil.getResString(R.string.iflytek_voice_play_success), "");
                } else {
                    callback.run("2", error.getErrorDescription() + "(" + error.getErrorCode() + ")", "");
                }
            }
        });
        LogHelper.info(VoiceInfo.class, "讯飞语音播报: " + code);
    }
}
