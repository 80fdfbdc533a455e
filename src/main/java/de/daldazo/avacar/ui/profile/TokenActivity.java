/*
 * Runs the screen that a login hands over to. It shows a loading dialog, waits for an
 * authentication or profile callback, then shows a result dialog or starts a backup restore whose
 * listener drives progress, retry and overwrite dialogs. After a confirmed login,
 * proceedAfterLogin may open a consent screen and defer routing until the next onResume through
 * pendingProceed. finishLoginFlow then picks the next screen from userProfile, the backend mode
 * and the intent flags. onCreate registers the activity with the profile service and auth manager,
 * the first onResume resumes authentication, and onDestroy unregisters and closes every dialog.
 */
package de.daldazo.avacar.ui.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.navigation.fragment.NavHostFragment;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.firststart.VWLoginWelcomeActivity;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.util.List;
import java.util.Objects;

import app.core.AuthFlowHelper;
import app.core.AuthListener;
import app.core.AuthManager;
import app.core.BackendApi;
import app.core.ApiResponse;
import app.core.ConsentListener;
import app.core.UserProfile;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.VwcLogger;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import app.core.PreferenceStore;
import app.core.ProfileNavigation;
import app.core.ProfileStatus;
import app.core.RegistrationSync;
import app.core.ServiceClassProvider;
import app.core.ToolbarActivity;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import app.core.WarningLights;

/**
 * Shows the login progress and result, optionally restores backed-up data and routes to the next screen.
 */
public class TokenActivity extends ToolbarActivity implements ConsentListener, AuthListener, NavController.OnDestinationChangedListener {

    /**
     * Tag for every VwcLogger line written here.
     */
    private static final String TAG = "TokenActivity";

    /**
     * Supplies the user profile and warning-light data; registered in onCreate and unregistered in
     * onDestroy, and on first start also in proceedAfterLogin.
     */
    private BackendApi profileService;
    /**
     * Each dialog field is set to null after dismissal so its show method can build a new one; the
     * transfer dialog carries restore progress in percent.
     */
    private DialogBuilder loadingDialog, transferDialog;
    /**
     * Makes onResume hand the intent to resumeAuthentication once per instance, on the first
     * resume only.
     */
    boolean firstResume = true;
    /**
     * Filled by loadLoginData or onLoginLoaded and left unchanged when the fetch fails, so it can
     * stay null; finishLoginFlow checks it with isValidProfile.
     */
    UserProfile userProfile;
    /**
     * Full-panel dialog shown while a restore is cancelled or started again.
     */
    Dialog progressDialog;
    private boolean firstStart;
    private boolean fromOnboarding;
    private boolean fromRealOnboarding;
    /**
     * Set when showWarningLights opened the consent screen; the next onResume clears it and runs
     * finishLoginFlow exactly once.
     */
    private boolean pendingProceed = false;
    /**
     * True only after setupProfileNavigation; until then onBackPressed ignores the back key.
     */
    private boolean navGraphShown;

    private AuthManager sessionManager;

