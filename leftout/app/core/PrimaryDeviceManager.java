/*
 * Compares this device's id with the "primary_device_id" value in the cloud settings and records a
 * failure when they differ. checkPrimaryDeviceAsync checks login, the enable flag, connectivity
 * and the one-minute throttle before running verifyPrimaryDevice on a new thread.
 * verifyPrimaryDevice stamps the check time; on a mismatch it also sets the fail flag and requests
 * a manual backup. isPrimaryDeviceMatch does the same comparison without side effects, and
 * storeCurrentDeviceId writes the local id as the remote primary.
 */
package app.core;

import android.content.Context;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.LabeledEntry;
import de.daldazo.avacar.settings.PreferenceStore;

public class PrimaryDeviceManager {
    private static final String TAG = "p0yq0MoAzR";
    private static PrimaryDeviceManager instance;

    private PrimaryDeviceManager() {
    }

    private static boolean isPrimaryDeviceCheckEnabled() {
        // Defaults to true, so the check stays active until the preference is explicitly set to
        // false.
        return PreferenceStore.INSTANCE.getBooleanOrDefault("enable_primary_device_check", true);
    }

    public static PrimaryDeviceManager getInstance() {
        if (instance == null) {
            instance = new PrimaryDeviceManager();
        }
        return instance;
    }

    // Updates an existing entry, otherwise inserts a new one
    private static boolean saveDeviceId(String deviceId) {
        LabeledEntry settingValue = CloudSync.fetchSetting("primary_device_id");
        // A missing entry, or one with a null description, goes through saveSettingByKey, whose
        // numeric result counts as success only when it is above zero.
        if (settingValue == null || settingValue.getDescription() == null) {
            return CloudSync.saveSettingByKey("primary_device_id", deviceId) > 0;
        } else {
            return CloudSync.saveSetting("primary_device_id", deviceId);
        }
    }

    public void checkPrimaryDeviceAsync(final Context context) {
        // The conditions short-circuit left to right, so no connectivity or timestamp lookup
        // happens when logged out, and the thread's boolean result is discarded.
        if (AvaCarApp.getInstance().getServiceManager().isLoggedIn() && isPrimaryDeviceCheckEnabled() && NetworkUtils.isConnected(AvaCarApp.getInstance().getApplicationContext()) && isCheckDue()) {
            new Thread(new Runnable() {
                public void run() {
                    PrimaryDeviceManager.this.verifyPrimaryDevice(context);
                }
            }).start();
        }
    }

    // The check runs at most once per minute
    public boolean isCheckDue() {
        // Example: with a stored time of 1,000,000 ms the check is due only once the clock passes
        // 1,060,000; with no stored time the default 0 makes it due at once.
        return System.currentTimeMillis() > PreferenceStore.INSTANCE.getLong("primary_device_check_time", 0) + 60000;
    }

    /**
     * Returns true whenever the check cannot be made (logged out, disabled, no remote id); only a
     * confirmed mismatch yields false.
     */
    public boolean verifyPrimaryDevice(Context context) {
        if (!AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
            return true;
        }
        if (!isPrimaryDeviceCheckEnabled()) {
            return true;
        }
        LabeledEntry labeledEntry = CloudSync.fetchSetting("primary_device_id");
        if (labeledEntry == null || labeledEntry.getDescription() == null) {
            return true;
        }
        // The timestamp is written only after a remote id was found, so with no remote id
        // isCheckDue stays true and the next call fetches again.
        PreferenceStore.INSTANCE.setLong("primary_device_check_time", System.currentTimeMillis());
        if (AppVersionUtil.getDeviceId(context).equalsIgnoreCase(labeledEntry.getDescription())) {
            AppLog.error(TAG, "equal primary id's -> local: " + AppVersionUtil.getDeviceId(context) + " / remote: " + labeledEntry);
            return true;
        }
        AppLog.error(TAG, "different primary id's -> local: " + AppVersionUtil.getDeviceId(context) + " / remote: " + labeledEntry);
        PreferenceStore.INSTANCE.setFlag("primary_device_check_fail_status", true);
        BackUpManager.getInstance().requestManualBackUp(null);
        return false;
    }

    /**
     * Unlike verifyPrimaryDevice, a missing remote id counts as no match, login is not checked,
     * and neither the timestamp nor the fail flag is touched.
     */
    boolean isPrimaryDeviceMatch(Context context) {
        if (!isPrimaryDeviceCheckEnabled()) {
            return true;
        }
        LabeledEntry labeledEntry = CloudSync.fetchSetting("primary_device_id");
        if (labeledEntry == null || labeledEntry.getDescription() == null) {
            return false;
        }
        if (AppVersionUtil.getDeviceId(context).equalsIgnoreCase(labeledEntry.getDescription())) {
            AppLog.error(TAG, "equal primary id's -> local: " + AppVersionUtil.getDeviceId(context) + " / remote: " + labeledEntry);
            return true;
        }
        AppLog.error(TAG, "different primary id's -> local: " + AppVersionUtil.getDeviceId(context) + " / remote: " + labeledEntry);
        return false;
    }

    public boolean storeCurrentDeviceId(Context context) {
        return saveDeviceId(AppVersionUtil.getDeviceId(context));
    }
}
