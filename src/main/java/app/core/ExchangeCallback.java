package app.core;

/**
 * Told about the progress of a message exchange.
 */
public interface ExchangeCallback {
}
