package app.core;

/**
 * Supplies the okhttp3.Route instance that callers use.
 */
public interface HttpClientProvider {
    okhttp3.Route getClient();
}
