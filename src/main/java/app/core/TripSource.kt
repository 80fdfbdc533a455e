package app.core

/*** Data source holding a list of [WarningLight] entries.*/
abstract class TripSource {
    /*** Adds entries into the current data provider.* @param warningLights Collection of warning lights as array structure.*/
    abstract fun addTrips(warningLights: Array<WarningLight>)

    abstract fun selectTrip(tripId: String)

    /*** Gets the stored entries.* @return Returns a [List] object with [WarningLight] objects.*/
    abstract val trips: List<WarningLight>

    abstract fun clear()

    /**
     * This empty companion lets members be added as extensions on TripSource.Factory.
     */
    companion object Factory
}
