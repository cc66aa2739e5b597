/*
 * Draws a dimmed frame with a circular hole and a coloured ring, then the TextView text on top.
 * startAnim drives a ValueAnimator whose current value is stored in animValue. onDraw reads that
 * value to size the ring, fade it or place a rotating arc. stopAnim cancels the animator and
 * restores a static full ring, and detaching from the window stops any running animation.
 */
package cn.lansatec.libproject.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 盖在圆形预览上的遮罩：圆外变暗，圆周画进度环，底部显示提示语。
 * 动画 0 为预览出现（环由小变大），1 为动作提示（环闪动），2 为检测中（弧线旋转）
 */
public class RoundMaskView extends TextView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF ringRect = new RectF();
    private ValueAnimator animator;
    /**
     * -1 means no animation; with animValue at 1 the full ring is drawn static.
     */
    private int animType = -1;
    private float animValue = 1f;

    public RoundMaskView(Context context) {
        this(context, null);
    }

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8f);
        ringPaint.setColor(Color.rgb(0x3c, 0x9c, 0xff));
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
    }

    public void setTipsMessage(String message) {
        setText(message);
    }

    public void startAnim(int type) {
        stopAnim();
        animType = type;
        // Type 0 runs once from 0.6 to 1 over 600 ms; every other type loops from 0 to 1 each
        // second.
        animator = type == 0 ? ValueAnimator.ofFloat(0.6f, 1f) : ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(type == 0 ? 600 : 1000);
        if (type != 0) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animType = -1;
        animValue = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The ring radius leaves a 40 px margin; e.g. a 600x800 view gives a radius of 260.
        float radius = Math.min(w, h) / 2f - 40;
        maskPath.reset();
        // Even-odd fill turns the circle into a hole in the rectangle, so only the outside is
        // dimmed.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, w, h, Path.Direction.CW);
        maskPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.drawColor(Color.TRANSPARENT);
        Paint dim = new Paint();
        dim.setColor(Color.argb(0xb0, 0, 0, 0));
        canvas.drawPath(maskPath, dim);
        // Type 0 grows the ring from 60% to its full radius.
        float r = animType == 0 ? radius * animValue : radius;
        ringRect.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
        if (animType == 2) {
            // Type 2 draws a 90-degree arc whose start point sweeps one full turn per cycle.
            canvas.drawArc(ringRect, 360 * animValue, 90, false, ringPaint);
        } else {
            // For type 1 the alpha is 255 at value 0, falls to 102 at 0.5 and returns to 255 at 1.
            // Other types reset alpha to 255, because the paint is reused across draws.
            ringPaint.setAlpha(animType == 1 ? (int) (255 * (0.4f + 0.6f * Math.abs(1 - 2 * animValue))) : 255);
            canvas.drawCircle(w / 2f, h / 2f, r, ringPaint);
        }
        // The text is drawn last so it sits above the mask.
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }
}
