package app.core;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

/**
 * AppAuth's fresh-token action in the form the profile client writes it: onResult receives the
 * access token, the id token and the error, if any.
 */
public abstract class TokenCallback implements AuthState.AuthStateAction {

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        onResult(accessToken, idToken, ex);
    }

    protected abstract void onResult(String accessToken, String idToken, AuthorizationException ex);
}
