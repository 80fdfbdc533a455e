/*
 * Shows the state of the warning-light fingerprint feature for the current vehicle and lets the
 * user start or stop it, read the privacy text, open consent and reach warning-light settings.
 * refreshFingerprintState redraws the image and button text, enables the warning-lights row and
 * re-attaches every click handler. It runs on resume, after each fingerprint button press and
 * whenever the tour state changes. onResume may also open onboarding once per activity instance.
 */
package de.daldazo.avacar.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.core.ActiveVehicleManager;
import app.core.AuthFlowHelper;
import app.core.DataObjectConverter;
import app.core.PduManager;
import app.core.TingelTourManager;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRowItem;
import de.daldazo.pdu.persistence.PduDatabase;
import de.daldazo.vwconnect.R;

public class PDUSettingsActivity extends BaseHomeActivity
{

    /**
     * Reset only by creating a new activity instance, so rotating or recreating the screen can
     * show onboarding again.
     */
    private boolean promptShown = false;

    private void openPrivacyStatement(View view)
    {
        LawfulActivity.start(PDUSettingsActivity.this, LegalText.PRIVACY);
    }

    private void refreshFingerprintState()
    {
        Vehicle vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();

        // The image shows "yes" when the PDU manager has a pending state for this VIN.
        boolean fingerprintCollected = PduManager.instance.hasPendingState(vehicle.getVin());

        ImageView imageView = findViewById(R.id.pdu_settings_identification);
        int drawableId = fingerprintCollected ? R.drawable.pdu_settings_identification_yes : R.drawable.pdu_settings_identification_no;
        imageView.setImageResource(drawableId);

        TingelTourManager tingelTourManager = TingelTourManager.instance;
        boolean onboardingFinished = tingelTourManager.isOnboardingFinished(vehicle.getVin());

        Button fingerprintButton = findViewById(R.id.pdu_settings_refresh_fingerprint_btn);
        fingerprintButton.setOnClickListener(v -> onFingerprintButtonClick(vehicle, v));

        // Toggle fingerprint or cancel button text based on current TTS state
        int buttonText = !onboardingFinished && tingelTourManager.getState(vehicle.getVin()) != TingelTourManager.TingelTourState.NOT_STARTED
                ? R.string.pdu_cancel_fingerprint : R.string.pdu_refresh_fingerprint;
        fingerprintButton.setText(buttonText);

        LayoutViewSettingsRowItem privacyStatement = findViewById(R.id.pdu_settings_privacy_statement_layout);
        privacyStatement.setOnRowClickListener(this::openPrivacyStatement);

        LayoutViewSettingsRowItem warningLightSettings = findViewById(R.id.pdu_settings_warning_lights_layout);
        warningLightSettings.setOnRowClickListener(this::openWarningLightsSettings);
        // Warning-light settings can only be opened once onboarding for this VIN has finished.
        warningLightSettings.setEnabled(onboardingFinished);

        LayoutViewSettingsRowItem consentRow = findViewById(R.id.pdu_settings_consent_layout);
        consentRow.setOnRowClickListener(this::onConsentRowClick);
    }

    private void openWarningLightsSettings(View view)
    {
        // Passes the trips from the measurement DAO of the PDU database along with the activity.
        DataObjectConverter.openPduSettings(PDUSettingsActivity.this,
                PduDatabase.Companion.getINSTANCE().getMeasurementDao().getTrips());
    }

    private void onFingerprintButtonClick(Vehicle vehicle, View view)
    {
        // NOT_STARTED starts the flow only when consent is reported as required.
        // ONBOARDING_FINISHED starts it again and then checks whether the vehicle is standing. Any
        // other state only triggers that standing check.
        TingelTourManager.TingelTourState state = TingelTourManager.instance.getState(vehicle.getVin());
        if (state == TingelTourManager.TingelTourState.NOT_STARTED)
        {
            if (AuthFlowHelper.isConsentRequired("warning_lights"))
            {
                DataObjectConverter.startFingerprintFlow(PDUSettingsActivity.this, false);
            }
        } else
        {
            if (state == TingelTourManager.TingelTourState.ONBOARDING_FINISHED)
            {
                DataObjectConverter.startFingerprintFlow(PDUSettingsActivity.this, false);
            }
            PduManager.instance.checkVehicleStanding(vehicle.getVin());
        }

        // Redraws right away so the button text and row state match the state after this click.
        refreshFingerprintState();
    }

    private void onConsentRowClick(View view)
    {
        AuthFlowHelper.openConsent(PDUSettingsActivity.this, "warning_lights");
    }

    @Override
    public void onStateChanged(TingelTourManager.TingelTourState status)
    {
        // The UI is always updated on the main thread, since view changes must run there whichever
        // thread delivers the callback.
        runOnUiThread(this::refreshFingerprintState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdu_settings);

        setupToolbar(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Onboarding opens once per screen instance while consent is not required.
        if (!AuthFlowHelper.isConsentRequired("warning_lights") && !promptShown)
        {
            promptShown = true;
            DataObjectConverter.openPduOnboarding(PDUSettingsActivity.this);
        }
        refreshFingerprintState();
    }
}
