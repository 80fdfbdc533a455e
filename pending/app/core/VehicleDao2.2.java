package app.core;

import android.database.Cursor;
import java.util.List;

/**
 * Reads and writes vehicle rows through AppDatabase, mapping each column of the vehicle table onto
 * a Vehicle by hand.
 */
public class VehicleDao2 extends VehicleDao
{
    private final AppDatabase database;
    private final VehicleInsertAdapter insertAdapter;
    private final VehicleUpdateAdapter updateAdapter;

    /**
     * Returns the count that the update adapter reports for the given list.
     */
    @Override
    public int updateAll(List<Vehicle> options)
    {
        // Every update in the list is applied in one transaction, so either all of them commit or
        // none do.
        database.beginTransaction();
        int result;
        try {
            int updated = updateAdapter.handleMultiple(options) + 0;
            // Marked successful only after handleMultiple returns. If it throws, endTransaction in
            // the finally rolls back and the exception propagates with no count returned.
            database.setTransactionSuccessful();
            result = updated;
        } finally {
            // Runs on both the success and the failure path, so the transaction begun above is
            // always ended here.
            database.endTransaction();
        }
        // An empty list still begins and commits a transaction before its count is returned.
        return result;
    }

    /**
     * Looks up one vehicle by its _id and returns null when no row matches.
     */
    @Override
    public Vehicle findVehicleById(long row_id)
    {
        try {
            String sql = "SELECT * FROM vehicle WHERE _id = ?";
            // The second argument is the count of bound arguments and must match the single ? in
            // the statement. Bind positions start at 1.
            SqlQuery query = SqlQuery.acquire(sql, 1);
            query.bindLong(1, row_id);
            Cursor cursor = database.query(query);
            int idIndex;
            int vinIndex;
            int nameIndex;
            int connectionTimestampIndex;
            int licencePlateIndex;
            int modelIndex;
            int odometerValueIndex;
            int odometerTimestampIndex;
            int fuelStateValueIndex;
            int fuelStateTimestampIndex;
            int registrationDateIndex;
            int nextCheckTimestampIndex;
            int nextOilChangeDaysIndex;
            int maxServiceDaysTimestampIndex;
            int nextOilChangeKilometerIndex;
            int maxServiceKilometerTimestampIndex;
            int daysSinceServiceIndex;
            int daysSinceServiceTimestampIndex;
            int kilometerSinceServiceIndex;
            int kilometerSinceServiceTimestampIndex;
            int nextOilChangeDaysTimestampIndex;
            int nextOilChangeKilometerTimestampIndex;
            int averageConsumptionValueIndex;
            int averageConsumptionTimestampIndex;
            int servicePartnerIndex;
            int imageIndex;
            int servicePartnerForOilContactedIndex;
            int servicePartnerForServiceContactedIndex;
            int summerContactedIndex;
            int hideNewTireCardIndex;
            int platformIndex;
            int counterForOilExpiredIndex;
            int counterForServiceExpiredIndex;
            int tireTypeIndex;
            int timeSinceLastTimeBasedServiceIndex;
            int mileageSinceLastMileageBasedServiceIndex;
            int maxDaysToNextServiceIndex;
            int maxMileageToNextServiceIndex;
            int distanceSinceLastFuelIndex;
            int vehicleSmallResolutionIndex;
            int vehicleVoltageIndex;
            int automaticServiceLeadInspectionIndex;
            int automaticServiceLeadOilIndex;
            int vehicleServicesCardShownIndex;
            int vehicleServicesActivatedIndex;
            int partnerBtDeviceIndex;
            int serverIdIndex;
            int contractWarrantyIndex;
            int contractMaintenanceIndex;
            int cruisingRangeKilometerIndex;
            int adBlueRangeKilometerIndex;
            int adBlueWarnOneIndex;
            int adBlueWarnTwoIndex;
            int oilChangeStatusDistanceIndex;
            int oilChangeDistanceIndex;
            int oilChangeUnitOfDistanceIndex;
            int oilChangeStatusTimeIndex;
            int oilChangeTimeIndex;
            int inspectionStatusDistanceIndex;
            int inspectionUnitOfDistanceIndex;
            int inspectionDistanceIndex;
            int inspectionStatusTimeIndex;
            // Declared outside the inner try so the values assigned there remain usable in the
            // mapping block below.
            boolean hasRow;
            int inspectionTimeIndex;
            Throwable error;
            // All column indexes are resolved by name before the cursor is positioned, so a schema
            // mismatch fails before any row is read. This catch still closes the cursor and
            // releases the query before rethrowing.
            try {
                idIndex = cursor.getColumnIndexOrThrow("_id");
                vinIndex = cursor.getColumnIndexOrThrow("vin");
                nameIndex = cursor.getColumnIndexOrThrow("name");
                connectionTimestampIndex = cursor.getColumnIndexOrThrow("connection_timestamp");
                licencePlateIndex = cursor.getColumnIndexOrThrow("licenceplate");
                modelIndex = cursor.getColumnIndexOrThrow("model");
                odometerValueIndex = cursor.getColumnIndexOrThrow("odometer_value");
                odometerTimestampIndex = cursor.getColumnIndexOrThrow("odometer_timestamp");
                fuelStateValueIndex = cursor.getColumnIndexOrThrow("fuel_state_value");
                fuelStateTimestampIndex = cursor.getColumnIndexOrThrow("fuel_state_timestamp");
                registrationDateIndex = cursor.getColumnIndexOrThrow("registration_date");
                nextCheckTimestampIndex = cursor.getColumnIndexOrThrow("next_check_timestamp");
                nextOilChangeDaysIndex = cursor.getColumnIndexOrThrow("next_oil_change_days");
                maxServiceDaysTimestampIndex = cursor.getColumnIndexOrThrow("max_service_days_timestamp");
                nextOilChangeKilometerIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
                maxServiceKilometerTimestampIndex = cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
                daysSinceServiceIndex = cursor.getColumnIndexOrThrow("days_since_service");
                daysSinceServiceTimestampIndex = cursor.getColumnIndexOrThrow("days_since_service_timestamp");
                // Column names are matched literally, so the trailing underscore here and in the
                // next lookup must stay exactly as the column is named. getColumnIndexOrThrow
                // throws IllegalArgumentException for any name the cursor lacks.
                kilometerSinceServiceIndex = cursor.getColumnIndexOrThrow("kilometer_since_service_");
                kilometerSinceServiceTimestampIndex = cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
                nextOilChangeDaysTimestampIndex = cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
                nextOilChangeKilometerTimestampIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
                averageConsumptionValueIndex = cursor.getColumnIndexOrThrow("average_consumption_value");
                averageConsumptionTimestampIndex = cursor.getColumnIndexOrThrow("average_consumption_timestamp");
                servicePartnerIndex = cursor.getColumnIndexOrThrow("service_partner");
                imageIndex = cursor.getColumnIndexOrThrow("image");
                servicePartnerForOilContactedIndex = cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
                servicePartnerForServiceContactedIndex = cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
                // This string is spelled as the stored column is. Changing it here alone makes the
                // lookup fail for every call.
                summerContactedIndex = cursor.getColumnIndexOrThrow("summer_contaced");
                hideNewTireCardIndex = cursor.getColumnIndexOrThrow("hide_new_tire_card");
                platformIndex = cursor.getColumnIndexOrThrow("platform");
                counterForOilExpiredIndex = cursor.getColumnIndexOrThrow("counter_for_oil_expired");
                counterForServiceExpiredIndex = cursor.getColumnIndexOrThrow("counter_for_service_expired");
                tireTypeIndex = cursor.getColumnIndexOrThrow("tire_type");
                timeSinceLastTimeBasedServiceIndex = cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
                mileageSinceLastMileageBasedServiceIndex = cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
                maxDaysToNextServiceIndex = cursor.getColumnIndexOrThrow("maxDaysToNextService");
                maxMileageToNextServiceIndex = cursor.getColumnIndexOrThrow("maxMileageToNextService");
                distanceSinceLastFuelIndex = cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
                vehicleSmallResolutionIndex = cursor.getColumnIndexOrThrow("vehicle_small_resolution");
                vehicleVoltageIndex = cursor.getColumnIndexOrThrow("vehicleVoltage");
                automaticServiceLeadInspectionIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
                automaticServiceLeadOilIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
                vehicleServicesCardShownIndex = cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
                vehicleServicesActivatedIndex = cursor.getColumnIndexOrThrow("vehicleServicesActivated");
                partnerBtDeviceIndex = cursor.getColumnIndexOrThrow("partner_bt_device");
                serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
                contractWarrantyIndex = cursor.getColumnIndexOrThrow("contractWarranty");
                contractMaintenanceIndex = cursor.getColumnIndexOrThrow("contractMaintenance");
                cruisingRangeKilometerIndex = cursor.getColumnIndexOrThrow("cruising_range_kilometer");
                adBlueRangeKilometerIndex = cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
                adBlueWarnOneIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_one");
                adBlueWarnTwoIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_two");
                oilChangeStatusDistanceIndex = cursor.getColumnIndexOrThrow("Oil_change_status_distance");
                oilChangeDistanceIndex = cursor.getColumnIndexOrThrow("Oil_change_distance");
                oilChangeUnitOfDistanceIndex = cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
                oilChangeStatusTimeIndex = cursor.getColumnIndexOrThrow("Oil_change_status_time");
                oilChangeTimeIndex = cursor.getColumnIndexOrThrow("Oil_change_time");
                inspectionStatusDistanceIndex = cursor.getColumnIndexOrThrow("Inspection_status_distance");
                inspectionUnitOfDistanceIndex = cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
                inspectionDistanceIndex = cursor.getColumnIndexOrThrow("Inspection_distance");
                inspectionStatusTimeIndex = cursor.getColumnIndexOrThrow("Inspection_status_time");
                inspectionTimeIndex = cursor.getColumnIndexOrThrow("Inspection_time");
                // Only the first row is read, and any further rows the query returns are ignored.
                // An empty result yields false and leads to a null return.
                hasRow = cursor.moveToFirst();
            } catch (Throwable thrown) {
                error = thrown;
                // The cursor is closed before the query is released on every exit path, in the
                // same order as the success path below.
                cursor.close();
                query.release();
                throw error;
            }
            Vehicle vehicle;
            if (hasRow) {
                try {
                    vehicle = new Vehicle();
                    vehicle.setId(cursor.getLong(idIndex));
                    vehicle.setVin(cursor.getString(vinIndex));
                    vehicle.setName(cursor.getString(nameIndex));
                    vehicle.setConnectionTimestamp(cursor.getLong(connectionTimestampIndex));
                    vehicle.setLicencePlate(cursor.getString(licencePlateIndex));
                    vehicle.setModel(cursor.getString(modelIndex));
                    vehicle.setOdometerValue(cursor.getDouble(odometerValueIndex));
                    vehicle.setOdometerTimestamp(cursor.getLong(odometerTimestampIndex));
                    vehicle.setFuelStateValue(cursor.getDouble(fuelStateValueIndex));
                    vehicle.setFuelStateTimestamp(cursor.getLong(fuelStateTimestampIndex));
                    vehicle.setRegistrationDate(cursor.getLong(registrationDateIndex));
                    vehicle.setNextCheckTimestamp(cursor.getLong(nextCheckTimestampIndex));
                    vehicle.setNextOilChangeDays(cursor.getDouble(nextOilChangeDaysIndex));
                    vehicle.setMaxServiceDaysTimestamp(cursor.getLong(maxServiceDaysTimestampIndex));
                    vehicle.setNextOilChangeKilometer(cursor.getDouble(nextOilChangeKilometerIndex));
                    vehicle.setMaxServiceKilometerTimestamp(cursor.getLong(maxServiceKilometerTimestampIndex));
                    vehicle.setDaysSinceService(cursor.getDouble(daysSinceServiceIndex));
                    vehicle.setDaysSinceServiceTimestamp(cursor.getLong(daysSinceServiceTimestampIndex));
                    vehicle.setKilometerSinceService(cursor.getDouble(kilometerSinceServiceIndex));
                    vehicle.setKilometerSinceServiceTimestamp(cursor.getLong(kilometerSinceServiceTimestampIndex));
                    vehicle.setNextOilChangeDaysTimestamp(cursor.getLong(nextOilChangeDaysTimestampIndex));
                    vehicle.setNextOilChangeKilometerTimestamp(cursor.getLong(nextOilChangeKilometerTimestampIndex));
                    vehicle.setAverageConsumptionValue(cursor.getDouble(averageConsumptionValueIndex));
                    vehicle.setAverageConsumptionTimestamp(cursor.getLong(averageConsumptionTimestampIndex));
                    vehicle.setServicePartner(cursor.getString(servicePartnerIndex));
                    // The image column is read as a raw byte array.
                    vehicle.setImage(cursor.getBlob(imageIndex));
                    // Flags are stored as integers and turned into booleans through
                    // BooleanConverter. Platform, tire type and the two contracts likewise go
                    // through their own converters instead of being read directly.
                    vehicle.setServicePartnerForOilContacted(BooleanConverter.toBoolean(cursor.getInt(servicePartnerForOilContactedIndex)));
                    vehicle.setServicePartnerForServiceContacted(BooleanConverter.toBoolean(cursor.getInt(servicePartnerForServiceContactedIndex)));
                    vehicle.setSummerContacted(BooleanConverter.toBoolean(cursor.getInt(summerContactedIndex)));
                    vehicle.setHideNewTireCard(BooleanConverter.toBoolean(cursor.getInt(hideNewTireCardIndex)));
                    vehicle.setPlatform(VehicleTypeConverter.toPlatform(cursor.getInt(platformIndex)));
                    vehicle.setCounterForOilExpired(cursor.getInt(counterForOilExpiredIndex));
                    vehicle.setCounterForServiceExpired(cursor.getInt(counterForServiceExpiredIndex));
                    vehicle.setTireType(VehicleTypeConverter.toTireType(cursor.getString(tireTypeIndex)));
                    vehicle.setTimeSinceLastTimeBasedService(cursor.getDouble(timeSinceLastTimeBasedServiceIndex));
                    vehicle.setMileageSinceLastMileageBasedService(cursor.getDouble(mileageSinceLastMileageBasedServiceIndex));
                    vehicle.setMaxDaysToNextService(cursor.getDouble(maxDaysToNextServiceIndex));
                    vehicle.setMaxMileageToNextService(cursor.getDouble(maxMileageToNextServiceIndex));
                    vehicle.setDistanceSinceLastFuel(cursor.getDouble(distanceSinceLastFuelIndex));
                    vehicle.setVehicleSmallResolution(cursor.getInt(vehicleSmallResolutionIndex));
                    vehicle.setVehicleVoltage(cursor.getDouble(vehicleVoltageIndex));
                    vehicle.setAutomaticServiceLeadInspection(BooleanConverter.toBoolean(cursor.getInt(automaticServiceLeadInspectionIndex)));
                    vehicle.setAutomaticServiceLeadOil(BooleanConverter.toBoolean(cursor.getInt(automaticServiceLeadOilIndex)));
                    vehicle.setVehicleServicesCardShown(BooleanConverter.toBoolean(cursor.getInt(vehicleServicesCardShownIndex)));
                    vehicle.setVehicleServicesActivated(BooleanConverter.toBoolean(cursor.getInt(vehicleServicesActivatedIndex)));
                    vehicle.setPartnerBtDevice(cursor.getString(partnerBtDeviceIndex));
                    vehicle.setServerId(cursor.getLong(serverIdIndex));
                    vehicle.setContractWarranty(ContractConverter.toWarranty(cursor.getLong(contractWarrantyIndex)));
                    vehicle.setContractMaintenance(ContractConverter.toMaintenance(cursor.getLong(contractMaintenanceIndex)));
                    vehicle.setCruisingRangeKilometer(cursor.getDouble(cruisingRangeKilometerIndex));
                    vehicle.setAdBlueRangeKilometer(cursor.getDouble(adBlueRangeKilometerIndex));
                    vehicle.setAdBlueWarnOne(BooleanConverter.toBoolean(cursor.getInt(adBlueWarnOneIndex)));
                    vehicle.setAdBlueWarnTwo(BooleanConverter.toBoolean(cursor.getInt(adBlueWarnTwoIndex)));
                    vehicle.setOilChangeStatusDistance(cursor.getInt(oilChangeStatusDistanceIndex));
                    vehicle.setOilChangeDistance(cursor.getInt(oilChangeDistanceIndex));
                    vehicle.setOilChangeUnitOfDistance(cursor.getInt(oilChangeUnitOfDistanceIndex));
                    vehicle.setOilChangeStatusTime(cursor.getInt(oilChangeStatusTimeIndex));
                    vehicle.setOilChangeTime(cursor.getInt(oilChangeTimeIndex));
                    vehicle.setInspectionStatusDistance(cursor.getInt(inspectionStatusDistanceIndex));
                    vehicle.setInspectionUnitOfDistance(cursor.getInt(inspectionUnitOfDistanceIndex));
                    vehicle.setInspectionDistance(cursor.getInt(inspectionDistanceIndex));
                    vehicle.setInspectionStatusTime(cursor.getInt(inspectionStatusTimeIndex));
                    vehicle.setInspectionTime(cursor.getInt(inspectionTimeIndex));
                } catch (Throwable thrown) {
                    error = thrown;
                    // A failure in any getter or converter also closes the cursor and releases the
                    // query, then propagates unchanged.
                    cursor.close();
                    query.release();
                    throw error;
                }
            } else {
                // A missing row is not an error: callers get null and must check for it.
                vehicle = null;
            }
            // Reached only after a successful mapping or an empty result. Every other path has
            // already closed and released in one of the catch blocks above.
            cursor.close();
            query.release();
            return vehicle;
        } catch (Throwable thrown) {
            // rethrows checked exceptions without declaring them
            throw rethrow(thrown);
        }
    }

}
