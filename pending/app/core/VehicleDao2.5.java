package app.core;

import android.database.Cursor;
import de.daldazo.avacar.persistence.TimestampHolder;

/**
 * Data access for the vehicle table. Reads map each column by name onto a Vehicle setter, and
 * writes run inside a transaction on the shared AppDatabase.
 */
public class VehicleDao2 extends VehicleDao {
  private final AppDatabase database;
  private final InsertAdapter insertAdapter;
  private final EntityAdapter entityAdapter;
  private final PreparedStatementHolder __preparedStmt;
  private final PreparedStatementHolder __preparedStmtOfClear;

  // Returns the first vehicle that has no VIN, or null if there is none.
  @Override
  public Vehicle getLastVehicle() {
    // Both NULL and the empty string count as "no VIN". There is no ORDER BY, so when several rows
    // match, the one returned is whichever SQLite yields first.
    final String sql = "SELECT * FROM vehicle WHERE vin IS NULL OR vin = ''";
    // The SQL has no placeholders, so zero bind arguments are declared.
    final QueryStatement query = QueryStatement.create(sql, 0);
    final Cursor cursor = database.query(query);
    try {
      // getColumnIndexOrThrow runs for every column before moveToFirst. Renaming or dropping any
      // of these columns makes this method throw even when no row matches, and the finally block
      // still closes the cursor.
      final int idIndex = cursor.getColumnIndexOrThrow("_id");
      final int vinIndex = cursor.getColumnIndexOrThrow("vin");
      final int nameIndex = cursor.getColumnIndexOrThrow("name");
      // Each index is tied to the setter it is read into below, not to the field its variable name
      // suggests. For example, connection_timestamp is read into setOdometer, and odometer_value
      // into setRange. Match on the index variable when changing a column.
      final int odometerIndex = cursor.getColumnIndexOrThrow("connection_timestamp");
      final int plateIndex = cursor.getColumnIndexOrThrow("licenceplate");
      final int codeIndex = cursor.getColumnIndexOrThrow("model");
      final int rangeIndex = cursor.getColumnIndexOrThrow("odometer_value");
      final int remainingIndex = cursor.getColumnIndexOrThrow("odometer_timestamp");
      final int fuelRateIndex = cursor.getColumnIndexOrThrow("fuel_state_value");
      final int lastUpdateIndex = cursor.getColumnIndexOrThrow("fuel_state_timestamp");
      final int distanceIndex = cursor.getColumnIndexOrThrow("registration_date");
      final int serviceDueIndex = cursor.getColumnIndexOrThrow("next_check_timestamp");
      final int altitudeIndex = cursor.getColumnIndexOrThrow("next_oil_change_days");
      final int startTimeIndex = cursor.getColumnIndexOrThrow("max_service_days_timestamp");
      final int latitudeIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
      final int endTimeIndex = cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
      final int temperatureIndex = cursor.getColumnIndexOrThrow("days_since_service");
      final int expiryIndex = cursor.getColumnIndexOrThrow("days_since_service_timestamp");
      final int speedIndex = cursor.getColumnIndexOrThrow("kilometer_since_service_");
      final int updatedAtIndex = cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
      final int endDateIndex = cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
      final int lastSyncIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
      final int distanceKmIndex = cursor.getColumnIndexOrThrow("average_consumption_value");
      final int dueDateIndex = cursor.getColumnIndexOrThrow("average_consumption_timestamp");
      final int labelIndex = cursor.getColumnIndexOrThrow("service_partner");
      final int imageDataIndex = cursor.getColumnIndexOrThrow("image");
      final int isConnectedIndex = cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
      final int isLockedIndex = cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
      final int isActiveIndex = cursor.getColumnIndexOrThrow("summer_contaced");
      final int isFavoriteIndex = cursor.getColumnIndexOrThrow("hide_new_tire_card");
      final int platformIndex = cursor.getColumnIndexOrThrow("platform");
      final int indexIndex = cursor.getColumnIndexOrThrow("counter_for_oil_expired");
      final int countIndex = cursor.getColumnIndexOrThrow("counter_for_service_expired");
      final int tireTypeIndex = cursor.getColumnIndexOrThrow("tire_type");
      final int startChargeIndex = cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
      final int startOdometerIndex = cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
      final int endChargeIndex = cursor.getColumnIndexOrThrow("maxDaysToNextService");
      final int endOdometerIndex = cursor.getColumnIndexOrThrow("maxMileageToNextService");
      final int batteryPercentIndex = cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
      final int tenthsIndex = cursor.getColumnIndexOrThrow("vehicle_small_resolution");
      final int tankLevelIndex = cursor.getColumnIndexOrThrow("vehicleVoltage");
      final int isRunningIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
      final int isParkedIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
      final int isPluggedIndex = cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
      final int isVisibleIndex = cursor.getColumnIndexOrThrow("vehicleServicesActivated");
      final int vinIdIndex = cursor.getColumnIndexOrThrow("partner_bt_device");
      final int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
      final int warrantyIndex = cursor.getColumnIndexOrThrow("contractWarranty");
      final int maintenanceIndex = cursor.getColumnIndexOrThrow("contractMaintenance");
      final int headingIndex = cursor.getColumnIndexOrThrow("cruising_range_kilometer");
      final int pressureIndex = cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
      final int warningIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_one");
      final int alarmIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_two");
      final int latSignIndex = cursor.getColumnIndexOrThrow("Oil_change_status_distance");
      final int latRawIndex = cursor.getColumnIndexOrThrow("Oil_change_distance");
      final int lonModeIndex = cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
      final int altAltIndex = cursor.getColumnIndexOrThrow("Oil_change_status_time");
      final int altRawIndex = cursor.getColumnIndexOrThrow("Oil_change_time");
      final int distSignIndex = cursor.getColumnIndexOrThrow("Inspection_status_distance");
      final int distModeIndex = cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
      final int distRawIndex = cursor.getColumnIndexOrThrow("Inspection_distance");
      final int rangeSignIndex = cursor.getColumnIndexOrThrow("Inspection_status_time");
      final int rangeRawIndex = cursor.getColumnIndexOrThrow("Inspection_time");
      final Vehicle _result;
      // On an empty result, moveToFirst is false and null is returned. Only the first row is
      // mapped, and any further matches are ignored.
      if(cursor.moveToFirst()) {
        _result = new Vehicle();
        final long _tmpId;
        // A NULL in a numeric column reads as 0 through getLong, getDouble and getInt, so the
        // Vehicle gets 0 rather than a missing value. getString and getBlob return null instead.
        _tmpId = cursor.getLong(idIndex);
        _result.setId(_tmpId);
        final String _tmpVin;
        _tmpVin = cursor.getString(vinIndex);
        // The vin column is passed to setName, and the name column to setModel on the next read.
        _result.setName(_tmpVin);
        final String _tmpName;
        _tmpName = cursor.getString(nameIndex);
        _result.setModel(_tmpName);
        final long _tmpOdometer;
        _tmpOdometer = cursor.getLong(odometerIndex);
        _result.setOdometer(_tmpOdometer);
        final String _tmpPlate;
        _tmpPlate = cursor.getString(plateIndex);
        _result.setPlate(_tmpPlate);
        final String _tmpCode;
        _tmpCode = cursor.getString(codeIndex);
        _result.setCode(_tmpCode);
        final double _tmpRange;
        _tmpRange = cursor.getDouble(rangeIndex);
        _result.setRange(_tmpRange);
        final long _tmpRemaining;
        _tmpRemaining = cursor.getLong(remainingIndex);
        _result.setRemaining(_tmpRemaining);
        final double _tmpFuelRate;
        _tmpFuelRate = cursor.getDouble(fuelRateIndex);
        _result.setFuelRate(_tmpFuelRate);
        final long _tmpLastUpdate;
        _tmpLastUpdate = cursor.getLong(lastUpdateIndex);
        _result.setLastUpdate(_tmpLastUpdate);
        final long _tmpDistance;
        _tmpDistance = cursor.getLong(distanceIndex);
        _result.setDistance(_tmpDistance);
        final long _tmpServiceDue;
        _tmpServiceDue = cursor.getLong(serviceDueIndex);
        _result.setServiceDue(_tmpServiceDue);
        final double _tmpAltitude;
        _tmpAltitude = cursor.getDouble(altitudeIndex);
        _result.setAltitude(_tmpAltitude);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(startTimeIndex);
        _result.setStartTime(_tmpStartTime);
        final double _tmpLatitude;
        _tmpLatitude = cursor.getDouble(latitudeIndex);
        _result.setLatitude(_tmpLatitude);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(endTimeIndex);
        _result.setEndTime(_tmpEndTime);
        final double _tmpTemperature;
        _tmpTemperature = cursor.getDouble(temperatureIndex);
        _result.setTemperature(_tmpTemperature);
        final long _tmpExpiry;
        _tmpExpiry = cursor.getLong(expiryIndex);
        _result.setExpiry(_tmpExpiry);
        final double _tmpSpeed;
        _tmpSpeed = cursor.getDouble(speedIndex);
        _result.setSpeed(_tmpSpeed);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = cursor.getLong(updatedAtIndex);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final long _tmpEndDate;
        _tmpEndDate = cursor.getLong(endDateIndex);
        _result.setEndDate(_tmpEndDate);
        final long _tmpLastSync;
        _tmpLastSync = cursor.getLong(lastSyncIndex);
        _result.setLastSync(_tmpLastSync);
        final double _tmpDistanceKm;
        _tmpDistanceKm = cursor.getDouble(distanceKmIndex);
        _result.setDistanceKm(_tmpDistanceKm);
        final long _tmpDueDate;
        _tmpDueDate = cursor.getLong(dueDateIndex);
        _result.setDueDate(_tmpDueDate);
        final String _tmpLabel;
        _tmpLabel = cursor.getString(labelIndex);
        _result.setLabel(_tmpLabel);
        final byte[] _tmpImageData;
        // The image bytes are taken as stored. A NULL column gives a null array.
        _tmpImageData = cursor.getBlob(imageDataIndex);
        _result.setImageData(_tmpImageData);
        final boolean _tmpIsConnected;
        final int _tmp;
        // Flags are stored as integers and turned into booleans by Converters.toBoolean. A NULL
        // column arrives here as 0.
        _tmp = cursor.getInt(isConnectedIndex);
        _tmpIsConnected = Converters.toBoolean(_tmp);
        _result.setConnected(_tmpIsConnected);
        final boolean _tmpIsLocked;
        final int _tmp_1;
        _tmp_1 = cursor.getInt(isLockedIndex);
        _tmpIsLocked = Converters.toBoolean(_tmp_1);
        _result.setLocked(_tmpIsLocked);
        final boolean _tmpIsActive;
        final int _tmp_2;
        _tmp_2 = cursor.getInt(isActiveIndex);
        _tmpIsActive = Converters.toBoolean(_tmp_2);
        _result.setActive(_tmpIsActive);
        final boolean _tmpIsFavorite;
        final int _tmp_3;
        _tmp_3 = cursor.getInt(isFavoriteIndex);
        _tmpIsFavorite = Converters.toBoolean(_tmp_3);
        _result.setFavorite(_tmpIsFavorite);
        final TripType _tmpPlatform;
        final int _tmp_4;
        // The platform is stored as an int and mapped through TripTypeConverter.toTripType.
        _tmp_4 = cursor.getInt(platformIndex);
        _tmpPlatform = TripTypeConverter.toTripType(_tmp_4);
        _result.setPlatform(_tmpPlatform);
        final int _tmpIndex;
        _tmpIndex = cursor.getInt(indexIndex);
        _result.setIndex(_tmpIndex);
        final int _tmpCount;
        _tmpCount = cursor.getInt(countIndex);
        _result.setCount(_tmpCount);
        final TireType _tmpTireType;
        final String _tmp_5;
        // The tire type is stored as a text name. A NULL column passes null into
        // TripTypeConverter.fromName.
        _tmp_5 = cursor.getString(tireTypeIndex);
        _tmpTireType = TripTypeConverter.fromName(_tmp_5);
        _result.setTireType(_tmpTireType);
        final double _tmpStartCharge;
        _tmpStartCharge = cursor.getDouble(startChargeIndex);
        _result.setStartCharge(_tmpStartCharge);
        final double _tmpStartOdometer;
        _tmpStartOdometer = cursor.getDouble(startOdometerIndex);
        _result.setStartOdometer(_tmpStartOdometer);
        final double _tmpEndCharge;
        _tmpEndCharge = cursor.getDouble(endChargeIndex);
        _result.setEndCharge(_tmpEndCharge);
        final double _tmpEndOdometer;
        _tmpEndOdometer = cursor.getDouble(endOdometerIndex);
        _result.setEndOdometer(_tmpEndOdometer);
        final double _tmpBatteryPercent;
        _tmpBatteryPercent = cursor.getDouble(batteryPercentIndex);
        _result.setBatteryPercent(_tmpBatteryPercent);
        final int _tmpTenths;
        _tmpTenths = cursor.getInt(tenthsIndex);
        _result.setTenths(_tmpTenths);
        final double _tmpTankLevel;
        _tmpTankLevel = cursor.getDouble(tankLevelIndex);
        _result.setTankLevel(_tmpTankLevel);
        final boolean _tmpIsRunning;
        final int _tmp_6;
        _tmp_6 = cursor.getInt(isRunningIndex);
        _tmpIsRunning = Converters.toBoolean(_tmp_6);
        _result.setRunning(_tmpIsRunning);
        final boolean _tmpIsParked;
        final int _tmp_7;
        _tmp_7 = cursor.getInt(isParkedIndex);
        _tmpIsParked = Converters.toBoolean(_tmp_7);
        _result.setParked(_tmpIsParked);
        final boolean _tmpIsPlugged;
        final int _tmp_8;
        _tmp_8 = cursor.getInt(isPluggedIndex);
        _tmpIsPlugged = Converters.toBoolean(_tmp_8);
        _result.setPlugged(_tmpIsPlugged);
        final boolean _tmpIsVisible;
        final int _tmp_9;
        _tmp_9 = cursor.getInt(isVisibleIndex);
        _tmpIsVisible = Converters.toBoolean(_tmp_9);
        _result.setVisible(_tmpIsVisible);
        final String _tmpVinId;
        _tmpVinId = cursor.getString(vinIdIndex);
        // The partner_bt_device column is what ends up in setVin, not the vin column.
        _result.setVin(_tmpVinId);
        final long _tmpServerId;
        _tmpServerId = cursor.getLong(serverIdIndex);
        _result.setServerId(_tmpServerId);
        final WarrantyContract _tmpWarranty;
        final long _tmp_10;
        // Both contracts are stored as long values and rebuilt through VehicleConverter.
        _tmp_10 = cursor.getLong(warrantyIndex);
        _tmpWarranty = VehicleConverter.toWarranty(_tmp_10);
        _result.setWarranty(_tmpWarranty);
        final MaintenanceContract _tmpMaintenance;
        final long _tmp_11;
        _tmp_11 = cursor.getLong(maintenanceIndex);
        _tmpMaintenance = VehicleConverter.toMaintenance(_tmp_11);
        _result.setMaintenance(_tmpMaintenance);
        final double _tmpHeading;
        _tmpHeading = cursor.getDouble(headingIndex);
        _result.setHeading(_tmpHeading);
        final double _tmpPressure;
        _tmpPressure = cursor.getDouble(pressureIndex);
        _result.setPressure(_tmpPressure);
        final boolean _tmpWarning;
        final int _tmp_12;
        _tmp_12 = cursor.getInt(warningIndex);
        _tmpWarning = Converters.toBoolean(_tmp_12);
        _result.setWarning(_tmpWarning);
        final boolean _tmpAlarm;
        final int _tmp_13;
        _tmp_13 = cursor.getInt(alarmIndex);
        _tmpAlarm = Converters.toBoolean(_tmp_13);
        _result.setAlarm(_tmpAlarm);
        final int _tmpLatSign;
        _tmpLatSign = cursor.getInt(latSignIndex);
        _result.setLatSign(_tmpLatSign);
        final int _tmpLatRaw;
        _tmpLatRaw = cursor.getInt(latRawIndex);
        _result.setLatRaw(_tmpLatRaw);
        final int _tmpLonMode;
        _tmpLonMode = cursor.getInt(lonModeIndex);
        _result.setLonMode(_tmpLonMode);
        final int _tmpAltAlt;
        _tmpAltAlt = cursor.getInt(altAltIndex);
        _result.setAltAlt(_tmpAltAlt);
        final int _tmpAltRaw;
        _tmpAltRaw = cursor.getInt(altRawIndex);
        _result.setAltRaw(_tmpAltRaw);
        final int _tmpDistSign;
        _tmpDistSign = cursor.getInt(distSignIndex);
        _result.setDistSign(_tmpDistSign);
        final int _tmpDistMode;
        _tmpDistMode = cursor.getInt(distModeIndex);
        _result.setDistMode(_tmpDistMode);
        final int _tmpDistRaw;
        _tmpDistRaw = cursor.getInt(distRawIndex);
        _result.setDistRaw(_tmpDistRaw);
        final int _tmpRangeSign;
        _tmpRangeSign = cursor.getInt(rangeSignIndex);
        _result.setRangeSign(_tmpRangeSign);
        final int _tmpRangeRaw;
        _tmpRangeRaw = cursor.getInt(rangeRawIndex);
        _result.setRangeRaw(_tmpRangeRaw);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the found and not-found paths
      // and after any exception thrown above.
      cursor.close();
      query.release();
    }
  }

  @Override
  int insertVehicleEntity(final TimestampHolder vehicle) {
    // The cast throws ClassCastException for any TimestampHolder that is not a Vehicle.
    return insertVehicle2((Vehicle) vehicle);
  }

  long insertVehicleAndReturnId(final Vehicle vehicle) {
    // The insert runs in its own transaction. setTransactionSuccessful is reached only if
    // writeForLength returns, so an exception from it leads endTransaction to roll back.
    database.beginTransaction();
    try {
      // The value returned is whatever writeForLength yields for this one vehicle.
      final long _result = insertAdapter.writeForLength(vehicle);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction opens. It is released in the finally block
    // only after endTransaction, so it goes back to the holder even when the update fails.
    final SqlStatement _stmt = __preparedStmtOfClear.acquire();
    database.beginTransaction();
    try {
      // The affected-row count is discarded, so callers cannot tell whether anything was removed.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  long insertVehicleEntityReturningId(final TimestampHolder vehicle) {
    // Callers must pass a Vehicle, because the cast throws for any other TimestampHolder.
    return insertVehicleAndReturnId((Vehicle) vehicle);
  }
}
