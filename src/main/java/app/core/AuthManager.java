package app.core;

import android.app.Activity;
import android.content.Intent;

import javax.net.ssl.SSLContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The app's sign-in state (AppAuth): configuration, sign-in and sign-out, fresh tokens, consents
 * and the listeners told of each change. AuthenticationManager implements it.
 */
public interface AuthManager {

    enum OperationType {
        AUTHENTICATION,
        DEAUTHENTICATION,
        SOFT_DEAUTHENTICATION,
        CONSENT,
        AUTHENTICATION_STARTED,
        JUST_BEFORE_DEAUTHENTICATION
    }

    interface ResultCallback {
        void onResult(String accessToken, String idToken, Exception ex);
    }

    JWTToken getSessionStatus();

    boolean addStatusListener(ActionCallback listener);

    boolean removeStatusListener(ActionCallback listener);

    boolean addAuthListener(AuthListener listener);

    boolean removeAuthListener(AuthListener listener);

    boolean isAuthorized();

    default boolean isLoggedIn() {
        return isAuthorized();
    }

    /** Signed in: the profile that screens read their state from is loaded again. */
    default boolean needsRefresh() {
        return isAuthorized();
    }

    void configure(LabelProvider configuration, SSLContext sslContext);

    void refreshTokens(ResultCallback task);

    void startAuthentication(Activity invocationContext, Intent completeIntent, int requestCode);

    void resumeAuthentication(Intent intent);

    void deauthenticate();

    void startConsent(Activity invocationContext, Intent completeIntent, Intent cancelIntent, int requestCode, String consent, BooleanCallback callback);

    String getAccessToken();

    void refreshSession(Function0<Unit> onFinishListener);

    boolean hasConsent(String consent);

    boolean handleAuthException(Exception ex);
}
