/*
 * Hook the app implements to draw its own error page for an H5 page, given the host activity,
 * content view and web view.
 */
package tech.belnevex.core.customview;

import android.app.Activity;
import android.view.ViewGroup;

import tech.belnevex.core.MADWebView;

/**
 * 应用层自定义的H5错误页
 */
public interface CustomErrorPageTemplate {
    void showWebErrorPage(Activity activity, ViewGroup contentView, MADWebView webView);
}
