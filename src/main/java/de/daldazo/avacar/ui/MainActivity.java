package de.daldazo.avacar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.AutomaticServiceLeadManager;
import de.daldazo.avacar.ui.firststart.ConnectActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationDrawerFragment;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnersFragment;
import de.daldazo.avacar.ui.settings.AutomaticServiceLeadSettingsActivity;
import de.daldazo.avacar.ui.settings.SettingsFragment;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.DialogManager;

import java.util.concurrent.TimeUnit;

import app.core.AlertDialogWrapper;
import app.core.AnalyticsConsentDialog;
import app.core.Achievement;
import app.core.ActionCallback;
import app.core.ActiveVehicleManager;
import app.core.ApiError;
import app.core.ProfileStatus;
import app.core.ApiResponse;
import app.core.AppVersionBlacklist;
import app.core.AutomaticServiceLead;
import app.core.BackupLogoutDialog;
import app.core.BluetoothHelper;
import app.core.Challenge;
import app.core.ChallengeSimpleDialog;
import de.daldazo.avacar.ui.challenges.ChallengeDialog;
import app.core.ChallengeManager;
import app.core.ChallengeRepository;
import app.core.Checkable;
import app.core.BluetoothHelper;
import app.core.ConsentPopups;
import androidx.browser.customtabs.CustomTabsIntent;
import app.core.DataObjectConverter;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.DongleConnectionManager;
import app.core.CarConnectionManager;
import app.core.FreemiumManager;
import app.core.HomeFragment2;
import app.core.LocationHelper;
import app.core.VwcLogger;
import app.core.NavigationHelper;
import app.core.NetworkUtils;
import app.core.PartnerLimits;
import app.core.PermissionCallback;
import app.core.PermissionHelper;
import app.core.PreferenceStore;
import app.core.ProValuesEyecatcher;
import app.core.ProValuesTutorialDialog;
import app.core.ProfileNavigation;
import app.core.ResumeHooks;
import app.core.ScoreManager;
import app.core.ShutdownWecDialogs;
import app.core.TripDao;
import app.core.TrophyShowreelDialog;
import app.core.TutorialDialogFragment;
import app.core.TutorialSection;
import kotlin.Unit;
import app.core.UserProfile;
import app.core.VehicleDao2;
import app.core.CarPlatformResolver;
import app.core.WarningDashboard;

import okhttp3.ResponseBody;

/**
 * Listens for drawer events as NavigationDrawerFragment.DrawerListener; it is added in
 * onAttachFragment and onResume and removed in finish. It also receives API and authentication
 * events as ActionCallback, and the empty callback bodies below just satisfy that contract.
 */
public class MainActivity extends BaseHomeActivity implements NavigationDrawerFragment.DrawerListener, ActionCallback {

    /**
     * Read and reset only in onCancel, so it skips exactly one token expired dialog each time it
     * is set.
     */
    private boolean suppressErrorDialog = false;
    /**
     * Static, so it outlives this instance. While it is set, the next FRAGMENT or HOME selection,
     * or a back press on ServicePartnersFragment, clears it and offers the automatic service lead
     * dialog instead of navigating.
     */
    public static boolean pendingServiceLeadPrompt;
    /**
     * Read only in onActivityResult. A RESULT_OK from the profile screen or a drive-eco finish
     * result clears it and shows the partner warning. A drive-eco changed result only clears it.
     */
    public static boolean awaitingSpReminder;
    /**
     * When set, any OK or CANCELED result of any request clears it, puts OPEN_OUTSIDE_DRAWER on
     * the launch intent and reselects the drawer position given to setDrawerPosition.
     */
    public static boolean openDrawerOnResult;
    /**
     * Set by handleStartIntent from the fromServiceLead extra. It lets back on
     * ServicePartnersFragment leave normally, and it makes a drive-eco finish result close this
     * activity with RESULT_OK.
     */
    public static boolean fromServiceLead;
    /**
     * Set when the user confirms the token expired dialog. While it stays set, every onResume
     * reloads profile data. onSoftDeauthentication clears it and reselects the login drawer item.
     */
    public static boolean backgroundLocationPending;
    private static final String logTag = "MainActivity";
    /**
     * Passed to PartnerLimits.show by showWarningDialog. It is replaced from the warningSpReminder
     * extra in onActivityResult, and it may still be null when no result has set it.
     */
    private Warning warning;
    /**
     * Request codes matched in onActivityResult, so each must stay distinct.
     * NEXT_REQUEST_CODE_INDEX is used for the token screen in onDeauthenticated.
     * RESULT_SHOWCHALLENGES is not a request code; it is the RESULT_CMD value expected back from
     * the challenges request.
     */
    private int LAUNCH_VW_PROFILE = 789, LAUNCH_MOBILEKEY_ACTIVATION = 790, REQUEST_PIN = 8532,
            REQUEST_BLUETOOTH_ENABLED = 456, NEXT_REQUEST_CODE_INDEX = 791,
            REQUEST_DRIVE_ECO_CHANGED = 793, REQUEST_DRIVE_ECO_FINISH = 794, REQUEST_CHALLENGES = 796, RESULT_SHOWCHALLENGES = 797;
    /**
     * onConsentPending clears it. The next onResume while logged in sets it again and shows the
     * analytics consent dialog once. Logged-out resumes force it to false, so the first resume
     * after login also shows that dialog.
     */
    public boolean needsSync = true;

    /**
     * Latch for leaving with a double back press on the home screen. resetBackPressed clears it
     * 2000 ms after the first press, so the second press must come within that window.
     */
    private boolean backPressedOnce;

