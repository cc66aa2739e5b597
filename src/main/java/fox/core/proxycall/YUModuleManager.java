/*
 * Routes calls from a JavaScript bridge to native handler classes. callNativeModule checks the
 * requested module name against a fixed table. It then creates a fresh handler for that module and
 * passes it the method name, the raw params string and a RealBridgeCallBack that ties results to
 * the named bridge and JavaScript callback. Voice requests take a different path: their params are
 * queued in Platform.voiceList, and a one-second timer sends only the latest of them when it ends.
 * The single shared instance from getInstance holds that timer and its running flag, so all Voice
 * calls that go through it share one window.
 */
package fox.core.proxycall;

import android.os.CountDownTimer;
import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.exception.YUException;
import fox.core.exception.YUModuleException;
import fox.core.exception.YUParamsException;
import fox.core.impl.RealBridgeCallBack;
import fox.core.proxy.system.natives.AliyunNative;
import fox.core.proxy.system.natives.AliyunOssNative;
import fox.core.proxy.system.natives.ApplicationNative;
import fox.core.proxy.system.natives.BarCodeNative;
import fox.core.proxy.system.natives.ClipboardNative;
import fox.core.proxy.system.natives.ContactsNative;
import fox.core.proxy.system.natives.CustomerNative;
import fox.core.proxy.system.natives.DownloadFileNative;
import fox.core.proxy.system.natives.EventListenerNative;
import fox.core.proxy.system.natives.FaceNative;
import fox.core.proxy.system.natives.FileNative;
import fox.core.proxy.system.natives.FingerNative;
import fox.core.proxy.system.natives.HttpRequestNative;
import fox.core.proxy.system.natives.InitPermissionNative;
import fox.core.proxy.system.natives.KeyboardNative;
import fox.core.proxy.system.natives.LocationNative;
import fox.core.proxy.system.natives.MadcoreNative;
import fox.core.proxy.system.natives.MediaNative;
import fox.core.proxy.system.natives.OCRNative;
import fox.core.proxy.system.natives.PasswordKeyboardNative;
import fox.core.proxy.system.natives.PlatformNative;
import fox.core.proxy.system.natives.PushNative;
import fox.core.proxy.system.natives.ScreenBrightNative;
import fox.core.proxy.system.natives.ServiceNotificationNative;
import fox.core.proxy.system.natives.ShareNative;
import fox.core.proxy.system.natives.StorageNative;
import fox.core.proxy.system.natives.SystemInfoNative;
import fox.core.proxy.system.natives.TelephonyNative;
import fox.core.proxy.system.natives.UINative;
import fox.core.proxy.system.natives.UploadFileNative;
import fox.core.proxy.system.natives.VoiceNative;
import fox.core.proxy.system.natives.WebViewNative;
import fox.core.proxy.system.natives.ZipNative;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the NativeCall.
 */
public class YUModuleManager {

    /**
     * Maps each accepted module name to itself and acts as a whitelist, since any name absent here
     * makes callNativeModule throw before dispatch. Lookups are case-sensitive, so "systeminfo" is
     * rejected even though the SystemInfo branch compares with equalsIgnoreCase.
     */
    private static Map<String, String> classMaps = new HashMap<String, String>();

