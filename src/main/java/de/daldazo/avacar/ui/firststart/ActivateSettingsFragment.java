/*
 * Walks the user through turning on Bluetooth and location before onboarding continues.
 * onViewCreated checks both once and picks the layout: one big icon when exactly one is off, or
 * two rows when both are on or both are off. Under the redesign feature, the two-row case becomes
 * one icon that alternates between both images. Two broadcast receivers and onResume call
 * refreshState, which redraws icons and texts and enables Continue only when both are on. The
 * settings button opens the Bluetooth request or the location settings. onActivityResult can chain
 * from the first into the second.
 */
package de.daldazo.avacar.ui.firststart;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.vwconnect.R;

import app.core.BluetoothHelper;
import app.core.HomeFragment;
import androidx.core.text.HtmlCompat;
import app.core.LocationHelper;
import app.core.PermissionCallback;
import app.core.PermissionHelper;

/**
 * Asks the user to turn on Bluetooth and location.
 */
public class ActivateSettingsFragment extends HomeFragment implements View.OnClickListener {

    /**
     * Chosen once in onViewCreated. true shows the single big icon, driven by connectionState;
     * false shows the two rows, each with a small icon and a label.
     */
    private boolean singleLayout = true;
    /**
     * Read only while singleLayout is true. It picks which image and title the single icon area
     * shows.
     */
    private int connectionState = BluetoothConnectionState.BLUETOOTH;

    private TextView bluetoothText;
    private TextView gpsText;
    private TextView titleText;
    private ImageView bluetoothIcon;
    private ImageView gpsIcon;
    private ImageView singleIcon;
    private Button openSettingsButton;
    private Button continueButton;
    /**
     * Created lazily by startSingleIconAnimation and kept, so later refreshes do not start a
     * second animation; cancelled in onDestroy.
     */
    private ObjectAnimator animator;
    /**
     * Counts the animation's repeat callbacks; onAnimationRepeat uses it modulo 4 to choose the
     * next image.
     */
    private int animationFrame;

    // what the single icon layout shows
    private class BluetoothConnectionState {
        final static int BLUETOOTH = 0;
        final static int GPS = 1;
        final static int BLUETOOTH_AND_GPS = 2;
    }

    /**
     * Both receivers do nothing but call refreshState, so the screen follows changes made outside
     * the app. They are registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver blutoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                refreshState();
            }
        }
    };

    private final BroadcastReceiver gpsStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshState();
            }
        }
    };

    /**
     * Reads Bluetooth and location state fresh on every call and stores neither. It uses the views
     * found in onViewCreated, so it must run after that, as it does from onResume. Example:
     * Bluetooth on and location off leaves Continue disabled.
     */
    private void refreshState() {
        boolean bluetoothEnabled = BluetoothHelper.isBluetoothEnabled();
        boolean gpsEnabled = LocationHelper.isLocationModeOn(getActivity());

        boolean enableButton = bluetoothEnabled && gpsEnabled;

        // The click listeners are attached here, not in onViewCreated, so the buttons respond only
        // after the first refresh.
        openSettingsButton.setOnClickListener(this);
        continueButton.setEnabled(enableButton);
        continueButton.setOnClickListener(this);

        // Two-row layout: each row shows its own yes or no icon, and its label is drawn in the
        // darker grey when that connection is on.
        if (!singleLayout) {
            Resources resources = getResources();
            bluetoothIcon.setImageResource(bluetoothEnabled ?
                    R.drawable.onboarding_connection_bluetooth_small_yes : R.drawable.onboarding_connection_bluetooth_small_no);
            gpsIcon.setImageResource(gpsEnabled ?
                    R.drawable.onboarding_connection_gps_small_yes : R.drawable.onboarding_connection_gps_small_no);
            titleText.setText(R.string.activate_connections);
            bluetoothText.setTextColor(bluetoothEnabled ? resources.getColor(R.color.vwDarkGrey) : resources.getColor(R.color.vwMediumGrey));
            gpsText.setTextColor(gpsEnabled ? resources.getColor(R.color.vwDarkGrey) : resources.getColor(R.color.vwMediumGrey));

        } else {
            // Single layout: only the connection chosen in onViewCreated is shown, and its icon
            // flips to the yes image once it is turned on.
            if (BluetoothConnectionState.BLUETOOTH == connectionState) {
                singleIcon.setImageResource(
                        bluetoothEnabled ?
                                R.drawable.onboarding_connection_bluetooth_big_yes_ref :
                                R.drawable.onboarding_connection_bluetooth_big_no_ref
                );
                titleText.setText(R.string.activate_bluetooth);
            } else if (BluetoothConnectionState.GPS == connectionState) {
                singleIcon.setImageResource(
                        gpsEnabled ? R.drawable.onboarding_connection_gps_big_yes_ref :
                                R.drawable.onboarding_connection_gps_big_no_ref
                );
                titleText.setText(R.string.gps_dialog_title);
            } else if (BluetoothConnectionState.BLUETOOTH_AND_GPS == connectionState) {
                // Called on every refresh, but the animation starts only the first time because
                // startSingleIconAnimation does nothing once animator exists.
                startSingleIconAnimation();
                titleText.setText(R.string.activate_connections);
            }
        }
    }

