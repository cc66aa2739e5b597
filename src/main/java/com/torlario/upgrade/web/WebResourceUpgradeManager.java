/*
 * Checks a server for a newer packaged web-resource bundle, downloads it as a zip, verifies its
 * MD5 and installs it into the _www directory. queryUpgradeInfo and queryGatewayUpgradeInfo each
 * build a POST request on a background executor and pass the parsed WebResourceEntity to
 * handleUpgrade. handleUpgrade compares the server offId with the local version and, by
 * upgradeFlag, picks a forced, soft or quiet upgrade. All three modes download to one cache zip
 * path and record the server version as the pending cache version. useNewVersionIfNeed later
 * unzips that file and promotes the cache version to the installed version, so it must run only
 * after the cache version is written.
 */
package com.torlario.upgrade.web;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.device.nativeui.dialog.YuAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mini.obnozo_upgrade.R;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.mobile.storage.StorageFactory;
import com.torlario.upgrade.apk.AllPackageUpgrade;
import com.torlario.upgrade.helper.DownloadListener;
import com.torlario.upgrade.helper.DownloadTask;
import com.torlario.upgrade.helper.NewDownloadProgressDialog;
import com.torlario.upgrade.view.SoftUpgradeDialog;

import fox.core.Platform;
import fox.core.exception.YUExceptionCode;
import fox.core.exception.YUParamsException;
import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.security.sign.MD5Util;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.FileUtil;
import fox.core.util.GZIPUtil;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.StringUtil;
import fox.core.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; shared state lives only in two preference keys and the single zip file
 * in the local cache root, so concurrent downloads from both query methods write to the same path.
 */
public class WebResourceUpgradeManager {

    /**
     * Preference key for the installed web-resource version; its value is sent as offId and
     * compared with the server offId to decide whether to upgrade.
     */
    private static final String VERSION_WEB = "version_web_resource";
    /**
     * Preference key for a version that has been downloaded and passed the MD5 check but is not
     * yet unzipped; useNewVersionIfNeed copies it into VERSION_WEB after a successful unzip.
     */
    private static final String VERSION_WEB_CACHE = "version_web_resource_cache";
    /**
     * One fixed file name for every upgrade mode, so a pending quiet or soft download and a later
     * forced one share the same file that useNewVersionIfNeed looks for.
     */
    private static final String NEW_VERSION_ZIP_NAME = "web_resource_new_version.zip";
    public final static String IS_FIRST = "isfirst";

