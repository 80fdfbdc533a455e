/*
 * Builds the data for a two-line-per-trip table: header labels with an integer value each and
 * eight column alignments, plus one row pair per trip, each keyed by the row arrays and mapped to
 * the trip's start time. Construction runs buildTable once, and buildRow fills each trip's cells
 * in list order. While building, buildRow can write missing end coordinates and newly resolved
 * addresses back to storage. The companion's resolveAddress either returns the stored address or
 * geocodes the coordinates, then normalizes the text.
 */
package app.core

import android.content.Context
import android.text.Layout
import android.text.TextUtils
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.language.Language
import de.daldazo.vwconnect.R
import java.io.IOException
import java.text.DecimalFormat

class TripTableData (list: List<Trip>?, context: Context) : VehicleSettings {

    // Properties required by VehicleSettings
    override var colorMap: LinkedHashMap<String, Int> = LinkedHashMap()
        private set
    /**
     * Keys are arrays, which compare by identity, so every built row becomes its own entry even
     * when two trips have identical cell text.
     */
    private var rangeMap: LinkedHashMap<Array<Array<String?>>, Long> = LinkedHashMap()
    override val alignments = Array<Layout.Alignment>(8) { Layout.Alignment.ALIGN_NORMAL }
    /**
     * Gives the next trip's visible number; the first trip gets "1".
     */
    private var rowCount = 1

    /**
     * buildTable always fills colorMap, so this is true only when the list passed in was non-null
     * and non-empty.
     */
    override val rangeSet: Boolean
        get() = colorMap.size > 0 && rangeMap.isNotEmpty()

    // Return map with trip data
    override val tripRangeMap: LinkedHashMap<Array<Array<String?>>, Long>
        get() = rangeMap

    init {
        buildTable(list, context)
    }

    private fun buildTable(list: List<Trip>?, context: Context) {

        rowCount = 1
        colorMap = LinkedHashMap()
        // Each header label goes in at the same position as the alignment set next to it. If two
        // labels resolve to the same string, the later put overwrites the earlier entry and the
        // header shrinks below eight.
        colorMap[context.resources.getString(R.string.pdf_trip_number)] = 38
        alignments[0] = Layout.Alignment.ALIGN_OPPOSITE
        colorMap[""] = 16
        alignments[1] = Layout.Alignment.ALIGN_CENTER
        colorMap[context.resources.getString(UnitFormatter.distanceUnitRes())] = 65
        alignments[2] = Layout.Alignment.ALIGN_OPPOSITE
        colorMap[context.resources.getString(R.string.pdf_trip_time)] = 59
        alignments[3] = Layout.Alignment.ALIGN_CENTER
        colorMap[context.resources.getString(R.string.pdf_trip_start_end_address)] = 210
        alignments[4] = Layout.Alignment.ALIGN_NORMAL
        colorMap[context.resources.getString(R.string.pdf_trip_distance)] = 88
        alignments[5] = Layout.Alignment.ALIGN_OPPOSITE
        colorMap[context.resources.getString(R.string.pdf_trip_type)] = 126
        alignments[6] = Layout.Alignment.ALIGN_NORMAL
        colorMap[context.resources.getString(R.string.pdf_trip_remark)] = 188
        alignments[7] = Layout.Alignment.ALIGN_NORMAL

        // A null or empty list leaves rangeMap empty. The number is read before it is incremented,
        // so three trips are numbered 1, 2, 3.
        list?.forEach { trip ->
            rangeMap[buildRow(trip, context)] = trip.startTime
            rowCount++
        }
    }

