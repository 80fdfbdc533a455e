/*
 * Exposes the ConnectionGuard service through static calls. It covers starting and stopping the
 * service, resuming, pausing or clearing the guard through its shared instance, and passing
 * Bluetooth intents to the guard's receiver. How the service starts depends on the API level. From
 * 26 on, PermissionHelper gates the start, and it is posted to the main thread as a foreground
 * start carrying the trip notification and an optional device. The class also orders a vehicle's
 * bonded devices and reports whether the default adapter is enabled.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.connectivity.bluetooth.BaseBluetoothReceiver;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Vehicle;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Interface for the Bluetooth ConnectionGuard mechanism.
 */
public final class BluetoothHelper {
    public static final BluetoothHelper INSTANCE = new BluetoothHelper();
    /**
     * Second name for the same object as INSTANCE.
     */
    public static final BluetoothHelper instance = INSTANCE;
    /**
     * Used both for debug logging and as the tag given to PermissionHelper when a foreground start
     * is scheduled.
     */
    private static final String logTag = BluetoothHelper.class.getSimpleName();

    /**
     * Please use INSTANCE
     */
    private BluetoothHelper() {
        // Please use INSTANCE
    }

    public static final String getLogTag() {
        return logTag;
    }

    public static final void startGuard() {
        // Mask 1 makes setGuardActiveDefault replace the false with true, so this ends as
        // resumeGuard(true).
        setGuardActiveDefault(false, 1, null);
    }

    public static final void setGuardActive(boolean withConnect) {
        ConnectionGuard.instance.resumeGuard(withConnect);
    }

    public static final void stopGuard() {
        ConnectionGuard.instance.stopGuard();
    }

    public static final boolean isGuardRunning() {
        // Asks the application whether a ConnectionGuard service is running, instead of checking
        // the guard instance.
        return AvaCarApp.getInstance().isServiceRunning(ConnectionGuard.class);
    }

    // Bit 2 of the mask means "no device given".
    public static  void startGuardServiceDefault(Context context, BluetoothDevice hintDevice, int mask, Object marker) {
        // Mask 3 gives (3 & 2) = 2, so no device is passed; mask 0 or 1 passes hintDevice through.
        // The marker argument is not read.
        startGuardService(context, (mask & 2) != 0 ? null : hintDevice);
    }

