/*
 * Lets the user edit one text property of the current vehicle, either its licence plate or its
 * name, chosen by the type navigation argument. onCreate titles the screen from that type, and
 * onViewCreated fills the shared input field, sets its hint and wires the save button. On tap, the
 * matching save handler copies the field text into the vehicle, persists it through VehicleDao2
 * and navigates back.
 */
package de.daldazo.avacar.ui.vehicle_management

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.navigation.fragment.navArgs
import app.core.ActiveVehicleManager
import app.core.HomeFragment
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.VehicleDao2
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.vwconnect.R

internal class SingleValueFragment : HomeFragment(R.layout.fragment_single_value) {

    /**
     * Each entry's hintRes becomes the screen title, while the input hint is set separately in
     * onViewCreated, so LICENCE_PLATE shows a different hint than its title.
     */
    internal enum class Value(val hintRes: Int) {

        LICENCE_PLATE(R.string.licence_plate),

        VEHICLE_NAME(R.string.vehicle_name)
    }

    /**
     * Arguments are read lazily from the fragment arguments: type picks the edited field and isMet
     * turns on upper-case input.
     */
    val viewModel by navArgs<SingleValueFragmentArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(getString(viewModel.type.hintRes))
    }

    /**
     * Reads the field at tap time, so whatever the user typed is saved onto the vehicle object
     * fetched in onViewCreated before popping back.
     */
    private fun onSaveLicencePlate(vehicle: Vehicle, fragment: SingleValueFragment, view: View) {
        val licenceValueEditText: VWTypeFaceEditText = fragment.requireView().findViewById(ResourceIds.value_input)
        vehicle.licencePlate = licenceValueEditText.text.toString()
        VehicleDao2.getInstance().updateVehicle(vehicle)
        fragment.activity?.onBackPressed()
    }

    private fun onSaveVehicleName(vehicle: Vehicle, fragment: SingleValueFragment, view: View) {
        val licenceValueEditText: VWTypeFaceEditText = fragment.requireView().findViewById(ResourceIds.value_input)
        vehicle.name = licenceValueEditText.text.toString()
        VehicleDao2.getInstance().updateVehicle(vehicle)
        fragment.activity?.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        // A new Value needs its own branch here, otherwise the save button gets no listener.
        when (viewModel.type) {
            Value.LICENCE_PLATE -> {
                requireView().findViewById<VWTypeFaceEditText>(ResourceIds.value_input).setHint(R.string.my_volkswagen_add_licenceplate)
                requireView().findViewById<VWTypeFaceEditText>(ResourceIds.value_input).setText(vehicle.licencePlate)
                val fragment: SingleValueFragment = this
                val saveButton: VWTypeFaceButton = requireView().findViewById(ResourceIds.save_button)
                val saveListener = View.OnClickListener { view -> onSaveLicencePlate(vehicle, fragment, view) }
                saveButton.setOnClickListener(saveListener)
            }

            Value.VEHICLE_NAME -> {
                requireView().findViewById<VWTypeFaceEditText>(ResourceIds.value_input).setHint(R.string.vehicle_name)
                requireView().findViewById<VWTypeFaceEditText>(ResourceIds.value_input).setText(vehicle.getDisplayName())
                val fragment: SingleValueFragment = this
                val saveButton: VWTypeFaceButton = requireView().findViewById(ResourceIds.save_button)
                val saveListener = View.OnClickListener { view -> onSaveVehicleName(vehicle, fragment, view) }
                saveButton.setOnClickListener(saveListener)
            }
        }

        if (viewModel.isMet) {
            // Appends AllCaps to the existing filters instead of replacing them, keeping any
            // filters set by the layout.
            requireView().findViewById<VWTypeFaceEditText>(ResourceIds.value_input)
                    .filters = requireView().findViewById<VWTypeFaceEditText>(ResourceIds.value_input).filters + InputFilter.AllCaps()
        }
    }
}
