package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

// Reads every vehicle row into Vehicle objects, and runs the shared delete statement inside a transaction.
public class VehicleDao2 extends VehicleDao {
    private final AppDatabase database;
    private final EcuDeletionAdapter deletionAdapter;
    /**
     * This statement is shared across calls. Each use must pair acquire with release on the same
     * instance, as truncate does in its finally block.
     */
    private final SharedSqlStatement deleteAllStatement;
    private final SharedSqlStatement clearStatement;

    @Override
    public List<Vehicle> getVehiclesSorted() {
        // There is no ORDER BY clause, so rows come back in whatever order the database yields
        // them; this query itself imposes no sort on the returned list.
        final String query = "SELECT * FROM vehicle";
        // The acquired query is owned by this call until it is released in the finally block
        // below. It must not be kept past that point.
        final SqlQuery requestQuery = SqlQuery.acquire(query, 0);
        final Cursor requestCursor = database.query(requestQuery);
        try {
            // Every column index is resolved once, before any row is read. getColumnIndexOrThrow
            // throws IllegalArgumentException for a name the result lacks, so a renamed or dropped
            // column fails the whole read before a single Vehicle is built.
            final int requestIdDestination = requestCursor.getColumnIndexOrThrow("_id");
            final int vinDestination = requestCursor.getColumnIndexOrThrow("vin");
            final int nameDestination = requestCursor.getColumnIndexOrThrow("name");
            final int dateDestination = requestCursor.getColumnIndexOrThrow("connection_timestamp");
            final int plateDestination = requestCursor.getColumnIndexOrThrow("licenceplate");
            final int codeDestination = requestCursor.getColumnIndexOrThrow("model");
            final int rangeDestination = requestCursor.getColumnIndexOrThrow("odometer_value");
            final int remainingDestination = requestCursor.getColumnIndexOrThrow("odometer_timestamp");
            final int fuelRateDestination = requestCursor.getColumnIndexOrThrow("fuel_state_value");
            final int lastUpdateDestination = requestCursor.getColumnIndexOrThrow("fuel_state_timestamp");
            final int distanceDestination = requestCursor.getColumnIndexOrThrow("registration_date");
            final int serviceDueDestination = requestCursor.getColumnIndexOrThrow("next_check_timestamp");
            final int altitudeDestination = requestCursor.getColumnIndexOrThrow("next_oil_change_days");
            final int startTimeDestination = requestCursor.getColumnIndexOrThrow("max_service_days_timestamp");
            final int latitudeDestination = requestCursor.getColumnIndexOrThrow("next_oil_change_kilometer");
            final int endTimeDestination = requestCursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
            final int temperatureDestination = requestCursor.getColumnIndexOrThrow("days_since_service");
            final int expiryDestination = requestCursor.getColumnIndexOrThrow("days_since_service_timestamp");
            final int speedDestination = requestCursor.getColumnIndexOrThrow("kilometer_since_service_");
            final int updatedAtDestination = requestCursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
            final int endDateDestination = requestCursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
            final int lastSyncDestination = requestCursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
            final int distanceKmDestination = requestCursor.getColumnIndexOrThrow("average_consumption_value");
            final int dueDateDestination = requestCursor.getColumnIndexOrThrow("average_consumption_timestamp");
            final int labelDestination = requestCursor.getColumnIndexOrThrow("service_partner");
            final int imageDataDestination = requestCursor.getColumnIndexOrThrow("image");
            final int isConnectedDestination = requestCursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
            final int isLockedDestination = requestCursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
            final int isActiveDestination = requestCursor.getColumnIndexOrThrow("summer_contaced");
            final int isFavoriteDestination = requestCursor.getColumnIndexOrThrow("hide_new_tire_card");
            final int kindDestination = requestCursor.getColumnIndexOrThrow("platform");
            final int indexDestination = requestCursor.getColumnIndexOrThrow("counter_for_oil_expired");
            final int countDestination = requestCursor.getColumnIndexOrThrow("counter_for_service_expired");
            final int tkindDestination = requestCursor.getColumnIndexOrThrow("tire_type");
            final int startChargeDestination = requestCursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
            final int startOdometerDestination = requestCursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
            final int endChargeDestination = requestCursor.getColumnIndexOrThrow("maxDaysToNextService");
            final int endOdometerDestination = requestCursor.getColumnIndexOrThrow("maxMileageToNextService");
            final int batteryPercentDestination = requestCursor.getColumnIndexOrThrow("distanceSinceLastFuel");
            final int tenthsDestination = requestCursor.getColumnIndexOrThrow("vehicle_small_resolution");
            final int tankLevelDestination = requestCursor.getColumnIndexOrThrow("vehicleVoltage");
            final int isRunningDestination = requestCursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
            final int isParkedDestination = requestCursor.getColumnIndexOrThrow("automaticServiceLeadOil");
            final int isPluggedDestination = requestCursor.getColumnIndexOrThrow("vehicleServicesCardShown");
            final int isVisibleDestination = requestCursor.getColumnIndexOrThrow("vehicleServicesActivated");
            final int partnerBtDeviceDestination = requestCursor.getColumnIndexOrThrow("partner_bt_device");
            final int serverIdDestination = requestCursor.getColumnIndexOrThrow("server_id");
            final int warrantyDestination = requestCursor.getColumnIndexOrThrow("contractWarranty");
            final int maintenanceDestination = requestCursor.getColumnIndexOrThrow("contractMaintenance");
            final int headingDestination = requestCursor.getColumnIndexOrThrow("cruising_range_kilometer");
            final int pressureDestination = requestCursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
            final int warningDestination = requestCursor.getColumnIndexOrThrow("ad_blue_warn_one");
            final int alarmDestination = requestCursor.getColumnIndexOrThrow("ad_blue_warn_two");
            final int latSignDestination = requestCursor.getColumnIndexOrThrow("Oil_change_status_distance");
            final int latRawDestination = requestCursor.getColumnIndexOrThrow("Oil_change_distance");
            final int lonModeDestination = requestCursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
            final int altSignDestination = requestCursor.getColumnIndexOrThrow("Oil_change_status_time");
            final int altRawDestination = requestCursor.getColumnIndexOrThrow("Oil_change_time");
            final int distSignDestination = requestCursor.getColumnIndexOrThrow("Inspection_status_distance");
            final int distModeDestination = requestCursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
            final int distRawDestination = requestCursor.getColumnIndexOrThrow("Inspection_distance");
            final int rangeSignDestination = requestCursor.getColumnIndexOrThrow("Inspection_status_time");
            final int rangeRawDestination = requestCursor.getColumnIndexOrThrow("Inspection_time");
            // The list is presized to the cursor's row count so adding never regrows it. An empty
            // table yields an empty list, never null.
            final List<Vehicle> result = new ArrayList<Vehicle>(requestCursor.getCount());
            // Rows are read by the indices resolved above, not by name. Each index variable must
            // stay paired with the getter and setter that use it, because nothing here checks that
            // the column type matches the getter.
            while (requestCursor.moveToNext()) {
                final Vehicle item = new Vehicle();
                item.setId(requestCursor.getLong(requestIdDestination));
                item.setName(requestCursor.getString(vinDestination));
                item.setModel(requestCursor.getString(nameDestination));
                item.setOdometer(requestCursor.getLong(dateDestination));
                item.setPlate(requestCursor.getString(plateDestination));
                item.setCode(requestCursor.getString(codeDestination));
                item.setRange(requestCursor.getDouble(rangeDestination));
                item.setRemaining(requestCursor.getLong(remainingDestination));
                item.setFuelRate(requestCursor.getDouble(fuelRateDestination));
                item.setLastUpdate(requestCursor.getLong(lastUpdateDestination));
                item.setDistance(requestCursor.getLong(distanceDestination));
                item.setServiceDue(requestCursor.getLong(serviceDueDestination));
                item.setAltitude(requestCursor.getDouble(altitudeDestination));
                item.setStartTime(requestCursor.getLong(startTimeDestination));
                item.setLatitude(requestCursor.getDouble(latitudeDestination));
                item.setEndTime(requestCursor.getLong(endTimeDestination));
                item.setTemperature(requestCursor.getDouble(temperatureDestination));
                item.setExpiry(requestCursor.getLong(expiryDestination));
                item.setSpeed(requestCursor.getDouble(speedDestination));
                item.setUpdatedAt(requestCursor.getLong(updatedAtDestination));
                item.setEndDate(requestCursor.getLong(endDateDestination));
                item.setLastSync(requestCursor.getLong(lastSyncDestination));
                item.setDistanceKm(requestCursor.getDouble(distanceKmDestination));
                item.setDueDate(requestCursor.getLong(dueDateDestination));
                item.setLabel(requestCursor.getString(labelDestination));
                // The image column is read whole as raw bytes, so every row's blob is loaded into
                // memory with its vehicle.
                item.setImageData(requestCursor.getBlob(imageDataDestination));
                // Flag columns are stored as integers and mapped through BooleanConverter, since
                // Cursor has no boolean getter.
                item.setConnected(BooleanConverter.toBoolean(requestCursor.getInt(isConnectedDestination)));
                item.setLocked(BooleanConverter.toBoolean(requestCursor.getInt(isLockedDestination)));
                item.setActive(BooleanConverter.toBoolean(requestCursor.getInt(isActiveDestination)));
                item.setFavorite(BooleanConverter.toBoolean(requestCursor.getInt(isFavoriteDestination)));
                item.setKind(EnumConverter.fromInt(requestCursor.getInt(kindDestination)));
                item.setIndex(requestCursor.getInt(indexDestination));
                item.setCount(requestCursor.getInt(countDestination));
                item.setKind(EnumConverter.fromString(requestCursor.getString(tkindDestination)));
                item.setStartCharge(requestCursor.getDouble(startChargeDestination));
                item.setStartOdometer(requestCursor.getDouble(startOdometerDestination));
                item.setEndCharge(requestCursor.getDouble(endChargeDestination));
                item.setEndOdometer(requestCursor.getDouble(endOdometerDestination));
                item.setBatteryPercent(requestCursor.getDouble(batteryPercentDestination));
                item.setTenths(requestCursor.getInt(tenthsDestination));
                item.setTankLevel(requestCursor.getDouble(tankLevelDestination));
                item.setRunning(BooleanConverter.toBoolean(requestCursor.getInt(isRunningDestination)));
                item.setParked(BooleanConverter.toBoolean(requestCursor.getInt(isParkedDestination)));
                item.setPlugged(BooleanConverter.toBoolean(requestCursor.getInt(isPluggedDestination)));
                item.setVisible(BooleanConverter.toBoolean(requestCursor.getInt(isVisibleDestination)));
                item.setVin(requestCursor.getString(partnerBtDeviceDestination));
                item.setName(requestCursor.getLong(serverIdDestination));
                // The contract columns hold long keys that SharedTypes turns into objects; the
                // stored key, not the object, is what the table keeps.
                item.setSpecs(SharedTypes.findIndicator(requestCursor.getLong(warrantyDestination)));
                item.setOwner(SharedTypes.findSummary(requestCursor.getLong(maintenanceDestination)));
                item.setHeading(requestCursor.getDouble(headingDestination));
                item.setPressure(requestCursor.getDouble(pressureDestination));
                item.setWarning(BooleanConverter.toBoolean(requestCursor.getInt(warningDestination)));
                item.setAlarm(BooleanConverter.toBoolean(requestCursor.getInt(alarmDestination)));
                item.setLatSign(requestCursor.getInt(latSignDestination));
                item.setLatRaw(requestCursor.getInt(latRawDestination));
                item.setLonMode(requestCursor.getInt(lonModeDestination));
                item.setAltSign(requestCursor.getInt(altSignDestination));
                item.setAltRaw(requestCursor.getInt(altRawDestination));
                item.setDistSign(requestCursor.getInt(distSignDestination));
                item.setDistMode(requestCursor.getInt(distModeDestination));
                item.setDistRaw(requestCursor.getInt(distRawDestination));
                item.setRangeSign(requestCursor.getInt(rangeSignDestination));
                item.setRangeRaw(requestCursor.getInt(rangeRawDestination));
                result.add(item);
            }
            return result;
        } finally {
            // This runs on every exit, including a throw from a column lookup, a getter or a
            // setter. The cursor is closed and the acquired query released exactly once per call,
            // in that order.
            requestCursor.close();
            requestQuery.release();
        }
    }

    @Override
    public void truncate() {
        // The statement is acquired before the transaction opens, so a failure here leaves no
        // transaction to end. The finally block returns it to the shared holder only after the
        // transaction has been closed.
        final TimedStatus statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // setTransactionSuccessful is reached only if this call returns normally. If it
            // throws, endTransaction runs without the success mark, so the transaction is not
            // marked successful.
            statement.getStatus();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(statement);
        }
    }
}
