package app.core;

/**
 * An authorization for a client, made by a Factory from a Config.
 */
public abstract class AuthorizationService {
    /**
     * Makes an authorization from a config.
     */
    public interface Factory {
        AuthorizationService create(Config config);
    }

    /**
     * The client's id, secret and the scope it asks for.
     */
    public static final class Config {
        public final String clientId;
        public final String clientSecret;
        public final String scope;

        public Config(String clientId, String clientSecret, String scope) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.scope = scope;
        }
    }
}
