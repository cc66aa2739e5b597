/*
 * Turns orientation sensor events into display rotation changes in degrees. enable stores the
 * Display, starts the listener and reports the current rotation at once. Each later sensor event
 * reads display.getRotation() and reports only when the rotation differs from the last value the
 * listener saw. Every report first updates lastKnownDisplayOrientation, then calls the subclass's
 * onDisplayOrientationChanged. disable stops the listener and drops the Display, after which
 * events are ignored.
 */
package cn.lansatec.util;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * 监听屏幕方向（0/90/180/270），变化时回调 onDisplayOrientationChanged
 */
public abstract class DisplayOrientationDetector {
    private final OrientationEventListener orientationEventListener;
    private Display display;
    private int lastKnownDisplayOrientation = 0;

    public DisplayOrientationDetector(Context context) {
        orientationEventListener = new OrientationEventListener(context) {
            // Starts at -1, which no Surface rotation equals, so the first sensor event always
            // reports once. It is not reset by disable, so after a re-enable only enable itself
            // reports an unchanged rotation.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // The raw sensor angle only triggers the check; the reported value comes from the
                // display rotation. ORIENTATION_UNKNOWN arrives, for example, when the device lies
                // flat.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || display == null) {
                    return;
                }
                int rotation = display.getRotation();
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    dispatchOnDisplayOrientationChanged(toDegrees(rotation));
                }
            }
        };
    }

    /**
     * ROTATION_0 and any unrecognised value both map to 0.
     */
    private static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public void enable(Display display) {
        this.display = display;
        orientationEventListener.enable();
        // With a null display the listener still runs, but every event returns early and nothing
        // is reported.
        if (display != null) {
            dispatchOnDisplayOrientationChanged(toDegrees(display.getRotation()));
        }
    }

    public void disable() {
        orientationEventListener.disable();
        display = null;
    }

    public int getLastKnownDisplayOrientation() {
        return lastKnownDisplayOrientation;
    }

    private void dispatchOnDisplayOrientationChanged(int displayOrientation) {
        // Stored before the callback, so getLastKnownDisplayOrientation already returns the new
        // value inside onDisplayOrientationChanged.
        lastKnownDisplayOrientation = displayOrientation;
        onDisplayOrientationChanged(displayOrientation);
    }

    public abstract void onDisplayOrientationChanged(int displayOrientation);
}
