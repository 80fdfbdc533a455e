package app.core;

/**
 * Data access for the `vehicle` table. Every adapter and statement is built once in the
 * constructor and kept in a final field, so all SQL for this table is defined here.
 */
public class VehicleDao2 extends VehicleDao {

    private final AppDatabase database;

    private final EcuInsertionAdapter<Vehicle> insertionAdapter;

    /**
     * Same column list and binding as insertionAdapter. Only the conflict clause differs: a
     * conflicting row is skipped instead of failing the statement.
     */
    private final EcuInsertionAdapter<Vehicle> insertOrIgnoreAdapter;

    private final EcuDeletionAdapter<Vehicle> deleteAdapter;

    /**
     * Despite its name, this adapter runs an UPDATE of the whole row keyed by `_id`. It does not
     * delete anything.
     */
    private final EcuDeletionAdapter<Vehicle> deletionAdapter;

    /**
     * Despite its name, this statement runs an UPDATE and never removes rows. clearStatement is
     * the one that deletes.
     */
    private final SharedSqlStatement deleteAllStatement;

    private final SharedSqlStatement clearStatement;

    /**
     * All five SQL objects share the given database, which is also kept for the methods of this
     * class.
     */
    public VehicleDao2(final AppDatabase database) {
        this.database = database;
        insertionAdapter = new EcuInsertionAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, so a Vehicle whose id is still 0 does
                // not insert a row with key 0. There are 63 columns and 63 placeholders. Adding a
                // column means changing this list, the placeholder count and the binding in all
                // three writeItem methods. OR ABORT makes a constraint conflict fail this
                // statement and undo its changes.
                return "INSERT OR ABORT INTO `vehicle`(`_id`,`vin`,`name`,`connection_timestamp`,`licenceplate`,`model`,`odometer_value`,`odometer_timestamp`,`fuel_state_value`,`fuel_state_timestamp`,`registration_date`,`next_check_timestamp`,`next_oil_change_days`,`max_service_days_timestamp`,`next_oil_change_kilometer`,`max_service_kilometer_timestamp`,`days_since_service`,`days_since_service_timestamp`,`kilometer_since_service_`,`kilometer_since_service__timestamp`,`next_oil_change_days_timestamp`,`next_oil_change_kilometer_timestamp`,`average_consumption_value`,`average_consumption_timestamp`,`service_partner`,`image`,`service_partner_for_oil_contacted`,`service_partner_for_service_contacted`,`summer_contaced`,`hide_new_tire_card`,`platform`,`counter_for_oil_expired`,`counter_for_service_expired`,`tire_type`,`timeSinceLastTimeBasedService`,`mileageSinceLastMileageBasedService`,`maxDaysToNextService`,`maxMileageToNextService`,`distanceSinceLastFuel`,`vehicle_small_resolution`,`vehicleVoltage`,`automaticServiceLeadInspection`,`automaticServiceLeadOil`,`vehicleServicesCardShown`,`vehicleServicesActivated`,`partner_bt_device`,`server_id`,`contractWarranty`,`contractMaintenance`,`cruising_range_kilometer`,`ad_blue_range_kilometer`,`ad_blue_warn_one`,`ad_blue_warn_two`,`Oil_change_status_distance`,`Oil_change_distance`,`Oil_change_unit_of_distance`,`Oil_change_status_time`,`Oil_change_time`,`Inspection_status_distance`,`Inspection_unit_of_distance`,`Inspection_distance`,`Inspection_status_time`,`Inspection_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void writeItem(SqlStatement statement, Vehicle value) {
                // The id is bound as it is. The nullif in the query turns 0 into NULL.
                statement.bind(1, value.getId());
                // A nullable value is bound with bindNull rather than passed to bind. The same
                // pattern is used for every value that may be null.
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bind(2, value.getName());
                }
                if (value.getModel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bind(3, value.getModel());
                }
                statement.bind(4, value.getOdometer());
                if (value.getPlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bind(5, value.getPlate());
                }
                if (value.getCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bind(6, value.getCode());
                }
                statement.bind(7, value.getRange());
                statement.bind(8, value.getOdometerTimestamp());
                statement.bind(9, value.getFuelRate());
                statement.bind(10, value.getLastUpdate());
                statement.bind(11, value.getDistance());
                statement.bind(12, value.getServiceDue());
                statement.bind(13, value.getAltitude());
                statement.bind(14, value.getStartTime());
                statement.bind(15, value.getLatitude());
                statement.bind(16, value.getEndTime());
                statement.bind(17, value.getTemperature());
                statement.bind(18, value.getExpiry());
                statement.bind(19, value.getSpeed());
                statement.bind(20, value.getUpdatedAt());
                statement.bind(21, value.getEndDate());
                statement.bind(22, value.getLastSync());
                statement.bind(23, value.getDistanceKm());
                statement.bind(24, value.getDueDate());
                if (value.getLabel() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bind(25, value.getLabel());
                }
                if (value.getImageData() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bind(26, value.getImageData());
                }
                // Boolean fields are stored as whatever Converters.fromBoolean returns. Reading
                // code must use the same mapping, or flags come back inverted or wrong.
                statement.bind(27, Converters.fromBoolean(value.isConnected()));
                statement.bind(28, Converters.fromBoolean(value.isLocked()));
                statement.bind(29, Converters.fromBoolean(value.isActive()));
                statement.bind(30, Converters.fromBoolean(value.isFavorite()));
                // The platform value goes through TripTypeConverter, the same converter as the
                // trip type at parameter 34.
                statement.bind(31, TripTypeConverter.convert(value.getPlatform()));
                statement.bind(32, value.getIndex());
                statement.bind(33, value.getCount());
                // The converted trip type may be null, so it is checked before binding. Unlike the
                // platform at parameter 31, it is not bound directly.
                final String _tmp_1 = TripTypeConverter.convert(value.getTripType());
                if (_tmp_1 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bind(34, _tmp_1);
                }
                statement.bind(35, value.getStartCharge());
                statement.bind(36, value.getStartOdometer());
                statement.bind(37, value.getEndCharge());
                statement.bind(38, value.getEndOdometer());
                statement.bind(39, value.getBatteryPercent());
                statement.bind(40, value.getTenths());
                statement.bind(41, value.getTankLevel());
                statement.bind(42, Converters.fromBoolean(value.isRunning()));
                statement.bind(43, Converters.fromBoolean(value.isParked()));
                statement.bind(44, Converters.fromBoolean(value.isPlugged()));
                statement.bind(45, Converters.fromBoolean(value.isVisible()));
                if (value.getVin() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bind(46, value.getVin());
                }
                statement.bind(47, value.getServerId());
                // Owner and specs are stored as the ids returned by VehicleConverter.idOf, not as
                // the objects themselves.
                statement.bind(48, VehicleConverter.idOf(value.getOwner()));
                statement.bind(49, VehicleConverter.idOf(value.getSpecs()));
                statement.bind(50, value.getHeading());
                statement.bind(51, value.getPressure());
                statement.bind(52, Converters.fromBoolean(value.isWarning()));
                statement.bind(53, Converters.fromBoolean(value.isAlarm()));
                statement.bind(54, value.getLatSign());
                statement.bind(55, value.getLatRaw());
                statement.bind(56, value.getLonMode());
                statement.bind(57, value.getAltSign());
                statement.bind(58, value.getAltRaw());
                statement.bind(59, value.getDistSign());
                statement.bind(60, value.getDistMode());
                statement.bind(61, value.getDistRaw());
                statement.bind(62, value.getRangeSign());
                statement.bind(63, value.getRangeRaw());
            }
        };
        insertOrIgnoreAdapter = new EcuInsertionAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that would break a constraint, such as an existing `_id`,
                // without an error. Other rows in the same call are still written. The nullif(?,
                // 0) id rule works as in insertionAdapter.
                return "INSERT OR IGNORE INTO `vehicle`(`_id`,`vin`,`name`,`connection_timestamp`,`licenceplate`,`model`,`odometer_value`,`odometer_timestamp`,`fuel_state_value`,`fuel_state_timestamp`,`registration_date`,`next_check_timestamp`,`next_oil_change_days`,`max_service_days_timestamp`,`next_oil_change_kilometer`,`max_service_kilometer_timestamp`,`days_since_service`,`days_since_service_timestamp`,`kilometer_since_service_`,`kilometer_since_service__timestamp`,`next_oil_change_days_timestamp`,`next_oil_change_kilometer_timestamp`,`average_consumption_value`,`average_consumption_timestamp`,`service_partner`,`image`,`service_partner_for_oil_contacted`,`service_partner_for_service_contacted`,`summer_contaced`,`hide_new_tire_card`,`platform`,`counter_for_oil_expired`,`counter_for_service_expired`,`tire_type`,`timeSinceLastTimeBasedService`,`mileageSinceLastMileageBasedService`,`maxDaysToNextService`,`maxMileageToNextService`,`distanceSinceLastFuel`,`vehicle_small_resolution`,`vehicleVoltage`,`automaticServiceLeadInspection`,`automaticServiceLeadOil`,`vehicleServicesCardShown`,`vehicleServicesActivated`,`partner_bt_device`,`server_id`,`contractWarranty`,`contractMaintenance`,`cruising_range_kilometer`,`ad_blue_range_kilometer`,`ad_blue_warn_one`,`ad_blue_warn_two`,`Oil_change_status_distance`,`Oil_change_distance`,`Oil_change_unit_of_distance`,`Oil_change_status_time`,`Oil_change_time`,`Inspection_status_distance`,`Inspection_unit_of_distance`,`Inspection_distance`,`Inspection_status_time`,`Inspection_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void writeItem(SqlStatement statement, Vehicle value) {
                // Binding is identical to insertionAdapter.writeItem. Keep both bodies and the
                // column list in the same order.
                statement.bind(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bind(2, value.getName());
                }
                if (value.getModel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bind(3, value.getModel());
                }
                statement.bind(4, value.getOdometer());
                if (value.getPlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bind(5, value.getPlate());
                }
                if (value.getCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bind(6, value.getCode());
                }
                statement.bind(7, value.getRange());
                statement.bind(8, value.getOdometerTimestamp());
                statement.bind(9, value.getFuelRate());
                statement.bind(10, value.getLastUpdate());
                statement.bind(11, value.getDistance());
                statement.bind(12, value.getServiceDue());
                statement.bind(13, value.getAltitude());
                statement.bind(14, value.getStartTime());
                statement.bind(15, value.getLatitude());
                statement.bind(16, value.getEndTime());
                statement.bind(17, value.getTemperature());
                statement.bind(18, value.getExpiry());
                statement.bind(19, value.getSpeed());
                statement.bind(20, value.getUpdatedAt());
                statement.bind(21, value.getEndDate());
                statement.bind(22, value.getLastSync());
                statement.bind(23, value.getDistanceKm());
                statement.bind(24, value.getDueDate());
                if (value.getLabel() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bind(25, value.getLabel());
                }
                if (value.getImageData() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bind(26, value.getImageData());
                }
                statement.bind(27, Converters.fromBoolean(value.isConnected()));
                statement.bind(28, Converters.fromBoolean(value.isLocked()));
                statement.bind(29, Converters.fromBoolean(value.isActive()));
                statement.bind(30, Converters.fromBoolean(value.isFavorite()));
                statement.bind(31, TripTypeConverter.convert(value.getPlatform()));
                statement.bind(32, value.getIndex());
                statement.bind(33, value.getCount());
                final String _tmp_1 = TripTypeConverter.convert(value.getTripType());
                if (_tmp_1 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bind(34, _tmp_1);
                }
                statement.bind(35, value.getStartCharge());
                statement.bind(36, value.getStartOdometer());
                statement.bind(37, value.getEndCharge());
                statement.bind(38, value.getEndOdometer());
                statement.bind(39, value.getBatteryPercent());
                statement.bind(40, value.getTenths());
                statement.bind(41, value.getTankLevel());
                statement.bind(42, Converters.fromBoolean(value.isRunning()));
                statement.bind(43, Converters.fromBoolean(value.isParked()));
                statement.bind(44, Converters.fromBoolean(value.isPlugged()));
                statement.bind(45, Converters.fromBoolean(value.isVisible()));
                if (value.getVin() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bind(46, value.getVin());
                }
                statement.bind(47, value.getServerId());
                statement.bind(48, VehicleConverter.idOf(value.getOwner()));
                statement.bind(49, VehicleConverter.idOf(value.getSpecs()));
                statement.bind(50, value.getHeading());
                statement.bind(51, value.getPressure());
                statement.bind(52, Converters.fromBoolean(value.isWarning()));
                statement.bind(53, Converters.fromBoolean(value.isAlarm()));
                statement.bind(54, value.getLatSign());
                statement.bind(55, value.getLatRaw());
                statement.bind(56, value.getLonMode());
                statement.bind(57, value.getAltSign());
                statement.bind(58, value.getAltRaw());
                statement.bind(59, value.getDistSign());
                statement.bind(60, value.getDistMode());
                statement.bind(61, value.getDistRaw());
                statement.bind(62, value.getRangeSign());
                statement.bind(63, value.getRangeRaw());
            }
        };
        deleteAdapter = new EcuDeletionAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // Deletes by primary key only. A Vehicle whose id matches no row deletes nothing.
                return "DELETE FROM `vehicle` WHERE `_id` = ?";
            }

            @Override
            public void writeItem(SqlStatement statement, Vehicle value) {
                // Only the id is read. Every other field of the Vehicle is ignored.
                statement.bind(1, value.getId());
            }
        };
        deletionAdapter = new EcuDeletionAdapter<Vehicle>(database) {
            @Override
            public String createQuery() {
                // There are 64 placeholders. The first 63 set the columns in the same order as the
                // INSERT, and the 64th is the `_id` in the WHERE clause. If no row has that id,
                // nothing is changed. OR ABORT makes a constraint conflict fail the statement.
                return "UPDATE OR ABORT `vehicle` SET `_id` = ?,`vin` = ?,`name` = ?,`connection_timestamp` = ?,`licenceplate` = ?,`model` = ?,`odometer_value` = ?,`odometer_timestamp` = ?,`fuel_state_value` = ?,`fuel_state_timestamp` = ?,`registration_date` = ?,`next_check_timestamp` = ?,`next_oil_change_days` = ?,`max_service_days_timestamp` = ?,`next_oil_change_kilometer` = ?,`max_service_kilometer_timestamp` = ?,`days_since_service` = ?,`days_since_service_timestamp` = ?,`kilometer_since_service_` = ?,`kilometer_since_service__timestamp` = ?,`next_oil_change_days_timestamp` = ?,`next_oil_change_kilometer_timestamp` = ?,`average_consumption_value` = ?,`average_consumption_timestamp` = ?,`service_partner` = ?,`image` = ?,`service_partner_for_oil_contacted` = ?,`service_partner_for_service_contacted` = ?,`summer_contaced` = ?,`hide_new_tire_card` = ?,`platform` = ?,`counter_for_oil_expired` = ?,`counter_for_service_expired` = ?,`tire_type` = ?,`timeSinceLastTimeBasedService` = ?,`mileageSinceLastMileageBasedService` = ?,`maxDaysToNextService` = ?,`maxMileageToNextService` = ?,`distanceSinceLastFuel` = ?,`vehicle_small_resolution` = ?,`vehicleVoltage` = ?,`automaticServiceLeadInspection` = ?,`automaticServiceLeadOil` = ?,`vehicleServicesCardShown` = ?,`vehicleServicesActivated` = ?,`partner_bt_device` = ?,`server_id` = ?,`contractWarranty` = ?,`contractMaintenance` = ?,`cruising_range_kilometer` = ?,`ad_blue_range_kilometer` = ?,`ad_blue_warn_one` = ?,`ad_blue_warn_two` = ?,`Oil_change_status_distance` = ?,`Oil_change_distance` = ?,`Oil_change_unit_of_distance` = ?,`Oil_change_status_time` = ?,`Oil_change_time` = ?,`Inspection_status_distance` = ?,`Inspection_unit_of_distance` = ?,`Inspection_distance` = ?,`Inspection_status_time` = ?,`Inspection_time` = ? WHERE `_id` = ?";
            }

            @Override
            public void writeItem(SqlStatement statement, Vehicle value) {
                // `_id` is set to its own current value, because the same id is bound again at
                // parameter 64 for the WHERE clause.
                statement.bind(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bind(2, value.getName());
                }
                if (value.getModel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bind(3, value.getModel());
                }
                statement.bind(4, value.getOdometer());
                if (value.getPlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bind(5, value.getPlate());
                }
                if (value.getCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bind(6, value.getCode());
                }
                statement.bind(7, value.getRange());
                statement.bind(8, value.getOdometerTimestamp());
                statement.bind(9, value.getFuelRate());
                statement.bind(10, value.getLastUpdate());
                statement.bind(11, value.getDistance());
                statement.bind(12, value.getServiceDue());
                statement.bind(13, value.getAltitude());
                statement.bind(14, value.getStartTime());
                statement.bind(15, value.getLatitude());
                statement.bind(16, value.getEndTime());
                statement.bind(17, value.getTemperature());
                statement.bind(18, value.getExpiry());
                statement.bind(19, value.getSpeed());
                statement.bind(20, value.getUpdatedAt());
                statement.bind(21, value.getEndDate());
                statement.bind(22, value.getLastSync());
                statement.bind(23, value.getDistanceKm());
                statement.bind(24, value.getDueDate());
                if (value.getLabel() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bind(25, value.getLabel());
                }
                if (value.getImageData() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bind(26, value.getImageData());
                }
                statement.bind(27, Converters.fromBoolean(value.isConnected()));
                statement.bind(28, Converters.fromBoolean(value.isLocked()));
                statement.bind(29, Converters.fromBoolean(value.isActive()));
                statement.bind(30, Converters.fromBoolean(value.isFavorite()));
                statement.bind(31, TripTypeConverter.convert(value.getPlatform()));
                statement.bind(32, value.getIndex());
                statement.bind(33, value.getCount());
                final String _tmp_1 = TripTypeConverter.convert(value.getTripType());
                if (_tmp_1 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bind(34, _tmp_1);
                }
                statement.bind(35, value.getStartCharge());
                statement.bind(36, value.getStartOdometer());
                statement.bind(37, value.getEndCharge());
                statement.bind(38, value.getEndOdometer());
                statement.bind(39, value.getBatteryPercent());
                statement.bind(40, value.getTenths());
                statement.bind(41, value.getTankLevel());
                statement.bind(42, Converters.fromBoolean(value.isRunning()));
                statement.bind(43, Converters.fromBoolean(value.isParked()));
                statement.bind(44, Converters.fromBoolean(value.isPlugged()));
                statement.bind(45, Converters.fromBoolean(value.isVisible()));
                if (value.getVin() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bind(46, value.getVin());
                }
                statement.bind(47, value.getServerId());
                statement.bind(48, VehicleConverter.idOf(value.getOwner()));
                statement.bind(49, VehicleConverter.idOf(value.getSpecs()));
                statement.bind(50, value.getHeading());
                statement.bind(51, value.getPressure());
                statement.bind(52, Converters.fromBoolean(value.isWarning()));
                statement.bind(53, Converters.fromBoolean(value.isAlarm()));
                statement.bind(54, value.getLatSign());
                statement.bind(55, value.getLatRaw());
                statement.bind(56, value.getLonMode());
                statement.bind(57, value.getAltSign());
                statement.bind(58, value.getAltRaw());
                statement.bind(59, value.getDistSign());
                statement.bind(60, value.getDistMode());
                statement.bind(61, value.getDistRaw());
                statement.bind(62, value.getRangeSign());
                statement.bind(63, value.getRangeRaw());
                // WHERE `_id` = ?
                statement.bind(64, value.getId());
            }
        };
        deleteAllStatement = new SharedSqlStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it applies to every row. All rows are kept, and only
                // server_id is overwritten with -1.
                final String _query = "UPDATE vehicle SET server_id = -1";
                return _query;
            }
        };
        clearStatement = new SharedSqlStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it removes every row in the table. An empty table is
                // left unchanged.
                final String _query = "DELETE FROM vehicle";
                return _query;
            }
        };
    }

}
