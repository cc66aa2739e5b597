/*
 * Bridges the host app into the Engine stage framework. onCreate registers an update-error handler
 * and initialises the Engine environment. firstStartInit hands an activity to AppManagerDelegate.
 * The remaining methods each build a JSON payload, URL-encode it as a data= query parameter and
 * launch either the main.yb or the main.vue stage. onCreate does the Engine setup that none of the
 * launch methods repeat.
 */
package com.core.yongpay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import fox.core.util.DeviceIdGenerator
import fox.core.util.NetworkUtil
import fox.core.util.ToastUtil
import org.json.JSONObject
import tech.belnevex.core.AppManagerDelegate
import tech.belnevex.core.Engine
import tech.belnevex.core.interfaces.UpdateErrorListener
import tech.belnevex.core.utils.EnvironmentConfig
import worker.Event
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object PayApplication {

    /**
     * The Application is captured by the error listener below, so its toast uses an application
     * context rather than whichever activity reported the error.
     */
    fun onCreate(context: Application) {
        //自定义更新异常弹窗
        Engine.initUpdateErrorListener(object : UpdateErrorListener{
            // The activity and event are ignored, so every update error produces the same short
            // network-retry toast.
            override fun showCustomDialog(activity: Activity?, error: Event?) {
                ToastUtil.showShortToast(context,"网络连接异常，请检查网络设置后点击重试")
            }

        })
        val builder : EnvironmentConfig.Builder = EnvironmentConfig.Builder()
        // Device-ID collection and process-info verification are both switched off before build(),
        // and the init-finished callback does nothing.
        builder.setNeedDeviceID(false)
        builder.setNeedVerifyProcessInfo(false)
        Engine.initEnvironment(context, builder.build(), object : Engine.InitEnvCallback{
            override fun doInitFinish() {
            }
        })
        Engine.startBurialPointWithHost("")

    }

    fun firstStartInit(activity: Activity) {
        AppManagerDelegate.getInstance().addActivity(activity)
    }

    /**
     * Builds the payment page parameters from the merchant number, the device id read for this
     * context under Termnld, and ShowLeftBtn set to true.
     */
    fun beginStartPay(context: Context, merchantNo:String) {
        val json = JSONObject()
        json.put("MerchantNo", merchantNo)
        json.put("Termnld", DeviceIdGenerator.readDeviceId(context))
        json.put("ShowLeftBtn", true)

        // The JSON text is URL-encoded in UTF-8 so its braces and quotes survive as one query
        // value, e.g. {"MerchantNo":"6155"} becomes %7B%22MerchantNo%22%3A%226155%22%7D.
        var data = URLEncoder.encode(json.toString(),"utf-8")
        var jsParam = "data=$data"
        // A non-empty MerchantNo together with a MerchantMenuType equal to YBB selects main.yb,
        // and anything else selects main.vue; optString does not throw when the key is absent.
        if (!TextUtils.isEmpty(json.getString("MerchantNo")) && TextUtils.equals(json.optString("MerchantMenuType"), "YBB")){
            Engine.launchStage("main.yb?" + jsParam)
        }else{
            Engine.launchStage("main.vue?" + jsParam)
        }

    }

    /**
     * Collects the account number, app code and the device's local IP, MAC and device id into one
     * payload, and always opens main.vue with no choice of stage.
     */
    fun getBalance(
        context: Context,
        acctNo: String,
        appCode: String
    ) {
        val json = JSONObject()
        val localIP: String = NetworkUtil.getLocalIP()
        val macAddress: String = NetworkUtil.getMacAddress()
        val imei: String = DeviceIdGenerator.readDeviceId(context)
        json.put("acctNo", acctNo)
        json.put("appCode", appCode)
        json.put("ip", localIP)
        json.put("imei", imei)
        json.put("mac", macAddress)
        val data = URLEncoder.encode(json.toString(), "utf-8")
        val jsParam = "data=$data"
        Engine.launchStage("main.vue?$jsParam")

    }

    /**
     * @param context 上下文
     * @param jsonObject 补充设备信息后传入页面的参数
     */
    fun getRentLoans(context: Context, jsonObject: JSONObject) {
        // These keys are written into the caller's JSONObject itself, so that object still holds
        // them after the call returns.
        val localIP = NetworkUtil.getLocalIP()
        val macAddress = NetworkUtil.getMacAddress()
        val imei = DeviceIdGenerator.readDeviceId(context)
        jsonObject.put("ip", localIP)
        jsonObject.put("imei", imei)
        jsonObject.put("mac", macAddress)
        jsonObject.put("TermnId", DeviceIdGenerator.readDeviceId(context))
        jsonObject.put("ShowLeftBtn", true)
        val data = URLEncoder.encode(jsonObject.toString(), "utf-8")
        val jsParam = "data=$data"
        // getString throws JSONException when MerchantNo or MerchantMenuType is missing, so the
        // caller's object must carry both keys before this point.
        if (!TextUtils.isEmpty(jsonObject.getString("MerchantNo")) && TextUtils.equals(
                jsonObject.getString("MerchantMenuType"),
                "YBB"
            )
        ) {
            Engine.launchStage("main.yb?$jsParam")
        } else {
            Engine.launchStage("main.vue?$jsParam")
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun checkMerChanType(jsonObject: JSONObject) {
        val data = URLEncoder.encode(jsonObject.toString(), "utf-8")
        val jsParam = "data=$data"
        Engine.launchStage("main.yb?$jsParam")
    }
}
