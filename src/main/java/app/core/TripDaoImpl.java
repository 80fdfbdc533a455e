package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import de.daldazo.avacar.model.car.Trip;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;
import de.daldazo.avacar.model.car.Vehicle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.lifecycle.LiveData;
import java.util.concurrent.Callable;
import android.graphics.Bitmap;

/**
 * The Trip table's statements are compiled against the RoomDatabase passed in. The insert, update
 * and delete adapters bind a Trip's getters to fixed placeholder positions. The
 * SharedSQLiteStatement fields each keep one reusable statement for a fixed query.
 */
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  /**
   * Inserts with OR ABORT. A constraint conflict fails the statement and raises an error instead
   * of skipping the row.
   */
  private final EntityInsertionAdapter<Trip> __insertionAdapterOfTrip;

  /**
   * Inserts with OR IGNORE. A conflicting row is dropped without an error.
   */
  private final EntityInsertionAdapter<Trip> __insertionAdapterOfTrip_1;

  private final EntityDeletionOrUpdateAdapter<Trip> __deletionAdapterOfTrip;

  private final EntityDeletionOrUpdateAdapter<Trip> __updateAdapterOfTrip;

  private final SharedSQLiteStatement __preparedStmtOfSetAllVisited;

  private final SharedSQLiteStatement __preparedStmtOfSetAllUnSynced;

  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  private final SharedSQLiteStatement __preparedStmtOfClearAllData;

  private final SharedSQLiteStatement __preparedStmtOfClearAllPoints;

  public TripDaoImpl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    this.__insertionAdapterOfTrip = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a Trip whose id is still 0 is written with no key
        // value instead of a literal key of 0. Every insert and update statement here depends on
        // the 51 placeholders matching the column list in order.
        return "INSERT OR ABORT INTO `trip` (`_id`,`server_id`,`name`,`uuid`,`start_time`,`end_time`,`start_lon`,`start_lat`,`end_lon`,`end_lat`,`distance`,`end_odometer`,`trip_type`,`purpose`,`vehicle`,`is_active`,`start_point`,`end_point`,`map`,`start_gsp_status`,`end_gsp_status`,`adapter_name`,`start_fuel_state`,`end_fuel_state`,`start_average_consumption`,`end_average_consumption`,`start_next_service_time`,`end_next_service_time`,`start_next_service_distance`,`end_next_service_distance`,`start_oil_change_time`,`end_oil_change_time`,`start_oil_change_distance`,`end_oil_change_distance`,`duration`,`snapped`,`gap_state`,`is_manually`,`seen`,`sentToWxp`,`show`,`boost_pressure_min`,`boost_pressure_max`,`boost_speed_min`,`boost_speed_max`,`intake_air_avg`,`oil_temperature_avg`,`throttle_position_abs_min`,`throttle_position_abs_max`,`exhaust_temperature_max`,`trip_coolant_temperature_avg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // Binding is by position, so each index must match the column at the same position in
        // createQuery. Some getter names differ from their column names: getTitle fills `name`,
        // getDescription fills `uuid`, getEndLocation fills `purpose`, isOdometerValid fills
        // `snapped`, isInitial fills `is_manually`, isSynced fills `seen`, and isAutoCalc fills
        // `show`.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getServerId());
        // Nullable strings go through bindNull, because bindString does not accept a null value.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        stmt.bindDouble(7, value.getStartLongitude());
        stmt.bindDouble(8, value.getStartLatitude());
        stmt.bindDouble(9, value.getEndLongitude());
        stmt.bindDouble(10, value.getEndLatitude());
        stmt.bindDouble(11, value.getDistance());
        stmt.bindDouble(12, value.getEndOdometer());
        final String _tmp;
        // The trip type is stored as text from EnumParsers.tripTypeName. A null result is stored
        // as SQL NULL.
        _tmp = EnumParsers.tripTypeName(value.getTripType());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getEndLocation() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEndLocation());
        }
        stmt.bindLong(15, value.getVehicleId());
        final int _tmp_1;
        // Boolean flags are stored as integers through ValueConverters.toInt.
        _tmp_1 = ValueConverters.toInt(value.isActive());
        stmt.bindLong(16, _tmp_1);
        if (value.getStartLocation() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStartLocation());
        }
        if (value.getEndPoint() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEndPoint());
        }
        final byte[] _tmp_2;
        // The map is stored as a blob from ValueConverters.mapToBytes. A null result is stored as
        // SQL NULL.
        _tmp_2 = ValueConverters.mapToBytes(value.getImage());
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindBlob(19, _tmp_2);
        }
        stmt.bindLong(20, value.getStartGspStatus());
        stmt.bindLong(21, value.getEndGspStatus());
        if (value.getAdapterName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAdapterName());
        }
        stmt.bindDouble(23, value.getStartFuelState());
        stmt.bindDouble(24, value.getEndFuelState());
        stmt.bindDouble(25, value.getStartAverageConsumption());
        stmt.bindDouble(26, value.getEndAverageConsumption());
        stmt.bindDouble(27, value.getStartNextServiceTime());
        stmt.bindDouble(28, value.getEndNextServiceTime());
        stmt.bindDouble(29, value.getStartNextServiceDistance());
        stmt.bindDouble(30, value.getEndNextServiceDistance());
        stmt.bindDouble(31, value.getStartOilChangeTime());
        stmt.bindDouble(32, value.getEndOilChangeTime());
        stmt.bindDouble(33, value.getStartOilChangeDistance());
        stmt.bindDouble(34, value.getEndOilChangeDistance());
        stmt.bindLong(35, value.getDuration());
        final int _tmp_3;
        _tmp_3 = ValueConverters.toInt(value.isOdometerValid());
        stmt.bindLong(36, _tmp_3);
        stmt.bindLong(37, value.getGapState());
        final int _tmp_4;
        _tmp_4 = ValueConverters.toInt(value.isInitial());
        stmt.bindLong(38, _tmp_4);
        final int _tmp_5;
        _tmp_5 = ValueConverters.toInt(value.isSynced());
        stmt.bindLong(39, _tmp_5);
        final int _tmp_6;
        _tmp_6 = ValueConverters.toInt(value.isSentToWxp());
        stmt.bindLong(40, _tmp_6);
        final int _tmp_7;
        _tmp_7 = ValueConverters.toInt(value.isAutoCalc());
        stmt.bindLong(41, _tmp_7);
        stmt.bindDouble(42, value.getBoostPressureMin());
        stmt.bindDouble(43, value.getBoostPressureMax());
        stmt.bindDouble(44, value.getBoostSpeedMin());
        stmt.bindDouble(45, value.getBoostSpeedMax());
        stmt.bindDouble(46, value.getIntakeAirAvg());
        stmt.bindDouble(47, value.getOilTemperatureAvg());
        stmt.bindDouble(48, value.getThrottlePositionAbsMin());
        stmt.bindDouble(49, value.getThrottlePositionAbsMax());
        stmt.bindDouble(50, value.getExhaustTemperatureMax());
        stmt.bindDouble(51, value.getTripCoolantTemperatureAvg());
      }
    };
    this.__insertionAdapterOfTrip_1 = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // This is the same column list and binding as the ABORT adapter. The only difference is OR
        // IGNORE: a row that breaks a constraint is skipped silently, and nothing is raised.
        return "INSERT OR IGNORE INTO `trip` (`_id`,`server_id`,`name`,`uuid`,`start_time`,`end_time`,`start_lon`,`start_lat`,`end_lon`,`end_lat`,`distance`,`end_odometer`,`trip_type`,`purpose`,`vehicle`,`is_active`,`start_point`,`end_point`,`map`,`start_gsp_status`,`end_gsp_status`,`adapter_name`,`start_fuel_state`,`end_fuel_state`,`start_average_consumption`,`end_average_consumption`,`start_next_service_time`,`end_next_service_time`,`start_next_service_distance`,`end_next_service_distance`,`start_oil_change_time`,`end_oil_change_time`,`start_oil_change_distance`,`end_oil_change_distance`,`duration`,`snapped`,`gap_state`,`is_manually`,`seen`,`sentToWxp`,`show`,`boost_pressure_min`,`boost_pressure_max`,`boost_speed_min`,`boost_speed_max`,`intake_air_avg`,`oil_temperature_avg`,`throttle_position_abs_min`,`throttle_position_abs_max`,`exhaust_temperature_max`,`trip_coolant_temperature_avg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getServerId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        stmt.bindDouble(7, value.getStartLongitude());
        stmt.bindDouble(8, value.getStartLatitude());
        stmt.bindDouble(9, value.getEndLongitude());
        stmt.bindDouble(10, value.getEndLatitude());
        stmt.bindDouble(11, value.getDistance());
        stmt.bindDouble(12, value.getEndOdometer());
        final String _tmp;
        _tmp = EnumParsers.tripTypeName(value.getTripType());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getEndLocation() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEndLocation());
        }
        stmt.bindLong(15, value.getVehicleId());
        final int _tmp_1;
        _tmp_1 = ValueConverters.toInt(value.isActive());
        stmt.bindLong(16, _tmp_1);
        if (value.getStartLocation() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStartLocation());
        }
        if (value.getEndPoint() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEndPoint());
        }
        final byte[] _tmp_2;
        _tmp_2 = ValueConverters.mapToBytes(value.getImage());
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindBlob(19, _tmp_2);
        }
        stmt.bindLong(20, value.getStartGspStatus());
        stmt.bindLong(21, value.getEndGspStatus());
        if (value.getAdapterName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAdapterName());
        }
        stmt.bindDouble(23, value.getStartFuelState());
        stmt.bindDouble(24, value.getEndFuelState());
        stmt.bindDouble(25, value.getStartAverageConsumption());
        stmt.bindDouble(26, value.getEndAverageConsumption());
        stmt.bindDouble(27, value.getStartNextServiceTime());
        stmt.bindDouble(28, value.getEndNextServiceTime());
        stmt.bindDouble(29, value.getStartNextServiceDistance());
        stmt.bindDouble(30, value.getEndNextServiceDistance());
        stmt.bindDouble(31, value.getStartOilChangeTime());
        stmt.bindDouble(32, value.getEndOilChangeTime());
        stmt.bindDouble(33, value.getStartOilChangeDistance());
        stmt.bindDouble(34, value.getEndOilChangeDistance());
        stmt.bindLong(35, value.getDuration());
        final int _tmp_3;
        _tmp_3 = ValueConverters.toInt(value.isOdometerValid());
        stmt.bindLong(36, _tmp_3);
        stmt.bindLong(37, value.getGapState());
        final int _tmp_4;
        _tmp_4 = ValueConverters.toInt(value.isInitial());
        stmt.bindLong(38, _tmp_4);
        final int _tmp_5;
        _tmp_5 = ValueConverters.toInt(value.isSynced());
        stmt.bindLong(39, _tmp_5);
        final int _tmp_6;
        _tmp_6 = ValueConverters.toInt(value.isSentToWxp());
        stmt.bindLong(40, _tmp_6);
        final int _tmp_7;
        _tmp_7 = ValueConverters.toInt(value.isAutoCalc());
        stmt.bindLong(41, _tmp_7);
        stmt.bindDouble(42, value.getBoostPressureMin());
        stmt.bindDouble(43, value.getBoostPressureMax());
        stmt.bindDouble(44, value.getBoostSpeedMin());
        stmt.bindDouble(45, value.getBoostSpeedMax());
        stmt.bindDouble(46, value.getIntakeAirAvg());
        stmt.bindDouble(47, value.getOilTemperatureAvg());
        stmt.bindDouble(48, value.getThrottlePositionAbsMin());
        stmt.bindDouble(49, value.getThrottlePositionAbsMax());
        stmt.bindDouble(50, value.getExhaustTemperatureMax());
        stmt.bindDouble(51, value.getTripCoolantTemperatureAvg());
      }
    };
    this.__deletionAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // Only the key identifies the row, so every other field of the Trip passed in is ignored.
        return "DELETE FROM `trip` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // A Trip whose id matches no row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // The key is bound twice, once for SET `_id` and once for WHERE `_id`, and both come from
        // getId(). The row's key therefore never changes through this statement. Any column added
        // to the SET list must go before the WHERE placeholder, which would then move past 52.
        return "UPDATE OR ABORT `trip` SET `_id` = ?,`server_id` = ?,`name` = ?,`uuid` = ?,`start_time` = ?,`end_time` = ?,`start_lon` = ?,`start_lat` = ?,`end_lon` = ?,`end_lat` = ?,`distance` = ?,`end_odometer` = ?,`trip_type` = ?,`purpose` = ?,`vehicle` = ?,`is_active` = ?,`start_point` = ?,`end_point` = ?,`map` = ?,`start_gsp_status` = ?,`end_gsp_status` = ?,`adapter_name` = ?,`start_fuel_state` = ?,`end_fuel_state` = ?,`start_average_consumption` = ?,`end_average_consumption` = ?,`start_next_service_time` = ?,`end_next_service_time` = ?,`start_next_service_distance` = ?,`end_next_service_distance` = ?,`start_oil_change_time` = ?,`end_oil_change_time` = ?,`start_oil_change_distance` = ?,`end_oil_change_distance` = ?,`duration` = ?,`snapped` = ?,`gap_state` = ?,`is_manually` = ?,`seen` = ?,`sentToWxp` = ?,`show` = ?,`boost_pressure_min` = ?,`boost_pressure_max` = ?,`boost_speed_min` = ?,`boost_speed_max` = ?,`intake_air_avg` = ?,`oil_temperature_avg` = ?,`throttle_position_abs_min` = ?,`throttle_position_abs_max` = ?,`exhaust_temperature_max` = ?,`trip_coolant_temperature_avg` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getServerId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        stmt.bindDouble(7, value.getStartLongitude());
        stmt.bindDouble(8, value.getStartLatitude());
        stmt.bindDouble(9, value.getEndLongitude());
        stmt.bindDouble(10, value.getEndLatitude());
        stmt.bindDouble(11, value.getDistance());
        stmt.bindDouble(12, value.getEndOdometer());
        final String _tmp;
        _tmp = EnumParsers.tripTypeName(value.getTripType());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getEndLocation() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEndLocation());
        }
        stmt.bindLong(15, value.getVehicleId());
        final int _tmp_1;
        _tmp_1 = ValueConverters.toInt(value.isActive());
        stmt.bindLong(16, _tmp_1);
        if (value.getStartLocation() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStartLocation());
        }
        if (value.getEndPoint() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEndPoint());
        }
        final byte[] _tmp_2;
        _tmp_2 = ValueConverters.mapToBytes(value.getImage());
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindBlob(19, _tmp_2);
        }
        stmt.bindLong(20, value.getStartGspStatus());
        stmt.bindLong(21, value.getEndGspStatus());
        if (value.getAdapterName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAdapterName());
        }
        stmt.bindDouble(23, value.getStartFuelState());
        stmt.bindDouble(24, value.getEndFuelState());
        stmt.bindDouble(25, value.getStartAverageConsumption());
        stmt.bindDouble(26, value.getEndAverageConsumption());
        stmt.bindDouble(27, value.getStartNextServiceTime());
        stmt.bindDouble(28, value.getEndNextServiceTime());
        stmt.bindDouble(29, value.getStartNextServiceDistance());
        stmt.bindDouble(30, value.getEndNextServiceDistance());
        stmt.bindDouble(31, value.getStartOilChangeTime());
        stmt.bindDouble(32, value.getEndOilChangeTime());
        stmt.bindDouble(33, value.getStartOilChangeDistance());
        stmt.bindDouble(34, value.getEndOilChangeDistance());
        stmt.bindLong(35, value.getDuration());
        final int _tmp_3;
        _tmp_3 = ValueConverters.toInt(value.isOdometerValid());
        stmt.bindLong(36, _tmp_3);
        stmt.bindLong(37, value.getGapState());
        final int _tmp_4;
        _tmp_4 = ValueConverters.toInt(value.isInitial());
        stmt.bindLong(38, _tmp_4);
        final int _tmp_5;
        _tmp_5 = ValueConverters.toInt(value.isSynced());
        stmt.bindLong(39, _tmp_5);
        final int _tmp_6;
        _tmp_6 = ValueConverters.toInt(value.isSentToWxp());
        stmt.bindLong(40, _tmp_6);
        final int _tmp_7;
        _tmp_7 = ValueConverters.toInt(value.isAutoCalc());
        stmt.bindLong(41, _tmp_7);
        stmt.bindDouble(42, value.getBoostPressureMin());
        stmt.bindDouble(43, value.getBoostPressureMax());
        stmt.bindDouble(44, value.getBoostSpeedMin());
        stmt.bindDouble(45, value.getBoostSpeedMax());
        stmt.bindDouble(46, value.getIntakeAirAvg());
        stmt.bindDouble(47, value.getOilTemperatureAvg());
        stmt.bindDouble(48, value.getThrottlePositionAbsMin());
        stmt.bindDouble(49, value.getThrottlePositionAbsMax());
        stmt.bindDouble(50, value.getExhaustTemperatureMax());
        stmt.bindDouble(51, value.getTripCoolantTemperatureAvg());
        // This 52nd slot is the WHERE placeholder. If a column is added without shifting this
        // index, the update would target the wrong row or fail to bind.
        stmt.bindLong(52, value.getId());
      }
    };
    this.__preparedStmtOfSetAllVisited = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks only inactive trips as seen. Rows with is_active other than 0 keep their current
        // seen value.
        final String _query = "UPDATE trip SET seen = 1 where is_active = 0";
        return _query;
      }
    };
    this.__preparedStmtOfSetAllUnSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets server_id to -1 on every row, with no WHERE clause.
        final String _query = "UPDATE trip SET server_id = -1";
        return _query;
      }
    };
    // The delete-by-vehicle statement is built but not stored.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip WHERE is_active = 0 AND vehicle = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders bind in this order: start_point, end_point, server_id, then _id for the
        // WHERE clause.
        final String _query = "UPDATE trip SET start_point = ?, end_point = ?, server_id = ? WHERE _id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every trip row, active ones included.
        final String _query = "DELETE FROM trip";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllPoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears both point columns on every row but keeps the trips themselves. The escaped
        // quotes reach SQLite as a pair of double quotes.
        final String _query = "UPDATE trip SET start_point = \"\", end_point = \"\"";
        return _query;
      }
    };
  }


  /**
   * Returns an empty list because no type converters are registered here. Trip types, booleans and
   * blobs are converted by direct static calls in the read code below.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Trip> getTripsBetween(final long from, final long to) {
    // AND binds tighter than OR, so a trip matches when its start or its end falls inside [from,
    // to], with both bounds inclusive. A trip that starts before from and ends after to matches
    // neither test and is left out. If from > to, nothing matches and the list is empty. Rows come
    // newest end_time first.
    final String _sql = "SELECT * FROM trip WHERE start_time BETWEEN ? AND ? OR end_time BETWEEN ? AND ? ORDER BY end_time DESC";
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each BETWEEN takes its own pair of placeholders, so from and to are bound twice. Indices 1
    // to 4 must follow the order of the ? marks in the SQL.
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    _argIndex = 3;
    _statement.bindLong(_argIndex, from);
    _argIndex = 4;
    _statement.bindLong(_argIndex, to);
    // Room's guard against running this blocking query inside a suspending transaction. It runs
    // before the cursor is opened so the failure comes early.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop, so the column order of SELECT
      // * does not matter. The lookup throws if the table lacks any of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // Column and setter names do not always match, for example server_id feeds setInterval and
      // duration feeds setPrivateId. Renaming a column means changing its lookup here.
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
      final int _cursorIndexOfStartFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "start_fuel_state");
      final int _cursorIndexOfEndFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "end_fuel_state");
      final int _cursorIndexOfStartAvgConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "start_average_consumption");
      final int _cursorIndexOfEndAvgConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "end_average_consumption");
      final int _cursorIndexOfStartServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_time");
      final int _cursorIndexOfEndServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_time");
      final int _cursorIndexOfStartServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_distance");
      final int _cursorIndexOfEndServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_distance");
      final int _cursorIndexOfStartOilTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_time");
      final int _cursorIndexOfEndOilTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_time");
      final int _cursorIndexOfStartOilDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_distance");
      final int _cursorIndexOfEndOilDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_distance");
      final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfSentinel = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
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
      final int _cursorIndexOfThrottlePositionMin = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_min");
      final int _cursorIndexOfThrottlePositionMax = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_max");
      final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temperature_max");
      final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_coolant_temperature_avg");
      // Sized to the row count so the list does not grow while rows are added.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpId;
        // Numeric columns are read without a NULL check. On an SQLite cursor a NULL here reads as
        // 0 rather than failing.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setServerId(_tmpInterval);
        final String _tmpTitle;
        // Text columns are checked for NULL so the Trip field stays null instead of holding a
        // value.
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLongitude;
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
        _item.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
        _item.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
        _item.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
        _item.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        final Trip.TripType _tmpTripType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTripType);
        }
        // When trip_type is NULL, the converter receives null.
        _tmpTripType = EnumParsers.parseTripType(_tmp);
        _item.setTripType(_tmpTripType);
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_1;
        // Flags are stored as integers and turned into booleans by ValueConverters.toBoolean. A NULL
        // reaches the converter as 0.
        _tmp_1 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
        _item.setActive(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _item.setEndPoint(_tmpRouteName);
        final byte[] _tmp_2;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
        }
        // A NULL map column reaches ValueConverters.fromBlob as null.
        _item.setImage(ValueConverters.fromBlob(_tmp_2));
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _item.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _item.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setAdapterName(_tmpNote);
        final double _tmpStartFuelLevel;
        _tmpStartFuelLevel = _cursor.getDouble(_cursorIndexOfStartFuelLevel);
        _item.setStartFuelState(_tmpStartFuelLevel);
        final double _tmpEndFuelLevel;
        _tmpEndFuelLevel = _cursor.getDouble(_cursorIndexOfEndFuelLevel);
        _item.setEndFuelState(_tmpEndFuelLevel);
        final double _tmpStartAvgConsumption;
        _tmpStartAvgConsumption = _cursor.getDouble(_cursorIndexOfStartAvgConsumption);
        _item.setStartAverageConsumption(_tmpStartAvgConsumption);
        final double _tmpEndAvgConsumption;
        _tmpEndAvgConsumption = _cursor.getDouble(_cursorIndexOfEndAvgConsumption);
        _item.setEndAverageConsumption(_tmpEndAvgConsumption);
        final double _tmpStartServiceTime;
        _tmpStartServiceTime = _cursor.getDouble(_cursorIndexOfStartServiceTime);
        _item.setStartNextServiceTime(_tmpStartServiceTime);
        final double _tmpEndServiceTime;
        _tmpEndServiceTime = _cursor.getDouble(_cursorIndexOfEndServiceTime);
        _item.setEndNextServiceTime(_tmpEndServiceTime);
        final double _tmpStartServiceDistance;
        _tmpStartServiceDistance = _cursor.getDouble(_cursorIndexOfStartServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartServiceDistance);
        final double _tmpEndServiceDistance;
        _tmpEndServiceDistance = _cursor.getDouble(_cursorIndexOfEndServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndServiceDistance);
        final double _tmpStartOilTime;
        _tmpStartOilTime = _cursor.getDouble(_cursorIndexOfStartOilTime);
        _item.setStartOilChangeTime(_tmpStartOilTime);
        final double _tmpEndOilTime;
        _tmpEndOilTime = _cursor.getDouble(_cursorIndexOfEndOilTime);
        _item.setEndOilChangeTime(_tmpEndOilTime);
        final double _tmpStartOilDistance;
        _tmpStartOilDistance = _cursor.getDouble(_cursorIndexOfStartOilDistance);
        _item.setStartOilChangeDistance(_tmpStartOilDistance);
        final double _tmpEndOilDistance;
        _tmpEndOilDistance = _cursor.getDouble(_cursorIndexOfEndOilDistance);
        _item.setEndOilChangeDistance(_tmpEndOilDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpSentinel;
        _tmpSentinel = _cursor.getInt(_cursorIndexOfSentinel);
        _item.setGapState(_tmpSentinel);
        final boolean _tmpInitial;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_4);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_5);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        _item.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
        _item.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionMin;
        _tmpThrottlePositionMin = _cursor.getDouble(_cursorIndexOfThrottlePositionMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionMin);
        final double _tmpThrottlePositionMax;
        _tmpThrottlePositionMax = _cursor.getDouble(_cursorIndexOfThrottlePositionMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a getter or converter throws part-way through the loop. The cursor is closed
      // before the statement it came from is released, pairing the release with the earlier
      // acquire.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the vehicle's trips of the given type that started within [from, to]; null if no row or a NULL count.
  @Override
  Integer countTrips(final Vehicle vehicle, final long from, final long to,
      final Trip.TripType type) {
    // Only start_time is tested here, unlike getTripsBetween, so a trip that began before from but
    // ended inside the window is not counted.
    final String _sql = "SELECT COUNT(*) FROM trip WHERE trip_type = ? AND vehicle = ? AND start_time BETWEEN ? AND ?";
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    // If the converter returns null, NULL is bound. The test trip_type = NULL is never true in
    // SQL, so such a call counts 0 rows.
    _tmp = EnumParsers.tripTypeName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // The vehicle is bound as a long taken from VehicleDataUtil.idOrNegative, not read off the
    // object here.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 3;
    _statement.bindLong(_argIndex, from);
    _argIndex = 4;
    _statement.bindLong(_argIndex, to);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) without GROUP BY always yields exactly one non-NULL row. When nothing matches,
      // the result is therefore 0, not null.
      if (_cursor.moveToFirst()) {
        final Integer _tmpResult;
        if (_cursor.isNull(0)) {
          _tmpResult = null;
        } else {
          _tmpResult = _cursor.getInt(0);
        }
        return _tmpResult;
      } else {
        return null;
      }
    } finally {
      // Same cleanup order as in getTripsBetween. It also runs on the early return paths above.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the trip of the vehicle with the latest end time before the given time, or null if there is none.
  @Override
  public Trip findLastTripBefore(final Vehicle vehicle, final long time) {
    // Rows are sorted by end_time descending, so the first row is the trip that ended latest.
    // With trips ending at 100, 200 and 300 and time 300, the one ending at 200 is returned. The
    // comparison is strict, so a trip ending exactly at time is excluded. There is no LIMIT, so
    // every matching row is fetched even though only the first is read.
    final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND end_time < ? ORDER BY end_time DESC";
    // The argument count of 2 matches the two placeholders in _sql. Change both together if the
    // query changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bind indices are 1-based and follow placeholder order: vehicle id first, then the time
    // bound.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    // This query runs synchronously on the calling thread, so it is checked against an active
    // suspending transaction before executing.
    __db.assertNotSuspendingTransaction();
    // The cursor and statement opened here are owned by this method and are released only in the
    // finally block below.
    final Cursor _tmp = DBUtil.query(__db, _statement, false, null);
    try {
      // Because the query uses SELECT *, every column looked up below must exist in the trip
      // table. A missing or renamed column throws here, before any row is read.
      final int _pk_id = CursorUtil.getColumnIndexOrThrow(_tmp, "_id");
      final int _pk_server_id = CursorUtil.getColumnIndexOrThrow(_tmp, "server_id");
      final int _pk_name = CursorUtil.getColumnIndexOrThrow(_tmp, "name");
      final int _pk_uuid = CursorUtil.getColumnIndexOrThrow(_tmp, "uuid");
      final int _pk_start_time = CursorUtil.getColumnIndexOrThrow(_tmp, "start_time");
      final int _pk_end_time = CursorUtil.getColumnIndexOrThrow(_tmp, "end_time");
      final int _pk_start_lon = CursorUtil.getColumnIndexOrThrow(_tmp, "start_lon");
      final int _pk_start_lat = CursorUtil.getColumnIndexOrThrow(_tmp, "start_lat");
      final int _pk_end_lon = CursorUtil.getColumnIndexOrThrow(_tmp, "end_lon");
      final int _pk_end_lat = CursorUtil.getColumnIndexOrThrow(_tmp, "end_lat");
      final int _pk_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "distance");
      final int _pk_end_odometer = CursorUtil.getColumnIndexOrThrow(_tmp, "end_odometer");
      final int _pk_trip_type = CursorUtil.getColumnIndexOrThrow(_tmp, "trip_type");
      final int _pk_purpose = CursorUtil.getColumnIndexOrThrow(_tmp, "purpose");
      final int _pk_vehicle = CursorUtil.getColumnIndexOrThrow(_tmp, "vehicle");
      final int _pk_is_active = CursorUtil.getColumnIndexOrThrow(_tmp, "is_active");
      final int _pk_start_point = CursorUtil.getColumnIndexOrThrow(_tmp, "start_point");
      final int _pk_end_point = CursorUtil.getColumnIndexOrThrow(_tmp, "end_point");
      final int _pk_map = CursorUtil.getColumnIndexOrThrow(_tmp, "map");
      final int _pk_start_gsp_status = CursorUtil.getColumnIndexOrThrow(_tmp, "start_gsp_status");
      final int _pk_end_gsp_status = CursorUtil.getColumnIndexOrThrow(_tmp, "end_gsp_status");
      final int _pk_adapter_name = CursorUtil.getColumnIndexOrThrow(_tmp, "adapter_name");
      final int _pk_start_fuel_state = CursorUtil.getColumnIndexOrThrow(_tmp, "start_fuel_state");
      final int _pk_end_fuel_state = CursorUtil.getColumnIndexOrThrow(_tmp, "end_fuel_state");
      final int _pk_start_average_consumption = CursorUtil.getColumnIndexOrThrow(_tmp, "start_average_consumption");
      final int _pk_end_average_consumption = CursorUtil.getColumnIndexOrThrow(_tmp, "end_average_consumption");
      final int _pk_start_next_service_time = CursorUtil.getColumnIndexOrThrow(_tmp, "start_next_service_time");
      final int _pk_end_next_service_time = CursorUtil.getColumnIndexOrThrow(_tmp, "end_next_service_time");
      final int _pk_start_next_service_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "start_next_service_distance");
      final int _pk_end_next_service_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "end_next_service_distance");
      final int _pk_start_oil_change_time = CursorUtil.getColumnIndexOrThrow(_tmp, "start_oil_change_time");
      final int _pk_end_oil_change_time = CursorUtil.getColumnIndexOrThrow(_tmp, "end_oil_change_time");
      final int _pk_start_oil_change_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "start_oil_change_distance");
      final int _pk_end_oil_change_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "end_oil_change_distance");
      final int _pk_duration = CursorUtil.getColumnIndexOrThrow(_tmp, "duration");
      final int _pk_snapped = CursorUtil.getColumnIndexOrThrow(_tmp, "snapped");
      final int _pk_gap_state = CursorUtil.getColumnIndexOrThrow(_tmp, "gap_state");
      final int _pk_is_manually = CursorUtil.getColumnIndexOrThrow(_tmp, "is_manually");
      final int _pk_seen = CursorUtil.getColumnIndexOrThrow(_tmp, "seen");
      final int _pk_sentToWxp = CursorUtil.getColumnIndexOrThrow(_tmp, "sentToWxp");
      final int _pk_show = CursorUtil.getColumnIndexOrThrow(_tmp, "show");
      final int _pk_boost_pressure_min = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_pressure_min");
      final int _pk_boost_pressure_max = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_pressure_max");
      final int _pk_boost_speed_min = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_speed_min");
      final int _pk_boost_speed_max = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_speed_max");
      final int _pk_intake_air_avg = CursorUtil.getColumnIndexOrThrow(_tmp, "intake_air_avg");
      final int _pk_oil_temperature_avg = CursorUtil.getColumnIndexOrThrow(_tmp, "oil_temperature_avg");
      final int _pk_throttle_position_abs_min = CursorUtil.getColumnIndexOrThrow(_tmp, "throttle_position_abs_min");
      final int _pk_throttle_position_abs_max = CursorUtil.getColumnIndexOrThrow(_tmp, "throttle_position_abs_max");
      final int _pk_exhaust_temperature_max = CursorUtil.getColumnIndexOrThrow(_tmp, "exhaust_temperature_max");
      final int _pk_trip_coolant_temperature_avg = CursorUtil.getColumnIndexOrThrow(_tmp, "trip_coolant_temperature_avg");
      final Trip _result;
      // An empty result set leaves _result null. No row is an expected outcome, not an error.
      if (_tmp.moveToFirst()) {
        _result = new Trip();
        // Numeric columns are read without a null check, so a SQL NULL in them arrives as 0 rather
        // than null. Only the text and blob columns below keep null distinct.
        _result.setId(_tmp.getLong((_pk_id)));
        _result.setServerId(_tmp.getLong((_pk_server_id)));
        {
          // Text columns are checked with isNull first, so a SQL NULL becomes a Java null instead
          // of being read as a string.
          _result.setTitle((_tmp.isNull((_pk_name)) ? null : _tmp.getString((_pk_name))));
        }
        {
          _result.setDescription((_tmp.isNull((_pk_uuid)) ? null : _tmp.getString((_pk_uuid))));
        }
        _result.setStartTime(_tmp.getLong((_pk_start_time)));
        _result.setEndTime(_tmp.getLong((_pk_end_time)));
        _result.setStartLongitude(_tmp.getDouble((_pk_start_lon)));
        _result.setStartLatitude(_tmp.getDouble((_pk_start_lat)));
        _result.setEndLongitude(_tmp.getDouble((_pk_end_lon)));
        _result.setEndLatitude(_tmp.getDouble((_pk_end_lat)));
        _result.setEndOdometer(_tmp.getDouble((_pk_end_odometer)));
        _result.setDistance(_tmp.getDouble((_pk_distance)));
        {
          final String _tmp_trip_type;
          _tmp_trip_type = (_tmp.isNull((_pk_trip_type)) ? null : _tmp.getString((_pk_trip_type)));
          // The stored trip type is text and is mapped to the enum by EnumParsers. A null column
          // is passed through to that parser as null.
          _result.setTripType(EnumParsers.parseTripType(_tmp_trip_type));
        }
        {
          _result.setEndLocation((_tmp.isNull((_pk_purpose)) ? null : _tmp.getString((_pk_purpose))));
        }
        {
          _result.setVehicleId(_tmp.getLong((_pk_vehicle)));
        }
        {
          final int _tmp_is_active;
          _tmp_is_active = _tmp.getInt((_pk_is_active));
          // Boolean fields are stored as integers and converted by ValueConverters. The same
          // pattern applies to snapped, is_manually, seen, sentToWxp and show.
          _result.setActive(ValueConverters.toBoolean(_tmp_is_active));
        }
        {
          _result.setStartLocation((_tmp.isNull((_pk_start_point)) ? null : _tmp.getString((_pk_start_point))));
        }
        {
          _result.setEndPoint((_tmp.isNull((_pk_end_point)) ? null : _tmp.getString((_pk_end_point))));
        }
        {
          final byte[] _tmp_map;
          _tmp_map = (_tmp.isNull((_pk_map)) ? null : _tmp.getBlob((_pk_map)));
          // The map is stored as a blob and decoded by ValueConverters. A NULL column reaches the
          // converter as null.
          _result.setImage(ValueConverters.fromBlob(_tmp_map));
        }
        _result.setStartGspStatus(_tmp.getInt((_pk_start_gsp_status)));
        _result.setEndGspStatus(_tmp.getInt((_pk_end_gsp_status)));
        {
          _result.setAdapterName((_tmp.isNull((_pk_adapter_name)) ? null : _tmp.getString((_pk_adapter_name))));
        }
        _result.setStartFuelState(_tmp.getDouble((_pk_start_fuel_state)));
        _result.setEndFuelState(_tmp.getDouble((_pk_end_fuel_state)));
        _result.setStartAverageConsumption(_tmp.getDouble((_pk_start_average_consumption)));
        _result.setEndAverageConsumption(_tmp.getDouble((_pk_end_average_consumption)));
        _result.setStartNextServiceTime(_tmp.getDouble((_pk_start_next_service_time)));
        _result.setEndNextServiceTime(_tmp.getDouble((_pk_end_next_service_time)));
        _result.setStartNextServiceDistance(_tmp.getDouble((_pk_start_next_service_distance)));
        _result.setEndNextServiceDistance(_tmp.getDouble((_pk_end_next_service_distance)));
        _result.setStartOilChangeTime(_tmp.getDouble((_pk_start_oil_change_time)));
        _result.setEndOilChangeTime(_tmp.getDouble((_pk_end_oil_change_time)));
        _result.setStartOilChangeDistance(_tmp.getDouble((_pk_start_oil_change_distance)));
        _result.setEndOilChangeDistance(_tmp.getDouble((_pk_end_oil_change_distance)));
        _result.setPrivateId(_tmp.getLong((_pk_duration)));
        {
          final int _tmp_snapped;
          _tmp_snapped = _tmp.getInt((_pk_snapped));
          _result.setOdometerValid(ValueConverters.toBoolean(_tmp_snapped));
        }
        _result.setGapState(_tmp.getInt((_pk_gap_state)));
        {
          final int _tmp_is_manually;
          _tmp_is_manually = _tmp.getInt((_pk_is_manually));
          _result.setInitial(ValueConverters.toBoolean(_tmp_is_manually));
        }
        {
          final int _tmp_seen;
          _tmp_seen = _tmp.getInt((_pk_seen));
          _result.setSynced(ValueConverters.toBoolean(_tmp_seen));
        }
        {
          final int _tmp_sentToWxp;
          _tmp_sentToWxp = _tmp.getInt((_pk_sentToWxp));
          _result.setSentToWxp(ValueConverters.toBoolean(_tmp_sentToWxp));
        }
        {
          final int _tmp_show;
          _tmp_show = _tmp.getInt((_pk_show));
          _result.setAutoCalc(ValueConverters.toBoolean(_tmp_show));
        }
        _result.setBoostPressureMin(_tmp.getDouble((_pk_boost_pressure_min)));
        _result.setBoostPressureMax(_tmp.getDouble((_pk_boost_pressure_max)));
        _result.setBoostSpeedMin(_tmp.getDouble((_pk_boost_speed_min)));
        _result.setBoostSpeedMax(_tmp.getDouble((_pk_boost_speed_max)));
        _result.setIntakeAirAvg(_tmp.getDouble((_pk_intake_air_avg)));
        _result.setOilTemperatureAvg(_tmp.getDouble((_pk_oil_temperature_avg)));
        _result.setThrottlePositionAbsMin(_tmp.getDouble((_pk_throttle_position_abs_min)));
        _result.setThrottlePositionAbsMax(_tmp.getDouble((_pk_throttle_position_abs_max)));
        _result.setExhaustTemperatureMax(_tmp.getDouble((_pk_exhaust_temperature_max)));
        _result.setTripCoolantTemperatureAvg(_tmp.getDouble((_pk_trip_coolant_temperature_avg)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both run even when a column lookup
      // or read throws.
      _tmp.close();
      _statement.release();
    }
  }

  @Override
  public Trip findTripEndedAfter(Vehicle vehicle, final long timestamp) {
    // ORDER BY end_time with no LIMIT, of which only the first row is read, gives the earliest
    // trip ending strictly after timestamp. A trip ending exactly at timestamp is excluded.
    final String sql = "SELECT * FROM trip WHERE end_time > ? AND vehicle = ? ORDER BY end_time";
    // The argument count passed to acquire must match the number of ? placeholders in sql, here 2.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
    // Bind indexes are 1-based and follow placeholder order: 1 is end_time, 2 is vehicle.
    int increment = 1;
    query.bindLong(increment, timestamp);
    increment = 2;
    query.bindLong(increment, VehicleDataUtil.idOrNegative(vehicle));
    __db.assertNotSuspendingTransaction();
    Trip trip = null;
    Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      // Indexes are looked up by column name once, before any row is read, so the column order of
      // SELECT * does not matter. The variable names do not always match the columns they look up.
      // The column string decides which value reaches which setter, e.g. start_gsp_status feeds
      // setTripCount and duration feeds setPrivateId.
      int rowid = CursorUtil.getColumnIndex(cursor, "_id");
      int server_id = CursorUtil.getColumnIndex(cursor, "server_id");
      int name = CursorUtil.getColumnIndex(cursor, "name");
      int uuid = CursorUtil.getColumnIndex(cursor, "uuid");
      int start_time = CursorUtil.getColumnIndex(cursor, "start_time");
      int end_time = CursorUtil.getColumnIndex(cursor, "end_time");
      int start_lng = CursorUtil.getColumnIndex(cursor, "start_lon");
      int start_lat = CursorUtil.getColumnIndex(cursor, "start_lat");
      int end_lng = CursorUtil.getColumnIndex(cursor, "end_lon");
      int end_lat = CursorUtil.getColumnIndex(cursor, "end_lat");
      int distance = CursorUtil.getColumnIndex(cursor, "distance");
      int end_odometer = CursorUtil.getColumnIndex(cursor, "end_odometer");
      int trip_type = CursorUtil.getColumnIndex(cursor, "trip_type");
      int purpose = CursorUtil.getColumnIndex(cursor, "purpose");
      int vehicle_= CursorUtil.getColumnIndex(cursor, "vehicle");
      int is_active = CursorUtil.getColumnIndex(cursor, "is_active");
      int start_point = CursorUtil.getColumnIndex(cursor, "start_point");
      int end_point = CursorUtil.getColumnIndex(cursor, "end_point");
      int map = CursorUtil.getColumnIndex(cursor, "map");
      int trip_count = CursorUtil.getColumnIndex(cursor, "start_gsp_status");
      int page_number = CursorUtil.getColumnIndex(cursor, "end_gsp_status");
      int note = CursorUtil.getColumnIndex(cursor, "adapter_name");
      int start_fuel_state = CursorUtil.getColumnIndex(cursor, "start_fuel_state");
      int end_fuel_state = CursorUtil.getColumnIndex(cursor, "end_fuel_state");
      int start_average_consumption = CursorUtil.getColumnIndex(cursor, "start_average_consumption");
      int end_average_consumption = CursorUtil.getColumnIndex(cursor, "end_average_consumption");
      int start_next_service_time = CursorUtil.getColumnIndex(cursor, "start_next_service_time");
      int end_next_service_time = CursorUtil.getColumnIndex(cursor, "end_next_service_time");
      int start_next_service_distance = CursorUtil.getColumnIndex(cursor, "start_next_service_distance");
      int end_next_service_distance = CursorUtil.getColumnIndex(cursor, "end_next_service_distance");
      int start_oil_change_time = CursorUtil.getColumnIndex(cursor, "start_oil_change_time");
      int end_oil_change_time = CursorUtil.getColumnIndex(cursor, "end_oil_change_time");
      int start_oil_change_distance = CursorUtil.getColumnIndex(cursor, "start_oil_change_distance");
      int end_oil_change_distance = CursorUtil.getColumnIndex(cursor, "end_oil_change_distance");
      int duration = CursorUtil.getColumnIndex(cursor, "duration");
      int odometer_valid = CursorUtil.getColumnIndex(cursor, "snapped");
      int gap_state = CursorUtil.getColumnIndex(cursor, "gap_state");
      int isManually = CursorUtil.getColumnIndex(cursor, "is_manually");
      int synced = CursorUtil.getColumnIndex(cursor, "seen");
      int isClosed = CursorUtil.getColumnIndex(cursor, "sentToWxp");
      int auto_calc = CursorUtil.getColumnIndex(cursor, "show");
      int boost_pressure_min = CursorUtil.getColumnIndex(cursor, "boost_pressure_min");
      int boost_pressure_max = CursorUtil.getColumnIndex(cursor, "boost_pressure_max");
      int boost_speed_min = CursorUtil.getColumnIndex(cursor, "boost_speed_min");
      int boost_speed_max = CursorUtil.getColumnIndex(cursor, "boost_speed_max");
      int intake_air_avg = CursorUtil.getColumnIndex(cursor, "intake_air_avg");
      int oil_temperature_avg = CursorUtil.getColumnIndex(cursor, "oil_temperature_avg");
      int throttle_position_abs_min = CursorUtil.getColumnIndex(cursor, "throttle_position_abs_min");
      int throttle_position_abs_max = CursorUtil.getColumnIndex(cursor, "throttle_position_abs_max");
      int exhaust_temperature_max = CursorUtil.getColumnIndex(cursor, "exhaust_temperature_max");
      int trip_coolant_temperature_avg = CursorUtil.getColumnIndex(cursor, "trip_coolant_temperature_avg");
      // An empty result, meaning no matching trip, makes this method return null, so callers must
      // handle null.
      if (cursor.moveToFirst()) {
        trip = new Trip();
        final long _tmpId;
        // Numeric columns are read into primitives without an isNull check. Unlike the string and
        // blob columns, a NULL in them cannot come back as null.
        _tmpId = cursor.getLong(rowid);
        trip.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = cursor.getLong(server_id);
        trip.setServerId(_tmpInterval);
        final String _tmpTitle;
        if (cursor.isNull(name)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = cursor.getString(name);
        }
        trip.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (cursor.isNull(uuid)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(uuid);
        }
        trip.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(start_time);
        trip.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(end_time);
        trip.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = cursor.getDouble(start_lng);
        trip.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = cursor.getDouble(start_lat);
        trip.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = cursor.getDouble(end_lng);
        trip.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = cursor.getDouble(end_lat);
        trip.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = cursor.getDouble(distance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = cursor.getDouble(end_odometer);
        trip.setEndOdometer(_tmpEndOdometer);
        trip.setDistance(_tmpDistance);
        final String _tmp;
        if (cursor.isNull(trip_type)) {
          _tmp = null;
        } else {
          _tmp = cursor.getString(trip_type);
        }
        trip.setTripType(EnumParsers.parseTripType(_tmp));
        final String _tmpEndLocation;
        if (cursor.isNull(purpose)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = cursor.getString(purpose);
        }
        trip.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = cursor.getLong(vehicle_);
        trip.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_1;
        // The integer column is turned into a boolean by ValueConverters.toBoolean. The same is
        // done for every flag column below.
        _tmp_1 = cursor.getInt(is_active);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
        trip.setActive(_tmpCalculated);
        final String _tmpStartLocation;
        if (cursor.isNull(start_point)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = cursor.getString(start_point);
        }
        trip.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (cursor.isNull(end_point)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = cursor.getString(end_point);
        }
        trip.setEndPoint(_tmpRouteName);
        final byte[] _tmp_2;
        // A NULL blob is passed on as null to ValueConverters.toBitmap rather than skipped.
        if (cursor.isNull(map)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = cursor.getBlob(map);
        }
        trip.setImage(ValueConverters.toBitmap(_tmp_2));
        final int _tmpTripCount;
        _tmpTripCount = cursor.getInt(trip_count);
        trip.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = cursor.getInt(page_number);
        trip.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (cursor.isNull(note)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(note);
        }
        trip.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = cursor.getDouble(start_fuel_state);
        trip.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = cursor.getDouble(end_fuel_state);
        trip.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = cursor.getDouble(start_average_consumption);
        trip.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = cursor.getDouble(end_average_consumption);
        trip.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = cursor.getDouble(start_next_service_time);
        trip.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = cursor.getDouble(end_next_service_time);
        trip.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = cursor.getDouble(start_next_service_distance);
        trip.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = cursor.getDouble(end_next_service_distance);
        trip.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = cursor.getDouble(start_oil_change_time);
        trip.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = cursor.getDouble(end_oil_change_time);
        trip.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = cursor.getDouble(start_oil_change_distance);
        trip.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = cursor.getDouble(end_oil_change_distance);
        trip.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = cursor.getLong(duration);
        trip.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_3;
        _tmp_3 = cursor.getInt(odometer_valid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
        trip.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = cursor.getInt(gap_state);
        trip.setGapState(_tmpGapState);
        final boolean _tmpIsInitial;
        final int _tmp_4;
        _tmp_4 = cursor.getInt(isManually);
        _tmpIsInitial = ValueConverters.toBoolean(_tmp_4);
        trip.setInitial(_tmpIsInitial);
        final boolean _tmpIsSynced;
        final int _tmp_5;
        _tmp_5 = cursor.getInt(synced);
        _tmpIsSynced = ValueConverters.toBoolean(_tmp_5);
        trip.setSynced(_tmpIsSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = cursor.getInt(isClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        trip.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = cursor.getInt(auto_calc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
        trip.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = cursor.getDouble(boost_pressure_min);
        trip.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = cursor.getDouble(boost_pressure_max);
        trip.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = cursor.getDouble(boost_speed_min);
        trip.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = cursor.getDouble(boost_speed_max);
        trip.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = cursor.getDouble(intake_air_avg);
        trip.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = cursor.getDouble(oil_temperature_avg);
        trip.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = cursor.getDouble(throttle_position_abs_min);
        trip.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = cursor.getDouble(throttle_position_abs_max);
        trip.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = cursor.getDouble(exhaust_temperature_max);
        trip.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = cursor.getDouble(trip_coolant_temperature_avg);
        trip.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
      } else {
        trip = null;
      }
    } finally {
      // The finally block closes the cursor and releases the query even when a read throws. The
      // query must not be used after release.
      cursor.close();
      query.release();
    }
    return trip;
  }

  @Override
  public long getTripCount() {
    // COUNT(*) always yields exactly one row, even on an empty table, so the 0 default is only a
    // fallback.
    final String sql = "SELECT COUNT(*) FROM trip";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
    __db.assertNotSuspendingTransaction();
    long result = 0L;
    Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      if (cursor.moveToFirst()) {
        final long _tmp;
        _tmp = cursor.getLong(0);
        result = _tmp;
      }
    } finally {
      cursor.close();
      query.release();
    }
    return result;
  }

  @Override
  public int insertTrip2(Trip trip) {
    // handle's row count becomes the return value. If handle throws, the exception propagates and
    // nothing is returned.
    int increment = 0;
    __db.assertNotSuspendingTransaction();
    // endTransaction sits in finally, so it always follows beginTransaction, even when handle throws.
    // setTransactionSuccessful is reached only after handle returns.
    __db.beginTransaction();
    try {
      // number of rows affected
      increment += __updateAdapterOfTrip.handle(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return increment;
  }

  @Override
  long sumInactiveDurationBetween(long startTime, long endTime) {
    // BETWEEN includes both bounds, so a trip starting exactly at startTime or endTime counts. If
    // startTime is greater than endTime, nothing matches. Only start_time is tested, so a trip
    // starting inside the range counts in full even if it ends after endTime.
    final String sql = "SELECT SUM(duration) FROM trip WHERE is_active = 0 AND start_time BETWEEN ? AND ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
    int increment = 1;
    query.bindLong(increment, startTime);
    increment = 2;
    query.bindLong(increment, endTime);
    __db.assertNotSuspendingTransaction();
    long result = 0L;
    Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      // SUM over no matching rows still returns one row, holding NULL. This branch therefore runs,
      // and the value comes from getLong on a NULL column rather than from the 0 default.
      if (cursor.moveToFirst()) {
        final long _tmp;
        _tmp = cursor.getLong(0);
        result = _tmp;
      }
    } finally {
      cursor.close();
      query.release();
    }
    return result;
  }

    private EntityInsertionAdapter<Trip> deletionAdapter;

    private SharedSQLiteStatement clearStatement;

    private SharedSQLiteStatement deleteStatement2;

    private SharedSQLiteStatement updateStatement;

    @Override
    public LiveData<Trip> observeActiveTrip(final Vehicle vehicle) {
        // is_active is stored as an integer, so the active flag is matched as 1. The single ?
        // takes the vehicle value bound below.
        final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND is_active = 1";
        // Reserves one argument slot for the statement. The statement is reused on every re-run of
        // the query, so it is only released in finalize below, never after a single run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQLite parameters are 1-based, so index 1 is the only ? in the SQL. The value comes from
        // VehicleDataUtil.idOrNegative, not from the Vehicle object directly.
        _statement.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        // Observes the "trip" table: any write to it invalidates the LiveData, and the callable
        // runs again with the same bound statement. The table list must name every table the SQL
        // reads, or changes to an unlisted one would not refresh observers.
        return __db.getInvalidationTracker().createLiveData(new String[] {"trip"}, false, new Callable<Trip>() {
            @Override
            public Trip call() throws Exception {
                // Each re-run opens a fresh cursor over the shared statement. The finally block
                // below closes it even when a column lookup or conversion throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are resolved by name once per run, before any row is read. This
                    // makes the mapping independent of the column order that SELECT * returns.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
                    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
                    final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
                    final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
                    final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
                    final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
                    final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
                    final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
                    final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
                    final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
                    final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                    final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
                    final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
                    final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
                    final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
                    final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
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
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
                    final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
                    final int _cursorIndexOfIsManually = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
                    final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
                    final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
                    final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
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
                    // Only the first row is used. If a vehicle has several rows with is_active =
                    // 1, the rest are ignored. No matching row yields null, which observers
                    // receive as the current value.
                    if(_cursor.moveToFirst()) {
                        _result = new Trip();
                        final long _tmpId;
                        // Numeric columns are read without a null check, so a NULL stored here
                        // cannot be told apart from the number the cursor converts it to.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpServerId;
                        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                        _result.setServerId(_tmpServerId);
                        final String _tmpName;
                        // Text columns are checked with isNull first, so a NULL in the __db
                        // reaches the setter as null rather than as a converted string.
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _result.setTitle(_tmpName);
                        final String _tmpUuid;
                        if (_cursor.isNull(_cursorIndexOfUuid)) {
                            _tmpUuid = null;
                        } else {
                            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        }
                        _result.setDescription(_tmpUuid);
                        final long _tmpStartTime;
                        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _result.setStartTime(_tmpStartTime);
                        final long _tmpEndTime;
                        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                        _result.setEndTime(_tmpEndTime);
                        final double _tmpStartLon;
                        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
                        _result.setStartLongitude(_tmpStartLon);
                        final double _tmpStartLat;
                        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
                        _result.setStartLatitude(_tmpStartLat);
                        final double _tmpEndLon;
                        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
                        _result.setEndLongitude(_tmpEndLon);
                        final double _tmpEndLat;
                        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
                        _result.setEndLatitude(_tmpEndLat);
                        final double _tmpDistance;
                        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                        final double _tmpEndOdometer;
                        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
                        _result.setEndOdometer(_tmpEndOdometer);
                        _result.setDistance(_tmpDistance);
                        final String _tmp_tripType;
                        if (_cursor.isNull(_cursorIndexOfTripType)) {
                            _tmp_tripType = null;
                        } else {
                            _tmp_tripType = _cursor.getString(_cursorIndexOfTripType);
                        }
                        // The converter is called even when the column is NULL, so it receives
                        // null in that case.
                        _result.setTripType(EnumParsers.parseTripType(_tmp_tripType));
                        final String _tmpEndLocation;
                        // The value stored in the purpose column is passed to setEndLocation.
                        if (_cursor.isNull(_cursorIndexOfPurpose)) {
                            _tmpEndLocation = null;
                        } else {
                            _tmpEndLocation = _cursor.getString(_cursorIndexOfPurpose);
                        }
                        _result.setEndLocation(_tmpEndLocation);
                        final long _tmpVehicle;
                        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                        _result.setVehicleId(_tmpVehicle);
                        final boolean _tmpIsActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        // Booleans are stored as integers and turned back through ValueConverters.
                        // The same pattern repeats for the other flag columns below.
                        _tmpIsActive = ValueConverters.intToBoolean(_tmp);
                        _result.setActive(_tmpIsActive);
                        final String _tmpStartLocation;
                        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
                            _tmpStartLocation = null;
                        } else {
                            _tmpStartLocation = _cursor.getString(_cursorIndexOfStartPoint);
                        }
                        _result.setStartLocation(_tmpStartLocation);
                        final String _tmpRouteName;
                        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
                            _tmpRouteName = null;
                        } else {
                            _tmpRouteName = _cursor.getString(_cursorIndexOfEndPoint);
                        }
                        _result.setEndPoint(_tmpRouteName);
                        final byte[] _tmpImage;
                        // A NULL map column passes null into blobToBitmap. Otherwise the whole
                        // blob is read into memory on every re-run of the query.
                        if (_cursor.isNull(_cursorIndexOfMap)) {
                            _tmpImage = null;
                        } else {
                            _tmpImage = _cursor.getBlob(_cursorIndexOfMap);
                        }
                        _result.setImage(ValueConverters.blobToBitmap(_tmpImage));
                        final int _tmpTripCount;
                        // The integer start_gsp_status and end_gsp_status columns are read without
                        // a null check, like the other numeric columns.
                        _tmpTripCount = _cursor.getInt(_cursorIndexOfStartGspStatus);
                        _result.setStartGspStatus(_tmpTripCount);
                        final int _tmpPageNumber;
                        _tmpPageNumber = _cursor.getInt(_cursorIndexOfEndGspStatus);
                        _result.setEndGspStatus(_tmpPageNumber);
                        final String _tmpNote;
                        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                            _tmpNote = null;
                        } else {
                            _tmpNote = _cursor.getString(_cursorIndexOfAdapterName);
                        }
                        _result.setAdapterName(_tmpNote);
                        final double _tmpStartFuelState;
                        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
                        _result.setStartFuelState(_tmpStartFuelState);
                        final double _tmpEndFuelState;
                        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
                        _result.setEndFuelState(_tmpEndFuelState);
                        final double _tmpStartAverageConsumption;
                        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
                        _result.setStartAverageConsumption(_tmpStartAverageConsumption);
                        final double _tmpEndAverageConsumption;
                        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
                        _result.setEndAverageConsumption(_tmpEndAverageConsumption);
                        final double _tmpStartNextServiceTime;
                        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
                        _result.setStartNextServiceTime(_tmpStartNextServiceTime);
                        final double _tmpEndNextServiceTime;
                        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
                        _result.setEndNextServiceTime(_tmpEndNextServiceTime);
                        final double _tmpStartNextServiceDistance;
                        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
                        _result.setStartNextServiceDistance(_tmpStartNextServiceDistance);
                        final double _tmpEndNextServiceDistance;
                        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
                        _result.setEndNextServiceDistance(_tmpEndNextServiceDistance);
                        final double _tmpStartOilChangeTime;
                        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
                        _result.setStartOilChangeTime(_tmpStartOilChangeTime);
                        final double _tmpEndOilChangeTime;
                        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
                        _result.setEndOilChangeTime(_tmpEndOilChangeTime);
                        final double _tmpStartOilChangeDistance;
                        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
                        _result.setStartOilChangeDistance(_tmpStartOilChangeDistance);
                        final double _tmpEndOilChangeDistance;
                        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
                        _result.setEndOilChangeDistance(_tmpEndOilChangeDistance);
                        final long _tmpPrivateId;
                        // The duration column is read as a long and handed to setPrivateId.
                        _tmpPrivateId = _cursor.getLong(_cursorIndexOfDuration);
                        _result.setPrivateId(_tmpPrivateId);
                        final boolean _tmpIsOdometerValid;
                        final int _tmp_1;
                        // snapped, is_manually, seen, sentToWxp and show each go through
                        // intToBoolean before reaching their setters.
                        _tmp_1 = _cursor.getInt(_cursorIndexOfSnapped);
                        _tmpIsOdometerValid = ValueConverters.intToBoolean(_tmp_1);
                        _result.setOdometerValid(_tmpIsOdometerValid);
                        final int _tmpGapState;
                        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
                        _result.setGapState(_tmpGapState);
                        final boolean _tmpInitial;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManually);
                        _tmpInitial = ValueConverters.intToBoolean(_tmp_2);
                        _result.setInitial(_tmpInitial);
                        final boolean _tmpSynced;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfSeen);
                        _tmpSynced = ValueConverters.intToBoolean(_tmp_3);
                        _result.setSynced(_tmpSynced);
                        final boolean _tmpIsClosed;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfSentToWxp);
                        _tmpIsClosed = ValueConverters.intToBoolean(_tmp_4);
                        _result.setSentToWxp(_tmpIsClosed);
                        final boolean _tmpAutoCalc;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfShow);
                        _tmpAutoCalc = ValueConverters.intToBoolean(_tmp_5);
                        _result.setAutoCalc(_tmpAutoCalc);
                        final double _tmpBoostPressureMin;
                        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
                        _result.setBoostPressureMin(_tmpBoostPressureMin);
                        final double _tmpBoostPressureMax;
                        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
                        _result.setBoostPressureMax(_tmpBoostPressureMax);
                        final double _tmpBoostSpeedMin;
                        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
                        _result.setBoostSpeedMin(_tmpBoostSpeedMin);
                        final double _tmpBoostSpeedMax;
                        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
                        _result.setBoostSpeedMax(_tmpBoostSpeedMax);
                        final double _tmpIntakeAirAvg;
                        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
                        _result.setIntakeAirAvg(_tmpIntakeAirAvg);
                        final double _tmpOilTemperatureAvg;
                        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
                        _result.setOilTemperatureAvg(_tmpOilTemperatureAvg);
                        final double _tmpThrottlePositionAbsMin;
                        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
                        _result.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
                        final double _tmpThrottlePositionAbsMax;
                        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
                        _result.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
                        final double _tmpExhaustTemperatureMax;
                        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
                        _result.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
                        final double _tmpTripCoolantTemperatureAvg;
                        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
                        _result.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
                    } else {
                        _result = null;
                    }
                    // The Trip is built fully before it is returned, and the cursor is closed in
                    // finally after that. Observers never see a half-filled object from this run.
                    return _result;
                } finally {
                    // Closing here is needed on every path, including exceptions, because a new
                    // cursor is opened on each invalidation.
                    _cursor.close();
                }
            }

            // The pooled statement is handed back only when this callable is garbage-collected,
            // which happens after nothing holds the LiveData anymore. Releasing it earlier would
            // leave later re-runs without their bound statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<Trip> getTripsForVehicle(Vehicle vehicle) {
        // Newest trips come first. Rows with equal start_time have no defined order among
        // themselves.
        final String _sql = "SELECT * FROM trip WHERE vehicle = ? ORDER BY start_time DESC";
        // The second argument is the number of bind parameters. It must match the single ? in the
        // query, or binding index 1 fails.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The vehicle is bound as one long. Only rows whose vehicle column equals that value
        // match, so a value no row holds gives an empty list.
        long _tmp = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        // Room's guard against running this blocking read inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up once, before the loop, and the lookup throws if the
            // name is missing, so renaming a trip column fails on the first query rather than at
            // compile time.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
            final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
            final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
            final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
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
            // The list is sized to the row count before reading. With no matching rows the result
            // is an empty list, never null.
            final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext both advances and ends the
            // loop after the last row.
            while(_cursor.moveToNext()) {
                final Trip _item;
                _item = new Trip();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setServerId(_cursor.getLong(_cursorIndexOfInterval));
                final String _tmpTitle;
                // Only text and blob columns are checked with isNull, so SQL NULL reaches the
                // setters as null. Numeric columns are read directly, and what they return for
                // NULL depends on the Cursor implementation.
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _item.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLon));
                _item.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLat));
                _item.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLon));
                _item.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLat));
                _item.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                _item.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                final String _tmpTripType;
                if (_cursor.isNull(_cursorIndexOfTripType)) {
                    _tmpTripType = null;
                } else {
                    _tmpTripType = _cursor.getString(_cursorIndexOfTripType);
                }
                // The stored trip type text is passed to the parser as is, including null when the
                // column is NULL.
                _item.setTripType(EnumParsers.parseTripType(_tmpTripType));
                final String _tmpEndLocation;
                if (_cursor.isNull(_cursorIndexOfEndLocation)) {
                    _tmpEndLocation = null;
                } else {
                    _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
                }
                _item.setEndLocation(_tmpEndLocation);
                _item.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                final boolean _tmpCalculated;
                // Booleans are stored as integers and converted per row. The same pattern is used
                // for the other flag columns below.
                _tmpCalculated = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfCalculated));
                _item.setActive(_tmpCalculated);
                final String _tmpStartLocation;
                if (_cursor.isNull(_cursorIndexOfStartLocation)) {
                    _tmpStartLocation = null;
                } else {
                    _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
                }
                _item.setStartLocation(_tmpStartLocation);
                final String _tmpRouteName;
                if (_cursor.isNull(_cursorIndexOfRouteName)) {
                    _tmpRouteName = null;
                } else {
                    _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
                }
                _item.setEndPoint(_tmpRouteName);
                final Bitmap _tmpImage;
                final byte[] _tmp_2;
                // A NULL map blob is passed to the converter as null, so toBitmap must accept a
                // null array.
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
                }
                _tmpImage = ValueConverters.toBitmap(_tmp_2);
                _item.setImage(_tmpImage);
                _item.setStartGspStatus(_cursor.getInt(_cursorIndexOfTripCount));
                _item.setEndGspStatus(_cursor.getInt(_cursorIndexOfPageNumber));
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setAdapterName(_tmpNote);
                _item.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuelState));
                _item.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuelState));
                _item.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
                _item.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
                _item.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
                _item.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
                _item.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
                _item.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
                _item.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
                _item.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
                _item.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
                _item.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
                _item.setPrivateId(_cursor.getLong(_cursorIndexOfPrivateId));
                final boolean _tmpOdometerValid;
                _tmpOdometerValid = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfOdometerValid));
                _item.setOdometerValid(_tmpOdometerValid);
                _item.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                final boolean _tmpInitial;
                _tmpInitial = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfInitial));
                _item.setInitial(_tmpInitial);
                final boolean _tmpSynced;
                _tmpSynced = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSynced));
                _item.setSynced(_tmpSynced);
                final boolean _tmpClosed;
                _tmpClosed = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfClosed));
                _item.setClosed(_tmpClosed);
                final boolean _tmpAutoCalc;
                _tmpAutoCalc = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfAutoCalc));
                _item.setAutoCalc(_tmpAutoCalc);
                _item.setBoostPressureMin(_cursor.getDouble(_cursorIndexOfBoostPressureMin));
                _item.setBoostPressureMax(_cursor.getDouble(_cursorIndexOfBoostPressureMax));
                _item.setBoostSpeedMin(_cursor.getDouble(_cursorIndexOfBoostSpeedMin));
                _item.setBoostSpeedMax(_cursor.getDouble(_cursorIndexOfBoostSpeedMax));
                _item.setIntakeAirAvg(_cursor.getDouble(_cursorIndexOfIntakeAirAvg));
                _item.setOilTemperatureAvg(_cursor.getDouble(_cursorIndexOfOilTemperatureAvg));
                _item.setThrottlePositionAbsMin(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin));
                _item.setThrottlePositionAbsMax(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax));
                _item.setExhaustTemperatureMax(_cursor.getDouble(_cursorIndexOfExhaustTemperatureMax));
                _item.setTripCoolantTemperatureAvg(_cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    private EntityDeletionOrUpdateAdapter<Trip> tripAdapter;
    private SharedSQLiteStatement firstStatement;
    private SharedSQLiteStatement secondStatement;
    private SharedSQLiteStatement thirdStatement;

    // Observes the most recent finished trip of the given vehicle.
    @Override
    public LiveData<Trip> observeLastTrip(Vehicle car) {
        // Only the inner select filters by vehicle and is_active. The outer select matches on
        // start_time alone, and only its first row is read. If the vehicle has no trip with
        // is_active = 0, MAX yields NULL, no row matches and the LiveData emits null.
        final String _sql = "SELECT * FROM trip WHERE start_time = ( SELECT MAX(start_time) FROM trip WHERE is_active = 0 AND vehicle = ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Placeholders are 1-based, and acquire was sized for exactly this one argument. The value
        // is fixed when the LiveData is created, so later reruns keep observing the same vehicle.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(car));
        // The callable runs again each time the trip table is invalidated, so observers get a
        // fresh row after every write to it. The query object is bound once here and reused by
        // every run, so it must not be released while the LiveData is alive.
        return __db.getInvalidationTracker().createLiveData(new String[]{"trip"}, false, new Callable<Trip>() {
            @Override
            public Trip call() throws Exception {
                // Runs on whatever thread LiveData uses to compute its value, not on the caller of
                // observeLastTrip.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indices are looked up by column name, so the mapping does not depend on the
                    // column order that SELECT * returns. Each column in the list must also exist
                    // in the trip table.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "uuid");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor, "start_time");
                    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor, "end_time");
                    final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndex(_cursor, "start_lon");
                    final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndex(_cursor, "start_lat");
                    final int _cursorIndexOfEndLongitude = CursorUtil.getColumnIndex(_cursor, "end_lon");
                    final int _cursorIndexOfEndLatitude = CursorUtil.getColumnIndex(_cursor, "end_lat");
                    final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor, "distance");
                    final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor, "end_odometer");
                    final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor, "trip_type");
                    final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndex(_cursor, "purpose");
                    final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle");
                    final int _cursorIndexOfCalculated = CursorUtil.getColumnIndex(_cursor, "is_active");
                    final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndex(_cursor, "start_point");
                    final int _cursorIndexOfRouteName = CursorUtil.getColumnIndex(_cursor, "end_point");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndex(_cursor, "map");
                    final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor, "start_gsp_status");
                    final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndex(_cursor, "end_gsp_status");
                    final int _cursorIndexOfNote = CursorUtil.getColumnIndex(_cursor, "adapter_name");
                    final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndex(_cursor, "start_fuel_state");
                    final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndex(_cursor, "end_fuel_state");
                    final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndex(_cursor, "start_average_consumption");
                    final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndex(_cursor, "end_average_consumption");
                    final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndex(_cursor, "start_next_service_time");
                    final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndex(_cursor, "end_next_service_time");
                    final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "start_next_service_distance");
                    final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "end_next_service_distance");
                    final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndex(_cursor, "start_oil_change_time");
                    final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndex(_cursor, "end_oil_change_time");
                    final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "start_oil_change_distance");
                    final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "end_oil_change_distance");
                    final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndex(_cursor, "duration");
                    final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndex(_cursor, "snapped");
                    final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor, "gap_state");
                    final int _cursorIndexOfInitial = CursorUtil.getColumnIndex(_cursor, "is_manually");
                    final int _cursorIndexOfSynced = CursorUtil.getColumnIndex(_cursor, "seen");
                    final int _cursorIndexOfClosed = CursorUtil.getColumnIndex(_cursor, "sentToWxp");
                    final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndex(_cursor, "show");
                    final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndex(_cursor, "boost_pressure_min");
                    final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndex(_cursor, "boost_pressure_max");
                    final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndex(_cursor, "boost_speed_min");
                    final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndex(_cursor, "boost_speed_max");
                    final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndex(_cursor, "intake_air_avg");
                    final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "oil_temperature_avg");
                    final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_min");
                    final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_max");
                    final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndex(_cursor, "exhaust_temperature_max");
                    final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "trip_coolant_temperature_avg");
                    final Trip _result;
                    // Only the first row is mapped. An empty cursor gives a null Trip rather than
                    // an exception, so observers must handle null.
                    if (_cursor.moveToFirst()) {
                        _result = new Trip();
                        _result.setId(_cursor.getLong(_cursorIndexOfId));
                        _result.setServerId(_cursor.getLong(_cursorIndexOfInterval));
                        final String _tmpTitle;
                        // Text columns are checked for SQL NULL so that a missing value reaches
                        // the entity as Java null rather than as a string.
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
                        // Numeric columns are read without a null check, so they have no null
                        // state on the entity.
                        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                        _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                        _result.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLongitude));
                        _result.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLatitude));
                        _result.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLongitude));
                        _result.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLatitude));
                        _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                        _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                        // The raw text, which may be null, goes to the parser. How an unknown or
                        // null trip type maps is decided there.
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfTripType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTripType);
                        }
                        _result.setTripType(EnumParsers.parseTripType(_tmp));
                        final String _tmpEndLocation;
                        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
                            _tmpEndLocation = null;
                        } else {
                            _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
                        }
                        _result.setEndLocation(_tmpEndLocation);
                        _result.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                        // Flags are stored as integers and converted per column. The same
                        // conversion is used for every boolean field below.
                        _result.setActive(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfCalculated)));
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
                        _result.setEndPoint(_tmpRouteName);
                        final Bitmap _tmpImage;
                        final byte[] _tmp_1;
                        // A NULL blob is passed to the converter as null instead of an empty
                        // array, leaving the converter to decide what image, if any, results.
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getBlob(_cursorIndexOfImage);
                        }
                        _tmpImage = ValueConverters.toBitmap(_tmp_1);
                        _result.setImage(_tmpImage);
                        _result.setStartGspStatus(_cursor.getInt(_cursorIndexOfTripCount));
                        _result.setEndGspStatus(_cursor.getInt(_cursorIndexOfPageNumber));
                        final String _tmpNote;
                        if (_cursor.isNull(_cursorIndexOfNote)) {
                            _tmpNote = null;
                        } else {
                            _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        }
                        _result.setAdapterName(_tmpNote);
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
                        _result.setOdometerValid(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfOdometerValid)));
                        _result.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                        _result.setInitial(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfInitial)));
                        _result.setSynced(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSynced)));
                        _result.setSentToWxp(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfClosed)));
                        _result.setAutoCalc(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfAutoCalc)));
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
                    // The cursor is closed on every path, including when a getter or converter
                    // throws partway through the mapping.
                    _cursor.close();
                }
            }

            // Returns the query to its pool once the LiveData's callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

  /**
   * Loads every row of trip with no filter or ordering, so the list order is whatever SQLite
   * returns, and the whole table, including the map blobs, is held in memory at once.
   */
  @Override
  public List<Trip> getAllTrips() {
    final String _sql = "SELECT * FROM trip";
    // The SQL has no placeholders, so the argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's check that this blocking read is not running inside a suspending transaction. It
    // comes before the query so a misplaced call fails before anything is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // Everything after the query sits in try, so the cursor is closed and the statement released
    // even if a column lookup or a conversion throws.
    try {
      // Columns are looked up by name, and the Trip property names do not follow the column names.
      // server_id feeds interval, name feeds title, uuid feeds description, purpose feeds
      // endLocation, is_active feeds calculated, duration feeds privateId, start_gsp_status feeds
      // tripCount, and so on. Renaming a column means changing the string here, not the setter.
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
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        // Numeric and boolean columns are read without an isNull check, so a NULL stored there
        // cannot be told apart from a stored value. Only the string and blob columns keep null.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setServerId(_tmpInterval);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLongitude;
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
        _item.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
        _item.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
        _item.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
        _item.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        final String _tmp;
        // trip_type is stored as text and turned into the enum by EnumParsers.parseTripType. That
        // method also receives null when the column is NULL.
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTripType);
        }
        _item.setTripType(EnumParsers.parseTripType(_tmp));
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_1;
        // is_active is stored as an integer and turned into a boolean through ValueConverters, as
        // are snapped, is_manually, seen, sentToWxp and show below. countInactiveTrips filters on
        // this same column by its raw value 0.
        _tmp_1 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
        _item.setActive(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _item.setEndPoint(_tmpRouteName);
        final byte[] _tmp_2;
        // The map column holds raw bytes that ValueConverters.toBitmap turns into the image. A
        // NULL blob is passed on to it as null.
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _item.setImage(ValueConverters.toBitmap(_tmp_2));
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _item.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _item.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_4);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_5);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        _item.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
        _item.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the trips of one vehicle whose is_active is 0 and whose start_time lies in the given
   * range. end_time plays no part, so a trip that starts inside the range is counted even if it
   * ends after endTime.
   */
  @Override
  public long countInactiveTrips(final de.daldazo.avacar.model.car.Vehicle vehicle,
      final long startTime, final long endTime) {
    // BETWEEN is inclusive at both ends, so with startTime 100 and endTime 200 a trip starting at
    // exactly 100 or 200 is counted. If startTime is greater than endTime, no row matches and the
    // result is 0.
    final String _sql = "SELECT COUNT(*) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
    // The second argument is the number of placeholders and must stay 3 while the SQL has three
    // question marks.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final long _tmp;
    // Placeholders are numbered from 1 in the order they appear in the SQL: the vehicle id first,
    // then the two range bounds.
    _tmp = VehicleDataUtil.idOrNegative(vehicle);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) without GROUP BY returns exactly one row, so the 0 fallback only matters if the
      // cursor yields no row at all.
      if (_cursor.moveToFirst()) {
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(0);
        _result = _tmp_1;
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

 // Reads the active trip of the given vehicle, or null when there is none.
 @Override
 public Trip getActiveTrip(Vehicle vehicle) {
  // The 1 is the number of bind arguments. It must match the count of ? placeholders in the SQL.
  RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND is_active = 1", 1);
  // The bind index is 1-based, so 1 fills the only placeholder.
  query.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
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
    trip.setServerId(cursor.getLong(serverIdColumn));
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
    trip.setStartLongitude(cursor.getDouble(startLonColumn));
    trip.setStartLatitude(cursor.getDouble(startLatColumn));
    trip.setEndLongitude(cursor.getDouble(endLonColumn));
    trip.setEndLatitude(cursor.getDouble(endLatColumn));
    trip.setEndOdometer(cursor.getDouble(endOdometerColumn));
    trip.setDistance(cursor.getDouble(distanceColumn));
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
    trip.setActive(ValueConverters.toBoolean(cursor.getInt(isActiveColumn)));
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
    trip.setEndPoint(value);
    // A NULL map column is passed on as null rather than an empty array.
    trip.setImage(ValueConverters.fromBlob(cursor.isNull(mapColumn) ? null : cursor.getBlob(mapColumn)));
    trip.setStartGspStatus(cursor.getInt(startGspStatusColumn));
    trip.setEndGspStatus(cursor.getInt(endGspStatusColumn));
    if (cursor.isNull(adapterNameColumn)) {
     value = null;
    } else {
     value = cursor.getString(adapterNameColumn);
    }
    trip.setAdapterName(value);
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
    trip.setPrivateId(cursor.getLong(durationColumn));
    trip.setOdometerValid(ValueConverters.toBoolean(cursor.getInt(snappedColumn)));
    trip.setGapState(cursor.getInt(gapStateColumn));
    trip.setInitial(ValueConverters.toBoolean(cursor.getInt(isManuallyColumn)));
    trip.setSynced(ValueConverters.toBoolean(cursor.getInt(seenColumn)));
    trip.setSentToWxp(ValueConverters.toBoolean(cursor.getInt(sentToWxpColumn)));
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

  /**
   * Returns one vehicle's trips of one type with is_active 0 whose start_time lies in [fromTime,
   * toTime]. The result is never null; when nothing matches, it is an empty list.
   */
  @Override
  public List<Trip> queryInactiveTrips(long fromTime, long toTime, long vehicleId, Trip.TripType type) {
    // Four placeholders, bound by position below: vehicle, trip type pattern, then the lower and
    // upper start_time bounds. BETWEEN includes both ends, so a trip starting exactly at toTime is
    // returned. Rows come back in ascending start_time.
    final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND is_active = 0 AND trip_type LIKE ? AND start_time BETWEEN ? AND ? ORDER BY start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Indexes start at 1 and must follow the placeholder order in _sql. With fromTime 100 and
    // toTime 200, swapping the two time bindings gives BETWEEN 200 AND 100, which matches no row.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vehicleId);
    _argIndex = 2;
    // The type name is matched with LIKE, not =, so a % or _ in the name acts as a wildcard, and
    // SQLite ignores ASCII case in the comparison.
    final String _tmp_1 = EnumParsers.tripTypeName(type);
    // A null name goes through bindNull instead of bindString. The other three bindings need no
    // such branch because they are primitives.
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, fromTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, toTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by column name once, before the loop. Column order in the table
      // therefore does not matter, but a renamed column changes what every read below returns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // Local names do not follow the column names. The column string decides what is read:
      // server_id goes to setInterval, name to setTitle, and uuid to setDescription.
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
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
      // The duration column is read as a long and stored through setPrivateId.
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
      // The list is sized from the row count so it does not grow while it is being filled.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      // Each row builds a fresh Trip, so no state carries over from one item to the next.
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpId;
        // Numeric and flag columns are read with no null check. Only the text, blob and trip_type
        // columns keep SQL NULL as null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setServerId(_tmpInterval);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        final Trip.TripType _tmpTripType;
        // A NULL trip_type reaches parseTripType as null instead of being skipped. What the row
        // ends up holding depends on that method alone.
        _tmpTripType = EnumParsers.parseTripType(_cursor.isNull(_cursorIndexOfTripType) ? null : _cursor.getString(_cursorIndexOfTripType));
        _item.setTripType(_tmpTripType);
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp;
        // The query keeps only is_active = 0, so every row passes 0 to toBoolean here, and all
        // returned trips get the same calculated value.
        _tmp = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp);
        _item.setActive(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _item.setEndPoint(_tmpRouteName);
        final byte[] _tmp_7;
        // A NULL map column is passed to fromBlob as null. Any other value is handed over as the
        // raw bytes.
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _item.setImage(ValueConverters.fromBlob(_tmp_7));
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _item.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _item.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_2);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_3);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_4);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_5);
        _item.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_6);
        _item.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs whether mapping returns or throws. On every path the cursor is closed first,
      // then release is called on the statement.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the statement taken from __preparedStmtOfClearAllData once, then hands it back.
   */
  @Override
  public void deleteAllTrips() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllData.acquire();
    // Runs the shared statement inside a transaction and hands it back afterwards.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Reached only when executeUpdateDelete returned without throwing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs on every path, so each acquire call above is matched by a return through
      // release, even after a failure.
      __preparedStmtOfClearAllData.release(_stmt);
    }
  }

  /**
   * Marks every trip unsynced (server_id = -1), so a full backup sends each one again.
   */
  @Override
  public void refreshAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllUnSynced.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllUnSynced.release(_stmt);
    }
  }

  private SharedSQLiteStatement __preparedStmtOfUpdateTripDetails;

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
        _result.setServerId(_cursor.getLong(_cursorIndexOfInterval));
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
        _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
        _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
        // A NULL trip_type is passed to parseTripType as null, so that converter decides what a
        // missing type becomes.
        _result.setTripType(EnumParsers.parseTripType(_cursor.isNull(_cursorIndexOfTripType) ? null : _cursor.getString(_cursorIndexOfTripType)));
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
        _result.setActive(_tmpCalculated);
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
        _result.setEndPoint(_tmpRouteName);
        final byte[] _tmp;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(_cursorIndexOfImage);
        }
        // The map blob may be NULL. In that case toBitmap receives null instead of an empty array.
        _result.setImage(ValueConverters.toBitmap(_tmp));
        _result.setStartGspStatus(_cursor.getInt(_cursorIndexOfTripCount));
        _result.setEndGspStatus(_cursor.getInt(_cursorIndexOfPageNumber));
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result.setAdapterName(_tmpNote);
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
      _result += __updateAdapterOfTrip.handle(trip);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Must run even on failure, or the transaction stays open on this connection.
      __db.endTransaction();
    }
  }

  @Override
  long updateTripDetails(final long tripId, final String title, final String description,
      final long endTime) {
    __db.assertNotSuspendingTransaction();
    // The prepared statement is shared, so it must be released in the finally block below or it
    // cannot be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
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
      // The affected-row count is returned. An unknown tripId updates nothing and raises no
      // error.
      final long _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, so it is never handed to
      // another caller while still in use here.
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

    @Override
    public Trip findLastInactiveTripBefore(final long vehicleId, final long date) {
        // Only rows with is_active = 0 qualify. Sorting by end_time descending with LIMIT 1 keeps
        // only the newest match.
        final String _sql = "SELECT * FROM trip WHERE end_time < ? AND vehicle = ? AND is_active = 0 ORDER BY end_time DESC LIMIT 1";
        // The argument count of 2 must equal the number of ? placeholders in _sql. The pooled
        // statement is handed back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Placeholders are bound in SQL order, not parameter order. The first ? belongs to
        // end_time, so date goes at index 1. Swapping the two bindings would still run, but would
        // silently compare the wrong values.
        _statement.bindLong(_argIndex, date);
        _argIndex = 2;
        _statement.bindLong(_argIndex, vehicleId);
        // Checked before querying, so this blocking call fails instead of running inside a
        // suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Every column index is resolved by name before any row is read. A renamed or missing
            // column therefore throws even when the query matches nothing.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
            final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
            final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
            final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
            final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
            final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
            final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
            final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
            final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
            final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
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
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
            final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
            final int _cursorIndexOfIsManually = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
            final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
            // This column name is camelCase unlike the others and must match the schema exactly.
            final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
            final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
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
            // An empty result is not an error: the method returns null. At most one row exists
            // because of LIMIT 1.
            if (_cursor.moveToFirst()) {
                _result = new Trip();
                // Numeric and flag columns are read with the primitive getters and no isNull
                // check. A Trip cannot tell a NULL in those columns apart from a stored number.
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                final String _tmpName;
                // Text columns are checked with isNull first, so a SQL NULL reaches the setter as
                // a Java null.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setTitle(_tmpName);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.setDescription(_tmpUuid);
                _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _result.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLon));
                _result.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLat));
                _result.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLon));
                _result.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLat));
                _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                final Trip.TripType _tmpTripType;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfTripType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfTripType);
                }
                // The stored text, or null when the column is NULL, is turned into a Trip.TripType
                // by EnumParsers.parseTripType.
                _tmpTripType = EnumParsers.parseTripType(_tmp);
                _result.setTripType(_tmpTripType);
                final String _tmpPurpose;
                if (_cursor.isNull(_cursorIndexOfPurpose)) {
                    _tmpPurpose = null;
                } else {
                    _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
                }
                _result.setEndLocation(_tmpPurpose);
                _result.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                // The integer column is turned into the boolean flag through
                // ValueConverters.toBoolean. The same conversion is used for snapped, is_manually,
                // seen, sentToWxp and show.
                _result.setActive(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsActive)));
                final String _tmpStartPoint;
                if (_cursor.isNull(_cursorIndexOfStartPoint)) {
                    _tmpStartPoint = null;
                } else {
                    _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
                }
                _result.setStartLocation(_tmpStartPoint);
                final String _tmpEndPoint;
                if (_cursor.isNull(_cursorIndexOfEndPoint)) {
                    _tmpEndPoint = null;
                } else {
                    _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
                }
                _result.setEndPoint(_tmpEndPoint);
                final byte[] _tmp_1;
                if (_cursor.isNull(_cursorIndexOfMap)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getBlob(_cursorIndexOfMap);
                }
                // The map blob, or null when the column is NULL, goes through
                // ValueConverters.toBitmap before being stored on the trip.
                _result.setImage(ValueConverters.toBitmap(_tmp_1));
                _result.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGspStatus));
                _result.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGspStatus));
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                _result.setAdapterName(_tmpAdapterName);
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
                _result.setPrivateId(_cursor.getLong(_cursorIndexOfDuration));
                _result.setOdometerValid(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSnapped)));
                _result.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                _result.setInitial(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsManually)));
                _result.setSynced(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSeen)));
                _result.setSentToWxp(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSentToWxp)));
                _result.setAutoCalc(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfShow)));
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
            _cursor.close();
            _statement.release();
        }
    }

  /**
   * Loads the trip whose start time equals the latest start time among the vehicle's
   * inactive trips, or null if there is none.
   */
  @Override
  public Trip findLastInactiveTrip(final Vehicle vehicle) {
    // When the vehicle has no inactive trip, MAX yields NULL and "start_time = NULL" matches no
    // row, so the method returns null. The outer query filters on start_time alone, and when
    // several rows share that time, only the one the cursor yields first is mapped.
    final String _sql = "SELECT * FROM trip WHERE start_time = ( SELECT MAX(start_time) FROM trip WHERE is_active = 0 AND vehicle = ?)";
    // The argument count of 1 must match the single "?" in the SQL. The acquired statement is
    // pooled and is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind indexes start at 1, not 0.
    int _argIndex = 1;
    // The bound value is whatever VehicleDataUtil.idOrNegative returns for the vehicle, so the
    // subquery compares it against the vehicle column as a long.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    // Room throws here if this blocking call runs inside a suspending transaction, before any
    // query is issued.
    __db.assertNotSuspendingTransaction();
    // The false argument asks for no copied cursor, and null means there is no cancellation
    // signal, so the caller's thread blocks until rows are available.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All column indexes are resolved by name once, before any row is read. A renamed or dropped
      // column throws here, and the finally block still closes the cursor and releases the
      // statement. Several column names differ from the setter they feed, such as server_id to
      // setInterval, name to setTitle, duration to setPrivateId and seen to setSynced. Renaming
      // either side must keep these pairs intact.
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
      // An empty result leaves moveToFirst false and the method returns null rather than an empty
      // Trip.
      if(_cursor.moveToFirst()) {
        _result = new Trip();
        final long _tmpId;
        // Numeric columns are read without an isNull check. A NULL stored in any of them reads
        // back as 0 from the SQLite cursor, so a missing value cannot be told apart from a real
        // zero.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _result.setServerId(_tmpInterval);
        final String _tmpTitle;
        // Text columns are checked with isNull first so that a NULL stays null on the Trip instead
        // of being read as a string.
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
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final double _tmpStartLongitude;
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
        _result.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
        _result.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
        _result.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
        _result.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _result.setEndOdometer(_tmpEndOdometer);
        _result.setDistance(_tmpDistance);
        final Trip.TripType _tmpTripType;
        // The raw trip_type text, possibly null, is handed to EnumParsers.parseTripType
        // unchanged. Any unknown or missing value is handled there.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTripType);
        }
        _tmpTripType = EnumParsers.parseTripType(_tmp);
        _result.setTripType(_tmpTripType);
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _result.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _result.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_1;
        // is_active is stored as an integer and turned into a boolean by
        // ValueConverters.toBoolean. For rows matched by the subquery it is 0.
        _tmp_1 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
        _result.setActive(_tmpCalculated);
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
        _result.setEndPoint(_tmpRouteName);
        final Bitmap _tmpImage;
        final byte[] _tmp_2;
        // The map blob is passed as null when the column is NULL, so ValueConverters.toBitmap
        // decides what a missing image becomes.
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _tmpImage = ValueConverters.toBitmap(_tmp_2);
        _result.setImage(_tmpImage);
        final int _tmpTripCount;
        // start_gsp_status and end_gsp_status are read as ints into the trip-count and page-number
        // setters.
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _result.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _result.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _result.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _result.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _result.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _result.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _result.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _result.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _result.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _result.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _result.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _result.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _result.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _result.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        // duration is read as a long and stored through setPrivateId.
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _result.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_3;
        // The flags from here through the show column are integer columns turned into booleans by
        // ValueConverters.toBoolean, each under the setter name paired in the index lookups above.
        _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
        _result.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _result.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_4);
        _result.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_5);
        _result.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        _result.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
        _result.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _result.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _result.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _result.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _result.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _result.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _result.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _result.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _result.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _result.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _result.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // This runs on every exit, including exceptions, so the cursor never leaks. The statement
      // goes back to the pool only after its cursor is closed.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Trip> getInactiveTrips(final Vehicle vehicle, final long startTime) {
    // Only rows with is_active = 0 are returned. The start_time bound is inclusive. Rows with the
    // same start_time come back ordered by end_time.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time <= ? ORDER BY start_time, end_time";
    // The 2 passed here must equal the number of ? placeholders in _sql. The statement comes from
    // a shared pool, which is why release() in finally is required.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // SQLite bind indexes start at 1, not 0.
    int _argIndex = 1;
    // The vehicle is bound by the value from idOrNegative, not by the object itself.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    // Room's check that this blocking query is not started from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copied one, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so the column order of SELECT
      // * does not matter. A renamed or dropped column makes this throw before any row is read,
      // and finally still closes the cursor and releases the statement.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
      final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
      final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
      final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
      final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
      final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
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
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
      final int _cursorIndexOfIsManually = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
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
      // The list is sized from the row count up front. An empty result returns an empty list,
      // never null.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        // The setters are not named after the columns they read. Each value goes to the setter
        // right below its read, for example server_id into setInterval and uuid into
        // setDescription. Keep each read paired with its setter when editing.
        _item = new Trip();
        final long _tmpId;
        // Numeric columns are read without an isNull check, so a NULL there arrives as 0 (or 0.0)
        // from the Android cursor. Only text and blob columns keep NULL as null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpInterval);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfName);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTripType);
        }
        // The raw trip_type text, which may be null, is handed to parseTripType rather than stored
        // directly.
        _item.setTripType(EnumParsers.parseTripType(_tmp));
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfPurpose)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfPurpose);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpIsCalculated;
        final int _tmp_1;
        // is_active is read as an int and turned into a boolean by toBoolean. Given the WHERE
        // clause, every row here has 0 in this column.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsCalculated = ValueConverters.toBoolean(_tmp_1);
        _item.setActive(_tmpIsCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartPoint);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfEndPoint);
        }
        _item.setEndPoint(_tmpRouteName);
        final Bitmap _tmpImage;
        final byte[] _tmp_2;
        // The map column is a blob and may be NULL. Either way it goes through toBitmap before
        // reaching the Trip.
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
        }
        _tmpImage = ValueConverters.toBitmap(_tmp_2);
        _item.setImage(_tmpImage);
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfAdapterName);
        }
        _item.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfDuration);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpValid;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpValid = ValueConverters.toBoolean(_tmp_3);
        _item.setOdometerValid(_tmpValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpIsInitial;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpIsInitial = ValueConverters.toBoolean(_tmp_4);
        _item.setInitial(_tmpIsInitial);
        final boolean _tmpIsSynced;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpIsSynced = ValueConverters.toBoolean(_tmp_5);
        _item.setSynced(_tmpIsSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSentToWxp);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        _item.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfShow);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
        _item.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, so the pooled statement
      // is not reused while this cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double sumDistanceForVehicle(final Vehicle vehicle, final long startTime,
      final long endTime) {
    // BETWEEN includes both ends. Only start_time is tested, so a trip that starts inside the
    // range is counted in full even if it ends after endTime. If startTime is greater than
    // endTime, nothing matches.
    final String _sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
    // Three placeholders, so three bound arguments: vehicle, startTime, endTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      // An aggregate without GROUP BY always yields exactly one row, so the else branch is only a
      // guard. When no trip matches, SUM gives NULL, and getDouble reads that NULL as 0.0.
      if (_cursor.moveToFirst()) {
        // Example: matching distances of 12.5 and 7.5 return 20.0, and no matching rows return
        // 0.0.
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  double sumDistanceBetween(final long startTime, final long endTime) {
    // Same sum as sumDistanceForVehicle, but with no vehicle filter. Inactive trips of every
    // vehicle that start within the inclusive range are added together.
    final String _sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 AND start_time BETWEEN ? AND ?";
    // The 2 must stay in step with the two placeholders, startTime and endTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      // As above, the single aggregate row is always present. A NULL sum, when nothing matches, is
      // read as 0.0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Trip> getInactiveTripsByVehicle(final Vehicle vehicle) {
    // Only rows with is_active = 0 for the one bound vehicle id are returned. Rows are ordered by
    // start_time, and rows with the same start_time are then ordered by end_time.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? ORDER BY start_time, end_time";
    // The statement is acquired for exactly one bind argument, which must match the single
    // placeholder in the SQL. It is handed back in the finally block, so every path must reach
    // release().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind positions start at 1, not 0.
    int _argIndex = 1;
    // The vehicle is bound as a long id, so the filter compares stored ids rather than vehicle
    // objects.
    final long _tmp = VehicleDataUtil.idOrNegative(vehicle);
    _statement.bindLong(_argIndex, _tmp);
    // Room rejects this blocking read while a suspending transaction is in progress on the calling
    // thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by column name once, before the loop. SELECT * can therefore
      // change its column order without affecting the mapping, but a renamed column must be
      // renamed here too.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "is_active");
      final int _cursorIndexOfIsManually = CursorUtil.getColumnIndex(_cursor, "is_manually");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor, "distance");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndex(_cursor, "snapped");
      final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndex(_cursor, "adapter_name");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor, "start_time");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndex(_cursor, "start_lat");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndex(_cursor, "start_lon");
      final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndex(_cursor, "start_point");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor, "end_time");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndex(_cursor, "end_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndex(_cursor, "end_lon");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor, "end_odometer");
      final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndex(_cursor, "end_point");
      final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndex(_cursor, "show");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndex(_cursor, "purpose");
      final int _cursorIndexOfMap = CursorUtil.getColumnIndex(_cursor, "map");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndex(_cursor, "seen");
      final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndex(_cursor, "boost_pressure_min");
      final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndex(_cursor, "boost_pressure_max");
      final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndex(_cursor, "boost_speed_min");
      final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndex(_cursor, "boost_speed_max");
      final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndex(_cursor, "intake_air_avg");
      final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "oil_temperature_avg");
      final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_min");
      final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_max");
      final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndex(_cursor, "exhaust_temperature_max");
      final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "trip_coolant_temperature_avg");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor, "trip_type");
      final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndex(_cursor, "start_gsp_status");
      final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndex(_cursor, "end_gsp_status");
      final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndex(_cursor, "start_fuel_state");
      final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndex(_cursor, "end_fuel_state");
      final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndex(_cursor, "start_average_consumption");
      final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndex(_cursor, "end_average_consumption");
      final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndex(_cursor, "start_next_service_time");
      final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndex(_cursor, "end_next_service_time");
      final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "start_next_service_distance");
      final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "end_next_service_distance");
      final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndex(_cursor, "start_oil_change_time");
      final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndex(_cursor, "end_oil_change_time");
      final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "start_oil_change_distance");
      final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "end_oil_change_distance");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor, "gap_state");
      final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndex(_cursor, "sentToWxp");
      // The list is sized from the row count. When no rows match, the method returns an empty
      // list, never null.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpId;
        // Numeric and boolean columns are read without a null check. Only the text and blob
        // columns are tested with isNull and turned into null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        // Columns feed setters whose names differ, such as server_id into interval and uuid into
        // description. A rename on either side must keep these pairs as they are, because nothing
        // else ties them together.
        _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpInterval);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfName);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLongitude;
        // The order of reads within a row does not matter, since each value comes from its own
        // named index. Longitude is read before latitude here.
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        // A NULL trip_type is passed to the parser as null, so the parser alone decides the value
        // for a missing type.
        _item.setTripType(EnumParsers.parseTripType(_tmp_1));
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfPurpose)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfPurpose);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_2;
        // Every row passes the is_active = 0 filter, so calculated always ends up as the boolean
        // for 0 here, never for a nonzero value.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_2);
        _item.setActive(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartPoint);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfEndPoint);
        }
        _item.setEndPoint(_tmpRouteName);
        final Bitmap _tmpImage;
        final byte[] _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getBlob(_cursorIndexOfMap);
        }
        // The blob is decoded for every row, including NULL maps, which reach the converter as
        // null. Large map images make this loop correspondingly heavier.
        _tmpImage = ValueConverters.toBitmap(_tmp_3);
        _item.setImage(_tmpImage);
        final int _tmpTripCount;
        // start_gsp_status and end_gsp_status are stored as integers and go into tripCount and
        // pageNumber unchanged.
        _tmpTripCount = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfAdapterName);
        }
        _item.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        // duration is read as a long and fills privateId.
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfDuration);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_4);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_5;
        // Each 0/1 flag column goes through the same converter: is_manually to initial, seen to
        // synced, sentToWxp to closed, show to autoCalc.
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpInitial = ValueConverters.toBoolean(_tmp_5);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSynced = ValueConverters.toBoolean(_tmp_6);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSentToWxp);
        _tmpClosed = ValueConverters.toBoolean(_tmp_7);
        _item.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfShow);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_8);
        _item.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        // Items keep the cursor order, which is the ORDER BY of the query.
        _result.add(_item);
      }
      // The return value is fixed before the finally block runs, so the list is complete when the
      // cursor closes.
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both happen even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

    /**
     * Returns inactive trips of one vehicle whose start_time lies between time1 and time2. SQL
     * BETWEEN includes both ends, so a trip starting exactly at time1 or time2 is included. If
     * time1 is greater than time2, no row matches. With no match the result is an empty list,
     * never null.
     */
    @Override
    public List<Trip> getInactiveTrips(Vehicle vehicle, long time1, long time2) {
        // The argument count of 3 must equal the number of '?' placeholders in the SQL. Change
        // both together when editing the query.
        RoomSQLiteQuery _statement =
                RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ? ", 3);
        // SQLite bind indexes start at 1, not 0, and follow the order of the placeholders:
        // vehicle, then the lower bound, then the upper bound.
        int _argIndex = 1;
        // The vehicle is bound by its numeric id as returned by VehicleDataUtil.idOrNegative, not
        // as an object.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        _argIndex = 2;
        _statement.bindLong(_argIndex, time1);
        _argIndex = 3;
        _statement.bindLong(_argIndex, time2);
        // This blocking read must not run inside a suspending transaction on this __db. The
        // assertion fails fast instead of letting the call block that transaction.
        __db.assertNotSuspendingTransaction();
        // The cursor is opened outside the try block. If opening fails, the finally block does not
        // run and the statement is not released here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by name once, before the loop. The mapping therefore
            // does not depend on the column order that SELECT * returns.
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "uuid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor, "end_time");
            final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndex(_cursor, "start_lon");
            final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndex(_cursor, "start_lat");
            final int _cursorIndexOfEndLongitude = CursorUtil.getColumnIndex(_cursor, "end_lon");
            final int _cursorIndexOfEndLatitude = CursorUtil.getColumnIndex(_cursor, "end_lat");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor, "distance");
            final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor, "end_odometer");
            final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor, "trip_type");
            final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndex(_cursor, "purpose");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle");
            final int _cursorIndexOfCalculated = CursorUtil.getColumnIndex(_cursor, "is_active");
            final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndex(_cursor, "start_point");
            final int _cursorIndexOfRouteName = CursorUtil.getColumnIndex(_cursor, "end_point");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndex(_cursor, "map");
            final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor, "start_gsp_status");
            final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndex(_cursor, "end_gsp_status");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndex(_cursor, "adapter_name");
            final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndex(_cursor, "start_fuel_state");
            final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndex(_cursor, "end_fuel_state");
            final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndex(_cursor, "start_average_consumption");
            final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndex(_cursor, "end_average_consumption");
            final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndex(_cursor, "start_next_service_time");
            final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndex(_cursor, "end_next_service_time");
            final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "start_next_service_distance");
            final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "end_next_service_distance");
            final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndex(_cursor, "start_oil_change_time");
            final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndex(_cursor, "end_oil_change_time");
            final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "start_oil_change_distance");
            final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "end_oil_change_distance");
            final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndex(_cursor, "duration");
            final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndex(_cursor, "snapped");
            final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor, "gap_state");
            final int _cursorIndexOfInitial = CursorUtil.getColumnIndex(_cursor, "is_manually");
            final int _cursorIndexOfSynced = CursorUtil.getColumnIndex(_cursor, "seen");
            final int _cursorIndexOfClosed = CursorUtil.getColumnIndex(_cursor, "sentToWxp");
            final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndex(_cursor, "show");
            final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndex(_cursor, "boost_pressure_min");
            final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndex(_cursor, "boost_pressure_max");
            final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndex(_cursor, "boost_speed_min");
            final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndex(_cursor, "boost_speed_max");
            final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndex(_cursor, "intake_air_avg");
            final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "oil_temperature_avg");
            final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_min");
            final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_max");
            final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndex(_cursor, "exhaust_temperature_max");
            final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "trip_coolant_temperature_avg");
            // Sizing the list by the row count avoids growing it while rows are added.
            final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
            // Each pass builds a fresh Trip, so no object is shared between rows.
            while (_cursor.moveToNext()) {
                final Trip _item;
                _item = new Trip();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
                _item.setServerId(_tmpInterval);
                final String _tmpTitle;
                // Text columns are checked for NULL so that a missing value reaches the setter as
                // null rather than through getString on a NULL cell.
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final long _tmpStartTime;
                // Numeric columns are read without a NULL check, so a NULL in the table never
                // reaches these setters as null. They always receive a primitive value.
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.setStartTime(_tmpStartTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final double _tmpStartLongitude;
                _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
                _item.setStartLongitude(_tmpStartLongitude);
                final double _tmpStartLatitude;
                _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
                _item.setStartLatitude(_tmpStartLatitude);
                final double _tmpEndLongitude;
                _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
                _item.setEndLongitude(_tmpEndLongitude);
                final double _tmpEndLatitude;
                _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
                _item.setEndLatitude(_tmpEndLatitude);
                final double _tmpDistance;
                _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                final double _tmpEndOdometer;
                _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
                _item.setEndOdometer(_tmpEndOdometer);
                _item.setDistance(_tmpDistance);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfTripType)) {
                    _tmp = null;
                } else {
                    // The stored text goes through EnumParsers.parseTripType. A NULL trip_type
                    // reaches that parser as null.
                    _tmp = _cursor.getString(_cursorIndexOfTripType);
                }
                _item.setTripType(EnumParsers.parseTripType(_tmp));
                final String _tmpEndLocation;
                if (_cursor.isNull(_cursorIndexOfEndLocation)) {
                    _tmpEndLocation = null;
                } else {
                    _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
                }
                _item.setEndLocation(_tmpEndLocation);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _item.setVehicleId(_tmpVehicleId);
                final boolean _tmpCalculated;
                final int _tmp_1;
                // Every row here matched is_active = 0, so this conversion always receives 0.
                _tmp_1 = _cursor.getInt(_cursorIndexOfCalculated);
                _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
                _item.setActive(_tmpCalculated);
                final String _tmpStartLocation;
                if (_cursor.isNull(_cursorIndexOfStartLocation)) {
                    _tmpStartLocation = null;
                } else {
                    _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
                }
                _item.setStartLocation(_tmpStartLocation);
                final String _tmpRouteName;
                if (_cursor.isNull(_cursorIndexOfRouteName)) {
                    _tmpRouteName = null;
                } else {
                    _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
                }
                _item.setEndPoint(_tmpRouteName);
                final byte[] _tmp_2;
                // The map blob is passed to ValueConverters.toBitmap as raw bytes, or as null when
                // the column is NULL.
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
                }
                _item.setImage(ValueConverters.toBitmap(_tmp_2));
                final int _tmpTripCount;
                // The int read from start_gsp_status is stored through setTripCount, and
                // end_gsp_status below through setPageNumber.
                _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
                _item.setStartGspStatus(_tmpTripCount);
                final int _tmpPageNumber;
                _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
                _item.setEndGspStatus(_tmpPageNumber);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setAdapterName(_tmpNote);
                final double _tmpStartFuelState;
                _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
                _item.setStartFuelState(_tmpStartFuelState);
                final double _tmpEndFuelState;
                _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
                _item.setEndFuelState(_tmpEndFuelState);
                final double _tmpStartAverageConsumption;
                _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
                _item.setStartAverageConsumption(_tmpStartAverageConsumption);
                final double _tmpEndAverageConsumption;
                _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
                _item.setEndAverageConsumption(_tmpEndAverageConsumption);
                final double _tmpStartNextServiceTime;
                _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
                _item.setStartNextServiceTime(_tmpStartNextServiceTime);
                final double _tmpEndNextServiceTime;
                _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
                _item.setEndNextServiceTime(_tmpEndNextServiceTime);
                final double _tmpStartNextServiceDistance;
                _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
                _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
                final double _tmpEndNextServiceDistance;
                _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
                _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
                final double _tmpStartOilChangeTime;
                _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
                _item.setStartOilChangeTime(_tmpStartOilChangeTime);
                final double _tmpEndOilChangeTime;
                _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
                _item.setEndOilChangeTime(_tmpEndOilChangeTime);
                final double _tmpStartOilChangeDistance;
                _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
                _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
                final double _tmpEndOilChangeDistance;
                _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
                _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
                final long _tmpPrivateId;
                _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
                _item.setPrivateId(_tmpPrivateId);
                final boolean _tmpOdometerValid;
                final int _tmp_3;
                // SQLite has no boolean type. Flags are stored as integers and turned into
                // booleans by ValueConverters.toBoolean.
                _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
                _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
                _item.setOdometerValid(_tmpOdometerValid);
                final int _tmpGapState;
                _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
                _item.setGapState(_tmpGapState);
                final boolean _tmpInitial;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfInitial);
                _tmpInitial = ValueConverters.toBoolean(_tmp_4);
                _item.setInitial(_tmpInitial);
                final boolean _tmpSynced;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSynced);
                _tmpSynced = ValueConverters.toBoolean(_tmp_5);
                _item.setSynced(_tmpSynced);
                final boolean _tmpClosed;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfClosed);
                _tmpClosed = ValueConverters.toBoolean(_tmp_6);
                _item.setSentToWxp(_tmpClosed);
                final boolean _tmpAutoCalc;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfAutoCalc);
                _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
                _item.setAutoCalc(_tmpAutoCalc);
                final double _tmpBoostPressureMin;
                _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
                _item.setBoostPressureMin(_tmpBoostPressureMin);
                final double _tmpBoostPressureMax;
                _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
                _item.setBoostPressureMax(_tmpBoostPressureMax);
                final double _tmpBoostSpeedMin;
                _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
                _item.setBoostSpeedMin(_tmpBoostSpeedMin);
                final double _tmpBoostSpeedMax;
                _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
                _item.setBoostSpeedMax(_tmpBoostSpeedMax);
                final double _tmpIntakeAirAvg;
                _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
                _item.setIntakeAirAvg(_tmpIntakeAirAvg);
                final double _tmpOilTemperatureAvg;
                _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
                _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
                final double _tmpThrottlePositionAbsMin;
                _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
                _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
                final double _tmpThrottlePositionAbsMax;
                _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
                _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
                final double _tmpExhaustTemperatureMax;
                _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
                _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
                final double _tmpTripCoolantTemperatureAvg;
                _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
                _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
                _result.add(_item);
            }
            // The finally block still runs before this value reaches the caller, so the returned
            // list is fully built from a cursor that is then closed.
            return _result;
        } finally {
            // The cursor is closed before the statement is released, so the results are no longer
            // read by the time the statement can be reused. This also runs when mapping a row
            // throws.
            _cursor.close();
            // After release, the statement may be handed out again by a later acquire call, so it
            // must not be used past this point.
            _statement.release();
        }
    }

  @Override
  public java.util.List<Trip> getInactiveTrips(final Vehicle vehicle, final int limit) {
    // Only trips with is_active = 0 for one vehicle are returned, oldest start_time first. With
    // limit 5 and eight such trips, the five earliest come back.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? order by start_time limit ?";
    // The 2 here must match the two "?" placeholders. Index 1 takes the vehicle id and index 2
    // takes the limit, so adding a placeholder means raising this count and rebinding in SQL
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The vehicle is stored by id, so the Vehicle object is turned into the long the vehicle
    // column holds.
    final long _tmp = VehicleDataUtil.idOrNegative(vehicle);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // The limit is bound as a value. In SQLite a limit of 0 yields an empty list and a negative
    // limit yields every matching row.
    _statement.bindLong(_argIndex, limit);
    // This fails fast when called from inside a suspending transaction, because the query below
    // blocks.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the column order produced by SELECT * does not matter.
      // Renaming a column needs the matching string changed here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
      final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
      final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
      final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
      final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
      final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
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
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
      final int _cursorIndexOfIsManually = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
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
      // The list is sized from the row count, so it holds exactly the rows the loop adds.
      final java.util.List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpId;
        // The integer and real columns are read with no null check and stored in primitive fields,
        // so a NULL here cannot come back as null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        // Text columns keep NULL as null instead of reading an empty or default string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setTitle(_tmpName);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setDescription(_tmpUuid);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        final String _tmp_1;
        // A NULL trip_type reaches EnumParsers.toTripType as null, so the parser decides how a
        // missing type maps.
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        _item.setTripType(EnumParsers.parseTripType(_tmp_1));
        final String _tmpPurpose;
        if (_cursor.isNull(_cursorIndexOfPurpose)) {
          _tmpPurpose = null;
        } else {
          _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        }
        _item.setEndLocation(_tmpPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicleId(_tmpVehicle);
        final boolean _tmpIsActive;
        // Booleans are stored as integers and converted through ValueConverters.toBoolean. The
        // same applies to snapped, is_manually, seen, sentToWxp and show.
        _tmpIsActive = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsActive));
        _item.setActive(_tmpIsActive);
        final String _tmpStartPoint;
        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
          _tmpStartPoint = null;
        } else {
          _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        }
        _item.setStartLocation(_tmpStartPoint);
        final String _tmpEndPoint;
        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
          _tmpEndPoint = null;
        } else {
          _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        }
        _item.setEndPoint(_tmpEndPoint);
        final byte[] _tmp_3;
        // A NULL map is passed on to ValueConverters.fromBlob as null, not as an empty array.
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getBlob(_cursorIndexOfMap);
        }
        _item.setImage(ValueConverters.fromBlob(_tmp_3));
        final int _tmpStartGspStatus;
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        final String _tmpAdapterName;
        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
          _tmpAdapterName = null;
        } else {
          _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        }
        _item.setAdapterName(_tmpAdapterName);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setPrivateId(_tmpDuration);
        final boolean _tmpSnapped;
        _tmpSnapped = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSnapped));
        _item.setOdometerValid(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpIsManually;
        _tmpIsManually = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsManually));
        _item.setInitial(_tmpIsManually);
        final boolean _tmpSeen;
        _tmpSeen = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSeen));
        _item.setSynced(_tmpSeen);
        final boolean _tmpSentToWxp;
        _tmpSentToWxp = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSentToWxp));
        _item.setSentToWxp(_tmpSentToWxp);
        final boolean _tmpShow;
        _tmpShow = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfShow));
        _item.setAutoCalc(_tmpShow);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including an exception thrown while mapping a row.
      _cursor.close();
      // This sits in finally, after the cursor is closed, so it runs whether the loop finished or
      // threw.
      _statement.release();
    }
  }

  // Executes the shared prepared statement inside a transaction and hands it back afterwards.
  @Override
  public void runInTransaction() {
    // This fails fast when called from inside a suspending transaction, because this method blocks
    // the calling thread.
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens. The finally below assumes it is held.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllPoints.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // This is reached only if executeUpdateDelete returns normally. If it throws, endTransaction rolls
      // back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is handed back in finally, after endTransaction, so it goes back even when
      // execution or commit throws.
      __preparedStmtOfClearAllPoints.release(_stmt);
    }
  }

  /**
   * Returns every trip whose is_active column equals 1, one Trip per row. It never returns null:
   * with no matching rows the list is empty. The call blocks the calling thread until all rows are
   * mapped.
   */
  @Override
  public List<Trip> getActiveTrips() {
    // SELECT * ties the mapping below to the table's column names. A new column is silently left
    // out of Trip until it gets an index lookup and a setter call here.
    final String _sql = "SELECT * FROM trip WHERE is_active = 1";
    // The query takes no bind arguments, so the count is 0. The statement is released in the
    // finally block, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects a blocking read made from inside a coroutine-based transaction. This check
    // makes that misuse fail before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, before the loop, so the column order of SELECT *
      // does not matter. A renamed or dropped column makes this block throw before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
      final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
      final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
      final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
      final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
      final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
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
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
      final int _cursorIndexOfIsManually = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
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
      // The list is sized to the row count up front, so adding rows never has to grow it.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      // There is no ORDER BY, so the list's order is whatever order SQLite returns. Callers must
      // not rely on it.
      while (_cursor.moveToNext()) {
        final Trip _item = new Trip();
        final long _tmpId;
        // Numeric columns have no null check. A NULL stored in any long, int or double column
        // reaches Trip as 0 or 0.0 and cannot be told apart from a real zero.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        // Text columns do check for NULL, so a missing name, uuid, purpose, point or adapter name
        // reaches Trip as null rather than as a string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setTitle(_tmpName);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setDescription(_tmpUuid);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        // A NULL trip_type is passed on as null. What the parser makes of it is left to the
        // parser.
        _item.setTripType(EnumParsers.parseTripType(_cursor.isNull(_cursorIndexOfTripType) ? null : _cursor.getString(_cursorIndexOfTripType)));
        final String _tmpPurpose;
        if (_cursor.isNull(_cursorIndexOfPurpose)) {
          _tmpPurpose = null;
        } else {
          _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        }
        _item.setEndLocation(_tmpPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicleId(_tmpVehicle);
        final boolean _tmpIsActive;
        final int _tmpIsActiveInt;
        // Booleans are stored as integers and converted through ValueConverters. Every row here
        // matched is_active = 1, so this reads that stored 1.
        _tmpIsActiveInt = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = ValueConverters.intToBoolean(_tmpIsActiveInt);
        _item.setActive(_tmpIsActive);
        final String _tmpStartPoint;
        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
          _tmpStartPoint = null;
        } else {
          _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        }
        _item.setStartLocation(_tmpStartPoint);
        final String _tmpEndPoint;
        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
          _tmpEndPoint = null;
        } else {
          _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        }
        _item.setEndPoint(_tmpEndPoint);
        final byte[] _tmpMapBlob;
        // A NULL map blob is handed to blobToMap as null rather than as an empty array.
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmpMapBlob = null;
        } else {
          _tmpMapBlob = _cursor.getBlob(_cursorIndexOfMap);
        }
        _item.setImage(ValueConverters.blobToMap(_tmpMapBlob));
        final int _tmpStartGspStatus;
        // This is a plain int with no null check, so a NULL status reads as 0.
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        final String _tmpAdapterName;
        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
          _tmpAdapterName = null;
        } else {
          _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        }
        _item.setAdapterName(_tmpAdapterName);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setPrivateId(_tmpDuration);
        final boolean _tmpSnapped;
        final int _tmpSnappedInt;
        // snapped, is_manually, seen, sentToWxp and show are all stored as integers and go through
        // the same int-to-boolean conversion as is_active.
        _tmpSnappedInt = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = ValueConverters.intToBoolean(_tmpSnappedInt);
        _item.setOdometerValid(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpIsManually;
        final int _tmpIsManuallyInt;
        _tmpIsManuallyInt = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpIsManually = ValueConverters.intToBoolean(_tmpIsManuallyInt);
        _item.setInitial(_tmpIsManually);
        final boolean _tmpSeen;
        final int _tmpSeenInt;
        _tmpSeenInt = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = ValueConverters.intToBoolean(_tmpSeenInt);
        _item.setSynced(_tmpSeen);
        final boolean _tmpSentToWxp;
        final int _tmpSentToWxpInt;
        _tmpSentToWxpInt = _cursor.getInt(_cursorIndexOfSentToWxp);
        _tmpSentToWxp = ValueConverters.intToBoolean(_tmpSentToWxpInt);
        _item.setSentToWxp(_tmpSentToWxp);
        final boolean _tmpShow;
        final int _tmpShowInt;
        _tmpShowInt = _cursor.getInt(_cursorIndexOfShow);
        _tmpShow = ValueConverters.intToBoolean(_tmpShowInt);
        _item.setAutoCalc(_tmpShow);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        // Each row gets its own new Trip, so the list never holds the same instance twice.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when a lookup or converter throws
      // part-way through the rows. Any rows already mapped are then discarded along with the
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

    // Parameters arrive as (start, end, vehicle) but are bound in query order: vehicle, start, end.
    @Override
    List<Trip> getInactiveTrips(long startTime, long endTime, long vehicleId) {
        // BETWEEN includes both ends, so a trip starting exactly at startTime or endTime is
        // returned; only rows with is_active = 0 qualify, oldest start first. The 3 must equal the
        // number of placeholders.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND is_active = 0 AND start_time BETWEEN ? AND ? ORDER BY start_time",
                3);
        statement.bindLong(1, vehicleId);
        statement.bindLong(2, startTime);
        statement.bindLong(3, endTime);
        // Room check that this blocking read is not running inside a suspending transaction; it
        // comes before the query so the check fires before any cursor is opened.
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        List<Trip> trips;
        try {
            // Indices are resolved once by name before the loop, so the mapping does not depend on
            // the column order that SELECT * produces.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int serverIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int startLonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_lon");
            int startLatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_lat");
            int endLonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_lon");
            int endLatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_lat");
            int distanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            int endOdometerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_odometer");
            int tripTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_type");
            int purposeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
            int vehicleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vehicle");
            int isActiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            int startPointIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_point");
            int endPointIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_point");
            int mapIndex = CursorUtil.getColumnIndexOrThrow(cursor, "map");
            // Lookups go by the exact stored column name, so this spelling must match the table,
            // not the setter name.
            int startGpsStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_gsp_status");
            int endGpsStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_gsp_status");
            int adapterNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "adapter_name");
            int startFuelStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_fuel_state");
            int endFuelStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_fuel_state");
            int startAverageConsumptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_average_consumption");
            int endAverageConsumptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_average_consumption");
            int startNextServiceTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_time");
            int endNextServiceTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_time");
            int startNextServiceDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_distance");
            int endNextServiceDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_distance");
            int startOilChangeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_time");
            int endOilChangeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_time");
            int startOilChangeDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_distance");
            int endOilChangeDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_distance");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int snappedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "snapped");
            int gapStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gap_state");
            int isManuallyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_manually");
            int seenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "seen");
            int sentToWxpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sentToWxp");
            int showIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show");
            int boostPressureMinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_min");
            int boostPressureMaxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_max");
            int boostSpeedMinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_min");
            int boostSpeedMaxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_max");
            int intakeAirAvgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "intake_air_avg");
            int oilTemperatureAvgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "oil_temperature_avg");
            int throttlePositionAbsMinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_min");
            int throttlePositionAbsMaxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_max");
            int exhaustTemperatureMaxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exhaust_temperature_max");
            // The column name carries a trip_ prefix that the setter does not; renaming either
            // side alone makes this lookup fail.
            int coolantTemperatureAvgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_coolant_temperature_avg");
            // Sized to the row count; a query with no matches returns an empty list, never null.
            trips = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Trip trip = new Trip();
                // Only text and blob columns get an isNull check; numeric columns go straight into
                // primitive setters.
                trip.setId(cursor.getLong(idIndex));
                trip.setServerId(cursor.getLong(serverIdIndex));
                trip.setTitle(cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex));
                trip.setDescription(cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex));
                trip.setStartTime(cursor.getLong(startTimeIndex));
                trip.setEndTime(cursor.getLong(endTimeIndex));
                trip.setStartLongitude(cursor.getDouble(startLonIndex));
                trip.setStartLatitude(cursor.getDouble(startLatIndex));
                trip.setEndLongitude(cursor.getDouble(endLonIndex));
                trip.setEndLatitude(cursor.getDouble(endLatIndex));
                trip.setEndOdometer(cursor.getDouble(endOdometerIndex));
                trip.setDistance(cursor.getDouble(distanceIndex));
                // A NULL trip_type reaches the converter as null, so toTripType must accept null.
                trip.setTripType(EnumParsers.parseTripType(cursor.isNull(tripTypeIndex) ? null
                        : cursor.getString(tripTypeIndex)));
                String purpose;
                if (cursor.isNull(purposeIndex)) {
                    purpose = null;
                } else {
                    purpose = cursor.getString(purposeIndex);
                }
                trip.setEndLocation(purpose);
                trip.setVehicleId(cursor.getLong(vehicleIndex));
                // Flags are stored as integers and turned into booleans by ValueConverters.
                trip.setActive(ValueConverters.toBoolean(cursor.getInt(isActiveIndex)));
                String startPoint;
                if (cursor.isNull(startPointIndex)) {
                    startPoint = null;
                } else {
                    startPoint = cursor.getString(startPointIndex);
                }
                trip.setStartLocation(startPoint);
                String endPoint;
                if (cursor.isNull(endPointIndex)) {
                    endPoint = null;
                } else {
                    endPoint = cursor.getString(endPointIndex);
                }
                trip.setEndPoint(endPoint);
                byte[] mapBytes;
                if (cursor.isNull(mapIndex)) {
                    mapBytes = null;
                } else {
                    mapBytes = cursor.getBlob(mapIndex);
                }
                // A NULL map column reaches toMap as null rather than as an empty array.
                trip.setImage(ValueConverters.toMap(mapBytes));
                trip.setStartGspStatus(cursor.getInt(startGpsStatusIndex));
                trip.setEndGspStatus(cursor.getInt(endGpsStatusIndex));
                String adapterName;
                if (cursor.isNull(adapterNameIndex)) {
                    adapterName = null;
                } else {
                    adapterName = cursor.getString(adapterNameIndex);
                }
                trip.setAdapterName(adapterName);
                trip.setStartFuelState(cursor.getDouble(startFuelStateIndex));
                trip.setEndFuelState(cursor.getDouble(endFuelStateIndex));
                trip.setStartAverageConsumption(cursor.getDouble(startAverageConsumptionIndex));
                trip.setEndAverageConsumption(cursor.getDouble(endAverageConsumptionIndex));
                trip.setStartNextServiceTime(cursor.getDouble(startNextServiceTimeIndex));
                trip.setEndNextServiceTime(cursor.getDouble(endNextServiceTimeIndex));
                trip.setStartNextServiceDistance(cursor.getDouble(startNextServiceDistanceIndex));
                trip.setEndNextServiceDistance(cursor.getDouble(endNextServiceDistanceIndex));
                trip.setStartOilChangeTime(cursor.getDouble(startOilChangeTimeIndex));
                trip.setEndOilChangeTime(cursor.getDouble(endOilChangeTimeIndex));
                trip.setStartOilChangeDistance(cursor.getDouble(startOilChangeDistanceIndex));
                trip.setEndOilChangeDistance(cursor.getDouble(endOilChangeDistanceIndex));
                trip.setPrivateId(cursor.getLong(durationIndex));
                trip.setOdometerValid(ValueConverters.toBoolean(cursor.getInt(snappedIndex)));
                trip.setGapState(cursor.getInt(gapStateIndex));
                trip.setInitial(ValueConverters.toBoolean(cursor.getInt(isManuallyIndex)));
                trip.setSynced(ValueConverters.toBoolean(cursor.getInt(seenIndex)));
                trip.setSentToWxp(ValueConverters.toBoolean(cursor.getInt(sentToWxpIndex)));
                trip.setAutoCalc(ValueConverters.toBoolean(cursor.getInt(showIndex)));
                trip.setBoostPressureMin(cursor.getDouble(boostPressureMinIndex));
                trip.setBoostPressureMax(cursor.getDouble(boostPressureMaxIndex));
                trip.setBoostSpeedMin(cursor.getDouble(boostSpeedMinIndex));
                trip.setBoostSpeedMax(cursor.getDouble(boostSpeedMaxIndex));
                trip.setIntakeAirAvg(cursor.getDouble(intakeAirAvgIndex));
                trip.setOilTemperatureAvg(cursor.getDouble(oilTemperatureAvgIndex));
                trip.setThrottlePositionAbsMin(cursor.getDouble(throttlePositionAbsMinIndex));
                trip.setThrottlePositionAbsMax(cursor.getDouble(throttlePositionAbsMaxIndex));
                trip.setExhaustTemperatureMax(cursor.getDouble(exhaustTemperatureMaxIndex));
                trip.setTripCoolantTemperatureAvg(cursor.getDouble(coolantTemperatureAvgIndex));
                trips.add(trip);
            }
        } finally {
            // Runs on success and on any exception while mapping, so the cursor is always closed
            // and the statement always released; neither may be touched after this point.
            cursor.close();
            statement.release();
        }
        return trips;
    }

    /**
     * Counts all trips of one vehicle, active and inactive alike.
     */
    @Override
    public long countTrips(Vehicle vehicle) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM trip WHERE vehicle = ?", 1);
        // The bound id comes from idOrNegative rather than from the vehicle directly; a value
        // matching no row makes the count 0.
        statement.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // COUNT(*) yields exactly one row, so the 0L branch only covers a cursor with no rows
            // at all.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.release();
        }
    }

  private SharedSQLiteStatement __preparedStmtOfDeleteAllTrips;

  private SharedSQLiteStatement __preparedStmtOfDeleteTrips;

  private SharedSQLiteStatement __preparedStmtOfUpdate;

  // Trips that have no server id yet are stored with server_id = -1.
  @Override
  public List<Trip> getUnsentTrips() {
    final String _sql = "SELECT * FROM trip WHERE server_id = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if called on the main thread, so callers must run this on a background
    // thread.
    __db.assertNotMainThread();
    // The cursor and the pooled statement are both released in the finally block below, even when
    // mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column names and setter names do not match one to one. For example server_id is read into
      // setInterval and uuid into setDescription. Keep each index paired with its column rather
      // than its field name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor,"_id");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor,"server_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor,"name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor,"uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor,"start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor,"end_time");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndex(_cursor,"start_lon");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndex(_cursor,"start_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndex(_cursor,"end_lon");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndex(_cursor,"end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor,"distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor,"end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor,"trip_type");
      final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndex(_cursor,"purpose");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor,"vehicle");
      final int _cursorIndexOfCalculated = CursorUtil.getColumnIndex(_cursor,"is_active");
      final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndex(_cursor,"start_point");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndex(_cursor,"end_point");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndex(_cursor,"map");
      final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor,"start_gsp_status");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndex(_cursor,"end_gsp_status");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndex(_cursor,"adapter_name");
      final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndex(_cursor,"start_fuel_state");
      final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndex(_cursor,"end_fuel_state");
      final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndex(_cursor,"start_average_consumption");
      final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndex(_cursor,"end_average_consumption");
      final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndex(_cursor,"start_next_service_time");
      final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndex(_cursor,"end_next_service_time");
      final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndex(_cursor,"start_next_service_distance");
      final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndex(_cursor,"end_next_service_distance");
      final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndex(_cursor,"start_oil_change_time");
      final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndex(_cursor,"end_oil_change_time");
      final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndex(_cursor,"start_oil_change_distance");
      final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndex(_cursor,"end_oil_change_distance");
      final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndex(_cursor,"duration");
      final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndex(_cursor,"snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor,"gap_state");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndex(_cursor,"is_manually");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndex(_cursor,"seen");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndex(_cursor,"sentToWxp");
      final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndex(_cursor,"show");
      final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndex(_cursor,"boost_pressure_min");
      final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndex(_cursor,"boost_pressure_max");
      final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndex(_cursor,"boost_speed_min");
      final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndex(_cursor,"boost_speed_max");
      final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndex(_cursor,"intake_air_avg");
      final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndex(_cursor,"oil_temperature_avg");
      final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndex(_cursor,"throttle_position_abs_min");
      final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndex(_cursor,"throttle_position_abs_max");
      final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndex(_cursor,"exhaust_temperature_max");
      final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndex(_cursor,"trip_coolant_temperature_avg");
      // Sized from the row count so the list does not grow while rows are added.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        // Numeric columns are read without a null check. Android returns 0 for a NULL value, so a
        // NULL long or double becomes 0 on the Trip.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setServerId(_tmpInterval);
        // Text columns are checked for NULL first so the Trip gets null rather than a converted
        // value.
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        final Trip.TripType _tmpTripType;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        // A NULL trip_type is passed on as null. What becomes of it is up to the parser.
        _tmpTripType = EnumParsers.parseTripType(_tmp_1);
        _item.setTripType(_tmpTripType);
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_2;
        // Flags are stored as integers and turned into booleans through the converter, so every
        // flag column must be written with the matching converter.
        _tmp_2 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_2);
        _item.setActive(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _item.setEndPoint(_tmpRouteName);
        final Bitmap _tmpImage;
        final byte[] _tmp_3;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_3 = null;
        } else {
          // The map column holds image bytes, and null is handed to the converter unchanged when
          // the column is NULL.
          _tmp_3 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _tmpImage = ValueConverters.toBitmap(_tmp_3);
        _item.setImage(_tmpImage);
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _item.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _item.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_4);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_5);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_6);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_7);
        _item.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_8);
        _item.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sums duration over trips of one vehicle whose is_active is 0 and whose start_time lies in the
   * range. BETWEEN includes both ends, so with from = 1000 and to = 2000 a trip starting at
   * exactly 1000 or 2000 is counted.
   */
  @Override
  public long sumDurationByVehicle(final Vehicle vehicle, final long from, final long to) {
    final String _sql = "SELECT SUM(duration) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Placeholders are numbered from 1 in the order they appear in the SQL: vehicle, then from,
    // then to.
    int _argIndex = 1;
    final long _tmp;
    // The vehicle is bound by id through idOrNegative rather than directly.
    _tmp = VehicleDataUtil.idOrNegative(vehicle);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    _argIndex = 3;
    _statement.bindLong(_argIndex, to);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // SUM over no matching rows yields a single NULL row, and getLong reads that as 0. The
      // result is therefore 0 both for "no trips" and for trips whose durations add to 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All trips are inserted in one transaction, so either every row is written or none is. Ids come
   * back in the same order as the list.
   */
  @Override
  public long[] insertTrips(final List<? extends Trip> trips) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfTrip.insertAndReturnIdsArray(trips);
      // The transaction must be marked successful before endTransaction runs in finally. If the
      // insert throws, this line is skipped and the inserts are rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 0 when no row has this _id, and also when server_id is NULL. A caller cannot tell
   * these apart from a stored 0. An unsent trip reads as -1.
   */
  @Override
  public long getServerId(final long id) {
    final String _sql = "SELECT server_id FROM trip WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteTrips() {
    __db.assertNotMainThread();
    // The shared statement is taken from the pool before the transaction starts and handed back in
    // finally, after the transaction ends, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllData.acquire();
    __db.beginTransaction();
    try {
      // The delete runs inside its own transaction, so a failure leaves the table unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllData.release(_stmt);
    }
  }
  private SharedSQLiteStatement __firstSharedStatement;
  private SharedSQLiteStatement __secondSharedStatement;
  private SharedSQLiteStatement __thirdSharedStatement;

  // Observes the inactive trips of a vehicle whose start time lies within the given range,
  // mapping each cursor row to a Trip.
  @Override
  public LiveData<List<Trip>> getInactiveTripsBetween(final Vehicle vehicle, long fromTime,
      long toTime) {
    // BETWEEN includes both ends, so trips starting exactly at fromTime or toTime are included. If
    // fromTime is greater than toTime, no row matches and the list is empty.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
    // The argument count must match the three placeholders in _sql, and each bind index below must
    // follow their order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding indices are 1-based: 1 is the vehicle, 2 is the lower bound and 3 is the upper bound
    // of start_time.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toTime);
    // The callable is re-run whenever the invalidation tracker reports a change to the "trip"
    // table. Writes to any other table do not refresh this list, so a query that joins more tables
    // must list them here too.
    return __db.getInvalidationTracker().createLiveData(new String[]{"trip"}, false, new Callable<List<Trip>>() {
      @Override
      protected void finalize() {
        // The same statement is re-run on every refresh of the LiveData, so it is returned to the
        // pool only when the callable itself is collected, not after each query.
        _statement.release();
      }

      @Override
      public List<Trip> call() throws Exception {
        // The query runs inside call(), so each refresh reads current rows rather than a snapshot
        // taken when the LiveData was created.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name once per query, so the column order that SELECT * returns
          // does not affect the mapping below.
          final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor, "end_time");
          final int _cursorIndexOfStartLon = CursorUtil.getColumnIndex(_cursor, "start_lon");
          final int _cursorIndexOfStartLat = CursorUtil.getColumnIndex(_cursor, "start_lat");
          final int _cursorIndexOfEndLon = CursorUtil.getColumnIndex(_cursor, "end_lon");
          final int _cursorIndexOfEndLat = CursorUtil.getColumnIndex(_cursor, "end_lat");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor, "distance");
          final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor, "end_odometer");
          final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor, "trip_type");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndex(_cursor, "purpose");
          final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "is_active");
          final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndex(_cursor, "start_point");
          final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndex(_cursor, "end_point");
          final int _cursorIndexOfMap = CursorUtil.getColumnIndex(_cursor, "map");
          final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndex(_cursor, "start_gsp_status");
          final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndex(_cursor, "end_gsp_status");
          final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndex(_cursor, "adapter_name");
          final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndex(_cursor, "start_fuel_state");
          final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndex(_cursor, "end_fuel_state");
          final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndex(_cursor, "start_average_consumption");
          final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndex(_cursor, "end_average_consumption");
          final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndex(_cursor, "start_next_service_time");
          final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndex(_cursor, "end_next_service_time");
          final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "start_next_service_distance");
          final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "end_next_service_distance");
          final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndex(_cursor, "start_oil_change_time");
          final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndex(_cursor, "end_oil_change_time");
          final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "start_oil_change_distance");
          final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "end_oil_change_distance");
          final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndex(_cursor, "duration");
          final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndex(_cursor, "snapped");
          final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor, "gap_state");
          final int _cursorIndexOfInitial = CursorUtil.getColumnIndex(_cursor, "is_manually");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndex(_cursor, "seen");
          final int _cursorIndexOfClosed = CursorUtil.getColumnIndex(_cursor, "sentToWxp");
          final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndex(_cursor, "show");
          final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndex(_cursor, "boost_pressure_min");
          final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndex(_cursor, "boost_pressure_max");
          final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndex(_cursor, "boost_speed_min");
          final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndex(_cursor, "boost_speed_max");
          final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndex(_cursor, "intake_air_avg");
          final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "oil_temperature_avg");
          final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_min");
          final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_max");
          final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndex(_cursor, "exhaust_temperature_max");
          final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "trip_coolant_temperature_avg");
          // The list is sized to the row count up front. With no matching rows it stays empty and
          // is returned as an empty list, never null.
          final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Trip _item;
            _item = new Trip();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpInterval;
            _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
            _item.setServerId(_tmpInterval);
            final String _tmpTitle;
            // Nullable text columns are checked with isNull first, so a missing value reaches the
            // setter as null rather than as a converted default.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfName);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfUuid);
            }
            _item.setDescription(_tmpDescription);
            final long _tmpStartTime;
            // Primitive setters cannot hold null, so these numeric columns are read directly with
            // no isNull check.
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final double _tmpStartLon;
            _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
            _item.setStartLongitude(_tmpStartLon);
            final double _tmpStartLat;
            _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
            _item.setStartLatitude(_tmpStartLat);
            final double _tmpEndLon;
            _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
            _item.setEndLongitude(_tmpEndLon);
            final double _tmpEndLat;
            _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
            _item.setEndLatitude(_tmpEndLat);
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            final double _tmpEndOdometer;
            _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
            _item.setEndOdometer(_tmpEndOdometer);
            _item.setDistance(_tmpDistance);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTripType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTripType);
            }
            // The trip type is stored as text and converted by EnumParsers. A null column value is
            // passed to the parser unchanged.
            _item.setTripType(EnumParsers.parseTripType(_tmp));
            final String _tmpEndLocation;
            if (_cursor.isNull(_cursorIndexOfPurpose)) {
              _tmpEndLocation = null;
            } else {
              _tmpEndLocation = _cursor.getString(_cursorIndexOfPurpose);
            }
            _item.setEndLocation(_tmpEndLocation);
            final long _tmpVehicleId;
            // The WHERE clause matches on the vehicle column, so every row read here carries the
            // bound vehicle id.
            _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
            _item.setVehicleId(_tmpVehicleId);
            final boolean _tmpCalculated;
            final int _tmp_1;
            // is_active is stored as an integer and converted with ValueConverters. Because the
            // query keeps only is_active = 0, every row here holds 0 in this column.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
            _item.setActive(_tmpCalculated);
            final String _tmpStartLocation;
            if (_cursor.isNull(_cursorIndexOfStartPoint)) {
              _tmpStartLocation = null;
            } else {
              _tmpStartLocation = _cursor.getString(_cursorIndexOfStartPoint);
            }
            _item.setStartLocation(_tmpStartLocation);
            final String _tmpRouteName;
            if (_cursor.isNull(_cursorIndexOfEndPoint)) {
              _tmpRouteName = null;
            } else {
              _tmpRouteName = _cursor.getString(_cursorIndexOfEndPoint);
            }
            _item.setEndPoint(_tmpRouteName);
            final byte[] _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMap)) {
              _tmp_2 = null;
            } else {
              // The map column holds raw bytes, which ValueConverters turns into the image. A null
              // blob is passed on as null.
              _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
            }
            _item.setImage(ValueConverters.toBitmap(_tmp_2));
            final int _tmpTripCount;
            _tmpTripCount = _cursor.getInt(_cursorIndexOfStartGspStatus);
            _item.setStartGspStatus(_tmpTripCount);
            final int _tmpPageNumber;
            _tmpPageNumber = _cursor.getInt(_cursorIndexOfEndGspStatus);
            _item.setEndGspStatus(_tmpPageNumber);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfAdapterName)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfAdapterName);
            }
            _item.setAdapterName(_tmpNote);
            final double _tmpStartFuelState;
            _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
            _item.setStartFuelState(_tmpStartFuelState);
            final double _tmpEndFuelState;
            _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
            _item.setEndFuelState(_tmpEndFuelState);
            final double _tmpStartAverageConsumption;
            _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
            _item.setStartAverageConsumption(_tmpStartAverageConsumption);
            final double _tmpEndAverageConsumption;
            _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
            _item.setEndAverageConsumption(_tmpEndAverageConsumption);
            final double _tmpStartNextServiceTime;
            _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
            _item.setStartNextServiceTime(_tmpStartNextServiceTime);
            final double _tmpEndNextServiceTime;
            _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
            _item.setEndNextServiceTime(_tmpEndNextServiceTime);
            final double _tmpStartNextServiceDistance;
            _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
            _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
            final double _tmpEndNextServiceDistance;
            _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
            _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
            final double _tmpStartOilChangeTime;
            _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
            _item.setStartOilChangeTime(_tmpStartOilChangeTime);
            final double _tmpEndOilChangeTime;
            _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
            _item.setEndOilChangeTime(_tmpEndOilChangeTime);
            final double _tmpStartOilChangeDistance;
            _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
            _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
            final double _tmpEndOilChangeDistance;
            _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
            _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
            final long _tmpPrivateId;
            _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
            _item.setPrivateId(_tmpPrivateId);
            final boolean _tmpOdometerValid;
            final int _tmp_3;
            // Flag columns are stored as integers and converted the same way as is_active above.
            _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
            _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
            _item.setOdometerValid(_tmpOdometerValid);
            final int _tmpGapState;
            _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
            _item.setGapState(_tmpGapState);
            final boolean _tmpInitial;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfInitial);
            _tmpInitial = ValueConverters.toBoolean(_tmp_4);
            _item.setInitial(_tmpInitial);
            final boolean _tmpSynced;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = ValueConverters.toBoolean(_tmp_5);
            _item.setSynced(_tmpSynced);
            final boolean _tmpClosed;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfClosed);
            _tmpClosed = ValueConverters.toBoolean(_tmp_6);
            _item.setSentToWxp(_tmpClosed);
            final boolean _tmpAutoCalc;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAutoCalc);
            _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
            _item.setAutoCalc(_tmpAutoCalc);
            final double _tmpBoostPressureMin;
            _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
            _item.setBoostPressureMin(_tmpBoostPressureMin);
            final double _tmpBoostPressureMax;
            _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
            _item.setBoostPressureMax(_tmpBoostPressureMax);
            final double _tmpBoostSpeedMin;
            _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
            _item.setBoostSpeedMin(_tmpBoostSpeedMin);
            final double _tmpBoostSpeedMax;
            _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
            _item.setBoostSpeedMax(_tmpBoostSpeedMax);
            final double _tmpIntakeAirAvg;
            _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
            _item.setIntakeAirAvg(_tmpIntakeAirAvg);
            final double _tmpOilTemperatureAvg;
            _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
            _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
            final double _tmpThrottlePositionAbsMin;
            _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
            _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
            final double _tmpThrottlePositionAbsMax;
            _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
            _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
            final double _tmpExhaustTemperatureMax;
            _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
            _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
            final double _tmpTripCoolantTemperatureAvg;
            _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
            _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
            // Rows are added in cursor order. The SQL has no ORDER BY, so callers should not rely
            // on the order of the list.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so it is released even when a column read or a
          // converter throws partway through the rows.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Reads the most recent trip of a vehicle from the __db and maps its columns onto a Trip.
   * Returns null when the vehicle has no trip.
   */
  @Override
  public Trip getLastTripForVehicle(Vehicle vehicle) {
    // The subquery yields NULL when the vehicle has no trip, and "start_time = NULL" matches no
    // row, so the cursor comes back empty. The outer WHERE also tests the vehicle, so only this
    // vehicle's trips whose start_time equals that maximum are returned.
    final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND start_time = (SELECT MAX(start_time) FROM trip WHERE vehicle = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // SQLite parameter indexes start at 1, and both placeholders that RoomSQLiteQuery was sized
    // for on the line above take the value idOrNegative returns for this vehicle, compared
    // against the vehicle column.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once by name before any row is read. The reads below
      // therefore do not depend on the column order that SELECT * produces, but every name listed
      // here must exist in the trip table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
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
      // _result is assigned exactly once on each branch, so a new branch must also assign it
      // before the return.
      final Trip _result;
      // Only the first row is mapped. If several rows share the maximum start_time, the rest are
      // ignored and the one chosen depends on the order SQLite returns them in. An empty cursor
      // leaves _result null.
      if (_cursor.moveToFirst()) {
        _result = new Trip();
        final long _tmpId;
        // Numeric columns are read without an isNull check. A NULL stored in any of them cannot be
        // told apart from 0 once it reaches the Trip.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
        final String _tmpTitle;
        // Text, blob and converter-backed columns are checked with isNull first, so a NULL reaches
        // the setter or converter as Java null rather than as a cursor default.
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
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final double _tmpStartLongitude;
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
        _result.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
        _result.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
        _result.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
        _result.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _result.setEndOdometer(_tmpEndOdometer);
        _result.setDistance(_tmpDistance);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        // parseTripType is called even when trip_type is NULL, so it must accept a null argument.
        _result.setTripType(EnumParsers.parseTripType(_tmp_1));
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _result.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _result.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_2;
        // Boolean fields are stored as integers and converted through ValueConverters.toBoolean. Any
        // change to how they are written must stay in step with that conversion.
        _tmp_2 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_2);
        _result.setActive(_tmpCalculated);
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
        _result.setEndPoint(_tmpRouteName);
        final byte[] _tmp_3;
        // The map blob is read whole into memory before conversion, and toBitmap receives null
        // when the column is NULL.
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _result.setImage(ValueConverters.toBitmap(_tmp_3));
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _result.setStartGspStatus(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _result.setEndGspStatus(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result.setAdapterName(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _result.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _result.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _result.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _result.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _result.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _result.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _result.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _result.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _result.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _result.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _result.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _result.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _result.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_4);
        _result.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _result.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_5);
        _result.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_6);
        _result.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_7);
        _result.setSentToWxp(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_8);
        _result.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _result.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _result.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _result.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _result.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _result.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _result.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _result.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _result.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _result.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _result.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both clean-up steps run on every exit path, including when a getter or converter throws
      // partway through the mapping. The cursor is closed before release is called on the
      // statement it was opened from.
      _cursor.close();
      _statement.release();
    }
  }

    @Override
    public List<Trip> loadAllTrips() {
        final String sql = "SELECT * FROM trip ORDER BY start_time DESC";
        // Newest trips come first. Rows with the same start_time have no defined order among
        // themselves.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        // Room throws here if this blocking call runs inside a suspending transaction on the same
        // thread. Keep this check before the query.
        __db.assertNotSuspendingTransaction();
        // The null argument means the query takes no cancellation signal.
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Column indexes are looked up once, before the loop. A column missing from the result
            // throws IllegalArgumentException before any row is read. The names must match the
            // table exactly as written.
            final int il = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int i2 = CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            final int i3 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int i4 = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int i5 = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int i6 = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int i7 = CursorUtil.getColumnIndexOrThrow(cursor, "start_lon");
            final int i8 = CursorUtil.getColumnIndexOrThrow(cursor, "start_lat");
            final int i9 = CursorUtil.getColumnIndexOrThrow(cursor, "end_lon");
            final int i10 = CursorUtil.getColumnIndexOrThrow(cursor, "end_lat");
            final int i11 = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            final int i12 = CursorUtil.getColumnIndexOrThrow(cursor, "end_odometer");
            final int i13 = CursorUtil.getColumnIndexOrThrow(cursor, "trip_type");
            final int i14 = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
            final int i15 = CursorUtil.getColumnIndexOrThrow(cursor, "vehicle");
            final int i16 = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            final int i17 = CursorUtil.getColumnIndexOrThrow(cursor, "start_point");
            final int i18 = CursorUtil.getColumnIndexOrThrow(cursor, "end_point");
            final int i19 = CursorUtil.getColumnIndexOrThrow(cursor, "map");
            final int i20 = CursorUtil.getColumnIndexOrThrow(cursor, "start_gsp_status");
            final int i21 = CursorUtil.getColumnIndexOrThrow(cursor, "end_gsp_status");
            final int i22 = CursorUtil.getColumnIndexOrThrow(cursor, "adapter_name");
            final int i23 = CursorUtil.getColumnIndexOrThrow(cursor, "start_fuel_state");
            final int i24 = CursorUtil.getColumnIndexOrThrow(cursor, "end_fuel_state");
            final int i25 = CursorUtil.getColumnIndexOrThrow(cursor, "start_average_consumption");
            final int i26 = CursorUtil.getColumnIndexOrThrow(cursor, "end_average_consumption");
            final int i27 = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_time");
            final int i28 = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_time");
            final int i29 = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_distance");
            final int i30 = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_distance");
            final int i31 = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_time");
            final int i32 = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_time");
            final int i33 = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_distance");
            final int i34 = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_distance");
            final int i35 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int i36 = CursorUtil.getColumnIndexOrThrow(cursor, "snapped");
            final int i37 = CursorUtil.getColumnIndexOrThrow(cursor, "gap_state");
            final int i38 = CursorUtil.getColumnIndexOrThrow(cursor, "is_manually");
            final int i39 = CursorUtil.getColumnIndexOrThrow(cursor, "seen");
            final int i40 = CursorUtil.getColumnIndexOrThrow(cursor, "sentToWxp");
            final int i41 = CursorUtil.getColumnIndexOrThrow(cursor, "show");
            final int i42 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_min");
            final int i43 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_max");
            final int i44 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_min");
            final int i45 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_max");
            final int i46 = CursorUtil.getColumnIndexOrThrow(cursor, "intake_air_avg");
            final int i47 = CursorUtil.getColumnIndexOrThrow(cursor, "oil_temperature_avg");
            final int i48 = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_min");
            final int i49 = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_max");
            final int i50 = CursorUtil.getColumnIndexOrThrow(cursor, "exhaust_temperature_max");
            final int i51 = CursorUtil.getColumnIndexOrThrow(cursor, "trip_coolant_temperature_avg");
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            final List<Trip> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Trip item;
                item = new Trip();
                // The primitive getters read a NULL column as 0 or 0.0. Only the text and blob
                // columns are checked with isNull, so those stay null.
                item.setId(cursor.getLong(il));
                item.setServerId(cursor.getLong(i2));
                item.setTitle(cursor.isNull(i3) ? null : cursor.getString(i3));
                item.setDescription(cursor.isNull(i4) ? null : cursor.getString(i4));
                item.setStartTime(cursor.getLong(i5));
                item.setEndTime(cursor.getLong(i6));
                item.setStartLongitude(cursor.getDouble(i7));
                item.setStartLatitude(cursor.getDouble(i8));
                item.setEndLongitude(cursor.getDouble(i9));
                item.setEndLatitude(cursor.getDouble(i10));
                item.setEndOdometer(cursor.getDouble(i12));
                item.setDistance(cursor.getDouble(i11));
                // trip_type is stored as text. A NULL value is passed to the parser as null.
                item.setTripType(EnumParsers.parseTripType(cursor.isNull(i13) ? null : cursor.getString(i13)));
                item.setEndLocation(cursor.isNull(i14) ? null : cursor.getString(i14));
                item.setVehicleId(cursor.getLong(i15));
                // Boolean columns are stored as integers and turned back into booleans by
                // ValueConverters.toBoolean.
                item.setActive(ValueConverters.toBoolean(cursor.getInt(i16)));
                item.setStartLocation(cursor.isNull(i17) ? null : cursor.getString(i17));
                item.setEndPoint(cursor.isNull(i18) ? null : cursor.getString(i18));
                // The blob is null-checked first, so ValueConverters.fromBytes gets null rather than an
                // empty array for a NULL column.
                item.setImage(ValueConverters.fromBytes(cursor.isNull(i19) ? null : cursor.getBlob(i19)));
                item.setStartGspStatus(cursor.getInt(i20));
                item.setEndGspStatus(cursor.getInt(i21));
                item.setAdapterName(cursor.isNull(i22) ? null : cursor.getString(i22));
                item.setStartFuelState(cursor.getDouble(i23));
                item.setEndFuelState(cursor.getDouble(i24));
                item.setStartAverageConsumption(cursor.getDouble(i25));
                item.setEndAverageConsumption(cursor.getDouble(i26));
                item.setStartNextServiceTime(cursor.getDouble(i27));
                item.setEndNextServiceTime(cursor.getDouble(i28));
                item.setStartNextServiceDistance(cursor.getDouble(i29));
                item.setEndNextServiceDistance(cursor.getDouble(i30));
                item.setStartOilChangeTime(cursor.getDouble(i31));
                item.setEndOilChangeTime(cursor.getDouble(i32));
                item.setStartOilChangeDistance(cursor.getDouble(i33));
                item.setEndOilChangeDistance(cursor.getDouble(i34));
                item.setPrivateId(cursor.getLong(i35));
                item.setOdometerValid(ValueConverters.toBoolean(cursor.getInt(i36)));
                item.setGapState(cursor.getInt(i37));
                item.setInitial(ValueConverters.toBoolean(cursor.getInt(i38)));
                item.setSynced(ValueConverters.toBoolean(cursor.getInt(i39)));
                item.setSentToWxp(ValueConverters.toBoolean(cursor.getInt(i40)));
                item.setAutoCalc(ValueConverters.toBoolean(cursor.getInt(i41)));
                item.setBoostPressureMin(cursor.getDouble(i42));
                item.setBoostPressureMax(cursor.getDouble(i43));
                item.setBoostSpeedMin(cursor.getDouble(i44));
                item.setBoostSpeedMax(cursor.getDouble(i45));
                item.setIntakeAirAvg(cursor.getDouble(i46));
                item.setOilTemperatureAvg(cursor.getDouble(i47));
                item.setThrottlePositionAbsMin(cursor.getDouble(i48));
                item.setThrottlePositionAbsMax(cursor.getDouble(i49));
                item.setExhaustTemperatureMax(cursor.getDouble(i50));
                item.setTripCoolantTemperatureAvg(cursor.getDouble(i51));
                items.add(item);
            }
            return items;
        } finally {
            // This runs even when mapping a row throws. The cursor is closed before the statement
            // goes back to the pool.
            cursor.close();
            statement.release();
        }
    }

  @Override
  public long insert(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTrip.insertAndReturnId(trip);
      trip.setId(_result);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfTrip.handle(trip);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertRecords(final List<? extends Trip> trips) {
    return insertTrips(trips);
  }

  @Override
  public long getRevisionForId(final long id) {
    return getServerId(id);
  }
}
