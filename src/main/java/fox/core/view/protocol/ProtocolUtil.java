/*
 * Shows a YuFragmentDialog as a child of the given fragment. Both the confirm and the cancel
 * button only dismiss the dialog.
 */
package fox.core.view.protocol;

import android.support.v4.app.Fragment;

import com.device.nativeui.dialog.YuFragmentDialog;

/**
 * 重新展示用户协议弹框（已同意过，确认或取消都只关闭弹框）。
 */
public class ProtocolUtil {

    public static void initDialog(Fragment fragment) {
        // A fragment with no Activity is skipped, so its child fragment manager is not used.
        if (fragment.getActivity() == null) {
            return;
        }
        final YuFragmentDialog dialog = new YuFragmentDialog();
        // The listener is set after showDialog, so it must be in place before the user taps a
        // button.
        dialog.showDialog(fragment.getChildFragmentManager(), "ProtocolDialog");
        dialog.setOnClickListener(new YuFragmentDialog.OnClickListener() {
            @Override
            public void onConfirm() {
                // dismissAllowingStateLoss does not throw when the host's state has already been
                // saved.
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                dialog.dismissAllowingStateLoss();
            }
        });
    }
}
