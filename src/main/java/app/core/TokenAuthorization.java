package app.core;

/**
 * An authorization by client credentials: the client id and secret, and the scope.
 */
public final class TokenAuthorization extends AuthorizationService {
    private final String clientId;
    private final String clientSecret;
    private final String scope;

    public TokenAuthorization(String clientId, String clientSecret, String scope) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
    }
}
