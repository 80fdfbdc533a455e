/*
 * Reads inactive trip rows of one vehicle from the trip table and turns each row into a Trip
 * object. Each of the two queries follows the same path: it takes a RoomSQLiteQuery for a fixed
 * SQL text, fills the numbered placeholders in order, and runs it through the RoomDatabase held in
 * __db. It then looks up every column index once and walks the cursor row by row, copying columns
 * into Trip setters. Integer flags go through ValueConverters.toBoolean, the trip type through
 * EnumParsers and the map blob through ValueConverters.toMap.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;

import de.daldazo.avacar.model.car.Vehicle;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;


/**
 * Holds no state besides the database handle. Each call builds its own statement, cursor and
 * result list and keeps none of them after it returns.
 */
public class TripDao_Impl extends BaseDao {
  /**
   * Database that every query runs against; set once in the constructor and never replaced, since
   * the field is final.
   */
  private final RoomDatabase __db;

  /**
   * Stores the given database as is and checks nothing. A null handle only fails later, with a
   * NullPointerException, when a query method calls e2aduAmLIU on it.
   */
  public TripDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns inactive trips of one vehicle whose type matches and whose start time lies in a closed
   * range, ordered by start time. Example: startTime 1000 and endTime 2000 keep rows starting at
   * 1000, 1500 and 2000 and drop 999 and 2001, because SQL BETWEEN includes both ends. With
   * startTime greater than endTime nothing matches. An empty match gives an empty list, not null.
   */
  @Override
  List<Trip> findTripsByVehicleAndType(final long startTime, final long endTime,
      final long vehicleId, final Trip.TripType type) {
    // The four ? marks are filled by position: 1 vehicle id, 2 type name, 3 lower start bound, 4
    // upper start bound. No wildcard is added around the type, so a plain name must match the
    // whole stored value; SQLite's LIKE ignores case for ASCII letters, and any % or _ in the name
    // acts as a wildcard. Rows that share a start time come back in no set order, since start_time
    // is the only sort key.
    final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND is_active = 0 AND trip_type LIKE ? AND start_time BETWEEN ? AND ? ORDER BY start_time";
    // The 4 must equal the number of ? marks in the SQL. Adding or removing a condition means
    // changing this count and the index steps below together.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // vehicleId is compared with the vehicle column directly, with no check that such a vehicle
    // exists, so an unknown id just matches no rows.
    _statement.acquire(_argIndex, vehicleId);
    _argIndex = 2;
    // The enum becomes its stored text through EnumParsers.tripTypeName, and the null check below
    // handles a null name from that call.
    final String _tmp = EnumParsers.tripTypeName(type);
    // When there is no name, the one-argument acquire is used instead of passing null as text. If
    // that leaves the placeholder as SQL NULL, trip_type LIKE NULL is never true, so the call
    // returns an empty list.
    if (_tmp == null) {
      _statement.acquire(_argIndex);
    } else {
      _statement.acquire(_argIndex, _tmp);
    }
    // The bounds are taken lower then upper. Swapping the arguments at a call site gives an empty
    // result, not an error.
    _argIndex = 3;
    _statement.acquire(_argIndex, startTime);
    _argIndex = 4;
    _statement.acquire(_argIndex, endTime);
    // Everything after this point works on the returned cursor, which the finally block closes.
    final Cursor _cursor = __db.e2aduAmLIU(_statement);
    try {
      // Column positions are resolved by name once, before the loop, so the per-row reads are
      // plain index lookups. getColumnIndexOrThrow throws IllegalArgumentException when a named
      // column is missing, and that aborts the query; the finally block still runs.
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
      final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
      final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
      final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
      final int _cursorIndexOfMap = _cursor.getColumnIndexOrThrow("map");
      final int _cursorIndexOfStartGspStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
      final int _cursorIndexOfEndGspStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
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
      final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
      final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
      final int _cursorIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
      final int _cursorIndexOfIsSeen = _cursor.getColumnIndexOrThrow("seen");
      // getCount sizes the list to the number of rows up front, so adding the trips never grows
      // the backing array. An empty cursor gives an empty list.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last. Every row is
      // therefore visited once in SQL order, and the result keeps that order.
      while (_cursor.moveToNext()) {
        final Trip _item;
        // Columns are read with no null check. For a NULL in a numeric column, what getLong,
        // getInt or getDouble returns is left to the Cursor implementation, while getString gives
        // null.
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        // Whatever EnumParsers.parseTripType returns for the stored text is passed on to
        // setTripType with no further check in this method.
        final Trip.TripType _tmpType;
        // trip_type goes through EnumParsers.fromDbValue, the reverse of the toDbValue call
        // used to fill the LIKE placeholder. A stored value written some other way reaches setType
        // in whatever form fromDbValue gives for it.
        _tmpType = EnumParsers.parseTripType(_cursor.getString(_cursorIndexOfType));
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        final boolean _tmpIsActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        // is_active, snapped, is_manually and seen are stored as integers and turned into booleans
        // through ValueConverters.toBoolean. Because the WHERE clause keeps only is_active = 0, every
        // Trip returned here gets setActive(ValueConverters.toBoolean(0)).
        _tmpIsActive = ValueConverters.toBoolean(_tmp_1);
        final String _tmpStartPoint;
        _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        final String _tmpEndPoint;
        _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        final byte[] _tmp_2;
        // The map blob is kept raw here and only passed through ValueConverters.toMap when the Trip is
        // built below.
        _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
        // The start and end gsp_status columns, like gap_state below, are copied as plain ints
        // with no conversion.
        final int _tmpStartGspStatus;
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        final String _tmpAdapterName;
        _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        // The fuel, consumption, service and oil-change values are read as doubles in start and
        // end pairs and copied unchanged. No unit conversion or range check happens here.
        final double _tmpStartFuel;
        _tmpStartFuel = _cursor.getDouble(_cursorIndexOfStartFuel);
        final double _tmpEndFuel;
        _tmpEndFuel = _cursor.getDouble(_cursorIndexOfEndFuel);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final boolean _tmpIsSnapped;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSnapped);
        _tmpIsSnapped = ValueConverters.toBoolean(_tmp_3);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        final boolean _tmpIsManually;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpIsManually = ValueConverters.toBoolean(_tmp_4);
        final boolean _tmpIsSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpIsSeen = ValueConverters.toBoolean(_tmp_5);
        // A fresh Trip is made for each row and filled only through setters, so no two rows share
        // an object. Any Trip field without a setter call here keeps whatever its no-argument
        // constructor gives it.
        _item = new Trip();
        // Each value goes to the setter paired with it here, and a column's name does not always
        // match its setter's name; for example, duration feeds setPrivateId. When adding a column,
        // add its index lookup, its read and its setter call in both methods.
        _item.setId(_tmpLocalId);
        _item.setServerId(_tmpServerId);
        _item.setTitle(_tmpName);
        _item.setDescription(_tmpUuid);
        _item.setStartTime(_tmpStartTime);
        _item.setEndTime(_tmpEndTime);
        _item.setStartLongitude(_tmpStartLon);
        _item.setStartLatitude(_tmpStartLat);
        _item.setEndLongitude(_tmpEndLon);
        _item.setEndLatitude(_tmpEndLat);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        _item.setTripType(_tmpType);
        _item.setEndLocation(_tmpPurpose);
        _item.setVehicleId(_tmpVehicle);
        _item.setActive(_tmpIsActive);
        _item.setStartLocation(_tmpStartPoint);
        _item.setEndPoint(_tmpEndPoint);
        // The blob read earlier is converted only here, inside the setter call, so
        // ValueConverters.toMap runs once per row. It receives whatever getBlob returned for the
        // map column.
        _item.setImage(ValueConverters.toMap(_tmp_2));
        _item.setStartGspStatus(_tmpStartGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        _item.setAdapterName(_tmpAdapterName);
        _item.setStartFuelState(_tmpStartFuel);
        _item.setEndFuelState(_tmpEndFuel);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        _item.setPrivateId(_tmpDuration);
        _item.setOdometerValid(_tmpIsSnapped);
        _item.setGapState(_tmpGapState);
        _item.setInitial(_tmpIsManually);
        _item.setSynced(_tmpIsSeen);
        // Trips are added in cursor order, so the list is sorted by start_time as the SQL asks.
        _result.add(_item);
      }
      // The caller gets the list; this method keeps no reference to it.
      return _result;
    } finally {
      // The cursor is closed first, then EKvKoAmUrn is called on the statement taken from
      // RoomSQLiteQuery.acquire. Both calls run on a normal return and when any read or setter
      // throws.
      _cursor.close();
      _statement.EKvKoAmUrn();
    }
  }

