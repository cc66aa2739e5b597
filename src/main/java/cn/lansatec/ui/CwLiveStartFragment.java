/*
 * Shows the liveness start screen, whose one button opens LiveActivity and finishes the host
 * activity, so back from detection does not return here. Pressing back on this screen sends
 * LIVE_START_CANCEL to the front-detect callback, if one is registered.
 */
package cn.lansatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.callback.NoDoubleClickListener;

import tech.belnevex.core.R;

public class CwLiveStartFragment
        extends CwBaseFragment {

    private void initView(View rootView) {
        rootView.findViewById(R.id.cw_start_live_button).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                FragmentActivity activity = getActivity();
                // Ignores the click once the fragment has lost its activity.
                if (null == activity) return;
                startActivity(new Intent(activity, LiveActivity.class));
                activity.finish();
            }
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cw_live_start, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses LIVE_START_CANCEL, distinct from the LIVE_CANCEL sent from the detection screen, so
        // the callback can tell which screen was left.
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(CwLiveCode.LIVE_START_CANCEL);
        }
    }
}
