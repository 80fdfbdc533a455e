/*
 * Sends the app's requests to the mobility backend and keeps the signed-in user's profile. Each
 * request method gives execute a factory that builds a Retrofit call from an access token. execute
 * has AuthManager refresh the tokens, blocks for up to 60 seconds on a latch, and returns the
 * ApiResponse it got or an error response. initialize must run before any request; the constructor
 * calls it, and it builds one OkHttpClient and one Retrofit from which every service interface is
 * created. Profile loads cache the last successful profile and pass each response first to the
 * profile observers, then to the ConsentListeners. Async variants run on a cached thread pool, and
 * some of them post their callbacks to the main looper.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import de.daldazo.avacar.backend_integration.configuration.AbstractConfiguration;
import de.daldazo.dmplib.model.marketing.MarketingAgreement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * The app's backend client (AvaCarApp's service manager): the profile client of ProfileManager
 * plus the mobility platform's Retrofit services (VehicleApi, UserProfileApi, consents, marketing
 * consent, product routing, backup uploads). Requests run with a fresh access token of the
 * sign-in state (AuthManager); the base URL comes from the stage configuration.
 */
public class MobilityApiClient extends ProfileManager implements BackendApi {
    static final String TAG = "MobilityApiClient";
    /**
     * Code of the error response execute returns when no response arrived, either because the
     * 60-second wait ran out or because the waiting thread was interrupted.
     */
    static final int EXCEPTION_ERROR_CODE = -1;
    /**
     * Sent with every profile read and profile update as the app version argument of the
     * UserProfileApi calls.
     */
    private static final int APP_VERSION_CODE = 2013673427;
    /**
     * Media type of the request bodies that json() builds for the JSON payloads sent through the
     * Retrofit services.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Receives the response of a backend call.
     */
    public interface ResultCallback {
        /**
         * deliverResult calls this once with the response exactly as it arrived, whatever its
         * status code.
         */
        void onResult(ApiResponse<?> response);
    }

    /**
     * Tells whether a token error means the sign-in is no longer valid.
     */
    public interface AuthErrorChecker {
        /**
         * Returns true when the exception ends the sign-in. The constructor's implementation also
         * clears the AuthManager state through handleAuthException.
         */
        boolean isAuthError(Exception ex);
    }

    /**
     * Holds the sign-in and token state. Every login check, token refresh, consent check and
     * logout in this class goes through it.
     */
    private final AuthManager dataStore;
    private final AuthErrorChecker authErrorChecker;
    /**
     * Grows as needed, because each task blocks in execute until its response comes. Several slow
     * requests at once therefore occupy several threads rather than queueing behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Vector, so adds and removes are synchronised. Delivery loops copy it to an array first, so a
     * listener that removes itself while being notified does not disturb the loop.
     */
    private final Vector<ConsentListener> listeners = new Vector<>();
    /**
     * Unlike listeners, duplicates are not filtered out, so an observer added twice gets each
     * profile response twice.
     */
    private final Vector<Function1<? super ApiResponse<UserProfile>, Unit>> profileObservers = new Vector<>();
    private final Gson gson = new Gson();
    private Context context;
    private AbstractConfiguration configuration;
    private ClientConfiguration clientConfiguration;
    private VehicleApi vehicleApi;
    private VehicleServiceApi vehicleServiceApi;
    private UserProfileApi profileApi;
    private MarketingConsentApi marketingApi;
    private ConsentApi docsConsentService;
    private ProductRoutingApi productRoutingApi;
    private UserSessionApi userSessionApi;
    private AuthenticationHandler authenticationHandler;
    private BackupRestoreService backupRestoreService;
    /**
     * Written by loadProfile on pool threads and read through getProfileHelper from any thread;
     * volatile makes each new value visible to those readers.
     */
    private volatile UserProfile profile;
    /**
     * Set only at the end of initialize, after every service field has been assigned.
     */
    private boolean initialized;

    public MobilityApiClient(Application application, AssetManager assets, AuthManager dataStore,
                             AbstractConfiguration configuration, List<String> certificates) {
        // The superclass gets its own freshly opened certificate streams. initialize opens the
        // same assets again below, so each side reads separate streams.
        super(application, configuration, openCertificates(assets, certificates));
        this.context = application;
        this.dataStore = dataStore;
        // The lambda reads authenticationHandler each time it runs, so a handler set later with
        // setAuthenticationHandler is used as well.
        this.authErrorChecker = ex -> {
            boolean authError = dataStore.handleAuthException(ex);
            // the registered handler shows the sign-in problem to the user
            if (authError && authenticationHandler != null && ex instanceof net.openid.appauth.AuthorizationException) {
                authenticationHandler.onSoftDeauthentication((net.openid.appauth.AuthorizationException) ex);
            }
            return authError;
        };
        // Runs last, so the Retrofit services exist and isInitialized reports true as soon as the
        // constructor returns.
        initialize(configuration, assets, certificates);
    }

