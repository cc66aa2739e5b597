/*
 * Fragment base whose default back-press finishes the host activity when attached, and which
 * offers an empty restart hook.
 */
package cn.lansatec.libproject.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class CwBaseFragment extends Fragment {

    protected final void finishActivity() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void onActivityRestart() {

    }

    public void onBackPressed() {
        finishActivity();
    }

}