    private fun buildRow(trip: Trip, context: Context): Array<Array<String?>> {

        // Each trip takes two lines of eight cells, one per alignment: start values go on the
        // upper line and end values on the lower line.
        val row = Array(2) { arrayOfNulls<String>(8) }

        //trip number in first cell of upper row
        row[0][0] = rowCount.toString()

        //empty space in second cell of upper row
        row[0][1] = ""

        row[0][2] = UnitFormatter.distanceText(trip.adjustedStart)

        //time of start in fourth cell of upper row
        if (AvaCarApp.chosenLanguage == Language.German) {
            // Only German adds a time-unit suffix after the formatted time.
            row[0][3] = DateUtils.formatTimeOfDay(trip.startTime) + " " + context.resources.getString(R.string.pdf_trip_time_unit)
        } else {
            row[0][3] = DateUtils.formatTimeOfDay(trip.startTime)
        }

        // An end point of exactly 0.0/0.0 counts as missing. It is filled from a stored
        // measurement and saved before getEndAddress runs, so geocoding uses the new coordinates.
        if (trip.endLongitude == 0.0 && trip.endLatitude == 0.0) {
            AdditionalUrlDao.instance.findMeasurement(trip)?.let { lastMeasurement ->
                trip.endLatitude = lastMeasurement.latitude
                trip.endLongitude = lastMeasurement.longitude
                TripDao.instance.update(trip)
            }
        }

        //starting address in fifth cell of upper row
        val startAddress = getStartAddress(trip, context)
        row[0][4] = startAddress

        //distance in sixth cell of upper row
        val formatter = DecimalFormat("0.0")
        // Rounds to one decimal, so a scaled distance of 12.34 prints as "12.3" followed by the
        // unit.
        row[0][5] = formatter.format(UnitFormatter.scaleToDisplayUnit(trip.getDistanceTravelled())) + " " + context.getString(UnitFormatter.distanceUnitRes())

        //type of trip in 7th cell of upper row
        row[0][6] = trip.getTripType()!!.getLabel(context)

        //remark in 8th cell of upper row
        if (trip.isInitial && TextUtils.isEmpty(trip.getEndLocation())) {
            // Used only for initial trips with no end location text. The label is wrapped in the
            // same marker string on both sides.
            row[0][7] = "<!-remark_is_manually-!>" + context.getString(R.string.pdf_trip_added_manually) + "<!-remark_is_manually-!>"
        } else {
            row[0][7] = trip.endLocation
        }
        // Remarks that RichText counts as empty are shown as a dash.
        if (RichText.isEmptyText(row[0][7])) {
            row[0][7] = "–"
        }

        //empty space in 1st, 2nd, 6th and 7th cell of lower row
        row[1][0] = null
        row[1][1] = null
        row[1][5] = null
        row[1][6] = null

        //end odo in third cell of lower row
        row[1][2] = UnitFormatter.distanceText(trip.getEndOdometerState())

        //time of end in fourth cell of lower row
        if (AvaCarApp.chosenLanguage == Language.German) {
            row[1][3] = DateUtils.formatTimeOfDay(trip.endTime) + " " + context.resources.getString(R.string.pdf_trip_time_unit)
        } else {
            row[1][3] = DateUtils.formatTimeOfDay(trip.endTime)
        }

        //end address in fifth cell of lower row
        val endAddress = getEndAddress(trip, context)
        row[1][4] = endAddress

        //manually added note below a non-empty remark
        if (trip.isInitial && !TextUtils.isEmpty(trip.getEndLocation())) row[1][7] = "<!-remark_is_manually-!>" + context.getString(R.string.pdf_trip_added_manually) + "<!-remark_is_manually-!>" else row[1][7] = null


        // && binds tighter than ||. The trip is saved when either resolved address is neither the
        // placeholder nor equal to the stored value.
        if (startAddress != AvaCarApp.getInstance().getString(R.string.address_not_loaded) && startAddress != trip.startLocation
                || endAddress != AvaCarApp.getInstance().getString(R.string.address_not_loaded) && endAddress != trip.endAddress) {
            val notLoaded = AvaCarApp.getInstance().getString(R.string.address_not_loaded)
            // The placeholder is never written back, so a failed lookup can be tried again on the
            // next export.
            if (startAddress != notLoaded) trip.startLocation = startAddress
            if (endAddress != notLoaded) trip.endAddress = endAddress
            VwcLogger.debug(TAG, "Updating trip address while exporting: " + trip.id)
            AvaCarDatabase.instance.assetDao.updateTrip(trip)
        }

        return row
    }

    companion object {
        private val TAG = TripTableData::class.java.simpleName

        fun getEndAddress(trip: Trip, context: Context): String {
            return resolveAddress(trip.endAddress, trip.endLatitude, trip.endLongitude, context)
        }

        fun getStartAddress(trip: Trip, context: Context): String {
            return resolveAddress(trip.startLocation, trip.startLatitude, trip.startLongitude, context)
        }

        fun resolveAddress(initialValue: String?, latitude: Double, longitude: Double, context: Context): String {
            // A non-empty stored value skips geocoding entirely.
            var addr = initialValue.orEmpty()
            if (addr.isEmpty()) {
                // Geocoding may fail with an IOException, so try up to 10 times
                for (i in 0..9) {
                    try {
                        addr = RichText.formatAddress(
                                TripRouteMapper.getAddressFromLocation(context, latitude, longitude))
                        break
                    } catch (e: IOException) {
                        VwcLogger.trace(TAG, e.message)
                    }
                }
            }
            val address = Regex("\\n").replace(addr, ", ")
            // Example: "\nMain St 1\n10115 City" becomes ", Main St 1, 10115 City", and removing
            // the leading ", " gives "Main St 1, 10115 City".
            val normalized: String = address.takeIf { it.startsWith(", ") }?.substring(2) ?: address
            var start = 0
            var end = normalized.length - 1
            var startFound = false
            // Trims characters at or below a space from both ends. start moves right until it hits
            // a visible character, then end moves left. For an all-space string, start passes end
            // and the result is empty.
            while (start <= end) {
                val index = if (startFound) end else start
                val match = normalized[index].compareTo(' ') <= 0
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        start++
                    }
                } else {
                    if (!match) break
                    end--
                }
            }
            val result = normalized.subSequence(start, end + 1).toString()
            // Results shorter than three characters, such as "ab" or an empty string, are replaced
            // by the not-loaded placeholder.
            return result.takeIf { !it.isEmpty() && it.length >= 3 }
                    ?: context.getString(R.string.address_not_loaded)
        }
    }
}
