/*
 * Throttles bridge HTTP calls and then forwards them. Before any action runs, three persisted
 * preference values decide whether the call may proceed within a window of
 * Platform.getRequestTimes() minutes: a call counter, the window start time and an error counter.
 * When the call is blocked, a toast with Platform.getErrorMsg() is shown and no callback is run.
 * An allowed "request" is parsed into HttpInputData and sent through the Volley client, whose
 * success, error and progress events are relayed to the callback. "doCancel" cancels a request by
 * its URL.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mini.proxy.R;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.StringResUtil;
import fox.core.util.ToastUtil;

import java.lang.reflect.Type;

/**
 * @Description: http请求native类
 * <p>
 *
 */
public class HttpRequestNative implements INative {

    /**
     * This flag is recomputed on every call, so the field only carries the last decision.
     */
    private boolean isCanRequest = true;//是否可请求


    @Override
    public void call(String methodName, String params, final ICallback callback) throws YUParamsException {
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext());
        // The counter is incremented and saved first, so the current call is included in the error
        // ratio below.
        int maxCount = (int) PreferencesUtil.getInstance().getParam("maxCount", 0)+1;
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam("maxCount", maxCount);
        long  now = System.currentTimeMillis();//当前系统时间
        long firstTimes = PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).
                getLong("firstTimes", 0L);//首次时间

        long interval = now - firstTimes;//ms
        long requestTimes = Platform.getRequestTimes();//分钟
        // For example, a getRequestTimes() of 5 gives 5*60*1000 = 300000 ms.
        long windowMillis = requestTimes*60*1000;
        int errCount = (int) PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).
                 getParam("errCount", 0);

        isCanRequest = true;
        // A zero start time means no window is open. This call opens one at now and zeroes both
        // counters, which overwrites the increment saved above.
        if(firstTimes == 0){//初次请求
            isCanRequest = true;
            PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).putLong("firstTimes", now);//首次请求时间
            PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam("errCount", 0);
            PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam("maxCount", 0);
        }else if (interval < windowMillis) {//当前时间仍在统计时间段内
            //错误数超过阈值
            if (errCount >= Platform.getDefaultCount() && maxCount >= 20) {
                // Blocking needs at least the default error count and at least 20 calls in the
                // window. The ratio is a percentage of all calls counted so far.
                double errPercent = errCount * 100.0 / maxCount;//错误百分比
                // This reduces to errCount/maxCount - 0.075, so blocking starts at a 7.5% error
                // rate. For example, 4 errors in 40 calls gives 10% and 0.025, which blocks; 2 in
                // 40 gives 5% and -0.025, which allows the call.
                double errDouble = (errPercent * 0.01 - 0.075);
                if (errDouble >= 0) {
                    isCanRequest = false;
                }

            }
        } else { //当当前时间已超出了初始时间之后
            // Once the window has elapsed, the counters and start time are reset only when errors
            // stayed below the default count. Otherwise they are kept as they are, and this call
            // is still allowed.
            if (errCount < Platform.getDefaultCount()) {
                PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).putLong("firstTimes", 0L);//首次时间
                PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam("errCount", 0);
                PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam("maxCount", 0);
            }
        }



        if(!isCanRequest){
            Context applicationContext = Platform.getInstance().getApplicationContext();
            ToastUtil.showShortToast(applicationContext, Platform.getErrorMsg());
            return;
        }


        if ("request".equals(methodName)) {
            LogHelper.info(HttpRequestNative.class, "http with param " + params);
            // The TypeToken keeps the generic JsonObject argument, which a plain class literal
            // would erase.
            Type type = new TypeToken<HttpInputData<JsonObject>>() {
            }.getType();
            HttpInputData requestInfo = (HttpInputData) ParseUtil.getParserFactory().getObject(params, type);
            if (requestInfo == null) {
                callback.run(GlobalCode.HttpCode.HTTP_PARAM_ERROR, StringResUtil.getResString(R.string.http_param_error), "{}");
                return;
            }
            // Every request sent through this bridge is marked with the living-custom flag "1".
            requestInfo.setIsLivingCustom("1");
            YUHttpVolleyClient.getInstance().sendHttpRequest(requestInfo,new IBridgeCallback() {
                @Override
                public void onSuccess(HttpResultData resultData) {
                    //获取业务层返回的Json数据
                    String result = GsonHelper.toJsonString(resultData, true);
                    callback.run("0", "OK", result);
                }

                @Override
                public void onError(HttpResultData resultData) {
                    String errorMsg = GsonHelper.toJsonString(resultData);
                    // The error reply uses the server's status code and message, with the whole
                    // result serialized as data.
                    callback.run(resultData.getStatusCode(), resultData.getMessage(),errorMsg);
                }
                @Override
                public void onProgress() {
                    // Progress is reported with code "1" and a null message, ahead of the final
                    // success or error reply.
                    callback.run("1", null,"{}");
                }

            });

        }else if("doCancel".equals(methodName)){
            // The raw class is enough here because only the URL is read.
            HttpInputData requestInfo = (HttpInputData) ParseUtil.getParserFactory().getObject(params, HttpInputData.class);
            if(requestInfo==null|| TextUtils.isEmpty(requestInfo.getUrl())){
                callback.run(GlobalCode.HttpCode.HTTP_PARAM_ERROR, StringResUtil.getResString(R.string.http_param_error),"{}");
            }else{
                YUHttpVolleyClient.getInstance().cancelHttpRequest(requestInfo.getUrl());
                callback.run("0", "OK","{}");
            }
        }else{
            callback.run("2", "unknown action","{}");
        }


    }


}
