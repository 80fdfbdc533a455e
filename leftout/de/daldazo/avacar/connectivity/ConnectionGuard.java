/*
 * Keeps a Bluetooth data plug connection alive from an Android service. A single-thread scheduler
 * runs a check every five seconds that reconnects the last device, or starts discovery, when no
 * dongle is connected and no replay is running. The static flags suspended and stopRequested gate
 * that check without stopping the scheduler, and suspend, resume, requestStop and clearStopRequest
 * toggle them. Bluetooth broadcasts reach a private receiver subclass that ignores non data plug
 * devices, tears the connection down when Bluetooth turns off, and tries a connection after
 * bonding or a finished discovery.
 */
package de.daldazo.avacar.connectivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.bluetooth.BleScanCallback;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AppLog;
import app.core.DialogHelper;
import app.core.CarConnectionManager;

public class ConnectionGuard extends Service {

    private static final String logTag = ConnectionGuard.class.getSimpleName();
    /**
     * Static, so a later restartScheduler call from any instance replaces the previous executor
     * and task instead of adding another.
     */
    private static ScheduledThreadPoolExecutor scheduler;
    private static boolean receiversRegistered;
    private static ScheduledFuture scheduledTask;

    private static BluetoothConnectionReceiver bluetoothReceiver;
    /**
     * The initializer builds one instance at class load, and every later construction overwrites
     * this field, so it points to the most recently constructed guard.
     */
    public static ConnectionGuard instance = new ConnectionGuard();
    private static AtomicBoolean stopRequested = new AtomicBoolean(false);
    private static AtomicBoolean suspended = new AtomicBoolean(false);

    public static final Runnable connectionCheckTask = new Runnable() {
        // Each run returns early when Bluetooth is unavailable, the guard is suspended or a stop
        // was requested. These checks come before any reconnect or discovery, so setting a flag
        // silences the periodic work while the scheduler keeps firing.
        @Override
        public synchronized void run() {

            if (!CarConnectionManager.getInstance().isBluetoothAvailable()) {
                return;
            }

            if (suspended.get()) {
                return;
            }

            if (stopRequested.get()) {
                return;
            }

            // A reconnect is tried only while no dongle is connected and the receiver still
            // reports the last device as active.
            if (!BluetoothDongleConnection.getInstance().isConnected() && BluetoothConnectionReceiver.getInstance().isLastDeviceActive()) {
                BluetoothDongleConnection.getInstance().reconnectLastDevice();
            }

            // The replay class is looked up by name at runtime. When it or its methods are absent,
            // the exception is logged, replayRunning stays false and the discovery check below
            // proceeds normally.
            boolean replayRunning = false;
            try {
                Class<?> TripParser = Class.forName("de.daldazo.avacar.test.mock.TripParser");
                final Object parserInstance = TripParser.getMethod("getInstance").invoke(null);
                Method isReplayRunning = TripParser.getMethod("isReplayRunning");
                replayRunning = (boolean) isReplayRunning.invoke(parserInstance);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                AppLog.logException(e);
            }

            // Discovery is started only when there is still no connection, the dongle state is not
            // BLUETOOTH_CONNECTION_STARTED and no replay is running. The false argument is passed
            // through unchanged.
            if (!BluetoothDongleConnection.getInstance().isConnected() && CarConnectionManager.getInstance().getDongleState() != ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED && !replayRunning) {
                CarConnectionManager.getInstance().startDiscovery(false);
            }
        }
    };

    /**
     * Cancels the old task and waits up to one second for the old executor to end, then schedules
     * the check on a fresh one-thread executor with no initial delay and a 5000 ms period. The old
     * executor is shut down only when both it and its task exist.
     */
    private static void restartScheduler() {
        if (scheduler != null && scheduledTask != null) {
            try {
                scheduledTask.cancel(true);
                scheduler.shutdownNow();
                scheduler.awaitTermination(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                AppLog.logException(e);
                // Restores the interrupt status that awaitTermination cleared, so code further up
                // the thread can still see it.
                Thread.currentThread().interrupt();
            }
        }

        scheduler = new ScheduledThreadPoolExecutor(1);
        try {
            scheduledTask = scheduler.scheduleAtFixedRate(connectionCheckTask, 0, 5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * shutdown cancels the periodic check by the executor's default policy, lets a run already in
     * progress finish, and leaves the static references in place for restartScheduler to replace.
     */
    private void stopScheduler() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    public ConnectionGuard() {
        super();
        instance = this;
        // Each construction replaces the shared receiver, which onCreate registers and onDestroy
        // unregisters.
        bluetoothReceiver = new GuardBluetoothReceiver();
    }

    public void initialize() {
        AppLog.error(logTag, "Initialize connection guard");
        restartScheduler();
    }

    /**
     * Reattaches the scan listener and clears only the suspended flag. A pending stop request
     * still blocks the check until clearStopRequest runs.
     */
    public void resume(boolean start) {
        BleScanCallback.getInstance().setListener(bluetoothReceiver);
        ConnectionGuard.suspended.set(false);
        if (start) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getInstance().onPhaseChanged(ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED);
            }
        }
    }

    /**
     * The flag is set first, so below API 26, where the service is not stopped, the periodic check
     * still stops acting.
     */
    public void requestStop() {

        stopRequested.set(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopSelf();
        }
    }

    /**
     * Delegates to resume(true), so stopRequested is left as it is.
     */
    public void restart() {
        resume(true);
    }

    public void clearStopRequest() {
        BleScanCallback.getInstance().setListener(bluetoothReceiver);
        stopRequested.set(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance().onPhaseChanged(ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED);
        }
    }

    public BluetoothConnectionReceiver getBluetoothReceiver() {
        return bluetoothReceiver;
    }

    /**
     * Always blocks the periodic check. With stop true on API 26 and above, the service also stops
     * itself, and onDestroy then shuts the scheduler down.
     */
    public void suspend(boolean stop) {
        suspended.set(true);

        if (stop) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopSelf();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ConnectionGuard) {
            return true;
        }
        return super.equals(o);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same receiver is registered once for each of five broadcast actions, so one
        // unregisterReceiver call in onDestroy removes all of them.
        if (!receiversRegistered && bluetoothReceiver != null) {
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } else {
            receiversRegistered = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance().onPhaseChanged(ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED);
        }
    }

    @Override
    public void onDestroy() {
        stopScheduler();
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start command. Repeated starts therefore replace the scheduled check
        // rather than stacking further copies.
        initialize();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent.hasExtra(BluetoothDevice.EXTRA_DEVICE)) {
                // An intent carrying a device is relabelled as ACTION_FOUND and handed straight to
                // the receiver, so it goes through the same found-device path as a discovery
                // broadcast.
                intent.setAction(BluetoothDevice.ACTION_FOUND);
                bluetoothReceiver.onReceive(this, intent);
            }

            AppLog.error(logTag, "Started as ForegroundService. HasExtra(NOTIFCIATION): " + intent.hasExtra("NOTIFCIATION"));
            if (intent.hasExtra("NOTIFCIATION")) {
                NotificationManager notificationManager = ((NotificationManager) AvaCarApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));

                Notification notification = intent.getParcelableExtra("NOTIFCIATION");

                AppLog.error(logTag, "Calling startForeground with: " + notification);
                // The same id is used for startForeground and notify, so the posted notification
                // updates the foreground one instead of adding a second.
                startForeground(41213, notification);
                if (notificationManager != null) {
                    notificationManager.notify(41213, notification);
                } else {
                    AppLog.warn(logTag, "notification manager is null");
                }
            }

