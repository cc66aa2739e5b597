// Stand-in for Weex's page instance (com.taobao.weex, not served): it cannot run a JS bundle, so it
// reads the bundle and shows its text in a plain view, reporting to its IWXRenderListener.
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Holds what a page host sets. renderByUrl reads the bundle from an asset, a file or a URL on a
 * new thread, then reports on the main thread unless destroy or onActivityDestroy has run by then.
 * The interceptor and the track flag are kept but never used, and lifecycle calls other than those
 * two do nothing.
 */
public class WXSDKInstance {

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    private Context context;
    private IWXRenderListener renderListener;
    private NestedInstanceInterceptor nestedInstanceInterceptor;
    private RenderContainer renderContainer;
    private String bundleUrl;
    private boolean trackComponent;
    private volatile boolean destroyed;
    private View rootView;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public View getRootView() {
        return rootView;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        nestedInstanceInterceptor = interceptor;
    }

    public void setRenderContainer(RenderContainer container) {
        renderContainer = container;
    }

    public void setBundleUrl(String url) {
        bundleUrl = url;
    }

    public void setTrackComponent(boolean track) {
        trackComponent = track;
    }

    /** Reads the bundle off the main thread, then shows it and reports on the main thread. */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options,
                            String jsonInitData, WXRenderStrategy flag) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                String error = null;
                try {
                    text = read(url);
                } catch (Exception e) {
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String bundle = text;
                final String msg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || renderListener == null) {
                            return;
                        }
                        if (bundle == null) {
                            renderListener.onException(WXSDKInstance.this, "wx_network_error", msg);
                            return;
                        }
                        TextView view = new TextView(context);
                        view.setText(bundle);
                        rootView = view;
                        if (renderContainer != null) {
                            renderContainer.addView(view);
                        }
                        renderListener.onViewCreated(WXSDKInstance.this, view);
                        // The view has not been laid out yet, so the width and height reported
                        // here are 0.
                        renderListener.onRenderSuccess(WXSDKInstance.this, view.getWidth(), view.getHeight());
                    }
                });
            }
        }).start();
    }

    private String read(String url) throws Exception {
        Uri uri = Uri.parse(url);
        InputStream in;
        if ("file".equals(uri.getScheme()) && uri.getPath().startsWith("/android_asset/")) {
            in = context.getAssets().open(uri.getPath().substring("/android_asset/".length()));
        } else if ("file".equals(uri.getScheme())) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = new URL(url).openStream();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroyed = true;
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void destroy() {
        destroyed = true;
        renderListener = null;
        rootView = null;
    }
}
