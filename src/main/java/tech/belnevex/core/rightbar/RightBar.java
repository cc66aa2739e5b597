/*
 * Builds in code a top overlay with a close button in the top-end corner and a thin horizontal
 * progress bar across the top, sizing both in dp. Containers drive it through setters for progress
 * from 0 to 100, visibility, colors, images and a click listener for the close button. For an
 * app-supplied close view, prepareCustomCloseView empties the container that getCloseViewContainer
 * returns; closeImageView is then no longer shown but is still held by this object.
 */
package tech.belnevex.core.rightbar;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 页面顶部的栏：右上角关闭按钮和加载进度条
 */
public class RightBar extends FrameLayout {

    public interface RightItemClickListener {
        void onRightItemClick();
    }

    private final FrameLayout closeViewContainer;
    private final ImageView closeImageView;
    private final ProgressBar progressBar;
    private RightItemClickListener listener;

    public RightBar(Activity activity) {
        super(activity);
        // Close button area is 44 dp square; the 10 dp padding on each side leaves 24 dp for the
        // icon.
        int size = dp(44);
        closeViewContainer = new FrameLayout(activity);
        closeImageView = new ImageView(activity);
        closeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeImageView.setPadding(dp(10), dp(10), dp(10), dp(10));
        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at click time, so it can be set at any point after
                // construction; while null, clicks are ignored.
                if (listener != null) {
                    listener.onRightItemClick();
                }
            }
        });
        closeViewContainer.addView(closeImageView, new LayoutParams(size, size));
        addView(closeViewContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Only the horizontal style shows setProgress values. A maximum of 100 matches a 0–100
        // progress scale such as WebView's.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4), Gravity.TOP));
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel, e.g. 4 dp at density 2.625 gives 10.5 + 0.5 = 11 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's status bar height dimension, or 0 when the resource is not found.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** 清空关闭按钮的容器，交给应用层放自己的视图 */
    public void prepareCustomCloseView() {
        closeViewContainer.removeAllViews();
    }

    public ViewGroup getCloseViewContainer() {
        return closeViewContainer;
    }

    public ImageView getCloseImageView() {
        return closeImageView;
    }

    public void setRightBackground(int resId) {
        // 0 means no resource, so the current background is kept.
        if (resId != 0) {
            closeViewContainer.setBackgroundResource(resId);
        }
    }

    public void setCloseImage(int resId) {
        // A resId of 0 leaves the current image in place.
        if (resId != 0) {
            closeImageView.setImageResource(resId);
        }
    }

    public void setRightItemClickListener(RightItemClickListener listener) {
        this.listener = listener;
    }

    public void setRightCloseBtnVisibility(boolean visible) {
        closeViewContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressBarVisibility(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressBarColors(int backgroundColor, int progressColor) {
        // The ClipDrawable shows the progress color from the start edge in proportion to its
        // level. The layer ids are how ProgressBar finds its background and progress layers;
        // without them the colors would not track progress.
        Drawable progress = new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColor), progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layers);
    }

    /** 进度条高度（dp） */
    public void setProgressBarParams(int height) {
        // Height is given in dp; this relies on the layout params set when the bar was added in
        // the constructor.
        progressBar.getLayoutParams().height = dp(height);
        progressBar.requestLayout();
    }
}
