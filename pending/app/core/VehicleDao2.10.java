package app.core;

import android.database.Cursor;
import java.util.List;

/**
 * Data-access implementation for the vehicle table. Each method opens its own query or transaction
 * on the shared database and always closes or ends it before returning, even when it throws.
 */
public class VehicleDao2 extends VehicleDao {

    private final AppDatabase database;
    private final EcuInsertionAdapter insertAdapter;
    private final EcuDeletionAdapter deleteEcuAdapter;
    private final SharedSqlStatement preparedStatement;

    @Override
    Vehicle getVehicleByQuery(StoredEntry contractMaintenance) {
        final QueryStatement statement =
                QueryStatement.acquire("SELECT * FROM vehicle WHERE contractMaintenance = ?", 1);
        // SQLite bind indices start at 1, so this fills the single "?" placeholder in the query.
        statement.bindLong(1, VehicleConverter.idOf(contractMaintenance));

        Cursor cursor = database.query(statement);
        try {
            // All column indices are resolved before the cursor is moved. A renamed or dropped
            // column therefore throws IllegalArgumentException even when the query matches no
            // rows. Each index below must stay paired with the name it was looked up by.
            final int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_id");
            final int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("vin");
            final int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
            final int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("connection_timestamp");
            final int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("licenceplate");
            final int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("model");
            final int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("odometer_value");
            final int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("odometer_timestamp");
            final int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("fuel_state_value");
            final int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("fuel_state_timestamp");
            final int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("registration_date");
            final int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("next_check_timestamp");
            final int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("next_oil_change_days");
            final int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("max_service_days_timestamp");
            final int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
            final int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
            final int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("days_since_service");
            final int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("days_since_service_timestamp");
            final int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("kilometer_since_service_");
            final int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
            final int columnIndexOrThrow21 = cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
            final int columnIndexOrThrow22 = cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
            final int columnIndexOrThrow23 = cursor.getColumnIndexOrThrow("average_consumption_value");
            final int columnIndexOrThrow24 = cursor.getColumnIndexOrThrow("average_consumption_timestamp");
            final int columnIndexOrThrow25 = cursor.getColumnIndexOrThrow("service_partner");
            final int columnIndexOrThrow26 = cursor.getColumnIndexOrThrow("image");
            final int columnIndexOrThrow27 = cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
            final int columnIndexOrThrow28 = cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
            final int columnIndexOrThrow29 = cursor.getColumnIndexOrThrow("summer_contaced");
            final int columnIndexOrThrow30 = cursor.getColumnIndexOrThrow("hide_new_tire_card");
            final int columnIndexOrThrow31 = cursor.getColumnIndexOrThrow("platform");
            final int columnIndexOrThrow32 = cursor.getColumnIndexOrThrow("counter_for_oil_expired");
            final int columnIndexOrThrow33 = cursor.getColumnIndexOrThrow("counter_for_service_expired");
            final int columnIndexOrThrow34 = cursor.getColumnIndexOrThrow("tire_type");
            final int columnIndexOrThrow35 = cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
            final int columnIndexOrThrow36 = cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
            final int columnIndexOrThrow37 = cursor.getColumnIndexOrThrow("maxDaysToNextService");
            final int columnIndexOrThrow38 = cursor.getColumnIndexOrThrow("maxMileageToNextService");
            final int columnIndexOrThrow39 = cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
            final int columnIndexOrThrow40 = cursor.getColumnIndexOrThrow("vehicle_small_resolution");
            final int columnIndexOrThrow41 = cursor.getColumnIndexOrThrow("vehicleVoltage");
            final int columnIndexOrThrow42 = cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
            final int columnIndexOrThrow43 = cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
            final int columnIndexOrThrow44 = cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
            final int columnIndexOrThrow45 = cursor.getColumnIndexOrThrow("vehicleServicesActivated");
            final int columnIndexOrThrow46 = cursor.getColumnIndexOrThrow("partner_bt_device");
            final int columnIndexOrThrow47 = cursor.getColumnIndexOrThrow("server_id");
            final int columnIndexOrThrow48 = cursor.getColumnIndexOrThrow("contractWarranty");
            final int columnIndexOrThrow49 = cursor.getColumnIndexOrThrow("contractMaintenance");
            final int columnIndexOrThrow50 = cursor.getColumnIndexOrThrow("cruising_range_kilometer");
            final int columnIndexOrThrow51 = cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
            final int columnIndexOrThrow52 = cursor.getColumnIndexOrThrow("ad_blue_warn_one");
            final int columnIndexOrThrow53 = cursor.getColumnIndexOrThrow("ad_blue_warn_two");
            final int columnIndexOrThrow54 = cursor.getColumnIndexOrThrow("Oil_change_status_distance");
            final int columnIndexOrThrow55 = cursor.getColumnIndexOrThrow("Oil_change_distance");
            final int columnIndexOrThrow56 = cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
            final int columnIndexOrThrow57 = cursor.getColumnIndexOrThrow("Oil_change_status_time");
            final int columnIndexOrThrow58 = cursor.getColumnIndexOrThrow("Oil_change_time");
            final int columnIndexOrThrow59 = cursor.getColumnIndexOrThrow("Inspection_status_distance");
            final int columnIndexOrThrow60 = cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
            final int columnIndexOrThrow61 = cursor.getColumnIndexOrThrow("Inspection_distance");
            final int columnIndexOrThrow62 = cursor.getColumnIndexOrThrow("Inspection_status_time");
            final int columnIndexOrThrow63 = cursor.getColumnIndexOrThrow("Inspection_time");

            final Vehicle vehicle;
            // moveToFirst returns false on an empty result, which is the only case that yields
            // null.
            if (cursor.moveToFirst()) {
                vehicle = new Vehicle();
                vehicle.setId(cursor.getLong(columnIndexOrThrow));
                vehicle.setVin(cursor.getString(columnIndexOrThrow2));
                vehicle.setName(cursor.getString(columnIndexOrThrow3));
                vehicle.setOdometer(cursor.getLong(columnIndexOrThrow4));
                vehicle.setPlate(cursor.getString(columnIndexOrThrow5));
                vehicle.setModel(cursor.getString(columnIndexOrThrow6));
                vehicle.setRange(cursor.getDouble(columnIndexOrThrow7));
                vehicle.setRemaining(cursor.getLong(columnIndexOrThrow8));
                vehicle.setFuelRate(cursor.getDouble(columnIndexOrThrow9));
                vehicle.setLastUpdate(cursor.getLong(columnIndexOrThrow10));
                vehicle.setDistance(cursor.getLong(columnIndexOrThrow11));
                vehicle.setServiceDue(cursor.getLong(columnIndexOrThrow12));
                vehicle.setAltitude(cursor.getDouble(columnIndexOrThrow13));
                vehicle.setStartTime(cursor.getLong(columnIndexOrThrow14));
                vehicle.setLatitude(cursor.getDouble(columnIndexOrThrow15));
                vehicle.setEndTime(cursor.getLong(columnIndexOrThrow16));
                vehicle.setTemperature(cursor.getDouble(columnIndexOrThrow17));
                vehicle.setExpiry(cursor.getLong(columnIndexOrThrow18));
                vehicle.setSpeed(cursor.getDouble(columnIndexOrThrow19));
                vehicle.setUpdatedAt(cursor.getLong(columnIndexOrThrow20));
                vehicle.setEndDate(cursor.getLong(columnIndexOrThrow21));
                vehicle.setLastSync(cursor.getLong(columnIndexOrThrow22));
                vehicle.setDistanceKm(cursor.getDouble(columnIndexOrThrow23));
                vehicle.setDueDate(cursor.getLong(columnIndexOrThrow24));
                vehicle.setLabel(cursor.getString(columnIndexOrThrow25));
                // The blob is stored as returned by the cursor, so a NULL image column gives a
                // null array.
                vehicle.setImageData(cursor.getBlob(columnIndexOrThrow26));
                // Flag columns are stored as integers and turned into booleans through
                // Converters.toBoolean. The same pattern recurs for every boolean field below.
                vehicle.setConnected(Converters.toBoolean(cursor.getInt(columnIndexOrThrow27)));
                vehicle.setLocked(Converters.toBoolean(cursor.getInt(columnIndexOrThrow28)));
                vehicle.setActive(Converters.toBoolean(cursor.getInt(columnIndexOrThrow29)));
                vehicle.setFavorite(Converters.toBoolean(cursor.getInt(columnIndexOrThrow30)));
                vehicle.setPlatform(TripTypeConverter.toTripType(cursor.getInt(columnIndexOrThrow31)));
                vehicle.setIndex(cursor.getInt(columnIndexOrThrow32));
                vehicle.setCount(cursor.getInt(columnIndexOrThrow33));
                vehicle.setTireType(TripTypeConverter.fromString(cursor.getString(columnIndexOrThrow34)));
                vehicle.setStartCharge(cursor.getDouble(columnIndexOrThrow35));
                vehicle.setStartOdometer(cursor.getDouble(columnIndexOrThrow36));
                vehicle.setEndCharge(cursor.getDouble(columnIndexOrThrow37));
                vehicle.setEndOdometer(cursor.getDouble(columnIndexOrThrow38));
                vehicle.setBatteryPercent(cursor.getDouble(columnIndexOrThrow39));
                vehicle.setTenths(cursor.getInt(columnIndexOrThrow40));
                vehicle.setTankLevel(cursor.getDouble(columnIndexOrThrow41));
                vehicle.setRunning(Converters.toBoolean(cursor.getInt(columnIndexOrThrow42)));
                vehicle.setParked(Converters.toBoolean(cursor.getInt(columnIndexOrThrow43)));
                vehicle.setPlugged(Converters.toBoolean(cursor.getInt(columnIndexOrThrow44)));
                vehicle.setVisible(Converters.toBoolean(cursor.getInt(columnIndexOrThrow45)));
                vehicle.setPartnerBtDevice(cursor.getString(columnIndexOrThrow46));
                vehicle.setServerId(cursor.getLong(columnIndexOrThrow47));
                // The two contract columns hold long ids that are mapped back to objects here. The
                // contractMaintenance value read back is the same id that was bound in the WHERE
                // clause.
                vehicle.setContractWarranty(VehicleConverter.findIndicator(cursor.getLong(columnIndexOrThrow48)));
                vehicle.setContractMaintenance(VehicleConverter.findSummary(cursor.getLong(columnIndexOrThrow49)));
                vehicle.setHeading(cursor.getDouble(columnIndexOrThrow50));
                vehicle.setPressure(cursor.getDouble(columnIndexOrThrow51));
                vehicle.setWarning(Converters.toBoolean(cursor.getInt(columnIndexOrThrow52)));
                vehicle.setAlarm(Converters.toBoolean(cursor.getInt(columnIndexOrThrow53)));
                vehicle.setLatSign(cursor.getInt(columnIndexOrThrow54));
                vehicle.setLatRaw(cursor.getInt(columnIndexOrThrow55));
                vehicle.setLonMode(cursor.getInt(columnIndexOrThrow56));
                vehicle.setAltSign(cursor.getInt(columnIndexOrThrow57));
                vehicle.setAltRaw(cursor.getInt(columnIndexOrThrow58));
                vehicle.setDistSign(cursor.getInt(columnIndexOrThrow59));
                vehicle.setDistMode(cursor.getInt(columnIndexOrThrow60));
                vehicle.setDistRaw(cursor.getInt(columnIndexOrThrow61));
                vehicle.setRangeSign(cursor.getInt(columnIndexOrThrow62));
                vehicle.setRangeRaw(cursor.getInt(columnIndexOrThrow63));
            } else {
                vehicle = null;
            }
            return vehicle;
        } finally {
            // The cursor is closed before the statement is released. Both run even when a column
            // lookup or a converter throws, so neither is left open on failure.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public long[] insertAllReturnIds(List<Vehicle> vehicles) {
        long[] ids;
        database.beginTransaction();
        try {
            ids = insertAdapter.insertAndReturnIds(vehicles);
            // This must stay the last statement in the try block. Anything placed after it that
            // throws would still let the transaction commit.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ids;
    }

    /**
     * Runs the delete adapter's handle for one vehicle inside its own transaction. It returns the
     * row count that handle reports, which is 0 when nothing matched. On an exception the
     * transaction is rolled back and nothing is returned.
     */
    int updateVehicle2(Vehicle vehicle) {
        // The count starts at 0 and is added to, so more handle calls could be summed into the
        // same total inside this one transaction.
        int rowCount = 0;
        database.beginTransaction();
        try {
            rowCount += deleteEcuAdapter.handle(vehicle);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowCount;
    }
}
