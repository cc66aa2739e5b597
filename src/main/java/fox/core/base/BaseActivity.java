/*
 * Base activity built on the support FragmentActivity; its back-key hook only logs the handled key
 * code, and subclasses override it to do more.
 */
package fox.core.base;

import android.support.v4.app.FragmentActivity;

import fox.core.util.LogHelper;

/**
 * 壳子Activity基类：support FragmentActivity（LifecycleOwner），供页面片段与LiveData观察使用。
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 返回键已由页面处理后的通知（子类按需覆盖）。
     */
    protected void postBackEvent(int keyCode) {
        LogHelper.info(getClass(), "返回键事件已处理: keyCode=" + keyCode);
    }
}
