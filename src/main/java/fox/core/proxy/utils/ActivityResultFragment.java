package fox.core.proxy.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fox.core.Platform;

/**
 * 无界面的 Fragment：替 native 启动系统页面（相机、通讯录）并接收其结果。
 */
public class ActivityResultFragment extends Fragment {
    private static final int REQUEST_CODE = 1;
    private Intent intent;
    private Listener listener;

    public interface Listener {
        /** data 为 null 表示用户取消或没有结果 */
        void onResult(Intent data);
    }

    /**
     * 在当前页面上启动 intent，失败（无页面、无应用）返回 false。
     */
    public static boolean start(Intent intent, Listener listener) {
        Activity top = Platform.getInstance().getTopRecordActivity();
        FragmentActivity activity = top instanceof FragmentActivity ? (FragmentActivity) top : Platform.getInstance().getBaseActivity();
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        ActivityResultFragment fragment = new ActivityResultFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        Platform.getInstance().runOnUiThread(() ->
                activity.getSupportFragmentManager().beginTransaction().add(fragment, "ActivityResultFragment").commitAllowingStateLoss());
        return true;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            finish(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish(resultCode == Activity.RESULT_OK ? (data == null ? new Intent() : data) : null);
    }

    private void finish(Intent data) {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        listener.onResult(data);
    }
}
