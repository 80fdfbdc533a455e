/*
 * Static helpers decide when the PDU consent popup, soft reminder and identification card apply,
 * and show the PDU dialogs and notifications. Almost every public entry first returns a neutral
 * value when PduState.instance.isEnabled() is false. State lives in PreferenceStore keys:
 * PDU_CONSENT_POPUP_SHOWN, LAST_CANCELLED_CONSENT_POPUP and TRIPS_FINISHED_KEY. The trip listener
 * registered at class load clears the shown flag at set trip counts after a postponement. Dialogs
 * go through showDialog, which shows at most one at a time, and the methods near the end forward
 * to the main ones under the names their callers use.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Class for getting status and providing some utility functions
 */
public class DataObjectConverter {

    /**
     * Numbers of trips finished since the consent popup was postponed at which it may be shown again.
     */
    private static final List<Integer> TRIP_COUNT_THRESHOLDS = Arrays.asList(1, 10, 30);

    /**
     * Holds the last dialog that showDialog opened. While it is still showing, new dialog requests
     * are dropped, not queued.
     */
    private static AlertDialog currentDialog;

    static {
        // Registered once, when the class is loaded, so the popup can come back only after
        // something has touched this class; init exists for that.
        TripTracker.INSTANCE.addListener(new TripListener() {
            @Override public void onTripStarted(Trip trip) {}

            @Override
            public void onTripFinished(Trip trip) {
                // With no postponement stored, lastCancelledTrips defaults to 0 here, so the
                // difference is the total of finished trips. The negative button's own -1 default
                // is not used on this path.
                int finishedTrips = PreferenceStore.INSTANCE.getInt("TRIPS_FINISHED_KEY", 0);
                int lastCancelledTrips = PreferenceStore.INSTANCE.getInt("LAST_CANCELLED_CONSENT_POPUP", 0);

                int tripsSinceLastCancellation = finishedTrips - lastCancelledTrips;

                // Only exact differences match. Example: postponed at 5 finished trips, the flag
                // is cleared when the stored count reaches 6, 15 and 35, and never after 35.
                // Clearing it makes isConsentPending true again while PDU mode is active.
                if (TRIP_COUNT_THRESHOLDS.contains(tripsSinceLastCancellation)) {
                    PreferenceStore.INSTANCE.setFlag("PDU_CONSENT_POPUP_SHOWN", false);
                }
            }

            @Override public void onTripPaused(Trip trip) {}
            @Override public void onTripUpdated(Trip trip) {}
        });
    }

    public static void showConsentDialog(Context context) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(context, R.layout.layout_pdu_consent_dialog);
        dialogBuilder.setTitle(R.string.pdu_consent_request_dialog_title);
        dialogBuilder.setMessage(R.string.pdu_consent_newscard_text);
        dialogBuilder.setHeadlineImage(R.drawable.pdu_background_technique);
        // Continue opens the token screen for the warning-light feature, then marks the popup as
        // shown.
        dialogBuilder.setPositiveButton(R.string.continue_text, (dialog, which) -> {
            requestWarningLights(context);
            PreferenceStore.INSTANCE.setFlag("PDU_CONSENT_POPUP_SHOWN", true);
        });

        // The trip count is recorded only on the first postponement, because -1 marks "never
        // stored". Later postponements keep that baseline, so the thresholds above count from the
        // first one.
        dialogBuilder.setNegativeButton(R.string.action_later, (dialog, which) -> {
            if (!PreferenceStore.INSTANCE.getBooleanOrDefault("PDU_CONSENT_POPUP_SHOWN", false)) {
                int lastCancelledPopUp = PreferenceStore.INSTANCE.getInt("LAST_CANCELLED_CONSENT_POPUP", -1);
                if (lastCancelledPopUp == -1) {
                    PreferenceStore.INSTANCE.setInt("LAST_CANCELLED_CONSENT_POPUP", PreferenceStore.INSTANCE.getInt("TRIPS_FINISHED_KEY", 0));
                }
            }
            PreferenceStore.INSTANCE.setFlag("PDU_CONSENT_POPUP_SHOWN", true);
        });
        dialogBuilder.setTag("PDU_DIALOG_TAG");

