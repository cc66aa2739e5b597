/*
 * Shows the page named by the tmpUrl extra in a full-screen WebView with JavaScript and DOM
 * storage enabled. Back steps through the page history before leaving, and the view is destroyed
 * along with the activity.
 */
package fox.core.proxy;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 在线客服页：全屏网页打开 intent 的 tmpUrl，返回键先回退网页历史
 */
public class WebCustomActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of passing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("tmpUrl"));
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity only once the page history is exhausted.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view's resources when the screen closes.
        webView.destroy();
        super.onDestroy();
    }
}
