package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

/**
 * Runtime permissions: asks the system for one permission, keeps the caller's callback by request
 * code and tells it the answer that the activity passes back in onRequestPermissionsResult.
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private final Map<Integer, PermissionCallback> pending = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    public boolean hasPermission(String permissionName) {
        return ContextCompat.checkSelfPermission(AvaCarApp.getInstance(), permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Granted permissions are answered at once. Otherwise a description, if any, is shown first
     * and the system dialog follows when it is confirmed.
     */
    public void requestPermission(Activity activity, String permissionName, int requestCode, CharSequence description,
                                  CharSequence title, PermissionCallback callback) {
        if (hasPermission(permissionName)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        if (callback != null) {
            pending.put(requestCode, callback);
        }
        if (description == null) {
            ActivityCompat.requestPermissions(activity, new String[]{permissionName}, requestCode);
        } else {
            DialogBuilder builder = new DialogBuilder(activity);
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(description);
            builder.setPositiveButton(R.string.OK, (dialog, which) ->
                    ActivityCompat.requestPermissions(activity, new String[]{permissionName}, requestCode));
            builder.show();
        }
    }

    /**
     * Explains a permission; with rationale the OK button asks the system for it.
     */
    public void showDialog(Activity activity, PermissionHelper.Permission permission, String title, String message, boolean rationale) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, (dialog, which) -> {
            if (rationale) {
                ActivityCompat.requestPermissions(activity, new String[]{permission.getPermissionName()}, permission.getRequestCode());
            }
        });
        builder.show();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