            // On API 26 and above the system does not recreate the service after it is killed.
            // Below that it is recreated, and the scan listener is attached on each start.
            return START_NOT_STICKY;
        } else {
            BleScanCallback.getInstance().setListener(bluetoothReceiver);
            return START_STICKY;
        }
    }

    /**
     * Blocks the periodic check and, on API 26 and above, stops the service.
     */
    public void onRefresh() {
        suspend(true);
    }

    @Override
    public boolean stopService(Intent name) {
        AppLog.error(logTag, "stop service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppLog.error(logTag, "stop foreground");
            // Removes the foreground notification before the scheduler is shut down.
            stopForeground(true);
        }
        stopScheduler();
        return super.stopService(name);
    }

    /**
     * Adapts the shared Bluetooth receiver to this service. Each broadcast refreshes the
     * notification phase before the base class dispatches it.
     */
    private class GuardBluetoothReceiver extends BluetoothConnectionReceiver {

        @Override
        protected void onBluetoothTurnedOff() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ConnectionGuard.this.stopForeground(true);
            }
            // Disconnecting through the manager, stopping the scan and closing the dongle
            // connection all happen here, so no scan or link is left running once Bluetooth is
            // off.
            CarConnectionManager.getInstance().disconnectDongle();
            BluetoothDongleConnection.getInstance().stopScan();
            BluetoothDongleConnection.getInstance().disconnect();

            AppLog.error(logTag, "onBluetoothTurnedOff");
        }

        @Override
        protected void onBluetoothTurnedOn() {
            AppLog.error(logTag, "onBluetoothTurnedOn");
        }

        @Override
        protected void onBondStateChanged(BluetoothDevice device) {
            // Only bonding of a device named as a data plug triggers a connection attempt, with a
            // null address.
            if (DataPlugDevices.isDataPlugDevice(device)) {
                connectToDongle((String) null);
                AppLog.error(logTag, "onBondedStateChaged");
            }
        }

        @Override
        protected void onDiscoveryFinished() {
            // A finished discovery leads to a connection attempt only while nothing is connected.
            if (!BluetoothDongleConnection.getInstance().isConnected()) {
                AppLog.error(logTag, "onDiscoveryFinished");

                connectToDongle((String) null);
            }
        }

        @Override
        protected void onDiscoveryStarted() {
            AppLog.error(logTag, "onDiscoveryStarted");
        }

        @Override
        protected void handleFoundDevice(BluetoothDevice device) {
            // Devices not named as data plugs are dropped here, before the base class sees them.
            if (DataPlugDevices.isDataPlugDevice(device)) {
                super.handleFoundDevice(device);
            }
        }

        @Override
        public void onNonDongleDetected(BluetoothDevice bluetoothDevice) {

            // show the unsupported data plug message at most once every ten minutes
            final long timeSinceLastMessage = System.currentTimeMillis() - PreferenceStore.INSTANCE.getLongOrDefault("unsupported_dataplug_message_shown_timestamp");

            // The timestamp is saved before the toast is shown. Example: last shown at t; a
            // detection at t+599,999 ms shows nothing, one at t+600,001 ms shows the toast and
            // resets the window.
            if (timeSinceLastMessage > 600000L) {
                PreferenceStore.INSTANCE.setLong("unsupported_dataplug_message_shown_timestamp", System.currentTimeMillis());
                DialogHelper.showToast(R.string.dongle_connection_problem_message_dp_1_0);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // On API 26 and above, every broadcast first resets the notification phase to
            // BLUETOOTH_CONNECTION_STARTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getInstance().onPhaseChanged(ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED);
            }
            super.onReceive(context, intent);
        }
    }
}
