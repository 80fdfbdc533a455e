/*
 * Declares the backend surface that callers reach through one object. An implementation must
 * supply the abstract methods, grouped by area: client state, listeners, session and profile,
 * consents, records and uploads, settings and partners, guide and destinations, and protection
 * products. Many default methods only forward to one of these or to a method inherited from
 * VwApiClient. Most record calls return an ApiResponse directly, while the others return nothing
 * and deliver their result through a Kotlin Function1 callback. Registered listeners and profile
 * observers are how asynchronous answers, such as the profile or the carport record, reach
 * callers.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import de.daldazo.avacar.backend_integration.configuration.AbstractConfiguration;
import de.daldazo.dmplib.model.marketing.MarketingAgreement;

import java.io.File;
import java.util.List;

import javax.net.ssl.SSLContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

/**
 * The backend client the app holds as its service manager (AvaCarApp.getServiceManager()): the
 * profile client's requests (VwApiClient) plus the mobility platform's REST calls, the profile
 * listeners and the client state. MobilityApiClient implements it.
 */
public interface BackendApi extends VwApiClient {

    /**
     * The stage configuration and the TLS context built from the pinned certificates.
     */
    final class ClientConfiguration {
        /**
         * The stage configuration whose endpoint and identity values the client uses.
         */
        private final AbstractConfiguration stage;
        /**
         * Holds the TLS context, not a stage; getEnvironment returns it unchanged.
         */
        private final SSLContext environment;

        public ClientConfiguration(AbstractConfiguration stage, SSLContext environment) {
            this.stage = stage;
            this.environment = environment;
        }

        public AbstractConfiguration getStage() {
            return stage;
        }

        public SSLContext getEnvironment() {
            return environment;
        }
    }

    /**
     * The last profile the backend returned.
     */
    interface ProfileHolder {
        /**
         * Returns the profile most recently received from the backend.
         */
        UserProfile getProfile();
    }

    // client state

    void setContext(Context context);

    void initialize(AbstractConfiguration configuration, AssetManager assets, List<String> certificates);

    void initServices();

    ClientConfiguration getConfiguration();

    boolean isInitialized();

    boolean isLoggedIn();

    boolean isOnline();

    boolean isServiceReady();

    boolean isFeatureEnabled(String feature);

    boolean isSessionActive();

    boolean isRegistered();

    String getClientInfo();

    String getLanguage();

    ApiSession getApiSession();

    // listeners

    void addListener(ConsentListener listener);

    /**
     * This pair is the only abstract ConsentListener registration; each ConsentListener alias
     * below forwards to it.
     */
    void removeListener(ConsentListener listener);

    /**
     * Goes to the inherited registerObserver rather than the ConsentListener overload. Java picks
     * the overload by the argument's static type, so a call with a type implementing both listener
     * interfaces is ambiguous and will not compile without a cast.
     */
    default void addListener(EventListener listener) {
        registerObserver(listener);
    }

    default void removeListener(EventListener listener) {
        unregisterObserver(listener);
    }

    /**
     * This default and register, unregister, addConsentListener and addSettingsListener are plain
     * aliases, so an implementation only needs the two abstract ConsentListener methods.
     */
    default void registerListener(ConsentListener listener) {
        addListener(listener);
    }

    default void unregisterListener(ConsentListener listener) {
        removeListener(listener);
    }

    default void register(ConsentListener listener) {
        addListener(listener);
    }

    default void unregister(ConsentListener listener) {
        removeListener(listener);
    }

    default void addConsentListener(ConsentListener listener) {
        addListener(listener);
    }

    /** Registers a listener for the carport answer that setCarportVin delivers to onFinish. */
    default void fetchCarport(ConsentListener listener) {
        // Registering starts no request; the load begins in setCarportVin.
        addListener(listener);
    }

    /** Drops a carport listener (called from inside its onFinish). */
    default void sendCarport(ConsentListener listener) {
        // Only removes the listener; despite the name, nothing is sent.
        removeListener(listener);
    }

    /** Loads the carport record (vehicle data sheet) of vin and hands it to the listeners' onFinish. */
    void setCarportVin(String vin);

    default void addSettingsListener(ConsentListener listener) {
        addListener(listener);
    }

    /**
     * Same forwarding as addListener(EventListener) above.
     */
    default void addEventListener(EventListener listener) {
        registerObserver(listener);
    }

