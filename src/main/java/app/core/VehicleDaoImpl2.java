/*
 * Reads and writes Vehicle rows of the vehicle table through Room. bindVehicle and readVehicle
 * hold the column mapping shared by the insert and update adapters and by every row query. Writes
 * bind 68 values in column order, and update adds the id as a 69th; reads rebuild a Vehicle from a
 * SELECT * cursor. Each write runs in its own transaction, using adapters or shared statements
 * built once in the constructor. One-shot queries go through queryList or queryFirst, which
 * release the statement after reading. LiveData queries keep their statement until the Callable is
 * finalized, so it can rerun whenever the vehicle table changes.
 */
package app.core;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.daldazo.avacar.model.car.CarRequest;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of VehicleDao2 (AvaCarDatabase.getNotificationDao()) for the vehicle table.
 * Every column maps to the Vehicle property of the same meaning; the contract, insurance and guide
 * columns hold the id of the linked row.
 */
public final class VehicleDaoImpl2 extends VehicleDao2 {
  /**
   * The database that every adapter, shared statement and query runs against.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT adapter, used by insertRecords: a conflicting row raises an error instead of
   * being skipped.
   */
  private final EntityInsertionAdapter<Vehicle> __insertionAdapterOfVehicle;

  /**
   * INSERT OR IGNORE adapter, used by insert: a row that would break a constraint is skipped
   * without an exception.
   */
  private final EntityInsertionAdapter<Vehicle> __insertionAdapterOfVehicle_1;

  /**
   * Deletion and update both locate the row by _id alone.
   */
  private final EntityDeletionOrUpdateAdapter<Vehicle> __deletionAdapterOfVehicle;

  private final EntityDeletionOrUpdateAdapter<Vehicle> __updateAdapterOfVehicle;

