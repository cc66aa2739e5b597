/*
 * A GLSurfaceView that creates its own GLFrameRenderer with an OpenGL ES 2 context and
 * render-when-dirty mode, so frames are drawn only when the renderer asks for a render.
 * setupRenderer runs from both constructors and again on attach; since the renderer already exists
 * by then, the later call returns early. enableCirPreview clips the view to a centred circle, and
 * positive size changes are passed to an optional callback.
 */
package cn.lansatec.libproject.camera.gldisplay;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class GLFrameSurface extends GLSurfaceView {
    private GLFrameRenderer renderer;
    private ICallback callback = null;

    public GLFrameSurface(Context context) {
        super(context);
        setupRenderer();
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRenderer();
    }

    /**
     * Synchronized because it is reached both from the constructors and from onAttachedToWindow.
     */
    private synchronized void setupRenderer() {
        if (renderer == null) {
            setEGLContextClientVersion(2);
            this.renderer = new GLFrameRenderer(this);
            setRenderer(renderer);
        } else if (getCurrentRenderer() == null) {
            setRenderer(this.renderer);
        } else {
            return;
        }
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void enableCirPreview() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                int startX = 0;
                int startY = 0;
                int radius = 0;
                // Example 400x600: startY = 100, so the rect is (0, 100, 400, 500) with radius
                // 200, a circle of diameter 400 centred in the view.
                if (height >= width) {
                    startY = (height - width) / 2;
                    height -= startY;
                    radius = width / 2;
                } else {
                    startX = (width - height) / 2;
                    width -= startX;
                    radius = height / 2;
                }
                Rect rect = new Rect(startX, startY, width, height);
                outline.setRoundRect(rect, radius);
            }
        });
        setClipToOutline(true);
    }

    public GLFrameRenderer getCurrentRenderer() {
        return renderer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupRenderer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes, for example during layout or when the view is hidden, are not forwarded.
        if (w > 0 && h > 0 && callback != null) {
            callback.onSizeChanged(w, h);
        }
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
    }

    public interface ICallback {
        void onSizeChanged(int width, int height);
    }

}
