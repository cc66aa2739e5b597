/*
 * Checks with a server whether the installed APK needs replacing, shows a forced or optional
 * upgrade dialog, downloads the new package and starts the system installer. There are two entry
 * points. startUpgradeCheck posts the request built by getHttpInputData and reads a nested
 * "code"/"data" reply. startGatewayUpgradeCheck posts to a configured gateway through
 * getGatewayHttpInputData and reads a PlatformResourceEntity. Each first cancels pending requests
 * named "AllPackageUpgrade" and runs its request on a YuExecutors worker; when no package dialog
 * applies it falls back to a WebResourceUpgradeManager resource query. Confirming a dialog either
 * opens an installed package's detail page or calls download, whose listener drives the shared
 * progressDialog on the UI thread and calls installApp once the file is finished.
 */
package com.torlario.upgrade.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.device.nativeui.dialog.AllUpgradeDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mini.obnozo_upgrade.R;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.mobile.storage.StorageFactory;
import com.torlario.upgrade.UpgradeManager;
import com.torlario.upgrade.bean.PlatformResourceEntity;
import com.torlario.upgrade.helper.DownloadListener;
import com.torlario.upgrade.helper.DownloadTask;
import com.torlario.upgrade.helper.NewDownloadProgressDialog;
import com.torlario.upgrade.utils.AppVersionInfoUtils;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import fox.core.Platform;
import fox.core.exception.YUExceptionCode;
import fox.core.exception.YUParamsException;
import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.FileUtil;
import fox.core.util.GsonHelper;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.StringUtil;
import fox.core.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a single shared object; both check methods call cancelUpgrade through mInstance, so
 * getInstance must have run before either is called.
 */
public class AllPackageUpgrade {

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static AllPackageUpgrade mInstance;
    /**
     * Read once in the constructor from the config key "all_package_upgrade_block", and false when
     * that key is absent.
     */
    private boolean blockUI = false;

    public AllPackageUpgrade() {
        ConfigPreference configPreference = ConfigPreference.getInstance();
        blockUI = configPreference.getBoolean("all_package_upgrade_block", false);
        LogHelper.info(AllPackageUpgrade.this.getClass()," blockUI " + blockUI);
    }

    /**
     * Creates the instance only while mInstance is still null, so later calls get the same object
     * and the constructor's config read happens once.
     */
    public static AllPackageUpgrade getInstance(){
        if (null == mInstance){
            synchronized (AllPackageUpgrade.class){
                mInstance = new AllPackageUpgrade();
            }
        }
        return mInstance;
    }

    /**
     * The one download progress dialog tracked at a time. It is created, refreshed and dismissed
     * only inside runOnUIThread lambdas.
     */
    private NewDownloadProgressDialog progressDialog;


