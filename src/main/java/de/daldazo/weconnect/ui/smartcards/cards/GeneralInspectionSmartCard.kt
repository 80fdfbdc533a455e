/*
 * Builds the general-inspection reminder card for one vehicle: onCreate compares the vehicle's
 * check date with the start of the current month to pick an overdue or upcoming text and a red or
 * yellow style. The yes action saves a false notification flag for the vehicle, hands a warning to
 * ClickHandler and asks the parent host to reload this card's config. The no action stores a
 * per-VIN shown flag and runs the card transition, and the companion keeps a per-VIN
 * first-appearance time in PreferenceStore.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.model.car.Warning
import de.daldazo.vwconnect.R
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.ClickHandler
import app.core.DateUtils
import app.core.VehicleNotificationFlags
import app.core.PreferenceStore
import app.core.SmartcardHost
import java.util.concurrent.TimeUnit

class GeneralInspectionSmartCard(val vehicle: Vehicle? = null) : SmartcardFragment() {

    override fun getCardType() = SmartcardType.GeneralInspection

    override fun getCardConfig() = AdapterConfig(getCardType(), vehicle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        viewModel.apply {

            // Stays false when vehicle is null, so the card then gets the yellow style and no
            // description is set.
            var isOverdue = false

            vehicle?.let { vehicle ->

                val startOfCurrentMonth = DateUtils.startOfMonthMillis()
                val formattedDate = DateUtils.formatMonthYearLocalized(vehicle.checkDate)
                // Overdue only when the check date lies before the first instant of this month, so
                // a check date anywhere in the current month still counts as upcoming.
                isOverdue = vehicle.checkDate  < startOfCurrentMonth

                val description = if (isOverdue) {
                    String.format(getString(R.string.notification_general_inspection_text_with_month_past), formattedDate)
                } else {
                    // The upcoming text gets the remaining service time as a second argument,
                    // while the overdue text gets only the month.
                    String.format(
                        getString(R.string.notification_general_inspection_text_with_month),
                        formattedDate, vehicle.remainingServiceTime)
                }

                setDescription(description)
            }


            when (isOverdue) {
                false -> {
                    iconRes = R.drawable.myvw_generalinspection
                    iconTint = R.color.black
                    backgroundColor = R.color.smartcard_warning_yellow
                }
                true -> {
                    iconRes = R.drawable.myvw_generalinspection
                    iconTint = R.color.white
                    backgroundColor = R.color.smartcard_warning_red
                }
            }

            setPositiveText(getString(R.string.yes))
            setPositiveAction {
                val generalInspectionWarning = Warning().apply {
                    name = "GENERAL_INSPECTION_WARNING_NAME"
                }
                vehicle?.let { vehicle ->
                    VehicleNotificationFlags.saveFlag(vehicle, false)
                }
                ClickHandler(view, context, generalInspectionWarning).onClick(view)
                (parentFragment as? SmartcardHost)?.setAdapterConfig(getCardConfig())

            }

            setNegativeText(getString(R.string.no))
            setNegativeAction {
                PreferenceStore.setBoolean("general_inspection_reminder_smartcard_shown" + vehicle?.vin, true)
                runCardTransition()
            }
        }
    }

    companion object : CardFactory {

        // Stores the time of the card's first appearance for this vehicle if none is recorded yet
        override fun createCard(data: Any?): GeneralInspectionSmartCard {
            // data must be a Vehicle; any other value, null included, makes the cast throw.
            val vehicle = data as Vehicle
            // -1 means nothing is stored yet, so the first-appearance time is written once per VIN
            // and later calls keep the first value.
            if(getFirstAppearance(vehicle) == -1L) markFirstAppearance(vehicle)
            return GeneralInspectionSmartCard(vehicle)
        }

        override fun createConfig(data: Any?): AdapterConfig =
            AdapterConfig(SmartcardType.GeneralInspection, data as Vehicle)

        val reminderIntervalMillis = TimeUnit.DAYS.toMillis(3)

        fun markFirstAppearance(vehicle: Vehicle) {
            val vin = vehicle.vin!!
            // The placeholder is replaced by the VIN, so a VIN of ABC gives the key
            // ABCtime_general_inspection_smartcard_first_appearance; getFirstAppearance builds the
            // same key and must stay in step with it.
            val key = "{general_inspection_vin}time_general_inspection_smartcard_first_appearance".replace("{general_inspection_vin}", vin)
            PreferenceStore.setLong(key, System.currentTimeMillis())
        }

        fun getFirstAppearance(vehicle: Vehicle): Long {
            val vin = vehicle.vin!!
            val key = "{general_inspection_vin}time_general_inspection_smartcard_first_appearance".replace("{general_inspection_vin}", vin)
            return PreferenceStore.getLongWithDefault(key, -1)
        }
    }

}
