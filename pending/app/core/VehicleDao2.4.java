package app.core;

import android.database.Cursor;

/**
 * Reads stored vehicles from the SQL database and maps each column of the vehicle table onto a
 * Vehicle built through setters.
 */
public class VehicleDao2 extends VehicleDao {
    private final SqlDatabase database;

    /**
     * Loads the vehicle with the latest connection timestamp, or null when no vehicle is stored.
     */
    @Override
    public Vehicle getFirstVehicle() {
        // Rows whose connection_timestamp is NULL never match, because MAX skips NULLs and a
        // comparison with NULL is never true. On an empty table the subquery yields NULL, so no
        // row matches and the method returns null. When several rows share the maximum timestamp,
        // all of them match, and without ORDER BY the row read below is not a fixed one among
        // them. The 0 means the statement has no bound arguments.
        CursorQuery __sql = CursorQuery.acquire("SELECT * FROM vehicle WHERE connection_timestamp = ( SELECT MAX(connection_timestamp) FROM vehicle )",
                0);
        // The cursor has to be closed on every path, so everything after this point runs inside
        // the try that closes it.
        Cursor __cursor = database.query(__sql);
        try {
          // Every column is looked up before any row is read. A name missing from the result set
          // throws here even when the table is empty, rather than returning null. Each name has to
          // match the stored column name exactly as written, including case, trailing underscores
          // and spelling, since no other lookup is tried.
          int indexOfId = __cursor.getColumnIndexOrThrow("_id");
          int indexOfVin = __cursor.getColumnIndexOrThrow("vin");
          int indexOfName = __cursor.getColumnIndexOrThrow("name");
          int indexOfConnectionTimestamp = __cursor.getColumnIndexOrThrow("connection_timestamp");
          int indexOfLicencePlate = __cursor.getColumnIndexOrThrow("licenceplate");
          int indexOfModel = __cursor.getColumnIndexOrThrow("model");
          int indexOfOdometerValue = __cursor.getColumnIndexOrThrow("odometer_value");
          int indexOfOdometerTimestamp = __cursor.getColumnIndexOrThrow("odometer_timestamp");
          int indexOfFuelStateValue = __cursor.getColumnIndexOrThrow("fuel_state_value");
          int indexOfFuelStateTimestamp = __cursor.getColumnIndexOrThrow("fuel_state_timestamp");
          int indexOfRegistrationDate = __cursor.getColumnIndexOrThrow("registration_date");
          int indexOfNextCheckTimestamp = __cursor.getColumnIndexOrThrow("next_check_timestamp");
          int indexOfNextOilChangeDays = __cursor.getColumnIndexOrThrow("next_oil_change_days");
          int indexOfMaxServiceDaysTimestamp = __cursor.getColumnIndexOrThrow("max_service_days_timestamp");
          int indexOfNextOilChangeKilometer = __cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
          int indexOfMaxServiceKilometerTimestamp = __cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
          int indexOfDaysSinceService = __cursor.getColumnIndexOrThrow("days_since_service");
          int indexOfDaysSinceServiceTimestamp = __cursor.getColumnIndexOrThrow("days_since_service_timestamp");
          int indexOfKilometerSinceService = __cursor.getColumnIndexOrThrow("kilometer_since_service_");
          int indexOfKilometerSinceServiceTimestamp = __cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
          int indexOfNextOilChangeDaysTimestamp = __cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
          int indexOfNextOilChangeKilometerTimestamp = __cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
          int indexOfAverageConsumptionValue = __cursor.getColumnIndexOrThrow("average_consumption_value");
          int indexOfAverageConsumptionTimestamp = __cursor.getColumnIndexOrThrow("average_consumption_timestamp");
          int indexOfServicePartner = __cursor.getColumnIndexOrThrow("service_partner");
          int indexOfImage = __cursor.getColumnIndexOrThrow("image");
          int indexOfServicePartnerForOilContacted = __cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
          int indexOfServicePartnerForServiceContacted = __cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
          int indexOfSummerContacted = __cursor.getColumnIndexOrThrow("summer_contaced");
          int indexOfHideNewTireCard = __cursor.getColumnIndexOrThrow("hide_new_tire_card");
          int indexOfPlatform = __cursor.getColumnIndexOrThrow("platform");
          int indexOfCounterForOilExpired = __cursor.getColumnIndexOrThrow("counter_for_oil_expired");
          int indexOfCounterForServiceExpired = __cursor.getColumnIndexOrThrow("counter_for_service_expired");
          int indexOfTireType = __cursor.getColumnIndexOrThrow("tire_type");
          int indexOfTimeSinceLastTimeBasedService = __cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
          int indexOfMileageSinceLastMileageBasedService = __cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
          int indexOfMaxDaysToNextService = __cursor.getColumnIndexOrThrow("maxDaysToNextService");
          int indexOfMaxMileageToNextService = __cursor.getColumnIndexOrThrow("maxMileageToNextService");
          int indexOfDistanceSinceLastFuel = __cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
          int indexOfVehicleSmallResolution = __cursor.getColumnIndexOrThrow("vehicle_small_resolution");
          int indexOfVehicleVoltage = __cursor.getColumnIndexOrThrow("vehicleVoltage");
          int indexOfAutomaticServiceLeadInspection = __cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
          int indexOfAutomaticServiceLeadOil = __cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
          int indexOfVehicleServicesCardShown = __cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
          int indexOfVehicleServicesActivated = __cursor.getColumnIndexOrThrow("vehicleServicesActivated");
          int indexOfPartnerBtDevice = __cursor.getColumnIndexOrThrow("partner_bt_device");
          int indexOfServerId = __cursor.getColumnIndexOrThrow("server_id");
          int indexOfContractWarranty = __cursor.getColumnIndexOrThrow("contractWarranty");
          int indexOfContractMaintenance = __cursor.getColumnIndexOrThrow("contractMaintenance");
          int indexOfCruisingRangeKilometer = __cursor.getColumnIndexOrThrow("cruising_range_kilometer");
          int indexOfAdBlueRangeKilometer = __cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
          int indexOfAdBlueWarnOne = __cursor.getColumnIndexOrThrow("ad_blue_warn_one");
          int indexOfAdBlueWarnTwo = __cursor.getColumnIndexOrThrow("ad_blue_warn_two");
          int indexOfOilChangeStatusDistance = __cursor.getColumnIndexOrThrow("Oil_change_status_distance");
          int indexOfOilChangeDistance = __cursor.getColumnIndexOrThrow("Oil_change_distance");
          int indexOfOilChangeUnitOfDistance = __cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
          int indexOfOilChangeStatusTime = __cursor.getColumnIndexOrThrow("Oil_change_status_time");
          int indexOfOilChangeTime = __cursor.getColumnIndexOrThrow("Oil_change_time");
          int indexOfInspectionStatusDistance = __cursor.getColumnIndexOrThrow("Inspection_status_distance");
          int indexOfInspectionUnitOfDistance = __cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
          int indexOfInspectionDistance = __cursor.getColumnIndexOrThrow("Inspection_distance");
          int indexOfInspectionStatusTime = __cursor.getColumnIndexOrThrow("Inspection_status_time");
          int indexOfInspectionTime = __cursor.getColumnIndexOrThrow("Inspection_time");
          // Stays null unless a row is present; it is assigned in both branches so it can be
          // final.
          final Vehicle _result;
          // This is false for an empty result, which is how the no-vehicle case reaches the null
          // branch. Only this first row is read, even if more rows matched.
          if(__cursor.moveToFirst()) {
            final long tmpId;
            tmpId = __cursor.getLong(indexOfId);
            final String tmpVin;
            // String and blob reads can give null when the stored value is NULL, so the text
            // fields and the image may be null on the returned Vehicle.
            tmpVin = __cursor.getString(indexOfVin);
            final String tmpName;
            tmpName = __cursor.getString(indexOfName);
            final long tmpServerId;
            // Read here, out of column order, but only passed to the Vehicle further down; the
            // order of reads does not matter because each one uses its own column index.
            tmpServerId = __cursor.getLong(indexOfServerId);
            final long tmpConnectionTimestamp;
            tmpConnectionTimestamp = __cursor.getLong(indexOfConnectionTimestamp);
            final String tmpLicencePlate;
            tmpLicencePlate = __cursor.getString(indexOfLicencePlate);
            final String tmpModel;
            tmpModel = __cursor.getString(indexOfModel);
            final double tmpOdometerValue;
            // Read as a double, so fractional values survive; the timestamp columns are read as
            // longs.
            tmpOdometerValue = __cursor.getDouble(indexOfOdometerValue);
            final long tmpOdometerTimestamp;
            tmpOdometerTimestamp = __cursor.getLong(indexOfOdometerTimestamp);
            final double tmpFuelStateValue;
            tmpFuelStateValue = __cursor.getDouble(indexOfFuelStateValue);
            final long tmpFuelStateTimestamp;
            tmpFuelStateTimestamp = __cursor.getLong(indexOfFuelStateTimestamp);
            final long tmpRegistrationDate;
            tmpRegistrationDate = __cursor.getLong(indexOfRegistrationDate);
            final long tmpNextCheckTimestamp;
            tmpNextCheckTimestamp = __cursor.getLong(indexOfNextCheckTimestamp);
            final double tmpNextOilChangeDays;
            tmpNextOilChangeDays = __cursor.getDouble(indexOfNextOilChangeDays);
            final long tmpMaxServiceDaysTimestamp;
            tmpMaxServiceDaysTimestamp = __cursor.getLong(indexOfMaxServiceDaysTimestamp);
            final double tmpNextOilChangeKilometer;
            tmpNextOilChangeKilometer = __cursor.getDouble(indexOfNextOilChangeKilometer);
            final long tmpMaxServiceKilometerTimestamp;
            tmpMaxServiceKilometerTimestamp = __cursor.getLong(indexOfMaxServiceKilometerTimestamp);
            final double tmpDaysSinceService;
            tmpDaysSinceService = __cursor.getDouble(indexOfDaysSinceService);
            final long tmpDaysSinceServiceTimestamp;
            tmpDaysSinceServiceTimestamp = __cursor.getLong(indexOfDaysSinceServiceTimestamp);
            final double tmpKilometerSinceService;
            tmpKilometerSinceService = __cursor.getDouble(indexOfKilometerSinceService);
            final long tmpKilometerSinceServiceTimestamp;
            tmpKilometerSinceServiceTimestamp = __cursor.getLong(indexOfKilometerSinceServiceTimestamp);
            final long tmpNextOilChangeDaysTimestamp;
            tmpNextOilChangeDaysTimestamp = __cursor.getLong(indexOfNextOilChangeDaysTimestamp);
            final long tmpNextOilChangeKilometerTimestamp;
            tmpNextOilChangeKilometerTimestamp = __cursor.getLong(indexOfNextOilChangeKilometerTimestamp);
            final double tmpAverageConsumptionValue;
            tmpAverageConsumptionValue = __cursor.getDouble(indexOfAverageConsumptionValue);
            final long tmpAverageConsumptionTimestamp;
            tmpAverageConsumptionTimestamp = __cursor.getLong(indexOfAverageConsumptionTimestamp);
            final String tmpServicePartner;
            tmpServicePartner = __cursor.getString(indexOfServicePartner);
            final byte[] tmpImage;
            tmpImage = __cursor.getBlob(indexOfImage);
            final boolean tmpServicePartnerForOilContacted;
            // Flag columns are stored as integers and only become booleans through
            // Converters.toBoolean; the same two-step read is repeated for every flag below.
            final int _tmp;
            _tmp = __cursor.getInt(indexOfServicePartnerForOilContacted);
            tmpServicePartnerForOilContacted = Converters.toBoolean(_tmp);
            final boolean tmpServicePartnerForServiceContacted;
            final int _tmp_1;
            _tmp_1 = __cursor.getInt(indexOfServicePartnerForServiceContacted);
            tmpServicePartnerForServiceContacted = Converters.toBoolean(_tmp_1);
            final boolean tmpSummerContacted;
            final int _tmp_2;
            _tmp_2 = __cursor.getInt(indexOfSummerContacted);
            tmpSummerContacted = Converters.toBoolean(_tmp_2);
            final boolean tmpHideNewTireCard;
            final int _tmp_3;
            _tmp_3 = __cursor.getInt(indexOfHideNewTireCard);
            tmpHideNewTireCard = Converters.toBoolean(_tmp_3);
            final Platform tmpPlatform;
            final int _tmp_4;
            _tmp_4 = __cursor.getInt(indexOfPlatform);
            // The platform is stored as an int and mapped to a Platform by
            // TripTypeConverter.fromInt. Changing that mapping changes how existing rows load.
            tmpPlatform = TripTypeConverter.fromInt(_tmp_4);
            final int tmpCounterForOilExpired;
            tmpCounterForOilExpired = __cursor.getInt(indexOfCounterForOilExpired);
            final int tmpCounterForServiceExpired;
            tmpCounterForServiceExpired = __cursor.getInt(indexOfCounterForServiceExpired);
            final TireType tmpTireType;
            final String _tmp_5;
            _tmp_5 = __cursor.getString(indexOfTireType);
            // Tire type is stored as text rather than an int and is mapped by
            // TripTypeConverter.fromString. A NULL column passes null into that converter.
            tmpTireType = TripTypeConverter.fromString(_tmp_5);
            final double tmpTimeSinceLastTimeBasedService;
            tmpTimeSinceLastTimeBasedService = __cursor.getDouble(indexOfTimeSinceLastTimeBasedService);
            final double tmpMileageSinceLastMileageBasedService;
            tmpMileageSinceLastMileageBasedService = __cursor.getDouble(indexOfMileageSinceLastMileageBasedService);
            final double tmpMaxDaysToNextService;
            tmpMaxDaysToNextService = __cursor.getDouble(indexOfMaxDaysToNextService);
            final double tmpMaxMileageToNextService;
            tmpMaxMileageToNextService = __cursor.getDouble(indexOfMaxMileageToNextService);
            final double tmpDistanceSinceLastFuel;
            tmpDistanceSinceLastFuel = __cursor.getDouble(indexOfDistanceSinceLastFuel);
            final int tmpVehicleSmallResolution;
            tmpVehicleSmallResolution = __cursor.getInt(indexOfVehicleSmallResolution);
            final double tmpVehicleVoltage;
            tmpVehicleVoltage = __cursor.getDouble(indexOfVehicleVoltage);
            final boolean tmpAutomaticServiceLeadInspection;
            final int _tmp_6;
            _tmp_6 = __cursor.getInt(indexOfAutomaticServiceLeadInspection);
            tmpAutomaticServiceLeadInspection = Converters.toBoolean(_tmp_6);
            final boolean tmpAutomaticServiceLeadOil;
            final int _tmp_7;
            _tmp_7 = __cursor.getInt(indexOfAutomaticServiceLeadOil);
            tmpAutomaticServiceLeadOil = Converters.toBoolean(_tmp_7);
            final boolean tmpVehicleServicesCardShown;
            final int _tmp_8;
            _tmp_8 = __cursor.getInt(indexOfVehicleServicesCardShown);
            tmpVehicleServicesCardShown = Converters.toBoolean(_tmp_8);
            final boolean tmpVehicleServicesActivated;
            final int _tmp_9;
            _tmp_9 = __cursor.getInt(indexOfVehicleServicesActivated);
            tmpVehicleServicesActivated = Converters.toBoolean(_tmp_9);
            final String tmpPartnerBtDevice;
            tmpPartnerBtDevice = __cursor.getString(indexOfPartnerBtDevice);
            final IndicatorSet tmpContractWarranty;
            final long _tmp_10;
            // The warranty and maintenance columns hold long values that are resolved through
            // VehicleConverter lookups, not full objects. The result is whatever findIndicator or
            // findSummary returns for that key.
            _tmp_10 = __cursor.getLong(indexOfContractWarranty);
            tmpContractWarranty = VehicleConverter.findIndicator(_tmp_10);
            final MaintenanceSummary tmpContractMaintenance;
            final long _tmp_11;
            _tmp_11 = __cursor.getLong(indexOfContractMaintenance);
            tmpContractMaintenance = VehicleConverter.findSummary(_tmp_11);
            final double tmpCruisingRangeKilometer;
            tmpCruisingRangeKilometer = __cursor.getDouble(indexOfCruisingRangeKilometer);
            final double tmpAdBlueRangeKilometer;
            tmpAdBlueRangeKilometer = __cursor.getDouble(indexOfAdBlueRangeKilometer);
            final boolean tmpAdBlueWarnOne;
            final int _tmp_12;
            _tmp_12 = __cursor.getInt(indexOfAdBlueWarnOne);
            tmpAdBlueWarnOne = Converters.toBoolean(_tmp_12);
            final boolean tmpAdBlueWarnTwo;
            final int _tmp_13;
            _tmp_13 = __cursor.getInt(indexOfAdBlueWarnTwo);
            tmpAdBlueWarnTwo = Converters.toBoolean(_tmp_13);
            // These oil change and inspection columns are read with getInt, so any value stored in
            // them is taken as a 32-bit int.
            final int tmpOilChangeStatusDistance;
            tmpOilChangeStatusDistance = __cursor.getInt(indexOfOilChangeStatusDistance);
            final int tmpOilChangeDistance;
            tmpOilChangeDistance = __cursor.getInt(indexOfOilChangeDistance);
            final int tmpOilChangeUnitOfDistance;
            tmpOilChangeUnitOfDistance = __cursor.getInt(indexOfOilChangeUnitOfDistance);
            final int tmpOilChangeStatusTime;
            tmpOilChangeStatusTime = __cursor.getInt(indexOfOilChangeStatusTime);
            final int tmpOilChangeTime;
            tmpOilChangeTime = __cursor.getInt(indexOfOilChangeTime);
            final int tmpInspectionStatusDistance;
            tmpInspectionStatusDistance = __cursor.getInt(indexOfInspectionStatusDistance);
            final int tmpInspectionUnitOfDistance;
            tmpInspectionUnitOfDistance = __cursor.getInt(indexOfInspectionUnitOfDistance);
            final int tmpInspectionDistance;
            tmpInspectionDistance = __cursor.getInt(indexOfInspectionDistance);
            final int tmpInspectionStatusTime;
            tmpInspectionStatusTime = __cursor.getInt(indexOfInspectionStatusTime);
            final int tmpInspectionTime;
            tmpInspectionTime = __cursor.getInt(indexOfInspectionTime);
            // The Vehicle is created only after all columns have been read. Every value is copied
            // out while the cursor is still open, and nothing refers to the cursor once the
            // finally block has run.
            _result = new Vehicle();
            // Setter names here do not follow the column names. Each setter is tied to its column
            // only through the tmp variable passed to it, so trace that variable when changing
            // either the column or the setter.
            _result.setId(tmpId);
            _result.setName(tmpVin);
            _result.setModel(tmpName);
            _result.setOdometer(tmpConnectionTimestamp);
            _result.setPlate(tmpLicencePlate);
            _result.setCode(tmpModel);
            _result.setRange(tmpOdometerValue);
            _result.setRemaining(tmpOdometerTimestamp);
            _result.setFuelRate(tmpFuelStateValue);
            _result.setLastUpdate(tmpFuelStateTimestamp);
            _result.setDistance(tmpRegistrationDate);
            _result.setServiceDue(tmpNextCheckTimestamp);
            _result.setAltitude(tmpNextOilChangeDays);
            _result.setStartTime(tmpMaxServiceDaysTimestamp);
            _result.setLatitude(tmpNextOilChangeKilometer);
            _result.setEndTime(tmpMaxServiceKilometerTimestamp);
            _result.setTemperature(tmpDaysSinceService);
            _result.setExpiry(tmpDaysSinceServiceTimestamp);
            _result.setSpeed(tmpKilometerSinceService);
            _result.setUpdatedAt(tmpKilometerSinceServiceTimestamp);
            _result.setEndDate(tmpNextOilChangeDaysTimestamp);
            _result.setLastSync(tmpNextOilChangeKilometerTimestamp);
            _result.setDistanceKm(tmpAverageConsumptionValue);
            _result.setDueDate(tmpAverageConsumptionTimestamp);
            _result.setLabel(tmpServicePartner);
            _result.setImageData(tmpImage);
            _result.setConnected(tmpServicePartnerForOilContacted);
            _result.setLocked(tmpServicePartnerForServiceContacted);
            _result.setActive(tmpSummerContacted);
            _result.setFavorite(tmpHideNewTireCard);
            _result.setKind(tmpPlatform);
            _result.setIndex(tmpCounterForOilExpired);
            _result.setCount(tmpCounterForServiceExpired);
            _result.setKind(tmpTireType);
            _result.setStartCharge(tmpTimeSinceLastTimeBasedService);
            _result.setStartOdometer(tmpMileageSinceLastMileageBasedService);
            _result.setEndCharge(tmpMaxDaysToNextService);
            _result.setEndOdometer(tmpMaxMileageToNextService);
            _result.setBatteryPercent(tmpDistanceSinceLastFuel);
            _result.setTenths(tmpVehicleSmallResolution);
            _result.setTankLevel(tmpVehicleVoltage);
            _result.setRunning(tmpAutomaticServiceLeadInspection);
            _result.setServiceDue(tmpAutomaticServiceLeadOil);
            _result.setPlugged(tmpVehicleServicesCardShown);
            _result.setVisible(tmpVehicleServicesActivated);
            _result.setVin(tmpPartnerBtDevice);
            _result.setServerId(tmpServerId);
            _result.setOwner(tmpContractWarranty);
            _result.setSpecs(tmpContractMaintenance);
            _result.setHeading(tmpCruisingRangeKilometer);
            _result.setPressure(tmpAdBlueRangeKilometer);
            _result.setWarning(tmpAdBlueWarnOne);
            _result.setAlarm(tmpAdBlueWarnTwo);
            _result.setLatSign(tmpOilChangeStatusDistance);
            _result.setLatRaw(tmpOilChangeDistance);
            _result.setLonMode(tmpOilChangeUnitOfDistance);
            _result.setAltSign(tmpOilChangeStatusTime);
            _result.setAltRaw(tmpOilChangeTime);
            _result.setDistSign(tmpInspectionStatusDistance);
            _result.setDistMode(tmpInspectionUnitOfDistance);
            _result.setDistRaw(tmpInspectionDistance);
            _result.setRangeSign(tmpInspectionStatusTime);
            _result.setRangeRaw(tmpInspectionTime);
          } else {
            _result = null;
          }
          // Returning from inside the try still runs the finally block, so the cursor and the
          // query are released before the caller gets the result.
          return _result;
        } finally {
          // The cursor is closed before the query is released. This also runs when a column lookup
          // or a read throws, so a schema mismatch does not leave the cursor open.
          __cursor.close();
          // This pairs with the acquire at the top of the method; __sql is not used after this
          // point.
          __sql.release();
        }
    }
}
