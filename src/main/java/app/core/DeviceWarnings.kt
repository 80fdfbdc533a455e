/*
 * Shows one-time informational dialogs on devices from two manufacturers, matched
 * case-insensitively against Build.MANUFACTURER. The first dialog appears only on API 26 and
 * above; the second appears on any API level. Each confirmation handler writes a boolean flag to
 * PreferenceStore under the same key that showWarnings reads. The second handler also opens a
 * battery optimization screen before storing its flag.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import de.daldazo.vwconnect.R

/**
 * Each warning keeps showing on later calls until its flag is stored in PreferenceStore.
 */
class DeviceWarnings {

    companion object WarningDialogs {

        private fun onSamsungConfirmed(di: DialogInterface, i: Int) {
            // The flag is stored only from the OK button, and the dialog arguments are ignored.
            PreferenceStore.setBoolean("SAMSUNG_OREO_WARNING", true)
        }

        private fun onHuaweiConfirmed(packageManager: PackageManager, context: Context, di: DialogInterface, i: Int) {
            val intent = Intent()
            intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
            // Prefers the platform battery optimization list. If no activity resolves that action,
            // the action is cleared and the intent targets a vendor system manager component
            // directly.
            val resolveInfo = intent.resolveActivity(packageManager)

            if (resolveInfo == null) {
                intent.action = null
                intent.setComponent(
                    ComponentName(
                        "com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"
                    )
                )
            }

            // If neither target exists, startActivity throws ActivityNotFoundException, so the
            // flag below is not stored and the warning appears again on the next call.
            ContextCompat.startActivity(context, intent, null)
            PreferenceStore.setBoolean("HUAWEI_PROTECTED_WARNING", true)
        }

        fun showWarnings(context: Context, packageManager: PackageManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.MANUFACTURER.equals(
                    "Samsung",
                    true
                ) && !PreferenceStore.getBooleanValue("SAMSUNG_OREO_WARNING", false)
            ) {
                val dialog = DialogBuilder(context).apply {
                    setTitle(R.string.information)
                    setMessage(R.string.samsung_bluetooth_warning)
                    // Because the dialog is not cancelable, closing it always goes through OK,
                    // which writes the flag.
                    setCancelable(false)
                    setPositiveButton(R.string.OK) { di, i -> onSamsungConfirmed(di, i) }
                }
                dialog.show()
            }


            if (Build.MANUFACTURER.equals(
                    "Huawei",
                    true
                ) && !PreferenceStore.getBooleanValue(
                    "HUAWEI_PROTECTED_WARNING",
                    false
                )
            ) {
                // Only the OK handler stores this flag, so closing the dialog any other way leaves
                // it to appear again.
                val dialog = DialogBuilder(context)
                dialog.setTitle(R.string.information)
                    .setMessage(R.string.huawei_device_warning)
                    .setPositiveButton(R.string.OK) { di, i -> onHuaweiConfirmed(packageManager, context, di, i) }
                dialog.show()
            }
        }
    }
}
