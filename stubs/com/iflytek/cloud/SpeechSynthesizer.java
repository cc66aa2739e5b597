// Stand-in for iflytek MSC's SpeechSynthesizer (com.iflytek.cloud, a cloud speech service): speaks through Android's TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Builds one shared synthesizer over Android TextToSpeech set to Chinese, and only after
 * SpeechUtility.createUtility has run. Text given while the engine is still starting waits in
 * pendingText, and a new startSpeaking first ends the current listener with an interrupted error.
 * Error codes 1 to 3 are this stub's own, and no parameter can be set.
 */
public class SpeechSynthesizer {
    /** 错误码：引擎启动失败、播报被打断、合成失败 */
    static final int ERROR_ENGINE_INIT = 1, ERROR_INTERRUPTED = 2, ERROR_SYNTHESIZE = 3;

    private static SpeechSynthesizer synthesizer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextToSpeech textToSpeech;
    /** null: 引擎启动中 */
    private Integer initCode;
    private String pendingText;
    private SynthesizerListener listener;

    /** 未先调用 SpeechUtility.createUtility 时返回 null */
    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer(context.getApplicationContext(), initListener);
        }
        return synthesizer;
    }

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initCode = status == TextToSpeech.SUCCESS ? 0 : ERROR_ENGINE_INIT;
                if (initCode == 0) {
                    textToSpeech.setLanguage(Locale.CHINA);
                }
                if (initListener != null) {
                    initListener.onInit(initCode);
                }
                if (pendingText != null) {
                    String text = pendingText;
                    pendingText = null;
                    speak(text);
                }
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                post(null);
            }

            @Override
            public void onError(String utteranceId) {
                post(new SpeechError(ERROR_SYNTHESIZE, "语音合成失败"));
            }
        });
    }

    /** 开始播报，打断正在进行的播报；返回0表示已受理 */
    public int startSpeaking(String text, SynthesizerListener synthesizerListener) {
        if (listener != null) {
            finish(new SpeechError(ERROR_INTERRUPTED, "播报被打断"));
        }
        listener = synthesizerListener;
        if (initCode == null) {
            pendingText = text;
            return 0;
        }
        return speak(text);
    }

    private int speak(String text) {
        if (initCode != 0 || textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "iflytek") != TextToSpeech.SUCCESS) {
            finish(new SpeechError(initCode != 0 ? initCode : ERROR_SYNTHESIZE, "语音合成失败"));
            return initCode != 0 ? initCode : ERROR_SYNTHESIZE;
        }
        return 0;
    }

    private void post(final SpeechError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(error);
            }
        });
    }

    private void finish(SpeechError error) {
        SynthesizerListener current = listener;
        listener = null;
        if (current != null) {
            current.onCompleted(error);
        }
    }
}
