/*
 * Runs submitted tasks one at a time, in submission order, on a delegate executor. execute wraps
 * each runnable in a SerialTask and queues it, and if nothing is running, the head of the queue
 * goes to the delegate. When a SerialTask finishes, even by throwing, its finally block schedules
 * the next one, so at most one task is with the delegate at a time.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
  private final ArrayDeque<SerialTask> taskQueue;
  private final Executor delegate;
  private volatile Runnable runningTask;
  private final Object lock;

  public SerialExecutor(Executor executor) {
    this.delegate = executor;
    taskQueue = new ArrayDeque<>();
    lock = new Object();
  }

  public boolean hasPendingTasks() {
    synchronized (lock) {
      return !taskQueue.isEmpty();
    }
  }

  void scheduleNext() {
    synchronized (lock) {
      runningTask = taskQueue.poll();
      if (runningTask != null) {
        delegate.execute(runningTask);
      }
    }
  }

  @Override
  public void execute(Runnable runnable) {
    synchronized (lock) {
      taskQueue.add(new SerialTask(this, runnable));
      // runningTask stays set until scheduleNext finds the queue empty, which stops a second task
      // from starting in parallel.
      if (runningTask == null) {
        scheduleNext();
      }
    }
  }

  static class SerialTask implements Runnable {
    final Runnable runnable;
    final SerialExecutor serialExecutor;

    SerialTask(SerialExecutor serialExecutor, Runnable runnable) {
      this.serialExecutor = serialExecutor;
      this.runnable = runnable;
    }

    @Override
    public void run() {
      try {
        this.runnable.run();
      } finally {
        this.serialExecutor.scheduleNext();
      }
    }
  }
}
