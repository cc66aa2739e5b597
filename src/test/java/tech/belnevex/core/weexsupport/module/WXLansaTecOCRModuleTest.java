package tech.belnevex.core.weexsupport.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import cn.lansatec.libproject.OcrActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The OCR module as a Weex page calls it: camera frames of a card whose QR code holds its fields. */
@RunWith(RobolectricTestRunner.class)
public class WXLansaTecOCRModuleTest {
    private static final int W = 640, H = 480;
    private static final String FRONT = "name=张三\ngender=男\nrace=汉\nbirth=1990-01-02\naddress=北京市东城区景山前街4号\nid=110101199001021234";
    private static final String BACK = "authority=北京市公安局东城分局\nvaliddate1=2020.01.01\nvaliddate2=2040.01.01";
    private static final String BANK = "bank_name=中国银行\ncard_name=长城借记卡\ncard_type=借记卡\ncard_num=6217000010001234567";

    private Application app;
    private WXLansaTecOCRModule module;
    private final JSCallback callback = new JSCallback();
    private OcrActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module = new WXLansaTecOCRModule();
        module.mWXSDKInstance = new WXSDKInstance(app);
        module.setLicence("test-licence", "true");
    }

    /** Draws a white card (with the QR code of text, or blank) on a dark background as an NV21 frame. */
    private static byte[] frame(String text) throws Exception {
        byte[] nv21 = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(nv21, 0, W * H, (byte) 40);
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        for (int y = 114; y < 366; y++) {
            java.util.Arrays.fill(nv21, y * W + 120, y * W + 520, (byte) 235);
        }
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (qr.get(x, y)) nv21[(140 + y) * W + 140 + x] = 20;
                }
            }
        }
        return nv21;
    }

    private void open(String flag) {
        if (flag == null) {
            module.ocrBankCardOpenCamera(callback, "");
        } else {
            module.ocrOpenCamera("{\"flag\":\"" + flag + "\"}", callback);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OcrActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(OcrActivity.class, intent).setup().get();
    }

    private void show(byte[] frame) throws InterruptedException {
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 500 && (Boolean) ReflectionHelpers.getField(activity, "busy"); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject answer() {
        assertEquals(1, callback.getCount());
        JSONObject result = JSON.parseObject((String) callback.getAnswer());
        assertTrue(new File(result.getString("path")).isFile());
        assertFalse(result.getString("base64").isEmpty());
        assertTrue(activity.isFinishing());
        return result;
    }

    @Test
    public void frontSideGivesItsFieldsAfterPoorFramesAreRetried() throws Exception {
        open("front");
        show(new byte[W * H * 3 / 2]);
        show(frame(null));
        show(frame(BACK));
        assertNull(callback.getAnswer());
        show(frame(FRONT));
        JSONObject result = answer();
        assertEquals("张三", result.getString("name"));
        assertEquals("汉", result.getString("nation"));
        assertEquals("1990-01-02", result.getString("birth"));
        assertEquals("北京市东城区景山前街4号", result.getString("address"));
        assertEquals("110101199001021234", result.getString("idNumber"));
        assertTrue(result.getString("path").contains("身份证人像面"));
    }

    @Test
    public void backSideGivesAuthorityAndValidity() throws Exception {
        open("back");
        show(frame(BACK));
        JSONObject result = answer();
        assertEquals("北京市公安局东城分局", result.getString("authority"));
        assertEquals("2020.01.01", result.getString("validdate1"));
        assertEquals("2040.01.01", result.getString("validdate2"));
    }

    @Test
    public void bankCardGivesItsFieldsAndIsSavedUnderTheModulePath() throws Exception {
        open(null);
        show(frame(BANK));
        JSONObject result = answer();
        assertEquals("6217000010001234567", result.getString("cardNum"));
        assertEquals("中国银行", result.getString("bankName"));
        assertEquals("长城借记卡", result.getString("cardName"));
        assertEquals("借记卡", result.getString("cardType"));
        assertTrue(result.getString("path").contains("SaveImage" + File.separator + "银行卡"));
    }

    @Test
    public void onlineCaptureRepliesWithTheCardImage() throws Exception {
        module.cwOcrConfig.onlineRecog(true);
        open("front");
        show(frame(null));
        assertNull(callback.getAnswer());
        show(frame(FRONT));
        JSONObject result = answer();
        assertNull(result.getString("name"));
    }

    @Test
    public void cancelRepliesErrorCodeMinusOne() {
        open(null);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1", JSON.parseObject((String) callback.getAnswer()).getString("errorCode"));
        assertTrue(activity.isFinishing());
    }
}
