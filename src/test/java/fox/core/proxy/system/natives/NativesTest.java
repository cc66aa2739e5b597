/*
 * Drives the natives through PageHarness the way the page calls them: by class name, action and a
 * JSON data string. Each test checks the reply's status, message or payload, and also the Android
 * side effect, such as a started intent, a window flag, a dialog or a stored value. `call` is used
 * where the reply comes back inline. `send` and `await` split a request from its reply, so the
 * test can click a dialog, post an event or feed a relayed result in between. Status "0" is
 * asserted for success and "2" for missing or invalid input. Natives that open system screens are
 * answered through `answer`.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlario.mobile.storage.StorageFactory;
import com.torlario.mobile.storage.StorageFactory.LocalStorage;

import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.proxy.utils.ScreenOffUtils;
import fox.core.util.ProxyResultActivity;
import fox.core.view.PageHarness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J15: the modules whose natives were missing, as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class NativesTest extends PageHarness {

    /**
     * Returns only the reply's status string; getString throws JSONException if the reply has no
     * status.
     */
    private String status(String classname, String action, String data) throws Exception {
        return call(classname, action, data).getString("status");
    }

    @Test
    public void eventListenerDeliversEventsUntilRemoved() throws Exception {
        // The first reply, with status 0, confirms the registration. The request id stays open, so
        // later events are answered on the same id.
        String id = send(page, "EventListener", "addEventListener", "{\"eventName\":\"foreground\"}");
        assertEquals("0", await(id).getString("status"));
        // Posting the foreground event runs the listener, whose callback answers status 1. The
        // second await on the same id therefore sees "1".
        YUEventBus.getInstance().postEvent(YUEventType.FOREG_ROUND, (eo, cb) -> cb.run("1", "OK", ""));
        assertEquals("1", await(id).getString("status"));
        assertEquals("0", status("EventListener", "removeEventListener", "{\"eventName\":\"foreground\"}"));
        // After removal the bus no longer reports a listener for the foreground event.
        assertFalse(YUEventBus.getInstance().discover(YUEventType.FOREG_ROUND));
        // Without eventName the add answers status 2.
        assertEquals("2", status("EventListener", "addEventListener", "{}"));
    }

    @Test
    public void fileAndFileOperatorWorkUnderTheAppRoot() throws Exception {
        assertEquals("0", status("File", "writeFile", "{\"path\":\"notes/a.txt\",\"content\":\"你好\"}"));
        // File and FileOperator resolve the same relative path, so this append lands after the
        // text File wrote: 你好 plus ! reads back as 你好!.
        assertEquals("0", status("FileOperator", "writeFile", "{\"path\":\"notes/a.txt\",\"content\":\"!\",\"append\":true}"));
        assertEquals("你好!", call("FileOperator", "readFile", "{\"path\":\"notes/a.txt\"}").getJSONObject("payload").getString("content"));
        assertTrue(call("File", "deleteFile", "{\"path\":\"notes/a.txt\"}").getJSONObject("payload").getBoolean("result"));
        assertFalse(call("File", "exists", "{\"path\":\"notes/a.txt\"}").getJSONObject("payload").getBoolean("exists"));
        // Reading the deleted file and writing without a path both answer status 2.
        assertEquals("2", status("File", "readFile", "{\"path\":\"notes/a.txt\"}"));
        assertEquals("2", status("File", "writeFile", "{\"content\":\"x\"}"));
    }

    @Test
    public void storageKeepsItemsWhereTheUpgradeReadsThem() throws Exception {
        // Reads the local storage directly, so the test sees what setItem stored outside the
        // Storage module.
        LocalStorage storage = StorageFactory.getInstance().getLocalStorage();
        // The value is itself JSON text, so it is escaped twice: once for the Java string and once
        // inside the data JSON. It must come back exactly as {"shopNo":7}.
        assertEquals("0", status("Storage", "setItem", "{\"key\":\"loginStatus\",\"value\":\"{\\\"shopNo\\\":7}\"}"));
        assertEquals("{\"shopNo\":7}", storage.get("loginStatus"));
        assertEquals("{\"shopNo\":7}", call("Storage", "getItem", "{\"key\":\"loginStatus\"}").getJSONObject("payload").getString("value"));
        assertEquals("0", status("Storage", "removeItem", "{\"key\":\"loginStatus\"}"));
        assertNull(storage.get("loginStatus"));
        assertEquals("0", status("Storage", "setItem", "{\"key\":\"a\",\"value\":\"1\"}"));
        // clear takes null data and must still remove key a, which was set just before.
        assertEquals("0", status("Storage", "clear", null));
        assertNull(storage.get("a"));
        // A setItem without value answers status 2.
        assertEquals("2", status("Storage", "setItem", "{\"key\":\"a\"}"));
    }

    @Test
    public void pastBoardKeyboardPlatformAndScreen() throws Exception {
        assertEquals("0", status("PastBoard", "setString", "{\"content\":\"abc\"}"));
        assertEquals("abc", call("PastBoard", "getString", null).getJSONObject("payload").getString("content"));
        // setString without content answers status 2.
        assertEquals("2", status("PastBoard", "setString", "{}"));

        // The soft-input state is read from the shadow of the activity's input method manager,
        // which records show and hide requests.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertEquals("0", status("Keyboard", "show", null));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals("0", status("Keyboard", "hide", null));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        JSONObject version = call("Platform", "getVersion", null).getJSONObject("payload");
        assertEquals("1.0.0", version.getString("versionName"));
        assertEquals("android", version.getString("platform"));

        // Brightness 0.5 must reach the window's attributes, and getBrightness reads the same 0.5
        // back.
        assertEquals("0", status("Screen", "setBrightness", "{\"value\":0.5}"));
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(0.5, call("Screen", "getBrightness", null).getJSONObject("payload").getDouble("value"), 0.001);
        assertEquals("0", status("Screen", "keepScreenOn", "{\"on\":true}"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A brightness of 2 answers status 2, as does keepScreenOn without on.
        assertEquals("2", status("Screen", "setBrightness", "{\"value\":2}"));
        assertEquals("2", status("Screen", "keepScreenOn", "{}"));

        // exitApp runs last because it finishes the harness activity.
        assertEquals("0", status("Platform", "exitApp", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telephonyAndApplicationOpenOtherApps() throws Exception {
        assertEquals("0", status("Telephony", "call", "{\"phoneNumber\":\"10086\"}"));
        // getNextStartedActivity pops each started intent, so the sms check below reads its own
        // intent and not the dial one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
        assertEquals("0", status("Telephony", "sms", "{\"phoneNumber\":\"10086\",\"content\":\"查询\"}"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:10086", intent.getDataString());
        assertEquals("查询", intent.getStringExtra("sms_body"));
        assertEquals("2", status("Telephony", "call", "{}"));

        assertEquals(activity.getPackageName(), call("Application", "getAppInfo", null).getJSONObject("payload").getString("packageName"));
        // A package that is not installed answers the message 应用未安装.
        assertEquals("应用未安装", call("Application", "openApp", "{\"packageName\":\"com.other.app\"}").getString("message"));
        // With url in place of packageName, the URL is started as the intent's data.
        assertEquals("0", status("Application", "openApp", "{\"url\":\"https://127.0.0.1/x\"}"));
        assertEquals(Uri.parse("https://127.0.0.1/x"), shadowOf(activity).getNextStartedActivity().getData());
        // With neither field, openApp answers status 2.
        assertEquals("2", status("Application", "openApp", "{}"));
    }

    @Test
    public void toastLoadingActionSheetAndPasswordKeyboard() throws Exception {
        assertEquals("0", status("Toast", "showToast", "{\"message\":\"已保存\"}"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals("0", status("Loading", "showLoading", "{\"message\":\"加载中\"}"));
        // Both checks read the latest dialog, so hideLoading must dismiss the same dialog that
        // showLoading created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", status("Loading", "hideLoading", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The reply waits for a choice, so the request is sent first. Clicking item 1 (相册) must
        // answer index 1.
        String id = send(page, "ActionSheet", "showActionSheet", "{\"title\":\"选择\",\"items\":[\"拍照\",\"相册\"]}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, await(id).getJSONObject("payload").getInt("index"));
        // An empty items list answers status 2.
        assertEquals("2", status("ActionSheet", "showActionSheet", "{\"items\":[]}"));

        // With maxLength 6, the eight typed digits reach the page as 123456.
        id = send(page, "PasswordKeyboard", "show", "{\"title\":\"支付密码\",\"maxLength\":6}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12345678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("123456", await(id).getJSONObject("payload").getString("password"));
        // Without data the dialog still shows; pressing its negative button answers status 2.
        id = send(page, "PasswordKeyboard", "show", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("2", await(id).getString("status"));
    }

    /** the system screen the native opened through the relay page answers; returns its request */
    private Intent answer(int resultCode, Intent data) {
        // The native starts ProxyResultActivity with the system request inside its intent.
        // Building that activity from the popped intent lets the relay run its own start.
        ProxyResultActivity relay = Robolectric.buildActivity(ProxyResultActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The relay starts the real request for a result. receiveResult then hands resultCode and
        // data back to it, as the called screen would.
        Intent request = shadowOf(relay).getNextStartedActivityForResult().intent;
        shadowOf(relay).receiveResult(request, resultCode, data);
        // Returns the request so the caller can check which system action was asked for.
        return request;
    }

    @Test
    public void barCodeScansThePictureTakenWithTheCamera() throws Exception {
        // Renders the QR code into a 200 by 200 bitmap pixel by pixel, black where a module is set
        // and white elsewhere, so the native has a picture it can scan.
        BitMatrix matrix = new QRCodeWriter().encode("https://127.0.0.1/pay?id=7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        String id = send(page, "BarCode", "scan", null);
        // The picture returns as the data extra, which is where ACTION_IMAGE_CAPTURE puts its
        // thumbnail when no output URI is given.
        Intent capture = answer(Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        JSONObject scanned = await(id).getJSONObject("payload");
        assertEquals("https://127.0.0.1/pay?id=7", scanned.getString("content"));
        assertEquals("QR_CODE", scanned.getString("format"));

        id = send(page, "BarCode", "scan", null);
        // A cancelled capture answers status 2.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("2", await(id).getString("status"));
    }

    /** the system contacts, holding one phone */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row has two values, so a projection of any other length makes addRow
            // throw IllegalArgumentException. The name is expected in the first column and the
            // number in the second.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{"张三", "13800000000"});
            return cursor;
        }
    }

    @Test
    public void contactsPickReturnsNameAndPhone() throws Exception {
        // Registers the provider under the contacts authority, so the native's query of the
        // returned data URI reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        String id = send(page, "Contacts", "pick", null);
        Intent pick = answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        JSONObject contact = await(id).getJSONObject("payload");
        assertEquals("张三", contact.getString("name"));
        assertEquals("13800000000", contact.getString("phone"));
    }

    @Test
    public void systemInfoDescribesDeviceAndApp() throws Exception {
        JSONObject info = call("SystemInfo", "getSystemInfo", null).getJSONObject("payload");
        assertEquals("Android", info.getString("name"));
        assertEquals("生活商家", info.getString("appName"));
        assertEquals("default", info.getString("launcher"));
        assertEquals(0, info.getJSONObject("safeAreaInsets").getInt("top"));
        JSONObject app = call("SystemInfo", "getSystemAppInfo", null).getJSONObject("payload");
        assertEquals("1.0.0", app.getString("appVersion"));
        // webVersion must equal whatever the upgrade manager reads as the local web version in
        // this build.
        assertEquals(com.torlario.upgrade.web.WebResourceUpgradeManager.readLocalVersion(), app.getString("webVersion"));
        assertEquals("0", status("SystemInfo", "getUUID", null));
        assertTrue(call("SystemInfo", "getWifiOpenStatus", null).getJSONObject("payload").has("wifiEnabled"));
        // The battery query answers status 2 here.
        assertEquals("2", status("SystemInfo", "getBattery", null));
    }

    @Test
    public void screenOffUtilsVendorScreensResolve() {
        // Each brand is paired with the activity name its startup-manager screen is expected to
        // have.
        String[][] brands = {{"HUAWEI", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"},
                {"HONOR", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"},
                {"OPPO", "com.oppo.safe.permission.startup.StartupAppListActivity"}};
        for (String[] brand : brands) {
            // `brand` is a static field, so reflection sets it for each case before getCompo is
            // asked for the component.
            ReflectionHelpers.setStaticField(ScreenOffUtils.class, "brand", brand[0]);
            String pkg = ScreenOffUtils.getCompo().getPackageName();
            // Only brand[1] is registered in getCompo's package. resolveActivity therefore
            // succeeds only if getCompo names exactly that class.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, brand[1]));
            assertNotNull(brand[0], new Intent().setComponent(ScreenOffUtils.getCompo()).resolveActivity(activity.getPackageManager()));
        }
    }
}
