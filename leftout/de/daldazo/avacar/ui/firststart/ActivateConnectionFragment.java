/*
 * Onboarding screen that asks the user to switch on Bluetooth and location, and enables its
 * continue button only once both are on. onViewCreated checks both settings once and picks a
 * layout: single mode with one big icon when exactly one is off, or a two-row view with separate
 * icons when both are on or both are off. Broadcast receivers registered in onCreate and removed
 * in onDestroy call refreshState, as does onResume, so icons, title and button follow live
 * changes. The settings button asks for Bluetooth first and, in two-row mode, goes on to the
 * location settings screen once that request returns.
 */
package de.daldazo.avacar.ui.firststart;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.connectivity.bluetooth.BluetoothStatus;
import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.vwconnect.R;

import app.core.LocationHelper;
import app.core.TrackedFragment;

/**
 *  This Fragment is shown if BT or GPS is turned off.
 *  It shows icons and texts to activate the missing features.
 */
public class ActivateConnectionFragment extends TrackedFragment implements View.OnClickListener {

    Button continueButton, openSettingsButton;
    TextView descriptionText, btText, gpsText, titleText;
    ImageView singleIcon, btIcon, gpsIcon;
    /**
     * Set once in onViewCreated to whether exactly one of the two settings was off at that moment;
     * it keeps that value even if the settings change later.
     */
    boolean singleMode = true;
    /**
     * Which setting single mode is about: 0 for Bluetooth, 1 for location; only read while
     * singleMode is true.
     */
    int missingSetting = 0;

    public ActivateConnectionFragment() {
    }

