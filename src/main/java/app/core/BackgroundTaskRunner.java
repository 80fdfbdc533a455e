package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helper class that manages a worker thread that processes a sequence of jobs
 * (similar to an Android Handler). Unlike a Handler, the thread is automatically stopped if
 * no jobs are received within a specified time interval.
 */
public class BackgroundTaskRunner {

    /**
     * Worker thread and its handler. Both are null while idle, are created together in
     * postToThread and cleared together in quitIfIdle, and are only changed under lock.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private final String threadName;
    private final int threadPriority;

    private final int idleTimeoutMillis;
    /**
     * Counts how many times a worker thread has been started.
     */
    private int startCount;
    private final Object lock = new Object();

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RUN_STOP_TIMER: // run jobs scheduled on Handler Thread
                    runAndScheduleIdle((Runnable) msg.obj);
                    return true;

                case STOP_THREAD_MSG: // shutdown Handler Thread
                    quitIfIdle();
                    return true;

                default:
                    return true;
            }
        }
    };

    private static final int RUN_STOP_TIMER = 1;
    private static final int STOP_THREAD_MSG = 0;

    public BackgroundTaskRunner(String threadName, int threadPriority, int idleTimeoutMillis) {
        this.threadName = threadName;
        this.threadPriority = threadPriority;
        this.idleTimeoutMillis = idleTimeoutMillis;
        this.startCount = 0;
    }

    /**
     * Runs on the worker thread. The idle countdown restarts after each job finishes, so the
     * thread quits idleTimeoutMillis after the last job ends, not after it was posted.
     */
    private void runAndScheduleIdle(Runnable job) {
        job.run();
        synchronized (lock) {
            handler.removeMessages(STOP_THREAD_MSG);

            // Schedule handling of STOP_THREAD in empty queue.
            handler.sendMessageDelayed(handler.obtainMessage(STOP_THREAD_MSG), idleTimeoutMillis);
        }
    }

    /**
     * A job can be posted while this stop message is already being handled. The hasMessages check
     * under the same lock keeps the thread alive for that job.
     */
    private void quitIfIdle() {
        synchronized (lock) {
            // Keep the thread alive while jobs are still queued.
            if (handler.hasMessages(RUN_STOP_TIMER)) {
                return;
            }

            // With handlerThread null, the next postToThread starts a fresh thread.
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }

    /**
     * Starts a worker if none is running, then cancels any pending stop so the thread cannot quit
     * while this job waits in the queue.
     */
    private void postToThread(Runnable job) {
        synchronized (lock) {
            boolean wasidle = handlerThread == null;
            if (wasidle) {
                handlerThread = new HandlerThread(threadName, threadPriority);
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper(), handlerCallback);
                startCount++;
            }

            handler.removeMessages(STOP_THREAD_MSG);
            Message jobMsg = handler.obtainMessage(RUN_STOP_TIMER, job);
            handler.sendMessage(jobMsg);
        }
    }

    /**
     * Run a callable in our worker thread. Will block until it has finished or the timeout has passed.
     * @param callable Function returning a value that should be run on worker thread.
     * @param timeoutMs Timeout (maximum blocking time in this thread)
     * @param <T> Return value type.
     * @return Function result (null on error)
     * @throws InterruptedException on timeout
     */
    public <T> T callWithTimeout(final Callable<T> callable, int timeoutMs) throws InterruptedException {
        // This lock is local to the call and is separate from the runner's field of the same name.
        final ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicBoolean pending = new AtomicBoolean(true);

        postToThread(new Runnable() {
            @Override
            public void run() {
                // If the callable throws, the result stays null but pending is still cleared, so
                // the caller gets null instead of waiting for the timeout.
                try {
                    result.set(callable.call());
                } catch (Exception e) {
                    // Ignore
                }
                lock.lock();
                try {
                    pending.set(false);
                    condition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });

        lock.lock();
        try {
            // The job may already have finished before this thread takes the lock.
            if (!pending.get()) {
                return result.get();
            }

            long remainingNs = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
            // Loops on spurious wakeups until the job is done or the time runs out; interrupts propagate.
            // For example, a timeoutMs of 500 gives 500,000,000 ns.
            do {
                try {
                    remainingNs = condition.awaitNanos(remainingNs);
                } catch (InterruptedException e) {
                    // Pass the interrupt on to the caller.
                    throw e;
                }

                if (!pending.get()) {
                    return result.get();
                }
            } while (remainingNs > 0);

            // The job stays queued or keeps running, and its later result is discarded.
            throw new InterruptedException("timeout");
        } finally {
            lock.unlock();
        }
    }

    public <T> void callAsync(final Callable<T> callable, final ResultCallback<T> callback) {
        // Binds to the calling thread's Looper, so callAsync must be called from a thread that has
        // one.
        final Handler resultHandler = new Handler();
        postToThread(new Runnable() {
            @Override
            public void run() {
                // If the callable throws, the callback receives null.
                T result = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    // Ignore.
                }

                final T resultObj = result;
                // Deliver the result on the calling thread's looper
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultObj);
                    }
                });
            }
        });
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
