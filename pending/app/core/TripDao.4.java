package app.core;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;
import android.graphics.Bitmap;

import app.core.w83WAR5EAh;
import app.core.x55dRVYkfI;

/**
 * Maps rows of the trip table to Trip objects. Every query binds the vehicle through
 * VehicleConverter.idOf, so lookups go by vehicle id.
 */
public class TripDao extends AbstractTripDao {
  /**
   * Every query and every step of the adapter call goes through this one instance.
   */
  private final RoomDatabase __db;

  private final x55dRVYkfI __insertionAdapterOfTrip;

  private final w83WAR5EAh __deletionAdapterOfTrip;

  // Runs the adapter on the trip inside one transaction and returns its row count.
  int insert(final Trip trip) {
    int _total = 0;
    // aiiXdG9o9 is reached only when the adapter call returns without throwing, while oBdpKEGVNR
    // in finally runs on both paths. Moving either call out of its place changes what happens on
    // failure.
    __db.X3JJqpfQcb();
    try {
      _total += __deletionAdapterOfTrip.e2aduAmLIU(trip);
      __db.aiiXdG9o9();
      return _total;
    } finally {
      __db.oBdpKEGVNR();
    }
  }

  @Override
  long sumDurationForVehicleBetween(final Vehicle vehicle, final long fromTime, final long toTime) {
    // Only rows with is_active = 0 are summed. BETWEEN includes both ends, so with fromTime 100
    // and toTime 200, trips starting at 100 or at 200 both count. If fromTime is greater than
    // toTime, no row matches.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT SUM(duration) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?", 3);
    int _argIndex = 1;
    // Bind indexes start at 1 and follow the order of the ? placeholders: vehicle id, then
    // fromTime, then toTime. The 3 passed when the statement is built must match the placeholder
    // count.
    _stmt.acquire(_argIndex, VehicleConverter.idOf(vehicle));
    _argIndex = 2;
    _stmt.acquire(_argIndex, fromTime);
    _argIndex = 3;
    _stmt.acquire(_argIndex, toTime);
    final Cursor _cursor = __db.e2aduAmLIU(_stmt);
    try {
      final long _result;
      // An aggregate without GROUP BY always yields exactly one row, so this branch is taken even
      // when no trip matches. SUM is then NULL rather than 0, and the value read here depends on
      // how the cursor treats NULL. The 0L branch covers only a cursor with no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.EKvKoAmUrn();
    }
  }

