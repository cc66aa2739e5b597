/*
 * Logs each boot step as index/total and step name, for example 1/1: deployWebResource.
 */
package fox.app;

import com.torlario.mobile.engine.boot.BootManager;

import fox.core.util.LogHelper;

/**
 * 启动序列进度记录。
 */
public class ProgressMonitor implements BootManager.ProgressListener {

    @Override
    public void onProgress(String step, int index, int total) {
        LogHelper.info(ProgressMonitor.class, "启动进度 " + index + "/" + total + ": " + step);
    }
}
