package app.core

import androidx.lifecycle.Observer

/**
 * An Observer that tells its subclass whether a value is a change (pushNeeded) or only the
 * current value delivered when observing starts, which is the first one.
 */
abstract class SkipFirstObserver<T> : Observer<T> {
    private var first = true

    override fun onChanged(value: T) {
        val pushNeeded = !first
        first = false
        onValueChanged(value, pushNeeded)
    }

    abstract fun onValueChanged(value: T, pushNeeded: Boolean)
}
