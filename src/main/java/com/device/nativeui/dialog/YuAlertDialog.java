/*
 * The Builder collects a title, message, optional custom view, close-button flag and a positive
 * button text resource with its listener. create builds a new themed dialog from the layout and
 * shows only the parts that were set: empty title or message views are hidden, and the custom view
 * goes into the content frame. The close button dismisses directly, while the positive button only
 * calls its listener.
 */
package com.device.nativeui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mini.obnozo_upgrade.R;

/**
 * 提示弹窗：标题、内容或自定义视图、确认按钮，可选右上角关闭按钮；只能通过Builder创建
 */
public class YuAlertDialog extends Dialog {

    private YuAlertDialog(Context context) {
        // Every dialog gets the Theme_YU_Dialog style.
        super(context, R.style.Theme_YU_Dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View view;
        /**
         * The close button is shown unless it is turned off explicitly.
         */
        private boolean closeButtonEnable = true;
        /**
         * 0 means no positive button, because valid resource ids are never 0.
         */
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCloseButtonEnable(boolean enable) {
            this.closeButtonEnable = enable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog; passing the same custom view to a second dialog fails in
         * addView because the view already has a parent.
         */
        public YuAlertDialog create() {
            final YuAlertDialog dialog = new YuAlertDialog(context);
            dialog.setContentView(R.layout.yu_alert_dialog);
            TextView titleView = dialog.findViewById(R.id.yu_alert_title);
            titleView.setText(title);
            // TextUtils.isEmpty treats null and "" alike, so an unset title hides its view.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            TextView messageView = dialog.findViewById(R.id.yu_alert_message);
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            if (view != null) {
                ((FrameLayout) dialog.findViewById(R.id.yu_alert_content)).addView(view);
            }
            View close = dialog.findViewById(R.id.yu_alert_close);
            close.setVisibility(closeButtonEnable ? View.VISIBLE : View.GONE);
            // Dismisses without notifying anyone; there is no close listener.
            close.setOnClickListener(v -> dialog.dismiss());
            TextView positive = dialog.findViewById(R.id.yu_alert_positive);
            if (positiveTextId != 0) {
                positive.setText(positiveTextId);
                // The tap does not dismiss the dialog; the listener gets the dialog and
                // BUTTON_POSITIVE and can dismiss it itself. With a text id but a null listener
                // the button is shown and does nothing.
                positive.setOnClickListener(v -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                // Without a text id the positive button is hidden entirely.
                positive.setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}
