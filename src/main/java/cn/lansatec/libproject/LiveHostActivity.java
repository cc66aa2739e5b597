/*
 * Base for the live pages. A subclass calls host once in onCreate with its fragment; host sets the
 * shared layout, calls hideUiMenu, sets the title and commits the fragment synchronously. The back
 * key, the title-bar back button and onRestart are all forwarded to that fragment, so host must
 * run before any of them can fire.
 */
package cn.lansatec.libproject;

import android.view.View;

import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.libproject.base.CwBaseFragment;

import tech.belnevex.core.R;

/**
 * 活体各页面的公共部分：全屏、标题栏、承载一个片段，返回键与标题栏返回交给片段，回到前台通知片段
 */
abstract class LiveHostActivity extends CwBaseActivity {
    private CwBaseFragment fragment;

    protected void host(CwBaseFragment fragment) {
        this.fragment = fragment;
        setContentView(R.layout.face_activity_live);
        hideUiMenu();
        getActionBarTitleView().setText(R.string.face_live_title);
        getSupportFragmentManager().beginTransaction().replace(R.id.face_fragment_container, fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
    }

    @Override
    protected void onLeftClick(View view) {
        fragment.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        fragment.onActivityRestart();
    }
}
