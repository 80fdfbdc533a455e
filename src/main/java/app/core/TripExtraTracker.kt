/*
 * Tracks, per vehicle, how long its favourite service partner has stayed unchanged, and completes
 * once that lasts 90 days. Entries live only in extraInfo as newline-separated
 * "vehicleId|vin|timestamp" records: loadExtras parses the string on every read, and updateExtra
 * writes the whole list back through serializeExtras. On each trip, needsUpdate and then
 * updateExtra restart the entry if the partner changed, and getProgress turns the entry's age into
 * the fraction stored in accumulated. On completion, extraInfo is replaced by the partner id,
 * which getSubtitle then looks up.
 */
package app.core

import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import java.util.LinkedList

class TripExtraTracker : Challenge() {

    /**
     * For a Trip, returns false once accumulated has reached 1.0, otherwise true. For any other
     * object, false is returned once accumulated has reached 1.0; otherwise accumulated is recomputed
     * at the current time and true is returned only when it reaches 1.0.
     */
    override fun matchesSample(obj: Any?): Boolean {
        val currentVehicle =
            ActiveVehicleManager.ensureCurrentVehicle()

        if (obj is Trip) {
            val trip = obj

            if (accumulated >= 1.0) {
                return false
            }

            // Updating first means a changed favouriteServicePartnerId resets the entry's
            // timestamp to this trip's end, so the accumulated computed next starts from zero.
            if (needsUpdate(currentVehicle)) {
                updateExtra(currentVehicle, trip.endTime)
            }
            // Progress is measured at the trip's end time rather than the wall clock, so it
            // matches the timestamp updateExtra may have just written.
            this.accumulated = getProgress(currentVehicle, trip.endTime)

            if (accumulated >= 1.0) {
                setCompletedAt(trip.endTime)
                extraInfo = currentVehicle.favouriteServicePartnerId

                setVehicleId(currentVehicle.id)
            }
            return true
        }
        if (accumulated >= 1.0) {
            return false
        }
        // Samples that are not trips never change the stored entry; they only re-check progress
        // against the current clock, so completion can happen between trips.
        this.accumulated = getProgress(currentVehicle, System.currentTimeMillis())

        if (accumulated >= 1.0) {
            setCompletedAt(System.currentTimeMillis())
            extraInfo = ActiveVehicleManager.ensureCurrentVehicle().favouriteServicePartnerId

            setVehicleId(currentVehicle.id)
            return true
        }
        return false
    }

    /**
     * Returns a new list on every call, so changes to it persist only once updateExtra serializes
     * it back. A null extraInfo gives an empty list, and lines that fail to parse are dropped.
     */
    fun loadExtras(): MutableList<Extra> {
        if (extraInfo == null) {
            return LinkedList<Extra>()
        }
        var i = 0
        val lines = extraInfo!!.split("\n")
        val list = LinkedList<Extra>()
        var count = lines.size
        while (i < count) {
            val line = lines.get(i)
            val extra = parseExtra(line)
            if (extra != null) {
                list.add(extra)
            }
            i++
        }
        return list
    }

    fun needsUpdate(vehicle: Vehicle): Boolean {
        if (accumulated >= 1.0) return false

        val extra = findExtra(vehicle, loadExtras())
        // A missing entry counts as needing an update, just as a changed partner does, for example
        // a stored "A" against a current "B".
        return (extra == null) || (vehicle.favouriteServicePartnerId != extra.vin)
    }

    fun getElapsedFraction(extra: Extra, now: Long): Double {
        // Example: 45 days is 3.888E9 ms, giving 0.5. A timestamp later than now gives a negative
        // value, which getProgress raises to 0.0.
        val msElapsed = now - extra.timestamp
        if (msElapsed == 0L) {
            return 0.0
        }
        // 90 days in milliseconds
        return msElapsed / 7.776E9
    }

    /**
     * Matches an entry's vehicleId against the vehicle's vin. The first match wins, so any later
     * duplicate is ignored.
     */
    fun findExtra(vehicle: Vehicle, lExtras: List<Extra>): Extra? {
        var extra: Extra? = null
        var i = 0
        val size = lExtras.size
        while (i < size) {
            val candidate = lExtras.get(i)
            if (candidate.vehicleId == vehicle.vin) {
                extra = candidate
                break
            }
            i++
        }
        return extra
    }

    fun getProgress(vehicle: Vehicle, now: Long): Double {
        var result = 0.0

        val findExtra = findExtra(vehicle, loadExtras())
        if (findExtra != null) {
            result = Math.max(0.0, getElapsedFraction(findExtra, now))
        }
        return result
    }

    /**
     * An existing entry gets a new timestamp and partner, which brings its progress back to zero;
     * otherwise a new entry is appended.
     */
    fun updateExtra(vehicle: Vehicle, now: Long) {
        val li = loadExtras()
        val extra = findExtra(vehicle, li)
        if (extra != null) {
            extra.timestamp = now
            extra.vin = vehicle.favouriteServicePartnerId
        } else {
            val e = Extra()
            e.vehicleId = vehicle.vin
            e.vin = vehicle.favouriteServicePartnerId
            e.timestamp = now
            li.add(e)
        }
        extraInfo = serializeExtras(li)
    }


    /**
     * Relies on Extra.toString for each record. An empty list gives "".
     */
    private fun serializeExtras(extras: MutableList<Extra>): String {
        var result: String = ""

        var i = 0

        while (i < extras.size) {
            val extra = extras.get(i)
            if (result.length > 0) {
                result = result + "\n"
            }
            result = result + extra
            i++
        }
        return result
    }

    /**
     * A null line gives an empty Extra rather than null. Fewer than three fields, or a timestamp
     * that is not a number, throws and yields null.
     */
    private fun parseExtra(str: String?): Extra? {
        var extra = Extra()

        try {
            if (str == null) {
                return extra
            }
            val parts = Regex("\\|").split(str, 0)
            extra.vehicleId = parts[0]
            extra.vin = parts[1]
            extra.timestamp = parts[2].toLong()
            return extra
        } catch (e: Exception) {
            // malformed entry
        }
        return null
    }


    class Extra {
        var vehicleId: String? = null // car
        var vin: String? = null // service partner
        var timestamp: Long = 0
        override fun toString(): String {
            // Field order must match the indices parseExtra reads; null fields are written as
            // "null".
            return vehicleId + "|" + vin + "|" + timestamp
        }
    }

    override fun getSubtitle(): String {
        val servicePartner = ServicePartnerDao.getInstance()
            .findServicePartner(extraInfo)
        var str1 = ""
        if (servicePartner != null) {
            str1 = servicePartner.name
        }

        // super.getSubtitle() is a format string taking one argument; an unknown partner gives an
        // empty name.
        return String.format(
            super.getSubtitle(),
            str1
        )
        }

    companion object

}
