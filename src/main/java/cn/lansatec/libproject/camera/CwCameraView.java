/*
 * A FrameLayout that embeds a CwSurfaceCamera filling the whole view and forwards its public
 * control calls to it. XML attributes set facing, preview size and autofocus during construction.
 * Camera events come back through CallbackBridge and are passed to every registered Callback;
 * preview frames go to handlePreviewFrame first. While the view is attached, a display orientation
 * detector passes rotation changes to the camera. roundPreview can crop the preview to a circle:
 * on API 21 and above by clipping to the outline, below that by clipping the canvas and drawing an
 * overlay bitmap.
 */
package cn.lansatec.libproject.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import cn.lansatec.util.DisplayOrientationDetector;
import cn.lansatec.util.UiUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import tech.belnevex.core.R;

public class CwCameraView extends FrameLayout {

    /**
     * Created in the constructor, except in the layout editor, where it stays null.
     */
    protected ICameraView cameraView;

    /**
     * Null only in edit mode; the constructor hands it to the camera before it applies any
     * attribute.
     */
    private final CallbackBridge callbackBridge;

    private DisplayOrientationDetector orientationDetector;

    public CwCameraView(Context context) {
        this(context, null);
    }

    public CwCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WrongConstant")
    public CwCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no camera child or detector is created, which is why attach and
        // detach check isInEditMode.
        if (isInEditMode()) {
            callbackBridge = null;
            orientationDetector = null;
            return;
        }
        callbackBridge = new CallbackBridge();
        cameraView = new CwSurfaceCamera(getContext());
        addView((CwSurfaceCamera) cameraView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        cameraView.setCallbackBridge(callbackBridge);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CwCameraView);

        // Facing defaults to 1 when the attribute is absent.
        setFacing(a.getInt(R.styleable.CwCameraView_cwFacing, 1));
        String resSize = a.getString(R.styleable.CwCameraView_cwPreviewSize);
        if (!TextUtils.isEmpty(resSize)) {
            // "auto" takes an aspect ratio from the screen instead of a fixed size. In portrait
            // the screen axes are swapped, so width takes the y extent: a 1080x1920 portrait
            // screen gives AspectRatio.of(1920, 1080), which is 16:9.
            if ("auto".equals(resSize)) {
                boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                Point screenSize = UiUtil.getScreenSize(context);
                int width;
                int height;
                if (isLandscape) {
                    width = screenSize.x;
                    height = screenSize.y;
                } else {
                    width = screenSize.y;
                    height = screenSize.x;
                }
                setAspectRatio(AspectRatio.of(width, height));
            } else {
                // Any other non-empty value is parsed as a Size; an empty or missing value sets no
                // resolution here.
                setResolutionSize(Size.parse(resSize));
            }
        }

        setAutoFocus(a.getBoolean(R.styleable.CwCameraView_cwAutoFocus, true));
        // Recycled after the last attribute read; the TypedArray must not be used after this.
        a.recycle();

