package app.core

import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * <h2>AsyncTask's methods in coroutines</h2>
 *
 * onPreExecute is run first, then doInBackground (or doInBackgroundSuspend) on the executor's
 * dispatcher, and onPostExecute with its result afterwards, unless the task was cancelled.
 *
 * @param taskName - the human-readable name, do not use abbreviations, will be used in any log output. If empty, nothing is logged.
 * @param isRunOnCaller - if set, onPreExecute and onPostExecute are run on the executor's dispatcher as well instead of the default one.
 * @param isSuspendable - if task do suspend function (not only CoroutineScope launch), then it has to be set to "true"
 *
 */
abstract class BackgroundTask<Params, Progress, Result> @JvmOverloads constructor(
        val taskName:String,
        private val isRunOnCaller:Boolean = false,
        private val isSuspendable:Boolean = false) {

    private var job : Job? = null
    private var deferred : Deferred<Result?>? = null


    enum class Status { PENDING, RUNNING, FINISHED }
    var status : Status = Status.PENDING

    val tag = BackgroundTask::class.java.simpleName

    private fun logTransition(tag:String, taskName:String, transition:String) {
        // An empty taskName turns logging off.
        if (taskName.length > 0) { VwcLogForwarder.forwardFirst(tag, taskName + " " + transition) }
    }

    private fun executeOn(executorDispatcher:CoroutineDispatcher, vararg params : Params) {
        if (status != Status.PENDING) {
            when (status) {
                Status.RUNNING -> throw IllegalStateException("Cannot execute task: the task is already running.");
                Status.FINISHED -> throw IllegalStateException("Cannot execute task: the task has already been executed " + "(a task can be executed only once)");
                else -> {}
            }
        }
        // Set before launching, so a second execute call throws at once instead of starting a
        // second run.
        status = Status.RUNNING

        val contextToUse = when (isRunOnCaller) {
            true -> executorDispatcher
            false -> kotlinx.coroutines.Dispatchers.Main
        }

        kotlinx.coroutines.CoroutineScope(executorDispatcher).launch {
            // in BACKGROUND
            // at first is onPreExecuted and the doInBackground invoked
            job = launch(contextToUse) {

                logTransition(tag, taskName, "onPreExecute started")
                onPreExecute()
                logTransition(tag, taskName, "onPreExecute finished")


                // Runs on the executor's dispatcher even when onPreExecute ran on the default
                // context; it starts only after onPreExecute has returned.
                deferred = async(executorDispatcher) {
                    logTransition(tag, taskName, if (isSuspendable) "doInBackgroundSuspend started" else "doInBackground started")
                    val result = if (isSuspendable) doInBackgroundSuspend(*params) else doInBackground(*params)
                    logTransition(tag, taskName, if (isSuspendable) "doInBackgroundSuspend finished" else "doInBackground finished")
                    result
                } // of async
            } // of launch onPreExecute, doInBackground


            // Joining the job also waits for the async below, because it is a child of that job;
            // by the time this returns, deferred is complete, so the later await does not block.
            job!!.join()

            // Checked only after doInBackground has finished. If it is set, onPostExecute is
            // skipped and status stays RUNNING.
            if (!isCancelled) {
                // post execution launched on contextToUse
                withContext(contextToUse) {
                    logTransition(tag, taskName, "onPostExecute started")
                    onPostExecute(deferred!!.await())
                    logTransition(tag, taskName, "onPostExecute finished")
                    // FINISHED is reached only after onPostExecute returns.
                    status = Status.FINISHED
                }
            }

        } // of main launch

    }



    /**
     * Setting this does not stop doInBackground; it only suppresses onPostExecute.
     */
    var cancelled = false;
    val isCancelled get() = cancelled

    /** The AsyncTask-style form callers use: marks the task cancelled, as setting [cancelled] does. */
    fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        cancelled = true
        return true
    }

    fun execute(vararg params : Params) {
        executeOn(kotlinx.coroutines.Dispatchers.Default, *params)
    }

    fun executeOnExecutor(exec : Executor, vararg params : Params) {
        executeOn(exec.asCoroutineDispatcher(), *params)
    }


    // THREAD
    abstract fun doInBackground(vararg params : Params?) : Result?

    /**
     * Suspending variant of doInBackground, used instead of it when isSuspendable is set.
     * Returns null unless overridden.
     */
    open suspend fun doInBackgroundSuspend(vararg params : Params) : Result? { return null }


    // UI THREAD
    abstract fun onPostExecute(result : Result?)
    abstract fun onPreExecute()

}
