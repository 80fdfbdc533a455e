/*
 * Collects classic Bluetooth discovery and bonding broadcasts for an activity and turns them into
 * a dongle connection attempt. Four sets track, per discovery run, the accepted addresses, bonds
 * this receiver started, and devices that later became bonded or lost their bond. All four are
 * cleared when a discovery starts. Found data plug devices that are not bonded get a bond request.
 * connectToDongle then waits until every started bond is resolved and connects to one found
 * address through CarConnectionManager. Subclasses supply the reactions to adapter state,
 * discovery start and end, bond changes and non-dongle devices.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.daldazo.avacar.connectivity.DataPlugDevices;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.HashSet;
import java.util.Set;

import app.core.AppLog;
import app.core.CarConnectionManager;

/**
 * Base class for receiving Bluetooth devices.
 * Handles setup and base part of Bluetooth connection.
 */
public abstract class BluetoothDiscoveryReceiver extends BroadcastReceiver {

    private static final String logTag = "e2aduAmLIU";

    private Set<String> foundAddresses;
    private Set<BluetoothDevice> pendingBonds;
    private Set<BluetoothDevice> bondedDevices;
    private Set<BluetoothDevice> canceledDevices;

    public BluetoothDiscoveryReceiver(){
        foundAddresses = new HashSet<>();
        pendingBonds = new HashSet<>();
        bondedDevices = new HashSet<>();
        canceledDevices = new HashSet<>();
    }

