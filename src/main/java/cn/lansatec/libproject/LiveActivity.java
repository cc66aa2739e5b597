/*
 * Action page. It takes the fragment class from the live config and falls back to CwLiveFragment.
 * Camera permission is then tied to that fragment: startLive runs when permission is granted, and
 * doCallback reports NOT_CAMERA_PERMISSION when it is refused.
 */
package cn.lansatec.libproject;

import android.os.Bundle;

import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.ui.CwLiveFragment;

/**
 * 动作页：显示配置的自定义界面或 CwLiveFragment，取得相机权限后开始检测
 */
public class LiveActivity extends LiveHostActivity {
    private CwBaseLiveFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires Builder to hold a live config, which startLiveActivty sets before opening this
        // page.
        Class ui = Builder.getCwLiveConfig().getFragmentClass();
        // Both a missing custom class and a null result from createFragment lead to the default
        // fragment below.
        fragment = ui == null ? null : this.<CwBaseLiveFragment>createFragment(ui.getName());
        if (fragment == null) {
            fragment = new CwLiveFragment();
        }
        host(fragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 片段的界面在 onStart 后才建好，此时再申请权限、开始检测
        requestPermissions();
    }

    @Override
    protected void passPermissions() {
        fragment.startLive();
    }

    @Override
    protected void forbidPermissions() {
        fragment.doCallback(true, false, false, CwLiveCode.NOT_CAMERA_PERMISSION, null);
    }
}
