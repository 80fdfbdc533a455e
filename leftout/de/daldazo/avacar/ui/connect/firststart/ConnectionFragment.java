/*
 * Runs the onboarding screen that connects the phone to a Bluetooth data plug and shows whether
 * the attempt is in progress, has failed or has succeeded. onResume registers the phase, mapping
 * and discovery listeners and calls startConnect2. startConnect2 either starts discovery or
 * re-runs the session call with the pin, under a 15 s reconnect timeout and a 60 s give-up
 * watchdog. Phase and mapping-table callbacks set connectionState, and updateUi pushes each change
 * to the views on the UI thread, with updateHeader choosing the header from both connectionState
 * and the data source's current phase. The connection guard service is stopped and suspended while
 * this screen works, and restarted when it pauses or is destroyed.
 */
package de.daldazo.avacar.ui.connect.firststart;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.connectivity.ConnectionStatus;
import de.daldazo.avacar.connectivity.DataPlugDevices;
import de.daldazo.avacar.connectivity.bluetooth.BleScanCallback;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDiscoveryReceiver;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.settings.PreferenceStore;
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

import app.core.AppLog;
import app.core.CarProfileManager;
import app.core.ContinuousDataSource;
import app.core.DialogHelper;
import app.core.DongleDaoBase;
import app.core.LocationTracker;
import app.core.MappingTableUpdater;
import app.core.PermissionHelper;
import app.core.PersistedItem;
import app.core.SelectionListener;
import app.core.SupportMailHelper;
import app.core.TrackedFragment;

public class ConnectionFragment extends TrackedFragment implements ConnectionStatus.PhaseListener, MappingTableUpdater.UpdateListener {

    private static final String logTag = "e2aduAmLIU";

    /**
     * The head arrow, numDots dots and the tail arrow, in display order; the animation walks this
     * list by index, so its order must match the layout built in onViewCreated.
     */
    private List<ImageView> arrowViews;

    private ImageView phoneImage;
    private ImageView dongleImage;
    /**
     * Visible only in the failed state; tapping it opens the connection help dialog.
     */
    private ImageView failureBubble;

    private VWTypeFaceTextView headerText;
    private VWTypeFaceTextView infoText;

    /**
     * Text, visibility and click handler of both buttons are replaced by updateUi for each state,
     * so a handler set for one state stays only until the next updateUi.
     */
    private VWTypeFaceButton primaryButton;
    private VWTypeFaceButton secondaryButton;

    private OnboardingToolbar toolbar;

    /**
     * Dongles persisted before this screen opened, loaded once in onViewCreated; the connected
     * state uses them to decide whether the greeting animation starts.
     */
    private List<PersistedItem> knownDongles;

    /**
     * Give-up watchdog; it stays non-null while armed, and startConnect2 arms a new one only after
     * cancelStartTimer has cleared this field.
     */
    private Timer startTimer;

    /**
     * Reconnect timeout started by startConnect2; it is cancelled as soon as a connection or
     * dongle-start phase arrives, so it only covers the discovery stage.
     */
    private Timer connectTimeoutTimer;

    // 0 = connecting, 1 = failed, 2 = connected, 3 = mapping table
    private int connectionState = 0;

    /**
     * Set by the cancel button and by the watchdog and cleared only by the repeat button; while
     * true, a NOT_STARTED phase no longer triggers an instant retry.
     */
    private boolean cancelled = false;

    /**
     * Counts NOT_STARTED phases; reset when a connection starts, when repeat is pressed, and 5 s
     * after the failure limit is reached.
     */
    private int failedCount = 0;
    /**
     * Taken from ConnectActivity in onViewCreated and passed to the session call and to
     * connectToDongle; it stays null if the host is another activity.
     */
    private String pin;

    /**
     * Once set by the wrong-pin dialog it is never cleared, so from then on every phase except
     * connection started, dongle started and dongle OK is discarded by onPhaseChanged.
     */
    private boolean pinErrorShown;

