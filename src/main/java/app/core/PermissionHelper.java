/*
 * Static front for runtime permissions. Requests and checks go to PermissionManager with the name
 * and request code held in the Permission enum, and the storage and battery rules are chosen by
 * Build.VERSION.SDK_INT. Location requests go instead through an ActivityResultLauncher registered
 * on a ComponentActivity, and its result map becomes exactly one LocationPermissionCallback call.
 * The battery contract opens the system screen that asks to exempt this package from battery
 * optimization. runIfUnrestricted uses the same exemption check to decide whether background work
 * may run.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import de.daldazo.avacar.AvaCarApp;

import java.util.Map;

public class PermissionHelper {
    private static ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * Passes the permission's name and requestCode to PermissionManager with a null fifth
     * argument; description may be null.
     */
    public static void requestPermission(Activity activity, Permission permission, CharSequence description, PermissionCallback callback) {
        PermissionManager.getInstance().requestPermission(activity, permission.name, permission.requestCode, description, null, callback);
    }

    /**
     * The form most callers use; the same as requestStorage.
     */
    public static void requestPermission(Activity activity, Permission permission, PermissionCallback callback) {
        requestStorage(activity, permission, callback);
    }

    /**
     * On API 30 and above, a WRITE_EXTERNAL request is not sent and the callback, if any, is told
     * granted at once. Every other permission, and WRITE_EXTERNAL below API 30, goes to
     * PermissionManager with no description. Example: READ_CALENDAR on API 33 is requested
     * normally.
     */
    public static void requestStorage(Activity activity, Permission permission, PermissionCallback callback) {
        if (Permission.WRITE_EXTERNAL != permission || Build.VERSION.SDK_INT < 30) {
            PermissionHelper.requestPermission(activity, permission, null, callback);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    /**
     * Always false below API 31, where BLUETOOTH_CONNECT is not a runtime permission.
     */
    public static boolean needsBluetoothConnectPermission() {
        return Build.VERSION.SDK_INT >= 31 && !PermissionHelper.isGranted(Permission.BLUETOOTH_CONNECT);
    }

    public static void runIfUnrestricted(String tag, kotlin.jvm.functions.Function0<kotlin.Unit> runnable) {
        // The runnable is skipped only when all three hold: the app is in the background, it is
        // not exempt from battery optimization, and the device is on API 31 or above. In every
        // other case it runs on the calling thread.
        if (!AvaCarApp.getInstance().isInForeground() && !PermissionHelper.isIgnoringBatteryOptimizations(AvaCarApp.getInstance().getApplicationContext()).booleanValue() && Build.VERSION.SDK_INT >= 31) {
            VwcLogger.info(tag, "App not can start as BackgroundService without unrestricted use of battery");
        } else {
            runnable.invoke();
        }
    }
    public static ActivityResultContract<Integer, Long> ignoreBatteryOptimizationContract = new ActivityResultContract<Integer, Long>() {
        @Override
        public Intent createIntent(Context context, Integer input) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            String packageName = context.getPackageName();
            String str = "package:";
            // The settings screen reads the target app from a package: URI, built here from the
            // caller's own package name.
            String prepend = str.concat(packageName);
            intent.setData(Uri.parse(prepend));
            return intent;
        }

        @Override
        public Long parseResult(int resultCode, Intent bytes) {
            // Ignores the result code; the returned time says when the user came back, not whether
            // they agreed. Check isIgnoringBatteryOptimizations afterwards.
            return System.currentTimeMillis();
        }
    };
    /**
     * Returns a boxed Boolean that runIfUnrestricted unboxes.
     * PowerManager.isIgnoringBatteryOptimizations needs API 23.
     */
    public static Boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static Permission getStoragePermission() {
        // Pairs with requestStorage, which treats WRITE_EXTERNAL on API 30 and above as already
        // granted.
        if (Build.VERSION.SDK_INT >= 30) {
            return Permission.MANAGE_EXTERNAL;
        }
        return Permission.WRITE_EXTERNAL;
    }


    public static boolean hasStorageAccess() {
        // From API 30 the answer comes from Environment.isExternalStorageManager, not from
        // PermissionManager. Below that, it checks WRITE_EXTERNAL.
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        Permission permission = PermissionHelper.getStoragePermission();
        return PermissionHelper.isGranted(permission);
    }

    /**
     * Fine location wins over coarse, so when both are true only onFineLocationGranted runs. A
     * missing key counts as false, so an empty result map, such as one from a cancelled request,
     * ends in onLocationDenied.
     */
    private static void dispatchPermissionResult(LocationPermissionCallback callback, Map<String, Boolean> permissions) {
        Boolean fineLocationGranted = permissions.getOrDefault("android.permission.ACCESS_FINE_LOCATION", Boolean.FALSE);
        Boolean coarseLocationGranted = permissions.getOrDefault("android.permission.ACCESS_COARSE_LOCATION", Boolean.FALSE);
        if (fineLocationGranted != null && fineLocationGranted) {
            callback.onFineLocationGranted();
        } else if (coarseLocationGranted != null && coarseLocationGranted) {
            callback.onCoarseLocationGranted();
        } else {
            callback.onLocationDenied();
        }
    }
    /**
     * Must run before the activity is started, as registerForActivityResult requires. The launcher
     * is also kept in the static permissionLauncher, so a later registration replaces the earlier
     * one.
     */
    public static ActivityResultLauncher<String[]> registerPermissionLauncher(ComponentActivity activity, final LocationPermissionCallback callback) {
        new ActivityResultContracts.RequestMultiplePermissions();
        permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), results -> {
            PermissionHelper.dispatchPermissionResult(callback, results);
        });
        return permissionLauncher;
    }

    public static boolean isGranted(Permission permission) {
        // Asks PermissionManager by the permission's manifest name.
        return PermissionManager.getInstance().hasPermission(permission.name);
    }

    // Callers ask under these names as well.
    public static boolean hasPermission(Permission permission) {
        return isGranted(permission);
    }

    public static boolean isPermissionGranted(Permission permission) {
        return isGranted(permission);
    }

    public static void showPermissionDialog(Activity activity, Permission permission, String title, String message, boolean rationale) {
        PermissionManager.getInstance().showDialog(activity, permission, title, message, rationale);
    }

    public static void requestPermissionWithoutCallback(Activity activity, Permission permission) {
        // Goes through requestStorage, so WRITE_EXTERNAL on API 30 and above is skipped. With a
        // null callback, nothing is reported back.
        requestStorage(activity, permission, null);
    }

    /**
     * Each constant pairs a manifest permission string with the request code passed to
     * PermissionManager. The codes are not all distinct: WRITE_EXTERNAL and MANAGE_EXTERNAL share
     * 202, and READ_EXTERNAL and BLUETOOTH_SCAN share 209.
     */
    public enum Permission {
        LOCATION_FINE("android.permission.ACCESS_FINE_LOCATION", 200),
        LOCATION_COARSE("android.permission.ACCESS_COARSE_LOCATION", 201),
        WRITE_EXTERNAL("android.permission.WRITE_EXTERNAL_STORAGE", 202),
        WRITE_CALENDAR("android.permission.WRITE_CALENDAR", 203),
        READ_CALENDAR("android.permission.READ_CALENDAR", 207),
        CALL_PHONE("android.permission.CALL_PHONE", 204),
        CAMERA("android.permission.CAMERA", 205),
        READ_PHONE_STATE("android.permission.READ_PHONE_STATE", 206),
        READ_EXTERNAL("android.permission.READ_EXTERNAL_STORAGE", 209),
        LOCATION_BACKGROUND("android.permission.ACCESS_BACKGROUND_LOCATION", 208),
        MANAGE_EXTERNAL("android.permission.MANAGE_EXTERNAL_STORAGE", 202),
        BLUETOOTH_SCAN("android.permission.BLUETOOTH_SCAN", 209),
        BLUETOOTH_CONNECT("android.permission.BLUETOOTH_CONNECT", 210),
        SCHEDULE_EXACT_ALARM("android.permission.SCHEDULE_EXACT_ALARM", 211);
        private boolean grantedForTest = true;
        private String name;
        private int requestCode;

        private Permission(String name, int requestCode) {
            this.name = name;
            this.requestCode = requestCode;
        }

        public String getPermissionName() {
            return name;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    /**
     * Exactly one of these methods is called per result, chosen by dispatchPermissionResult.
     */
    public interface LocationPermissionCallback {

        void onFineLocationGranted();

        void onLocationDenied();

        void onCoarseLocationGranted();
    }

}
