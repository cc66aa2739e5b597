/*
 * Applies per-page options, read as string parameters from a MADContext, to the window and content
 * view of a host Activity. init runs the setup steps in a fixed order: window background and
 * skeleton image, secure flag, orientation, status and navigation bars, brightness, the loading
 * placeholder, the top-right bar, grayscale, fixed height and splash. The placeholder and right
 * bar are added as children of the android.R.id.content view. Fields such as placeholderHidden,
 * pageLoading and requestTask carry state between setup, later calls from the host and destroy,
 * and once destroy has cleared the context no method that reads a parameter may run.
 */
package tech.belnevex.core.container;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.taobao.weex.WXSDKInstance;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.regex.Pattern;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.R;
import tech.belnevex.core.customview.IMADPCustomViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.splash.CustomSplashUtil;
import tech.belnevex.core.statusbar.ImmersionBar;
import tech.belnevex.core.utils.ActivityUtil;
import tech.belnevex.core.utils.FixedHeightUtil;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.ParamParser;
import tech.belnevex.core.weexsupport.utils.NumericUtil;
import tech.belnevex.core.weexsupport.utils.PlaceholderImageUtil;

/**
 * 页面功能辅助类，根据页面参数初始化容器窗口的各项特性。
 */

public class WeexPageHelper {

    /**
     * Created lazily by addPlaceholderView and reused for the life of the helper; it stays null
     * when a custom loading template handles the placeholder instead.
     */
    private ImageView placeholderView;

    /**
     * Starts true so isBackBlocked cannot block back before any placeholder has been shown;
     * showPlaceholder and addPlaceholderView set it false, removePlaceholder sets it true again.
     */
    private boolean placeholderHidden = true;

    private Activity activity;
    private ContextPool.MADContext context;

    /**
     * A fresh Object whose identity marks the placeholder view, so removePlaceholder can find it
     * with findViewWithTag; it must equal the tag already set on placeholderView or removal is
     * skipped.
     */
    private Object placeholderTag = new Object();

    /**
     * Stays true until the host calls setPageLoading(false); placeholder images that finish
     * reading or downloading are drawn only while it is true.
     */
    private boolean pageLoading = true;

    /**
     * Set only by the network branch of showPlaceholder, so destroy has a task to cancel only in
     * that case.
     */
    private HttpRequestTask requestTask;

    /**
     * Both gesture fields are non-null only after initBlurOnTouchOutside ran with
     * x-blurOnTouchOutside set to "yes".
     */
    private GestureDetector gestureDetector;
    private BlurGestureListener blurListener;

    /**
     * Non-null only when initRightButton ran with x-rightButton set to "yes", so the progress and
     * visibility setters below do nothing on pages without the bar.
     */
    private RightBar rightBar;

