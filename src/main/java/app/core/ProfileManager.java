/*
 * Keeps an OpenID Connect session through the AppAuth library and sends authenticated HTTP calls
 * for profile, settings, dealer search, carport, upload and generic REST endpoints, passing each
 * outcome to registered listeners. The AppAuth AuthState is restored encrypted from preferences at
 * construction. Before each call, performActionWithFreshTokens refreshes it, and the refreshed
 * state is saved again. Blocking methods make the caller wait on a CountDownLatch until the token
 * callback has run the request, while the async ones do the same work on a bounded thread pool.
 * Every HTTP reply goes through handleResponse, which maps status codes onto ResultCode values,
 * and notifyListeners then routes the result to the matching listener method. Interactive login
 * runs startActivityForResult, then handleIntent, which exchanges the code and starts startLogin.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;

import de.daldazo.avacar.backend_integration.configuration.AbstractConfiguration;

import static app.core.ResultCode.VWProfileFailure;
import static app.core.ResultCode.VWProfileInvalidInput;
import static app.core.ResultCode.VWProfileMissingToken;
import static app.core.ResultCode.VWProfileSuccess;
import static app.core.ResultCode.VWProfileTokenNotAccepted;

/**
 * Registers itself for activity lifecycle callbacks so it can track the currently resumed
 * activity, which getAuthService needs before it can create the browser-facing
 * AuthorizationService.
 */
public class ProfileManager implements Application.ActivityLifecycleCallbacks, VwApiClient {
    /**
     * Search radius for reverseGeocode, sent with distanceUnit=km, so results come from within 100
     * km.
     */
    private static final Integer DISTANCE = 100;
    /**
     * Sent as maxNumberOfResults in the reverseGeocode query.
     */
    private static final Integer MAX_RESULTS = 500;

    /**
     * Set in onActivityResumed and cleared in onActivityPaused. While it is null, getAuthService
     * cannot build a service, and the interactive auth flows return without doing anything.
     */
    private Context currentActivity;
    /**
     * Supplies every endpoint URL, the OAuth client id, scope and redirect URI. It is replaced as
     * a whole by uploadStreams.
     */
    private AbstractConfiguration config;

    /**
     * Guarded by the synchronized register, unregister and notify methods. notifyListeners
     * iterates over an array copy, so a listener may unregister itself from inside its callback.
     */
    private Vector<EventListener> profileListeners = new Vector<EventListener>();
    /**
     * Invoked with no argument whenever the session state changes: successful login or profile
     * fetch, logout, and session expiry.
     */
    private Vector<Action> sessionListeners = new Vector<Action>();

    private ExecutorService executor;
    /**
     * Its SSL configuration is also used by buildAppAuthConfig, so AppAuth's own token and
     * authorization traffic uses the same socket factory as the REST calls.
     */
    private ApiSession httpClient;
    /**
     * Bound to the resumed activity and used only for the browser authorization and code exchange
     * flows; refreshToken disposes it.
     */
    private net.openid.appauth.AuthorizationService authService;
    /**
     * Bound to the application context, so it outlives individual activities; every
     * performActionWithFreshTokens call here goes through it.
     */
    private net.openid.appauth.AuthorizationService registrationService;
    private TokenStore tokenStore;
    /**
     * A null value means there is no session; almost every request method checks it first. It is
     * replaced in handleIntent, restored in restoreAuthState, and cleared by logout, clearSession
     * and onSessionExpired.
     */
    private net.openid.appauth.AuthState authState;
    /**
     * Cached by getAuthConfiguration and overwritten by each startActivityForResult, so a fresh
     * interactive login always picks up the current config endpoints.
     */
    net.openid.appauth.AuthorizationServiceConfiguration authConfig;

    private Application application;
    /**
     * Holds the encrypted serialized auth state under TOKEN_PREFERENCES_KEY and the boolean
     * LOGIN_STATE_KEY that isConnected reports.
     */
    private Preferences prefs;


    private static final String TAG = "RfzgUtyWq9";

    /**
     * Picks which listener callback notifyListeners invokes for a result.
     */
    protected enum Operation {
        LOGIN,
        LOGOUT,
        GET_PROFILE,
        CHANGE_PROFILE,
        DELETE_PROFILE,
        REST_REQUEST,
        CARPORT,
        CONSENT
    }

    /**
     * @param application         the application context used internally
     * @param profileConfig       the configuration object for profile data
     * @param profilesInputStream the input streams handed to the HTTP client
     */
    public ProfileManager(Application application, AbstractConfiguration profileConfig, List<InputStream> profilesInputStream) {
        this.application = application;
        this.config = profileConfig;
        // Must run after application and config are assigned, because initialize builds
        // Preferences and TokenStore from the application and then restores the stored session.
        initialize(profilesInputStream);
    }

    /**
     * Lazily builds the endpoint configuration, using config.getTitle() as the authorization
     * endpoint and config.getLabel() as the token endpoint, with no registration endpoint. Once
     * cached, it is reused until startActivityForResult replaces it.
     */
    private AuthorizationServiceConfiguration getAuthConfiguration() {

        if (authConfig == null) {
            Uri authUri = Uri.parse(config.getTitle());
            Uri tokenUri = Uri.parse(config.getLabel());

            authConfig = new AuthorizationServiceConfiguration(authUri, tokenUri, null);
        }
        return authConfig;
    }

