/*
 * Converts trips to and from a backup JSON format and also reads them back. On the write side,
 * writeAll collects one object per trip from toJson into a "data" array, and writeValue writes a
 * single object without its server id. toJson looks up the trip's statistic and vehicle in
 * AvaCarDatabase; any exception makes it return null, and that trip is left out. On the read side,
 * parseNested walks the "content" array, and parseTrip turns each element into a two-item list
 * holding the Trip and then its TripStatistic. parseOne and parseAll do not read their input.
 */
package app.core

import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TripBackupSerializer : ModelSerializer<Trip>() {

    companion object {
        private val tag = TripBackupSerializer::class.java.simpleName
    }

    /**
     * Ignores the input and returns a freshly constructed Trip.
     */
    override fun parseOne(json: String): Trip {
        return Trip()
    }

    /**
     * Ignores the input and always returns an empty list.
     */
    override fun parseAll(json: String): List<Trip> {
        return ArrayList()
    }

    /**
     * Never returns null. Malformed top-level JSON gives an empty list. A non-object element stops
     * the loop, and the trips parsed before it are kept.
     */
    override fun parseNested(json: String): List<List<Model>>? {
        val list: MutableList<List<Model>> = ArrayList()
        try {
            val parent = JSONObject(json)
            // A missing or non-array "content" key yields an empty list rather than an error.
            val tripData = parent.optJSONArray("content") ?: return list
            val count = tripData.length()
            if (count > 0) {
                for (i in 0 until count) {
                    // Elements that parseTrip rejects are skipped, so the result can be shorter
                    // than the array.
                    parseTrip(tripData.getJSONObject(i))?.let { list.add(it) }
                }
            }
        } catch (e: JSONException) {
            VwcLogger.warn(tag, "Error in json", e)
        }
        return list
    }

    /**
     * Returns null if any required key is absent or has the wrong type. Required keys are id,
     * tripType, startData and endData (each with gpsLocation and recordedAt, plus odometer in
     * endData), and every ecoScore field. One such gap drops the whole trip.
     */
    private fun parseTrip(tripJson: JSONObject): List<Model>? {
        val result: MutableList<Model> = ArrayList()
        val trip = Trip()
        try {
            trip.serverId = tripJson.getLong("id")
            trip.title = tripJson.optString("remark")
            trip.isSynced = true
            trip.endLocation = tripJson.optString("reason")
            // The number is an index into getAllTypes, the same index toJson writes. An
            // out-of-range value, such as 5 when there are three types or the -1 toJson writes for
            // an unlisted type, throws and drops the trip.
            val ordinal = tripJson.getInt("tripType")
            trip.tripType = Trip.TripType.getAllTypes().getOrNull(ordinal)
                ?: throw JSONException("Unknown tripType value")
            trip.startOdometer = JsonUtils.optDouble(tripJson, "totalTripMileage", 0.0)
            val ecoScoreObject = tripJson.getJSONObject("startData")
            val startLocation = ecoScoreObject.getJSONObject("gpsLocation")
            trip.startLatitude = startLocation.getDouble("latitude")
            trip.startLongitude = startLocation.getDouble("longitude")
            trip.startTime = ecoScoreObject.getLong("recordedAt")
            val endEcoScore = tripJson.getJSONObject("endData")
            val endLocation = endEcoScore.getJSONObject("gpsLocation")
            trip.endLatitude = endLocation.getDouble("latitude")
            trip.endLongitude = endLocation.getDouble("longitude")
            trip.endTime = endEcoScore.getLong("recordedAt")
            trip.endOdometer = endEcoScore.getDouble("odometer")
            trip.gapState = 2
            trip.isInitial = tripJson.optBoolean("manualtrip")
            // The driving time is the restored span less the standing time toJson sent; a duration
            // of zero or below is stored as 0.
            val drivingTime = trip.duration - tripJson.optLong("totalTripStandingTime")
            trip.privateId = if (drivingTime > 0) drivingTime else 0
            trip.avgSpeed = JsonUtils.optDouble(tripJson, "avgFuelConsumption", -1.0)
            // The -1000.0 default matches the marker toJson uses to leave these keys out, so an
            // omitted reading comes back as "no value".
            trip.intakeAirAvg = JsonUtils.optDouble(tripJson, "averageInductionAirTemperature", -1000.0)
            trip.oilTemperatureAvg = JsonUtils.optDouble(tripJson, "averageOilTemperature", -1000.0)
            trip.exhaustTemperatureMax = JsonUtils.optDouble(tripJson, "maxEmissionAirTemperature", -1000.0)
            trip.throttlePositionAbsMax = JsonUtils.optDouble(tripJson, "maxThrottleValvePosition", -1000.0)
            trip.boostPressureMax = JsonUtils.optDouble(tripJson, "maxTurboPressure", -1000.0)
            trip.boostSpeedMax = JsonUtils.optDouble(tripJson, "maxTurboRpm", -1000.0)
            trip.throttlePositionAbsMin = JsonUtils.optDouble(tripJson, "minThrottleValvePosition", -1000.0)
            trip.boostPressureMin = JsonUtils.optDouble(tripJson, "minTurboPressure", -1000.0)
            trip.boostSpeedMin = JsonUtils.optDouble(tripJson, "minTurboRpm", -1000.0)
            val ecoScoreObject1 = tripJson.getJSONObject("ecoScore")
            val tripStatistic = TripStatistic()
            tripStatistic.aggregatedResult = ecoScoreObject1.getInt("ecoScore")
            tripStatistic.setRPMCount(ecoScoreObject1.getLong("engineSpeedPositiveCount"))
            tripStatistic.rpmNegativeCount = ecoScoreObject1.getLong("engineSpeedNegativeCount")
            tripStatistic.rpmResult = ecoScoreObject1.getInt("engineSpeedResult")
            tripStatistic.accelerationPositiveCount = ecoScoreObject1.getLong("accelerationPositiveCount")
            tripStatistic.accelerationNegativeCount = ecoScoreObject1.getLong("accelerationNegativeCount")
            tripStatistic.accelerationResult = ecoScoreObject1.getInt("accelerationResult")
            tripStatistic.coolantPositiveCount = ecoScoreObject1.getLong("coolantTempPositiveCount")
            tripStatistic.coolantNegativeCount = ecoScoreObject1.getLong("coolantTempNegativeCount")
            tripStatistic.coolantResult = ecoScoreObject1.getInt("coolantTemperatureResult")
            tripStatistic.speedPositiveCount = ecoScoreObject1.getLong("speedPositiveCount")
            tripStatistic.speedNegativeCount = ecoScoreObject1.getLong("speedNegativeCount")
            tripStatistic.speedResult = ecoScoreObject1.getInt("speedResult")
            tripStatistic.brakePositiveCount = ecoScoreObject1.getLong("brakePositiveCount")
            tripStatistic.brakeNegativeCount = ecoScoreObject1.getLong("brakeNegativeCount")
            tripStatistic.brakeResult = ecoScoreObject1.getInt("brakeResult")
            // The order is fixed: the Trip comes first and its TripStatistic second.
            result.add(0, trip)
            result.add(1, tripStatistic)
        } catch (e: JSONException) {
            VwcLogger.trace(tag, "JSON Exception$e")
            return null
        }
        return result
    }

    /**
     * The schema key is the same "driverLogId" that toJson fills from trip.id.
     */
    override fun getSchema(): String {
        return "driverLogId"
    }

    override fun writeValue(backupable: Trip): String {
        // The single-object form never carries "id"; if toJson fails, the result is an empty
        // string.
        return toJson(backupable, false)?.toString() ?: ""
    }

    /**
     * Trips that toJson rejects are skipped, so the array can be shorter than the input; an empty
     * list gives {"data":[]}.
     */
    override fun writeAll(backupables: List<Trip>): String {
        val array = JSONArray()
        for (trip in backupables) {
            val singleTrip = toJson(trip, true)
            if (singleTrip != null) {
                array.put(singleTrip)
            }
        }
        val parent = JSONObject()
        try {
            parent.put("data", array)
        } catch (e: JSONException) {
            VwcLogger.logThrowable(e)
        }
        return parent.toString()
    }

    /**
     * arrayItem only controls whether the server id is written. A null trip throws an Exception,
     * which the generic catch turns into a null result.
     */
    private fun toJson(trip: Trip?, arrayItem: Boolean): JSONObject? {
        val json: JSONObject = JSONObject()
        try {
            if (trip == null) {
                throw Exception("Trip value null")
            }
            // A server id of 0 or below is never written, even for array items.
            if (arrayItem && trip.serverId > 0) {
                json.put("id", trip.serverId)
            }
            json.put("driverLogId", trip.id)
            val statistic: TripStatistic = AvaCarDatabase.getInstance().debugDao.findStatistic(trip)
            val tripStatistic = JSONObject()
            tripStatistic.put("ecoScore", statistic.aggregatedResult)
            tripStatistic.put("ecoScoreUnit", "%")
            tripStatistic.put("engineSpeedPositiveCount", statistic.getRPMCount())
            tripStatistic.put("engineSpeedNegativeCount", statistic.rpmNegativeCount)
            tripStatistic.put("engineSpeedResult", statistic.rpmResult)
            tripStatistic.put("engineSpeedResultUnit", "%")
            tripStatistic.put("accelerationPositiveCount", statistic.accelerationPositiveCount)
            tripStatistic.put("accelerationNegativeCount", statistic.accelerationNegativeCount)
            tripStatistic.put("accelerationResult", statistic.accelerationResult)
            tripStatistic.put("accelerationResultUnit", "%")
            tripStatistic.put("coolantTempPositiveCount", statistic.coolantPositiveCount)
            tripStatistic.put("coolantTempNegativeCount", statistic.coolantNegativeCount)
            tripStatistic.put("coolantTemperatureResult", statistic.coolantResult)
            tripStatistic.put("coolantTemperatureResultUnit", "%")
            tripStatistic.put("speedPositiveCount", statistic.speedPositiveCount)
            tripStatistic.put("speedNegativeCount", statistic.speedNegativeCount)
            tripStatistic.put("speedResult", statistic.speedResult)
            tripStatistic.put("speedResultUnit", "%")
            tripStatistic.put("brakePositiveCount", statistic.brakePositiveCount)
            tripStatistic.put("brakeNegativeCount", statistic.brakeNegativeCount)
            tripStatistic.put("brakeResult", statistic.brakeResult)
            tripStatistic.put("brakeResultUnit", "%")
            json.put("ecoScore", tripStatistic)
            json.put("reason", trip.endLocation)
            json.put("remark", trip.title)
            val endDate = trip.endTime
            // Standing time is the wall-clock span minus the positive duration, clamped at 0.
            // Example: start 1000, end 61000 and duration 45000 give 15000. A duration of -5
            // counts as 0 and gives 60000.
            val totalTripStandingTime = endDate - trip.startTime - if (trip.duration > 0) trip.duration else 0L
            json.put("totalTripStandingTime", if (totalTripStandingTime > 0) totalTripStandingTime else 0L)
            json.put("totalTripStandingTimeUnit", "ms")
            val tripType = trip.tripType ?: throw JSONException("Null tripType value")
            // Writes the type's position in getAllTypes; a type missing from that list gives -1.
            json.put("tripType", Trip.TripType.getAllTypes().indexOf(tripType))
            // A negative trip length is written as 0.
            json.put("totalTripMileage", if (trip.tripLength < 0.0) 0 else trip.tripLength)
            json.put("totalTripMileageUnit", "km")
            json.put("manualtrip", trip.isInitial)
            // avgSpeed is written under "avgFuelConsumption". The !(x > 0) test also catches NaN,
            // so zero, negative or NaN values are all written as 0.
            json.put("avgFuelConsumption",
                if (!(trip.avgSpeed > 0)) 0 else trip.avgSpeed)
            // Without a stored vehicle the JSONException drops the whole trip, because its VIN is
            // required below.
            val vehicle: Vehicle = AvaCarDatabase.getInstance().notificationDao.findById(trip.vehicleId)
                ?: throw JSONException("Null vehicle value")
            json.put("vehicleIdentificationNumber", vehicle.vin)

            // -1000.0 marks a missing reading, so these keys are written only when a real value
            // exists.
            if (trip.intakeAirAvg != -1000.0) {
                json.put("averageInductionAirTemperature", trip.intakeAirAvg)
            }
            if (trip.oilTemperatureAvg != -1000.0) {
                json.put("averageOilTemperature", trip.oilTemperatureAvg)
            }
            if (trip.exhaustTemperatureMax != -1000.0) {
                json.put("maxEmissionAirTemperature", trip.exhaustTemperatureMax)
            }
            if (trip.throttlePositionAbsMax != -1000.0) {
                json.put("maxThrottleValvePosition", trip.throttlePositionAbsMax)
            }
            if (trip.boostPressureMax != -1000.0) {
                json.put("maxTurboPressure", trip.boostPressureMax)
            }
            if (trip.boostSpeedMax != -1000.0) {
                json.put("maxTurboRpm", trip.boostSpeedMax)
            }
            if (trip.throttlePositionAbsMin != -1000.0) {
                json.put("minThrottleValvePosition", trip.throttlePositionAbsMin)
            }
            if (trip.boostPressureMin != -1000.0) {
                json.put("minTurboPressure", trip.boostPressureMin)
            }
            if (trip.boostSpeedMin != -1000.0) {
                json.put("minTurboRpm", trip.boostSpeedMin)
            }

            // Start and end data are written only for trips that are isInitial or not yet
            // exported. parseTrip requires both blocks, so a trip written without them cannot be
            // read back.
            if (trip.isInitial || !trip.exported) {
                val startEcoScore = JSONObject()
                startEcoScore.put("recordedAt", trip.startTime)
                // The start odometer (end odometer less the trip length), with negatives clamped to
                // 0.
                startEcoScore.put("odometer", Math.max(trip.endOdometer - trip.startOdometer, 0.0))
                val startGps = JSONObject()
                startGps.put("latitude", trip.startLatitude)
                startGps.put("longitude", trip.startLongitude)
                // Sensor readings are fixed zeros stored as strings, each with its unit, and
                // smoothing is set to true.
                startEcoScore.put(PollDataConverter.altitudeKey, 0)
                startEcoScore.put("gpsLocation", startGps)
                startEcoScore.put(PollDataConverter.coolantKey, "0")
                startEcoScore.put(PollDataConverter.altitudeKey, 0)
                startEcoScore.put(PollDataConverter.coolantUnitKey, "deg C")
                startEcoScore.put(PollDataConverter.engineSpeedKey, "0")
                startEcoScore.put(PollDataConverter.engineSpeedUnitKey, "rpm")
                startEcoScore.put(PollDataConverter.accelerationKey, "0")
                startEcoScore.put(PollDataConverter.accelerationUnitKey, "m/s*s")
                startEcoScore.put(PollDataConverter.speedKey, "0")
                startEcoScore.put(PollDataConverter.speedUnitKey, "km/h")
                startEcoScore.put(PollDataConverter.isSmoothKey, true)
                startEcoScore.put(PollDataConverter.vinKey, vehicle.vin)
                json.put("startData", startEcoScore)

                val endEcoScore = JSONObject()
                endEcoScore.put("recordedAt", trip.endTime)
                // Unlike the start block, the end odometer is written as stored, without clamping.
                endEcoScore.put("odometer", trip.endOdometer)
                val endGps = JSONObject()
                endGps.put("latitude", trip.endLatitude)
                endGps.put("longitude", trip.endLongitude)
                endEcoScore.put(PollDataConverter.altitudeKey, 0)
                endEcoScore.put("gpsLocation", endGps)
                endEcoScore.put(PollDataConverter.coolantKey, "0")
                endEcoScore.put(PollDataConverter.altitudeKey, 0)
                endEcoScore.put(PollDataConverter.coolantUnitKey, "deg C")
                endEcoScore.put(PollDataConverter.engineSpeedKey, "0")
                endEcoScore.put(PollDataConverter.engineSpeedUnitKey, "rpm")
                endEcoScore.put(PollDataConverter.accelerationKey, "0")
                endEcoScore.put(PollDataConverter.accelerationUnitKey, "m/s*s")
                endEcoScore.put(PollDataConverter.speedKey, "0")
                endEcoScore.put(PollDataConverter.speedUnitKey, "km/h")
                endEcoScore.put(PollDataConverter.isSmoothKey, true)
                endEcoScore.put(PollDataConverter.vinKey, vehicle.vin)
                json.put("endData", endEcoScore)
            }
        } catch (e: JSONException) {
            VwcLogger.warn(tag, "Error in json", e)
            return null
        } catch (e: Exception) {
            VwcLogger.warn(tag, e.message, e)
            return null
        }
        return json
    }
}
