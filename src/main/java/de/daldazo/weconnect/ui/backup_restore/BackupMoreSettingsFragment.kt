/*
 * Settings screen with an auto-backup toggle and a delete-data row. Both rows are read back from
 * PreferenceStore on every resume and again after an erase reports a result. Confirming the delete
 * shows a progress dialog and starts BackUpManager.requestEraseAll. Its listener posts UI work
 * through runOnUiThread, and only after checking that the fragment is still added.
 */
package de.daldazo.weconnect.ui.backup_restore

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.DialogBuilder
import app.core.AlertHelper
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.BackUpManager
import app.core.BackUpManager.BackUpListener
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow
import de.daldazo.vwconnect.R

class BackupMoreSettingsFragment : HomeFragment() {

    /**
     * Null until the first erase starts. The success and failure callbacks ignore results while it
     * is null.
     */
    var progressDialog: DialogBuilder? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_more_backup_settings, null)
    }

    override fun onResume() {
        super.onResume()
        refreshSettingsRows()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toggle writes straight to the same preference key that refreshSettingsRows reads, so
        // the stored value and the switch stay in step across resumes.
        view.findViewById<LayoutViewSettingsRow>(ResourceIds.databackup_settings_backup_toggle).setOnCheckedChangedListener { isChecked ->
            PreferenceStore.setBoolean("settings_auto_backUp", isChecked)
        }
        view.findViewById<LayoutViewSettingsRow>(ResourceIds.databackup_settings_delete).setOnClickListener { showDeleteConfirmDialog() }
        view.findViewById<LayoutViewSettingsRow>(ResourceIds.databackup_settings_delete).setSeparatorVisibility(View.GONE)
    }

    /**
     * view!! relies on being called only after onViewCreated. The delete row is enabled only when
     * last_backup_time differs from the -1 default. For example, a missing key returns -1 and
     * leaves the row disabled.
     */
    private fun refreshSettingsRows() {
        // -1 means no backup has been made yet
        view!!.findViewById<LayoutViewSettingsRow>(ResourceIds.databackup_settings_delete).isEnabled = -1L != PreferenceStore.getLongWithDefault("last_backup_time", -1L)
        view!!.findViewById<LayoutViewSettingsRow>(ResourceIds.databackup_settings_backup_toggle).setChecked(PreferenceStore.getBooleanWithDefault("settings_auto_backUp", false))
    }

    private fun showDeleteConfirmDialog() {
        activity?.let {
            DialogBuilder(it)
                    .setMessage(R.string.databackup_delete_confirm_message)
                    .setPositiveButton(R.string.menu_delete_data, DialogInterface.OnClickListener { _, _ -> eraseAllData() })
                    .setNegativeButton(R.string.cancel, null)
                    .setTitle(R.string.settings_backup_title)
                    .setCancelable(false)
                    .show()
        }
    }

    private fun showProgressDialog() {
        VwcLogger.debug(TAG, "showProgressDialog")
        // Stored in the field so the listener callbacks can update and dismiss the same dialog
        // later.
        progressDialog = AlertHelper.createActivityLoadingDialog(activity, R.string.settings_backup_title, R.string.databackup_delete_data_progress_message, true)
        progressDialog!!.show()
    }

    private fun eraseAllData() {
        VwcLogger.verbose(TAG, "start Erase All")
        showProgressDialog()
        BackUpManager.getInstance().requestEraseAll(object : BackUpListener {
            override fun onBackUpTime(totalSize: Long) {
                //not use
            }

            override fun onProgress(progress: Float) {
                VwcLogger.verbose(TAG, "onProgress" + progress)
                // Once the fragment is detached, progress updates are dropped instead of touching
                // a dialog or activity that may be gone.
                if (!isAdded) {
                    return
                }
                // The float progress is truncated, so 42.9 is shown as 42.
                activity?.runOnUiThread { progressDialog?.setProgress(progress.toInt()) }
            }

            override fun onFailed(code: Int) {
                VwcLogger.verbose(TAG, "onFailure")
                // Nothing is shown when the fragment is detached or no progress dialog was
                // created.
                if (!isAdded || null == progressDialog) {
                    return
                }
                activity?.runOnUiThread {
                    // The view can be destroyed while the erase runs, so the rows are refreshed
                    // only if it still exists, then the failure dialog replaces the progress
                    // dialog.
                    if (view != null) refreshSettingsRows()
                    progressDialog?.dismiss()
                    showBackupFailedDialog()
                }
            }

            override fun onFinished(failure: Boolean) {
                //not use
            }

            override fun onStarted() {
                //not use
            }

            override fun onSuccess(code: Int) {
                VwcLogger.verbose(TAG, "onBackupSuccess")
                if (!isAdded || null == progressDialog) {
                    return
                }
                activity?.runOnUiThread {
                    // On success the rows are refreshed so the delete row reflects the current
                    // last_backup_time, and the dialog is dismissed with no further message.
                    if (view != null) refreshSettingsRows()
                    progressDialog?.dismiss()
                }
            }
        })
    }

    private fun showBackupFailedDialog() {
        activity?.let {
            DialogBuilder(it)
                    .setMessage(R.string.backup_failed_message_internet)
                    .setPositiveButton(R.string.OK, null)
                    .setTitle(R.string.settings_backup_title)
                    .setCancelable(false)
                    .show()
        }
    }

    companion object {
        private val TAG = BackupMoreSettingsFragment::class.java.simpleName
    }

}
