/*
 * Runs Runnables on one shared fixed-size thread pool, built when the class loads and sized to the
 * available processor count, so extra tasks wait in the pool's queue.
 */
package net.zaltatro.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {


    private static ExecutorService executor;

    static {
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), Executors.defaultThreadFactory());
    }


    public static void execute(Runnable task) {

        if (executor != null) {
            executor.execute(task);
        }
    }
}