        // Goes through showDialog, so nothing appears if another dialog from this class is still
        // showing.
        showDialog(dialogBuilder);
    }

    /**
     * Unlike isPduModeActive, this needs the warning-light consent to be given, plus no
     * fingerprint sent yet for the current vehicle. The vehicle's name is the key into PduState.
     */
    public static boolean shouldShowConsentDialog() {
        if(!PduState.instance.isEnabled()) {
            return false;
        }
        final Vehicle currentVehicle = CarProfileManager.getInstance().getCurrentProfile();
        boolean isOnline = NetworkUtils.isOnline(AvaCarApp.getInstance());
        boolean isServiceReady = AvaCarApp.getInstance().getServiceManager().isServiceReady();
        boolean isWarningLightsConsented = isWarningLightsConsented();
        boolean isFingerprintSent = PduState.instance.isFingerprintSent(currentVehicle.getName());

        return currentVehicle.isMqbPlatform() &&
                isOnline &&
                isServiceReady &&
                isWarningLightsConsented &&
                !isFingerprintSent;
    }


    public static void showOnboardingError(Context context) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.pdu_onboarding_error_title);
        builder.setMessage(R.string.pdu_onboarding_error_desc);
        builder.setPositiveButton(R.string.understood, null);
        showDialog(builder);
    }


    /**
     * Pending means PDU mode is active (consent still missing) and the popup has not been shown or
     * postponed since the flag was last cleared.
     */
    public static boolean isConsentPending() {
        if(!PduState.instance.isEnabled()) {
            return false;
        }
        boolean hasShownConsent = PreferenceStore.INSTANCE.getBooleanOrDefault("PDU_CONSENT_POPUP_SHOWN", false);
        return isPduModeActive() && !hasShownConsent;
    }


    /**
     * Reports consent as given while the PDU feature is off, so callers that gate on consent are
     * not held back.
     */
    public static boolean isWarningLightsConsented() {
        if(!PduState.instance.isEnabled()) {
            return true;
        }
        return AvaCarApp.getInstance().getServiceManager().isFeatureEnabled("warning_lights");
    }



    public static void requestWarningLights(Context context) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        // Uses the same "warning_lights" feature key that isWarningLightsConsented checks with the
        // service manager.
        ProfileUtils.startTokenActivity(context, "warning_lights");
    }


    public static boolean isPduModeEnabled() {
        return isPduModeActive();
    }


    public static void showConsentFailedDialog(Activity activity) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.pdu_consent_failed_title);
        builder.setMessage(R.string.pdu_consent_failed_desc);
        // Every path closes the activity. Retry finishes it first and then starts the token screen
        // from it.
        builder.setPositiveButton(R.string.retry, (dialog, which) -> {
            activity.finish();
            requestWarningLights(activity);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> activity.finish());
        builder.setOnCancelListener(dialog -> activity.finish());
        builder.setTag("PDU_DIALOG_TAG");
        showDialog(builder);
    }


    /**
     * An empty list shows the empty-result error instead. A non-empty list opens
     * OnboardingSuccessDialog through the fragment manager with an empty tag, which bypasses the
     * one-dialog check of showDialog.
     */
    public static void showEntryListDialog(Activity activity, List<WarningLight> entries) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        if (entries.isEmpty()) {
            showOnboardingEmptyError(activity);
            return;
        }
        new OnboardingSuccessDialog().setItemsForCar(entries).show(activity.getFragmentManager(),"");
    }


    /**
     * builder.show() creates and displays the dialog; keeping it lets the next call see whether it
     * is still on screen.
     */
    private static void showDialog(final AlertDialog.Builder builder) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = builder.show();
        }
    }


    public static void showFingerprintNotification(Context context) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        final String title = context.getString(R.string.app_name);
        final String content = context.getString(R.string.pdu_fingerprint_notification_text);

        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one, and the
        // extra tells it which popup the tap belongs to.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PDU_TINGELTOUR_POPUP", true);

        NotificationHelper
        .getInstance()
        .showNotificationWithIntent(
                title,
                R.drawable.pdu_controller,
                NotificationHelper.NotificationType.PDU_FINGERPRINT,
                intent,
                content);
    }


    public static void showOnboardingNotification(Context context, String errorCode) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        final String title = context.getString(R.string.pdu_onboarding_notification_title);
        final String content = context.getString(R.string.pdu_onboarding_notification_content);
        // A null errorCode means success. Only the error case adds the code, under its own extra.
        boolean isError = errorCode != null;

        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final String messageType = isError ? "PDU_ONBOARDING_ERROR_POPUP" : "PDU_ONBOARDING_SUCCESS_POPUP";
        intent.putExtra(messageType, true);

        if (isError) {
            intent.putExtra("PDU_ONBOARDING_POPUP_ERRORCODE", errorCode);
        }

        NotificationHelper
        .getInstance()
        .showNotificationWithIntent(
                title,
                R.drawable.pdu_controller,
                NotificationHelper.NotificationType.PDU_ONBOARDING,
                intent,
                content);
    }


    public static void showTingeltourDialog(Context context, final boolean shouldCloseContext) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        DialogBuilder dialog = new DialogBuilder(context);
        dialog.setTitle(R.string.pdu_automatic_tingeltour_title);
        dialog.setMessage(R.string.pdu_automatic_tingeltour_desc);
        // The activity is finished only when asked to and when the context really is an Activity.
        // Otherwise Continue only dismisses the dialog.
        dialog.setPositiveButton(R.string.continue_text, (dialog1, which) -> {
            if (shouldCloseContext && context instanceof Activity) {
                ((Activity)context).finish();
            }
        });
        dialog.setTag("PDU_DIALOG_TAG");
        showDialog(dialog);
    }


    public static void initPduMode(final PlatformConfiguration buildType) {
        String baseUrl;
        // Runs whether or not PduState is enabled. The stage setting EnvironmentConfig.BASE_URL_SETTING,
        // when set, points it at another server (as AvaCarConfig does). Otherwise only AWS_PROD gets
        // the production base URL; every other configuration uses the sandbox.
        String setting = System.getProperty(EnvironmentConfig.BASE_URL_SETTING);
        if (setting != null && !setting.isEmpty()) {
            // A trailing slash is added if missing. Example: a setting without a final slash gets
            // one appended, and one that already ends with "/" is used as is.
            baseUrl = setting.endsWith("/") ? setting : setting + "/";
        } else if (buildType.equals(PlatformConfiguration.AWS_PROD)) {
            baseUrl = "https://cardata.example";
        } else {
            baseUrl = "https://cardata-sandbox.example/";
        }

        AppLog.error("pdulib", "Intialize PDU Mode with BaseUrl: " + baseUrl);

        // The client info is read once here, so the provider keeps returning the value from
        // initialization, not a later one.
        final String clientInfo = AvaCarApp.getInstance().getServiceManager().getClientInfo();
        VehicleRepository.instance.initialize(AvaCarApp.getInstance(), new RestInfoProvider() {
            @Override public String getUserAgent() { return clientInfo; }
            @Override public String getBaseUrl() { return baseUrl; }
            // the second (DMP) service is served from the same base URL here
            @Override public String getHeaders() { return baseUrl; }
        });
    }


    public static void setPduEnabled(boolean enabled) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        final Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        // The per-vehicle flag is stored under the current profile's name.
        PduState.instance.setDataSendingAllowed(vehicle.getName(), enabled);
    }

    /**
     * Will only return true if the warning lights have not been consented to and everything else is already setup
     * correctly.
     */
    static boolean isPduModeActive() {
        if(!PduState.instance.isEnabled()) {
            return false;
        }
        final Vehicle currentVehicle = CarProfileManager.getInstance().getCurrentProfile();
        boolean isOnline = NetworkUtils.isOnline(AvaCarApp.getInstance());
        boolean isServiceReady = AvaCarApp.getInstance().getServiceManager().isServiceReady();
        boolean isWarningLightsConsented = isWarningLightsConsented();

        return currentVehicle.isMqbPlatform() &&
                isOnline &&
                isServiceReady &&
                !isWarningLightsConsented;
    }


    /**
     * The identification card ("fingerprint in progress") shows while the warning lights are
     * consented but no fingerprint is sent yet, until its OK marks the reminder key as shown;
     * confirming the soft reminder clears that key again.
     */
    public static boolean isPduIdentificationAvailable() {
        return shouldShowConsentDialog()
                && !PreferenceStore.INSTANCE.getBooleanOrDefault("pdu_soft_reminder_smartcard_shown", false);
    }

    /** The soft reminder asks for the warning-light consent once the consent popup has been shown or postponed. */
    public static boolean isPduSoftReminderAvailable() {
        return isPduModeActive() && !isConsentPending();
    }


    public static boolean isPduEnabledFor(Vehicle vehicle) {
        if(!PduState.instance.isEnabled()) {
            return false;
        }
        // Reads the stored consent for the given vehicle by name, not for the current profile.
        return PduState.instance.isConsentGiven(vehicle.getName());
    }


    private static void showOnboardingEmptyError(final Context context) {
        if(!PduState.instance.isEnabled()) {
            return;
        }
        DialogBuilder dialog = new DialogBuilder(context);
        dialog.setTitle(R.string.pdu_onboarding_error_title);
        dialog.setMessage(R.string.pdu_onboarding_empty_desc);
        dialog.setPositiveButton(R.string.understood, null);
        dialog.setTag("PDU_DIALOG_TAG");
        showDialog(dialog);
    }


    public static boolean resetPdu() {
        if(!PduState.instance.isEnabled()) {
            return false;
        }
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        isWarningLightsConsented();
        BluetoothDongleConnection.getInstance().isConnected();
        PduState.instance.isKnownVehicle(vehicle.getName());
        vehicle.isMqbPlatform();
        return false;
    }

    // The forms its callers use for the members above.
    public static boolean shouldShowPopup() {
        return shouldShowConsentDialog();
    }

    public static boolean needsConsentDialog() {
        return shouldShowConsentDialog();
    }

    public static void showPopup(Context context) {
        showConsentDialog(context);
    }

    public static boolean isPending() {
        return isConsentPending();
    }

    public static void showPending(Context context) {
        showConsentDialog(context);
    }

    public static boolean hasConsent() {
        return isWarningLightsConsented();
    }

    public static boolean isEnabled() {
        return isPduModeEnabled();
    }

    public static boolean isPduSupported() {
        return isPduModeEnabled();
    }

    public static void showWarningLights(Activity activity, List<WarningLight> entries) {
        showEntryListDialog(activity, entries);
    }

    public static void showWarnings(Activity activity, List<WarningLight> entries) {
        showEntryListDialog(activity, entries);
    }

    public static void showError(Context context) {
        showOnboardingError(context);
    }

    public static void showTingelTour(Context context) {
        showTingeltourDialog(context, false);
    }

    public static void notifyPdu(Context context, String errorCode) {
        showOnboardingNotification(context, errorCode);
    }

    /**
     * After a vehicle change the dongle connection starts again, which needs Bluetooth; while it
     * is switched off the caller tells the user so.
     */
    public static boolean isRestartRequired() {
        return !BluetoothHelper.isBluetoothEnabled();
    }

    /** Loading this class registers the trip listener of the static block above. */
    public static void init() {
    }

    public static void startFingerprintFlow(Context context, boolean shouldCloseContext) {
        showTingeltourDialog(context, shouldCloseContext);
    }

    /** Once warning-light consent is given, the PDU onboarding continues with the automatic tour. */
    public static void showWarningPrompt(Activity activity) {
        showTingeltourDialog(activity, false);
    }

    public static void openPduOnboarding(Activity activity) {
        showWarningPrompt(activity);
    }

    public static void openPduSettings(Activity activity, List<WarningLight> entries) {
        showEntryListDialog(activity, entries);
    }

    public static void setStage(de.daldazo.avacar.backend_integration.configuration.AwsStage stage) {
        // Maps the stage to the platform configuration by enum constant name. valueOf throws
        // IllegalArgumentException for a stage with no constant of the same name.
        initPduMode(PlatformConfiguration.valueOf(stage.name()));
    }

    /**
     * Turns PDU data values (semantic id -> value) into dongle signal objects: each id that
     * WarningLightMapper knows as a signal becomes that signal with its element and value.
     */
    public static List<TimestampedDataObject> toDataObjects(Map<String, ?> values) {
        // Walks the map in its own iteration order and builds one data object with one element per
        // id that maps to a signal.
        List<TimestampedDataObject> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String url = WarningLightMapper.mapFuelLevelName(entry.getKey());
            // An empty mapped name means the id is not a known signal, so it is skipped.
            if (url.isEmpty()) continue;
            TimestampedDataObject dataObject = new TimestampedDataObject(url);
            dataObject.addElement(new UrlDataElement(url, WarningLightMapper.mapWarningLightName(entry.getKey()), entry.getValue(), 0, 0, ""));
            result.add(dataObject);
        }
        return result;
    }
}
