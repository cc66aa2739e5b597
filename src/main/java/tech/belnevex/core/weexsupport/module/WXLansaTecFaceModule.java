/*
 * Bridges a Weex page to a face-liveness SDK: the page first supplies a licence string, then
 * starts a check, and receives the outcome as a JSON string through a JS callback. Each start
 * method stores the callback in a shared field, asks for camera and storage permissions, and on
 * success builds a fresh SDK configuration in startCheck that launches the SDK's start activity.
 * The SDK reports back through one shared FrontDetectCallback, which closes the SDK activities and
 * turns cancel, failure or success into JSON for the stored callback. Permission refusal answers
 * the page with an empty string instead of JSON. setLicence must run before any start method, or
 * the start call only logs and returns.
 */
package tech.belnevex.core.weexsupport.module;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.util.FileUtil;
import cn.lansatec.util.TimeUtil;
import cn.lansatec.util.Util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.permission.Rationale;
import tech.belnevex.core.permission.RationaleListener;
import tech.belnevex.core.utils.MADPLogger;

public class WXLansaTecFaceModule extends WXModule {

    private static final String TAG = "WXLansaTecFaceModule";

    /**
     * Stays null until setLicence receives a non-empty string; both start methods refuse to run
     * while it is null or empty.
     */
    private String licence = null;

    /**
     * Shared by every start call and by frontDetectCallback, so a second start call replaces the
     * callback and any result still pending from an earlier check is delivered to the newer one.
     */
    private JSCallback mJsCallback;

    /**
     * Source of the facing, action list, timeouts, sound and random-action settings that
     * startCheck copies into each new configuration; setLicence hands this same object to Builder.
     */
    private CwLiveConfig cwLiveConfig = new CwLiveConfig();

    /**
     * Passed by startAliveCheck; because startCheck treats a count of 3 as "use the configured
     * count", this default never overrides cwLiveConfig's action count.
     */
    private int defActionCount = 3;

    /**
     * Clears the SDK Builder state when the hosting activity is destroyed.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Builder.clear(true);
    }

    /**
     * Records the licence used by startCheck. The config is handed to Builder before the empty
     * check, so it is registered even when the licence is rejected; an empty or null argument
     * leaves any earlier licence in place rather than clearing it.
     */
    @JSMethod()
    public void setLicence(String licence){
        Builder.setCwLiveConfig(cwLiveConfig);
        MADPLogger.d("WXLansaTecFaceModule:setLicence:test Builder.licence accept");
        if (TextUtils.isEmpty(licence)){
            MADPLogger.d("face setLicence: receive licence is empty");
            return;
        }
        this.licence = licence;
        MADPLogger.d("WXLansaTecFaceModule:setLicence:test Builder.licence set");
    }

    /**
     * Starts a liveness check with the default action count. Without a licence it only logs and
     * returns, and the callback is not invoked on that path.
     */
    @JSMethod
    public void startAliveCheck(JSCallback jscb) {

        // Stored before the licence check, so even a rejected call replaces the callback held from
        // an earlier call.
        this.mJsCallback = jscb;
        if (TextUtils.isEmpty(licence)){
            MADPLogger.d(WXLansaTecFaceModule.class.getSimpleName(),"调用face前请先设定云从科技颁发的licence,设定方法参考face module里的方法:setLicence(String licence)");
            return;
        }
        // Requests camera and storage together under request code 100; only onSucceed proceeds to
        // the SDK, while every refusal path answers the page with an empty string.
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Both permissions granted: launch the SDK with defActionCount, which
                        // startCheck maps to the configured count.
                        startCheck(defActionCount);
                    }

