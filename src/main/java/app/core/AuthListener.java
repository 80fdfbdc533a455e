package app.core;

import net.openid.appauth.AuthorizationException;

/**
 * Told by AuthenticationManager about sign-in, sign-out and consent; every callback defaults to a
 * no-op.
 */
public interface AuthListener {
    default void onLoggedIn() {}

    default void onAuthenticated() {}

    default void onDeauthenticated() {}

    default void onSoftDeauthentication(AuthorizationException exception) {}

    default void onConsentGranted() {}

    default void onConsentPending() {}

    default void onAuthenticationStarted() {}

    default void onJustBeforeDeauthentication() {}
}
