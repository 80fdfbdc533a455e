/*
 * Shows the dongle's stored identity strings and the update state from UpdateManager, with an
 * update button only when that state is not UP_TO_DATE. Between resume and pause the fragment is
 * registered as an UpdateManager listener. Every redraw rereads the state and goes through
 * ViewTransitions.runOnMainThread. Pressing the button calls UpdateManager.doUpdate: true redraws
 * the screen, and false shows the "later" dialog from the MappingTableUpdateDialogs built in
 * onResume.
 */
package de.daldazo.weconnect.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.core.HomeFragment
import app.core.MappingTableUpdateDialogs
import app.core.UpdateManager
import app.core.PreferenceStore
import app.core.ViewTransitions
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class DongleUpdateFragment : HomeFragment(), UpdateManager.UpdateListener {

    /**
     * Rebuilt from the current activity on every resume; onUpdateButtonClick relies on onResume
     * having set it first.
     */
    private lateinit var mappingUpdateStatusListener: MappingTableUpdateDialogs

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dongle_update, group, false)
    }

    override fun onResume() {
        super.onResume()

        // Draws once from the current state before listening, so the screen is correct even if no
        // callback arrives.
        refreshView()

        mappingUpdateStatusListener = MappingTableUpdateDialogs(activity!!)

        // Paired with removeListener in onPause, so callbacks only trigger redraws while the
        // fragment is resumed.
        UpdateManager.addListener(this)
    }

    override fun onPause() {
        super.onPause()

        UpdateManager.removeListener(this)
    }

    private fun refreshView() {
        // Every redraw, from a resume or a listener callback, goes through
        // ViewTransitions.runOnMainThread and never touches the views directly.
        ViewTransitions.runOnMainThread { populateUpdateInfo(this) }
    }

    private fun onUpdateButtonClick(fragment: DongleUpdateFragment, view: View) {
        // The boolean from doUpdate picks the branch: true redraws to show the new state, and
        // false defers to the later dialog.
        if (UpdateManager.doUpdate()) {
            fragment.refreshView()
        } else {
            fragment.mappingUpdateStatusListener.showLaterDialog()
        }
    }

    private fun populateUpdateInfo(fragment: DongleUpdateFragment) {
        // Read once, so every view set in this pass reflects the same state.
        val rt = UpdateManager.getState()
        val root = fragment.requireView()

        // The three identity fields are filled the same way in both branches.
        root.findViewById<VWTypeFaceTextView>(R.id.dongle_device_id).text = PreferenceStore.getString("settings_dongle_db")
        root.findViewById<VWTypeFaceTextView>(R.id.dongle_update_serial_id).text = PreferenceStore.getString("settings_dongle_serial")
        root.findViewById<VWTypeFaceTextView>(R.id.dongle_update_sw_id).text = PreferenceStore.getString("settings_dongle_sw_version")
        // Only UP_TO_DATE hides the button; every other state value shows it.
        if (rt == UpdateManager.UpdateState.UP_TO_DATE) {
            root.findViewById<ImageView>(R.id.dongle_status_icon).setImageResource(R.drawable.dataplug_update_yes)
            root.findViewById<VWTypeFaceTextView>(R.id.dongle_update_status).setText(R.string.mapping_table_update_manuel_not_needed)
            root.findViewById<VWTypeFaceButton>(R.id.dongle_update_button).visibility = View.GONE
            root.findViewById<RelativeLayout>(R.id.dongle_update_button_background).visibility = View.GONE
            // The dummy view is hidden and shown together with the button and its background.
            root.findViewById<View>(R.id.dummy).visibility = View.GONE
        } else {
            root.findViewById<ImageView>(R.id.dongle_status_icon).setImageResource(R.drawable.dataplug_update_no)
            root.findViewById<VWTypeFaceTextView>(R.id.dongle_update_status).setText(R.string.mapping_table_update_manuel_needed)
            root.findViewById<VWTypeFaceButton>(R.id.dongle_update_button).visibility = View.VISIBLE
            root.findViewById<RelativeLayout>(R.id.dongle_update_button_background).visibility = View.VISIBLE
            root.findViewById<View>(R.id.dummy).visibility = View.VISIBLE
            // On every redraw in this branch the button is enabled again and gets a new click
            // listener.
            root.findViewById<VWTypeFaceButton>(R.id.dongle_update_button).isEnabled = true
            root.findViewById<VWTypeFaceButton>(R.id.dongle_update_button).setOnClickListener { v -> this.onUpdateButtonClick(fragment, v) }
        }
    }


    /**
     * Every callback just redraws from UpdateManager.getState(). The progress value and the
     * connection flag are not used.
     */
    override fun onProgress(f: Float) { refreshView() }
    override fun onFailed() { refreshView() }
    override fun onConnectionInProgress() { refreshView() }
    override fun onUpToDate() { refreshView() }
    override fun onNewVersionAvailable(ignoreConnection: Boolean) { refreshView() }

}