    default void removeEventListener(EventListener listener) {
        unregisterObserver(listener);
    }

    /**
     * The observer receives ApiResponse<UserProfile> values; this method alone does not start a
     * load.
     */
    void addProfileObserver(Function1<? super ApiResponse<UserProfile>, Unit> observer);

    /**
     * Registers the callback for the next profile and starts loading it.
     */
    default void addCallback(Function1<? super ApiResponse<UserProfile>, Unit> callback) {
        // The observer is added before the refresh starts, so it is already registered when a
        // profile arrives.
        addProfileObserver(callback);
        refreshProfile();
    }

    void setAuthenticationHandler(AuthenticationHandler handler);

    void registerActivity(Activity activity);

    void unregisterActivity(Activity activity);

    void fragmentResumed(Fragment fragment);

    void fragmentPaused(Fragment fragment);

    /**
     * Forwards unchanged to the inherited startActivityForResult.
     */
    default void startForResult(Context context, Intent intent, int requestCode) {
        startActivityForResult(context, intent, requestCode);
    }

    // session and profile

    void logOut();

    /**
     * A separate abstract entry point from logOut; the difference lies in the implementation.
     */
    void logOutForced();

    void refreshProfile();

    /**
     * This and the eight defaults after it, through start, all just call refreshProfile. Despite
     * their names, none loads vehicle data or services separately.
     */
    default void reloadProfileData() {
        refreshProfile();
    }

    default void reloadProfile() {
        refreshProfile();
    }

    default void requestRefresh() {
        refreshProfile();
    }

    default void refresh() {
        refreshProfile();
    }

    default void connect() {
        refreshProfile();
    }

    default void refreshState() {
        refreshProfile();
    }

    default void refreshVehicleData() {
        refreshProfile();
    }

    default void refreshServices() {
        refreshProfile();
    }

    default void start() {
        refreshProfile();
    }

    /**
     * Forwards to the inherited resetState, not to a profile method declared here.
     */
    default void resetProfile() {
        resetState();
    }

    ApiResponse<UserProfile> getUserProfile();

    /**
     * getCustomerProfile and getProfile both return exactly what getUserProfile returns.
     */
    default ApiResponse<UserProfile> getCustomerProfile() {
        return getUserProfile();
    }

    default ApiResponse<UserProfile> getProfile() {
        return getUserProfile();
    }

    void requestProfile(ConsentListener listener);

    void loadUserProfile(Function1<? super ApiResponse<UserProfile>, Unit> callback);

    ProfileHolder getProfileHelper();

    /**
     * Alias of getProfileHelper.
     */
    default ProfileHolder getProfileService() {
        return getProfileHelper();
    }

    void updateProfile(UserProfile profile);

    void updateProfile(UserProfile profile, String profileId);

    /**
     * Uses the one-argument updateProfile, so no profile id is passed.
     */
    default void saveProfile(UserProfile profile) {
        updateProfile(profile);
    }

    ApiResponse<WarningLights> fetchData(String scopes);

    /**
     * Returns an androidx Pair of a flag and a text.
     */
    androidx.core.util.Pair<Boolean, String> getVersionBlacklistStatus();

    /**
     * Does not call getVersionBlacklistStatus: it forwards to the inherited getStatusPair and
     * returns the support-library Pair type, which is a different class from androidx's Pair.
     */
    default android.support.v4.util.Pair<Boolean, String> checkVersion() {
        return getStatusPair();
    }

    // consents

    ApiResponse<MarketingDeclaration> getMarketingTexts(String language, String countryCode, String importerName);

    ApiResponse<MarketingAgreement> getMarketingAgreement(String countryCode, String importerName);

    ApiResponse<ResponseBody> postAgreement(MarketingAgreement agreement, String importerName);

    ApiResponse<ResponseBody> putAgreement(MarketingAgreement agreement, String importerName);

    LiveData<DocsConsent> getDocsConsent();

    /**
     * Gives LiveData for a single document's consent, next to the whole DocsConsent above.
     */
    LiveData<DocsConsent.Consent> getConsentFor(String documentId);

    // backend records: backup, restore and uploads

    ApiResponse<ResponseBody> fetch(String url);

    /**
     * The boolean is passed straight to the implementation, which decides how an update request
     * differs from a new one.
     */
    ApiResponse<ResponseBody> sendRequest(String url, String json, boolean update);

