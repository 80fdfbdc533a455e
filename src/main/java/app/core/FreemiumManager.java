/*
 * Tracks whether the user is logged in ("registered") and whether their profile holds every
 * mandatory field ("freemium"), and derives premium access and feature visibility from the two.
 * The single instance subscribes itself to trip and data-store events when it is built, restores
 * the cached freemium flag and computes the registration-popup flag. Authentication events feed
 * updateFreemiumState, which notifies FreemiumListeners and persists the flag only when it
 * changes. Finished trips of logged-out users advance a counter that triggers a registration
 * reminder at fixed counts, and recordPopupShown sets a weekly cooldown for the popup.
 */
package app.core;

import android.content.Context;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import net.openid.appauth.AuthorizationException;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages all functions related to freemium status.
 * Designed as singleton with the intention of being used by various views.
 */
public class FreemiumManager implements ActionCallback, ConsentListener, TripListener, AuthListener {
    private static final String TAG = "To6n9EgAbL";
    /**
     * Created on the first getInstance call.
     */
    private static FreemiumManager instance;
    /**
     * Notified in insertion order; registerListener keeps it free of duplicates.
     */
    private List<FreemiumListener> listeners;

    private boolean registered;
    /**
     * Restored from "profileHasEveryMandatoryInformation" at start and written back there on each
     * change.
     */
    private boolean freemium;

    /**
     * Only these exact keys are gated in isFeatureAllowed; any other key is open to everyone.
     */
    private List<String> premiumFeatureKeys;

    public interface FreemiumListener {
        void onFreemiumChanged(boolean isFreemiumEnabled);
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private FreemiumManager() {
        registered = false;
        freemium = false;
        premiumFeatureKeys = new ArrayList<>();
        premiumFeatureKeys.add("MENU_MY_VW");
        premiumFeatureKeys.add("MENU_REFUEL_STOPS");
        premiumFeatureKeys.add("MENU_PARKING");
        premiumFeatureKeys.add("STATISTICS");
        premiumFeatureKeys.add("PROTECTION");
        premiumFeatureKeys.add("MENU_SERVICE_PARTNER");
        listeners = new ArrayList<>();
        TripTracker.INSTANCE.addListener(this);

        AvaCarApp.getInstance().getDataStore().addStatusListener(this);
        AvaCarApp.getInstance().getServiceManager().addConsentListener(this);
        AvaCarApp.getInstance().getDataStore().addAuthListener(this);

        setRegistered(AvaCarApp.getInstance().getDataStore().isLoggedIn());
        // The cached value is taken as is, without checking it against registered, so the state
        // survives restarts without fetching the profile.
        freemium =
                PreferenceStore.INSTANCE.getBoolean("profileHasEveryMandatoryInformation");

        updateRegistrationPopup();
    }

    public static FreemiumManager getInstance() {
        if (instance == null) {
            instance = new FreemiumManager();
        }
        return instance;
    }

    /**
     * UNLOCK_PREMIUM (default false) grants access on its own; isFeatureAllowed does not read it.
     */
    public boolean hasPremiumAccess() {
        return (isRegistered() && isFreemiumEnabled())
                || PreferenceStore.INSTANCE.getBooleanValue("UNLOCK_PREMIUM", false);
    }

    /**
     * Registers listener for freemium state changes.
     *
     * @param listener Listener
     */
    public void registerListener(FreemiumListener listener) {
        // The contains check keeps a listener that registers twice from being notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            VwcLogger.debug(TAG, listener.getClass().getSimpleName() + " registered as listener.");
        }
    }

    /**
     * Unregisters a freemium listener.
     *
     * @param listener Listener
     */
    public void unregisterListener(FreemiumListener listener) {
        // Removing a listener that was never added changes nothing but is still logged.
        listeners.remove(listener);
        VwcLogger.debug(TAG, listener.getClass().getSimpleName() + " unregistered.");
    }

