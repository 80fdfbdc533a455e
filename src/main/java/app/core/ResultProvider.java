package app.core;

/**
 * Creates a model from a request.
 */
public interface ResultProvider<T extends BaseContract> {

    /**
     * Creates the model for the request.
     *
     * @param request The request parameters
     * @return The model for this request
     */
    T provide(ProviderRequest request);
}