    /**
     * Receives BackUpManager.handleLogin callbacks; progress, failure and status callbacks are
     * dropped once finishing and otherwise run on the UI thread, while onFinished acts on the
     * calling thread.
     */
    private final BackUpManager.BackUpListener restoreListener = new BackUpManager.BackUpListener() {
        @Override
        public void onProgress(float progress) {
            if (isFinishing()) return;
            runOnUiThread(() -> updateProgress(progress));
        }

        @Override
        public void onFailed(int errorType) {
            if (isFinishing()) return;
            runOnUiThread(() -> onLoginError(errorType));
        }

        @Override
        public void onFinished(boolean success) {
            // A successful restore goes on to the connect screen; an unsuccessful one just closes
            // this activity.
            hideTransferDialog();
            if (success) {
                navigateToLogin();
            } else {
                finish();
            }
        }

        @Override
        public void onBackUpTime(long elapsedMillis) {
        }

        @Override
        public void onSuccess(int status) {
            if (isFinishing()) return;
            runOnUiThread(() -> onLoginStatus(status));
        }

        private void updateProgress(float progress) {
            // Progress is a fraction, so it is scaled and truncated, for example 0.457 becomes
            // 45.7 and then 45.
            int percent = (int) (progress * 100);
            VwcLogger.debug(TAG, "Progress : " + percent);
            if (transferDialog != null) {
                transferDialog.setProgress(percent);
            }
        }

        private void onLoginError(int errorType) {
            hideTransferDialog();
            // Error type 1 continues to the connect screen like a finished restore; any other
            // value offers the retry or cancel dialog.
            if (errorType != 1) {
                showTransferFailed();
            } else {
                navigateToLogin();
            }
        }

        private void onLoginStatus(int status) {
            hideTransferDialog();
            // Status 4 proceeds straight away with the stored profile; any other status first
            // shows the overwrite-settings dialog, whose OK sets settings_change_language and then
            // proceeds.
            if (status == 4) {
                scheduleLoadingDismiss();
                proceedWithProfile(userProfile);
            } else {
                showOverwriteSettingsFromStatic();
            }
        }

        @Override
        public void onStarted() {
        }

    };

