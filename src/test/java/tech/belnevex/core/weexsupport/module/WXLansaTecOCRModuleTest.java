package tech.belnevex.core.weexsupport.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import cn.lansatec.IdCardInfo2;
import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.OcrActivity;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;

import com.alibaba.fastjson.JSON;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import fox.core.view.PageHarness;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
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

    /** The module as a Weex page sets it up, camera and storage granted, saving images. */
    private WXLansaTecOCRModule module() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXLansaTecOCRModule module = new WXLansaTecOCRModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.setLicence("FAKE-KEY-NOT-ISSUED-0001", "true");
        return module;
    }

    @Test
    public void madeUpLicenceIsRefusedOnTheCaptureScreen() throws Exception {
        WXLansaTecOCRModule module = module();
        JSCallback id = new JSCallback();
        module.ocrOpenCamera("{\"flag\":\"front\"}", id);
        capture();
        JSCallback bank = new JSCallback();
        module.ocrBankCardOpenCamera(bank, "");
        assertTrue(Builder.getCwOcrConfig().getSaveRecogImage().contains("SaveImage" + File.separator + "银行卡"));
        capture();
        // the refused init answers each caller with its error code
        assertEquals("-701", JSON.parseObject((String) id.getAnswer()).getString("errorCode"));
        assertEquals("-701", JSON.parseObject((String) bank.getAnswer()).getString("errorCode"));

        // the page's OCR call: no licence is a parameter error; any licence reaches the same refusal
        assertEquals("2", call("OCR", "ocrBankCard", "{}").getString("status"));
        String callbackId = send(page, "OCR", "ocrIdCard", "{\"flag\":\"back\",\"licence\":\"xyz\"}");
        capture();
        assertTrue(awaitJs(page, callbackId).contains("-701"));
    }

    @Test
    public void idCardFieldsReachThePageButNotTheLog() {
        JSCallback id = new JSCallback();
        module().ocrOpenCamera("{\"flag\":\"front\"}", id);
        // the portrait side as the recognizer hands it over
        IdCardInfo2 card = new IdCardInfo2();
        card.name = "张三";
        card.id = "110101199001021234";
        card.address = "北京市东城区景山前街4号";
        Builder.getCwOcrConfig().getIdCardOcrResultCallback().onIDCardOcrDetFinished(new IdCardInfo(card, 0), "none.jpg");
        assertEquals(card.id, JSON.parseObject((String) id.getAnswer()).getString("idNumber"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(card.id) || item.msg.contains(card.name) || item.msg.contains(card.address));
        }
    }
}