    private static final String EVENT_LISTENER_ALL = "EventListener";
    private static final String SYSTEMINFO = "SystemInfo";
    private static final String FILE = "File";
    private static final String HTTPREQUEST = "Request";
    private static final String MEDIA = "Media";
    private static final String CAMERA = "Camera";
    private static final String GALLERY = "Gallery";
    private static final String PUSH = "Push";
    private static final String STORAGE = "Storage";
    private static final String PASTBOARD = "PastBoard";
    private static final String KEYBOARD = "Keyboard";
    private static final String LOCATION = "Location";
    private static final String PLATFORM = "Platform";
    private static final String SCREEN = "Screen";
    private static final String TELEPHONY = "Telephony";
    private static final String ACTIONSHEET = "ActionSheet";
    private static final String LOADING = "Loading";
    private static final String TOAST = "Toast";
    private static final String ZIP = "Zip";
    private static final String BARCODE = "BarCode";
    private static final String APPLICATION = "Application";
    private static final String PASSWORDKEYBOARD = "PasswordKeyboard";
    private static final String SHARE = "Share";
    private static final String OCR = "OCR";
    private static final String FACE = "Face";
    private static final String TOUCHID = "TouchId";
    private static final String DOWNLOAD_FILE = "Downloader";
    private static final String UPLOAD_FILE = "Uploader";
    private static final String CONTACTS = "Contacts";
    private static final String WEBVIEW = "Webview";
    private static final String VOICE = "Voice";
    private static final String MADCORE = "madcore";
    private static final String ALIYUN = "aliyun";
    public static final String OSSALIYUN = "ossaliyun";
    private static final String CUSTOMER = "customer";
    public static final String NOTIFICATION = "ServiceNotification";
    public static final String INIT_PERMISSION = "InitPermission";

