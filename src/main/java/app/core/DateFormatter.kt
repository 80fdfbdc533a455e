package app.core

import de.daldazo.avacar.AvaCarApp
import java.util.Date

/** Formats a trip's end time as the day (LastTripWidget's header subline). */
object DateFormatter {
    fun formatEndTime(millis: Long): String = DateUtils.formatDateMedium(Date(millis), AvaCarApp.getInstance())
}
