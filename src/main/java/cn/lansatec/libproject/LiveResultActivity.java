/*
 * Result page. start2LiveFrontResultActivity puts the code into the intent. onCreate copies it,
 * defaulting to 0 when absent, into the arguments of a CwLiveResultFragment under the same key,
 * then hosts that fragment.
 */
package cn.lansatec.libproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lansatec.ui.CwLiveResultFragment;

/**
 * 结果页，result_code 为 618 时显示成功
 */
public class LiveResultActivity extends LiveHostActivity {
    private static final String EXTRA_CODE = "result_code";

    public static void start2LiveFrontResultActivity(FragmentActivity activity, int code, boolean frontHack) {
        Intent intent = new Intent(activity, LiveResultActivity.class);
        intent.putExtra(EXTRA_CODE, code);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putInt(EXTRA_CODE, getIntent().getIntExtra(EXTRA_CODE, 0));
        CwLiveResultFragment fragment = new CwLiveResultFragment();
        fragment.setArguments(args);
        host(fragment);
    }
}
