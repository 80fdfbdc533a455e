package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import de.daldazo.avacar.model.car.Vehicle;
import kotlin.jvm.internal.Intrinsics;

public final class BluetoothHelper {
   
   public static final BluetoothHelper instance = new BluetoothHelper();
   
   private BluetoothHelper() {}

   /**
    * Returns a new list on every call. The list is empty when the connection manager has no
    * adapter.
    */
   public static final List<BluetoothDevice> getPairedDevicesForVehicle(Vehicle chosenVehicle) {
      Intrinsics.checkNotNullParameter(chosenVehicle, "chosenVehicle");
      BluetoothAdapter currentAdapter = DongleConnectionManager.INSTANCE.getBluetoothAdapter();
      if (currentAdapter != null) {
         Set bondedDevices = currentAdapter.getBondedDevices();
         List availableDevices = new ArrayList(bondedDevices);
         List unavailableDevices = new ArrayList();
         // While the connect permission is still missing, the bonded devices come back unfiltered
         // and unordered. No name or address is read.
         if (PermissionHelper.needsBluetoothConnectPermission()) {
            return availableDevices;
         } else {
            BluetoothDevice removedDevice = null;
            Iterator iterator = availableDevices.iterator();

            while (iterator.hasNext()) {
               BluetoothDevice device = (BluetoothDevice) iterator.next();
               // The comparison is null-safe. If several devices match, the last one iterated is
               // the one moved to the front.
               if (Intrinsics.areEqual(device.getAddress(), chosenVehicle.getPartnerBTDeviceMacAddress())) {
                  removedDevice = device;
               }

               String deviceName = device.getName();
               // A bonded device with a null name throws here, which aborts the whole lookup.
               Intrinsics.checkNotNullExpressionValue(deviceName, "device.name");
               // devices named "DP_2_0_..." are left out of the list
               if (StringUtils.startsWith(deviceName, "DP_2_0_", false, 2, null)) {
                  unavailableDevices.add(device);
               }
            }

            // Filtered devices are removed before reordering, so the vehicle's device is still put
            // first even when its name prefix excluded it.
            availableDevices.removeAll((Collection) unavailableDevices);
            // the chosen vehicle's device is moved to the front
            BluetoothDevice vehicleDevice = removedDevice;
            if (removedDevice != null) {
               availableDevices.remove(removedDevice);
               availableDevices.add(0, vehicleDevice);
            }

            return availableDevices;
         }
      } else {
         return new ArrayList();
      }
   }

   /**
    * Reads the default adapter, not the connection manager's one. Returns false when the hardware
    * has no Bluetooth.
    */
   public static final boolean isBluetoothEnabled() {
      boolean enabled = false;
      BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
      if (defaultAdapter != null) {
         enabled = defaultAdapter.isEnabled();
      }

      return enabled;
   }

}
