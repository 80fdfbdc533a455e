/*
 * Wraps a Runnable as a scheduled task whose time and CountedResettable are held by the base
 * class. Running it runs the wrapped task and then resets the resettable.
 */
package app.core;

public final class ScheduledTask extends BaseScheduledTask {

    public final Runnable task;

    public ScheduledTask(Runnable runnable, long scheduledTime, CountedResettable countedResettable) {
        super(scheduledTime, countedResettable);
        this.task = runnable;
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } finally {
            this.resettable.reset();
        }
    }

    @Override
    public String toString() {
        return "Task[" + DebugStringsKt.classSimpleName(this.task) + '@' + DebugStringsKt.identityHexString(this.task) + ", " + this.scheduledTime + ", " + this.resettable + ']';
    }
}
