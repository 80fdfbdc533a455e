package app.core;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of the vehicle table and builds one Vehicle per row, reading each field from the
 * column index resolved before the row loop.
 */
public class VehicleDaoImpl extends VehicleDao {

    /**
     * These names must match the vehicle table's columns character for character. The query
     * selects every column, and each name is resolved against that result.
     */
    private static final String COL_ID = "_id";
    private static final String COL_VIN = "vin";
    private static final String COL_NAME = "name";
    private static final String COL_CONNECTION_TIMESTAMP = "connection_timestamp";
    private static final String COL_LICENCEPLATE = "licenceplate";

    private static final String COL_MODEL = "model";
    private static final String COL_ODOMETER_VALUE = "odometer_value";
    private static final String COL_ODOMETER_TIMESTAMP = "odometer_timestamp";
    private static final String COL_FUEL_STATE_VALUE = "fuel_state_value";
    private static final String COL_FUEL_STATE_TIMESTAMP = "fuel_state_timestamp";
    private static final String COL_REGISTRATION_DATE = "registration_date";
    private static final String COL_NEXT_CHECK_TIMESTAMP = "next_check_timestamp";

    private static final String COL_NEXT_OIL_CHANGE_DAYS = "next_oil_change_days";
    private static final String COL_MAX_SERVICE_DAYS_TIMESTAMP = "max_service_days_timestamp";
    private static final String COL_NEXT_OIL_CHANGE_KILOMETER = "next_oil_change_kilometer";
    private static final String COL_MAX_SERVICE_KILOMETER_TIMESTAMP = "max_service_kilometer_timestamp";
    private static final String COL_DAYS_SINCE_SERVICE = "days_since_service";
    private static final String COL_DAYS_SINCE_SERVICE_TIMESTAMP = "days_since_service_timestamp";
    /**
     * The trailing underscore here and the double underscore in the timestamp column below are
     * part of the stored names. Changing either string breaks the index lookup unless the table
     * changes with it.
     */
    private static final String COL_KILOMETER_SINCE_SERVICE = "kilometer_since_service_";
    private static final String COL_KILOMETER_SINCE_SERVICE_TIMESTAMP = "kilometer_since_service__timestamp";
    private static final String COL_NEXT_OIL_CHANGE_DAYS_TIMESTAMP = "next_oil_change_days_timestamp";
    private static final String COL_NEXT_OIL_CHANGE_KILOMETER_TIMESTAMP = "next_oil_change_kilometer_timestamp";
    private static final String COL_AVERAGE_CONSUMPTION_VALUE = "average_consumption_value";
    private static final String COL_AVERAGE_CONSUMPTION_TIMESTAMP = "average_consumption_timestamp";
    private static final String COL_SERVICE_PARTNER = "service_partner";
    private static final String COL_IMAGE = "image";
    private static final String COL_SERVICE_PARTNER_FOR_OIL_CONTACTED = "service_partner_for_oil_contacted";
    private static final String COL_SERVICE_PARTNER_FOR_SERVICE_CONTACTED = "service_partner_for_service_contacted";
    /**
     * This spelling is the column's stored name. The constant must keep it exactly as the table
     * does, or the lookup below throws.
     */
    private static final String COL_SUMMER_CONTACED = "summer_contaced";
    private static final String COL_HIDE_NEW_TIRE_CARD = "hide_new_tire_card";
    private static final String COL_PLATFORM = "platform";
    private static final String COL_COUNTER_FOR_OIL_EXPIRED = "counter_for_oil_expired";
    private static final String COL_COUNTER_FOR_SERVICE_EXPIRED = "counter_for_service_expired";
    private static final String COL_TIRE_TYPE = "tire_type";
    private static final String COL_TIME_SINCE_LAST_TIME_BASED_SERVICE = "timeSinceLastTimeBasedService";
    private static final String COL_MILEAGE_SINCE_LAST_MILEAGE_BASED_SERVICE = "mileageSinceLastMileageBasedService";
    private static final String COL_MAX_DAYS_TO_NEXT_SERVICE = "maxDaysToNextService";
    private static final String COL_MAX_MILEAGE_TO_NEXT_SERVICE = "maxMileageToNextService";
    private static final String COL_DISTANCE_SINCE_LAST_FUEL = "distanceSinceLastFuel";
    private static final String COL_VEHICLE_SMALL_RESOLUTION = "vehicle_small_resolution";
    private static final String COL_VEHICLE_VOLTAGE = "vehicleVoltage";
    private static final String COL_AUTOMATIC_SERVICE_LEAD_INSPECTION = "automaticServiceLeadInspection";
    private static final String COL_AUTOMATIC_SERVICE_LEAD_OIL = "automaticServiceLeadOil";
    private static final String COL_VEHICLE_SERVICES_CARD_SHOWN = "vehicleServicesCardShown";
    private static final String COL_VEHICLE_SERVICES_ACTIVATED = "vehicleServicesActivated";
    private static final String COL_PARTNER_BT_DEVICE = "partner_bt_device";
    private static final String COL_SERVER_ID = "server_id";
    private static final String COL_CONTRACT_WARRANTY = "contractWarranty";
    private static final String COL_CONTRACT_MAINTENANCE = "contractMaintenance";
    private static final String COL_CRUISING_RANGE_KILOMETER = "cruising_range_kilometer";
    private static final String COL_AD_BLUE_RANGE_KILOMETER = "ad_blue_range_kilometer";
    private static final String COL_AD_BLUE_WARN_ONE = "ad_blue_warn_one";
    private static final String COL_AD_BLUE_WARN_TWO = "ad_blue_warn_two";

