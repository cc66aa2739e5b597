/*
 * Runs background tasks on one shared cached pool that creates threads on demand and reuses idle
 * ones.
 */
package fox.core.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池，线程以任务名命名
 */
public class YuExecutors {

    private static final YuExecutors INSTANCE = new YuExecutors();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static YuExecutors getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task, String name) {
        executor.execute(() -> {
            // Threads are reused, so the name is set for every task and stays until the next task
            // on that thread sets its own.
            Thread.currentThread().setName(name);
            task.run();
        });
    }
}