        // Display orientation detector
        orientationDetector = new DisplayOrientationDetector(context) {
            @Override
            public void onDisplayOrientationChanged(int displayOrientation) {
                // Each rotation change the detector reports is passed to the camera; the detector
                // runs only between attach and detach.
                cameraView.setDisplayOrientation(displayOrientation);
            }
        };
    }


    /**
     * State for the circular preview below API 21: the overlay bitmap, its paint, where it is
     * placed, and the circle used to clip the children.
     */
    private Bitmap previewBitmap;
    private Paint previewPaint;
    private Rect previewRect;
    private Path clipPath;
    private RoundPreviewCallback roundPreviewCallback;


    /**
     * Stretches the overlay bitmap to exactly the size of previewRect, scaling each axis on its
     * own, and recycles the source. Each size change rescales the bitmap that was already scaled.
     */
    private Bitmap scalePreviewBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(previewRect.width() * 1f / previewBitmap.getWidth(), previewRect.height() * 1f / previewBitmap.getHeight());
        Bitmap scaledBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
        //回收掉没有缩放的图片
        previewBitmap.recycle();
        previewBitmap = null;
        return scaledBitmap;
    }

    /**
     * Called for each preview frame before the registered callbacks; it is empty here so that
     * subclasses can process frames.
     */
    protected void handlePreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
    }

    @TargetApi(21)
    private void applyRoundOutline(final RoundPreviewCallback roundPreviewCallback) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The circle is centered: the longer axis is offset by half the difference, the
                // shorter axis sets the radius, and then every edge moves 40px inward. Rect takes
                // right and bottom, so width and height end up as those edges. For 1080x1920:
                // radius 540, top 420, bottom 1500; after the inset the rect runs from 40,460 to
                // 1040,1460 with radius 500, a circle 1000px across.
                int left = 0;
                int top = 0;
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                int radius;
                if (height >= width) {
                    radius = width / 2;
                    top = (height - width) / 2;
                    height = height - top;//top是到底部的距离
                } else {
                    radius = height / 2;
                    left = (width - height) / 2;
                    width = width - left;
                }

                //预览区域四周向内缩进40像素
                left = left + 40;
                top = top + 40;
                width = width - 40;
                height = height - 40;
                radius = radius - 40;

                Rect rect = new Rect(left, top, width, height);
                outline.setRoundRect(rect, radius);
                if (null != roundPreviewCallback) {
                    // The callback gets the same rect and radius used for the outline, so overlays
                    // can line up with the visible circle; it runs each time the outline is
                    // computed.
                    roundPreviewCallback.onRoundPreview(rect, radius);
                }
            }
        });
        // Without clipping to the outline, the round outline would shape only shadows, not the
        // drawn content.
        setClipToOutline(true);
    }

    public void roundPreviewLowAndroidVersion(int previewImgResId, int previewBgColorResId, RoundPreviewCallback roundPreviewCallback) {
        this.roundPreviewCallback = roundPreviewCallback;
        // Only stores the bitmap and paint; previewRect and the clip path are built in
        // onSizeChanged, so drawChild draws the children unclipped until a size change happens
        // after this call.
        previewBitmap = BitmapFactory.decodeResource(getResources(), previewImgResId);
        previewPaint = new Paint();
        previewPaint.setColor(getResources().getColor(previewBgColorResId));
        invalidate();
    }

    public void roundPreview(int previewImgResId, int previewBgColorResId, final RoundPreviewCallback roundPreviewCallback) {
        this.roundPreviewCallback = roundPreviewCallback;
        // The image and color arguments are used only on the path below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyRoundOutline(roundPreviewCallback);
        } else {
            roundPreviewLowAndroidVersion(previewImgResId, previewBgColorResId, roundPreviewCallback);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only once roundPreviewLowAndroidVersion has supplied a bitmap and paint, and uses
        // the same centered, 40px-inset geometry as the outline path.
        if (null != previewBitmap && null != previewPaint) {
            int left = 0;
            int top = 0;
            int width = w;
            int height = h;
            int radius;
            if (height >= width) {
                radius = width / 2;
                top = (height - width) / 2;
                height = height - top;//top是到底部的距离
            } else {
                radius = height / 2;
                left = (width - height) / 2;
                width = width - left;
            }

            //预览区域四周向内缩进40像素
            left = left + 40;
            top = top + 40;
            width = width - 40;
            height = height - 40;
            radius = radius - 40;

            previewRect = new Rect(left, top, width, height);
            clipPath = new Path();
            // The clip is a circle around the rect's center, and it also bounds the overlay bitmap
            // drawn later.
            clipPath.addCircle(previewRect.centerX(), previewRect.centerY(), radius, Path.Direction.CCW);
            previewBitmap = scalePreviewBitmap();
            if (null != roundPreviewCallback) {
                roundPreviewCallback.onRoundPreview(previewRect, radius);
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;
        if (null != previewBitmap && null != previewRect && null != previewPaint) {
            // clipPath is set together with previewRect, so it is non-null here. The canvas is
            // clipped to the circle, the child is drawn, and then the overlay bitmap is painted on
            // top at the rect's corner under the same clip.
            canvas.clipPath(clipPath);
            more = super.drawChild(canvas, child, drawingTime);
            canvas.drawBitmap(previewBitmap, previewRect.left, previewRect.top, previewPaint);
        } else {
            more = super.drawChild(canvas, child, drawingTime);
        }
        return more;
    }

    public interface RoundPreviewCallback {
        void onRoundPreview(Rect rect, int radius);
    }
    //圆形预览choice结束----------------------------------------
    public void focus() {
        cameraView.focus();
    }

    /**
     * Callbacks are kept in the order they were added; adding the same one twice makes it fire
     * twice.
     */
    public void addCallback(@NonNull Callback callback) {
        callbackBridge.add(callback);
    }

    public boolean getAutoFocus() {
        return cameraView.getAutoFocus();
    }

    protected CallbackBridge getCallbacks() {
        return callbackBridge;
    }

    /**
     * The last orientation seen while attached.
     */
    public int getDisplayOrientation() {
        return orientationDetector.getLastKnownDisplayOrientation();
    }

    @Facing
    public int getFacing() {
        return cameraView.getFacing();
    }

    public Size getResolutionSize() {
        return cameraView.getResolutionSize();
    }

    public boolean isCameraOpened() {
        return cameraView.isCameraOpened();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // The detector needs the view's Display, which is available only while the view is
            // attached.
            orientationDetector.enable(ViewCompat.getDisplay(this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Disabled on detach, so rotation tracking covers only the attached period.
            orientationDetector.disable();
        }
        super.onDetachedFromWindow();
    }

    public void removeCallback(Callback callback) {
        callbackBridge.remove(callback);
    }

    public void requestCapture() {

    }

    public void setAspectRatio(AspectRatio ratio) {
        cameraView.setAspectRatio(ratio);
    }

    public void setAutoFocus(boolean autoFocus) {
        cameraView.setAutoFocus(autoFocus);
    }

    public void setFacing(@Facing int facing) {
        cameraView.setFacing(facing);
    }

    public void setResolutionSize(Size size) {
        cameraView.setResolutionSize(size);
    }

    public void start() {
        // When start fails, the view's own saved state is restored onto it and start is tried one
        // more time.
        if (!cameraView.start()) {
            onRestoreInstanceState(onSaveInstanceState());
            cameraView.start();
        }
    }

    public void stop() {
        cameraView.stop();
    }

    public void takePicture() {
        cameraView.takePicture();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Facing {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Flash {
    }

    /**
     * Adapts backend events to the public Callback type and passes this view as the first argument
     * of each call.
     */
    public class CallbackBridge implements CameraViewImpl.Callback {

        private final ArrayList<Callback> callbacks = new ArrayList<>();

        /**
         * Set by reserveRequestLayoutOnOpen and cleared on the next onCameraOpened, which then
         * requests a single relayout.
         */
        private boolean layoutOnOpenPending;

        CallbackBridge() {

        }

        public void add(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void onCameraCapture(byte[] rgb, int[] pixels, int width, int height) {
            for (Callback callback : callbacks) {
                callback.onCameraCapture(rgb, pixels, width, height);
            }
        }

        @Override
        public void onCameraClosed() {
            for (Callback callback : callbacks) {
                callback.onCameraClosed(CwCameraView.this);
            }
        }

        @Override
        public void onCameraOpened() {
            if (layoutOnOpenPending) {
                layoutOnOpenPending = false;
                requestLayout();
            }
            for (Callback callback : callbacks) {
                callback.onCameraOpened(CwCameraView.this);
            }
        }

        @Override
        public void onPictureTaken(byte[] data) {
            for (Callback callback : callbacks) {
                callback.onPictureTaken(CwCameraView.this, data);
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
            handlePreviewFrame(data, width, height, format, angle, mirror);
            for (Callback callback : callbacks) {
                callback.onPreviewFrame(CwCameraView.this, data, width, height, format, angle, mirror);
            }
        }

        /**
         * Removes one occurrence, matched by equals.
         */
        public void remove(Callback callback) {
            callbacks.remove(callback);
        }

        public void reserveRequestLayoutOnOpen() {
            layoutOnOpenPending = true;
        }

    }

    /**
     * Every method has an empty default, so listeners override only the events they need.
     */
    @SuppressWarnings("MethodParameterNamingConvention")
    public abstract static class Callback {

        public void onCameraCapture(byte[] rgb, int[] pixels, int width, int height) {

        }

        public void onCameraClosed(CwCameraView view) {
        }

        public void onCameraOpened(CwCameraView view) {
        }

        public void onPictureTaken(CwCameraView view, byte[] data) {
        }

        public void onPreviewFrame(CwCameraView view, byte[] data, int width, int height, int format, int angle, int mirror) {
        }

    }

}
