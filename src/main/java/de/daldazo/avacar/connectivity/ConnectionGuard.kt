/*
 * Keeps a dongle connection going from a background Service: a single-thread scheduler runs
 * pollConnection every 5 seconds, restarting the dongle scan or car discovery while no dongle is
 * connected, and an inner Bluetooth receiver reacts to adapter and device broadcasts. All working
 * state sits in the companion object, so the pause and stop flags, the executor and the receiver
 * are shared by every instance. onStartCommand calls initialize, which restarts the poll loop, and
 * on Android O and later it moves the service to the foreground with the notification passed in
 * the intent. pauseGuard and stopGuard set flags that make each poll return early, and resumeGuard
 * and clearStop clear them again and reattach the receiver as the BLE scan listener.
 */
package de.daldazo.avacar.connectivity

import app.core.DongleConnectionManager
import app.core.AlertHelper
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import app.core.BleScanCallback
import app.core.CarConnectionManager
import app.core.KnownDongles
import app.core.VwcLogger
import app.core.PreferenceStore
import app.core.TripConnectionReceiver
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.bluetooth.BaseBluetoothReceiver
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.vwconnect.R
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Background service to observe connection state changes to recover from possible connection issues
 */
class ConnectionGuard() :Service () {

    companion object {
        private  val TAG = ConnectionGuard::class.java.simpleName

        /**
         * restartScheduler replaces the executor and its periodic future together, while
         * shutdownExecutor only shuts the executor down and leaves both references set.
         */
        private var executor: ScheduledThreadPoolExecutor? = null
        private var future : ScheduledFuture<*>? = null
        /**
         * Read at the start of every poll; stopGuard and clearStop set and clear the first, and
         * pauseGuard and resumeGuard set and clear the second.
         */
        private val stopRequested = AtomicBoolean(false)
        private val guardPaused = AtomicBoolean(false)
        private var receiversRegistered  = false
        private var bluetoothReceiver : BaseBluetoothReceiver? = null
        /**
         * The init block reassigns this, so it points at the most recently constructed
         * ConnectionGuard, whether this initializer built it or the system did when it started the
         * service.
         */
        @JvmField
        var instance : ConnectionGuard = ConnectionGuard()
        val checkTask = Runnable {pollConnection()}
        /**
         * Runs on the scheduler thread. It does nothing unless CarConnectionManager reports
         * discovery in progress and the guard is neither paused nor stopped. It then restarts the
         * dongle scan when the current device is connected but the dongle is not, and checks
         * whether a trip replay is running. If the dongle is still disconnected, it starts car
         * discovery, except when a Bluetooth connection has already started or a replay is
         * running.
         */
        @JvmStatic
        private fun pollConnection(){

            if (!CarConnectionManager.isDiscovering()) {
                return
            }

            if (guardPaused.get())
                return

            if (stopRequested.get())
                return

            val btm = DongleConnectionManager
            if (!btm.isConnected() && TripConnectionReceiver.isCurrentDeviceConnected){

                btm.startScan(true)
            }

            // Stays false when any reflection step fails, so a missing class or method makes the
            // poll behave as if no replay were running.
            var isReplaying = false
            try {
                // the trip parser is looked up by reflection since it may be missing from the build
                val tripParserClass = Class.forName("de.daldazo.avacar.test.mock.TripParser")
                val tripParser = tripParserClass.getMethod("getInstance").invoke(null)
                isReplaying = tripParserClass.getMethod("isReplayRunning").invoke(tripParser) as Boolean
            }catch (e: ClassNotFoundException) {
                VwcLogger.logThrowable(e)
            } catch (e: IllegalAccessException) {
                VwcLogger.logThrowable(e)
            } catch (e: NoSuchMethodException) {
                VwcLogger.logThrowable(e)
            } catch (e: InvocationTargetException) {
                VwcLogger.logThrowable(e)
            }
            val isConnected = DongleConnectionManager.isConnected()
            if (!isConnected){
                val connectionState : ConnectionState = CarConnectionManager.getConnectionState()

                // For example, a disconnected dongle with state BLUETOOTH_CONNECTION_STARTED, or
                // with a replay active, starts no new discovery; any other state with no replay
                // calls startDiscovery(false).
                if ((connectionState != ConnectionState.BLUETOOTH_CONNECTION_STARTED) && !isReplaying) {
                    CarConnectionManager.startDiscovery(false)
                }
            }
        }

        /**
         * Cancels the old periodic task and shuts its executor down, waiting up to one second,
         * before creating a fresh single-thread executor. A restart therefore does not leave the
         * previous loop running beside the new one.
         */
        private fun restartScheduler() {
            if (executor != null && future != null) {
                try {
                    future!!.cancel(true)
                    executor!!.shutdownNow()
                    executor!!.awaitTermination(1, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    VwcLogger.logThrowable(e)
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again for code further up the stack.
                    Thread.currentThread().interrupt()
                }
            }
            executor = ScheduledThreadPoolExecutor(1)
            try {
                // With an initial delay of 0 the first poll runs at once, and the next ones follow
                // every 5000 ms.
                future = executor!!.scheduleAtFixedRate(checkTask, 0,5000, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                VwcLogger.logThrowable(e)
            }
        }
    }

    /**
     * Each construction overwrites the shared instance and receiver, so the companion always holds
     * the ones from the latest instance.
     */
    init {
        instance = this
        bluetoothReceiver = BluetoothEventReceiver()
    }

    /**
     * Uses shutdown rather than shutdownNow, so a poll already in progress finishes, and by the
     * executor's default policy the periodic task is not run again.
     */
    private fun shutdownExecutor() {
        if (executor != null)
            executor!!.shutdown()

    }

    /**
     * Once the flag is set every later poll returns early. When applyImmeditely is true on O and
     * later, the service also stops itself.
     */
    fun pauseGuard(applyImmeditely: Boolean) {
        guardPaused.set(true)
        if (applyImmeditely && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopSelf()
        }
    }

    /**
     * Unlike pauseGuard, this stops the service on O and later every time it is called.
     */
    fun stopGuard() {
        stopRequested.set(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopSelf()
        }
    }

    fun getBluetoothReceiver(): BaseBluetoothReceiver? {
        return bluetoothReceiver
    }

    override fun equals(other: Any?): Boolean {
        if (other is ConnectionGuard) {
            return true
        }
        return super.equals(other)
    }

    /**
     * Reattaches the receiver as the BLE scan listener and then clears the pause flag. When
     * applyImmediately is true on O and later, it also refreshes the connection-state
     * notification.
     */
    fun resumeGuard(applyImmediately: Boolean) {
        BleScanCallback.getInstance().setListener(bluetoothReceiver)
        guardPaused.set(false)
        if (applyImmediately && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppNotificationManager.onConnectionStateChanged(CarConnectionManager.getConnectionState())
        }
    }

    /**
     * Mirrors resumeGuard for the stop flag, but on O and later it always refreshes the
     * notification.
     */
    fun clearStop() {
        BleScanCallback.getInstance().setListener(bluetoothReceiver)
        stopRequested.set(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppNotificationManager.onConnectionStateChanged(CarConnectionManager.getConnectionState())
        }
    }

    /**
     * onStartCommand calls this on every start, so each start command restarts the poll loop from
     * its first immediate run.
     */
    fun initialize() {
        VwcLogger.debug(TAG,"Initialize connection guard")
        restartScheduler()
    }

    override fun onBind(intent: Intent): IBinder?  {
        return null
    }

    /**
     * The receiver gets one filter per action: discovery started and finished, device found,
     * adapter state and bond state. The single unregisterReceiver call in onDestroy removes all of
     * them.
     */
    override fun onCreate() {
        super.onCreate()
        val fs = bluetoothReceiver
        if (!receiversRegistered && fs != null) {
            registerReceiver(fs, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
            registerReceiver(fs, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            registerReceiver(fs, IntentFilter(BluetoothDevice.ACTION_FOUND))
            registerReceiver(fs, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            registerReceiver(fs, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
        }else {
            receiversRegistered = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AppNotificationManager.onConnectionStateChanged(CarConnectionManager.getConnectionState())
    }

    /**
     * Stops the poll loop before unregistering the receiver, so no further polls or Bluetooth
     * callbacks arrive once teardown has finished.
     */
    override fun onDestroy() {
        shutdownExecutor()
        val fs = bluetoothReceiver
        if (fs != null) {
            unregisterReceiver(fs)
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags:Int, startId: Int): Int {
        initialize()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent != null){
                // The notification is read under the "NOTIFCIATION" key; without it the service is
                // neither moved to the foreground nor fed a device.
                val notif : Notification? = intent.getParcelableExtra("NOTIFCIATION")
                if (notif != null){
                    VwcLogger.debug(TAG,"Started as ForegroundService. HasExtra(NOTIFCIATION): "+
                            intent.hasExtra("NOTIFCIATION"))

                    if(intent.hasExtra("NOTIFCIATION")) {
                        val am : NotificationManager? =  AvaCarApp.getInstance().getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
                        VwcLogger.debug(TAG,"Calling startForeground with: "+notif)
                        // startForeground and notify use the same id, so the posted notification
                        // replaces the foreground one and does not add a second.
                        startForeground(41213, notif)
                        if (am != null) {
                            am.notify(41213, notif)
                        }else {
                            VwcLogger.trace(TAG,"notification manager is null")
                        }
                    }
                    // A device handed in at start is relabelled ACTION_FOUND and passed straight
                    // to the receiver, so it is processed like a discovery result.
                    if (intent.hasExtra(BluetoothDevice.EXTRA_DEVICE)) {
                        intent.action = BluetoothDevice.ACTION_FOUND
                        bluetoothReceiver!!.onReceive(this, intent)
                    }


                }else {
                    VwcLogger.trace(TAG,"notification is null")
                }

            }else {
                VwcLogger.trace(TAG,"intent is null")
            }
            // On O and later the system does not recreate the service after killing it; below O,
            // START_STICKY asks it to, and only the scan listener is set up.
            return START_NOT_STICKY
        }else {

            BleScanCallback.getInstance().setListener(bluetoothReceiver)
            return START_STICKY
        }
    }

    /**
     * Whatever service the intent names, this call always leaves the foreground on O and later and
     * shuts the poll executor down before delegating.
     */
    override fun stopService(name: Intent): Boolean {
        VwcLogger.debug(TAG,"stop service")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VwcLogger.debug(TAG,"stop foreground")
            stopForeground(true)
        }
        shutdownExecutor()
        return super.stopService(name)
    }

    /**
     * This class listens for Bluetooth events and responds to them appropriately.
     *
     */
    private inner class BluetoothEventReceiver : BaseBluetoothReceiver() {

        @Override
        override fun onDeviceFound(foundDevice : BluetoothDevice){
            // Only devices that KnownDongles recognises by name reach the base handling; all
            // others are dropped without logging.
            if (KnownDongles.hasDongleName(foundDevice )){
                super.onDeviceFound(foundDevice)
            }
        }

        @Override
        override fun onDiscoveryStarted(){
            VwcLogger.debug(TAG,"onDiscoveryStarted")
        }

        @Override
        override fun onBondStateChanged(dev: BluetoothDevice?){
            // A bond change on a known dongle triggers connectToDongle with no device argument.
            if (KnownDongles.hasDongleName(dev)){
                connectToDongle(null)
                VwcLogger.debug(TAG,"onBondedStateChaged")
            }
        }

        @Override
        override fun onBluetoothOn(){
            VwcLogger.debug(TAG,"onBluetoothTurnedOn")
        }

        @Override
        override fun onBluetoothOff() {

            // Leaves the foreground on O and later, then disconnects the car connection, stops the
            // dongle scan and disconnects the dongle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true)
            }

            CarConnectionManager.disconnect()
            DongleConnectionManager.stopScan()
            DongleConnectionManager.disconnect()


            VwcLogger.debug(TAG,"onBluetoothTurnedOff")
        }

        override fun onUnsupportedDevice(foundDevice: BluetoothDevice) {
            val currentTime = System.currentTimeMillis()
            // The toast is throttled to once per 1000 * 60 * 10 = 600000 ms, or 10 minutes. If it
            // was last shown at time t, a device found at t + 5 minutes (300000 ms) shows nothing,
            // while one found at t + 11 minutes shows it and stores the new time.
            if (currentTime - PreferenceStore.getLong("unsupported_dataplug_message_shown_timestamp") > 1000 * 60 * 10) {
                PreferenceStore.setLong("unsupported_dataplug_message_shown_timestamp", System.currentTimeMillis())
                AlertHelper.showToastResource(R.string.dongle_connection_problem_message_dp_1_0)
            }
        }

        /**
         * Connects to the dongle when discovery finished without an active connection.
         */
        @Override
        override fun onDiscoveryUpdate(){
            // The "onDiscoveryFinished" log line and the connect attempt both happen only while
            // the dongle is still disconnected.
            val isConnected = DongleConnectionManager.isConnected()
            if (!isConnected) {
                VwcLogger.debug(TAG,"onDiscoveryFinished")
                connectToDongle(null)
            }
        }

        /**
         * Updates the connection state notification before the broadcast is handled.
         *
         * @param context The context under which the receiver is running.
         * @param intent  The intent being received.
         */
        @Override
        override fun onReceive(context: Context, intent: Intent) {
            // Whatever the broadcast's action, including adapter-off, the state shown is always
            // BLUETOOTH_CONNECTION_STARTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                AppNotificationManager.onConnectionStateChanged(ConnectionState.BLUETOOTH_CONNECTION_STARTED)

            super.onReceive(context, intent)
        }
    }

}
