/*
 * Wraps JPush behind one lazily created instance. It reports client registration details as JSON,
 * binds or removes an alias through TagAliasOperatorHelper, and installs a custom notification
 * style. Both alias methods re-initialise the helper with the Platform application context before
 * calling handleAction.
 */
package com.obnozo.jpush

import android.app.Activity
import android.app.Notification
import android.os.Build
import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import com.obnozo.jpush.bean.ClientInfoBean
import fox.core.Platform
import kotlin.LazyThreadSafetyMode

class JpushManager {


    private constructor()


    companion object {

        // SYNCHRONIZED lazy init means concurrent first calls to getInstance still create a single
        // JpushManager; the private constructor blocks any other instance.
        private val instanceHolder: JpushManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            JpushManager()
        }

        fun getInstance(): JpushManager {
            return instanceHolder
        }
    }


    /**
     * Fills a ClientInfoBean with fixed id and key fields, the Android release version and the
     * JPush registration ID for the application context, then returns its JSON form typed as Any.
     */
    fun getClientInfo(): Any {
        var bean = ClientInfoBean()
        bean.id = "JSPush"
        bean.appid = ""
        bean.appkey = "YOUR_JPUSH_APPKEY"
        bean.systemName = "android ${Build.VERSION.RELEASE}"

        var platform = Platform.getInstance()
        bean.clientid = JPushInterface.getRegistrationID(platform.applicationContext)

        return bean.toJsonObject()
    }

    /**
     * Sends an alias-set action carrying the shop id; deleteAlias sends the matching delete action
     * with no alias value.
     */
    fun setAlias(shopid:String) {
        var helper = TagAliasOperatorHelper.getInstance()
        var platform = Platform.getInstance()
        helper.init(platform.applicationContext)
        var tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        tagAliasBean.isAliasAction = true

        tagAliasBean.alias = shopid
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET
        TagAliasOperatorHelper.getInstance().handleAction(Platform.getInstance().applicationContext,11,tagAliasBean)
    }

    fun deleteAlias(){
        var helper = TagAliasOperatorHelper.getInstance()
        var platform = Platform.getInstance()
        helper.init(platform.applicationContext)
        var tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        tagAliasBean.isAliasAction = true
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
        TagAliasOperatorHelper.getInstance().handleAction(Platform.getInstance().applicationContext,12,tagAliasBean)
    }

    /**
     * Registers this builder with JPush under builder id 1; FLAG_AUTO_CANCEL clears the notice
     * when it is tapped and FLAG_SHOW_LIGHTS requests the LED.
     */
    fun setNotification(activity:Activity, resource:Int) {
        val builder = BasicPushNotificationBuilder(activity)
        builder.statusBarDrawable = resource
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS
        builder.notificationDefaults = 7 // 铃声、震动与呼吸灯都要
        JPushInterface.setPushNotificationBuilder(1, builder)
    }

}
