/*
 * Delivers a coroutine failure to the CoroutineExceptionHandler found in the context. When the
 * context has no handler, or when that handler throws, kotlinx's uncaught-exception handling
 * receives the failure instead; if the handler threw, it receives one wrapper with the handler's
 * exception as cause and the original exception as suppressed.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

import kotlin.ExceptionsKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImpl_commonKt;

public final class CoroutineExceptionHelper {
	public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
		try {
			CoroutineExceptionHandler coroutineExceptionHandler = context.get(CoroutineExceptionHandler.Key);
			if (coroutineExceptionHandler != null) {
				coroutineExceptionHandler.handleException(context, exception);
				return;
			}
		} catch (Throwable handlerException) {
			CoroutineExceptionHandlerImpl_commonKt.handleUncaughtCoroutineException(context, combineExceptions(exception, handlerException));
			return;
		}

		CoroutineExceptionHandlerImpl_commonKt.handleUncaughtCoroutineException(context, exception);
	}

	public static final Throwable combineExceptions(Throwable originalException, Throwable thrownException) {
		// If the handler rethrew the very same object, that object is returned as it is, without a
		// wrapper.
		if (originalException == thrownException) {
			return originalException;
		} else {
			RuntimeException wrapped = new RuntimeException("Exception while trying to handle coroutine exception", thrownException);
			ExceptionsKt.addSuppressed(wrapped, originalException);
			return wrapped;
		}
	}
}
