/*
 * Tracks Bluetooth ACL connections and phone call state so a vehicle's partner Bluetooth device
 * can be learned and the dongle connection can be handled during calls. Connect broadcasts record
 * a device's connect time in an in-memory map keyed by MAC address, and disconnect broadcasts
 * stamp its disconnect time. When a trip pauses, or a recorded device disconnects, a trip whose
 * start and end both lie within 180000 ms of a device's recorded times makes that device the
 * current vehicle's partner, which is then saved and announced. Calls that ring or go off-hook
 * lock the connection guard when the hands-free setting is on and the partner is connected, and
 * other call states unlock it. Nothing is received until register runs.
 */
package app.core

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.telephony.TelephonyManager
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase

object TripConnectionReceiver : BroadcastReceiver() {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
    private val TAG = TripConnectionReceiver::class.java.name
    /**
     * Checks each paused trip against recorded devices, so a partner can be learned before any
     * disconnect.
     */
    private val tripListener = object : TripTracker.NoOpTripListener() {
        override fun onTripPaused(trip: Trip) {
            registerTrip(trip)
        }
    }

    interface DisconnectListener {
        fun onDisconnect(device: BluetoothDevice)
    }

    /**
     * Holds one listener only: each set replaces the previous one, and null clears it.
     */
    private var disconnectListener: DisconnectListener? = null

    fun setDisconnectListener(listener: DisconnectListener?) {
        disconnectListener = listener
    }

    /**
     * Runs 3000 ms after the connect broadcast, as posted from onReceive.
     */
    private fun handleAclConnected(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        if (device != null) {
            recordConnection(device)
        }
    }
    fun handleAclDisconnected(device: BluetoothDevice) {
        val address = device.address
        // If the disconnected device is the dongle itself, the car connection is closed first.
        if (DongleConnectionManager.instance.getConnectedAddress() == address) {
            CarConnectionManager.onConnectionClosed(false)
        }
        val partnerAddress = ActiveVehicleManager.ensureCurrentVehicle().partnerBTDeviceMacAddress
        if (partnerAddress != null && partnerAddress.equals(address, ignoreCase = true)) {
            unlockConnectionGuard()
        }
        if (disconnectListener != null) {
            disconnectListener!!.onDisconnect(device)
        }
        // Only devices stored by recordConnection are stamped. Setting connectTime to now marks
        // the device disconnected for isDeviceConnected and gives matchesDevice the end time that
        // the trip's end is compared with.
        if (devices.containsKey(address)) {
            val deviceInfo = devices[address]
            deviceInfo!!.connectTime = System.currentTimeMillis()
            devices[address] = deviceInfo
            // The vehicle's last trip is checked again now that this device's end time is known.
            val lastTrip = AvaCarDatabase.getInstance().assetDao.getLastTripForVehicle(ActiveVehicleManager.ensureCurrentVehicle())
            if (lastTrip != null) {
                registerTrip(lastTrip)
            }
        }
    }

    /**
     * Entries are never removed here. HashMap iteration order is unspecified, so when several
     * devices match a trip, any one of them may be picked.
     */
    private val devices: MutableMap<String, BluetoothDeviceInfo> = HashMap()
    fun findDeviceForTrip(trip: Trip): BluetoothDevice? {
        for (deviceInfo in devices.values) {
            if (matchesDevice(trip, deviceInfo)) {
                return deviceInfo.device
            }
        }
        return null
    }

    // A device matches when its connection began and ended within three minutes of the trip's start and end.
    fun matchesDevice(trip: Trip, deviceInfo: BluetoothDeviceInfo?): Boolean {
        // Example: startTime 1000000 and scanTime 1150000 differ by 150000, which passes, but
        // endTime 2000000 and connectTime 2200000 differ by 200000, so the result is false. A null
        // deviceInfo throws.
        return Math.abs(trip.startTime - deviceInfo!!.scanTime) <= 180000L && Math.abs(
            trip.endTime - deviceInfo.connectTime
        ) <= 180000L
    }

    fun hasMatchingDevice(trip: Trip): Boolean {
        for (deviceInfo in devices.values) {
            if (matchesDevice(trip, deviceInfo)) {
                return true
            }
        }
        return false
    }

