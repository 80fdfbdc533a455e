/*
 * Keeps the latest non-null Parking in LiveData and turns its age into a days, hours and minutes
 * string built from a markup template. Labels are localized through a context wrapped with the
 * chosen language. onEvent fills the stored value, either from the constructor argument or from
 * later events. formatRemainingTime and getAddressText read that stored value, so an event must
 * arrive before they are called.
 */
package app.core

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Parking
import de.daldazo.vwconnect.R
import java.util.concurrent.TimeUnit

class RemainingTimeViewModel(
    rt: Parking? = null
) : EventViewModel<Parking>() {

    private val carData: MutableLiveData<Parking> = MutableLiveData()
    private val displayState = MutableLiveData<DisplayState>()
    /**
     * Each count goes inside a vwh tag and its unit label inside a run tag, with two spaces before
     * the hours and minutes groups.
     */
    private val template: String = "<vwh>{days_amount}</vwh><run>{d}</run><vwh>  {hours_amount}</vwh><run>{h}</run><vwh>  {minutes_amount}</vwh><run>{m}</run>"

    init {
        onEvent(rt)
    }
    enum class DisplayState {
        SHOWN,
        NOT_SHOWN
    }

    fun getDisplayState(): LiveData<DisplayState> = displayState

    /**
     * Passing true picks the plural string; callers pass count != 1, so 0 and 2 are plural.
     */
    private fun dayLabel(z: Boolean): Int {
        return when {
            z -> R.string.days
            else -> R.string.day
        }
    }

    private fun hourLabel(z: Boolean): Int {
        return if (z) R.string.hours else R.string.hour
    }

    private fun minuteLabel(z: Boolean): Int {
        return if (z) R.string.minutes else R.string.minute
    }

    fun formatRemainingTime(context: Context?): CharSequence {
        // Throws if context is null. The labels come from the chosen language context.
        val loc = LocaleConfigs.wrapContext(context!!, AvaCarApp.getChosenLanguage())
        // This throws if no Parking has been stored yet.
        val age = getCarData().value!!.ageMillis
        val days = TimeUnit.MILLISECONDS.toDays(age)
        // Each unit is taken from what remains after the larger units. For 90,061,000 ms: 1 day,
        // then 3,661,000 ms is 1 hour, then 61,000 ms is 1 minute; the extra second is dropped by
        // truncation.
        val hours = TimeUnit.MILLISECONDS.toHours(age - TimeUnit.DAYS.toMillis(days))
        val mins = TimeUnit.MILLISECONDS.toMinutes(age - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours))
        val dayStringId = dayLabel(days != 1L)
        val hourStringId = hourLabel(hours != 1L)
        val minStringId = minuteLabel(mins != 1L)
        var res = template
        res = res.replace("{days_amount}",days.toString())
            .replace("{hours_amount}",hours.toString())
            .replace("{minutes_amount}",mins.toString())
        res = res.replace("{d}",loc.getString(dayStringId))
            .replace("{h}",loc.getString(hourStringId))
            .replace("{m}",loc.getString(minStringId))

        return res
    }

    override fun onEvent(rt: Parking?) {
        // A null event is ignored, so the last Parking stays visible.
        rt ?: return
        carData.value = rt
    }

    fun getCarData(): LiveData<Parking>  = carData

    fun getAddressText(context: Context): CharSequence? {
        // the wrapped context is not used here
        LocaleConfigs.wrapContext(context, AvaCarApp.getChosenLanguage())
        // Newlines are stripped so the address fits on one line; a null or empty result falls back
        // to a resource string from the unwrapped context.
        val adr = getCarData().value?.formatAddress(true)?.replace("\n", "")
        if (adr.isNullOrEmpty()) return context.getString(R.string.address_not_loaded)
        return adr
    }

}
