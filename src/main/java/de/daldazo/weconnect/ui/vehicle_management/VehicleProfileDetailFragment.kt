/*
 * Shows one stored vehicle's photo, name and licence plate, and lets the user turn its services
 * off or on or delete its profile. onViewCreated reads the vehicle id from the navigation
 * arguments, loads the vehicle and then wires the views in bindVehicleViews. The vehicle field it
 * fills is what the switch handler, both dialogs and deletion read afterwards. Turning services
 * off, whether by the switch or by the deactivate button's dialog, stores Long.MIN_VALUE under the
 * vehicle's timestamp key, clears isServicesActivated, saves the vehicle and refreshes the active
 * vehicle.
 */
package de.daldazo.weconnect.ui.vehicle_management

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

import app.core.ActiveVehicleManager
import de.daldazo.avacar.settings.AutomaticServiceLeadManager
import app.core.BitmapUtils
import app.core.DialogBuilder
import app.core.HomeFragment
import androidx.navigation.NavArgsLazy as LazyArgs
import androidx.navigation.Navigation
import app.core.PreferenceStore
import app.core.VehicleDeleter
import app.core.VehicleProfileDetailArgs

/**
 * Displays information with vehicle details
 */
public class VehicleProfileDetailFragment : HomeFragment(), CompoundButton.OnCheckedChangeListener {
    /**
     * The arguments are parsed lazily on first access, and a fragment without arguments throws
     * IllegalStateException here.
     */
    val viewModel: VehicleProfileDetailArgs by LazyArgs(VehicleProfileDetailArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }
    /**
     * Stays null when findById finds no vehicle for the id, and then bindVehicleViews leaves every
     * view unbound.
     */
    private var vehicle: Vehicle? = null
    /**
     * Holds -1L until onViewCreated copies the id from the arguments.
     */
    private var vehicleId: Long = -1L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vehicle_profile_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vehicleId = viewModel.vehicleId
        vehicle = AvaCarDatabase.getInstance().notificationDao.findById(vehicleId)
        bindVehicleViews()
    }

    private fun bindVehicleViews() {
        // A local copy lets the null check smart-cast, which the mutable property itself does not
        // allow.
        val vehicle = vehicle
        if (vehicle != null) {
            // Update car photo
            val carPhotoBitmap = vehicle.carPhotoBitmap
            if (carPhotoBitmap != null) {
                val carPhotoView = requireView().findViewById<VWImageView>(R.id.fragment_vehicle_profile_detail_car_photo)
                carPhotoView.setImageBitmap(BitmapUtils.toRoundedBitmap(carPhotoBitmap))
            }

            // Display car name
            val carDisplayNameTextView = requireView().findViewById<VWTypeFaceTextView>(R.id.nameText)
            carDisplayNameTextView.text = vehicle.getDisplayName()

            // Display licence plate
            val carLicencePlateTextView = requireView().findViewById<VWTypeFaceTextView>(R.id.licensePlateText)
            // A null or empty plate shows "-", so "" becomes "-" while "AB 123" is shown as it is.
            val carLicencePlate = if (vehicle.licencePlate.isNullOrEmpty()) {
                "-"
            } else {
                vehicle.licencePlate
            }
            carLicencePlateTextView.text = carLicencePlate

            // Deactivate vehicle services
            val deactivateFab = requireView().findViewById<FloatingActionButton>(R.id.fragment_vehicle_profile_detail_delete_fab)
            deactivateFab.setOnClickListener {
                showDeactivateDialog(vehicle, null)
            }

            // Delete vehicle profile
            if (vehicle == ActiveVehicleManager.currentVehicle()) {
                val deleteFab = requireView().findViewById<VWTypeFaceButton>(R.id.button_delete_profile)
                deleteFab.visibility = View.GONE
                val deleteFabText = requireView().findViewById<View>(R.id.text_delete_profile)
                deleteFabText.visibility = View.GONE
            } else {
                val deleteFab = requireView().findViewById<VWTypeFaceButton>(R.id.button_delete_profile)
                deleteFab.visibility = View.VISIBLE
                val deleteFabText = requireView().findViewById<View>(R.id.text_delete_profile)
                deleteFabText.visibility = View.VISIBLE
                deleteFab.setOnClickListener { view: View? -> showDeleteDialog(view) }
            }

            // Deactivate vehicles services
            val deactivateServicesSwitch =
                requireView().findViewById<SwitchCompat>(R.id.fragment_vehicle_profile_detail_deactivate_services_switch)
            // The checked state is set before the listener is attached, so showing the stored
            // value does not run onCheckedChanged.
            deactivateServicesSwitch.isChecked = vehicle.isServicesActivated
            deactivateServicesSwitch.setOnCheckedChangeListener(this)
        }
    }

    /**
     * Checking the switch clears the data-removed state and opens the reactivation dialog, while
     * unchecking runs the same steps as deactivateServices except deleting the service card. Both
     * branches use vehicle!!, so they expect the vehicle to have been loaded.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Remove disabled flag
            AutomaticServiceLeadManager.clearDataRemovedState(vehicle)
            ActiveVehicleManager.showReactivationDialog(requireActivity(), vehicle!!, Navigation.findNavController(requireView())) {
                // The dialog's callback turns the switch back off through resetSwitch, so the
                // listener does not fire for that change.
                resetSwitch(compoundButton, it)
            }
        } else {
            // Add disabled flag
            PreferenceStore.setLong("${vehicle!!.id}_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP", java.lang.Long.MIN_VALUE)
            vehicle!!.isServicesActivated = false
            val vehicle = vehicle
            if (vehicle != null) {
                AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle)
            }
            ActiveVehicleManager.refreshCurrentVehicle()
        }
    }

    private fun resetSwitch(switchView: CompoundButton, dialog: DialogInterface) {
        // The listener is detached while unchecking so this programmatic change does not re-enter
        // onCheckedChanged and run the deactivation branch again, and it is then reattached.
        switchView.setOnCheckedChangeListener(null)
        switchView.isChecked = false
        switchView.setOnCheckedChangeListener(this)
    }

    /**
     * Runs when the deactivate dialog is confirmed, and also deletes the oil service card whose
     * key ends in the vehicle id followed by "/0".
     */
    private fun deactivateServices(vehicle: Vehicle, dialog: DialogInterface?, which: Int) {
        // Remove timestamp
        PreferenceStore.setLong("${vehicle.id}_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP", java.lang.Long.MIN_VALUE)

        // Add disabled flag
        vehicle.isServicesActivated = false
        // The vehicle is saved before the active vehicle is refreshed, in the same order as the
        // switch-off branch.
        AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle)
        ActiveVehicleManager.refreshCurrentVehicle()

        // Delete already added service card due to the current mileage
        AvaCarDatabase.getInstance().notificationDao.deleteByKey("vehicleautomaticServiceLeadOil/${vehicle.id}/0")
    }

    /**
     * When vehicle is null nothing is deleted, but the fragment still navigates back.
     */
    private fun deleteVehicleProfile(dialog: DialogInterface?, which: Int) {
        // Delete from database
        vehicle?.let {
            AvaCarDatabase.getInstance().notificationDao.deleteAndNotify(it)
            VehicleDeleter.deleteVehicle(requireActivity(), it)
        }
        requireActivity().onBackPressed()
    }

    /**
     * cancelListener is passed straight to the dialog, and the only caller in this class passes
     * null.
     */
    private fun showDeactivateDialog(vehicle: Vehicle, cancelListener: DialogInterface.OnCancelListener?) {
        DialogBuilder(requireActivity())
            .setTitle(R.string.settings_service)
            .setMessage(R.string.deactivate_services_disclaimer)
            .setPositiveButton(R.string.OK) { dialog: DialogInterface?, which: Int ->
                deactivateServices(
                    vehicle,
                    dialog,
                    which
                )
                // The switch is reset only when a dialog instance is supplied.
                dialog?.let { resetSwitch(requireView().findViewById(R.id.fragment_vehicle_profile_detail_deactivate_services_switch), it) }
            }
            .setOnCancelListener(cancelListener)
            .show()
    }

    /**
     * Only the yes button deletes, because the no button is given no listener.
     */
    private fun showDeleteDialog(view: View?) {
        DialogBuilder(requireActivity())
            .setTitle(R.string.delete_single_profile)
            .setMessage(R.string.delete_single_profile_text)
            .setPositiveButton(R.string.yes) { dialog: DialogInterface?, which: Int ->
                deleteVehicleProfile(
                    dialog,
                    which
                )
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