    /**
     * Lazily created by getInstance; package-private and static, so every caller going through
     * getInstance shares one isStart flag and one timer.
     */
    static YUModuleManager mModuleManager;
    /**
     * True while a Voice window is pending; set after the timer starts and reset in onFinish, so
     * Voice calls arriving in between only queue their params.
     */
    private boolean isStart = false;
    /**
     * Timer of the current Voice window; replaced on each new window and set to null when it
     * finishes.
     */
    CountDownTimer countDownTimer;
    /**
     * Add class maps.
     */
    static {
        // Keys and values are identical, so the value returned by the lookup in callNativeModule
        // is the same string the caller passed.
        classMaps.put(EVENT_LISTENER_ALL, EVENT_LISTENER_ALL);
        classMaps.put(SYSTEMINFO, SYSTEMINFO);
        classMaps.put(FILE, FILE);
        classMaps.put("FileOperator", "FileOperator");
        classMaps.put(HTTPREQUEST, HTTPREQUEST);
        classMaps.put(MEDIA, MEDIA);
        classMaps.put(CAMERA, CAMERA);
        classMaps.put(GALLERY, GALLERY);
        classMaps.put(PUSH, PUSH);
        classMaps.put(STORAGE, STORAGE);
        classMaps.put(PASTBOARD, PASTBOARD);
        classMaps.put(KEYBOARD, KEYBOARD);
        classMaps.put(LOCATION, LOCATION);
        classMaps.put(PLATFORM, PLATFORM);
        classMaps.put(SCREEN, SCREEN);
        classMaps.put(TELEPHONY, TELEPHONY);
        classMaps.put(ACTIONSHEET, ACTIONSHEET);
        classMaps.put(LOADING, LOADING);
        classMaps.put(TOAST, TOAST);
        classMaps.put(ZIP, ZIP);
        classMaps.put(BARCODE, BARCODE);
        classMaps.put(APPLICATION, APPLICATION);
        classMaps.put(PASSWORDKEYBOARD, PASSWORDKEYBOARD);
        classMaps.put(SHARE, SHARE);
        classMaps.put(OCR, OCR);
        classMaps.put(FACE, FACE);
        classMaps.put(TOUCHID, TOUCHID);
        classMaps.put(DOWNLOAD_FILE, DOWNLOAD_FILE);
        classMaps.put(UPLOAD_FILE, UPLOAD_FILE);
        classMaps.put(CONTACTS, CONTACTS);
        classMaps.put(WEBVIEW, WEBVIEW);
        classMaps.put(VOICE, VOICE);
        classMaps.put(MADCORE, MADCORE);
        classMaps.put(ALIYUN, ALIYUN);
        classMaps.put(OSSALIYUN, OSSALIYUN);
        classMaps.put(CUSTOMER, CUSTOMER);
        classMaps.put(NOTIFICATION, NOTIFICATION);
        classMaps.put(INIT_PERMISSION, INIT_PERMISSION);
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from building two managers.
     */
    public static YUModuleManager getInstance() {
        if (mModuleManager == null) {
            synchronized (YUModuleManager.class) {
                if (mModuleManager == null) {
                    mModuleManager = new YUModuleManager();
                }
            }
        }
        return mModuleManager;
    }

    private static long lastClickTime;
    public static final int FAST_CLICK_DELAY_TIME = 1000;

    /**
     * Call NativeModule.
     */
    public void callNativeModule(String className, String method, String params,
                                 String jsCallBack, String bridge) throws YUException {
        // Unknown names yield null from the map, and TextUtils.isEmpty treats null as empty. For
        // example, className "Foo" throws YUModuleException with code "2" here, and nothing is
        // logged or called.
        String psClassName = classMaps.get(className);
        if (TextUtils.isEmpty(psClassName)) {
            throw new YUModuleException("2", "not found class name.");
        }
        LogHelper.info(YUModuleManager.class, psClassName + "." + method);

        // Branches compare against the looked-up name, which matches a key exactly, so the
        // equalsIgnoreCase checks give the same result as equals. Each handler is a new object per
        // call, so no handler state carries between calls here. Exceptions thrown by a handler's
        // call propagate out of this method.
        if (EVENT_LISTENER_ALL.equals(psClassName)) {
            // This handler and the Keyboard, Location and Screen ones also receive the raw
            // jsCallBack name alongside the wrapped callback.
            new EventListenerNative().call(method, params, jsCallBack, getCallback(jsCallBack, bridge));
        } else if (SYSTEMINFO.equalsIgnoreCase(psClassName)) {
            new SystemInfoNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (FILE.equalsIgnoreCase(psClassName) || "FileOperator".equals(psClassName)) {
            new FileNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (HTTPREQUEST.equals(psClassName)) {
                getRequestNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (MEDIA.equalsIgnoreCase(psClassName) || CAMERA.equalsIgnoreCase(psClassName)
                || GALLERY.equalsIgnoreCase(psClassName)) {
            new MediaNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (PUSH.equals(psClassName)) {
            new PushNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (STORAGE.equals(psClassName)) {
            new StorageNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (PASTBOARD.equals(psClassName)) {
            new ClipboardNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (KEYBOARD.equals(psClassName)) {
            new KeyboardNative().call(method, params, jsCallBack, getCallback(jsCallBack, bridge));
        } else if (LOCATION.equals(psClassName)) {
            new LocationNative().call(method, params, jsCallBack, getCallback(jsCallBack, bridge));
        } else if (PLATFORM.equals(psClassName)) {
            new PlatformNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (SCREEN.equals(psClassName)) {
            new ScreenBrightNative().call(method, params, jsCallBack,getCallback(jsCallBack, bridge));
        } else if (TELEPHONY.equals(psClassName)) {
            new TelephonyNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (ACTIONSHEET.equals(psClassName)) {
            // ActionSheet, Loading and Toast all go to UINative, which is not told which of the
            // three was requested; only method and params tell them apart.
            new UINative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (LOADING.equals(psClassName)) {
            new UINative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (TOAST.equals(psClassName)) {
            new UINative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (ZIP.equals(psClassName)) {
            new ZipNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (BARCODE.equalsIgnoreCase(psClassName)) {
            new BarCodeNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (APPLICATION.equalsIgnoreCase(psClassName)) {
            new ApplicationNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (PASSWORDKEYBOARD.equals(psClassName)) {
            new PasswordKeyboardNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (SHARE.equals(psClassName)) {
            new ShareNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (OCR.equals(psClassName)) {
            new OCRNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (FACE.equals(psClassName)) {
            new FaceNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (TOUCHID.equals(psClassName)) {
            new FingerNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (DOWNLOAD_FILE.equalsIgnoreCase(psClassName)) {
            new DownloadFileNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (UPLOAD_FILE.equalsIgnoreCase(psClassName)) {
            new UploadFileNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (CONTACTS.equals(psClassName)) {
            new ContactsNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (WEBVIEW.equals(psClassName)) {
            new WebViewNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (VOICE.equals(psClassName)) {
            // Each Voice request is appended to the shared list even when a window is already
            // open; the timer later sends only the newest entry.
            Platform.voiceList.add(params);
            // Only the first request of a window starts a timer, so its method, jsCallBack and
            // bridge are the ones used when the window ends. Example: calls with params A at 0 ms,
            // B at 300 ms and C at 700 ms lead to one VoiceNative call near 1000 ms with params C,
            // reported through the first call's callback.
            if (!isStart) {
                startVoiceWindow(method, params, jsCallBack, bridge);
                isStart = true;
            }
        } else if (MADCORE.equals(psClassName)) {
            new MadcoreNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (ALIYUN.equals(psClassName)) {
            new AliyunNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (OSSALIYUN.equals(psClassName)) {
            new AliyunOssNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (CUSTOMER.equals(psClassName)) {
            new CustomerNative().call(method, params, getCallback(jsCallBack, bridge));
        } else if (NOTIFICATION.equals(psClassName)) {
            new ServiceNotificationNative().call(method, params, getCallback(jsCallBack, bridge));
        }  else if (INIT_PERMISSION.equals(psClassName)) {
            new InitPermissionNative().call(method, params, getCallback(jsCallBack, bridge));
        }else {
            // Every key in classMaps has a branch above, so this is reached only if a name is
            // added to the map without a matching branch.
            throw new YUModuleException("2", "not found method name in class" + className);
        }
    }

    /**
     * Builds a new RealBridgeCallBack on each call; the constructor takes bridge first and the
     * callback name second, the reverse of this method's parameter order.
     */
    private ICallback getCallback(String jsCallback, String bridge) {
        return new RealBridgeCallBack(bridge, jsCallback);
    }

    private void startVoiceWindow(final String action, final String params, final String jsCallback, final String bridge) throws YUException {

        // Total and interval are both 1000 ms, so onTick has nothing to do and onFinish fires
        // about one second after start.
        countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // An empty list means nothing is sent, but the flag and timer are still reset
                // below so the next Voice call can open a new window.
                if (Platform.voiceList.size() > 0) {
                    String latestParams = Platform.voiceList.get(Platform.voiceList.size() - 1);
                    try {
                        new VoiceNative().call(action, latestParams, getCallback(jsCallback, bridge));
                    } catch (YUParamsException e) {
                        e.printStackTrace();
                        // onFinish cannot throw a checked exception, so a params error is reported
                        // to the JavaScript side through the same callback, with the exception's
                        // code and message and no payload.
                        getCallback(jsCallback, bridge).run(e.getErrorCode(), e.getMessage(), null);
                    }
                    // Clearing after the call drops the older queued params along with the one
                    // just sent, so those older entries are not delivered.
                    Platform.voiceList.clear();
                }
                // Reset before cancel so a Voice call arriving after this point starts a fresh
                // window.
                isStart = false;
                cancel();
                if (countDownTimer != null) {
                    countDownTimer = null;
                }
            }
        };
        countDownTimer.start();

    }

    /**
     * Serializes a result as a JSON string with status, message and payload keys. For example, 0,
     * "ok", null gives {"status":0,"message":"ok"}, because JSONObject.put with a null value
     * removes the key.
     */
    private String transformCallBackString(int resultCode, String message, Object payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", resultCode);
            json.put("message", message);
            json.put("payload", payload);
            return json.toString();
        } catch (JSONException e) {
            // If a put fails, it retries with status as the string "2" and the exception text as
            // message. The same payload is put again, so if the payload itself caused the failure
            // the retry fails too and the method returns null.
            try {
                json.put("status", "2");
                json.put("message", e.toString());
                json.put("payload", payload);
                return json.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a new HttpRequestNative for each request, like the inline constructions used for the
     * other modules.
     */
    private HttpRequestNative getRequestNative() {
        return new HttpRequestNative();
    }

}
