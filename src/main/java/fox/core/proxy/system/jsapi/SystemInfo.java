/*
 * Builds the JSON objects that report device, display, network and app details. Each static method
 * gathers values from utility classes and the shared Platform. getSystemInfo reads from the top
 * recorded activity, so one must exist, and adds locale, orientation, status bar, launch type and
 * intent query arguments. getSystemAppInfo uses the application base context instead and reports
 * identifiers, versions and network type. The small getters each wrap one value under a fixed key.
 */
package fox.core.proxy.system.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.proxy.utils.SafeAreaInsetsUtil;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.NetworkUtil;
import fox.core.util.StatusBarUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {

    /**
     * WIFI状态
     *
     * @return
     * @throws JSONException
     */
    public static JSONObject getWifiOpenStatus() throws JSONException {
        boolean status = NetworkUtil.checkWifi();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wifiEnabled", status);
        return jsonObject;
    }

    /**
     * 返回MAC地址
     *
     * @return
     * @throws JSONException
     */
    public static JSONObject getMacAddress() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("macAddress", NetworkUtil.getMacAddress());
        return jsonObject;
    }

    /**
     * 返回设备唯一标识
     *
     * @return
     * @throws JSONException
     */
    public static JSONObject getUUID() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Uses the application context from Platform, so it needs no activity.
        jsonObject.put("uuid", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
        return jsonObject;
    }

    /**
     * 获取系统信息
     *
     * @return
     */
    public static JSONObject getSystemInfo() throws Exception {
        Platform platform = Platform.getInstance();
        Activity activity = platform.getTopRecordActivity();
        Locale locale;
        // From Android N the configuration holds a locale list, and its first entry is the primary
        // locale; earlier versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }
        // A Chinese locale for China gives "zh_CN"; a locale with no country ends in an
        // underscore, as in "en_".
        String language = locale.getLanguage() + "_" + locale.getCountry();
        // The launch type and the data URI below both come from the intent of the top recorded
        // activity.
        String launchType = LauncherUtil.getLaunchType(Platform.getInstance().getTopRecordActivity().getIntent());
        Uri arguments = Platform.getInstance().getTopRecordActivity().getIntent().getData();
        JSONObject argumentsJson = new JSONObject();
        // Arguments are parsed only for a data URI that LauncherUtil does not treat as a network
        // URL. With no URI, or with a web link, the field stays an empty object. For a URI ending
        // in ?a=1&b=2, the query "a=1&b=2" goes to AppUtils.paramRequest.
        if(arguments != null) {
            if(!LauncherUtil.isNetworkUrl(arguments.toString())) {
                argumentsJson = AppUtils.paramRequest(arguments.getQuery());
            }
        }
        // name, osVendor, innerVersion and client are fixed strings, not read from the device.
        // statusbarHeight divides the status bar's pixel height by the same value reported under
        // scale.
        JSONObject jsonObject = new JSONObject();
        //系统语言(HTML5语言编码"language_country")
        jsonObject.put("language", language);
        //手机系统名称如 iPhone OS,android
        jsonObject.put("name", "Android");
        //系统厂商
        jsonObject.put("osVendor", "Google");
        //手机系统版本 如:7.0.2
        jsonObject.put("version", Build.VERSION.RELEASE);
        //窗口高度:手机窗口高度，单位 px
        jsonObject.put("height", DisplayUtil.getScreenHeight());
        //窗口宽度: 手机窗口宽度，单位 px
        jsonObject.put("width", DisplayUtil.getScreenWidth());
        //屏幕高度
        jsonObject.put("resolutionHeight", DisplayUtil.getScreenlogicHeight());
        //屏幕宽度
        jsonObject.put("resolutionWidth", DisplayUtil.getScreenlogicWidth());
        //分辨率
        jsonObject.put("scale", DisplayUtil.getDensityDpi());
        //手机厂商：HUAWEI
        jsonObject.put("vendor", StatusBarUtil.getManufacturer());
        //型号:HUAWEI GRA-CL00
        jsonObject.put("model", StatusBarUtil.getModel());
        //状态栏高度
        jsonObject.put("statusbarHeight", StatusBarUtil.getStatusBarHeight(activity) / DisplayUtil.getDensityDpi());
        //手机安全距离
        jsonObject.put("safeAreaInsets", SafeAreaInsetsUtil.getSafeAreaInsets());
        //当前屏幕样式 portrait 竖屏；landscape 横屏
        jsonObject.put("orientation", StatusBarUtil.getOrientation(activity));
        //内核版本号
        jsonObject.put("innerVersion", "fox v1.0.0");
        //app应用ID
        jsonObject.put("appid", ConfigPreference.getInstance().getString("appId_ebank", ""));
        //应用包名
        jsonObject.put("packageId", AppUtils.getPackageName(activity));
        //应用名称
        try {
            // Only a missing package is caught here; in that case appName is left out and the
            // remaining keys are still added. The name is read from the manifest meta-data entry
            // app_name, not from the application label.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String appname = appInfo.metaData.getString("app_name");
            jsonObject.put("appName", appname);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // These keys are added after the appName attempt, so they are present whether or not it
        // succeeded.
        jsonObject.put("versionCode",AppUtils.getVersionCode(activity));
        jsonObject.put("launcher",launchType);
        jsonObject.put("arguments",argumentsJson);
        jsonObject.put("client","2");
        return jsonObject;
    }

    /**
     * 获取app系统信息
     */
    public static JSONObject getSystemAppInfo() throws Exception {
        // Any exception from the helpers propagates to the caller, since the method declares
        // throws Exception.
        Platform platform = Platform.getInstance();
        // Uses the application base context, so unlike getSystemInfo it needs no activity.
        Context context = platform.getApplicationBaseContext();
        String deviceId = DeviceIdGenerator.readDeviceId(context);
        // Brand and model are joined with a colon in one value, unlike the separate vendor and
        // model keys of getSystemInfo.
        String phoneModel = Build.BRAND + ":" + Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
        String appVersion = AppUtils.getVersionName(context);
        // The web version comes from AppUtils.readLocalVersion and is separate from the app
        // version name read above it.
        String webVersion = AppUtils.readLocalVersion(context);
        // The numeric network type from NetworkUtil is turned into a display name through
        // Constants.NetType.
        String netType = Constants.NetType.getNetTypeName(NetworkUtil.getNetType(context));
        String ip = NetworkUtil.getLocalIP();
        JSONObject jsonObject = new JSONObject();
        //唯一标识
        jsonObject.put("deviceId", deviceId);
        //设备型号例如：HUAWEI:GRA-CL00
        jsonObject.put("phoneModel", phoneModel);
        //系统版本 例6.0.1
        jsonObject.put("systemVersion", systemVersion);
        //移动应用的版本,例: --- 1.0.0
        jsonObject.put("appVersion", appVersion);
        //网页包版本,例: --- 2.0.0
        jsonObject.put("webVersion", webVersion);
        //联网方式
        jsonObject.put("netType", netType);
        //本机IP地址  例: --- 192.168.2.15
        jsonObject.put("ip", ip);
        return jsonObject;
    }




}
