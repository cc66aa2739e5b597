/*
 * Abstract base for a preview surface. Subclasses supply the Surface, the view, readiness,
 * orientation handling and the surface class, while the base keeps the last size set and a single
 * callback. notifySurfaceChanged forwards to that callback, so setCallback must run first. The
 * holder and texture accessors return null unless a subclass overrides them.
 */
package cn.lansatec.libproject.camera;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

abstract class PreviewImpl {

    interface Callback {
        void onSurfaceChanged();
    }

    private Callback callback;

    private int width;

    private int height;

    abstract Surface getSurface();

    abstract View getView();

    Object getSurfaceTexture() {
        return null;
    }

    SurfaceHolder getSurfaceHolder() {
        return null;
    }

    abstract boolean isReady();

    protected void notifySurfaceChanged() {
        callback.onSurfaceChanged();
    }

    abstract void setDisplayOrientation(int displayOrientation);

    abstract Class getSurfaceClass();

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }



}