    private void showLoginResultDialog(boolean gotVWProfile) {
        // Auto restore defaults to on; with it on and a loaded profile, the restore dialogs
        // replace the result dialog, while a failed login always gets the result dialog.
        if (PreferenceStore.INSTANCE.getBooleanValue("enable_auto_restore_on_login", true) && gotVWProfile) {
            startAutoRestore();
            return;
        }
        scheduleLoadingDismiss();
        hideTransferDialogOnUi();
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.vw_profile_status_title));
        dialogBuilder.setCancelable(false);
        if (gotVWProfile) {
            dialogBuilder.setMessage(getString(R.string.logged_in));
            dialogBuilder.setPositiveButton(getString(R.string.OK), (dialog, which) -> onLoginSuccessOk(dialog, which));
        } else {
            dialogBuilder.setMessage(getString(R.string.login_failure));
            dialogBuilder.setPositiveButton(getString(R.string.OK), (dialog, which) -> onLoginFailedOk(dialog, which));
        }
        dialogBuilder.show();
    }

    private void proceedAfterLogin(UserProfile profileData) {
        // On first start the listeners are removed here already; the routing that follows can
        // close or replace this activity.
        if (firstStart) {
            profileService.unregister(this);
            sessionManager.removeAuthListener(this);
        }
        RegistrationSync.onRegistrationComplete(this);
        // When the consent screen opens, routing waits for the return to this activity instead of
        // running now.
        if (showWarningLights()) {
            pendingProceed = true;
        } else {
            finishLoginFlow();
        }
    }

    private void navigateToLogin() {
        startConnectAndFinish();
    }

    private void hideTransferDialog() {
        hideTransferDialogOnUi();
    }

    private void onLoginSuccessOk(DialogInterface dialog, int which) {
        proceedAfterLogin(userProfile);
    }

    private void onLoginFailedOk(DialogInterface dialog, int which) {
        finish();
    }

    private void onLoginFailedFinish(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * The transfer dialog's cancel button shows the blocking panel and asks BackUpManager to
     * cancel; the outcome arrives through restoreListener.
     */
    private void onDataTransferConfirm(DialogInterface dialog, int which) {
        showProgressDialog();
        BackUpManager.getInstance().cancelManualRequest();
    }

    private void onProfileLoadedOk(DialogInterface dialog, int which) {
        proceedAfterLogin(userProfile);
    }

    private void onTransferRetry(DialogInterface dialog, int which) {
        startAutoRestore();
    }

    private void onTransferFailedCancel(DialogInterface dialog, int which) {
        restoreDataOrFinish();
    }

    private void showTransferFailed() {
        showTransferFailedDialog();
    }

    private void showOverwriteSettingsFromStatic() {
        showOverwriteSettingsDialog();
    }

    private void proceedWithProfile(UserProfile profileData) {
        proceedAfterLogin(profileData);
    }

    private void onLanguageChangeConfirmed(DialogInterface dialog, int which) {
        PreferenceStore.INSTANCE.setBoolean("settings_change_language", true);
        proceedAfterLogin(userProfile);
    }

    private static void noOpClick(View view) {
    }

    private void onHomeAsUpClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        profileService = AvaCarApp.getInstance().getServiceManager();
        sessionManager = AvaCarApp.getInstance().getDataStore();

        // Missing extras mean: not a first start, show the login dialog, and not from either
        // onboarding.
        firstStart = getIntent().getBooleanExtra("FIRST_START", false);
        boolean authLogin = getIntent().getBooleanExtra("AUTHORIZATION_IS_LOGIN", true);
        fromOnboarding = getIntent().getBooleanExtra("FROM_ONBORDING", false);
        fromRealOnboarding = getIntent().getBooleanExtra("FROM_REAL_ONBOARDING", false);


        // Only a login that is not a first start sets MainActivity.openDrawerOnResult.
        if (!firstStart) {
            MainActivity.openDrawerOnResult = true;
        }
        profileService.register(this);
        sessionManager.addAuthListener(this);

        // With the default true, the loading dialog appears at once and stays until a callback
        // schedules its dismissal.
        if (authLogin) {
            showLoginDialogOnUi(getString(R.string.title_section_login), getString(R.string.login_wizard_label));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing, so the options menu stays empty.
        return true;
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog at once, since a delayed dismissal could run after the window
        // is gone.
        dismissLoadingDialog();
        hideTransferDialogOnUi();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        profileService.unregister(this);
        sessionManager.removeAuthListener(this);
        super.onDestroy();
    }

    /**
     * Every path but onDestroy, which dismisses at once, schedules the loading dialog to close
     * 2000 ms later; repeated calls are harmless
     * because dismissLoadingDialog checks and clears the field.
     */
    private void scheduleLoadingDismiss() {
        new Handler(Looper.getMainLooper()).postDelayed(this::dismissLoadingDialog, 2000L);
    }

    private void showLoginDialogOnUi(String title, String message) {
        runOnUiThread(() -> showLoginDialog(title, message));
    }

    private void startAutoRestore() {
        showDataTransferDialogOnUi();
        // The restore reports progress, failure, status and completion through restoreListener.
        BackUpManager.getInstance().handleLogin(restoreListener);
    }

    @Override
    public void onLoggedIn() {
        // A login fetches the profile; onAuthenticated passes false and skips the fetch, which
        // leads to the failure dialog.
        loadLoginData(true);
    }

    private void loadLoginData(boolean profileLoaded) {
        if (profileLoaded) {
            ApiResponse<UserProfile> response = profileService.getUserProfile();
            if (response.isSuccessful()) {
                userProfile = response.getData();
            }
        }

        EnsightenTaggingUtil.configure(new TaggingEvent(TokenActivity.class, "VWConnect_Login_Load"));

        scheduleLoadingDismiss();
        // Tagging and the scheduled dismissal run even while finishing; only the result dialog is
        // skipped.
        if (isFinishing()) return;
        runOnUiThread(() -> showLoginResultDialog(profileLoaded));
    }

    @Override
    public void onAuthenticated() {
        loadLoginData(false);
    }

    /**
     * Keeps the data only when it is a UserProfile; the dialog shown then depends on the status
     * code, not on the data.
     */
    private void onLoginLoaded(ApiResponse response) {
        Object data = response.getData();
        if (data instanceof UserProfile) {
            userProfile = (UserProfile) data;
        }
        EnsightenTaggingUtil.configure(new TaggingEvent(TokenActivity.class, "VWConnect_Login_Load"));
        scheduleLoadingDismiss();
        if (isFinishing()) return;
        runOnUiThread(() -> showLoginStatus(response));
    }

    private void hideTransferDialogOnUi() {
        runOnUiThread(this::hideTransferDialogNow);
    }

    private void hideTransferDialogNow() {
        // Hiding the transfer dialog also closes the loading dialog 2000 ms later.
        scheduleLoadingDismiss();
        if (transferDialog != null && transferDialog.isShowing()) {
            transferDialog.dismiss();
            transferDialog = null;
        }
    }

    private void showLoginStatus(ApiResponse response) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.vw_profile_status_title));
        dialogBuilder.setCancelable(false);
        // Only the VWProfileSuccess code counts as logged in; every other code shows the failure
        // text and closes on OK.
        if (response.getStatusCode() == ProfileStatus.VWProfileSuccess.getCode()) {
            dialogBuilder.setMessage(getString(R.string.logged_in));
            dialogBuilder.setPositiveButton(getString(R.string.OK), (dialog, which) -> onProfileLoadedOk(dialog, which));
        } else {
            dialogBuilder.setMessage(getString(R.string.login_failure));
            dialogBuilder.setPositiveButton(getString(R.string.OK), (dialog, which) -> onLoginFailedFinish(dialog, which));
        }
        dialogBuilder.show();
    }

    private void startConnectAndFinish() {
        // From onboarding the activity only finishes and returns to its caller; otherwise the
        // service class starts in a new, cleared task with START_CONNECT_WITH_LOGIN.
        if (!fromOnboarding) {
            Intent startAgainIntent = new Intent(this, ServiceClassProvider.getServiceClass());
            startAgainIntent.putExtra("START_CONNECT_WITH_LOGIN", true);
            startAgainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(startAgainIntent);
        }
        finish();
    }

    private void showDataTransferDialogOnUi() {
        runOnUiThread(this::showDataTransferDialog);
    }

    private void showDataTransferDialog() {
        // The guard keeps a retried restore from stacking a second transfer dialog.
        if (transferDialog == null || !transferDialog.isShowing()) {
            transferDialog = AlertHelper.createActivityLoadingDialog(this, R.string.logged_in, R.string.backed_data_transfer, true);
            transferDialog.setPositiveButton(R.string.cancel, (dialog, which) -> onDataTransferConfirm(dialog, which));
            transferDialog.show();
        }
    }

    private void showOverwriteSettingsDialog() {
        scheduleLoadingDismiss();
        hideTransferDialogOnUi();
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(R.string.data_transfer));
        dialogBuilder.setMessage(getString(R.string.login_overwriting_settings_info));
        dialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> onLanguageChangeConfirmed(dialog, which));
        runOnUiThread(dialogBuilder::show);
    }

    private void showTransferFailedDialog() {
        scheduleLoadingDismiss();
        hideTransferDialogOnUi();
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setMessage(getString(R.string.all_data_transferred_failed));
        dialogBuilder.setTitle(getString(R.string.data_transfer_failed));
        dialogBuilder.setCancelable(false);
        // Repeat starts the auto restore again; cancel goes to restoreDataOrFinish.
        dialogBuilder.setPositiveButton(getString(R.string.repeat), (dialog, which) -> onTransferRetry(dialog, which));
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onTransferFailedCancel(dialog, which));
        dialogBuilder.show();
    }

    private boolean showWarningLights() {
        // Joins the light names with single spaces and no trailing space, for example ABS and OIL
        // become "ABS OIL"; an empty list gives an empty string.
        ApiResponse<WarningLights> response = profileService.fetchData("warning_lights carMeasurements");
        if (response.isSuccessful() && response.getData() != null) {
            List<String> lights = response.getData().getLights();
            StringBuilder lightNames = new StringBuilder();
            for (int i = 0; i < lights.size(); i++) {
                lightNames.append(i == lights.size() - 1
                        ? lights.get(i)
                        : lights.get(i) + " ");
            }
            String lightNamesString = lightNames.toString();
            // The consent screen opens, and true is returned, only when isConsentRequired returns
            // false for the joined names; an unsuccessful response, null data or a true result
            // returns false and routing runs at once.
            if (!AuthFlowHelper.isConsentRequired(lightNamesString)) {
                AuthFlowHelper.openTokenConsent(this, lightNamesString);
                return true;
            }
        }
        return false;
    }

    private void finishLoginFlow() {
        // A valid profile goes to the welcome screen on first start and otherwise returns
        // RESULT_OK; every branch that does not return ends in finish.
        if (ProfileNavigation.isValidProfile(userProfile)) {
            if (firstStart) {
                VWLoginWelcomeActivity.navigateAfterLogin(this, false);
                return;
            }
            setResult(RESULT_OK);
        } else if (!AvaCarApp.isMockBackend()) {
            // With the real backend and no valid profile, real onboarding shows the profile form
            // in place, without finishing.
            if (fromRealOnboarding) {
                setupProfileNavigation();
                return;
            }
            Intent intent = new Intent(AvaCarApp.getInstance().getApplicationContext(), ServiceClassProvider.getServiceClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FIRST_START", firstStart);
            intent.putExtra("START_VW_PROFILE_MASK", true);
            // FORCE_PROFILE is the inverse of firstStart, so a later login sends FIRST_START false
            // and FORCE_PROFILE true.
            intent.putExtra("FORCE_PROFILE", !firstStart);
            startActivity(intent);
        } else {
            // With the mock backend, first start goes to the welcome screen; otherwise the
            // configured store URL opens in a Custom Tab and RESULT_OK is set.
            if (firstStart) {
                VWLoginWelcomeActivity.navigateAfterLogin(this, true);
                return;
            }
            String storeUrl = ConfigurationHolder.getConfiguration().getStoreUrl();
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent launcher = builder.build();
            launcher.launchUrl(this, Uri.parse(storeUrl));
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showLoginDialog(String title, String message) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            int indeterminateDrawable = -1;
            loadingDialog = AlertHelper.createActivityProgress(this, title, message, indeterminateDrawable);
            loadingDialog.show();
        }
    }

    /**
     * Repeated calls do nothing once the field is null, which makes the several scheduled
     * dismissals harmless.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Skipping and closing authentication both take the same route as handleSkip.
     */
    public void onSkipAuth() {
        handleSkip();
    }

    public void onAuthClosed() {
        handleSkip();
    }

    private void handleSkip() {
        // Once finish has run, a second skip or close callback returns here and starts no further
        // screen.
        if (isFinishing()) return;
        scheduleLoadingDismiss();
        hideTransferDialogOnUi();
        // The migration screen opens only when neither consent nor migration is recorded;
        // otherwise the main screen opens. The code holds no migration screen and records no
        // migration, so that case goes on to the main screen as well.
        VWLoginWelcomeActivity.navigateAfterLogin(this, true);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as the return from the consent screen, only run the deferred
        // routing.
        if (firstResume) {
            AvaCarApp.getInstance().getDataStore().resumeAuthentication(getIntent());
            firstResume = false;
            return;
        }
        if (pendingProceed) {
            pendingProceed = false;
            finishLoginFlow();
        }
    }

    private void showProgressDialog() {
        findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        // A dialog that is still showing is reused; the progress view is made visible either way.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new Dialog(this, android.R.style.Theme_Panel);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void setHomeAsUpListener(boolean rootFragment) {
        View wrapper = findViewById(R.id.home_as_up_wrapper_click);
        // Only on the profile root does the wrapper act as back; elsewhere its clicks are
        // swallowed.
        if (rootFragment) {
            wrapper.setOnClickListener(v -> onHomeAsUpClicked(v));
        } else {
            wrapper.setOnClickListener(v -> noOpClick(v));
        }
    }

    private void restoreDataOrFinish() {
        // When BackUpManager reports consent, the restore runs again behind the progress panel;
        // otherwise the connect screen opens.
        boolean hasBackup = BackUpManager.isConsentGiven();
        if (hasBackup) {
            showProgressDialog();
            BackUpManager.getInstance().handleLogin(restoreListener);
            return;
        }
        startConnectAndFinish();
    }

    private void setupProfileNavigation() {
        NavHostFragment navHostFragment = getNavHostFragment();
        NavController navController = navHostFragment.getNavController();

        NavGraph graph = navController.getNavInflater().inflate(R.navigation.main_nav_graph);
        // The graph starts at the profile destination instead of its own default start.
        graph.setStartDestination(R.id.more_settings_weid_profile);

        // Registered before setGraph so that the first destination also updates the toolbar and
        // back handling.
        navController.addOnDestinationChangedListener(this);

        // Start arguments for the profile destination
        Bundle startArgs = new Bundle();
        startArgs.putBoolean("FIRST_START", true);
        startArgs.putBoolean("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
        startArgs.putBoolean("isFullscreen", false);

        navController.setGraph(graph, startArgs);

        findViewById(R.id.token_activity_nav_host).setVisibility(View.VISIBLE);
        findViewById(R.id.tool_bars).setVisibility(View.VISIBLE);
        scheduleLoadingDismiss();
        hideTransferDialogOnUi();
        // Clicks are swallowed until onDestinationChanged sets the listener for the actual
        // destination.
        setHomeAsUpListener(false);
        navGraphShown = true;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those in the routing methods, uses the do_nothing animations.
        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        setTitle(destination.getLabel());
        ActionBar actionBar = super.getSupportActionBar();

        Integer moreSettingWeidProfile = null;
        try {
            // A missing node throws and leaves the value null, so no destination counts as the
            // root.
            moreSettingWeidProfile = controller.getGraph().findNode(R.id.more_settings_weid_profile).getId();
        } catch (NullPointerException exception) {
            // ignore
        }

        boolean rootFragment = Objects.equals(destination.getId(), moreSettingWeidProfile);

        // The toolbar shows only on the profile root destination.
        setToolbarVisibility(rootFragment ? View.VISIBLE : View.GONE);
        setHomeAsUpListener(rootFragment);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // new Handler() uses this thread's looper, which is the main thread for navigation
        // callbacks; the menu listeners refresh after 100 ms.
        new Handler().postDelayed(MainMenuManager.instance::refreshListeners, 100L);
    }

    private NavHostFragment getNavHostFragment() {
        return (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.token_activity_nav_host);
    }

    @Override
    public void onBackPressed() {
        // Before the profile form is shown, back is only logged, so the login progress cannot be
        // left this way.
        if (!navGraphShown) {
            VwcLogger.debug(TAG, "onBackPressed");
            return;
        }

        NavHostFragment navHostFragment = getNavHostFragment();

        Integer current = null;
        try {
            current = navHostFragment.getNavController().getCurrentDestination().getId();
        } catch (NullPointerException exception) {
            // ignore
        }

        Integer moreSettingWeidProfile = null;
        try {
            moreSettingWeidProfile = navHostFragment.getNavController().getGraph().findNode(R.id.more_settings_weid_profile).getId();
        } catch (NullPointerException exception) {
            // ignore
        }

        // Back pops normally except on the profile root; if both lookups fail, the two nulls are
        // equal and back is blocked too.
        if (!Objects.equals(current, moreSettingWeidProfile)) {
            super.onBackPressed();
            return;
        }

        VwcLogger.debug(TAG, "Prevented onBackPressed to not close profile edit fragment");
    }

    @Override
    public void onCancel(ApiResponse response) {
        // Forwards the response to onLoginLoaded, which shows the status dialog for its code.
        onLoginLoaded(response);
    }

}
