package app.core;

import java.util.Objects;

/**
 * Exception wrapping an {@link IllegalAccessException} as its cause.
 */
public final class WrappedAccessException extends Exception {

    public WrappedAccessException(IllegalAccessException cause) {
        // A null cause fails at construction with a NullPointerException.
        super(Objects.requireNonNull(cause));
    }

}