    /**
     * Sets registered state.
     *
     * @param registered Registered state to set
     */
    public void setRegistered(boolean registered) {
        VwcLogger.debug(TAG, "setRegistered to " + registered);
        // freemium is not recomputed here; the new value takes effect on the next
        // updateFreemiumState call.
        this.registered = registered;
    }

    /**
     * @return Registered state
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * @return Current Freemium state
     */
    public boolean isFreemiumEnabled() {
        return freemium;
    }

    private void notifyListeners(boolean isFreemiumEnabled) {
        // Listeners run synchronously on the calling thread; via onAuthenticated this is a background
        // thread.
        for (FreemiumListener listener : listeners) {
            listener.onFreemiumChanged(isFreemiumEnabled);
        }
    }

    /**
     * Fetches the profile and waits for the response; on failure the freemium state stays as it
     * was.
     */
    private void loadCurrentTrip() {
        ApiResponse<UserProfile> status =
                AvaCarApp.getInstance().getServiceManager().getProfile();

        if (status.isSuccess()) {
            // update freemium state
            updateFreemiumState(status.getBody());
        }
    }

    /**
     * @param key Feature key to check
     * @return Is feature key premium feature
     */
    public boolean isPremiumFeature(String key) {
        // Matches exactly and is case-sensitive, as List.contains uses equals.
        return premiumFeatureKeys.contains(key);
    }

    /**
     * @param key Feature key to check
     * @return Is feature allowed to view
     */
    public boolean isFeatureAllowed(String key) {
        if (!isPremiumFeature(key)) {
            // Everyone can see any other feature
            return true;
        }
        return isRegistered() && isFreemiumEnabled();
    }

    @Override
    public void onAuthenticated() {
        // getProfile returns its response directly, so it runs on a new thread, and listeners are
        // then called from that thread.
        new Thread(() -> {
            loadCurrentTrip();
        }).start();
    }

    @Override
    public void onRequestStarted(ApiResponse<ResponseBody> result) {

    }

    @Override
    public void onFinish(ApiResponse<ResponseBody> result) {

    }

    @Override
    public void onCancel(ApiResponse result) {
        // A cancelled request clears freemium, as a logout does.
        updateFreemiumState(null);
    }

    @Override
    public void onFailure(ApiResponse<ResponseBody> result) {

    }

    @Override
    public void onResponse(ApiResponse<UserProfile> result) {
        // Failed responses leave the state unchanged.
        if (result.isSuccess()) {
            updateFreemiumState(result.getBody());
        }
    }

    @Override
    public void onDeauthenticated() {
        // Passing null always yields false.
        updateFreemiumState(null);
    }

    private void showNotificationsWarning(Context context) {
        boolean warningEnabled =
                PreferenceStore.INSTANCE.isFlagSet("settings_notifications_warning");
        // The reminder appears only while the "settings_notifications_warning" flag is set.
        if (warningEnabled) {
            AppNotificationManager.INSTANCE.showRegistrationReminder(context);
        }
    }

    /**
     * Updates freemium state.
     *
     * @param profile Current profile data (may be null)
     */
    public void updateFreemiumState(UserProfile profile) {
        // Kept so that only a real change notifies listeners and writes the preference.
        boolean enabledBefore = freemium;

        // The short-circuit ensures the profile fields are read only when profile is non-null and
        // the user is registered.
        freemium = profile != null && registered;

        if (freemium) {
            // The mock backend skips the name checks, while street and city are required in every
            // case. Example: real backend, first name "Ana", surname "  ": the surname trims to
            // empty, so freemium becomes false.
            if (!AvaCarApp.isMockBackend()) {
                freemium &= profile.getFirstName().trim().length() > 0;
                freemium &= profile.getSurname().trim().length() > 0;
            }
            freemium &= profile.getStreet().trim().length() > 0;
            freemium &= profile.getCity().trim().length() > 0;
        }
        boolean differenceToBefore = freemium != enabledBefore;
        // Repeated calls with null while freemium is already false notify no one and write
        // nothing.
        if (differenceToBefore) {
            notifyListeners(freemium);
            VwcLogger.debug(TAG, "Freemium enabled: " + freemium);

            PreferenceStore.INSTANCE.setBoolean("profileHasEveryMandatoryInformation",
                    freemium);
        }
    }

