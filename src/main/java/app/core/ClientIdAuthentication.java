/*
 * Authenticates a client by sending only its id as a client_id request parameter, with no extra
 * headers; the private constructor leaves INSTANCE as the only object.
 */
package app.core;

import java.util.Collections;
import java.util.Map;

import net.openid.appauth.ClientAuthentication;

public class ClientIdAuthentication implements ClientAuthentication {
    public static final ClientIdAuthentication INSTANCE = new ClientIdAuthentication();

    private ClientIdAuthentication() { }

    @Override
    public Map<String, String> getRequestHeaders(String clientId) {
        return null; // no custom headers needed
    }

    @Override
    public Map<String, String> getRequestParameters(String clientId) {
        // One-entry immutable map; the id is passed through as given.
        return Collections.singletonMap("client_id", clientId);
    }
}
