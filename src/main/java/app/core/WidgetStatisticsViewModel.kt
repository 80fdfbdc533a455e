package app.core

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** One value of the statistics widget. */
class StatisticsInfo(val value: Double)

/**
 * The statistics widget's data: driven distance (summary) and driving time (details) of the
 * current vehicle's finished trips this calendar month, as the statistics overview's first tile
 * shows them.
 */
class WidgetStatisticsViewModel : ViewModel() {
    val statistics: LiveData<List<StatisticsInfo>>

    init {
        val monthStart = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val trips = AvaCarDatabase.getInstance().assetDao.getInactiveTripsBetween(
                ActiveVehicleManager.ensureCurrentVehicle(), monthStart, Long.MAX_VALUE)
        statistics = Transformations.map(trips) { list ->
            listOf(StatisticsInfo(list.sumOf { it.tripLength }), StatisticsInfo(list.sumOf { it.duration }.toDouble()))
        }
    }

    private fun value(index: Int): Double = statistics.value?.getOrNull(index)?.value ?: 0.0

    fun summary(): String = String.format(Locale.getDefault(), "%.1f", UnitFormatter.kilometersToDisplayUnit(value(0)))

    fun summaryUnit(context: Context): String = context.getString(UnitFormatter.distanceUnitRes())

    fun details(): String = TimeUnit.MILLISECONDS.toHours(value(1).toLong()).toString()

    fun detailsUnit(context: Context): String = context.getString(R.string.hour_short, "").trim()
}
