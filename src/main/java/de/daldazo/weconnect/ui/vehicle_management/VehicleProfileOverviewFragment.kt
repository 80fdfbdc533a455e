/*
 * Shows the vehicle profiles as a list, with the vehicle from
 * ActiveVehicleManager.ensureCurrentVehicle first, followed by the vehicles returned by the
 * notificationDao. A tap opens the detail screen for that vehicle. A long press on a vehicle that
 * ActiveVehicleManager reports as different switches the adapter into multi-select mode and shows
 * the DELETE menu action. Pressing that action asks for confirmation, deletes each selected
 * vehicle from the database, resets its TingelTourManager state and reloads the list. The list is
 * rebuilt in onViewCreated and again in each onResume, so changes made on other screens show up on
 * return.
 */
package de.daldazo.weconnect.ui.vehicle_management

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager
import app.core.ActiveVehicleManager
import app.core.DialogBuilder
import app.core.AlertHelper
import app.core.HomeFragment
import app.core.InformDialogHelper
import app.core.VwcLogger
import app.core.ProfileListAdapter
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.TingelTourManager
import app.core.VehicleOverviewDirections

/**
 * Acts as its own ProfileSelectionListener, so the adapter receives this fragment as its third
 * constructor argument in onViewCreated.
 */
class VehicleProfileOverviewFragment : HomeFragment(R.layout.fragment_vehicle_profile_overview), ProfileListAdapter.ProfileSelectionListener {

    /**
     * Both lateinit fields are assigned in onViewCreated, and any method touching them earlier,
     * including isActive, would throw UninitializedPropertyAccessException.
     */
    private lateinit var listView: ListView
    private lateinit var adapter: ProfileListAdapter

    /**
     * Index 0 is reserved for the current vehicle, so for two stored vehicles the adapter receives
     * three entries with the current one on top. Replacing the list also takes the adapter out of
     * multi-select mode.
     */
    fun loadProfiles() {
        val vehicles = AvaCarDatabase.getInstance().notificationDao.findAll().toMutableList()
        vehicles.add(0, ActiveVehicleManager.ensureCurrentVehicle())
        adapter.replaceVehicles(vehicles)

        // leave multi-select mode
        adapter.isMultiSelectEnabled = false
    }

    /**
     * Returns true only when it has something to undo: with multi-select on, it hides DELETE,
     * turns selection off and redraws the rows; otherwise it returns false and changes nothing.
     */
    override fun isActive(): Boolean =
        if (adapter.isMultiSelectEnabled) {
            MainMenuManager.MenuAction.DELETE.hide()
            adapter.isMultiSelectEnabled = false
            adapter.notifyDataSetChanged()
            true
        } else {
            false
        }

    override fun onResume() {
        super.onResume()
        loadProfiles()
        onTitleChanged("ManageProfileScreen")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (getView()?.findViewById<View>(ResourceIds.idVehicleProfileOverviewContainer) as LinearLayout).apply {
            clipToOutline = true
        }

        listView = getView()?.findViewById<View>(ResourceIds.idVehicleProfileOverviewListView) as ListView

        // The adapter must exist before loadProfiles runs, because loadProfiles writes into it.
        adapter = ProfileListAdapter(activity, R.layout.row_profile, this)
        listView.adapter = adapter
        listView.onItemClickListener = ItemClickListener()
        listView.onItemLongClickListener = ItemLongClickListener()
        loadProfiles()
    }

    private inner class ItemClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The position indexes the adapter's list, so position 0 is the current vehicle placed
            // there by loadProfiles.
            val vehicle = adapter.getItem(position)

            VwcLogger.debug(TAG, vehicle?.getDisplayName())

