/*
 * DialogFragment for an upgrade prompt. Title, message and cancel label are set beforehand with
 * setUpgradeInfo, and button taps go to an OnClickListener. Neither button dismisses the dialog,
 * so the listener has to do it. The texts and listener live only in instance fields, so a fragment
 * recreated by the framework shows empty texts and has no listener.
 */
package com.device.nativeui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mini.obnozo_upgrade.R;

/**
 * 整包升级弹窗：确认/取消交给监听处理，弹窗本身不可用返回键关闭
 */
public class AllUpgradeDialog extends DialogFragment {

    private String title;
    private String message;
    private String cancelText;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Must be called before the view is created, because onCreateView reads these fields only
     * once.
     */
    public void setUpgradeInfo(String title, String message, String cancelText) {
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void showDialog(FragmentManager manager, String tag) {
        // Non-cancelable blocks both the back key and taps outside the dialog, leaving the two
        // buttons as the only way out.
        setCancelable(false);
        // commitAllowingStateLoss avoids an IllegalStateException when this is called after the
        // host saved its state, at the cost of the add being lost if that state is later restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_upgrade_dialog, container, false);
        ((TextView) view.findViewById(R.id.all_upgrade_title)).setText(title);
        ((TextView) view.findViewById(R.id.all_upgrade_message)).setText(message);
        TextView cancel = view.findViewById(R.id.all_upgrade_cancel);
        cancel.setText(cancelText);
        // 点击时才读取监听，showDialog之后再设置监听同样生效
        cancel.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onCancel();
        });
        // Confirm only calls the listener; nothing here dismisses the dialog.
        view.findViewById(R.id.all_upgrade_confirm).setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onConfirm();
        });
        return view;
    }
}