    /**
     * Runs entirely on a YuExecutors worker; the request body carries device and login details,
     * and the response goes straight into handleUpgrade from the HTTP callback.
     */
    public static void queryUpgradeInfo() {
        LogHelper.info(WebResourceUpgradeManager.class, "请求离线包升级接口");
        YuExecutors.getInstance().execute(() -> {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            String readLocalVersion = readLocalVersion();
           // offId falls back to 0 when the local version is empty or not a whole number; a stored
           // "1.5", for example, fails Long.parseLong and 0 is sent.
           long offId = 0;
           try {
               offId = Long.parseLong(readLocalVersion);
           }catch (Exception e){

           }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("client","2");
            jsonObject.addProperty("offId",offId);
            try {
                // loginStatus is a JSON string whose "data" field is itself a JSON string;
                // username and shopId are added only when present, and a malformed value is caught
                // so the request still goes out without them.
                String strJson = StorageFactory.getInstance().getLocalStorage().get("loginStatus");
                if(!TextUtils.isEmpty(strJson)) {
                    JSONObject jsObject = new JSONObject(strJson);
                    String data = jsObject.optString("data");
                    if(!TextUtils.isEmpty(data)){
                        JSONObject loginData = new JSONObject(data);
                        String username = loginData.optString("username");
                        LogHelper.info("loginStatus", username);
                        if(!TextUtils.isEmpty(username)){
                            jsonObject.addProperty("accountName", username);
                        }

                        String shopId = loginData.optString("shopId");
                        if(!TextUtils.isEmpty(shopId)){
                            jsonObject.addProperty("shopId", "" + shopId);
                        }


                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject.addProperty("downSource","prod");
            jsonObject.addProperty("airType", "" + android.os.Build.BRAND + " " + android.os.Build.MODEL);
            jsonObject.addProperty("phoneVersion", "" + android.os.Build.VERSION.RELEASE);
            // Local wall-clock time of the request in yyyy-MM-dd HH:mm:ss form, produced by
            // getTimeFromTimestamp.
            jsonObject.addProperty("updateTime", "" + getTimeFromTimestamp(System.currentTimeMillis()));



            HashMap<String, String> haderMap = new HashMap<>();
            haderMap.put("appId", appId);
            haderMap.put("deviceNum", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
            // Combines the app version name with the web version, e.g. "3.2.0-1024";
            // readLocalVersion runs again here and may write the stored version a second time.
            haderMap.put("appVer", AppUtils.getVersionName(Platform.getInstance().getApplicationContext()) + "-" + readLocalVersion());
            HttpInputData inputData = new HttpInputData();
            inputData.setUrl("https://shop.example/smpayapp/v3/bcoupon/getOfflineByClient");
            inputData.setHeader(haderMap);
            inputData.setParameter(jsonObject);
            inputData.setMethod("POST");
            inputData.setIsEncrypt("1");
            inputData.setIsLivingCustom("1");
            LogHelper.info("inputdata", new Gson().toJson(inputData));
            Log.e("MyService", "开始请求: " + new Gson().toJson(inputData));
            try {
                // A YUParamsException from sendHttpRequest is swallowed, so nothing is shown to
                // the user in that case.
                YUHttpVolleyClient.getInstance().sendHttpRequest(inputData, new IBridgeCallback() {
                    @Override
                    public void onSuccess(HttpResultData result) {
                        Log.e("MyService", "请求接口成功: " + result.getData().toString());
                        LogHelper.info(WebResourceUpgradeManager.class, "请求离线包升级接口陈工");
                        try {
                            // Any failure while parsing or handling the response, including null
                            // data, ends in the same data-error toast rather than propagating out
                            // of the callback.
                            WebResourceEntity resultData = GsonHelper.toJsonObject(result.getData().toString(), WebResourceEntity.class);
                            handleUpgrade(resultData);
                        }catch (Exception e){
                            e.printStackTrace();
                            String errorData = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA.getErrorCode(), YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA.getMessage());
                            ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorData);
                        }
                    }

                    @Override
                    public void onError(HttpResultData result) {
                        Log.e("MyService", "请求错误: " + new Gson().toJson(result));
                        LogHelper.info(WebResourceUpgradeManager.class, "请求离线包升级接口失败");
                        String errorData = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_H5.getErrorCode(), YUExceptionCode.YU_PACKAGE_UPGRADE_H5.getMessage());
                        ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorData);
                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (YUParamsException e) {
            }
        }, "WebResourceUpgradeManager");
    }


    /**
     * Gateway variant of the upgrade query; it blocks its worker thread until a gateway address is
     * configured, then sends offId, IP and device model to a URL built from that address.
     */
    public static void queryGatewayUpgradeInfo(){
        YuExecutors.getInstance().execute(() -> {
            String address_gateway = ConfigPreference.getInstance().getString("address_gateway_new", "");

            // Polls once a second with no upper limit; if the key never appears, the thread keeps
            // looping and no request is sent.
            while (TextUtils.isEmpty(address_gateway)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // refresh reloads the configuration so that a value written after startup can be
                // seen by the next getString.
                ConfigPreference.getInstance().refresh();
                address_gateway = ConfigPreference.getInstance().getString("address_gateway_new", "");
            }

            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            // The path comes from a string resource formatted with appId and is appended directly
            // to the gateway address.
            String url = address_gateway + ResourseUtil.getStringArgsById(R.string.upgrade_protocol_off_url, appId);
            String appVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
            String readLocalVersion = readLocalVersion();
            String appVer = appVersion + "-" + readLocalVersion;
            // appType defaults to "1" and is sent both as a header and in the body.
            String appType = ConfigPreference.getInstance().getString("app_channel_type_new", "1");
            HashMap<String, String> haderMap = new HashMap<>();
            haderMap.put("appId", appId);
            haderMap.put("appVer", appVer);
            haderMap.put("platform", "android");
            haderMap.put("appType", appType);
            long offId = 0;
            try {
                offId = Long.parseLong(readLocalVersion);
            }catch (Exception e){

            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("offId", offId);
            try {
                // If the local IP cannot be read, ipAddr is simply left out of the body.
                jsonObject.addProperty("ipAddr", NetworkUtil.getLocalIP());
            } catch (IOException e) {
                e.printStackTrace();
            }
            jsonObject.addProperty("appType", appType);
            jsonObject.addProperty("mobileOS","Android");
            jsonObject.addProperty("mobileModel", Build.BRAND + ":" + Build.MODEL);
            HttpInputData inputData = new HttpInputData();
            inputData.setUrl(url);
            inputData.setHeader(haderMap);
            inputData.setParameter(jsonObject);
            inputData.setMethod("POST");
            try {
                YUHttpVolleyClient.getInstance().sendHttpRequest(inputData, new IBridgeCallback() {
                    @Override
                    public void onSuccess(HttpResultData result) {
                        try {
                            WebResourceEntity resultData = GsonHelper.toJsonObject(result.getData().toString(), WebResourceEntity.class);
                            handleUpgrade(resultData);
                        }catch (Exception e){
                            e.printStackTrace();
                            String errorData = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA.getErrorCode(), YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA.getMessage());
                            ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorData);
                        }
                    }

                    @Override
                    public void onError(HttpResultData result) {
                        String errorData = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_H5.getErrorCode(), YUExceptionCode.YU_PACKAGE_UPGRADE_H5.getMessage());
                        ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorData);
                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (YUParamsException e) {
            }
        }, "WebResourceUpgradeManager");
    }

    /**
     * Skips the upgrade when the entity is null, has no download URL or carries the same offId as
     * the local version; otherwise dispatches on upgradeFlag.
     */
    private static void handleUpgrade(WebResourceEntity webResourceJsonInfo) {
        if(webResourceJsonInfo == null) {
            return;
        }
        String readLocalVersion = readLocalVersion();
        String serVersion = String.valueOf(webResourceJsonInfo.getOffId());
        String offUrl = webResourceJsonInfo.getOffUrl();
        String upgradeFlag = webResourceJsonInfo.getUpgradeFlag(); // 是否升级
        if(TextUtils.isEmpty(offUrl)){
            return;
        }
        // The check is plain string equality, not a numeric order, so any different offId, lower
        // or higher, proceeds to an upgrade.
        if(serVersion == null || serVersion.equals(readLocalVersion)) { // 不更新
            return;
        }

        // "1" forces download, install and restart; "2" downloads, then asks the user; "3"
        // downloads silently; any other flag shows the data-error toast.
        if("1".equals(upgradeFlag)){
            forceUpgrade(webResourceJsonInfo);
        }else if("2".equals(upgradeFlag)) {
            softUpgrade(webResourceJsonInfo);
        }else if("3".equals(upgradeFlag)) {
            quietUpgrade(webResourceJsonInfo);
        }else {
            String errorData = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA.getErrorCode(), YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA.getMessage());
            ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorData);
        }
    }

    /**
     * 悄悄进行配置更新, 下次自动更新
     *
     */
    private static void quietUpgrade(WebResourceEntity webResourceJsonInfo) {
        // Downloads on the executor with no UI; on success only the cache version is recorded and
        // the zip is left for a later useNewVersionIfNeed call.
        final String serVersion = String.valueOf(webResourceJsonInfo.getOffId());
        final String md5 = webResourceJsonInfo.getMd5();
        //=====下载地址======
        final String url = webResourceJsonInfo.getOffUrl();
        //=====下载路径=======(zip包路径)
        final String savePath = FileAccessor.getInstance().getLocalCacheRoot()+ NEW_VERSION_ZIP_NAME;
        //====文件下载=======
        DownloadTask downloadTask = new DownloadTask(url, Platform.getInstance().getContext(), savePath, new DownloadListener() {
            @Override
            public void onStart(final long fileSize) {
            }

            @Override
            public void onProgress(final long totalSize, final long currentSize) {

            }

            @Override
            public void onFinish(String path) {
                File zipFile = new File(path);
                boolean checkFileMD5OK = digestMD5Check(zipFile, md5);
                // A mismatched or unreadable file is deleted without any message, so the pending
                // cache version stays as it was.
                if (!checkFileMD5OK) {
                    FileAccessor.getInstance().deleteFile(zipFile);
                    return;
                }
                writeCacheVersion(serVersion);
            }

            @Override
            public void onError(String reason) {

            }
        });

        YuExecutors.getInstance().execute(() -> {
            downloadTask.startDownload();
        }, "quietUpgradeDownload");
    }


    /**
     * Same download as the quiet mode, but on success shows a dialog on the UI thread letting the
     * user install now or later.
     */
    private static void softUpgrade(WebResourceEntity webResourceJsonInfo) {
        final String serVersion = String.valueOf(webResourceJsonInfo.getOffId());
        final String md5 = webResourceJsonInfo.getMd5();
        //=====下载地址======
        final String url = webResourceJsonInfo.getOffUrl();
        //=====下载路径=======(zip包路径)
        final String savePath = FileAccessor.getInstance().getLocalCacheRoot()+ NEW_VERSION_ZIP_NAME;
        //====文件下载=======
        DownloadTask downloadTask = new DownloadTask(url, Platform.getInstance().getContext(), savePath, new DownloadListener() {
            @Override
            public void onStart(final long fileSize) {
            }

            @Override
            public void onProgress(final long totalSize, final long currentSize) {
            }

            @Override
            public void onFinish(String s) {
                // The MD5 is taken from savePath rather than the path passed to onFinish.
                File zipFile = new File(savePath);
                boolean checkFileMD5OK = digestMD5Check(zipFile, md5);
                if (!checkFileMD5OK) {
                    FileAccessor.getInstance().deleteFile(zipFile);
                    String errorData = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_H5_MD5.getErrorCode(), YUExceptionCode.YU_PACKAGE_UPGRADE_H5_MD5.getMessage());
                    ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorData);
                    return;
                }
                // The cache version is written before the dialog so that choosing install lets
                // useNewVersionIfNeed promote it; choosing later leaves zip and cache version in
                // place.
                writeCacheVersion(serVersion);
                Platform.getInstance().runOnUiThread(() -> {
                    showSoftUpgradeDialog(webResourceJsonInfo.getOffDesc());
                });
            }

            @Override
            public void onError(String reason) {

            }
        });

        YuExecutors.getInstance().execute(() -> {
            downloadTask.startDownload();
        }, "webResourceDownload");
    }

    /**
     * Shows a progress dialog while downloading, then installs and restarts; the listener keeps
     * the dialog in its own field, and every dialog change is posted to the UI thread.
     */
    private static void forceUpgrade(WebResourceEntity webResourceJsonInfo){
        final String serVersion = String.valueOf(webResourceJsonInfo.getOffId());
        final String md5 = webResourceJsonInfo.getMd5();
        //=====下载地址======
        final String url = webResourceJsonInfo.getOffUrl();
        //=====下载路径=======(zip包路径)
        final String savePath = FileAccessor.getInstance().getLocalCacheRoot()+ NEW_VERSION_ZIP_NAME;
        //====文件下载=======
        DownloadTask downloadTask = new DownloadTask(url, Platform.getInstance().getContext(), savePath, new DownloadListener() {
            // Belongs to this listener instance only, so each forced upgrade has its own dialog.
            NewDownloadProgressDialog mDownloadProgressDialog = null;
            @Override
            public void onStart(final long fileSize) {
                // A dialog left from an earlier onStart is dismissed before a new one is built
                // with the new file size.
                Platform.getInstance().runOnUiThread(() -> {
                    if(mDownloadProgressDialog != null){
                        mDownloadProgressDialog.dismissDialog();
                        mDownloadProgressDialog = null;
                    }
                    mDownloadProgressDialog = new NewDownloadProgressDialog(fileSize);
                    mDownloadProgressDialog.showProgressUpgradeDialog(webResourceJsonInfo.getOffDesc());
                });
            }

            @Override
            public void onProgress(final long totalSize, final long currentSize) {
                Platform.getInstance().runOnUiThread(() -> {
                    LogHelper.info(AllPackageUpgrade.class," onProgress download apk  currentSize = " + currentSize);
                    // Percentage in whole numbers, e.g. 512000 of 2048000 bytes gives 51200000 /
                    // 2048000 = 25; a totalSize of 0 gives 0 instead of dividing by zero.
                    int progress = totalSize > 0 ? (int) ((currentSize * 100) / totalSize) : 0;
                    if(mDownloadProgressDialog != null){
                        String data = FileUtil.getPrintSize(currentSize)+"/"+FileUtil.getPrintSize(totalSize);
                        mDownloadProgressDialog.refreshDownloadInfo(progress,data, webResourceJsonInfo.getOffDesc());
                    }
                });
            }

            @Override
            public void onFinish(String s) {
                File zipFile = new File(savePath);
                boolean checkFileMD5OK = digestMD5Check(zipFile, md5);
                if (!checkFileMD5OK) {
                    FileAccessor.getInstance().deleteFile(zipFile);
                    // On MD5 failure the zip is removed and a blocking dialog offers only a
                    // restart.
                    upgradeExceptionTip();
                    return;
                }
                // Order matters: the cache version must be stored before useNewVersionIfNeed so
                // the unzip promotes it; the unzip itself runs on the download callback thread,
                // before the restart is posted.
                writeCacheVersion(serVersion);
                useNewVersionIfNeed();
                Platform.getInstance().runOnUiThread(() -> {
                    if (mDownloadProgressDialog != null) {
                        mDownloadProgressDialog.dismissDialog();
                    }
                    reStartApp();
                });
            }

            @Override
            public void onError(String reason) {
                // A failed download only closes the progress dialog; no retry or message follows.
                Platform.getInstance().runOnUiThread(() -> {
                    if (mDownloadProgressDialog != null) {
                        mDownloadProgressDialog.dismissDialog();
                    }
                });
            }
        });
        YuExecutors.getInstance().execute(() -> {
            downloadTask.startDownload();
        }, "webResourceDownload");
    }

    /**
     * Builds a non-cancelable dialog from the app context; the positive button installs the
     * pending zip and restarts, the negative one only closes it.
     */
    private static void showSoftUpgradeDialog(String desc) {
        final Context mBankContext = Platform.getInstance().getContext();
        SoftUpgradeDialog.Builder builder = new SoftUpgradeDialog.Builder(mBankContext);
        Dialog mDialog = builder.setTitle(mBankContext.getString(R.string.webupgrade_dialog_soft_upgrade_tip)).
                setMessage(R.string.webupgrade_dialog_soft_upgrade_content_tip)
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.webupgrade_dialog_soft_upgrade_positive,
                        (dialog, which) -> {
                    useNewVersionIfNeed();
                    dialog.dismiss();
                    reStartApp();
                })
                .setUpgradeContent(desc)
                .setNegativeButton(R.string.webupgrade_dialog_soft_upgrade_negtive,
                        (dialog, which) -> {
                            dialog.dismiss();
                        }).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();

    }

