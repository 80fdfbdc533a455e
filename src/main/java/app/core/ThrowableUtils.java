/*
 * Two throwable helpers. One detects a ProcessCanceledException by its class name anywhere in the
 * throwable's class chain. The other rethrows any throwable, checked ones included, without
 * wrapping it.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ThrowableUtils {
    public static final boolean isProcessCanceled(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Class c = throwable.getClass();
        do {
            // Comparing canonical names while walking up through each superclass also matches
            // subclasses, and it needs no compile-time reference to that class.
            if (Intrinsics.areEqual(c.getCanonicalName(), "com.intellij.openapi.progress.ProcessCanceledException")) {
                return true;
            }
            c = c.getSuperclass();
        } while (c != null);
        return false;
    }

    /**
     * The declared RuntimeException is never returned, so callers can write throw propagate(e) to
     * satisfy flow checks.
     */
    public static final RuntimeException propagate(Throwable throwable) {
        try {
            Intrinsics.checkNotNullParameter(throwable, "e");
            throw throwable;
        } catch (Throwable thrown) {
            throw throwUnchecked(thrown);
        }
    }

    // Rethrows any throwable without the caller having to declare it.
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast targets an erased type variable, so no check happens at run time and the
        // original throwable propagates unchanged.
        throw (T) thrown;
    }
}
