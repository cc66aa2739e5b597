/*
 * Singleton that sends JPush alias set or delete requests under a caller-chosen sequence number
 * and remembers each request by that number until its result arrives. onAliasOperatorResult
 * removes the entry, then logs and toasts success or the error code. Tag, tag-check and
 * mobile-number results are only logged. Beans that are not alias actions, and unknown action
 * codes, are rejected with a log line.
 */
package com.obnozo.jpush

import android.content.Context
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import fox.core.util.LogHelper
import fox.core.util.ToastUtil

/**
 * 极光别名操作: 按 sequence 记录发出的操作, 结果由 PushMessageReceiver 转回这里
 */
class TagAliasOperatorHelper private constructor() {

    companion object {
        const val ACTION_SET = 2
        const val ACTION_DELETE = 3
        private const val TAG = "TagAliasOperatorHelper"

        /**
         * SYNCHRONIZED lazy creation builds the instance at most once, even when several threads
         * make the first call at the same time.
         */
        private val instanceHolder: TagAliasOperatorHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TagAliasOperatorHelper()
        }

        fun getInstance(): TagAliasOperatorHelper {
            return instanceHolder
        }
    }

    /**
     * Only the application context is kept, so an Activity passed in is not retained.
     */
    private var context: Context? = null

    /**
     * 未返回结果的操作, key 为 sequence
     */
    private val actions = HashMap<Int, TagAliasBean>()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun handleAction(context: Context, sequence: Int, tagAliasBean: TagAliasBean) {
        init(context)
        if (!tagAliasBean.isAliasAction) {
            LogHelper.info(TAG, "不支持的操作: $sequence")
            return
        }
        // Stored before the JPush call, so a result that arrives quickly can still find it; an
        // unknown action removes it again.
        actions[sequence] = tagAliasBean
        when (tagAliasBean.action) {
            // action 2 sets the bean's alias and action 3 deletes the current alias; sequence
            // links the later result back to this bean.
            ACTION_SET -> JPushInterface.setAlias(context, sequence, tagAliasBean.alias)
            ACTION_DELETE -> JPushInterface.deleteAlias(context, sequence)
            else -> {
                actions.remove(sequence)
                LogHelper.info(TAG, "不支持的别名操作: ${tagAliasBean.action}")
            }
        }
    }

    fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        // Null when the sequence is unknown or already handled; a null bean falls into the
        // set-alias wording.
        val bean = actions.remove(jPushMessage.sequence)
        val action = if (bean?.action == ACTION_DELETE) "删除别名" else "设置别名"
        // errorCode 0 means success; any other value goes into the message.
        val msg = if (jPushMessage.errorCode == 0) "${action}成功" else "${action}失败, 错误码: ${jPushMessage.errorCode}"
        LogHelper.info(TAG, "$msg, alias: ${jPushMessage.alias}, sequence: ${jPushMessage.sequence}")
        // A toast is shown for every alias result, success or failure.
        ToastUtil.showShortToast(context, msg)
    }

    fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        LogHelper.info(TAG, "标签操作结果: ${jPushMessage.errorCode}, sequence: ${jPushMessage.sequence}")
    }

    fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        LogHelper.info(TAG, "标签查询结果: ${jPushMessage.errorCode}, sequence: ${jPushMessage.sequence}")
    }

    fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) {
        LogHelper.info(TAG, "手机号操作结果: ${jPushMessage.errorCode}, sequence: ${jPushMessage.sequence}")
    }

    class TagAliasBean {
        var action: Int = 0
        var alias: String? = null
        var isAliasAction: Boolean = false
    }
}
