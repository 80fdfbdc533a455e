/*
 * Shows the current vehicle in a home widget header. On view creation it sets the title texts,
 * gets a VehicleInfoViewModel scoped to this fragment and observes its vehicle. Each update
 * rewrites the header subline, and the action button opens the my-vehicle screen.
 */
package app.core

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R

/**
 * Home widget of the current vehicle (combustion cars; MyEgolfWidget serves electric cars): its name
 * and odometer, and the way to the "my vehicle" screen.
 */
class MyVehicleWidget : WidgetFragment(WidgetType.MY_VEHICLE) {

    private lateinit var currentVehicleViewModel: VehicleInfoViewModel

    private fun updateVehicle(vehicle: Vehicle?) {
        // A null vehicle leaves the previous subline as it was.
        vehicle ?: return
        val odometer = currentVehicleViewModel.getOdometerText()
        // A missing unit becomes empty. For example, name "Golf", odometer "12 345" and unit "km"
        // give "Golf · 12 345 km".
        val unit = currentVehicleViewModel.getDistanceUnit(requireContext()) ?: ""
        setHeaderSubline(vehicle.getDisplayName() + " · " + odometer + " " + unit)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleRes(R.string.my_volkswagen)
        setSubtitleRes(R.string.more_details)
        currentVehicleViewModel = ViewModelProviders.of(this).get(VehicleInfoViewModel::class.java)
        // When vehicleLiveData is null, nothing is observed and the subline is never set.
        currentVehicleViewModel.vehicleLiveData?.observe(viewLifecycleOwner, Observer { updateVehicle(it) })
    }

    override fun onActionClicked(view: View) {
        NavHostFragment.findNavController(this).navigate(NavActions.serviceMyVolkswagen())
    }
}
