package app.core

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Holds the executor that PduDatabase runs its queries on.
 */
object ExecutorHolder {
    val executor: Executor = Executors.newFixedThreadPool(2)
}
