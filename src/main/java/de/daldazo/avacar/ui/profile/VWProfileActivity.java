/*
 * Hosts a profile overlay in R.id.vwProfileWhiteOverlay, filled at creation with either an
 * AuthenticationFragment or a ProfileSettingsFragment, or, when not logged in, starts
 * TokenActivity and adds no fragment. While resumed, the activity is registered with the app's
 * service manager and asks it to refresh the profile. The answer arrives in onResponse, which
 * stores the profile and its JSON and then either passes them to the overlay on the UI thread or
 * shows a load-error dialog. Once authentication reports done, it moves to the welcome flow or
 * finishes. If any vehicle uses the automatic service lead while the profile has no id, it
 * switches the lead off everywhere and shows a dialog.
 */
package de.daldazo.avacar.ui.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.AutomaticServiceLeadManager;
import de.daldazo.avacar.ui.ConnectionToolbarActivity;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.firststart.VWLoginWelcomeActivity;
import de.daldazo.avacar.ui.settings.AutomaticServiceLeadSettingsActivity;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.AuthenticationFragment;
import app.core.AutomaticServiceLead;
import app.core.ApiResponse;
import app.core.BackendSettingsScheduler;
import app.core.ConsentListener;
import app.core.DialogBuilder;
import app.core.FreemiumManager;
import app.core.KeyboardUtils;
import app.core.VwcLogger;
import app.core.ProfileStatus;
import app.core.ProfileSettingsFragment;
import app.core.ResultListener;
import app.core.CachedRecord;
import app.core.UserProfile;
import app.core.VwProfileJson;

import okhttp3.ResponseBody;

public class VWProfileActivity extends ConnectionToolbarActivity implements ConsentListener, ResultListener {
    private static final String TAG = "VWProfileActivity";

    private static final String EXTRA_FIRST_START = "FIRST_START";
    private static final String EXTRA_FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER = "FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER";
    /**
     * Read from the intent in onCreate, defaulting to true when the extra is absent; it decides
     * which fragment is created and where a finished authentication leads.
     */
    private boolean firstStart;
    /**
     * Set by onResponse and onResult; null until the first response arrives.
     */
    private UserProfile profile;
    private String json;

    private void onFinishDialogClicked(DialogInterface dialog, int which) {
        this.finish();
    }

    private void onBackDialogClicked(DialogInterface dialog, int which) {
        onBackPressed();
    }

    /**
     * The fragment is looked up on the calling thread, but all fragment calls run through
     * runOnUiThread, which runs at once when already on the main thread and posts otherwise.
     */
    private void updateOverlayFragment() {
        Fragment overlayFragment = getSupportFragmentManager().findFragmentById(R.id.vwProfileWhiteOverlay);
        runOnUiThread(() -> handleOverlayFragment(overlayFragment));
    }

