/*
 * Renders the backup settings screen and runs a manual backup from it. Every piece of state (last
 * backup time, auto-backup flag, VIN presence, connection type, retry counts) is read fresh from
 * BackUpManager by updateBackupViews, which onResume and most callbacks call to redraw.
 * onViewCreated wires the listeners and, when auto backup is off, posts a reminder dialog. A
 * manual backup runs startBackup, then showProgressDialog, then startDataTransfer, whose listener
 * callbacks use the shared progressDialog field, so the dialog must be created before the transfer
 * starts. Callbacks check isAdded and switch to the UI thread before touching views.
 */
package de.daldazo.weconnect.ui.backup_restore

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import de.daldazo.avacar.AvaCarApp
import app.core.BackUpManager
import de.daldazo.avacar.backend_integration.backup_restore.BackupType
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.language.Language
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner
import de.daldazo.vwconnect.R
import app.core.DialogBuilder
import app.core.AlertHelper
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.SettingsBackupDirections
import app.core.NavActions
import androidx.navigation.fragment.NavHostFragment as NavigationHelper
import app.core.SpinnerHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BackupSettingsFragment : HomeFragment() {

    companion object {
        /**
         * Tag for the progress debug messages written from the manual backup listener.
         */
        private val logTag = BackupSettingsFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_backup_settings, container, false)
    }

    /**
     * When isCallFrmSelector is true, the enabled layout is drawn whatever the auto-backup flag
     * says. For example, with auto backup off, a spinner change calls this with true and still
     * shows the summary and details toggle. Default calls follow
     * BackUpManager.isAutoBackUpEnabled().
     */
    private fun updateBackupViews(isCallFrmSelector: Boolean = false) {
        val simpleDateFormat =
            SimpleDateFormat("dd.MM.yyyy | HH:mm ", Locale.getDefault())
        // Only a positive timestamp is formatted. Zero or a negative value clears the label, so a
        // stale time from an earlier render never stays on screen.
        val dateFromLong: Long = BackUpManager.getLastBackUpTime()

        if (dateFromLong > 0) {
            var dateAndTime = simpleDateFormat.format(Date(dateFromLong))

            // For German only, a unit string is appended after the time. The pattern ends with a
            // space, so the unit follows directly, as in "03.02.2024 | 14:05 " plus the unit.
            if (AvaCarApp.getChosenLanguage() == Language.German) {
                dateAndTime = dateAndTime + getString(R.string.pdf_trip_time_unit)
            }
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupLastImageText).setText(dateAndTime)
        } else {
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupLastImageText).setText("")
        }

        // Stays GONE in the disabled branch; in the enabled branch it follows hasVin, so the
        // privacy row separator matches the backup button's visibility.
        var separatorVisibility = View.GONE
        // Both the image and the header text are set in each branch, because views keep their last
        // state between renders.
        if (!isCallFrmSelector && !isBackupAvailable()) {
            //info when backup is disabled
            requireView().findViewById<ImageView>(R.id.backupImageView).setImageResource(R.drawable.backup_no)
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupInfoTextView).visibility = View.GONE
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupSummary).visibility = View.GONE
            requireView().findViewById<VWTypeFaceButton>(R.id.backupButtonView).visibility = View.GONE

            requireView().findViewById<FrameLayout>(R.id.seeMoreFrame).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.seeMoreContainerParent).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.seeMoreContainer).visibility = View.GONE

        } else {
            //info when backup is enabled
            requireView().findViewById<ImageView>(R.id.backupImageView).setImageResource(R.drawable.backup_yes)
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupInfoTextView).visibility = View.VISIBLE
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupSummary).visibility = View.VISIBLE
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupInfoTextView)
                .setText(getString(R.string.settings_backup_info))
            requireView().findViewById<VWTypeFaceTextView>(R.id.backupSummary)
                .setText(buildSummaryText())
            // The details container is collapsed on every render and the "more" icon is set, so
            // the container and the toggle icon always start out matching.
            requireView().findViewById<LinearLayout>(R.id.seeMoreContainer).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.seeMoreFrame).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.seeMoreImage)
                .setImageResource(R.drawable.miniicons_moreinfos)

            // Re-registered on every enabled render. setOnClickListener replaces the earlier
            // listener, so repeated renders don't stack toggles.
            requireView().findViewById<FrameLayout>(R.id.seeMoreFrame).setOnClickListener {
                if (requireView().findViewById<LinearLayout>(R.id.seeMoreContainer).visibility == View.GONE) {
                    requireView().findViewById<LinearLayout>(R.id.seeMoreContainer).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.seeMoreImage)
                        .setImageResource(R.drawable.miniicons_lessinfos)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.seeMoreContainer).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.seeMoreImage)
                        .setImageResource(R.drawable.miniicons_moreinfos)
                }
            }

            // One hasVin result drives three views: the details parent, the backup button and the
            // privacy separator. Without a VIN, a manual backup can't be started from this screen.
            val isVisible = BackUpManager.hasVin()
            requireView().findViewById<RelativeLayout>(R.id.seeMoreContainerParent).visibility =
                if (isVisible) View.VISIBLE else View.GONE

            requireView().findViewById<VWTypeFaceButton>(R.id.backupButtonView).visibility =
                if (isVisible) View.VISIBLE else View.GONE
            separatorVisibility = if (isVisible) View.VISIBLE else View.GONE
        }
        requireView().findViewById<LayoutViewSettingsRow>(R.id.lvSettingsRowPrivacy).setSeparatorVisibility(
            separatorVisibility
        )
    }

    override fun onResume() {
        super.onResume()
        updateBackupViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the status image only redraws from current BackUpManager state; it changes no
        // setting.
        requireView().findViewById<ImageView>(R.id.backupImageView).setOnClickListener {
            updateBackupViews()
        }

        val backupInfoLayoutViewSpinner =
            requireView().findViewById<LayoutViewSpinner>(R.id.backupIntervalLayoutView)
        backupInfoLayoutViewSpinner.getImageViewRight().setOnClickListener {
            AlertHelper.showMessage(
                activity,
                getString(R.string.data_transfer_info),
                getString(R.string.settings_information_headline)
            )
        }
        // Spinner positions are used later as indexes into ConnectionType.values(), so getLabels()
        // must list labels in the enum's declaration order.
        val spinner = SpinnerHelper.setupSpinner(
            activity,
            requireView().findViewById<View?>(R.id.backupIntervalLayoutView),
            R.drawable.backup_dropdown,
            getString(R.string.type_of_backup),
            BackUpManager.ConnectionType.getLabels().toList()
        )
        spinner.setSelection(BackUpManager.getConnectionType().ordinal)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parentView: AdapterView<*>) {
            }

            override fun onItemSelected(
                parentView: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The redraw with true happens before the new type is stored, and it forces the
                // enabled layout even when auto backup is off until the next default redraw.
                if (position != BackUpManager.getConnectionType().ordinal) {
                    updateBackupViews(true)
                }
                BackUpManager.getInstance()
                    .setConnectionType(BackUpManager.ConnectionType.values()[position])

            }
        }

        requireView().findViewById<VWTypeFaceButton>(R.id.backupButtonView).setOnClickListener {
            startBackup()
        }

        val dataTransferSettingsRow =
            requireView().findViewById<LayoutViewSettingsRow>(R.id.data_tranfer_settings)
        dataTransferSettingsRow.setOnClickListener {
            // Opens the detailed data-transfer settings through the generated navigation
            // direction.
            NavigationHelper.findNavController(this)
                .navigate(SettingsBackupDirections.moreSettingsBackup())
        }


        requireView().findViewById<LayoutViewSettingsRow>(R.id.lvSettingsRowPrivacy)
            .setOnClickListener {
                openPrivacyPolicy()
            }

        // Checked on each onViewCreated run, so recreating the view, for example when returning on
        // the back stack, can show the reminder again while auto backup stays off.
        if (!BackUpManager.isAutoBackUpEnabled())
            scheduleReminderDialog()
    }

    private fun scheduleReminderDialog() {

        // The no-argument Handler binds to the looper of the calling thread, here the main thread.
        // The 1 ms delay runs the dialog after view setup has finished, and the isAdded check
        // skips it if the fragment was removed in between.
        Handler().postDelayed({
            if (!isAdded) return@postDelayed
            val builder = DialogBuilder(requireActivity(), false, true)
                .setMessage(R.string.databackup_reminder_dialog_message)
                .setPositiveButton(R.string.databackup_action_backup) { _, _ ->
                    BackUpManager.getInstance().setAutoBackUpEnabled(true)
                    // The auto-backup flag is turned on before the backup request. The redraw runs
                    // only while the fragment is attached, because requireView would throw
                    // otherwise.
                    BackUpManager.getInstance().requestBackUp()
                    if (isAdded)
                    updateBackupViews()
                } // start backup
                .setNegativeButton(R.string.vw_lawfull_datenschutzbedingung) { _, _ ->
                    openPrivacyPolicy()// open privacy
                }
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(false)
                .setTitle(R.string.databackup_reminder_dialog_title)
            // Checked a second time after building, because getting the activity and building the
            // dialog happen inside the same delayed block.
            if (isAdded)
                builder.show()
        }, 1)
    }


    /**
     * The order is required: the listener callbacks read the lateinit progressDialog, and reaching
     * them before it is assigned would throw UninitializedPropertyAccessException.
     */
    private fun startBackup() {
        showProgressDialog()
        startDataTransfer()
    }

    /**
     * Reassigned on each manual backup, including a retry from the failure dialog, so callbacks
     * always close the most recently shown dialog.
     */
    lateinit var progressDialog: DialogBuilder

    private fun showProgressDialog() {
        progressDialog = AlertHelper.createLoadingDialog(
            activity,
            R.string.settings_backup_title,
            R.string.backed_data_transfer,
            true
        )
        // Both buttons call cancelManualRequest; only their labels differ.
        progressDialog.setPositiveButton(resources.getString(R.string.hide)) { _, _ ->
            BackUpManager.getInstance().cancelManualRequest()
        }
        progressDialog.setNegativeButton(resources.getString(R.string.cancel)) { _, _ ->
            BackUpManager.getInstance().cancelManualRequest()
        }
        progressDialog.show()
    }


    private fun startDataTransfer() {
        // Callbacks may arrive off the main thread, so UI work goes through runOnUiThread after
        // the isAdded check.
        BackUpManager.getInstance().triggerManualBackUp(object : BackUpManager.BackUpListener {
            override fun onSuccess(countItems: Int) {
                if (!isAdded) {
                    return
                }
                // The isAdded check just above makes activity non-null at that moment.
                activity!!.runOnUiThread {
                    progressDialog.dismiss()
                    showSuccessDialog()
                    updateBackupViews()
                }
                // Runs in the callback's own thread, outside the UI block, so the pending flag can
                // be cleared before the dialog is dismissed. When the fragment isn't added, the
                // early return skips clearing it here.
                BackUpManager.getInstance().setManualRequestPending(false)
            }

            override fun onProgress(progress: Float) {
                if (!isAdded) {
                    return
                }
                activity!!.runOnUiThread {
                    // The float progress is truncated toward zero, so 42.9 becomes 42 in both the
                    // log and the dialog.
                    val p = progress.toInt()
                    VwcLogger.debug(
                        logTag,
                        "Progress : $p"
                    )
                    progressDialog.setProgress(p)
                }
            }

            override fun onFinished(isConnected: Boolean) {
            }

            override fun onStarted() {
                if (!isAdded) {
                    return
                }
            }

            override fun onFailed(cause: Int) {
                if (!isAdded) {
                    return
                }
                activity!!.runOnUiThread {
                    progressDialog.dismiss()
                    // The failure dialog appears only when cause is not 1; the progress dialog is
                    // dismissed and the views refreshed in every case.
                    if (cause != 1) {
                        showTransferFailedDialog(cause)
                    }
                    updateBackupViews()
                }
                // Cleared the same way as in onSuccess: outside the UI block, and skipped when the
                // fragment is detached.
                BackUpManager.getInstance().setManualRequestPending(false)
            }

            override fun onBackUpTime(totalSize: Long) {
            }
        })
    }

    private fun showSuccessDialog() {
        if (isAdded) {
            AlertHelper.showMessage(
                activity,
                getString(R.string.all_data_transferred_success),
                getString(R.string.data_transfer)
            )
        }
    }

    /**
     * For cause 3, the dialog shows the login-required text and its positive button navigates to
     * the overview with login requested. For any other cause, the positive button calls
     * startBackup again, which opens a new progress dialog.
     */
    private fun showTransferFailedDialog(cause: Int) {
        val dialogBuilder = DialogBuilder(
            requireActivity()
        )
        dialogBuilder.setTitle(getString(R.string.data_transfer_failed))
        dialogBuilder.setCancelable(false)

        val positiveLabel: String
        val action: DialogInterface.OnClickListener
        if (cause == 3) {
            dialogBuilder.setMessage(getString(R.string.vw_lawfull_login_required))
            positiveLabel = getString(R.string.vw_id_register)
            action = DialogInterface.OnClickListener { _, _ ->
                handleNavigateUp()
                // The action object gets setPerformLogin(true) before navigate, so the destination
                // receives the flag as a navigation argument.
                val isFirstTime = NavActions.moreOverview()
                isFirstTime.setPerformLogin(true)
                NavigationHelper.findNavController(this).navigate(isFirstTime)
            }
        } else {
            dialogBuilder.setMessage(getString(R.string.all_data_transferred_failed))
            positiveLabel = getString(R.string.repeat)
            action = DialogInterface.OnClickListener { _, _ ->
                startBackup()
            }
        }
        dialogBuilder.setPositiveButton(positiveLabel, action)

        val negativeLabel: String = getString(R.string.cancel)
        // A null listener means Cancel only closes the dialog and starts nothing.
        dialogBuilder.setNegativeButton(negativeLabel, null)

        dialogBuilder.show()
    }

    /**
     * "Available" here means only that automatic backup is enabled; VIN presence is checked
     * separately in updateBackupViews.
     */
    private fun isBackupAvailable(): Boolean {
        return BackUpManager.isAutoBackUpEnabled()
    }

    /**
     * Called from the reminder dialog's button as well, which can fire after detachment; getString
     * and findNavController need an attached fragment.
     */
    private fun openPrivacyPolicy() {
        if (!isAdded) {
            return
        }
        val legalText = LegalText.PRIVACY
        val url = legalText.urlParameter
        val title = getString(legalText.titleResId)
        NavigationHelper.findNavController(this).navigate(
            SettingsBackupDirections.moreLegal(
                url,
                title,
                legalText
            )
        )
    }

    /**
     * getRetryIntervals is indexed by BackupType ordinal. Each non-zero entry adds a "label: count
     * \n" line in a fixed order, and if every entry is zero the result is an empty string.
     */
    fun buildSummaryText(): String {
        var summaryText = ""
        val list = BackUpManager.getInstance().getRetryIntervals()
        if (list[BackupType.TRIP.ordinal] != 0) {
            summaryText += "${getString(R.string.title_section_Fahrten)}: ${list[BackupType.TRIP.ordinal]} \n"
        }
        if (list[BackupType.FUEL_STOP.ordinal] != 0) {
            summaryText += "${getString(R.string.datatransfer_title_fuelStops)}: ${list[BackupType.FUEL_STOP.ordinal]} \n"
        }
        if (list[BackupType.CHALLENGE.ordinal] != 0) {
            summaryText += "${getString(R.string.notification_settings_challenge)}: ${list[BackupType.CHALLENGE.ordinal]} \n"
        }

        // Tire counts are merged into one line. With TIRE=2 and NEW_TIRE=3 the line is the tires
        // label with 5. With TIRE=0 and NEW_TIRE=3 it is the new-tires label with 3.
        if (list[BackupType.TIRE.ordinal] + list[BackupType.NEW_TIRE.ordinal] != 0) {
            val nameLabel =
                if (list[BackupType.TIRE.ordinal] > 0) getString(R.string.title_tires) else getString(
                    R.string.title_new_tires
                )
            summaryText += "${nameLabel}: ${if (list[BackupType.TIRE.ordinal] > 0) (list[BackupType.TIRE.ordinal] + list[BackupType.NEW_TIRE.ordinal]) else list[BackupType.NEW_TIRE.ordinal]} \n"
        }
        if (list[BackupType.SETTING.ordinal] != 0) {
            summaryText += "${getString(R.string.settings_title)}: ${list[BackupType.SETTING.ordinal]} \n"
        }
        // The three vehicle-related entries share one line showing their largest value, not their
        // sum. For example, 1, 4 and 2 give "vehicle details: 4".
        val maxValue = maxOf(
            list[BackupType.VEHICLE.ordinal],
            list[BackupType.VEHICLE_IMG.ordinal],
            list[BackupType.SERVICE_PARTNER.ordinal]
        )
        if (maxValue != 0) {
            summaryText += "${getString(R.string.carport_vehicle_details)}: $maxValue \n"
        }

        if (list[BackupType.SCORE.ordinal] != 0) {
            summaryText += "${getString(R.string.scores)}: ${list[BackupType.SCORE.ordinal]} \n"
        }
        if (list[BackupType.PARKING.ordinal] != 0) {
            summaryText += "${getString(R.string.title_section_Parkplatz)}: ${list[BackupType.PARKING.ordinal]} \n"
        }
        if (list[BackupType.SERVICE_APPOINTMENT.ordinal] != 0) {
            summaryText += "${getString(R.string.appointment_notification_title)}: ${list[BackupType.SERVICE_APPOINTMENT.ordinal]} \n"
        }
        if (list[BackupType.WARNING_LIGHTS.ordinal] != 0) {
            summaryText += "${getString(R.string.warning_lights)}: ${list[BackupType.WARNING_LIGHTS.ordinal]} \n"
        }
        if (list[BackupType.PRO_VALUE.ordinal] != 0) {
            summaryText += "${getString(R.string.provalues_backup_name)}: ${list[BackupType.PRO_VALUE.ordinal]} \n"
        }
        return summaryText
    }
}
