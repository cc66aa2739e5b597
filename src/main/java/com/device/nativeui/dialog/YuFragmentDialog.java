/*
 * DialogFragment that shows a title, content, confirm and cancel label taken from the texts array
 * and forwards button taps to an OnClickListener. showDialog makes it non-cancelable, adds it with
 * commitAllowingStateLoss and records it in DialogUtil. Subclasses change the texts by assigning
 * the array in their constructor. Neither button dismisses the dialog, so the listener decides
 * what happens next.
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

import com.device.nativeui.util.DialogUtil;

import fox.app.R;

/**
 * 隐私政策弹窗：确认/取消交给监听处理，弹窗本身不可用返回键关闭。
 */
public class YuFragmentDialog extends DialogFragment {

    private OnClickListener onClickListener;
    // 标题、内容、确认、取消按钮的文字
    protected int[] texts = {R.string.privacy_dialog_title, R.string.privacy_dialog_content,
            R.string.privacy_dialog_confirm, R.string.privacy_dialog_cancel};

    public interface OnClickListener {
        void onConfirm();

        void onCancel();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void showDialog(FragmentManager manager, String tag) {
        setCancelable(false);
        // Avoids an IllegalStateException if the host already saved its state; the add can then be
        // lost on restore.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        // The record stays in DialogUtil until clear() finds the dialog removing or its host
        // finished or destroyed.
        DialogUtil.getInstance().add(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The texts array needs at least four entries; a shorter array from a subclass throws
        // ArrayIndexOutOfBoundsException here.
        View view = inflater.inflate(R.layout.privacy_dialog, container, false);
        ((TextView) view.findViewById(R.id.privacy_dialog_title)).setText(texts[0]);
        ((TextView) view.findViewById(R.id.privacy_dialog_content)).setText(texts[1]);
        TextView confirm = view.findViewById(R.id.privacy_dialog_confirm);
        TextView cancel = view.findViewById(R.id.privacy_dialog_cancel);
        confirm.setText(texts[2]);
        cancel.setText(texts[3]);
        // 点击时才读取监听，showDialog之后再设置监听同样生效
        confirm.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onConfirm();
        });
        cancel.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onCancel();
        });
        return view;
    }
}
