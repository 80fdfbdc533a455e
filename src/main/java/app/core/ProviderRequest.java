package app.core;

/**
 * A request that a result provider answers.
 */
public interface ProviderRequest {
}