    @Override
    public void onComplete() {
        // Re-reads the login state and the popup flag but leaves freemium as it is.
        setRegistered(AvaCarApp.getInstance().getDataStore().isLoggedIn());
        updateRegistrationPopup();
    }

    @Override
    public void onSoftDeauthentication(AuthorizationException state) {
        updateFreemiumState(null);
    }

    @Override
    public void onTripStarted(Trip trip) {

    }

    @Override
    public void onTripUpdated(Trip trip) {
    }

    @Override
    public void onTripFinished(Trip trip) {
        // A logged-in user resets the counter, so a later logout starts counting from zero.
        if (AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            PreferenceStore.INSTANCE.setInt("TRIPS_FOR_REGISTRATION_NOTIFICATION",
                    0);
        } else {
            // Counts trips finished while logged out, starting at 0 if the key is absent.
            int trips =
                    PreferenceStore.INSTANCE.getInt("TRIPS_FOR_REGISTRATION_NOTIFICATION",
                            0) + 1;
            PreferenceStore.INSTANCE.setInt("TRIPS_FOR_REGISTRATION_NOTIFICATION", trips);
            // A reminder comes only on an exact match with 1, 5, 15 or 25; the 6th trip shows
            // none, and counts above 25 never match again.
            for (int i : TRIP_THRESHOLDS) {
                if (trips == i) {
                    showNotificationsWarning(AvaCarApp.getInstance());
                }
            }
        }
    }

    @Override
    public void onTripPaused(Trip trip) {

    }

    // show popup while the user is not registered, it has been displayed fewer than 3 times,
    // events exist and the waiting time since the last display has passed

    private void updateRegistrationPopup() {
        long shownCount = PreferenceStore.INSTANCE.getLongWithDefault("TIMES_POPUP_SHOWN", 0L);
        long tripCount = AvaCarDatabase.getInstance().getEventDao().count();
        long nextPopupStart =
                PreferenceStore.INSTANCE.getLongWithDefault("NEXT_REGISTRATION_POPUP_SHOWN_TIMESTAMP", 0L);
        // Example: logged out, shownCount 2, 4 events, nextPopupStart 0: every condition holds, so
        // show is true; a third display raises shownCount to 3 and ends the popups.
        boolean show = !AvaCarApp.getInstance().getDataStore().isLoggedIn() && shownCount < 3 && tripCount > 0 && System.currentTimeMillis() > nextPopupStart;
        PreferenceStore.INSTANCE.setBoolean("SHOW_REGISTRATION_POPUP", show);
    }

    public void recordPopupShown() {
        // shownCount counts displays and is compared with 3 in updateRegistrationPopup.
        long shownCount = PreferenceStore.INSTANCE.getLongWithDefault("TIMES_POPUP_SHOWN",
                0L) + 1;
        // 1000 * 3600 * 24 * 7 = 604,800,000 ms (seven days), which fits in an int before it is
        // added to the long timestamp.
        PreferenceStore.INSTANCE.setLong("NEXT_REGISTRATION_POPUP_SHOWN_TIMESTAMP",
                System.currentTimeMillis() + 1000 * 3600 * 24 * 7);
        PreferenceStore.INSTANCE.setLong("TIMES_POPUP_SHOWN", shownCount);
        // The flag is cleared right away, so the popup stays hidden until updateRegistrationPopup
        // recomputes it.
        PreferenceStore.INSTANCE.setBoolean("SHOW_REGISTRATION_POPUP", false);
    }

    @Override
    public void onTripSaved(Trip trip) {

    }

    @Override
    public void onParkingSaved(Trip trip, Parking parking) {

    }

    /**
     * Trip counts at which a logged-out user sees the registration reminder.
     */
    private static final int[] TRIP_THRESHOLDS = new int[]{1, 5, 15, 25};
}
