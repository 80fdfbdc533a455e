package app.core;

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

/**
 * Interface for the Bluetooth ConnectionGuard mechanism.
 */
public final class BluetoothHelper {
    public static final BluetoothHelper INSTANCE = new BluetoothHelper();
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

    /**
     * Mask bit 1 is set, so this always resumes the guard with connect = true.
     */
    public static final void startGuard() {
        setGuardActiveDefault(false, 1, (Object) null);
    }

    public static final void setGuardActive(boolean withConnect) {
        ConnectionGuard.INSTANCE.resumeGuard(withConnect);
    }

    public static final void stopGuard() {
        ConnectionGuard.INSTANCE.stopGuard();
    }

    public static final boolean isGuardRunning() {
        return AvaCarApp.getInstance().isServiceRunning(ConnectionGuard.class);
    }

    // Bit 2 of the mask means "no device given".
    public static  void startGuardServiceDefault(Context context, BluetoothDevice hintDevice, int mask, Object marker) {
        startGuardService(context, (mask & 2) != 0 ? null : hintDevice);
    }

    public static final void startGuardService(Context context, BluetoothDevice hintDevice) {
        NullChecks.checkNotNullParameter(context, "context");
        // Below API 26 the service is started plainly, and neither the notification type nor the
        // device extra is passed.
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(new Intent(context, ConnectionGuard.class));
        } else {
            Intent guardIntent = new Intent(context, ConnectionGuard.class);
            guardIntent.putExtra("NOTIFCIATION", AppNotificationManager.INSTANCE.getNotificationType());
            // This is the key of BluetoothDevice.EXTRA_DEVICE. hintDevice may be null.
            guardIntent.putExtra("android.bluetooth.device.extra.DEVICE", hintDevice);

            final class StartForegroundTask extends LambdaBase implements NoArgFunction {
                StartForegroundTask() {
                    super(0);
                }

                private static final void startForegroundSafely(Context context, Intent connectionGuardIntent) {
                    NullChecks.checkNotNullParameter(context, "$context");
                    NullChecks.checkNotNullParameter(connectionGuardIntent, "$connectionGuardIntent");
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
                public Object invoke() {
                    this.runStart();
                    return EmptyResult.INSTANCE;
                }
            }

            // The start goes through PermissionHelper.runWithPermission instead of calling
            // runStart directly.
            PermissionHelper.runWithPermission(logTag, new StartForegroundTask());
        }

    }

    // Bit 1 of the mask means "use the default, connect".
    public static void setGuardActiveDefault(boolean withConnect, int mask, Object marker) {
        setGuardActive((mask & 1) != 0 ? true : withConnect);
    }

    public static final void stopGuardService(Context context) {
        NullChecks.checkNotNullParameter(context, "context");
        context.stopService(new Intent(context, ConnectionGuard.class));
    }

    public static final void disableGuard() {
        ConnectionGuard.INSTANCE.pauseGuard(false);
    }

    public static final void resetGuard() {
        ConnectionGuard.INSTANCE.clearStop();
    }

    public final void setForegroundMode(boolean isStart) {
        // Passes isStart through unchanged to ConnectionGuard's stopForeground.
        ConnectionGuard.INSTANCE.stopForeground(isStart);
    }

    public final void onBluetoothIntent(Context context, Intent bluetoothIntent) {
        NullChecks.checkNotNullParameter(context, "context");
        NullChecks.checkNotNullParameter(bluetoothIntent, "bluetoothIntent");
        BaseBluetoothReceiver receiver = ConnectionGuard.INSTANCE.getBluetoothReceiver();
        // The intent is dropped when ConnectionGuard has no receiver.
        if (receiver != null) {
            receiver.onReceive(context, bluetoothIntent);
        }

    }
}
