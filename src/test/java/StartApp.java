/*
 * Drives a real app launch under Robolectric in one polling loop: each round runs the main looper,
 * prints the screen summary from describe when it changes, accepts the privacy dialog once, and
 * reports the first loaded page as finished once. The loop ends after eight seconds of wall-clock
 * time or when the activity finishes; then the content tree is printed and a final screenshot
 * taken. find and dump walk the view tree recursively, and shot draws a view into a PNG.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Not a test: starts the app as a launcher does (the Application from the manifest, then its
 * MAIN/LAUNCHER activity) under Robolectric, with the backend stand-in, and prints what is shown:
 * the privacy dialog (it taps "同意" as the user would), the splash, the start page URL, later
 * dialogs; writes target/start-app.png (and -privacy, -splash). Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The test backend starts and writes its config before the launcher activity is created,
        // so the backend address is already configured when the activity is created.
        System.out.println("== backend stand-in " + backend.TestBackend.start(new java.io.File(backend.BackendServer.DEFAULT_DATA)));
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's MAIN/LAUNCHER entry; without one the intent is null and
        // getComponent throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launch).setup();
        FragmentActivity activity = (FragmentActivity) controller.get();
        System.out.println("== started " + app.getClass().getName() + " / " + activityClass.getName());

        // last holds the previous summary so only changes print; the two flags make the consent
        // tap and the progress report happen at most once.
        String last = "";
        boolean agreed = false;
        boolean pageReported = false;
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            // Runs the main-thread tasks that are due now, so describe sees what the previous
            // round posted.
            ShadowLooper.idleMainLooper();
            String screen = describe(activity);
            if (!screen.equals(last)) {
                System.out.println("== screen: " + screen);
                // Screenshot only on the change into a summary starting with SplashFragment, not
                // on later changes while it stays first.
                if (screen.startsWith("SplashFragment") && !last.startsWith("SplashFragment")) {
                    shot(activity.getWindow().getDecorView(), "target/start-app-splash.png");
                }
                last = screen;
            }
            DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("YuFragmentDialog");
            if (!agreed && privacy != null && privacy.getView() != null) {
                agreed = true;
                dump(privacy.getView(), "   ");
                shot(privacy.getDialog().getWindow().getDecorView(), "target/start-app-privacy.png");
                System.out.println("== tap 同意");
                privacy.getView().findViewById(fox.app.R.id.privacy_dialog_confirm).performClick();
            }
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            // Waits until some URL was loaded, then calls the chrome client's progress callback
            // with 100 once.
            if (!pageReported && web != null && Shadows.shadowOf(web).getLastLoadedUrl() != null) {
                // Robolectric's WebView renders nothing: report the page as loaded, as the engine would
                pageReported = true;
                Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            }
            Thread.sleep(50);
        }
        dump(activity.findViewById(android.R.id.content), "   ");
        shot(activity.getWindow().getDecorView(), "target/start-app.png");
        controller.pause().stop().destroy();
    }

    private static void shot(View root, String file) throws Exception {
        // Uses the view's current laid-out size; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + file);
    }

    /** The fragments and dialogs on screen and the page URL loaded. */
    private static String describe(FragmentActivity activity) {
        List<String> parts = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Dialog fragments appear by tag, others by simple class name, in fragment manager
            // order; e.g. "SplashFragment, dialog YuFragmentDialog, page -".
            parts.add((f instanceof DialogFragment ? "dialog " + f.getTag() : f.getClass().getSimpleName()));
        }
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = web == null ? null : Shadows.shadowOf(web);
        // "-" means no WebView in the tree, while "null" means a WebView that has loaded no URL
        // yet.
        parts.add("page " + (shadow == null ? "-" : shadow.getLastLoadedUrl()));
        return String.join(", ", parts);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is tested before its children, and the first
        // match in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View view, String indent) {
        // Ids whose top byte is 0, as View.generateViewId gives, have no resource entry name to
        // look up, so only resource ids are printed.
        String id = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
