/*
 * Puts a placeholder picture into an ImageView inside a FrameLayout, from a drawable resource or
 * from encoded image bytes, and sets its scale type and layout params. Width, height and logo
 * sizes pass through size, which turns an integer string into pixels via dp and anything else into
 * MATCH_PARENT.
 */
package tech.belnevex.core.weexsupport.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tech.belnevex.core.utils.MADPLogger;

/**
 * 页面占位图：整页图，或底部居中的 logo。尺寸单位 dp，非整数时铺满
 */
public class PlaceholderImageUtil {

    public static void showResourceImage(Activity activity, ImageView view, String width, String height,
                                         String scaleType, int resId) {
        view.setImageResource(resId);
        view.setScaleType(scaleType(scaleType));
        view.setLayoutParams(new FrameLayout.LayoutParams(size(activity, width), size(activity, height), Gravity.CENTER));
    }

    public static void showImageBytes(Activity activity, ImageView view, byte[] data, String name,
                                      String width, String height, String logoBottomMarginDP, String isLogo,
                                      String logoWidthDP, String logoHeightDP) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Undecodable bytes leave the view's image, scale type and layout unchanged; only a debug
        // log records the name.
        if (bitmap == null) {
            MADPLogger.d("PlaceholderImageUtil--[showImageBytes]--无法解码图片:" + name);
            return;
        }
        view.setImageBitmap(bitmap);
        FrameLayout.LayoutParams lp;
        // Only the exact string true picks the logo layout, which uses the logo sizes and margin
        // and ignores width and height; the other branch does the reverse.
        if ("true".equals(isLogo)) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lp = new FrameLayout.LayoutParams(size(activity, logoWidthDP), size(activity, logoHeightDP),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = NumericUtil.isInteger(logoBottomMarginDP) ? dp(activity, Integer.parseInt(logoBottomMarginDP)) : 0;
        } else {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lp = new FrameLayout.LayoutParams(size(activity, width), size(activity, height), Gravity.CENTER);
        }
        view.setLayoutParams(lp);
    }

    private static ImageView.ScaleType scaleType(String name) {
        try {
            // The name must spell the enum constant: "center_crop" maps, while "fitXY" becomes
            // FITXY and falls back to CENTER_CROP, as does a null name.
            return ImageView.ScaleType.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return ImageView.ScaleType.CENTER_CROP;
        }
    }

    private static int size(Activity activity, String dp) {
        return NumericUtil.isInteger(dp) ? dp(activity, Integer.parseInt(dp)) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private static int dp(Activity activity, int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
