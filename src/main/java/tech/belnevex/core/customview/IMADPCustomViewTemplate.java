/*
 * Hook through which the app fills a page's close-button container with its own views, given the
 * activity and page context.
 */
package tech.belnevex.core.customview;

import android.app.Activity;
import android.view.ViewGroup;

import tech.belnevex.core.ContextPool;

/**
 * 应用层自定义的右上角关闭按钮
 */
public interface IMADPCustomViewTemplate {
    void customCloseContainerChildView(Activity activity, ContextPool.MADContext context, ViewGroup closeViewContainer);
}
