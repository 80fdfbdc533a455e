/*
 * Restarts MainActivity when ActiveVehicleManager reports an active-profile change, and stores the
 * current VIN under "last_vin". A change with state true runs scheduleRestart on the UI thread.
 * That shows a progress dialog, then 3000 ms later, on a java.util.Timer thread, finishes the
 * activity and launches a fresh MainActivity in a cleared task. A vehicle change only shows a
 * notice when DataObjectConverter.isRestartRequired returns true.
 */
package app.core

import android.content.ContextWrapper
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity
import java.util.Timer
import java.util.TimerTask

class ProfileChangeRestarter(val activity: MainActivity?) : ContextWrapper(activity), ActiveVehicleManager.VehicleListener, ActiveVehicleManager.StatusListener {

    /**
     * Set when a restart is scheduled; the task resets it to null after launching the new
     * activity.
     */
    var restartTimer: Timer? = null

    override fun onActiveChanged(state: Boolean) {
        VwcLogger.debug(activity!!.logTag, "onVehicleProfileChanged, will deregister current listeners as the app will be restarted")
        if(state) {
            activity.runOnUiThread {
                scheduleRestart()
            }
        } else {
            // With state false no restart is scheduled, but the VIN is still saved.
            PreferenceStore.setString("last_vin", ActiveVehicleManager.ensureCurrentVehicle().vin)
        }
    }

    private fun scheduleRestart() {
        activity!!.runOnUiThread {
            // The partner check runs first, so a disallowed activity gets neither the dialog nor
            // the saved VIN.
            if (!PartnerLimits.isActivityAllowed(activity, true)) {
                return@runOnUiThread
            }
            // Do not restart if destroyed or finishing
            if(activity.isDestroyed || activity.isFinishing) {
                return@runOnUiThread
            }
            synchronized(this) {
                VwcLogger.debug(activity.logTag, "Restart activity with the new profile")
                val progressDialog = AlertHelper.createProgressDialogWithTitle(activity, -1, R.string.profile_change_message, -1)
                progressDialog.show()

                PreferenceStore.setString("last_vin", ActiveVehicleManager.ensureCurrentVehicle().vin)

                restartTimer = Timer("RestartMainActivity")
                restartTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        val intent = Intent(activity, MainActivity::class.java)
                        // CLEAR_TASK combined with NEW_TASK drops the existing task, so the
                        // relaunched MainActivity starts alone.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        progressDialog.dismiss()
                        activity.finish()
                        startActivity(intent)

                        restartTimer = null
                    }
                }, 3000)
            }
        }
    }

    override fun onVehicleChanged(vehicle: Vehicle) {
        if(DataObjectConverter.isRestartRequired()) {
            showNotice()
        }
    }
    fun showNotice() {
        AlertHelper.postBluetoothDisabledDialog(activity as FragmentActivity)
    }
    override fun onVehicleRefresh() {}

}
