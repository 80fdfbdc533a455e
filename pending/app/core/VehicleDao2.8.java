package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class VehicleDao2 extends VehicleDao {

    private final AppDatabase database;

    // Loads all vehicles except the given one, ordered by id.
    @Override
    List<Vehicle> getVehiclesLike(Vehicle glyphs) {
        // The single placeholder is bound at index 1 below, because SQLite bind indexes start at
        // 1, not 0.
        SqlQuery query = SqlQuery.create("SELECT * FROM vehicle WHERE _id <> ? ORDER BY _id", 1);
        // Only the given vehicle's row is excluded, matched by the id that
        // DashboardIndicators.idOf returns for it. Ordering by _id keeps the result order stable
        // between calls.
        query.bindLong(1, DashboardIndicators.idOf(glyphs));
        Cursor cursor = database.query(query);
        try {
            // Every column index is resolved once, before any row is read, so a missing or renamed
            // column throws IllegalArgumentException at once rather than partway through the list.
            // When tracing which column feeds which setter, follow the quoted column name through
            // its variable to the setter below; the variable names do not describe the column they
            // hold.
            int idCol = cursor.getColumnIndexOrThrow("_id");
            int vinCol = cursor.getColumnIndexOrThrow("vin");
            int nameCol = cursor.getColumnIndexOrThrow("name");
            int modelCol = cursor.getColumnIndexOrThrow("connection_timestamp");
            int codeCol = cursor.getColumnIndexOrThrow("licenceplate");
            int labelCol = cursor.getColumnIndexOrThrow("model");
            int rangeCol = cursor.getColumnIndexOrThrow("odometer_value");
            int remainingCol = cursor.getColumnIndexOrThrow("odometer_timestamp");
            int fuelRateCol = cursor.getColumnIndexOrThrow("fuel_state_value");
            int lastUpdateCol = cursor.getColumnIndexOrThrow("fuel_state_timestamp");
            int distanceCol = cursor.getColumnIndexOrThrow("registration_date");
            int serviceDueCol = cursor.getColumnIndexOrThrow("next_check_timestamp");
            int altitudeCol = cursor.getColumnIndexOrThrow("next_oil_change_days");
            int startTimeCol = cursor.getColumnIndexOrThrow("max_service_days_timestamp");
            int latitudeCol = cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
            int endTimeCol = cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
            int temperatureCol = cursor.getColumnIndexOrThrow("days_since_service");
            int expiryCol = cursor.getColumnIndexOrThrow("days_since_service_timestamp");
            int speedCol = cursor.getColumnIndexOrThrow("kilometer_since_service_");
            int updatedAtCol = cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
            int lastSyncCol = cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
            int distanceKmCol = cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
            int dueDateCol = cursor.getColumnIndexOrThrow("average_consumption_value");
            int categoryCol = cursor.getColumnIndexOrThrow("average_consumption_timestamp");
            int imageCol = cursor.getColumnIndexOrThrow("service_partner");
            int connectedCol = cursor.getColumnIndexOrThrow("image");
            int lockedCol = cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
            int activeCol = cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
            int favoriteCol = cursor.getColumnIndexOrThrow("summer_contaced");
            int typeCol = cursor.getColumnIndexOrThrow("hide_new_tire_card");
            int indexCol = cursor.getColumnIndexOrThrow("platform");
            int countCol = cursor.getColumnIndexOrThrow("counter_for_oil_expired");
            int specsCol = cursor.getColumnIndexOrThrow("counter_for_service_expired");
            int startChargeCol = cursor.getColumnIndexOrThrow("tire_type");
            int startOdometerCol = cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
            int endChargeCol = cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
            int endOdometerCol = cursor.getColumnIndexOrThrow("maxDaysToNextService");
            int batteryPercentCol = cursor.getColumnIndexOrThrow("maxMileageToNextService");
            int tenthsCol = cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
            int tankLevelCol = cursor.getColumnIndexOrThrow("vehicle_small_resolution");
            int runningCol = cursor.getColumnIndexOrThrow("vehicleVoltage");
            int parkedCol = cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
            int pluggedCol = cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
            int visibleCol = cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
            int vinFkCol = cursor.getColumnIndexOrThrow("vehicleServicesActivated");
            int serverIdCol = cursor.getColumnIndexOrThrow("partner_bt_device");
            int ownerFkCol = cursor.getColumnIndexOrThrow("server_id");
            int kindFkCol = cursor.getColumnIndexOrThrow("contractWarranty");
            int headingCol = cursor.getColumnIndexOrThrow("contractMaintenance");
            int pressureCol = cursor.getColumnIndexOrThrow("cruising_range_kilometer");
            int warningCol = cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
            int alarmCol = cursor.getColumnIndexOrThrow("ad_blue_warn_one");
            int latSignCol = cursor.getColumnIndexOrThrow("ad_blue_warn_two");
            int latRawCol = cursor.getColumnIndexOrThrow("Oil_change_status_distance");
            int lonModeCol = cursor.getColumnIndexOrThrow("Oil_change_distance");
            int altSignCol = cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
            int altRawCol = cursor.getColumnIndexOrThrow("Oil_change_status_time");
            int distSignCol = cursor.getColumnIndexOrThrow("Oil_change_time");
            int distModeCol = cursor.getColumnIndexOrThrow("Inspection_status_distance");
            int distRawCol = cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
            int rangeSignCol = cursor.getColumnIndexOrThrow("Inspection_distance");
            int rangeRawCol = cursor.getColumnIndexOrThrow("Inspection_status_time");
            int serverIdColAlt = cursor.getColumnIndexOrThrow("Inspection_time");
            // The list is sized to the row count up front. When the given vehicle is the only row,
            // or the table is empty, this returns an empty list rather than null.
            List<Vehicle> result = new ArrayList<>(cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext both advances and ends the
            // loop when it returns false.
            while (cursor.moveToNext()) {
                Vehicle v = new Vehicle();
                v.setId(cursor.getLong(idCol));
                v.setName(cursor.getString(vinCol));
                v.setModel(cursor.getString(nameCol));
                v.setOdometer(cursor.getLong(modelCol));
                v.setPlate(cursor.getString(codeCol));
                v.setCode(cursor.getString(labelCol));
                v.setRange(cursor.getDouble(rangeCol));
                v.setRemaining(cursor.getLong(remainingCol));
                v.setFuelRate(cursor.getDouble(fuelRateCol));
                v.setLastUpdate(cursor.getLong(lastUpdateCol));
                v.setDistance(cursor.getLong(distanceCol));
                v.setServiceDue(cursor.getLong(serviceDueCol));
                v.setAltitude(cursor.getDouble(altitudeCol));
                v.setStartTime(cursor.getLong(startTimeCol));
                v.setLatitude(cursor.getDouble(latitudeCol));
                v.setEndTime(cursor.getLong(endTimeCol));
                v.setTemperature(cursor.getDouble(temperatureCol));
                v.setExpiry(cursor.getLong(expiryCol));
                v.setSpeed(cursor.getDouble(speedCol));
                v.setUpdatedAt(cursor.getLong(updatedAtCol));
                v.setLastSync(cursor.getLong(lastSyncCol));
                v.setDistanceKm(cursor.getLong(distanceKmCol));
                v.setDueDate(cursor.getDouble(dueDateCol));
                v.setLabel(cursor.getLong(categoryCol));
                v.setServicePartner(cursor.getString(imageCol));
                // The image column is read whole as a byte array.
                v.setImageData(cursor.getBlob(connectedCol));
                // SQLite has no boolean type, so these flags are stored as integers and turned
                // back into booleans by BooleanConverter.
                v.setConnected(BooleanConverter.toBoolean(cursor.getInt(lockedCol)));
                v.setLocked(BooleanConverter.toBoolean(cursor.getInt(activeCol)));
                v.setActive(BooleanConverter.toBoolean(cursor.getInt(favoriteCol)));
                v.setFavorite(BooleanConverter.toBoolean(cursor.getInt(typeCol)));
                // The platform is stored as an integer and mapped back through
                // EnumConverter.fromInt. The tire_type value further down is stored as text and
                // goes through fromString instead.
                v.setPlatform(EnumConverter.fromInt(cursor.getInt(indexCol)));
                v.setIndex(cursor.getInt(countCol));
                v.setCount(cursor.getInt(specsCol));
                v.setSpecs(EnumConverter.fromString(cursor.getString(startChargeCol)));
                v.setStartCharge(cursor.getDouble(startOdometerCol));
                v.setStartOdometer(cursor.getDouble(endChargeCol));
                v.setEndCharge(cursor.getDouble(endOdometerCol));
                v.setEndOdometer(cursor.getDouble(batteryPercentCol));
                v.setBatteryPercent(cursor.getDouble(tenthsCol));
                v.setTenths(cursor.getInt(tankLevelCol));
                v.setTankLevel(cursor.getDouble(runningCol));
                v.setRunning(BooleanConverter.toBoolean(cursor.getInt(parkedCol)));
                v.setParked(BooleanConverter.toBoolean(cursor.getInt(pluggedCol)));
                v.setPlugged(BooleanConverter.toBoolean(cursor.getInt(visibleCol)));
                v.setVisible(BooleanConverter.toBoolean(cursor.getInt(vinFkCol)));
                v.setVin(cursor.getString(serverIdCol));
                v.setServerId(cursor.getLong(ownerFkCol));
                // contractWarranty and contractMaintenance hold long keys, not objects. They are
                // turned into objects through DashboardIndicators lookups, one per row.
                v.setOwner(DashboardIndicators.findIndicator(cursor.getLong(kindFkCol)));
                v.setKind(DashboardIndicators.findSummary(cursor.getLong(headingCol)));
                v.setHeading(cursor.getDouble(pressureCol));
                v.setPressure(cursor.getDouble(warningCol));
                v.setWarning(BooleanConverter.toBoolean(cursor.getInt(alarmCol)));
                v.setAlarm(BooleanConverter.toBoolean(cursor.getInt(latSignCol)));
                v.setLatSign(cursor.getInt(latRawCol));
                v.setLatRaw(cursor.getInt(lonModeCol));
                v.setLonMode(cursor.getInt(altSignCol));
                v.setAltSign(cursor.getInt(altRawCol));
                v.setAltRaw(cursor.getInt(distSignCol));
                v.setDistSign(cursor.getInt(distModeCol));
                v.setDistMode(cursor.getInt(distRawCol));
                v.setDistRaw(cursor.getInt(rangeSignCol));
                v.setRangeSign(cursor.getInt(rangeRawCol));
                v.setRangeRaw(cursor.getInt(serverIdColAlt));
                result.add(v);
            }
            // The list follows ascending _id order and holds one new Vehicle per row.
            return result;
        } finally {
            // The cursor is closed and the query released on every exit path, including when a
            // column lookup or a converter throws, so neither is left open.
            cursor.close();
            query.release();
        }
    }
}
