package tech.belnevex.core.weexsupport.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import cn.lansatec.libproject.OcrActivity;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import fox.core.view.PageHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J19: card OCR as a Weex page calls the module and as the page's OCR call does. The recognizer
 * stand-ins refuse every licence, so the capture screen takes its refused-init path (-701).
 */
@RunWith(RobolectricTestRunner.class)
public class WXLansaTecOCRModuleTest extends PageHarness {

    /** The capture screen that was started; its refused init closes it. */
    private OcrActivity capture() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OcrActivity.class.getName(), intent.getComponent().getClassName());
        OcrActivity screen = Robolectric.buildActivity(OcrActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void madeUpLicenceIsRefusedOnTheCaptureScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXLansaTecOCRModule module = new WXLansaTecOCRModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.setLicence("FAKE-KEY-NOT-ISSUED-0001", "true");
        JSCallback id = new JSCallback();
        module.ocrOpenCamera("{\"flag\":\"front\"}", id);
        capture();
        JSCallback bank = new JSCallback();
        module.ocrBankCardOpenCamera(bank, "");
        capture();
        // the module's refused-init path logs and answers nothing
        assertNull(id.getAnswer());
        assertNull(bank.getAnswer());

        // the page's OCR call: no licence is a parameter error; any licence reaches the same refusal
        assertEquals("2", call("OCR", "ocrBankCard", "{}").getString("status"));
        String callbackId = send(page, "OCR", "ocrIdCard", "{\"flag\":\"back\",\"licence\":\"xyz\"}");
        capture();
        assertFalse(shadow(page).getLastEvaluatedJavascript().contains("'" + callbackId + "'"));
    }
}
