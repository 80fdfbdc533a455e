/*
 * Supplies the TaskExecutor hooks: main-thread work is posted through a Handler on the main
 * Looper, and disk work runs on a pool of two threads.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors extends TaskExecutor {

    private volatile Handler mainHandler;
    private ExecutorService diskIO;
    private final Object lock = new Object();

    public AppExecutors() {
        diskIO = Executors.newFixedThreadPool(2);
    }

    @Override
    public void postToMainThread(final Runnable runnable) {
        // Double-checked locking on a volatile field creates the Handler only once, even when
        // several threads post at the same time.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }
}
