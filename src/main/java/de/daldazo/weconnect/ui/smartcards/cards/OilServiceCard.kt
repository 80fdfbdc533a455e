/*
 * Builds the oil-service smartcard for one vehicle. onCreate first restores the vehicle saved
 * under "VEHICLE_KEY", then picks overdue or upcoming mode from the sign of oilChangeDays and
 * oilChangeKilometer. It fills the shared viewModel with text, colors and actions. Overdue text
 * comes from formatOverdueText, and upcoming text from buildDueDescription. Dismissing either mode
 * stores a per-VIN shown flag in PreferenceStore and runs the card transition.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import kotlin.math.roundToInt
import android.os.Bundle
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.ClickHandler
import app.core.PreferenceStore
import app.core.UnitFormatter
import app.core.WarningFactory
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R

class OilServiceCard(private var vehicle: Vehicle? = null) : SmartcardFragment() {

	/**
	 * Set only by buildDueDescription, from the vehicle's remaining oil-change values.
	 */
	private var remainingDays: Double? = null
	private var remainingDistance: Double? = null

	companion object: CardFactory {
		override fun createCard(vehicle: Any?): OilServiceCard {
			// The cast needs a non-null Vehicle; null or any other type throws.
			return OilServiceCard(vehicle as Vehicle)
		}

		override fun createConfig(vehicle: Any?): AdapterConfig {
			return AdapterConfig(SmartcardType.OilService, vehicle as Vehicle)
		}
	}

	override fun getCardType(): SmartcardType {
		return SmartcardType.OilService
	}

	override fun getCardConfig(): AdapterConfig {
		return AdapterConfig(getCardType(), vehicle)
	}

	/**
	 * Formats the remaining days and distance until the next oil service.
	 * @return The formatted text
	 */
	private fun buildDueDescription(): String {
		remainingDays = vehicle?.oilChangeRemaining
		remainingDistance = vehicle?.oilChangeDistanceLeft
		// Plural is chosen when the absolute day count exceeds 1, so 1.0 and -0.5 take the
		// singular string while 2.0 takes the plural. Both fields must be non-null here or the !!
		// throws.
		val isToNumPlural: Boolean = Math.abs(remainingDays!!) > 1
		return if (isToNumPlural) getString(R.string.smartcard_service_oil_desc_future_plural, remainingDays!!.toInt().toString(), UnitFormatter.kilometersToDisplayUnit(remainingDistance!!).roundToInt().toString() + " " + getString(UnitFormatter.distanceUnitRes()))
				else getString(R.string.smartcard_service_oil_desc_future_singular, remainingDays!!.toInt().toString(), UnitFormatter.kilometersToDisplayUnit(remainingDistance!!).roundToInt().toString() + " " + getString(UnitFormatter.distanceUnitRes()))
	}

	private fun formatOverdueText(inDays: Boolean, amount: Double): String {
		return when {
			inDays -> {
				// Below -1 takes the plural text. For example, -5.0 becomes "5" once the minus
				// sign is stripped, while -1.0 uses the singular string.
				if (amount < -1) {
					getString(R.string.smartcard_service_oil_desc_past_days).format(amount.toInt().toString().replace("-", "", false))
				} else {
					getString(R.string.smartcard_service_oil_desc_past_days_singular).format(amount.toInt().toString().replace("-", "", false))
				}
			}
			else -> {
				// Kilometers have no singular variant, so every overdue distance uses this one
				// string.
				getString(R.string.smartcard_service_oil_desc_past_kilometers).format(amount.toInt().toString().replace("-", "", false))
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("VEHICLE_KEY")) {
				this.vehicle = savedInstanceState.getSerializable("VEHICLE_KEY") as Vehicle
			}
		}

		// Both values must be non-null. A negative value means the service is overdue by that
		// measure.
		val pastKilometers = vehicle?.oilChangeKilometer!! < 0F
		val pastDays = vehicle?.oilChangeDays!! < 0F

		viewModel.apply {
			if(pastDays || pastKilometers) {
				// When both are negative, the day count is shown instead of the kilometers.
				setText(if(pastDays) formatOverdueText(inDays = true, amount = vehicle?.oilChangeDays!!) else { formatOverdueText(inDays = false, amount = vehicle?.oilChangeKilometer!!) })
				setBackgroundColor(R.color.smartcard_warning_red)
				setTextColor(R.color.white)
				setShowDescription(true)
				setPositiveText(context!!.getString(R.string.yes))
				val warning = WarningFactory.oilServiceWarning(true)
				setPrimaryAction {
					ClickHandler(context, warning, null).onClick(
					view?.findViewById(R.id.contact_action))
				}
				setShowNegativeAction(true)
				setNegativeText(context!!.getString(R.string.no))
				setDismissAction {
					// Appending the VIN keeps the shown flag separate for each vehicle.
					PreferenceStore.setBoolean("oil_service_reminder_smartcard_shown" + vehicle?.vin, true)
					runCardTransition()
				}
			} else {
				val warning = WarningFactory.oilServiceWarning(true)
				setText(buildDueDescription())
				setPositiveText(getString(R.string.yes))
				setPrimaryAction {
					ClickHandler(context, warning, null).onClick(
					view?.findViewById(R.id.appointments_action))
				}
				setNegativeText(getString(R.string.no))
				setDismissAction {
					PreferenceStore.setBoolean("oil_service_reminder_smartcard_shown" + vehicle?.vin, true)
					runCardTransition()
				}
				setBackgroundColor(R.color.red_100)
				setTextColor(R.color.white)
			}
			// Runs after either branch, so these calls decide the final colors and the icon in
			// both modes.
			setBackgroundColor(if (pastDays || pastKilometers) R.color.smartcard_warning_red else R.color.red_100)
			setTextColor(R.color.white)
			setTopicIcon(R.drawable.date_topic_oilservice)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Lets onCreate rebuild the card with the same vehicle after the fragment is recreated.
		outState.putSerializable("VEHICLE_KEY", this.vehicle)
		super.onSaveInstanceState(outState)
	}
}
