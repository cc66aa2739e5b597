/*
 * Process-wide holder for the three app-supplied templates: loading view, close button and H5
 * error page. It is reached through the single static instance created at class load. Each getter
 * may return null, so callers must check for null before use.
 */
package tech.belnevex.core.customview;

/**
 * 应用层自定义视图的登记处；未登记时容器用自带的视图
 */
public class MADPCustomViewManager {

    private static final MADPCustomViewManager INSTANCE = new MADPCustomViewManager();

    private CustomLoadingViewTemplate customLoadingViewTemplate;
    private IMADPCustomViewTemplate customViewTemplate;
    private CustomErrorPageTemplate customErrorPageTemplate;

    public static MADPCustomViewManager getInstance() {
        return INSTANCE;
    }

    public CustomLoadingViewTemplate getCustomLoadingViewTemplate() {
        return customLoadingViewTemplate;
    }

    public IMADPCustomViewTemplate getCustomViewTemplate() {
        return customViewTemplate;
    }

    public CustomErrorPageTemplate getCustomErrorPageTemplate() {
        return customErrorPageTemplate;
    }
}
