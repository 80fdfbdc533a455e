/*
 * Decides which Bluetooth devices count as dongles, either by a name prefix or by an address
 * stored in the app database. It also deletes stored entries whose address no bonded device still
 * has. The stored entries keep the address in their name field, and both the lookup and the
 * pruning compare it case-insensitively. Pruning reads the bonded devices only when Bluetooth is
 * on and no connect permission is still needed; otherwise it returns without deleting anything.
 */
package app.core

import android.bluetooth.BluetoothDevice
import android.util.ArraySet
import de.daldazo.avacar.persistence.AvaCarDatabase
import java.util.LinkedList

object KnownDongles {
    @JvmStatic
    fun isKnownDongleAddress(address: String?): Boolean {
        // Every stored entry is loaded on each call and scanned in order, stopping at the first
        // case-insensitive match.
        val knownBt = AvaCarDatabase.getInstance().eventDao.all
        for (db in knownBt) {
            if (db.name.equals(address, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isDongleName(name: String?): Boolean {
        return name != null && !name.isEmpty() &&
                (name.startsWith("DP_2_0") || name.startsWith("DP_2_1"))
    }

    @JvmStatic
    fun pruneUnknownDongles() {
        val btManager = DongleConnectionManager
        if (!btManager.isBluetoothEnabled()) {
            return
        }
        val knownBt: List<PersistedItem> = AvaCarDatabase.getInstance().eventDao.all
        var bondedDevices: MutableSet<BluetoothDevice?> = ArraySet()
        // If the connect permission is still needed, the bonded devices cannot be read and
        // nothing is pruned.
        if (!PermissionHelper.needsBluetoothConnectPermission()) {
            bondedDevices = btManager.getBluetoothAdapter()!!.getBondedDevices()
        } else {
            return
        }
        // Deletions wait until every stored entry has been checked against all bonded devices.
        val toDelete = LinkedList<PersistedItem>()
        for (db in knownBt) {
            // An entry is deleted unless some bonded device keeps it, so with no bonded devices
            // every entry is deleted.
            var remove = true
            for (device in bondedDevices) {
                var testPrefix = ""
                try {
                    val testUtil = Class.forName("de.daldazo.avacar.test.util.TestUtil")
                    testPrefix = testUtil.getField("TEST_DONGLE_PREFIX")[null] as String
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                }
                if (device == null) {
                    continue
                }
                // a bonded device with the same address, or a test dongle, keeps the entry
                if (device.getAddress().equals(db.name, ignoreCase = true) ||
                        (!testPrefix.isEmpty() && db.name?.startsWith(testPrefix) == true)) {
                    remove = false
                    break
                }
            }
            if (remove) {
                toDelete.add(db)
            }
        }
        for (db in toDelete) {
            AvaCarDatabase.getInstance().eventDao.delete(db)
        }
    }

    /**
     * A null device counts as neither a named dongle nor a known one.
     */
    fun hasDongleName(device: BluetoothDevice?): Boolean {
        if (device == null) {
            return false
        }
        return isDongleName(device.name)
    }

    fun hasDongleAddress(device: BluetoothDevice?): Boolean {
        if (device == null) {
            return false
        }
        return isKnownDongleAddress(device.address)
    }
}
