/*
 * Initializes JPush with the application and logs it; as an object it is called as
 * JpushApplication.onCreate(app).
 */
package com.obnozo.jpush

import android.app.Application
import cn.jpush.android.api.JPushInterface
import fox.core.util.LogHelper

/**
 * 极光推送初始化（同意隐私政策后由SdkInitHelper调用）。
 */
object JpushApplication {

    fun onCreate(application: Application) {
        JPushInterface.init(application)
        LogHelper.info(JpushApplication::class.java, "极光推送初始化")
    }
}
