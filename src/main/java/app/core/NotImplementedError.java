package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Thrown when encountering code that is not yet implemented.
 */
public final class NotImplementedError extends Error {
    /**
     * Creates a NotImplementedError with the standard message "An operation is not implemented."
     */
    public NotImplementedError() {
        this(null, 1, null);
    }

    /**
     * Creates a NotImplementedError with the given message.
     */
    public NotImplementedError(String message) {
        super(checkMessage(message));
    }

    /**
     * Uses the standard message when bit 0 of mask is set.
     */
    public NotImplementedError(String message, int mask, DefaultConstructorMarker marker) {
        // Only bit 0 of mask is read. When it is set, the standard text replaces any given
        // message; the no-argument constructor passes 1.
        this((mask & 1) != 0 ? "An operation is not implemented." : message);
    }

    private static String checkMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        return message;
    }
}
