/*
 * Stores Vehicle objects in the SQLite table vehicle and reads them back, using Room's runtime
 * classes directly. The constructor builds every prepared write once: two insert adapters that
 * differ only in conflict handling, a delete-by-id adapter, a full-row update adapter, and two
 * shared statements that either empty the table or stamp server_id -1 on every row. Each read
 * method acquires a pooled RoomSQLiteQuery, binds its arguments, queries the shared RoomDatabase
 * and copies each cursor row column by column into a new Vehicle. Every write runs between
 * beginTransaction, setTransactionSuccessful and endTransaction, so an exception rolls the whole
 * change back.
 */
package app.core;

import de.daldazo.avacar.model.car.Tire;

import de.daldazo.avacar.model.car.Vehicle;

import java.util.List;

import java.util.Collections;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import android.database.Cursor;
import java.util.ArrayList;
import de.daldazo.avacar.persistence.TimestampHolder;

/**
 * Concrete VehicleDao whose reads and writes all go through the one RoomDatabase given to the
 * constructor. Column order is fixed in three places that must agree: the 63-name column lists in
 * the insert and update SQL, the numbered binds in each adapter, and the getColumnIndexOrThrow
 * lookups in each reader. A column added to the table has to be added to all of them; otherwise
 * inserts leave it at the table default, updates never touch it and the SELECT * readers ignore
 * it.
 */
public class VehicleDaoImpl extends VehicleDao {

    /**
     * Shared by every method here; queries, transactions, adapters and shared statements are all
     * created against this one instance, so a transaction opened in a write method covers the
     * statement that method runs on the same database.
     */
    private final RoomDatabase database;

    /**
     * INSERT OR ABORT adapter used by insertVehicleAndReturnId and insertAllReturnIds. On a
     * constraint conflict SQLite aborts the statement and Room throws out of insertAndReturnId or
     * insertAndReturnIdsArray; because that happens before setTransactionSuccessful, the
     * surrounding transaction is rolled back.
     */
    private final EntityInsertionAdapter<Vehicle> insertionAdapter;

    /**
     * Same column list and the same binding as insertionAdapter, but with INSERT OR IGNORE: on a
     * constraint conflict SQLite skips the row without raising an error.
     * SQLiteStatement.executeInsert reports -1 for a skipped row, so a caller gets -1 instead of
     * an exception.
     */
    private final EntityInsertionAdapter<Vehicle> insertOrIgnoreAdapter;

    /**
     * DELETE adapter keyed on _id alone. Its bind writes only the vehicle id, so every other field
     * of the Vehicle passed in is ignored, and two objects with the same id delete the same row.
     */
    private final EntityDeletionOrUpdateAdapter<Vehicle> deleteAdapter;

    /**
     * Adapter for UPDATE OR ABORT over all 63 columns, keyed by _id; updateAll and updateRow run
     * it. A Vehicle whose id has no row updates nothing and contributes 0 to the count that handle
     * and handleMultiple return.
     */
    private final EntityDeletionOrUpdateAdapter<Vehicle> deletionAdapter;

    /**
     * Shared statement that sets server_id to -1 on every row without removing any; truncate runs
     * it. Afterwards getAllVehicles, which filters on server_id = -1, returns each row it touched.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Shared statement that removes every row of vehicle. deleteAll is the method that acquires it
     * here.
     */
    private final SharedSQLiteStatement clearStatement;

