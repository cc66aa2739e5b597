/*
 * Gates startup behind a privacy consent dialog. If consent is not yet recorded, agreeing runs the
 * first-time SDK setup and then the caller's listener. Declining opens a second dialog that either
 * reshows the first one through recursion or records the flag and exits the app. If consent
 * already exists, initEnvironment only saves the flag and the listener runs at once.
 */
package fox.app;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.core.yongpay.PayApplication;
import com.device.nativeui.dialog.YuFragmentAgaingDialog;
import com.device.nativeui.dialog.YuFragmentDialog;

import fox.app.application.MainApplication;
import fox.app.utils.TraceUtil;
import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

public class PrivacyHelper {

    /**
     * The listener runs only after agreement or existing consent, never on the exit path; the
     * dialogs are hosted in the activity's fragment manager.
     */
    public static void showDialog(final FragmentActivity activity, final onFinishListener onFinishListener) {
        if (!MainApplication.hasAgreePrivacy()) {
            LogHelper.info(PrivacyHelper.class, "隐私政策弹窗");
            final YuFragmentDialog yuFragmentDialog = new YuFragmentDialog();
            yuFragmentDialog.showDialog(activity.getSupportFragmentManager(), "YuFragmentDialog");
            yuFragmentDialog.setOnClickListener(new YuFragmentDialog.OnClickListener() {
                @Override
                public void onConfirm() {
                    LogHelper.info(PrivacyHelper.class, "同意隐私政策");
                    yuFragmentDialog.dismissAllowingStateLoss();
                    initEnvironment(true, activity);
                    if (onFinishListener != null) onFinishListener.onFinish();
                }

                @Override
                public void onCancel() {
                    LogHelper.info(PrivacyHelper.class, "取消隐私政策");
                    yuFragmentDialog.dismissAllowingStateLoss();
                    YuFragmentAgaingDialog yuFragmentAgaingDialog = new YuFragmentAgaingDialog();
                    yuFragmentAgaingDialog.showDialog(activity.getSupportFragmentManager(), "YuFragmentAgaingDialog");
                    yuFragmentAgaingDialog.setOnClickListener(new YuFragmentAgaingDialog.OnClickListener() {
                        @Override
                        public void onConfirm() {
                            yuFragmentAgaingDialog.dismissAllowingStateLoss();
                            // Re-enters showDialog, which checks the consent state again and shows
                            // the first dialog anew.
                            showDialog(activity, onFinishListener);
                        }
                        @Override
                        public void onCancel() {
                            yuFragmentAgaingDialog.dismissAllowingStateLoss();
                            // Stores isfirst as true just before the app exits.
                            PreferencesUtil.getInstance().saveParam("isfirst", true);
                            Platform.getInstance().exitApp();

                        }
                    });
                }
            });
        } else {
            LogHelper.info(PrivacyHelper.class, "初始化环境");
            initEnvironment(false, activity);
            if (onFinishListener != null) onFinishListener.onFinish();
        }
    }

    /**
     * Always stores isfirst as false. SDK, payment and trace initialisation runs only when isFirst
     * is true, which is the case right after agreement in the dialog.
     */
    public static void initEnvironment(boolean isFirst, Activity activity) {
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        if (isFirst) {
            LogHelper.info(PrivacyHelper.class, "首次同意隐私政策，初始化环境");
            SdkInitHelper.appSdkInit(activity.getApplication());
            PayApplication.INSTANCE.firstStartInit(activity);
            TraceUtil.eventTraceAgreePrivate();
        }
    }

    /**
     * Called once startup may continue.
     */
    public interface onFinishListener {
        void onFinish();
    }
}