    /**
     * Runs on the executor. It gets fresh tokens, calls the login URL with the id token, and on
     * success also fetches the profile through getRefreshRequest. In every branch it ends by
     * delivering one LOGIN result to listeners, so a failed or missing session still produces a
     * login callback.
     */
    private void startLogin() {
        VWLog.debug(TAG, "Start Login");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Connects the asynchronous token callback to this worker thread; the await below
                // has no timeout, so the worker stays busy until AppAuth answers.
                final CountDownLatch latchToken = new CountDownLatch(1);

                final ProfileResult result = new ProfileResult(config.getLoginUrl());
                if (authState == null) {
                    VWLog.debug(TAG, "Auth not available, fail loginAsync");
                    // Without a session the login flag is cleared, so isConnected reports false.
                    prefs.putBoolean("LOGIN_STATE_KEY", false);
                    result.setRequest(VWProfileMissingToken);
                } else {
                    authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
                        @Override
                        public void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                            if (accessToken == null || ex != null) {
                                VWLog.debug(TAG, "Token null or exception" + ex);
                                result.setRequest(VWProfileMissingToken);
                            } else {
                                // Saves the state straight after a refresh, so rotated tokens
                                // survive a process restart.
                                persistAuthState();
                                final String url = Uri.parse(config.getLoginUrl()).buildUpon()
                                        .appendQueryParameter("id-token", idToken).toString();

                                HttpResult response = httpClient.get(url, HeaderBuilder.authHeadersWithAccept(accessToken, getClientId(), getUserId()), 50000, false, false);
                                // The result was created with config.getLoginUrl() and not with
                                // the query-extended URL. handleResponse matches it against
                                // getLoginUrl and therefore uses the legacy profile parser.
                                handleResponse(result, response);
                            }
                            latchToken.countDown();
                        }
                    });
                    try {
                        latchToken.await();
                    } catch (InterruptedException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        Thread.currentThread().interrupt();
                    }
                    // The login counts as successful even if the follow-up profile fetch fails. In
                    // that case only the profile's message and parsed data are not copied over.
                    if (result.getRequest() == VWProfileSuccess) {
                        ProfileResult responseProfile = getRefreshRequest();
                        if (responseProfile.getRequest() == VWProfileSuccess) {
                            result.setStatusMessage(responseProfile.getStatusMessage());
                            result.setError(responseProfile.getError());
                        }
                        // The flag is set and session listeners run only after a successful login
                        // call, and before LOGIN listeners are notified.
                        prefs.putBoolean("LOGIN_STATE_KEY", true);
                        notifySessionListeners();
                    }
                }
                notifyListeners(Operation.LOGIN, result);
            }
        });
    }

    /**
     * Makes a blocking bearer-token GET against the base URL plus the endpoint and returns the raw
     * response message. It returns an empty string when there is no session or the token step
     * fails, and waits at most 60 seconds for the callback.
     */
    private String requestWithBearer(String endpoint) {
        // Plain concatenation: callers pass paths such as "dealer/..." without a leading
        // separator, so the base URL must supply it.
        final String url = config.getBaseUrl() + endpoint;
        if (authState == null) {
            VWLog.debug(TAG, "Token not available, failed to get service partner.");
            return "";
        }

        final StringBuilder result = new StringBuilder();

        final CountDownLatch latch = new CountDownLatch(1);

        authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
            @Override
            protected void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                // handleAuthError is evaluated first and may itself trigger a logout. Only when it
                // returns false, a token is present and there is no exception is the request sent.
                if (!handleAuthError(ex) && accessToken != null && ex == null) {
                    persistAuthState();
                    VWLog.debug(TAG, url);
                    HttpResult response = httpClient.get(url, HeaderBuilder.bearerHeaders(accessToken, getClientId(), getUserId()), 50000, false, false);
                    result.append(response.getMessage());
                } else {
                    VWLog.debug(TAG, "Token null or exception" + ex);
                    result.append("");
                }
                latch.countDown();
            }
        });

        try {
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Thread.currentThread().interrupt();
        }
        return result.toString();
    }

    /**
     * Sends every listener an empty-URL result through onUpdateWithFlag with the flag true; the
     * normal LOGOUT path in notifyListeners passes false, which lets listeners tell forced
     * sign-outs apart. A copy of the listener list is iterated.
     */
    private void notifyAuthError(net.openid.appauth.AuthorizationException ex) {
        ProfileResult response = new ProfileResult("");
        if (ex != null) {
            response.setStatusMessage(ex.getMessage());
        }
        EventListener[] listeners = profileListeners.toArray(new EventListener[profileListeners.size()]);
        for (EventListener listener : listeners) {
            listener.onUpdateWithFlag(response, true);
        }
    }

    /**
     * Builds the collaborators in dependency order: the HTTP client, preferences and token store
     * must exist before restoreAuthState reads and decrypts the saved session.
     */
    private void initialize(List<InputStream> profilesInputStream) {
        VWLog.debug(TAG, "Initialized VWProfileManager");
        this.httpClient = new ApiSession(profilesInputStream);
        this.prefs = new Preferences(application);
        this.tokenStore = new TokenStore(application, "juE0XaGaGf1Y3zqYXtfI");
        // The pool keeps 2 core threads, grows to 10 with a 60-second keep-alive, and queues 10
        // tasks. With 10 threads busy and 10 tasks queued, the 21st submission goes to the handler
        // below, which logs it instead of throwing, so the task never runs.
        this.executor = new ThreadPoolExecutor(2, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                executor.remove(r);
                VWLog.error(TAG, "Execution Queue full, cannot create new ");
            }
        });
        // Lifecycle callbacks keep currentActivity current for getAuthService.
        application.registerActivityLifecycleCallbacks(this);
        restoreAuthState();
    }

    /**
     * Copies the status code and headers into the result. It parses the message as a profile only
     * when the result's URL equals the profile URL or the login URL, ignoring case, and then maps
     * the HTTP status onto a ResultCode.
     */
    private void handleResponse(ProfileResult result, HttpResult response) {
        result.setStatusCode(response.getStatusCode());
        result.setHeaders(response.getHeaders());

        String message = response.getMessage();

        if (message != null) {

            result.setStatusMessage(message);

            // Matching is done on the URL the result was built with. For example,
            // getRefreshRequest builds its result with the bare profile URL, so it lands here even
            // though the request carried an id-token parameter.
            if (result.getUrl().equalsIgnoreCase(getProfileScope())) {
                UserProfile error = VwProfileJson.parse(message);

                // A null parse leaves the result's parsed profile unset; getRefreshRequest later
                // treats that as a failure.
                if (error != null) {
                    VWLog.debug(TAG, "Response contains VW profile");
                    result.setError(error);
                }
            } else if (result.getUrl().equalsIgnoreCase(getLoginUrl())) {
                UserProfile error = VwProfileJson.parseLegacy(message);

                if (error != null) {
                    VWLog.debug(TAG, "Response contains VW Login profile");
                    result.setError(error);
                }
            }
        }

        byte[] body = response.getBody();

        // An empty body is not stored, so the result keeps whatever body it already had.
        if (body != null && body.length != 0) {
            result.setBody(body);
        }

        ResultCode code;

        // 200, 201 and 207 count as success. 401 becomes TokenNotAccepted, which also makes
        // notifyListeners call onReset. Any other code, such as 403 or 500, becomes a failure.
        if (response.getStatusCode() == 200 || response.getStatusCode() == 201 || response.getStatusCode() == 207) {
            VWLog.debug(TAG, "Code 200");
            code = VWProfileSuccess;
        } else if (response.getStatusCode() == 401) {
            VWLog.debug(TAG, "Code 401 - Authorization Problem");
            code = VWProfileTokenNotAccepted;
        } else if (response.getStatusCode() == 302) {
            VWLog.debug(TAG, "Code 302 - Token not accepted");
            result.setRequest(ResultCode.VWProfileRedirect);
            String redirectHeader = HeaderBuilder.extractLocation(response.getHeaders());
            if (redirectHeader != null) {
                VWLog.debug(TAG, "Received redirect link");
                result.setContentType(redirectHeader);
            }
            return;
        } else {
            VWLog.debug(TAG, "Other code: " + response.getStatusCode() + " set as failure - Response Output: " + response.getMessage());
            code = ResultCode.VWProfileFailure;
        }
        result.setRequest(code);
    }

    /**
     * Reads the stored ciphertext, decrypts it and deserializes the AppAuth state. A missing,
     * empty or malformed value leaves authState null, which every request method treats as having
     * no session.
     */
    private void restoreAuthState() {
        String prefState = prefs.getString("TOKEN_PREFERENCES_KEY");
        final String decryptedState = tokenStore.decrypt(prefState);

        if (decryptedState != null && decryptedState.length() > 0) {
            try {
                authState = net.openid.appauth.AuthState.jsonDeserialize(decryptedState);
                // Forces the first performActionWithFreshTokens after a restart to refresh,
                // instead of trusting an access token that may have expired while the app was not
                // running.
                authState.setNeedsTokenRefresh(true);
            } catch (JSONException e) {
                VWLog.debug(TAG, "could not restore auth state due to json exception");
                authState = null;
            }
        } else {
            VWLog.debug(TAG, "no saved auth state");
        }
    }

    /**
     * Creates the activity-bound service only while an activity is resumed, so it returns null in
     * the background. Once created, it is reused, even after that activity pauses, until
     * refreshToken disposes it.
     */
    private net.openid.appauth.AuthorizationService getAuthService() {
        if (authService == null && currentActivity != null)
            authService = new AuthorizationService(currentActivity, buildAppAuthConfig());
        return authService;
    }


    /**
     * Creates an AppAuth configuration whose connections use the HTTP client's SSL socket factory
     * for HTTPS.
     */
    private AppAuthConfiguration buildAppAuthConfig() {

        AppAuthConfiguration.Builder appAuthConfig = new AppAuthConfiguration.Builder().setConnectionBuilder(new HttpConnectionOpener() {

            @Override
            public HttpURLConnection openConnection(Uri uri) throws IOException {
                // The outer httpClient field is read each time a connection opens, so after
                // uploadStreams swaps the client, later AppAuth connections use the new SSL setup.
                URL url = new URL(uri.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Plain HTTP connections are returned unchanged; only HTTPS needs the socket
                // factory.
                if (urlConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) urlConnection)
                            .setSSLSocketFactory(httpClient.getSslConfig().getSslContext().getSocketFactory());
                }
                return urlConnection;
            }
        });

        return appAuthConfig.build();
    }

    /**
     * logoutAsync only queues its work, so this LOGIN failure usually reaches listeners before the
     * LOGOUT notification.
     */
    private void failLogin() {
        logoutAsync();

        // The result carries a null URL; it never goes through handleResponse, so no URL
        // comparison happens on it.
        ProfileResult response = new ProfileResult(null);
        response.setRequest(ResultCode.VWProfileFailure);

        notifyListeners(Operation.LOGIN, response);
    }

    /**
     * Queues a logout on the executor. With no logout URL, it only clears the session locally.
     * With a URL but no session, it reports MissingToken and returns before the local clean-up.
     * Otherwise it calls the end-session URL and then clears the session whatever the server
     * answered.
     */
    private void logoutAsync() {
        VWLog.debug(TAG, "Invoked logoutAsync");

        executor.execute(new Runnable() {

            @Override
            public void run() {

                String url = config.getLogoutUrl();

                final ProfileResult result = new ProfileResult(url);
                // An empty or missing logout URL skips the server call entirely and reports
                // success.
                if (url == null || url.isEmpty()) {
                    result.setRequest(ResultCode.VWProfileSuccess);
                } else {
                    final CountDownLatch latch = new CountDownLatch(1);
                    if (authState == null) {
                        VWLog.debug(TAG, "Auth not available, fail loginAsync");
                        prefs.putBoolean("LOGIN_STATE_KEY", false);
                        result.setRequest(VWProfileMissingToken);
                        // This early return skips the clean-up steps below, so session listeners
                        // are not called on this path.
                        notifyListeners(Operation.LOGOUT, result);
                        return;
                    } else {
                        authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
                            @Override
                            public void onResult(final String accessToken, final String idToken, net.openid.appauth.AuthorizationException ex) {
                                if (accessToken == null || ex != null) {
                                    VWLog.debug(TAG, "Token null or exception" + ex);
                                    result.setRequest(VWProfileMissingToken);
                                } else {
                                    persistAuthState();
                                    // Uses the OpenID Connect end-session parameter name
                                    // id_token_hint, unlike the id-token parameter that the login
                                    // and profile calls use.
                                    final String url = Uri.parse(config.getLogoutUrl()).buildUpon().appendQueryParameter("id_token_hint", idToken).build().toString();
                                    HttpResult responseObject = httpClient.get(url, HeaderBuilder.lowercaseAuthHeaders(accessToken, getClientId(), getUserId()), 50000, false, false);

                                    handleResponse(result, responseObject);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // The local session is dropped even when the server call failed or the token could
                // not be refreshed. Storing null through persistAuthState removes the saved
                // tokens, and session listeners run before LOGOUT listeners.
                authState = null;
                persistAuthState();
                prefs.putBoolean("LOGIN_STATE_KEY", false);
                notifySessionListeners();
                notifyListeners(Operation.LOGOUT, result);
            }
        });
    }

    @Override
    public String getSetting(String vin) {
        final String url = config.getSettingUrl().replace("{vin}", vin);
        VWLog.debug(TAG, "Invoked getSettingsSync with URL: " + url);
        final ProfileResult result = new ProfileResult(url);

        if (authState == null) {
            VWLog.debug(TAG, "Token not available, fail RestRequest");
            result.setRequest(VWProfileMissingToken);
            notifyListeners(Operation.REST_REQUEST, result);
            return null;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
            @Override
            protected void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                if (!handleAuthError(ex) && accessToken != null && ex == null) {
                    persistAuthState();
                    HttpResult response = httpClient.get(url, HeaderBuilder.authHeaders(accessToken, getClientId(), getUserId()), 50000, false, false);
                    handleResponse(result, response);
                } else {
                    VWLog.debug(TAG, "Token null or exception" + ex);
                    result.setRequest(VWProfileMissingToken);
                    notifyListeners(Operation.REST_REQUEST, result);
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Thread.currentThread().interrupt();
        }

        return result.getStatusMessage();
    }

    @Override
    public ProfileResult createSessionRequest(String verificationCode, String tokenUrl) {
        ProfileResult response = new ProfileResult(config.getSessionUrl());

        HttpResult responseObject = httpClient.get(config.getSessionUrl(), tokenUrl, HeaderBuilder.secretHeaders(verificationCode, config.getLanguage()), 50000, false, true);

        handleResponse(response, responseObject);
        return response;
    }

    @Override
    public void clearSession() {
        VWLog.debug(TAG, "Invoked loginAsync");
        authState = null;
        persistAuthState();
        startLogin();
    }

    /**
     * logout only queues work, so listeners receive this auth-error notification before the LOGOUT
     * result arrives.
     */
    public void onAuthError(net.openid.appauth.AuthorizationException ex) {
        logout();
        notifyAuthError(ex);
    }

    @Override
    public synchronized void unregisterCallback(Action listener) {
        if (listener == null)
            return;
        if (sessionListeners.contains(listener)) {
            sessionListeners.remove(listener);
        }
    }

    @Override
    public synchronized void unregisterObserver(EventListener profileListener) {
        VWLog.debug(TAG, "Unregistered listener");
        if (profileListeners.contains(profileListener)) {
            profileListeners.remove(profileListener);
        }
    }

    @Override
    public ApiSession getSession() {
        return httpClient;
    }

    @Override
    public ProfileResult createDeleteRequest(String verificationCode) {
        ProfileResult response = new ProfileResult(config.getLoginProfileUrl());

        HttpResult responseObject = httpClient.get(config.getLoginProfileUrl(), HeaderBuilder.secretHeaders(verificationCode, config.getLanguage()), 50000, false, true);

        handleResponse(response, responseObject);
        return response;
    }

    @Override
    public void logout() {
        logoutAsync();
    }

    /**
     * Only a non-null exception whose type field equals 2 counts as a rejected token;
     * handleAuthError uses this to force a sign-out.
     */
    public boolean isTokenRejected(net.openid.appauth.AuthorizationException exception) {
        return exception != null && exception.type == 2;
    }

    /**
     * Serializes and encrypts the current AppAuth state; a null state writes null, which removes
     * the stored session so restoreAuthState finds nothing on the next start.
     */
    public void persistAuthState() {
        if (authState != null) {
            String encrypted = tokenStore.encrypt(authState.jsonSerializeString());
            prefs.putString("TOKEN_PREFERENCES_KEY", encrypted);
        } else {
            prefs.putString("TOKEN_PREFERENCES_KEY", null);
        }
    }

    @Override
    public void refreshToken() {
        if (authService != null) {
            try {
                authService.dispose();
            } catch (final IllegalArgumentException ex) {
                VWLog.error(TAG, "mFgAuthService.dispose()" + ex);
            }
            authService = null;
        }
    }

    /**
     * Created lazily on first use and then kept for the lifetime of this object.
     */
    public net.openid.appauth.AuthorizationService getRegistrationService() {
        if (registrationService == null) {
            registrationService = new AuthorizationService(application, buildAppAuthConfig());
        }
        return registrationService;
    }

    /**
     * Synchronized on this object, like registerCallback and unregisterCallback, so listeners
     * cannot be added or removed from another thread while it iterates.
     */
    protected synchronized void notifySessionListeners() {
        for (Action runnable : sessionListeners) {
            runnable.invoke();
        }
    }

    @Override
    public String getAccessToken() {
        if (authState != null) {
            final CountDownLatch latch = new CountDownLatch(1);

            authState.performActionWithFreshTokens(getRegistrationService(), new net.openid.appauth.AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                    // The callback only logs failures; handleAuthError is still called first and
                    // may start a logout as a side effect.
                    if (handleAuthError(ex) || accessToken == null || ex != null) {
                        VWLog.debug(TAG, "Token null or exception" + ex);
                    }
                    latch.countDown();
                }
            });

            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Thread.currentThread().interrupt();
                return null;
            }

            return authState.getAccessToken();
        } else
            return "";
    }

    @Override
    public ProfileResult getRefreshRequest() {

        VWLog.debug(TAG, "Invoked getProfileSync");
        final ProfileResult result = new ProfileResult(config.getProfileUrl());

        if (authState == null) {
            VWLog.debug(TAG, "Auth not available, fail get profile");
            result.setRequest(VWProfileMissingToken);
            notifyListeners(Operation.GET_PROFILE, result);
            return result;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
            @Override
            protected void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                if (handleAuthError(ex) || accessToken == null || ex != null) {
                    VWLog.debug(TAG, "Token null or exception" + ex);
                    result.setRequest(VWProfileMissingToken);
                    notifyListeners(Operation.GET_PROFILE, result);
                } else {
                    persistAuthState();
                    // The id token goes in as a query parameter, but the result keeps the bare
                    // profile URL, so handleResponse parses the reply as a profile.
                    String url = Uri.parse(config.getProfileUrl()).buildUpon().appendQueryParameter("id-token", idToken).toString();
                    HttpResult responseObject = httpClient.get(url, HeaderBuilder.authHeaders(accessToken, getClientId(), getUserId()), 50000, false, false);
                    handleResponse(result, responseObject);
                }
                latch.countDown();
            }
        });

        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Thread.currentThread().interrupt();
        }

        // A reply that parsed into no profile counts as a failure even with HTTP 200. For example,
        // a 200 whose body VwProfileJson.parse rejects ends as VWProfileFailure, and no success
        // notification follows.
        if (result.getError() == null) {
            result.setRequest(ResultCode.VWProfileFailure);
        }

        // The notification runs on a new thread, so it may arrive after this method has returned,
        // and also after startLogin has used the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (result.getRequest() == VWProfileSuccess) {
                    prefs.putBoolean("LOGIN_STATE_KEY", true);
                    notifySessionListeners();
                    notifyListeners(Operation.GET_PROFILE, result);
                }
            }
        }).start();


        return result;
    }

    @Override
    public void clearCache() {
        logoutAsync();
    }

    @Override
    public boolean hasFeature(String feature) {
        return authState != null && authState.getScope() != null && authState.getScope().contains(feature);
    }

    @Override
    public android.support.v4.util.Pair<Boolean, String> getStatusPair() {
        VWLog.debug(TAG, "BlackListed: Invoked isAppVersionBlacklistedAsync");

        final ProfileResult result = new ProfileResult(config.getBlacklistUrl());

        HttpResult response = httpClient.get(config.getBlacklistUrl(), HeaderBuilder.headersWithLanguage(getClientId(), getUserId()), 50000, false, false);

        handleResponse(result, response);

        boolean blacklisted = response.getStatusCode() == 403;

        String message = result.getStatusMessage();

        return android.support.v4.util.Pair.create(blacklisted, message);
    }

    @Override
    public String reverseGeocode(double latitude, double longitude) {
        String query = "latitude=" + latitude + "&longitude=" + longitude + "&distance=" + DISTANCE + "&distanceUnit=km&maxNumberOfResults=" + MAX_RESULTS;
        return requestWithBearer("dealer/search/aggregated/location?" + query);
    }

    @Override
    public String getIdString(long id) {
        return requestWithBearer("dealer/dss/get-all-from/" + id);
    }

    @Override
    public String buildUrl(String vin, final String connection) {
        final String url = config.getSettingUrl().replace("{vin}", vin);

        VWLog.debug(TAG, "Invoked createOrUpdateSettingsSync with URL: " + url);

        final ProfileResult result = new ProfileResult(url);

        if (authState == null) {
            VWLog.debug(TAG, "Token not available, fail RestRequest");
            result.setRequest(VWProfileMissingToken);
            notifyListeners(Operation.REST_REQUEST, result);
            return null;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
            @Override
            protected void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                if (!handleAuthError(ex) && accessToken != null && ex == null) {
                    persistAuthState();
                    HttpResult responseObject = httpClient.put(url, connection, HeaderBuilder.jsonHeaders(accessToken, connection, getClientId(), getUserId()), 50000, false, false);
                    handleResponse(result, responseObject);
                } else {
                    VWLog.debug(TAG, "Token null or exception" + ex);
                    result.setRequest(VWProfileMissingToken);
                }
                notifyListeners(Operation.REST_REQUEST, result);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Thread.currentThread().interrupt();
        }

        return result.getStatusMessage();
    }

    @Override
    public ProfileResult createUploadRequest(final String url, final String method, final File object, final List<Pair<String, ?>> elementSet, final boolean authByToken) {

        VWLog.debug(TAG, "Invoked doSyncRestMultipartRequestOnMobilityPlatform with URL: " + url);
        final ProfileResult result = new ProfileResult(url);

        final CountDownLatch latch = new CountDownLatch(1);

        if (authState == null) {
            VWLog.debug(TAG, "AuthState not available, fail SyncRestRequest");
            result.setRequest(VWProfileMissingToken);
            return result;
        }

        authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
            @Override
            public void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                if (handleAuthError(ex) || accessToken == null || ex != null) {
                    VWLog.debug(TAG, "Token null or exception" + ex);
                    result.setRequest(ResultCode.VWProfileMissingToken);
                } else {
                    persistAuthState();
                    Map<String, String> headers = authByToken ?
                            HeaderBuilder.bearerHeadersNoAccept(accessToken, getClientId(), getUserId()) :
                            HeaderBuilder.jsonHeaders(accessToken, object.toString(), getClientId(), getUserId());
                    HttpResult responseObject = httpClient.upload(url, object, elementSet, headers, method, false);
                    handleResponse(result, responseObject);
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Thread.currentThread().interrupt();
        }

        return result;
    }


    @Override
    public ProfileResult createRequest(final String url, final String method, final String body) {
        return createRequestWithFlag(url, method, body, false);
    }

    @Override
    public ProfileResult createRequestWithFlag(final String url, final String method, final String body, final boolean authByToken) {

        VWLog.debug(TAG, "Invoked doSyncRestMultipartRequestOnMobilityPlatform with URL: " + url);
        final ProfileResult result = new ProfileResult(url);

        if (authState == null) {
            VWLog.debug(TAG, "AuthState not available, fail SyncRestRequest");
            result.setRequest(VWProfileMissingToken);
            return result;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        net.openid.appauth.AuthorizationService service = getRegistrationService();
        // A null service makes the result a plain failure without contacting the server.
        if (service != null) {
            authState.performActionWithFreshTokens(service, new TokenCallback() {
                @Override
                public void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                    if (handleAuthError(ex) || accessToken == null || ex != null) {
                        VWLog.debug(TAG, "Token null or exception" + ex);
                        result.setRequest(VWProfileMissingToken);
                    } else {
                        persistAuthState();

                        HttpResult responseObject;

                        if (authByToken) {
                            String url1 = Uri.parse(url).buildUpon().appendQueryParameter("id-token", idToken).toString();
                            responseObject = httpClient.post(method, url1, HeaderBuilder.jsonHeaders(accessToken, body, getClientId(), getUserId()), body, 50000, false, true);
                        } else {
                            responseObject = httpClient.post(method, url, HeaderBuilder.jsonHeaders(accessToken, body, getClientId(), getUserId()), body, 50000, false, true);
                        }
                        handleResponse(result, responseObject);
                    }
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Thread.currentThread().interrupt();
            }

        } else {
            VWLog.error(TAG, "Auth Svc is null");
            result.setRequest(VWProfileFailure);
        }

        return result;
    }

    @Override
    public void startActivityForResult(Context context, Intent intent, int requestCode) {
        VWLog.debug(TAG, "startAuthentication");

        Uri authUri = Uri.parse(config.getTitle());
        Uri tokenUri = Uri.parse(config.getLabel());
        Uri redirectUri = Uri.parse(config.getDescription());

        VWLog.debug(TAG, "AuthorizationEndpoint: " + authUri);
        VWLog.debug(TAG, "tokenEndpoint: " + tokenUri);
        VWLog.debug(TAG, "Redirect_Uri: " + redirectUri);

        // Replaces the cached configuration, so later calls to getAuthConfiguration in
        // handleIntent use these endpoints.
        authConfig = new AuthorizationServiceConfiguration(authUri, tokenUri, null);

        net.openid.appauth.AuthorizationRequest.Builder builder =
                new net.openid.appauth.AuthorizationRequest.Builder(authConfig, config.getClientId(), "code", redirectUri);

        // Fall back to the default scopes when the configuration has none
        builder.setScope(config.getScope() == null ? "openid profile address email phone" : config.getScope());
        builder.setPrompt("login");
        builder.setCodeVerifier(net.openid.appauth.CodeVerifierUtil.generateRandomCodeVerifier());

        net.openid.appauth.AuthorizationRequest request = builder.build();
        net.openid.appauth.AuthorizationService service = getAuthService();
        // Without a resumed activity nothing is started and no listener is told.
        if (service != null) {
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so only the latest login attempt receives the reply.
            service.performAuthorizationRequest(request, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

    @Override
    public void showNotification(Context context, Intent successIntent, Intent failureIntent, int requestCode, String feature) {
        if (authState != null && authState.getScope() != null && !authState.getScope().contains(feature)) {

            if (authState.getAuthorizationServiceConfiguration() == null)
                return;

            // These extras make handleIntent treat the reply as a consent flow and report it as
            // CONSENT instead of running startLogin.
            successIntent.putExtra("AUTHORIZATION_IS_LOGIN", false);
            successIntent.putExtra("AUTHORIZATION_FEATURE", feature);
            if (failureIntent != null)
                failureIntent.putExtra("AUTHORIZATION_IS_LOGIN", false);

            net.openid.appauth.AuthorizationRequest.Builder b =
                    new net.openid.appauth.AuthorizationRequest.Builder(
                            authState.getAuthorizationServiceConfiguration(),
                            config.getClientId(),
                            "code",
                            Uri.parse(config.getDescription())
                    );

            b.setScope(authState.getScope() + " " + feature);
            b.setCodeVerifier(net.openid.appauth.CodeVerifierUtil.generateRandomCodeVerifier());
            // No prompt is sent, so a still-valid provider session can grant the added scope
            // without a fresh login.
            b.setPrompt(null);

            net.openid.appauth.AuthorizationService authorizationService = getAuthService();
            if (authorizationService == null)
                return;

            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = authorizationService
                    .createCustomTabsIntentBuilder(new Uri[0])
                    .build();

            // Request codes come from each intent's hashCode, and FLAG_ONE_SHOT lets each pending
            // intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, successIntent.hashCode(), successIntent, PendingIntent.FLAG_ONE_SHOT);
            PendingIntent failurePendingIntent = failureIntent != null
                    ? PendingIntent.getActivity(context, failureIntent.hashCode(), failureIntent, PendingIntent.FLAG_ONE_SHOT)
                    : null;


            authorizationService.performAuthorizationRequest(b.build(), pendingIntent, failurePendingIntent, customTabsIntent);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        VWLog.debug(TAG, "resumeAuthentication");

        net.openid.appauth.AuthorizationResponse rsp = net.openid.appauth.AuthorizationResponse.fromIntent(intent);
        net.openid.appauth.AuthorizationException ex = net.openid.appauth.AuthorizationException.fromIntent(intent);
        final ProfileResult response = new ProfileResult("");

        final boolean cancelled = intent.getBooleanExtra("AUTHORIZATION_CANCEL", false);
        final boolean isLogin = intent.getBooleanExtra("AUTHORIZATION_IS_LOGIN", true);
        final String feature = intent.getStringExtra("AUTHORIZATION_FEATURE");

        if (!cancelled) {
            // The previous session, including its granted scope, is discarded here, in consent
            // flows too; the scope after the exchange comes only from the new token response.
            authState = new net.openid.appauth.AuthState(getAuthConfiguration());

            if (rsp != null || ex != null) {
                if (authState == null) { // Should not happen
                    failLogin();
                    return;
                }
                authState.update(rsp, ex);
            }
        }

        if (rsp != null && rsp.authorizationCode != null) {

            // Without a resumed activity the code is not exchanged and no listener is notified.
            if (getAuthService() == null)
                return;

            getAuthService().performTokenRequest(rsp.createTokenExchangeRequest(), new net.openid.appauth.AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(net.openid.appauth.TokenResponse tokenResponse, net.openid.appauth.AuthorizationException ex) {
                    if (authState != null) {
                        authState.update(tokenResponse, ex);

                        if (authState.isAuthorized()) {
                            // The new tokens are saved before startLogin or hasFeature read them.
                            persistAuthState();
                            if (isLogin) {
                                startLogin();
                            } else {
                                // Consent is judged by whether the granted scope now contains the
                                // requested feature.
                                response.setRequest(feature != null && hasFeature(feature) ? ResultCode.VWProfileSuccess : VWProfileFailure);
                                notifyListeners(Operation.CONSENT, response);
                            }
                            return;
                        } else {
                            VWLog.debug(TAG, "resumeAuthentication fail Not authorized");
                            // A failed consent exchange falls through without any notification;
                            // only login flows report a failure here.
                            if (isLogin) {
                                failLogin();
                            }
                        }
                    } else {
                        failLogin();
                    }
                }
            });
        } else {
            // For example, a cancelled login has isLogin true and no code, so it skips this branch
            // and reaches failLogin, which signs out and reports a LOGIN failure.
            if (cancelled && !isLogin) {
                VWLog.debug(TAG, "Authentication canceled");
                response.setRequest(VWProfileFailure);
                notifyListeners(Operation.CONSENT, response);
                return;
            }
            VWLog.debug(TAG, ex != null ? "resumeAuthentication fail EX:" + ex : "resumeAuthentication fail RSP:" + rsp);
            failLogin();
        }
    }

    @Override
    public void storeToken(String vin) {
        final String url = config.getCarportUrl().replace("{vin}", vin);

        VWLog.debug(TAG, "Invoked getCarportDataAsync with URL: " + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {

                final ProfileResult result = new ProfileResult(url);

                if (authState == null) {
                    VWLog.debug(TAG, "Auth not available, fail CarportDataAsync");
                    result.setRequest(VWProfileMissingToken);
                    notifyListeners(Operation.CARPORT, result);
                    return;
                }

                authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
                    @Override
                    public void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                        if (handleAuthError(ex) || accessToken == null || ex != null) {
                            VWLog.debug(TAG, "Token null or exception" + ex);
                            result.setRequest(VWProfileMissingToken);
                        } else {
                            persistAuthState();
                            HttpResult responseObject = httpClient.get(url, HeaderBuilder.authHeaders(accessToken, getClientId(), getUserId()), 50000, false, false);
                            handleResponse(result, responseObject);
                        }
                        notifyListeners(Operation.CARPORT, result);
                    }

                });
            }
        });
    }

    @Override
    public void uploadStreams(AbstractConfiguration config, List<InputStream> profilesInputStream) {
        this.config = config;
        this.httpClient = new ApiSession(profilesInputStream);
    }

    @Override
    public void notifyCallback(UserProfile model, String contentType) {
        VWLog.debug(TAG, "Invoked changeProfileAsync");
        String profileJson = VwProfileJson.toJson(model, contentType);
        changeProfile(profileJson);
    }

    @Override
    public synchronized void registerCallback(Action listener) {
        if (listener == null)
            return;
        if (sessionListeners.contains(listener)) {
            return;
        }
        sessionListeners.add(listener);
    }

    /**
     * Delivers one result to a copy of the listener list, calling the method that matches the
     * operation on the calling thread. Whatever the operation, a TokenNotAccepted result, as
     * mapped from HTTP 401, also triggers onReset on each listener.
     */
    protected synchronized void notifyListeners(Operation operation, ProfileResult response) {
        EventListener[] listeners = profileListeners.toArray(new EventListener[profileListeners.size()]);

        for (EventListener listener : listeners) {
            switch (operation) {
                case LOGIN:
                    VWLog.debug(TAG, "listener : " + listener + " onLoginReady : " + (response == null ? "null" : response.toString()));
                    listener.onUpdate(response);
                    break;
                case LOGOUT:
                    listener.onUpdateWithFlag(response, false);
                    break;
                case GET_PROFILE:
                    listener.onGetProfileResult(response);
                    break;
                case CHANGE_PROFILE:
                    listener.onChangeProfileResult(response);
                    break;
                case DELETE_PROFILE:
                    listener.onDeleteProfileResult(response);
                    break;
                case REST_REQUEST:
                    listener.onRefresh(response);
                    break;
                case CARPORT:
                    listener.onCarportResult(response);
                    break;
                case CONSENT:
                    listener.onConsentResult(response);
                    break;
            }
            if (response != null && response.getRequest() == ResultCode.VWProfileTokenNotAccepted) {
                listener.onReset(response);
            }
        }
    }

    @Override
    public synchronized void registerObserver(EventListener profileListener) {
        VWLog.debug(TAG, "Registered new listener");
        if (!profileListeners.contains(profileListener)) {
            profileListeners.add(profileListener);
        }
    }

    @Override
    public boolean isConnected() {
        return prefs.getBoolean("LOGIN_STATE_KEY");
    }

    /**
     * Returns true, after starting a logout and an auth-error notification, when there is no
     * usable refresh token or the exception marks a rejected token. Callers treat true as failure.
     * For example, a session with an empty refresh token fails and signs out on every call, even
     * when the exception is null.
     */
    public boolean handleAuthError(net.openid.appauth.AuthorizationException ex) {
        if (isAuthStateEmpty()) {
            onAuthError(ex);
            return true;
        } else if (ex != null && isTokenRejected(ex)) {
            onAuthError(ex);
            return true;
        }
        return false;
    }

    @Override
    public String getUserId() {
        return config.getLanguage();
    }

    /**
     * handleResponse compares result URLs against this value to choose the legacy login parser.
     */
    public String getLoginUrl() {
        return config.getLoginUrl();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the reference only if the paused activity is the tracked one, so a late pause
        // from an older activity cannot wipe out a newer resumed one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void resetState() {
        VWLog.debug(TAG, "Invoked getProfileAsync");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ProfileResult result = new ProfileResult(config.getProfileUrl());

                if (authState == null) {
                    VWLog.debug(TAG, "Auth not available, fail get profile");
                    result.setRequest(VWProfileMissingToken);
                    notifyListeners(Operation.GET_PROFILE, result);
                    return;
                }

                authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {
                    @Override
                    protected void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                        if (handleAuthError(ex) || accessToken == null || ex != null) {
                            VWLog.debug(TAG, "Token null or exception" + ex);
                            result.setRequest(VWProfileMissingToken);
                            notifyListeners(Operation.GET_PROFILE, result);
                            logout();
                        } else {
                            persistAuthState();
                            final String url = Uri.parse(config.getProfileUrl()).buildUpon().appendQueryParameter("id-token", idToken).toString();
                            final HttpResult response = httpClient.get(url, HeaderBuilder.authHeaders(accessToken, getClientId(), getUserId()), 30000, false, false);
                            handleResponse(result, response);
                            notifyListeners(Operation.GET_PROFILE, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asynchronous PUT of the given profile JSON. A missing session also clears the login flag,
     * and empty data is rejected as InvalidInput before any token refresh. Each outcome is
     * delivered as CHANGE_PROFILE, with the reply parsed as a profile because the result uses the
     * profile URL.
     */
    public void changeProfile(final String data) {
        VWLog.debug(TAG, "Invoked changeProfileAsync");
        executor.execute(new Runnable() {

            @Override
            public void run() {

                final ProfileResult result = new ProfileResult(config.getProfileUrl());

                if (authState == null) {
                    VWLog.debug(TAG, "Auth not available, fail change profile");
                    prefs.putBoolean("LOGIN_STATE_KEY", false);
                    result.setRequest(VWProfileMissingToken);
                    notifyListeners(Operation.CHANGE_PROFILE, result);
                    return;
                }

                if (data == null || data.length() == 0) {
                    VWLog.debug(TAG, "Invalid new Profile data input");
                    result.setRequest(VWProfileInvalidInput);
                    notifyListeners(Operation.CHANGE_PROFILE, result);
                    return;
                }

                authState.performActionWithFreshTokens(getRegistrationService(), new TokenCallback() {

                    @Override
                    public void onResult(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                        if (handleAuthError(ex) || accessToken == null || ex != null) {
                            VWLog.debug(TAG, "Token null or exception" + ex);
                            result.setRequest(VWProfileMissingToken);
                        } else {
                            persistAuthState();
                            HttpResult responseObject = httpClient.put(config.getProfileUrl(), data, HeaderBuilder.postHeaders(accessToken, data, getClientId(), getUserId()), 50000, false, false);
                            handleResponse(result, responseObject);
                        }
                        notifyListeners(Operation.CHANGE_PROFILE, result);
                    }
                });
            }
        });
    }

    /**
     * Returns config.getAppId(), which goes into request headers; the OAuth requests use
     * config.getClientId() instead.
     */
    public String getClientId() {
        return config.getAppId();
    }

    /**
     * Returns the profile URL; handleResponse compares result URLs against it to choose the
     * profile parser.
     */
    public String getProfileScope() {
        return config.getProfileUrl();
    }

    /**
     * A session counts as empty when its refresh token is null or empty, even if an access token
     * is still present.
     */
    public boolean isAuthStateEmpty() {
        return authState == null || authState.getRefreshToken() == null
                || authState.getRefreshToken().isEmpty();
    }

    @Override
    public void onSessionExpired() {
        authState = null;
        persistAuthState();
        ProfileResult result = new ProfileResult(config.getLogoutUrl());
        result.setRequest(ResultCode.VWProfileTokenNotAccepted);
        prefs.putBoolean("LOGIN_STATE_KEY", false);
        notifySessionListeners();
        notifyListeners(Operation.LOGOUT, result);
    }
}
