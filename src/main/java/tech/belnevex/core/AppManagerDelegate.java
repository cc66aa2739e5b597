/*
 * Keeps a process-wide list of activities in the order they were added, with the last one as the
 * current Activity. Every method synchronizes on the singleton. Entries are removed individually,
 * by class or all at once, and exitApp finishes every tracked Activity before killing the process.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * MADP的Activity栈：栈顶是当前Activity
 */
public class AppManagerDelegate {

    private static final AppManagerDelegate INSTANCE = new AppManagerDelegate();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManagerDelegate getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already-tracked activities are ignored, so re-adding one keeps its original
        // position.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** 只出栈，不关闭 */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭并出栈该类的所有Activity */
    public synchronized void removeActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes entries from the list during the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Only the exact class matches. Subclasses of cls are left alone.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            // An Activity that is already finishing is only removed from the list. finish() is not
            // called again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 关闭所有Activity并结束进程 */
    public synchronized void exitApp() {
        // Iterates a copy for the same reason as removeActivity(Class), since each finish call
        // shrinks the list.
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
        // finish() only schedules closing, so the process may be killed before those activities
        // run onDestroy.
        Process.killProcess(Process.myPid());
    }
}
