package app.core;

import androidx.room.RoomDatabase;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Collection of {@link Runnable}s related to cancellation of work.
 */

public abstract class CancelWorkRunnable implements Runnable {

    /**
     * Holds the outcome of run(), which callers read through getOperationState().
     */
    private final StateViewModel operationState =
            new StateViewModel();

    @Override
    public void run() {
        // Anything thrown by runCancel(), including an Error, is reported as a Failure instead of
        // being rethrown. SUCCESS is dispatched only when runCancel() returns normally.
        try {
            runCancel();
            operationState.dispatchState(OperationResult.SUCCESS);
        } catch (Throwable throwable) {
            operationState.dispatchState(new OperationResult.State.Failure(throwable));
        }
    }

    abstract void runCancel();

    public OperationResult getOperationState() {
        return operationState;
    }

    /**
     * Creates a {@link CancelWorkRunnable} that cancels work referenced by
     * {@code UUID}.
     *
     * @param id          The {@code UUID} for work to cancel
     * @param taskContext A {@link TaskContext}
     * @return A {@link CancelWorkRunnable} that can cancel the work
     */
    public static CancelWorkRunnable forId(final UUID id,
                                           final TaskContext taskContext) {
        return new CancelWorkRunnable() {
            @Override
            void runCancel() {
                RoomDatabase workDatabase = taskContext.getWorkDatabase();
                // All cancellations commit together or not at all. Rescheduling runs after
                // endTransaction(), so it works on the committed state.
                workDatabase.beginTransaction();
                try {
                    cancelAndNotify(taskContext, id.toString());
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                rescheduleEligible(taskContext);
            }
        };
    }

    /**
     * Creates a {@link CancelWorkRunnable} that cancels work with a given tag.
     *
     * @param tag         The {@link String} tag used to identify the work
     * @param taskContext A {@link TaskContext}
     * @return A {@link CancelWorkRunnable} that can cancel the work
     */
    public static CancelWorkRunnable forTag(final String tag,
                                            final TaskContext taskContext, final boolean reschedule) {
        return new CancelWorkRunnable() {
            @Override
            void runCancel() {
                WorkDatabase workDatabase = taskContext.getWorkDatabase();
                workDatabase.beginTransaction();
                try {
                    // The ids are read inside the same transaction as the cancellations that use
                    // them.
                    List<String> workSpecIds =
                            workDatabase.workSpecDao().e5gS7pmI85(tag);
                    for (String workSpecId : workSpecIds) {
                        cancelAndNotify(taskContext, workSpecId);
                    }
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                // forId always reschedules. Here it happens only when the caller asks for it.
                if (reschedule) {
                    rescheduleEligible(taskContext);
                }
            }
        };
    }

    /**
     * Breadth-first walk from workSpecId through its dependents. Dependents are queued even when
     * the current id has already SUCCEEDED or FAILED, so work further down the chain is still
     * cancelled. There is no visited set, so an id reached by two paths is processed twice.
     */
    private void cancelDependents(WorkDatabase workDatabase, String workSpecId) {
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        SettingsStore dependencyDao = workDatabase.dependencyDao();

        // Cancel the work and all its dependents that have not succeeded or failed.
        LinkedList<String> idsToProcess = new LinkedList<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();
            WorkInfo.State state = workSpecDao.getState(id);
            // A null state, for an id with no row, passes this test, so setState is still called
            // for it.
            if (state != WorkInfo.State.SUCCEEDED
                    && state != WorkInfo.State.FAILED) {
                workSpecDao.setState(WorkInfo.State.CANCELLED, id);
            }
            idsToProcess.addAll(dependencyDao.getDependentWorkIds(id));
        }
    }

    /**
     * Marks the work and its dependents CANCELLED first, then stops the running work, then cancels
     * it in every scheduler. Only workSpecId itself is passed to the processor and the schedulers.
     */
    void cancelAndNotify(TaskContext taskContext, String workSpecId) {
        WorkDatabase workDatabase = taskContext.getWorkDatabase();
        cancelDependents(workDatabase, workSpecId);
        taskContext.getProcessor().stopWork(workSpecId);
        for (AnalyticsSink scheduler : taskContext.getSchedulers()) {
            scheduler.cancel(workSpecId);
        }
    }

    void rescheduleEligible(TaskContext taskContext) {
        TaskRescheduler.schedule(taskContext.getConfiguration(),
                taskContext.getWorkDatabase(), taskContext.getSchedulers());
    }
}
