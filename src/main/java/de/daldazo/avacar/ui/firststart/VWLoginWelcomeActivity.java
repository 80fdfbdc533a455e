/*
 * Welcome screen offering login, which opens TokenActivity, or continuing without logging in.
 * navigateAfterLogin routes to service-partner selection when no vehicle VIN is stored, and to the
 * main service class otherwise, starting a fresh task and finishing the caller in both cases.
 * onResume skips this screen when the data store already reports a login.
 */
package de.daldazo.avacar.ui.firststart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.BaseActivity;
import app.core.ChallengeIconLoader;
import app.core.PreferenceStore;
import app.core.ProfileNavigation;
import app.core.ServiceClassProvider;

public class VWLoginWelcomeActivity extends BaseActivity {

    private void onLoginClick(final View view) {
        // The session is initialised before the token screen opens.
        AvaCarApp.getInstance().initBackend();

        Intent intent = new Intent(this, TokenActivity.class);
        // CLEAR_TOP, together with the two extras, tells the token screen it was opened from real
        // onboarding.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FROM_ONBORDING", true);
        intent.putExtra("FROM_REAL_ONBOARDING", true);
        ProfileNavigation.startActivityOrShowError(this, intent, 791);
    }

    private void onSecondaryClick(final View view) {
        navigateAfterLogin(this, false);
    }

    private static void startMainScreen(Activity activity, boolean changeProfile) {
        // jump to where we want to go
        final Class service = ServiceClassProvider.getServiceClass();

        final Intent destIntent = new Intent(activity, service);
        // NEW_TASK with CLEAR_TASK makes the destination the root of a fresh task, so Back cannot
        // return to onboarding.
        destIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        destIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        destIntent.putExtra("CHANGE_PROFILE_KEY", changeProfile);
        destIntent.putExtra("START_SERVICE_PARTNER_MASK", false);
        activity.startActivity(destIntent);
        activity.finish();
    }

    /**
     * A null or empty VIN counts as no stored vehicle.
     */
    private static boolean hasStoredVehicle() {
        // ensureCurrentVehicle is expected to return a vehicle; only its VIN decides the route.
        return !TextUtils.isEmpty(ActiveVehicleManager.ensureCurrentVehicle().getVin());
    }

    public static void navigateAfterLogin(Activity activity, boolean changeProfile) {
        if (!hasStoredVehicle()) {
            final Intent destIntent = new Intent(activity, ServicePartnerActivity.class);
            destIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            destIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // These extras open the service-partner screen in its selection mode, with a reduced
            // bottom sheet and the appointment hidden.
            destIntent.putExtra("START_SERVICE_PARTNER_MASK", true);
            destIntent.putExtra("spHideServiceAppointment", true);
            destIntent.putExtra("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", true);
            destIntent.putExtra("MODE_SELECT_SP", true); // switch to mode select variant
            activity.startActivity(destIntent);
            activity.finish();
        } else {
            // Clears the forced service-partner choice before the main screen opens, because a
            // stored vehicle already exists.
            PreferenceStore.INSTANCE.setBoolean("force_choose_service_partner", false);
            startMainScreen(activity, changeProfile);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vwlogin_welcome);

               if (!AvaCarApp.isBetaBuild()) {
            ChallengeIconLoader.setStatusBarColor(this, R.color.vwBackground);
        }

        Button mainButton = (Button) findViewById(R.id.vwlogin_welcome_main_button);
        Button secButton = (Button) findViewById(R.id.vwlogin_welcome_sec_button);

        mainButton.setOnClickListener(v -> onLoginClick(v));
        secButton.setOnClickListener(v -> onSecondaryClick(v));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An existing session skips the welcome screen; navigateAfterLogin chooses the
        // destination.
        if (AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            navigateAfterLogin(this, false);
            finish();
        }
    }
}
