/*
 * Builds short debug strings for objects and continuations, pairing a name with the identity hash
 * in hex.
 */
package app.core;

import kotlin.coroutines.Continuation;

public final class DebugStringsKt {
	public static final String classSimpleName(Object obj) {
		return obj.getClass().getSimpleName();
	}

	public static final String identityHexString(Object obj) {
		return Integer.toHexString(System.identityHashCode(obj));
	}

	public static final String continuationToString(Continuation<?> continuation) {
		Object obj;
		// A continuation that already describes itself is printed as is, with no identity suffix.
		if (continuation instanceof DescribedContinuation) {
			return continuation.toString();
		}
		// The concatenation calls the continuation's own toString, which may throw. The failure is
		// wrapped here, so the fallback below uses the class name instead.
		try {
			Outcome.Companion companion = Outcome.COMPANION;
			obj = Outcome.of(continuation + "@" + identityHexString(continuation));
		} catch (Throwable th) {
			Outcome.Companion companion2 = Outcome.COMPANION;
			obj = Outcome.of(OutcomeFailures.createFailure(th));
		}
		if (Outcome.exceptionOrNull(obj) != null) {
			obj = continuation.getClass().getName() + "@" + identityHexString(continuation);
		}
		return (String) obj;
	}
}