    /**
     * The mixed-case names in this and the next group are written exactly as the table declares
     * them. Keep them in step with the schema when renaming.
     */
    private static final String COL_OIL_CHANGE_STATUS_DISTANCE = "Oil_change_status_distance";
    private static final String COL_OIL_CHANGE_DISTANCE = "Oil_change_distance";
    private static final String COL_OIL_CHANGE_UNIT_OF_DISTANCE = "Oil_change_unit_of_distance";
    private static final String COL_OIL_CHANGE_STATUS_TIME = "Oil_change_status_time";
    private static final String COL_OIL_CHANGE_TIME = "Oil_change_time";

    private static final String COL_INSPECTION_STATUS_DISTANCE = "Inspection_status_distance";
    private static final String COL_INSPECTION_UNIT_OF_DISTANCE = "Inspection_unit_of_distance";
    private static final String COL_INSPECTION_DISTANCE = "Inspection_distance";
    private static final String COL_INSPECTION_STATUS_TIME = "Inspection_status_time";
    private static final String COL_INSPECTION_TIME = "Inspection_time";

    private static final String TABLE = "vehicle";
    private static final String BY_PLATFORM = "platform = ?";

    private final RoomDatabase database;

    /**
     * Returns every stored vehicle whose platform column equals the code of the given platform.
     * Any failure reaches the caller as the original exception, without wrapping.
     */
    @Override
    List<Vehicle> getVehiclesByPlatform(Vehicle.Platform platform) {
        try {
            // BY_PLATFORM holds exactly one placeholder, which is why the argument count is 1 and
            // the single bind uses index 1. SQLite bind indices start at 1, not 0.
            final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire(
                    "SELECT * FROM " + TABLE + " WHERE " + BY_PLATFORM,
                    1
            );
            // The platform is stored as an integer code, not as the enum name. The value bound
            // here must come from the same EnumConverter.toCode that produces the stored codes,
            // and it is read back with EnumConverter.fromCode further down.
            sql.bindInt(1, EnumConverter.toCode(platform));
            final android.database.Cursor c = database.query(sql);
            try {
                // Every index is looked up before the first row is read. A column missing from the
                // result makes getColumnIndexOrThrow throw IllegalArgumentException, even when no
                // rows match, so a schema change fails the whole call rather than one field.
                final int kId = c.getColumnIndexOrThrow(COL_ID);
                final int kVin = c.getColumnIndexOrThrow(COL_VIN);
                final int kName = c.getColumnIndexOrThrow(COL_NAME);
                final int kConnTs = c.getColumnIndexOrThrow(COL_CONNECTION_TIMESTAMP);
                final int kLicencePlate = c.getColumnIndexOrThrow(COL_LICENCEPLATE);
                final int kModel = c.getColumnIndexOrThrow(COL_MODEL);
                final int kOdoVal = c.getColumnIndexOrThrow(COL_ODOMETER_VALUE);
                final int kOdoTs = c.getColumnIndexOrThrow(COL_ODOMETER_TIMESTAMP);
                final int kFuelVal = c.getColumnIndexOrThrow(COL_FUEL_STATE_VALUE);
                final int kFuelTs = c.getColumnIndexOrThrow(COL_FUEL_STATE_TIMESTAMP);
                final int kRegDate = c.getColumnIndexOrThrow(COL_REGISTRATION_DATE);
                final int kNextCheckTs = c.getColumnIndexOrThrow(COL_NEXT_CHECK_TIMESTAMP);
                final int kNoilDays = c.getColumnIndexOrThrow(COL_NEXT_OIL_CHANGE_DAYS);
                final int kMaxSvcDaysTs = c.getColumnIndexOrThrow(COL_MAX_SERVICE_DAYS_TIMESTAMP);
                final int kNoilKm = c.getColumnIndexOrThrow(COL_NEXT_OIL_CHANGE_KILOMETER);
                final int kMaxSvcKmTs = c.getColumnIndexOrThrow(COL_MAX_SERVICE_KILOMETER_TIMESTAMP);
                final int kDaysSinceSvc = c.getColumnIndexOrThrow(COL_DAYS_SINCE_SERVICE);
                final int kDaysSinceSvcTs = c.getColumnIndexOrThrow(COL_DAYS_SINCE_SERVICE_TIMESTAMP);
                final int kKmSinceSvc = c.getColumnIndexOrThrow(COL_KILOMETER_SINCE_SERVICE);
                final int kKmSinceSvcTs = c.getColumnIndexOrThrow(COL_KILOMETER_SINCE_SERVICE_TIMESTAMP);
                final int kNoilDaysTs = c.getColumnIndexOrThrow(COL_NEXT_OIL_CHANGE_DAYS_TIMESTAMP);
                final int kNoilKmTs = c.getColumnIndexOrThrow(COL_NEXT_OIL_CHANGE_KILOMETER_TIMESTAMP);
                final int kAvgConsumVal = c.getColumnIndexOrThrow(COL_AVERAGE_CONSUMPTION_VALUE);
                final int kAvgConsumTs = c.getColumnIndexOrThrow(COL_AVERAGE_CONSUMPTION_TIMESTAMP);
                final int kServicePartner = c.getColumnIndexOrThrow(COL_SERVICE_PARTNER);
                final int kImage = c.getColumnIndexOrThrow(COL_IMAGE);
                final int kPartnerOilContacted = c.getColumnIndexOrThrow(COL_SERVICE_PARTNER_FOR_OIL_CONTACTED);
                final int kPartnerSvcContacted = c.getColumnIndexOrThrow(COL_SERVICE_PARTNER_FOR_SERVICE_CONTACTED);
                final int kSummerContacted = c.getColumnIndexOrThrow(COL_SUMMER_CONTACED);
                final int kHideTireCard = c.getColumnIndexOrThrow(COL_HIDE_NEW_TIRE_CARD);
                final int kPlatform = c.getColumnIndexOrThrow(COL_PLATFORM);
                final int kCounterOilExpired = c.getColumnIndexOrThrow(COL_COUNTER_FOR_OIL_EXPIRED);
                final int kCounterSvcExpired = c.getColumnIndexOrThrow(COL_COUNTER_FOR_SERVICE_EXPIRED);
                final int kTireType = c.getColumnIndexOrThrow(COL_TIRE_TYPE);
                final int kTimeSinceTimeService = c.getColumnIndexOrThrow(COL_TIME_SINCE_LAST_TIME_BASED_SERVICE);
                final int kMileageSinceMileageService = c.getColumnIndexOrThrow(COL_MILEAGE_SINCE_LAST_MILEAGE_BASED_SERVICE);
                final int kMaxDaysNextSvc = c.getColumnIndexOrThrow(COL_MAX_DAYS_TO_NEXT_SERVICE);
                final int kMaxMileageNextSvc = c.getColumnIndexOrThrow(COL_MAX_MILEAGE_TO_NEXT_SERVICE);
                final int kDistSinceFuel = c.getColumnIndexOrThrow(COL_DISTANCE_SINCE_LAST_FUEL);
                final int kSmallRes = c.getColumnIndexOrThrow(COL_VEHICLE_SMALL_RESOLUTION);
                final int kVoltage = c.getColumnIndexOrThrow(COL_VEHICLE_VOLTAGE);
                final int kLeadInspection = c.getColumnIndexOrThrow(COL_AUTOMATIC_SERVICE_LEAD_INSPECTION);
                final int kLeadOil = c.getColumnIndexOrThrow(COL_AUTOMATIC_SERVICE_LEAD_OIL);
                final int kSvcCardShown = c.getColumnIndexOrThrow(COL_VEHICLE_SERVICES_CARD_SHOWN);
                final int kSvcActivated = c.getColumnIndexOrThrow(COL_VEHICLE_SERVICES_ACTIVATED);
                final int kPartnerBtDevice = c.getColumnIndexOrThrow(COL_PARTNER_BT_DEVICE);
                final int kServerId = c.getColumnIndexOrThrow(COL_SERVER_ID);
                final int kContractWarranty = c.getColumnIndexOrThrow(COL_CONTRACT_WARRANTY);
                final int kContractMaintenance = c.getColumnIndexOrThrow(COL_CONTRACT_MAINTENANCE);
                final int kCruisingRange = c.getColumnIndexOrThrow(COL_CRUISING_RANGE_KILOMETER);
                final int kAdBlueRange = c.getColumnIndexOrThrow(COL_AD_BLUE_RANGE_KILOMETER);
                final int kAdBlueWarn1 = c.getColumnIndexOrThrow(COL_AD_BLUE_WARN_ONE);
                final int kAdBlueWarn2 = c.getColumnIndexOrThrow(COL_AD_BLUE_WARN_TWO);
                final int kOilChangeStatusDistance = c.getColumnIndexOrThrow(COL_OIL_CHANGE_STATUS_DISTANCE);
                final int kOilChangeDistance = c.getColumnIndexOrThrow(COL_OIL_CHANGE_DISTANCE);
                final int kOilChangeUnitOfDistance = c.getColumnIndexOrThrow(COL_OIL_CHANGE_UNIT_OF_DISTANCE);
                final int kOilChangeStatusTime = c.getColumnIndexOrThrow(COL_OIL_CHANGE_STATUS_TIME);
                final int kOilChangeTime = c.getColumnIndexOrThrow(COL_OIL_CHANGE_TIME);
                final int kInspectionStatusDistance = c.getColumnIndexOrThrow(COL_INSPECTION_STATUS_DISTANCE);
                final int kInspectionUnitOfDistance = c.getColumnIndexOrThrow(COL_INSPECTION_UNIT_OF_DISTANCE);
                final int kInspectionDistance = c.getColumnIndexOrThrow(COL_INSPECTION_DISTANCE);
                final int kInspectionStatusTime = c.getColumnIndexOrThrow(COL_INSPECTION_STATUS_TIME);
                final int kInspectionTime = c.getColumnIndexOrThrow(COL_INSPECTION_TIME);
                // The list is sized to the row count up front. A query with no matching rows
                // yields an empty list, never null.
                final java.util.ArrayList<Vehicle> out =
                        new java.util.ArrayList<Vehicle>(c.getCount());
                // A fresh cursor sits before the first row, so moveToNext both advances and tests
                // for the end. Rows arrive in whatever order the query returns, since no ORDER BY
                // is given.
                while (c.moveToNext()) {
                    final Vehicle item = new Vehicle();
                    item.setId(c.getLong(kId));
                    item.setName(c.getString(kVin));
                    item.setModel(c.getString(kName));
                    item.setOdometer(c.getLong(kConnTs));
                    item.setPlate(c.getString(kLicencePlate));
                    item.setCode(c.getString(kModel));
                    item.setRange(c.getDouble(kOdoVal));
                    item.setRemaining(c.getLong(kOdoTs));
                    item.setFuelRate(c.getDouble(kFuelVal));
                    item.setLastUpdate(c.getLong(kFuelTs));
                    item.setDistance(c.getLong(kRegDate));
                    item.setServiceDue(c.getLong(kNextCheckTs));
                    item.setAltitude(c.getDouble(kNoilDays));
                    item.setStartTime(c.getLong(kMaxSvcDaysTs));
                    item.setLatitude(c.getDouble(kNoilKm));
                    item.setEndTime(c.getLong(kMaxSvcKmTs));
                    item.setTemperature(c.getDouble(kDaysSinceSvc));
                    item.setExpiry(c.getLong(kDaysSinceSvcTs));
                    item.setSpeed(c.getDouble(kKmSinceSvc));
                    item.setUpdatedAt(c.getLong(kKmSinceSvcTs));
                    item.setEndDate(c.getLong(kNoilDaysTs));
                    item.setLastSync(c.getLong(kNoilKmTs));
                    item.setDistanceKm(c.getDouble(kAvgConsumVal));
                    item.setDueDate(c.getLong(kAvgConsumTs));
                    item.setLabel(c.getString(kServicePartner));
                    item.setImageData(c.getBlob(kImage));
                    // Flags are stored as integers and turned into booleans through
                    // BooleanConverter. The same conversion applies to every flag column read
                    // below.
                    item.setConnected(app.core.BooleanConverter.toBoolean(c.getInt(kPartnerOilContacted)));
                    item.setLocked(app.core.BooleanConverter.toBoolean(c.getInt(kPartnerSvcContacted)));
                    item.setActive(app.core.BooleanConverter.toBoolean(c.getInt(kSummerContacted)));
                    item.setFavorite(app.core.BooleanConverter.toBoolean(c.getInt(kHideTireCard)));
                    // This is the reverse of the toCode call used when binding. Rows returned here
                    // all carry the requested platform code.
                    item.setKind(EnumConverter.fromCode(c.getInt(kPlatform)));
                    item.setIndex(c.getInt(kCounterOilExpired));
                    item.setCount(c.getInt(kCounterSvcExpired));
                    // Unlike the platform, the tire type is stored as a string and converted by
                    // name through EnumConverter.
                    item.setSpecs(app.core.EnumConverter.toTireType(c.getString(kTireType)));
                    item.setStartCharge(c.getDouble(kTimeSinceTimeService));
                    item.setStartOdometer(c.getDouble(kMileageSinceMileageService));
                    item.setEndCharge(c.getDouble(kMaxDaysNextSvc));
                    item.setEndOdometer(c.getDouble(kMaxMileageNextSvc));
                    item.setBatteryPercent(c.getDouble(kDistSinceFuel));
                    item.setTenths(c.getInt(kSmallRes));
                    item.setTankLevel(c.getDouble(kVoltage));
                    item.setRunning(app.core.BooleanConverter.toBoolean(c.getInt(kLeadInspection)));
                    item.setParked(app.core.BooleanConverter.toBoolean(c.getInt(kLeadOil)));
                    item.setPlugged(app.core.BooleanConverter.toBoolean(c.getInt(kSvcCardShown)));
                    item.setVisible(app.core.BooleanConverter.toBoolean(c.getInt(kSvcActivated)));
                    item.setVin(c.getString(kPartnerBtDevice));
                    item.setServerId(c.getLong(kServerId));
                    // Both contract columns hold a long. ContractConverter turns each into its
                    // contract type, and the two columns use separate conversion methods.
                    item.setWarrantyContract(
                            ContractConverter.toWarrantyContract(
                                    c.getLong(kContractWarranty)));
                    item.setMaintenanceContract(
                            ContractConverter.toMaintenanceContract(
                                    c.getLong(kContractMaintenance)));
                    item.setHeading(c.getDouble(kCruisingRange));
                    item.setPressure(c.getDouble(kAdBlueRange));
                    item.setWarning(app.core.BooleanConverter.toBoolean(c.getInt(kAdBlueWarn1)));
                    item.setAlarm(app.core.BooleanConverter.toBoolean(c.getInt(kAdBlueWarn2)));
                    item.setLatSign(c.getInt(kOilChangeStatusDistance));
                    item.setLatRaw(c.getInt(kOilChangeDistance));
                    item.setLonMode(c.getInt(kOilChangeUnitOfDistance));
                    item.setAltSign(c.getInt(kOilChangeStatusTime));
                    item.setAltRaw(c.getInt(kOilChangeTime));
                    item.setDistSign(c.getInt(kInspectionStatusDistance));
                    item.setDistMode(c.getInt(kInspectionUnitOfDistance));
                    item.setDistRaw(c.getInt(kInspectionDistance));
                    item.setRangeSign(c.getInt(kInspectionStatusTime));
                    item.setRangeRaw(c.getInt(kInspectionTime));
                    out.add(item);
                }
                return out;
            } finally { c.close(); sql.release(); }
        } catch (Throwable thrown) {
            // rethrows without wrapping, also checked exceptions
            throw rethrow$(thrown);
        }
    }
}
