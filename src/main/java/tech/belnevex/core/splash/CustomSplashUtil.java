/*
 * Process-wide holder for the app's splash callback, reached through the single static instance.
 * getSplashCallBack returns null when none is held. The callback gets the Weex instance when
 * rendering begins, and builds a splash view from a seconds string, an image URL and the page URL,
 * with or without a Weex instance.
 */
package tech.belnevex.core.splash;

import android.app.Activity;

import com.taobao.weex.WXSDKInstance;

/**
 * 应用层自定义闪屏的登记处；未登记时页面没有闪屏
 */
public class CustomSplashUtil {

    private static final CustomSplashUtil INSTANCE = new CustomSplashUtil();

    private SplashCallBack splashCallBack;

    public interface SplashCallBack {
        void renderBegin(WXSDKInstance instance);

        void initSplashView(Activity activity, String seconds, String imgUrl, String stageUrl);

        void initSplashView(Activity activity, WXSDKInstance instance, String seconds, String imgUrl, String stageUrl);
    }

    public static CustomSplashUtil getInstance() {
        return INSTANCE;
    }

    public SplashCallBack getSplashCallBack() {
        return splashCallBack;
    }
}
