/*
 * Drives a Bluetooth connection screen that discovers a known dongle, connects to it with the PIN
 * taken from the hosting ConnectActivity, and shows progress, failure or success. Connection and
 * update callbacks set the int field state, and updateUi then reposts applyState on the UI thread
 * to redraw buttons, images, arrow dots and the header text for that state. Two timers guard each
 * attempt: a 15 s per-attempt timer that asks the connection manager to reconnect, and a 60 s
 * start timer that ends the whole attempt as failed. onResume registers the listeners and starts a
 * connection while the state is connecting, and onPause tears them down again. The cancelled flag,
 * set by the cancel button or the start timer, stops the Bluetooth receiver from bonding or
 * retrying on its own.
 */
package app.core;

import android.animation.Animator;
import androidx.core.content.res.ResourcesCompat;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.connectivity.bluetooth.BaseBluetoothReceiver;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.connect.firststart.InitialConnectionAnimationActivity;
import de.daldazo.avacar.ui.firststart.ConnectActivity;
import de.daldazo.avacar.ui.firststart.VWLoginWelcomeActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionFragment extends HomeFragment implements ConnectionStatusListener, UpdateManager.UpdateListener {

    private static final String TAG = ConnectionFragment.class.getSimpleName();
    /**
     * Screen states kept in the field state; applyState and updateStatusText branch on these
     * values, and STATE_UPDATING only changes the dot tint and header text.
     */
    private static final int STATE_CONNECTING = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_SUCCEEDED = 2;
    private static final int STATE_UPDATING = 3;
    /**
     * Period between two steps of the arrow dot animation; with five views one full sweep from end
     * to end takes four steps, 1 s.
     */
    private static final int ANIM_DELAY = 250; // ms
    /**
     * Per-attempt timeout: if no progress event cancels it within 15 000 ms, the timer task asks
     * the connection manager to reconnect.
     */
    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    /**
     * Overall limit for one connection attempt: after 60 000 ms without a connected dongle the
     * start timer marks the screen as failed.
     */
    private static final int AUTO_START_DELAY = 60 * 1000;
    /**
     * Number of NOT_STARTED events needed, while no Bluetooth address has been discovered, before
     * the screen stops retrying and shows failure.
     */
    private static final int CONNECTION_THRESHOLD = 5;

    /**
     * Receives Bluetooth events while the fragment is resumed (registered in onResume,
     * unregistered in onPause) and starts dongle connections with the stored pin.
     */
    private final BaseBluetoothReceiver bluetoothListener = new BaseBluetoothReceiver() {
        @Override
        protected void onBluetoothOff() {
            // Turning Bluetooth off leaves the screen through the activity's back handling.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        @Override
        public void onDiscoveryUpdate() {
            // ignore
        }

        @Override
        protected void onBluetoothOn() {
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            super.onDeviceFound(device);
            // Once the user cancels, found devices and lost connections no longer trigger a new
            // attempt, and isAutoBondEnabled reports false.
            if (!cancelled) {
                // Only device names in the known dongle list start a connection; other found
                // devices are ignored here.
                if (KnownDongles.INSTANCE.hasDongleName(device)) {
                    connectToDongle(pin);
                }
            }
        }

        @Override
        protected void onDiscoveryStarted() {
            CarConnectionManager.INSTANCE.startDiscovery(true);
        }

        @Override
        public void onUnsupportedDevice(BluetoothDevice device) {
            // Shows the unsupported dongle message only when more than 10 minutes (600 000 ms)
            // have passed since the stored timestamp, so repeated reports during one scan do not
            // stack dialogs.
            if (System.currentTimeMillis() - PreferenceStore.INSTANCE.getLong("unsupported_dataplug_message_shown_timestamp") > 10 * 60 * 1000) {
                PreferenceStore.INSTANCE.setLong("unsupported_dataplug_message_shown_timestamp", System.currentTimeMillis());
                AlertHelper.showErrorMessage(getActivity(), R.string.dongle_connection_problem_message_dp_1_0, R.string.dongle_connection_problem_title_dp_1_0);
            }
        }

        @Override
        protected void onBondStateChanged(BluetoothDevice device) {
            // Any bond state change, not only a completed bond, starts a new connection attempt
            // unless the user cancelled.
            if (!cancelled) {
                connectToDongle(pin);
            }
        }

        @Override
        public boolean isAutoBondEnabled() {
            return !cancelled;
        }
    };

    /**
     * Makes the first-connection animation screen open at most once per fragment instance, even if
     * the succeeded state is applied several times.
     */
    private boolean connectionScreenShown = false;

    /**
     * PIN read from ConnectActivity in onViewCreated; stays null when the host is another
     * activity.
     */
    private String pin;
    /**
     * Set by the cancel button and by the start timer, cleared only by the retry button; while
     * true no automatic retry or bonding happens.
     */
    private boolean cancelled;
    /**
     * Counts consecutive NOT_STARTED events; reset to 0 by progress events, the retry button and
     * five seconds after a failure.
     */
    private int failedCount;
    /**
     * Handler bound to the thread that creates the fragment; runs the arrow animation loop.
     */
    private final Handler handler = new Handler();
    private OnboardingToolbar toolbar;
    private VWTypeFaceButton primaryButton;
    private VWTypeFaceButton secondaryButton;
    private VWTypeFaceButton thirdButton;
    private VWTypeFaceTextView infoText;
    /**
     * Once the wrong-PIN dialog has been shown, later events other than success or connection
     * progress are dropped.
     */
    private boolean pinErrorShown;

    /**
     * Start timer for the 60 s limit; null when none is pending, which startConnection uses to
     * avoid rescheduling it.
     */
    private Timer startTimer;
    private ImageView bgImage;
    private ImageView phoneImage;
    private ImageView dongleImage;
    private ImageView failureBubble;
    /**
     * Pulse animator, used only in the redesigned layout; paused on failure and resumed when
     * connecting again.
     */
    private ObjectAnimator pulseAnimator;
    /**
     * Counts pulse repeats after success: 0 swaps in the success frame, and at 2 the animator is
     * ended.
     */
    private int pulseState;
    private int state;
    /**
     * True when the host activity reports it was opened from settings; the continue buttons then
     * only finish the activity.
     */
    private boolean cancelFinishes;
    /**
     * Per-attempt timer; accessed from the UI thread and from its own timer thread, hence the
     * synchronized start and cancel methods.
     */
    private Timer timeoutTimer;
    private VWTypeFaceTextView headerText;
    /**
     * Stored known dongles loaded in onViewCreated; their names are compared with the connected
     * address to detect a first connection.
     */
    private List<PersistedItem> knownDongles;
    /**
     * Views of the arrow animation in layout order: index 0 is the arrow image, then the
     * configured dots, then one final dot.
     */
    private List<ImageView> arrowDots;
    /**
     * Direction of the moving highlight, -1 or +1; it starts at -1 because the highlight starts on
     * the last view.
     */
    private int arrowStep;
    private int activeDotIndex;

    /**
     * Moves the highlight one view and schedules itself again every ANIM_DELAY ms; the loop ends
     * only when handler.removeCallbacks removes it.
     */
    private final Runnable arrowAnimRunnable = new Runnable() {
        @Override
        public void run() {
            advanceArrowAnimation();
            // The next step is posted even when the step above returned early because the fragment
            // was detached.
            handler.postDelayed(this, ANIM_DELAY);
        }

        private void advanceArrowAnimation() {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            int lightGrey = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.vwLightGrey);
            for (ImageView arrow : arrowDots) {
                arrow.setSelected(false);
                arrow.setColorFilter(lightGrey, PorterDuff.Mode.SRC_IN);
            }

            // Highlight bounces between both ends: with five views it starts at 4 with step -1 and
            // moves 3, 2, 1, 0, where the step flips to +1, then 1, 2, 3, 4, where it flips back.
            activeDotIndex = activeDotIndex + arrowStep;
            arrowDots.get(activeDotIndex).setSelected(true);
            arrowDots.get(activeDotIndex).setColorFilter(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.primaryColor), PorterDuff.Mode.SRC_IN);

            if (activeDotIndex == 0 || activeDotIndex == arrowDots.size() - 1) {
                arrowStep *= -1;
            }
        }
    };

    {
        // state 0 equals STATE_CONNECTING, so the first onResume starts a connection attempt.
        failedCount = 0;
        cancelled = false;
        pulseState = 0;
        state = 0;
    }

    /**
     * Runs on its own thread after a threshold failure, so the five second wait does not block the
     * UI; afterwards the failure counter starts again from zero.
     */
    private void sleepThenResetFailures() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            VwcLogger.logThrowable(e);
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        }

        failedCount = 0;
    }

    private void updateStatusLabel() {
        updateStatusText(state);
    }

    /**
     * Asks for the runtime permission needed for Bluetooth scanning, then starts tracking and a
     * dongle scan when it is granted.
     */
    private void requestScanPermission() {
        PermissionHelper.Permission scanPermission = PermissionHelper.Permission.LOCATION_FINE;
        // From API level 31 scanning needs BLUETOOTH_SCAN; on older levels fine location access is
        // requested instead.
        if (Build.VERSION.SDK_INT >= 31) {
            scanPermission = PermissionHelper.Permission.BLUETOOTH_SCAN;
        }

        System.currentTimeMillis();

        PermissionHelper.requestPermission(getActivity(), scanPermission, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The scan is only started from API level 26 (Android O); on older levels granting
                // the permission starts nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceController.INSTANCE.startTracking();
                    DongleConnectionManager.INSTANCE.startScan(true);
                }
            }

            @Override
            public void onDenied() {
                // On denial the user is offered the app settings screen, where the permission can
                // still be granted.
                showPermissionDialog();
            }
        });
    }

    /**
     * The positive button opens the system app details settings; cancel only closes the dialog.
     */
    private void showPermissionDialog() {
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setMessage("Connection cannot be established without granting permissions. Please grant permission");
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.OK, (di, i) -> {
            openAppSettings();
        });
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + "de.daldazo.vwconnect");
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    /**
     * Handles continue-without-connection on the failure screen: normal onboarding moves on, a
     * screen opened from settings just closes.
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!cancelFinishes) {
                navigateToNextScreen();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Tints every arrow view by state: red on failure, the success color on success, and the
     * accent color for connecting and updating.
     */
    private void tintArrowDots(int stateCode) {
        int accentColorRes = getAccentColorRes();
        if (stateCode == STATE_FAILED) {
            accentColorRes = R.color.red_100;
        }
        if (stateCode == STATE_SUCCEEDED) {
            accentColorRes = getSuccessColorRes();
        }

        for (ImageView dot : arrowDots) {
            dot.setColorFilter(ResourcesCompat.getColor(getResources(), accentColorRes, null));
        }
    }

    /**
     * Removing before posting keeps at most one animation loop queued, so repeated calls do not
     * speed it up; the old layout alone uses the arrow animation.
     */
    private void startArrowAnimation() {
        if (!Feature.REDESIGN.checkConditions()) {
            handler.removeCallbacks(arrowAnimRunnable);
            handler.post(arrowAnimRunnable);
        }
    }

    /**
     * Scales the background image between its current size and 80 % in an 800 ms reversing loop
     * that runs until ended or cancelled.
     */
    private void startPulseAnimation() {
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.8f);
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(bgImage, scaleXHolder, scaleYHolder);
        pulseAnimator.setDuration(800);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new FastOutSlowInInterpolator());
        pulseAnimator.start();
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pulseState = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // state 2 is STATE_SUCCEEDED: after the pulse ends on success the background is
                // hidden and the phone shows the final success image.
                if (state == 2) {
                    bgImage.setVisibility(View.INVISIBLE);
                    if (getContext() != null) {
                        phoneImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_dsix_illustration_connection_successful));
                    }
                }
                pulseState = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                pulseState = 0;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // On success each repeat advances pulseState: 0 shows the first success frame, 1
                // waits one more cycle, and 2 ends the animator, which reaches onAnimationEnd.
                if (state == 2) {
                    if (pulseState == 2) {
                        pulseAnimator.end();
                    } else {
                        if (pulseState == 0) {
                            bgImage.setVisibility(View.VISIBLE);
                            if (getContext() != null) {
                                bgImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_dsix_illustration_connection_successful_1));
                                phoneImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_dsix_illustration_connection_successful_1));
                            }
                        }
                    }
                    pulseState++;
                }
            }
        });
    }

    /**
     * Logged-in users (non-empty VIN) go to a welcome activity; others get the service partner
     * screen as a fresh task with its selection extras.
     */
    private void navigateToNextScreen() {
        if (isLoggedIn()) {
            Intent intent = new Intent();
            if (getContext() != null) {
                intent.setClass(getContext(), VWLoginWelcomeActivity.class);
            }
            startActivity(intent);
            // Without an attached activity the method returns before finishing; the welcome
            // activity has already been started at that point.
            if (getActivity() == null) {
                return;
            }
        } else {
            Intent intent = new Intent(getContext(), ServicePartnerActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the onboarding activities from the back
            // stack, and NO_ANIMATION skips the transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("START_SERVICE_PARTNER_MASK", true);
            intent.putExtra("spHideServiceAppointment", true);
            intent.putExtra("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", true);
            intent.putExtra("MODE_SELECT_SP", true);
            intent.putExtra("SHOW_LITE_TOOLBAR", true);
            if (getActivity() == null) {
                return;
            }
            getActivity().startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * Redraws the whole screen from state; runs on the UI thread through updateUi, and for
     * STATE_UPDATING only the dot tint and header text change.
     */
    private void applyState() {
        tintArrowDots(state);

        if (state == STATE_CONNECTING) {
            startArrowAnimation();
            primaryButton.setEnabled(false);
            primaryButton.setVisibility(View.GONE);
            thirdButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(R.string.cancel);
            toolbar.setBackButtonVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            if (Feature.REDESIGN.checkConditions()) {
                if (getContext() != null) {
                    phoneImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_dsix_illustration_search_connection));
                    bgImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_dsix_illustration_search_connection));
                }
                bgImage.setVisibility(View.VISIBLE);
                // A running animator is not restarted; one paused by an earlier failure resumes
                // where it stopped.
                if (pulseAnimator == null || !pulseAnimator.isRunning()) {
                    startPulseAnimation();
                } else if (pulseAnimator.isPaused()) {
                    pulseAnimator.resume();
                }
                infoText.setText(R.string.connection_establishment_description);
            } else {
                phoneImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_connection_phone_try_ref));
                dongleImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_connection_dataplug_try_ref));
            }
            failureBubble.setVisibility(View.GONE);
            // While connecting the secondary button acts as cancel.
            secondaryButton.setOnClickListener(this::onCancelClicked);
        }

        // Failure offers retry on the primary button and continue without connection on the third
        // button (redesign) or the secondary button (old layout).
        if (state == STATE_FAILED) {
            tintArrowDots(state);
            handler.removeCallbacks(arrowAnimRunnable);
            primaryButton.setEnabled(true);
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(R.string.repeat);
            toolbar.setBackButtonVisibility(View.VISIBLE);
            if (Feature.REDESIGN.checkConditions()) {
                if (getContext() != null) {
                    phoneImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_dsix_illustration_search_connection_failed));
                }
                bgImage.setVisibility(View.INVISIBLE);
                infoText.setText(R.string.connection_failure_message);
                if (pulseAnimator != null) {
                    pulseAnimator.pause();
                }
            } else {
                phoneImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_connection_phone_no_ref));
                infoText.setVisibility(View.INVISIBLE);
                dongleImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_connection_dataplug_no_ref));
            }
            failureBubble.setVisibility(View.VISIBLE);
            primaryButton.setOnClickListener(this::onRetryClicked);
            VWTypeFaceButton button = null;
            if (Feature.REDESIGN.checkConditions()) {
                secondaryButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.VISIBLE);
                button = thirdButton;
            } else {
                secondaryButton.setText(R.string.continueWithoutConnection);
                button = secondaryButton;
            }
            button.setOnClickListener(continueClickListener);
        }

        // Success hides every other button and offers continue on the primary button.
        if (state == STATE_SUCCEEDED) {
            handler.removeCallbacks(arrowAnimRunnable);
            tintArrowDots(state);
            primaryButton.setEnabled(true);
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(R.string.freemium_continue);
            toolbar.setBackButtonVisibility(View.GONE);
            primaryButton.setOnClickListener(this::onFreemiumContinue);
            secondaryButton.setVisibility(View.GONE);
            thirdButton.setVisibility(View.GONE);

            if (Feature.REDESIGN.checkConditions()) {
                infoText.setText(R.string.connection_success_message);
            } else {
                phoneImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_connection_phone_yes_ref));
                infoText.setVisibility(View.GONE);
                dongleImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_connection_dataplug_yes_ref));
            }
            failureBubble.setVisibility(View.GONE);
            // Compares the connected address with the names of stored dongles, ignoring case; when
            // no list was loaded the dongle counts as unknown.
            String connectedAddress = DongleConnectionManager.INSTANCE.getConnectedAddress();
            boolean unknownDongle = true;
            if (knownDongles != null) {
                for (PersistedItem dongle : knownDongles) {
                    if (dongle.getName().equalsIgnoreCase(connectedAddress)) {
                        VwcLogger.debug(TAG, "Dongle with mac: " + connectedAddress + " was already known.");
                        unknownDongle = false;
                    }
                }
            }

            // First connection to an unknown dongle opens the connection animation screen once,
            // only in the old layout.
            if (unknownDongle && !connectionScreenShown && !Feature.REDESIGN.checkConditions()) {
                Intent intent = new Intent();
                if (getContext() != null) {
                    intent.setClass(getContext(), InitialConnectionAnimationActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.do_nothing);
                }
                connectionScreenShown = true;
            }
        }
        // Header text is updated last so it reflects the state set above.
        updateStatusText(state);
    }

    @Override
    protected boolean isEnergyCheckEnabled() {
        return false;
    }

    /**
     * Accent and success colors use the primary color when background sync is supported, otherwise
     * grey and green.
     */
    private int getAccentColorRes() {
        if (AvaCarApp.supportsBackgroundSync()) {
            return R.color.primaryColor;
        } else {
            return R.color.vwLightGrey;
        }
    }

    private int getSuccessColorRes() {
        if (AvaCarApp.supportsBackgroundSync()) {
            return R.color.primaryColor;
        } else {
            return R.color.vwPieGreen;
        }
    }

    private int getFailureTitle() {
        if (Feature.REDESIGN.checkConditions()) {
            return R.string.connection_failure_title;
        } else {
            return R.string.connection_failure;
        }
    }

    private int getSuccessTitle() {
        if (Feature.REDESIGN.checkConditions()) {
            return R.string.connection_success_title;
        } else {
            return R.string.connection_success;
        }
    }

    /**
     * Clears cancelled before starting, so the receiver may bond and retry again; the failure
     * counter is reset after the new attempt has started.
     */
    private void onRetryClicked(View v) {
        tintArrowDots(STATE_CONNECTING);
        cancelled = false;
        cancelStartTimer();
        startConnection();
        failedCount = 0;
    }

    /**
     * Stops both timers and drops the current connection, then shows the failed screen; cancelled
     * stays true until retry is pressed.
     */
    private void onCancelClicked(View v) {
        VwcLogger.debug(TAG, "Klick auf cancel!");

        cancelled = true;
        cancelStartTimer();
        cancelTimeoutTimer();
        CarConnectionManager carConnection = CarConnectionManager.INSTANCE;
        carConnection.reconnect();
        carConnection.disconnect();
        state = STATE_FAILED;
        updateUi();
    }

    /**
     * Outside settings the next screen is opened first; in both cases the activity is then
     * finished.
     */
    private void onFreemiumContinue(View v) {
        if (!cancelFinishes) {
            navigateToNextScreen();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onFailureBubbleClicked(View v) {
        SupportUtils.showConnectionFailureDialog(getActivity());
    }

    /**
     * Header text comes from the screen state for failure and updating; otherwise the live
     * connection state chooses the text and color.
     */
    private void updateStatusText(int stateCode) {
        int textColor = R.color.primaryColor;

        ConnectionState connState = CarConnectionManager.INSTANCE.getConnectionState();

        if (getContext() != null) {
            if (stateCode == STATE_FAILED) {
                headerText.setText(getFailureTitle());

                if (!Feature.REDESIGN.checkConditions()) {
                    textColor = R.color.vwRed;
                }
            } else if (stateCode == STATE_UPDATING) {
                headerText.setText(R.string.bluetooth_process_mapping_table);
                textColor = R.color.primaryColor;
            } else {
                // Connecting starts with the discovery text, which the switch below replaces for
                // the later connection phases.
                if (stateCode == STATE_CONNECTING) {
                    headerText.setText(R.string.bluetooth_process_discovery);
                }

                switch (connState) {
                    case NOT_STARTED:
                    case BLUETOOTH_DISCOVERY_STARTED:
                        headerText.setText(R.string.bluetooth_process_discovery);
                        textColor = R.color.black_000;
                        break;

                    case BLUETOOTH_CONNECTION_STARTED:
                        headerText.setText(R.string.bluetooth_process_dataplug_found);
                        break;

                    case BLUETOOTH_OK_DONGLE_STARTET:
                        headerText.setText(R.string.bluetooth_process_bluetooth_connected);
                        break;

                    case BLUETOOTH_OK_DONGLE_AUTHORIZED:
                        headerText.setText(R.string.bluetooth_process_authenticated);
                        break;

                    case BLUETOOTH_OK_DONGLE_VERIFICATION:
                        headerText.setText(R.string.bluetooth_process_verify_in_progress);
                        break;

                    case BLUETOOTH_OK_DONGLE_OK:
                        headerText.setText(getSuccessTitle());
                        // In the succeeded or connecting state a dongle-OK connection shows the
                        // success title in green.
                        textColor = R.color.vwPieGreen;
                        break;

                    case AUTHORIZATION_FAILURE:
                        headerText.setText(getFailureTitle());
                        textColor = R.color.black_000;
                        break;

                    default:
                        textColor = R.color.black;
                        break;
                }
            }

            // Text colors are only applied in the old layout; the redesign keeps the color from
            // the layout.
            if (!Feature.REDESIGN.checkConditions()) {
                headerText.setTextColor(ContextCompat.getColor(getContext(), textColor));
            }
        }
    }

    /**
     * Callbacks may arrive on background threads (timers, connection manager), so view changes are
     * always posted to the UI thread.
     */
    private void updateUi() {
        VwcLogger.debug(TAG, "adjustUI : " + state);

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(this::applyState);
    }

    @Override
    public void onConnectionInProgress() {
        VwcLogger.debug(TAG, "onConnectionStarted");
    }

    /**
     * Maps connection manager events to screen states, timers and retries; the first chain handles
     * success and progress, the second handles failures.
     */
    @Override
    public void onConnectionStateChanged(ConnectionState st) {
        VwcLogger.debug(TAG, "onCarConnectivityStateChanged: " + st.name() + ". FailedCount: " + failedCount + "\nAvailable BT Devices: " +
          bluetoothListener.getDiscoveredAddresses().size());

        // After success no branch of the second chain matches, so only the status label update at
        // the end runs.
        if (st == ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
            // the connection was established - stop the arrow animation
            handler.removeCallbacks(arrowAnimRunnable);
            state = STATE_SUCCEEDED;
            updateUi();
            if (getActivity() instanceof ConnectActivity) {
                ((ConnectActivity) getActivity()).enableBackFinish();
            }
        } else if (st == ConnectionState.BLUETOOTH_OK_DONGLE_STARTET || st == ConnectionState.BLUETOOTH_CONNECTION_STARTED) {
            // Progress means the dongle answered: the per-attempt timer is stopped and the failure
            // counter reset, but the start timer keeps running.
            VwcLogger.debug(TAG, "Ab jetzt ausgrauen... + " + secondaryButton);
            cancelTimeoutTimer();
            failedCount = 0;
        } else if (pinErrorShown) {
            // After a wrong PIN, failure events are ignored so the dialog is not shown again and
            // no retry starts.
            VwcLogger.debug(TAG, "Pin error shown, Discard other events");
            return;
        }

        // The state becomes failed without a full redraw; only the header text is refreshed below,
        // and dismissing the dialog leaves the screen.
        if (st == ConnectionState.AUTHORIZATION_FAILURE) {
            pinErrorShown = true;
            handler.removeCallbacks(arrowAnimRunnable);
            state = STATE_FAILED;
            AlertHelper.showDialogWithResources(getActivity(), R.string.dongle_wrong_pin, R.string.error_dialog_title, this::onPinErrorDismissed, false);
        } else if (st == ConnectionState.NOT_STARTED) {
            // Example: with no discovered address the first four NOT_STARTED events retry at once
            // and the fifth shows failure; once an address has been discovered every event
            // retries.
            failedCount++;
            if (failedCount >= CONNECTION_THRESHOLD && bluetoothListener.getDiscoveredAddresses().isEmpty()) {
                handler.removeCallbacks(arrowAnimRunnable);
                state = STATE_FAILED;
                updateUi();
                cancelTimeoutTimer();
                // Failure is shown now, while the counter is reset only after five seconds on
                // another thread.
                new Thread(ConnectionFragment.this::sleepThenResetFailures).start();
            } else {
                // A cancelled attempt, also the one ended by the start timer, counts the failure
                // but never retries.
                if (!cancelled) {
                    VwcLogger.debug(TAG, "Failed, instantly retry");
                    startArrowAnimation();
                    startConnection();
                }
            }
        } else if (st == ConnectionState.VIN_FAILURE) {
            // A VIN error only shows a message and stops the per-attempt timer; the screen state
            // is left unchanged.
            AlertHelper.showErrorMessage(getActivity(), R.string.vin_unknown_text, R.string.error_dialog_title);
            cancelTimeoutTimer();
        }

        // The header is refreshed for every event that was not dropped above.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(this::updateStatusLabel);
        }
    }

    private void cancelStartTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    private synchronized void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Replaces the field with a new timer; callers cancel an existing timer first, as
     * startConnection does.
     */
    private synchronized void startTimeoutTimer() {
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Clears the field before reconnecting so later cancel calls do not touch a timer
                // that has already fired.
                cancelTimeoutTimer();
                CarConnectionManager.INSTANCE.reconnect();
            }
        }, CONNECTION_TIMEOUT);
    }

    /**
     * Starts or resumes an attempt: arms the 60 s start timer if none is pending, then sends the
     * PIN or starts discovery, and finally restarts the 15 s timer.
     */
    private void startConnection() {
        VwcLogger.debug(TAG, "startConnect()");

        // Created only when none is pending, so retries inside the 60 s window do not push the
        // deadline back. The watchdog is cleared when it fires or when retry or cancel is pressed.
        if (startTimer == null) {
            startTimer = new Timer();
            startTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clearing the field first lets the next startConnection arm a fresh start
                    // timer.
                    cancelStartTimer();

                    // A dongle that connected in time, or a fragment that is no longer attached,
                    // ends the task without marking failure.
                    if (DongleConnectionManager.INSTANCE.isConnected()) {
                        return;
                    }

                    if (!isAdded()) {
                        return;
                    }

                    cancelled = true;
                    CarConnectionManager carConnection = CarConnectionManager.INSTANCE;
                    carConnection.reconnect();
                    carConnection.disconnect();
                    state = STATE_FAILED;
                    updateUi();

                    // report the timeout as a failed connection attempt
                    onConnectionStateChanged(ConnectionState.NOT_STARTED);
                }
            }, AUTO_START_DELAY);
        }

        // A running dongle scan is stopped before discovery starts.
        DongleConnectionManager dongleMgr = DongleConnectionManager.INSTANCE;
        if (dongleMgr.isScanning()) {
            dongleMgr.stopScan();
        }

        CarConnectionManager carConnection = CarConnectionManager.INSTANCE;
        // After a rejected PIN the link is still up, so the PIN is sent again instead of starting
        // a new discovery.
        if (carConnection.getConnectionState() == ConnectionState.AUTHORIZATION_FAILURE) {
            VwcLogger.debug(TAG, "Already connected, try to authenticate");
            AvaCarApp.getInstance().logAsync(pin);
        } else {
            VwcLogger.debug(TAG, "Start discovery first whith EXTRA_PIN");
            // The receiver is also registered with the BLE scan callback, so found devices reach
            // onDeviceFound.
            BleScanCallback.getInstance().setListener(bluetoothListener);
            carConnection.startDiscovery(true);
        }

        state = STATE_CONNECTING;
        updateUi();

        // Cancelling before starting keeps one per-attempt timer at most.
        cancelTimeoutTimer();
        startTimeoutTimer();
    }

    /**
     * Dismissing the wrong-PIN dialog stops listening for status, disconnects and leaves the
     * screen.
     */
    private void onPinErrorDismissed(DialogInterface dialog, int which) {
        CarConnectionManager carConnection = CarConnectionManager.INSTANCE;
        carConnection.removeStatusListener(this);
        carConnection.disconnect();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * A non-empty VIN for the current vehicle counts as logged in.
     */
    private static boolean isLoggedIn() {
        return !TextUtils.isEmpty(ActiveVehicleManager.ensureCurrentVehicle().getVin());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection, container, false);
    }

    /**
     * Stops the pending start timer, finishes the pulse, restarts the Bluetooth guard and stops
     * listening for updates.
     */
    @Override
    public void onDestroy() {
        if (startTimer != null) {
            startTimer.cancel();
        }

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.end();
        }

        BluetoothHelper.resetGuard();
        BluetoothHelper.startGuard();
        // if guard is not running, we try to start it
        if (!BluetoothHelper.isGuardRunning() && AvaCarApp.getInstance().isInForeground() && null != getActivity()) {
            // Starts the guard service only when the guard is not running, the app is in the
            // foreground and an activity is still attached.
            BluetoothHelper.startGuardService(getActivity(), null);
        }
        UpdateManager.INSTANCE.removeListener(this);
        super.onDestroy();
    }

    /**
     * Undoes onResume: stops the arrow loop and the per-attempt timer, removes listeners and stops
     * scanning; the start timer is left running.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(arrowAnimRunnable);
        cancelTimeoutTimer();
        CarConnectionManager carConnection = CarConnectionManager.INSTANCE;
        carConnection.removeStatusListener(this);

        if (getActivity() != null) {
            bluetoothListener.unregister(getActivity());
        }

        DongleConnectionManager dongleMgr = DongleConnectionManager.INSTANCE;
        dongleMgr.stopScan();

        // The connection manager state is reset unless a dongle connection is fully established,
        // so a later screen does not inherit a half-finished state.
        if (carConnection.getConnectionState() != ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
            carConnection.resetState();
        }

        BluetoothHelper.startGuard();
        BluetoothHelper.resetGuard();
        // if there is no more connection, we want to stop the tracking
        if (!dongleMgr.isConnected()) {
            ServiceController.INSTANCE.stopTracking();
        }
    }

    /**
     * Listeners are registered on each resume; while the state is connecting a new attempt starts,
     * reusing a start timer that is still pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        CarConnectionManager.INSTANCE.addStatusListener(this);
        if (getActivity() != null) {
            bluetoothListener.register(getActivity());
        }
        if (state == STATE_CONNECTING) {
            startConnection();
        }

        BluetoothHelper.disableGuard();
        UpdateManager.INSTANCE.addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the known dongles and the host activity's PIN and settings flag before any
        // connection starts in onResume.
        knownDongles = CarportDataDao.getInstance().getAll();
        if (getActivity() instanceof ConnectActivity) {
            pin = ((ConnectActivity) getActivity()).getPinData();
            cancelFinishes = ((ConnectActivity) getActivity()).isFromSettings();
        }

        // The Bluetooth guard and its service are stopped while this screen drives the connection
        // itself.
        BluetoothHelper.stopGuard();
        BluetoothHelper.disableGuard();
        AvaCarApp.getInstance().onEmptyHook();
        if (getActivity() != null) {
            BluetoothHelper.stopGuardService(getActivity());
        }

        phoneImage = view.findViewById(R.id.connection_phone);
        bgImage = view.findViewById(R.id.connection_bg);
        dongleImage = view.findViewById(R.id.connection_dongle);
        failureBubble = view.findViewById(R.id.connection_failure_bubble);
        failureBubble.setOnClickListener(this::onFailureBubbleClicked);
        toolbar = view.findViewById(R.id.onboarding_toolbar);

        if (getActivity() instanceof ConnectActivity) {
            toolbar.setBackButtonListener(((ConnectActivity) getActivity()).getBackClickListener());
        }

        primaryButton = view.findViewById(R.id.connection_primary_button);
        secondaryButton = view.findViewById(R.id.connection_secondary_button);
        thirdButton = view.findViewById(R.id.connection_third_button);
        infoText = view.findViewById(R.id.connection_info);
        headerText = view.findViewById(R.id.connection_header);

        initArrowDots(view);
    }

    /**
     * Builds the arrow animation views: one scaled, rotated arrow, the dots set by a resource
     * integer, and one final dot that starts highlighted.
     */
    private void initArrowDots(View view) {
        arrowDots = new ArrayList<>();
        LinearLayout animationView = view.findViewById(R.id.connection_arrow_elements);

        LinearLayout.LayoutParams layoutDotSelectedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutDotNotSelectedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int dotMargin = (int) getResources().getDimension(R.dimen.connection_dot_margin);
        int arrowMargin = (int) getResources().getDimension(R.dimen.connection_arrow_margin);
        int activeItems = getResources().getInteger(R.integer.onboarding_connection_num_dots);

        layoutArrowParams.setMargins(0, 0, 0, arrowMargin);
        // The arrow image is turned 180 degrees and shrunk to 80 % and becomes index 0 of
        // arrowDots.
        addArrowImageImage(R.drawable.miniicons_choice, animationView, layoutArrowParams, arrowDots, -180f, 0.8f, 0.8f);

        layoutDotSelectedParams.setMargins(0, 0, 0, dotMargin);
        for (int i = 0; i < activeItems; i++) {
            addDotImage(R.drawable.shape_connection_dot_active, animationView, layoutDotSelectedParams, arrowDots, 0f);
        }

        // The final dot gets a top margin of arrowMargin minus dotMargin, so its gap differs from
        // the dots above it.
        layoutDotNotSelectedParams.setMargins(0, arrowMargin - dotMargin, 0, 0);
        addDotImage(R.drawable.shape_connection_dot_active, animationView, layoutDotNotSelectedParams, arrowDots, 0f);
        // The highlight starts on the last view and moves toward the arrow first.
        activeDotIndex = arrowDots.size() - 1;
        arrowDots.get(activeDotIndex).setSelected(true);
        arrowStep = -1;

        // The scan permission is requested once the views exist, so a granted permission can start
        // scanning right away.
        requestScanPermission();
    }

    private void addDotImage(int image, LinearLayout view, LinearLayout.LayoutParams layoutParams, List<ImageView> list, float rotationDegrees) {
        addArrowImageImage(image, view, layoutParams, list, rotationDegrees, 1f, 1f);
    }

    /**
     * Adds one image view to the layout and to the list; nothing is added when no activity is
     * attached.
     */
    private void addArrowImageImage(int image, LinearLayout view, LinearLayout.LayoutParams layoutParams, List<ImageView> list, float rotationDegrees, float scaleX, float scaleY) {
        ImageView dot = null;
        if (getActivity() != null) {
            dot = new ImageView(getActivity().getApplicationContext());
        }
        Drawable dotDrawable = getActivity().getDrawable(image);
        // In the redesign every arrow and dot drawable is tinted with one blue color.
        if (Feature.REDESIGN.checkConditions()) {
            if (getContext() != null) {
                dotDrawable.setTint(ContextCompat.getColor(getContext(), R.color.blue200));
            }
        }

        if (dot != null) {
            dot.setImageDrawable(dotDrawable);
            dot.setRotation(rotationDegrees);
            dot.setScaleX(scaleX);
            dot.setScaleY(scaleY);
            if (layoutParams != null) {
                dot.setLayoutParams(layoutParams);
            }
            view.addView(dot);
            list.add(dot);
        }
    }

    @Override
    public void onNewVersionAvailable(boolean isMandatory) {
        VwcLogger.debug(TAG, "onMappingAvailable");
    }

    @Override
    public void onFailed() {
        VwcLogger.debug(TAG, "onUpdateFailed");
    }

    /**
     * Called for each progress report; every call sets the updating state and reposts a redraw.
     */
    @Override
    public void onProgress(float progress) {
        VwcLogger.debug(TAG, "onMappingStarted");
        state = STATE_UPDATING;
        updateUi();
    }

    /**
     * Returns to the connecting screen after an update but starts no new connection attempt here.
     */
    @Override
    public void onUpToDate() {
        VwcLogger.debug(TAG, "onMappingFinished");
        state = STATE_CONNECTING;
        updateUi();
    }
}
