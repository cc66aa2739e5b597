/*
 * Base class for dialogs built from one layout. The constructors make the window title-less and
 * transparent, inflate the layout, run ViewInjector and then call the subclass's onInit. Because
 * this runs inside the super constructor, subclass fields assigned in their own constructors or
 * initializers are not yet set during onInit. Clicks on views registered with setClickIds arrive
 * at onClick, which passes them to the abstract onViewClick, and subclasses can forward results
 * through notifyDialogClick. Width and height ratios are applied in onAttachedToWindow, and
 * gravity and window animation come from setAnimType or showWithAnim; setters return this for
 * chaining.
 */
package cn.lansatec;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import tech.belnevex.core.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context context;
    public DialogClickListener clickListener;
    /**
     * Root view inflated in initView. It is null after dismissAndRelease, so the view helpers must
     * not be used after that.
     */
    protected View contentView;
    // 屏幕宽度
    protected DisplayMetrics displayMetrics;
    //屏幕高度
    protected float screenHeight;
    protected int animType;
    protected int gravity;
    /**
     * Fraction of the screen width given to the content view, where 0 means wrap content. The
     * default of 1.0 makes the dialog span the full width in pixels.
     */
    protected float widthRatio = 1.0f;
    /**
     * Fraction of screen height. The default 0 means wrap content, exactly 1 means match parent,
     * and other values are multiplied by screenHeight.
     */
    protected float heightRatio;
    /**
     * Set to the concrete subclass's simple name in initView unless replaced through setTag.
     */
    public Object tag;

    /**
     * 初始化控件
     */
    public abstract void onInit();

    /**
     * 初始化窗口style
     */
    protected void initWindow() {
        // Runs before initView because requestWindowFeature must be called before setContentView
        // adds content.
        context = getContext();
        animType = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void initView(int layoutId) {
        displayMetrics = getContext().getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        // Inflated without a parent, so the root's layout params from XML are not kept;
        // onAttachedToWindow later sets FrameLayout params explicitly.
        contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        tag = getClass().getSimpleName();
        setContentView(contentView);
        setCanceledOnTouchOutside(false);//默认为false
        // Injection runs before onInit, so whatever ViewInjector sets up on this dialog is in
        // place when the subclass initializes.
        ViewInjector.getInstance().inject(contentView, this);
        onInit();
    }

    /**
     * Anchors the window's top-left corner at the centre of atView. With gravity TOP|LEFT, x and y
     * are offsets from the top-left, so a view at (100, 400) measuring 200 by 80 gives x = 200, y
     * = 440.
     */
    private void positionAtView(View atView) {
        int[] pos = new int[2];
        atView.getLocationInWindow(pos);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        params.x = pos[0] + measureWidth(atView) / 2;
        params.y = pos[1] + measureHeight(atView) / 2;
        window.setAttributes(params);
    }


    /**
     * Measures a view that may not be laid out yet. The width spec comes from a zero UNSPECIFIED
     * parent spec, so a fixed width is measured exactly while MATCH_PARENT or WRAP_CONTENT leave
     * it unconstrained. Height is exact only for a positive fixed height; otherwise the view
     * reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);

        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Each call remeasures the view, so measureWidth followed by measureHeight measures it twice.
     */
    protected int measureWidth(View view) {
        measureView(view);
        return view.getMeasuredWidth();
    }

    protected int measureHeight(View view) {
        measureView(view);
        return view.getMeasuredHeight();
    }


    /**
     * Unchecked cast. A wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        return (T) contentView.findViewById(viewId);
    }

    /**
     * Makes this dialog the click listener of each id. Ids not found in the content view are
     * skipped silently.
     */
    public BaseDialog setClickIds(@IdRes int... viewIds) {
        if (null == viewIds) return this;
        for (int i = 0; viewIds != null && i < viewIds.length; i++) {
            setClickListener(viewIds[i]);
        }
        return this;
    }

    public BaseDialog setClickListener(@IdRes int viewId) {
        View view = findView(viewId);
        if (null == view)
            return this;
        view.setOnClickListener(this);
        return this;
    }


    public void setViewVisibility(@IdRes int viewId, int visibility) {
        setViewVisibility(findView(viewId), visibility);
    }

    public void setViewVisibility(View view, int visibility) {
        if (null == view)
            return;
        view.setVisibility(visibility);
    }


    public BaseDialog setViewText(@IdRes int viewId, String text) {
        return setViewText(findView(viewId), text);
    }

    /**
     * A null view or null text leaves everything unchanged, and views that are not TextViews are
     * ignored. For an EditText the cursor is moved to the end of the new text.
     */
    public BaseDialog setViewText(View view, String text) {
        if (null == view)
            return this;
        if (null == text)
            return this;
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        if (view instanceof EditText) {
            ((EditText) view).setSelection(text.length());
        }
        return this;
    }

    public BaseDialog setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        return this;
    }

    public BaseDialog setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        return this;
    }

    /**
     * Stores the type and sets the matching gravity only. Unknown values leave gravity unchanged,
     * and showWithAnim uses its own argument rather than this field.
     */
    public BaseDialog setAnimType(@DialogAnimType int animType) {

        this.animType = animType;
        if (DialogAnimType.ANIM_BOTTOM_TO_TOP == animType) {
            setGravity(Gravity.BOTTOM);
        } else if (DialogAnimType.ANIM_TOP_TO_BOTTOM == animType) {
            setGravity(Gravity.TOP);

        } else if (DialogAnimType.ANIM_SCALE == animType || DialogAnimType.ANIM_ALPHA == animType) {
            setGravity(Gravity.CENTER);
        }
        return this;
    }


    public BaseDialog setGravity(int gravity) {
        this.gravity = gravity;
        getWindow().setGravity(gravity);
        return this;
    }

    public BaseDialog setPosition(int gravity, int yOffset) {
        this.gravity = gravity;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        // yOffset is in dp and scaled by the screen density, e.g. 20 dp at density 2.0 gives 40
        // px.
        params.y = (int) (yOffset * context.getResources().getDisplayMetrics().density);
        window.setGravity(gravity);
        return this;
    }

    public void notifyDialogClick(int clickId) {
        if (null != clickListener) {
            clickListener.onDialogClick(this, clickId);
        }
    }

    /**
     * 处理控件的点击事件
     *
     * @param view   被点击的view
     * @param viewId 被点击的view的id
     */
    public abstract void onViewClick(View view, @IdRes int viewId);


    @Override
    public void onClick(View v) {
        onViewClick(v, v.getId());
    }

    public BaseDialog setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public BaseDialog setOnKeyListener(DialogKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
        return this;
    }

    /**
     * A null tag is ignored, so the previous tag stays.
     */
    public BaseDialog setTag(Object tag) {
        if (null != tag) {
            this.tag = tag;
        }
        return this;
    }

    public Object getTag() {
        return tag;
    }


    /**
     * 显示动画对话框
     */
    public void showWithAnim(int animType) {
        // Each known type sets gravity and a window animation style before show. An unknown type
        // shows with the current gravity and animation.
        Window window = getWindow();
        if (DialogAnimType.ANIM_BOTTOM_TO_TOP == animType) {
            setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.cw_dialog_anim_bottom2top);
        } else if (DialogAnimType.ANIM_TOP_TO_BOTTOM == animType) {
            setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.cw_dialog_anim_top2bottom);
        } else if (DialogAnimType.ANIM_SCALE == animType) {
            setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.cw_dialog_anim_scale);
        } else if (DialogAnimType.ANIM_ALPHA == animType) {
            setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.cw_dialog_anim_alpha);
        }
        super.show();

    }


    /**
     * Runs once the window exists, so ratios set before show take effect. For example, widthRatio
     * 0.8 on a 1080 px wide screen gives 864 px, and heightRatio 0.5 with screenHeight 2340 gives
     * 1170 px.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int width, height;
        if (widthRatio == 0)
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            width = (int) (widthRatio * displayMetrics.widthPixels);
        if (heightRatio == 0)
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        else if (heightRatio == 1)
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            height = (int) (heightRatio * screenHeight);

        contentView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    /**
     * Window setup must come before initView, which calls setContentView.
     */
    public BaseDialog(Context context, int layoutId) {
        super(context);
        initWindow();
        initView(layoutId);
    }

    public BaseDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        initWindow();
        initView(layoutId);
    }

    /**
     * Dismisses the dialog and drops the context, content view, metrics and click listener.
     * findView and onAttachedToWindow need contentView, so the dialog must not be shown or queried
     * afterwards.
     */
    public void dismissAndRelease() {
        super.dismiss();
        context = null;
        contentView.destroyDrawingCache();
        contentView = null;
        displayMetrics = null;
        clickListener = null;
    }
}
