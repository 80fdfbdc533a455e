/*
 * Makes Priority itself a serializable instance whose value always reads Defaults.defaultPriority.
 */
package app.core

import java.io.Serializable

abstract class Priority {
    abstract val value: Int

    companion object : Priority(), Serializable {
        override val value: Int
            get() = defaultInstance.value
        private val defaultInstance: Priority = Defaults.defaultPriority
    }
}