    /**
     * Shares its name with the ApiResponse variant above but returns a ProfileResult, and it takes
     * the method as a string. Because the parameter lists differ, String, String, String and
     * String, String, boolean pick different overloads.
     */
    default ProfileResult sendRequest(String url, String method, String body) {
        return createRequest(url, method, body);
    }

    /**
     * Adds the authByToken flag and forwards it unchanged to createRequestWithFlag.
     */
    default ProfileResult sendRequest(String url, String method, String body, boolean authByToken) {
        return createRequestWithFlag(url, method, body, authByToken);
    }

    ApiResponse<ResponseBody> getBackendStatus();

    ApiResponse<ResponseBody> checkConnection();

    ApiResponse<ResponseBody> getAccounts();

    ApiResponse<ResponseBody> getAccount(String key);

    ApiResponse<ResponseBody> postAccount(String key, String json);

    ApiResponse<ResponseBody> deleteAccount(String vin, long id);

    ApiResponse<ResponseBody> saveSetting(String key, String json);

    ApiResponse<ResponseBody> getAllVehicles();

    ApiResponse<ResponseBody> postVehicle(String vin, String json);

    ApiResponse<ResponseBody> getCarStatus(String vin);

    ApiResponse<ResponseBody> getCarSyncStatus(String vin);

    ApiResponse<ResponseBody> getCarProfile(String vin);

    ApiResponse<ResponseBody> getCarRecords(String vin);

    ApiResponse<ResponseBody> isRegistered(String vin, String servicePartnerId);

    ApiResponse<ResponseBody> getEntities();

    ApiResponse<ResponseBody> queryRecords(String query);

    ApiResponse<ResponseBody> checkRecord(String vin, long id);

    ApiResponse<ResponseBody> deleteRecord(String vin, long id);

    ApiResponse<ResponseBody> submitValue(String json);

    ApiResponse<ResponseBody> verifyItems(String vin, String json);

    ApiResponse<ResponseBody> getTripPage(String vin, int page, int limit);

    ApiResponse<ResponseBody> getTripSyncStatus(String vin, long tripId);

    /**
     * Takes tags as its first argument, not the vin that the neighbouring trip calls take.
     */
    ApiResponse<ResponseBody> updateTripStatus(String tags, long tripId, long status);

    ApiResponse<ResponseBody> deleteTrip(String vin, long tripId);

    ApiResponse<ResponseBody> postTripPoints(String vin, long tripId, String json);

    /**
     * Pages through one trip's points with page and limit, like the other Page methods.
     */
    ApiResponse<ResponseBody> getTripPointsPage(String vin, long tripId, int page, int limit);

    ApiResponse<ResponseBody> getTripNotes(String vin, long tripId);

    ApiResponse<ResponseBody> getTripNotesImage(String vin, long tripId, long imageId);

    ApiResponse<ResponseBody> getWarningsJson(String vin);

    ApiResponse<ResponseBody> deleteWarning(String vin, long id);

    ApiResponse<ResponseBody> getTires(String vin);

    ApiResponse<ResponseBody> getAppointments(String vin);

    ApiResponse<ResponseBody> getServiceRecords(String vin, long id);

    ApiResponse<ResponseBody> getServiceImage(String vin, long id, long imageId);

    ApiResponse<ResponseBody> getFuelStopsPage(String vin, int page, int limit);

    ApiResponse<ResponseBody> getChallengesPage(int page, int limit);

    ApiResponse<ResponseBody> getAchievementsPage(int page, int limit);

    ApiResponse<ResponseBody> postAchievementProgress(String vin, long id, long progress);

    /**
     * Returns the body as a String instead of an ApiResponse, as do fetchSettings,
     * postServiceLeadSettings, fetchServicePartnerData and fetchNearbyPartners.
     */
    String getLeadsByVin(String vin);

    ApiResponse<ResponseBody> uploadFile(File file, String vin, long id);

    /**
     * Same as uploadFile, plus an updatedAt time sent with the file.
     */
    ApiResponse<ResponseBody> uploadFileVersioned(File file, long updatedAt, String vin, long id);

    ApiResponse<ResponseBody> uploadAttachment(File file, String url);

    ApiResponse<ResponseBody> getImageBytes(String url, long id);

    ApiResponse<ResponseBody> deleteFile(String vin, long id);

    ApiResponse<ResponseBody> deleteVehicle(String vin);

    ApiResponse<ResponseBody> deleteServiceImage(String vin, long appointmentId, long imageId);

