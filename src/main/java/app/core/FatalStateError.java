/*
 * An Error rather than an Exception, so catch (Exception) blocks do not intercept it.
 */
package app.core;

public final class FatalStateError extends Error {
    public FatalStateError(String message) {
        super(message);
    }
}
