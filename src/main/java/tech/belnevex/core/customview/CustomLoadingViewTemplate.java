/*
 * Hooks the app implements to show a loading view when a page of the given type starts loading,
 * and to end it with the success flag and message.
 */
package tech.belnevex.core.customview;

import android.app.Activity;

import tech.belnevex.core.ContextPool;

/**
 * 应用层自定义的页面加载视图
 */
public interface CustomLoadingViewTemplate {
    void loadingStart(Activity activity, ContextPool.MADContext context, String type);

    void loadingEnd(Activity activity, ContextPool.MADContext context, String type, boolean success, String msg);
}