    public WeexPageHelper(Activity activity, ContextPool.MADContext context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Back is blocked only when both hold: the page asked for it with x-loadingCanBack "no", and a
     * placeholder is still showing; once removePlaceholder runs, back works again.
     */
    public boolean isBackBlocked() {
        return "no".equals(context.getParam("x-loadingCanBack")) && !placeholderHidden;
    }

    /**
     * 初始化WeexActivity
     */
    public void init() {
        // Order matters: the colour set by initBackground is the fallback that the skeleton bitmap
        // later replaces, and showPlaceholder runs before initRightButton so the right bar, added
        // to the content FrameLayout later, is drawn above the placeholder.
        initBackground();
        initSkeleton();
        initSecureFlag();
        initHorizontalScreen();
        initStatusBar();
        initBrightness();
        showPlaceholder();
        initRightButton();
        initGrayScreen();
        initFixedHeight();
        initSplash();
    }

    public void setRightCloseVisible(boolean visible) {
        if (rightBar != null && !"yes".equals(context.getParam("x-rightButton"))) {
            rightBar.setRightCloseBtnVisibility(visible);
        }
    }

    public void setProgressBarVisible(boolean visible) {
        if (rightBar != null) {
            rightBar.setProgressBarVisibility(visible);
        }
    }

    public void setProgress(int progress) {
        if (rightBar != null) {
            rightBar.setProgress(progress);
        }
    }

    /**
     * 初始化点击外部区域收起输入的手势监听
     */
    public void initBlurOnTouchOutside() {
        if ("yes".equals(context.getParam("x-blurOnTouchOutside"))) {
            blurListener = new BlurGestureListener();
            gestureDetector = new GestureDetector(activity, blurListener);
        }
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        // Requires initBlurOnTouchOutside to have run first, because gestureDetector is only
        // created there; whenever the option is on the event is reported as handled whatever the
        // detector returns.
        if ("yes".equals(context.getParam("x-blurOnTouchOutside"))) {
            gestureDetector.onTouchEvent(ev);
            return true;
        }
        return false;
    }

    /**
     * 初始化页面背景色
     */
    private void initBackground() {
        // Gray is applied first so the window has a background even before the parameter is
        // checked; every path below replaces it.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));

        MADPLogger.d("WeexActivity--[onCreate]--x-backgroundColor:" + context.getParam("x-backgroundColor"));

        if (!TextUtils.isEmpty(context.getParam("x-backgroundColor"))) {
            String bgColor = context.getParam("x-backgroundColor");
            // Accepts only #RRGGBB or #AARRGGBB, for example "#FF8800" or "#80FF8800"; "#F80"
            // fails the match, is logged and falls through to the default colour resource.
            String pattern = "^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$";
            if (Pattern.matches(pattern, bgColor)) {
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
                // Returns early so the default colour below does not overwrite the page colour.
                return;

            } else {
                MADPLogger.d("WeexActivity--[onCreate]--x-backgroundColor[" + bgColor + "] format mismatch");
            }
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.defaultBackgroundColor)));
    }

    /**
     * 初始化右上角按钮栏
     */
    private void initRightButton() {
        if ("yes".equals(context.getParam("x-rightButton"))) {
            // Both bars and the placeholder are attached to this content parent, which is a
            // FrameLayout, so later children overlay earlier ones.
            ViewGroup contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);

            FrameLayout.LayoutParams rightBarLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            rightBar = new RightBar(activity);
            // In fullscreen mode initStatusBar makes the status bar transparent and content is not
            // fitted to system windows, so the bar is pushed down by the status bar height to
            // avoid sitting under it.
            if ("yes".equals(context.getParam("x-fullscreen"))) {
                int statusBarHeight = rightBar.getStatusBarHeight(activity);
                MADPLogger.d("statusBarHeight = " + statusBarHeight);
                rightBarLp.topMargin = statusBarHeight;
            }

            IMADPCustomViewTemplate madpCustomViewTemplate = MADPCustomViewManager.getInstance().getCustomViewTemplate();
            // When the app supplies its own close view, the template fills the bar's close
            // container and the built-in image, click handler and progress setup below are all
            // skipped.
            if (madpCustomViewTemplate != null) {     //执行应用层自定义关闭按钮流程
                MADPLogger.d("执行应用层自定义关闭按钮流程");
                rightBar.prepareCustomCloseView();
                madpCustomViewTemplate.customCloseContainerChildView(activity, context, rightBar.getCloseViewContainer());
                rightBar.setProgressBarVisibility(false);
                contentParent.addView(rightBar, rightBarLp);
                return;   //直接return
            }

            if (!TextUtils.isEmpty(context.getParam("x-rightButtonBackgroundResourceName"))) {
                // getIdentifier resolves the drawable by name in the app's package and returns 0
                // when no such drawable exists.
                int resId = activity.getResources().getIdentifier(context.getParam("x-rightButtonBackgroundResourceName"), "drawable", activity.getBaseContext().getPackageName());
                rightBar.setRightBackground(resId);
            }

            if (!TextUtils.isEmpty(context.getParam("x-closeImageBackgroundResourceName"))) {
                MADPLogger.d("x-closeImageBackgroundResourceName " + context.getParam("x-closeImageBackgroundResourceName"));
                // A value containing "/" is treated as a path and resolved through getMappedUrl
                // before Glide loads it; a bare name such as "btn_close" is looked up as a
                // drawable, and an empty value uses the "mad_close" drawable.
                if (context.getParam("x-closeImageBackgroundResourceName").indexOf("/") > -1) {
                    String imgUrl = context.getMappedUrl(context.getParam("x-closeImageBackgroundResourceName"));
                    MADPLogger.d("x-closeImageBackgroundResourceName " + imgUrl);
                    // skipMemoryCacheOf(false) keeps Glide's memory cache in use while
                    // DiskCacheStrategy.NONE stores nothing on disk, so a changed image at the
                    // same URL is fetched again on the next page.
                    RequestOptions options = RequestOptions.skipMemoryCacheOf(false)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(activity).load(imgUrl).apply(options).into(rightBar.getCloseImageView());
                } else {
                    int resId = activity.getResources().getIdentifier(context.getParam("x-closeImageBackgroundResourceName"), "drawable", activity.getBaseContext().getPackageName());
                    rightBar.setCloseImage(resId);
                }
            } else {
                int resId = activity.getResources().getIdentifier("mad_close", "drawable", activity.getBaseContext().getPackageName());
                rightBar.setCloseImage(resId);
            }

            //MADP点击关闭事件
            rightBar.setRightItemClickListener(new RightBar.RightItemClickListener() {
                @Override
                public void onRightItemClick() {
                    activity.finish();
                }
            });

            // For MADPActivity hosts the close image and click handler are applied a second time
            // through setupRightBar, then the progress bar is styled from page parameters.
            if (activity instanceof MADPActivity) {
                setupRightBar(rightBar);
                initProgressBar(rightBar);
            }
            // The progress bar starts hidden; the host turns it on through setProgressBarVisible
            // while loading.
            rightBar.setProgressBarVisibility(false);
            contentParent.addView(rightBar, rightBarLp); //放在整个视图的最上层
        }
    }

    /**
     * 初始化进度条
     */
    public void initProgressBar(RightBar rightBar) {
        // Defaults are a 4-unit height, a deep orange fill and a gray track; for example
        // x-progressBarHeight "6" gives a height of 6, while a value that is not an integer leaves
        // 4.
        int progressHeight = 4;//默认进度条的高度
        int color = Color.parseColor("#FF5722");//深橙色主色
        if (!TextUtils.isEmpty(context.getParam("x-progressBarHeight")) && NumericUtil.isInteger(context.getParam("x-progressBarHeight"))) {
            progressHeight = Integer.parseInt(context.getParam("x-progressBarHeight"));
        }
        int backgroundColor = Color.GRAY;//默认进度条背景色
        if (!TextUtils.isEmpty(context.getParam("x-progressBarBgColor"))) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // nothing here catches it.
            backgroundColor = Color.parseColor(context.getParam("x-progressBarBgColor"));
        }
        int currentColor = color;//当前进度条的颜色
        if (!TextUtils.isEmpty(context.getParam("x-progressBarPgColor"))) {
            currentColor = Color.parseColor(context.getParam("x-progressBarPgColor"));
        }
        rightBar.setProgressBarColors(backgroundColor, currentColor);
        rightBar.setProgressBarParams(progressHeight);
        // The bar is styled even when x-progressBar is not "yes", but then it is hidden, so only
        // pages that ask for it show progress.
        if (!"yes".equals(context.getParam("x-progressBar"))) {
            rightBar.setProgressBarVisibility(false);
        }
    }

    public void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }

    /**
     * 初始化灰度屏
     */
    private void initGrayScreen() {
        if ("yes".equals(context.getParam("x-grayScreen"))) {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the colour matrix into a grayscale transform, and setting it on a
            // hardware layer paint for the decor view filters everything the window draws.
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);

        }
    }

    /**
     * 初始化固定屏幕高度
     */
    private void initFixedHeight() {
        if ("yes".equals(context.getParam("x-fixedHeight"))) {
            FixedHeightUtil.fixHeight(activity, 0);
        }
    }

    /**
     * 初始化骨架图
     */
    private void initSkeleton() {
        if (!TextUtils.isEmpty(context.getParam("x-skeletonImage"))) {
            final String skeletonImageName = context.getParam("x-skeletonImage");
            MADPLogger.d("WeexActivity--[onCreate]--x-skeletonImage:" + skeletonImageName);

            String imgUrl = null;
            if (skeletonImageName.indexOf("/") > -1) {
                imgUrl = context.getMappedUrl(skeletonImageName);
                MADPLogger.d("WeexActivity--[onCreate]--x-skeletonImage : imgUrl=" + imgUrl);
            } else {
                try {
                    String drawableName = skeletonImageName;
                    if (skeletonImageName.indexOf(".") > 0) {
                        drawableName = skeletonImageName.substring(0, skeletonImageName.indexOf("."));
                    }
                    imgUrl = "android.resource://" + activity.getPackageName() + "/drawable/" + drawableName;
                } catch (Exception e) {
                    MADPLogger.d("WeexActivity--[onCreate]--skeletonImageName::read assets file fail, ex :" + e.getMessage());
                }
            }


            RequestOptions options = RequestOptions.skipMemoryCacheOf(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            // The bitmap is loaded asynchronously and, when ready, replaces the window background
            // that initBackground set.
            Glide.with(activity).asBitmap().load(imgUrl).apply(options).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    MADPLogger.d("WeexActivity--[onCreate]--skeletonImage download complete from:" + skeletonImageName);
                    activity.getWindow().setBackgroundDrawable(new BitmapDrawable(resource));
                }
            });
        }
    }

    /**
     * 初始化沉浸式状态栏和导航栏
     */
    private void initStatusBar() {

        ImmersionBar immersionBar = ImmersionBar.with(activity);

        if ("yes".equals(context.getParam("x-navigationBarEnable"))) {
            // 底部导航栏
            immersionBar.navigationBarEnable(true);
            // 传入颜色值
            immersionBar.navigationBarColor(context.getParam("x-navigationBarColor"));
            // When x-navigationBarAlpha is missing, 0.0f is passed as the fallback to
            // ParamParser.parseFloat.
            immersionBar.navigationBarAlpha(ParamParser.parseFloat(context.getParam("x-navigationBarAlpha"), 0.0f));
        } else {
            immersionBar.navigationBarEnable(false);
        }
        immersionBar.keyboardEnable(true);

        // Fullscreen gives a transparent status bar with content drawn beneath it; otherwise the
        // status bar is white and the content is fitted below it.
        if ("yes".equals(context.getParam("x-fullscreen"))) {
            immersionBar.transparentStatusBar();
            immersionBar.fitsSystemWindows(false);
        } else {
            immersionBar.statusBarColor("#ffffff");//设置状态栏颜色
            immersionBar.fitsSystemWindows(true);
        }
        // Dark status bar text is the default; only an explicit "no" switches to white text, and
        // the Flyme font colour is set to match in both cases.
        if ("no".equals(context.getParam("x-statusBarDarkFont"))) {
            immersionBar.flymeOSStatusBarFontColor("#ffffff");
            immersionBar.statusBarDarkFont(false, 0.2f);
        } else {
            immersionBar.flymeOSStatusBarFontColor("#000000");
            immersionBar.statusBarDarkFont(true, 0.2f);
        }

        // init runs last, after every option above has been set on the same ImmersionBar instance.
        immersionBar.init();
    }

    /**
     * 初始化WeexActivity设置页面Flag
     */
    private void initSecureFlag() {
        // Either the page parameter or the client-secure value from secure storage is enough;
        // FLAG_SECURE stops the window content from appearing in screenshots or screen recordings.
        if ("yes".equals(context.getParam("x-secure")) || "yes".equals(context.secureGetString("client-secure"))) {
            MADPLogger.d("client-secure " + context.secureGetString("client-secure"));
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 判断是否强制横屏
     */
    private void initHorizontalScreen() {
        // The orientation is requested only when it differs from landscape, so an activity already
        // locked to landscape is left untouched.
        if ("yes".equals(context.getParam("x-horizontalScreen")) && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            // 设置强制横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
    }

    /**
     * 初始化屏幕亮度增强
     */
    private void initBrightness() {
        if ("yes".equals(context.getParam("x-bright"))) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // 1.0f is full brightness, and because it is set on this window's attributes it
            // applies only while this window is shown.
            layoutParams.screenBrightness = 1.0f;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * 删除占位图
     */
    public void removePlaceholder() {
        ViewGroup contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The tag lookup confirms the placeholder is actually attached before removing it;
        // placeholderHidden is cleared in every case, including when a custom loading template
        // showed the placeholder and no view was added.
        if (contentParent.findViewWithTag(placeholderTag) != null) {
            MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
            contentParent.removeView(placeholderView);
        }
        placeholderHidden = true;
    }

    public void removeRightButton() {
        ViewGroup contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (rightBar != null) {
            MADPLogger.d("removeRightButtonComponent:执行删除rightBar");
            contentParent.removeView(rightBar);
        }
    }

    /**
     * 显示占位图
     */
    public void showPlaceholder() {
        // Placeholder sources are tried in this order: a custom loading template, a drawable named
        // by x-placeholderImageResourceName, an asset named by x-placeholderImageName, and finally
        // a network image from x-placeholderImage or x-placeholderLogo; the first one that applies
        // returns.
        if (MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate().loadingStart(activity, context, "weex");
            placeholderHidden = false;
            return;
        }
        //生成一个页面可复用的ImageView
        addPlaceholderView();


        if (!TextUtils.isEmpty(context.getParam("x-placeholderImageResourceName"))) {
            MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:start process drawable placeholderImageResourceName,pageloading:" + pageLoading);
            int resId = activity.getResources().getIdentifier(context.getParam("x-placeholderImageResourceName"), "drawable", activity.getBaseContext().getPackageName());
            // A resource name that resolves to 0 does not return here, so the asset and network
            // sources are still tried.
            if (resId != 0) {
                PlaceholderImageUtil.showResourceImage(activity, placeholderView, context.getParam("x-placeholderImageWidth"), context.getParam("x-placeholderImageHeight"), context.getParam("x-placeholderImageScaleType"), resId);
                return;
            }
        }

        if (!TextUtils.isEmpty(context.getParam("x-placeholderImageName"))) {
            try {
                // The whole asset is read into one buffer sized by available(); a missing asset is
                // logged and the method returns without trying the network source.
                InputStream inputStream = activity.getResources().getAssets().open(context.getParam("x-placeholderImageName"));
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:start process assets placeHolderImage,pageloading:" + pageLoading);
                // If the page already finished loading, the bytes are read but not drawn.
                if (pageLoading) {
                    PlaceholderImageUtil.showImageBytes(activity,
                            placeholderView,
                            buffer,
                            context.getParam("x-placeholderImageName"),
                            context.getParam("x-placeholderImageWidth"),
                            context.getParam("x-placeholderImageHeight"),
                            context.getParam("x-placeholderLogoBottomMarginDP"),
                            context.getParam("x-placeholderIsLogo"),
                            context.getParam("x-placeholderLogoWidthDP"),
                            context.getParam("x-placeholderLogologoHeighDP"));
                }

            } catch (FileNotFoundException e) {
                MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:file not found in assets , ex:" + e.getMessage());
            } catch (Exception e) {
                MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + e.getMessage());
            }
            return;
        }

        if (!TextUtils.isEmpty(context.getParam("x-placeholderImage")) || !TextUtils.isEmpty(context.getParam("x-placeholderLogo"))) {
            String imgUrl = "";
            MADPLogger.d("WeexActivity--[onCreate]--x-placeholderImage:" + context.getParam("x-placeholderImage"));
            // The logo is used only when x-placeholderLogo is set and x-placeholderIsLogo is
            // exactly "true"; for example a logo with x-placeholderIsLogo "yes" still loads
            // x-placeholderImage.
            if (!TextUtils.isEmpty(context.getParam("x-placeholderLogo")) && "true".equals(context.getParam("x-placeholderIsLogo"))) {
                imgUrl = context.getMappedUrl(context.getParam("x-placeholderLogo"));
            } else {
                imgUrl = context.getMappedUrl(context.getParam("x-placeholderImage"));

            }
            MADPLogger.d("WeexActivity--[onCreate]--x-placeholderImage:getMappedUrl:" + imgUrl);

            if (!TextUtils.isEmpty(imgUrl)) {
                // The task is kept so destroy can cancel it while it is still running.
                requestTask = CSIIHttpUtils.getInstance().requestGetByte(imgUrl, new HttpResultCallback() {
                    @Override
                    public void onException(int responseCode, Throwable ex) {
                        MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:get image failed errorcode:" + responseCode + ",msg:" + ex.getMessage());
                    }

                    @Override
                    public void onResponse(Object response) {
                        // destroy clears context, so a response that lands after destroy does
                        // nothing.
                        if (response != null && ((byte[]) response).length >= 0 && context != null) {
                            System.out.println("response = [" + response + "] length:" + ((byte[]) response).length);
                            MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:[200]");
                            byte[] data = (byte[]) response;
                            // pageLoading is read when the response arrives, not when the request
                            // started, so an image that lands after the page finished loading is
                            // dropped.
                            if (pageLoading) {
                                String placeholderImage = "";
                                // Repeats the logo-or-image choice made before the request so the
                                // name passed to showImageBytes matches the URL that was fetched.
                                if (!TextUtils.isEmpty(context.getParam("x-placeholderLogo")) && "true".equals(context.getParam("x-placeholderIsLogo"))) {
                                    placeholderImage = context.getParam("x-placeholderLogo");
                                } else {
                                    placeholderImage = context.getParam("x-placeholderImage");
                                }
                                PlaceholderImageUtil.showImageBytes(activity,
                                        placeholderView,
                                        data,
                                        placeholderImage,
                                        context.getParam("x-placeholderImageWidth"),
                                        context.getParam("x-placeholderImageHeight"),
                                        context.getParam("x-placeholderLogoBottomMarginDP"),
                                        context.getParam("x-placeholderIsLogo"),
                                        context.getParam("x-placeholderLogoWidthDP"),
                                        context.getParam("x-placeholderLogologoHeighDP"));
                                MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap bitmap");
                            } else {
                                MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap 页面已经加载完成");
                            }
                        }
                    }
                });
            }


        }
    }

    /**
     * 初始化闪屏
     */
    public void initSplash() {
        // Reads the splash duration, mapped image URL and stage URL, and hands them to the splash
        // callback only if the app has registered one; otherwise nothing is shown.
        if ("yes".equals(context.getParam("x-splash"))) {
            final String seconds = context.getParam("x-splashSeconds");
            final String imgUrl = context.getMappedUrl(context.getParam("x-splashImgUrl"));
            final String stageUrl = context.getParam("x-splashStageUrl");
            MADPLogger.d("WeexActivity::initSplash::seconds:" + seconds);
            MADPLogger.d("WeexActivity::initSplash::imgUrl:" + imgUrl);
            MADPLogger.d("WeexActivity::initSplash::stageUrl:" + stageUrl);
            if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
                CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(activity, seconds, imgUrl, stageUrl);
            }
        }
    }

    /**
     * 初始化闪屏
     */
    public void initSplashWithInstance( WXSDKInstance instance ) {
        if ("yes".equals(context.getParam("x-splash"))) {
            final String seconds = context.getParam("x-splashSeconds");
            final String imgUrl = context.getMappedUrl(context.getParam("x-splashImgUrl"));
            final String stageUrl = context.getParam("x-splashStageUrl");
            MADPLogger.d("WeexActivity::initSplash::seconds:" + seconds);
            MADPLogger.d("WeexActivity::initSplash::imgUrl:" + imgUrl);
            MADPLogger.d("WeexActivity::initSplash::stageUrl:" + stageUrl);
            if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
                // A null instance falls back to the four-argument callback used by initSplash, so
                // callers without a Weex instance get the same result as initSplash.
                if( instance == null ){
                    CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(activity, seconds, imgUrl, stageUrl);
                }else{
                    CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(activity, instance ,seconds, imgUrl, stageUrl);
                }
            }
        }
    }

    /**
     * 添加一个ImageView,用于绘制覆盖状态ImageView,
     */
    private void addPlaceholderView() {
        // The view is created once and tagged with placeholderTag; later calls add the same view
        // again, so it must have been removed from its parent before this runs a second time.
        if (placeholderView == null) {
            placeholderView = new ImageView(activity);
            placeholderView.setTag(placeholderTag);
        }
        ViewGroup contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentParent.addView(placeholderView);
        placeholderHidden = false;
    }

    public void setPlaceholderHidden(boolean placeholderHidden) {
        this.placeholderHidden = placeholderHidden;
    }

    public void setPlaceholderTag(Object placeholderTag) {
        // Replacing the tag after placeholderView exists does not retag the view, so
        // removePlaceholder would then fail to find it.
        this.placeholderTag = placeholderTag;
    }

    public void destroy() {
        // The ImmersionBar state created for this activity in initStatusBar is released first.
        ImmersionBar.with(activity).destroy();
        if (requestTask != null) {
            // Only a task that has not finished is cancelled, with interruption allowed; the field
            // is cleared either way.
            if (requestTask.getStatus() != AsyncTask.Status.FINISHED) {
                requestTask.cancel(true);
            }
            requestTask = null;
        }
        // Clearing context lets the pending network callback in showPlaceholder detect that the
        // helper was destroyed.
        this.context = null;
    }

    public void setupRightBar(RightBar rightBar) {
        // Same close-image rules as in initRightButton: a value with "/" is loaded as a mapped
        // URL, a bare name is a drawable, and no value uses "mad_close".
        if (!TextUtils.isEmpty(context.getParam("x-closeImageBackgroundResourceName"))) {
            MADPLogger.d("x-closeImageBackgroundResourceName " + context.getParam("x-closeImageBackgroundResourceName"));
            if (context.getParam("x-closeImageBackgroundResourceName").indexOf("/") > -1) {
                String imgUrl = context.getMappedUrl(context.getParam("x-closeImageBackgroundResourceName"));
                MADPLogger.d("x-closeImageBackgroundResourceName " + imgUrl);
                RequestOptions options = RequestOptions.skipMemoryCacheOf(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(activity).load(imgUrl).apply(options).into(rightBar.getCloseImageView());
            } else {
                int resId = activity.getResources().getIdentifier(context.getParam("x-closeImageBackgroundResourceName"), "drawable", activity.getBaseContext().getPackageName());
                rightBar.setCloseImage(resId);
            }
        } else {
            int resId = activity.getResources().getIdentifier("mad_close", "drawable", activity.getBaseContext().getPackageName());
            rightBar.setCloseImage(resId);
        }

        //MADP点击关闭事件
        rightBar.setRightItemClickListener(new RightBar.RightItemClickListener() {
            @Override
            public void onRightItemClick() {
                activity.finish();
            }
        });

        // The close button is hidden unless the page enabled the right button.
        if (!"yes".equals(context.getParam("x-rightButton"))) {
            rightBar.setRightCloseBtnVisibility(false);
        }

    }

    /**
     * Hides the soft keyboard on touches and vertical drags once initBlurOnTouchOutside has
     * attached it to gestureDetector.
     */
    private class BlurGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // hideSoftInputOnTouch receives the down event itself, while the scroll handler below
            // hides the keyboard without it.
            if (ActivityUtil.isSoftInputVisible(activity)) {
                ActivityUtil.hideSoftInputOnTouch(e, activity);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Compares the starting down event with the current one: e1 at y=500 and e2 at y=420
            // gives 80, an upward drag; e2 at y=580 gives a downward drag; equal y, a purely
            // sideways drag, returns false and leaves the keyboard as it is.
            if (e1.getY() - e2.getY() > 0) {
                //上滑
                MADPLogger.i("GestureDetector::onScroll::上滑");
                if (ActivityUtil.isSoftInputVisible(activity)) {
                    ActivityUtil.hideSoftInput(activity);
                }
                return true;
            } else if (e2.getY() - e1.getY() > 0) {
                MADPLogger.i("GestureDetector::onScroll::下滑");
                if (ActivityUtil.isSoftInputVisible(activity)) {
                    ActivityUtil.hideSoftInput(activity);
                }
                return true;
            }
            return false;
        }
    }
}
