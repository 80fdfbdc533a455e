/*
 * Single-method interface exposing a CoroutineContext to callers.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public interface CoroutineContextHolder {
    CoroutineContext getCoroutineContext();
}
