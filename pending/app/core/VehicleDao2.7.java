package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads vehicle rows through hand-written SQL on the shared AppDatabase and maps each row into a
 * Vehicle, column by column.
 */
public class VehicleDao2 extends VehicleDao {
    private final AppDatabase database;

    /**
     * Returns 0 when no vehicle has the given _id, so a missing vehicle and a stored server_id of
     * 0 look the same to callers.
     */
    @Override
    long getServerId(long vehicleId) {
        // The 1 passed here is the number of ? placeholders in the SQL and must change with them.
        SqlQuery query = SqlQuery.create("SELECT server_id FROM vehicle WHERE _id = ?", 1);
        query.bindLong(1, vehicleId);
        Cursor cursor = database.query(query);
        try {
            // moveToFirst() is false on an empty result, which gives the 0 fallback; since _id
            // picks at most one row, only the first row is read.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            // The cursor is closed before the query is released, and both happen on the early
            // return and on any exception alike.
            cursor.close();
            query.release();
        }
    }

    // Vehicles whose service card is not shown yet, last connected before the given time,
    // with a service or oil change falling due between windowStart and windowEnd.
    @Override
    List<Vehicle> getVehiclesDueForServiceCard(long connectedBefore, long windowStart, long windowEnd) {
        // Any failure in the block, including a missing column or a throwing setter, reaches the
        // catch only after the inner finally has closed the cursor and released the query.
        try {
            // Both BETWEEN tests include their ends, and connection_timestamp must be strictly
            // older than connectedBefore. If windowStart is later than windowEnd, neither BETWEEN
            // can match, so the result is empty.
            SqlQuery query = SqlQuery.create("SELECT * FROM vehicle WHERE vehicleServicesCardShown = 0 AND connection_timestamp < ? AND ( (max_service_days_timestamp BETWEEN ? AND ?) OR (next_oil_change_days_timestamp BETWEEN ? AND ?) )",
                    5);
            query.bindLong(1, connectedBefore);
            query.bindLong(2, windowStart);
            query.bindLong(3, windowEnd);
            // The window is bound a second time because each BETWEEN has its own placeholders.
            // With windowStart 1000 and windowEnd 2000, the binds are 1000, 2000, 1000, 2000, in
            // that order, at positions 2 to 5.
            query.bindLong(4, windowStart);
            query.bindLong(5, windowEnd);
            Cursor cursor = database.query(query);
            try {
                // Column positions are looked up once before the loop, not per row.
                // getColumnIndexOrThrow fails the whole call if any name is absent from SELECT *,
                // so every string here must match the table's column name character for character,
                // including case and trailing underscores.
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                int vinColumn = cursor.getColumnIndexOrThrow("vin");
                int nameColumn = cursor.getColumnIndexOrThrow("name");
                int connectionTimestampColumn = cursor.getColumnIndexOrThrow("connection_timestamp");
                int licencePlateColumn = cursor.getColumnIndexOrThrow("licenceplate");
                int modelColumn = cursor.getColumnIndexOrThrow("model");
                int odometerValueColumn = cursor.getColumnIndexOrThrow("odometer_value");
                int odometerTimestampColumn = cursor.getColumnIndexOrThrow("odometer_timestamp");
                int fuelStateValueColumn = cursor.getColumnIndexOrThrow("fuel_state_value");
                int fuelStateTimestampColumn = cursor.getColumnIndexOrThrow("fuel_state_timestamp");
                int registrationDateColumn = cursor.getColumnIndexOrThrow("registration_date");
                int nextCheckTimestampColumn = cursor.getColumnIndexOrThrow("next_check_timestamp");
                int nextOilChangeDaysColumn = cursor.getColumnIndexOrThrow("next_oil_change_days");
                int maxServiceDaysTimestampColumn = cursor.getColumnIndexOrThrow("max_service_days_timestamp");
                int nextOilChangeKilometerColumn = cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
                int maxServiceKilometerTimestampColumn = cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
                int daysSinceServiceColumn = cursor.getColumnIndexOrThrow("days_since_service");
                int daysSinceServiceTimestampColumn = cursor.getColumnIndexOrThrow("days_since_service_timestamp");
                int kilometerSinceServiceColumn = cursor.getColumnIndexOrThrow("kilometer_since_service_");
                int kilometerSinceServiceTimestampColumn = cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
                int nextOilChangeDaysTimestampColumn = cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
                int nextOilChangeKilometerTimestampColumn = cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
                int averageConsumptionValueColumn = cursor.getColumnIndexOrThrow("average_consumption_value");
                int averageConsumptionTimestampColumn = cursor.getColumnIndexOrThrow("average_consumption_timestamp");
                int servicePartnerColumn = cursor.getColumnIndexOrThrow("service_partner");
                int imageColumn = cursor.getColumnIndexOrThrow("image");
                int oilContactedColumn = cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
                int serviceContactedColumn = cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
                int summerContactedColumn = cursor.getColumnIndexOrThrow("summer_contaced");
                int hideNewTireCardColumn = cursor.getColumnIndexOrThrow("hide_new_tire_card");
                int platformColumn = cursor.getColumnIndexOrThrow("platform");
                int counterForOilExpiredColumn = cursor.getColumnIndexOrThrow("counter_for_oil_expired");
                int counterForServiceExpiredColumn = cursor.getColumnIndexOrThrow("counter_for_service_expired");
                int tireTypeColumn = cursor.getColumnIndexOrThrow("tire_type");
                // The Java names on these lines differ from the column names they read, for
                // example mileageSinceLastServiceColumn reads mileageSinceLastMileageBasedService,
                // so a rename has to follow the string, not the variable.
                int timeSinceLastServiceColumn = cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
                int mileageSinceLastServiceColumn = cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
                int maxDaysToNextServiceColumn = cursor.getColumnIndexOrThrow("maxDaysToNextService");
                int maxMileageToNextServiceColumn = cursor.getColumnIndexOrThrow("maxMileageToNextService");
                int distanceSinceLastFuelColumn = cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
                int smallResolutionColumn = cursor.getColumnIndexOrThrow("vehicle_small_resolution");
                int voltageColumn = cursor.getColumnIndexOrThrow("vehicleVoltage");
                int leadInspectionColumn = cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
                int leadOilColumn = cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
                int servicesCardShownColumn = cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
                int servicesActivatedColumn = cursor.getColumnIndexOrThrow("vehicleServicesActivated");
                int partnerBtDeviceColumn = cursor.getColumnIndexOrThrow("partner_bt_device");
                int serverIdColumn = cursor.getColumnIndexOrThrow("server_id");
                int contractWarrantyColumn = cursor.getColumnIndexOrThrow("contractWarranty");
                int contractMaintenanceColumn = cursor.getColumnIndexOrThrow("contractMaintenance");
                int cruisingRangeColumn = cursor.getColumnIndexOrThrow("cruising_range_kilometer");
                int adBlueRangeColumn = cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
                int adBlueWarnOneColumn = cursor.getColumnIndexOrThrow("ad_blue_warn_one");
                int adBlueWarnTwoColumn = cursor.getColumnIndexOrThrow("ad_blue_warn_two");
                int oilStatusDistanceColumn = cursor.getColumnIndexOrThrow("Oil_change_status_distance");
                int oilDistanceColumn = cursor.getColumnIndexOrThrow("Oil_change_distance");
                int oilUnitOfDistanceColumn = cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
                int oilStatusTimeColumn = cursor.getColumnIndexOrThrow("Oil_change_status_time");
                int oilTimeColumn = cursor.getColumnIndexOrThrow("Oil_change_time");
                int inspectionStatusDistanceColumn = cursor.getColumnIndexOrThrow("Inspection_status_distance");
                int inspectionUnitOfDistanceColumn = cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
                int inspectionDistanceColumn = cursor.getColumnIndexOrThrow("Inspection_distance");
                int inspectionStatusTimeColumn = cursor.getColumnIndexOrThrow("Inspection_status_time");
                int inspectionTimeColumn = cursor.getColumnIndexOrThrow("Inspection_time");
                // The list is sized to the row count up front. When no vehicle matches, an empty
                // list is returned, never null.
                List<Vehicle> list = new ArrayList<>(cursor.getCount());
                // A fresh cursor starts before the first row, so moveToNext() visits every row,
                // including the first.
                while (cursor.moveToNext()) {
                    Vehicle vehicle = new Vehicle();
                    vehicle.setId(cursor.getLong(idColumn));
                    vehicle.setVin(cursor.getString(vinColumn));
                    vehicle.setName(cursor.getString(nameColumn));
                    vehicle.setConnectionTimestamp(cursor.getLong(connectionTimestampColumn));
                    vehicle.setLicencePlate(cursor.getString(licencePlateColumn));
                    vehicle.setModel(cursor.getString(modelColumn));
                    vehicle.setOdometerValue(cursor.getDouble(odometerValueColumn));
                    vehicle.setOdometerTimestamp(cursor.getLong(odometerTimestampColumn));
                    vehicle.setFuelStateValue(cursor.getDouble(fuelStateValueColumn));
                    vehicle.setFuelStateTimestamp(cursor.getLong(fuelStateTimestampColumn));
                    vehicle.setRegistrationDate(cursor.getLong(registrationDateColumn));
                    vehicle.setNextCheckTimestamp(cursor.getLong(nextCheckTimestampColumn));
                    vehicle.setNextOilChangeDays(cursor.getDouble(nextOilChangeDaysColumn));
                    vehicle.setMaxServiceDaysTimestamp(cursor.getLong(maxServiceDaysTimestampColumn));
                    vehicle.setNextOilChangeKilometer(cursor.getDouble(nextOilChangeKilometerColumn));
                    vehicle.setMaxServiceKilometerTimestamp(cursor.getLong(maxServiceKilometerTimestampColumn));
                    vehicle.setDaysSinceService(cursor.getDouble(daysSinceServiceColumn));
                    vehicle.setDaysSinceServiceTimestamp(cursor.getLong(daysSinceServiceTimestampColumn));
                    vehicle.setKilometerSinceService(cursor.getDouble(kilometerSinceServiceColumn));
                    vehicle.setKilometerSinceServiceTimestamp(cursor.getLong(kilometerSinceServiceTimestampColumn));
                    vehicle.setNextOilChangeDaysTimestamp(cursor.getLong(nextOilChangeDaysTimestampColumn));
                    vehicle.setNextOilChangeKilometerTimestamp(cursor.getLong(nextOilChangeKilometerTimestampColumn));
                    vehicle.setAverageConsumptionValue(cursor.getDouble(averageConsumptionValueColumn));
                    vehicle.setAverageConsumptionTimestamp(cursor.getLong(averageConsumptionTimestampColumn));
                    vehicle.setServicePartner(cursor.getString(servicePartnerColumn));
                    // The image is copied from the row as raw bytes.
                    vehicle.setImage(cursor.getBlob(imageColumn));
                    // Columns kept as integers in the table are turned into booleans or other
                    // types by the converters. The raw read width, getInt, getLong or getDouble,
                    // has to match what each setter takes.
                    vehicle.setServicePartnerForOilContacted(Converters.toBoolean(cursor.getInt(oilContactedColumn)));
                    vehicle.setServicePartnerForServiceContacted(Converters.toBoolean(cursor.getInt(serviceContactedColumn)));
                    vehicle.setSummerContacted(Converters.toBoolean(cursor.getInt(summerContactedColumn)));
                    vehicle.setHideNewTireCard(Converters.toBoolean(cursor.getInt(hideNewTireCardColumn)));
                    vehicle.setPlatform(TripTypeConverter.toTripType(cursor.getInt(platformColumn)));
                    vehicle.setCounterForOilExpired(cursor.getInt(counterForOilExpiredColumn));
                    vehicle.setCounterForServiceExpired(cursor.getInt(counterForServiceExpiredColumn));
                    // tire_type is read as text and parsed, unlike platform above, which is read
                    // as an integer.
                    vehicle.setTireType(TripTypeConverter.parseTripType(cursor.getString(tireTypeColumn)));
                    vehicle.setTimeSinceLastTimeBasedService(cursor.getDouble(timeSinceLastServiceColumn));
                    vehicle.setMileageSinceLastMileageBasedService(cursor.getDouble(mileageSinceLastServiceColumn));
                    vehicle.setMaxDaysToNextService(cursor.getDouble(maxDaysToNextServiceColumn));
                    vehicle.setMaxMileageToNextService(cursor.getDouble(maxMileageToNextServiceColumn));
                    vehicle.setDistanceSinceLastFuel(cursor.getDouble(distanceSinceLastFuelColumn));
                    vehicle.setSmallResolution(cursor.getInt(smallResolutionColumn));
                    vehicle.setVehicleVoltage(cursor.getDouble(voltageColumn));
                    vehicle.setAutomaticServiceLeadInspection(Converters.toBoolean(cursor.getInt(leadInspectionColumn)));
                    vehicle.setAutomaticServiceLeadOil(Converters.toBoolean(cursor.getInt(leadOilColumn)));
                    vehicle.setVehicleServicesCardShown(Converters.toBoolean(cursor.getInt(servicesCardShownColumn)));
                    vehicle.setVehicleServicesActivated(Converters.toBoolean(cursor.getInt(servicesActivatedColumn)));
                    vehicle.setPartnerBtDevice(cursor.getString(partnerBtDeviceColumn));
                    vehicle.setServerId(cursor.getLong(serverIdColumn));
                    // The warranty and maintenance contract columns are read as longs and mapped
                    // to objects through VehicleConverter.
                    vehicle.setContractWarranty(VehicleConverter.findIndicator(cursor.getLong(contractWarrantyColumn)));
                    vehicle.setContractMaintenance(VehicleConverter.findSummary(cursor.getLong(contractMaintenanceColumn)));
                    vehicle.setCruisingRangeKilometer(cursor.getDouble(cruisingRangeColumn));
                    vehicle.setAdBlueRangeKilometer(cursor.getDouble(adBlueRangeColumn));
                    vehicle.setAdBlueWarnOne(Converters.toBoolean(cursor.getInt(adBlueWarnOneColumn)));
                    vehicle.setAdBlueWarnTwo(Converters.toBoolean(cursor.getInt(adBlueWarnTwoColumn)));
                    vehicle.setOilChangeStatusDistance(cursor.getInt(oilStatusDistanceColumn));
                    vehicle.setOilChangeDistance(cursor.getInt(oilDistanceColumn));
                    vehicle.setOilChangeUnitOfDistance(cursor.getInt(oilUnitOfDistanceColumn));
                    vehicle.setOilChangeStatusTime(cursor.getInt(oilStatusTimeColumn));
                    vehicle.setOilChangeTime(cursor.getInt(oilTimeColumn));
                    vehicle.setInspectionStatusDistance(cursor.getInt(inspectionStatusDistanceColumn));
                    vehicle.setInspectionUnitOfDistance(cursor.getInt(inspectionUnitOfDistanceColumn));
                    vehicle.setInspectionDistance(cursor.getInt(inspectionDistanceColumn));
                    vehicle.setInspectionStatusTime(cursor.getInt(inspectionStatusTimeColumn));
                    vehicle.setInspectionTime(cursor.getInt(inspectionTimeColumn));
                    list.add(vehicle);
                }
                return list;
            } finally {
                cursor.close();
                query.release();
            }
        } catch (Throwable thrown) {
            // The result of rethrow$ is thrown here, so this method never ends normally after a
            // failure.
            throw rethrow$(thrown);
        }
    }
}