  @Override
  public Trip findActiveTrip(final Vehicle vehicle) {
    try {
      // There is no ORDER BY and only the first row is read. If more than one row of this vehicle
      // has is_active = 1, this query does not fix which one is returned.
      final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND is_active = 1", 1);
      int _argIndex = 1;
      _stmt.acquire(_argIndex, VehicleConverter.idOf(vehicle));
      final Cursor _cursor = __db.e2aduAmLIU(_stmt);
      try {
        // Every index is looked up by name before the first row is checked. A result missing any
        // of these columns makes getColumnIndexOrThrow throw even when no row matches.
        final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
        final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
        final int _cursorIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
        final int _cursorIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
        final int _cursorIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
        final int _cursorIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
        final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
        final int _cursorIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
        final int _cursorIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
        final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
        final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
        final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
        final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
        // Some column names differ from the Trip properties: map holds the thumbnail, and
        // start_gsp_status and end_gsp_status hold the GPS status. Renaming a column means
        // changing these strings, not the setters.
        final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("map");
        final int _cursorIndexOfStartGpsStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
        final int _cursorIndexOfEndGpsStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
        final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
        final int _cursorIndexOfStartFuel = _cursor.getColumnIndexOrThrow("start_fuel_state");
        final int _cursorIndexOfEndFuel = _cursor.getColumnIndexOrThrow("end_fuel_state");
        final int _cursorIndexOfStartAverageConsumption = _cursor.getColumnIndexOrThrow("start_average_consumption");
        final int _cursorIndexOfEndAverageConsumption = _cursor.getColumnIndexOrThrow("end_average_consumption");
        final int _cursorIndexOfStartNextServiceTime = _cursor.getColumnIndexOrThrow("start_next_service_time");
        final int _cursorIndexOfEndNextServiceTime = _cursor.getColumnIndexOrThrow("end_next_service_time");
        final int _cursorIndexOfStartNextServiceDistance = _cursor.getColumnIndexOrThrow("start_next_service_distance");
        final int _cursorIndexOfEndNextServiceDistance = _cursor.getColumnIndexOrThrow("end_next_service_distance");
        final int _cursorIndexOfStartOilChangeTime = _cursor.getColumnIndexOrThrow("start_oil_change_time");
        final int _cursorIndexOfEndOilChangeTime = _cursor.getColumnIndexOrThrow("end_oil_change_time");
        final int _cursorIndexOfStartOilChangeDistance = _cursor.getColumnIndexOrThrow("start_oil_change_distance");
        final int _cursorIndexOfEndOilChangeDistance = _cursor.getColumnIndexOrThrow("end_oil_change_distance");
        final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
        final int _cursorIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
        final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
        final int _cursorIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
        final int _cursorIndexOfIsSeen = _cursor.getColumnIndexOrThrow("seen");
        final Trip _result;
        // Null is returned when the vehicle has no active trip.
        if(_cursor.moveToFirst()) {
          final Trip _tmp;
          _tmp = new Trip();
          _tmp.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
          _tmp.setServerId(_cursor.getLong(_cursorIndexOfServerId));
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _tmp.setName(_tmpName);
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          _tmp.setUuid(_tmpUuid);
          _tmp.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
          _tmp.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
          _tmp.setStartLon(_cursor.getDouble(_cursorIndexOfStartLon));
          _tmp.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
          _tmp.setEndLon(_cursor.getDouble(_cursorIndexOfEndLon));
          _tmp.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
          _tmp.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
          _tmp.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
          final TripType _tmpType;
          // trip_type is stored as text and mapped to TripType by TripTypeConverter.
          _tmpType = TripTypeConverter.toType(_cursor.getString(_cursorIndexOfType));
          _tmp.setType(_tmpType);
          final String _tmpPurpose;
          _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
          _tmp.setPurpose(_tmpPurpose);
          _tmp.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
          final boolean _tmpIsActive;
          final int _tmp_1;
          // is_active, snapped, is_manually and seen are stored as integers and turned into
          // booleans through ValueConverters.toBoolean.
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = ValueConverters.toBoolean(_tmp_1);
          _tmp.setActive(_tmpIsActive);
          final String _tmpStartPoint;
          _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
          _tmp.setStartPoint(_tmpStartPoint);
          final String _tmpEndPoint;
          _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
          _tmp.setEndPoint(_tmpEndPoint);
          final Bitmap _tmpThumbnail;
          final byte[] _tmp_2;
          // The thumbnail is kept as a blob in the map column and decoded by ValueConverters.toImage.
          _tmp_2 = _cursor.getBlob(_cursorIndexOfThumbnail);
          _tmpThumbnail = ValueConverters.toImage(_tmp_2);
          _tmp.setThumbnail(_tmpThumbnail);
          _tmp.setStartGpsStatus(_cursor.getInt(_cursorIndexOfStartGpsStatus));
          _tmp.setEndGpsStatus(_cursor.getInt(_cursorIndexOfEndGpsStatus));
          final String _tmpAdapterName;
          _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
          _tmp.setAdapterName(_tmpAdapterName);
          _tmp.setStartFuel(_cursor.getDouble(_cursorIndexOfStartFuel));
          _tmp.setEndFuel(_cursor.getDouble(_cursorIndexOfEndFuel));
          _tmp.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
          _tmp.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
          _tmp.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
          _tmp.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
          _tmp.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
          _tmp.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
          _tmp.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
          _tmp.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
          _tmp.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
          _tmp.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
          _tmp.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          final boolean _tmpSnapped;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
          _tmpSnapped = ValueConverters.toBoolean(_tmp_3);
          _tmp.setSnapped(_tmpSnapped);
          _tmp.setGapState(_cursor.getInt(_cursorIndexOfGapState));
          final boolean _tmpIsManually;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsManually);
          _tmpIsManually = ValueConverters.toBoolean(_tmp_4);
          _tmp.setManually(_tmpIsManually);
          final boolean _tmpIsSeen;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsSeen);
          _tmpIsSeen = ValueConverters.toBoolean(_tmp_5);
          _tmp.setSeen(_tmpIsSeen);
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
        _stmt.EKvKoAmUrn();
      }
    } catch (Throwable thrown) {
      // passes any failure on unchanged
      throw rethrow(thrown);
    }
  }

  @Override
  public Trip findLatestTripEndingBefore(final Vehicle vehicle, final long date) {
    try {
      // Only rows whose end_time is strictly less than date qualify, so a trip ending exactly at
      // date is left out. ORDER BY without DESC sorts ascending, and only the first row of that
      // order is mapped below.
      final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND end_time < ? ORDER BY end_time", 2);
      int _argIndex = 1;
      // Binding order matches the placeholders: vehicle id first, then date.
      _stmt.acquire(_argIndex, VehicleConverter.idOf(vehicle));
      _argIndex = 2;
      _stmt.acquire(_argIndex, date);
      final Cursor _cursor = __db.e2aduAmLIU(_stmt);
      try {
        final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
        final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
        final int _cursorIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
        final int _cursorIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
        final int _cursorIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
        final int _cursorIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
        final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
        final int _cursorIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
        final int _cursorIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
        final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
        final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
        final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
        final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
        final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("map");
        final int _cursorIndexOfStartGpsStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
        final int _cursorIndexOfEndGpsStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
        final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
        final int _cursorIndexOfStartFuel = _cursor.getColumnIndexOrThrow("start_fuel_state");
        final int _cursorIndexOfEndFuel = _cursor.getColumnIndexOrThrow("end_fuel_state");
        final int _cursorIndexOfStartAverageConsumption = _cursor.getColumnIndexOrThrow("start_average_consumption");
        final int _cursorIndexOfEndAverageConsumption = _cursor.getColumnIndexOrThrow("end_average_consumption");
        final int _cursorIndexOfStartNextServiceTime = _cursor.getColumnIndexOrThrow("start_next_service_time");
        final int _cursorIndexOfEndNextServiceTime = _cursor.getColumnIndexOrThrow("end_next_service_time");
        final int _cursorIndexOfStartNextServiceDistance = _cursor.getColumnIndexOrThrow("start_next_service_distance");
        final int _cursorIndexOfEndNextServiceDistance = _cursor.getColumnIndexOrThrow("end_next_service_distance");
        final int _cursorIndexOfStartOilChangeTime = _cursor.getColumnIndexOrThrow("start_oil_change_time");
        final int _cursorIndexOfEndOilChangeTime = _cursor.getColumnIndexOrThrow("end_oil_change_time");
        final int _cursorIndexOfStartOilChangeDistance = _cursor.getColumnIndexOrThrow("start_oil_change_distance");
        final int _cursorIndexOfEndOilChangeDistance = _cursor.getColumnIndexOrThrow("end_oil_change_distance");
        final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
        final int _cursorIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
        final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
        final int _cursorIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
        final int _cursorIndexOfIsSeen = _cursor.getColumnIndexOrThrow("seen");
        final Trip _result;
        // Null comes back when no trip of this vehicle ends before date. Otherwise only the first
        // row becomes a Trip and any further rows are ignored.
        if(_cursor.moveToFirst()) {
          final Trip _tmp;
          _tmp = new Trip();
          _tmp.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
          _tmp.setServerId(_cursor.getLong(_cursorIndexOfServerId));
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _tmp.setName(_tmpName);
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          _tmp.setUuid(_tmpUuid);
          _tmp.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
          _tmp.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
          _tmp.setStartLon(_cursor.getDouble(_cursorIndexOfStartLon));
          _tmp.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
          _tmp.setEndLon(_cursor.getDouble(_cursorIndexOfEndLon));
          _tmp.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
          _tmp.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
          _tmp.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
          final TripType _tmpType;
          _tmpType = TripTypeConverter.toType(_cursor.getString(_cursorIndexOfType));
          _tmp.setType(_tmpType);
          final String _tmpPurpose;
          _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
          _tmp.setPurpose(_tmpPurpose);
          _tmp.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = ValueConverters.toBoolean(_tmp_1);
          _tmp.setActive(_tmpIsActive);
          final String _tmpStartPoint;
          _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
          _tmp.setStartPoint(_tmpStartPoint);
          final String _tmpEndPoint;
          _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
          _tmp.setEndPoint(_tmpEndPoint);
          final Bitmap _tmpThumbnail;
          final byte[] _tmp_2;
          _tmp_2 = _cursor.getBlob(_cursorIndexOfThumbnail);
          _tmpThumbnail = ValueConverters.toImage(_tmp_2);
          _tmp.setThumbnail(_tmpThumbnail);
          _tmp.setStartGpsStatus(_cursor.getInt(_cursorIndexOfStartGpsStatus));
          _tmp.setEndGpsStatus(_cursor.getInt(_cursorIndexOfEndGpsStatus));
          final String _tmpAdapterName;
          _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
          _tmp.setAdapterName(_tmpAdapterName);
          _tmp.setStartFuel(_cursor.getDouble(_cursorIndexOfStartFuel));
          _tmp.setEndFuel(_cursor.getDouble(_cursorIndexOfEndFuel));
          _tmp.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
          _tmp.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
          _tmp.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
          _tmp.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
          _tmp.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
          _tmp.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
          _tmp.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
          _tmp.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
          _tmp.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
          _tmp.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
          _tmp.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          final boolean _tmpSnapped;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
          _tmpSnapped = ValueConverters.toBoolean(_tmp_3);
          _tmp.setSnapped(_tmpSnapped);
          _tmp.setGapState(_cursor.getInt(_cursorIndexOfGapState));
          final boolean _tmpIsManually;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsManually);
          _tmpIsManually = ValueConverters.toBoolean(_tmp_4);
          _tmp.setManually(_tmpIsManually);
          final boolean _tmpIsSeen;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsSeen);
          _tmpIsSeen = ValueConverters.toBoolean(_tmp_5);
          _tmp.setSeen(_tmpIsSeen);
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
        _stmt.EKvKoAmUrn();
      }
    } catch (Throwable thrown) {
      // passes any failure on unchanged
      throw rethrow(thrown);
    }
  }
}
