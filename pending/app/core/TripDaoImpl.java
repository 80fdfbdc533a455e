package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import de.daldazo.avacar.model.car.Trip;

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
        stmt.bindDouble(7, value.getStartLon());
        stmt.bindDouble(8, value.getStartLat());
        stmt.bindDouble(9, value.getEndLon());
        stmt.bindDouble(10, value.getEndLat());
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
        _tmp_2 = ValueConverters.mapToBytes(value.getMap());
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
        stmt.bindDouble(7, value.getStartLon());
        stmt.bindDouble(8, value.getStartLat());
        stmt.bindDouble(9, value.getEndLon());
        stmt.bindDouble(10, value.getEndLat());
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
        _tmp_2 = ValueConverters.mapToBytes(value.getMap());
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
        stmt.bindDouble(7, value.getStartLon());
        stmt.bindDouble(8, value.getStartLat());
        stmt.bindDouble(9, value.getEndLon());
        stmt.bindDouble(10, value.getEndLat());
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
        _tmp_2 = ValueConverters.mapToBytes(value.getMap());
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

}
