/*
 * Dialog-styled activity that runs on the way to CountryChoiceActivity. Each time it resumes it
 * checks fine location permission. If the permission is missing, it shows an informational dialog
 * once, and the dialog's OK button continues. If the permission is granted, it continues at once.
 * When it continues, it passes on the target it read from the launching intent in onCreate and
 * then closes itself.
 */
package de.daldazo.avacar.ui.firststart

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import app.core.BaseDialogActivity
import app.core.DialogBuilder
import app.core.PermissionHelper
import de.daldazo.vwconnect.R

/**
 * Special Activity that shows a location permission hint before [CountryChoiceActivity] is opened.
 * A dialog Activity is used, because it can appear without additional screen overlay.
 */
class GooglePermissionsDialogActivity : BaseDialogActivity() {

    /**
     * onCreate overwrites this with the intent extra, which may be null. A null value matches
     * neither target checked in openNextActivity.
     */
    private var continueTarget: String? = ""

    /**
     * onResume can run more than once. This flag keeps the hint dialog to at most one showing per
     * instance.
     */
    private var permissionDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        continueTarget = intent.getStringExtra("continue_to_activity")
        setContentView(R.layout.activity_google_permissions_dialog)
    }

    override fun onResume() {
        super.onResume()
        // The dialog only explains; pressing OK continues without requesting the permission.
        if (!PermissionHelper.isPermissionGranted(PermissionHelper.Permission.LOCATION_FINE)) {
            if (permissionDialogShown) return
            permissionDialogShown = true
            val dialogBuilder = DialogBuilder(this, null, R.style.WeConnectDialog_TransparentBackground)
            dialogBuilder.setTitle(R.string.activate_gps_general_purpose_title)
            dialogBuilder.setMessage(R.string.activate_gps_general_purpose_message)
            dialogBuilder.setPositiveButton(R.string.OK) { dialog: DialogInterface?, _: Int ->
                openNextActivity()
                dialog!!.dismiss()
            }
            // Outside touches and back cannot cancel the dialog, so OK is the only way forward.
            dialogBuilder.setCanceledOnTouchOutside(false)
            dialogBuilder.setCancelable(false)
            dialogBuilder.show()
        } else {
            openNextActivity()
        }
    }

    private fun openNextActivity() {
        val intent = Intent()
        intent.setClass(applicationContext, CountryChoiceActivity::class.java)

        // Only these two target values are forwarded; any other string is dropped.
        if ("continue_to_dongle" == continueTarget) {
            intent.putExtra("continue_to_activity", "continue_to_dongle")
        }
        if ("continue_to_login" == continueTarget) {
            intent.putExtra("continue_to_activity", "continue_to_login")
        }

        startActivity(intent)
        // Finishing removes this activity, so back from CountryChoiceActivity does not return
        // here.
        finish()
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the closing transition.
        overridePendingTransition(0, 0)
    }

    companion object {
    }
}
