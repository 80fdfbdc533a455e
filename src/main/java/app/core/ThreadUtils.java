package app.core;

import android.os.Handler;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility class for Threading.
 */
class ThreadUtils {

    /**
     * Creates a single-thread pool whose threads have a name and priority.
     * 
     * @param poolName the name of the Pool for identification purpose in dbgmsgs
     * @param priority the priority which the thread has
     * @param keepAliveTime time in ms after which threads idling for this time will end
     * @return the thread pool executor created
     */
    static ThreadPoolExecutor newNamedThreadPool(String poolName, int priority, int keepAliveTime) {
        
        ThreadFactory threadFactory = new NamedThreadFactory(poolName, priority);
        // With zero core threads and an unbounded queue, tasks run one at a time in submission
        // order on a single worker. That worker ends after keepAliveTime ms idle.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(0, // keep threads on 0 to have no permanent core threads
                1, // if max is 1 and queue unlimited, only 1 thread will ever be used
               keepAliveTime, TimeUnit.MILLISECONDS,
               new LinkedBlockingDeque<>(), threadFactory);
        // This throws IllegalArgumentException unless keepAliveTime is greater than 0, so callers
        // must pass a positive value.
        pool.allowCoreThreadTimeOut(true);
        
        return pool;
    }


    /**
     * Thread factory creating named threads with a given priority.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        
        private String threadName;
        private int threadPriority;
        
        
        NamedThreadFactory(String name, int priority) {
            this.threadName = name;
            this.threadPriority = priority;
        }
        

        /**
         * Thread implementation with modifiable priority.
         */
        private static class PriorityThread extends Thread {
            
            private final int priority;
            
            
            PriorityThread(Runnable r, String name, int prio) {
                super(r, name);
                this.priority = prio;
            }
            
            
            @Override
            public void run() {
                // Priority is set from inside the new thread because Process.setThreadPriority
                // affects the calling thread. It uses the Android process priority scale, not
                // Thread.setPriority.
                Process.setThreadPriority(priority);
                super.run();
            }
        }

        
        @Override
        public Thread newThread(Runnable r) {
            // Every thread from this factory gets the same name.
            return new PriorityThread(r, threadName, threadPriority);
        }
    }


    /**
     * Executes a callable and passes the result to a callback in the application context.
     * @param executor executor to use for task
     * @param callable worker task
     * @param callback optional callback called with result of worker task or null of task failed
     * @param <T> result type of worker task and callback
     */
    static <T> void executeWithCallback(Executor executor, Callable<T> callable,
            TaskResultCallback<T> callback) {
        // The callback always runs on the main thread, regardless of which thread calls this
        // method.
        Handler handler = HandlerFactory.createMainHandler();
        CallbackRunnable<T> runnable = new CallbackRunnable<>(handler, callable, callback);
        executor.execute(runnable);
    }


    /**
     * Task which executes a callable and executes a callback with the result in the application
     * context when finished.
     * @param <T> result type of worker task and callback
     */
    private static class CallbackRunnable<T> implements Runnable {

        private Callable<T> task;

        private TaskResultCallback<T> callback;

        private Handler handler;


        CallbackRunnable(Handler handler, Callable<T> task, TaskResultCallback<T> callback) {
            this.task = task;
            this.callback = callback;
            this.handler = handler;
        }


        @Override
        public void run() {
            T result = null;

            try {
                // Any Exception from the task is swallowed and the callback receives null. This
                // cannot be told apart from a task that returned null.
                result = task.call();
            } catch (Exception e1) {
                // Ignore
            }

            // Effectively final copies for the anonymous class.
            TaskResultCallback<T> resultCallback = callback;
            T value = result;

            // The callback is posted even when the task failed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultCallback != null) {
                        resultCallback.onResult(value);
                    }
                }
            });
        }

    }


    /**
     * Calls the specified callable on the specified executor service.
     * Returns when the callable finishes
     * or when a timeout elapses; whichever comes first.
     * @param executor where do we want to call the callable
     * @param callable what we want to call
     * @param timeout_ms the timeout
     * @throws InterruptedException the callable has been interrupted or has been waiting longer than
     *             timeout milliseconds
     * @return result from callable
     */
    static <T> T callWithTimeout(ExecutorService executor, Callable<T> callable, int timeout_ms)
        throws InterruptedException {

        Future<T> future = executor.submit(callable);
        try {
            // On timeout the task is not cancelled and keeps running on the executor.
            return future.get(timeout_ms, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A failure inside the callable surfaces as an unchecked RuntimeException wrapping the
            // ExecutionException.
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            // A timeout is reported as InterruptedException with message "timeout", the same type
            // as a real interrupt while waiting.
            throw new InterruptedException("timeout");
        }
    }
}
