/*
 * Base home screen that reacts to trip, refuel, challenge, mapping-table, connection, login and
 * vehicle-profile events by showing dialogs, and restarts the whole task when the active vehicle
 * profile changes. onResume registers the activity with app-wide singletons and then dispatches
 * pending callbacks, and onPause unregisters from them, so events reach it only while it is
 * resumed. onPause stores the VIN of the current vehicle, and the next onResume compares it with
 * the current one to force a profile restart through a three-second timer, whose field also blocks
 * challenge dialogs while it is pending. A stored end timestamp makes sure each paused trip gets
 * the end-of-trip question only once. The class also builds the toolbar options menu and hands its
 * items to subclasses through getters.
 */
package de.daldazo.avacar.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.backup_restore.PrimaryDeviceCheck;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.AutomaticServiceLeadManager;
import de.daldazo.avacar.ui.challenges.LevelChangeDialogActivity;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.lawfull.LawfulOverviewActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.service_partners.ServicePartnersFragment;
import de.daldazo.avacar.ui.settings.PDUSettingsActivity;
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;
import de.daldazo.avacar.ui.views.VWTypeFaceSearchView;
import de.daldazo.vwconnect.R;

import net.openid.appauth.AuthorizationException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.core.Achievement;
import app.core.AuthListener;
import app.core.Callbacks;
import app.core.ServiceController;
import app.core.ChallengeRepository;
import app.core.ChallengeLevel;
import app.core.Challenge;
import app.core.ChallengeManager;
import app.core.ChallengeSimpleDialog;
import app.core.CarConnectionManager;
import app.core.ConsentListener;
import app.core.ContextResources;
import app.core.DataObjectConverter;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.DongleConnectionManager;
import app.core.FreemiumManager;
import app.core.FuelBuffer;
import app.core.HomeFragment2;
import app.core.HtmlTextHelper;
import app.core.LevelChangeListener;
import app.core.VwcLogger;
import app.core.LegalConsentDialogs;
import app.core.MenuPopulator;
import app.core.NavigationHelper;
import app.core.OnboardingPopups;
import app.core.PartnerLimits;
import app.core.PduListener;
import app.core.PduManager;
import app.core.PendingDialog;
import app.core.PermissionCallback;
import app.core.PermissionHelper;
import app.core.PhoneUtils;
import app.core.ProfileNavigation;
import app.core.RateAppManager;
import app.core.RefuelDetector;
import app.core.RefuellingStop;
import app.core.ScoreManager;
import app.core.ServiceClassProvider;
import app.core.TripConnectionReceiver;
import app.core.TripEventListener;
import app.core.TripListener;
import app.core.TingelTourManager;
import app.core.UpdateManager;
import app.core.WarningDashboard;
import app.core.WarningLight;
import de.daldazo.avacar.ui.home.adapter.impl.ExpiryCountDownTimer;
import app.core.ServiceLeadDialogs;
import app.core.PreferenceStore;
import app.core.AppVersionBlacklist;
import app.core.ActiveVehicleManager;
import app.core.TripTracker;

/**
 * Abstract base for the home activities; it implements many listener interfaces, and several of
 * their callbacks are left empty here so subclasses can override the ones they need.
 */
