/*
 * Limits concurrent asynchronous calls to maxRequests overall and maxRequestsPerHost per host,
 * parking the rest in readyAsyncCalls and running admitted ones on a lazily created thread pool.
 * enqueue admits or parks a call, and finishedAsync removes a call and promotes parked calls into
 * the freed slots. Synchronous calls are only counted. All deques are guarded by the instance
 * lock.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public final class Dispatcher {

    @Nullable
    private Runnable idleCallback;

    @Nullable
    private java.util.concurrent.ExecutorService executorService;

    private int maxRequests = 64;


    private int maxRequestsPerHost = 5;


    private final Deque<Call.AsyncCall> readyAsyncCalls = new ArrayDeque<>();


    private final Deque<Call.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

    private final Deque<Call> runningSyncCalls = new ArrayDeque<>();


    private int countRunningCallsForHost(Call.AsyncCall call) {
        int result = 0;
        for (Call.AsyncCall c : runningAsyncCalls) {
            if (c.host().equals(call.host())) result++;
        }
        return result;
    }

    // Moves waiting calls into the running set while the global and per-host limits allow it.
    private void promoteCalls() {
        if (runningAsyncCalls.size() >= maxRequests) return;

        if (readyAsyncCalls.isEmpty()) return;

        // Calls blocked by their host are skipped rather than waited on: with host A at 5 running,
        // a parked A call stays queued while a later B call is promoted.
        for (Iterator<Call.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            Call.AsyncCall call = i.next();

            if (countRunningCallsForHost(call) < maxRequestsPerHost) {
                i.remove();
                runningAsyncCalls.add(call);
                getExecutorService().execute(call);
            }

            if (runningAsyncCalls.size() >= maxRequests) return;
        }
    }

    /**
     * Throws AssertionError for a call not in the deque, such as one finished twice. The idle
     * callback is read under the lock but run after the lock is released.
     */
    private <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        int runningCallsCount;
        Runnable idleCallback;
        synchronized (this) {
            if (!calls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
            if (promoteCalls) promoteCalls();
            runningCallsCount = runningCallsCount();
            idleCallback = this.idleCallback;
        }

        if (runningCallsCount == 0 && idleCallback != null) {
            idleCallback.run();
        }
    }

    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }


    void finishedAsync(Call.AsyncCall call) {
        finished(runningAsyncCalls, call, true);
    }


    /**
     * No promotion here, because parked async calls are limited only by running async calls, and
     * this does not change that count.
     */
    void finishedSync(Call call) {

        finished(runningSyncCalls, call, false);
    }



    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // Zero core threads and a SynchronousQueue hand each task straight to a thread, so the
            // dispatcher's own limits alone cap concurrency. Idle threads end after 60 seconds.
            executorService = new java.util.concurrent.ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), Util.threadFactory("OkHttp Dispatcher", false));
        }
        return executorService;
    }


    synchronized void enqueue(Call.AsyncCall call) {
        if (runningAsyncCalls.size() < maxRequests && countRunningCallsForHost(call) < maxRequestsPerHost) {
            runningAsyncCalls.add(call);
            getExecutorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    synchronized void executed(Call call) {
        runningSyncCalls.add(call);
    }
}