                    // When a permission was denied with "don't ask again", a dialog sends the user
                    // to settings; otherwise the page is answered at once.
                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            // Not cancelable, so the user must press one of the two buttons; both
                            // answer the page the same way, with an empty string.
                            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                                    .setCancelable(false)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(null != mJsCallback){
                                                MADPLogger.d("WXLansaTecFaceModule::startAliveCheck::click::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(null != mJsCallback){
                                                MADPLogger.d("WXLansaTecFaceModule::startAliveCheck::negative::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            // Ordinary denial without "don't ask again": no dialog, the page gets
                            // an empty string immediately.
                            if(null != mJsCallback){
                                MADPLogger.d("WXLansaTecFaceModule::startAliveCheck::negative::权限过程中用户点击了拒绝");
                                mJsCallback.invoke("");
                            }
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    // Shown when the system wants an explanation before asking again; only the
                    // negative button is set here, and it answers the page with an empty string
                    // and then cancels the pending request.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(null != mJsCallback){
                                            MADPLogger.d("WXLansaTecFaceModule::startAliveCheck::权限过程中用户点击了拒绝");
                                            mJsCallback.invoke("");
                                        }
                                        // 如果用户不想给你申请权限。
                                        rationale.cancel();
                                    }
                                })
                                .show();
                    }
                }).start();
    }

    /**
     * Same permission flow as startAliveCheck, but the action count comes from the page as a
     * string. For example "5" runs startCheck(5), while null, "" or "abc" leave the count at 3,
     * which startCheck replaces with the configured count.
     */
    @JSMethod
    public void startAliveCheckWithLiveCount(final String actionCount, JSCallback jscb){
        this.mJsCallback = jscb;
        if (TextUtils.isEmpty(licence)){
            MADPLogger.d(WXLansaTecFaceModule.class.getSimpleName(),"调用face前请先设定云从科技颁发的licence,设定方法参考face module里的方法:setLicence(String licence)");
            return;
        }
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Any parse failure is caught and printed, so a bad string never throws to
                        // the bridge; it silently falls back to 3.
                        int actionCountInt = 3;
                        if(!TextUtils.isEmpty(actionCount)){
                            try{
                                actionCountInt = Integer.parseInt(actionCount);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        startCheck(actionCountInt);
                    }

                    // Identical refusal handling to startAliveCheck, differing only in log text;
                    // every branch answers with an empty string.
                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                                    .setCancelable(false)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(null != mJsCallback){
                                                MADPLogger.d("WXLansaTecFaceModule::startAliveCheckWithLiveCount::click::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(null != mJsCallback){
                                                MADPLogger.d("WXLansaTecFaceModule::startAliveCheckWithLiveCount::negative::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            if(null != mJsCallback){
                                MADPLogger.d("WXLansaTecFaceModule::startAliveCheckWithLiveCount::negative::权限过程中用户点击了拒绝");
                                mJsCallback.invoke("");
                            }
                        }
                    }
                }).rationale(new RationaleListener() {
            // Negative button answers the page with an empty string and cancels the request, as in
            // startAliveCheck.
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(null != mJsCallback){
                                    MADPLogger.d("WXLansaTecFaceModule::startAliveCheckWithLiveCount::权限过程中用户点击了拒绝");
                                    mJsCallback.invoke("");
                                }
                                // 如果用户不想给你申请权限。
                                rationale.cancel();
                            }
                        })
                        .show();
            }
        }).start();
    }


    /**
     * Created once per module and attached to every configuration built in startCheck; its methods
     * read mJsCallback when the SDK calls them, so they answer whichever callback was stored last.
     */
    private final FrontDetectCallback frontDetectCallback = new FrontDetectCallback(){

        // Closes both SDK activities, then sends {"errorCode", "errorMsg"} to the page.
        @Override
        public void onLivenessCancel(int errorCode) {
            // Both the start page and the live page are removed because a cancel can come from
            // either one.
            AppManagerDelegate.getInstance().removeActivity(LiveActivity.class);
            AppManagerDelegate.getInstance().removeActivity(LiveStartActivity.class);
            MADPLogger.d(TAG, "onLivenessCancel--->resultCode:"+errorCode);
            if (null != mJsCallback){
                JSONObject result = new JSONObject();
                result.put("errorCode",errorCode);
                // Only LIVE_START_CANCEL gets the start-page text; any other code, for example
                // LIVE_CANCEL, is reported as a cancel on the action page.
                result.put("errorMsg",errorCode==CwLiveCode.LIVE_START_CANCEL ? "准备页面取消检测" : "动作页面取消检测");
                MADPLogger.d(TAG, "onLivenessCancel--->result:"+result.toJSONString());
                mJsCallback.invoke(result.toJSONString());
            }
        }

        // Same shape as onLivenessCancel, but the message text comes from getErrorMsg.
        @Override
        public void onLivenessFail(int errorCode) {
            AppManagerDelegate.getInstance().removeActivity(LiveActivity.class);
            AppManagerDelegate.getInstance().removeActivity(LiveStartActivity.class);
            MADPLogger.d(TAG, "onLivenessFail--->errorCode:"+errorCode);
            if (null != mJsCallback){
                JSONObject result = new JSONObject();
                result.put("errorCode",errorCode);
                // Codes that getErrorMsg does not list yield an empty errorMsg while errorCode
                // still carries the raw number.
                result.put("errorMsg",getErrorMsg(errorCode));
                MADPLogger.d(TAG, "onLivenessFail--->result:"+result.toJSONString());
                mJsCallback.invoke(result.toJSONString());
            }
        }

        // Success counts only when liveInfo is non-null and carries non-empty hack params;
        // otherwise the result is turned into a failure reply.
        @Override
        public void onLivenessSuccess(final LiveInfo liveInfo) {
            if (null != liveInfo && !TextUtils.isEmpty(liveInfo.getHackParams())){
                // 3秒后设置成功结果并关闭活体页面
                final Timer timer = new Timer();
                // Runs on the Timer's own thread: reports 1 to Builder for the activity that is
                // current at that moment, closes both SDK activities, then cancels the timer so
                // its thread ends after this single run.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        MADPLogger.d(TAG, "onLivenessSuccess111--->result:front--------");
                        Builder.setFaceResult(AppManagerDelegate.getInstance().currentActivity(),1);
                        AppManagerDelegate.getInstance().removeActivity(LiveActivity.class);
                        AppManagerDelegate.getInstance().removeActivity(LiveStartActivity.class);
                        MADPLogger.d(TAG, "onLivenessSuccess111--->result:back------");
                        timer.cancel();
                    }
                };
                // The page is answered right away, before the delayed task closes the SDK
                // activities, so it receives the result about 3 seconds before those activities
                // are removed.
                timer.schedule(task, 3000);
                // The hack params are sent unchanged under the key "base64".
                if (null != mJsCallback){
                    JSONObject result = new JSONObject();
                    result.put("base64",liveInfo.getHackParams());
                    mJsCallback.invoke(result.toJSONString());
                    MADPLogger.d(TAG, "onLivenessSuccess--->result:"+result.toJSONString());
                }
            }else{
                // Failure path: reports 2 to Builder using the Weex context, and the SDK
                // activities are not removed here.
                Builder.setFaceResult(mWXSDKInstance.getContext(),2);
                if (null != mJsCallback){
                    JSONObject result = new JSONObject();
                    // Here errorCode is the string "20017", while the cancel and fail replies put
                    // an int, so the page sees different JSON types for the same key.
                    result.put("errorCode","20017");
                    result.put("errorMsg","活体检测失败");
                    MADPLogger.d(TAG, "onLivenessSuccess--->result:"+result.toJSONString());
                    mJsCallback.invoke(result.toJSONString());
                }
            }
        }
    };

    /**
     * Writes the liveness images to <package dir>/Lansatec/SaveImage/活体检测/<time>. For example,
     * two best faces produce bestface_0.jpg and bestface_1.jpg. An existing folder is reused. If
     * the folder cannot be created, nothing is written.
     */
    private void saveFaceInfo(LiveInfo livingInfo) {
        String dir = new StringBuilder().append(Util.getPackageFileBaseDir(mWXSDKInstance.getContext()))
                .append(File.separator).append("Lansatec")
                .append(File.separator).append("SaveImage").append(File.separator).append("活体检测").append(File.separator)
                .append(TimeUtil.getNowString()).toString();
        File file = new File(dir);
        // mkdirs is attempted only when the folder is missing, so a folder left by an earlier save
        // with the same time string is reused.
        if (!file.exists() && !file.mkdirs()) {
            MADPLogger.d(TAG, "saveFaceInfo--->创建文件夹失败，取消存图");
            return;
        }
        // Files are numbered by list index, so the order of the list decides the file names.
        ArrayList<byte[]> bestFaceDataList = livingInfo.getFaceDataList();
        if (bestFaceDataList != null && !bestFaceDataList.isEmpty()) {
            for (int i = 0; i < bestFaceDataList.size(); i++) {
                // 最优人脸图像
                FileUtil.writeByteArrayToFile(bestFaceDataList.get(i), dir + File.separator + "bestface_" + i + ".jpg");
            }
        }

        // Clipped faces follow the same index naming under the clipface_ prefix, so they never
        // overwrite the bestface_ files.
        ArrayList<byte[]> clipFaceDataList = livingInfo.getFaceClipDataList();
        if (clipFaceDataList != null && !clipFaceDataList.isEmpty()) {
            for (int i = 0; i < clipFaceDataList.size(); i++) {
                // 最优裁切图像
                FileUtil.writeByteArrayToFile(clipFaceDataList.get(i), dir + File.separator + "clipface_" + i + ".jpg");
            }
        }
        // At most one watermarked image exists, so it gets a fixed name.
        byte[] bestFaceWM = livingInfo.getWatermaskBestface();
        if (bestFaceWM != null) {
            // 加水印最优人脸图像
            FileUtil.writeByteArrayToFile(bestFaceWM, dir + File.separator + "watermask.jpg");
        }
        // String.getBytes() uses the platform default charset to turn the hack params into bytes.
        if (!TextUtils.isEmpty(livingInfo.getHackParams())) {
            FileUtil.writeByteArrayToFile(livingInfo.getHackParams().getBytes(), dir + File.separator + "hackparams.txt");
        }
    }


    /**
     * Builds a new configuration for every check instead of reusing the field, so per-call values
     * such as the action count do not change cwLiveConfig.
     */
    private void startCheck(int actionCount){
        // actionCount 3 selects cwLiveConfig's own count, and any other value is passed through as
        // given; for example 4 stays 4. The Weex context must be an Activity, or the cast at
        // launch throws ClassCastException. Result pages are turned off so every outcome arrives
        // only through frontDetectCallback.
        new CwLiveConfig().licence(licence)
                .facing(cwLiveConfig.getFacing())
                .hackMode(1)
                .actionList(cwLiveConfig.getActionList())
                .actionCount(actionCount==3?cwLiveConfig.getActionCount():actionCount) // 3 时使用配置中的动作个数
                .randomAction(cwLiveConfig.isRandomAction())
                .prepareStageTimeout(cwLiveConfig.getPrepareStageTimeout())
                .actionStageTimeout(cwLiveConfig.getActionStageTimeout())
                .playSound(cwLiveConfig.isPlaySound())
                .showSuccessResultPage(false)
                .showFailResultPage(false)
                .showReadyPage(true)
                .returnActionPic(false)
                .imageCompressionRatio(50)
                .frontDetectCallback(frontDetectCallback)
                .bottomTipsString("您正在使用人脸识别")
                .startActivty((Activity) mWXSDKInstance.getContext(), LiveStartActivity.class);
    }

    /**
     * Maps an SDK result code to a Chinese message for onLivenessFail, for example TIME_OUT gives
     * the timeout text; any code without a case keeps the initial empty string.
     */
    private String getErrorMsg(int errorCode){
        String msg = "";
        switch (errorCode) {
            case CwLiveCode.NO_FACE:
                msg = "没有检测到人脸";
                break;
            case CwLiveCode.MULTIPLE_FACE:
                msg = "检测到多个人";
                break;
            case CwLiveCode.CHANGE_FACE:
                msg = "检测到换人";
                break;
            case CwLiveCode.TIME_OUT:
                msg = "检测超时";
                break;
            case CwLiveCode.ACTION_NOT_STANDARD:
                msg = "检测到做了要求以外的其他动作";
                break;
            case CwLiveCode.RESTART_LIVE:
                msg = "检测过程中锁屏或退出后台";
                break;
            case CwLiveCode.FAIL:
                msg = "活体验证失败";
                break;
            case CwLiveCode.HIJACK:
                msg = "检测到劫持";
                break;
            case CwLiveCode.OTHER_ATTACK:
                msg = "其他攻击";
                break;
            case CwLiveCode.UNSAFE_ENVIRONMENT:
                msg = "设备存在安全隐患";
                break;
            case CwLiveCode.NOT_CAMERA_PERMISSION:
                msg = "没有相机权限";
                break;
            case CwLiveCode.LIVE_START_CANCEL:
                msg = "引导页面用户主动取消检测";
                break;
            case CwLiveCode.LIVE_CANCEL:
                msg = "活体页面用户主动取消检测";
                break;
            case CwLiveCode.NETWORK_ERR:
                msg = "网络请求错误";
                break;
            case CwLiveCode.INIT_FAIL:
                msg = "SDK初始化失败_授权码失败";
                break;
            case CwLiveCode.LIVE_INIT_MODEL_FAIL:
                msg = "SDK初始化失败_加载模型失败";
                break;
            case CwLiveCode.LIVE_INIT_OTHER_FAIL:
                msg = "SDK初始化失败_其他失败";
                break;
            case CwLiveCode.UI_NOT_SUPPORT:
                msg = "UI不被支持";
                break;
            case CwLiveCode.PACKAGE_NAME_NOT_SUPPORT:
                msg = "包名未授权";
                break;
        }
        return msg;
    }

}
