/*
 * Shows the first dongle onboarding screen inside ConnectActivity and routes each of its three
 * buttons onward. Connecting pushes the PIN entry fragment onto the host, and buying opens the
 * service partner screen in its data-plug purchase mode. Setup opens either the login welcome
 * screen or service partner selection, depending on whether the current vehicle already has a
 * favourite partner. Every click handler casts getActivity() to ConnectActivity, so the fragment
 * must be hosted there, and the view setup reads the host's settings state to decide which
 * controls appear.
 */
package de.daldazo.avacar.ui.firststart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.HomeFragment;

public class DongleWelcomeFragment extends HomeFragment {

    /**
     * Overrides the HomeFragment hook with false, which turns the energy check off for this
     * screen.
     */
    @Override
    protected boolean isEnergyCheckEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dongle_welcome, container, false);
        // The back button is only shown when ConnectActivity was opened from the settings.
        if (((ConnectActivity) getActivity()).isFromSettings()) {
            OnboardingToolbar onboardingToolbar = view.findViewById(R.id.onboarding_toolbar);
            onboardingToolbar.setBackButtonVisibility(View.VISIBLE);
            onboardingToolbar.setBackButtonListener(((ConnectActivity) getActivity()).getBackClickListener());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button connectButton = view.findViewById(R.id.dongle_welcome_button1);
        Button buyButton = view.findViewById(R.id.dongle_welcome_button2);
        Button setupButton = view.findViewById(R.id.dongle_welcome_button3);
        // The setup button is hidden when the host was launched with a true FROM_SETTINGS extra;
        // this check reads the intent directly, while the back button above asks
        // ConnectActivity.isFromSettings().
        if (getActivity().getIntent().getBooleanExtra("FROM_SETTINGS", false)) {
            setupButton.setVisibility(View.GONE);
        }
        connectButton.setOnClickListener(this::onConnectClicked);
        buyButton.setOnClickListener(this::onBuyClicked);
        setupButton.setOnClickListener(this::onSetupClicked);
    }

    /**
     * The flow stays inside ConnectActivity, because the PIN step is added as another fragment
     * through the host's addFragment.
     */
    private void onConnectClicked(View view) {
        ((ConnectActivity) getActivity()).addFragment(new DonglePinFragment());
    }

    /**
     * Opens the partner screen in purchase mode. It sends the same mask, appointment-hiding,
     * lite-toolbar and reduced-sheet extras as the setup path, with MODE_BUY_DATA_PLUG in place of
     * MODE_SELECT_SP.
     */
    private void onBuyClicked(View view) {
        Intent servicePartnerIntent = new Intent(getActivity(), ServicePartnerActivity.class);
        servicePartnerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        servicePartnerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        servicePartnerIntent.putExtra("START_SERVICE_PARTNER_MASK", true);
        servicePartnerIntent.putExtra("spHideServiceAppointment", true);
        servicePartnerIntent.putExtra("MODE_BUY_DATA_PLUG", true);
        servicePartnerIntent.putExtra("SHOW_LITE_TOOLBAR", true);
        servicePartnerIntent.putExtra("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", true);
        startActivity(servicePartnerIntent);
    }

    /**
     * Both branches end by finishing the host activity, so back navigation from the next screen
     * does not return to this welcome screen.
     */
    private void onSetupClicked(View view) {
        if (hasServicePartner()) {
            // In case the user already has a service partner, we can directly start the login welcome screen
            Intent intent = new Intent();
            intent.setClass(getActivity(), VWLoginWelcomeActivity.class);
            startActivity(intent);
        } else {
            // Otherwise we first ask the user to select a service partner using the MASK
            Intent servicePartnerIntent = new Intent(getActivity(), ServicePartnerActivity.class);
            // NEW_TASK together with CLEAR_TASK starts the partner picker in a fresh task and
            // removes the activities of the current one.
            servicePartnerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            servicePartnerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            servicePartnerIntent.putExtra("START_SERVICE_PARTNER_MASK", true);
            servicePartnerIntent.putExtra("spHideServiceAppointment", true);
            servicePartnerIntent.putExtra("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", true);
            servicePartnerIntent.putExtra("MODE_SELECT_SP", true);
            servicePartnerIntent.putExtra("SHOW_LITE_TOOLBAR", true);
            getActivity().startActivity(servicePartnerIntent);
        }
        getActivity().finish();
    }

    /**
     * A null or empty service partner id on the current vehicle counts as no partner.
     */
    private static boolean hasServicePartner () {
        return !TextUtils.isEmpty(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getFavouriteServicePartnerId());
    }
}
