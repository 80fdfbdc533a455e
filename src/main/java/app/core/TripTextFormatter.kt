package app.core

import android.content.Context
import de.daldazo.avacar.model.car.Trip
import java.util.Date

/** Header texts of the last-trip widget (LastTripWidget). */
object TripTextFormatter {
    /** The time of day the trip ended. */
    fun createTripHeadline(trip: Trip): String = DateUtils.formatTimeOfDay(trip.endTime)

    /** "duration\nday": the trip's time span, then the day it started. */
    fun createTripSubHeaderLine(trip: Trip, context: Context?): String {
        val ctx = context ?: de.daldazo.avacar.AvaCarApp.getInstance()
        return DateUtils.formatTimeSpan(Date(trip.startTime), Date(trip.endTime), ctx) + "\n" +
                DateUtils.formatDateMedium(Date(trip.startTime), ctx)
    }
}
