/*
 * Compares this device's ID with the primary device ID held in the backend account under
 * primary_device_id. checkInBackground passes only when the data store is authorized, the
 * enable_primary_device_check flag is on, the network is up and a one-minute throttle allows it.
 * It then runs verifyPrimaryDevice on a new thread. That method stores the check time and, on a
 * mismatch, sets a fail flag and requests a manual backup. matchesPrimaryDevice runs the same
 * comparison without writing any state, and isPrimaryDevice passes the local ID to
 * BackendDataSync.registerAccount.
 */
package de.daldazo.avacar.backend_integration.backup_restore;

import android.content.Context;

import de.daldazo.avacar.AvaCarApp;

import app.core.BackUpManager;
import app.core.DeviceIdProvider;
import app.core.VwcLogger;
import de.daldazo.avacar.settings.LabeledEntry;
import app.core.NetworkUtils;
import app.core.PreferenceStore;

public class PrimaryDeviceCheck {
    private static final String LOG_TAG = "nXPUVnol11";
    private static PrimaryDeviceCheck instance;

    private PrimaryDeviceCheck() {
    }

    /**
     * Returns whatever registerAccount reports for the given ID under the primary_device_id key.
     */
    public static boolean isPrimaryDeviceId(String deviceId) {
        return BackendDataSync.registerAccount("primary_device_id", deviceId);
    }

    public static PrimaryDeviceCheck getInstance() {
        if (instance == null) {
            instance = new PrimaryDeviceCheck();
        }
        return instance;
    }

    private void runDeviceCheck(final Context context) {
        verifyPrimaryDevice(context);
    }

    private static boolean isPrimaryCheckEnabled() {
        // used to disable primary check
        return PreferenceStore.INSTANCE.getBooleanValue("enable_primary_device_check", true);
    }

    private boolean isCheckDue() {
        // check at most once per minute
        long timerAndInterval = 60000L;
        long lastCheckTime = PreferenceStore.INSTANCE.getLongWithDefault("primary_device_check_time", 0L);

        // The check is due only when now is strictly later than the last check plus 60000 ms. With
        // a last check at 1,000,000 it becomes due after 1,060,000, and with no stored time (0) it
        // is always due. Only verifyPrimaryDevice stores this time, and only when a remote ID is
        // found.
        return System.currentTimeMillis() > (lastCheckTime + timerAndInterval);
    }

    public static String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    public void checkInBackground(final Context context) {
        final boolean isOnline = AvaCarApp.getInstance().getDataStore().isAuthorized();
        if (isOnline && isPrimaryCheckEnabled() && NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance().getApplicationContext())) {
            if (isCheckDue()) {
                // The remote fetch runs off the caller's thread, and the boolean result of
                // verifyPrimaryDevice is dropped, so its only effects are the stored values and
                // the backup request.
                new Thread(() -> runDeviceCheck(context)).start();
            }
        }
    }

    public boolean matchesPrimaryDevice(Context context) {
        // A disabled check counts as a match, while a missing remote entry or description counts
        // as a mismatch, and IDs are compared ignoring case.
        if (!isPrimaryCheckEnabled()) {
            return true;
        }
        LabeledEntry modelProperty = BackendDataSync.fetchAccount("primary_device_id");
        if (modelProperty != null && modelProperty.getDescription() != null) {
            if (DeviceIdProvider.getDeviceId(context).equalsIgnoreCase(modelProperty.getDescription())) {
                VwcLogger.debug(LOG_TAG, "equal primary id's -> local: " + DeviceIdProvider.getDeviceId(context) + " / remote: " + modelProperty);
                return true;
            } else {
                VwcLogger.debug(LOG_TAG, "different primary id's -> local: " + DeviceIdProvider.getDeviceId(context) + " / remote: " + modelProperty);
            }
        }
        return false;
    }

    public boolean isPrimaryDevice(Context context) {
        final boolean isPrimaryDevice = isPrimaryDeviceId(DeviceIdProvider.getDeviceId(context));
        return isPrimaryDevice;
    }

    public boolean verifyPrimaryDevice(Context context) {

        final boolean isOnline = AvaCarApp.getInstance().getDataStore().isAuthorized();

        // Offline, disabled, a missing remote ID and a matching ID all fall through to true; only
        // a case-insensitive mismatch returns false.
        if (isOnline && isPrimaryCheckEnabled()) {
            LabeledEntry modelProperty = BackendDataSync.fetchAccount("primary_device_id");

            if (modelProperty != null && modelProperty.getDescription() != null) {
                // The time is stamped before comparing, so both a match and a mismatch restart the
                // one-minute throttle.
                PreferenceStore.INSTANCE.setLong("primary_device_check_time", System.currentTimeMillis());
                if (!DeviceIdProvider.getDeviceId(context).equalsIgnoreCase(modelProperty.getDescription())) {

                    VwcLogger.debug(LOG_TAG, "different primary id's -> local: " + DeviceIdProvider.getDeviceId(context) + " / remote: " + modelProperty);

                    PreferenceStore.INSTANCE.setBoolean("primary_device_check_fail_status", true);

                    BackUpManager.getInstance().requestManualBackUp(null);
                    return false;
                } else {
                    VwcLogger.debug(LOG_TAG, "equal primary id's -> local: " + DeviceIdProvider.getDeviceId(context) + " / remote: " + modelProperty);
                }
            }
        }
        return true;
    }
}