    /**
     * Comes from ConnectActivity.isFromSettings; when true, the continue button only finishes the
     * activity instead of opening the next screen.
     */
    private boolean isFreemium;

    private int arrowIndex;
    /**
     * Either +1 or -1; flipped whenever arrowIndex reaches the first or last element.
     */
    private int arrowDirection;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the arrow runnable runs on that thread.
     */
    private final Handler arrowHandler = new Handler();
    // moves the highlighted element back and forth along the arrow
    private final Runnable arrowAnimator = new Runnable() {
        @Override
        public void run() {
            animateArrow();
            // Reposts itself every 250 ms regardless of the early returns in animateArrow, so the
            // chain runs until removeCallbacks is called; startArrowAnimation removes it first so
            // at most one chain is queued.
            arrowHandler.postDelayed(this, 250);
        }

        // Returns without drawing while the fragment has no activity or is not added, which skips
        // only that frame.
        private void animateArrow() {
            if (getActivity() == null) {
                return;
            }

            if (!isAdded()) {
                return;
            }

            int color = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.vwLightGrey);

            // Every element is greyed before one is highlighted, so exactly one element is blue
            // after each frame.
            for (ImageView img : arrowViews) {
                img.setSelected(false);
                img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            // With five elements, arrowIndex starting at 4 and direction -1, the highlight goes 3,
            // 2, 1, 0, the direction flips, then 1, 2, 3, 4 and flips again; head and tail are
            // always added, so the index stays in range.
            arrowIndex += arrowDirection;
            arrowViews.get(arrowIndex).setSelected(true);
            arrowViews.get(arrowIndex).setColorFilter(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.vwPrimaryBlue),
                    PorterDuff.Mode.SRC_IN);

            if (arrowIndex == 0 || arrowIndex == arrowViews.size() - 1) {
                arrowDirection *= -1;
            }
        }
    };

    /**
     * States 1 and 3 have fixed headers; state 0 first sets the discovery text and the phase
     * switch may then replace it, while state 2 relies only on the phase.
     */
    private void updateHeader(int connectionState) {
        ConnectionStatus.ConnectionPhase phase = ContinuousDataSource.getInstance().getDongleState();

        if (connectionState == 1) {
            headerText.setText(R.string.connection_failure);
            headerText.setTextColor(getResources().getColor(R.color.vwRed));
        } else if (connectionState == 3) {
            headerText.setText(R.string.bluetooth_process_mapping_table);
            headerText.setTextColor(getResources().getColor(R.color.vwPrimaryBlue));
        } else {
            if (connectionState == 0) {
                headerText.setText(R.string.bluetooth_process_discovery);
                headerText.setTextColor(getResources().getColor(R.color.vwPrimaryBlue));
            }

            // Reads the phase once at the top; phases without a case, such as VIN_FAILURE, leave
            // whatever text was set before.
            switch (phase) {
                case AUTHORIZATION_FAILURE:
                    headerText.setText(R.string.connection_failure);
                    headerText.setTextColor(getResources().getColor(R.color.vwRed));
                    break;
                case NOT_STARTED:
                case BLUETOOTH_DISCOVERY_STARTED:
                    headerText.setText(R.string.bluetooth_process_discovery);
                    headerText.setTextColor(getResources().getColor(R.color.vwPrimaryBlue));
                    break;
                case BLUETOOTH_CONNECTION_STARTED:
                    headerText.setText(R.string.bluetooth_process_dataplug_found);
                    headerText.setTextColor(getResources().getColor(R.color.vwPrimaryBlue));
                    break;
                case BLUETOOTH_OK_DONGLE_STARTET:
                    headerText.setText(R.string.bluetooth_process_bluetooth_connected);
                    headerText.setTextColor(getResources().getColor(R.color.vwPrimaryBlue));
                    break;
                case BLUETOOTH_OK_DONGLE_AUTHORIZED:
                    headerText.setText(R.string.bluetooth_process_authenticated);
                    headerText.setTextColor(getResources().getColor(R.color.vwPrimaryBlue));
                    break;
                case BLUETOOTH_OK_DONGLE_VERIFICATION:
                    headerText.setText(R.string.bluetooth_process_verify_in_progress);
                    headerText.setTextColor(getResources().getColor(R.color.vwPrimaryBlue));
                    break;
                case BLUETOOTH_OK_DONGLE_OK:
                    headerText.setText(R.string.connection_success);
                    headerText.setTextColor(getResources().getColor(R.color.vwPieGreen));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The helper calls back onSelectionCleared, and only then and only on API 26 or higher are
     * location tracking and a Bluetooth scan started; onSelectionChanged does nothing.
     */
    private void requestLocationPermission() {
        PermissionHelper.requestPermission(getActivity(), PermissionHelper.Permission.LOCATION, new SelectionListener() {
            @Override
            public void onSelectionChanged() {
            }

            @Override
            public void onSelectionCleared() {
                if (Build.VERSION.SDK_INT >= 26) {
                    LocationTracker.getInstance().startTracking(true);
                    BluetoothDongleConnection.getInstance().startScan(true);
                }
            }
        });
    }

    /**
     * Callers cancel any running timeout first, so at most one reconnect timer is pending.
     */
    private synchronized void startConnectTimeout() {
        connectTimeoutTimer = new Timer();
        connectTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer first, ending the Timer thread and clearing the
                // field before the reconnect.
                cancelConnectTimeout();
                ContinuousDataSource.getInstance().reconnect();
            }
        }, 15 * 1000);
    }

    private void startArrowAnimation() {
        arrowHandler.removeCallbacks(arrowAnimator);
        arrowHandler.post(arrowAnimator);
    }

    private void openNextScreen() {
        // Logged in here means the current car profile has a non-empty VIN.
        if (isLoggedIn()) {  // check, if we already logged in
            Intent i = new Intent();
            i.setClass(getActivity(), VWLoginWelcomeActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(getActivity(), ServicePartnerActivity.class);
            // NEW_TASK with CLEAR_TASK makes the service partner screen the root of a fresh task,
            // removing the onboarding screens behind it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("START_SERVICE_PARTNER_MASK", true);
            i.putExtra("HIDE_SERVICE_APPOINTMENT_INTENT", true);
            i.putExtra("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", true);
            i.putExtra("MODE_SELECT_SP", true);
            getActivity().startActivity(i);
        }
        // Runs in both branches, so the host activity always finishes after the next screen is
        // started.
        getActivity().finish();
    }

    /**
     * Starts or restarts a connection attempt: arms the watchdog if needed, stops a running scan,
     * either re-authenticates or starts discovery, then returns the UI to the discovery state and
     * restarts the 15 s timeout.
     */
    private void startConnect2() {
        AppLog.error(logTag, "startConnect()");

        // The 60 s watchdog is created only when none exists, so the automatic retries from
        // onPhaseChanged do not extend it. The cancel and repeat buttons cancel it; repeat starts
        // a fresh one.
        if (startTimer == null) {
            startTimer = new Timer();
            startTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clears startTimer so the next startConnect2 can arm a new watchdog.
                    cancelStartTimer();

                    // A dongle that connected within the 60 s leaves the screen as it is.
                    if (BluetoothDongleConnection.getInstance().isConnected()) {
                        return;
                    }

                    // avoid calling in onDestroyed
                    if(!isAdded()) {
                        return;
                    }

                    // cancelled is set before reconnect/disconnect, so the NOT_STARTED phase fed
                    // in below is counted but never triggers the instant retry in onPhaseChanged.
                    cancelled = true;
                    ContinuousDataSource.getInstance().reconnect();
                    ContinuousDataSource.getInstance().disconnect();
                    connectionState = 1;
                    updateUi();
                    onPhaseChanged(ConnectionStatus.ConnectionPhase.NOT_STARTED);
                }
            }, 60 * 1000);
        }

        // Stop a running scan
        if (BluetoothDongleConnection.getInstance().isScanning()) {
            BluetoothDongleConnection.getInstance().stopScan();
        }

        // When the data source reports AUTHORIZATION_FAILURE, only the session call is rerun with
        // the stored pin; no new discovery is started.
        if (ContinuousDataSource.getInstance().getDongleState()
                == ConnectionStatus.ConnectionPhase.AUTHORIZATION_FAILURE) {

            AppLog.error(logTag, "Already connected, try to authenticate");
            AvaCarApp.getInstance().runSessionCall(pin);
        } else {
            // startForegroundService exists only from API 26; the guard gets the foreground
            // notification as an extra and is started only if it is not already running.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationHelper.getInstance().onPhaseChanged(ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED);
                if (!AvaCarApp.getInstance().isServiceRunning(ConnectionGuard.class)) {
                    if (getActivity() != null) {
                        AppLog.error(logTag, "Starting ConnectionGuard as ForegroundService");
                        Intent serviceIntent = new Intent(getActivity(), ConnectionGuard.class);
                        serviceIntent.putExtra("NOTIFCIATION", NotificationHelper.getInstance().getForegroundNotification());
                        getActivity().startForegroundService(serviceIntent);
                    }
                }
            }
            AppLog.error(logTag, "Start discovery first whith EXTRA_PIN");
            // The listener is set before discovery starts so that found devices reach
            // bluetoothCallback.
            BleScanCallback.getInstance().setListener(bluetoothCallback);
            ContinuousDataSource.getInstance().startDiscovery(true);
        }

        // back to the discovery state
        connectionState = 0;
        updateUi();

        // Cancel before start, so a retry replaces the reconnect timeout instead of adding a
        // second one.
        cancelConnectTimeout();
        startConnectTimeout();
    }

    /**
     * Applies connectionState to every view; state 3 matches none of the branches, so it only gets
     * grey arrows and the mapping header.
     */
    private void updateUi() {
        AppLog.error(logTag, "adjustUI : " + connectionState);

        if (getActivity() == null) {
            return;
        }

        // Posted to the UI thread because callers include Timer threads and data source callbacks.
        getActivity().runOnUiThread(() -> {
            updateArrowColors(connectionState);

            if (connectionState == 0) {
                startArrowAnimation();

                primaryButton.setEnabled(false);
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setText(R.string.cancel);
                toolbar.setBackButtonVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                phoneImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_connection_phone_try));
                dongleImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_connection_dataplug_try));
                failureBubble.setVisibility(View.GONE);
                // Cancel stops both timers and sets cancelled before reconnect and disconnect, so
                // the resulting NOT_STARTED phase does not start an instant retry; the screen then
                // shows the failed state.
                secondaryButton.setOnClickListener(v -> {
                    AppLog.error(logTag, "Klick auf cancel!");
                    cancelled = true;
                    cancelConnectTimeout();
                    cancelStartTimer();
                    ContinuousDataSource.getInstance().reconnect();
                    ContinuousDataSource.getInstance().disconnect();

                    connectionState = 1;
                    updateUi();
                });
            }

            if (connectionState == 1) {
                // 100 matches neither 1 nor 2 in updateArrowColors, so the arrows end up light
                // grey, replacing the red set at the top of this runnable.
                updateArrowColors(100);
                arrowHandler.removeCallbacks(arrowAnimator);
                primaryButton.setEnabled(true);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.repeat);
                toolbar.setBackButtonVisibility(View.VISIBLE);
                infoText.setVisibility(View.INVISIBLE);
                phoneImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_connection_phone_no));
                dongleImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_connection_dataplug_no));
                failureBubble.setVisibility(View.VISIBLE);
                // Repeat clears cancelled and the old watchdog before startConnect2, so a fresh 60
                // s watchdog is armed; failedCount is zeroed only after startConnect2 returns.
                primaryButton.setOnClickListener(v -> {
                    updateArrowColors(0);
                    cancelled = false;
                    cancelStartTimer();
                    startConnect2();
                    failedCount = 0;
                });
                secondaryButton.setText(R.string.continueWithoutConnection);
                secondaryButton.setOnClickListener(v -> openNextScreen());
            }

            if (connectionState == 2) {
                arrowHandler.removeCallbacks(arrowAnimator);
                updateArrowColors(connectionState);
                primaryButton.setEnabled(true);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.freemium_continue);
                toolbar.setBackButtonVisibility(View.GONE);
                // openNextScreen already finishes the activity; the finish call below runs in both
                // cases.
                primaryButton.setOnClickListener(v -> {
                    if(!isFreemium)
                    {
                        openNextScreen();
                    }

                    getActivity().finish();
                });
                secondaryButton.setVisibility(View.GONE);
                secondaryButton.setEnabled(false);
                infoText.setVisibility(View.GONE);
                phoneImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_connection_phone_yes));
                dongleImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_connection_dataplug_yes));
                failureBubble.setVisibility(View.GONE);

                // check, if dataplug is already known
                String currentMacAdress = BluetoothDongleConnection.getInstance().getConnectedAddress();
                // Compares the connected address with each persisted item's name, ignoring case; a
                // null list or no match counts as an unknown dongle.
                boolean unknownDongle = true;
                if (knownDongles != null) {
                    for (PersistedItem persisteditem : knownDongles) {
                        if (persisteditem.getName().equalsIgnoreCase(currentMacAdress)) {
                            // dongle IS known
                            AppLog.error(logTag, "Dongle with mac: " + currentMacAdress + " was already known.");
                            unknownDongle = false;
                        }
                    }
                }
                // Connecting to an unknown dongle opens InitialConnectionAnimationActivity sliding
                // in from the bottom.
                if (unknownDongle) {
                    // handle hello animation here.
                    Intent in = new Intent();
                    in.setClass(getActivity(), InitialConnectionAnimationActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    getActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.do_nothing);
                }
            }

            // Runs last, after the branches above have set the views for the current state.
            updateHeader(connectionState);
        });
    }

    /**
     * State 1 gives red, 2 green and any other value light grey, applied to every arrow element;
     * it dereferences getActivity, so it needs an attached fragment.
     */
    private void updateArrowColors(int state) {
        int color = R.color.vwLightGrey;
        if (state == 1) {
            color = R.color.vwPieRed;
        }
        if (state == 2) {
            color = R.color.vwPieGreen;
        }

        for (ImageView img : arrowViews) {
            img.setColorFilter(ContextCompat.getColor(getActivity().getApplicationContext(), color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same as the full overload with a scale of 1 on both axes.
     */
    private void addArrowView(Drawable drawable, LinearLayout layout, LinearLayout.LayoutParams layoutParams, List arrowViews, float dir) {
        addArrowView(drawable, layout, layoutParams, arrowViews, dir, 1.0f, 1.0f);
    }

    /**
     * Adds the view to the layout and to the list in the same call, which keeps list order equal
     * to display order; null layoutParams leave the view's defaults.
     */
    private void addArrowView(Drawable drawable, LinearLayout layout, LinearLayout.LayoutParams layoutParams, List arrowViews, float dir, float scaleX, float scaleY) {
        ImageView i = new ImageView(getActivity().getApplicationContext());
        i.setImageDrawable(drawable);
        i.setRotation(dir);
        i.setScaleX(scaleX);
        i.setScaleY(scaleY);
        if (layoutParams != null) {
            i.setLayoutParams(layoutParams);
        }
        layout.addView(i);
        arrowViews.add(i);
    }

    /**
     * Synchronized with startConnectTimeout because the timer task itself calls this from the
     * Timer thread.
     */
    private synchronized void cancelConnectTimeout() {
        if (connectTimeoutTimer != null) {
            connectTimeoutTimer.cancel();
            connectTimeoutTimer = null;
        }
    }

    private static boolean isLoggedIn() {
        return !TextUtils.isEmpty(CarProfileManager.getInstance().getCurrentProfile().getVin());
    }

    /**
     * Discovery events for this screen; it is registered in onResume, unregistered in onPause, and
     * set as the BleScanCallback listener by startConnect2.
     */
    private BluetoothDiscoveryReceiver bluetoothCallback = new BluetoothDiscoveryReceiver() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        protected void onDiscoveryFinished() {
            // Discovery that ends without a connection is started again at once, so searching
            // continues until a plug is found or the screen pauses.
            ContinuousDataSource.getInstance().startDiscovery(true);
        }

        @Override
        protected void onReadyToConnect() {
            connectToDongle(pin);
        }

        @Override
        protected void onCancelled() {
            getActivity().onBackPressed();
        }

        @Override
        protected void onDeviceFound(BluetoothDevice device) {
            // Only devices that DataPlugDevices recognises trigger a connection with the pin;
            // other devices are ignored.
            if (DataPlugDevices.isDataPlugDevice(device)) {
                connectToDongle(pin);
            }
        }

        @Override
        protected void onDiscoveryStarted() {
        }

        @Override
        public void onUnsupportedDeviceFound(BluetoothDevice device) {
            // A data plug 1.0 was discovered; the hint is shown at most every ten minutes.
            boolean messageWasShownRecently = (System.currentTimeMillis()
                    - PreferenceStore.INSTANCE.getLongOrDefault(
                    "unsupported_dataplug_message_shown_timestamp")
                    <= 600000L);

            // Example: hint shown at time t, another old plug found 300000 ms later gives a
            // difference of at most 600000, so no dialog; the stored timestamp changes only when
            // the dialog is shown.
            if (!messageWasShownRecently) {
                PreferenceStore.INSTANCE.setLong("unsupported_dataplug_message_shown_timestamp",
                        System.currentTimeMillis());


                DialogHelper.showMessageDialog(getActivity(),
                        R.string.dongle_connection_problem_message_dp_1_0,
                        R.string.dongle_connection_problem_title_dp_1_0);
            }
        }
    };

    /**
     * Not synchronized; it is called from the UI thread and from the watchdog's own task.
     */
    private void cancelStartTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    /**
     * Any progress report switches to the mapping-table state; the percentage is not used.
     */
    @Override
    public void onProgress(float percentage) {
        AppLog.error(logTag, "onMappingStarted");
        connectionState = 3;
        updateUi();
    }

    @Override
    public void onConnectionInProgress() {
        AppLog.error(logTag, "onConnectionStarted");
    }

    /**
     * Central state machine for data source phases: success, authorization failure, repeated
     * NOT_STARTED and VIN failure each change the screen, and the header is refreshed at the end
     * whenever the fragment is attached.
     */
    @Override
    public void onPhaseChanged(ConnectionStatus.ConnectionPhase state) {
        AppLog.error(logTag, "onCarConnectivityStateChanged: " + state.name() + ". FailedCount: " + failedCount + "\nAvailable BT Devices: " + bluetoothCallback.getFoundAddresses().size());

        if (state == ConnectionStatus.ConnectionPhase.BLUETOOTH_OK_DONGLE_OK) {
            arrowHandler.removeCallbacks(arrowAnimator);
            connectionState = 2;
            updateUi();
            ((ConnectActivity) getActivity()).enableBack();
        } else {

            // Once a connection or dongle start is reported, the reconnect timeout is no longer
            // needed and the failure count starts over.
            if (state == ConnectionStatus.ConnectionPhase.BLUETOOTH_OK_DONGLE_STARTET ||
                    state == ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED) {
                AppLog.error(logTag, "Ab jetzt ausgrauen... + " + secondaryButton);
                cancelConnectTimeout();
                failedCount = 0;
            } else if (pinErrorShown) {
                AppLog.error(logTag, "Pin error shown, Discard other events");
                return;
            }
        }

        if (state == ConnectionStatus.ConnectionPhase.AUTHORIZATION_FAILURE) {

            pinErrorShown = true;
            arrowHandler.removeCallbacks(arrowAnimator);
            // No updateUi here, only the state change; the header switches to the failure text at
            // the end of this method, and the dialog handles the rest.
            connectionState = 1;
            DialogHelper.showResourceDialogCancelable(getActivity(),
                    R.string.dongle_wrong_pin,
                    R.string.error_dialog_title,
                    (dialog, which) -> {
                        // On confirm the fragment stops listening, disconnects and navigates back.
                        ContinuousDataSource.getInstance().removeStateListener(this);
                        ContinuousDataSource.getInstance().disconnect();
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    },
                    false);
        } else if (state == ConnectionStatus.ConnectionPhase.NOT_STARTED) {
            failedCount++;
            // Example: the fifth NOT_STARTED with no addresses found shows the failed state; with
            // at least one found address it retries instead, unless cancelled.
            if (failedCount >= 5 &&  bluetoothCallback.getFoundAddresses().isEmpty()) {

                arrowHandler.removeCallbacks(arrowAnimator);
                connectionState = 1;
                updateUi();

                cancelConnectTimeout();

                (new Thread(() -> {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        AppLog.logException(e);
                        Thread.currentThread().interrupt();
                    }
                    // Reset on a background thread 5 s later, so further NOT_STARTED phases within
                    // that window still hit the limit.
                    failedCount = 0;
                })).start();

            } else if (!cancelled) {
                // Each earlier NOT_STARTED restarts the attempt at once, reusing the armed
                // watchdog.
                AppLog.error(logTag, "Failed, instantly retry");
                startArrowAnimation();
                startConnect2();
            }
        } else if (state == ConnectionStatus.ConnectionPhase.VIN_FAILURE) {
            DialogHelper.showMessageDialog(getActivity(), R.string.vin_unknown_text, R.string.error_dialog_title);
            // A VIN failure stops the reconnect timeout but leaves the attempt and the UI state as
            // they are.
            cancelConnectTimeout();
        }
        // The header refresh is posted to the UI thread because phase callbacks may arrive on
        // other threads.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> updateHeader(connectionState));
        }
    }

    @Override
    public void onNewVersionAvailable() {
        AppLog.error(logTag, "onMappingAvailable");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        return view;
    }

    /**
     * Cancels the watchdog, restarts the connection guard or starts its service if it is not
     * running, and removes the mapping listener.
     */
    @Override
    public void onDestroy() {
        if (startTimer != null) {
            startTimer.cancel();
        }

        ConnectionGuard.instance.clearStopRequest();
        ConnectionGuard.instance.restart();

        if(!AvaCarApp.getInstance().isServiceRunning(ConnectionGuard.class))
        {
            getActivity().startService(new Intent(getActivity(), ConnectionGuard.class));
        }

        MappingTableUpdater.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        arrowHandler.removeCallbacks(arrowAnimator);
        cancelConnectTimeout();
        ContinuousDataSource.getInstance().removeStateListener(this);

        bluetoothCallback.unregister(getActivity());
        BluetoothDongleConnection.getInstance().stopScan();

        // Unless the dongle reached the OK phase, the data source state is reset so the next
        // attempt starts from scratch.
        if(ContinuousDataSource.getInstance().getDongleState() != ConnectionStatus.ConnectionPhase.BLUETOOTH_OK_DONGLE_OK) {
            ContinuousDataSource.getInstance().resetState();
        }

        // The guard is restarted when the screen pauses, undoing the suspend from onResume.
        ConnectionGuard.instance.restart();
        ConnectionGuard.instance.clearStopRequest();

        // While the dongle is connected, the location tracking stays running.
        if (!BluetoothDongleConnection.getInstance().isConnected()) {
            LocationTracker.getInstance().stopTracking(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ContinuousDataSource.getInstance().addStateListener(this);

        bluetoothCallback.register(getActivity());
        // An attempt is started only in the discovery state, so returning to a failed or connected
        // screen keeps that state instead of reconnecting.
        if (connectionState == 0) {
            startConnect2();
        }

        // The guard is suspended on every resume, since onPause restarts it.
        ConnectionGuard.instance.suspendNow();
        MappingTableUpdater.getInstance().addListener(this);

        requestLocationPermission();
    }

    /**
     * Reads the pin and settings flag, stops the connection guard, binds the views and builds the
     * arrow between phone and dongle images.
     */
    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Read once here; dongles stored later are not seen by this fragment.
        knownDongles = DongleDaoBase.getInstance().getAll();
        if (getActivity() instanceof ConnectActivity) {
            pin = ((ConnectActivity) getActivity()).getPin();
            isFreemium = ((ConnectActivity) getActivity()).isFromSettings();
        }

        // Stop the connection guard while this screen connects
        ConnectionGuard.instance.requestStop();
        ConnectionGuard.instance.suspendNow();
        AvaCarApp.getInstance().refreshSession();
        // Besides the guard's own stop request, the service itself is stopped through the
        // activity.
        getActivity().stopService(new Intent(getActivity(), ConnectionGuard.class)); // Stop any running instance

        phoneImage = (ImageView) view.findViewById(R.id.connection_phone);
        dongleImage = (ImageView) view.findViewById(R.id.connection_dongle);
        failureBubble = (ImageView) view.findViewById(R.id.connection_failure_bubble);
        failureBubble.setOnClickListener(v -> {
            SupportMailHelper.showConnectionHelpDialog(getActivity());
        });

        toolbar = (OnboardingToolbar) view.findViewById(R.id.onboarding_toolbar);
        toolbar.setBackButtonListener(((ConnectActivity) getActivity()).getBackListener());

        primaryButton = (VWTypeFaceButton) view.findViewById(R.id.connection_primary_button);
        secondaryButton = (VWTypeFaceButton) view.findViewById(R.id.connection_secondary_button);
        infoText = (VWTypeFaceTextView) view.findViewById(R.id.connection_info);
        headerText = (VWTypeFaceTextView) view.findViewById(R.id.connection_header);

        arrowViews = new ArrayList<>();
        LinearLayout arrowElementsLayout = (LinearLayout) view.findViewById(R.id.connection_arrow_elements);
        LinearLayout.LayoutParams arrowHeadsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams headLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tailLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dotMargin = (int) getResources().getDimension(R.dimen.connection_dot_margin);
        int headTailMargin = (int) getResources().getDimension(R.dimen.connection_arrow_margin);
        int numDots = getResources().getInteger(R.integer.onboarding_connection_num_dots);

        headLParams.setMargins(0, 0, 0, headTailMargin);
        // The head is the choice icon rotated by 180 degrees and scaled to 0.8, with
        // headTailMargin below it.
        addArrowView(getResources().getDrawable(R.drawable.miniicons_choice), arrowElementsLayout, headLParams, arrowViews, -180.0f, 0.8f, 0.8f);
        arrowHeadsLayoutParams.setMargins(0, 0, 0, dotMargin);
        for (int i = 0; i < numDots; i++) {
            // All dots share one LayoutParams object with dotMargin below each.
            addArrowView(getResources().getDrawable(R.drawable.shape_connection_dot_active), arrowElementsLayout, arrowHeadsLayoutParams, arrowViews, 0);
        }
        // The last dot already has dotMargin below it, so the tail's top margin adds only the
        // rest; with dotMargin 4 and headTailMargin 10 the gap is 4 + 6 = 10 pixels.
        tailLParams.setMargins(0, headTailMargin - dotMargin, 0, 0);
        addArrowView(getResources().getDrawable(R.drawable.miniicons_choice), arrowElementsLayout, tailLParams, arrowViews, 0.0f, 0.8f, 0.8f);

        // The highlight starts on the tail with direction -1, so the first frame moves it towards
        // the head.
        arrowIndex = arrowViews.size() - 1;
        arrowViews.get(arrowIndex).setSelected(true);
        arrowDirection = -1;
    }

    @Override
    public void onUpToDate() {
        AppLog.error(logTag, "onMappingFinished");
        connectionState = 0;
        updateUi();
    }

    @Override
    public void onUpdateFailed() {
        AppLog.error(logTag, "onUpdateFailed");
    }
}
