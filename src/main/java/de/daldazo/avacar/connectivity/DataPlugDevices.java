/*
 * Decides whether a Bluetooth device is a data plug and keeps the stored dongle list in line with
 * the adapter's bonded devices. Data plug detection goes by device name prefix, while the
 * known-dongle check compares an address case-insensitively with the names of items from the
 * database's event DAO. Pruning deletes stored items whose name matches no bonded address.
 */
package de.daldazo.avacar.connectivity;

import android.bluetooth.BluetoothDevice;

import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.core.PersistedItem;

public class DataPlugDevices {

    private static final String logTag = "JHUKvtD3OU";

    /**
     * Checks whether a device's address belongs to a known data plug device (DB lookup)
     * @return yes/no
     */
    public static boolean isKnownDongle(final BluetoothDevice device) {

        if (device == null) {
            return false;
        }

        return isKnownAddress(device.getAddress());
    }

    /**
     * Scans every stored item and compares its name case-insensitively with the given value. An
     * empty table or a null argument gives false.
     */
    public static boolean isKnownAddress(final String name) {
        final List<PersistedItem> knownDongles = AvaCarDatabase.requireInstance().getEventDao().getAll();

        for (PersistedItem pi : knownDongles) {
            if (pi.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static void pruneUnpairedDongles() {

        // Returning early while Bluetooth is disabled keeps the empty bonded set reported in that
        // state from deleting every stored dongle.
        if (!BluetoothDongleConnection.getInstance().isBluetoothEnabled()) {
            return;
        }

        final List<PersistedItem> knownDongles = AvaCarDatabase.requireInstance().getEventDao().getAll();

        // get bonded devices
        final Set<BluetoothDevice> bondedDevices = BluetoothDongleConnection.getInstance().getBluetoothAdapter().getBondedDevices();

        // Gathers the items to delete, and deletion waits until the scan is over so the list being
        // iterated is not changed.
        final List<PersistedItem> pairedDevices = new LinkedList<>();

        for (PersistedItem pi : knownDongles) {

            boolean found = false;

            // check if bonded
            for (BluetoothDevice bd : bondedDevices) {

                // The prefix is read by reflection on each inner pass. If the class is absent it
                // stays empty and only address matches count. Otherwise an item named with the
                // prefix is kept whenever at least one device is bonded.
                String prefix = "";
                try {
                    Class<?> TestUtil = Class.forName("de.daldazo.avacar.test.util.TestUtil");
                    Field TEST_DONGLE_PREFIX = TestUtil.getField("TEST_DONGLE_PREFIX");
                    prefix = (String) TEST_DONGLE_PREFIX.get(null);
                } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                    e.printStackTrace();
                }

                if (bd.getAddress().equalsIgnoreCase(pi.getName()) || !prefix.isEmpty() && pi.getName().startsWith(prefix)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                pairedDevices.add(pi);
            }
        }

        for (PersistedItem pi : pairedDevices) {
            AvaCarDatabase.requireInstance().getEventDao().deleteAndLog(pi);
        }
    }

    public static boolean isDataPlugDevice(final BluetoothDevice device) {

        if (device == null) {
            return false;
        }

        return isDataPlugName(device.getName());
    }

    public static boolean isDataPlugName(final String deviceName) {
        // Only the two prefixes are accepted. For example, "DP_2_1X" passes, while "DP_1_0" and
        // null fail.
        return deviceName != null && !deviceName.isEmpty() && (deviceName.startsWith("DP_2_0") || deviceName.startsWith("DP_2_1"));
    }
}
