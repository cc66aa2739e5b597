/*
 * Holds one MADContext per page. The package-private create() gives each context a new numeric
 * string id. A page's Activity finds its context through the "__ContextId" extra in its Intent,
 * and get(Activity) links that Activity to the context so finish() can close it. A context stays
 * in the pool until remove(Activity) is called.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面上下文池：Engine.launchStage 为每个页面建一个 MADContext，页面的 Activity 凭 Intent 里的
 * "__ContextId" 取回
 */
public class ContextPool {

    public static final String KEY_CONTEXT_ID = "__ContextId";

    private static final ContextPool POOL = new ContextPool();

    /**
     * Keyed by context id and guarded by the pool's own lock.
     */
    private final Map<String, MADContext> contexts = new HashMap<>();
    /**
     * Pre-incremented in create, so the first id is "1".
     */
    private int nextId = 0;

    public static ContextPool sharedPool() {
        return POOL;
    }

    synchronized MADContext create(Context appContext, String name, String url) {
        MADContext ctx = new MADContext(String.valueOf(++nextId), appContext, name, url);
        contexts.put(ctx.id, ctx);
        return ctx;
    }

    public synchronized MADContext get(Bundle bundle) {
        // A null bundle or a missing id returns null.
        return bundle == null ? null : contexts.get(bundle.getString(KEY_CONTEXT_ID));
    }

    public synchronized MADContext get(Activity activity) {
        MADContext ctx = get(activity.getIntent().getExtras());
        if (ctx != null) {
            // Binding the Activity here lets MADContext.finish() close the page later.
            ctx.mActivity = activity;
        }
        return ctx;
    }

    /**
     * Drops the context by the id in the Activity's extras. Without extras nothing is removed.
     */
    public synchronized void remove(Activity activity) {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            contexts.remove(bundle.getString(KEY_CONTEXT_ID));
        }
    }

    /**
     * 一个页面的上下文：地址、x-* 参数（地址的查询参数）、会话存储
     */
    public static class MADContext {

        /**
         * Null until get(Activity) links a page Activity.
         */
        public Activity mActivity;
        final String id;
        private final Context appContext;
        private final String name;
        private final String path;
        private final Map<String, String> session = new HashMap<>();

        MADContext(String id, Context appContext, String name, String path) {
            this.id = id;
            this.appContext = appContext;
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getParam(String key) {
            // Reads query parameters from the page address. For "a/b.html?x-id=7",
            // getParam("x-id") returns "7". A null path returns null.
            return path == null ? null : Uri.parse(path).getQueryParameter(key);
        }

        /** 相对地址按页面所在目录解析 */
        public String getMappedUrl(String url) {
            // Empty URLs and URLs with a scheme, such as "https:" or "file:", are returned as
            // given.
            if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) {
                return url;
            }
            // Strips the query and fragment from the page path before finding its directory.
            String base = Uri.parse(path).buildUpon().clearQuery().fragment(null).build().toString();
            // A leading slash is dropped, so the URL still resolves from the page's directory. For
            // path "www/pages/home.html?a=1#top" and URL "/img/a.png", the result is
            // "www/pages/img/a.png".
            return base.substring(0, base.lastIndexOf('/') + 1) + (url.startsWith("/") ? url.substring(1) : url);
        }

        /** 未设置时为 "" */
        public synchronized String sessionGetString(String key) {
            String value = session.get(key);
            // A key that was never set, or was set to null, returns "".
            return value == null ? "" : value;
        }

        public synchronized void sessionSetString(String key, String value) {
            session.put(key, value);
        }

        /** 应用的安全存储 */
        public String secureGetString(String key) {
            // Reads the private preferences file named by Engine.SECURE_PREFS and returns "" for a
            // missing key.
            return appContext.getSharedPreferences(Engine.SECURE_PREFS, Context.MODE_PRIVATE).getString(key, "");
        }

        public void finish() {
            // Before an Activity is linked, calling finish does nothing.
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }
}