    /**
     * Receivers are registered on the host activity, so onDestroy must unregister them from that
     * same activity; each state change broadcast calls refreshState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(bluetoothReceiver, filter);
            filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            activity.registerReceiver(locationReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(bluetoothReceiver);
            activity.unregisterReceiver(locationReceiver);
        }
    }

    /**
     * Re-reads both settings each time the screen returns, for example after the Bluetooth dialog
     * or the location settings screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshState();

    }

    /**
     * Reads the current Bluetooth and location state and updates the visuals; the layout mode
     * chosen in onViewCreated is not recomputed, so a screen that started in single mode for
     * Bluetooth keeps showing only the Bluetooth icon, switched to its yes drawable once enabled.
     */
    private void refreshState() {
        boolean btEnabled = BluetoothStatus.isBluetoothEnabled();
        boolean locationEnabled = LocationHelper.isLocationModeOn(getActivity());
        boolean settingsOk = btEnabled && locationEnabled;

        // Listeners are attached on every refresh, each time with this fragment as the same
        // listener.
        openSettingsButton.setOnClickListener(this);
        // Continue stays disabled until both settings are on; Bluetooth on with location off
        // leaves it disabled.
        continueButton.setEnabled(settingsOk);
        continueButton.setOnClickListener(this);

        if (!singleMode){
            Resources res = getResources();
            btIcon.setImageResource(btEnabled ? R.drawable.onboarding_connection_bluetooth_small_yes : R.drawable.onboarding_connection_bluetooth_small_no);
            gpsIcon.setImageResource(locationEnabled ? R.drawable.onboarding_connection_gps_small_yes : R.drawable.onboarding_connection_gps_small_no);
            titleText.setText(R.string.activate_connections);
            // Enabled settings get dark grey text, disabled ones medium grey.
            btText.setTextColor(btEnabled ? res.getColor(R.color.vwDarkGrey) : res.getColor(R.color.vwMediumGrey));
            gpsText.setTextColor(locationEnabled ? res.getColor(R.color.vwDarkGrey) : res.getColor(R.color.vwMediumGrey));
        } else {
            // Single mode shows only the setting that was missing, and its big icon flips to the
            // yes drawable once that setting comes on.
            if (missingSetting == 0){
                singleIcon.setImageResource(btEnabled ? R.drawable.onboarding_connection_bluetooth_big_yes : R.drawable.onboarding_connection_bluetooth_big_no);
                titleText.setText(R.string.activate_bluetooth);
            } else {
                singleIcon.setImageResource(locationEnabled ? R.drawable.onboarding_connection_gps_big_yes : R.drawable.onboarding_connection_gps_big_no);
                titleText.setText(R.string.gps_dialog_title);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_activate, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OnboardingToolbar toolbar = view.findViewById(R.id.onboarding_toolbar);
        Activity activity = getActivity();
        if (activity instanceof ConnectActivity) {
            toolbar.setBackButtonListener(((ConnectActivity) getActivity()).getBackListener());
        }


        // The state at view creation decides the layout; both on or both off use the two-row view
        // with the combined description.
        boolean btEnabled = BluetoothStatus.isBluetoothEnabled();
        boolean locationEnabled = LocationHelper.isLocationModeOn(getActivity());

        int descriptionId = R.string.activate_connection_bluetooth_and_gps;
        // Example: Bluetooth off and location on falls to the second branch, giving missingSetting
        // 0 and the Bluetooth description; both off clears singleMode and keeps the combined text.
        if ((btEnabled && locationEnabled) || (!btEnabled && !locationEnabled)){
            singleMode = false;
        } else if (!btEnabled){
            descriptionId = R.string.activate_connection_bluetooth;
            missingSetting = 0;
        } else {
            descriptionId = R.string.activate_connection_gps;
            missingSetting = 1;
        }

        continueButton = view.findViewById(R.id.activate_settings_continue);
        openSettingsButton = view.findViewById(R.id.open_settings);
        singleIcon = view.findViewById(R.id.activate_settings_single_icon);
        btIcon = view.findViewById(R.id.activate_settings_bt_icon);
        gpsIcon = view.findViewById(R.id.activate_settings_gps_icon);
        btText = view.findViewById(R.id.activate_settings_bt_text);
        gpsText = view.findViewById(R.id.activate_settings_gps_text);
        descriptionText = view.findViewById(R.id.activate_settings_description);
        titleText = view.findViewById(R.id.activate_settings_title);

        // If only one setting is missing, show the single icon instead of both
        btIcon.setVisibility(singleMode ? View.GONE : View.VISIBLE);
        btText.setVisibility(singleMode ? View.GONE : View.VISIBLE);
        gpsIcon.setVisibility(singleMode ? View.GONE : View.VISIBLE);
        gpsText.setVisibility(singleMode ? View.GONE : View.VISIBLE);
        singleIcon.setVisibility(singleMode ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.layout_bt).setVisibility(singleMode ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.layout_gps).setVisibility(singleMode ? View.GONE : View.VISIBLE);

        // The description resource is parsed as HTML, so markup inside it is rendered.
        descriptionText.setText(Html.fromHtml(getString(descriptionId)));
    }

    @Override
    public void onClick(View view) {
        // Continue moves on to the pager in mode 1.
        if (view == continueButton){
            showPagerFragment();
        } else if (view == openSettingsButton) {
            Intent openSettingsIntent;
            int requestCode = 0;
            // Bluetooth is requested first with request code 0; only when it is already on does
            // the button open location settings, with code 1.
            if (!BluetoothStatus.isBluetoothEnabled()) {
                openSettingsIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            } else {
                openSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                requestCode = 1;
            }
            startActivityForResult(openSettingsIntent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the Bluetooth request returns in two-row mode, location settings open next,
        // whatever the result code and whether or not location is already on; single mode stops
        // here since only one setting was missing.
        if (requestCode == 0 && !singleMode){
            Intent openSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(openSettingsIntent, 1);
        }
    }

    /**
     * Hands a new pager in mode 1, the start engine step, to the host; nothing happens unless the
     * host is a ConnectActivity.
     */
    private void showPagerFragment() {
        OnboardingPagerFragment pager = new OnboardingPagerFragment();
        pager.setMode(1);
        FragmentActivity activity = getActivity();
        if (activity instanceof ConnectActivity) {
            ((ConnectActivity) activity).showFragment(pager);
        }
    }

    /**
     * Both receivers check the action only to skip null or other intents; either one refreshes the
     * whole screen.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    refreshState();
                }
            }
        }
    };

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    refreshState();
                }
            }
        }
    };
}
