/*
 * Initialises third-party SDKs per process and fetches interception settings from a backend.
 * appSdkInit looks up the current process name. In the main process it starts routing,
 * notifications, payment, TTS, web resource upgrade, the web engine, push, speech, the intercept
 * request and crash reporting. In any other process on API 28+ it only gives WebView a per-process
 * data directory. getInterceptInfo posts a request on a background executor and writes the error
 * message, default count and request times into the Platform singleton, with fixed fallbacks on
 * error.
 */
package fox.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.core.yongpay.PayApplication;
import com.google.gson.JsonObject;
import com.obnozo.iflytek.SpeechApplication;
import com.obnozo.jpush.JpushApplication;
import com.torlario.bugly.BuglyHelper;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import fox.core.Platform;
import fox.core.exception.YUParamsException;
import fox.core.proxy.tts.SystemTTS;
import fox.core.push.notification.LocalNotificationManager;
import fox.core.resource.utils.PdrUtil;
import fox.core.threadpool.YuExecutors;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.web.tbs.TBSAPPAplication;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitHelper {
    public static void appSdkInit(Application application){
        // If the process name cannot be found, nothing is initialised and nothing is logged.
        String pName=getProcessName(application);
        if(pName!=null){
            if(pName.equals("com.example.livingbusiness")){
                ARouter.init(application);
                LocalNotificationManager.getInstance().createNotificationChannel(application);
                PayApplication.INSTANCE.onCreate(application);
                SystemTTS.getInstance(application);
                WebResourceUpgradeManager.useNewVersionIfNeed();
                PdrUtil.closeAndroidPDialog();
                new TBSAPPAplication().onCreate(application);
                JpushApplication.INSTANCE.onCreate(application);
                new SpeechApplication().onCreate(application);
                //获取后台配置的重新请求次数及相关信息
                getInterceptInfo();
                BuglyHelper.getInstance().initBugly();
            }else {
                // Since Android P, processes may not share one WebView data directory, so each
                // secondary process uses its name as the suffix.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // 每个进程的WebView加上一个后缀
                    WebView.setDataDirectorySuffix(pName);
                }
            }
            LogHelper.info(SdkInitHelper.class, "第三方SDK加载结束");
        }
    }

    /**
     * Matches this process's pid against the running processes; returns null if the list is null
     * or no matching entry has a non-null name.
     */
    private static String getProcessName(Context cxt){
        ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null){
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps){
            if(procInfo.pid == android.os.Process.myPid()){
                if(procInfo.processName !=null){
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    public static void getInterceptInfo() {
        JsonObject jsonObject = new JsonObject();
        String appId = "YOUR_APP_ID";
        jsonObject.addProperty("appId", appId);
        HttpInputData httpInputData = new HttpInputData();
        HashMap<String, String> requestHeader = new HashMap<>();
        requestHeader.put("appId", appId);
        httpInputData.setHeader(requestHeader);
        httpInputData.setUrl("https://shop.livingpay.example/smpayapp/v3/bcoupon/setIntercept");
        httpInputData.setParameter(jsonObject);
        httpInputData.setMethod("POST");
        httpInputData.setIsEncrypt("1");
        httpInputData.setIsLivingCustom("1");
        // Runs on a pooled thread tagged "getInterceptInfo"; the callbacks below write shared
        // Platform state.
        YuExecutors.getInstance().execute(() -> {
            try {
                //send request
                YUHttpVolleyClient.getInstance().sendHttpRequest(httpInputData, new IBridgeCallback() {
                    @Override
                    public void onSuccess(HttpResultData httpResultData) {
                        String data = httpResultData.getData().toString();
                        try {
                            JSONObject reply = JsonHelper.parser(data);
                            // Only a code equal to the string "True" is applied; any other reply
                            // leaves the Platform values unchanged. A missing key throws
                            // JSONException, whose stack trace is only printed.
                            if (reply.get("code").equals("True")) {
                                JSONObject interceptData = JsonHelper.parser(reply.getString("data"));
                                String requestTime = interceptData.getString("requestTimes");
                                String defaultCount = interceptData.getString("defaultCount");
                                String errorMsg = interceptData.getString("errorMsg");
                                Platform.getInstance().setErrorMsg(errorMsg);
                                // defaultCount is floored at 5: a server value of 3 is stored as
                                // 5, while 8 stays 8. requestTimes is stored as received.
                                if (Integer.parseInt(defaultCount) >= 5) {
                                    Platform.getInstance().setDefaultCount(Integer.parseInt(defaultCount));
                                } else {
                                    Platform.getInstance().setDefaultCount(5);
                                }
                                Platform.getInstance().setRequestTimes(Integer.parseInt(requestTime));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(HttpResultData httpResultData) {
                        // The fallbacks apply only while the current default count is 5 or less,
                        // so a larger count from an earlier success keeps its message and request
                        // times.
                        if (Platform.getInstance().getDefaultCount() <= 5) {
                            Platform.getInstance().setErrorMsg("网络异常，请稍后重试");
                            Platform.getInstance().setDefaultCount(5);
                            Platform.getInstance().setRequestTimes(5);
                        }
                    }

                    @Override
                    public void onProgress() {

                    }

                });
            } catch (YUParamsException e) {
                // Parameter errors from the client are only printed, and the Platform values stay
                // as they were.
                e.printStackTrace();
            }
        }, "getInterceptInfo");
    }
}
