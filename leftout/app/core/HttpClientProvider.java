package app.core;

/**
 * Supplies the okhttp3.KUeWrWmAbS instance that callers use.
 */
public interface HttpClientProvider {
    okhttp3.KUeWrWmAbS getClient();
}