    private void setupToolbar() {
        LinearLayout toolbarLayout = this.findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Sets the shared MainActivity flag before going back; while an AuthenticationFragment fills
     * the overlay, onBackPressed leaves the activity open, so only the flag changes.
     */
    private void onTokenExpiredDialogClicked(DialogInterface dialog, int which) {
        MainActivity.backgroundLocationPending = true;
        onBackPressed();
    }

    /**
     * Order matters: the settings fragment ends its loading state before getting the profile, and
     * the authentication fragment gets the profile before isDone is asked, so isDone reflects the
     * new data.
     */
    private void handleOverlayFragment(Fragment overlayFragment) {
        if (overlayFragment instanceof ProfileSettingsFragment) {
            ((ProfileSettingsFragment)overlayFragment).onLoadingFinished();
            ((ProfileSettingsFragment)overlayFragment).onProfileLoaded(this.profile, this.json);
        }
        if (overlayFragment instanceof AuthenticationFragment) {
            ((AuthenticationFragment)overlayFragment).onProfileLoaded(this.profile, this.json);
        }
        if (overlayFragment instanceof AuthenticationFragment && ((AuthenticationFragment)overlayFragment).isDone()) {
            // First start continues to the welcome flow; otherwise the activity simply closes.
            if (this.firstStart) {
                VWLoginWelcomeActivity.navigateAfterLogin(this, false);
            } else {
                this.finish();
            }
            return;
        }

        // This check is skipped once the branch above has started the welcome screen or called
        // finish.
        if (hasAutomaticServiceLeadCar()
                && (this.profile.getProfileId() == null || this.profile.getProfileId().isEmpty())) {
            showDeleteActivationDialog();
        }
    }

    private void postLoadError(ApiResponse<UserProfile> response) {
        runOnUiThread(() -> showLoadFailedDialog(response));
    }

    /**
     * All database changes below run as soon as the dialog is built, before show, so they take
     * effect whichever button is pressed or if the dialog is dismissed.
     */
    private void showDeleteActivationDialog() {
        AlertDialog.Builder builder = new DialogBuilder(this);
        builder.setTitle(R.string.settings_automatic_service_lead_title);
        builder.setMessage(R.string.automatic_service_lead_delete_activation_criteria);
        builder.setPositiveButton(R.string.settings_title, (dialog, which) ->onSettingsDialogClicked(dialog, which));
        builder.setNegativeButton(R.string.no_thanks, (dialog, which) -> onFinishDialogClicked(dialog, which));

        // Without a profile token the automatic service lead is switched off for every vehicle
        for(Vehicle v : AvaCarDatabase.getInstance().getNotificationDao().findAll()){
            v.setAutomaticServiceLead(false);
            AutomaticServiceLeadManager.resetDataRemovedTimeout(v);
            AvaCarDatabase.getInstance().getNotificationDao().update(v);
            // Runs once per vehicle, so the active vehicle list is cleared again on each pass.
            ActiveVehicleManager.INSTANCE.clearAllVehicles();
            AutomaticServiceLead serviceLead = AvaCarDatabase.getInstance().getLanguageDao().getLead(v,"Service");
            AutomaticServiceLead oilServiceLead = AvaCarDatabase.getInstance().getLanguageDao().getLead(v,"OilService");
            if(serviceLead != null){
                serviceLead.setContacted(false);
                AvaCarDatabase.getInstance().getLanguageDao().update(serviceLead);
            }
            if(oilServiceLead != null){
                oilServiceLead.setContacted(false);
                AvaCarDatabase.getInstance().getLanguageDao().update(oilServiceLead);
            }
            // For each remaining lead of the vehicle, a record keyed by lead name, contacted flag
            // as "true"/"false" and vehicle id is handed to the scheduler for deletion.
            for(AutomaticServiceLead lead : AvaCarDatabase.getInstance().getLanguageDao().getLeadsFor(v)){
                String name = lead.getName();
                String contactedValue = lead.isContacted() ? "true" : "false";
                CachedRecord setting = new CachedRecord();
                setting.setTitle(name);
                setting.setSubtitle(contactedValue);
                setting.setCreatedAt(v.getId());
                BackendSettingsScheduler.getInstance().deleteEntry(setting);
            }
        }
        builder.show();
    }

    /**
     * ORs the flag across all stored vehicles without stopping early; with no vehicles it returns
     * false. Example: flags false, true, false give true.
     */
    private boolean hasAutomaticServiceLeadCar(){
        boolean result = false;
        for(Vehicle v : AvaCarDatabase.getInstance().getNotificationDao().findAll()){
            result |= v.isAutomaticServiceLeadLoose();
        }
        return result;
    }

    /**
     * Opens the service lead settings with CLEAR_TOP and closes this screen, so back does not
     * return here.
     */
    private void onSettingsDialogClicked(DialogInterface dialog, int which) {
        Intent intent = new Intent(AvaCarApp.getInstance(), AutomaticServiceLeadSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. Both branches use the same button
     * text and differ only in message and listener: a token-not-accepted status sets the
     * MainActivity flag, any other code goes back.
     */
    private void showLoadFailedDialog(ApiResponse<UserProfile> response) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vwProfileWhiteOverlay);
        if (fragment instanceof ProfileSettingsFragment) {
            ((ProfileSettingsFragment)fragment).onLoadingFinished();
        }
        AlertDialog.Builder builder = new DialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.profile_loading_failed_title));

