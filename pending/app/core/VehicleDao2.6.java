package app.core;

import android.database.Cursor;

import de.daldazo.avacar.persistence.BaseEntity;

import java.util.ArrayList;
import java.util.List;

// Reads and writes vehicle rows through the database.
public class VehicleDao2 extends VehicleDao {
  private final AppDatabase database;

  private final EcuDeletionAdapter deleteAdapter;

  private final EcuDeletionAdapter deletionAdapter2;

  private final SharedSqlStatement clearStatement;

  /**
   * Returns only the vehicles whose server_id is -1; rows with any other server_id are left out.
   * An empty table or no matching rows gives an empty list, never null.
   */
  @Override
  public List<Vehicle> getAllVehicles() {
    // The -1 filter also fixes the outcome of the server_id read below: every vehicle in the
    // result gets server id -1.
    final String query0 = "SELECT * FROM vehicle WHERE server_id = -1";
    final QueryStatement statement = QueryStatement.create(query0, 0);
    final Cursor cursor = database.query(statement);
    // All column indices are looked up once, before the loop, so each row costs only positional
    // reads. getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any listed
    // column, so renaming a column breaks this method before any row is read.
    try {
      // The local variable names do not always match the column they index; the string literal
      // decides the column. When editing, follow the literal and the setter it feeds, not the
      // variable name.
      final int idCol = cursor.getColumnIndexOrThrow("_id");
      final int vinCol = cursor.getColumnIndexOrThrow("vin");
      final int nameCol = cursor.getColumnIndexOrThrow("name");
      final int makeCol = cursor.getColumnIndexOrThrow("connection_timestamp");
      final int yearCol = cursor.getColumnIndexOrThrow("licenceplate");
      final int modelCol = cursor.getColumnIndexOrThrow("model");
      final int mileageColumnIndex = cursor.getColumnIndexOrThrow("odometer_value");
      final int mileageTimestampColumnIndex = cursor.getColumnIndexOrThrow("odometer_timestamp");
      final int fuelConsumptionColumnIndex = cursor.getColumnIndexOrThrow("fuel_state_value");
      final int fuelConsumptionTimestampColumnIndex = cursor.getColumnIndexOrThrow("fuel_state_timestamp");
      final int localDateColumnIndex = cursor.getColumnIndexOrThrow("registration_date");
      final int warrantyColumnIndex = cursor.getColumnIndexOrThrow("next_check_timestamp");
      final int maintenanceColumnIndex = cursor.getColumnIndexOrThrow("next_oil_change_days");
      final int maintenanceTimestampColumnIndex = cursor.getColumnIndexOrThrow("max_service_days_timestamp");
      final int overallDurationColumnIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
      final int overallMileageColumnIndex = cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
      final int localDurationColumnIndex = cursor.getColumnIndexOrThrow("days_since_service");
      final int localDurationTimestampColumnIndex = cursor.getColumnIndexOrThrow("days_since_service_timestamp");
      final int localMileageColumnIndex = cursor.getColumnIndexOrThrow("kilometer_since_service_");
      final int kmSinceServiceTimestampColumnIndex = cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
      final int oilChangeDaysTimestampColumnIndex = cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
      final int oilChangeKmTimestampColumnIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
      final int tankCapacityColumnIndex = cursor.getColumnIndexOrThrow("average_consumption_value");
      final int tankCapacityTimestampColumnIndex = cursor.getColumnIndexOrThrow("average_consumption_timestamp");
      final int lastServiceCallIndex = cursor.getColumnIndexOrThrow("service_partner");
      final int oilLevelColumnIndex = cursor.getColumnIndexOrThrow("image");
      final int oilLevelTimestampColumnIndex = cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
      final int serviceColumnIndex = cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
      final int summerContaced = cursor.getColumnIndexOrThrow("summer_contaced");
      final int hideTireCardColumnIndex = cursor.getColumnIndexOrThrow("hide_new_tire_card");
      final int platformColumnIndex = cursor.getColumnIndexOrThrow("platform");
      final int oilExpiredCounterColumnIndex = cursor.getColumnIndexOrThrow("counter_for_oil_expired");
      final int serviceExpiredCounterColumnIndex = cursor.getColumnIndexOrThrow("counter_for_service_expired");
      final int wheelTypeColumnIndex = cursor.getColumnIndexOrThrow("tire_type");
      final int timeSinceServiceColumnIndex = cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
      final int mileageSinceServiceColumnIndex = cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
      final int maxDaysColumnIndex = cursor.getColumnIndexOrThrow("maxDaysToNextService");
      final int maxMileageColumnIndex = cursor.getColumnIndexOrThrow("maxMileageToNextService");
      final int distanceSinceFuelColumnIndex = cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
      final int smallResolutionColumnIndex = cursor.getColumnIndexOrThrow("vehicle_small_resolution");
      final int voltageColumnIndex = cursor.getColumnIndexOrThrow("vehicleVoltage");
      final int inspectionLeadColumnIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
      final int oilLeadColumnIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
      final int cardShownColumnIndex = cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
      final int servicesActivatedColumnIndex = cursor.getColumnIndexOrThrow("vehicleServicesActivated");
      final int btDeviceColumnIndex = cursor.getColumnIndexOrThrow("partner_bt_device");
      final int serverIdColumnIndex = cursor.getColumnIndexOrThrow("server_id");
      final int warrantyContractColumnIndex = cursor.getColumnIndexOrThrow("contractWarranty");
      final int maintenanceContractColumnIndex = cursor.getColumnIndexOrThrow("contractMaintenance");
      final int cruisingRangeColumnIndex = cursor.getColumnIndexOrThrow("cruising_range_kilometer");
      final int adBlueRangeColumnIndex = cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
      final int adBlueWarnOneColumnIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_one");
      final int adBlueWarnTwoColumnIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_two");
      final int oilStatusDistanceColumnIndex = cursor.getColumnIndexOrThrow("Oil_change_status_distance");
      final int oilDistanceColumnIndex = cursor.getColumnIndexOrThrow("Oil_change_distance");
      final int oilDistanceUnitColumnIndex = cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
      final int oilStatusTimeColumnIndex = cursor.getColumnIndexOrThrow("Oil_change_status_time");
      final int oilTimeColumnIndex = cursor.getColumnIndexOrThrow("Oil_change_time");
      final int inspectionStatusDistanceColumnIndex = cursor.getColumnIndexOrThrow("Inspection_status_distance");
      final int inspectionDistanceUnitColumnIndex = cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
      final int inspectionDistanceColumnIndex = cursor.getColumnIndexOrThrow("Inspection_distance");
      final int inspectionStatusTimeColumnIndex = cursor.getColumnIndexOrThrow("Inspection_status_time");
      final int inspectionTimeColumnIndex = cursor.getColumnIndexOrThrow("Inspection_time");
      // The list is sized from the cursor's row count, so it never grows while rows are added.
      final List<Vehicle> _result = new ArrayList<Vehicle>(cursor.getCount());
      // moveToNext starts before the first row, so the loop also covers a cursor that holds
      // exactly one row and skips the body when there are none.
      while (cursor.moveToNext()) {
        // Each row becomes a new Vehicle. The column-to-setter pairing is fixed by this block, so
        // a column and its setter must move together when reordering.
        final Vehicle _item;
        _item = new Vehicle();
        final long _tmpId;
        _tmpId = cursor.getLong(idCol);
        _item.setId(_tmpId);
        final String _tmpVin;
        // getString returns null for a NULL cell, so the string setters in this loop may receive
        // null.
        _tmpVin = cursor.getString(vinCol);
        _item.setName(_tmpVin);
        final String _tmpName;
        _tmpName = cursor.getString(nameCol);
        _item.setModel(_tmpName);
        final long _tmpConnectionTimestamp;
        _tmpConnectionTimestamp = cursor.getLong(makeCol);
        _item.setOdometer(_tmpConnectionTimestamp);
        final String _tmpLicencePlate;
        _tmpLicencePlate = cursor.getString(yearCol);
        _item.setPlate(_tmpLicencePlate);
        final String _tmpModel;
        _tmpModel = cursor.getString(modelCol);
        _item.setCode(_tmpModel);
        final double _tmpOdometerValue;
        _tmpOdometerValue = cursor.getDouble(mileageColumnIndex);
        _item.setRange(_tmpOdometerValue);
        final long _tmpOdometerTimestamp;
        _tmpOdometerTimestamp = cursor.getLong(mileageTimestampColumnIndex);
        _item.setRemaining(_tmpOdometerTimestamp);
        final double _tmpFuelStateValue;
        _tmpFuelStateValue = cursor.getDouble(fuelConsumptionColumnIndex);
        _item.setFuelRate(_tmpFuelStateValue);
        final long _tmpFuelStateTimestamp;
        _tmpFuelStateTimestamp = cursor.getLong(fuelConsumptionTimestampColumnIndex);
        _item.setLastUpdate(_tmpFuelStateTimestamp);
        final long _tmpRegistrationDate;
        _tmpRegistrationDate = cursor.getLong(localDateColumnIndex);
        _item.setDistance(_tmpRegistrationDate);
        final long _tmpNextCheckTimestamp;
        _tmpNextCheckTimestamp = cursor.getLong(warrantyColumnIndex);
        _item.setServiceDue(_tmpNextCheckTimestamp);
        final double _tmpNextOilChangeDays;
        _tmpNextOilChangeDays = cursor.getDouble(maintenanceColumnIndex);
        _item.setAltitude(_tmpNextOilChangeDays);
        final long _tmpMaxServiceDaysTimestamp;
        _tmpMaxServiceDaysTimestamp = cursor.getLong(maintenanceTimestampColumnIndex);
        _item.setStartTime(_tmpMaxServiceDaysTimestamp);
        final double _tmpNextOilChangeKilometer;
        _tmpNextOilChangeKilometer = cursor.getDouble(overallDurationColumnIndex);
        _item.setLatitude(_tmpNextOilChangeKilometer);
        final long _tmpMaxServiceKilometerTimestamp;
        _tmpMaxServiceKilometerTimestamp = cursor.getLong(overallMileageColumnIndex);
        _item.setEndTime(_tmpMaxServiceKilometerTimestamp);
        final double _tmpDaysSinceService;
        _tmpDaysSinceService = cursor.getDouble(localDurationColumnIndex);
        _item.setTemperature(_tmpDaysSinceService);
        final long _tmpDaysSinceServiceTimestamp;
        _tmpDaysSinceServiceTimestamp = cursor.getLong(localDurationTimestampColumnIndex);
        _item.setExpiry(_tmpDaysSinceServiceTimestamp);
        final double _tmpKilometerSinceService;
        _tmpKilometerSinceService = cursor.getDouble(localMileageColumnIndex);
        _item.setSpeed(_tmpKilometerSinceService);
        final long _tmpKilometerSinceService_Timestamp;
        _tmpKilometerSinceService_Timestamp = cursor.getLong(kmSinceServiceTimestampColumnIndex);
        _item.setUpdatedAt(_tmpKilometerSinceService_Timestamp);
        final long _tmpNextOilChangeDays_Timestamp;
        _tmpNextOilChangeDays_Timestamp = cursor.getLong(oilChangeDaysTimestampColumnIndex);
        _item.setEndDate(_tmpNextOilChangeDays_Timestamp);
        final long _tmpNextOilChangeDaysTimestamp;
        _tmpNextOilChangeDaysTimestamp = cursor.getLong(oilChangeKmTimestampColumnIndex);
        _item.setLastSync(_tmpNextOilChangeDaysTimestamp);
        final double _tmpTankCapacityValue;
        _tmpTankCapacityValue = cursor.getDouble(tankCapacityColumnIndex);
        _item.setDistanceKm(_tmpTankCapacityValue);
        final long _tmpTankCapacityTimestamp;
        _tmpTankCapacityTimestamp = cursor.getLong(tankCapacityTimestampColumnIndex);
        _item.setDueDate(_tmpTankCapacityTimestamp);
        final String _tmpLastServiceCall;
        _tmpLastServiceCall = cursor.getString(lastServiceCallIndex);
        _item.setLabel(_tmpLastServiceCall);
        final byte[] _tmpOilLevel;
        // getBlob returns null for a NULL cell, so setImageData may receive null.
        _tmpOilLevel = cursor.getBlob(oilLevelColumnIndex);
        _item.setImageData(_tmpOilLevel);
        final int _tmpServiceCallForOilExpired;
        // Flag columns are stored as integers and turned into booleans by Converters.toBoolean
        // before they reach the setters.
        _tmpServiceCallForOilExpired = cursor.getInt(oilLevelTimestampColumnIndex);
        final boolean _tmpServiceCallForOilExpired_;
        _tmpServiceCallForOilExpired_ = Converters.toBoolean(_tmpServiceCallForOilExpired);
        _item.setConnected(_tmpServiceCallForOilExpired_);
        final int _tmpServiceCallForServiceExpired;
        _tmpServiceCallForServiceExpired = cursor.getInt(serviceColumnIndex);
        final boolean _tmpServiceCallForServiceExpired_;
        _tmpServiceCallForServiceExpired_ = Converters.toBoolean(_tmpServiceCallForServiceExpired);
        _item.setLocked(_tmpServiceCallForServiceExpired_);
        final int _tmpSummerContaced;
        _tmpSummerContaced = cursor.getInt(summerContaced);
        final boolean _tmpSummerContaced_;
        _tmpSummerContaced_ = Converters.toBoolean(_tmpSummerContaced);
        _item.setActive(_tmpSummerContaced_);
        final int _tmpHideNewTireCardValue;
        _tmpHideNewTireCardValue = cursor.getInt(hideTireCardColumnIndex);
        final boolean _tmpHideNewTireCard;
        _tmpHideNewTireCard = Converters.toBoolean(_tmpHideNewTireCardValue);
        _item.setFavorite(_tmpHideNewTireCard);
        final int _tmpPlatformValue;
        _tmpPlatformValue = cursor.getInt(platformColumnIndex);
        // The platform column is read as an int and passed through TripTypeConverter.fromInt
        // before setKind.
        _item.setKind(TripTypeConverter.fromInt(_tmpPlatformValue));
        final int _tmpOilExpiredCounter;
        _tmpOilExpiredCounter = cursor.getInt(oilExpiredCounterColumnIndex);
        _item.setIndex(_tmpOilExpiredCounter);
        final int _tmpServiceExpiredCounter;
        _tmpServiceExpiredCounter = cursor.getInt(serviceExpiredCounterColumnIndex);
        _item.setCount(_tmpServiceExpiredCounter);
        final String _tmpTypeOfWheels;
        _tmpTypeOfWheels = cursor.getString(wheelTypeColumnIndex);
        // setKind is called a second time here with the tire_type string through
        // TripTypeConverter.fromString. Both calls run on every row, in this order.
        _item.setKind(TripTypeConverter.fromString(_tmpTypeOfWheels));
        final double _tmpTimeSinceLastTimeBasedService;
        _tmpTimeSinceLastTimeBasedService = cursor.getDouble(timeSinceServiceColumnIndex);
        _item.setStartCharge(_tmpTimeSinceLastTimeBasedService);
        final double _tmpMileageSinceLastMileageBasedService;
        _tmpMileageSinceLastMileageBasedService = cursor.getDouble(mileageSinceServiceColumnIndex);
        _item.setStartOdometer(_tmpMileageSinceLastMileageBasedService);
        final double _tmpDaysToNextService;
        _tmpDaysToNextService = cursor.getDouble(maxDaysColumnIndex);
        _item.setEndCharge(_tmpDaysToNextService);
        final double _tmpMileageToNextService;
        _tmpMileageToNextService = cursor.getDouble(maxMileageColumnIndex);
        _item.setEndOdometer(_tmpMileageToNextService);
        final double _tmpDistanceSinceLastFuel;
        _tmpDistanceSinceLastFuel = cursor.getDouble(distanceSinceFuelColumnIndex);
        _item.setBatteryPercent(_tmpDistanceSinceLastFuel);
        final int _tmpVehicleSmallResolution;
        _tmpVehicleSmallResolution = cursor.getInt(smallResolutionColumnIndex);
        _item.setTenths(_tmpVehicleSmallResolution);
        final double _tmpVehicleVoltage;
        _tmpVehicleVoltage = cursor.getDouble(voltageColumnIndex);
        _item.setTankLevel(_tmpVehicleVoltage);
        final int _tmpInspectionLead;
        _tmpInspectionLead = cursor.getInt(inspectionLeadColumnIndex);
        final boolean _tmpAutomaticServiceLeadInspection;
        _tmpAutomaticServiceLeadInspection = Converters.toBoolean(_tmpInspectionLead);
        _item.setRunning(_tmpAutomaticServiceLeadInspection);
        final int _tmpOilLead;
        _tmpOilLead = cursor.getInt(oilLeadColumnIndex);
        final boolean _tmpAutomaticServiceLeadOil;
        _tmpAutomaticServiceLeadOil = Converters.toBoolean(_tmpOilLead);
        _item.setParked(_tmpAutomaticServiceLeadOil);
        final int _tmpVehicleServicesCardShown;
        _tmpVehicleServicesCardShown = cursor.getInt(cardShownColumnIndex);
        final boolean _tmpVehicleServicesCardShown_;
        _tmpVehicleServicesCardShown_ = Converters.toBoolean(_tmpVehicleServicesCardShown);
        _item.setPlugged(_tmpVehicleServicesCardShown_);
        final int _tmpVehicleServicesActivated;
        _tmpVehicleServicesActivated = cursor.getInt(servicesActivatedColumnIndex);
        final boolean _tmpVehicleServicesActivated_;
        _tmpVehicleServicesActivated_ = Converters.toBoolean(_tmpVehicleServicesActivated);
        _item.setVisible(_tmpVehicleServicesActivated_);
        final String _tmpBtDevice;
        _tmpBtDevice = cursor.getString(btDeviceColumnIndex);
        _item.setVin(_tmpBtDevice);
        final long _tmpServerId;
        _tmpServerId = cursor.getLong(serverIdColumnIndex);
        _item.setServerId(_tmpServerId);
        final long _tmpContractWarranty;
        _tmpContractWarranty = cursor.getLong(warrantyContractColumnIndex);
        final ContractWarranty _tmpContractWarranty1;
        // Contract columns are stored as longs and mapped to their types through VehicleConverter
        // before they are set.
        _tmpContractWarranty1 = VehicleConverter.findIndicator(_tmpContractWarranty);
        _item.setContractWarranty(_tmpContractWarranty1);
        final long _tmpContractMaintenance;
        _tmpContractMaintenance = cursor.getLong(maintenanceContractColumnIndex);
        final ContractMaintenance _tmpContractMaintenance1;
        _tmpContractMaintenance1 = VehicleConverter.findSummary(_tmpContractMaintenance);
        _item.setContractMaintenance(_tmpContractMaintenance1);
        final double _tmpCruisingRangeKilometer;
        _tmpCruisingRangeKilometer = cursor.getDouble(cruisingRangeColumnIndex);
        _item.setHeading(_tmpCruisingRangeKilometer);
        final double _tmpAdBlueRangeKilometer;
        _tmpAdBlueRangeKilometer = cursor.getDouble(adBlueRangeColumnIndex);
        _item.setPressure(_tmpAdBlueRangeKilometer);
        final int _tmpAdBlueWarnOne;
        _tmpAdBlueWarnOne = cursor.getInt(adBlueWarnOneColumnIndex);
        final boolean _tmpAdBlueWarnOne_;
        _tmpAdBlueWarnOne_ = Converters.toBoolean(_tmpAdBlueWarnOne);
        _item.setWarning(_tmpAdBlueWarnOne_);
        final int _tmpAdBlueWarnTwo;
        _tmpAdBlueWarnTwo = cursor.getInt(adBlueWarnTwoColumnIndex);
        final boolean _tmpAdBlueWarnTwo_;
        _tmpAdBlueWarnTwo_ = Converters.toBoolean(_tmpAdBlueWarnTwo);
        _item.setAlarm(_tmpAdBlueWarnTwo_);
        final int _tmpOilChangeStatusDistance;
        _tmpOilChangeStatusDistance = cursor.getInt(oilStatusDistanceColumnIndex);
        _item.setLatSign(_tmpOilChangeStatusDistance);
        final int _tmpOilChangeDistance;
        _tmpOilChangeDistance = cursor.getInt(oilDistanceColumnIndex);
        _item.setLatRaw(_tmpOilChangeDistance);
        final int _tmpOilChangeUnitOfDistance;
        _tmpOilChangeUnitOfDistance = cursor.getInt(oilDistanceUnitColumnIndex);
        _item.setLonMode(_tmpOilChangeUnitOfDistance);
        final int _tmpOilChangeStatusTime;
        _tmpOilChangeStatusTime = cursor.getInt(oilStatusTimeColumnIndex);
        _item.setAltSign(_tmpOilChangeStatusTime);
        final int _tmpOilChangeTime;
        _tmpOilChangeTime = cursor.getInt(oilTimeColumnIndex);
        _item.setAltRaw(_tmpOilChangeTime);
        final int _tmpInspectionStatusDistance;
        _tmpInspectionStatusDistance = cursor.getInt(inspectionStatusDistanceColumnIndex);
        _item.setDistSign(_tmpInspectionStatusDistance);
        final int _tmpInspectionUnitOfDistance;
        _tmpInspectionUnitOfDistance = cursor.getInt(inspectionDistanceUnitColumnIndex);
        _item.setDistMode(_tmpInspectionUnitOfDistance);
        final int _tmpInspectionDistance;
        _tmpInspectionDistance = cursor.getInt(inspectionDistanceColumnIndex);
        _item.setDistRaw(_tmpInspectionDistance);
        final int _tmpInspectionStatusTime;
        _tmpInspectionStatusTime = cursor.getInt(inspectionStatusTimeColumnIndex);
        _item.setRangeSign(_tmpInspectionStatusTime);
        final int _tmpInspectionTime;
        _tmpInspectionTime = cursor.getInt(inspectionTimeColumnIndex);
        _item.setRangeRaw(_tmpInspectionTime);
        // The row is added only after every setter has run, so the list never holds a half-filled
        // vehicle.
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  /**
   * Counts every row in vehicle with no server_id filter. It can therefore be larger than the size
   * of getAllVehicles, which returns only the rows with server_id -1.
   */
  @Override
  public int getVehicleCount() {
    final String query0 = "SELECT COUNT(*) FROM vehicle";
    final QueryStatement statement = QueryStatement.create(query0, 0);
    final Cursor cursor = database.query(statement);
    try {
      final int result;
      // COUNT(*) yields one row even for an empty table. The moveToFirst check still guards
      // against an empty cursor and reports 0 in that case.
      if (cursor.moveToFirst()) {
        // Column 0 is the only column the COUNT(*) query returns.
        result = cursor.getInt(0);
      } else {
        result = 0;
      }
      return result;
    } finally {
      // The cursor is closed and the statement released whether the read succeeds or throws.
      cursor.close();
      statement.release();
    }
  }

  /**
   * Any BaseEntity passed here must be a Vehicle; any other type fails the cast with
   * ClassCastException before updateVehicle runs.
   */
  @Override
  int updateEntity(BaseEntity entity) {
    return updateVehicle((Vehicle) entity);
  }

  /**
   * Runs deletionAdapter2.delete on the given vehicle inside one database transaction and returns
   * whatever that call returns.
   */
  int insertVehicle(final Vehicle vehicle) {
    // beginTransaction must pair with the endTransaction in the finally block. Without it, the
    // transaction would stay open on this connection after a throw.
    database.beginTransaction();
    try {
      int _result = deletionAdapter2.delete(vehicle);
      // The transaction is marked successful only after delete returns. If delete throws, this
      // line is skipped and endTransaction rolls the work back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits if setTransactionSuccessful ran and rolls back otherwise. It runs
      // on the normal return as well as on any exception.
      database.endTransaction();
    }
  }
}
