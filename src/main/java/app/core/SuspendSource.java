/*
 * A Job that also exposes a suspending call awaiting its value.
 */
package app.core;

import kotlin.coroutines.Continuation;

public interface SuspendSource<T> extends Job {
    Object awaitValue(Continuation<? super T> continuation);
}
