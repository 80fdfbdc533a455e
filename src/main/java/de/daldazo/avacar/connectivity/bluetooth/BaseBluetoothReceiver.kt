/*
 * Tracks one Bluetooth discovery session for subclasses. It collects dongle candidate addresses,
 * starts bonds for unbonded devices with a dongle name, and records how each bond ends. The same
 * receiver is registered for five actions. A discovery start clears all tracked sets, so state
 * lives for one session only. connectToDongle is meant to be called after discovery. It does
 * nothing until every bond it started has finished. It resets the connection state when no
 * candidate was found, and otherwise connects to one candidate using stored data or a manual pin.
 */
package de.daldazo.avacar.connectivity.bluetooth

import app.core.KnownDongles
import app.core.CarConnectionManager
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.BluetoothHelper
import app.core.DongleConnectionManager
import app.core.VwcLogger
import de.daldazo.avacar.persistence.AvaCarDatabase
import java.util.HashSet

abstract class BaseBluetoothReceiver : BroadcastReceiver() {

    /**
     * Holds the found addresses of dongle candidates: a dongle name or an address stored as a
     * dongle.
     */
    val discoveredAddresses: MutableSet<String> = HashSet()
    /**
     * These hold only devices whose createBond call returned true in onDeviceFound.
     */
    private val bondingDevices: MutableSet<BluetoothDevice> = HashSet()
    /**
     * Filled from bond broadcasts for any device, so they can hold devices this receiver never
     * tried to bond.
     */
    private val bondedDevices: MutableSet<BluetoothDevice> = HashSet()
    private val unbondedDevices: MutableSet<BluetoothDevice> = HashSet()

    open val isAutoBondEnabled: Boolean = false

    /**
     * Called when discovery finishes and also when a stored dongle is found mid-discovery, so one
     * session can call it more than once.
     */
    abstract fun onDiscoveryUpdate()

    fun connectToDongle(pin: String?) {
        // If bonds are still pending, this returns without effect, so the caller has to call it
        // again once bonding settles.
        if (!allDevicesProcessed()) {
            return
        }

        if (discoveredAddresses.isEmpty()) {
            CarConnectionManager.resetState()
            return
        }

        // HashSet has no order, so with several candidates it is not defined which address is
        // used.
        val address = discoveredAddresses.iterator().next()

        // A null or empty pin selects the automatic connection from stored data. Any other pin is
        // passed through as is.
        if (pin.isNullOrEmpty()) {
            VwcLogger.debug(TAG, "Discovery and Bonding ready try to connect using Database only")
            CarConnectionManager.connectAutomatically(address)
        } else {
            VwcLogger.debug(TAG, "Discovery and Bonding ready try to use manual pin")
            CarConnectionManager.connectWithPin(address, pin)
        }

    }

    protected abstract fun onDiscoveryStarted()

    protected abstract fun onBluetoothOn()

    protected abstract fun onBluetoothOff()

    protected abstract fun onBondStateChanged(device: BluetoothDevice?)


    abstract fun onUnsupportedDevice(device: BluetoothDevice)


    open fun onDeviceFound(device: BluetoothDevice) {
        // A device without a dongle name is still a candidate if the event DAO stores its address.
        // Such a device is never bonded here.
        if (KnownDongles.hasDongleName(device) || AvaCarDatabase.getInstance().eventDao.findById(device.address) != null) {
            discoveredAddresses.add(device.address)
        }
        // A bond is only requested for unbonded devices carrying a dongle name.
        if (device.bondState == BluetoothDevice.BOND_NONE && KnownDongles.hasDongleName(device)) {
            VwcLogger.debug(TAG, "Found Device (Potential dongle) is not bonded: " + device.address + " name: " + device.name)
            // A false result means the device is not tracked, so it cannot hold back
            // connectToDongle.
            if (device.createBond()) {
                VwcLogger.debug(TAG, "Initiated bond")
                bondingDevices.add(device)
            } else {
                VwcLogger.debug(TAG, "Bonding not possible")
            }
        }
        VwcLogger.debug(TAG, "Added device " + device.name + " to available devices.")
    }