    /**
     * One receiver instance is registered once per action, and the single unregisterReceiver call
     * in unregister removes all five registrations.
     */
    public void register(Activity parentActivity){
        parentActivity.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        parentActivity.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        parentActivity.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        parentActivity.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        parentActivity.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void unregister(Activity parentActivity){
        parentActivity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Any value other than STATE_ON counts as disabled, including the transitional
                // states and the -1 used when the extra is missing. For example, STATE_TURNING_ON
                // calls onBluetoothDisabled.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    AppLog.error(logTag, "BluetoothAdapter.ACTION_STATE_CHANGED turned on ");
                    onBluetoothEnabled();
                } else {
                    AppLog.error(logTag, "BluetoothAdapter.ACTION_STATE_CHANGED turned off ");
                    onBluetoothDisabled();
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                AppLog.error(logTag, "BluetoothAdapter.ACTION_DISCOVERY_STARTED, clear devices");
                // Clearing at start keeps addresses and bond results of an earlier run out of this
                // one, and leaves allBondsResolved true until a new bond is started.
                foundAddresses.clear();
                pendingBonds.clear();
                bondedDevices.clear();
                canceledDevices.clear();
                onDiscoveryStarted();
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                AppLog.error(logTag, "Start connection, found devices: " + foundAddresses.size());
                onDiscoveryFinished();
                break;
            case BluetoothDevice.ACTION_FOUND:
                if( BluetoothStatus.isBluetoothEnabled() == false ) {
                    return;
                }

                BluetoothDevice currentDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                AppLog.error(logTag, "BluetoothAdapter.ACTION_FOUND " + currentDevice.getAddress() + " name: " + currentDevice.getName());
                // The device is recorded before the known-dongle check, so its address is already
                // in the found set when the early finish callback runs.
                handleFoundDevice(currentDevice);

                if (AvaCarDatabase.getInstance().getEventDao().findById(currentDevice.getAddress()) != null) {
                    AppLog.error(logTag, "Bluetooth discovery aborted as found device is known dongle");
                    // Discovery itself is not cancelled here, so the finish callback can run again
                    // when ACTION_DISCOVERY_FINISHED arrives.
                    onDiscoveryFinished();
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                AppLog.error(logTag, "BluetoothAdapter.ACTION_BOND_STATE_CHANGED");
                if( BluetoothStatus.isBluetoothEnabled() == false ) {
                    return;
                }

                BluetoothDevice bDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonding only logs. Bonded and bond-none outcomes are recorded so that
                // allBondsResolved can see them, and the subclass is told about every change so it
                // can check again.
                switch (bDevice.getBondState()) {
                    case BluetoothDevice.BOND_BONDED:
                        AppLog.error(logTag, bDevice.getName() + " bonded!");
                        bondedDevices.add(bDevice);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        AppLog.error(logTag, bDevice.getName() + " is pairing");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        AppLog.error(logTag, bDevice.getName() + " bond canceled, remove from the list");
                        canceledDevices.add(bDevice);
                        break;
                }
                onBondStateChanged(bDevice);
                break;
        }
    }

    protected abstract void onBluetoothDisabled();

    protected abstract void onBluetoothEnabled();

    /**
     * Does nothing while bonds are pending and retries nothing itself, so it has to be called
     * again after later bond changes. A null or empty PIN connects from stored data only, while a
     * PIN such as "1234" is passed on with the address. The address is the first one the hash set
     * iterates, so when several were found the choice is arbitrary.
     */
    public void connectToDongle(String dmPIN) {
        if( allBondsResolved() == false ) {
            return;
        }
        Set<String> dongleAddresses = getFoundAddresses();
        // No accepted device in this run: the connection manager state is reset instead of
        // attempting a connection.
        if( dongleAddresses.size() == 0 ) {
            CarConnectionManager.getInstance().resetState();
            return;
        }

        if( dmPIN == null || dmPIN.length() == 0 ) {
            AppLog.error(logTag, "Discovery and Bonding ready try to connect using Database only");
            CarConnectionManager.getInstance().connectAutomatically(dongleAddresses.iterator().next());
        } else {
            AppLog.error(logTag, "Discovery and Bonding ready try to use manual pin");
            CarConnectionManager.getInstance().connectWithPin(dongleAddresses.iterator().next(), dmPIN);
        }
    }

    protected abstract void onDiscoveryStarted();

    protected abstract void onDiscoveryFinished();

    /**
     * Returns the live internal set, not a copy, so changes by callers affect later connection
     * attempts.
     */
    public Set<String> getFoundAddresses() {
        return foundAddresses;
    }

    /**
     * Default is off; BleScanCallback reads this to accept unknown data plug devices and to report
     * other devices.
     */
    public boolean isAutoConnectEnabled() {
        return false;
    }

    protected void handleFoundDevice(BluetoothDevice currentDevice)
    {
        // A device is accepted if it is a data plug or its address is stored in the database. Only
        // data plug devices get a bond request, so a known device of another type is accepted but
        // never bonded here.
        if (DataPlugDevices.isDataPlugDevice(currentDevice)
                || AvaCarDatabase.getInstance().getEventDao().findById(currentDevice.getAddress()) != null) {
            foundAddresses.add(currentDevice.getAddress());
        }
        if (currentDevice.getBondState() == BluetoothDevice.BOND_NONE && DataPlugDevices.isDataPlugDevice(currentDevice)) {
            AppLog.error(logTag, "Found Device (Potential dongle) is not bonded: " + currentDevice.getAddress() + " name: " + currentDevice.getName());
            boolean response = currentDevice.createBond();
            // A device counts as pending only when createBond reports the request was started; a
            // refused request leaves nothing for allBondsResolved to wait on.
            if (response) {
                AppLog.error(logTag, "Initiated bond");
                pendingBonds.add(currentDevice);
            } else {
                AppLog.error(logTag, "Bonding not possible");
            }
        }

        AppLog.error(logTag, "Added device " + currentDevice.getName() + " to available devices.");
    }

    protected abstract void onBondStateChanged(BluetoothDevice bluetoothDevice);

    /**
     * Called by BleScanCallback for scanned devices that are not taken as a dongle while
     * auto-connect is on.
     */
    public abstract void onNonDongleDetected(BluetoothDevice device);

    public boolean allBondsResolved() {
        // Every pending bond must itself be bonded or canceled. Bond events from devices that were
        // never pending do not count. With nothing pending it is always true.
        for (BluetoothDevice device : pendingBonds) {
            if (!bondedDevices.contains(device) && !canceledDevices.contains(device)) {
                return false;
            }
        }
        return true;
    }
}
