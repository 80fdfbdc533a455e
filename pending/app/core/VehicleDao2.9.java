package app.core;

import android.database.Cursor;

public class VehicleDao2 extends VehicleDao {
  private final AppDatabase database;

  /**
   * Loads the single vehicle whose contractWarranty column equals the id of the given record.
   * Returns null when no row matches. A matching row always yields a new Vehicle with every listed
   * column copied onto it.
   */
  @Override
  Vehicle getVehicleByKey(final DataRecord key) {
    // The filter column is the same one read back below and turned into the owner record. The
    // stored value is therefore the id that VehicleConverter.idOf produces for that record.
    final String _sql = "SELECT * FROM vehicle WHERE contractWarranty = ?";
    // The 1 matches the single ? placeholder in the query.
    final SqlQuery _stmt = SqlQuery.create(_sql, 1);
    int _argIndex = 1;
    // SQLite numbers bind positions from 1, not 0. For example, a key whose id is 42 selects rows
    // where contractWarranty is 42.
    _stmt.bindLong(_argIndex, VehicleConverter.idOf(key));
    // The cursor is opened before the try block, so a failure inside query leaves nothing to close
    // here.
    final Cursor _cursor = database.query(_stmt);
    try {
      // Columns are looked up by name, so the order of columns in the table does not matter. A
      // column missing from the result makes getColumnIndexOrThrow throw before any row is read.
      // Any renamed or dropped column in the vehicle table must be changed here as well.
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
      // Only the first row is read. If several rows share the same contractWarranty value, the
      // rest are ignored, so the query does not fix which of them is returned.
      if (_cursor.moveToFirst()) {
        _result = new Vehicle();
        // Numeric columns are read into primitives, so a NULL in the table cannot come through as
        // null. The Vehicle gets a number in its place.
        final long _tmpId;
        // Each column is paired with its setter through the index variable, not by name. When a
        // column or a setter changes, the lookup above and the read here must be changed together.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        // String columns come back as null when the stored value is NULL, and that null is passed
        // on to the setter unchanged.
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfVin);
        _result.setName(_tmpName);
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfName);
        _result.setModel(_tmpModel);
        final long _tmpOdometer;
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
        // The image column holds raw bytes. The array is handed to the Vehicle as it is read from
        // the cursor.
        _tmpImageData = _cursor.getBlob(_cursorIndexOfImage);
        _result.setImageData(_tmpImageData);
        // Flag columns are stored as integers, and Converters.toBoolean turns each one into the
        // boolean the entity holds. The same pattern repeats for every flag below.
        final boolean _tmpConnected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfServicePartnerForOilContacted);
        _tmpConnected = Converters.toBoolean(_tmp);
        _result.setConnected(_tmpConnected);
        final boolean _tmpLocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfServicePartnerForServiceContacted);
        _tmpLocked = Converters.toBoolean(_tmp_1);
        _result.setLocked(_tmpLocked);
        final boolean _tmpActive;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSummerContaced);
        _tmpActive = Converters.toBoolean(_tmp_2);
        _result.setActive(_tmpActive);
        final boolean _tmpFavorite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHideNewTireCard);
        _tmpFavorite = Converters.toBoolean(_tmp_3);
        _result.setFavorite(_tmpFavorite);
        final ProfileOperation _tmpKind;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPlatform);
        // The platform column stores an integer code. Adding, removing or reordering values in
        // ProfileOperation has to stay consistent with what TripTypeConverter.fromInt expects, or
        // old rows will map to a different kind.
        _tmpKind = TripTypeConverter.fromInt(_tmp_4);
        _result.setKind(_tmpKind);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfCounterForOilExpired);
        _result.setIndex(_tmpIndex);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCounterForServiceExpired);
        _result.setCount(_tmpCount);
        final TireType _tmpKind_1;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTireType);
        // Tire type is stored as text, not as an integer code. Renaming a TireType value has to
        // stay in step with TripTypeConverter.fromString, or rows written earlier will not map
        // back.
        _tmpKind_1 = TripTypeConverter.fromString(_tmp_5);
        _result.setTireType(_tmpKind_1);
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
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadInspection);
        _tmpRunning = Converters.toBoolean(_tmp_6);
        _result.setRunning(_tmpRunning);
        final boolean _tmpParked;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadOil);
        _tmpParked = Converters.toBoolean(_tmp_7);
        _result.setParked(_tmpParked);
        final boolean _tmpPlugged;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfVehicleServicesCardShown);
        _tmpPlugged = Converters.toBoolean(_tmp_8);
        _result.setPlugged(_tmpPlugged);
        final boolean _tmpVisible;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfVehicleServicesActivated);
        _tmpVisible = Converters.toBoolean(_tmp_9);
        _result.setVisible(_tmpVisible);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfPartnerBtDevice);
        _result.setVin(_tmpVin);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
        // The contractWarranty value is turned back into a record with
        // VehicleConverter.findIndicator. This is the reverse of the idOf call that built the
        // query filter.
        final DataRecord _tmpOwner;
        final long _tmp_10;
        _tmp_10 = _cursor.getLong(_cursorIndexOfContractWarranty);
        _tmpOwner = VehicleConverter.findIndicator(_tmp_10);
        _result.setOwner(_tmpOwner);
        // contractMaintenance holds a numeric reference that VehicleConverter.findSummary turns
        // into the VehicleSummary set as specs.
        final VehicleSummary _tmpSpecs;
        final long _tmp_11;
        _tmp_11 = _cursor.getLong(_cursorIndexOfContractMaintenance);
        _tmpSpecs = VehicleConverter.findSummary(_tmp_11);
        _result.setSpecs(_tmpSpecs);
        final double _tmpHeading;
        _tmpHeading = _cursor.getDouble(_cursorIndexOfCruisingRangeKilometer);
        _result.setHeading(_tmpHeading);
        final double _tmpPressure;
        _tmpPressure = _cursor.getDouble(_cursorIndexOfAdBlueRangeKilometer);
        _result.setPressure(_tmpPressure);
        final boolean _tmpWarning;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfAdBlueWarnOne);
        _tmpWarning = Converters.toBoolean(_tmp_12);
        _result.setWarning(_tmpWarning);
        final boolean _tmpAlarm;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfAdBlueWarnTwo);
        _tmpAlarm = Converters.toBoolean(_tmp_13);
        _result.setAlarm(_tmpAlarm);
        // The ten oil-change and inspection columns from here on are plain integers. They are
        // copied without any conversion.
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
        // An empty result gives null rather than an exception, so every caller has to handle the
        // no-match case.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released in finally, so both happen on every path:
      // a row found, no row, or an exception from a column lookup or a converter.
      _cursor.close();
      _stmt.release();
    }
  }
}