    /**
     * Opens each name from the asset folder cert/. A name that fails to open is logged and left
     * out, so the list can be shorter than the names given, and it is empty for an empty name
     * list. The streams are handed on open, and the receiver owns them.
     */
    private static List<InputStream> openCertificates(AssetManager assets, List<String> certificates) {
        List<InputStream> streams = new ArrayList<>();
        for (String name : certificates) {
            try {
                streams.add(assets.open("cert/" + name));
            } catch (IOException e) {
                // a folder below cert/ or an unreadable file is no certificate
                VwcLogger.debug(TAG, "No certificate " + name);
            }
        }
        return streams;
    }

    /**
     * Carries no body and no error body, so callers that check isSuccessful or read body() see a
     * failure with a null body.
     */
    static ApiResponse<?> createErrorResponse(int code, String message) {
        return new ApiResponse<>(code, message, null, null);
    }

    @Override
    public void initialize(AbstractConfiguration configuration, AssetManager assets, List<String> certificates) {
        this.configuration = configuration;
        // The certificates go to the superclass first, and the session's SSL configuration is read
        // only after that.
        uploadStreams(configuration, openCertificates(assets, certificates));
        ApiSession.SslConfig ssl = getSession().getSslConfig();
        // The client uses the session's socket factory together with its trust manager, and it
        // adds a User-Agent interceptor, built from the support URL, to every request made through
        // these services.
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(ssl.getSslContext().getSocketFactory(), ssl.getTrustManager())
                .addInterceptor(new UserAgentInterceptor(configuration.getSupportUrl()))
                .build();
        // ApiCallAdapterFactory lets service methods return the ApiCall objects that execute's
        // factories produce. The converter uses the same Gson instance as the manual toJson and
        // fromJson calls below, so both paths map fields the same way.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(configuration.getBaseUrl())
                .client(client)
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        vehicleApi = retrofit.create(VehicleApi.class);
        vehicleServiceApi = retrofit.create(VehicleServiceApi.class);
        profileApi = retrofit.create(UserProfileApi.class);
        marketingApi = retrofit.create(MarketingConsentApi.class);
        docsConsentService = retrofit.create(ConsentApi.class);
        productRoutingApi = retrofit.create(ProductRoutingApi.class);
        userSessionApi = retrofit.create(UserSessionApi.class);
        backupRestoreService = retrofit.create(BackupRestoreService.class);
        // Wraps the stage configuration together with the same SSL context the HTTP client uses;
        // getConfiguration returns it.
        clientConfiguration = new ClientConfiguration(configuration, ssl.getSslContext());
        initialized = true;
    }

    // ---- token handling, used by the call helpers of MobilityApiClient.kt

    public AuthErrorChecker getAuthErrorChecker() {
        return authErrorChecker;
    }

    public ConsentApi getDocsConsentService() {
        return docsConsentService;
    }

    public BackupRestoreService getBackupRestoreService() {
        return backupRestoreService;
    }

    /**
     * A 401 is only logged, and only when the call needed a token. The response goes on to the
     * callback unchanged in every case.
     */
    void deliverResult(ResultCallback callback, ApiResponse<?> response, boolean requireToken) {
        if (requireToken && response.code() == 401) {
            VwcLogger.debug(TAG, "Token not accepted");
        }
        callback.onResult(response);
    }