@SuppressWarnings("PMD.TooManyMethods")
public abstract class BaseHomeActivity extends ConnectionToolbarActivity implements TripListener,
        ActiveVehicleManager.StatusListener, RefuelDetector.RefuelListener, FreemiumManager.FreemiumListener,
        LevelChangeListener, TripEventListener, Callbacks.DialogCallback,
        AutomaticServiceLeadManager.AutoServiceLeadCondition, UpdateManager.UpdateListener,
        DongleConnectionManager.ConnectionListener, ActiveVehicleManager.VehicleListener, PduListener,
        ConsentListener, AuthListener {

    public static boolean loggingEnabled = true;
    private static final String LOG_TAG = "PqlzvK4sV3";
    /**
     * Holds the dialog most recently created by showMessageDialog; dismissAlertDialogs and the
     * delayed auto-dismiss both act on whatever this field holds at that moment.
     */
    private AlertDialog messageDialog;
    /**
     * True while the cookie banner is on screen, so a second call to showCookieBannerIfNeeded does
     * not stack another banner; both banner buttons reset it to false.
     */
    private boolean cookieDialogShown;
    /**
     * The end-of-trip question dialog; kept so that dismissAlertDialogs can close it when a newer
     * trip event arrives.
     */
    private AlertDialog tripEndDialog;
    /**
     * When true, challenge dialogs and the level-change screen are skipped.
     */
    private boolean dialogsSuppressed = false;

    private MenuItem scoreMenuItem;
    private MenuItem imprintMenuItem;

    /**
     * Optional extra menu filler; setupMenu calls it last, after the default items are in place.
     */
    private MenuPopulator menuProvider;
    /**
     * The menu passed to onCreateOptionsMenu; this and the item fields below stay null until the
     * options menu has been created.
     */
    private Menu optionsMenu;
    private MenuItem searchMenuItem;
    private MenuItem deleteMenuItem;
    private MenuItem editMenuItem;
    private MenuItem exportMenuItem;
    private MenuItem notesMenuItem;
    private MenuItem shareMenuItem;

    /**
     * Set in onPause and cleared at the end of onResume; the delayed challenge dialog checks it on
     * the UI thread before showing.
     */
    boolean paused;
    /**
     * Set only by showMappingUpdateInfo and reset to null only by onMappingDialogOk.
     */
    AlertDialog mappingDialog = null;
    /**
     * Shared progress dialog for mapping-table coupling and update progress; the restart methods
     * use local dialogs of the same name instead of this field.
     */
    ProgressDialog progressDialog = null;
    /**
     * Time of the last fine-location permission request, used to ask at most once per 60 seconds
     * across resumes.
     */
    long lastLocationRequestTime = 0;
    private AlertDialog registrationPopup;
    /**
     * Result of checkVinChanged for the current resume: true when a forced profile restart has
     * just been scheduled.
     */
    boolean vinChanged;
    /**
     * Non-null only between scheduling and running the profile-change restart; while it is set,
     * showChallengeIfNeeded does nothing.
     */
    private Timer restartTimer;

    /**
     * Before the base class finishes, applies an optional vehicle switch requested by the launch
     * intent, starts the primary-device check and shows a pending connection-problem dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the sentinel for "no switch requested"; a found vehicle becomes active, and an
        // unknown id is silently ignored.
        long vehicleProfile = getIntent().getLongExtra("SWITCH_TO_VEHICLE_PROFILE", -1L);
        if (vehicleProfile != -1L) {
            Vehicle vehicleToLoad = AvaCarDatabase.getInstance().getNotificationDao().findById(vehicleProfile);
            if (vehicleToLoad != null) {
                ActiveVehicleManager.INSTANCE.selectVehicle(vehicleToLoad);
            }
        }

        PrimaryDeviceCheck.getInstance().checkInBackground(this);
        // The flag stays set until the user confirms this dialog, so the warning appears again on
        // every new create until then.
        if (PreferenceStore.INSTANCE.getBooleanValue("connection_problem_notification", false)) {
            // show dialog about a connection problem
            DialogBuilder dataplugDialogBuilder = new DialogBuilder(this);
            dataplugDialogBuilder.setTitle(R.string.missing_connection);
            dataplugDialogBuilder.setMessage(R.string.no_connection_dataplug);
            dataplugDialogBuilder.setCancelable(false);
            // The OK handler clears the flag; the dialog is not cancelable, so OK is the only way
            // out.
            dataplugDialogBuilder.setPositiveButton(R.string.OK, BaseHomeActivity::dismissConnectionProblem);
            dataplugDialogBuilder.show();
        }
        // Called again in onPause, so the trip notification is checked both when the screen is
        // created and when it leaves the foreground.
        AppNotificationManager.INSTANCE.cancelTripNotificationIfIdle();

    }

    /**
     * Does the same as acknowledgeConnectionProblem: both clear the connection-problem flag, so
     * the dialog is not shown again at the next create.
     */
    private static void dismissConnectionProblem(DialogInterface dialog, int id) {
        PreferenceStore.INSTANCE.setBoolean("connection_problem_notification", false);
    }

    /**
     * Lets the base class add its items first, then inflates this class's menu into the same Menu
     * object; the base class result is returned unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean superResult = super.onCreateOptionsMenu(menu);
        setupMenu(menu);
        return superResult;
    }

    /**
     * Undoes what onResume set up: marks the activity paused, cancels the session timer, clears
     * pending dialogs, stores the VIN and removes every listener registered in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        FreemiumManager.getInstance().unregisterListener(this);
        AvaCarApp.getInstance().getDataStore().removeAuthListener(this);

        // The timer is also cancelled in onStart, onResume and onStop, so it is never running
        // while this activity moves through its lifecycle.
        CountDownTimer sessionTimer = getSessionTimer();
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        // Marks every PendingDialog value as cleared; onStop does the same.
        clearPendingDialogs();

        // This stored VIN is what checkVinChanged compares against on the next resume, so it has
        // to be written before the activity loses focus.
        String lastVin = ActiveVehicleManager.ensureCurrentVehicle().getVin();
        VwcLogger.debug(LOG_TAG, "onPause, set the last used VIN: " + lastVin);
        VwcLogger.debug(LOG_TAG, "onPause, set the last used VIN: " + lastVin);
        PreferenceStore.INSTANCE.setString("last_vin", lastVin);

        // Mirrors the registrations in onResume one by one; a listener added there but not removed
        // here would keep getting events while the activity is paused.
        TripTracker.INSTANCE.removeListener(this);
        RefuelDetector.getInstance().removeListener(this);
        ScoreManager.INSTANCE.removeListener(this);
        ChallengeRepository.INSTANCE.removeListener(this);
        Callbacks.getInstance().removeCallback(this);
        AutomaticServiceLeadManager.getInstance().removeListener(this);
        PduManager.INSTANCE.removeListener(this);
        UpdateManager.INSTANCE.removeListener(this);
        dismissAlertDialogs();
        DongleConnectionManager.instance.removeConnectionListener(this);
        AppNotificationManager.INSTANCE.cancelTripNotificationIfIdle();
        ActiveVehicleManager.INSTANCE.removeStatusListener(this);
        ActiveVehicleManager.INSTANCE.removeVehicleListener(this);
    }

    /**
     * Forwards permission results only to ServicePartnersFragment instances; other fragments do
     * not receive them from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof ServicePartnersFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Runs every resume check in a fixed order: forced update, location permission, VIN change,
     * listener registration, pending callbacks and trip state, then service leads, rating, mapping
     * dialogs, consents and the registration reminder, and finally the deep link.
     */
    @Override
    protected void onResume() {
        super.onResume();

        FreemiumManager.getInstance().registerListener(this);
        AvaCarApp.getInstance().getDataStore().addAuthListener(this);

        // Stops any running session timer when the screen comes back to the foreground.
        CountDownTimer sessionTimer = getSessionTimer();
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }

        // Runs on every resume, so a blacklisted version shows the update dialog again each time,
        // even after it was dismissed.
        showForcedUpdate();

        if (!PermissionHelper.isGranted(PermissionHelper.Permission.LOCATION_FINE)) {
            // Throttles the request: after asking at t=0 s, a resume at t=30 s does not ask again,
            // while a resume at t=61 s does, since 61000 ms is more than 60000.
            if (System.currentTimeMillis() - lastLocationRequestTime > 60000L) {
                lastLocationRequestTime = System.currentTimeMillis();
                PermissionHelper.requestPermission(this, PermissionHelper.Permission.LOCATION_FINE, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Once permission is granted, location updates are started right away
                        // instead of waiting for the next resume.
                        ServiceController.INSTANCE.connectAndRequestUpdates();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        }

        // Must run before the listeners are registered, because a changed VIN can schedule a
        // restart of the whole task.
        vinChanged = checkVinChanged();

        // These registrations are undone one by one in onPause.
        ActiveVehicleManager.INSTANCE.addStatusListener(this);
        ActiveVehicleManager.INSTANCE.addVehicleListener(this);
        TripTracker.INSTANCE.addListener(this);
        Callbacks.getInstance().addCallback(this);
        RefuelDetector.getInstance().addListener(this);
        ScoreManager.INSTANCE.addListener(this);
        ChallengeRepository.INSTANCE.registerListener(this);
        AutomaticServiceLeadManager.getInstance().addListener(this);
        PduManager.INSTANCE.addListener(this);
        // Runs only after the activity is registered as a callback, so pending callbacks are
        // delivered to this instance.
        Callbacks.getInstance().dispatchPending();
        // Trips that ended while the app was in the background are handled here, after the
        // listeners are in place.
        checkPausedTrip(ActiveVehicleManager.ensureCurrentVehicle());

        ServiceLeadDialogs.sendPendingServiceLeads(this);

        // show rate dialog if needed
        RateAppManager.getInstance().tryShowRateDialog(this);
        updateDialogs();

        UpdateManager.INSTANCE.addListener(this);
        DongleConnectionManager.instance.addConnectionListener(this);

        // A null argument is passed, so no completion callback is attached.
        ChallengeRepository.INSTANCE.processBackgroundChallenges(null);

        // show consent dialogs if needed
        if (AvaCarApp.isServicePartnerChosen()) {
            // Consent dialogs are shown only after a service partner has been chosen.
            LegalConsentDialogs.getInstance().showLegalDialogsIfNeeded(this);
        }

        // Either a stored preference or the launch intent can request the reminder; the dialog
        // buttons clear only the intent extra, not the preference.
        if (PreferenceStore.INSTANCE.getBooleanWithDefault("SHOW_REGISTRATION_POPUP", false)
                || getIntent().getBooleanExtra("SHOW_REGISTRATION_POPUP", false)) {
            // show registration reminder dialog if needed
            showRegistrationPopupIfNeeded();
        }

        // Cleared only here, near the end, so the challenge dialog, which is posted from a
        // background thread after a delay, sees an activity that is fully resumed.
        paused = false;

        // Runs last, after all other resume dialogs have been requested.
        handleIntentDeepLink();
    }

    /**
     * Closes trips whose pause has timed out, then asks about the still-open trip of the given
     * vehicle, but only while no dongle connection is active and only once per trip end time.
     */
    private void checkPausedTrip(final Vehicle vehicle) {
        // finish all the trips that has timed out and are paused
        TripTracker.INSTANCE.finishAllTimedOutTrips();

        if (vehicle != null) {
            final Trip trip = AvaCarDatabase.getInstance().getAssetDao().findActiveTrip(vehicle);
            // if we're connected to dongle, prevent showing this dialog
            if (CarConnectionManager.INSTANCE.getConnectionState() != ConnectionState.BLUETOOTH_OK_DONGLE_OK &&
                    !TripConnectionReceiver.INSTANCE.isCurrentDeviceConnected()) {
                if (trip != null) {
                    VwcLogger.debug(LOG_TAG, "Check if should ask about paused trip");
                    // Restores the tracker's end state before asking, so the dialog's answer
                    // applies to a tracker that knows this trip again.
                    TripTracker.INSTANCE.restoreTripEndState(trip);
                    // ask only if this trip has not been asked about yet
                    boolean notAskedYet = PreferenceStore.INSTANCE.getLong("last_paused_trip_timestamp") < trip.getEndTime();
                    // Example: with 1000 stored and a trip end time of 1500 the question is shown;
                    // once answered, 1500 is stored, and 1500 < 1500 is false, so the same trip is
                    // not asked about again.
                    if (notAskedYet) {
                        dismissAlertDialogs();
                        // enforce is false here, so askAboutPausedTrip repeats the same timestamp
                        // check before showing the dialog.
                        askAboutPausedTrip(trip, false);
                    } else {
                        VwcLogger.debug(LOG_TAG, "Already asked for the trip: " + trip.getId());
                    }
                }
            }
        }
    }

    /**
     * Skips everything while a profile-change restart is pending or dialogs are suppressed;
     * otherwise the dialog work runs on a new background thread because showChallengeDialog sleeps
     * first.
     */
    protected void showChallengeIfNeeded(final long challengeId) {
        if (restartTimer != null) {
            return;
        }
        if (!dialogsSuppressed) {
            Thread thread = new Thread(() -> showChallengeDialog(challengeId));
            thread.start();
        }
    }

    /**
     * Runs on a background thread: waits two seconds, looks up the challenge, and shows the dialog
     * on the UI thread only if the challenge exists, was not yet notified, and the activity is
     * neither finishing nor paused.
     */
    private void showChallengeDialog(final long challengeId) {

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            VwcLogger.logThrowable(e);
            // Restores the interrupt flag after logging; the lookup and dialog still go ahead
            // without the full delay.
            Thread.currentThread().interrupt();
        }

        Challenge challenge = ChallengeRepository.INSTANCE.getChallengeById(challengeId);
        if (challenge != null && !challenge.isNotified()) {
            VwcLogger.debug(LOG_TAG, "Showing challenge #" + challengeId);
            // paused and isFinishing are checked again on the UI thread, because the activity may
            // have changed state during the two-second wait.
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                if (!paused) {
                    // Mode value 2 is passed to the dialog factory; showChallenge uses 3 for its
                    // points dialog.
                    ChallengeSimpleDialog.newInstance(challengeId, 2)
                            .show(getSupportFragmentManager(), "ChallengeDialog");
                }
            });
        }
    }

    /**
     * Feeds the stored average fuel value back into the fuel buffer as one measurement; onStop
     * writes the buffer's average to the same key, so the value survives between stops and starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FuelBuffer.instance.addMeasurement(PreferenceStore.INSTANCE.getFloat("AVERAGE_FUEL_VALUE"));
        CountDownTimer sessionTimer = getSessionTimer();
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the current average so the next onStart can seed the buffer with it.
        PreferenceStore.INSTANCE.setFloat("AVERAGE_FUEL_VALUE",
                (float) FuelBuffer.instance.getAverageValue());
        CountDownTimer sessionTimer = getSessionTimer();
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        clearPendingDialogs();
    }

    /**
     * The session timer belongs to the warning dashboard; it may be null, which is why every
     * caller checks before cancelling it.
     */
    private ExpiryCountDownTimer getSessionTimer() {
        return WarningDashboard.INSTANCE.getActionHandler();
    }

    /**
     * Closes older dialogs, shows a cancelable start message that closes itself after 5000 ms, and
     * resets the trip-end flag so onTripUpdated does not announce a resume for the new trip.
     */
    @Override
    public void onTripStarted(Trip trip) {
        dismissAlertDialogs();
        String title = String.format(getString(R.string.automatic_trip_start_notification_title),
                DateUtils.formatDateCompactMillis(trip.getStartTime()));
        showMessageOnUi(String.format(getString(R.string.automatic_trip_start_notification_msg),
                DateUtils.formatTimeOfDay(trip.getStartTime())), title, true, 5000L);
        PreferenceStore.INSTANCE.setBoolean("trip_end_question_dialog_shown", false);
    }

    /**
     * Returns true only when the VIN differs from the one stored in onPause and the intent carries
     * neither start-mask extra; in that case a forced restart is scheduled.
     */
    private boolean checkVinChanged() {
        String lastVehicleVin = PreferenceStore.INSTANCE.getString("last_vin");
        String currentVin = ActiveVehicleManager.ensureCurrentVehicle().getVin();
        VwcLogger.debug(LOG_TAG, "last used VIN: " + lastVehicleVin + " current VIN: " + currentVin);
        if (!lastVehicleVin.equals(currentVin)) {
            VwcLogger.debug(LOG_TAG, "VIN has changed");
            Intent currentIntent = getIntent();
            boolean started = currentIntent.getBooleanExtra("START_VW_PROFILE_MASK", false);
            VwcLogger.debug(LOG_TAG, "is App restarted: " + started);
            boolean restarted = currentIntent.
                    getBooleanExtra("START_SERVICE_PARTNER_MASK", false);
            // Either extra means this instance was started by an earlier restart, so the changed
            // VIN is expected and only the vehicle dialog is shown.
            if (started || restarted) {
                // has been restarted, tell the user
                VwcLogger.debug(LOG_TAG, "VIN changed, app is already restarted, continue...");
                ActiveVehicleManager.INSTANCE.showVehicleDialog(this, ActiveVehicleManager.ensureCurrentVehicle(), null);
                return false;
            } else {
                VwcLogger.debug(LOG_TAG, "VIN changed but app is not restarted with new profile, force the profile change");
                // Schedules the three-second restart; returning true records that in vinChanged.
                showProfileChangeProgress();
                return true;
            }
        } else {
            VwcLogger.debug(LOG_TAG, "VIN is the same as onPause");
        }
        return false;
    }

    /**
     * May arrive off the UI thread, so restartIfReady is posted to it.
     */
    @Override
    public void onActiveChanged(boolean killRunning) {
        VwcLogger.debug(LOG_TAG, "onVehicleProfileChanged, will deregister current listeners as the app will be restarted");
        runOnUiThread(() -> restartIfReady(killRunning));
    }

    public void onSyncChanged(boolean synchronize) {
        // overridden
    }

    @Override
    public void onFreemiumChanged(boolean isFreemiumEnabled) {
        // overridden
    }

    /**
     * hasConnection may show a limit dialog itself; when it fails, nothing else happens, and a
     * restart is scheduled only when it passes and killRunning is true.
     */
    private void restartIfReady(boolean killRunning) {
        if (hasConnection()) {
            dismissAlertDialogs();
            if (killRunning) {
                showProfileChangeProgress();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and, three seconds later, finishes this activity and
     * starts the service class in a new task; restartTimer stays non-null during the wait.
     */
    private void showProfileChangeProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                //noinspection RedundantSuppression,SynchronizeOnThis
                synchronized (this) {

                    // wait for 3 seconds and restart the activity for the profile change
                    VwcLogger.debug(LOG_TAG, "Restart activity with the new profile");
                    // A local dialog that hides the progressDialog field, so mapping-table code
                    // cannot dismiss it.
                    final ProgressDialog progressDialog = new ProgressDialog(BaseHomeActivity.this);
                    progressDialog.setIndeterminateDrawable(ContextResources.getDrawable(getBaseContext(), R.drawable.load_animation));
                    progressDialog.setCancelable(false);

                    progressDialog.setMessage(getString(R.string.profile_change_message));
                    progressDialog.getWindow().setBackgroundDrawable(ContextResources.getDrawable(
                            getBaseContext(),
                            R.drawable.progress_background));
                    // If the activity is already destroyed or finishing, neither the dialog nor
                    // the restart is scheduled and restartTimer stays null.
                    if (!isDestroyed() && !isFinishing()) {
                        progressDialog.show();
                        restartTimer = new Timer();
                        // The TimerTask runs on the Timer's own background thread after 3000 ms,
                        // not on the UI thread.
                        restartTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // restart the activity
                                PreferenceStore.INSTANCE.setBoolean("settings_change_language", false);
                                // The service class comes from ServiceClassProvider, so the
                                // restart target is chosen there and not in this activity.
                                final Intent intent = new Intent(BaseHomeActivity.this, ServiceClassProvider.getServiceClass());
                                // CLEAR_TASK with NEW_TASK replaces the whole task. The current
                                // activity is finished before the new one starts.
                                intent.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The dialog is dismissed before finish so it does not outlive its
                                // activity; the new activity is then started and restartTimer is
                                // reset to null.
                                progressDialog.dismiss();
                                finish();
                                startActivity(intent);
                                restartTimer = null;
                            }
                        }, 3000L);
                    }

                }
            }
        });
    }

    /**
     * Delegates to PartnerLimits; with showDialog true the user also gets a dialog when the check
     * fails.
     */
    public boolean checkConnectivity(final boolean showDialog) {
        return PartnerLimits.isWithinLimit(this, showDialog);
    }

    /**
     * Sends pending service leads as a side effect and always reports the condition as met.
     */
    @Override
    public boolean isMet() {
        ServiceLeadDialogs.sendPendingServiceLeads(this);
        return true;
    }

    /**
     * Closes only the trip-end and message dialogs; mapping, progress, cookie and registration
     * dialogs are not touched here.
     */
    private void dismissAlertDialogs() {
        VwcLogger.debug(LOG_TAG, "close previous alert dialogs");
        if (tripEndDialog != null && tripEndDialog.isShowing()) {
            tripEndDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    /**
     * Announces a resumed trip only when the end-of-trip question was shown before; resetting the
     * flag afterwards means one announcement per question.
     */
    @Override
    public void onTripUpdated(Trip trip) {
        dismissAlertDialogs();
        if (PreferenceStore.INSTANCE.isFlagSet("trip_end_question_dialog_shown")) {
            String title = String.format(getString(R.string.automatic_trip_resume_notification_title),
                    DateUtils.formatDateCompactMillis(trip.getStartTime()));
            showNotification(getString(R.string.automatic_trip_resume_notification_msg), title);
            PreferenceStore.INSTANCE.setBoolean("trip_end_question_dialog_shown", false);
        }
    }

    /**
     * With the automatic-finish setting at 0 minutes the question is never asked on pause.
     */
    @Override
    public void onTripPaused(Trip trip) {
        VwcLogger.debug(LOG_TAG, "onTripPaused");
        dismissAlertDialogs();
        if (PreferenceStore.INSTANCE.getAutomaticTripFinishMinutes() != 0) {
            askAboutPausedTrip(trip, false);
        }
    }

    /**
     * Synchronized on the activity; enforce skips the per-trip timestamp check, so the dialog is
     * shown even for a trip already answered.
     */
    public synchronized void askAboutPausedTrip(final Trip trip, final boolean enforce) {
        VwcLogger.debug(LOG_TAG, "askAboutPausedTrip");
        if (enforce || PreferenceStore.INSTANCE.getLong("last_paused_trip_timestamp") < trip.getEndTime()) {
            runOnUiThread(() -> showTripEndDialog(trip));
        }
    }

    private void showTripEndDialog(final Trip trip) {
        // Set before the dialog appears; onTripUpdated reads it to decide whether to announce a
        // resumed trip.
        PreferenceStore.INSTANCE.setBoolean("trip_end_question_dialog_shown", true);
        DialogBuilder finishAfterTripDialogBuilder = new DialogBuilder(this);
        finishAfterTripDialogBuilder.setProgressVisible(false);
        finishAfterTripDialogBuilder.setTitle(R.string.automatic_trip_end_notification_title);
        finishAfterTripDialogBuilder.setMessage(DateUtils.formatDateTimeSeconds(trip.getEndTime()));
        // Yes finishes the trip, No keeps it paused, and cancel only records the answer; all three
        // store the trip's end time so the same trip is not asked about again.
        finishAfterTripDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                (dialog, id) -> onTripFinishClicked(trip, dialog, id));
        finishAfterTripDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
                (dialog, id) -> onTripPauseClicked(trip, dialog, id));
        finishAfterTripDialogBuilder.setOnCancelListener(dialog -> onTripCancelled(trip, dialog));
        // Stored so that dismissAlertDialogs can close this dialog when a later trip event
        // arrives.
        tripEndDialog = finishAfterTripDialogBuilder.show();
    }

    /**
     * Records the trip end time before finishing the trip through the tracker.
     */
    private static void onTripFinishClicked(Trip trip, DialogInterface dialog, int id) {
        PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", trip.getEndTime());
        VwcLogger.debug(LOG_TAG, "User decided to finish the trip");
        VwcLogger.debug(LOG_TAG, "Trip Start time: " + DateUtils.formatTimeOfDay(trip.getStartTime()));
        VwcLogger.debug(LOG_TAG, "Trip End time: " + DateUtils.formatTimeOfDay(trip.getEndTime()));
        TripTracker.INSTANCE.finishTrip(trip);
    }

    /**
     * Only records the end time; the trip stays paused in the tracker.
     */
    private static void onTripPauseClicked(Trip trip, DialogInterface dialog, int id) {
        PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", trip.getEndTime());
        VwcLogger.debug(LOG_TAG, "User decided to pause the trip");
    }

    /**
     * A cancel counts as answered: the end time is stored just like for the two buttons.
     */
    private static void onTripCancelled(Trip trip, DialogInterface dialog) {
        PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", trip.getEndTime());
        VwcLogger.debug(LOG_TAG, "User cancelled the dialog");
    }

    @Override
    public void onParkingSaved(Trip trip, Parking parking) {
        // overridden
    }

    @Override
    public void onTripSaved(Trip trip) {
        // overridden
    }

    /**
     * Ignores null trips and trips of another vehicle; otherwise only closes the open trip and
     * message dialogs.
     */
    @Override
    public void onTripFinished(Trip trip) {
        if (trip == null) {
            return;
        }
        Vehicle activeVehicle = ActiveVehicleManager.ensureCurrentVehicle();
        if (trip.getVehicleId() != activeVehicle.getId()) {
            VwcLogger.debug(LOG_TAG, "finished trip comes from different profile, do not react on event");
            return;
        }
        dismissAlertDialogs();
    }

    @Override
    public void onTripStopped(Challenge trip) {
        // overridden
    }

    @Override
    public void onTripResumed(Challenge challenge) {
        // overridden
    }

    /**
     * Skipped once the activity is finishing; otherwise the dialog is posted to the UI thread
     * because this callback may come from elsewhere.
     */
    @Override
    public void onConnectionLost() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(this::showNoConnectionDialog);
    }

    @Override
    public void onStateChanged(TingelTourManager.TingelTourState state) {
        // overridden
    }

    /**
     * Shown until the user accepts once; openCookieInfo only dismisses it, so the banner comes
     * back on the next call.
     */
    protected void showCookieBannerIfNeeded() {
        if (!PreferenceStore.INSTANCE.isFlagSet("settings_cookie_banner_seen") && !cookieDialogShown) {
            AlertDialog.Builder builder = new DialogBuilder(this);
            builder.setMessage(getString(R.string.msg_cookie_banner));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK, this::onCookieAccepted);
            builder.setNegativeButton(R.string.more_info, this::openCookieInfo);
            // Set before show so a second call made while this banner is visible is ignored.
            cookieDialogShown = true;
            builder.show();
        }
    }

    /**
     * Accepting stores the seen flag and the cookie text version, enables tracking and then
     * initializes the tagging utility with the application context.
     */
    private void onCookieAccepted(DialogInterface dialog, int which) {
        PreferenceStore.INSTANCE.setBoolean("settings_cookie_banner_seen", true);
        LegalText.COOKIE.saveNewVersionDate();
        PreferenceStore.INSTANCE.setBoolean("settings_allow_ensighten_tracking", true);
        EnsightenTaggingUtil.initialize(getApplicationContext());
        cookieDialogShown = false;
        dialog.dismiss();
    }

    /**
     * Uses challenge id -1 with mode 3 and the given points, so no stored challenge is looked up.
     */
    @Override
    public void showChallenge(int andBeWon) {
        if (!dialogsSuppressed) {
            ChallengeSimpleDialog.newInstanceWithPoints(-1L, 3, andBeWon).show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onLevelChanged(ChallengeLevel lastLevel, ChallengeLevel currentLevel) {
        // Opens the level-change screen only on a strict rise to a level above 0; for example 2 to
        // 3 opens it, while 3 to 3 or 3 to 2 does not.
        if (lastLevel.getLevel() < currentLevel.getLevel() && currentLevel.getLevel() > 0) {
            openLevelChange();
        } else {
            lastLevel.getLevel();
            currentLevel.getLevel();
        }
    }

    private void openLevelChange() {
        if (!dialogsSuppressed) {
            final Intent levelChangeIntent = new Intent(this, LevelChangeDialogActivity.class);
            // OpenMode 0 is the mode this activity always passes.
            levelChangeIntent.putExtra("OpenMode", 0);
            startActivity(levelChangeIntent);
        }
    }

    /**
     * Returns null here, so clearToolbarElevation and setToolbarElevation do nothing unless a
     * subclass overrides this.
     */
    public View getToolbarView() {
        return null;
    }

    public void clearToolbarElevation() {
        if (getToolbarView() == null) {
            return;
        }
        getToolbarView().setElevation(0);
    }

    /**
     * Sets a 4 dp shadow converted to pixels; with a density of 2.0 that is 8 px.
     */
    public void setToolbarElevation() {
        if (getToolbarView() == null) {
            return;
        }
        final float scale = getResources().getDisplayMetrics().density;
        final float pixels = scale * 4.0F;
        getToolbarView().setElevation(pixels);
    }

    /**
     * Inflates the main toolbar menu, keeps references to its items for the getters, adds the
     * search view and click handlers, and lets the optional menuProvider adjust the result last.
     */
    private void setupMenu(Menu menu) {
        // inflate menu
        MenuInflater inflater = getMenuInflater();
        // Inflated into the menu the base class already filled, so both sets of items end up side
        // by side.
        inflater.inflate(R.menu.toolbar_main_menu, menu);
        this.optionsMenu = menu;

        // hide export group by default
        menu.setGroupVisible(R.id.export_group, false);

        // grab references to items
        scoreMenuItem = menu.findItem(R.id.action_score);

        searchMenuItem = menu.findItem(R.id.action_search);
        VWTypeFaceSearchView searchView = new VWTypeFaceSearchView(this);
        // A new search view is created and attached every time the menu is built.
        searchMenuItem.setActionView(searchView);

        deleteMenuItem = menu.findItem(R.id.action_delete);
        editMenuItem = menu.findItem(R.id.action_edit);
        imprintMenuItem = menu.findItem(R.id.action_imprint);
        exportMenuItem = menu.findItem(R.id.action_export);
        notesMenuItem = menu.findItem(R.id.action_notes);
        shareMenuItem = menu.findItem(R.id.action_share);
        // The export icon is hidden separately from the export group, which is hidden by default.
        exportMenuItem.getIcon().setVisible(false, true);

        // setup click listeners
        if (scoreMenuItem != null) {
            // Only the score and imprint items get click handlers here; the other items are
            // handled by whoever uses the getters.
            scoreMenuItem.setOnMenuItemClickListener(this::onScoreMenuClicked);
        }

        if (imprintMenuItem != null) {
            imprintMenuItem.setOnMenuItemClickListener(this::onImprintMenuClicked);
        }

        // Runs after all default items exist, so the provider can change or hide any of them;
        // clearToolbarHelper removes it for later rebuilds.
        if (this.menuProvider != null) {
            this.menuProvider.populateMenu(menu);
        }
    }

    /**
     * Marks every value of PendingDialog as cleared; called from onPause and onStop.
     */
    private void clearPendingDialogs() {
        for (PendingDialog pendingDialog : PendingDialog.values()) {
            pendingDialog.setCleared(true);
        }
    }

    /**
     * Compares the exact class, so only a HomeFragment2 itself, not a subclass, navigates through
     * the drawer to the legal section; any other fragment, or none, opens the legal overview
     * activity.
     */
    private boolean onImprintMenuClicked(final MenuItem item) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null && currentFragment.getClass() == HomeFragment2.class) {
            NavigationHelper.navigateTo(this, NavigationItem.LEGALS);
        } else {
            Intent i = new Intent(this, LawfulOverviewActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        return true;
    }

    /**
     * Starts the score screen for a result with request code 796; the result comes back through
     * onActivityResult, which forwards it to every fragment.
     */
    private boolean onScoreMenuClicked(final MenuItem item) {
        Intent i = new Intent(this, ScoreTrophyActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, 796);
        return true;
    }

    /**
     * Removes the menu provider, so the next setupMenu call keeps only the default items.
     */
    public void clearToolbarHelper() {
        this.menuProvider = null;
    }


    /**
     * Does nothing before the menu exists, because the item is still null then.
     */
    public void hideImprintMenuItem() {
        if (imprintMenuItem != null)
            this.imprintMenuItem.setVisible(false);
    }

    public void showImprintMenuItem() {
        if (imprintMenuItem != null)
            this.imprintMenuItem.setVisible(true);
    }

    /**
     * Forwards every result to all non-null fragments first, then passes results for request code
     * 7656 on to RateAppManager.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (final Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        if (7656 == requestCode) {
            RateAppManager.getInstance().onRateResult(resultCode, this);
        }
    }

    @Override
    public void onTripsRemoved(List<Challenge> challenges) {
        // to be overrriden
    }

    @Override
    public void onTripsAdded(List<Challenge> challenges) {
        // to be overrriden
    }

    /**
     * Keeps the larger of the two times; for example a stored 500 and completedAt 300 leaves 500
     * in place, while 800 would replace it.
     */
    @Override
    public void onTripSaved(Challenge challenge) {
        PreferenceStore.INSTANCE.setLong("last_score_notification_shown",
                Math.max(challenge.getCompletedAt(), PreferenceStore.INSTANCE.getLong("last_score_notification_shown")));
        showChallengeIfNeeded(challenge.getId());
    }

    public void onBeforeTripChanged(Challenge challenge) {

    }

    /**
     * Returns true only when a reminder was scheduled: a service partner is chosen, the reminder
     * is not deactivated, and no reminder is visible yet.
     */
    public boolean showRegistrationPopupIfNeeded() {
        // A missing preference reads as false here, so the reminder is shown unless it was
        // switched off explicitly.
        final boolean showDialog = PreferenceStore.INSTANCE.getBoolean("DEACTIVATE_REGISTRATION_POPUP")
                == false;
        if (AvaCarApp.isServicePartnerChosen() && showDialog) {
            // Prevents a second reminder on top of one that is still visible.
            if (registrationPopup == null || !registrationPopup.isShowing()) {
                final int strResIds[] = {
                        R.string.settings_backup_title
                        , R.string.carport_vehicle_details
                        , R.string.registration_reminder_popup_list_fuel
                        , R.string.last_parking
                        , R.string.registration_reminder_popup_list_statistics
                        , R.string.registration_reminder_popup_list_more
                };

                final StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.registration_reminder_popup_list_title));
                for (final int strResId : strResIds) {
                    // Each resource string follows a line break and a bullet produced from the
                    // HTML fragment.
                    sb.append(HtmlTextHelper.fromHtml("<br/>&#8226;  ", 0));
                    sb.append(getString(strResId));
                }

                final String reminderMessage = sb.toString();
                // The dialog itself is built on the UI thread, since this method can be called
                // from onResume or from other callers.
                runOnUiThread(() -> showRegistrationReminder(reminderMessage));
                return true;
            }
        }
        return false;
    }

    /**
     * Non-cancelable, so the user must choose login now or later; the dialog is kept in
     * registrationPopup for the visibility check.
     */
    private void showRegistrationReminder(final String reminderMessage) {
        registrationPopup = new DialogBuilder(this, true)
                .setTitle(R.string.registration_reminder_popup_title)
                .setMessage(getString(R.string.registration_reminder_popup_description)
                        + "\n\n" + reminderMessage)
                .setPositiveButton(R.string.registration_reminder_login_now,
                        this::onRegistrationLoginClicked)
                .setNegativeButton(R.string.action_later,
                        this::dismissRegistrationReminder)
                .setCancelable(false)
                .show();

    }


    /**
     * Both buttons record that the popup was shown, clear the intent extra so this intent does not
     * bring the reminder back, and cancel the registration notification.
     */
    private void dismissRegistrationReminder(final DialogInterface dialog, int id) {
        FreemiumManager.getInstance().recordPopupShown();
        this.getIntent().putExtra("SHOW_REGISTRATION_POPUP", false);
        AppNotificationManager.INSTANCE.cancelNotificationOfType(AppNotificationManager.NotificationType.REGISTRATION);
    }

    /**
     * Does the same bookkeeping as the later button, then opens the onboarding token screen.
     */
    private void onRegistrationLoginClicked(final DialogInterface dialog, int id) {
        FreemiumManager.getInstance().recordPopupShown();
        this.getIntent().putExtra("SHOW_REGISTRATION_POPUP", false);
        AppNotificationManager.INSTANCE.cancelNotificationOfType(AppNotificationManager.NotificationType.REGISTRATION);
        ProfileNavigation.openOnboardingTokenScreen(this);
    }

    /**
     * The VIN argument is not used; the warnings are shown for whatever messages arrive.
     */
    @Override
    public void onWarningLights(String vin, List<WarningLight> messages) {
        OnboardingPopups.INSTANCE.showAvailableWarnings(this, messages);
    }

    /**
     * Opens the cookie text page and closes the banner without storing acceptance, so the banner
     * shows again the next time it is checked.
     */
    private void openCookieInfo(final DialogInterface dialog, int id) {
        Intent i = new Intent(getApplicationContext(), LawfulActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("URL_PARAMETER", LegalText.COOKIE.getUrl());
        startActivity(i);
        cookieDialogShown = false;
        dialog.dismiss();
    }

    /**
     * Tries the store app first; if no activity can handle that URI, the same listing is opened as
     * a web page.
     */
    private void openPlayStore(final DialogInterface dialog, final int id) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AvaCarApp.getInstance().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AvaCarApp.getInstance().getPackageName())));
        }
    }

    /**
     * Calls support with the contact string from resources.
     */
    private void contactSupport(final DialogInterface dialog, final int id) {
        PhoneUtils.callSupport(BaseHomeActivity.this, getString(R.string.forced_update_contact));
    }

    /**
     * Cancelable and with two actions: update opens the store listing, contact calls support.
     */
    private void showForcedUpdate() {
        if (AppVersionBlacklist.isBlacklisted()) {
            AlertDialog.Builder builder = new DialogBuilder(this, false)
                    .setTitle(R.string.forced_update_title)
                    .setMessage(AppVersionBlacklist.getBlacklistMessage())
                    .setPositiveButton(R.string.forced_update_update,
                            this::openPlayStore)
                    .setCancelable(true)
                    .setNegativeButton(R.string.forced_update_contact, this::contactSupport);
            builder.show();
        }
    }

    /**
     * Shows the error description from the authorization exception; OK only dismisses the dialog.
     */
    private void showLogoutError(AuthorizationException error) {
        DialogBuilder logoutDialogBuilder = new DialogBuilder(this);
        logoutDialogBuilder.setMessage(error.errorDescription);
        logoutDialogBuilder.setTitle(R.string.title_section_logout);
        logoutDialogBuilder.setPositiveButton(R.string.OK, (dialog, id) -> dismissDialog(dialog, id));
        logoutDialogBuilder.show();
    }

    /**
     * Hands the launch intent to OnboardingPopups, which decides whether it carries an onboarding
     * link.
     */
    private void handleIntentDeepLink() {
        Intent intent = getIntent();
        OnboardingPopups.INSTANCE.handleOnboardingIntent(this, intent);

    }

    private static void dismissDialog(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
    }

    /**
     * A non-cancelable message with no timeout, so it stays until the user taps OK.
     */
    private void showNotification(final String body, final String title) {
        showAlert(body, title, false);
    }

    private void showAlert(final String body, final String title, final boolean cancelable) {
        showMessageOnUi(body, title, cancelable, 0L);
    }

    /**
     * Posts to the UI thread because trip callbacks can arrive on other threads.
     */
    private void showMessageOnUi(final String body, final String title, final boolean cancelable, final long timeout) {
        runOnUiThread(() -> showMessageDialog(title, body, cancelable, timeout));
    }

    /**
     * Replaces messageDialog with the new dialog; a timeout of 0 or less keeps it open until the
     * user acts.
     */
    private void showMessageDialog(final String title, final String message, final boolean cancelable, final long timeout) {
        AlertDialog.Builder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.OK), null);
        dialogBuilder.setCancelable(cancelable);
        messageDialog = dialogBuilder.show();
        if (timeout > 0L) {
            // After the delay, whichever dialog messageDialog references at that time is
            // dismissed.
            new Handler().postDelayed(() -> dismissMessageDialog(title), timeout);
        }
    }

    private void dismissMessageDialog(final String title) {
        VwcLogger.debug(LOG_TAG, "Dialog " + title + " automatically dismissed.");
        messageDialog.dismiss();
    }

    /**
     * Used for both OK and cancel, so either way the dialog is marked gone and the update
     * notification is consumed.
     */
    private void onMappingDialogOk(final DialogInterface dialog, final int id) {
        mappingDialog = null;
        UpdateManager.INSTANCE.consumeUpdatedNotification();
    }

    /**
     * Shows the new-mapping-table info dialog when the update manager or the intent extra value 1
     * asks for it, and only in a MainActivity; returns true when the dialog was created.
     */
    private boolean showMappingUpdateInfo() {
        boolean showInfoDialog = false;
        final boolean firstDialog = UpdateManager.INSTANCE.isShowFirstDialog();
        // Intent extra value 1 asks for this info dialog, and updateDialogs treats 2 as a request
        // for the success dialog.
        showInfoDialog = this.getIntent().getIntExtra("dialog_type", -1) == 1;

        // mappingDialog stays non-null until OK is pressed or the dialog is cancelled, which
        // blocks repeats and the progress and success dialogs.
        if ((firstDialog || showInfoDialog) && mappingDialog == null) {
            if (this instanceof MainActivity) {
                // Removing the extra keeps the next resume from showing the same info dialog
                // again.
                this.getIntent().removeExtra("dialog_type");
                mappingDialog = new DialogBuilder(this)
                        .setMessage(R.string.mapping_table_update_info_text)
                        .setTitle(R.string.mapping_table_update_info_title)
                        .setPositiveButton(R.string.OK, this::onMappingDialogOk)
                        .setOnCancelListener(dialog -> onMappingDialogOk(dialog, DialogInterface.BUTTON_NEGATIVE)).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses at most one mapping dialog: info first, then success, then the progress of a running
     * update or coupling; afterwards closes a progress dialog left open when nothing is in
     * progress.
     */
    private void updateDialogs() {
        // check what type of dialogs we need, updated or update info
        if (!showMappingUpdateInfo()) {
            // The consume call is evaluated first and the intent extra value 2 is checked only
            // when it returns false.
            if (UpdateManager.INSTANCE.consumeUpdatedNotification() ||
                    this.getIntent().getIntExtra("dialog_type", -1) == 2) {
                this.getIntent().removeExtra("dialog_type");
                showMappingUpdateSuccess();
            } else if (UpdateManager.INSTANCE.getState() == UpdateManager.UpdateState.UPDATE_INPROGRESS) {
                // Starts the progress display at 0 % while an update is already running.
                onProgress(0.0F);
            } else if (UpdateManager.INSTANCE.getState() == UpdateManager.UpdateState.CONNECTION_INPROGRESS) {
                onConnectionInProgress();
            }
        }

        // close progress if needed and there is nothing to do
        if (progressDialog != null && progressDialog.isShowing()) {
            // The progress dialog is closed only when neither coupling nor update is in progress.
            if (UpdateManager.INSTANCE.getState() != UpdateManager.UpdateState.CONNECTION_INPROGRESS &&
                    UpdateManager.INSTANCE.getState() != UpdateManager.UpdateState.UPDATE_INPROGRESS) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Posts the info dialog check to the UI thread; the firstTime flag is not used here.
     */
    @Override
    public void onNewVersionAvailable(boolean firstTime) {
        runOnUiThread(this::showMappingUpdateInfo);
    }

    /**
     * Skipped while the info dialog is visible; otherwise closes any progress dialog, posts a
     * system notification and then shows the success dialog.
     */
    private void showMappingUpdateSuccess() {
        if (mappingDialog == null || !mappingDialog.isShowing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            AlertDialog.Builder dialogBuilder = new DialogBuilder(this).setMessage(R.string.mapping_table_update_success_text)
                    .setTitle(R.string.mapping_table_update_info_title).setPositiveButton(R.string.OK, null);
            AppNotificationManager.INSTANCE.showMappingTableSuccessNotification();
            dialogBuilder.show();
        }
    }

    /**
     * Update callbacks may arrive off the UI thread, so each one posts its work to it.
     */
    @Override
    public void onUpToDate() {
        runOnUiThread(this::showMappingUpdateSuccess);
    }

    @Override
    public void onFailed() {
        runOnUiThread(this::showMappingUpdateFailure);
    }

    /**
     * progress is a fraction; updateMappingProgress scales it to a percentage.
     */
    @Override
    public void onProgress(float progress) {
        runOnUiThread(() -> updateMappingProgress(progress));
    }

    @Override
    public void onProgressCount(int current) {
        // overridden
    }

    @Override
    public void onConnectionInProgress() {
        runOnUiThread(this::showCouplingProgress);
    }

    /**
     * Reuses or creates the shared progress dialog and sets the coupling text, unless the info
     * dialog is visible.
     */
    private void showCouplingProgress() {
        if (mappingDialog == null || !mappingDialog.isShowing()) {
            showProgressDialog();
            progressDialog.setMessage(getString(R.string.mapping_table_coupling_text));
        }
    }

    private void updateMappingProgress(float progress) {
        if (mappingDialog == null || !mappingDialog.isShowing()) {
            showProgressDialog();
            // Scales and truncates the fraction: 0.457 becomes (int) 45.7 = 45, shown as 45
            // followed by the percent unit.
            progressDialog.setMessage(getString(R.string.mapping_table_update_text) + "\n" + (int) (progress * 100.0F) + getString(R.string.unit_percent));
        }
    }

    /**
     * Creates a new non-cancelable dialog only when none is visible; a visible one is reused so
     * only its message changes.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(BaseHomeActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.getWindow().setBackgroundDrawable(ContextResources.getDrawable(getBaseContext(),
                    R.drawable.progress_background));
            progressDialog.show();
        }
    }

    /**
     * Closes the progress dialog first so the failure message is not hidden behind it.
     */
    private void showMappingUpdateFailure() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        new DialogBuilder(this).setMessage(R.string.mapping_table_update_fail_text)
                .setTitle(R.string.mapping_table_update_info_title).setPositiveButton(R.string.OK, null).show();
    }

    /**
     * Always asks with showDialog true, so a failed check also shows a dialog.
     */
    public boolean hasConnection() {
        return checkConnectivity(true);
    }

    /**
     * Same texts as the dialog in onCreate, and its OK also clears the stored connection-problem
     * flag.
     */
    private void showNoConnectionDialog() {
        DialogBuilder missingConnectionDialog = new DialogBuilder(this);
        missingConnectionDialog.setTitle(R.string.missing_connection);
        missingConnectionDialog.setMessage(R.string.no_connection_dataplug);
        missingConnectionDialog.setCancelable(false);
        missingConnectionDialog.setPositiveButton(R.string.OK, BaseHomeActivity::acknowledgeConnectionProblem);
        missingConnectionDialog.show();
    }

    private static void acknowledgeConnectionProblem(DialogInterface dialog, int id) {
        PreferenceStore.INSTANCE.setBoolean("connection_problem_notification", false);
    }

    /**
     * Starts onboarding each time a login is reported to this activity.
     */
    @Override
    public void onLoggedIn() {
        OnboardingPopups.INSTANCE.startOnboarding(this);
    }

    /**
     * These getters return null until onCreateOptionsMenu has run setupMenu.
     */
    public Menu getOptionsMenu() {
        return this.optionsMenu;
    }

    public MenuItem getDeleteMenuItem() {
        return deleteMenuItem;
    }

    public MenuItem getEditMenuItem() {
        return editMenuItem;
    }

    public MenuItem getExportMenuItem() {
        return exportMenuItem;
    }

    public MenuItem getImprintMenuItem() {
        return imprintMenuItem;
    }

    public MenuItem getNotesMenuItem() {
        return notesMenuItem;
    }

    public MenuItem getShareMenuItem() {
        return shareMenuItem;
    }

    public MenuItem getScoreMenuItem() {
        return scoreMenuItem;
    }

    @Override
    public void onScoreChanged(Achievement achievement) {
        // overridden
    }

    @Override
    public void onVehicleChanged(final Vehicle vehicle) {
        // The PDU prompt appears only when DataObjectConverter reports PDU support.
        if (DataObjectConverter.isPduSupported()) {
            showPduIdentification();
        }
    }

    @Override
    public void onVehicleRefresh() {
        // overridden
    }

    /**
     * Cancels a pending PDU notification so the same prompt is not shown twice, then shows the
     * dialog; only the positive button acts and opens the PDU settings screen.
     */
    protected void showPduIdentification() {
        AppNotificationManager.INSTANCE.cancelNotificationOfType(AppNotificationManager.NotificationType.PDU_FINGERPRINT);
        final EyecatcherDialogFragment dialogFragment = EyecatcherDialogFragment.newInstanceWithOkButton(EyecatcherDialogFragment.EyecatcherType.PDU, R.drawable.eyecatcher_homescreen_pduidentification, R.string.pdu_identify_ecus, R.string.pdu_tingeltour_dialog_text, R.string.onboarding_lets_go);
        dialogFragment.addListener(new EyecatcherDialogFragment.EyecatcherListener() {
            @Override
            public void onClose() {

            }

            @Override
            public void onPositiveClicked() {
                Intent homeActivity = new Intent(BaseHomeActivity.this, PDUSettingsActivity.class);
                homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeActivity);
            }

            @Override
            public void onNegativeClicked() {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), EyecatcherDialogFragment.TAG);
    }

    @Override
    public void onRefuelCreated(RefuellingStop start) {
        // overridden
    }

    @Override
    public void onRefuelModified(RefuellingStop refuel) {
        // overridden
    }

    /**
     * Only logs; a null stop is treated the same way as one belonging to the active vehicle.
     */
    @Override
    public void onRefuelDetected(RefuellingStop stop) {
        final Vehicle activeVehicle = ActiveVehicleManager.ensureCurrentVehicle();
        if (stop != null && stop.getVehicleId() != activeVehicle.getId()) {
            VwcLogger.debug(LOG_TAG, "Received info about refuel from other vehicle, ignore");
        } else {
            VwcLogger.debug(LOG_TAG, "onRefuelDetected");
        }
    }

    @Override
    public void onRefuelDeleted(RefuellingStop stop) {
        // overridden
    }

    /**
     * Posts the logout error dialog to the UI thread.
     */
    @Override
    public void onSoftDeauthentication(AuthorizationException error) {
        runOnUiThread(() -> showLogoutError(error));
    }

    /**
     * Takes effect the next time the menu is built in setupMenu.
     */
    public void setMenuProvider(MenuPopulator menuProvider) {
        this.menuProvider = menuProvider;
    }

    /**
     * Clears the force-choose flag, shows a progress dialog and two seconds later restarts the
     * service class, carrying over the profile-mask extra and the invalid-partner flag.
     */
    public void restartAfterServicePartner(final boolean invalidServicePartner) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //noinspection RedundantSuppression,SynchronizeOnThis
                synchronized (this) {
                    PreferenceStore.INSTANCE.setBoolean("force_choose_service_partner", false);
                    // wait for 2 seconds and restart the activity for the profile change
                    VwcLogger.debug(LOG_TAG, "Restart activity after selecting favourite SP");
                    final AlertDialog.Builder builder = AlertHelper.createProgressDialogWithTitle
                            (BaseHomeActivity.this, -1,
                                    R.string.configuration_process_ready, -1);
                    final AlertDialog progressDialog = builder.create();
                    progressDialog.show();
                    // A local Timer, not the restartTimer field, so showChallengeIfNeeded is not
                    // blocked while this restart is pending.
                    Timer restartTimer = new Timer();
                    restartTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // restart the activity
                            PreferenceStore.INSTANCE.setBoolean("settings_change_language", false);
                            final Intent intent = new Intent(BaseHomeActivity.this, ServiceClassProvider.getServiceClass());
                            // Taken from the current intent so that the restarted activity opens
                            // the same profile mask again.
                            final boolean inTingelTour = getIntent().getBooleanExtra("START_VW_PROFILE_MASK", false);
                            VwcLogger.debug(LOG_TAG, "Will restart with VW Profile opened: " + inTingelTour);
                            intent.putExtra("START_VW_PROFILE_MASK", inTingelTour);
                            intent.putExtra("INVALID_SERVICE_PARTNER", invalidServicePartner);
                            // Unlike the profile-change restart, NEW_TASK is not added here.
                            intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            progressDialog.dismiss();
                            finish();
                            startActivity(intent);
                        }
                    }, 2000L);
                }

            }
        });
    }
}
