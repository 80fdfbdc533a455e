package app.core;

/**
 * An HTTP response a message exchange reads.
 */
public interface HttpResponse {
}
