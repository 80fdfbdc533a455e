/*
 * Shows a smartcard for a vehicle that has not been driven for a long time, with a button that
 * opens the vehicle's settings overview and a button that keeps using it. onCreate sets the card's
 * text, colours and both actions through viewModel. Both buttons end in dismissCard, which marks
 * the vehicle and saves it. The companion builds the card and its adapter config from an untyped
 * parameter.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.NavActions
import app.core.VehicleDao2
import app.core.CarExtensionsKt
import app.core.navigate
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R

class CarManagementCard(vehicle: Vehicle? = null) : SmartcardFragment() {
    /**
     * Set only when the constructor gets a non-null vehicle; otherwise onCreate, getCardConfig and
     * every button action throw on first access.
     */
    lateinit var vehicle: Vehicle

    init {
        if (vehicle != null) {
            this.vehicle = vehicle
        }
    }

    /**
     * Sets the vehicle's flag and saves it through VehicleDao2, so both buttons write the change.
     */
    private fun dismissCard() {
        vehicle.hasShownServicesNewsCard = true
        VehicleDao2.getInstance().updateVehicle(vehicle)
    }

    override fun getCardType(): SmartcardType = SmartcardType.CarManagement

    override fun getCardConfig(): AdapterConfig = AdapterConfig(
        getCardType(),
        vehicle
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.run {
            setTitle(getString(R.string.car_not_driven_for_long_time))
            setIcon(R.drawable.service_car)
            setTextColor(R.color.black)
            setBackgroundColor(R.color.smartcard_warning_yellow)
            setNegativeText(getString(R.string.deactivate))
            setNegativeAction {
                val destination = NavActions.moreSettingsVehicleOverview(vehicle.id)
                // If the fragment is detached, navigation is skipped but the card is still
                // dismissed.
                if (activity != null)
                    activity!!.navigate(destination)
                dismissCard()
            }
            setPositiveText(getString(R.string.continue_to_use))
            setPositiveAction {
                // Unlike the negative path, this path also records the car-management flag and
                // animates the card away.
                CarExtensionsKt.markCarManagementShown(vehicle)
                dismissCard()
                runCardTransition()
            }
        }
    }

    companion object : CardFactory {
        override fun createCard(params: Any?): CarManagementCard {
            // Casts the parameter without a check, so a null or non-Vehicle value throws here.
            return CarManagementCard(params as Vehicle)
        }

        override fun createConfig(params: Any?): AdapterConfig {
            return AdapterConfig(SmartcardType.CarManagement, params as Vehicle)
        }
    }
}
