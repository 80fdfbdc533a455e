package app.core;

import android.database.Cursor;

/**
 * Looks up Vehicle rows in the vehicle table of AppDatabase, reading each column by name and
 * passing it to a Vehicle setter.
 */
public class VehicleDao2 extends VehicleDao {
  private final AppDatabase database;

  private final BulkWriter insertionAdapter;


  /** Loads the stored vehicle with the given VIN, or null if there is none. */
  @Override
  public Vehicle findVehicleByVin(String vin) {
    // The outer try covers binding, querying and mapping, so any Throwable from them goes through
    // rethrow.
    try {
    final String _sql = "SELECT * FROM vehicle WHERE vin = ?";
    // The argument count of 1 matches the single "?" in the SQL, and the two must change together.
    final SqlQuery _statement = SqlQuery.acquire(_sql, 1);
    // Bind positions start at 1, as in SQLite parameter binding.
    int _argIndex = 1;
    // A null VIN is bound as SQL NULL, and "vin = NULL" is never true in SQL. A null argument
    // therefore always ends in a null result, even when rows with a NULL vin exist.
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // All column indexes are resolved before any row is read. A missing or renamed column fails
      // here with IllegalArgumentException, before a partly filled Vehicle exists. Renaming a
      // column in the table means changing its name in this list too.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfVin = _cursor.getColumnIndexOrThrow("vin");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfConnectionTimestamp = _cursor.getColumnIndexOrThrow("connection_timestamp");
      final int _cursorIndexOfLicenceplate = _cursor.getColumnIndexOrThrow("licenceplate");
      final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
      final int _cursorIndexOfOdometerValue = _cursor.getColumnIndexOrThrow("odometer_value");
      final int _cursorIndexOfOdometerTimestamp = _cursor.getColumnIndexOrThrow("odometer_timestamp");
      final int _cursorIndexOfFuelStateValue = _cursor.getColumnIndexOrThrow("fuel_state_value");
      final int _cursorIndexOfFuelStateTimestamp = _cursor.getColumnIndexOrThrow("fuel_state_timestamp");
      final int _cursorIndexOfRegistrationDate = _cursor.getColumnIndexOrThrow("registration_date");
      final int _cursorIndexOfNextCheckTimestamp = _cursor.getColumnIndexOrThrow("next_check_timestamp");
      final int _cursorIndexOfNextOilChangeDays = _cursor.getColumnIndexOrThrow("next_oil_change_days");
      final int _cursorIndexOfMaxServiceDaysTimestamp = _cursor.getColumnIndexOrThrow("max_service_days_timestamp");
      final int _cursorIndexOfNextOilChangeKilometer = _cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
      final int _cursorIndexOfMaxServiceKilometerTimestamp = _cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
      final int _cursorIndexOfDaysSinceService = _cursor.getColumnIndexOrThrow("days_since_service");
      final int _cursorIndexOfDaysSinceServiceTimestamp = _cursor.getColumnIndexOrThrow("days_since_service_timestamp");
      // These two names end in one and two underscores respectively, and the lookup needs the
      // exact column name.
      final int _cursorIndexOfKilometerSinceService = _cursor.getColumnIndexOrThrow("kilometer_since_service_");
      final int _cursorIndexOfKilometerSinceServiceTimestamp = _cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
      final int _cursorIndexOfNextOilChangeDaysTimestamp = _cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
      final int _cursorIndexOfNextOilChangeKilometerTimestamp = _cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
      final int _cursorIndexOfAverageConsumptionValue = _cursor.getColumnIndexOrThrow("average_consumption_value");
      final int _cursorIndexOfAverageConsumptionTimestamp = _cursor.getColumnIndexOrThrow("average_consumption_timestamp");
      final int _cursorIndexOfServicePartner = _cursor.getColumnIndexOrThrow("service_partner");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfServicePartnerForOilContacted = _cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
      final int _cursorIndexOfServicePartnerForServiceContacted = _cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
      final int _cursorIndexOfSummerContaced = _cursor.getColumnIndexOrThrow("summer_contaced");
      final int _cursorIndexOfHideNewTireCard = _cursor.getColumnIndexOrThrow("hide_new_tire_card");
      final int _cursorIndexOfPlatform = _cursor.getColumnIndexOrThrow("platform");
      final int _cursorIndexOfCounterForOilExpired = _cursor.getColumnIndexOrThrow("counter_for_oil_expired");
      final int _cursorIndexOfCounterForServiceExpired = _cursor.getColumnIndexOrThrow("counter_for_service_expired");
      final int _cursorIndexOfTireType = _cursor.getColumnIndexOrThrow("tire_type");
      final int _cursorIndexOfTimeSinceLastTimeBasedService = _cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
      final int _cursorIndexOfMileageSinceLastMileageBasedService = _cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
      final int _cursorIndexOfMaxDaysToNextService = _cursor.getColumnIndexOrThrow("maxDaysToNextService");
      final int _cursorIndexOfMaxMileageToNextService = _cursor.getColumnIndexOrThrow("maxMileageToNextService");
      final int _cursorIndexOfDistanceSinceLastFuel = _cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
      final int _cursorIndexOfVehicleSmallResolution = _cursor.getColumnIndexOrThrow("vehicle_small_resolution");
      final int _cursorIndexOfVehicleVoltage = _cursor.getColumnIndexOrThrow("vehicleVoltage");
      final int _cursorIndexOfAutomaticServiceLeadInspection = _cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
      final int _cursorIndexOfAutomaticServiceLeadOil = _cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
      final int _cursorIndexOfVehicleServicesCardShown = _cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
      final int _cursorIndexOfVehicleServicesActivated = _cursor.getColumnIndexOrThrow("vehicleServicesActivated");
      final int _cursorIndexOfPartnerBtDevice = _cursor.getColumnIndexOrThrow("partner_bt_device");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfContractWarranty = _cursor.getColumnIndexOrThrow("contractWarranty");
      final int _cursorIndexOfContractMaintenance = _cursor.getColumnIndexOrThrow("contractMaintenance");
      final int _cursorIndexOfCruisingRangeKilometer = _cursor.getColumnIndexOrThrow("cruising_range_kilometer");
      final int _cursorIndexOfAdBlueRangeKilometer = _cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
      final int _cursorIndexOfAdBlueWarnOne = _cursor.getColumnIndexOrThrow("ad_blue_warn_one");
      final int _cursorIndexOfAdBlueWarnTwo = _cursor.getColumnIndexOrThrow("ad_blue_warn_two");
      final int _cursorIndexOfOilChangeStatusDistance = _cursor.getColumnIndexOrThrow("Oil_change_status_distance");
      final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("Oil_change_distance");
      final int _cursorIndexOfOilChangeUnitOfDistance = _cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
      final int _cursorIndexOfOilChangeStatusTime = _cursor.getColumnIndexOrThrow("Oil_change_status_time");
      final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("Oil_change_time");
      final int _cursorIndexOfInspectionStatusDistance = _cursor.getColumnIndexOrThrow("Inspection_status_distance");
      final int _cursorIndexOfInspectionUnitOfDistance = _cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
      final int _cursorIndexOfInspectionDistance = _cursor.getColumnIndexOrThrow("Inspection_distance");
      final int _cursorIndexOfInspectionStatusTime = _cursor.getColumnIndexOrThrow("Inspection_status_time");
      final int _cursorIndexOfInspectionTime = _cursor.getColumnIndexOrThrow("Inspection_time");
      final Vehicle _result;
      // Only the first row is read. An empty result gives null without creating a Vehicle. Any
      // further rows with the same VIN are ignored, so which one is returned depends on the order
      // SQLite yields them.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new Vehicle();
        _result.setId(_tmpId);
        final String _tmpName;
        // getString returns null for a NULL column, so string properties of a found Vehicle can
        // still be null.
        _tmpName = _cursor.getString(_cursorIndexOfVin);
        _result.setName(_tmpName);
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfName);
        _result.setModel(_tmpModel);
        final long _tmpOdometer;
        // getLong, getDouble and getInt return 0 for a NULL column. A missing numeric value
        // therefore reaches the Vehicle as a plain zero and cannot be told apart from a stored
        // zero.
        _tmpOdometer = _cursor.getLong(_cursorIndexOfConnectionTimestamp);
        _result.setOdometer(_tmpOdometer);
        final String _tmpPlate;
        _tmpPlate = _cursor.getString(_cursorIndexOfLicenceplate);
        _result.setPlate(_tmpPlate);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfModel);
        _result.setCode(_tmpCode);
        final double _tmpRange;
        _tmpRange = _cursor.getDouble(_cursorIndexOfOdometerValue);
        _result.setRange(_tmpRange);
        final long _tmpRemaining;
        _tmpRemaining = _cursor.getLong(_cursorIndexOfOdometerTimestamp);
        _result.setRemaining(_tmpRemaining);
        final double _tmpFuelRate;
        _tmpFuelRate = _cursor.getDouble(_cursorIndexOfFuelStateValue);
        _result.setFuelRate(_tmpFuelRate);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfFuelStateTimestamp);
        _result.setLastUpdate(_tmpLastUpdate);
        final long _tmpDistance;
        _tmpDistance = _cursor.getLong(_cursorIndexOfRegistrationDate);
        _result.setDistance(_tmpDistance);
        final long _tmpServiceDue;
        _tmpServiceDue = _cursor.getLong(_cursorIndexOfNextCheckTimestamp);
        _result.setServiceDue(_tmpServiceDue);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfNextOilChangeDays);
        _result.setAltitude(_tmpAltitude);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfMaxServiceDaysTimestamp);
        _result.setStartTime(_tmpStartTime);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfNextOilChangeKilometer);
        _result.setLatitude(_tmpLatitude);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfMaxServiceKilometerTimestamp);
        _result.setEndTime(_tmpEndTime);
        final double _tmpTemperature;
        _tmpTemperature = _cursor.getDouble(_cursorIndexOfDaysSinceService);
        _result.setTemperature(_tmpTemperature);
        final long _tmpExpiry;
        _tmpExpiry = _cursor.getLong(_cursorIndexOfDaysSinceServiceTimestamp);
        _result.setExpiry(_tmpExpiry);
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfKilometerSinceService);
        _result.setSpeed(_tmpSpeed);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfKilometerSinceServiceTimestamp);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final long _tmpEndDate;
        _tmpEndDate = _cursor.getLong(_cursorIndexOfNextOilChangeDaysTimestamp);
        _result.setEndDate(_tmpEndDate);
        final long _tmpLastSync;
        _tmpLastSync = _cursor.getLong(_cursorIndexOfNextOilChangeKilometerTimestamp);
        _result.setLastSync(_tmpLastSync);
        final double _tmpDistanceKm;
        _tmpDistanceKm = _cursor.getDouble(_cursorIndexOfAverageConsumptionValue);
        _result.setDistanceKm(_tmpDistanceKm);
        final long _tmpDueDate;
        _tmpDueDate = _cursor.getLong(_cursorIndexOfAverageConsumptionTimestamp);
        _result.setDueDate(_tmpDueDate);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfServicePartner);
        _result.setLabel(_tmpLabel);
        final byte[] _tmpImageData;
        // The image comes back as the stored bytes, or null when the column is NULL.
        _tmpImageData = _cursor.getBlob(_cursorIndexOfImage);
        _result.setImageData(_tmpImageData);
        final boolean _tmpConnected;
        final int _tmp;
        // Flags are stored as integer columns and turned into booleans by BooleanConverter. A NULL
        // flag reaches the converter as 0.
        _tmp = _cursor.getInt(_cursorIndexOfServicePartnerForOilContacted);
        _tmpConnected = BooleanConverter.toBoolean(_tmp);
        _result.setConnected(_tmpConnected);
        final boolean _tmpLocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfServicePartnerForServiceContacted);
        _tmpLocked = BooleanConverter.toBoolean(_tmp_1);
        _result.setLocked(_tmpLocked);
        final boolean _tmpActive;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSummerContaced);
        _tmpActive = BooleanConverter.toBoolean(_tmp_2);
        _result.setActive(_tmpActive);
        final boolean _tmpFavorite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHideNewTireCard);
        _tmpFavorite = BooleanConverter.toBoolean(_tmp_3);
        _result.setFavorite(_tmpFavorite);
        final int _tmpKind;
        // The platform column holds a number that EnumConverter.fromInt maps to the kind, so
        // stored values must follow that converter's numbering.
        _tmpKind = _cursor.getInt(_cursorIndexOfPlatform);
        _result.setKind(EnumConverter.fromInt(_tmpKind));
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfCounterForOilExpired);
        _result.setIndex(_tmpIndex);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCounterForServiceExpired);
        _result.setCount(_tmpCount);
        final String _tmp_4;
        // tire_type is stored as text and mapped by EnumConverter.fromString. A NULL column passes
        // null to the converter.
        _tmp_4 = _cursor.getString(_cursorIndexOfTireType);
        _result.setSpecs(EnumConverter.fromString(_tmp_4));
        final double _tmpStartCharge;
        _tmpStartCharge = _cursor.getDouble(_cursorIndexOfTimeSinceLastTimeBasedService);
        _result.setStartCharge(_tmpStartCharge);
        final double _tmpStartOdometer;
        _tmpStartOdometer = _cursor.getDouble(_cursorIndexOfMileageSinceLastMileageBasedService);
        _result.setStartOdometer(_tmpStartOdometer);
        final double _tmpEndCharge;
        _tmpEndCharge = _cursor.getDouble(_cursorIndexOfMaxDaysToNextService);
        _result.setEndCharge(_tmpEndCharge);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfMaxMileageToNextService);
        _result.setEndOdometer(_tmpEndOdometer);
        final double _tmpBatteryPercent;
        _tmpBatteryPercent = _cursor.getDouble(_cursorIndexOfDistanceSinceLastFuel);
        _result.setBatteryPercent(_tmpBatteryPercent);
        final int _tmpTenths;
        _tmpTenths = _cursor.getInt(_cursorIndexOfVehicleSmallResolution);
        _result.setTenths(_tmpTenths);
        final double _tmpTankLevel;
        _tmpTankLevel = _cursor.getDouble(_cursorIndexOfVehicleVoltage);
        _result.setTankLevel(_tmpTankLevel);
        final boolean _tmpRunning;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadInspection);
        _tmpRunning = BooleanConverter.toBoolean(_tmp_5);
        _result.setRunning(_tmpRunning);
        final boolean _tmpParked;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadOil);
        _tmpParked = BooleanConverter.toBoolean(_tmp_6);
        _result.setParked(_tmpParked);
        final boolean _tmpPlugged;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfVehicleServicesCardShown);
        _tmpPlugged = BooleanConverter.toBoolean(_tmp_7);
        _result.setPlugged(_tmpPlugged);
        final boolean _tmpVisible;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfVehicleServicesActivated);
        _tmpVisible = BooleanConverter.toBoolean(_tmp_8);
        _result.setVisible(_tmpVisible);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfPartnerBtDevice);
        _result.setVin(_tmpVin);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
        final long _tmp_9;
        _tmp_9 = _cursor.getLong(_cursorIndexOfContractWarranty);
        _result.setOwner(DashboardIndicators.findIndicator(_tmp_9));
        final long _tmp_10;
        _tmp_10 = _cursor.getLong(_cursorIndexOfContractMaintenance);
        _result.setOwner(DashboardIndicators.findSummary(_tmp_10));
        final double _tmpHeading;
        _tmpHeading = _cursor.getDouble(_cursorIndexOfCruisingRangeKilometer);
        _result.setHeading(_tmpHeading);
        final double _tmpPressure;
        _tmpPressure = _cursor.getDouble(_cursorIndexOfAdBlueRangeKilometer);
        _result.setPressure(_tmpPressure);
        final boolean _tmpWarning;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfAdBlueWarnOne);
        _tmpWarning = BooleanConverter.toBoolean(_tmp_11);
        _result.setWarning(_tmpWarning);
        final boolean _tmpAlarm;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfAdBlueWarnTwo);
        _tmpAlarm = BooleanConverter.toBoolean(_tmp_12);
        _result.setAlarm(_tmpAlarm);
        final int _tmpLatSign;
        _tmpLatSign = _cursor.getInt(_cursorIndexOfOilChangeStatusDistance);
        _result.setLatSign(_tmpLatSign);
        final int _tmpLatRaw;
        _tmpLatRaw = _cursor.getInt(_cursorIndexOfOilChangeDistance);
        _result.setLatRaw(_tmpLatRaw);
        final int _tmpLonMode;
        _tmpLonMode = _cursor.getInt(_cursorIndexOfOilChangeUnitOfDistance);
        _result.setLonMode(_tmpLonMode);
        final int _tmpAltSign;
        _tmpAltSign = _cursor.getInt(_cursorIndexOfOilChangeStatusTime);
        _result.setAltSign(_tmpAltSign);
        final int _tmpAltRaw;
        _tmpAltRaw = _cursor.getInt(_cursorIndexOfOilChangeTime);
        _result.setAltRaw(_tmpAltRaw);
        final int _tmpDistSign;
        _tmpDistSign = _cursor.getInt(_cursorIndexOfInspectionStatusDistance);
        _result.setDistSign(_tmpDistSign);
        final int _tmpDistMode;
        _tmpDistMode = _cursor.getInt(_cursorIndexOfInspectionUnitOfDistance);
        _result.setDistMode(_tmpDistMode);
        final int _tmpDistRaw;
        _tmpDistRaw = _cursor.getInt(_cursorIndexOfInspectionDistance);
        _result.setDistRaw(_tmpDistRaw);
        final int _tmpRangeSign;
        _tmpRangeSign = _cursor.getInt(_cursorIndexOfInspectionStatusTime);
        _result.setRangeSign(_tmpRangeSign);
        final int _tmpRangeRaw;
        _tmpRangeRaw = _cursor.getInt(_cursorIndexOfInspectionTime);
        _result.setRangeRaw(_tmpRangeRaw);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
    } catch (Throwable __throwable) {
      // passes any exception on unchanged, checked ones included
      throw rethrow(__throwable);
    }
  }

}
