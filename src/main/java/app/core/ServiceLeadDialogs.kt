/*
 * Shows the automatic service lead dialogs and confirms leads that were already sent.
 * showServiceLeadDialogs first offers the opt-in prompt and then looks for a vehicle whose
 * data-removed notice is due. That search checks the current vehicle first and then the stored
 * vehicles, and it stops at the first dialog shown. sendPendingServiceLeads goes through every
 * stored vehicle's leads. For each contacted lead it posts a confirmation dialog to the main
 * thread, deletes the lead and clears two preference keys. The button handlers pass the user's
 * choice on to AutomaticServiceLeadManager.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.settings.AutomaticServiceLeadManager
import de.daldazo.vwconnect.R

class ServiceLeadDialogs {
    companion object {
        private val LOG_TAG = ServiceLeadDialogs::class.java.simpleName
        val tag: String
            get() = LOG_TAG

        /**
         * Only moves the prompt's timeout forward, so the prompt can come back later, unlike
         * Continue, which stops it.
         */
        private fun onLaterClicked(di: DialogInterface, i: Int) {
            AutomaticServiceLeadManager.advanceShowTimeout()
        }

        private fun onDeleteActivationConfirmed(activity: Activity, cx: Vehicle, di: DialogInterface, i: Int) {
            AutomaticServiceLeadManager.openSettings(activity, cx)
        }

        private fun onContinueClicked(activity: Activity, di: DialogInterface, i: Int) {
            // Stops the prompt before settings open, so it is not offered again whatever the user
            // does there.
            AutomaticServiceLeadManager.stopShowing()
            AutomaticServiceLeadManager.openSettingsWithoutVin(activity)
        }

        fun showAutomaticServiceLeadDialog(activity: Activity) {
            if (!AutomaticServiceLeadManager.shouldShowPrompt())
                return

            DialogBuilder(activity)
                .setTitle(R.string.settings_automatic_service_lead_title)
                .setMessage(R.string.automatic_service_lead_dialog_summary)
                .setCancelable(true)
                .setPositiveButton(R.string.freemium_continue) { di, i -> onContinueClicked(activity, di, i) }
                .setNegativeButton(R.string.action_later) { di, i -> onLaterClicked(di, i) }
                .show()
        }

        /**
         * The current vehicle comes first, and the stored vehicles are scanned only if it needed
         * no dialog. The loop breaks after the first dialog, so each call shows at most one
         * data-removed dialog.
         */
        fun showDeleteActivationDialogs(activity: Activity) {
            if (!showDeleteActivationDialog(ActiveVehicleManager.ensureCurrentVehicle(), activity)) {
                for (v in AvaCarDatabase.getInstance().notificationDao.findAll()) {
                    if (showDeleteActivationDialog(v, activity)) {
                        break
                    }
                }
            }


        }

        /**
         * Returns true only when a dialog was actually shown, which is how the caller knows to
         * stop scanning. The feature conditions and the per-vehicle check must both pass.
         */
        private fun showDeleteActivationDialog(cx: Vehicle, activity: Activity): Boolean =
            if (Feature.SLI.checkConditions() && AutomaticServiceLeadManager.shouldShowDataRemoved(cx)) {
                DialogBuilder(activity)
                    .setThemeRes(R.string.no_thanks)
                    .setTitle(R.string.settings_automatic_service_lead_title)
                    .setMessage(R.string.automatic_service_lead_delete_activation_criteria)
                    .setPositiveButton(R.string.settings_title) { di, i ->
                        onDeleteActivationConfirmed(activity, cx, di, i)
                    }.setCancelable(true)
                    .show()
                true
            } else
                false

        @JvmStatic
        fun showServiceLeadDialogs(activity: Activity) {
            // The prompt and the data-removed dialog are independent, so one call can show both.
            showAutomaticServiceLeadDialog(activity)
            showDeleteActivationDialogs(activity)
        }

        // Shows a confirmation for every successfully sent service lead and removes it afterwards
        @JvmStatic
        fun sendPendingServiceLeads(context: Context) {
            VwcLogger.debug(tag, "showServiceLeadSentDialog")
            for (vehicle in AvaCarDatabase.getInstance().notificationDao.findAll()) {
                val automaticServiceLeads = AvaCarDatabase.getInstance().languageDao.loadLeads(vehicle)
                for (lead in automaticServiceLeads) {
                    val type = lead.name
                    val vehicleId = lead.vehicleId
                    // A lead is confirmed only if it was contacted, has a non-empty name and has a
                    // vehicle id other than -1.
                    if (lead.isContacted && !TextUtils.isEmpty(type) && vehicleId != -1L) {
                        // Only the dialog is built on the main thread. The deletion below runs at
                        // once on the calling thread, so the lead is usually gone before its
                        // dialog appears.
                        ViewTransitions.runOnMainThread {
                            val builder = DialogBuilder(context)
                            val serviceName = context.getString(
                                if ("Service" == type) R.string.service_inspection else R.string.service_oil
                            )
                            val leadVehicle = AvaCarDatabase.getInstance().notificationDao.findById(vehicleId)
                            builder.setTitle("$serviceName ${leadVehicle?.name}")
                            val message = String.format(
                                context.resources.getString(R.string.popup_auto_service_lead_success),
                                serviceName
                            )
                            builder.setMessage(message)
                            builder.setCancelable(false)
                            builder.setPositiveButton(R.string.OK, null)
                            builder.show()
                        }
                        // Deleting the lead after queuing its dialog means each lead is confirmed
                        // only once.
                        AvaCarDatabase.getInstance().languageDao.delete(lead)
                        PreferenceStore.setString("autoSp_failure", "")
                        PreferenceStore.setString("autoSp_success_type", "")
                    }
                }
            }
        }
    }
}
