package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.language.Language
import de.daldazo.vwconnect.R

/**
 * Texts of the last refuel widget: the newest refuelling stop of the vehicle that is current when
 * the model is created, formatted as the refuel stop list formats its rows.
 */
class LastRefuelViewModel : ViewModel() {

    val refuellingStop: LiveData<RefuellingStop> =
        RefuellingStopDao.getInstance().observeLatest(ActiveVehicleManager.ensureCurrentVehicle())

    private val stop: RefuellingStop? get() = refuellingStop.value

    private val isElectric: Boolean get() = ActiveVehicleManager.instance.isCurrentVehicleReady()

    fun getTitle(context: Context): String = WidgetType.REFUEL.getTitle(context)

    fun getHeaderIcon(context: Context): Drawable =
        context.getDrawable(if (isElectric) R.drawable.electro_menu_fuel else R.drawable.menu_fuel)!!

    fun getInitialValue(context: Context): String = WidgetFragment.dash

    /** Shown until the vehicle has a stop. */
    fun getLabel(context: Context): String = context.getString(
        if (isElectric) R.string.electric_vehicle_refuel_stop_no_refuel_stops else R.string.refuel_delete_toast_no_stops)

    /** The amount added at the stop, in the vehicle's energy unit. */
    fun getMainValue(context: Context): String = stop?.let {
        "${UnitFormatter.formatWithRegionRounding(it.addedLiter, 2)} ${context.getString(UnitFormatter.energyUnitRes())}"
    } ?: WidgetFragment.dash

    fun getSubline(): String? = stop?.let { DateUtils.formatDateCompactMillis(it.timestamp) }

    /** The price per unit, labelled. */
    fun getLastValue(context: Context): String = stop?.let {
        val price = if (isElectric) UnitFormatter.consumptionPerDistanceText(it.payment, it.addedLiter)
        else UnitFormatter.consumptionText(it.payment, it.addedLiter)
        "${context.getString(UnitFormatter.pricePerUnitRes())}: $price"
    } ?: WidgetFragment.dash

    fun getSecondaryText(): String = stop?.shopName ?: ""

    /** The distance driven since the stop before. */
    fun getTertiaryText(context: Context): String = stop?.let {
        "${context.getString(if (UnitFormatter.isUnitedKingdom()) R.string.refuel_driven_miles_additional else R.string.refuel_driven_kilometer_additional)}: ${UnitFormatter.distanceText(it.drivenKilometer)}"
    } ?: ""

    /** The amount paid: in Japanese with the currency before it and no decimals, else two decimals. */
    fun getNoteText(): String = stop?.let {
        if (AvaCarApp.getChosenLanguage() === Language.Japanese) CurrencyUtil.getCurrencySymbol() + UnitFormatter.formatWithRegionRounding(it.payment, 0)
        else UnitFormatter.formatWithRegionRounding(it.payment, 2)
    } ?: ""

    /** The currency symbol beside the amount paid; Japanese carries it in the amount itself. */
    fun getExtraText(): String =
        if (stop == null || AvaCarApp.getChosenLanguage() === Language.Japanese) "" else CurrencyUtil.getCurrencySymbol()

    fun getSubtitleRes(): Int = R.string.more_details

    /** The stop's id, or null while the vehicle has none (the widget then opens a new manual entry). */
    fun getRefuelStopId(): Long? = stop?.id
}
