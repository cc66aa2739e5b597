/*
 * Drives VoiceNative's speaking action and checks which engine speaks, using Robolectric's
 * TextToSpeech shadow for both the system engine and the iflytek synthesizer. setUp clears both
 * singletons by reflection and reruns SpeechApplication.onCreate, so each test starts with newly
 * built engines. ready fires an engine's init listener with SUCCESS and returns its shadow for
 * inspecting spoken text. Replies land in page, whose last entry holds the status.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.iflytek.cloud.SpeechSynthesizer;
import com.obnozo.iflytek.SpeechApplication;

import fox.core.cons.GlobalCode;
import fox.core.proxy.tts.SystemTTS;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The page's Voice module: VoiceNative → the system TTS (four brands) or iflytek (VoiceInfo), each speaking through TextToSpeech. */
public class VoiceNativeTest extends NativeTestBase {

    /**
     * voiceType is a JSON string nested inside the JSON data, hence the doubly escaped quotes
     * around its android value.
     */
    private static final String IFLYTEK = "{\"content\":\"收款100元\",\"voiceType\":\"{\\\"android\\\":\\\"0\\\"}\"}";
    private static final String SYSTEM = "{\"content\":\"收款200元\",\"voiceType\":\"{\\\"android\\\":\\\"1\\\"}\"}";

    @Before
    public void setUp() {
        // Nulling these static fields makes the onCreate below build new engines, so no engine or
        // ready state carries over between tests.
        ReflectionHelpers.setStaticField(SystemTTS.class, "singleton", null);
        ReflectionHelpers.setStaticField(SpeechSynthesizer.class, "synthesizer", null);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // the app's start-up (SdkInitHelper) starts iflytek and the system TTS
        new SpeechApplication().onCreate(app);
    }

    private static ShadowTextToSpeech ready(TextToSpeech engine) {
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(engine);
    }

    @Test
    public void iflytekSpeaksTheContentAndRepliesWhenDone() throws Exception {
        new VoiceNative().call("speaking", IFLYTEK, page);
        // The engine is readied only after the call, and the content asked for before that is
        // still spoken once init succeeds.
        ShadowTextToSpeech iflytek = ready(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("收款100元", iflytek.getLastSpokenText());
        assertTrue(page.runs.isEmpty());
        // The reply waits for the utterance listener's onDone. It is then posted to the main
        // looper, hence the idle before reading status "0".
        iflytek.getUtteranceProgressListener().onDone("iflytek");
        ShadowLooper.idleMainLooper();
        assertEquals("0", page.last()[0]);
    }

    @Test
    public void systemTtsSpeaksOnTheListedBrandsOnceItsEngineIsReady() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowTextToSpeech system = shadowOf(SystemTTS.getInstance(app).getTextToSpeech());
        // asked before the engine is ready: iflytek speaks it instead of a false success
        new VoiceNative().call("speaking", SYSTEM, page);
        ShadowTextToSpeech iflytek = ready(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(system.getLastSpokenText());
        assertEquals("收款200元", iflytek.getLastSpokenText());
        assertTrue(page.runs.isEmpty());

        // Once the system engine reports SUCCESS, the same request is spoken by it and gets "0" at
        // once, with no onDone needed.
        system.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        new VoiceNative().call("speaking", SYSTEM, page);
        assertEquals("收款200元", system.getLastSpokenText());
        assertEquals("0", page.last()[0]);

        // With a manufacturer and brand not on the list, the request goes to iflytek even though
        // the system engine is ready. The last text was cleared first, so the assertion proves a
        // new utterance.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        iflytek.clearLastSpokenText();
        new VoiceNative().call("speaking", SYSTEM.replace("200", "300"), page);
        assertEquals("收款300元", iflytek.getLastSpokenText());
    }

    @Test
    public void emptyContentIsRefused() throws Exception {
        new VoiceNative().call("speaking", "{\"content\":\"\",\"voiceType\":\"{\\\"android\\\":\\\"0\\\"}\"}", page);
        assertEquals(GlobalCode.Voice.VOICE_MAST_PARAM_EMPTY, page.last()[0]);
    }
}