    /**
     * True once every device in bondingDevices is bonded or unbonded. For example, 2 bonds started
     * with 1 bonded and 1 canceled gives true. Bond events for other devices do not count.
     */
    private fun allDevicesProcessed(): Boolean {
        // With no bond started, all() on the empty set gives true. A device that shows up in both
        // result sets still counts once.
        return bondingDevices.all { it in bondedDevices || it in unbondedDevices }
    }

    fun unregister(activity: Activity) {
        // One call removes all five registrations made in register.
        activity.unregisterReceiver(this)
    }

    fun register(activity: Activity) {
        // Each filter carries one action, and all of them reach the same onReceive, which
        // dispatches on the action.
        activity.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        activity.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        activity.registerReceiver(this, IntentFilter(BluetoothDevice.ACTION_FOUND))
        activity.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        activity.registerReceiver(this, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // A missing extra gives -1, and like the transitional states it is treated as
                // Bluetooth off.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                if (state == BluetoothAdapter.STATE_ON) {
                    VwcLogger.debug(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED turned on ")
                    onBluetoothOn()
                } else {
                    VwcLogger.debug(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED turned off ")
                    onBluetoothOff()
                }
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                VwcLogger.debug(TAG, "BluetoothAdapter.ACTION_DISCOVERY_STARTED, clear devices")
                // Clearing here limits candidates and bond tracking to the discovery that just
                // started.
                discoveredAddresses.clear()
                bondingDevices.clear()
                bondedDevices.clear()
                unbondedDevices.clear()
                onDiscoveryStarted()
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                VwcLogger.debug(TAG, "Start connection, found devices: ${discoveredAddresses.size}")
                // Only the hook is called. Connecting is left to the subclass.
                onDiscoveryUpdate()
            }
            BluetoothDevice.ACTION_FOUND -> {
                if(!BluetoothHelper.isBluetoothEnabled()) {
                    return
                }
                // A found broadcast without a device extra is ignored.
                val device: BluetoothDevice =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                        ?: return
                VwcLogger.debug(TAG, "BluetoothAdapter.ACTION_FOUND ${device.address} name: ${device.name}")
                onDeviceFound(device)
                // For a stored dongle, the hook runs right away instead of waiting for the
                // discovery-finished broadcast.
                if (AvaCarDatabase.getInstance().eventDao.findById(device.address) != null) {
                    VwcLogger.debug(TAG, "Bluetooth discovery aborted as found device is known dongle")
                    onDiscoveryUpdate()
                }
            }

            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                VwcLogger.debug(TAG, "BluetoothAdapter.ACTION_BOND_STATE_CHANGED")
                if(!BluetoothHelper.isBluetoothEnabled()) {
                    return
                }
                val device: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                if (device != null) {
                    // BOND_BONDING is only logged. Only the two final states feed
                    // allDevicesProcessed.
                    when (device.bondState) {
                        BluetoothDevice.BOND_BONDING -> VwcLogger.debug(TAG, "${device.name} is pairing")
                        BluetoothDevice.BOND_BONDED -> {
                            VwcLogger.debug(TAG, "${device.name} bonded!")
                            bondedDevices.add(device)
                        }
                        BluetoothDevice.BOND_NONE -> {
                            VwcLogger.debug(TAG, "${device.name} bond canceled, remove from the list")
                            unbondedDevices.add(device)
                        }
                    }
                }
                // The hook also runs when the broadcast carries no device, with null as its
                // argument.
                onBondStateChanged(device)
            }
        }
    }

    companion object {
        private val TAG = BaseBluetoothReceiver::class.java.simpleName

        @JvmStatic
        fun isBluetoothReady(): Boolean {
            return DongleConnectionManager.isBluetoothAvailable()
                    && DongleConnectionManager.isScanning()
        }
    }
}