  /**
   * Returns inactive trips of the given vehicle that started at or before startTime, ordered by
   * start_time, with end_time breaking ties. Example: with startTime 5000, rows starting at 4000
   * and 5000 are kept and one starting at 5001 is dropped. Two rows both starting at 4000, with
   * end times 4600 and 4500, come back with the 4500 one first. There is no lower bound and no
   * type filter here.
   */
  @Override
  public List<Trip> findTripsByVehicleUntil(final Vehicle vehicle, final long startTime) {
    // Placeholder 1 is the vehicle id and 2 is the upper start bound. The conditions sit in a
    // different order than in findTripsByVehicleAndType, so the index steps below must follow this
    // SQL text.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time <= ? ORDER BY start_time, end_time";
    // The SQL has two ? marks, so the count is 2. Keep it in step with the SQL above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The Vehicle object is reduced to an id by VehicleConverter.idOf before it is compared with
    // the vehicle column. What a null vehicle leads to is decided inside idOf.
    _statement.acquire(_argIndex, VehicleConverter.idOf(vehicle));
    _argIndex = 2;
    // startTime serves as an inclusive upper limit on start_time.
    _statement.acquire(_argIndex, startTime);
    // Runs through the same database handle and e2aduAmLIU call as findTripsByVehicleAndType.
    final Cursor _cursor = __db.e2aduAmLIU(_statement);
    try {
      // These are the same 39 column lookups as in the first query. Both lists must match the trip
      // table, and a renamed column makes both methods throw here.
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
      final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
      final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
      final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
      final int _cursorIndexOfMap = _cursor.getColumnIndexOrThrow("map");
      final int _cursorIndexOfStartGspStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
      final int _cursorIndexOfEndGspStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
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
      final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
      final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
      final int _cursorIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
      final int _cursorIndexOfIsSeen = _cursor.getColumnIndexOrThrow("seen");
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        final Trip.TripType _tmpType;
        // The trip type is read back even though this query does not filter on it, so the result
        // can mix trips of any type.
        _tmpType = EnumParsers.parseTripType(_cursor.getString(_cursorIndexOfType));
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        final boolean _tmpIsActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        // Only is_active is fixed by the WHERE clause. The snapped, is_manually and seen flags
        // come through with whatever the rows hold.
        _tmpIsActive = ValueConverters.toBoolean(_tmp);
        final String _tmpStartPoint;
        _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        final String _tmpEndPoint;
        _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        final byte[] _tmp_1;
        _tmp_1 = _cursor.getBlob(_cursorIndexOfMap);
        final int _tmpStartGspStatus;
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        final String _tmpAdapterName;
        _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        final double _tmpStartFuel;
        _tmpStartFuel = _cursor.getDouble(_cursorIndexOfStartFuel);
        final double _tmpEndFuel;
        _tmpEndFuel = _cursor.getDouble(_cursorIndexOfEndFuel);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final boolean _tmpIsSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSnapped);
        _tmpIsSnapped = ValueConverters.toBoolean(_tmp_2);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        final boolean _tmpIsManually;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpIsManually = ValueConverters.toBoolean(_tmp_3);
        final boolean _tmpIsSeen;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpIsSeen = ValueConverters.toBoolean(_tmp_4);
        _item = new Trip();
        _item.setId(_tmpLocalId);
        _item.setServerId(_tmpServerId);
        _item.setTitle(_tmpName);
        _item.setDescription(_tmpUuid);
        _item.setStartTime(_tmpStartTime);
        _item.setEndTime(_tmpEndTime);
        _item.setStartLongitude(_tmpStartLon);
        _item.setStartLatitude(_tmpStartLat);
        _item.setEndLongitude(_tmpEndLon);
        _item.setEndLatitude(_tmpEndLat);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        _item.setTripType(_tmpType);
        _item.setEndLocation(_tmpPurpose);
        _item.setVehicleId(_tmpVehicle);
        _item.setActive(_tmpIsActive);
        _item.setStartLocation(_tmpStartPoint);
        _item.setEndPoint(_tmpEndPoint);
        _item.setImage(ValueConverters.toMap(_tmp_1));
        _item.setStartGspStatus(_tmpStartGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        _item.setAdapterName(_tmpAdapterName);
        _item.setStartFuelState(_tmpStartFuel);
        _item.setEndFuelState(_tmpEndFuel);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        _item.setPrivateId(_tmpDuration);
        _item.setOdometerValid(_tmpIsSnapped);
        _item.setGapState(_tmpGapState);
        _item.setInitial(_tmpIsManually);
        _item.setSynced(_tmpIsSeen);
        _result.add(_item);
      }
      // Trips come back sorted by start_time then end_time, and a query with no matching rows
      // gives an empty list.
      return _result;
    } finally {
      // Cleanup runs in the same order as in the first query: the cursor first, then EKvKoAmUrn on
      // the statement, also when mapping throws.
      _cursor.close();
      _statement.EKvKoAmUrn();
    }
  }

}