    /**
     * Runs the call built from a fresh access token and waits for its response. Without a
     * sign-in, a call that needs the token is answered with 401 at once.
     */
    @SuppressWarnings("unchecked")
    private <T> ApiResponse<T> execute(boolean requireToken, Function1<? super String, ? extends ApiCall<?>> callFactory) {
        if (requireToken && !dataStore.isAuthorized()) {
            return (ApiResponse<T>) createErrorResponse(401, "not signed in");
        }
        // One-element array through which the token action hands the response back to this thread;
        // it is read after the latch is released.
        ApiResponse<?>[] holder = new ApiResponse<?>[1];
        CountDownLatch latch = new CountDownLatch(1);
        SyncCallTokenAction action = new SyncCallTokenAction(requireToken, this, null, (Function1) callFactory, holder, latch);
        // Reaching the else branch means requireToken is false and nobody is signed in, because
        // the check above has already answered the other no-sign-in case. The action then runs at
        // once with no token.
        if (dataStore.isAuthorized()) {
            dataStore.refreshTokens(action);
        } else {
            action.onResult(null, null, null);
        }
        try {
            // The return value of await is ignored. If 60 seconds pass with nothing in holder[0],
            // the line below turns that into a -1 "no response" error. An interrupt is re-flagged
            // on the thread and leads to the same fallback.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return holder[0] != null ? (ApiResponse<T>) holder[0] : (ApiResponse<T>) createErrorResponse(EXCEPTION_ERROR_CODE, "no response");
    }

    /**
     * Runs the blocking execute on a pool thread and invokes the callback on that same thread, not
     * on the main thread.
     */
    private <T> void executeAsync(boolean requireToken, Function1<? super String, ? extends ApiCall<?>> callFactory,
                                  Function1<? super ApiResponse<T>, Unit> callback) {
        executor.execute(() -> callback.invoke(execute(requireToken, callFactory)));
    }

    private Map<String, String> headers(String token) {
        // Every service call gets the authorization headers from the current token plus the values
        // getLanguage and getClientInfo return.
        return HeaderBuilder.authHeaders(token, getLanguage(), getClientInfo());
    }

    private RequestBody json(String json) {
        // A null payload becomes an empty body, so for example postAccount(key, null) still sends
        // a request, with a zero-length JSON body.
        return RequestBody.create(json == null ? "" : json, JSON);
    }

    private static String body(ApiResponse<ResponseBody> response) {
        // Reads the response as text through HttpJsonParser; the String-returning fetch methods
        // hand this text straight to their callers.
        return HttpJsonParser.Companion.readBody(response);
    }

    private String url(String path) {
        // Plain concatenation with no separator added, so paths here are written without a leading
        // slash. A base ending in /api/ and the path support give /api/support.
        return configuration.getBaseUrl() + path;
    }

    // ---- client state

    @Override
    public void setContext(Context context) {
        // Replaces the application context taken in the constructor.
        this.context = context;
    }

    @Override
    public void initServices() {
        // Without a sign-in nothing loads. Otherwise the reload runs on the pool and notifies
        // observers and listeners from there.
        if (isLoggedIn()) {
            refreshProfile();
        }
    }

    @Override
    public ClientConfiguration getConfiguration() {
        return clientConfiguration;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isLoggedIn() {
        // isOnline, isSessionActive and isRegistered all return this same AuthManager
        // authorization state.
        return dataStore.isAuthorized();
    }

    @Override
    public boolean isOnline() {
        return isLoggedIn();
    }

    @Override
    public boolean isServiceReady() {
        // True only after initialize has run and while a user is signed in.
        return initialized && isLoggedIn();
    }

    @Override
    public boolean isFeatureEnabled(String feature) {
        // A feature counts as enabled exactly when AuthManager holds a consent under that name.
        return dataStore.hasConsent(feature);
    }

    @Override
    public boolean isSessionActive() {
        return isLoggedIn();
    }

    @Override
    public boolean isRegistered() {
        return isLoggedIn();
    }

    @Override
    public String getClientInfo() {
        return configuration.getSupportUrl();
    }

    @Override
    public String getLanguage() {
        return configuration.getGatewayUrl();
    }

    @Override
    public ApiSession getApiSession() {
        return getSession();
    }

    // ---- listeners

    @Override
    public void addListener(ConsentListener listener) {
        // Vector.contains compares with equals, so a listener equal to one already present is not
        // added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ConsentListener listener) {
        // Removing a listener that is not present does nothing.
        listeners.remove(listener);
    }

    @Override
    public void addProfileObserver(Function1<? super ApiResponse<UserProfile>, Unit> observer) {
        profileObservers.add(observer);
    }

    @Override
    public void setAuthenticationHandler(AuthenticationHandler handler) {
        // The new handler replaces the previous one, and passing null stops soft-deauthentication
        // notices.
        this.authenticationHandler = handler;
    }

    @Override
    public void registerActivity(Activity activity) {
        // The superclass hears of the resume first; after that the screen is added as a listener
        // if it is a ConsentListener.
        onActivityResumed(activity);
        listenWhileResumed(activity, true);
    }

    @Override
    public void unregisterActivity(Activity activity) {
        onActivityPaused(activity);
        listenWhileResumed(activity, false);
    }

    @Override
    public void fragmentResumed(Fragment fragment) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        onActivityResumed(fragment.requireActivity());
        listenWhileResumed(fragment, true);
    }

    @Override
    public void fragmentPaused(Fragment fragment) {
        onActivityPaused(fragment.requireActivity());
        listenWhileResumed(fragment, false);
    }

    /** A screen that registers between onResume and onPause and is a ConsentListener receives the profile meanwhile. */
    private void listenWhileResumed(Object screen, boolean resumed) {
        // Screens that are not ConsentListeners only have their resume or pause forwarded to the
        // superclass.
        if (screen instanceof ConsentListener) {
            if (resumed) {
                addListener((ConsentListener) screen);
            } else {
                removeListener((ConsentListener) screen);
            }
        }
    }

    /**
     * Tells the load's callbacks (addCallback) before the profile listeners: the profile screen's
     * callback may put in a new overlay, which the screen's listener then fills (the other way
     * round, the profile could go to the overlay that the new one then replaced, left empty).
     */
    private void notifyProfile(ApiResponse<UserProfile> response) {
        // Arrays copied from the Vectors, so observers or listeners added or removed during
        // delivery take effect from the next notification. Observers get failed responses too.
        for (Function1<? super ApiResponse<UserProfile>, Unit> observer : profileObservers.toArray(new Function1[0])) {
            observer.invoke(response);
        }
        for (ConsentListener listener : listeners.toArray(new ConsentListener[0])) {
            // A successful response goes to onResponse, and any other status code goes to
            // onCancel.
            if (response.isSuccessful()) {
                listener.onResponse(response);
            } else {
                listener.onCancel(response);
            }
        }
    }

    // ---- session and profile

    @Override
    public void logOut() {
        // Ends the session in the superclass, then clears the tokens, then drops the cached
        // profile, so getProfileHelper yields null afterwards.
        logout();
        dataStore.deauthenticate();
        profile = null;
    }

    @Override
    public void logOutForced() {
        // Same as logOut, except that the superclass is told through onSessionExpired rather than
        // logout.
        onSessionExpired();
        dataStore.deauthenticate();
        profile = null;
    }

    @Override
    public void refreshProfile() {
        // Unlike getUserProfile, this notifies on the pool thread and passes failed loads on as
        // well.
        executor.execute(() -> notifyProfile(loadProfile()));
    }

    /**
     * The synchronous read (TokenActivity's at sign-in): as the profile client's own read, it tells
     * the profile listeners of a loaded profile, after the caller's step (at sign-in, once the
     * status listeners have the user registered).
     */
    @Override
    public ApiResponse<UserProfile> getUserProfile() {
        ApiResponse<UserProfile> response = loadProfile();
        // A failed read notifies nobody; the caller alone gets the error response.
        if (response.isSuccessful()) {
            onMainThread(() -> notifyProfile(response));
        }
        return response;
    }

    /**
     * The cache changes only on success, so a failed load leaves the previous profile in place.
     */
    private ApiResponse<UserProfile> loadProfile() {
        ApiResponse<UserProfile> response = execute(true, token -> profileApi.getUserProfile(token,
                configuration.getTenantCode(), configuration.getApiVersion(), APP_VERSION_CODE, headers(token)));
        if (response.isSuccessful()) {
            profile = response.body();
        }
        return response;
    }

    @Override
    public void requestProfile(ConsentListener listener) {
        // Only the listener passed in is told, not the registered listeners, although a successful
        // load still refreshes the cached profile.
        executor.execute(() -> {
            ApiResponse<UserProfile> response = loadProfile();
            if (response.isSuccessful()) {
                listener.onResponse(response);
            } else {
                listener.onCancel(response);
            }
        });
    }

    @Override
    public void loadUserProfile(Function1<? super ApiResponse<UserProfile>, Unit> callback) {
        executor.execute(() -> callback.invoke(loadProfile()));
    }

    @Override
    public ProfileHolder getProfileHelper() {
        // The holder reads the field on each call, so it reflects later loads and the null set by
        // logout.
        return () -> profile;
    }

    @Override
    public void updateProfile(UserProfile profile) {
        updateProfile(profile, null);
    }

    @Override
    public void updateProfile(UserProfile profile, String profileId) {
        // The id is set on the caller's own object before the upload.
        if (profileId != null) {
            profile.setProfileId(profileId);
        }
        executor.execute(() -> {
            ApiResponse<ResponseBody> response = execute(true, token -> profileApi.updateUserProfile(profile,
                    configuration.getTenantCode(), configuration.getApiVersion(), APP_VERSION_CODE, headers(token)));
            // On success the profile is read again and everyone is notified. On failure only the
            // registered listeners get onFailure, and the profile observers hear nothing.
            if (response.isSuccessful()) {
                notifyProfile(loadProfile());
            } else {
                for (ConsentListener listener : listeners.toArray(new ConsentListener[0])) {
                    listener.onFailure(response);
                }
            }
        });
    }

    @Override
    public ApiResponse<WarningLights> fetchData(String scopes) {
        // Makes no network call. The scopes are split on single spaces and empty pieces are
        // skipped. For "a  b" with consent only for "a", the split gives "a", "" and "b", and
        // missing ends up as [b].
        List<String> missing = new ArrayList<>();
        for (String scope : scopes.split(" ")) {
            if (!scope.isEmpty() && !dataStore.hasConsent(scope)) {
                missing.add(scope);
            }
        }
        // The missing scopes are filled in either way; only the status code depends on the
        // sign-in, 200 when signed in and 401 otherwise.
        return new ApiResponse<>(isLoggedIn() ? 200 : 401, null, new WarningLights(missing), null);
    }

    @Override
    public androidx.core.util.Pair<Boolean, String> getVersionBlacklistStatus() {
        // Copies the superclass's support-library Pair into an androidx Pair with the same two
        // values.
        android.support.v4.util.Pair<Boolean, String> status = getStatusPair();
        return new androidx.core.util.Pair<>(status.first, status.second);
    }

    // ---- consents

    @Override
    public ApiResponse<MarketingDeclaration> getMarketingTexts(String language, String countryCode, String importerName) {
        return execute(true, token -> marketingApi.getConsentText(language, countryCode, importerName, headers(token)));
    }

    @Override
    public ApiResponse<MarketingAgreement> getMarketingAgreement(String countryCode, String importerName) {
        return execute(true, token -> marketingApi.getConsent(countryCode, importerName, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> postAgreement(MarketingAgreement agreement, String importerName) {
        // The country comes from the agreement itself; putAgreement below sends the agreement
        // without a separate country.
        return execute(true, token -> marketingApi.postConsent(agreement.getCountryCode(), importerName, agreement, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> putAgreement(MarketingAgreement agreement, String importerName) {
        return execute(true, token -> marketingApi.putConsent(agreement, importerName, headers(token)));
    }

    @Override
    public LiveData<DocsConsent> getDocsConsent() {
        // The user id is parsed from the token's JWT. The LiveData is created already holding the
        // body, or null on failure, and it is not updated afterwards.
        ApiResponse<DocsConsent> response = execute(true, token -> docsConsentService.getRequiredConsents(null,
                getLanguage(), JWTToken.Companion.parse(token).getUserId(), headers(token)));
        return new MutableLiveData<>(response.body());
    }

    @Override
    public LiveData<DocsConsent.Consent> getConsentFor(String documentId) {
        // The Kotlin helper builds the call for the document id; as above, the LiveData holds a
        // single value.
        ApiResponse<DocsConsent.Consent> response = execute(true, MobilityApiClientKt.acceptDocumentCall(documentId, this));
        return new MutableLiveData<>(response.body());
    }

    // ---- backend records: backup, restore and uploads

    @Override
    public ApiResponse<ResponseBody> fetch(String url) {
        // The URL goes to getResource as given. The callers below build it with url() or take it
        // from configuration values.
        return execute(true, token -> vehicleApi.getResource(url, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> sendRequest(String url, String json, boolean update) {
        // The Kotlin helper builds the JSON call; update is passed through to it unchanged.
        return execute(true, MobilityApiClientKt.sendJsonCall(update, this, url, json));
    }

    @Override
    public ApiResponse<ResponseBody> getBackendStatus() {
        return execute(true, token -> vehicleApi.isBackupNecessary(headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> checkConnection() {
        return execute(true, token -> vehicleApi.getVehicles(headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getAccounts() {
        return execute(true, token -> vehicleApi.getUserSettings(headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getAccount(String key) {
        return execute(true, token -> vehicleApi.getUserSetting(key, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> postAccount(String key, String json) {
        return execute(true, token -> vehicleApi.updateUserSetting(key, json(json), headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> saveSetting(String key, String json) {
        return postAccount(key, json);
    }

    @Override
    public ApiResponse<ResponseBody> deleteAccount(String vin, long id) {
        return execute(true, token -> vehicleApi.postTire(vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getAllVehicles() {
        return execute(true, token -> vehicleApi.getVehicles(headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> postVehicle(String vin, String json) {
        return execute(true, token -> vehicleApi.updateVehicleDetails(vin, json(json), headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getCarStatus(String vin) {
        return execute(true, token -> vehicleApi.postVehicleInfo(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getCarSyncStatus(String vin) {
        return execute(true, token -> vehicleApi.getSpecificDealer(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getCarProfile(String vin) {
        return execute(true, token -> vehicleApi.getLastParkingPosition(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getCarRecords(String vin) {
        return execute(true, token -> vehicleApi.getProValue(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> isRegistered(String vin, String servicePartnerId) {
        return execute(true, token -> vehicleApi.updateSpecificDealer(vin, servicePartnerId, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getEntities() {
        return fetch(configuration.getUserConsentUrl());
    }

    @Override
    public ApiResponse<ResponseBody> queryRecords(String query) {
        return fetch(query);
    }

    @Override
    public ApiResponse<ResponseBody> checkRecord(String vin, long id) {
        return execute(true, token -> vehicleApi.getAttachmentFile(vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> deleteRecord(String vin, long id) {
        return execute(true, token -> vehicleApi.postTripPollData(vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> submitValue(String json) {
        return sendRequest(configuration.getInsuranceUrl(), json, false);
    }

    @Override
    public ApiResponse<ResponseBody> verifyItems(String vin, String json) {
        return sendRequest(url("vehicle/" + vin + "/service-leads"), json, true);
    }

    @Override
    public String getLeadsByVin(String vin) {
        // Returns the body text rather than the response, so the status code is not available to
        // the caller.
        return body(fetch(url("vehicle/" + vin + "/service-leads")));
    }

    @Override
    public ApiResponse<ResponseBody> getTripPage(String vin, int page, int limit) {
        return execute(true, token -> vehicleApi.getDriverLogs(vin, page, limit, false, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getTripSyncStatus(String vin, long tripId) {
        // The {vin} placeholder is replaced, then the trip id is appended: a template ending
        // /{vin}/logs with vin V1 and trip 7 ends /V1/logs/7.
        return fetch(configuration.getDriverLogsByVinUrl().replace("{vin}", vin) + "/" + tripId);
    }

    @Override
    public ApiResponse<ResponseBody> updateTripStatus(String vin, long tripId, long attachmentId) {
        return execute(true, token -> vehicleApi.deleteDriverLogAttachment(vin, tripId, attachmentId, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> deleteTrip(String vin, long tripId) {
        return execute(true, token -> vehicleApi.postDriverLog(vin, tripId, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> postTripPoints(String vin, long tripId, String json) {
        return execute(true, token -> vehicleApi.updateDriverLogPollData(vin, tripId, json(json), headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getTripPointsPage(String vin, long tripId, int page, int limit) {
        return execute(true, token -> vehicleApi.getDriverLogPollData(vin, tripId, page, limit, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getTripNotes(String vin, long tripId) {
        return execute(true, token -> vehicleApi.getDriverLogAttachments(vin, tripId, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getTripNotesImage(String vin, long tripId, long imageId) {
        return execute(true, token -> vehicleApi.getDriverLogAttachment(vin, tripId, imageId, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getWarningsJson(String vin) {
        return execute(true, token -> vehicleApi.getWarningLights(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> deleteWarning(String vin, long id) {
        return execute(true, token -> vehicleApi.postProValue(vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getTires(String vin) {
        return execute(true, token -> vehicleApi.getTires(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getAppointments(String vin) {
        return execute(true, token -> vehicleApi.getAppointment(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getServiceRecords(String vin, long id) {
        return execute(true, token -> vehicleApi.getAppointmentImages(vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getServiceImage(String vin, long id, long imageId) {
        return execute(true, token -> vehicleApi.getAppointmentImage(vin, id, imageId, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getFuelStopsPage(String vin, int page, int limit) {
        return execute(true, token -> vehicleApi.getUserFuelLogs(vin, page, limit, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getChallengesPage(int page, int limit) {
        return execute(true, token -> vehicleApi.getChallenges(page, limit, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> getAchievementsPage(int page, int limit) {
        return execute(true, token -> vehicleApi.getAchievements(page, limit, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> postAchievementProgress(String vin, long id, long progress) {
        // The id goes into the path and vin and progress go into the query: id 5, vin V1 and
        // progress 30 give /5?vin=V1&progress=30. No body is sent.
        return sendRequest(configuration.getAchievementsUrl() + "/" + id + "?vin=" + vin + "&progress=" + progress, null, true);
    }

    private static MultipartBody.Part filePart(File file) {
        // Form field "file" with the file's own name as the part's filename. OkHttp reads the file
        // when the request is written, not here.
        return MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
    }

    @Override
    public ApiResponse<ResponseBody> uploadFile(File file, String vin, long id) {
        // The part is built inside the factory, so a call rebuilt with a new token gets a new
        // part.
        return execute(true, token -> vehicleApi.uploadDriverLogAttachment(filePart(file), vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> uploadFileVersioned(File file, long updatedAt, String vin, long id) {
        return execute(true, token -> vehicleApi.uploadAppointmentImage(filePart(file), vin, id, updatedAt, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> uploadAttachment(File file, String url) {
        return execute(true, MobilityApiClientKt.uploadFileCall(file, this, url));
    }

    @Override
    public ApiResponse<ResponseBody> getImageBytes(String vin, long id) {
        return execute(true, token -> vehicleApi.getAttachmentFile(vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> deleteFile(String vin, long id) {
        return execute(true, token -> vehicleApi.deleteAttachment(vin, id, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> deleteVehicle(String vin) {
        return execute(true, token -> vehicleApi.postVehicle(vin, headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> deleteServiceImage(String vin, long appointmentId, long imageId) {
        return execute(true, token -> vehicleApi.deleteAppointmentImage(vin, appointmentId, imageId, headers(token)));
    }

    // ---- settings, warnings, service partners, support and anonymous data

    @Override
    public String fetchSettings(String vin) {
        // Both this method and postServiceLeadSettings below return what the superclass produces,
        // with no request made through this class.
        return getSetting(vin);
    }

    @Override
    public String postServiceLeadSettings(String vin, String json) {
        return buildUrl(vin, json);
    }

    @Override
    public ApiResponse<ResponseBody> send(String json) {
        return execute(true, token -> vehicleServiceApi.postVehicleAlerts(json(json), headers(token)));
    }

    @Override
    public ApiResponse<ResponseBody> snapRoads(String json) {
        return sendRequest(url("snaptoroads"), json, false);
    }

    @Override
    public String fetchServicePartnerData(long lastUpdate) {
        // lastUpdate is sent as a query parameter in its decimal form.
        return body(fetch(url("servicepartners?lastUpdate=" + lastUpdate)));
    }

    @Override
    public String fetchNearbyPartners(double latitude, double longitude) {
        // The coordinates are formatted with Java's double-to-string, so 52.5 appears as 52.5 in
        // the query.
        return body(fetch(url("servicepartners/nearby?latitude=" + latitude + "&longitude=" + longitude)));
    }

    @Override
    public ApiResponse<ResponseBody> postSupportRequest(String json) {
        return sendRequest(url("support"), json, false);
    }

    @Override
    public ProfileResult post(String resourceId, String json) {
        // Goes through the superclass's createRequest with the resource path built on the base
        // URL. post and fetchResource differ only in the method and the body.
        return createRequest(url("resources/" + resourceId), "POST", json);
    }

    @Override
    public ProfileResult fetchResource(String resourceId) {
        return createRequest(url("resources/" + resourceId), "GET", null);
    }

    @Override
    public void setCarportVin(String vin) {
        // Every registered listener's onFinish gets the response, successful or not, on the pool
        // thread.
        executor.execute(() -> {
            ApiResponse<ResponseBody> response = execute(true, token -> vehicleServiceApi.getCarport(vin, configuration.getTenantCode(), headers(token)));
            for (ConsentListener listener : listeners.toArray(new ConsentListener[0])) {
                listener.onFinish(response);
            }
        });
    }

    @Override
    public void subscribe(String vin) {
        storeToken(vin);
    }

    @Override
    public void postDmpData(DmpData data, Function1<? super ApiResponse<ResponseBody>, Unit> callback) {
        // The object is serialised with the shared Gson before the call runs, and the callback
        // gets the raw response on a pool thread. The three calls below follow the same pattern.
        executeAsync(true, MobilityApiClientKt.sendJsonCall(false, this, url("dmp/registration"), gson.toJson(data)), callback);
    }

    @Override
    public void postVehicleRegistration(VehicleRegistrationRequest request, Function1<? super ApiResponse<ResponseBody>, Unit> callback) {
        executeAsync(true, MobilityApiClientKt.sendJsonCall(false, this, url("dmp/vehicle-registration"), gson.toJson(request)), callback);
    }

    @Override
    public void postConnectionEvent(ConnectionEventRequest request, Function1<? super ApiResponse<ResponseBody>, Unit> callback) {
        executeAsync(true, MobilityApiClientKt.sendJsonCall(false, this, url("dmp/connection-event"), gson.toJson(request)), callback);
    }

    @Override
    public void sendPredictionUpdate(PredictionUpdate update, Function1<? super ApiResponse<ResponseBody>, Unit> callback) {
        executeAsync(true, MobilityApiClientKt.sendJsonCall(false, this, url("prediction/update"), gson.toJson(update)), callback);
    }

    @Override
    public void fetchPrediction(String vin, String languageCode, Function1<? super ApiResponse<Prediction>, Unit> callback) {
        executor.execute(() -> {
            ApiResponse<ResponseBody> response = fetch(url("prediction?vin=" + vin + "&languageCode=" + languageCode));
            // Parsing happens only on success. On failure the prediction is null, and the code,
            // message and error body are still passed on.
            Prediction prediction = response.isSuccessful() ? gson.fromJson(body(response), Prediction.class) : null;
            callback.invoke(new ApiResponse<>(response.code(), response.message(), prediction, response.errorBody()));
        });
    }

    private String userId(String token) {
        return JWTToken.Companion.parse(token).getUserId();
    }

    @Override
    public ApiResponse<EnrollmentStatus> requestGuideRefresh(String vin) {
        // Same call as fetchGuide, but it blocks the calling thread; fetchGuide runs it on the
        // pool.
        return execute(true, token -> userSessionApi.getUserVehicle(userId(token), vin, headers(token)));
    }

    @Override
    public void fetchGuide(String vin, Function1<? super ApiResponse<EnrollmentStatus>, Unit> callback) {
        executeAsync(true, token -> userSessionApi.getUserVehicle(userId(token), vin, headers(token)), callback);
    }

    @Override
    public ApiResponse<SessionResponse> fetchSession(String vin) {
        // The user id again comes from the token's JWT, and the Kotlin helper builds the session
        // request for the VIN.
        return execute(true, token -> userSessionApi.createUserSession(userId(token), MobilityApiClientKt.sessionRequest(vin), headers(token)));
    }

    @Override
    public ApiResponse<VehicleCompatibilityInfo> getCompatibility(String vin) {
        ApiResponse<ResponseBody> response = execute(true, token -> vehicleServiceApi.getVehicleAppServices(vin, headers(token)));
        // As with predictions, only a successful response is parsed, and the status fields are
        // always copied over.
        VehicleCompatibilityInfo compatibility = response.isSuccessful() ? gson.fromJson(body(response), VehicleCompatibilityInfo.class) : null;
        return new ApiResponse<>(response.code(), response.message(), compatibility, response.errorBody());
    }

    @Override
    public void sendToVehicle(GuideDestination destination, Function1<? super Resource<SendToVehicleResponse>, Unit> callback) {
        // The path is built on the calling thread, so when the destination has no VIN the
        // active-vehicle lookup happens here rather than on the pool.
        String path = destinationsUrl(destination.getVin());
        executor.execute(() -> {
            ApiResponse<ResponseBody> response = execute(true, MobilityApiClientKt.sendJsonCall(false, this, path, gson.toJson(destination)));
            // The Resource holds an empty SendToVehicleResponse on success and null on failure,
            // and it is delivered on the main thread.
            onMainThread(() -> callback.invoke(new Resource<>(response.isSuccessful() ? new SendToVehicleResponse() : null)));
        });
    }

    @Override
    public void fetchDestinations(String vin, Function1<? super ApiResponse<List<GuideDestination>>, Unit> callback) {
        executor.execute(() -> {
            ApiResponse<ResponseBody> response = execute(true, token -> vehicleApi.getResource(destinationsUrl(vin), headers(token)));
            // Arrays.asList returns a fixed-size list; copying it into an ArrayList gives the
            // callback a list it can grow or shrink.
            List<GuideDestination> destinations = response.isSuccessful() ? new ArrayList<>(java.util.Arrays.asList(gson.fromJson(body(response), GuideDestination[].class))) : null;
            onMainThread(() -> callback.invoke(new ApiResponse<>(response.code(), response.message(), destinations, response.errorBody())));
        });
    }

    @Override
    public void deleteDestination(GuideDestination destination, Function1<? super ApiResponse<ResponseBody>, Unit> callback) {
        // The destination's id is appended to its vehicle's destinations path.
        executeAsync(true, token -> vehicleApi.deleteResource(destinationsUrl(destination.getVin()) + "/" + destination.getId(), headers(token)),
                (ApiResponse<ResponseBody> response) -> {
                    onMainThread(() -> callback.invoke(response));
                    // The inner lambda is a Kotlin Function1 and must return Unit.
                    return Unit.INSTANCE;
                });
    }

    /** The destination callbacks update the screens' LiveData, which takes values on the main thread only. */
    private static void onMainThread(Runnable delivery) {
        // A new Handler on the main looper each time. Posts run there in the order they were made.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(delivery);
    }

    /** The destinations of the vehicle (the active one when the destination names none). */
    private String destinationsUrl(String vin) {
        // A null VIN falls back to the VIN of ActiveVehicleManager.ensureCurrentVehicle(). Vin V1
        // gives the path vehicle/V1/destinations.
        return url("vehicle/" + (vin != null ? vin : ActiveVehicleManager.ensureCurrentVehicle().getVin()) + "/destinations");
    }

    @Override
    public void requestPrediction(PredictionSubscribe request, Function1<? super ApiResponse<ResponseBody>, Unit> callback) {
        executeAsync(true, MobilityApiClientKt.sendJsonCall(false, this, url("prediction/subscribe"), gson.toJson(request)), callback);
    }

    // ---- protection products

    @Override
    public ApiResponse<InsuranceOffer> getInsuranceOffer(String product, String entrypoint, String brand, String country, String id) {
        // The parameters arrive as product, entrypoint, brand, country, id, but the service takes
        // product, country, brand, entrypoint, id. Keep this reordering when changing either
        // signature.
        return execute(true, token -> productRoutingApi.getRoutingResultsV2(product, country, brand, entrypoint, id, headers(token)));
    }

    @Override
    public ApiResponse<BackupResponse> getProductOffer(String product, String entrypoint, String brand, String country, String id) {
        // Same routing query and argument order as the V2 call above, with the older endpoint and
        // a BackupResponse body.
        return execute(true, token -> productRoutingApi.getRoutingResults(product, country, brand, entrypoint, id, headers(token)));
    }

    @Override
    public ApiResponse<InsuranceRequest> getInsuranceRequest(String id) {
        return execute(true, token -> productRoutingApi.getStorefrontData(id, headers(token)));
    }

    @Override
    public ApiResponse<ProductRoutingInfo> createProductRouting(ProtectionProduct body, String product, String country, String brand, String entrypoint) {
        // The product body comes first, followed by product, country, brand and entrypoint in the
        // service's order, which differs from this method's own parameter order.
        return execute(true, token -> productRoutingApi.getProductRoute(body, product, country, brand, entrypoint, headers(token)));
    }
}
