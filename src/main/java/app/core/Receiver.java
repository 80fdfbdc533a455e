package app.core;

/**
 * The receiver a member is reached through.
 */
public interface Receiver {
}
