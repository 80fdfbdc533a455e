/*
 * Builds a smart card that warns about a low fuel or battery level for one vehicle. On creation it
 * fills the shared view model with an OK button, an icon, a two-line text and colors. The icon and
 * the text pick the electric or the fuel variant from
 * ActiveVehicleManager.isCurrentVehicleReady(). Pressing OK stores a per-vehicle preference flag
 * and then runs the card transition. The companion factory builds either the adapter config or the
 * card from an argument that must be a Vehicle.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.core.ActiveVehicleManager
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.PreferenceStore
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R

class RefuelReminderCard(val vehicle: Vehicle? = null) : SmartcardFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.run {
            setPositiveText(getString(R.string.OK))
            setPositiveAction {
                // The key is the fixed prefix followed by the VIN, so each vehicle has its own
                // flag; with a null vehicle the key ends in "null".
                PreferenceStore.setBoolean("refuel_reminder_smartcard_shown" + vehicle?.vin, true)
                runCardTransition()
            }
            setIconRes(
                if (ActiveVehicleManager.isCurrentVehicleReady()) R.drawable.electro_fuel_fuellevel else R.drawable.fuel_fuellevel
            )
            setContent(getRefuelText())
            setTextColor(R.color.white)
            setBackgroundColor(R.color.red_100)
        }
    }

    override fun getCardType() = SmartcardType.RefuelingReminder

    override fun getCardConfig(): AdapterConfig = AdapterConfig(getCardType(), vehicle)

    /**
     * Returns the plain headline, a line separator and then the status line in red. For example, a
     * fuelValue of 12.7 on a fuel car shows as 12, because toInt truncates. If the vehicle or its
     * fuelValue is null, the number shows as "null".
     */
    fun getRefuelText(): SpannableStringBuilder {
        val str = SpannableStringBuilder()

        str.append(
            getString(
                if (ActiveVehicleManager.isCurrentVehicleReady())
                    R.string.egolf_notification_refuel_level_text else R.string.notification_refuel_level_text
            ) + System.getProperty("line.separator")
        )
        // Only the fuel or battery line is highlighted.
        val fuelOrBattery: String =
            if (ActiveVehicleManager.isCurrentVehicleReady()) {
                "${vehicle?.fuelValue?.toInt()} ${context?.resources?.getString(R.string.unit_percent)}".let {
                    "${getString(R.string.electric_vehicle_charging_state)}: $it."
                }
            } else {
                "${vehicle?.fuelValue?.toInt()} ${context?.resources?.getString(R.string.liter)}".let {
                    "${getString(R.string.refuel_state)}: $it."
                }
            }

        // The span covers the whole status line. Without a context no span is set, and the line
        // keeps the default text color.
        val textWithSpannables = SpannableString(fuelOrBattery).apply {
            context?.let {
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            it,
                            R.color.red_100
                        )
                    ), 0, length, 0
                )
            }
        }
        return str.append(textWithSpannables)
    }

    companion object : CardFactory {
        /**
         * A null or non-Vehicle argument fails the cast here, and the same holds in createCard.
         */
        override fun createConfig(arg: Any?): AdapterConfig = AdapterConfig(
            SmartcardType.RefuelingReminder,
            arg as Vehicle
        )

        override fun createCard(arg: Any?) = RefuelReminderCard(arg as Vehicle)
    }
}
