/*
 * Shows an upgrade-download progress dialog that the user cannot cancel, and moves its bar, slider
 * and percent label as progress is reported. showProgressUpgradeDialog inflates one of two
 * layouts, keeps references to its views and draws the 0% state. refreshDownloadInfo then resizes
 * and repositions those views from a percent, and dismissDialog closes the dialog.
 */
package com.torlario.upgrade.helper;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.device.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;

import fox.core.Platform;
import fox.core.util.FileUtil;
import fox.core.util.LogHelper;

public class NewDownloadProgressDialog {

    private TextView tvDownloadSize = null;
    private Dialog mProgressDialog = null;
    /**
     * Formatted only for the starting "0KB/..." size label.
     */
    private long totalSize;

    private View reachedView;
    private View progressBar;
    private View progress_back;
    private TextView tv_progress_text;
    private TextView tv_content;
    View contentView;

    public NewDownloadProgressDialog(long totalSize) {
        this.totalSize = totalSize;
    }

    public void showProgressUpgradeDialog(String content) {
        // A second call replaces the earlier dialog instead of stacking another one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Null or empty content selects the layout variant without the content text.
        if(!TextUtils.isEmpty(content)){
            contentView = View.inflate(Platform.getInstance().getBaseContext(), R.layout.force_upgrade_dialog_new, null);
        }else {
            contentView = View.inflate(Platform.getInstance().getBaseContext(), R.layout.force_upgrade_dialog_null, null);
        }
        tvDownloadSize = contentView.findViewById(R.id.tv_total_size);
        tv_progress_text = contentView.findViewById(R.id.tv_progress_text);
        tv_content = contentView.findViewById(R.id.tv_content);

        reachedView = contentView.findViewById(R.id.reach_bar);

        progressBar = contentView.findViewById(R.id.hua_kuai);
        progress_back = contentView.findViewById(R.id.progress_back);
        // Runs before the views are laid out, so the track width is still 0: the reached bar gets
        // width 10 and the label sits 20 past the reached bar's left margin.
        refreshDownloadInfo(0, "0KB/" + FileUtil.getPrintSize(totalSize), content);
        mProgressDialog = new YuAlertDialog.Builder(Platform.getInstance().getContext()).setCloseButtonEnable(false).setView(contentView).create();
        // Neither an outside touch nor back cancels it, and the close button is off, so it stays
        // up until dismissDialog or another show call.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        if (mProgressDialog != null) {
            // The reference is cleared only when the dialog was showing; a built but hidden dialog
            // keeps it.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Must run after showProgressUpgradeDialog, because the views are null until then. percent is
     * expected to be in 0..100.
     */
    public void refreshDownloadInfo(int percent, String currentProgress, String content) {
        LogHelper.info(NewDownloadProgressDialog.class, " refreshDownloadInfo percent " + percent + " currentProgress " + currentProgress);

        tv_progress_text.setText(percent + "%");
        tvDownloadSize.setText(currentProgress);
        // Null or empty content leaves the earlier text in place.
        if(!TextUtils.isEmpty(content)){
            tv_content.setText(content);
        }

        int trackWidth = progress_back.getWidth();

        FrameLayout.LayoutParams params_progress_text = (FrameLayout.LayoutParams) tv_progress_text.getLayoutParams();
        FrameLayout.LayoutParams params_reached = (FrameLayout.LayoutParams) reachedView.getLayoutParams();
        FrameLayout.LayoutParams params_progressBar = (FrameLayout.LayoutParams) progressBar.getLayoutParams();

        float ratio = (float) percent / 100;
        float remaining = 1- ratio;
        // With trackWidth 500 and percent 40, the width is 200 + 6 = 206.
        params_reached.width = (int) (trackWidth * ratio + 10 * remaining);
        reachedView.setLayoutParams(params_reached);

        // The slider moves over the track less its own width, so at 100% its right edge meets the
        // track end; with track 500, slider width 40 and percent 40 it lands 460 * 0.4 = 184 past
        // the reached bar's left margin.
        int sliderTravel = (trackWidth - params_progressBar.width) ;
        params_progressBar.leftMargin = (int) (sliderTravel*ratio) + params_reached.leftMargin;
        progressBar.setLayoutParams(params_progressBar);

        // The label follows the slider with an extra offset that shrinks from 20 at 0% to 15 at
        // 100%; the same example gives 184 + 15 + 3 = 202 plus the reached bar's left margin.
        params_progress_text.leftMargin = (int) ( (trackWidth - params_progressBar.width)*ratio + 15 + 5 * remaining)+ params_reached.leftMargin;
        tv_progress_text.setLayoutParams(params_progress_text);
    }
}