        DialogInterface.OnClickListener buttonListener;
        String buttonText;
        if (response.getStatusCode() == ProfileStatus.VWProfileTokenNotAccepted.getCode()) {
            buttonText = getResources().getString(R.string.OK);
            buttonListener = (dialog, which) -> onTokenExpiredDialogClicked(dialog, which);
            builder.setMessage(getString(R.string.token_expired_text_401));
        } else {
            buttonText = getResources().getString(R.string.OK);
            buttonListener = (dialog, which) -> onBackDialogClicked(dialog, which);
            builder.setMessage(getString(R.string.profile_loading_failed_text));
        }
        builder.setPositiveButton(buttonText, buttonListener);
        builder.show();
    }

    private void refreshOverlayIfConnected() {
        // Without a login there is nothing to refresh, and onCreate has already sent the user to
        // TokenActivity.
        if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            return;
        } else {
            Fragment overlayFragment = getSupportFragmentManager().findFragmentById(R.id.vwProfileWhiteOverlay);
            if (overlayFragment instanceof ProfileSettingsFragment) {
                // A settings fragment triggers a refresh only when editable; an authentication
                // fragment always does; any other fragment, or none, triggers nothing.
                if (((ProfileSettingsFragment)overlayFragment).isEditable()) {
                    AvaCarApp.getInstance().getServiceManager().refreshProfile();
                    ((ProfileSettingsFragment)overlayFragment).onLoadingStarted();
                }
            }
            if (overlayFragment instanceof AuthenticationFragment) {
                AvaCarApp.getInstance().getServiceManager().refreshProfile();
                ((AuthenticationFragment)overlayFragment).onLoadingStarted();
            }
        }
    }

    /**
     * These three callbacks are empty, so failure, finish and cancel produce no reaction here; a
     * missing profile is handled through onResponse with null data.
     */
    @Override
    public void onFailure(ApiResponse<ResponseBody> response) {

    }

    @Override
    public void onFinish(ApiResponse<ResponseBody> response) {

    }

    @Override
    public void onCancel(ApiResponse response) {

    }

    @Override
    public void onResponse(ApiResponse<UserProfile> response) {
        this.profile = response.getData();
        // A null profile gets an empty JSON string instead of calling the converter. Example: data
        // null gives profile null, json "" and the error dialog below.
        this.json = (response.getData()!=null) ? VwProfileJson.toJson(response.getData(), null):"";
        VwcLogger.debug(TAG, "VWProfile: " + this.profile);
        VwcLogger.debug(TAG, "JSON: " + this.json);
        if (this.profile == null) {
            postLoadError(response);
        } else {
            updateOverlayFragment();
        }
    }

    @Override
    public void onRequestStarted(ApiResponse<ResponseBody> response) {
        // Only an AuthenticationFragment is told that a request started; a settings fragment sees
        // nothing until loading ends.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vwProfileWhiteOverlay);
        if (fragment instanceof AuthenticationFragment) {
            ((AuthenticationFragment)fragment).onRequestStarted(response);
        }
    }

    @Override
    public void onResult(UserProfile result) {
        // Stores the profile without touching the overlay, unlike onResponse.
        this.profile = result;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vwProfileWhiteOverlay);
        // The keyboard is hidden on every back press, even when the press is swallowed.
        KeyboardUtils.hideKeyboard(this);
        // Back is ignored while authentication is shown; the toolbar home button and the error
        // dialogs route through here and follow the same rule.
        if (!(fragment instanceof AuthenticationFragment)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vwprofile_authentifikation);
        setupToolbar();

        // Missing extra defaults to true, so callers that pass nothing are treated as first start.
        this.firstStart = getIntent().getBooleanExtra(EXTRA_FIRST_START, true);
        getIntent().getBooleanExtra(EXTRA_FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER, false);
        if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            Intent intent = new Intent(AvaCarApp.getInstance(), TokenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRA_FIRST_START, true);
            // Returns without adding a fragment and without finishing this activity.
            startActivity(intent);
            return;
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment;
            // Authentication is used on first start or when neither freemium nor the mock backend
            // is on. Example: firstStart false with freemium on gives the settings fragment; with
            // both off it gives authentication.
            if (this.firstStart || !(FreemiumManager.getInstance().isFreemiumEnabled() || AvaCarApp.isMockBackend())) {
                fragment = AuthenticationFragment.newInstance(this.firstStart, false);
            } else {
                fragment = ProfileSettingsFragment.newInstance(this.firstStart, false);
            }
            Lifecycle.State lifecycleState = fragment.getLifecycle().getCurrentState();
            // A newly created fragment is INITIALIZED; any other state is logged and the
            // transaction is never committed, leaving the overlay empty.
            if (lifecycleState != Lifecycle.State.INITIALIZED) {
                String throwMessage = String.format("Fragment: \"%s\" wasn't initialized yet", fragment.getClass().getName());
                Log.w(TAG, throwMessage);
                return;
            }
            transaction.replace(R.id.vwProfileWhiteOverlay, fragment).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registration in onResume, so responses are only delivered while this screen
        // is in the foreground.
        AvaCarApp.getInstance().getServiceManager().unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the refresh below so the response to that refresh reaches onResponse.
        AvaCarApp.getInstance().getServiceManager().registerListener(this);
        trackScreen("VWProfileAuthenticationScreen");
        refreshOverlayIfConnected();
    }

    /**
     * Returns the last stored profile, which is null before any response.
     */
    public UserProfile getProfile() {
        return profile;
    }

}