            val action =
                VehicleOverviewDirections.toVehicleDetail(vehicle!!.id)
            view.findNavController().navigate(action)
        }
    }

    private inner class ItemLongClickListener : AdapterView.OnItemLongClickListener {

        override fun onItemLongClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long,
        ): Boolean {
            val fragment = this@VehicleProfileOverviewFragment
            val adapter = adapter
            val vehicle = adapter.getItem(position)

            VwcLogger.debug(TAG, vehicle?.getDisplayName())

            // Only vehicles that ActiveVehicleManager reports as different can be selected; a long
            // press on any other vehicle just logs and leaves the selection untouched.
            if (ActiveVehicleManager.isDifferentVehicle(vehicle)) {

                MainMenuManager.MenuAction.DELETE.show()

                //add the current long pressed position to selected position
                adapter.selectedPositions.add(position)
                adapter.isMultiSelectEnabled = true
                adapter.notifyDataSetChanged()

                val deleteConfirmationHandler = { item: MenuItem ->
                    showDeleteConfirmation(
                        adapter,
                        fragment,
                        item,
                    )
                }
                // The listener is set again on every qualifying long press, and it captures the
                // adapter and this fragment so that a later menu tap acts on the selection at that
                // moment.
                MainMenuManager.MenuAction.DELETE.setClickListener(MenuItem.OnMenuItemClickListener(deleteConfirmationHandler))
            } else {
                VwcLogger.debug(TAG, "vehicle is not changed")
            }
            // Returning true on every path marks the long press as consumed, so Android does not
            // also deliver an item click.
            return true
        }

        private fun showDeleteConfirmation(
            adapter: ProfileListAdapter,
            fragment: VehicleProfileOverviewFragment,
            item: MenuItem,
        ): Boolean {
            var title: String? = null
            var message: String? = null
            // The title depends on the number of selected positions: one selection uses the
            // single-profile strings, two or more use the plural strings, and zero leaves the
            // title null.
            if (adapter.selectedPositions.size == 1) {  //single profile is selected
                title = fragment.resources.getString(R.string.delete_single_profile)
                message = fragment.resources.getString(R.string.delete_single_profile_text)
            } else if (adapter.selectedPositions.size > 1) { //multiple profiles are selected
                title = fragment.resources.getString(R.string.delete_profiles)
                message = fragment.resources.getString(R.string.delete_profiles_text)
            }

            // A null title means nothing is selected, so an error is shown instead of the
            // confirmation dialog.
            if (title == null) {
                //show no profile selected message
                AlertHelper.showErrorMessage(
                    fragment.activity,
                    R.string.delete_no_profiles_text,
                    R.string.delete_no_profiles,
                )
            } else {
                DialogBuilder(fragment.requireActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes) { dialog, _ ->
                        deleteProfiles(adapter, fragment, dialog)
                    }.setNegativeButton(R.string.no, null).show()
            }

            // Returning true reports the menu click as handled whether or not a dialog opened.
            return true
        }

        private fun deleteProfiles(
            adapter: ProfileListAdapter,
            fragment: VehicleProfileOverviewFragment,
            dialog: DialogInterface,
        ) {
            // The adapter's list is not replaced until loadProfiles runs after the loop, so each
            // stored position still points at the row the user selected.
            adapter.selectedPositions.forEach { position ->
                adapter.getItem(position)?.let { vehicle ->
                    // delete vehicle
                    AvaCarDatabase.getInstance().notificationDao.delete(vehicle)
                    // reset TT for the deleted vehicle
                    TingelTourManager.reset(vehicle.vin!!)

                    MainMenuManager.MenuAction.DELETE.hide()
                    // The inform dialog is shown once per deleted vehicle, each time the
                    // conditions of Feature.GUIDE_INFORM pass.
                    if (Feature.GUIDE_INFORM.checkConditions()) {
                        InformDialogHelper.showInform(fragment.activity as FragmentActivity, vehicle)
                    }
                }
            }
            //reload profiles
            fragment.loadProfiles()
        }
    }

    /**
     * Leaves this screen for the home screen whenever the current vehicle changes, passing -1 as
     * the vehicle id; view!! requires the fragment to have a view at that moment.
     */
    override fun onCurrentVehicleChanged() {
        val action =
            VehicleOverviewDirections.toHomescreen()
        action.setVehicleId(-1)
        view!!.findNavController().navigate(action)
    }

    companion object {
        /**
         * The simple class name serves as the log tag for every VwcLogger call in this class.
         */
        private val TAG = VehicleProfileOverviewFragment::class.java.simpleName
    }
}