    // settings, warnings, service partners, support and anonymous data

    String fetchSettings(String vin);

    /**
     * Alias of fetchSettings.
     */
    default String loadSettingsJson(String vin) {
        return fetchSettings(vin);
    }

    String postServiceLeadSettings(String vin, String json);

    ApiResponse<ResponseBody> send(String json);

    ApiResponse<ResponseBody> snapRoads(String json);

    String fetchServicePartnerData(long lastUpdate);

    /**
     * Alias of fetchServicePartnerData; lastUpdate is passed through unchanged.
     */
    default String fetchServicePartners(long lastUpdate) {
        return fetchServicePartnerData(lastUpdate);
    }

    String fetchNearbyPartners(double latitude, double longitude);

    ApiResponse<ResponseBody> postSupportRequest(String json);

    /**
     * Alias of postSupportRequest.
     */
    default ApiResponse<ResponseBody> sendSupportTicket(String json) {
        return postSupportRequest(json);
    }

    /**
     * Like sendRequest's ProfileResult variants, these identify a resource by id instead of a full
     * URL.
     */
    ProfileResult post(String resourceId, String json);

    ProfileResult fetchResource(String resourceId);

    void subscribe(String vin);

    /**
     * This and the four calls after it return nothing; each result arrives only through the
     * callback.
     */
    void postDmpData(DmpData data, Function1<? super ApiResponse<ResponseBody>, Unit> callback);

    void postVehicleRegistration(VehicleRegistrationRequest request, Function1<? super ApiResponse<ResponseBody>, Unit> callback);

    void postConnectionEvent(ConnectionEventRequest request, Function1<? super ApiResponse<ResponseBody>, Unit> callback);

    void sendPredictionUpdate(PredictionUpdate update, Function1<? super ApiResponse<ResponseBody>, Unit> callback);

    void fetchPrediction(String vin, String languageCode, Function1<? super ApiResponse<Prediction>, Unit> callback);

    // guide and inform (send destinations to the vehicle)

    ApiResponse<EnrollmentStatus> requestGuideRefresh(String vin);

    /**
     * Callback form of a guide call that yields EnrollmentStatus, next to the requestGuideRefresh
     * form above that returns it directly.
     */
    void fetchGuide(String vin, Function1<? super ApiResponse<EnrollmentStatus>, Unit> callback);

    ApiResponse<SessionResponse> fetchSession(String vin);

    ApiResponse<VehicleCompatibilityInfo> getCompatibility(String vin);

    // destinations kept for the vehicle (vehicle/{vin}/destinations)

    void sendToVehicle(GuideDestination destination, Function1<? super Resource<SendToVehicleResponse>, Unit> callback);

    /**
     * Alias of sendToVehicle. Its callback receives a Resource rather than an ApiResponse, unlike
     * fetchDestinations and deleteDestination.
     */
    default void sendDestination(GuideDestination destination, Function1<? super Resource<SendToVehicleResponse>, Unit> callback) {
        sendToVehicle(destination, callback);
    }

    void fetchDestinations(String vin, Function1<? super ApiResponse<List<GuideDestination>>, Unit> callback);

    void deleteDestination(GuideDestination destination, Function1<? super ApiResponse<ResponseBody>, Unit> callback);

    void requestPrediction(PredictionSubscribe request, Function1<? super ApiResponse<ResponseBody>, Unit> callback);

    /**
     * Alias of requestPrediction.
     */
    default void subscribePrediction(PredictionSubscribe request, Function1<? super ApiResponse<ResponseBody>, Unit> callback) {
        requestPrediction(request, callback);
    }

    // protection products

    ApiResponse<InsuranceOffer> getInsuranceOffer(String product, String entrypoint, String brand, String country, String id);

    /**
     * Takes the same parameters in the same order as getInsuranceOffer, but returns a
     * BackupResponse.
     */
    ApiResponse<BackupResponse> getProductOffer(String product, String entrypoint, String brand, String country, String id);

    ApiResponse<InsuranceRequest> getInsuranceRequest(String id);

    /**
     * Orders its strings as product, country, brand, entrypoint, unlike the offer calls (product,
     * entrypoint, brand, country). All are Strings, so a swapped argument still compiles.
     */
    ApiResponse<ProductRoutingInfo> createProductRouting(ProtectionProduct body, String product, String country, String brand, String entrypoint);
}