    public static final void startGuardService(Context context, BluetoothDevice hintDevice) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Below API 26 a plain startService is used without extras. From 26 on, a service started
        // from the background must be started with startForegroundService, which is why the other
        // branch exists.
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(new Intent(context, ConnectionGuard.class));
        } else {
            Intent guardIntent = new Intent(context, ConnectionGuard.class);
            guardIntent.putExtra("NOTIFCIATION", AppNotificationManager.INSTANCE.getCurrentTripNotification());
            // The device can be null when startGuardServiceDefault cleared it; the extra is then
            // set to null.
            guardIntent.putExtra("android.bluetooth.device.extra.DEVICE", hintDevice);

            // Wraps the start as a Kotlin Function0, so PermissionHelper can call invoke later, or
            // not at all.
            final class StartForegroundTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
                StartForegroundTask() {
                    super(0);
                }

                private static final void startForegroundSafely(Context context, Intent connectionGuardIntent) {
                    Intrinsics.checkNotNullParameter(context, "$context");
                    Intrinsics.checkNotNullParameter(connectionGuardIntent, "$connectionGuardIntent");
                    context.startForegroundService(connectionGuardIntent);
                }

                public final void runStart() {
                    AppLog.debug(BluetoothHelper.getLogTag(), "Starting ConnectionGuard as ForegroundService");
                    (new Handler(Looper.getMainLooper())).post((Runnable) (new Runnable() {
                        @Override
                        public final void run() {
                            startForegroundSafely(context, guardIntent);
                        }
                    }));
                }

                @Override
                public kotlin.Unit invoke() {
                    this.runStart();
                    return kotlin.Unit.INSTANCE;
                }
            }

            // Whether and when invoke runs is decided by PermissionHelper with this tag. This
            // method returns at once either way.
            PermissionHelper.runIfUnrestricted(logTag, new StartForegroundTask());
        }

    }

    // Bit 1 of the mask means "use the default, connect".
    public static void setGuardActiveDefault(boolean withConnect, int mask, Object marker) {
        // Mask 1 forces true, as in (1 & 1) != 0. Mask 0 keeps withConnect as passed. The marker
        // argument is not read.
        setGuardActive((mask & 1) != 0 ? true : withConnect);
    }

    public static final void stopGuardService(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        context.stopService(new Intent(context, ConnectionGuard.class));
    }

    public static final void disableGuard() {
        ConnectionGuard.instance.pauseGuard(false);
    }

    public static final void resetGuard() {
        ConnectionGuard.instance.clearStop();
    }

    public final void setForegroundMode(boolean isStart) {
        // Forwards the flag unchanged to the guard instance's stopForeground.
        ConnectionGuard.instance.stopForeground(isStart);
    }

    public final void onBluetoothIntent(Context context, Intent bluetoothIntent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bluetoothIntent, "bluetoothIntent");
        // An intent arriving while the guard has no receiver is dropped without notice.
        BaseBluetoothReceiver receiver = ConnectionGuard.instance.getBluetoothReceiver();
        if (receiver != null) {
            receiver.onReceive(context, bluetoothIntent);
        }

    }

   /**
    * Returns an empty list when no adapter exists. When connect permission is still needed, it
    * returns all bonded devices unfiltered, without reading names. Otherwise it drops devices
    * whose name starts with "DP_2_0_" and moves the device matching the vehicle's partner MAC to
    * index 0.
    */
   public static final List<BluetoothDevice> getPairedDevicesForVehicle(Vehicle chosenVehicle) {
      Intrinsics.checkNotNullParameter(chosenVehicle, "chosenVehicle");
      BluetoothAdapter currentAdapter = DongleConnectionManager.INSTANCE.getBluetoothAdapter();
      if (currentAdapter != null) {
         Set bondedDevices = currentAdapter.getBondedDevices();
         List availableDevices = new ArrayList(bondedDevices);
         List unavailableDevices = new ArrayList();
         if (PermissionHelper.needsBluetoothConnectPermission()) {
            return availableDevices;
         } else {
            BluetoothDevice removedDevice = null;
            Iterator iterator = availableDevices.iterator();

            while (iterator.hasNext()) {
               BluetoothDevice device = (BluetoothDevice) iterator.next();
               // If several bonded devices share the partner MAC, the last one iterated wins.
               if (Intrinsics.areEqual(device.getAddress(), chosenVehicle.getPartnerBTDeviceMacAddress())) {
                  removedDevice = device;
               }

               String deviceName = device.getName();
               // A device with a null name makes this check throw, aborting the whole lookup.
               Intrinsics.checkNotNullExpressionValue(deviceName, "device.name");
               // devices named "DP_2_0_..." are left out of the list
               if (kotlin.text.StringsKt.startsWith(deviceName, "DP_2_0_", false)) {
                  unavailableDevices.add(device);
               }
            }

            availableDevices.removeAll((Collection) unavailableDevices);
            // the chosen vehicle's device is moved to the front
            BluetoothDevice vehicleDevice = removedDevice;
            if (removedDevice != null) {
               availableDevices.remove(removedDevice);
               // If the vehicle's device also had a "DP_2_0_" name, removeAll dropped it and
               // remove is a no-op, so it is still re-added at the front.
               availableDevices.add(0, vehicleDevice);
            }

            return availableDevices;
         }
      } else {
         return new ArrayList();
      }
   }

   public static final boolean isBluetoothEnabled() {
      boolean enabled = false;
      BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
      // Reports false when the device has no Bluetooth adapter at all.
      if (defaultAdapter != null) {
         enabled = defaultAdapter.isEnabled();
      }

      return enabled;
   }

}
