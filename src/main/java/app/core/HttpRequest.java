package app.core;

/**
 * An HTTP request a message exchange writes.
 */
public interface HttpRequest {
}
