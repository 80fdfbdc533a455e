/*
 * Holds a lazily computed value that any number of threads may read without a lock. The first read
 * runs the initializer; several threads can run it at once, but a compare-and-set on the value
 * field lets only one result be stored. Every later read returns that stored result.
 */
package app.core

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class AtomicLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile private var initializer: (() -> T)? = initializer
    // Field name must match the one VALUE_UPDATER looks up
    @Volatile private var _value: Any? = UninitializedValue

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            val initializerValue = initializer
            if (initializerValue != null) {
                val typedValue = initializerValue()
                // A losing thread drops its own result and falls through to read the winner's
                // value, so all callers see one instance.
                if (VALUE_UPDATER.compareAndSet(this, UninitializedValue, typedValue)) {
                    // Only the winning thread clears the initializer, which releases whatever the
                    // lambda captured.
                    initializer = null
                    return typedValue
                }
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    companion object {
        @Suppress("UNCHECKED_CAST")
        private val VALUE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(AtomicLazyImpl::class.java, Any::class.java as Class<Any?>, "_value")
    }
}