  /**
   * Shared statements are compiled once and handed out through acquire and release. Each use must
   * release in a finally block, as deleteAll and refreshAll do.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfSetAllUnSynced;

  public VehicleDaoImpl2(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVehicle = new EntityInsertionAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // The column order here is the binding order of bindVehicle, indexes 1 through 68.
        // nullif(?, 0) writes a vehicleId of 0 as NULL rather than 0 into _id.
        return "INSERT OR ABORT INTO `vehicle` (`_id`,`photo_id`,`vin`,`name`,`connection_timestamp`,`licenceplate`,`model`,`odometer_value`,`odometer_timestamp`,`fuel_state_value`,`fuel_state_timestamp`,`registration_date`,`next_check_timestamp`,`next_oil_change_days`,`max_service_days_timestamp`,`next_oil_change_kilometer`,`max_service_kilometer_timestamp`,`days_since_service`,`days_since_service_timestamp`,`kilometer_since_service_`,`kilometer_since_service__timestamp`,`next_oil_change_days_timestamp`,`next_oil_change_kilometer_timestamp`,`average_consumption_value`,`average_consumption_timestamp`,`service_partner`,`image`,`service_partner_for_oil_contacted`,`service_partner_for_service_contacted`,`summer_contaced`,`hide_new_tire_card`,`platform`,`counter_for_oil_expired`,`counter_for_service_expired`,`tire_type`,`timeSinceLastTimeBasedService`,`mileageSinceLastMileageBasedService`,`maxDaysToNextService`,`maxMileageToNextService`,`distanceSinceLastFuel`,`vehicle_small_resolution`,`vehicleVoltage`,`automaticServiceLeadInspection`,`automaticServiceLeadOil`,`vehicleServicesCardShown`,`vehicleServicesActivated`,`partner_bt_device`,`server_id`,`contractWarranty`,`contractMaintenance`,`motorInsurance`,`cruising_range_kilometer`,`ad_blue_range_kilometer`,`ad_blue_warn_one`,`ad_blue_warn_two`,`Oil_change_status_distance`,`Oil_change_distance`,`Oil_change_unit_of_distance`,`Oil_change_status_time`,`Oil_change_time`,`Inspection_status_distance`,`Inspection_unit_of_distance`,`Inspection_distance`,`Inspection_status_time`,`Inspection_time`,`Fuel_type`,`is_active`,`guide_inform`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Vehicle value) {
        bindVehicle(stmt, value);
      }
    };
    this.__insertionAdapterOfVehicle_1 = new EntityInsertionAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // Same columns and binding as the ABORT adapter; only the conflict clause differs.
        // Changing a column means changing both insert strings, the update string and bindVehicle
        // together.
        return "INSERT OR IGNORE INTO `vehicle` (`_id`,`photo_id`,`vin`,`name`,`connection_timestamp`,`licenceplate`,`model`,`odometer_value`,`odometer_timestamp`,`fuel_state_value`,`fuel_state_timestamp`,`registration_date`,`next_check_timestamp`,`next_oil_change_days`,`max_service_days_timestamp`,`next_oil_change_kilometer`,`max_service_kilometer_timestamp`,`days_since_service`,`days_since_service_timestamp`,`kilometer_since_service_`,`kilometer_since_service__timestamp`,`next_oil_change_days_timestamp`,`next_oil_change_kilometer_timestamp`,`average_consumption_value`,`average_consumption_timestamp`,`service_partner`,`image`,`service_partner_for_oil_contacted`,`service_partner_for_service_contacted`,`summer_contaced`,`hide_new_tire_card`,`platform`,`counter_for_oil_expired`,`counter_for_service_expired`,`tire_type`,`timeSinceLastTimeBasedService`,`mileageSinceLastMileageBasedService`,`maxDaysToNextService`,`maxMileageToNextService`,`distanceSinceLastFuel`,`vehicle_small_resolution`,`vehicleVoltage`,`automaticServiceLeadInspection`,`automaticServiceLeadOil`,`vehicleServicesCardShown`,`vehicleServicesActivated`,`partner_bt_device`,`server_id`,`contractWarranty`,`contractMaintenance`,`motorInsurance`,`cruising_range_kilometer`,`ad_blue_range_kilometer`,`ad_blue_warn_one`,`ad_blue_warn_two`,`Oil_change_status_distance`,`Oil_change_distance`,`Oil_change_unit_of_distance`,`Oil_change_status_time`,`Oil_change_time`,`Inspection_status_distance`,`Inspection_unit_of_distance`,`Inspection_distance`,`Inspection_status_time`,`Inspection_time`,`Fuel_type`,`is_active`,`guide_inform`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Vehicle value) {
        bindVehicle(stmt, value);
      }
    };
    this.__deletionAdapterOfVehicle = new EntityDeletionOrUpdateAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // Matches only on _id, ignoring every other field of the passed Vehicle. A Vehicle with no
        // stored row deletes nothing.
        return "DELETE FROM `vehicle` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Vehicle value) {
        stmt.bindLong(1, value.getVehicleId());
      }
    };
    this.__updateAdapterOfVehicle = new EntityDeletionOrUpdateAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // SET lists the same 68 columns in bindVehicle order, so bindVehicle fills placeholders 1
        // to 68 and the WHERE placeholder is the 69th.
        return "UPDATE OR ABORT `vehicle` SET `_id` = ?,`photo_id` = ?,`vin` = ?,`name` = ?,`connection_timestamp` = ?,`licenceplate` = ?,`model` = ?,`odometer_value` = ?,`odometer_timestamp` = ?,`fuel_state_value` = ?,`fuel_state_timestamp` = ?,`registration_date` = ?,`next_check_timestamp` = ?,`next_oil_change_days` = ?,`max_service_days_timestamp` = ?,`next_oil_change_kilometer` = ?,`max_service_kilometer_timestamp` = ?,`days_since_service` = ?,`days_since_service_timestamp` = ?,`kilometer_since_service_` = ?,`kilometer_since_service__timestamp` = ?,`next_oil_change_days_timestamp` = ?,`next_oil_change_kilometer_timestamp` = ?,`average_consumption_value` = ?,`average_consumption_timestamp` = ?,`service_partner` = ?,`image` = ?,`service_partner_for_oil_contacted` = ?,`service_partner_for_service_contacted` = ?,`summer_contaced` = ?,`hide_new_tire_card` = ?,`platform` = ?,`counter_for_oil_expired` = ?,`counter_for_service_expired` = ?,`tire_type` = ?,`timeSinceLastTimeBasedService` = ?,`mileageSinceLastMileageBasedService` = ?,`maxDaysToNextService` = ?,`maxMileageToNextService` = ?,`distanceSinceLastFuel` = ?,`vehicle_small_resolution` = ?,`vehicleVoltage` = ?,`automaticServiceLeadInspection` = ?,`automaticServiceLeadOil` = ?,`vehicleServicesCardShown` = ?,`vehicleServicesActivated` = ?,`partner_bt_device` = ?,`server_id` = ?,`contractWarranty` = ?,`contractMaintenance` = ?,`motorInsurance` = ?,`cruising_range_kilometer` = ?,`ad_blue_range_kilometer` = ?,`ad_blue_warn_one` = ?,`ad_blue_warn_two` = ?,`Oil_change_status_distance` = ?,`Oil_change_distance` = ?,`Oil_change_unit_of_distance` = ?,`Oil_change_status_time` = ?,`Oil_change_time` = ?,`Inspection_status_distance` = ?,`Inspection_unit_of_distance` = ?,`Inspection_distance` = ?,`Inspection_status_time` = ?,`Inspection_time` = ?,`Fuel_type` = ?,`is_active` = ?,`guide_inform` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Vehicle value) {
        bindVehicle(stmt, value);
        // The WHERE key is bound after the SET values. Because _id is also placeholder 1 in SET,
        // the row keeps the id it is looked up by.
        stmt.bindLong(69, value.getVehicleId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in one statement. deleteAll runs it, and clear runs it through
        // deleteAll.
        return "DELETE FROM vehicle";
      }
    };
    this.__preparedStmtOfSetAllUnSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets server_id to -1 on every row, whatever its current value; getRevisionForId then
        // reads -1 for each existing row.
        return "UPDATE vehicle SET server_id = -1";
      }
    };
  }

  /**
   * Binds one Vehicle into placeholders 1 to 68, in the column order of the insert and update
   * strings. Nullable strings and the photo blob get bindNull when absent, and booleans go in as 1
   * or 0 via ValueConverters.fromBoolean. Platform, tire type and fuel type go through
   * EnumParsers. The warranty, maintenance and insurance links and the guide link are stored only
   * as the linked object's id.
   */
  private static void bindVehicle(final SupportSQLiteStatement stmt, final Vehicle value) {
        stmt.bindLong(1, value.getVehicleId());
        stmt.bindLong(2, value.getPhotoId());
        if (value.getVin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVin());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindLong(5, value.getLastConnectionTimestamp());
        if (value.getLicencePlate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLicencePlate());
        }
        if (value.getModelName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getModelName());
        }
        stmt.bindDouble(8, value.getOrigOdometer());
        stmt.bindLong(9, value.getOdometerTimestamp());
        stmt.bindDouble(10, value.getFuelValue());
        stmt.bindLong(11, value.getFuelTimestamp());
        stmt.bindLong(12, value.getInitialRegistrationDate());
        stmt.bindLong(13, value.getCheckDate());
        stmt.bindDouble(14, value.getOilChangeDays());
        stmt.bindLong(15, value.getMaxServiceDaysTimestamp());
        stmt.bindDouble(16, value.getOilChangeKilometer());
        stmt.bindLong(17, value.getMaxServiceKilometerTimestamp());
        stmt.bindDouble(18, value.getDaysSinceService());
        stmt.bindLong(19, value.getDaysSinceServiceTimestamp());
        stmt.bindDouble(20, value.getMileageSinceService());
        stmt.bindLong(21, value.getKilometerSinceServiceTimestamp());
        stmt.bindLong(22, value.getOilChangeDaysTimestamp());
        stmt.bindLong(23, value.getOilChangeKilometerTimestamp());
        stmt.bindDouble(24, value.getAverageFuelConsumption());
        stmt.bindLong(25, value.getAverageFuelConsumptionTimestamp());
        if (value.getFavouriteServicePartnerId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getFavouriteServicePartnerId());
        }
        if (value.getCarPhoto() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindBlob(27, value.getCarPhoto());
        }
        // Booleans are stored as 1 for true and 0 for false; readVehicle reads any nonzero value
        // back as true.
        stmt.bindLong(28, ValueConverters.fromBoolean(value.isServicePartnerForOilContacted()));
        stmt.bindLong(29, ValueConverters.fromBoolean(value.isServicePartnerForServiceContacted()));
        stmt.bindLong(30, ValueConverters.fromBoolean(value.isTireContacted()));
        stmt.bindLong(31, ValueConverters.fromBoolean(value.isHideTireCard()));
        // Platform is written with safeLevelValue and read with levelFromIndex; fuel type is
        // written with levelValue and read with levelFromCode. Each pair must stay inverse for a
        // value to survive a write and a read.
        stmt.bindLong(32, EnumParsers.safeLevelValue(value.getCarPlatform()));
        stmt.bindLong(33, value.getCounterForOilExpired());
        stmt.bindLong(34, value.getCounterForServiceExpired());
        // Tire type is stored as text, and as NULL when seasonName yields null. On read, a NULL
        // column reaches parseTireType as null.
        final String _tireType = EnumParsers.seasonName(value.getTireType());
        if (_tireType == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tireType);
        }
        stmt.bindDouble(36, value.getTimeSinceLastTimeBasedService());
        stmt.bindDouble(37, value.getMileageSinceLasteMileageBasedService());
        stmt.bindDouble(38, value.getMaxDaysToNextService());
        stmt.bindDouble(39, value.getMaxMilageToNextService());
        stmt.bindDouble(40, value.getDistanceSinceLastFuelUpdate());
        stmt.bindLong(41, value.getMileageResolution());
        stmt.bindDouble(42, value.getVoltage());
        stmt.bindLong(43, ValueConverters.fromBoolean(value.isAutomaticServiceLeadInspection()));
        stmt.bindLong(44, ValueConverters.fromBoolean(value.isAutomaticServiceLeadOil()));
        stmt.bindLong(45, ValueConverters.fromBoolean(value.getHasShownServicesNewsCard()));
        stmt.bindLong(46, ValueConverters.fromBoolean(value.isServicesActivated()));
        if (value.getPartnerBTDeviceMacAddress() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.getPartnerBTDeviceMacAddress());
        }
        stmt.bindLong(48, value.getServerId());
        // A missing linked contract is stored as 0. readVehicle always builds a linked object
        // again, so a null link written here reads back as an object with id 0, not as null.
        stmt.bindLong(49, value.getOrigContractWarranty() == null ? 0L : value.getOrigContractWarranty().getId());
        stmt.bindLong(50, value.getOrigContractMaintenance() == null ? 0L : value.getOrigContractMaintenance().getId());
        stmt.bindLong(51, value.getOrigMotorInsurance() == null ? 0L : value.getOrigMotorInsurance().getId());
        stmt.bindDouble(52, value.getCruisingRange());
        stmt.bindDouble(53, value.getAdBlueRange());
        stmt.bindLong(54, ValueConverters.fromBoolean(value.isAdBlueWarnOne()));
        stmt.bindLong(55, ValueConverters.fromBoolean(value.isAdBlueWarnTwo()));
        stmt.bindLong(56, value.getOilChangeStatusDistance());
        stmt.bindLong(57, value.getOilChangeDistance());
        stmt.bindLong(58, value.getOilChangeUnitOfDistance());
        stmt.bindLong(59, value.getOilChangeStatusTime());
        stmt.bindLong(60, value.getOilChangeTime());
        stmt.bindLong(61, value.getInspectionStatusDistance());
        stmt.bindLong(62, value.getInspectionUnitOfDistance());
        stmt.bindLong(63, value.getInspectionDistance());
        stmt.bindLong(64, value.getInspectionStatusTime());
        stmt.bindLong(65, value.getInspectionTime());
        stmt.bindLong(66, EnumParsers.levelValue(value.getFuelType()));
        stmt.bindLong(67, ValueConverters.fromBoolean(value.isActive()));
        // The guide link is stored like the contract links: the CarRequest's id, or 0 when absent.
        stmt.bindLong(68, value.getOrigGuideInform() == null ? 0L : value.getOrigGuideInform().getId());
  }

  /**
   * Builds one Vehicle from the cursor's current row, looking columns up by name. The cursor must
   * therefore hold every vehicle column, which is why each query reading through here selects *.
   * getColumnIndexOrThrow throws if a column is absent. Nullable text and blob columns give null
   * when the stored value is NULL.
   */
  private static Vehicle readVehicle(final Cursor c) {
    final Vehicle _item = new Vehicle();
    _item.setVehicleId(c.getLong(c.getColumnIndexOrThrow("_id")));
    _item.setPhotoId(c.getLong(c.getColumnIndexOrThrow("photo_id")));
    _item.setVin(c.isNull(c.getColumnIndexOrThrow("vin")) ? null : c.getString(c.getColumnIndexOrThrow("vin")));
    _item.setName(c.isNull(c.getColumnIndexOrThrow("name")) ? null : c.getString(c.getColumnIndexOrThrow("name")));
    _item.setLastConnectionTimestamp(c.getLong(c.getColumnIndexOrThrow("connection_timestamp")));
    _item.setLicencePlate(c.isNull(c.getColumnIndexOrThrow("licenceplate")) ? null : c.getString(c.getColumnIndexOrThrow("licenceplate")));
    _item.setModelName(c.isNull(c.getColumnIndexOrThrow("model")) ? null : c.getString(c.getColumnIndexOrThrow("model")));
    _item.setOrigOdometer(c.getDouble(c.getColumnIndexOrThrow("odometer_value")));
    _item.setOdometerTimestamp(c.getLong(c.getColumnIndexOrThrow("odometer_timestamp")));
    _item.setFuelValue(c.getDouble(c.getColumnIndexOrThrow("fuel_state_value")));
    _item.setFuelTimestamp(c.getLong(c.getColumnIndexOrThrow("fuel_state_timestamp")));
    _item.setInitialRegistrationDate(c.getLong(c.getColumnIndexOrThrow("registration_date")));
    _item.setCheckDate(c.getLong(c.getColumnIndexOrThrow("next_check_timestamp")));
    _item.setOilChangeDays(c.getDouble(c.getColumnIndexOrThrow("next_oil_change_days")));
    _item.setMaxServiceDaysTimestamp(c.getLong(c.getColumnIndexOrThrow("max_service_days_timestamp")));
    _item.setOilChangeKilometer(c.getDouble(c.getColumnIndexOrThrow("next_oil_change_kilometer")));
    _item.setMaxServiceKilometerTimestamp(c.getLong(c.getColumnIndexOrThrow("max_service_kilometer_timestamp")));
    _item.setDaysSinceService(c.getDouble(c.getColumnIndexOrThrow("days_since_service")));
    _item.setDaysSinceServiceTimestamp(c.getLong(c.getColumnIndexOrThrow("days_since_service_timestamp")));
    _item.setMileageSinceService(c.getDouble(c.getColumnIndexOrThrow("kilometer_since_service_")));
    _item.setKilometerSinceServiceTimestamp(c.getLong(c.getColumnIndexOrThrow("kilometer_since_service__timestamp")));
    _item.setOilChangeDaysTimestamp(c.getLong(c.getColumnIndexOrThrow("next_oil_change_days_timestamp")));
    _item.setOilChangeKilometerTimestamp(c.getLong(c.getColumnIndexOrThrow("next_oil_change_kilometer_timestamp")));
    _item.setAverageFuelConsumption(c.getDouble(c.getColumnIndexOrThrow("average_consumption_value")));
    _item.setAverageFuelConsumptionTimestamp(c.getLong(c.getColumnIndexOrThrow("average_consumption_timestamp")));
    _item.setFavouriteServicePartnerId(c.isNull(c.getColumnIndexOrThrow("service_partner")) ? null : c.getString(c.getColumnIndexOrThrow("service_partner")));
    _item.setCarPhoto(c.isNull(c.getColumnIndexOrThrow("image")) ? null : c.getBlob(c.getColumnIndexOrThrow("image")));
    _item.setServicePartnerForOilContacted(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("service_partner_for_oil_contacted"))));
    _item.setServicePartnerForServiceContacted(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("service_partner_for_service_contacted"))));
    _item.setTireContacted(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("summer_contaced"))));
    _item.setHideTireCard(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("hide_new_tire_card"))));
    _item.setCarPlatform(EnumParsers.levelFromIndex(c.getInt(c.getColumnIndexOrThrow("platform"))));
    _item.setCounterForOilExpired(c.getInt(c.getColumnIndexOrThrow("counter_for_oil_expired")));
    _item.setCounterForServiceExpired(c.getInt(c.getColumnIndexOrThrow("counter_for_service_expired")));
    _item.setTireType(EnumParsers.parseTireType(c.isNull(c.getColumnIndexOrThrow("tire_type")) ? null : c.getString(c.getColumnIndexOrThrow("tire_type"))));
    _item.setTimeSinceLastTimeBasedService(c.getDouble(c.getColumnIndexOrThrow("timeSinceLastTimeBasedService")));
    _item.setMileageSinceLasteMileageBasedService(c.getDouble(c.getColumnIndexOrThrow("mileageSinceLastMileageBasedService")));
    _item.setMaxDaysToNextService(c.getDouble(c.getColumnIndexOrThrow("maxDaysToNextService")));
    _item.setMaxMilageToNextService(c.getDouble(c.getColumnIndexOrThrow("maxMileageToNextService")));
    _item.setDistanceSinceLastFuelUpdate(c.getDouble(c.getColumnIndexOrThrow("distanceSinceLastFuel")));
    _item.setMileageResolution(c.getInt(c.getColumnIndexOrThrow("vehicle_small_resolution")));
    _item.setVoltage(c.getDouble(c.getColumnIndexOrThrow("vehicleVoltage")));
    _item.setAutomaticServiceLeadInspection(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("automaticServiceLeadInspection"))));
    _item.setAutomaticServiceLeadOil(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("automaticServiceLeadOil"))));
    _item.setHasShownServicesNewsCard(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("vehicleServicesCardShown"))));
    _item.setServicesActivated(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("vehicleServicesActivated"))));
    _item.setPartnerBTDeviceMacAddress(c.isNull(c.getColumnIndexOrThrow("partner_bt_device")) ? null : c.getString(c.getColumnIndexOrThrow("partner_bt_device")));
    _item.setServerId(c.getLong(c.getColumnIndexOrThrow("server_id")));
    // Linked objects are new instances carrying only the stored id; all their other fields stay as
    // a new instance sets them.
    final ContractWarranty _origContractWarranty = new ContractWarranty();
    _origContractWarranty.setId(c.getLong(c.getColumnIndexOrThrow("contractWarranty")));
    _item.setOrigContractWarranty(_origContractWarranty);
    final ContractMaintenance _origContractMaintenance = new ContractMaintenance();
    _origContractMaintenance.setId(c.getLong(c.getColumnIndexOrThrow("contractMaintenance")));
    _item.setOrigContractMaintenance(_origContractMaintenance);
    final CarCardData _origMotorInsurance = new CarCardData();
    _origMotorInsurance.setId(c.getLong(c.getColumnIndexOrThrow("motorInsurance")));
    _item.setOrigMotorInsurance(_origMotorInsurance);
    _item.setCruisingRange(c.getDouble(c.getColumnIndexOrThrow("cruising_range_kilometer")));
    _item.setAdBlueRange(c.getDouble(c.getColumnIndexOrThrow("ad_blue_range_kilometer")));
    _item.setAdBlueWarnOne(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("ad_blue_warn_one"))));
    _item.setAdBlueWarnTwo(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("ad_blue_warn_two"))));
    _item.setOilChangeStatusDistance(c.getInt(c.getColumnIndexOrThrow("Oil_change_status_distance")));
    _item.setOilChangeDistance(c.getInt(c.getColumnIndexOrThrow("Oil_change_distance")));
    _item.setOilChangeUnitOfDistance(c.getInt(c.getColumnIndexOrThrow("Oil_change_unit_of_distance")));
    _item.setOilChangeStatusTime(c.getInt(c.getColumnIndexOrThrow("Oil_change_status_time")));
    _item.setOilChangeTime(c.getInt(c.getColumnIndexOrThrow("Oil_change_time")));
    _item.setInspectionStatusDistance(c.getInt(c.getColumnIndexOrThrow("Inspection_status_distance")));
    _item.setInspectionUnitOfDistance(c.getInt(c.getColumnIndexOrThrow("Inspection_unit_of_distance")));
    _item.setInspectionDistance(c.getInt(c.getColumnIndexOrThrow("Inspection_distance")));
    _item.setInspectionStatusTime(c.getInt(c.getColumnIndexOrThrow("Inspection_status_time")));
    _item.setInspectionTime(c.getInt(c.getColumnIndexOrThrow("Inspection_time")));
    _item.setFuelType(EnumParsers.levelFromCode(c.getInt(c.getColumnIndexOrThrow("Fuel_type"))));
    _item.setActive(ValueConverters.toBoolean(c.getInt(c.getColumnIndexOrThrow("is_active"))));
    final CarRequest _origGuideInform = new CarRequest();
    _origGuideInform.setId(c.getLong(c.getColumnIndexOrThrow("guide_inform")));
    _item.setOrigGuideInform(_origGuideInform);
    return _item;
  }

  /**
   * Returns an empty list, so this DAO declares no dependencies.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  /**
   * Inserts one vehicle with INSERT OR IGNORE and returns the new row id. When a conflict makes
   * SQLite skip the row, the returned id is -1 and the transaction still commits.
   */
  @Override
  public long insert(final Vehicle vehicle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfVehicle_1.insertAndReturnId(vehicle);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all vehicles with INSERT OR ABORT in one transaction and returns their row ids in list
   * order. A conflict on any vehicle throws before setTransactionSuccessful, so endTransaction
   * rolls back the rows already inserted by this call.
   */
  @Override
  public long[] insertRecords(final List<? extends Vehicle> vehicles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfVehicle.insertAndReturnIdsArray(vehicles);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row whose _id equals vehicle.getVehicleId(). Returns the number
   * of rows changed, which is 0 when no such row exists.
   */
  @Override
  public int update(final Vehicle vehicle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfVehicle.handle(vehicle);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed: 1 when the id exists, otherwise 0.
   */
  @Override
  public int delete(final Vehicle vehicle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __deletionAdapterOfVehicle.handle(vehicle);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the server_id of the row with this _id, or 0 when no row has that id. After refreshAll
   * an existing row returns -1, so 0 and -1 mean different things.
   */
  @Override
  public long getRevisionForId(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT server_id FROM vehicle WHERE _id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts all rows, active or not; an empty table gives 0.
   */
  @Override
  public int count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM vehicle", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Vehicle> findAll() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM vehicle", 0));
  }

  /**
   * Active means is_active is stored as 1, that is, written from isActive() being true.
   */
  @Override
  public List<Vehicle> findAllActive() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE is_active = 1", 0));
  }

  /**
   * Filters with the same safeLevelValue mapping that bindVehicle uses for the platform column, so
   * a type matches the rows written with it.
   */
  @Override
  public List<Vehicle> findByType(final Vehicle.CarPlatform type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE platform = ?", 1);
    _statement.bindLong(1, EnumParsers.safeLevelValue(type));
    return queryList(_statement);
  }

  @Override
  public Vehicle findById(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE _id = ?", 1);
    _statement.bindLong(1, id);
    return queryFirst(_statement);
  }

  /**
   * The one vehicle with is_active = 1, or null when none is active. With several active vehicles
   * and no ORDER BY, SQLite decides which one is returned.
   */
  @Override
  public Vehicle findSelected() {
    return queryFirst(RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE is_active = 1 LIMIT 1", 0));
  }

  /**
   * Every vehicle except the one with spec's id, ordered by _id. A null spec binds 0, so all rows
   * come back unless one has _id 0.
   */
  @Override
  public List<Vehicle> findSimilar(final Vehicle spec) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE _id <> ? ORDER BY _id", 1);
    _statement.bindLong(1, spec == null ? 0L : spec.getVehicleId());
    return queryList(_statement);
  }

  /**
   * Returns vehicles whose services card was not shown and whose connection_timestamp is below
   * entryId. One of max_service_days_timestamp or next_oil_change_days_timestamp must also lie in
   * from..until inclusive. Example with from 100, until 200, entryId 150: a row with connection
   * 120 and oil timestamp 200 matches. A row with connection 150 does not, because the bound is
   * strict.
   */
  @Override
  public List<Vehicle> findBetween(final long from, final long entryId, final long until) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE vehicleServicesCardShown = 0 AND connection_timestamp < ? AND ( (max_service_days_timestamp BETWEEN ? AND ?) OR (next_oil_change_days_timestamp BETWEEN ? AND ?) )", 5);
    // Placeholder order follows the SQL text, not the parameter list: entryId comes first, then
    // the from/until pair twice.
    _statement.bindLong(1, entryId);
    _statement.bindLong(2, from);
    _statement.bindLong(3, until);
    _statement.bindLong(4, from);
    _statement.bindLong(5, until);
    return queryList(_statement);
  }

  /**
   * Looks for the row with the largest connection_timestamp. On a tie, the first row the cursor
   * yields is returned. On an empty table MAX is NULL, nothing matches, and the result is null.
   */
  @Override
  public Vehicle findLatest() {
    return queryFirst(RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE connection_timestamp = ( SELECT MAX(connection_timestamp) FROM vehicle )", 0));
  }

  /**
   * Finds the vehicle linked to this warranty id. A null filter binds 0 and so finds a vehicle
   * stored without a warranty link; the maintenance and insurance lookups below work the same way
   * on their own columns.
   */
  @Override
  public Vehicle findFirstByFilter(final ContractWarranty filter) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE contractWarranty = ? LIMIT 1", 1);
    _statement.bindLong(1, filter == null ? 0L : filter.getId());
    return queryFirst(_statement);
  }

  @Override
  public Vehicle findByQuery(final ContractMaintenance query) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE contractMaintenance = ? LIMIT 1", 1);
    _statement.bindLong(1, query == null ? 0L : query.getId());
    return queryFirst(_statement);
  }

  @Override
  public Vehicle findBySpec(final CarCardData spec) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE motorInsurance = ? LIMIT 1", 1);
    _statement.bindLong(1, spec == null ? 0L : spec.getId());
    return queryFirst(_statement);
  }

  /**
   * A null vin binds NULL, and vin = NULL is never true in SQL, so the result is null even for
   * rows stored without a VIN. When rows share a VIN, the first one the cursor returns wins.
   */
  @Override
  public Vehicle findByVin(final String vin) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE vin = ?", 1);
    if (vin == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, vin);
    }
    return queryFirst(_statement);
  }

  /**
   * Observes the same single active vehicle as findSelected. The LiveData reruns the query
   * whenever the vehicle table changes and emits null when no vehicle is active.
   */
  @Override
  public LiveData<Vehicle> observeAll() {
    return observeFirst(RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE is_active = 1 LIMIT 1", 0));
  }

  /**
   * Emits the vehicle with this id, or null once it is deleted, rerunning on each change to the
   * vehicle table.
   */
  @Override
  public LiveData<Vehicle> observeById(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE _id = ?", 1);
    _statement.bindLong(1, id);
    return observeFirst(_statement);
  }

  /**
   * Emits the vehicles connected at or after since, rerunning on each change to the vehicle table.
   * The statement stays acquired until the Callable is finalized, because every rerun reuses it.
   */
  @Override
  public LiveData<List<Vehicle>> observeSince(final long since) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vehicle WHERE connection_timestamp >= ?", 1);
    _statement.bindLong(1, since);
    return __db.getInvalidationTracker().createLiveData(new String[]{"vehicle"}, false, new Callable<List<Vehicle>>() {
      @Override
      public List<Vehicle> call() {
        return readList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same effect as deleteAll: all rows are removed.
   */
  @Override
  public void clear() {
    deleteAll();
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Sets server_id to -1 on every row in one transaction. The shared statement is released after
   * endTransaction even when the update throws.
   */
  @Override
  public void refreshAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllUnSynced.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllUnSynced.release(_stmt);
    }
  }

  /**
   * Wraps a query as LiveData of its first row, or null when there is none. Unlike queryFirst, it
   * must not release the statement after one read, so release waits until the Callable is
   * finalized.
   */
  private LiveData<Vehicle> observeFirst(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"vehicle"}, false, new Callable<Vehicle>() {
      @Override
      public Vehicle call() {
        final List<Vehicle> _result = readList(_statement);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the whole result and keeps only its first row; queryList has already released the
   * statement.
   */
  private Vehicle queryFirst(final RoomSQLiteQuery _statement) {
    final List<Vehicle> _result = queryList(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * One-shot read: the statement is released right after reading, so the caller must not use it
   * again.
   */
  private List<Vehicle> queryList(final RoomSQLiteQuery _statement) {
    try {
      return readList(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * Runs the query without copying the cursor or passing a cancellation signal, and maps each row
   * with readVehicle. The list is presized to the row count, and the cursor is closed even if a
   * row fails to map.
   */
  private List<Vehicle> readList(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readVehicle(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