    protected TextView toolbarTitle;
    public LinearLayout toolbarLayout;
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Section whose title is shown in the toolbar. It changes only when onSectionSelected handles
     * a FRAGMENT or HOME item with no service lead prompt pending.
     */
    private de.daldazo.avacar.ui.navigation_drawer.NavigationItem currentSection = de.daldazo.avacar.ui.navigation_drawer.NavigationItem.HOMESCREEN;
    /**
     * Holds the location services dialog while it exists. onResume shows a new one only when this
     * is null or no longer showing, which keeps copies from stacking.
     */
    private Dialog activeInfoDialog;
    private Dialog loadingDialog;
    private AlertDialogWrapper dongleCareDialog = null;
    /**
     * Set at construction and read again in onCreate, after handleVehicleIntent may have switched
     * the active vehicle. The service lead handlers write automaticServiceLead to this instance.
     */
    private de.daldazo.avacar.model.car.Vehicle vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
    DialogBuilder backupProgressDialog;
    /**
     * Gate for handleProfileResponse: a profile response is ignored unless this is true, and
     * handling one sets it back to false.
     */
    private boolean pendingProfileCheck;
    /**
     * Drawer position stored by setDrawerPosition and reselected by onActivityResult when
     * openDrawerOnResult is set.
     */
    private int pendingDrawerPosition;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment.getId() == R.id.navigation_drawer_fragment) {
            ((NavigationDrawerFragment) fragment).addListener(MainActivity.this);
        }
    }

    /**
     * The "don't show anymore" button of the location services dialog; showLocationServicesDialog
     * reads the flag set here.
     */
    private void onLocationNeverShow(DialogInterface dialog, int which) {
        PreferenceStore.INSTANCE.setBoolean("location_services_show_no_more", true);
        activeInfoDialog = null;
    }

    /**
     * The system clock is read before the request so onDenied can tell how long the denial took.
     * Example: a denial 40 ms after the request opens the app details settings, while a denial
     * after 2 s is taken as the user's answer and nothing else happens.
     */
    private void onBackgroundLocationAccepted(DialogInterface dialogInterface, int id) {
        final long start = System.currentTimeMillis();
        PermissionHelper.requestPermission(this, PermissionHelper.Permission.LOCATION_BACKGROUND, new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                long now = System.currentTimeMillis();
                // a denial this fast means the system did not ask, so open the app settings instead
                if (now - start < 100) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:de.daldazo.vwconnect");
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The progress dialog is created first so BackupCallback finds backupProgressDialog to update
     * and dismiss. A new callback instance is passed for each run.
     */
    private void startBackup() {
        showBackupProgressDialog();
        BackUpManager.getInstance().triggerManualBackUp(new MainActivity.BackupCallback());
    }

    /**
     * Called from the worker thread in checkBatteryOptimization, so building the dialog is moved
     * onto the UI thread.
     */
    private void requestBatteryExemptionAsync() {
        runOnUiThread(this::showEnergyExceptionDialog);
    }

    private void checkEnergyExceptionAsync() {
        // Once the user picks "don't show anymore", the trip check and its dialog are skipped for
        // good.
        if (!PreferenceStore.INSTANCE.getBooleanWithDefault("energy_exception_show_no_more", false)) {
            // the trip lookup runs off the main thread
            new Thread(this::checkBatteryOptimization).start();
        }
    }

    /**
     * Selects the vehicle named by the XTRA_VEHICLE_VIN extra. A missing bundle, an empty VIN or a
     * VIN that findByVin does not know leaves the current active vehicle unchanged.
     */
    private void handleVehicleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("XTRA_VEHICLE_VIN")) {
                    String vin = bundle.getString("XTRA_VEHICLE_VIN");
                    if (!TextUtils.isEmpty(vin)) {
                        de.daldazo.avacar.model.car.Vehicle vehicle = VehicleDao2.Companion.getInstance().findByVin(vin);
                        if (vehicle != null) {
                            ActiveVehicleManager.instance.selectVehicle(vehicle);
                        }
                    }
                }
            }
        }
    }

    private void startBackupFromLogout() {
        startBackup();
    }

    /**
     * Marks the dongle care hint as done so showDongleCareDialog stops showing it, and resets the
     * "called" flag that made showDongleCareDialog block touches on the window.
     */
    private void onDongleCareConfirmed(DialogInterface dialog, int id) {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        prefs.setBoolean("dongle_care_info_called", false);
        prefs.setBoolean("dongle_care_info_shown", true);
        // touches were blocked while the dongle care hint was pending
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        dialog.dismiss();
    }

    /**
     * After a successful backup, OK leads to the logout confirmation. The logout button there
     * starts another manual backup through onLogoutBackupConfirmed.
     */
    private void showBackupSuccessDialog() {
        AlertHelper.showDialog(this, getString(R.string.backup_success_title), getString(R.string.data_transfer), (dialog, which) -> onBackupSuccessConfirmed(dialog, which));
    }

    private void onBackupSuccessConfirmed(DialogInterface dialog, int which) {
        showLogoutConfirmDialog((logoutDialog, logoutWhich) -> onLogoutBackupConfirmed(logoutDialog, logoutWhich));
    }

    /**
     * The Yes answer to the backup question in logoutWithBackupCheck. With auto backup enabled,
     * the backup starts at once with its progress dialog. Otherwise BackupLogoutDialog asks first
     * and starts the backup only when confirmed.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        if (BackUpManager.isAutoBackUpEnabled()) {
            startBackup();
        } else {
            new BackupLogoutDialog(null, this).showConfirmation(false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startBackupFromLogout();
                }
            });
        }
    }

    /**
     * Runs on the UI thread from onResponse. A profile that passes hasValidPhoneProfile shows the
     * partner warning. A profile that fails it gets a non-cancelable prompt leading to the profile
     * screen. No data with the token-not-accepted status shows the token expired dialog and
     * suppresses the next onCancel. Any other outcome shows a generic loading error.
     */
    private void handleProfileResponse(ApiResponse response, Activity activity) {
        UserProfile user = (UserProfile) response.getData();
        if (!pendingProfileCheck) {
            return;
        }
        DialogBuilder b;
        if (user != null) {
            if (ProfileNavigation.hasValidPhoneProfile(user)) {
                showWarningDialog();
            } else {
                b = new DialogBuilder(activity);
                b.setMessage(R.string.not_all_fields_filled_for_sp_contact);
                b.setTitle(R.string.not_all_fields_filled_for_sp_contact_title);
                b.setPositiveButton(R.string.OK, (dialog, which) -> onProfileSetupConfirmed(dialog, which));
                b.setCancelable(false);
                b.show();
            }
        } else if (response.getStatusCode() == ProfileStatus.VWProfileTokenNotAccepted.getCode()) {
            suppressErrorDialog = true;
            showTokenErrorAsync();
        } else {
            b = new DialogBuilder(activity);
            b.setTitle(getString(R.string.profile_loading_failed_title));
            b.setMessage(getString(R.string.profile_loading_failed_text));
            b.setPositiveButton(activity.getResources().getString(R.string.OK), (dialog, which) -> ignoreProfileError(dialog, which));
            b.show();
        }
        pendingProfileCheck = false;
    }

    private void onProfileSetupConfirmed(DialogInterface dialog, int which) {
        openVwProfile();
    }

    /**
     * Its result comes back under LAUNCH_VW_PROFILE. There, RESULT_OK with awaitingSpReminder set
     * shows the warning, and any other outcome navigates home.
     */
    private void openVwProfile() {
        Intent intent = new Intent(AvaCarApp.getInstance(), VWProfileActivity.class);
        intent.putExtra("FIRST_START", false);
        intent.putExtra("FORCE_PROFILE", false);
        intent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
        startActivityForResult(intent, LAUNCH_VW_PROFILE);
    }

    /**
     * Static bridge used by BackupCallback, which passes the outer instance.
     */
    private static void showBackupSuccessStatic(MainActivity activity) {
        activity.showBackupSuccessDialog();
    }

    /**
     * The dialog is kept in backupProgressDialog so the progress and result callbacks can update and
     * dismiss it.
     */
    private void showBackupProgressDialog() {
        backupProgressDialog = AlertHelper.createActivityLoadingDialog(this, R.string.settings_backup_title, R.string.backup_progress_message, true);

        // Both buttons end in BackUpManager.cancelManualRequest, through confirmBackupRestore and
        // cancelBackup.
        backupProgressDialog.setPositiveButton(getResources().getString(R.string.hide), (dialog, which) -> confirmBackupRestore(dialog, which));

        backupProgressDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> cancelBackup(dialog, which));
        backupProgressDialog.show();
    }

    /**
     * Clears START_CONNECT_WITH_LOGIN so the next handleStartIntent in onResume does not trigger
     * the login selection again.
     */
    private void onPrimaryDeviceLogin(DialogInterface dialog, int id) {
        navigationDrawerFragment.selectLoginItem();
        getIntent().putExtra("START_CONNECT_WITH_LOGIN", false);
    }

    /**
     * Non-cancelable, so the user has to go through onPrimaryDeviceLogin to leave it.
     */
    private void showNotPrimaryDeviceDialog() {
        DialogBuilder b = new DialogBuilder(this);
        b.setCancelable(false);
        b.setTitle(R.string.login);
        b.setMessage(R.string.not_primary_device);
        b.setPositiveButton(getString(R.string.OK), (dialog, id) -> onPrimaryDeviceLogin(dialog, id));
        b.show();
    }

    /**
     * Continues after the challenges welcome dialog and runs the two steps that onItemSelected
     * skipped when it returned early.
     */
    private void onSectionDialogConfirmed(de.daldazo.avacar.ui.navigation_drawer.NavigationItem section, DialogInterface dialog, int id) {
        updateDialogFragment(section);
        onSectionSelected(section);
    }

    /**
     * Negative button of the service lead dialog opened from onSectionSelected. It switches
     * automatic service leads off for this vehicle, saves and notifies, then replays the
     * selection. pendingServiceLeadPrompt is already cleared by then, so the section opens this
     * time.
     */
    private void onServiceLeadSectionConfirmed(de.daldazo.avacar.ui.navigation_drawer.NavigationItem section, DialogInterface dialog, int id) {
        vehicle.setAutomaticServiceLead(false);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        ActiveVehicleManager.instance.notifyVehicleUpdated();
        onItemSelected(section);
    }

    /**
     * Same as onServiceLeadSectionConfirmed, but for the dialog opened by a back press. The
     * repeated onBackPressed now skips the prompt branch because the flag is already cleared.
     */
    private void onServiceLeadDeleteConfirmed(DialogInterface dialog, int id) {
        vehicle.setAutomaticServiceLead(false);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        ActiveVehicleManager.instance.notifyVehicleUpdated();
        onBackPressed();
    }

    private void connectProfileIfOnline() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ProfileNavigation.openOnboardingTokenScreen(this);
        } else {
            AlertHelper.showToastResource(R.string.no_internet_connection);
        }
    }

    /**
     * The negative "no thanks" button gets the caller's listener. The positive settings button
     * uses the given listener, or onAutomaticServiceLeadSettings when it is null, which is what
     * both callers here pass.
     */
    private void showServiceLeadDialog(int title, int message, DialogInterface.OnClickListener negativeClickListener, DialogInterface.OnClickListener positiveClickListener) {
        AlertDialog.Builder b = new DialogBuilder(this);
        b.setTitle(title);
        b.setMessage(message);
        if (positiveClickListener != null) {
            b.setPositiveButton(R.string.settings_title, positiveClickListener);
        } else {
            b.setPositiveButton(R.string.settings_title, (dialog, id) -> onAutomaticServiceLeadSettings(dialog, id));
        }
        b.setCancelable(true);
        b.setNegativeButton(R.string.no_thanks, negativeClickListener);
        b.show();
    }

    /**
     * Only acts for logged-out users. FREEMIUM sections reuse a tutorial dialog already present
     * under TutorialDialogFragment.TAG, giving it a section only if it has none yet, or they create a new
     * one. Any other section closes that dialog unless the section is PROFILE_CONNECT.
     */
    private void updateDialogFragment(de.daldazo.avacar.ui.navigation_drawer.NavigationItem section) {
        boolean loggedIn = AvaCarApp.getInstance().getDataStore().isLoggedIn();

        if (loggedIn) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        String tag = TutorialDialogFragment.TAG;
        Fragment dialog = fm.findFragmentByTag(tag);

        if (section.getType() == de.daldazo.avacar.ui.navigation_drawer.NavigationItem.Type.FREEMIUM) {
            TutorialDialogFragment tutorialDialog;
            if (dialog instanceof TutorialDialogFragment) {
                // Only a generic tutorial dialog is given this section's feature; a dialog already
                // tied to a feature keeps it.
                TutorialSection secGroup = TutorialSection.Companion.fromTitleId(section.getTitleRes());
                tutorialDialog = (TutorialDialogFragment) dialog;
                if (tutorialDialog.isGenericFeature()) {
                    tutorialDialog.setFeature(secGroup);
                }
            } else {
                tutorialDialog = TutorialDialogFragment.newInstance(section);
                tutorialDialog.show(getSupportFragmentManager(), tag);
            }
            // Runs for both the reused and the newly created dialog.
            tutorialDialog.refreshDrawer();
        } else {
            if (section.getAction() != de.daldazo.avacar.ui.navigation_drawer.NavigationItem.Action.PROFILE_CONNECT && dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismiss();
            }
        }
    }

    /**
     * Fills in first-run timestamps with the current time when the stored value is -1. The
     * onboarding-finish stamp is written only once, and that first write also requests a backup.
     * checkGpsPrompt later measures from this stamp, so on a first launch its age is close to
     * zero.
     */
    private void initTimestamps() {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        if (-1L == prefs.getLongWithDefault("app_start_TimeStamp", -1L)) {
            prefs.setLong("app_start_TimeStamp", System.currentTimeMillis());
        }
        if (-1L == prefs.getLong("last_score_notification_shown")) {
            prefs.setLong("last_score_notification_shown", System.currentTimeMillis());
        }
        if (-1L == prefs.getLongWithDefault("finish_onBoard_TimeStamp", -1L)) {
            prefs.setLong("finish_onBoard_TimeStamp", System.currentTimeMillis());
            BackUpManager.getInstance().requestBackUp();
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionState state) {
        scheduleConnectionIconUpdate();
        switch (state) {
            case AUTHORIZATION_FAILURE:
                launchConnectAsync();
                break;
            case VIN_FAILURE:
                AlertHelper.showErrorMessage(this, R.string.vin_unknown_text, R.string.error_dialog_title);
                break;
            case BLUETOOTH_OK_DONGLE_OK:
                BluetoothHelper.resetGuard();
                return;
            default:
                return;
        }
        CarConnectionManager.instance.resetConnection();
    }

    @Override
    public void onFailure(ApiResponse<ResponseBody> response) {
    }

    /**
     * suppressErrorDialog works as a one-shot: a single onCancel is skipped after it was set, and
     * the flag is cleared either way. It is set by onSoftDeauthentication and by the token-not-accepted
     * branch of handleProfileResponse, which shows its own dialog.
     */
    @Override
    public void onCancel(ApiResponse response) {
        if (!suppressErrorDialog) {
            showTokenErrorAsync();
        }
        suppressErrorDialog = false;
    }

    @Override
    public void onSoftDeauthentication(net.openid.appauth.AuthorizationException result) {
        super.onSoftDeauthentication(result);
        hideLoadingAsync();
        suppressErrorDialog = true;
        if (backgroundLocationPending) {
            backgroundLocationPending = false;
            runOnUiThread(this::resetDrawerAsync);
        }
    }

    @Override
    public void onAuthenticated() {
        hideLoadingAsync();
        runOnUiThread(this::refreshSettingsFragment);
    }

    @Override
    public void onResponse(ApiResponse<UserProfile> response) {
        hideLoadingAsync();
        // Captured so the lambda passes the activity as the context for the dialogs in
        // handleProfileResponse.
        Activity activity = this;
        runOnUiThread(() -> handleProfileResponse(response, activity));
    }

    @Override
    public void onConsentPending() {
        runOnUiThread(this::refreshCurrentFragment);
        needsSync = false;
    }

    @Override
    public void onScoreChanged(Achievement achievement) {
    }

    @Override
    public void onDeauthenticated() {
        hideLoadingAsync();
        Intent intent = new Intent(this, TokenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("FIRST_START", false);
        intent.putExtra("current_pos", navigationDrawerFragment.getSelectedPosition());
        ProfileNavigation.startActivityOrShowError(MainActivity.this, intent, NEXT_REQUEST_CODE_INDEX);
    }

    @Override
    public void onItemSelected(de.daldazo.avacar.ui.navigation_drawer.NavigationItem section) {
        if (section == de.daldazo.avacar.ui.navigation_drawer.NavigationItem.CHALLENGES) {
            if (ChallengeSimpleDialog.showWelcomeIfNeeded(this, (dialog, id) -> onSectionDialogConfirmed(section, dialog, id))) {
                return;
            }
        }
        updateDialogFragment(section);
        onSectionSelected(section);
    }

    /**
     * The drawer index is looked up from the section's title resource.
     */
    public void navigateToSection(de.daldazo.avacar.ui.navigation_drawer.NavigationItem section) {
        navigationDrawerFragment.selectItem(section, NavigationDrawerFragment.indexOfMenuEntry(section.getTitleRes()));
    }

    public void showSection(int titleRes) {
        navigateToSection(de.daldazo.avacar.ui.navigation_drawer.NavigationItem.fromTitle(titleRes));
    }

    @Override
    public void onDrawerVisibilityChanged(boolean open) {

        if (!open) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof HomeFragment2) {
                ((HomeFragment2) fragment).dataLoader.checkAndShowOverlays();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.removeListener(MainActivity.this);
        }
    }


    @Override
    public void onComplete() {
        refreshDrawerAsync();
    }

    /**
     * Rebuilds the drawer menu for the current login state on the UI thread.
     */
    private void refreshDrawerAsync() {
        runOnUiThread(this::refreshDrawerMenu);

    }

    @Override
    protected void scheduleConnectionIconUpdate() {
        runOnUiThread(this::refreshUiAndDrawer);
    }

    @Override
    public void onRequestStarted(ApiResponse<ResponseBody> response) {
        hideLoadingAsync();
    }

    /**
     * Can be called from any thread; showLoading runs on the UI thread.
     */
    public void showLoadingOnUiThread() {
        runOnUiThread(() -> showLoading(MainActivity.this));
    }

    /**
     * The backup question is asked only when the stored last backup time is above 0. Yes goes to
     * onLogoutConfirmed, No goes to the logout confirmation, and Cancel only closes the dialog.
     * Example: a last backup time of 0 shows the logout confirmation directly. Either way,
     * confirming logout runs onBackupAndLogout.
     */
    public void logoutWithBackupCheck() {

        boolean needToBackup = BackUpManager.getLastBackUpTime() > 0;
        DialogInterface.OnClickListener listener = (dialog, which) -> onBackupAndLogout(dialog, which);
        if (needToBackup) {
            new DialogBuilder(this, true).setTitle(R.string.settings_backup_title).setCancelable(false).setMessage(R.string.logout_backup_message).setPositiveButton(R.string.yes, (dialog, which) -> onLogoutConfirmed(dialog, which)).setNegativeButton(R.string.no, (dialog, which) -> onBackupNoLogout(listener, dialog, which)).setNeutralButton(R.string.cancel, null).show();
        } else {
            showLogoutConfirmDialog(listener);
        }
    }

    /**
     * Read only by the openDrawerOnResult branch in onActivityResult.
     */
    public void setDrawerPosition(int position) {
        this.pendingDrawerPosition = position;
    }

    @Override
    public View getToolbarView() {
        return toolbarLayout;
    }

    /**
     * Each callback does nothing once the activity is finishing; otherwise it moves its work onto
     * the UI thread, because that work touches dialogs and views.
     */
    private class BackupCallback implements BackUpManager.BackUpListener {

        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(float progress) {
            if (isFinishing()) {
                return; // do not process the callback
            }
            runOnUiThread(() -> showProgress(progress));
        }

        /**
         * The cast truncates the progress value: 42.9 becomes 42.
         */
        private void showProgress(float progress) {
            VwcLogger.debug(logTag, "Progress : " + progress);
            if (backupProgressDialog != null) {
                backupProgressDialog.setProgress((int) progress);
            }
        }

        @Override
        public void onFailed(int errorCode) {
            if (isFinishing()) {
                return; // do not process the callback
            }

            runOnUiThread(() -> onBackupError(errorCode));
        }

        /**
         * Error code 1 only closes the progress dialog; any other code also offers the retry
         * dialog.
         */
        private void onBackupError(int errorCode) {
            if (backupProgressDialog != null) {
                backupProgressDialog.dismiss();
            }
            if (errorCode != 1) {
                showBackupFailedStatic(MainActivity.this);
            }
        }

        @Override
        public void onFinished(boolean state) {
            if (isFinishing()) {
                return; // do not process the callback
            }
            runOnUiThread(this::onBackupComplete);
        }

        /**
         * Calls onResume on the container fragment directly so it reloads, then hides the loading
         * overlay that the logout backup paths show.
         */
        private void onBackupComplete() {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                fragment.onResume();
            }
            hideLoadingAsync();
        }

        @Override
        public void onSuccess(int code) {
            if (isFinishing()) {
                return; // do not process the callback
            }
            runOnUiThread(this::onBackupSuccess);
        }

        /**
         * Replaces the progress dialog with the success dialog, which leads on to the logout
         * confirmation.
         */
        private void onBackupSuccess() {
            if (backupProgressDialog != null) {
                backupProgressDialog.dismiss();
            }
            showBackupSuccessStatic(MainActivity.this);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the vehicle field is read again below so that a vehicle chosen by
        // XTRA_VEHICLE_VIN is picked up.
        handleVehicleIntent();
        vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
        // Assigned only here. Many methods later use it without a null check, so activity_main
        // must contain this fragment.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_fragment);

        toolbarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
        toolbarTitle = toolbarLayout.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is shown in the custom toolbarTitle view, so the action bar title is left
        // empty.
        getSupportActionBar().setTitle("");
        toolbarTitle.setText(getString(currentSection.getTitleRes()));
        navigationDrawerFragment.setupDrawer(R.id.navigation_drawer_fragment, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // These prompts run only when the activity is created; the location, GPS, energy exception
        // and dongle care prompts run on every resume.
        showEnergySavingDialog();
        showBackgroundLocationDialog();
        AppVersionBlacklist.checkVersionBlacklist();

        initTimestamps();

        PreferenceStore prefs = PreferenceStore.INSTANCE;
        prefs.setLong("application_launch_time", System.currentTimeMillis());
        hasConnection();

        // Opens the unlocked dialog for a challenge fetched by a fixed id; nothing happens if the
        // repository does not have it.
        if(getIntent().getBooleanExtra("INVALID_SERVICE_PARTNER",false)){
            Challenge challenge = ChallengeRepository.INSTANCE.getChallengeById(19L);
            if (challenge != null) {
                ChallengeDialog.createForChallengeMode(challenge.getId(), ChallengeDialog.MODE_OPEN_CHALLENGE_UNLOCKED).show(getSupportFragmentManager(), "");
            }
        }
        if (getIntent().getBooleanExtra("PDU_TINGELTOUR_POPUP", false)){
            DataObjectConverter.showTingelTour(this);
        }

        // On the first request the pro values tutorial is shown and, if the container fragment
        // supplies an eyecatcher, that is queued 500 ms later. Once the tutorial has been seen,
        // the trophy showreel opens instead.
        if (getIntent().getBooleanExtra("START_OPEN_PRO_VALUE_TUTORIAL_DIALOG",false)) {
            if (!prefs.getBooleanValue("PRO_VALUES_WAS_TUTORIAL_SHOWN",false)) {
                ProValuesTutorialDialog.newInstance(true).show(getSupportFragmentManager(), ProValuesTutorialDialog.getTAG());
                EyecatcherDialogFragment dialog =  ProValuesEyecatcher.getEyecatcher(getSupportFragmentManager().findFragmentById(R.id.container));
                if(dialog!=null){
                    enqueueDialogWithDelay(dialog, 500);
                }
            } else {
                TrophyShowreelDialog.newInstance(TripProValue.ODO_START, () -> onShowreelClosed()).show(getSupportFragmentManager(), "");
            }
        }
        // A non-empty favourite partner id marks a partner as chosen; an empty id leaves the
        // stored flag as it is and never resets it.
        if (!TextUtils.isEmpty(vehicle.getFavouriteServicePartnerId())) {
            prefs.setBoolean("service_partner_chosen", true);
        }
        // used to trigger changing profile key
        if (getIntent().getBooleanExtra("CHANGE_PROFILE_KEY", false)) {
            String authUrl = ConfigurationHolder.getConfiguration().getProfileUrl();
            new CustomTabsIntent.Builder()
                    .build()
                    .launchUrl(this, Uri.parse(authUrl));
        }

        // Created fresh just to run its resume check once.
        AnalyticsConsentDialog consentDialog = new AnalyticsConsentDialog(this);
        consentDialog.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the service manager again, even though onPause already does, and
        // empties the cache table every time the activity is destroyed.
        super.onDestroy();

        AvaCarApp.getInstance().getServiceManager().unregisterActivity(this);
        AvaCarDatabase.getInstance().getCacheDao().deleteAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        getIntent().putExtra("FOR_CHOOSEN_DEFAULT_SERVICE_PARTNER", false);
        CarConnectionManager.instance.removeStatusListener(this);
        AvaCarApp.getInstance().getDataStore().removeStatusListener(this);
        AvaCarApp.getInstance().getServiceManager().unregisterActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.addListener(MainActivity.this);
        }
        // vinChanged is inherited; it is only logged and reset here.
        if (vinChanged) {
            VwcLogger.trace(logTag, "App restarting due to vehicle change");
            vinChanged = false;
        } else {
            VwcLogger.debug(logTag, "onResume");
        }

        // Stops the dashboard's action timer whenever this screen comes back.
        CountDownTimer timer = WarningDashboard.INSTANCE.getActionHandler();
        if (timer != null) {
            timer.cancel();
        }

        toolbarTitle.setText(getString(currentSection.getTitleRes()));
        // A logged-in user whose freemium registration is not complete is completed and gets a
        // profile refresh.
        if (AvaCarApp.getInstance().getDataStore().isLoggedIn() && !FreemiumManager.getInstance().isRegistered()) {
            FreemiumManager.getInstance().onComplete();
            AvaCarApp.getInstance().getServiceManager().refreshProfile();
        }

        scheduleConnectionIconUpdate();
        refreshDrawerAsync();
        CarConnectionManager.instance.addStatusListener(this);
        AvaCarApp.getInstance().getDataStore().addStatusListener(this);
        AvaCarApp.getInstance().getServiceManager().registerActivity(this);

        if (BluetoothHelper.isGuardRunning()) {
            BluetoothHelper.resetGuard();
        }

        // With manual false, a failed primary device check only sets START_CONNECT_WITH_LOGIN on
        // the intent. handleStartIntent reads that extra just below, so this call must come first.
        checkPrimaryDevice(false);

        Intent intent = getIntent();
        // True when at least one start extra was handled. Each handled extra is reset on the
        // intent, so later resumes do not repeat it.
        boolean noStartTarget = !handleStartIntent(intent);
        setIntent(intent);

        // the token expired dialog asked for the profile data to be reloaded
        if (backgroundLocationPending) {
            AvaCarApp.getInstance().getServiceManager().reloadProfileData();
        }

        if (DataObjectConverter.shouldShowPopup()) {
            DataObjectConverter.showPopup(this);
        }
        ResumeHooks.onResume(this);

        // init and refreshState come before pending notifications are shown.
        ScoreManager scoreManager = ScoreManager.instance;
        scoreManager.init();
        scoreManager.refreshState();
        scoreManager.showPendingNotifications(MainActivity.this);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // With no start target, a home fragment already in the container is replaced by a new
        // instance so it reloads; any other fragment stays as it is.
        if (fragment instanceof HomeFragment2 && noStartTarget) {
            Fragment newFragment = new HomeFragment2();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, newFragment);
            transaction.commit();
        }

        if (DataObjectConverter.isPending()) {
            DataObjectConverter.showPending(MainActivity.this);
        }

        checkGpsPrompt();

        if (activeInfoDialog == null || !activeInfoDialog.isShowing()) {
            showLocationServicesDialog();
        }

        checkEnergyExceptionAsync();
        // The teaser is offered only when the vehicle speed reads exactly 0.0.
        double speed = CarPlatformResolver.INSTANCE.getVehicleSpeed();
        if (speed == 0.0) {
            if (ConsentPopups.shouldShowTeaserPopup()) {
                ConsentPopups.showTeaserPopup(this);
            }
        }

        showDongleCareDialog();

        // See needsSync: a logged-in resume after onConsentPending shows the consent dialog once,
        // and a logged-out resume prepares it for the next login.
        boolean loggedIn = AvaCarApp.getInstance().getDataStore().isLoggedIn();
        if (loggedIn) {
            if (!needsSync) {
                needsSync = true;
                AnalyticsConsentDialog consentDialog = new AnalyticsConsentDialog(this);
                consentDialog.showDialog();
            }
        } else {
            needsSync = false;
        }

        showFeatureTutorial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!getIntent().getBooleanExtra("START_SERVICE_PARTNER_MASK", false)) {
            onFragmentChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActiveVehicleManager.instance.removeVehicleListener(MainActivity.this);
    }

    @Override
    public void onBackPressed() {
        if (navigationDrawerFragment != null && navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment modal = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof Checkable && ((Checkable) fragment).isActive()) {
            return;
        }
        // getClass is compared exactly, so subclasses of HomeFragment2 do not count, and a
        // fragment in android.R.id.content turns off the double-press exit.
        if (fragment != null && fragment.getClass() == HomeFragment2.class && modal == null) {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.backPressedOnce = true;
            Toast.makeText(this, getString(R.string.click_back_to_exit), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(this::resetBackPressed, 2000);
        } else if (fragment != null && fragment.getClass() == ServicePartnersFragment.class && fromServiceLead) {
            fromServiceLead = false;
            super.onBackPressed();
        } else if (fragment != null && fragment.getClass() == ServicePartnersFragment.class && pendingServiceLeadPrompt) {
            pendingServiceLeadPrompt = false;
            if (Feature.SLI.checkConditions()) {
                showServiceLeadDialog(R.string.settings_automatic_service_lead_title, R.string.automatic_service_lead_delete_activation_criteria, (dialog, id) -> onServiceLeadDeleteConfirmed(dialog, id), null);
                clearServiceLeadFlags();
            }
        } else if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            de.daldazo.avacar.ui.navigation_drawer.NavigationItem navigationItem = de.daldazo.avacar.ui.navigation_drawer.NavigationItem.HOMESCREEN;
            NavigationHelper.navigateTo(this, navigationItem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If Bluetooth is still off after the system enable request, the user is told and the car
        // connection is reset.
        if (requestCode == REQUEST_BLUETOOTH_ENABLED) {
            if (!BluetoothHelper.isBluetoothEnabled()) {
                AlertHelper.postBluetoothDisabledDialog(MainActivity.this);
                CarConnectionManager.instance.resetConnection();
            }
        } else if (requestCode == REQUEST_PIN) { // dongle hw pin
            if (data != null) {
                VwcLogger.debug(logTag, "Received EXTRA_PIN from activity");
                String pin = data.getStringExtra("PIN_DATA");
                if (pin != null && pin.length() > 0) {
                    VwcLogger.debug(logTag, "Pin received, will connect");
                    CarConnectionManager.instance.setManualPin(pin);
                } else {
                    VwcLogger.debug(logTag, "Unknown EXTRA_PIN");
                }
            } else {
                VwcLogger.debug(logTag, "Canceled, Unknown EXTRA_PIN");
            }
            BluetoothHelper.startGuardService(AvaCarApp.getInstance(), null);
        } else if (requestCode == LAUNCH_VW_PROFILE) {
            if (resultCode == RESULT_OK && awaitingSpReminder) {
                awaitingSpReminder = false;
                if (data != null) {
                    this.warning = (Warning) data.getSerializableExtra("warningSpReminder");
                }
                showWarningDialog();
            } else {
                NavigationHelper.navigateTo(this, de.daldazo.avacar.ui.navigation_drawer.NavigationItem.HOMESCREEN);
            }
        } else if (requestCode == LAUNCH_MOBILEKEY_ACTIVATION) {
            if (data != null && data.getBooleanExtra("FOR_CHOOSEN_DEFAULT_SERVICE_PARTNER", false)) {
                this.warning = (Warning) getIntent().getSerializableExtra("warningSpReminder");
                showWarningDialog();
            } else {
                if(resultCode==RESULT_OK){
                    NavigationHelper.navigateTo(this, de.daldazo.avacar.ui.navigation_drawer.NavigationItem.HOMESCREEN);
                }

            }
        } else if (requestCode == REQUEST_DRIVE_ECO_CHANGED && resultCode == RESULT_OK) {
            if (awaitingSpReminder) {
                awaitingSpReminder = false;
            }
        } else if (requestCode == REQUEST_DRIVE_ECO_FINISH && resultCode == RESULT_OK) {
            if (awaitingSpReminder) {
                awaitingSpReminder = false;
                showWarningDialog();
            } else if (fromServiceLead) {
                fromServiceLead = false;
                setResult(RESULT_OK);
                finish();
            }
        }else if(requestCode == REQUEST_CHALLENGES && data!=null && data.getIntExtra("RESULT_CMD",-1)!=-1 && data.getIntExtra("RESULT_CMD",-1)==RESULT_SHOWCHALLENGES){
            NavigationHelper.navigateTo(this, de.daldazo.avacar.ui.navigation_drawer.NavigationItem.CHALLENGES);
        }
        // Runs after whichever branch above ran, for any request code.
        if (openDrawerOnResult && (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
            openDrawerOnResult = false;
            getIntent().putExtra("OPEN_OUTSIDE_DRAWER", true);
            navigationDrawerFragment.selectPosition(pendingDrawerPosition);
        }
    }

    /**
     * The item's action decides what happens. PROFILE_CONNECT opens the onboarding token screen
     * when online. FRAGMENT and HOME swap the container unless a service lead prompt is pending.
     * CONNECT_ACTION starts dongle discovery unless the dongle is already connected or scanning.
     */
    public void onSectionSelected(de.daldazo.avacar.ui.navigation_drawer.NavigationItem section) {
        if (section.getAction() == de.daldazo.avacar.ui.navigation_drawer.NavigationItem.Action.PROFILE_CONNECT) {
            connectProfileIfOnline();
        }
        if (section.getAction() == de.daldazo.avacar.ui.navigation_drawer.NavigationItem.Action.FRAGMENT || section.getAction() == de.daldazo.avacar.ui.navigation_drawer.NavigationItem.Action.HOME) {
            if (pendingServiceLeadPrompt) {
                pendingServiceLeadPrompt = false;
                if (Feature.SLI.checkConditions()) {
                    showServiceLeadDialog(R.string.settings_automatic_service_lead_title, R.string.automatic_service_lead_delete_activation_criteria, (dialog, id) -> onServiceLeadSectionConfirmed(section, dialog, id), null);
                    clearServiceLeadFlags();
                }
            } else {
                currentSection = section;
                if (toolbarTitle != null) {
                    toolbarTitle.setText(getString(section.getTitleRes()));
                }
                try {
                    // Reflective creation needs an accessible no-argument constructor; the two
                    // caught failures are only logged and leave the current fragment in place.
                    Fragment newFragment = (Fragment) section.getFragmentClass().newInstance();
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment oldFragment = manager.findFragmentById(R.id.container);
                    if (oldFragment == null) {
                        manager.beginTransaction().replace(R.id.container, newFragment).commit();
                    } else if (oldFragment.getClass() != newFragment.getClass()) {
                        manager.beginTransaction().replace(R.id.container, newFragment).commit();
                        onFragmentChanged();
                    }
                } catch (InstantiationException e) {
                    VwcLogger.trace(logTag, e.toString());
                } catch (IllegalAccessException i) {
                    VwcLogger.trace(logTag, i.toString());
                }
            }
        }
        if (section.getAction() == de.daldazo.avacar.ui.navigation_drawer.NavigationItem.Action.CONNECT_ACTION) {
            DongleConnectionManager connectionManager = DongleConnectionManager.instance;
            if (!connectionManager.isConnected() && !connectionManager.isScanning()) {
                // When startDiscovery returns false, the system Bluetooth enable dialog is
                // requested, and its outcome is checked under REQUEST_BLUETOOTH_ENABLED.
                if (CarConnectionManager.instance.startDiscovery(true)) {
                    VwcLogger.debug(logTag, "Started discovery....");
                } else {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH_ENABLED);
                }
            }
        }
    }

    /**
     * Shown only after the redesign_tutorial flag is set, and only until OK is pressed. When
     * dongle_care_info_called is set, the activity window stops taking touches until
     * onDongleCareConfirmed clears that flag.
     */
    private void showDongleCareDialog() {
        boolean shouldShow = PreferenceStore.INSTANCE.getBooleanWithDefault("redesign_tutorial", false);
        boolean isChecked = PreferenceStore.INSTANCE.getBooleanValue("dongle_care_info_shown", false);
        if (shouldShow && !isChecked) {
            boolean isToShow = PreferenceStore.INSTANCE.getBooleanValue("dongle_care_info_called", false);
            if (isToShow) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            if (dongleCareDialog == null) {
                dongleCareDialog = new DialogBuilder(this);
            }
            // Returns if the previous dialog is still up, so repeated resumes do not stack copies.
            if (dongleCareDialog.isShowing()) {
                return;
            }
            dongleCareDialog = new DialogBuilder(MainActivity.this);
            dongleCareDialog.setAnalyticsEvent(DialogManager.DialogPriority.HIGHEST);
            dongleCareDialog.setTitle(R.string.dongle_care_popup_header);
            dongleCareDialog.setMessage(R.string.dongle_care_popup_message);
            dongleCareDialog.setCancelable(false);
            dongleCareDialog.setPositiveButton(R.string.OK, (dialog, id) -> onDongleCareConfirmed(dialog, id));
            dongleCareDialog.show();
        }
    }

    /**
     * The post-update dialog appears until its callback clears the flag through
     * disableFeatureReturnNull.
     */
    private void showFeatureTutorial() {
        ShutdownWecDialogs dialogs = ShutdownWecDialogs.INSTANCE;
        if (dialogs.shouldShowFirstDialogAfterUpdate()) {
            DialogBuilder dialog = dialogs.createUnderstoodDialog(this, () -> disableFeatureReturnNull());
            dialog.show();
        }
    }

    private static void showBackupFailedStatic(MainActivity activity){
        activity.showBackupFailedDialog();
    }

    /**
     * The prompt needs all of these: trip GPS recording on (default true), the popup never
     * answered, exploration GPS not allowed, and either onboarding finished at least a day ago or
     * last_update_timestamp less than a day old. Example: onboarded 3 h ago with no update stamp
     * (0) gives no prompt; onboarded 30 h ago gives a prompt.
     */
    public void checkGpsPrompt() {
        long now = System.currentTimeMillis();
        PreferenceStore prefs = PreferenceStore.INSTANCE;

        long lastOnboardingTimeStamp = prefs.getLongWithDefault("finish_onBoard_TimeStamp", 0L);
        long oneDay = TimeUnit.DAYS.toMillis(1);
        long dataUpdateTimestamp = prefs.getLongWithDefault("last_update_timestamp", 0L);
        long timeSinceOnboarding = now - lastOnboardingTimeStamp;
        long timeSinceUpdate = now - dataUpdateTimestamp;
        boolean wasUpdatedInLastDay = timeSinceUpdate < oneDay;
        boolean wasActivatedForADayOrMore = timeSinceOnboarding >= oneDay;

        boolean isGpsTurnOn = prefs.getBooleanValue("settings_record_gps_during_trip", true);

        boolean isWithinOneDayOfOnboardingOrLastUpdate = wasActivatedForADayOrMore || wasUpdatedInLastDay;

        if (isGpsTurnOn && isWithinOneDayOfOnboardingOrLastUpdate) {
            boolean alreadyShown = prefs.getBoolean("is_gps_popup_shown");

            if (!alreadyShown) {
                boolean isEnabled = prefs.getBoolean("settings_settings_is_exploration_gps_allowed");
                if (!isEnabled) {
                    showGpsExplorationDialog();
                }
            }

        }
    }

    /**
     * Accept, decline and cancel all mark the popup as shown, so it never comes back; only accept
     * allows exploration GPS.
     */
    private void showGpsExplorationDialog() {
        AlertDialogWrapper dialog = new DialogBuilder(this);
        ((AlertDialogWrapper) dialog.setTitle(R.string.settings_exploration_gps_popup_title))
                .setAnalyticsEvent(DialogManager.DialogPriority.LOW)
                .setHeadlineImage(R.drawable.mychallenges_gps)
                .setMessage(R.string.settings_exploration_gps_popup_description)
                .setPositiveButton(R.string.accept, (d, id) -> onGpsAccepted(d, id))
                .setNegativeButton(R.string.decline, (d, id) -> onGpsDeclined(d, id))
                .setOnCancelListener(d -> onGpsCancelled(d));
        dialog.show();
    }

    private static void onGpsCancelled(DialogInterface dialog) {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        prefs.setBoolean("settings_settings_is_exploration_gps_allowed", false);
        prefs.setBoolean("is_gps_popup_shown", true);
    }

    private static void onGpsAccepted(DialogInterface dialog, int id) {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        prefs.setBoolean("settings_settings_is_exploration_gps_allowed", true);
        prefs.setBoolean("is_gps_popup_shown", true);
        dialog.dismiss();
    }

    private static void onGpsDeclined(DialogInterface dialog, int id) {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        prefs.setBoolean("settings_settings_is_exploration_gps_allowed", false);
        prefs.setBoolean("is_gps_popup_shown", true);
        dialog.dismiss();
    }

    @Override
    public void onFinish(ApiResponse<ResponseBody> response) {
    }

    /**
     * Runs on the worker thread started by checkEnergyExceptionAsync. The dialog is offered only
     * when getInactiveTrips returns a non-empty list for the current vehicle and the app is not
     * exempt from battery optimizations.
     */
    private void checkBatteryOptimization() {
        de.daldazo.avacar.model.car.Vehicle vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
        TripDao trips = TripDao.getInstance();

        if (!trips.getInactiveTrips(vehicle, 10).isEmpty()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    requestBatteryExemptionAsync();
                }
            }
        }
    }

    /**
     * Continue opens the system list of battery optimization exemptions; "don't show anymore" sets
     * the flag that checkEnergyExceptionAsync reads.
     */
    private void showEnergyExceptionDialog() {
        AlertDialog.Builder b = new DialogBuilder(this);
        b.setTitle(R.string.energy_exception_dialog_title);
        b.setMessage(R.string.energy_exception_dialog_text);
        b.setCancelable(true);

        b.setPositiveButton(R.string.freemium_continue, (dialog, id) -> openBatterySettings(dialog, id));
        b.setNegativeButton(R.string.location_services_info_do_not_show_anymore, (dialog, id) -> neverShowEnergyException(dialog, id));
        b.show();
    }

    /**
     * Counts as enabled when either the platform power save mode or the user_powersaver_enable
     * setting is on; see isPowerSaveEnabled.
     */
    private void showEnergySavingDialog() {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        boolean neverShow = prefs.getBooleanWithDefault("energy_saving_show_no_more", false);
        if (isPowerSaveEnabled() && !neverShow) {
            AlertDialog.Builder b = new DialogBuilder(this);
            b.setTitle(R.string.energy_saving_mode_info_title);
            b.setMessage(R.string.energy_saving_mode_info_description);
            b.setCancelable(true);

            b.setNegativeButton(R.string.location_services_info_do_not_show_anymore, (dialog, id) -> neverShowEnergySaving(dialog, id));
            b.setPositiveButton(R.string.OK, (dialog, id) -> openBatterySaverSettings(dialog, id));
            b.show();
        }
    }

    private void openBatterySaverSettings(DialogInterface dialog, int id) {
        try {
            // Wrapped in a try block so a device without this settings screen only logs the
            // failure.
            Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            VwcLogger.trace(logTag, "ActivityNotFoundException Battery");
        }
    }

    /**
     * Asked in onCreate until the permission is granted or the user picks "don't show anymore".
     */
    private void showBackgroundLocationDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // this permission only exists on API 29
            return;
        }
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        boolean neverShow = prefs.getBooleanWithDefault("background_location_show_no_more", false);
        boolean isGranted = PermissionHelper.isGranted(PermissionHelper.Permission.LOCATION_BACKGROUND);
        if (isGranted || neverShow) {
            return;
        }
        AlertDialog.Builder b = new DialogBuilder(this);
        b.setTitle(R.string.permission_location_background_request_dialog_title);
        b.setMessage(R.string.permission_location_background_request_dialog_text);
        b.setCancelable(true);
        b.setNegativeButton(R.string.location_services_info_do_not_show_anymore, (dialog, id) -> neverShowBackgroundLocation(dialog, id));
        b.setPositiveButton(R.string.OK, (dialog, id) -> onBackgroundLocationAccepted(dialog, id));
        b.show();
    }

    /**
     * Uses the warning stored by the last relevant activity result.
     */
    private void showWarningDialog() {
        PartnerLimits.show(this, warning);
    }

    private void showTokenErrorAsync() {
        runOnUiThread(this::showTokenExpiredDialog);
    }

    /**
     * Keeps the shown dialog in activeInfoDialog so onResume does not open a second one while it
     * is up.
     */
    private void showLocationServicesDialog() {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        boolean neverShow = prefs.getBooleanWithDefault("location_services_show_no_more", false);
        boolean enabled = LocationHelper.isLocationModeOn(MainActivity.this);
        if (!enabled && !neverShow) {
            DialogBuilder b = new DialogBuilder(this);
            b.setTitle(R.string.location_services_info_title);
            b.setMessage(R.string.location_services_info_description);
            b.setCancelable(true);

            b.setNegativeButton(R.string.location_services_info_do_not_show_anymore, (dialog, id) -> onLocationNeverShow(dialog, id));
            b.setPositiveButton(R.string.OK, (dialog, id) -> openLocationSettings(dialog, id));
            activeInfoDialog = b.show();
        }
    }

    /**
     * Static because it only touches static state. Every later onResume reloads profile data until
     * onSoftDeauthentication clears backgroundLocationPending.
     */
    private static void onTokenExpiredConfirmed(DialogInterface dialog, int id) {
        backgroundLocationPending = true;
        AvaCarApp.getInstance().getServiceManager().reloadProfileData();
    }

    /**
     * Non-cancelable, so only Cancel (which does nothing) or OK (which requests a reload) closes
     * it.
     */
    private void showTokenExpiredDialog() {
        AlertDialog.Builder b = new DialogBuilder(this);
        b.setCancelable(false);
        b.setTitle(getString(R.string.profile_loading_failed_title));
        b.setMessage(getString(R.string.token_expired_text_401));
        b.setNegativeButton(getString(R.string.cancel), (dialog, id) -> ignoreDialogClick(dialog, id));
        b.setPositiveButton(getResources().getString(R.string.OK), (dialog, id) -> onTokenExpiredConfirmed(dialog, id));

        b.show();
    }

    /**
     * Returns null in the Kotlin Unit return type the callback needs.
     */
    private static Unit disableFeatureReturnNull() {
        ShutdownWecDialogs.INSTANCE.setShouldShowFirstDialogAfterUpdate(false);
        return null;
    }

    private static void ignoreDialogClick(DialogInterface dialog, int id) {
    }

    /** The options menu depends on the fragment in R.id.container, so it is rebuilt after a switch. */
    private void onFragmentChanged() {
        invalidateOptionsMenu();
    }

    private void refreshDrawerMenu() {
        navigationDrawerFragment.onLoginStateChanged();
    }

    /**
     * Calls super, not this class's override, because the override only posts this method, so
     * calling it would loop.
     */
    private void refreshUiAndDrawer() {
        super.scheduleConnectionIconUpdate();
        navigationDrawerFragment.refreshConnectionItem();
    }

    /**
     * The settings fragment refreshes its enabled states. A test data screen, looked up by class
     * name so this code has no compile-time link to it, refreshes test data. Finally a manual
     * primary device check may show the not-primary dialog.
     */
    private void refreshCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).updateEnabledStates();
        } else {
            try {
                Class<?> klass = Class.forName("de.daldazo.avacar.test.testscreens.TestdatenFragment");
                if (klass.isInstance(fragment)) {
                    AvaCarApp.getInstance().refreshTestData();
                }
            } catch (ClassNotFoundException e) {
                // In a build without that class, the lookup throws and only a stack trace is
                // printed.
                e.printStackTrace();
            }

        }
        checkPrimaryDevice(true);

    }

    private void resetDrawerAsync() {
        navigationDrawerFragment.selectLoginItem();
    }

    /**
     * Each block reads one launch extra, acts on it and resets it on the same intent so the next
     * onResume does not repeat it. Several blocks can fire in one call, and the return value says
     * whether any did.
     */
    private boolean handleStartIntent(Intent intentWithParams) {
        boolean performBackgrounded = false;

        // start the service partner  automatically..
        if (intentWithParams.getBooleanExtra("START_SERVICE_PARTNER_MASK", false) || intentWithParams.getBooleanExtra("fromServiceLead", false)) {

            VwcLogger.debug(logTag, "activity should start with service partner view automatically chosen");
            performBackgrounded = true;

            if (intentWithParams.getBooleanExtra("fromServiceLead", false)) {
                fromServiceLead = true;
            }

            Intent servicePartnerIntent = new Intent(MainActivity.this, ServicePartnerActivity.class);
            servicePartnerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Reads from getIntent(), which in onResume is the same object as intentWithParams.
            servicePartnerIntent.putExtra("START_SERVICE_PARTNER_MASK", getIntent().getBooleanExtra("START_SERVICE_PARTNER_MASK", false));
            servicePartnerIntent.putExtra("INVALID_SERVICE_PARTNER", getIntent().getBooleanExtra("INVALID_SERVICE_PARTNER", false));
            startActivity(servicePartnerIntent);
            intentWithParams.putExtra("START_SERVICE_PARTNER_MASK", false);
            intentWithParams.putExtra("fromServiceLead", false);

        }

        // start with challenges screen automatically..
        if (intentWithParams.getBooleanExtra("START_CHALLENGES_MASK", false)) {

            VwcLogger.debug(logTag, "activity should start with Challenges screen");
            performBackgrounded = true;
            NavigationHelper.navigateTo(MainActivity.this, de.daldazo.avacar.ui.navigation_drawer.NavigationItem.CHALLENGES);
            intentWithParams.putExtra("START_CHALLENGES_MASK", false);

            // reset the timer of the notification that opened the screen
            if (intentWithParams.getBooleanExtra("from_notification", false)) {
                PreferenceStore.INSTANCE.setLong("challenge_unlock_notification", 0);
                intentWithParams.putExtra("from_notification", false);
            } else if (intentWithParams.getBooleanExtra("from_explore_notification", false)) {
                PreferenceStore.INSTANCE.setLong("challenge_exploration_notification", 0);
                intentWithParams.putExtra("from_explore_notification", false);
            } else if (intentWithParams.getBooleanExtra("from_foreign_notification", false)) {
                PreferenceStore.INSTANCE.setLong("challenge_foreign_notification", 0);
                intentWithParams.putExtra("from_foreign_notification", false);

            }
        }

        // start with VW Profile screen automatically..
        if (intentWithParams.getBooleanExtra("START_VW_PROFILE_MASK", false)) {

            VwcLogger.debug(logTag, "activity should start with my volkswagen screen");
            performBackgrounded = true;
            NavigationHelper.navigateTo(MainActivity.this, de.daldazo.avacar.ui.navigation_drawer.NavigationItem.MYVOLKSWAGEN);
            intentWithParams.putExtra("START_VW_PROFILE_MASK", false);
        }

        // start application with my settings view automatically..
        if (intentWithParams.getBooleanExtra("START_SETTINGS_MASK", false)) {

            VwcLogger.debug(logTag, "activity should start with settings screen");
            performBackgrounded = true;
            NavigationHelper.navigateTo(MainActivity.this, de.daldazo.avacar.ui.navigation_drawer.NavigationItem.SETTINGS);
            intentWithParams.putExtra("START_SETTINGS_MASK", false);
        }

        // start login..
        if (intentWithParams.getBooleanExtra("START_CONNECT_WITH_LOGIN", false)) {
            performBackgrounded = true;
            // When the primary device check fails, the not-primary dialog takes over and its OK
            // selects the login item and resets the extra; otherwise the login item is selected
            // now.
            if (!checkPrimaryDevice(true)) {
                navigationDrawerFragment.selectLoginItem();
                intentWithParams.putExtra("START_CONNECT_WITH_LOGIN", false);
            }
        }

         // start with challenges popup..
         if (intentWithParams.getBooleanExtra("START_OPEN_CHALLENGE_DIALOG", false)) {
             // The id falls back to -1 when the extra is missing.
             ChallengeDialog.createForChallengeMode(getIntent().getLongExtra("START_OPEN_CHALLENGE_DIALOG_CHALLENGE_ID", -1), ChallengeDialog.MODE_OPEN_CHALLENGE_UNLOCKED).show(getSupportFragmentManager(), "");
             intentWithParams.putExtra("START_OPEN_CHALLENGE_DIALOG", false);
             intentWithParams.putExtra("START_OPEN_CHALLENGE_DIALOG_CHALLENGE_ID", -1);
             performBackgrounded = true;
         }



        return performBackgrounded;
    }

    /**
     * Acts only when the stored check-failed flag is set. With manual true it shows the dialog,
     * clears the flag and returns true. With manual false it only sets START_CONNECT_WITH_LOGIN on
     * the intent and returns false. Example: onResume calls it with false, then handleStartIntent
     * calls it with true and the dialog shows.
     */
    private boolean checkPrimaryDevice(boolean manual) {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        boolean isPrimaryDeviceCheckFailed = prefs.getBooleanValue("primary_device_check_fail_status", false);
        if (isPrimaryDeviceCheckFailed) {
            if (manual) {
                showNotPrimaryDeviceDialog();
                prefs.setBoolean("primary_device_check_fail_status", false);
            } else {
                getIntent().putExtra("START_CONNECT_WITH_LOGIN", true);
            }
            return manual;
        }
        return false;
    }

    private void launchConnectAsync() {
        runOnUiThread(this::launchConnectActivity);
    }

    /**
     * The result comes back under REQUEST_PIN, where any returned PIN is passed to the car
     * connection.
     */
    private void launchConnectActivity() {
        Intent pending = new Intent(MainActivity.this, ConnectActivity.class);
        pending.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pending.putExtra("GET_PIN", true);
        startActivityForResult(pending, REQUEST_PIN);
    }

    /**
     * Returns true when either the platform power save mode is on or the system setting
     * user_powersaver_enable reads "1".
     */
    private boolean isPowerSaveEnabled() {
        String enabled = Settings.System.getString(getContentResolver(), "user_powersaver_enable");
        boolean customPowerSaverMode = "1".equals(enabled);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean systemPowerSaveMode = pm.isPowerSaveMode();

        return systemPowerSaveMode || customPowerSaverMode;
    }

    private static void neverShowBackgroundLocation(DialogInterface dialog, int id) {
        PreferenceStore.INSTANCE.setBoolean("background_location_show_no_more", true);
    }

    /**
     * The dialog is dismissed and the field cleared even when no settings screen could be opened,
     * so onResume may offer it again.
     */
    private void openLocationSettings(DialogInterface dialog, int id) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            VwcLogger.trace(logTag, "ActivityNotFoundException: Location");
        }
        dialog.dismiss();
        activeInfoDialog = null;
    }

    private void openBatterySettings(DialogInterface dialog, int id) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        startActivity(intent);
    }

    private void neverShowEnergyException(DialogInterface dialog, int id) {
        PreferenceStore.INSTANCE.setBoolean("energy_exception_show_no_more", true);
        activeInfoDialog = null;
    }

    private static void neverShowEnergySaving(DialogInterface dialog, int id) {
        PreferenceStore.INSTANCE.setBoolean("energy_saving_show_no_more", true);
    }

    private void refreshSettingsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).updateEnabledStates();
        }
        AnalyticsConsentDialog consentDialog = new AnalyticsConsentDialog(this);
        consentDialog.showDialog();
    }

    /**
     * The settings button also switches automatic service leads off for this vehicle, saves and
     * notifies, before opening their settings screen.
     */
    private void onAutomaticServiceLeadSettings(DialogInterface dialog, int id) {
        vehicle.setAutomaticServiceLead(false);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        ActiveVehicleManager.instance.notifyVehicleUpdated();
        Intent intent = new Intent(AvaCarApp.getInstance(), AutomaticServiceLeadSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Resets the data-removed timeout, then switches off the Service and OilService leads, saving
     * each one that exists and skipping missing ones. Last, it deletes the stored oil lead
     * notification by its key built from the vehicle id.
     */
    private void clearServiceLeadFlags() {
        AutomaticServiceLeadManager.resetDataRemovedTimeout(vehicle);
        AutomaticServiceLead serviceNotificationFrequent = AvaCarDatabase.getInstance().getLanguageDao().findLeadByType(vehicle, "Service");
        AutomaticServiceLead serviceNotificationOil = AvaCarDatabase.getInstance().getLanguageDao().findLeadByType(vehicle, "OilService");
        if (serviceNotificationFrequent != null) {
            serviceNotificationFrequent.setActivated(false);
            AvaCarDatabase.getInstance().getLanguageDao().updateAndNotify(serviceNotificationFrequent);
        }
        if (serviceNotificationOil != null) {
            serviceNotificationOil.setActivated(false);
            AvaCarDatabase.getInstance().getLanguageDao().updateAndNotify(serviceNotificationOil);
        }
        AvaCarDatabase.getInstance().getNotificationDao().deleteByKey("vehicleautomaticServiceLeadOil/" + vehicle.getId() + "/0");
    }

    /**
     * Confirming logout requests a manual backup and shows the loading overlay; BackupCallback
     * reports the outcome.
     */
    private void onBackupAndLogout(DialogInterface dialog, int id) {
        BackUpManager.getInstance().requestManualBackUp(new MainActivity.BackupCallback());
        showLoadingOnUiThread();
    }

    private void onBackupNoLogout(DialogInterface.OnClickListener listener, DialogInterface dialog, int id) {
        showLogoutConfirmDialog(listener);
    }

    /**
     * The caller's listener runs on the logout button; cancel only closes the dialog.
     */
    private void showLogoutConfirmDialog(DialogInterface.OnClickListener listener) {
        new DialogBuilder(this).setTitle(R.string.information).setCancelable(true).setMessage(R.string.logout_confirm_message)
                .setPositiveButton(R.string.title_section_logout, listener).setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onLogoutBackupConfirmed(DialogInterface dialog, int id) {
        BackUpManager.getInstance().requestManualBackUp(new MainActivity.BackupCallback());
        showLoadingOnUiThread();
    }

    private static void ignoreProfileError(DialogInterface dialog, int id) {
    }

    private static void onShowreelClosed() {
    }

    private static void cancelBackup(DialogInterface dialog, int id) {
        BackUpManager.getInstance().cancelManualRequest();
    }

    private static void confirmBackupRestore(DialogInterface dialog, int id) {
        BackUpManager.getInstance().cancelManualRequest();
    }

    /**
     * Non-cancelable. Repeat closes it and restarts the whole backup with a new progress dialog.
     */
    private void showBackupFailedDialog() {
        DialogBuilder b = new DialogBuilder(this);
        b.setMessage(getString(R.string.backup_failed_message_internet));
        b.setTitle(getString(R.string.backup_failed_title));
        b.setCancelable(false);
        b.setPositiveButton(getString(R.string.repeat), (dialog, id) -> onBackupRetry(b, dialog, id));

        b.setNegativeButton(getString(R.string.cancel), null);
        b.show();
    }

    private void onBackupRetry(DialogBuilder b, DialogInterface dialog, int id) {
        b.dismiss();
        startBackup();
    }

    /**
     * Reuses one non-cancelable Theme_Panel dialog, created on the first call with the context
     * given then, alongside the progress views. It is not shown while the activity is finishing.
     */
    private void showLoading(Context context) {
        findViewById(R.id.mainActivityProgressBarLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.mainActivityProgressBar).setVisibility(View.VISIBLE);
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, android.R.style.Theme_Panel);
        }
        loadingDialog.setCancelable(false);
        if (!MainActivity.this.isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingAsync() {
        runOnUiThread(this::hideLoading);
    }

    /**
     * Works even when nothing is shown: the views go GONE and a dialog that was never created is
     * skipped.
     */
    private void hideLoading() {
        findViewById(R.id.mainActivityProgressBarLayout).setVisibility(View.GONE);
        findViewById(R.id.mainActivityProgressBar).setVisibility(View.GONE);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posted 2000 ms after the first back press on home, which ends the window for the second
     * press.
     */
    private void resetBackPressed() {
        backPressedOnce = false;
    }
}