    /**
     * Relaunches the app through its package launch intent with FLAG_ACTIVITY_CLEAR_TASK, started
     * from the platform context.
     */
    private static void reStartApp(){
        final Intent mainIntent = AppUtils.getPackageIntent(Platform.getInstance().getBaseContext());
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Platform.getInstance().getContext().startActivity(mainIntent);
    }

    // 校验MD5
    private static boolean digestMD5Check(File file, String fileMd5) {
        // Returns true only when the digest is computed and equals the expected string exactly;
        // read errors, a missing algorithm or a null expected MD5 all give false, and the
        // comparison is case-sensitive.
        String localMD5 = null;
        try {
            localMD5 = MD5Util.digestMD5(file);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        boolean isEqual = false;
        if (localMD5 != null &&
                localMD5.equals(fileMd5)) {
            isEqual = true;
        }
        return isEqual;
    }

    /**
     * Empty values are ignored, so the stored installed version is never cleared through this
     * method.
     */
    private static void writeLocalVersion(String localVersion){
        if(TextUtils.isEmpty(localVersion)){
            return;
        }
        Context appContext = Platform.getInstance().getApplicationBaseContext();
        PreferencesUtil.getInstance().init(appContext).saveParam(VERSION_WEB, localVersion);
    }

    /**
     * Returns the installed version, seeding or raising it from the configured initial version
     * bundled with the app.
     */
    public static String readLocalVersion(){
        // 获取app资源目录版本
        Context appContext = Platform.getInstance().getApplicationBaseContext();
        String localVersion  = (String) PreferencesUtil.getInstance().init(appContext).getParam(VERSION_WEB, "");
        try {
            // With nothing stored, the configured initial version is adopted and saved, e.g. "100"
            // becomes the installed version.
            if(TextUtils.isEmpty(localVersion)){ // 首次安装 || 卸载重装
                String initVersion = ConfigPreference.getInstance().getString("version_webInitVersion", "");
                if(!TextUtils.isEmpty(initVersion)){
                    localVersion = initVersion;
                    writeLocalVersion(initVersion);
                }
            }else { // 非首次 || 覆盖安装
                // When stored, the larger of stored and initial wins: stored "90" with initial
                // "100" becomes "100", while stored "120" stays; a non-numeric or empty value
                // makes BigDecimal throw, and the catch returns the stored value unchanged.
                String initVersion = ConfigPreference.getInstance().getString("version_webInitVersion", "");
                BigDecimal currentVersion = new BigDecimal(localVersion);
                BigDecimal initVersionCur = new BigDecimal(initVersion);
                if(initVersionCur.compareTo(currentVersion) > 0){
                    localVersion = initVersion;
                    writeLocalVersion(initVersion);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return localVersion;
    }

    /**
     * Pending version written after a verified download; empty when none has been recorded.
     */
    private static String readCacheVersion(){
        Context appContext = Platform.getInstance().getApplicationBaseContext();
        return (String) PreferencesUtil.getInstance().init(appContext).getParam(VERSION_WEB_CACHE, "");
    }

    /**
     * Overwrites any earlier pending version, matching the single shared zip file.
     */
    private static void writeCacheVersion(String version){
        Context appContext = Platform.getInstance().getApplicationBaseContext();
        PreferencesUtil.getInstance().init(appContext).saveParam(VERSION_WEB_CACHE, version);
    }

    /**
     * Does nothing when no zip is present; otherwise extracts it into _www, trying GBK entry names
     * first and UTF-8 second.
     */
    public static void useNewVersionIfNeed() {
        boolean isUnzipOK = true;
        File zipFile = new File(FileAccessor.getInstance().getLocalCacheRoot()+ NEW_VERSION_ZIP_NAME);
        if (zipFile.exists()) {
            File desFile = new File(FileOperate.convert2AbsFullPath("_www"));
            try {
                GZIPUtil.unzipFile(zipFile, desFile,"GBK");
            } catch (Exception e) {
                // Any exception from the GBK attempt leads to the UTF-8 retry; only an IOException
                // there marks the unzip as failed.
                try {
                    GZIPUtil.unzipFile(zipFile, desFile,"UTF-8");
                } catch (IOException e1) {
                    e1.printStackTrace();
                    isUnzipOK = false;
                }
            }
            // On failure the zip and both versions are kept, so the next call tries the same file
            // again.
            if (isUnzipOK) {
                String cacheVersion = readCacheVersion();
                // An empty cache version leaves the installed version unchanged, though the zip is
                // still deleted.
                if(!TextUtils.isEmpty(cacheVersion)) {
                    writeLocalVersion(cacheVersion);
                }
                FileAccessor.getInstance().deleteFile(zipFile);
            }
        }
    }

    /**
     * Posts to the UI thread itself, so it can be called from the download callback; the message
     * includes the MD5 error code.
     */
    static void upgradeExceptionTip() {
        Platform.getInstance().runOnUiThread(() -> {

            final Context mBankContext = Platform.getInstance().getContext();
            String message = mBankContext.getString(R.string.webupgrade_dialog_exception_dec, YUExceptionCode.YU_PACKAGE_UPGRADE_H5_MD5.getErrorCode());

            YuAlertDialog.Builder builder = new YuAlertDialog.Builder(mBankContext);
            Dialog mDialog = builder.setTitle(mBankContext.getString(R.string.webupgrade_dialog_soft_upgrade_title)).setMessage(message)
                    .setCloseButtonEnable(false)
                    .setPositiveButton(R.string.webupgrade_dialog_exception_positive,
                            (dialog, which) -> {
                        // The dialog cannot be cancelled, so this button, which restarts the app,
                        // is the only way out.
                        dialog.dismiss();
                        // 重启
                        reStartApp();
                    }).create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();

        });
    }

    /***
     * 从时间戳获取时间
     * @param timestamp 时间戳
     */
    public static String getTimeFromTimestamp(long timestamp) {
        // Formats with the device default time zone and locale, e.g. timestamp 0 in a UTC zone
        // gives "1970-01-01 00:00:00"; any formatting exception leaves the empty string.
        String date = "";
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = timeFormat.format(new Date(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

}