    @Override
    protected boolean isEnergyCheckEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (!singleLayout) {
                ActivateSettingsFragment.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == continueButton) {
            showOnboardingFragment();
        } else if (view == openSettingsButton) {
            boolean bluetoothEnabled = BluetoothHelper.isBluetoothEnabled();
            FragmentActivity activity = getActivity();

            // On Android 12 and later, the BLUETOOTH_CONNECT permission is requested first. Only
            // when it is granted does the same Bluetooth-or-location choice as the older branch
            // run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionHelper.requestPermission(activity, PermissionHelper.Permission.BLUETOOTH_CONNECT,
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Fragment fragment;
                                Intent intent;
                                int requestCode;

                                // bluetoothEnabled was read at click time. Off sends the enable
                                // request with code 0; on opens location settings with code 1.
                                // Example: both off gives code 0 first, and onActivityResult then
                                // follows with code 1 in the two-row layout.
                                if (!bluetoothEnabled) {
                                    fragment = ActivateSettingsFragment.this;

                                    intent =
                                            new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    requestCode = 0;
                                } else {
                                    fragment = ActivateSettingsFragment.this;
                                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    requestCode = 1;
                                }

                                fragment.startActivityForResult(intent, requestCode);
                            }

                            @Override
                            public void onDenied() {
                                // A denial is only logged: no screen opens and the state stays as
                                // it was.
                                Log.d(ActivateSettingsFragment.class.getSimpleName(), "Missing BLUETHOOTH_CONNECT permissions.");
                            }
                        });
            } else {
                Intent intent;
                int requestCode;

                if (!bluetoothEnabled) {
                    intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    requestCode = 0;
                } else {
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    requestCode = 1;
                }

                startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        if (activity != null) {
            // observe the Bluetooth state
            IntentFilter bluetoothStateIntent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(blutoothStateReceiver, bluetoothStateIntent);

            // observe the GPS state
            IntentFilter gpsStateIntent = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            activity.registerReceiver(gpsStateReceiver, gpsStateIntent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflator, final ViewGroup container, final Bundle savedInstanceState) {
        return inflator.inflate(R.layout.fragment_settings_activate, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister Bluetooth and GPS state listeners
        Activity activity = getActivity();

        if (activity != null) {
            activity.unregisterReceiver(blutoothStateReceiver);
            activity.unregisterReceiver(gpsStateReceiver);
        }

        // clean up
        if(animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final OnboardingToolbar toolbar = view.findViewById(R.id.onboarding_toolbar);

        final FragmentActivity activity = getActivity();

        if (activity instanceof ConnectActivity) {
            toolbar.setBackButtonListener(((ConnectActivity)activity).getBackClickListener());
        }

        boolean bluetoothEnabled = BluetoothHelper.isBluetoothEnabled();
        boolean gpsEnabled = LocationHelper.isLocationModeOn(getActivity());

        int descriptionMessageId = R.string.activate_connection_bluetooth_and_gps;

        // Both on or both off keeps the combined description and switches to two rows; exactly one
        // off keeps the single layout for the missing one.
        if (bluetoothEnabled && gpsEnabled || !bluetoothEnabled && !gpsEnabled) {
            singleLayout = false;
        } else if (!bluetoothEnabled) {
            descriptionMessageId = R.string.activate_connection_bluetooth;
            connectionState = BluetoothConnectionState.BLUETOOTH;
        } else {
            descriptionMessageId = R.string.activate_connection_gps;
            connectionState = BluetoothConnectionState.GPS;
        }

        // the redesign shows both connections with a single animated icon
        if (Feature.REDESIGN.checkConditions() && !singleLayout) {
            singleLayout = true;
            connectionState = BluetoothConnectionState.BLUETOOTH_AND_GPS;
        }

        continueButton = view.findViewById(R.id.activate_settings_continue);
        openSettingsButton = view.findViewById(R.id.open_settings);
        singleIcon = view.findViewById(R.id.activate_settings_single_icon);

        bluetoothIcon = view.findViewById(R.id.activate_settings_bt_icon);
        gpsIcon = view.findViewById(R.id.activate_settings_gps_icon);
        bluetoothText = view.findViewById(R.id.activate_settings_bt_text);
        gpsText = view.findViewById(R.id.activate_settings_gps_text);

        TextView descriptionText = view.findViewById(R.id.activate_settings_description);
        titleText = view.findViewById(R.id.activate_settings_title);

        // The small icons, labels and their row containers are shown only in the two-row layout;
        // the big icon only in the single layout.
        bluetoothIcon.setVisibility(singleLayout ? View.GONE : View.VISIBLE);
        bluetoothText.setVisibility(singleLayout ? View.GONE : View.VISIBLE);
        gpsIcon.setVisibility(singleLayout ? View.GONE : View.VISIBLE);
        gpsText.setVisibility(singleLayout ? View.GONE : View.VISIBLE);
        singleIcon.setVisibility(singleLayout ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.layout_bt).setVisibility(singleLayout ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.layout_gps).setVisibility(singleLayout ? View.GONE : View.VISIBLE);

        // The description string is parsed as HTML with flag 0, the legacy mode, so markup in the
        // resource is rendered.
        descriptionText.setText(HtmlCompat.fromHtml(getString(descriptionMessageId), 0));
    }

    /**
     * Pushes the onboarding fragment as variant 1. This only happens when the host is a
     * ConnectActivity; otherwise Continue does nothing.
     */
    private void showOnboardingFragment() {
        OnboardingFragment onboardingFragment = new OnboardingFragment();
        onboardingFragment.setVariant(1);
        final FragmentActivity activity = getActivity();
        if (activity instanceof ConnectActivity) {
            ((ConnectActivity) activity).addFragment(onboardingFragment);
        }
    }

    /**
     * Fades the single icon to alpha 0 over 1000 ms and back, repeating forever in reverse mode.
     * The first image is the GPS one.
     */
    private void startSingleIconAnimation() {
        if(animator == null) {
            // start with the GPS frame
            singleIcon.setImageResource(R.drawable.onboarding_dsix_illustration_search_connection_no_bluetooth_gps_animation_gps);

            animator = ObjectAnimator.ofPropertyValuesHolder(singleIcon,
                    PropertyValuesHolder.ofFloat("alpha", 0f));
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.setDuration(1000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {
                    // change the resources between the loop cycles
                    // we change frame after 2 repeats (because of the reverse mode -> first at end of fade out, second at end of fade in)
                    if(animationFrame % 4 == 1 || animationFrame % 4 == 0) {
                        singleIcon.setImageResource(R.drawable.onboarding_dsix_illustration_search_connection_no_bluetooth_gps_animation_bluetooth);
                    } else {
                        singleIcon.setImageResource(R.drawable.onboarding_dsix_illustration_search_connection_no_bluetooth_gps_animation_gps);
                    }
                    animationFrame++;
                }
            });
            animator.start();
        }
    }
}
