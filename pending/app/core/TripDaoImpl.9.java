package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

/**
 * Room-style DAO that maps rows of the trip table to Trip objects. Each read binds its arguments,
 * runs the query, then closes the cursor and releases the query in a finally block.
 */
public final class TripDaoImpl extends TripDao {
 private final RoomDatabase __db;

 // Reads the active trip of the given vehicle, or null when there is none.
 @Override
 public Trip getActiveTrip(Vehicle vehicle) {
  // The 1 is the number of bind arguments. It must match the count of ? placeholders in the SQL.
  RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND is_active = 1", 1);
  // The bind index is 1-based, so 1 fills the only placeholder.
  query.bindLong(1, VehicleConverter.idOrNegative(vehicle));
  // Room throws here if the calling thread is inside a suspending (coroutine) transaction, because
  // a blocking query there could deadlock. Keep this check before the query runs.
  this.__db.assertNotSuspendingTransaction();
  Cursor cursor = DBUtil.query(this.__db, query, false, null);

  Trip result;
  try {
   // Columns are looked up by name once, before any row is read. This keeps the mapping
   // independent of the column order that SELECT * returns. A renamed or dropped column fails here
   // even when no row matches.
   int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
   int serverIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
   int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
   int uuidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
   int startTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
   int endTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
   int startLonColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_lon");
   int startLatColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_lat");
   int endLonColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_lon");
   int endLatColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_lat");
   int distanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
   int endOdometerColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_odometer");
   int tripTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "trip_type");
   int purposeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
   int vehicleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "vehicle");
   int isActiveColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
   int startPointColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_point");
   int endPointColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_point");
   int mapColumn = CursorUtil.getColumnIndexOrThrow(cursor, "map");
   int startGspStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_gsp_status");
   int endGspStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_gsp_status");
   int adapterNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "adapter_name");
   int startFuelStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_fuel_state");
   int endFuelStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_fuel_state");
   int startAverageConsumptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_average_consumption");
   int endAverageConsumptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_average_consumption");
   int startNextServiceTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_time");
   int endNextServiceTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_time");
   int startNextServiceDistanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_distance");
   int endNextServiceDistanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_distance");
   int startOilChangeTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_time");
   int endOilChangeTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_time");
   int startOilChangeDistanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_distance");
   int endOilChangeDistanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_distance");
   int durationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
   int snappedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "snapped");
   int gapStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gap_state");
   int isManuallyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_manually");
   int seenColumn = CursorUtil.getColumnIndexOrThrow(cursor, "seen");
   int sentToWxpColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sentToWxp");
   int showColumn = CursorUtil.getColumnIndexOrThrow(cursor, "show");
   int boostPressureMinColumn = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_min");
   int boostPressureMaxColumn = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_max");
   int boostSpeedMinColumn = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_min");
   int boostSpeedMaxColumn = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_max");
   int intakeAirAvgColumn = CursorUtil.getColumnIndexOrThrow(cursor, "intake_air_avg");
   int oilTemperatureAvgColumn = CursorUtil.getColumnIndexOrThrow(cursor, "oil_temperature_avg");
   int throttlePositionAbsMinColumn = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_min");
   int throttlePositionAbsMaxColumn = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_max");
   int exhaustTemperatureMaxColumn = CursorUtil.getColumnIndexOrThrow(cursor, "exhaust_temperature_max");
   int tripCoolantTemperatureAvgColumn = CursorUtil.getColumnIndexOrThrow(cursor, "trip_coolant_temperature_avg");
   // Only the first row is read. If a vehicle has several rows with is_active = 1, the rest are
   // ignored, and the query has no ORDER BY, so which row comes first is not defined.
   if (cursor.moveToFirst()) {
    Trip trip = new Trip();
    trip.setId(cursor.getLong(idColumn));
    trip.setInterval(cursor.getLong(serverIdColumn));
    // One local is reused for every nullable text column. Each branch assigns it before the setter
    // reads it, so no value carries over from the column before.
    String value;
    if (cursor.isNull(nameColumn)) {
     value = null;
    } else {
     value = cursor.getString(nameColumn);
    }
    trip.setTitle(value);
    if (cursor.isNull(uuidColumn)) {
     value = null;
    } else {
     value = cursor.getString(uuidColumn);
    }
    trip.setDescription(value);
    trip.setStartTime(cursor.getLong(startTimeColumn));
    trip.setEndTime(cursor.getLong(endTimeColumn));
    trip.setStartLon(cursor.getDouble(startLonColumn));
    trip.setStartLat(cursor.getDouble(startLatColumn));
    trip.setEndLon(cursor.getDouble(endLonColumn));
    trip.setEndLat(cursor.getDouble(endLatColumn));
    trip.setDistance(cursor.getDouble(distanceColumn));
    trip.setEndOdometer(cursor.getDouble(endOdometerColumn));
    trip.setTripType(EnumParsers.parseTripType(cursor.isNull(tripTypeColumn) ? null : cursor.getString(tripTypeColumn)));
    if (cursor.isNull(purposeColumn)) {
     value = null;
    } else {
     value = cursor.getString(purposeColumn);
    }
    trip.setEndLocation(value);
    trip.setVehicleId(cursor.getLong(vehicleColumn));
    // The WHERE clause only matches rows with is_active = 1, so this column always reads 1 for a
    // row returned here.
    trip.setCalculated(ValueConverters.toBoolean(cursor.getInt(isActiveColumn)));
    if (cursor.isNull(startPointColumn)) {
     value = null;
    } else {
     value = cursor.getString(startPointColumn);
    }
    trip.setStartLocation(value);
    if (cursor.isNull(endPointColumn)) {
     value = null;
    } else {
     value = cursor.getString(endPointColumn);
    }
    trip.setRouteName(value);
    // A NULL map column is passed on as null rather than an empty array.
    trip.setImage(ValueConverters.fromBlob(cursor.isNull(mapColumn) ? null : cursor.getBlob(mapColumn)));
    trip.setTripCount(cursor.getInt(startGspStatusColumn));
    trip.setPageNumber(cursor.getInt(endGspStatusColumn));
    if (cursor.isNull(adapterNameColumn)) {
     value = null;
    } else {
     value = cursor.getString(adapterNameColumn);
    }
    trip.setNote(value);
    trip.setStartFuelState(cursor.getDouble(startFuelStateColumn));
    trip.setEndFuelState(cursor.getDouble(endFuelStateColumn));
    trip.setStartAverageConsumption(cursor.getDouble(startAverageConsumptionColumn));
    trip.setEndAverageConsumption(cursor.getDouble(endAverageConsumptionColumn));
    trip.setStartNextServiceTime(cursor.getDouble(startNextServiceTimeColumn));
    trip.setEndNextServiceTime(cursor.getDouble(endNextServiceTimeColumn));
    trip.setStartNextServiceDistance(cursor.getDouble(startNextServiceDistanceColumn));
    trip.setEndNextServiceDistance(cursor.getDouble(endNextServiceDistanceColumn));
    trip.setStartOilChangeTime(cursor.getDouble(startOilChangeTimeColumn));
    trip.setEndOilChangeTime(cursor.getDouble(endOilChangeTimeColumn));
    trip.setStartOilChangeDistance(cursor.getDouble(startOilChangeDistanceColumn));
    trip.setEndOilChangeDistance(cursor.getDouble(endOilChangeDistanceColumn));
    trip.setDuration(cursor.getLong(durationColumn));
    trip.setOdometerValid(ValueConverters.toBoolean(cursor.getInt(snappedColumn)));
    trip.setGapState(cursor.getInt(gapStateColumn));
    trip.setInitial(ValueConverters.toBoolean(cursor.getInt(isManuallyColumn)));
    trip.setSynced(ValueConverters.toBoolean(cursor.getInt(seenColumn)));
    trip.setClosed(ValueConverters.toBoolean(cursor.getInt(sentToWxpColumn)));
    trip.setAutoCalc(ValueConverters.toBoolean(cursor.getInt(showColumn)));
    trip.setBoostPressureMin(cursor.getDouble(boostPressureMinColumn));
    trip.setBoostPressureMax(cursor.getDouble(boostPressureMaxColumn));
    trip.setBoostSpeedMin(cursor.getDouble(boostSpeedMinColumn));
    trip.setBoostSpeedMax(cursor.getDouble(boostSpeedMaxColumn));
    trip.setIntakeAirAvg(cursor.getDouble(intakeAirAvgColumn));
    trip.setOilTemperatureAvg(cursor.getDouble(oilTemperatureAvgColumn));
    trip.setThrottlePositionAbsMin(cursor.getDouble(throttlePositionAbsMinColumn));
    trip.setThrottlePositionAbsMax(cursor.getDouble(throttlePositionAbsMaxColumn));
    trip.setExhaustTemperatureMax(cursor.getDouble(exhaustTemperatureMaxColumn));
    trip.setTripCoolantTemperatureAvg(cursor.getDouble(tripCoolantTemperatureAvgColumn));
    result = trip;
   } else {
    result = null;
   }
  } finally {
   // Runs even if mapping throws, so the cursor is never leaked. Close the cursor before releasing
   // the query, and do not touch the query after release().
   cursor.close();
   query.release();
  }

  // Null means the vehicle has no active trip. Callers must handle that case.
  return result;
 }
}
