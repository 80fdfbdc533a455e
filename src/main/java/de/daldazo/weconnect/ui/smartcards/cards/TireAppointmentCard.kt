/*
 * Shows a yellow smart card reminding the user to book a tire service, with the tire mileage given
 * in the display unit. Yes sends a tire-rims warning through ClickHandler as if the tire service
 * button were clicked, then runs the transition. No stores a preference flag keyed by the tire's
 * id and timeUntilChange, then runs the transition. The description is built once in onCreate from
 * the constructor's tire.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import android.view.View
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.ClickHandler
import app.core.UnitFormatter
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.WarningFactory
import de.daldazo.avacar.model.car.Tire
import de.daldazo.vwconnect.R

class TireAppointmentCard(val tire: Tire? = null) : SmartcardFragment() {

    override fun getCardType() = SmartcardType.TireAppointment

    override fun getCardConfig(): AdapterConfig = AdapterConfig(getCardType(), tire)

    /**
     * Returns an empty string for a null tire. Otherwise it fills the template's two placeholders
     * with the converted mileage and either the miles or the km string, picked by
     * UnitFormatter.isUnitedKingdom().
     */
    private fun buildAppointmentText(tire: Tire?): String {
        if (tire == null) return ""
        val template = getString(R.string.smartcard_tire_appointment_reminder_desc)
        val mileage = UnitFormatter.kilometersToDisplayUnit(tire.mileage)
        val unit = getString(if (UnitFormatter.isUnitedKingdom()) R.string.miles else R.string.km)
        return String.format(template, mileage, unit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.run {
            setIconRes(R.drawable.myvw_tyres)
            setTextColor(R.color.black)
            setBackgroundColor(R.color.smartcard_warning_yellow)
            setPositiveText(getString(R.string.yes))
            setPositiveAction {
                // When the fragment is not attached or has no view or context, nothing happens,
                // and the card does not transition.
                if (view != null && context != null && isAdded) {
                    val w = WarningFactory.tireRimsWarning(true)
                    val clickHandler = ClickHandler(view, context, w)
                    clickHandler.onClick(view?.findViewById<View>(ResourceIds.tireServiceButton))
                    runCardTransition()
                }
            }
            setNegativeText(getString(R.string.no))
            setNegativeAction {
                // The key joins the prefix, the tire id and timeUntilChange, so a new
                // timeUntilChange value gives a fresh key and the card can show again. Null parts
                // are written as "null".
                val prefKey = StringBuilder()
                    .append("tire_appointment_smartcard_shown")
                    .append(tire?.id).append(tire?.timeUntilChange)
                    .toString()

                PreferenceStore.setBoolean(prefKey, true)
                runCardTransition()
            }

            setDescription(buildAppointmentText(tire))
        }
    }

    companion object : CardFactory {
        /**
         * A null or non-Tire argument fails the cast here, and the same holds in createCard.
         */
        override fun createConfig(arg: Any?): AdapterConfig = AdapterConfig(
            SmartcardType.TireAppointment,
            arg as Tire
        )

        override fun createCard(arg: Any?) = TireAppointmentCard(arg as Tire)

    }

}
