/*
 * Shows the splash layout and, once its view exists, runs BootManager.load on a YuExecutors worker
 * thread. The returned statuses decide whether the host activity is finished, the app is
 * relaunched from its launch intent, or completion is signalled. Completion waits until at least
 * 500 ms have passed since the view was created and is posted as true to the LiveData that the
 * host observes.
 */
package fox.app.startup.splash;

import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlario.mobile.engine.boot.BootManager;
import com.torlario.mobile.engine.boot.Status;

import fox.app.ProgressMonitor;
import fox.app.R;
import fox.core.Platform;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;

public class SplashFragment extends Fragment
{

    private static final String TAG = "SplashFragment";
    /**
     * Milliseconds, counted from onViewCreated.
     */
    private static final long MIN_STAY_DURATION = 500;

    /**
     * Only ever receives true; postValue is used because finishBoot runs on the worker thread.
     */
    private final MutableLiveData<Boolean> finishBootObservable = new MutableLiveData<>();

    private long startTime;

    public MutableLiveData<Boolean> getFinishBootObservable()
    {
        return finishBootObservable;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.splash,null,false);
        LogHelper.info(SplashFragment.class,"加载壳子默认启动页");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Taken before boot() so the minimum stay is measured from when the view was created.
        startTime = System.currentTimeMillis();
        boot();
    }

    public void boot()
    {

        Runnable bootTask = new Runnable()
        {
            @Override
            public void run()
            {
                ProgressMonitor progressListener = new ProgressMonitor();
                // Runs synchronously on this worker thread and returns one status per boot step,
                // reporting progress to the monitor.
                Status[] status = BootManager.load(Platform.getInstance().getApplicationContext(), progressListener);
                int size = status.length;
                // Statuses are checked in order, and the first with code 1, code 3 or FAILED ends
                // the task; only when none matches does boot finish.
                for (int i = 0; i < size; i++)
                {
                    if (status[i].getResultCode() == 1)
                    {
                        cancelBoot();
                        LogHelper.info(SplashFragment.class,"取消启动");
                        return;
                    }
                    if (status[i].getResultCode() == 3)
                    {
                        reBoot();
                        LogHelper.info(SplashFragment.class,"取消启动");
                        return;
                    }
                    if (status[i].getResultCode() == Status.FAILED)
                    {
                        cancelBoot();
                        LogHelper.info(SplashFragment.class,"取消启动");
                        return;
                    }
                }
                finishBoot();
            }
        };
        YuExecutors.getInstance().execute(bootTask, TAG);
    }

    public void cancelBoot()
    {
        // No activity once the user has left the splash (or it was recreated) before the boot returned.
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            activity.finish();
        }
    }

    /**
     * Finishes the host and starts the package's launch intent with CLEAR_TOP, relaunching the app
     * from its launcher activity; it does nothing once the fragment is detached.
     */
    public void reBoot()
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        activity.finish();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void finishBoot()
    {
        long currentTimeMillis = System.currentTimeMillis();
        long stayDuration = currentTimeMillis - startTime;
        // Example: a boot done after 120 ms sleeps 380 ms more; after 700 ms nothing is added.
        if (stayDuration < MIN_STAY_DURATION)
        {
            // The sleep is on the worker thread, not the UI thread; an interrupt just cuts the
            // wait short and completion is still posted.
            try
            {
                Thread.sleep(MIN_STAY_DURATION - stayDuration);
            }
            catch (InterruptedException e)
            {
                // ignored
            }
        }
        LogHelper.info(SplashFragment.class,"启动页加载完成");
        finishBootObservable.postValue(true);
    }

}
