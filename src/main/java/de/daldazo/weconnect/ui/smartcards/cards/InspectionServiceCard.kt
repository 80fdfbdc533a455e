/*
 * Shows a smartcard about the vehicle's service inspection. It shows a red, highlighted overdue
 * version when remaining time or distance is negative, and a yellow upcoming version otherwise.
 * onCreate first restores the vehicle saved by onSaveInstanceState under "VEHICLE_KEY", then
 * builds the title from one of the two text builders and sets up the buttons. In both versions
 * "yes" opens the service warning through ClickHandler. "No" stores a per-VIN preference flag and
 * runs the card transition.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import kotlin.math.roundToInt
import android.os.Bundle
import android.view.View
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.ClickHandler
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.UnitFormatter
import app.core.WarningFactory
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R
import kotlin.math.abs

class InspectionServiceCard(var vehicle: Vehicle? = null) : SmartcardFragment() {
    /**
     * Builds the upcoming text from remaining days and kilometres, converted to the display unit
     * and rounded. For example, 30 days gives the plural string and 1 or -1 day gives the singular
     * string. A null vehicle throws at the kilometre step.
     */
    private fun buildFutureInspectionText(): String {
        val remainingDays = vehicle?.remainingServiceTime
        val remainingKilometers = vehicle?.remainingServiceDistance
        val kilometerText =
            UnitFormatter.kilometersToDisplayUnit(
                remainingKilometers!!.toDouble()
            ).roundToInt().toString() +
                    " " + getString(UnitFormatter.distanceUnitRes())

        return if (remainingDays != null && abs(remainingDays) == 1) {
            String.format(
                getString(R.string.smartcard_service_inspection_desc_future_singular),
                remainingDays,
                kilometerText
            )
        } else {
            String.format(
                getString(R.string.smartcard_service_inspection_desc_future_plural),
                remainingDays,
                kilometerText
            )
        }
    }


    /**
     * For overdue values, toInt truncates toward zero and the minus sign is removed. For example,
     * -5.0 days gives "5" in the plural string, while -1.0 gives "1" in the singular string. When
     * dueByTime is false, timeDiff holds the distance instead.
     */
    private fun buildPastInspectionText(
        dueByTime: Boolean, timeDiff: Double
    ): String {
        return if (dueByTime) {
            if (timeDiff < -1) {
                String.format(
                    getString(R.string.smartcard_service_inspection_desc_past_days),
                    timeDiff.toInt().toString().replace("-", "")
                )
            } else {
                String.format(
                    getString(R.string.smartcard_service_inspection_desc_past_days_singular),
                    timeDiff.toInt().toString().replace("-", "")
                )
            }
        } else {
            String.format(
                getString(R.string.smartcard_service_inspection_desc_past_kilometers),
                timeDiff.toInt().toString().replace("-", "")
            )
        }
    }

    override fun getCardConfig(): AdapterConfig {
        return AdapterConfig(getCardType(), vehicle)
    }

    override fun getCardType(): SmartcardType {
        return SmartcardType.InspectionService
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the vehicle after recreation; without it, a card built without constructor
        // arguments would have a null vehicle and the lines below would throw.
        if (savedInstanceState != null && savedInstanceState.containsKey("VEHICLE_KEY")) {
            vehicle = savedInstanceState.getSerializable("VEHICLE_KEY") as Vehicle
        }

        val kilometerDueExceeded = vehicle!!.remainingServiceDistance < 0
        val timeDueExceeded = vehicle!!.remainingServiceTime < 0

        viewModel.run {
            if (timeDueExceeded || kilometerDueExceeded) {
                // Time takes priority over distance when both are exceeded. For example, -3 days
                // and -200 km show the days text.
                setTitle(
                    if (timeDueExceeded) buildPastInspectionText(
                        true,
                        vehicle!!.remainingServiceTime.toDouble()
                    )
                    else buildPastInspectionText(
                        false,
                        vehicle!!.remainingServiceDistance.toDouble()
                    )
                )
                setBackgroundColor(R.color.smartcard_warning_red)
                setTextColor(R.color.white)
                setHighlighted(true)
                // context!! throws if the fragment is not attached when onCreate runs.
                setPositiveText(context!!.getString(R.string.yes))
                setPositiveAction {
                    // Guards against clicks after the view or context has gone, so a late tap does
                    // nothing.
                    if (view != null && context != null && isAdded) {
                        val warning = WarningFactory.serviceWarning(true)
                        val handler = ClickHandler(requireView(), requireContext(), warning)
                        handler.onClick(view?.findViewById<View?>(ResourceIds.serviceWarningLayout))
                    }
                }
                // Only the overdue version sets the negative button visible explicitly.
                setNegativeVisible(true)
                setNegativeText(context!!.getString(R.string.no))
                setNegativeAction {
                    // The key ends with the VIN, so each vehicle has its own flag. A null VIN
                    // becomes the text "null" in the key.
                    PreferenceStore.setBoolean(
                        "inspection_service_smartcard_shown" + vehicle?.vin,
                        true
                    )
                    runCardTransition()
                }
            } else {
                setPositiveText(getString(R.string.yes))
                setPositiveAction {
                    if (view != null && context != null && isAdded) {
                        val warning = WarningFactory.serviceWarning(true)
                        val handler = ClickHandler(requireView(), requireContext(), warning)
                        handler.onClick(view?.findViewById<View?>(ResourceIds.serviceWarningLayout))
                    }
                }
                setNegativeText(getString(R.string.no))
                setNegativeAction {
                    PreferenceStore.setBoolean(
                        "inspection_service_smartcard_shown" + vehicle?.vin,
                        true
                    )
                    runCardTransition()
                }
                setTitle(buildFutureInspectionText())
                setBackgroundColor(R.color.smartcard_warning_yellow)
                setIcon(R.drawable.myvw_servicedate)
                setTextColor(R.color.black)
            }
            // Runs for both versions, so the overdue card also gets this icon.
            setIcon(R.drawable.myvw_servicedate)
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Paired with the read in onCreate; both sides must use the same key.
        outState.putSerializable("VEHICLE_KEY", vehicle)
        super.onSaveInstanceState(outState)
    }

    companion object : CardFactory {
        override fun createCard(params: Any?): InspectionServiceCard {
            // The unchecked cast throws for a null or non-Vehicle parameter.
            return InspectionServiceCard(params as Vehicle)
        }

        override fun createConfig(params: Any?): AdapterConfig {
            return AdapterConfig(SmartcardFragment.SmartcardType.InspectionService, params as Vehicle)
        }
    }
}
