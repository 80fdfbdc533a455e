/*
 * Builds a TokenAuthorization from the config's client id, secret and scope.
 */
package app.core;

public final class RequestFactory implements AuthorizationService.Factory {
    @Override
    public AuthorizationService create(AuthorizationService.Config config) {
        return new TokenAuthorization(config.clientId, config.clientSecret, config.scope);
    }
}