    /**
     * Sends the package check off the calling thread and acts on the reply in the callback: a
     * dialog when an upgrade URL arrives, otherwise the web resource query.
     */
    public void startUpgradeCheck() {
        Log.e("MyService", "有新的离线包可用: ");

        LogHelper.info(AllPackageUpgrade.class,"请求整包升级接口");
        // Drops any request still pending under the same name, so only the newest check's reply
        // goes on to open a dialog or a query.
        mInstance.cancelUpgrade();
        YuExecutors.getInstance().execute(() -> {
            try {
                // A YUParamsException thrown while sending is only printed, so in that case
                // neither a dialog nor the resource query follows.
                YUHttpVolleyClient.getInstance().sendHttpRequest(getHttpInputData(), new IBridgeCallback() {
                    @Override
                    public void onSuccess(HttpResultData resultData) {
                        String jsonData = resultData.getData().toString();
                        LogHelper.info("resultData"," onSuccess " + jsonData);
                        // Becomes true on every path that shows no package dialog, so the resource
                        // query runs once at the end of the callback.
                        boolean needQuery = false;
                        try {
                            JSONObject jsonObject = JsonHelper.parser(jsonData);
                            // Only the string value "True" counts as success. Any other value,
                            // including a JSON boolean, takes the else branch, and a missing
                            // "code" throws and is caught below; both set needQuery.
                            if (jsonObject.get("code").equals("True")) {
                                // The "data" field holds a JSON text of its own and is parsed a
                                // second time.
                                jsonObject = JsonHelper.parser(jsonObject.getString("data"));
                                // When "consistent" is true, no package dialog is shown and only
                                // the resource query follows.
                                if (jsonObject.getBoolean("consistent")) {
                                    needQuery = true;
                                } else {
                                    LogHelper.info(AllPackageUpgrade.class,"整包需要升级");
                                    String url= jsonObject.getString("updateurl");
                                    // An empty or absent URL shows the data error toast and still
                                    // falls back to the resource query.
                                    if (TextUtils.isEmpty(url)){
                                        //弹框提示数据异常
                                        LogHelper.info(AllPackageUpgrade.class,"整包升级失败，升级url为null");
                                        String content = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_APP_DATA.getErrorCode(),
                                                YUExceptionCode.YU_PACKAGE_UPGRADE_APP_DATA.getMessage());
                                        ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), content);
                                        needQuery = true;
                                    }else {
                                        LogHelper.info(AllPackageUpgrade.class,"整包强制更新");
                                        // 已拿到升级地址，后续解析失败时不再查询资源升级
                                        try {
                                            // Any non-zero value makes the upgrade forced. For
                                            // example, 2 opens the force dialog and 0 opens the
                                            // optional one.
                                            boolean isForcedUpdates = jsonObject.getInt("forcedupdates") != 0;
                                            String updatecontent= jsonObject.getString("updatecontent");
                                            // "apkAddress" is again a JSON string. The code
                                            // expects apkAddress.th.names to be an array of
                                            // objects with "name", plus an int th.updateType.
                                            JSONObject apkAddressJson =  JsonHelper.parser(jsonObject.getString("apkAddress"));
                                            if(apkAddressJson != null) {
                                                JSONObject thAddressJson = apkAddressJson.getJSONObject("th");
                                                JSONArray names = thAddressJson.getJSONArray("names");
                                                // updateType 0 makes confirm look for an installed
                                                // package from the names first, and 1 downloads
                                                // directly. Any other value makes confirm only
                                                // dismiss the dialog.
                                                int updateType = thAddressJson.getInt("updateType");
                                                if (thAddressJson != null) {
                                                    List<String> apkNameList = new ArrayList<>();
                                                    // Keeps the server's order of names. An empty array
                                                    // gives an empty list, which is still passed on.
                                                    for (int i = 0; i < names.length(); i++) {
                                                        apkNameList.add(names.getJSONObject(i).getString("name"));
                                                    }
                                                    if (isForcedUpdates) {
                                                        showForceUpgradeDialog(url, apkNameList, updateType, updatecontent);
                                                    } else {
                                                        showSelectUpgradeDialog(url, apkNameList, updateType, updatecontent);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // Failures at this depth are only printed. needQuery
                                            // stays false, so neither a dialog nor the resource
                                            // query follows.
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } else {
                                // Any non-success code skips the upgrade and goes straight to the
                                // resource query.
                                needQuery = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            needQuery = true;
                        }
                        if (needQuery) {
                            Log.e("MyService", "需要升级: ");
                            WebResourceUpgradeManager.queryUpgradeInfo();
                        }
                    }

                    @Override
                    public void onError(HttpResultData resultData) {
                        LogHelper.info("resultData"," onError " + resultData.getMessage());
                        String errorString = resultData.getMessage();
                        LogHelper.info(AllPackageUpgrade.class," onError " + errorString);
                        String content = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_APP.getErrorCode(),
                                YUExceptionCode.YU_PACKAGE_UPGRADE_APP.getMessage());
                        ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), content);
                        WebResourceUpgradeManager.queryUpgradeInfo();

                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }, "AllPackageUpgrade");

    }
    /**
     * 根据返回的upgradeFlag判断强制升级与非强制升级
     * upgradeFlag = 1 强制整包升级
     * upgradeFlag = 2 非强制整包升级
     */
    public void startGatewayUpgradeCheck() {
        // The request is built inside the worker because getGatewayHttpInputData can block for
        // seconds at a time until a gateway address is configured.
        mInstance.cancelUpgrade();
        YuExecutors.getInstance().execute(() -> {
            try {
                YUHttpVolleyClient.getInstance().sendHttpRequest(getGatewayHttpInputData(), new IBridgeCallback() {
                    @Override
                    public void onSuccess(HttpResultData resultData) {
                        // A body that can't be mapped gives null here, which leads to the gateway
                        // resource query.
                        PlatformResourceEntity fileDataEntity = GsonHelper.toJsonObject(resultData.getData().toString(), PlatformResourceEntity.class);
                        boolean needQuery = false;
                        if (null != fileDataEntity){
                            String downloadUrl = fileDataEntity.getFileUrl();
                            String upgradeFlag = fileDataEntity.getUpgradeFlag();
                            // With a URL present, the flag picks the dialog. Both dialogs get a
                            // null name list and updateType 0, so confirm goes through the
                            // installed-package lookup branch.
                            if (!TextUtils.isEmpty(downloadUrl)){
                                /**
                                 * 1  强制整包升级
                                 * 2  非强制整包升级
                                 */
                                if ("1".equals(upgradeFlag)){
                                    //强升
                                    showForceUpgradeDialog(downloadUrl,null,0, "");
                                }else if ("2".equals(upgradeFlag)){
                                    //选升
                                    showSelectUpgradeDialog(downloadUrl,null,0, "");
                                }else {
                                    // A URL with a flag other than "1" or "2" is treated as no
                                    // upgrade.
                                    needQuery = true;
                                }
                            }else {
                                //数据异常
                                if ("1".equals(upgradeFlag) || "2".equals(upgradeFlag)){
                                    String content = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_APP_DATA.getErrorCode(),
                                            YUExceptionCode.YU_PACKAGE_UPGRADE_APP_DATA.getMessage());
                                    ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), content);
                                }
                                needQuery = true;
                            }
                        }else {
                            needQuery = true;
                        }
                        if (needQuery){
                            // This path falls back to the gateway variant of the resource query,
                            // not the one used by startUpgradeCheck.
                            WebResourceUpgradeManager.queryGatewayUpgradeInfo();
                        }

                    }

                    @Override
                    public void onError(HttpResultData resultData) {
                        String content = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_APP.getErrorCode(),
                                YUExceptionCode.YU_PACKAGE_UPGRADE_APP.getMessage());
                        ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), content);
                        WebResourceUpgradeManager.queryGatewayUpgradeInfo();
                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }, "AllPackageUpgrade");

    }

    /**
     * 构造apk升级请求报文
     * @return
     */
    private HttpInputData getHttpInputData() {
        // "client" is fixed to "2", and "version" is the installed version name, for example
        // "3.2.1".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("client","2");
        jsonObject.addProperty("version",AppUtils.getVersionName(Platform.getInstance().getApplicationContext()));
        try {
            // "loginStatus" is stored as JSON whose "data" field is itself a JSON string. username
            // is sent as accountName and shopId as shopId. Missing fields are left out, and
            // malformed JSON is caught so the request is still built without them.
            String loginStatus = StorageFactory.getInstance().getLocalStorage().get("loginStatus");
            if (!TextUtils.isEmpty(loginStatus)) {
                JSONObject loginStatusJson=new JSONObject(loginStatus);
                String data = loginStatusJson.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    JSONObject loginData=new JSONObject(data);
                    String username = loginData.optString("username");
                    if (!TextUtils.isEmpty(username)) {
                        jsonObject.addProperty("accountName", username);
                    }
                    String shopId = loginData.optString("shopId");
                    if (!TextUtils.isEmpty(shopId)) {
                        jsonObject.addProperty("shopId", shopId + "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObject.addProperty("downSource","prod");
        // Brand and model are joined with one space, and the OS release is sent as text.
        jsonObject.addProperty("airType",Build.BRAND+ " " +Build.MODEL);
        jsonObject.addProperty("phoneVersion",""+ Build.VERSION.RELEASE);
        // The send time is given as local device time in yyyy-MM-dd HH:mm:ss form.
        jsonObject.addProperty("updateTime",""+getTimeFromTimestamp(System.currentTimeMillis()));

        HttpInputData inputData = new HttpInputData();
        HashMap<String, String> headerMap = new HashMap<>();
        // The device id travels in the header, not in the body.
        headerMap.put("deviceNum", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
        headerMap.put("appId", "YOUR_APP_ID");

        inputData.setHeader(headerMap);
        inputData.setUrl("https://api.example/smpayapp/v3/bcoupon/getByClient");
        inputData.setIsEncrypt("0");
        inputData.setMethod("POST");
        inputData.setParameter(jsonObject);
        inputData.setIsEncrypt("1");
        inputData.setIsLivingCustom("1");
        LogHelper.info("inputData==",new Gson().toJson(inputData));
        return inputData;
    }

    /**
     * 构造网关升级查询请求报文，网关地址未配置时每秒重新读取配置
     * @return
     */
    private HttpInputData getGatewayHttpInputData() {
        String accessGateWayAddr = ConfigPreference.getInstance().getString("address_gateway_new", "");
        // Loops for as long as the gateway address stays empty: it sleeps one second, refreshes
        // the preferences so values written elsewhere are seen, and reads again. An interrupt is
        // only printed and the loop keeps going, so the calling thread stays blocked until the
        // value appears.
        while(TextUtils.isEmpty(accessGateWayAddr)){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ConfigPreference.getInstance().refresh();
            accessGateWayAddr = ConfigPreference.getInstance().getString("address_gateway_new", "");
        }
        String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
        // The final URL is the gateway address followed by the protocol path string resource,
        // formatted with appId.
        String url = accessGateWayAddr + ResourseUtil.getStringArgsById(R.string.upgrade_protocol_url, appId);

        // Combines the APK version and the local web resource version. For example, "2.1.0" and
        // "15" give "2.1.0-15".
        String version = AppUtils.getVersionName(Platform.getInstance().getApplicationContext()) + "-" + WebResourceUpgradeManager.readLocalVersion();
        // appType defaults to "1" and is sent both as a header and in the body.
        String appType = ConfigPreference.getInstance().getString("app_channel_type_new", "1");
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("appVer", version);
        headerMap.put("platform", "android");
        headerMap.put("appId", appId);
        headerMap.put("appType", appType);

        JsonObject parameter = new JsonObject();
        try {
            // If the local IP can't be read, ipAddr is left out and the request is still sent.
            parameter.addProperty("ipAddr", NetworkUtil.getLocalIP());
        } catch (IOException e) {
            e.printStackTrace();
        }
        parameter.addProperty("appType", appType);

        HttpInputData inputData = new HttpInputData();
        inputData.setHeader(headerMap);
        inputData.setUrl(url);
        inputData.setIsEncrypt("0");
        inputData.setMethod("POST");
        inputData.setParameter(parameter);

        return inputData;
    }



    /**
     * 强制整包更新
     */
    public void showForceUpgradeDialog(String url, List<String> apkNameList, int updateType, String updateContent) {

        String msg = "";
        if (TextUtils.isEmpty(updateContent)) {
            msg = "发现新版本请立即更新";
        } else {
            msg = updateContent;
        }

        // The third argument is the cancel button label; here it exits the app.
        AllUpgradeDialog allUpgradeDialog = new AllUpgradeDialog();
        allUpgradeDialog.setUpgradeInfo("更新提示", msg, "退出APP");
        allUpgradeDialog.showDialog(Platform.getInstance().getBaseActivity().getSupportFragmentManager(),"AllUpgradeDialog");

        // The listener is attached after showDialog, so it has to be in place before the user taps
        // a button.
        allUpgradeDialog.setOnClickListener(new AllUpgradeDialog.OnClickListener() {
            @Override
            public void onCancel() {
                // Dismisses first so no dialog is left attached when the app exits.
                allUpgradeDialog.dismissAllowingStateLoss();
                Platform.getInstance().exitApp();
            }
            @Override
            public void onConfirm() {
                // With updateType 0, if one of the listed packages is already installed, its
                // detail page is opened, passing this app's package name and the found package;
                // otherwise the APK is downloaded.
                if(updateType==0){
                    if(AppVersionInfoUtils.findInstalledPackage(Platform.getInstance().getContext(),apkNameList)!=null){
                        AppVersionInfoUtils.launchAppDetail(Platform.getInstance().getContext(),AppUtils.getPackageName(Platform.getInstance().getContext()),AppVersionInfoUtils.findInstalledPackage(Platform.getInstance().getContext(),apkNameList));
                    }else {
                        download(url);
                    }
                }else if(updateType==1){
                    download(url);
                }

                // Dismissed after either branch. For an updateType other than 0 or 1, confirm does
                // nothing else.
                allUpgradeDialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 选择更新
     */
    public void showSelectUpgradeDialog(String url, List<String> apkNameList, int updateType, String updateContent) {

        String msg = "";
        if (TextUtils.isEmpty(updateContent)) {
            msg = "发现新版本是否立即更新";
        } else {
            msg = updateContent;
        }

        AllUpgradeDialog allUpgradeDialog = new AllUpgradeDialog();
        allUpgradeDialog.setUpgradeInfo("更新提示", msg, "取消");
        allUpgradeDialog.showDialog(Platform.getInstance().getBaseActivity().getSupportFragmentManager(),"AllUpgradeDialog");

        allUpgradeDialog.setOnClickListener(new AllUpgradeDialog.OnClickListener() {
            @Override
            public void onCancel() {
                // Declining the package upgrade still lets the web resource check run.
                WebResourceUpgradeManager.queryUpgradeInfo();
                allUpgradeDialog.dismissAllowingStateLoss();
            }
            @Override
            public void onConfirm() {
                if(updateType==0){
                    if(AppVersionInfoUtils.findInstalledPackage(Platform.getInstance().getContext(),apkNameList)!=null){
                        AppVersionInfoUtils.launchAppDetail(Platform.getInstance().getContext(),AppUtils.getPackageName(Platform.getInstance().getContext()),AppVersionInfoUtils.findInstalledPackage(Platform.getInstance().getContext(),apkNameList));
                    }else {
                        download(url);
                    }
                }else if(updateType==1){
                    download(url);
                }
                allUpgradeDialog.dismissAllowingStateLoss();
            }
        });
    }




    /**
     * Every download targets the same fixed file under the external root's "apps" folder, and the
     * listener reports the finished path to installApp.
     */
    private void download(String url) {
        // 构造DownloadTask
        String path = new File(FileAccessor.getInstance().getLocalExtRoot()).getAbsolutePath() + "/apps/obnozo.apk";
        DownloadTask downloadTask = new DownloadTask(url, Platform.getInstance().getContext(), path, new DownloadListener() {
            @Override
            public void onStart(long totalSize) {
                // Whole megabytes by integer division, used only for the log. For example,
                // 52,428,800 bytes gives 50.
                long  mb = totalSize / 1024 / 1024;
                LogHelper.info(AllPackageUpgrade.class," onstart download apk  totalSize = " + totalSize +" totalMB "+ mb+"MB");
                runOnUIThread(() -> {
                    // Dismisses an earlier dialog before creating a new one, so a repeated start
                    // does not stack dialogs.
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                        progressDialog = null;
                    }
                    progressDialog = new NewDownloadProgressDialog(totalSize);
                    progressDialog.showProgressUpgradeDialog("");
                });
            }

            @Override
            public void onProgress(long totalSize, long currentSize) {
                runOnUIThread(() -> {
                    LogHelper.info(AllPackageUpgrade.class," onProgress download apk  currentSize = " + currentSize);
                    // Multiplies before dividing in long arithmetic, then casts. For example,
                    // 26,214,400 of 52,428,800 gives 50. A total of zero or less gives 0, which
                    // avoids division by zero.
                    int progress = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
                    if (progressDialog != null) {
                        progressDialog.refreshDownloadInfo(progress, FileUtil.getPrintSize(currentSize) + "/" + FileUtil.getPrintSize(totalSize), "");
                    }
                });
            }

            @Override
            public void onFinish(String path) {
                LogHelper.info(AllPackageUpgrade.class," onFinish download apk");
                // The release flag is cleared before the installer is started.
                UpgradeManager.clearReleaseFlag();
                // The install is started from the listener's thread; only the dialog dismissal is
                // posted to the UI thread.
                installApp(path);
                runOnUIThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                    }
                });
            }

            @Override
            public void onError(String errorStr) {
                // Errors are only logged and the dialog closed; there is no retry and no message
                // to the user.
                LogHelper.info(AllPackageUpgrade.class," download error with errorStr = " + errorStr);
                runOnUIThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                    }
                });
            }
        });
        // 开始下载
        YuExecutors.getInstance().execute(() -> downloadTask.startDownload(), "download");
    }

    /**
     * All progressDialog access goes through here so the dialog is touched only on the UI thread.
     */
    private void runOnUIThread(Runnable r){
        Platform.getInstance().runOnUiThread(r);
    }

    /**
     * Opens the package archive with ACTION_VIEW. NEW_TASK allows starting it from a non-UI
     * callback, and the intent is launched from the top recorded activity.
     */
    private void installApp(String path){

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果是7.0或者以上
            // On Android 7.0 and later getPathUri returns a content URI, so the installer needs
            // this read grant to open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置读uri权限
            intent.setDataAndType(getPathUri(Platform.getInstance().getContext(),path), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(getPathUri(Platform.getInstance().getContext(),path), "application/vnd.android.package-archive");
        }
        LogHelper.info(AllPackageUpgrade.class," install apkk");
        Platform.getInstance().getTopRecordActivity().startActivity(intent);
    }

    /**
     * On Android 7.0 and later, FileProvider builds a content URI whose authority is the package
     * name plus ".share.fileProvider"; this must match a provider declared for the app.
     * FileProvider.getUriForFile throws IllegalArgumentException when the path is outside that
     * provider's roots. Earlier versions get a plain file URI.
     */
    public static Uri getPathUri(Context context, String path) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = AppUtils.getPackageName(context) + ".share.fileProvider";
            fileUri = FileProvider.getUriForFile(context, authority, new File(path));
        } else {
            fileUri = Uri.fromFile(new File(path));
        }
        LogHelper.info(AllPackageUpgrade.class," getPathUri " + fileUri);
        return fileUri;
    }


    //取消升级请求
    public void cancelUpgrade(){
        // Cancels by the same name that both check methods use.
        YUHttpVolleyClient.getInstance().cancelHttpRequest("AllPackageUpgrade");

    }

    public interface UpgradeListener {

        void onFinish(boolean isSuccess);
    }

    // 将Long型时间戳转换为时间
    public String getTimeFromTimestamp(long timestamp) {
        try {
            // 创建一个SimpleDateFormat对象，指定日期格式
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 将Long型时间戳转换为Date对象
            Date date = new Date(timestamp);
            // 使用SimpleDateFormat对象格式化时间
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
