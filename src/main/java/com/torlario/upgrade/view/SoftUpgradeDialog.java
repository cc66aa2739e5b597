/*
 * Builds and shows a soft-upgrade dialog from a fluent builder. Builder setters only store values
 * in one AlertParams. create() makes a dialog with the Theme_YU_Dialog style, and
 * AlertParams.apply fills the fixed soft_upgrade_layout: icon, title, upgrade text, an optional
 * custom view, up to two buttons and the dialog size. AlertParams also listens to both buttons. It
 * forwards each click to the matching DialogInterface listener with the dialog and a BUTTON_
 * constant, then dismisses the dialog unless preventDismiss is set.
 */
package com.torlario.upgrade.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.obnozo_upgrade.R;

public class SoftUpgradeDialog extends Dialog  {

    SoftUpgradeDialog(Context context) {
        this(context, R.style.Theme_YU_Dialog);
    }

    SoftUpgradeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Theme 0 makes Dialog fall back to the context's default dialog theme, not Theme_YU_Dialog.
     */
    SoftUpgradeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    public static class Builder {
        /**
         * Shared by every dialog this builder creates; each setter writes straight into it.
         */
        private AlertParams P;

        public Builder(Context context) {
            P = new AlertParams(context);
        }

        public Builder setTitle(CharSequence text) {
            P.mTitle = text;
            return this;
        }

        public Builder setTitle(int res) {
            P.mTitle = P.mContext.getText(res);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            P.mMessage = text;
            return this;
        }

        public Builder setUpgradeContent(String text) {
            P.upgradeContent = text;
            return this;
        }

        public Builder setMessage(int res) {
            P.mMessage = P.mContext.getText(res);
            return this;
        }

        /**
         * A view and a layout id exclude each other: setting one clears the other. Resource id 0
         * means no custom view.
         */
        public Builder setView(View view) {
            P.mView = view;
            P.mViewResId = 0;
            return this;
        }

        public Builder setView(int resId) {
            P.mView = null;
            P.mViewResId = resId;
            return this;
        }

        public Builder setPositiveButton(int resId, OnClickListener onClickListener) {
            return setPositiveButton(P.mContext.getText(resId), onClickListener);
        }

        public Builder setPositiveButton(CharSequence positiveText, OnClickListener listener) {
            P.mPositiveButtonText = positiveText;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, OnClickListener onClickListener) {
            return setNegativeButton(P.mContext.getText(resId), onClickListener);
        }

        public Builder setNegativeButton(CharSequence negativeText, OnClickListener listener) {
            P.mNegativeButtonText = negativeText;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setCloseButtonEnable(boolean closeBtnEn) {
            P.mCloseButtonEnable = closeBtnEn;
            return this;
        }

        /**
         * 按钮点击后是否不消失
         *
         * @param preventDismiss
         * @return
         */
        public Builder setPreventDismiss(boolean preventDismiss) {
            P.mPreventDismiss = preventDismiss;
            return this;
        }

        /**
         * A drawable from setIcon(Drawable) wins over this id; apply loads the id only when no
         * drawable is set and only if it is greater than 0.
         */
        public Builder setIcon(int iconId) {
            P.mIconRes = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            P.mIcon = icon;
            return this;
        }

        /**
         * Both values must be non-zero to be used; otherwise apply sizes the dialog from the
         * screen. They go straight into layout params, so pixel sizes and the MATCH_PARENT or
         * WRAP_CONTENT constants both work.
         */
        public Builder setLayout(int rootLayoutWidth, int rootLayoutHeight) {
            P.mRootLayoutWidth = rootLayoutWidth;
            P.mRootLayoutHeight = rootLayoutHeight;
            return this;
        }

        public SoftUpgradeDialog show() {
            SoftUpgradeDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Each call reuses the same params, and apply points their stored dialog at the newest
         * one.
         */
        public SoftUpgradeDialog create() {
            SoftUpgradeDialog dialog = new SoftUpgradeDialog(P.mContext);
            P.apply(dialog);
            return dialog;
        }
    }

    private static class AlertParams implements View.OnClickListener {
        /**
         * Share of the screen width used by default, and share of the screen height used only when
         * the content is taller than the screen.
         */
        private static final float WIDTH_PERCENT = 0.8f;
        private static final float HEIGHT_PERCENT = 0.8f;
        private Context mContext;
        private LayoutInflater mInflater;
        private CharSequence mTitle;
        private Drawable mIcon;
        private int mIconRes;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        private CharSequence mPositiveButtonText;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private CharSequence mNegativeButtonText;
        private View mView;
        /**
         * Boxed so apply can tell an id that was never set (null) from one cleared by
         * setView(View) (0).
         */
        private Integer mViewResId;
        private CharSequence mMessage;
        private String upgradeContent;
        private boolean mCloseButtonEnable;
        private int mRootLayoutWidth;
        private int mRootLayoutHeight;
        private boolean mPreventDismiss;
        /**
         * Dialog passed to the button listeners and dismissed after a click; apply sets it.
         */
        private SoftUpgradeDialog mDialog;

        public AlertParams(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Sets the content view first because every lookup below depends on that layout's ids.
         */
        public void apply(SoftUpgradeDialog dialog) {
            mDialog = dialog;
            dialog.setContentView(R.layout.soft_upgrade_layout);

            // The loaded drawable is stored back in mIcon, so a later create() reuses it instead
            // of loading again.
            if (mIcon == null && mIconRes > 0) {
                mIcon = mContext.getResources().getDrawable(mIconRes);
            }
            ImageView iconView = dialog.findViewById(android.R.id.icon);
            iconView.setImageDrawable(mIcon);
            iconView.setVisibility(mIcon != null ? View.VISIBLE : View.GONE);

            TextView titleView = dialog.findViewById(android.R.id.title);

            titleView.setText(mTitle);
            // A null or empty title hides the title view rather than leaving a blank row.
            titleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

            TextView msgView = dialog.findViewById(R.id.upgrade_content);
            msgView.setText(upgradeContent);

            // A view set on the builder takes the stub's place below the content.
            if (mView != null || (mViewResId != null && mViewResId > 0)) {
                applyView(dialog.findViewById(R.id.upgrade_custom_view));
            }

            LinearLayout buttonsLayout = dialog.findViewById(R.id.buttons);
            int buttonNumber = 0;

            Button positiveButton = buttonsLayout.findViewById(R.id.positive);
            positiveButton.setText(mPositiveButtonText);
            positiveButton.setOnClickListener(this);
            positiveButton.setVisibility(TextUtils.isEmpty(mPositiveButtonText) ? View.GONE : View.VISIBLE);

            Button negativeButton = buttonsLayout.findViewById(R.id.negative);
            negativeButton.setText(mNegativeButtonText);
            negativeButton.setOnClickListener(this);
            negativeButton.setVisibility(TextUtils.isEmpty(mNegativeButtonText) ? View.GONE : View.VISIBLE);


            // Counting visible buttons: with none the whole row is hidden, and with one the
            // divider is hidden, since it only sits between two.
            if (positiveButton.getVisibility() == View.VISIBLE) {
                buttonNumber++;
            }
            if (negativeButton.getVisibility() == View.VISIBLE) {
                buttonNumber++;
            }
            buttonsLayout.setVisibility(buttonNumber == 0 ? View.GONE : View.VISIBLE);
            if (buttonNumber < 2) {
                View btnDivider = buttonsLayout.findViewById(R.id.btnDivider);
                btnDivider.setVisibility(View.GONE);
            }

            View dlg = dialog.findViewById(R.id.dialog);
            // Both explicit sizes must be non-zero; setting only one is ignored and the
            // screen-based sizing runs.
            if (mRootLayoutHeight != 0 && mRootLayoutWidth != 0) {
                ViewGroup.LayoutParams params = dlg.getLayoutParams();
                params.height = mRootLayoutHeight;
                params.width = mRootLayoutWidth;
            } else {
                int screenHeight = dialog.getContext().getResources().getDisplayMetrics().heightPixels;
                int screenWidth = dialog.getContext().getResources().getDisplayMetrics().widthPixels;

                // On a 1080 x 1920 screen the width is 864; if the content then measures 2100
                // high, the height is capped at 1920 * 0.8 = 1536, otherwise the layout's own
                // height is kept.
                int dialogWidth = (int) (screenWidth * WIDTH_PERCENT);
                ViewGroup.LayoutParams params = dlg.getLayoutParams();
                params.width = dialogWidth;
                int widthSpec = View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY);
                // 1 << 29 is a practically unbounded AT_MOST limit that still fits the MeasureSpec
                // size bits, so the measured height is the content's natural height at that width.
                int heightSpec = View.MeasureSpec.makeMeasureSpec(1 << 29, View.MeasureSpec.AT_MOST);
                dlg.measure(widthSpec, heightSpec);
                int dialogHeight = dlg.getMeasuredHeight();
                if (dialogHeight > screenHeight) {
                    params.height = (int) (screenHeight * HEIGHT_PERCENT);
                }
            }
        }

        private void applyView(ViewStub vs) {
            // Inflated without a parent, so the XML root's layout params are dropped and the
            // stub's params are used instead. A passed view must not already have a parent, or
            // addView throws.
            View view = mView == null ? mInflater.inflate(mViewResId, null, false) : mView;
            ViewGroup.LayoutParams params = vs.getLayoutParams();
            ViewGroup parent = (ViewGroup) vs.getParent();
            // Inserting at the stub's index keeps the custom view in the same place among its
            // siblings.
            int index = parent.indexOfChild(vs);
            parent.removeView(vs);
            parent.addView(view, index, params);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the two buttons register this listener, so any other id just falls through to
            // dismissal.
            if (id == R.id.positive) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (id == R.id.negative) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            // Dismissal runs after the listener, so the listener still sees the dialog showing;
            // with preventDismiss set the dialog stays open until something else dismisses it.
            if (mDialog != null && !mPreventDismiss) {
                mDialog.dismiss();
            }
        }
    }

}
