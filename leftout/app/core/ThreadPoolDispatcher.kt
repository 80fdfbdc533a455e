/*
 * Runs coroutine tasks on a CoroutineScheduler built from the pool sizes, keep-alive time and name
 * given at construction. When the scheduler throws RejectedExecutionException, the task goes to
 * the default executor instead. Both dispatch paths send work straight to the scheduler and catch
 * only that exception.
 */
package app.core

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.scheduling.CoroutineScheduler

open class ThreadPoolDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleWorkerKeepAliveNs: Long,
    private val schedulerName: String
) : CloseableDispatcher() {
    /**
     * The secondary constructor takes the keep-alive time from SchedulerDefaults, so callers
     * choose only the pool sizes and the name.
     */
    constructor(
        corePoolSize: Int = SchedulerDefaults.CORE_POOL_SIZE,
        maxPoolSize: Int = SchedulerDefaults.MAX_POOL_SIZE,
        schedulerName: String = "DefaultDispatcher"
    ):
            this(corePoolSize, maxPoolSize, SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS, schedulerName)

    private var coroutineScheduler: CoroutineScheduler = createScheduler()

    private fun createScheduler() =
            CoroutineScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    /**
     * Unlike dispatch, the fallback here wraps the runnable with createTask, so its task context
     * goes with it to the default executor.
     */
    fun dispatchInternal(runnable: Runnable, taskContext: CountedResettable?, tailDispatch: Boolean) {
        try {
            coroutineScheduler.dispatch(runnable, taskContext, tailDispatch)
        } catch (e: RejectedExecutionException) {
            // rejected by the scheduler: hand the task to the default executor
            DefaultDelay.defaultExecutor.enqueue(coroutineScheduler.createTask(runnable, taskContext))
        }
    }

    override fun dispatch(context: CoroutineContext, runnable: Runnable) {
        try {
            coroutineScheduler.dispatch(runnable)
        } catch (e: RejectedExecutionException) {
            // rejected by the scheduler: hand the task to the default executor
            DefaultDelay.defaultExecutor.dispatch(context, runnable)
        }
    }
}