    /**
     * Creates all six write helpers but compiles no SQL yet: Room calls createQuery and compiles
     * the statement when one is first acquired. A malformed query string therefore surfaces only
     * on the first insert, update or delete that uses it, not when the DAO is built.
     */
    public VehicleDaoImpl(final RoomDatabase database) {
        // Stored before the anonymous adapters are built; each of them also receives the same
        // database through its own constructor argument, so all writes and reads go to one
        // connection pool.
        this.database = database;
        // The anonymous subclass supplies the SQL text and a binder. Room calls bind once per
        // entity on the same compiled statement, so a batch of vehicles reuses one statement and
        // only the bound values change between rows.
        insertionAdapter = new EntityInsertionAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // 63 column names and 63 placeholders: the Nth name receives the value bound at
                // index N in bind, for example odometer_value is seventh in the list and gets
                // bindDouble(7, ...). The first placeholder is wrapped in nullif(?, 0), so a
                // vehicle whose id is 0 is written with a NULL _id instead of the literal key 0.
                return "INSERT OR ABORT INTO `vehicle`(`_id`,`vin`,`name`,`connection_timestamp`,`licenceplate`,`model`,`odometer_value`,`odometer_timestamp`,`fuel_state_value`,`fuel_state_timestamp`,`registration_date`,`next_check_timestamp`,`next_oil_change_days`,`max_service_days_timestamp`,`next_oil_change_kilometer`,`max_service_kilometer_timestamp`,`days_since_service`,`days_since_service_timestamp`,`kilometer_since_service_`,`kilometer_since_service__timestamp`,`next_oil_change_days_timestamp`,`next_oil_change_kilometer_timestamp`,`average_consumption_value`,`average_consumption_timestamp`,`service_partner`,`image`,`service_partner_for_oil_contacted`,`service_partner_for_service_contacted`,`summer_contaced`,`hide_new_tire_card`,`platform`,`counter_for_oil_expired`,`counter_for_service_expired`,`tire_type`,`timeSinceLastTimeBasedService`,`mileageSinceLastMileageBasedService`,`maxDaysToNextService`,`maxMileageToNextService`,`distanceSinceLastFuel`,`vehicle_small_resolution`,`vehicleVoltage`,`automaticServiceLeadInspection`,`automaticServiceLeadOil`,`vehicleServicesCardShown`,`vehicleServicesActivated`,`partner_bt_device`,`server_id`,`contractWarranty`,`contractMaintenance`,`cruising_range_kilometer`,`ad_blue_range_kilometer`,`ad_blue_warn_one`,`ad_blue_warn_two`,`Oil_change_status_distance`,`Oil_change_distance`,`Oil_change_unit_of_distance`,`Oil_change_status_time`,`Oil_change_time`,`Inspection_status_distance`,`Inspection_unit_of_distance`,`Inspection_distance`,`Inspection_status_time`,`Inspection_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Vehicle value) {
                // Parameter 1 feeds nullif: binding 0 produces NULL for _id, while any other id is
                // inserted exactly as given. Inserting a vehicle whose id already exists in the
                // table therefore meets the ABORT conflict clause if _id carries a uniqueness
                // constraint.
                statement.bindLong(1, value.getVehicleId());
                // Nullable strings are bound through an explicit null check because bindString
                // rejects null with an exception; the same guard protects the name, licence plate,
                // model, service partner id, partner Bluetooth device address and the tire type
                // text further down.
                if (value.getVin() == null) {
                    statement.bindNull(2);
                } else {
                    // The VIN text stored at parameter 2 is what findVehicleByVin compares against
                    // and what getLastVehicle tests for NULL or empty; an empty string and null
                    // are stored differently, and only getLastVehicle treats the two alike.
                    statement.bindString(2, value.getVin());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                // Timestamps are bound with bindLong and read back with getLong, so they keep
                // their full 64-bit range. This connection timestamp is the value getFirstVehicle
                // compares against MAX(connection_timestamp).
                statement.bindLong(4, value.getLastConnectionTimestamp());
                if (value.getLicencePlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getLicencePlate());
                }
                if (value.getModelName() == null) {
                    statement.bindNull(6);
                } else {
                    // The model name goes into the column called model; readers fill setModelName
                    // from that column, so the entity field and column names differ but map one to
                    // one.
                    statement.bindString(6, value.getModelName());
                }
                // Measured values such as odometer and fuel state are bound with bindDouble, and
                // every reader in this class uses getDouble for them, so a fraction survives the
                // round trip: an odometer of 12345.6 is read back as 12345.6.
                statement.bindDouble(7, value.getOrigOdometer());
                // Each measured value is followed directly by its own timestamp column, so within
                // a single insert value and time always come from the same Vehicle snapshot.
                statement.bindLong(8, value.getOdometerTimestamp());
                statement.bindDouble(9, value.getFuelValue());
                statement.bindLong(10, value.getFuelTimestamp());
                // Registration date and next check timestamp are longs bound without any
                // conversion; readers set them back through setInitialRegistrationDate and
                // setCheckDate.
                statement.bindLong(11, value.getInitialRegistrationDate());
                statement.bindLong(12, value.getCheckDate());
                statement.bindDouble(13, value.getOilChangeDays());
                statement.bindLong(14, value.getMaxServiceDaysTimestamp());
                statement.bindDouble(15, value.getOilChangeKilometer());
                statement.bindLong(16, value.getMaxServiceKilometerTimestamp());
                // From here the service state alternates between double values and long
                // timestamps: days since service at 17 with its timestamp at 18, kilometers since
                // service at 19 with its timestamp at 20, following the column order of the INSERT
                // list.
                statement.bindDouble(17, value.getDaysSinceService());
                statement.bindLong(18, value.getDaysSinceServiceTimestamp());
                statement.bindDouble(19, value.getMileageSinceService());
                statement.bindLong(20, value.getKilometerSinceServiceTimestamp());
                // Parameters 21 and 22 are the timestamps of next_oil_change_days and
                // next_oil_change_kilometer; they come after the kilometer-since-service pair
                // instead of beside their values, exactly as the column list orders them.
                statement.bindLong(21, value.getOilChangeDaysTimestamp());
                statement.bindLong(22, value.getOilChangeKilometerTimestamp());
                // Average consumption is a double at 23 with its long timestamp at 24, the last
                // value and timestamp pair before the text and blob columns.
                statement.bindDouble(23, value.getAverageFuelConsumption());
                statement.bindLong(24, value.getAverageFuelConsumptionTimestamp());
                if (value.getFavouriteServicePartnerId() == null) {
                    statement.bindNull(25);
                } else {
                    // The favourite service partner id is stored as text, not a number, and
                    // readers restore it with getString into setFavouriteServicePartnerId.
                    statement.bindString(25, value.getFavouriteServicePartnerId());
                }
                // The car photo is written as a BLOB of whatever length the byte array has; a null
                // photo becomes SQL NULL instead of an empty blob.
                if (value.getCarPhoto() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindBlob(26, value.getCarPhoto());
                }
                // Boolean fields are stored as whatever ValueConverters.fromBoolean returns. Reading
                // code must use the same mapping, or flags come back inverted or wrong.
                statement.bindLong(27, ValueConverters.fromBoolean(value.isServicePartnerForOilContacted()));
                statement.bindLong(28, ValueConverters.fromBoolean(value.isServicePartnerForServiceContacted()));
                // isTireContacted goes to the column spelled summer_contaced; every reader looks
                // that column up with the same spelling, so the name must stay exactly as written.
                statement.bindLong(29, ValueConverters.fromBoolean(value.isTireContacted()));
                statement.bindLong(30, ValueConverters.fromBoolean(value.isHideTireCard()));
                // The platform value goes through EnumParsers, the same converter as the
                // trip type at parameter 34.
                statement.bindLong(31, EnumParsers.safeLevelValue(value.getCarPlatform()));
                // The two expiry counters are ints bound with bindLong, which widens without loss;
                // every reader narrows them back with getInt.
                statement.bindLong(32, value.getCounterForOilExpired());
                statement.bindLong(33, value.getCounterForServiceExpired());
                // seasonName turns the tire type into text; only when it yields null is SQL NULL
                // bound. Because the column holds that text, every reader converts it back with
                // EnumParsers.parseTireType.
                final String _tmp_1 = EnumParsers.seasonName(value.getTireType());
                if (_tmp_1 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, _tmp_1);
                }
                // Parameters 35 to 39 carry the service intervals and the distance since the last
                // fuel update as doubles, in the same order as the camel-case column names in the
                // INSERT list.
                statement.bindDouble(35, value.getTimeSinceLastTimeBasedService());
                statement.bindDouble(36, value.getMileageSinceLasteMileageBasedService());
                statement.bindDouble(37, value.getMaxDaysToNextService());
                statement.bindDouble(38, value.getMaxMilageToNextService());
                statement.bindDouble(39, value.getDistanceSinceLastFuelUpdate());
                // Mileage resolution is an int bound as a long into vehicle_small_resolution;
                // readers restore it with getInt into setMileageResolution.
                statement.bindLong(40, value.getMileageResolution());
                statement.bindDouble(41, value.getVoltage());
                // The four flags at 42 to 45 use the same fromBoolean conversion as the flags at
                // 27 to 30; getVehiclesDueForServiceCard later compares the column written at 44
                // with 0 directly in SQL.
                statement.bindLong(42, ValueConverters.fromBoolean(value.isAutomaticServiceLeadInspection()));
                statement.bindLong(43, ValueConverters.fromBoolean(value.isAutomaticServiceLeadOil()));
                statement.bindLong(44, ValueConverters.fromBoolean(value.getHasShownServicesNewsCard()));
                statement.bindLong(45, ValueConverters.fromBoolean(value.isServicesActivated()));
                // The partner Bluetooth device address is nullable text at 46, guarded like the
                // other strings so a vehicle without a paired device stores NULL.
                if (value.getPartnerBTDeviceMacAddress() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindString(46, value.getPartnerBTDeviceMacAddress());
                }
                // server_id is written from the entity unchanged; truncate later overwrites it
                // with -1 on every row, and getAllVehicles and computeTimestamp read whatever
                // value is present.
                statement.bindLong(47, value.getServerId());
                // Owner and specs are stored as the ids returned by ContractConverter.idOf, not as
                // the objects themselves.
                statement.bindLong(48, ContractConverter.idOf(value.getOrigContractWarranty()));
                statement.bindLong(49, ContractConverter.idOf(value.getOrigContractMaintenance()));
                // The cruising range and AdBlue range at 50 and 51 are doubles; the two AdBlue
                // warning flags that follow at 52 and 53 go through fromBoolean like every other
                // flag.
                statement.bindDouble(50, value.getCruisingRange());
                statement.bindDouble(51, value.getAdBlueRange());
                statement.bindLong(52, ValueConverters.fromBoolean(value.isAdBlueWarnOne()));
                statement.bindLong(53, ValueConverters.fromBoolean(value.isAdBlueWarnTwo()));
                // The last ten binds, 54 to 63, are plain ints in INSERT order. The oil group puts
                // its unit third (56) while the inspection group puts its unit second: 60 is
                // Inspection_unit_of_distance and 61 is Inspection_distance, matching the column
                // list.
                statement.bindLong(54, value.getOilChangeStatusDistance());
                statement.bindLong(55, value.getOilChangeDistance());
                statement.bindLong(56, value.getOilChangeUnitOfDistance());
                statement.bindLong(57, value.getOilChangeStatusTime());
                statement.bindLong(58, value.getOilChangeTime());
                statement.bindLong(59, value.getInspectionStatusDistance());
                statement.bindLong(60, value.getInspectionUnitOfDistance());
                statement.bindLong(61, value.getInspectionDistance());
                statement.bindLong(62, value.getInspectionStatusTime());
                // Parameter 63 is the last placeholder of the INSERT; binding a 64th index here
                // would be out of range and throw.
                statement.bindLong(63, value.getInspectionTime());
            }
        };
        // Its bind body repeats insertionAdapter's parameter for parameter, so a change to any
        // column or bind has to be made in both insert adapters and in the update adapter to keep
        // all three aligned.
        insertOrIgnoreAdapter = new EntityInsertionAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // Identical to the ABORT insert apart from the conflict clause; nullif on the
                // first placeholder still turns an id of 0 into NULL.
                return "INSERT OR IGNORE INTO `vehicle`(`_id`,`vin`,`name`,`connection_timestamp`,`licenceplate`,`model`,`odometer_value`,`odometer_timestamp`,`fuel_state_value`,`fuel_state_timestamp`,`registration_date`,`next_check_timestamp`,`next_oil_change_days`,`max_service_days_timestamp`,`next_oil_change_kilometer`,`max_service_kilometer_timestamp`,`days_since_service`,`days_since_service_timestamp`,`kilometer_since_service_`,`kilometer_since_service__timestamp`,`next_oil_change_days_timestamp`,`next_oil_change_kilometer_timestamp`,`average_consumption_value`,`average_consumption_timestamp`,`service_partner`,`image`,`service_partner_for_oil_contacted`,`service_partner_for_service_contacted`,`summer_contaced`,`hide_new_tire_card`,`platform`,`counter_for_oil_expired`,`counter_for_service_expired`,`tire_type`,`timeSinceLastTimeBasedService`,`mileageSinceLastMileageBasedService`,`maxDaysToNextService`,`maxMileageToNextService`,`distanceSinceLastFuel`,`vehicle_small_resolution`,`vehicleVoltage`,`automaticServiceLeadInspection`,`automaticServiceLeadOil`,`vehicleServicesCardShown`,`vehicleServicesActivated`,`partner_bt_device`,`server_id`,`contractWarranty`,`contractMaintenance`,`cruising_range_kilometer`,`ad_blue_range_kilometer`,`ad_blue_warn_one`,`ad_blue_warn_two`,`Oil_change_status_distance`,`Oil_change_distance`,`Oil_change_unit_of_distance`,`Oil_change_status_time`,`Oil_change_time`,`Inspection_status_distance`,`Inspection_unit_of_distance`,`Inspection_distance`,`Inspection_status_time`,`Inspection_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Vehicle value) {
                // As in the other insert, the id at 1 is bound raw and nullif in the SQL decides
                // whether it becomes NULL.
                statement.bindLong(1, value.getVehicleId());
                if (value.getVin() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getVin());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                statement.bindLong(4, value.getLastConnectionTimestamp());
                if (value.getLicencePlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getLicencePlate());
                }
                if (value.getModelName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getModelName());
                }
                statement.bindDouble(7, value.getOrigOdometer());
                statement.bindLong(8, value.getOdometerTimestamp());
                statement.bindDouble(9, value.getFuelValue());
                statement.bindLong(10, value.getFuelTimestamp());
                statement.bindLong(11, value.getInitialRegistrationDate());
                statement.bindLong(12, value.getCheckDate());
                statement.bindDouble(13, value.getOilChangeDays());
                statement.bindLong(14, value.getMaxServiceDaysTimestamp());
                statement.bindDouble(15, value.getOilChangeKilometer());
                statement.bindLong(16, value.getMaxServiceKilometerTimestamp());
                statement.bindDouble(17, value.getDaysSinceService());
                statement.bindLong(18, value.getDaysSinceServiceTimestamp());
                statement.bindDouble(19, value.getMileageSinceService());
                statement.bindLong(20, value.getKilometerSinceServiceTimestamp());
                statement.bindLong(21, value.getOilChangeDaysTimestamp());
                statement.bindLong(22, value.getOilChangeKilometerTimestamp());
                statement.bindDouble(23, value.getAverageFuelConsumption());
                statement.bindLong(24, value.getAverageFuelConsumptionTimestamp());
                if (value.getFavouriteServicePartnerId() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, value.getFavouriteServicePartnerId());
                }
                if (value.getCarPhoto() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindBlob(26, value.getCarPhoto());
                }
                // Flags again pass through ValueConverters.fromBoolean, so a row written by this
                // adapter stores flags with the same numbers as one written by insertionAdapter
                // and reads back identically.
                statement.bindLong(27, ValueConverters.fromBoolean(value.isServicePartnerForOilContacted()));
                statement.bindLong(28, ValueConverters.fromBoolean(value.isServicePartnerForServiceContacted()));
                statement.bindLong(29, ValueConverters.fromBoolean(value.isTireContacted()));
                statement.bindLong(30, ValueConverters.fromBoolean(value.isHideTireCard()));
                statement.bindLong(31, EnumParsers.safeLevelValue(value.getCarPlatform()));
                statement.bindLong(32, value.getCounterForOilExpired());
                statement.bindLong(33, value.getCounterForServiceExpired());
                // The tire type text is computed once into a local so the null check and the bind
                // use the same result of seasonName.
                final String _tmp_1 = EnumParsers.seasonName(value.getTireType());
                if (_tmp_1 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, _tmp_1);
                }
                statement.bindDouble(35, value.getTimeSinceLastTimeBasedService());
                statement.bindDouble(36, value.getMileageSinceLasteMileageBasedService());
                statement.bindDouble(37, value.getMaxDaysToNextService());
                statement.bindDouble(38, value.getMaxMilageToNextService());
                statement.bindDouble(39, value.getDistanceSinceLastFuelUpdate());
                statement.bindLong(40, value.getMileageResolution());
                statement.bindDouble(41, value.getVoltage());
                statement.bindLong(42, ValueConverters.fromBoolean(value.isAutomaticServiceLeadInspection()));
                statement.bindLong(43, ValueConverters.fromBoolean(value.isAutomaticServiceLeadOil()));
                statement.bindLong(44, ValueConverters.fromBoolean(value.getHasShownServicesNewsCard()));
                statement.bindLong(45, ValueConverters.fromBoolean(value.isServicesActivated()));
                if (value.getPartnerBTDeviceMacAddress() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindString(46, value.getPartnerBTDeviceMacAddress());
                }
                statement.bindLong(47, value.getServerId());
                // Both contract objects are reduced to the long that ContractConverter.idOf
                // returns; getVehicleByKey and getVehicleByQuery later search the stored values
                // with that same idOf.
                statement.bindLong(48, ContractConverter.idOf(value.getOrigContractWarranty()));
                statement.bindLong(49, ContractConverter.idOf(value.getOrigContractMaintenance()));
                statement.bindDouble(50, value.getCruisingRange());
                statement.bindDouble(51, value.getAdBlueRange());
                statement.bindLong(52, ValueConverters.fromBoolean(value.isAdBlueWarnOne()));
                statement.bindLong(53, ValueConverters.fromBoolean(value.isAdBlueWarnTwo()));
                statement.bindLong(54, value.getOilChangeStatusDistance());
                statement.bindLong(55, value.getOilChangeDistance());
                statement.bindLong(56, value.getOilChangeUnitOfDistance());
                statement.bindLong(57, value.getOilChangeStatusTime());
                statement.bindLong(58, value.getOilChangeTime());
                statement.bindLong(59, value.getInspectionStatusDistance());
                statement.bindLong(60, value.getInspectionUnitOfDistance());
                statement.bindLong(61, value.getInspectionDistance());
                statement.bindLong(62, value.getInspectionStatusTime());
                statement.bindLong(63, value.getInspectionTime());
            }
        };
        // DELETE needs only the key, so this adapter binds a single parameter; handle returns the
        // number of rows removed, 0 when no row has that id.
        deleteAdapter = new EntityDeletionOrUpdateAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // Matches on _id alone; other rows that share the same VIN or contracts but have
                // another id are left in place.
                return "DELETE FROM `vehicle` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Vehicle value) {
                // The id is bound directly, without nullif, so a Vehicle with id 0 removes only a
                // row whose _id really is 0.
                statement.bindLong(1, value.getVehicleId());
            }
        };
        // Rewrites every column of the row selected by the vehicle id; parameters 1 to 63 set the
        // columns and parameter 64 picks the row.
        deletionAdapter = new EntityDeletionOrUpdateAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT: a constraint violation by the new values throws instead of
                // replacing or skipping. _id is set by parameter 1 and matched by parameter 64,
                // both from the same getVehicleId, so the key of the updated row stays the same.
                return "UPDATE OR ABORT `vehicle` SET `_id` = ?,`vin` = ?,`name` = ?,`connection_timestamp` = ?,`licenceplate` = ?,`model` = ?,`odometer_value` = ?,`odometer_timestamp` = ?,`fuel_state_value` = ?,`fuel_state_timestamp` = ?,`registration_date` = ?,`next_check_timestamp` = ?,`next_oil_change_days` = ?,`max_service_days_timestamp` = ?,`next_oil_change_kilometer` = ?,`max_service_kilometer_timestamp` = ?,`days_since_service` = ?,`days_since_service_timestamp` = ?,`kilometer_since_service_` = ?,`kilometer_since_service__timestamp` = ?,`next_oil_change_days_timestamp` = ?,`next_oil_change_kilometer_timestamp` = ?,`average_consumption_value` = ?,`average_consumption_timestamp` = ?,`service_partner` = ?,`image` = ?,`service_partner_for_oil_contacted` = ?,`service_partner_for_service_contacted` = ?,`summer_contaced` = ?,`hide_new_tire_card` = ?,`platform` = ?,`counter_for_oil_expired` = ?,`counter_for_service_expired` = ?,`tire_type` = ?,`timeSinceLastTimeBasedService` = ?,`mileageSinceLastMileageBasedService` = ?,`maxDaysToNextService` = ?,`maxMileageToNextService` = ?,`distanceSinceLastFuel` = ?,`vehicle_small_resolution` = ?,`vehicleVoltage` = ?,`automaticServiceLeadInspection` = ?,`automaticServiceLeadOil` = ?,`vehicleServicesCardShown` = ?,`vehicleServicesActivated` = ?,`partner_bt_device` = ?,`server_id` = ?,`contractWarranty` = ?,`contractMaintenance` = ?,`cruising_range_kilometer` = ?,`ad_blue_range_kilometer` = ?,`ad_blue_warn_one` = ?,`ad_blue_warn_two` = ?,`Oil_change_status_distance` = ?,`Oil_change_distance` = ?,`Oil_change_unit_of_distance` = ?,`Oil_change_status_time` = ?,`Oil_change_time` = ?,`Inspection_status_distance` = ?,`Inspection_unit_of_distance` = ?,`Inspection_distance` = ?,`Inspection_status_time` = ?,`Inspection_time` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Vehicle value) {
                // Unlike the inserts, parameter 1 carries no nullif, so an id of 0 is written as
                // 0; together with parameter 64 also being 0, only a row whose _id is 0 can be
                // touched.
                statement.bindLong(1, value.getVehicleId());
                if (value.getVin() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getVin());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                // Every column is overwritten, not just changed ones, so any field left unset on a
                // freshly built Vehicle replaces the stored value with that field's default.
                statement.bindLong(4, value.getLastConnectionTimestamp());
                if (value.getLicencePlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getLicencePlate());
                }
                if (value.getModelName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getModelName());
                }
                statement.bindDouble(7, value.getOrigOdometer());
                statement.bindLong(8, value.getOdometerTimestamp());
                statement.bindDouble(9, value.getFuelValue());
                statement.bindLong(10, value.getFuelTimestamp());
                statement.bindLong(11, value.getInitialRegistrationDate());
                statement.bindLong(12, value.getCheckDate());
                statement.bindDouble(13, value.getOilChangeDays());
                statement.bindLong(14, value.getMaxServiceDaysTimestamp());
                statement.bindDouble(15, value.getOilChangeKilometer());
                statement.bindLong(16, value.getMaxServiceKilometerTimestamp());
                statement.bindDouble(17, value.getDaysSinceService());
                statement.bindLong(18, value.getDaysSinceServiceTimestamp());
                statement.bindDouble(19, value.getMileageSinceService());
                statement.bindLong(20, value.getKilometerSinceServiceTimestamp());
                statement.bindLong(21, value.getOilChangeDaysTimestamp());
                statement.bindLong(22, value.getOilChangeKilometerTimestamp());
                statement.bindDouble(23, value.getAverageFuelConsumption());
                statement.bindLong(24, value.getAverageFuelConsumptionTimestamp());
                if (value.getFavouriteServicePartnerId() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, value.getFavouriteServicePartnerId());
                }
                if (value.getCarPhoto() == null) {
                    statement.bindNull(26);
                } else {
                    // The photo is written again on every update even when unchanged, so each
                    // update of a vehicle with a large picture rewrites the whole blob.
                    statement.bindBlob(26, value.getCarPhoto());
                }
                statement.bindLong(27, ValueConverters.fromBoolean(value.isServicePartnerForOilContacted()));
                statement.bindLong(28, ValueConverters.fromBoolean(value.isServicePartnerForServiceContacted()));
                statement.bindLong(29, ValueConverters.fromBoolean(value.isTireContacted()));
                statement.bindLong(30, ValueConverters.fromBoolean(value.isHideTireCard()));
                statement.bindLong(31, EnumParsers.safeLevelValue(value.getCarPlatform()));
                statement.bindLong(32, value.getCounterForOilExpired());
                statement.bindLong(33, value.getCounterForServiceExpired());
                // The same seasonName conversion as in the inserts keeps the stored tire type text
                // in one representation regardless of which adapter last wrote the row.
                final String _tmp_1 = EnumParsers.seasonName(value.getTireType());
                if (_tmp_1 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, _tmp_1);
                }
                statement.bindDouble(35, value.getTimeSinceLastTimeBasedService());
                statement.bindDouble(36, value.getMileageSinceLasteMileageBasedService());
                statement.bindDouble(37, value.getMaxDaysToNextService());
                statement.bindDouble(38, value.getMaxMilageToNextService());
                statement.bindDouble(39, value.getDistanceSinceLastFuelUpdate());
                statement.bindLong(40, value.getMileageResolution());
                statement.bindDouble(41, value.getVoltage());
                statement.bindLong(42, ValueConverters.fromBoolean(value.isAutomaticServiceLeadInspection()));
                statement.bindLong(43, ValueConverters.fromBoolean(value.isAutomaticServiceLeadOil()));
                statement.bindLong(44, ValueConverters.fromBoolean(value.getHasShownServicesNewsCard()));
                statement.bindLong(45, ValueConverters.fromBoolean(value.isServicesActivated()));
                if (value.getPartnerBTDeviceMacAddress() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindString(46, value.getPartnerBTDeviceMacAddress());
                }
                // Passing a Vehicle read through getAllVehicles back to this update writes its -1
                // server_id back unchanged, so the row stays in the -1 set.
                statement.bindLong(47, value.getServerId());
                statement.bindLong(48, ContractConverter.idOf(value.getOrigContractWarranty()));
                statement.bindLong(49, ContractConverter.idOf(value.getOrigContractMaintenance()));
                statement.bindDouble(50, value.getCruisingRange());
                statement.bindDouble(51, value.getAdBlueRange());
                statement.bindLong(52, ValueConverters.fromBoolean(value.isAdBlueWarnOne()));
                statement.bindLong(53, ValueConverters.fromBoolean(value.isAdBlueWarnTwo()));
                statement.bindLong(54, value.getOilChangeStatusDistance());
                statement.bindLong(55, value.getOilChangeDistance());
                statement.bindLong(56, value.getOilChangeUnitOfDistance());
                statement.bindLong(57, value.getOilChangeStatusTime());
                statement.bindLong(58, value.getOilChangeTime());
                statement.bindLong(59, value.getInspectionStatusDistance());
                statement.bindLong(60, value.getInspectionUnitOfDistance());
                statement.bindLong(61, value.getInspectionDistance());
                statement.bindLong(62, value.getInspectionStatusTime());
                // Parameter 63 closes the SET list; the key for the WHERE clause follows as a
                // separate binding, so the update takes 64 binds where the insert takes 63.
                statement.bindLong(63, value.getInspectionTime());
                // WHERE `_id` = ?
                statement.bindLong(64, value.getVehicleId());
            }
        };
        // Shared statement behind truncate; it keeps every row and only rewrites one column,
        // server_id.
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row is affected, including those already at -1;
                // truncate receives the changed-row count from executeUpdateDelete and discards
                // it.
                final String _query = "UPDATE vehicle SET server_id = -1";
                return _query;
            }
        };
        // Shared statement behind deleteAll; its compiled DELETE is reused on each call instead of
        // being prepared again.
        clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // An unconditional DELETE removes every row while the table and its schema remain;
                // getVehicleCount reads 0 afterwards.
                final String _query = "DELETE FROM vehicle";
                return _query;
            }
        };
    }

    /**
     * Reports an empty list of type converter classes; the conversions in this class are made by
     * direct static calls to ValueConverters, EnumParsers and ContractConverter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }


    /**
     * Column name constants used by getVehiclesByPlatform; every other reader repeats the same
     * names as string literals, so renaming a column means changing these constants and each
     * literal.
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
     * The trailing underscore belongs to the stored name: kilometer_since_service_ and, with a
     * double underscore, kilometer_since_service__timestamp must be spelled exactly, or
     * getColumnIndexOrThrow throws.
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
     * summer_contaced is the spelling the table uses; this constant must keep it for the lookup to
     * find the column.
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
     * The oil change and inspection columns start with a capital letter in every lookup; the
     * constants keep that spelling so they name the same columns as the SQL strings in the
     * adapters.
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

    /**
     * TABLE and BY_PLATFORM are concatenated into the query text; the platform value itself is
     * never concatenated but bound as parameter 1.
     */
    private static final String TABLE = "vehicle";
    private static final String BY_PLATFORM = "platform = ?";

    /**
     * Returns every vehicle whose platform column equals safeLevelValue of the argument, in table
     * order, or an empty list when none match. Any throwable, checked or not, leaves through
     * rethrow$ unchanged.
     */
    @Override
    List<Vehicle> getVehiclesByPlatform(Vehicle.CarPlatform platform) {
        try {
            // The 1 passed to acquire sizes the binding slots of the pooled query; it has to equal
            // the number of placeholders in the SQL.
            final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire(
                    "SELECT * FROM " + TABLE + " WHERE " + BY_PLATFORM,
                    1
            );
            // The platform is stored as an integer code, not as the enum name. The value bound
            // here must come from the same EnumParsers.toCode that produces the stored codes,
            // and it is read back with EnumParsers.fromCode further down.
            sql.bindLong(1, EnumParsers.safeLevelValue(platform));
            // The cursor starts before the first row. From here both the cursor and the pooled
            // query must be released, which the finally below does in that order.
            final android.database.Cursor c = database.query(sql);
            try {
                // Column positions are looked up once before the loop, so each row is read by
                // index rather than by name; a column that does not exist throws
                // IllegalArgumentException here, before any Vehicle is built.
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
                // Sized from getCount so the list never grows while rows are added; for zero rows
                // the loop body never runs and the empty list is returned.
                final java.util.ArrayList<Vehicle> out =
                        new java.util.ArrayList<Vehicle>(c.getCount());
                // The first moveToNext lands on row 0, so the loop visits every row once and stops
                // when moveToNext returns false.
                while (c.moveToNext()) {
                    // A new Vehicle for each row: no instance is shared between list entries, so
                    // changing one returned vehicle never affects another.
                    final Vehicle item = new Vehicle();
                    // The _id read here is the key findVehicleById, deleteRow and the update
                    // adapter use, so a Vehicle from this list can be passed straight back to
                    // them.
                    item.setVehicleId(c.getLong(kId));
                    item.setVin(c.getString(kVin));
                    item.setName(c.getString(kName));
                    item.setLastConnectionTimestamp(c.getLong(kConnTs));
                    item.setLicencePlate(c.getString(kLicencePlate));
                    item.setModelName(c.getString(kModel));
                    // Odometer and fuel values were bound with bindDouble, so they are read with
                    // getDouble to keep their fraction.
                    item.setOrigOdometer(c.getDouble(kOdoVal));
                    item.setOdometerTimestamp(c.getLong(kOdoTs));
                    item.setFuelValue(c.getDouble(kFuelVal));
                    item.setFuelTimestamp(c.getLong(kFuelTs));
                    item.setInitialRegistrationDate(c.getLong(kRegDate));
                    item.setCheckDate(c.getLong(kNextCheckTs));
                    item.setOilChangeDays(c.getDouble(kNoilDays));
                    item.setMaxServiceDaysTimestamp(c.getLong(kMaxSvcDaysTs));
                    item.setOilChangeKilometer(c.getDouble(kNoilKm));
                    item.setMaxServiceKilometerTimestamp(c.getLong(kMaxSvcKmTs));
                    item.setDaysSinceService(c.getDouble(kDaysSinceSvc));
                    item.setDaysSinceServiceTimestamp(c.getLong(kDaysSinceSvcTs));
                    item.setMileageSinceService(c.getDouble(kKmSinceSvc));
                    item.setKilometerSinceServiceTimestamp(c.getLong(kKmSinceSvcTs));
                    item.setOilChangeDaysTimestamp(c.getLong(kNoilDaysTs));
                    item.setOilChangeKilometerTimestamp(c.getLong(kNoilKmTs));
                    item.setAverageFuelConsumption(c.getDouble(kAvgConsumVal));
                    item.setAverageFuelConsumptionTimestamp(c.getLong(kAvgConsumTs));
                    // Text columns are read with getString; the service partner id stays text and
                    // is not parsed.
                    item.setFavouriteServicePartnerId(c.getString(kServicePartner));
                    item.setCarPhoto(c.getBlob(kImage));
                    // Flags are stored as integers and turned into booleans through
                    // ValueConverters. The same conversion applies to every flag column read
                    // below.
                    item.setServicePartnerForOilContacted(app.core.ValueConverters.toBoolean(c.getInt(kPartnerOilContacted)));
                    item.setServicePartnerForServiceContacted(app.core.ValueConverters.toBoolean(c.getInt(kPartnerSvcContacted)));
                    item.setTireContacted(app.core.ValueConverters.toBoolean(c.getInt(kSummerContacted)));
                    item.setHideTireCard(app.core.ValueConverters.toBoolean(c.getInt(kHideTireCard)));
                    // levelFromIndex is the read-side counterpart of the safeLevelValue used for
                    // the bound argument above; a vehicle saved with platform P is returned here
                    // only when levelFromIndex(safeLevelValue(P)) gives P again.
                    item.setCarPlatform(EnumParsers.levelFromIndex(c.getInt(kPlatform)));
                    item.setCounterForOilExpired(c.getInt(kCounterOilExpired));
                    item.setCounterForServiceExpired(c.getInt(kCounterSvcExpired));
                    // Unlike the platform, the tire type is stored as a string and converted by
                    // name through EnumParsers.
                    item.setTireType(EnumParsers.parseTireType(c.getString(kTireType)));
                    item.setTimeSinceLastTimeBasedService(c.getDouble(kTimeSinceTimeService));
                    item.setMileageSinceLasteMileageBasedService(c.getDouble(kMileageSinceMileageService));
                    item.setMaxDaysToNextService(c.getDouble(kMaxDaysNextSvc));
                    item.setMaxMilageToNextService(c.getDouble(kMaxMileageNextSvc));
                    item.setDistanceSinceLastFuelUpdate(c.getDouble(kDistSinceFuel));
                    // vehicle_small_resolution was bound from an int and is read with getInt,
                    // unlike the surrounding doubles.
                    item.setMileageResolution(c.getInt(kSmallRes));
                    item.setVoltage(c.getDouble(kVoltage));
                    item.setAutomaticServiceLeadInspection(app.core.ValueConverters.toBoolean(c.getInt(kLeadInspection)));
                    item.setAutomaticServiceLeadOil(app.core.ValueConverters.toBoolean(c.getInt(kLeadOil)));
                    item.setHasShownServicesNewsCard(app.core.ValueConverters.toBoolean(c.getInt(kSvcCardShown)));
                    item.setServicesActivated(app.core.ValueConverters.toBoolean(c.getInt(kSvcActivated)));
                    item.setPartnerBTDeviceMacAddress(c.getString(kPartnerBtDevice));
                    // server_id is read as a long; rows marked by truncate come back here with -1.
                    item.setServerId(c.getLong(kServerId));
                    // Both contract columns are read as longs and turned into contract objects by
                    // ContractConverter.toWarrantyContract and toMaintenanceContract, reversing
                    // the idOf conversion the write adapters apply.
                    item.setOrigContractWarranty(
                            ContractConverter.toWarrantyContract(
                                    c.getLong(kContractWarranty)));
                    item.setOrigContractMaintenance(
                            ContractConverter.toMaintenanceContract(
                                    c.getLong(kContractMaintenance)));
                    item.setCruisingRange(c.getDouble(kCruisingRange));
                    item.setAdBlueRange(c.getDouble(kAdBlueRange));
                    item.setAdBlueWarnOne(app.core.ValueConverters.toBoolean(c.getInt(kAdBlueWarn1)));
                    item.setAdBlueWarnTwo(app.core.ValueConverters.toBoolean(c.getInt(kAdBlueWarn2)));
                    // The ten status, distance, unit and time columns were bound from ints and are
                    // read with getInt in the same order as the insert binds them.
                    item.setOilChangeStatusDistance(c.getInt(kOilChangeStatusDistance));
                    item.setOilChangeDistance(c.getInt(kOilChangeDistance));
                    item.setOilChangeUnitOfDistance(c.getInt(kOilChangeUnitOfDistance));
                    item.setOilChangeStatusTime(c.getInt(kOilChangeStatusTime));
                    item.setOilChangeTime(c.getInt(kOilChangeTime));
                    item.setInspectionStatusDistance(c.getInt(kInspectionStatusDistance));
                    item.setInspectionUnitOfDistance(c.getInt(kInspectionUnitOfDistance));
                    item.setInspectionDistance(c.getInt(kInspectionDistance));
                    item.setInspectionStatusTime(c.getInt(kInspectionStatusTime));
                    item.setInspectionTime(c.getInt(kInspectionTime));
                    out.add(item);
                }
                // The cursor is closed before the caller sees the list, so every value has already
                // been copied into its Vehicle.
                return out;
            } finally { c.close(); sql.release(); }
        } catch (Throwable thrown) {
            // rethrows without wrapping, also checked exceptions
            throw rethrow$(thrown);
        }
    }

    /**
     * Updates each element of the raw list through the full-row update adapter in one transaction
     * and returns the total number of rows changed. An element that is not a Vehicle throws
     * ClassCastException when the adapter binds it, and then none of the updates is kept.
     */
    @Override
    public int updateAll(List options)
    {
        // The transaction makes the batch atomic: either every row in options is updated or, on an
        // exception, none is.
        database.beginTransaction();
        int result;
        try {
            // handleMultiple binds and runs the UPDATE once per element and sums the affected-row
            // counts: for three vehicles where one id has no row, the result is 2. An empty list
            // gives 0.
            int updated = deletionAdapter.handleMultiple(options) + 0;
            // Marked successful only after every update has returned; without this call
            // endTransaction would roll all the updates back.
            database.setTransactionSuccessful();
            result = updated;
        } finally {
            database.endTransaction();
        }
        // result is assigned only on the success path; if handleMultiple throws, control leaves
        // through finally and this return is never reached.
        return result;
    }

    @Override
    public Vehicle findVehicleById(long row_id)
    {
        try {
            // One placeholder, bound to row_id; only the first matching row is read in any case.
            String sql = "SELECT * FROM vehicle WHERE _id = ?";
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
            query.bindLong(1, row_id);
            // The index variables are declared before the try so they remain in scope after it;
            // each is definitely assigned afterwards because the catch block always rethrows.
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
            // hasRow keeps the result of moveToFirst so the row test runs inside the guarded block
            // and its outcome survives past it.
            boolean hasRow;
            int inspectionTimeIndex;
            // error holds the caught throwable while the cursor is closed and the query released,
            // then it is thrown again unchanged.
            Throwable error;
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
                // moveToFirst returns false for an empty result, which leads to the null branch
                // below.
                hasRow = cursor.moveToFirst();
            } catch (Throwable thrown) {
                // This cleanup covers failures during the column lookups; without it a missing
                // column would leave the cursor open and the pooled query unreleased.
                error = thrown;
                cursor.close();
                query.release();
                throw error;
            }
            Vehicle vehicle;
            // A Vehicle is built only when a row exists; its copying is guarded by a separate
            // catch with the same cleanup.
            if (hasRow) {
                try {
                    vehicle = new Vehicle();
                    // The id set here comes from the row, not from row_id, although the two are
                    // equal because the query matched on it.
                    vehicle.setVehicleId(cursor.getLong(idIndex));
                    vehicle.setVin(cursor.getString(vinIndex));
                    vehicle.setName(cursor.getString(nameIndex));
                    vehicle.setLastConnectionTimestamp(cursor.getLong(connectionTimestampIndex));
                    vehicle.setLicencePlate(cursor.getString(licencePlateIndex));
                    vehicle.setModelName(cursor.getString(modelIndex));
                    vehicle.setOrigOdometer(cursor.getDouble(odometerValueIndex));
                    vehicle.setOdometerTimestamp(cursor.getLong(odometerTimestampIndex));
                    vehicle.setFuelValue(cursor.getDouble(fuelStateValueIndex));
                    vehicle.setFuelTimestamp(cursor.getLong(fuelStateTimestampIndex));
                    vehicle.setInitialRegistrationDate(cursor.getLong(registrationDateIndex));
                    vehicle.setCheckDate(cursor.getLong(nextCheckTimestampIndex));
                    vehicle.setOilChangeDays(cursor.getDouble(nextOilChangeDaysIndex));
                    vehicle.setMaxServiceDaysTimestamp(cursor.getLong(maxServiceDaysTimestampIndex));
                    vehicle.setOilChangeKilometer(cursor.getDouble(nextOilChangeKilometerIndex));
                    vehicle.setMaxServiceKilometerTimestamp(cursor.getLong(maxServiceKilometerTimestampIndex));
                    vehicle.setDaysSinceService(cursor.getDouble(daysSinceServiceIndex));
                    vehicle.setDaysSinceServiceTimestamp(cursor.getLong(daysSinceServiceTimestampIndex));
                    vehicle.setMileageSinceService(cursor.getDouble(kilometerSinceServiceIndex));
                    vehicle.setKilometerSinceServiceTimestamp(cursor.getLong(kilometerSinceServiceTimestampIndex));
                    vehicle.setOilChangeDaysTimestamp(cursor.getLong(nextOilChangeDaysTimestampIndex));
                    vehicle.setOilChangeKilometerTimestamp(cursor.getLong(nextOilChangeKilometerTimestampIndex));
                    vehicle.setAverageFuelConsumption(cursor.getDouble(averageConsumptionValueIndex));
                    vehicle.setAverageFuelConsumptionTimestamp(cursor.getLong(averageConsumptionTimestampIndex));
                    vehicle.setFavouriteServicePartnerId(cursor.getString(servicePartnerIndex));
                    // The photo blob is copied into the entity while the cursor is still open;
                    // after close no further column can be read.
                    vehicle.setCarPhoto(cursor.getBlob(imageIndex));
                    // Flags are stored as integers and turned into booleans through
                    // ValueConverters. Platform, tire type and the two contracts likewise go
                    // through their own converters instead of being read directly.
                    vehicle.setServicePartnerForOilContacted(ValueConverters.toBoolean(cursor.getInt(servicePartnerForOilContactedIndex)));
                    vehicle.setServicePartnerForServiceContacted(ValueConverters.toBoolean(cursor.getInt(servicePartnerForServiceContactedIndex)));
                    vehicle.setTireContacted(ValueConverters.toBoolean(cursor.getInt(summerContactedIndex)));
                    vehicle.setHideTireCard(ValueConverters.toBoolean(cursor.getInt(hideNewTireCardIndex)));
                    // The stored platform code is converted by levelFromIndex, the same conversion
                    // every other reader in this class applies.
                    vehicle.setCarPlatform(EnumParsers.levelFromIndex(cursor.getInt(platformIndex)));
                    vehicle.setCounterForOilExpired(cursor.getInt(counterForOilExpiredIndex));
                    vehicle.setCounterForServiceExpired(cursor.getInt(counterForServiceExpiredIndex));
                    vehicle.setTireType(EnumParsers.parseTireType(cursor.getString(tireTypeIndex)));
                    vehicle.setTimeSinceLastTimeBasedService(cursor.getDouble(timeSinceLastTimeBasedServiceIndex));
                    vehicle.setMileageSinceLasteMileageBasedService(cursor.getDouble(mileageSinceLastMileageBasedServiceIndex));
                    vehicle.setMaxDaysToNextService(cursor.getDouble(maxDaysToNextServiceIndex));
                    vehicle.setMaxMilageToNextService(cursor.getDouble(maxMileageToNextServiceIndex));
                    vehicle.setDistanceSinceLastFuelUpdate(cursor.getDouble(distanceSinceLastFuelIndex));
                    vehicle.setMileageResolution(cursor.getInt(vehicleSmallResolutionIndex));
                    vehicle.setVoltage(cursor.getDouble(vehicleVoltageIndex));
                    vehicle.setAutomaticServiceLeadInspection(ValueConverters.toBoolean(cursor.getInt(automaticServiceLeadInspectionIndex)));
                    vehicle.setAutomaticServiceLeadOil(ValueConverters.toBoolean(cursor.getInt(automaticServiceLeadOilIndex)));
                    vehicle.setHasShownServicesNewsCard(ValueConverters.toBoolean(cursor.getInt(vehicleServicesCardShownIndex)));
                    vehicle.setServicesActivated(ValueConverters.toBoolean(cursor.getInt(vehicleServicesActivatedIndex)));
                    vehicle.setPartnerBTDeviceMacAddress(cursor.getString(partnerBtDeviceIndex));
                    // server_id holds either the value the entity carried when written or -1 after
                    // truncate.
                    vehicle.setServerId(cursor.getLong(serverIdIndex));
                    // The contract columns are rebuilt by ContractConverter.toWarranty and
                    // toMaintenance; both take the long that idOf stored.
                    vehicle.setOrigContractWarranty(ContractConverter.toWarranty(cursor.getLong(contractWarrantyIndex)));
                    vehicle.setOrigContractMaintenance(ContractConverter.toMaintenance(cursor.getLong(contractMaintenanceIndex)));
                    vehicle.setCruisingRange(cursor.getDouble(cruisingRangeKilometerIndex));
                    vehicle.setAdBlueRange(cursor.getDouble(adBlueRangeKilometerIndex));
                    vehicle.setAdBlueWarnOne(ValueConverters.toBoolean(cursor.getInt(adBlueWarnOneIndex)));
                    vehicle.setAdBlueWarnTwo(ValueConverters.toBoolean(cursor.getInt(adBlueWarnTwoIndex)));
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
                    // Any failure while copying, for example inside a converter, closes and
                    // releases before propagating, so a bad row never leaves the cursor open.
                    error = thrown;
                    cursor.close();
                    query.release();
                    throw error;
                }
            } else {
                // No row for the id gives null; callers must check for it before using the result.
                vehicle = null;
            }
            // Cleanup on the normal path runs both after a successful copy and when no row exists,
            // so resources are freed once on every exit that does not throw.
            cursor.close();
            query.release();
            return vehicle;
        } catch (Throwable thrown) {
            // rethrows checked exceptions without declaring them
            throw rethrow(thrown);
        }
    }


  /** Loads the stored vehicle with the given VIN, or null if there is none. */
  @Override
  public Vehicle findVehicleByVin(String vin) {
    // The outer try catches every throwable, including those from cursor cleanup, and passes it to
    // rethrow so it propagates with its original type.
    try {
    final String _sql = "SELECT * FROM vehicle WHERE vin = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null vin is bound as SQL NULL, and vin = NULL is never true in SQL, so a null argument
    // always yields null here; rows without a VIN are found through getLastVehicle.
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    // Runs the query on the shared database; the inner finally closes this cursor and releases the
    // statement after the row is copied or after a failure.
    final Cursor _cursor = database.query(_statement);
    try {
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
      // _result is final and assigned on both branches, so the compiler guarantees it is set
      // before the return.
      final Vehicle _result;
      // Only the first matching row is used; if several rows share the VIN, which one comes first
      // is up to SQLite because the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new Vehicle();
        _result.setVehicleId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfVin);
        _result.setVin(_tmpName);
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpModel);
        // The temporaries carry names unrelated to their columns, such as _tmpOdometer holding
        // connection_timestamp; the cursor index passed to each getter decides what is read and
        // which setter receives it.
        final long _tmpOdometer;
        _tmpOdometer = _cursor.getLong(_cursorIndexOfConnectionTimestamp);
        _result.setLastConnectionTimestamp(_tmpOdometer);
        final String _tmpPlate;
        _tmpPlate = _cursor.getString(_cursorIndexOfLicenceplate);
        _result.setLicencePlate(_tmpPlate);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfModel);
        _result.setModelName(_tmpCode);
        final double _tmpRange;
        // The odometer value is read with getDouble into a local named _tmpRange and then set
        // through setOrigOdometer.
        _tmpRange = _cursor.getDouble(_cursorIndexOfOdometerValue);
        _result.setOrigOdometer(_tmpRange);
        final long _tmpRemaining;
        _tmpRemaining = _cursor.getLong(_cursorIndexOfOdometerTimestamp);
        _result.setOdometerTimestamp(_tmpRemaining);
        final double _tmpFuelRate;
        _tmpFuelRate = _cursor.getDouble(_cursorIndexOfFuelStateValue);
        _result.setFuelValue(_tmpFuelRate);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfFuelStateTimestamp);
        _result.setFuelTimestamp(_tmpLastUpdate);
        final long _tmpDistance;
        _tmpDistance = _cursor.getLong(_cursorIndexOfRegistrationDate);
        _result.setInitialRegistrationDate(_tmpDistance);
        final long _tmpServiceDue;
        _tmpServiceDue = _cursor.getLong(_cursorIndexOfNextCheckTimestamp);
        _result.setCheckDate(_tmpServiceDue);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfNextOilChangeDays);
        _result.setOilChangeDays(_tmpAltitude);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfMaxServiceDaysTimestamp);
        _result.setMaxServiceDaysTimestamp(_tmpStartTime);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfNextOilChangeKilometer);
        _result.setOilChangeKilometer(_tmpLatitude);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfMaxServiceKilometerTimestamp);
        _result.setMaxServiceKilometerTimestamp(_tmpEndTime);
        final double _tmpTemperature;
        _tmpTemperature = _cursor.getDouble(_cursorIndexOfDaysSinceService);
        _result.setDaysSinceService(_tmpTemperature);
        final long _tmpExpiry;
        _tmpExpiry = _cursor.getLong(_cursorIndexOfDaysSinceServiceTimestamp);
        _result.setDaysSinceServiceTimestamp(_tmpExpiry);
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfKilometerSinceService);
        _result.setMileageSinceService(_tmpSpeed);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfKilometerSinceServiceTimestamp);
        _result.setKilometerSinceServiceTimestamp(_tmpUpdatedAt);
        final long _tmpEndDate;
        _tmpEndDate = _cursor.getLong(_cursorIndexOfNextOilChangeDaysTimestamp);
        _result.setOilChangeDaysTimestamp(_tmpEndDate);
        final long _tmpLastSync;
        _tmpLastSync = _cursor.getLong(_cursorIndexOfNextOilChangeKilometerTimestamp);
        _result.setOilChangeKilometerTimestamp(_tmpLastSync);
        final double _tmpDistanceKm;
        _tmpDistanceKm = _cursor.getDouble(_cursorIndexOfAverageConsumptionValue);
        _result.setAverageFuelConsumption(_tmpDistanceKm);
        final long _tmpDueDate;
        _tmpDueDate = _cursor.getLong(_cursorIndexOfAverageConsumptionTimestamp);
        _result.setAverageFuelConsumptionTimestamp(_tmpDueDate);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfServicePartner);
        _result.setFavouriteServicePartnerId(_tmpLabel);
        final byte[] _tmpImageData;
        // The blob is copied straight into the entity without checking its length; an empty or
        // large photo passes through the same way.
        _tmpImageData = _cursor.getBlob(_cursorIndexOfImage);
        _result.setCarPhoto(_tmpImageData);
        final boolean _tmpConnected;
        final int _tmp;
        // Flags are stored as integer columns and turned into booleans by ValueConverters. A NULL
        // flag reaches the converter as 0.
        _tmp = _cursor.getInt(_cursorIndexOfServicePartnerForOilContacted);
        _tmpConnected = ValueConverters.toBoolean(_tmp);
        _result.setServicePartnerForOilContacted(_tmpConnected);
        final boolean _tmpLocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfServicePartnerForServiceContacted);
        _tmpLocked = ValueConverters.toBoolean(_tmp_1);
        _result.setServicePartnerForServiceContacted(_tmpLocked);
        final boolean _tmpActive;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSummerContaced);
        _tmpActive = ValueConverters.toBoolean(_tmp_2);
        _result.setTireContacted(_tmpActive);
        final boolean _tmpFavorite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHideNewTireCard);
        _tmpFavorite = ValueConverters.toBoolean(_tmp_3);
        _result.setHideTireCard(_tmpFavorite);
        final int _tmpKind;
        // The platform column holds a number that EnumParsers.fromInt maps to the kind, so
        // stored values must follow that converter's numbering.
        _tmpKind = _cursor.getInt(_cursorIndexOfPlatform);
        // The platform code is converted by levelFromIndex, the counterpart of safeLevelValue used
        // by the write adapters.
        _result.setCarPlatform(EnumParsers.levelFromIndex(_tmpKind));
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfCounterForOilExpired);
        _result.setCounterForOilExpired(_tmpIndex);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCounterForServiceExpired);
        _result.setCounterForServiceExpired(_tmpCount);
        final String _tmp_4;
        // tire_type is stored as text and mapped by EnumParsers.fromString. A NULL column passes
        // null to the converter.
        _tmp_4 = _cursor.getString(_cursorIndexOfTireType);
        _result.setTireType(EnumParsers.parseTireType(_tmp_4));
        final double _tmpStartCharge;
        _tmpStartCharge = _cursor.getDouble(_cursorIndexOfTimeSinceLastTimeBasedService);
        _result.setTimeSinceLastTimeBasedService(_tmpStartCharge);
        final double _tmpStartOdometer;
        _tmpStartOdometer = _cursor.getDouble(_cursorIndexOfMileageSinceLastMileageBasedService);
        _result.setMileageSinceLasteMileageBasedService(_tmpStartOdometer);
        final double _tmpEndCharge;
        _tmpEndCharge = _cursor.getDouble(_cursorIndexOfMaxDaysToNextService);
        _result.setMaxDaysToNextService(_tmpEndCharge);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfMaxMileageToNextService);
        _result.setMaxMilageToNextService(_tmpEndOdometer);
        final double _tmpBatteryPercent;
        _tmpBatteryPercent = _cursor.getDouble(_cursorIndexOfDistanceSinceLastFuel);
        _result.setDistanceSinceLastFuelUpdate(_tmpBatteryPercent);
        final int _tmpTenths;
        // vehicle_small_resolution is read with getInt, matching the int the adapters bind for
        // mileage resolution.
        _tmpTenths = _cursor.getInt(_cursorIndexOfVehicleSmallResolution);
        _result.setMileageResolution(_tmpTenths);
        final double _tmpTankLevel;
        _tmpTankLevel = _cursor.getDouble(_cursorIndexOfVehicleVoltage);
        _result.setVoltage(_tmpTankLevel);
        final boolean _tmpRunning;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadInspection);
        _tmpRunning = ValueConverters.toBoolean(_tmp_5);
        _result.setAutomaticServiceLeadInspection(_tmpRunning);
        final boolean _tmpParked;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadOil);
        _tmpParked = ValueConverters.toBoolean(_tmp_6);
        _result.setAutomaticServiceLeadOil(_tmpParked);
        final boolean _tmpPlugged;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfVehicleServicesCardShown);
        _tmpPlugged = ValueConverters.toBoolean(_tmp_7);
        _result.setHasShownServicesNewsCard(_tmpPlugged);
        final boolean _tmpVisible;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfVehicleServicesActivated);
        _tmpVisible = ValueConverters.toBoolean(_tmp_8);
        _result.setServicesActivated(_tmpVisible);
        final String _tmpVin;
        // _tmpVin here holds partner_bt_device, not the VIN; the VIN itself was set near the start
        // of this branch.
        _tmpVin = _cursor.getString(_cursorIndexOfPartnerBtDevice);
        _result.setPartnerBTDeviceMacAddress(_tmpVin);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
        // The warranty column holds the long that ContractConverter.idOf produced; toWarranty and
        // toMaintenance turn the two stored longs back into contract objects.
        final long _tmp_9;
        _tmp_9 = _cursor.getLong(_cursorIndexOfContractWarranty);
        _result.setOrigContractWarranty(ContractConverter.toWarranty(_tmp_9));
        final long _tmp_10;
        _tmp_10 = _cursor.getLong(_cursorIndexOfContractMaintenance);
        _result.setOrigContractMaintenance(ContractConverter.toMaintenance(_tmp_10));
        final double _tmpHeading;
        _tmpHeading = _cursor.getDouble(_cursorIndexOfCruisingRangeKilometer);
        _result.setCruisingRange(_tmpHeading);
        final double _tmpPressure;
        _tmpPressure = _cursor.getDouble(_cursorIndexOfAdBlueRangeKilometer);
        _result.setAdBlueRange(_tmpPressure);
        final boolean _tmpWarning;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfAdBlueWarnOne);
        _tmpWarning = ValueConverters.toBoolean(_tmp_11);
        _result.setAdBlueWarnOne(_tmpWarning);
        final boolean _tmpAlarm;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfAdBlueWarnTwo);
        _tmpAlarm = ValueConverters.toBoolean(_tmp_12);
        _result.setAdBlueWarnTwo(_tmpAlarm);
        final int _tmpLatSign;
        // The ten trailing status columns are copied as ints in the order the adapters wrote them.
        _tmpLatSign = _cursor.getInt(_cursorIndexOfOilChangeStatusDistance);
        _result.setOilChangeStatusDistance(_tmpLatSign);
        final int _tmpLatRaw;
        _tmpLatRaw = _cursor.getInt(_cursorIndexOfOilChangeDistance);
        _result.setOilChangeDistance(_tmpLatRaw);
        final int _tmpLonMode;
        _tmpLonMode = _cursor.getInt(_cursorIndexOfOilChangeUnitOfDistance);
        _result.setOilChangeUnitOfDistance(_tmpLonMode);
        final int _tmpAltSign;
        _tmpAltSign = _cursor.getInt(_cursorIndexOfOilChangeStatusTime);
        _result.setOilChangeStatusTime(_tmpAltSign);
        final int _tmpAltRaw;
        _tmpAltRaw = _cursor.getInt(_cursorIndexOfOilChangeTime);
        _result.setOilChangeTime(_tmpAltRaw);
        final int _tmpDistSign;
        _tmpDistSign = _cursor.getInt(_cursorIndexOfInspectionStatusDistance);
        _result.setInspectionStatusDistance(_tmpDistSign);
        final int _tmpDistMode;
        _tmpDistMode = _cursor.getInt(_cursorIndexOfInspectionUnitOfDistance);
        _result.setInspectionUnitOfDistance(_tmpDistMode);
        final int _tmpDistRaw;
        _tmpDistRaw = _cursor.getInt(_cursorIndexOfInspectionDistance);
        _result.setInspectionDistance(_tmpDistRaw);
        final int _tmpRangeSign;
        _tmpRangeSign = _cursor.getInt(_cursorIndexOfInspectionStatusTime);
        _result.setInspectionStatusTime(_tmpRangeSign);
        final int _tmpRangeRaw;
        _tmpRangeRaw = _cursor.getInt(_cursorIndexOfInspectionTime);
        _result.setInspectionTime(_tmpRangeRaw);
      } else {
        _result = null;
      }
      // Returned after being fully populated; the finally block still closes the cursor and
      // releases the statement if a setter or converter throws.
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

    /**
     * Loads the vehicle with the latest connection timestamp, or null when no vehicle is stored.
     */
    @Override
    public Vehicle getFirstVehicle() {
        // The subquery finds the largest connection_timestamp and the outer query returns every
        // row with that value; with several vehicles tied at the maximum only the first row read
        // is returned. On an empty table MAX is NULL, nothing equals NULL, and the method returns
        // null.
        RoomSQLiteQuery __sql = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE connection_timestamp = ( SELECT MAX(connection_timestamp) FROM vehicle )",
                0);
        // This method has no catch-all of its own; exceptions propagate directly after the finally
        // cleanup.
        Cursor __cursor = database.query(__sql);
        try {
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
          final Vehicle _result;
          // All columns are first read into locals, and only then is a Vehicle created and filled,
          // so no object exists at all if reading or converting a column throws.
          if(__cursor.moveToFirst()) {
            final long tmpId;
            tmpId = __cursor.getLong(indexOfId);
            final String tmpVin;
            tmpVin = __cursor.getString(indexOfVin);
            final String tmpName;
            tmpName = __cursor.getString(indexOfName);
            // server_id is read early, out of column order, but set on the Vehicle at the usual
            // point; the reading order does not change the result.
            final long tmpServerId;
            tmpServerId = __cursor.getLong(indexOfServerId);
            final long tmpConnectionTimestamp;
            tmpConnectionTimestamp = __cursor.getLong(indexOfConnectionTimestamp);
            final String tmpLicencePlate;
            tmpLicencePlate = __cursor.getString(indexOfLicencePlate);
            final String tmpModel;
            tmpModel = __cursor.getString(indexOfModel);
            final double tmpOdometerValue;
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
            // The photo is held in a local until the Vehicle is created further down, so the byte
            // array reference is set unchanged.
            tmpImage = __cursor.getBlob(indexOfImage);
            final boolean tmpServicePartnerForOilContacted;
            // Flag columns are stored as integers and only become booleans through
            // ValueConverters.toBoolean; the same two-step read is repeated for every flag below.
            final int _tmp;
            _tmp = __cursor.getInt(indexOfServicePartnerForOilContacted);
            tmpServicePartnerForOilContacted = ValueConverters.toBoolean(_tmp);
            final boolean tmpServicePartnerForServiceContacted;
            final int _tmp_1;
            _tmp_1 = __cursor.getInt(indexOfServicePartnerForServiceContacted);
            tmpServicePartnerForServiceContacted = ValueConverters.toBoolean(_tmp_1);
            final boolean tmpSummerContacted;
            final int _tmp_2;
            _tmp_2 = __cursor.getInt(indexOfSummerContacted);
            tmpSummerContacted = ValueConverters.toBoolean(_tmp_2);
            final boolean tmpHideNewTireCard;
            final int _tmp_3;
            _tmp_3 = __cursor.getInt(indexOfHideNewTireCard);
            tmpHideNewTireCard = ValueConverters.toBoolean(_tmp_3);
            final Vehicle.CarPlatform tmpPlatform;
            final int _tmp_4;
            // The platform code is read as an int and converted before construction, so a
            // converter failure leaves no half-built vehicle.
            _tmp_4 = __cursor.getInt(indexOfPlatform);
            // The platform is stored as an int and mapped to a Platform by
            // EnumParsers.fromInt. Changing that mapping changes how existing rows load.
            tmpPlatform = EnumParsers.levelFromIndex(_tmp_4);
            final int tmpCounterForOilExpired;
            tmpCounterForOilExpired = __cursor.getInt(indexOfCounterForOilExpired);
            final int tmpCounterForServiceExpired;
            tmpCounterForServiceExpired = __cursor.getInt(indexOfCounterForServiceExpired);
            final Tire.TireType tmpTireType;
            final String _tmp_5;
            _tmp_5 = __cursor.getString(indexOfTireType);
            // Tire type is stored as text rather than an int and is mapped by
            // EnumParsers.fromString. A NULL column passes null into that converter.
            tmpTireType = EnumParsers.parseTireType(_tmp_5);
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
            // vehicle_small_resolution is an int column read with getInt, the same type the
            // adapters bind for it.
            tmpVehicleSmallResolution = __cursor.getInt(indexOfVehicleSmallResolution);
            final double tmpVehicleVoltage;
            tmpVehicleVoltage = __cursor.getDouble(indexOfVehicleVoltage);
            final boolean tmpAutomaticServiceLeadInspection;
            final int _tmp_6;
            _tmp_6 = __cursor.getInt(indexOfAutomaticServiceLeadInspection);
            tmpAutomaticServiceLeadInspection = ValueConverters.toBoolean(_tmp_6);
            final boolean tmpAutomaticServiceLeadOil;
            final int _tmp_7;
            _tmp_7 = __cursor.getInt(indexOfAutomaticServiceLeadOil);
            tmpAutomaticServiceLeadOil = ValueConverters.toBoolean(_tmp_7);
            final boolean tmpVehicleServicesCardShown;
            final int _tmp_8;
            _tmp_8 = __cursor.getInt(indexOfVehicleServicesCardShown);
            tmpVehicleServicesCardShown = ValueConverters.toBoolean(_tmp_8);
            final boolean tmpVehicleServicesActivated;
            final int _tmp_9;
            _tmp_9 = __cursor.getInt(indexOfVehicleServicesActivated);
            tmpVehicleServicesActivated = ValueConverters.toBoolean(_tmp_9);
            final String tmpPartnerBtDevice;
            tmpPartnerBtDevice = __cursor.getString(indexOfPartnerBtDevice);
            final ContractWarranty tmpContractWarranty;
            final long _tmp_10;
            // The contract keys are read as longs and converted immediately by toWarranty and
            // toMaintenance, before the entity exists.
            _tmp_10 = __cursor.getLong(indexOfContractWarranty);
            tmpContractWarranty = ContractConverter.toWarranty(_tmp_10);
            final ContractMaintenance tmpContractMaintenance;
            final long _tmp_11;
            _tmp_11 = __cursor.getLong(indexOfContractMaintenance);
            tmpContractMaintenance = ContractConverter.toMaintenance(_tmp_11);
            final double tmpCruisingRangeKilometer;
            tmpCruisingRangeKilometer = __cursor.getDouble(indexOfCruisingRangeKilometer);
            final double tmpAdBlueRangeKilometer;
            tmpAdBlueRangeKilometer = __cursor.getDouble(indexOfAdBlueRangeKilometer);
            final boolean tmpAdBlueWarnOne;
            final int _tmp_12;
            _tmp_12 = __cursor.getInt(indexOfAdBlueWarnOne);
            tmpAdBlueWarnOne = ValueConverters.toBoolean(_tmp_12);
            final boolean tmpAdBlueWarnTwo;
            final int _tmp_13;
            _tmp_13 = __cursor.getInt(indexOfAdBlueWarnTwo);
            tmpAdBlueWarnTwo = ValueConverters.toBoolean(_tmp_13);
            final int tmpOilChangeStatusDistance;
            // The ten status ints are read in column order, oil group first, then inspection.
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
            // The Vehicle is constructed only after every conversion succeeded; from here on only
            // setters run.
            _result = new Vehicle();
            _result.setVehicleId(tmpId);
            _result.setVin(tmpVin);
            // The setters run in entity field order, the same order the adapters use for their
            // binds, which keeps this mapping easy to compare with them.
            _result.setName(tmpName);
            _result.setLastConnectionTimestamp(tmpConnectionTimestamp);
            _result.setLicencePlate(tmpLicencePlate);
            _result.setModelName(tmpModel);
            _result.setOrigOdometer(tmpOdometerValue);
            _result.setOdometerTimestamp(tmpOdometerTimestamp);
            _result.setFuelValue(tmpFuelStateValue);
            _result.setFuelTimestamp(tmpFuelStateTimestamp);
            _result.setInitialRegistrationDate(tmpRegistrationDate);
            _result.setCheckDate(tmpNextCheckTimestamp);
            _result.setOilChangeDays(tmpNextOilChangeDays);
            _result.setMaxServiceDaysTimestamp(tmpMaxServiceDaysTimestamp);
            _result.setOilChangeKilometer(tmpNextOilChangeKilometer);
            _result.setMaxServiceKilometerTimestamp(tmpMaxServiceKilometerTimestamp);
            _result.setDaysSinceService(tmpDaysSinceService);
            _result.setDaysSinceServiceTimestamp(tmpDaysSinceServiceTimestamp);
            _result.setMileageSinceService(tmpKilometerSinceService);
            _result.setKilometerSinceServiceTimestamp(tmpKilometerSinceServiceTimestamp);
            _result.setOilChangeDaysTimestamp(tmpNextOilChangeDaysTimestamp);
            _result.setOilChangeKilometerTimestamp(tmpNextOilChangeKilometerTimestamp);
            _result.setAverageFuelConsumption(tmpAverageConsumptionValue);
            _result.setAverageFuelConsumptionTimestamp(tmpAverageConsumptionTimestamp);
            _result.setFavouriteServicePartnerId(tmpServicePartner);
            _result.setCarPhoto(tmpImage);
            _result.setServicePartnerForOilContacted(tmpServicePartnerForOilContacted);
            _result.setServicePartnerForServiceContacted(tmpServicePartnerForServiceContacted);
            _result.setTireContacted(tmpSummerContacted);
            _result.setHideTireCard(tmpHideNewTireCard);
            // The converted platform is set alongside the other fields; the conversion itself
            // already happened while reading.
            _result.setCarPlatform(tmpPlatform);
            _result.setCounterForOilExpired(tmpCounterForOilExpired);
            _result.setCounterForServiceExpired(tmpCounterForServiceExpired);
            _result.setTireType(tmpTireType);
            _result.setTimeSinceLastTimeBasedService(tmpTimeSinceLastTimeBasedService);
            _result.setMileageSinceLasteMileageBasedService(tmpMileageSinceLastMileageBasedService);
            _result.setMaxDaysToNextService(tmpMaxDaysToNextService);
            _result.setMaxMilageToNextService(tmpMaxMileageToNextService);
            _result.setDistanceSinceLastFuelUpdate(tmpDistanceSinceLastFuel);
            _result.setMileageResolution(tmpVehicleSmallResolution);
            _result.setVoltage(tmpVehicleVoltage);
            _result.setAutomaticServiceLeadInspection(tmpAutomaticServiceLeadInspection);
            _result.setAutomaticServiceLeadOil(tmpAutomaticServiceLeadOil);
            _result.setHasShownServicesNewsCard(tmpVehicleServicesCardShown);
            _result.setServicesActivated(tmpVehicleServicesActivated);
            _result.setPartnerBTDeviceMacAddress(tmpPartnerBtDevice);
            // server_id is set here although it was read near the start; -1 appears when truncate
            // marked the row.
            _result.setServerId(tmpServerId);
            _result.setOrigContractWarranty(tmpContractWarranty);
            _result.setOrigContractMaintenance(tmpContractMaintenance);
            _result.setCruisingRange(tmpCruisingRangeKilometer);
            _result.setAdBlueRange(tmpAdBlueRangeKilometer);
            _result.setAdBlueWarnOne(tmpAdBlueWarnOne);
            _result.setAdBlueWarnTwo(tmpAdBlueWarnTwo);
            _result.setOilChangeStatusDistance(tmpOilChangeStatusDistance);
            _result.setOilChangeDistance(tmpOilChangeDistance);
            _result.setOilChangeUnitOfDistance(tmpOilChangeUnitOfDistance);
            _result.setOilChangeStatusTime(tmpOilChangeStatusTime);
            _result.setOilChangeTime(tmpOilChangeTime);
            _result.setInspectionStatusDistance(tmpInspectionStatusDistance);
            _result.setInspectionUnitOfDistance(tmpInspectionUnitOfDistance);
            _result.setInspectionDistance(tmpInspectionDistance);
            _result.setInspectionStatusTime(tmpInspectionStatusTime);
            _result.setInspectionTime(tmpInspectionTime);
          } else {
            _result = null;
          }
          // Returns null when the table is empty or no row matched the maximum; otherwise returns
          // the fully set vehicle.
          return _result;
        } finally {
          __cursor.close();
          __sql.release();
        }
    }

  // Returns the first vehicle that has no VIN, or null if there is none.
  @Override
  public Vehicle getLastVehicle() {
    // A row counts as having no VIN when vin is NULL or the empty string; both checks are needed
    // because = '' never matches NULL. With several such rows the first one SQLite returns is
    // used, as there is no ORDER BY.
    final String sql = "SELECT * FROM vehicle WHERE vin IS NULL OR vin = ''";
    // The 0 passed to acquire matches the absence of placeholders; nothing is bound before the
    // query runs.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
    final Cursor cursor = database.query(query);
    try {
      final int idIndex = cursor.getColumnIndexOrThrow("_id");
      final int vinIndex = cursor.getColumnIndexOrThrow("vin");
      final int nameIndex = cursor.getColumnIndexOrThrow("name");
      // Names such as odometerIndex do not describe their columns; this one indexes
      // connection_timestamp and feeds setLastConnectionTimestamp, and each later index is
      // likewise paired by its lookup string.
      final int odometerIndex = cursor.getColumnIndexOrThrow("connection_timestamp");
      final int plateIndex = cursor.getColumnIndexOrThrow("licenceplate");
      final int codeIndex = cursor.getColumnIndexOrThrow("model");
      final int rangeIndex = cursor.getColumnIndexOrThrow("odometer_value");
      final int remainingIndex = cursor.getColumnIndexOrThrow("odometer_timestamp");
      final int fuelRateIndex = cursor.getColumnIndexOrThrow("fuel_state_value");
      final int lastUpdateIndex = cursor.getColumnIndexOrThrow("fuel_state_timestamp");
      final int distanceIndex = cursor.getColumnIndexOrThrow("registration_date");
      final int serviceDueIndex = cursor.getColumnIndexOrThrow("next_check_timestamp");
      final int altitudeIndex = cursor.getColumnIndexOrThrow("next_oil_change_days");
      final int startTimeIndex = cursor.getColumnIndexOrThrow("max_service_days_timestamp");
      final int latitudeIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer");
      final int endTimeIndex = cursor.getColumnIndexOrThrow("max_service_kilometer_timestamp");
      final int temperatureIndex = cursor.getColumnIndexOrThrow("days_since_service");
      final int expiryIndex = cursor.getColumnIndexOrThrow("days_since_service_timestamp");
      final int speedIndex = cursor.getColumnIndexOrThrow("kilometer_since_service_");
      final int updatedAtIndex = cursor.getColumnIndexOrThrow("kilometer_since_service__timestamp");
      final int endDateIndex = cursor.getColumnIndexOrThrow("next_oil_change_days_timestamp");
      final int lastSyncIndex = cursor.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp");
      final int distanceKmIndex = cursor.getColumnIndexOrThrow("average_consumption_value");
      final int dueDateIndex = cursor.getColumnIndexOrThrow("average_consumption_timestamp");
      final int labelIndex = cursor.getColumnIndexOrThrow("service_partner");
      final int imageDataIndex = cursor.getColumnIndexOrThrow("image");
      final int isConnectedIndex = cursor.getColumnIndexOrThrow("service_partner_for_oil_contacted");
      final int isLockedIndex = cursor.getColumnIndexOrThrow("service_partner_for_service_contacted");
      final int isActiveIndex = cursor.getColumnIndexOrThrow("summer_contaced");
      final int isFavoriteIndex = cursor.getColumnIndexOrThrow("hide_new_tire_card");
      final int platformIndex = cursor.getColumnIndexOrThrow("platform");
      final int indexIndex = cursor.getColumnIndexOrThrow("counter_for_oil_expired");
      final int countIndex = cursor.getColumnIndexOrThrow("counter_for_service_expired");
      final int tireTypeIndex = cursor.getColumnIndexOrThrow("tire_type");
      final int startChargeIndex = cursor.getColumnIndexOrThrow("timeSinceLastTimeBasedService");
      final int startOdometerIndex = cursor.getColumnIndexOrThrow("mileageSinceLastMileageBasedService");
      final int endChargeIndex = cursor.getColumnIndexOrThrow("maxDaysToNextService");
      final int endOdometerIndex = cursor.getColumnIndexOrThrow("maxMileageToNextService");
      final int batteryPercentIndex = cursor.getColumnIndexOrThrow("distanceSinceLastFuel");
      final int tenthsIndex = cursor.getColumnIndexOrThrow("vehicle_small_resolution");
      final int tankLevelIndex = cursor.getColumnIndexOrThrow("vehicleVoltage");
      final int isRunningIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadInspection");
      final int isParkedIndex = cursor.getColumnIndexOrThrow("automaticServiceLeadOil");
      final int isPluggedIndex = cursor.getColumnIndexOrThrow("vehicleServicesCardShown");
      final int isVisibleIndex = cursor.getColumnIndexOrThrow("vehicleServicesActivated");
      final int vinIdIndex = cursor.getColumnIndexOrThrow("partner_bt_device");
      final int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
      final int warrantyIndex = cursor.getColumnIndexOrThrow("contractWarranty");
      final int maintenanceIndex = cursor.getColumnIndexOrThrow("contractMaintenance");
      final int headingIndex = cursor.getColumnIndexOrThrow("cruising_range_kilometer");
      final int pressureIndex = cursor.getColumnIndexOrThrow("ad_blue_range_kilometer");
      final int warningIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_one");
      final int alarmIndex = cursor.getColumnIndexOrThrow("ad_blue_warn_two");
      final int latSignIndex = cursor.getColumnIndexOrThrow("Oil_change_status_distance");
      final int latRawIndex = cursor.getColumnIndexOrThrow("Oil_change_distance");
      final int lonModeIndex = cursor.getColumnIndexOrThrow("Oil_change_unit_of_distance");
      final int altAltIndex = cursor.getColumnIndexOrThrow("Oil_change_status_time");
      final int altRawIndex = cursor.getColumnIndexOrThrow("Oil_change_time");
      final int distSignIndex = cursor.getColumnIndexOrThrow("Inspection_status_distance");
      final int distModeIndex = cursor.getColumnIndexOrThrow("Inspection_unit_of_distance");
      final int distRawIndex = cursor.getColumnIndexOrThrow("Inspection_distance");
      final int rangeSignIndex = cursor.getColumnIndexOrThrow("Inspection_status_time");
      final int rangeRawIndex = cursor.getColumnIndexOrThrow("Inspection_time");
      final Vehicle _result;
      // Only the first row is converted; further rows are discarded when the cursor closes.
      if(cursor.moveToFirst()) {
        _result = new Vehicle();
        final long _tmpId;
        // The id read here lets a caller use the returned VIN-less vehicle with the update and
        // delete adapters.
        _tmpId = cursor.getLong(idIndex);
        _result.setVehicleId(_tmpId);
        final String _tmpVin;
        _tmpVin = cursor.getString(vinIndex);
        _result.setVin(_tmpVin);
        final String _tmpName;
        _tmpName = cursor.getString(nameIndex);
        _result.setName(_tmpName);
        final long _tmpOdometer;
        _tmpOdometer = cursor.getLong(odometerIndex);
        _result.setLastConnectionTimestamp(_tmpOdometer);
        final String _tmpPlate;
        _tmpPlate = cursor.getString(plateIndex);
        _result.setLicencePlate(_tmpPlate);
        final String _tmpCode;
        _tmpCode = cursor.getString(codeIndex);
        _result.setModelName(_tmpCode);
        final double _tmpRange;
        _tmpRange = cursor.getDouble(rangeIndex);
        _result.setOrigOdometer(_tmpRange);
        final long _tmpRemaining;
        _tmpRemaining = cursor.getLong(remainingIndex);
        _result.setOdometerTimestamp(_tmpRemaining);
        final double _tmpFuelRate;
        _tmpFuelRate = cursor.getDouble(fuelRateIndex);
        _result.setFuelValue(_tmpFuelRate);
        final long _tmpLastUpdate;
        _tmpLastUpdate = cursor.getLong(lastUpdateIndex);
        _result.setFuelTimestamp(_tmpLastUpdate);
        final long _tmpDistance;
        _tmpDistance = cursor.getLong(distanceIndex);
        _result.setInitialRegistrationDate(_tmpDistance);
        final long _tmpServiceDue;
        _tmpServiceDue = cursor.getLong(serviceDueIndex);
        _result.setCheckDate(_tmpServiceDue);
        final double _tmpAltitude;
        _tmpAltitude = cursor.getDouble(altitudeIndex);
        _result.setOilChangeDays(_tmpAltitude);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(startTimeIndex);
        _result.setMaxServiceDaysTimestamp(_tmpStartTime);
        final double _tmpLatitude;
        _tmpLatitude = cursor.getDouble(latitudeIndex);
        _result.setOilChangeKilometer(_tmpLatitude);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(endTimeIndex);
        _result.setMaxServiceKilometerTimestamp(_tmpEndTime);
        final double _tmpTemperature;
        _tmpTemperature = cursor.getDouble(temperatureIndex);
        _result.setDaysSinceService(_tmpTemperature);
        final long _tmpExpiry;
        _tmpExpiry = cursor.getLong(expiryIndex);
        _result.setDaysSinceServiceTimestamp(_tmpExpiry);
        final double _tmpSpeed;
        _tmpSpeed = cursor.getDouble(speedIndex);
        _result.setMileageSinceService(_tmpSpeed);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = cursor.getLong(updatedAtIndex);
        _result.setKilometerSinceServiceTimestamp(_tmpUpdatedAt);
        final long _tmpEndDate;
        _tmpEndDate = cursor.getLong(endDateIndex);
        _result.setOilChangeDaysTimestamp(_tmpEndDate);
        final long _tmpLastSync;
        _tmpLastSync = cursor.getLong(lastSyncIndex);
        _result.setOilChangeKilometerTimestamp(_tmpLastSync);
        final double _tmpDistanceKm;
        _tmpDistanceKm = cursor.getDouble(distanceKmIndex);
        _result.setAverageFuelConsumption(_tmpDistanceKm);
        final long _tmpDueDate;
        _tmpDueDate = cursor.getLong(dueDateIndex);
        _result.setAverageFuelConsumptionTimestamp(_tmpDueDate);
        final String _tmpLabel;
        _tmpLabel = cursor.getString(labelIndex);
        _result.setFavouriteServicePartnerId(_tmpLabel);
        final byte[] _tmpImageData;
        // The blob is copied into the entity as read, with no size or null check.
        _tmpImageData = cursor.getBlob(imageDataIndex);
        _result.setCarPhoto(_tmpImageData);
        final boolean _tmpIsConnected;
        final int _tmp;
        // Flags are stored as integers and turned into booleans by ValueConverters.toBoolean. A NULL
        // column arrives here as 0.
        _tmp = cursor.getInt(isConnectedIndex);
        _tmpIsConnected = ValueConverters.toBoolean(_tmp);
        _result.setServicePartnerForOilContacted(_tmpIsConnected);
        final boolean _tmpIsLocked;
        final int _tmp_1;
        _tmp_1 = cursor.getInt(isLockedIndex);
        _tmpIsLocked = ValueConverters.toBoolean(_tmp_1);
        _result.setServicePartnerForServiceContacted(_tmpIsLocked);
        final boolean _tmpIsActive;
        final int _tmp_2;
        _tmp_2 = cursor.getInt(isActiveIndex);
        _tmpIsActive = ValueConverters.toBoolean(_tmp_2);
        _result.setTireContacted(_tmpIsActive);
        final boolean _tmpIsFavorite;
        final int _tmp_3;
        _tmp_3 = cursor.getInt(isFavoriteIndex);
        _tmpIsFavorite = ValueConverters.toBoolean(_tmp_3);
        _result.setHideTireCard(_tmpIsFavorite);
        final Vehicle.CarPlatform _tmpPlatform;
        final int _tmp_4;
        // The platform is stored as an int and mapped through EnumParsers.toTripType.
        _tmp_4 = cursor.getInt(platformIndex);
        _tmpPlatform = EnumParsers.levelFromIndex(_tmp_4);
        _result.setCarPlatform(_tmpPlatform);
        final int _tmpIndex;
        // indexIndex indexes counter_for_oil_expired and countIndex counter_for_service_expired;
        // both come back as ints.
        _tmpIndex = cursor.getInt(indexIndex);
        _result.setCounterForOilExpired(_tmpIndex);
        final int _tmpCount;
        _tmpCount = cursor.getInt(countIndex);
        _result.setCounterForServiceExpired(_tmpCount);
        final Tire.TireType _tmpTireType;
        final String _tmp_5;
        // The tire type is stored as a text name. A NULL column passes null into
        // EnumParsers.fromName.
        _tmp_5 = cursor.getString(tireTypeIndex);
        _tmpTireType = EnumParsers.parseTireType(_tmp_5);
        _result.setTireType(_tmpTireType);
        final double _tmpStartCharge;
        _tmpStartCharge = cursor.getDouble(startChargeIndex);
        _result.setTimeSinceLastTimeBasedService(_tmpStartCharge);
        final double _tmpStartOdometer;
        _tmpStartOdometer = cursor.getDouble(startOdometerIndex);
        _result.setMileageSinceLasteMileageBasedService(_tmpStartOdometer);
        final double _tmpEndCharge;
        _tmpEndCharge = cursor.getDouble(endChargeIndex);
        _result.setMaxDaysToNextService(_tmpEndCharge);
        final double _tmpEndOdometer;
        _tmpEndOdometer = cursor.getDouble(endOdometerIndex);
        _result.setMaxMilageToNextService(_tmpEndOdometer);
        final double _tmpBatteryPercent;
        _tmpBatteryPercent = cursor.getDouble(batteryPercentIndex);
        _result.setDistanceSinceLastFuelUpdate(_tmpBatteryPercent);
        final int _tmpTenths;
        // tenthsIndex indexes vehicle_small_resolution, read with getInt into
        // setMileageResolution.
        _tmpTenths = cursor.getInt(tenthsIndex);
        _result.setMileageResolution(_tmpTenths);
        final double _tmpTankLevel;
        _tmpTankLevel = cursor.getDouble(tankLevelIndex);
        _result.setVoltage(_tmpTankLevel);
        final boolean _tmpIsRunning;
        final int _tmp_6;
        _tmp_6 = cursor.getInt(isRunningIndex);
        _tmpIsRunning = ValueConverters.toBoolean(_tmp_6);
        _result.setAutomaticServiceLeadInspection(_tmpIsRunning);
        final boolean _tmpIsParked;
        final int _tmp_7;
        _tmp_7 = cursor.getInt(isParkedIndex);
        _tmpIsParked = ValueConverters.toBoolean(_tmp_7);
        _result.setAutomaticServiceLeadOil(_tmpIsParked);
        final boolean _tmpIsPlugged;
        final int _tmp_8;
        _tmp_8 = cursor.getInt(isPluggedIndex);
        _tmpIsPlugged = ValueConverters.toBoolean(_tmp_8);
        _result.setHasShownServicesNewsCard(_tmpIsPlugged);
        final boolean _tmpIsVisible;
        final int _tmp_9;
        _tmp_9 = cursor.getInt(isVisibleIndex);
        _tmpIsVisible = ValueConverters.toBoolean(_tmp_9);
        _result.setServicesActivated(_tmpIsVisible);
        final String _tmpVinId;
        // _tmpVinId holds the partner_bt_device text, not the VIN.
        _tmpVinId = cursor.getString(vinIdIndex);
        _result.setPartnerBTDeviceMacAddress(_tmpVinId);
        final long _tmpServerId;
        _tmpServerId = cursor.getLong(serverIdIndex);
        _result.setServerId(_tmpServerId);
        final ContractWarranty _tmpWarranty;
        final long _tmp_10;
        // Both contracts are stored as long values and rebuilt through ContractConverter.
        _tmp_10 = cursor.getLong(warrantyIndex);
        _tmpWarranty = ContractConverter.toWarranty(_tmp_10);
        _result.setOrigContractWarranty(_tmpWarranty);
        final ContractMaintenance _tmpMaintenance;
        final long _tmp_11;
        // The maintenance contract key is converted by toMaintenance in the same way the warranty
        // key above is converted by toWarranty.
        _tmp_11 = cursor.getLong(maintenanceIndex);
        _tmpMaintenance = ContractConverter.toMaintenance(_tmp_11);
        _result.setOrigContractMaintenance(_tmpMaintenance);
        final double _tmpHeading;
        _tmpHeading = cursor.getDouble(headingIndex);
        _result.setCruisingRange(_tmpHeading);
        final double _tmpPressure;
        _tmpPressure = cursor.getDouble(pressureIndex);
        _result.setAdBlueRange(_tmpPressure);
        final boolean _tmpWarning;
        final int _tmp_12;
        _tmp_12 = cursor.getInt(warningIndex);
        _tmpWarning = ValueConverters.toBoolean(_tmp_12);
        _result.setAdBlueWarnOne(_tmpWarning);
        final boolean _tmpAlarm;
        final int _tmp_13;
        _tmp_13 = cursor.getInt(alarmIndex);
        _tmpAlarm = ValueConverters.toBoolean(_tmp_13);
        _result.setAdBlueWarnTwo(_tmpAlarm);
        final int _tmpLatSign;
        // latSignIndex and the following index names do not describe their columns; they index the
        // oil change and inspection status columns in INSERT order.
        _tmpLatSign = cursor.getInt(latSignIndex);
        _result.setOilChangeStatusDistance(_tmpLatSign);
        final int _tmpLatRaw;
        _tmpLatRaw = cursor.getInt(latRawIndex);
        _result.setOilChangeDistance(_tmpLatRaw);
        final int _tmpLonMode;
        _tmpLonMode = cursor.getInt(lonModeIndex);
        _result.setOilChangeUnitOfDistance(_tmpLonMode);
        final int _tmpAltAlt;
        _tmpAltAlt = cursor.getInt(altAltIndex);
        _result.setOilChangeStatusTime(_tmpAltAlt);
        final int _tmpAltRaw;
        _tmpAltRaw = cursor.getInt(altRawIndex);
        _result.setOilChangeTime(_tmpAltRaw);
        final int _tmpDistSign;
        _tmpDistSign = cursor.getInt(distSignIndex);
        _result.setInspectionStatusDistance(_tmpDistSign);
        final int _tmpDistMode;
        _tmpDistMode = cursor.getInt(distModeIndex);
        _result.setInspectionUnitOfDistance(_tmpDistMode);
        final int _tmpDistRaw;
        _tmpDistRaw = cursor.getInt(distRawIndex);
        _result.setInspectionDistance(_tmpDistRaw);
        final int _tmpRangeSign;
        _tmpRangeSign = cursor.getInt(rangeSignIndex);
        _result.setInspectionStatusTime(_tmpRangeSign);
        final int _tmpRangeRaw;
        _tmpRangeRaw = cursor.getInt(rangeRawIndex);
        _result.setInspectionTime(_tmpRangeRaw);
      } else {
        _result = null;
      }
      // Null when no row has a NULL or empty VIN; otherwise the first such vehicle.
      return _result;
    } finally {
      cursor.close();
      query.release();
    }
  }

  /**
   * Casts the holder to Vehicle, which throws ClassCastException for any other TimestampHolder,
   * and narrows the returned row id to int: an id of 2147483648 becomes -2147483648 after the
   * cast.
   */
  int insertVehicleEntity(final TimestampHolder vehicle) {
    return (int) insertVehicleAndReturnId((Vehicle) vehicle);
  }

  /**
   * Inserts one vehicle with the ABORT adapter inside a transaction and returns the row id
   * insertAndReturnId reports for the new row.
   */
  long insertVehicleAndReturnId(final Vehicle vehicle) {
    database.beginTransaction();
    try {
      // A conflict throws here, skipping setTransactionSuccessful, so endTransaction rolls the
      // insert back and the exception reaches the caller.
      final long _result = insertionAdapter.insertAndReturnId(vehicle);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Removes every vehicle row inside a transaction. The compiled statement is borrowed from
   * clearStatement and returned in finally after the transaction ends, whether or not the delete
   * succeeded.
   */
  @Override
  public void deleteAll() {
    // Acquired before the transaction begins and released only after it ends, so the statement is
    // never returned while it may still run.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows deleted, which this method does not return.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  long doInsert(final TimestampHolder vehicle) {
    return insertVehicleAndReturnId((Vehicle) vehicle);
  }


  /**
   * Returns only rows whose server_id is -1, the value truncate writes into every row. Right after
   * truncate this is the whole table; later, vehicles inserted or updated with another server_id
   * drop out of the result.
   */
  @Override
  public List<Vehicle> getAllVehicles() {
    // -1 is compared literally in SQL, so no argument is bound and the query is acquired with 0
    // arguments.
    final String query0 = "SELECT * FROM vehicle WHERE server_id = -1";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query0, 0);
    final Cursor cursor = database.query(statement);
    try {
      final int idCol = cursor.getColumnIndexOrThrow("_id");
      final int vinCol = cursor.getColumnIndexOrThrow("vin");
      final int nameCol = cursor.getColumnIndexOrThrow("name");
      // Local names such as makeCol and yearCol do not match their columns: makeCol indexes
      // connection_timestamp and yearCol indexes licenceplate, and the setters below use them
      // accordingly.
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
      // Sized from getCount; an empty result, for example before any truncate, gives an empty
      // list, not null.
      final List<Vehicle> _result = new ArrayList<Vehicle>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Vehicle _item;
        _item = new Vehicle();
        final long _tmpId;
        // Each row gets its own Vehicle; the id read here identifies the row for later updates or
        // deletes.
        _tmpId = cursor.getLong(idCol);
        _item.setVehicleId(_tmpId);
        final String _tmpVin;
        _tmpVin = cursor.getString(vinCol);
        _item.setVin(_tmpVin);
        final String _tmpName;
        _tmpName = cursor.getString(nameCol);
        _item.setName(_tmpName);
        final long _tmpConnectionTimestamp;
        _tmpConnectionTimestamp = cursor.getLong(makeCol);
        _item.setLastConnectionTimestamp(_tmpConnectionTimestamp);
        final String _tmpLicencePlate;
        _tmpLicencePlate = cursor.getString(yearCol);
        _item.setLicencePlate(_tmpLicencePlate);
        final String _tmpModel;
        _tmpModel = cursor.getString(modelCol);
        _item.setModelName(_tmpModel);
        final double _tmpOdometerValue;
        // mileageColumnIndex points at odometer_value, read as a double into setOrigOdometer.
        _tmpOdometerValue = cursor.getDouble(mileageColumnIndex);
        _item.setOrigOdometer(_tmpOdometerValue);
        final long _tmpOdometerTimestamp;
        _tmpOdometerTimestamp = cursor.getLong(mileageTimestampColumnIndex);
        _item.setOdometerTimestamp(_tmpOdometerTimestamp);
        final double _tmpFuelStateValue;
        _tmpFuelStateValue = cursor.getDouble(fuelConsumptionColumnIndex);
        _item.setFuelValue(_tmpFuelStateValue);
        final long _tmpFuelStateTimestamp;
        _tmpFuelStateTimestamp = cursor.getLong(fuelConsumptionTimestampColumnIndex);
        _item.setFuelTimestamp(_tmpFuelStateTimestamp);
        final long _tmpRegistrationDate;
        _tmpRegistrationDate = cursor.getLong(localDateColumnIndex);
        _item.setInitialRegistrationDate(_tmpRegistrationDate);
        final long _tmpNextCheckTimestamp;
        _tmpNextCheckTimestamp = cursor.getLong(warrantyColumnIndex);
        _item.setCheckDate(_tmpNextCheckTimestamp);
        final double _tmpNextOilChangeDays;
        _tmpNextOilChangeDays = cursor.getDouble(maintenanceColumnIndex);
        _item.setOilChangeDays(_tmpNextOilChangeDays);
        final long _tmpMaxServiceDaysTimestamp;
        _tmpMaxServiceDaysTimestamp = cursor.getLong(maintenanceTimestampColumnIndex);
        _item.setMaxServiceDaysTimestamp(_tmpMaxServiceDaysTimestamp);
        final double _tmpNextOilChangeKilometer;
        _tmpNextOilChangeKilometer = cursor.getDouble(overallDurationColumnIndex);
        _item.setOilChangeKilometer(_tmpNextOilChangeKilometer);
        final long _tmpMaxServiceKilometerTimestamp;
        _tmpMaxServiceKilometerTimestamp = cursor.getLong(overallMileageColumnIndex);
        _item.setMaxServiceKilometerTimestamp(_tmpMaxServiceKilometerTimestamp);
        final double _tmpDaysSinceService;
        _tmpDaysSinceService = cursor.getDouble(localDurationColumnIndex);
        _item.setDaysSinceService(_tmpDaysSinceService);
        final long _tmpDaysSinceServiceTimestamp;
        _tmpDaysSinceServiceTimestamp = cursor.getLong(localDurationTimestampColumnIndex);
        _item.setDaysSinceServiceTimestamp(_tmpDaysSinceServiceTimestamp);
        final double _tmpKilometerSinceService;
        _tmpKilometerSinceService = cursor.getDouble(localMileageColumnIndex);
        _item.setMileageSinceService(_tmpKilometerSinceService);
        final long _tmpKilometerSinceService_Timestamp;
        _tmpKilometerSinceService_Timestamp = cursor.getLong(kmSinceServiceTimestampColumnIndex);
        _item.setKilometerSinceServiceTimestamp(_tmpKilometerSinceService_Timestamp);
        final long _tmpNextOilChangeDays_Timestamp;
        _tmpNextOilChangeDays_Timestamp = cursor.getLong(oilChangeDaysTimestampColumnIndex);
        _item.setOilChangeDaysTimestamp(_tmpNextOilChangeDays_Timestamp);
        final long _tmpNextOilChangeDaysTimestamp;
        _tmpNextOilChangeDaysTimestamp = cursor.getLong(oilChangeKmTimestampColumnIndex);
        _item.setOilChangeKilometerTimestamp(_tmpNextOilChangeDaysTimestamp);
        final double _tmpTankCapacityValue;
        _tmpTankCapacityValue = cursor.getDouble(tankCapacityColumnIndex);
        _item.setAverageFuelConsumption(_tmpTankCapacityValue);
        final long _tmpTankCapacityTimestamp;
        _tmpTankCapacityTimestamp = cursor.getLong(tankCapacityTimestampColumnIndex);
        _item.setAverageFuelConsumptionTimestamp(_tmpTankCapacityTimestamp);
        final String _tmpLastServiceCall;
        _tmpLastServiceCall = cursor.getString(lastServiceCallIndex);
        _item.setFavouriteServicePartnerId(_tmpLastServiceCall);
        final byte[] _tmpOilLevel;
        // _tmpOilLevel holds the image blob, and oilLevelColumnIndex is the image column; the
        // entity gets it through setCarPhoto.
        _tmpOilLevel = cursor.getBlob(oilLevelColumnIndex);
        _item.setCarPhoto(_tmpOilLevel);
        final int _tmpServiceCallForOilExpired;
        // Flag columns are stored as integers and turned into booleans by ValueConverters.toBoolean
        // before they reach the setters.
        _tmpServiceCallForOilExpired = cursor.getInt(oilLevelTimestampColumnIndex);
        final boolean _tmpServiceCallForOilExpired_;
        _tmpServiceCallForOilExpired_ = ValueConverters.toBoolean(_tmpServiceCallForOilExpired);
        _item.setServicePartnerForOilContacted(_tmpServiceCallForOilExpired_);
        final int _tmpServiceCallForServiceExpired;
        _tmpServiceCallForServiceExpired = cursor.getInt(serviceColumnIndex);
        final boolean _tmpServiceCallForServiceExpired_;
        _tmpServiceCallForServiceExpired_ = ValueConverters.toBoolean(_tmpServiceCallForServiceExpired);
        _item.setServicePartnerForServiceContacted(_tmpServiceCallForServiceExpired_);
        final int _tmpSummerContaced;
        // The summer_contaced flag is converted by ValueConverters.toBoolean and set through
        // setTireContacted.
        _tmpSummerContaced = cursor.getInt(summerContaced);
        final boolean _tmpSummerContaced_;
        _tmpSummerContaced_ = ValueConverters.toBoolean(_tmpSummerContaced);
        _item.setTireContacted(_tmpSummerContaced_);
        final int _tmpHideNewTireCardValue;
        _tmpHideNewTireCardValue = cursor.getInt(hideTireCardColumnIndex);
        final boolean _tmpHideNewTireCard;
        _tmpHideNewTireCard = ValueConverters.toBoolean(_tmpHideNewTireCardValue);
        _item.setHideTireCard(_tmpHideNewTireCard);
        final int _tmpPlatformValue;
        _tmpPlatformValue = cursor.getInt(platformColumnIndex);
        // The platform column is read as an int and passed through EnumParsers.fromInt
        // before setKind.
        _item.setCarPlatform(EnumParsers.levelFromIndex(_tmpPlatformValue));
        final int _tmpOilExpiredCounter;
        _tmpOilExpiredCounter = cursor.getInt(oilExpiredCounterColumnIndex);
        // Both expiry counters are read as ints and set one after the other.
        _item.setCounterForOilExpired(_tmpOilExpiredCounter);
        final int _tmpServiceExpiredCounter;
        _tmpServiceExpiredCounter = cursor.getInt(serviceExpiredCounterColumnIndex);
        _item.setCounterForServiceExpired(_tmpServiceExpiredCounter);
        final String _tmpTypeOfWheels;
        _tmpTypeOfWheels = cursor.getString(wheelTypeColumnIndex);
        // setKind is called a second time here with the tire_type string through
        // EnumParsers.fromString. Both calls run on every row, in this order.
        _item.setTireType(EnumParsers.parseTireType(_tmpTypeOfWheels));
        final double _tmpTimeSinceLastTimeBasedService;
        _tmpTimeSinceLastTimeBasedService = cursor.getDouble(timeSinceServiceColumnIndex);
        _item.setTimeSinceLastTimeBasedService(_tmpTimeSinceLastTimeBasedService);
        final double _tmpMileageSinceLastMileageBasedService;
        _tmpMileageSinceLastMileageBasedService = cursor.getDouble(mileageSinceServiceColumnIndex);
        _item.setMileageSinceLasteMileageBasedService(_tmpMileageSinceLastMileageBasedService);
        final double _tmpDaysToNextService;
        _tmpDaysToNextService = cursor.getDouble(maxDaysColumnIndex);
        _item.setMaxDaysToNextService(_tmpDaysToNextService);
        final double _tmpMileageToNextService;
        _tmpMileageToNextService = cursor.getDouble(maxMileageColumnIndex);
        _item.setMaxMilageToNextService(_tmpMileageToNextService);
        final double _tmpDistanceSinceLastFuel;
        _tmpDistanceSinceLastFuel = cursor.getDouble(distanceSinceFuelColumnIndex);
        _item.setDistanceSinceLastFuelUpdate(_tmpDistanceSinceLastFuel);
        final int _tmpVehicleSmallResolution;
        // smallResolutionColumnIndex indexes vehicle_small_resolution, read with getInt.
        _tmpVehicleSmallResolution = cursor.getInt(smallResolutionColumnIndex);
        _item.setMileageResolution(_tmpVehicleSmallResolution);
        final double _tmpVehicleVoltage;
        _tmpVehicleVoltage = cursor.getDouble(voltageColumnIndex);
        _item.setVoltage(_tmpVehicleVoltage);
        final int _tmpInspectionLead;
        _tmpInspectionLead = cursor.getInt(inspectionLeadColumnIndex);
        final boolean _tmpAutomaticServiceLeadInspection;
        _tmpAutomaticServiceLeadInspection = ValueConverters.toBoolean(_tmpInspectionLead);
        _item.setAutomaticServiceLeadInspection(_tmpAutomaticServiceLeadInspection);
        final int _tmpOilLead;
        _tmpOilLead = cursor.getInt(oilLeadColumnIndex);
        final boolean _tmpAutomaticServiceLeadOil;
        _tmpAutomaticServiceLeadOil = ValueConverters.toBoolean(_tmpOilLead);
        _item.setAutomaticServiceLeadOil(_tmpAutomaticServiceLeadOil);
        final int _tmpVehicleServicesCardShown;
        _tmpVehicleServicesCardShown = cursor.getInt(cardShownColumnIndex);
        final boolean _tmpVehicleServicesCardShown_;
        _tmpVehicleServicesCardShown_ = ValueConverters.toBoolean(_tmpVehicleServicesCardShown);
        _item.setHasShownServicesNewsCard(_tmpVehicleServicesCardShown_);
        final int _tmpVehicleServicesActivated;
        _tmpVehicleServicesActivated = cursor.getInt(servicesActivatedColumnIndex);
        final boolean _tmpVehicleServicesActivated_;
        _tmpVehicleServicesActivated_ = ValueConverters.toBoolean(_tmpVehicleServicesActivated);
        _item.setServicesActivated(_tmpVehicleServicesActivated_);
        final String _tmpBtDevice;
        _tmpBtDevice = cursor.getString(btDeviceColumnIndex);
        _item.setPartnerBTDeviceMacAddress(_tmpBtDevice);
        final long _tmpServerId;
        // The server id read here is -1 for every row this query returns, because the WHERE clause
        // selects only that value.
        _tmpServerId = cursor.getLong(serverIdColumnIndex);
        _item.setServerId(_tmpServerId);
        final long _tmpContractWarranty;
        _tmpContractWarranty = cursor.getLong(warrantyContractColumnIndex);
        final ContractWarranty _tmpContractWarranty1;
        // The warranty key is turned into a contract object by toWarranty, the maintenance key
        // below by toMaintenance.
        _tmpContractWarranty1 = ContractConverter.toWarranty(_tmpContractWarranty);
        _item.setOrigContractWarranty(_tmpContractWarranty1);
        final long _tmpContractMaintenance;
        _tmpContractMaintenance = cursor.getLong(maintenanceContractColumnIndex);
        final ContractMaintenance _tmpContractMaintenance1;
        _tmpContractMaintenance1 = ContractConverter.toMaintenance(_tmpContractMaintenance);
        _item.setOrigContractMaintenance(_tmpContractMaintenance1);
        final double _tmpCruisingRangeKilometer;
        _tmpCruisingRangeKilometer = cursor.getDouble(cruisingRangeColumnIndex);
        _item.setCruisingRange(_tmpCruisingRangeKilometer);
        final double _tmpAdBlueRangeKilometer;
        _tmpAdBlueRangeKilometer = cursor.getDouble(adBlueRangeColumnIndex);
        _item.setAdBlueRange(_tmpAdBlueRangeKilometer);
        final int _tmpAdBlueWarnOne;
        _tmpAdBlueWarnOne = cursor.getInt(adBlueWarnOneColumnIndex);
        final boolean _tmpAdBlueWarnOne_;
        _tmpAdBlueWarnOne_ = ValueConverters.toBoolean(_tmpAdBlueWarnOne);
        _item.setAdBlueWarnOne(_tmpAdBlueWarnOne_);
        final int _tmpAdBlueWarnTwo;
        _tmpAdBlueWarnTwo = cursor.getInt(adBlueWarnTwoColumnIndex);
        final boolean _tmpAdBlueWarnTwo_;
        _tmpAdBlueWarnTwo_ = ValueConverters.toBoolean(_tmpAdBlueWarnTwo);
        _item.setAdBlueWarnTwo(_tmpAdBlueWarnTwo_);
        final int _tmpOilChangeStatusDistance;
        // The ten status columns follow in INSERT order, read with getInt.
        _tmpOilChangeStatusDistance = cursor.getInt(oilStatusDistanceColumnIndex);
        _item.setOilChangeStatusDistance(_tmpOilChangeStatusDistance);
        final int _tmpOilChangeDistance;
        _tmpOilChangeDistance = cursor.getInt(oilDistanceColumnIndex);
        _item.setOilChangeDistance(_tmpOilChangeDistance);
        final int _tmpOilChangeUnitOfDistance;
        _tmpOilChangeUnitOfDistance = cursor.getInt(oilDistanceUnitColumnIndex);
        _item.setOilChangeUnitOfDistance(_tmpOilChangeUnitOfDistance);
        final int _tmpOilChangeStatusTime;
        _tmpOilChangeStatusTime = cursor.getInt(oilStatusTimeColumnIndex);
        _item.setOilChangeStatusTime(_tmpOilChangeStatusTime);
        final int _tmpOilChangeTime;
        _tmpOilChangeTime = cursor.getInt(oilTimeColumnIndex);
        _item.setOilChangeTime(_tmpOilChangeTime);
        final int _tmpInspectionStatusDistance;
        _tmpInspectionStatusDistance = cursor.getInt(inspectionStatusDistanceColumnIndex);
        _item.setInspectionStatusDistance(_tmpInspectionStatusDistance);
        final int _tmpInspectionUnitOfDistance;
        _tmpInspectionUnitOfDistance = cursor.getInt(inspectionDistanceUnitColumnIndex);
        _item.setInspectionUnitOfDistance(_tmpInspectionUnitOfDistance);
        final int _tmpInspectionDistance;
        _tmpInspectionDistance = cursor.getInt(inspectionDistanceColumnIndex);
        _item.setInspectionDistance(_tmpInspectionDistance);
        final int _tmpInspectionStatusTime;
        _tmpInspectionStatusTime = cursor.getInt(inspectionStatusTimeColumnIndex);
        _item.setInspectionStatusTime(_tmpInspectionStatusTime);
        final int _tmpInspectionTime;
        _tmpInspectionTime = cursor.getInt(inspectionTimeColumnIndex);
        _item.setInspectionTime(_tmpInspectionTime);
        _result.add(_item);
      }
      // The list holds one Vehicle per matching row, in the order SQLite returned them.
      return _result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public int getVehicleCount() {
    final String query0 = "SELECT COUNT(*) FROM vehicle";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query0, 0);
    final Cursor cursor = database.query(statement);
    try {
      final int result;
      if (cursor.moveToFirst()) {
        // Column 0 is the only column of the result; getInt holds counts up to Integer.MAX_VALUE.
        result = cursor.getInt(0);
      } else {
        result = 0;
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  /**
   * Casts to Vehicle and delegates to updateVehicle; a TimestampHolder of another type throws
   * ClassCastException here.
   */
  int updateEntity(TimestampHolder entity) {
    return updateVehicle((Vehicle) entity);
  }

  /**
   * Runs deleteAdapter.handle on the given vehicle inside one database transaction and returns
   * whatever that call returns.
   */
  int deleteRow(final Vehicle vehicle) {
    database.beginTransaction();
    try {
      // handle binds only the vehicle id and runs the DELETE; the count is 0 when no row had that
      // id, and the caller sees that without an exception.
      int _result = deleteAdapter.handle(vehicle);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

    @Override
    long computeTimestamp(long vehicleId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT server_id FROM vehicle WHERE _id = ?", 1);
        query.bindLong(1, vehicleId);
        Cursor cursor = database.query(query);
        try {
            // Column 0 is server_id, the only selected column; moveToFirst returning false means
            // no row and yields 0L.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    // Vehicles whose service card is not shown yet, last connected before the given time,
    // with a service or oil change falling due between windowStart and windowEnd.
    @Override
    List<Vehicle> getVehiclesDueForServiceCard(long connectedBefore, long windowStart, long windowEnd) {
        // Runs the five-parameter filter and maps each matching row; exceptions from the query or
        // the mapping leave through rethrow$ unchanged.
        try {
            // vehicleServicesCardShown = 0 is compared in SQL, so a row matches only when that
            // column holds 0, whatever ValueConverters.fromBoolean writes for false. The
            // connection test is strict: a vehicle connected exactly at connectedBefore is
            // excluded.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE vehicleServicesCardShown = 0 AND connection_timestamp < ? AND ( (max_service_days_timestamp BETWEEN ? AND ?) OR (next_oil_change_days_timestamp BETWEEN ? AND ?) )",
                    5);
            // Positional placeholders cannot be reused, so the window is bound twice: 2 and 3 for
            // max_service_days_timestamp, 4 and 5 for next_oil_change_days_timestamp. BETWEEN
            // includes both ends: with windowStart 100 and windowEnd 200, timestamps 100 and 200
            // match and 201 does not; with windowStart above windowEnd nothing matches.
            query.bindLong(1, connectedBefore);
            query.bindLong(2, windowStart);
            query.bindLong(3, windowEnd);
            query.bindLong(4, windowStart);
            query.bindLong(5, windowEnd);
            // The cursor is closed and the query released in the inner finally, before the outer
            // catch sees any exception.
            Cursor cursor = database.query(query);
            try {
                // All 63 lookups happen before the loop; a renamed column throws here and the list
                // is never built.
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
                List<Vehicle> list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Vehicle vehicle = new Vehicle();
                    // Every column is copied, not just the ones the filter used, so each returned
                    // vehicle is complete.
                    vehicle.setVehicleId(cursor.getLong(idColumn));
                    vehicle.setVin(cursor.getString(vinColumn));
                    vehicle.setName(cursor.getString(nameColumn));
                    vehicle.setLastConnectionTimestamp(cursor.getLong(connectionTimestampColumn));
                    vehicle.setLicencePlate(cursor.getString(licencePlateColumn));
                    vehicle.setModelName(cursor.getString(modelColumn));
                    vehicle.setOrigOdometer(cursor.getDouble(odometerValueColumn));
                    vehicle.setOdometerTimestamp(cursor.getLong(odometerTimestampColumn));
                    vehicle.setFuelValue(cursor.getDouble(fuelStateValueColumn));
                    vehicle.setFuelTimestamp(cursor.getLong(fuelStateTimestampColumn));
                    vehicle.setInitialRegistrationDate(cursor.getLong(registrationDateColumn));
                    vehicle.setCheckDate(cursor.getLong(nextCheckTimestampColumn));
                    vehicle.setOilChangeDays(cursor.getDouble(nextOilChangeDaysColumn));
                    vehicle.setMaxServiceDaysTimestamp(cursor.getLong(maxServiceDaysTimestampColumn));
                    vehicle.setOilChangeKilometer(cursor.getDouble(nextOilChangeKilometerColumn));
                    vehicle.setMaxServiceKilometerTimestamp(cursor.getLong(maxServiceKilometerTimestampColumn));
                    vehicle.setDaysSinceService(cursor.getDouble(daysSinceServiceColumn));
                    vehicle.setDaysSinceServiceTimestamp(cursor.getLong(daysSinceServiceTimestampColumn));
                    vehicle.setMileageSinceService(cursor.getDouble(kilometerSinceServiceColumn));
                    vehicle.setKilometerSinceServiceTimestamp(cursor.getLong(kilometerSinceServiceTimestampColumn));
                    vehicle.setOilChangeDaysTimestamp(cursor.getLong(nextOilChangeDaysTimestampColumn));
                    vehicle.setOilChangeKilometerTimestamp(cursor.getLong(nextOilChangeKilometerTimestampColumn));
                    vehicle.setAverageFuelConsumption(cursor.getDouble(averageConsumptionValueColumn));
                    vehicle.setAverageFuelConsumptionTimestamp(cursor.getLong(averageConsumptionTimestampColumn));
                    vehicle.setFavouriteServicePartnerId(cursor.getString(servicePartnerColumn));
                    vehicle.setCarPhoto(cursor.getBlob(imageColumn));
                    vehicle.setServicePartnerForOilContacted(ValueConverters.toBoolean(cursor.getInt(oilContactedColumn)));
                    vehicle.setServicePartnerForServiceContacted(ValueConverters.toBoolean(cursor.getInt(serviceContactedColumn)));
                    vehicle.setTireContacted(ValueConverters.toBoolean(cursor.getInt(summerContactedColumn)));
                    vehicle.setHideTireCard(ValueConverters.toBoolean(cursor.getInt(hideNewTireCardColumn)));
                    // The platform code is converted per row by levelFromIndex.
                    vehicle.setCarPlatform(EnumParsers.levelFromIndex(cursor.getInt(platformColumn)));
                    vehicle.setCounterForOilExpired(cursor.getInt(counterForOilExpiredColumn));
                    vehicle.setCounterForServiceExpired(cursor.getInt(counterForServiceExpiredColumn));
                    vehicle.setTireType(EnumParsers.parseTireType(cursor.getString(tireTypeColumn)));
                    vehicle.setTimeSinceLastTimeBasedService(cursor.getDouble(timeSinceLastServiceColumn));
                    vehicle.setMileageSinceLasteMileageBasedService(cursor.getDouble(mileageSinceLastServiceColumn));
                    vehicle.setMaxDaysToNextService(cursor.getDouble(maxDaysToNextServiceColumn));
                    vehicle.setMaxMilageToNextService(cursor.getDouble(maxMileageToNextServiceColumn));
                    vehicle.setDistanceSinceLastFuelUpdate(cursor.getDouble(distanceSinceLastFuelColumn));
                    vehicle.setMileageResolution(cursor.getInt(smallResolutionColumn));
                    vehicle.setVoltage(cursor.getDouble(voltageColumn));
                    vehicle.setAutomaticServiceLeadInspection(ValueConverters.toBoolean(cursor.getInt(leadInspectionColumn)));
                    vehicle.setAutomaticServiceLeadOil(ValueConverters.toBoolean(cursor.getInt(leadOilColumn)));
                    // The card-shown flag read back here is false for every returned row if
                    // toBoolean maps the 0 the filter required to false.
                    vehicle.setHasShownServicesNewsCard(ValueConverters.toBoolean(cursor.getInt(servicesCardShownColumn)));
                    vehicle.setServicesActivated(ValueConverters.toBoolean(cursor.getInt(servicesActivatedColumn)));
                    vehicle.setPartnerBTDeviceMacAddress(cursor.getString(partnerBtDeviceColumn));
                    // server_id is copied as stored, so returned vehicles may carry -1 if truncate
                    // ran earlier.
                    vehicle.setServerId(cursor.getLong(serverIdColumn));
                    vehicle.setOrigContractWarranty(ContractConverter.toWarranty(cursor.getLong(contractWarrantyColumn)));
                    vehicle.setOrigContractMaintenance(ContractConverter.toMaintenance(cursor.getLong(contractMaintenanceColumn)));
                    vehicle.setCruisingRange(cursor.getDouble(cruisingRangeColumn));
                    vehicle.setAdBlueRange(cursor.getDouble(adBlueRangeColumn));
                    vehicle.setAdBlueWarnOne(ValueConverters.toBoolean(cursor.getInt(adBlueWarnOneColumn)));
                    vehicle.setAdBlueWarnTwo(ValueConverters.toBoolean(cursor.getInt(adBlueWarnTwoColumn)));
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
            throw rethrow$(thrown);
        }
    }

    // Loads all vehicles except the given one, ordered by id.
    @Override
    List<Vehicle> getVehiclesLike(Vehicle glyphs) {
        // <> excludes only rows whose _id equals the bound value. If idOrNegative returns an id
        // that no row has, nothing is excluded and every vehicle is returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE _id <> ? ORDER BY _id", 1);
        // Only the given vehicle's row is excluded, matched by the id that
        // VehicleDataUtil.idOrNegative returns for it. Ordering by _id keeps the result order stable
        // between calls.
        query.bindLong(1, VehicleDataUtil.idOrNegative(glyphs));
        // The query runs on the shared database and the cursor is closed in the finally below,
        // along with the release of the pooled query.
        Cursor cursor = database.query(query);
        try {
            int idCol = cursor.getColumnIndexOrThrow("_id");
            int vinCol = cursor.getColumnIndexOrThrow("vin");
            int nameCol = cursor.getColumnIndexOrThrow("name");
            // Several index names do not match their columns: modelCol is connection_timestamp and
            // labelCol is model. Each setter uses the index whose lookup names the column it
            // fills, so every field still receives its own column.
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
            List<Vehicle> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Vehicle v = new Vehicle();
                // Each row gets a fresh Vehicle with its own id, so the returned vehicles can be
                // updated or deleted individually.
                v.setVehicleId(cursor.getLong(idCol));
                v.setVin(cursor.getString(vinCol));
                v.setName(cursor.getString(nameCol));
                v.setLastConnectionTimestamp(cursor.getLong(modelCol));
                v.setLicencePlate(cursor.getString(codeCol));
                v.setModelName(cursor.getString(labelCol));
                v.setOrigOdometer(cursor.getDouble(rangeCol));
                v.setOdometerTimestamp(cursor.getLong(remainingCol));
                v.setFuelValue(cursor.getDouble(fuelRateCol));
                v.setFuelTimestamp(cursor.getLong(lastUpdateCol));
                v.setInitialRegistrationDate(cursor.getLong(distanceCol));
                v.setCheckDate(cursor.getLong(serviceDueCol));
                v.setOilChangeDays(cursor.getDouble(altitudeCol));
                v.setMaxServiceDaysTimestamp(cursor.getLong(startTimeCol));
                v.setOilChangeKilometer(cursor.getDouble(latitudeCol));
                v.setMaxServiceKilometerTimestamp(cursor.getLong(endTimeCol));
                v.setDaysSinceService(cursor.getDouble(temperatureCol));
                v.setDaysSinceServiceTimestamp(cursor.getLong(expiryCol));
                v.setMileageSinceService(cursor.getDouble(speedCol));
                v.setKilometerSinceServiceTimestamp(cursor.getLong(updatedAtCol));
                v.setOilChangeDaysTimestamp(cursor.getLong(lastSyncCol));
                v.setOilChangeKilometerTimestamp(cursor.getLong(distanceKmCol));
                v.setAverageFuelConsumption(cursor.getDouble(dueDateCol));
                v.setAverageFuelConsumptionTimestamp(cursor.getLong(categoryCol));
                // imageCol indexes service_partner and feeds setFavouriteServicePartnerId; the
                // photo comes from connectedCol, which indexes image.
                v.setFavouriteServicePartnerId(cursor.getString(imageCol));
                v.setCarPhoto(cursor.getBlob(connectedCol));
                // SQLite has no boolean type, so these flags are stored as integers and turned
                // back into booleans by ValueConverters.
                v.setServicePartnerForOilContacted(ValueConverters.toBoolean(cursor.getInt(lockedCol)));
                v.setServicePartnerForServiceContacted(ValueConverters.toBoolean(cursor.getInt(activeCol)));
                v.setTireContacted(ValueConverters.toBoolean(cursor.getInt(favoriteCol)));
                v.setHideTireCard(ValueConverters.toBoolean(cursor.getInt(typeCol)));
                // The platform is stored as an integer and mapped back through
                // EnumParsers.fromInt. The tire_type value further down is stored as text and
                // goes through fromString instead.
                v.setCarPlatform(EnumParsers.levelFromIndex(cursor.getInt(indexCol)));
                v.setCounterForOilExpired(cursor.getInt(countCol));
                v.setCounterForServiceExpired(cursor.getInt(specsCol));
                v.setTireType(EnumParsers.parseTireType(cursor.getString(startChargeCol)));
                v.setTimeSinceLastTimeBasedService(cursor.getDouble(startOdometerCol));
                v.setMileageSinceLasteMileageBasedService(cursor.getDouble(endChargeCol));
                v.setMaxDaysToNextService(cursor.getDouble(endOdometerCol));
                v.setMaxMilageToNextService(cursor.getDouble(batteryPercentCol));
                v.setDistanceSinceLastFuelUpdate(cursor.getDouble(tenthsCol));
                // tankLevelCol indexes vehicle_small_resolution and runningCol indexes
                // vehicleVoltage; the int and double getters match the types the adapters bind.
                v.setMileageResolution(cursor.getInt(tankLevelCol));
                v.setVoltage(cursor.getDouble(runningCol));
                v.setAutomaticServiceLeadInspection(ValueConverters.toBoolean(cursor.getInt(parkedCol)));
                v.setAutomaticServiceLeadOil(ValueConverters.toBoolean(cursor.getInt(pluggedCol)));
                v.setHasShownServicesNewsCard(ValueConverters.toBoolean(cursor.getInt(visibleCol)));
                v.setServicesActivated(ValueConverters.toBoolean(cursor.getInt(vinFkCol)));
                v.setPartnerBTDeviceMacAddress(cursor.getString(serverIdCol));
                // ownerFkCol indexes server_id, read as a long.
                v.setServerId(cursor.getLong(ownerFkCol));
                // contractWarranty and contractMaintenance hold long keys, not objects. They are
                // turned into objects through ContractConverter lookups, one per row.
                v.setOrigContractWarranty(ContractConverter.toWarranty(cursor.getLong(kindFkCol)));
                v.setOrigContractMaintenance(ContractConverter.toMaintenance(cursor.getLong(headingCol)));
                v.setCruisingRange(cursor.getDouble(pressureCol));
                v.setAdBlueRange(cursor.getDouble(warningCol));
                v.setAdBlueWarnOne(ValueConverters.toBoolean(cursor.getInt(alarmCol)));
                v.setAdBlueWarnTwo(ValueConverters.toBoolean(cursor.getInt(latSignCol)));
                // latRawCol and the following names index the oil change and inspection columns in
                // INSERT order, each read with getInt.
                v.setOilChangeStatusDistance(cursor.getInt(latRawCol));
                v.setOilChangeDistance(cursor.getInt(lonModeCol));
                v.setOilChangeUnitOfDistance(cursor.getInt(altSignCol));
                v.setOilChangeStatusTime(cursor.getInt(altRawCol));
                v.setOilChangeTime(cursor.getInt(distSignCol));
                v.setInspectionStatusDistance(cursor.getInt(distModeCol));
                v.setInspectionUnitOfDistance(cursor.getInt(distRawCol));
                v.setInspectionDistance(cursor.getInt(rangeSignCol));
                v.setInspectionStatusTime(cursor.getInt(rangeRawCol));
                v.setInspectionTime(cursor.getInt(serverIdColAlt));
                result.add(v);
            }
            // The list is in _id order as the query requests; an empty list means no other vehicle
            // exists.
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

  @Override
  Vehicle getVehicleByKey(final ContractWarranty key) {
    // The filter column is the same one read back below and turned into the owner record. The
    // stored value is therefore the id that ContractConverter.idOf produces for that record.
    final String _sql = "SELECT * FROM vehicle WHERE contractWarranty = ?";
    // With several vehicles sharing one contractWarranty id, only the first row returned is
    // mapped, and without ORDER BY which one is not fixed.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A contract whose idOf value matches no stored row gives null.
    _stmt.bindLong(_argIndex, ContractConverter.idOf(key));
    final Cursor _cursor = database.query(_stmt);
    try {
      // The full column lookup happens even though only one row is read, so a missing column
      // throws before moveToFirst.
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
      if (_cursor.moveToFirst()) {
        _result = new Vehicle();
        final long _tmpId;
        // The row's own _id is set first; it is the key the update and delete adapters need.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setVehicleId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfVin);
        _result.setVin(_tmpName);
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpModel);
        final long _tmpOdometer;
        _tmpOdometer = _cursor.getLong(_cursorIndexOfConnectionTimestamp);
        _result.setLastConnectionTimestamp(_tmpOdometer);
        final String _tmpPlate;
        _tmpPlate = _cursor.getString(_cursorIndexOfLicenceplate);
        _result.setLicencePlate(_tmpPlate);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfModel);
        _result.setModelName(_tmpCode);
        final double _tmpRange;
        _tmpRange = _cursor.getDouble(_cursorIndexOfOdometerValue);
        _result.setOrigOdometer(_tmpRange);
        final long _tmpRemaining;
        _tmpRemaining = _cursor.getLong(_cursorIndexOfOdometerTimestamp);
        _result.setOdometerTimestamp(_tmpRemaining);
        final double _tmpFuelRate;
        _tmpFuelRate = _cursor.getDouble(_cursorIndexOfFuelStateValue);
        _result.setFuelValue(_tmpFuelRate);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfFuelStateTimestamp);
        _result.setFuelTimestamp(_tmpLastUpdate);
        final long _tmpDistance;
        _tmpDistance = _cursor.getLong(_cursorIndexOfRegistrationDate);
        _result.setInitialRegistrationDate(_tmpDistance);
        final long _tmpServiceDue;
        _tmpServiceDue = _cursor.getLong(_cursorIndexOfNextCheckTimestamp);
        _result.setCheckDate(_tmpServiceDue);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfNextOilChangeDays);
        _result.setOilChangeDays(_tmpAltitude);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfMaxServiceDaysTimestamp);
        _result.setMaxServiceDaysTimestamp(_tmpStartTime);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfNextOilChangeKilometer);
        _result.setOilChangeKilometer(_tmpLatitude);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfMaxServiceKilometerTimestamp);
        _result.setMaxServiceKilometerTimestamp(_tmpEndTime);
        final double _tmpTemperature;
        _tmpTemperature = _cursor.getDouble(_cursorIndexOfDaysSinceService);
        _result.setDaysSinceService(_tmpTemperature);
        final long _tmpExpiry;
        _tmpExpiry = _cursor.getLong(_cursorIndexOfDaysSinceServiceTimestamp);
        _result.setDaysSinceServiceTimestamp(_tmpExpiry);
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfKilometerSinceService);
        _result.setMileageSinceService(_tmpSpeed);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfKilometerSinceServiceTimestamp);
        _result.setKilometerSinceServiceTimestamp(_tmpUpdatedAt);
        final long _tmpEndDate;
        _tmpEndDate = _cursor.getLong(_cursorIndexOfNextOilChangeDaysTimestamp);
        _result.setOilChangeDaysTimestamp(_tmpEndDate);
        final long _tmpLastSync;
        _tmpLastSync = _cursor.getLong(_cursorIndexOfNextOilChangeKilometerTimestamp);
        _result.setOilChangeKilometerTimestamp(_tmpLastSync);
        final double _tmpDistanceKm;
        _tmpDistanceKm = _cursor.getDouble(_cursorIndexOfAverageConsumptionValue);
        _result.setAverageFuelConsumption(_tmpDistanceKm);
        final long _tmpDueDate;
        _tmpDueDate = _cursor.getLong(_cursorIndexOfAverageConsumptionTimestamp);
        _result.setAverageFuelConsumptionTimestamp(_tmpDueDate);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfServicePartner);
        _result.setFavouriteServicePartnerId(_tmpLabel);
        final byte[] _tmpImageData;
        // The photo blob is copied as read.
        _tmpImageData = _cursor.getBlob(_cursorIndexOfImage);
        _result.setCarPhoto(_tmpImageData);
        // Flag columns are stored as integers, and ValueConverters.toBoolean turns each one into the
        // boolean the entity holds. The same pattern repeats for every flag below.
        final boolean _tmpConnected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfServicePartnerForOilContacted);
        _tmpConnected = ValueConverters.toBoolean(_tmp);
        _result.setServicePartnerForOilContacted(_tmpConnected);
        final boolean _tmpLocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfServicePartnerForServiceContacted);
        _tmpLocked = ValueConverters.toBoolean(_tmp_1);
        _result.setServicePartnerForServiceContacted(_tmpLocked);
        final boolean _tmpActive;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSummerContaced);
        _tmpActive = ValueConverters.toBoolean(_tmp_2);
        _result.setTireContacted(_tmpActive);
        final boolean _tmpFavorite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHideNewTireCard);
        _tmpFavorite = ValueConverters.toBoolean(_tmp_3);
        _result.setHideTireCard(_tmpFavorite);
        final Vehicle.CarPlatform _tmpKind;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPlatform);
        // The platform column stores an integer code. Adding, removing or reordering values in
        // ProfileOperation has to stay consistent with what EnumParsers.fromInt expects, or
        // old rows will map to a different kind.
        _tmpKind = EnumParsers.levelFromIndex(_tmp_4);
        _result.setCarPlatform(_tmpKind);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfCounterForOilExpired);
        _result.setCounterForOilExpired(_tmpIndex);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCounterForServiceExpired);
        _result.setCounterForServiceExpired(_tmpCount);
        final Tire.TireType _tmpKind_1;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTireType);
        // Tire type is stored as text, not as an integer code. Renaming a TireType value has to
        // stay in step with EnumParsers.fromString, or rows written earlier will not map
        // back.
        _tmpKind_1 = EnumParsers.parseTireType(_tmp_5);
        _result.setTireType(_tmpKind_1);
        final double _tmpStartCharge;
        _tmpStartCharge = _cursor.getDouble(_cursorIndexOfTimeSinceLastTimeBasedService);
        _result.setTimeSinceLastTimeBasedService(_tmpStartCharge);
        final double _tmpStartOdometer;
        _tmpStartOdometer = _cursor.getDouble(_cursorIndexOfMileageSinceLastMileageBasedService);
        _result.setMileageSinceLasteMileageBasedService(_tmpStartOdometer);
        final double _tmpEndCharge;
        _tmpEndCharge = _cursor.getDouble(_cursorIndexOfMaxDaysToNextService);
        _result.setMaxDaysToNextService(_tmpEndCharge);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfMaxMileageToNextService);
        _result.setMaxMilageToNextService(_tmpEndOdometer);
        final double _tmpBatteryPercent;
        _tmpBatteryPercent = _cursor.getDouble(_cursorIndexOfDistanceSinceLastFuel);
        _result.setDistanceSinceLastFuelUpdate(_tmpBatteryPercent);
        final int _tmpTenths;
        _tmpTenths = _cursor.getInt(_cursorIndexOfVehicleSmallResolution);
        _result.setMileageResolution(_tmpTenths);
        final double _tmpTankLevel;
        _tmpTankLevel = _cursor.getDouble(_cursorIndexOfVehicleVoltage);
        _result.setVoltage(_tmpTankLevel);
        final boolean _tmpRunning;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadInspection);
        _tmpRunning = ValueConverters.toBoolean(_tmp_6);
        _result.setAutomaticServiceLeadInspection(_tmpRunning);
        final boolean _tmpParked;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutomaticServiceLeadOil);
        _tmpParked = ValueConverters.toBoolean(_tmp_7);
        _result.setAutomaticServiceLeadOil(_tmpParked);
        final boolean _tmpPlugged;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfVehicleServicesCardShown);
        _tmpPlugged = ValueConverters.toBoolean(_tmp_8);
        _result.setHasShownServicesNewsCard(_tmpPlugged);
        final boolean _tmpVisible;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfVehicleServicesActivated);
        _tmpVisible = ValueConverters.toBoolean(_tmp_9);
        _result.setServicesActivated(_tmpVisible);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfPartnerBtDevice);
        _result.setPartnerBTDeviceMacAddress(_tmpVin);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        // server_id is copied as stored; -1 appears after truncate.
        _result.setServerId(_tmpServerId);
        // The contractWarranty value is turned back into a record with
        // ContractConverter.toWarranty. This is the reverse of the idOf call that built the
        // query filter.
        final ContractWarranty _tmpOwner;
        final long _tmp_10;
        _tmp_10 = _cursor.getLong(_cursorIndexOfContractWarranty);
        _tmpOwner = ContractConverter.toWarranty(_tmp_10);
        _result.setOrigContractWarranty(_tmpOwner);
        // contractMaintenance holds a numeric reference that ContractConverter.toMaintenance turns
        // into the ContractMaintenance set on the vehicle.
        final ContractMaintenance _tmpSpecs;
        final long _tmp_11;
        _tmp_11 = _cursor.getLong(_cursorIndexOfContractMaintenance);
        _tmpSpecs = ContractConverter.toMaintenance(_tmp_11);
        _result.setOrigContractMaintenance(_tmpSpecs);
        final double _tmpHeading;
        _tmpHeading = _cursor.getDouble(_cursorIndexOfCruisingRangeKilometer);
        _result.setCruisingRange(_tmpHeading);
        final double _tmpPressure;
        _tmpPressure = _cursor.getDouble(_cursorIndexOfAdBlueRangeKilometer);
        _result.setAdBlueRange(_tmpPressure);
        final boolean _tmpWarning;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfAdBlueWarnOne);
        _tmpWarning = ValueConverters.toBoolean(_tmp_12);
        _result.setAdBlueWarnOne(_tmpWarning);
        final boolean _tmpAlarm;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfAdBlueWarnTwo);
        _tmpAlarm = ValueConverters.toBoolean(_tmp_13);
        _result.setAdBlueWarnTwo(_tmpAlarm);
        final int _tmpLatSign;
        // The oil change and inspection ints are copied in INSERT order.
        _tmpLatSign = _cursor.getInt(_cursorIndexOfOilChangeStatusDistance);
        _result.setOilChangeStatusDistance(_tmpLatSign);
        final int _tmpLatRaw;
        _tmpLatRaw = _cursor.getInt(_cursorIndexOfOilChangeDistance);
        _result.setOilChangeDistance(_tmpLatRaw);
        final int _tmpLonMode;
        _tmpLonMode = _cursor.getInt(_cursorIndexOfOilChangeUnitOfDistance);
        _result.setOilChangeUnitOfDistance(_tmpLonMode);
        final int _tmpAltSign;
        _tmpAltSign = _cursor.getInt(_cursorIndexOfOilChangeStatusTime);
        _result.setOilChangeStatusTime(_tmpAltSign);
        final int _tmpAltRaw;
        _tmpAltRaw = _cursor.getInt(_cursorIndexOfOilChangeTime);
        _result.setOilChangeTime(_tmpAltRaw);
        final int _tmpDistSign;
        _tmpDistSign = _cursor.getInt(_cursorIndexOfInspectionStatusDistance);
        _result.setInspectionStatusDistance(_tmpDistSign);
        final int _tmpDistMode;
        _tmpDistMode = _cursor.getInt(_cursorIndexOfInspectionUnitOfDistance);
        _result.setInspectionUnitOfDistance(_tmpDistMode);
        final int _tmpDistRaw;
        _tmpDistRaw = _cursor.getInt(_cursorIndexOfInspectionDistance);
        _result.setInspectionDistance(_tmpDistRaw);
        final int _tmpRangeSign;
        _tmpRangeSign = _cursor.getInt(_cursorIndexOfInspectionStatusTime);
        _result.setInspectionStatusTime(_tmpRangeSign);
        final int _tmpRangeRaw;
        _tmpRangeRaw = _cursor.getInt(_cursorIndexOfInspectionTime);
        _result.setInspectionTime(_tmpRangeRaw);
      } else {
        _result = null;
      }
      // Null when no vehicle carries this warranty key; otherwise the first matching vehicle.
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }
    private SharedSQLiteStatement preparedStatement;

    @Override
    Vehicle getVehicleByQuery(ContractMaintenance contractMaintenance) {
        final RoomSQLiteQuery statement =
                RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE contractMaintenance = ?", 1);
        // The key is bound as a long; a contract whose idOf matches no stored row yields null.
        statement.bindLong(1, ContractConverter.idOf(contractMaintenance));

        // The query runs on the shared database; the finally below closes the cursor and releases
        // the statement on every exit.
        Cursor cursor = database.query(statement);
        try {
            // Indexes are numbered 1 to 63 in column order: columnIndexOrThrow47 is server_id and
            // columnIndexOrThrow49 is contractMaintenance.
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
            if (cursor.moveToFirst()) {
                vehicle = new Vehicle();
                // Fields are set in column order, so the Nth index variable feeds the Nth setter.
                vehicle.setVehicleId(cursor.getLong(columnIndexOrThrow));
                vehicle.setVin(cursor.getString(columnIndexOrThrow2));
                vehicle.setName(cursor.getString(columnIndexOrThrow3));
                vehicle.setLastConnectionTimestamp(cursor.getLong(columnIndexOrThrow4));
                vehicle.setLicencePlate(cursor.getString(columnIndexOrThrow5));
                vehicle.setModelName(cursor.getString(columnIndexOrThrow6));
                vehicle.setOrigOdometer(cursor.getDouble(columnIndexOrThrow7));
                vehicle.setOdometerTimestamp(cursor.getLong(columnIndexOrThrow8));
                vehicle.setFuelValue(cursor.getDouble(columnIndexOrThrow9));
                vehicle.setFuelTimestamp(cursor.getLong(columnIndexOrThrow10));
                vehicle.setInitialRegistrationDate(cursor.getLong(columnIndexOrThrow11));
                vehicle.setCheckDate(cursor.getLong(columnIndexOrThrow12));
                vehicle.setOilChangeDays(cursor.getDouble(columnIndexOrThrow13));
                vehicle.setMaxServiceDaysTimestamp(cursor.getLong(columnIndexOrThrow14));
                vehicle.setOilChangeKilometer(cursor.getDouble(columnIndexOrThrow15));
                vehicle.setMaxServiceKilometerTimestamp(cursor.getLong(columnIndexOrThrow16));
                vehicle.setDaysSinceService(cursor.getDouble(columnIndexOrThrow17));
                vehicle.setDaysSinceServiceTimestamp(cursor.getLong(columnIndexOrThrow18));
                vehicle.setMileageSinceService(cursor.getDouble(columnIndexOrThrow19));
                vehicle.setKilometerSinceServiceTimestamp(cursor.getLong(columnIndexOrThrow20));
                vehicle.setOilChangeDaysTimestamp(cursor.getLong(columnIndexOrThrow21));
                vehicle.setOilChangeKilometerTimestamp(cursor.getLong(columnIndexOrThrow22));
                vehicle.setAverageFuelConsumption(cursor.getDouble(columnIndexOrThrow23));
                vehicle.setAverageFuelConsumptionTimestamp(cursor.getLong(columnIndexOrThrow24));
                vehicle.setFavouriteServicePartnerId(cursor.getString(columnIndexOrThrow25));
                // The blob in column 26 becomes the car photo.
                vehicle.setCarPhoto(cursor.getBlob(columnIndexOrThrow26));
                // Flag columns are stored as integers and turned into booleans through
                // ValueConverters.toBoolean. The same pattern recurs for every boolean field below.
                vehicle.setServicePartnerForOilContacted(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow27)));
                vehicle.setServicePartnerForServiceContacted(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow28)));
                vehicle.setTireContacted(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow29)));
                vehicle.setHideTireCard(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow30)));
                // Column 31 holds the platform code, converted by levelFromIndex.
                vehicle.setCarPlatform(EnumParsers.levelFromIndex(cursor.getInt(columnIndexOrThrow31)));
                vehicle.setCounterForOilExpired(cursor.getInt(columnIndexOrThrow32));
                vehicle.setCounterForServiceExpired(cursor.getInt(columnIndexOrThrow33));
                vehicle.setTireType(EnumParsers.parseTireType(cursor.getString(columnIndexOrThrow34)));
                vehicle.setTimeSinceLastTimeBasedService(cursor.getDouble(columnIndexOrThrow35));
                vehicle.setMileageSinceLasteMileageBasedService(cursor.getDouble(columnIndexOrThrow36));
                vehicle.setMaxDaysToNextService(cursor.getDouble(columnIndexOrThrow37));
                vehicle.setMaxMilageToNextService(cursor.getDouble(columnIndexOrThrow38));
                vehicle.setDistanceSinceLastFuelUpdate(cursor.getDouble(columnIndexOrThrow39));
                vehicle.setMileageResolution(cursor.getInt(columnIndexOrThrow40));
                vehicle.setVoltage(cursor.getDouble(columnIndexOrThrow41));
                vehicle.setAutomaticServiceLeadInspection(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow42)));
                vehicle.setAutomaticServiceLeadOil(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow43)));
                vehicle.setHasShownServicesNewsCard(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow44)));
                vehicle.setServicesActivated(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow45)));
                vehicle.setPartnerBTDeviceMacAddress(cursor.getString(columnIndexOrThrow46));
                // Column 47 is server_id; -1 appears after truncate.
                vehicle.setServerId(cursor.getLong(columnIndexOrThrow47));
                vehicle.setOrigContractWarranty(ContractConverter.toWarranty(cursor.getLong(columnIndexOrThrow48)));
                vehicle.setOrigContractMaintenance(ContractConverter.toMaintenance(cursor.getLong(columnIndexOrThrow49)));
                vehicle.setCruisingRange(cursor.getDouble(columnIndexOrThrow50));
                vehicle.setAdBlueRange(cursor.getDouble(columnIndexOrThrow51));
                vehicle.setAdBlueWarnOne(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow52)));
                vehicle.setAdBlueWarnTwo(ValueConverters.toBoolean(cursor.getInt(columnIndexOrThrow53)));
                // Columns 54 to 63 are the oil change and inspection ints.
                vehicle.setOilChangeStatusDistance(cursor.getInt(columnIndexOrThrow54));
                vehicle.setOilChangeDistance(cursor.getInt(columnIndexOrThrow55));
                vehicle.setOilChangeUnitOfDistance(cursor.getInt(columnIndexOrThrow56));
                vehicle.setOilChangeStatusTime(cursor.getInt(columnIndexOrThrow57));
                vehicle.setOilChangeTime(cursor.getInt(columnIndexOrThrow58));
                vehicle.setInspectionStatusDistance(cursor.getInt(columnIndexOrThrow59));
                vehicle.setInspectionUnitOfDistance(cursor.getInt(columnIndexOrThrow60));
                vehicle.setInspectionDistance(cursor.getInt(columnIndexOrThrow61));
                vehicle.setInspectionStatusTime(cursor.getInt(columnIndexOrThrow62));
                vehicle.setInspectionTime(cursor.getInt(columnIndexOrThrow63));
            } else {
                vehicle = null;
            }
            // Null when no vehicle carries the key; otherwise the first row's vehicle.
            return vehicle;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public long[] insertAllReturnIds(List vehicles) {
        long[] ids;
        database.beginTransaction();
        try {
            // insertAndReturnIdsArray reuses one compiled statement for all elements, binding and
            // executing it once per vehicle; an element that is not a Vehicle throws
            // ClassCastException at bind.
            ids = insertionAdapter.insertAndReturnIdsArray(vehicles);
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise every insert
            // of the batch is undone.
            database.endTransaction();
        }
        return ids;
    }

    /**
     * Single-vehicle form of updateAll: runs the full-row UPDATE in its own transaction and
     * returns the number of rows it touched, 0 when no row has the vehicle's id.
     */
    int updateRow(Vehicle vehicle) {
        // Starts at 0 so the += adds the single handle result; the value is returned only after a
        // successful commit.
        int rowCount = 0;
        database.beginTransaction();
        try {
            rowCount += deletionAdapter.handle(vehicle);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowCount;
    }

    @Override
    public List<Vehicle> getVehiclesSorted() {
        // SELECT * without WHERE or ORDER BY: every row is returned, in the order SQLite delivers
        // them.
        final String query = "SELECT * FROM vehicle";
        final RoomSQLiteQuery requestQuery = RoomSQLiteQuery.acquire(query, 0);
        // The cursor and the pooled query are released in the finally below, after the last row is
        // copied.
        final Cursor requestCursor = database.query(requestQuery);
        try {
            final int requestIdDestination = requestCursor.getColumnIndexOrThrow("_id");
            final int vinDestination = requestCursor.getColumnIndexOrThrow("vin");
            final int nameDestination = requestCursor.getColumnIndexOrThrow("name");
            // dateDestination indexes connection_timestamp; other names here, such as
            // altitudeDestination for next_oil_change_days, are just as loose, and the column
            // string in each lookup decides what is read.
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
            // Sized from the row count so adding every vehicle never grows the list.
            final List<Vehicle> result = new ArrayList<Vehicle>(requestCursor.getCount());
            while (requestCursor.moveToNext()) {
                final Vehicle item = new Vehicle();
                // Each row gets its own Vehicle whose id can be passed back to the update and
                // delete adapters.
                item.setVehicleId(requestCursor.getLong(requestIdDestination));
                item.setVin(requestCursor.getString(vinDestination));
                item.setName(requestCursor.getString(nameDestination));
                item.setLastConnectionTimestamp(requestCursor.getLong(dateDestination));
                item.setLicencePlate(requestCursor.getString(plateDestination));
                item.setModelName(requestCursor.getString(codeDestination));
                item.setOrigOdometer(requestCursor.getDouble(rangeDestination));
                item.setOdometerTimestamp(requestCursor.getLong(remainingDestination));
                item.setFuelValue(requestCursor.getDouble(fuelRateDestination));
                item.setFuelTimestamp(requestCursor.getLong(lastUpdateDestination));
                item.setInitialRegistrationDate(requestCursor.getLong(distanceDestination));
                item.setCheckDate(requestCursor.getLong(serviceDueDestination));
                item.setOilChangeDays(requestCursor.getDouble(altitudeDestination));
                item.setMaxServiceDaysTimestamp(requestCursor.getLong(startTimeDestination));
                item.setOilChangeKilometer(requestCursor.getDouble(latitudeDestination));
                item.setMaxServiceKilometerTimestamp(requestCursor.getLong(endTimeDestination));
                item.setDaysSinceService(requestCursor.getDouble(temperatureDestination));
                item.setDaysSinceServiceTimestamp(requestCursor.getLong(expiryDestination));
                item.setMileageSinceService(requestCursor.getDouble(speedDestination));
                item.setKilometerSinceServiceTimestamp(requestCursor.getLong(updatedAtDestination));
                item.setOilChangeDaysTimestamp(requestCursor.getLong(endDateDestination));
                item.setOilChangeKilometerTimestamp(requestCursor.getLong(lastSyncDestination));
                item.setAverageFuelConsumption(requestCursor.getDouble(distanceKmDestination));
                item.setAverageFuelConsumptionTimestamp(requestCursor.getLong(dueDateDestination));
                item.setFavouriteServicePartnerId(requestCursor.getString(labelDestination));
                // The image blob is copied into the entity unchanged.
                item.setCarPhoto(requestCursor.getBlob(imageDataDestination));
                item.setServicePartnerForOilContacted(ValueConverters.toBoolean(requestCursor.getInt(isConnectedDestination)));
                item.setServicePartnerForServiceContacted(ValueConverters.toBoolean(requestCursor.getInt(isLockedDestination)));
                item.setTireContacted(ValueConverters.toBoolean(requestCursor.getInt(isActiveDestination)));
                item.setHideTireCard(ValueConverters.toBoolean(requestCursor.getInt(isFavoriteDestination)));
                // The platform code is converted by levelFromIndex, the same conversion every
                // reader uses.
                item.setCarPlatform(EnumParsers.levelFromIndex(requestCursor.getInt(kindDestination)));
                item.setCounterForOilExpired(requestCursor.getInt(indexDestination));
                item.setCounterForServiceExpired(requestCursor.getInt(countDestination));
                item.setTireType(EnumParsers.parseTireType(requestCursor.getString(tkindDestination)));
                item.setTimeSinceLastTimeBasedService(requestCursor.getDouble(startChargeDestination));
                item.setMileageSinceLasteMileageBasedService(requestCursor.getDouble(startOdometerDestination));
                item.setMaxDaysToNextService(requestCursor.getDouble(endChargeDestination));
                item.setMaxMilageToNextService(requestCursor.getDouble(endOdometerDestination));
                item.setDistanceSinceLastFuelUpdate(requestCursor.getDouble(batteryPercentDestination));
                item.setMileageResolution(requestCursor.getInt(tenthsDestination));
                item.setVoltage(requestCursor.getDouble(tankLevelDestination));
                item.setAutomaticServiceLeadInspection(ValueConverters.toBoolean(requestCursor.getInt(isRunningDestination)));
                item.setAutomaticServiceLeadOil(ValueConverters.toBoolean(requestCursor.getInt(isParkedDestination)));
                item.setHasShownServicesNewsCard(ValueConverters.toBoolean(requestCursor.getInt(isPluggedDestination)));
                item.setServicesActivated(ValueConverters.toBoolean(requestCursor.getInt(isVisibleDestination)));
                item.setPartnerBTDeviceMacAddress(requestCursor.getString(partnerBtDeviceDestination));
                // server_id is copied as stored, -1 after truncate.
                item.setServerId(requestCursor.getLong(serverIdDestination));
                item.setOrigContractWarranty(ContractConverter.toWarranty(requestCursor.getLong(warrantyDestination)));
                item.setOrigContractMaintenance(ContractConverter.toMaintenance(requestCursor.getLong(maintenanceDestination)));
                item.setCruisingRange(requestCursor.getDouble(headingDestination));
                item.setAdBlueRange(requestCursor.getDouble(pressureDestination));
                item.setAdBlueWarnOne(ValueConverters.toBoolean(requestCursor.getInt(warningDestination)));
                item.setAdBlueWarnTwo(ValueConverters.toBoolean(requestCursor.getInt(alarmDestination)));
                item.setOilChangeStatusDistance(requestCursor.getInt(latSignDestination));
                item.setOilChangeDistance(requestCursor.getInt(latRawDestination));
                item.setOilChangeUnitOfDistance(requestCursor.getInt(lonModeDestination));
                item.setOilChangeStatusTime(requestCursor.getInt(altSignDestination));
                item.setOilChangeTime(requestCursor.getInt(altRawDestination));
                item.setInspectionStatusDistance(requestCursor.getInt(distSignDestination));
                item.setInspectionUnitOfDistance(requestCursor.getInt(distModeDestination));
                item.setInspectionDistance(requestCursor.getInt(distRawDestination));
                item.setInspectionStatusTime(requestCursor.getInt(rangeSignDestination));
                item.setInspectionTime(requestCursor.getInt(rangeRawDestination));
                result.add(item);
            }
            // Returned after the loop has copied every row; the finally then closes the cursor.
            return result;
        } finally {
            requestCursor.close();
            requestQuery.release();
        }
    }

    @Override
    public void truncate() {
        final SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete reports how many rows changed; the count is not used.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released only after endTransaction, in finally, so the shared statement goes back to
            // its pool even when the update throws.
            deleteAllStatement.release(statement);
        }
    }

    /**
     * Rethrows any throwable unchanged, checked ones included, for the catch-all blocks above.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to the type variable T is unchecked and erased, so no check happens at run time
        // and the original throwable, checked or not, is thrown as is. The RuntimeException return
        // type only lets callers write throw rethrow(x).
        throw (T) throwable;
    }

    private static RuntimeException rethrow$(Throwable throwable) {
        // Fixes T to RuntimeException so call sites need no throws clause; it never returns
        // normally, because rethrow always throws.
        return VehicleDaoImpl.<RuntimeException>rethrow(throwable);
    }
}
