/*
 * Shows the vehicle's fuel range, fuel level bar and odometer on a home-screen widget card.
 * onViewCreated inflates the content and header layouts, gets a VehicleInfoViewModel scoped to
 * this fragment and observes its vehicle live data. Each emission runs updateVehicle, which writes
 * the view model's formatted texts into the views. setFuelLevel scales the bar foreground from the
 * vehicle's fuel value. The low-fuel look (gradient, icon, text colour) is redrawn only when the
 * vehicle's low flag differs from lowFuel.
 */
package de.daldazo.weconnect.ui.home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.AnalyticsEvent
import app.core.NavActions
import androidx.navigation.fragment.NavHostFragment
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.VehicleInfoViewModel
import app.core.WidgetFragment
import app.core.WidgetType
import androidx.core.view.updateLayoutParams
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R

class MyEgolfWidget : WidgetFragment(WidgetType.MY_VEHICLE) {

    private lateinit var currentVehicleViewModel: VehicleInfoViewModel
    // Low-fuel state the bar, icon and text colours were last drawn for
    private var lowFuel = false
    /**
     * A null vehicle changes nothing. The texts come from the view model, while the fuel value and
     * low flag come from the passed vehicle.
     */
    fun updateVehicle(vehicle: Vehicle?) {
        vehicle?.let {
            val fuelRangeText = currentVehicleViewModel.fuelRangeText
            view?.findViewById<TextView>(ResourceIds.fuel_range)?.text = fuelRangeText

            val fuelLevelText = currentVehicleViewModel.getFuelUnit(requireContext())
            // A null unit hides the fuel level text and leaves the bar width as it was.
            if (fuelLevelText != null) {
                view?.findViewById<TextView>(ResourceIds.fuel_level)?.text = fuelLevelText
                view?.findViewById<TextView>(ResourceIds.fuel_level)?.visibility = View.VISIBLE
                setFuelLevel(it.fuelValue)
            } else
                view?.findViewById<TextView>(ResourceIds.fuel_level)?.visibility = View.GONE

            val isLow = it.isFuelLow
            // Restyling only on a change skips reloading drawables on every update. For example,
            // false to true switches to the low gradient, low icon and red text, and a following
            // true to true does nothing. The normal look comes from the layout until a low state
            // has been drawn.
            if (isLow != lowFuel) {
                val gradientForeground = if (isLow)
                    R.drawable.widget_low_fuelbar_foreground else
                    R.drawable.widget_fuelbar_foreground
                // Unlike the other lookups, this block assumes the view exists.
                view!!.findViewById<View>(ResourceIds.fuel_bar_foreground).background =
                        resources.getDrawable(gradientForeground, null)

                val drawable = if (isLow)
                    R.drawable.tankmonitor_icon_low else
                    R.drawable.tankmonitor_icon
                setHeaderIcon(resources.getDrawable(drawable, null))

                val colorRes = if (isLow) R.color.red_100 else R.color.black
                val textColor = resources.getColor(colorRes, null)
                view?.findViewById<TextView>(ResourceIds.fuel_range)!!.setTextColor(textColor)
                view?.findViewById<TextView>(ResourceIds.fuel_level)!!.setTextColor(textColor)
                lowFuel = isLow
            }

            val odometerText = currentVehicleViewModel.getOdometerText()
            view?.findViewById<TextView>(ResourceIds.odometer)?.text = odometerText

            // The unit text is handled like the fuel level: it is hidden when no unit symbol is
            // returned.
            val context = requireContext()
            val odometerUnitSymbol = currentVehicleViewModel.getDistanceUnit(context)
            if (odometerUnitSymbol != null) {
                view?.findViewById<TextView>(ResourceIds.odometer_unit)?.text = odometerUnitSymbol
                view?.findViewById<TextView>(ResourceIds.odometer_unit)?.visibility = View.VISIBLE
            } else
                view?.findViewById<TextView>(ResourceIds.odometer_unit)?.visibility = View.GONE
        }
    }

    /**
     * Treats level as a percentage of the bar. measuredWidth is 0 before the first layout pass,
     * which gives a width of 0. Nothing clamps the value, so a level above 100 makes the
     * foreground wider than the bar.
     */
    fun setFuelLevel(level: Double) {
        val maxWidth = view?.findViewById<View>(ResourceIds.fuel_bar)!!.measuredWidth
        // Example: level 40 on a 300 px bar gives 120 px.
        val width = (level * maxWidth / 100).toInt()
        view?.findViewById<View>(ResourceIds.fuel_bar_foreground)!!.updateLayoutParams { this.width = width }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inflateView(R.layout.layout_widget_content_myegolf)
        setTitleRes(R.string.my_volkswagen)
        setSubtitleRes(R.string.more_details)
        listener = AnalyticsEvent.Listener.WIDGET_FUEL
        setContentLayout(R.layout.layout_widget_egolf_header)

        currentVehicleViewModel = ViewModelProviders.of(this).get(VehicleInfoViewModel::class.java)
        // A new view starts with the normal look.
        lowFuel = false
        // The observer ignores the emitted value and re-reads the live data's current value. Tying
        // it to viewLifecycleOwner stops updates once the view is destroyed. If vehicleLiveData is
        // null, nothing is observed.
        currentVehicleViewModel.vehicleLiveData?.observe(
                viewLifecycleOwner,
                Observer { updateVehicle(currentVehicleViewModel.vehicleLiveData?.value) })
    }

    /**
     * Opens the service screen through a NavActions destination, scrolled to the values section.
     */
    override fun onActionClicked(v: View) {
        val action = NavActions.serviceMyVolkswagen()
        action.scrollToId = R.id.myvolkswagen_section_values
        NavHostFragment.findNavController(this).navigate(action)
    }
}