    // A device is still connected while its connection was recorded but no disconnect time is set yet.
    fun isDeviceConnected(address: String?): Boolean {
        // Returns false for a null or unrecorded address.
        return devices.containsKey(address) && devices[address]!!.connectTime < 0 && devices[address]!!.scanTime > 0
    }

    fun recordConnection(device: BluetoothDevice) {
        // A known device keeps its entry, which gets a new scanTime and connectTime -1 even when
        // the check below fails.
        var deviceInfo: BluetoothDeviceInfo? = BluetoothDeviceInfo(device)
        if (devices.containsKey(device.address)) {
            deviceInfo = devices[device.address]
        }
        deviceInfo!!.scanTime = System.currentTimeMillis()
        deviceInfo.connectTime = -1L
        // A new device is stored only while the dongle profile is connected and the device lacks a
        // known dongle name.
        if (DongleConnectionManager.instance.isProfileConnected() && !KnownDongles.hasDongleName(device)) {
            devices[device.address] = deviceInfo
        }
    }

    /**
     * False when the vehicle has no partner address.
     */
    val isCurrentDeviceConnected: Boolean
        get() = isDeviceConnected(ActiveVehicleManager.ensureCurrentVehicle().partnerBTDeviceMacAddress)

    /**
     * Each call registers the three filters and the trip listener again.
     */
    fun register(context: Context) {
        context.applicationContext.registerReceiver(this, IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
        context.applicationContext.registerReceiver(this, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))
        context.applicationContext.registerReceiver(this, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        TripTracker.addListener(tripListener)
    }

    /**
     * findDeviceForTrip applies the same test as hasMatchingDevice, so the device it returns is
     * not null here.
     */
    private fun registerTrip(trip: Trip) {
        if (hasMatchingDevice(trip)) {
            val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
            val device = findDeviceForTrip(trip)
            val deviceAddress = device!!.address
            VwcLogger.debug(TAG, "registered to partner device - $deviceAddress")
            vehicle.partnerBTDeviceMacAddress = deviceAddress
            AvaCarDatabase.getInstance().notificationDao.update(vehicle)
            ActiveVehicleManager.instance.notifyVehicleUpdated()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        VwcLogger.wtf(TAG, "broadcast received: " + intent.action)
        when (intent.action) {
            // Handler() binds to the calling thread's looper, so the connect is recorded on that
            // thread after 3000 ms.
            BluetoothDevice.ACTION_ACL_CONNECTED -> Handler().postDelayed({ handleAclConnected(intent) },
                3000L
            )
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (device != null) {
                    handleAclDisconnected(device)
                }
            }
            TelephonyManager.ACTION_PHONE_STATE_CHANGED -> handlePhoneState(intent)
        }
    }

    private fun handlePhoneState(intent: Intent) {
        val bundle = intent.extras
        // States other than idle, off-hook or ringing change nothing.
        val s = bundle!!.getString(TelephonyManager.EXTRA_STATE)
        if (s == TelephonyManager.EXTRA_STATE_IDLE) {
            handleCallIdle()
        }
        if (s == TelephonyManager.EXTRA_STATE_OFFHOOK || s == TelephonyManager.EXTRA_STATE_RINGING) {
            handleCallStarted()
        }
    }

    private fun handleCallIdle() {
        unlockConnectionGuard()
    }

    private fun handleCallStarted() {
        // With the setting off, or the partner not connected, the guard stays unlocked during a
        // call.
        if (!PreferenceStore.getBooleanWithDefault("settings_hands_free_compatiblity",
                false)
        ) {
            unlockConnectionGuard()
            return
        }
        if (!isCurrentDeviceConnected) {
            unlockConnectionGuard()
            return
        }
        lockConnectionGuard()
    }

    /**
     * Locking turns the guard off and also drops any open dongle connection.
     */
    private fun lockConnectionGuard() {
        VwcLogger.wtf(TAG, "lock ConnectionGuard")
        BluetoothHelper.disableGuard()
        val manager: DongleConnectionManager = DongleConnectionManager.instance
        if (manager.isConnected()) {
            VwcLogger.wtf(TAG, "disconnect from data plug")
            manager.disconnect()
        }
    }

    /**
     * Runs when a call goes idle, when the partner disconnects, and when a call starts without
     * locking.
     */
    private fun unlockConnectionGuard() {
        VwcLogger.wtf(TAG, "unlock ConnectionGuard")
        BluetoothHelper.setGuardActive(false)
    }
}
