package app.core

import androidx.lifecycle.LiveData

/**
 * Observes without a lifecycle owner, as the custom views do with the view models they create
 * themselves: every change of the value is handed to onChanged for as long as the app runs.
 */
fun <T> LiveData<T>.observe(onChanged: (T?) -> Unit) = observeForever { onChanged(it) }
