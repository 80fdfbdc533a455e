package app.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;

/**
 * Room-style DAO over __db. Every method first asserts it is not inside a suspending transaction,
 * because these calls block the calling thread.
 */
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<Trip> __insertionAdapterOfTrip;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTripDetails;

  @Override
  public Trip findTrip(long id) {
    // The single placeholder is bound to id. Room binding indices are 1-based, so the first
    // argument is index 1.
    final String _sql = "SELECT * FROM trip WHERE _id = ?";
    // The second argument sizes the pooled query for exactly one bound argument. Adding a
    // placeholder to _sql means raising it and binding the new index.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory. null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails here if a column is missing, before any row is read. The
      // variable names do not match the columns: the quoted column string is what is read. For
      // example, setInterval gets server_id, setTitle gets name and setDescription gets uuid.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
      final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfEndLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
      final int _cursorIndexOfEndLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
      final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfCalculated = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
      final int _cursorIndexOfTripCount = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
      final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "start_fuel_state");
      final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "end_fuel_state");
      final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "start_average_consumption");
      final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "end_average_consumption");
      final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_time");
      final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_time");
      final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_distance");
      final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_distance");
      final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_time");
      final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_time");
      final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_distance");
      final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_distance");
      final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
      final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_pressure_min");
      final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_pressure_max");
      final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_speed_min");
      final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_speed_max");
      final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_avg");
      final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temperature_avg");
      final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_min");
      final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_max");
      final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temperature_max");
      final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_coolant_temperature_avg");
      final Trip _result;
      // Only the first row is used. When no row has this _id, the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        _result = new Trip();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setInterval(_cursor.getLong(_cursorIndexOfInterval));
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        // Unlike the string columns, numeric columns get no isNull check. A NULL stored here
        // reaches the setter as whatever the cursor's getLong or getDouble returns for it, never
        // as null.
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _result.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLongitude));
        _result.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLatitude));
        _result.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLongitude));
        _result.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLatitude));
        _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
        _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
        // A NULL trip_type is passed to parseTripType as null, so that converter decides what a
        // missing type becomes.
        _result.setTripType(TripTypeConverter.parseTripType(_cursor.isNull(_cursorIndexOfTripType) ? null : _cursor.getString(_cursorIndexOfTripType)));
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _result.setEndLocation(_tmpEndLocation);
        _result.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
        final boolean _tmpCalculated;
        // is_active is stored as an integer and turned into a boolean by ValueConverters.toBoolean. The
        // other flag columns below follow the same rule.
        _tmpCalculated = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfCalculated));
        _result.setCalculated(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
        }
        _result.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _result.setRouteName(_tmpRouteName);
        final byte[] _tmp;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(_cursorIndexOfImage);
        }
        // The map blob may be NULL. In that case toBitmap receives null instead of an empty array.
        _result.setImage(ValueConverters.toBitmap(_tmp));
        _result.setTripCount(_cursor.getInt(_cursorIndexOfTripCount));
        _result.setPageNumber(_cursor.getInt(_cursorIndexOfPageNumber));
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result.setNote(_tmpNote);
        _result.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuelState));
        _result.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuelState));
        _result.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
        _result.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
        _result.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
        _result.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
        _result.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
        _result.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
        _result.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
        _result.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
        _result.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
        _result.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
        _result.setPrivateId(_cursor.getLong(_cursorIndexOfPrivateId));
        final boolean _tmpOdometerValid;
        _tmpOdometerValid = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfOdometerValid));
        _result.setOdometerValid(_tmpOdometerValid);
        _result.setGapState(_cursor.getInt(_cursorIndexOfGapState));
        final boolean _tmpInitial;
        _tmpInitial = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfInitial));
        _result.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        _tmpSynced = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSynced));
        _result.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        _tmpClosed = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfClosed));
        _result.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        _tmpAutoCalc = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfAutoCalc));
        _result.setAutoCalc(_tmpAutoCalc);
        _result.setBoostPressureMin(_cursor.getDouble(_cursorIndexOfBoostPressureMin));
        _result.setBoostPressureMax(_cursor.getDouble(_cursorIndexOfBoostPressureMax));
        _result.setBoostSpeedMin(_cursor.getDouble(_cursorIndexOfBoostSpeedMin));
        _result.setBoostSpeedMax(_cursor.getDouble(_cursorIndexOfBoostSpeedMax));
        _result.setIntakeAirAvg(_cursor.getDouble(_cursorIndexOfIntakeAirAvg));
        _result.setOilTemperatureAvg(_cursor.getDouble(_cursorIndexOfOilTemperatureAvg));
        _result.setThrottlePositionAbsMin(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin));
        _result.setThrottlePositionAbsMax(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax));
        _result.setExhaustTemperatureMax(_cursor.getDouble(_cursorIndexOfExhaustTemperatureMax));
        _result.setTripCoolantTemperatureAvg(_cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every exit, including an exception from a setter or converter. It closes the
      // cursor and returns the statement to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int insertTrip(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    // Holds the count returned by handle, so a caller can tell whether the row was affected.
    int _result = 0;
    // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls back. Nothing
    // partial is committed.
    __db.beginTransaction();
    try {
      _result += __insertionAdapterOfTrip.handle(trip);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Must run even on failure, or the transaction stays open on this connection.
      __db.endTransaction();
    }
  }

  @Override
  void updateTripDetails(final long tripId, final String title, final String description,
      final long endTime) {
    __db.assertNotSuspendingTransaction();
    // The prepared statement is shared, so it must be released in the finally block below or it
    // cannot be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTripDetails.acquire();
    // Indices 1 to 4 must match the placeholder order of the prepared SQL: title, description,
    // endTime, then tripId. Reordering the parameters without changing the bindings writes values
    // into the wrong columns.
    int _argIndex = 1;
    // A null title is bound as SQL NULL. It clears the stored value rather than leaving it
    // unchanged. The same holds for description.
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (description == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, description);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, tripId);
    __db.beginTransaction();
    try {
      // The affected-row count is discarded. An unknown tripId updates nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, so it is never handed to
      // another caller while still in use here.
      __preparedStmtOfUpdateTripDetails.release(_stmt);
    }
  }
}
