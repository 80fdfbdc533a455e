/*
 * Backs the app's SQLite store with Room: it creates, checks, drops and empties 28 tables and
 * hands out one DAO object per DAO interface. Room calls createOpenHelper, whose RoomOpenHelper
 * delegate builds every table on a new file, compares each table with an expected TableInfo on
 * open, and turns on foreign key enforcement. Each DAO getter builds its implementation once under
 * a lock and caches it in a volatile field, and getRequiredTypeConverters names the converter
 * classes each DAO type needs. The table list appears in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a table change must reach all
 * five.
 */
package de.daldazo.avacar.persistence;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.SmoothDriveMeasurementDao;
import app.core.AdditionalUrlDao;
import app.core.AdditionalUrlDaoImpl;
import app.core.AbstractAnonymousDataDao;
import app.core.AnonymousDataDao;
import app.core.AppointmentRepository;
import app.core.AutomaticServiceLeadDao;
import app.core.AutomaticServiceLeadDaoImpl;
import app.core.BackUpDao;
import app.core.BackUpDaoBase;
import app.core.RefuellingStopDao;
import app.core.CarDao;
import app.core.CarportDao;
import app.core.CarportDaoBase;
import app.core.CarportDataDao;
import app.core.ChallengeDao;
import app.core.ChallengeDaoBase;
import app.core.ConsentDaoImpl;
import app.core.ConsentRepository;
import app.core.ContractDao;
import app.core.ContractInsuranceDao;
import app.core.ContractInsuranceDaoBase;
import app.core.ContractMaintenanceDao;
import app.core.BaseSmoothDriveCriteriaDao;
import app.core.SmoothDriveCriteriaDao;
import app.core.ContractWarrantyDaoImpl;
import app.core.DongleDao;
import app.core.GuideInformDao;
import app.core.InsuranceDao;
import app.core.LogSettingsDao;
import app.core.LogSettingsDaoImpl;
import app.core.MotorInsuranceDaoImpl;
import app.core.ParkingDaoImpl;
import app.core.ParkingRepository;
import app.core.ProValueDao;
import app.core.ProValueDaoImpl;
import app.core.RefuelStopDao;
import app.core.ScoreDao;
import app.core.ScoreDaoImpl;
import app.core.ServiceAppointmentDaoImpl;
import app.core.ServiceAppointmentList;
import app.core.ServicePartnerDao;
import app.core.ServicePartnerDaoImpl;
import app.core.SmoothDriveDaoImpl;
import app.core.TireDao;
import app.core.TireDaoImpl;
import app.core.TripDao;
import app.core.TripDaoImpl;
import app.core.TripStatisticDao;
import app.core.TripStatisticRepository;
import app.core.VehicleDao;
import app.core.VehicleDao2;
import app.core.VehicleDaoImpl;
import app.core.VehicleDaoImpl2;
import app.core.WarningDao;
import app.core.WarningRepository;

/**
 * Concrete database class behind AvaCarDatabase. Each getter override returns a field typed as a
 * DAO interface but filled with one specific implementation, so the returned type and the
 * constructed class, not the getter name, tell which DAO a caller gets. For example, getCarDao
 * yields a TireDaoImpl and getUserDao yields a GuideInformDao. Every implementation receives this
 * database object in its constructor, so all DAOs share the same open helper and invalidation
 * tracker.
 */
public final class AvaCarDatabase_Impl extends AvaCarDatabase {
  /**
   * Cache for getNotificationDao. Like every DAO field below, it starts null and is written once,
   * inside synchronized(this), by its own getter; nothing shown here resets it. Volatile lets the
   * unlocked first read in the getter see a fully constructed object written by another thread,
   * which the double-checked locking in the getters depends on.
   */
  private volatile VehicleDao2 notificationDao;

  /**
   * Cache for getLanguageDao; after the first call it holds the AutomaticServiceLeadDaoImpl.
   */
  private volatile AutomaticServiceLeadDao languageDao;

  /**
   * Cache for getPreferenceDao; after the first call it holds a RefuelStopDao, typed as
   * RefuellingStopDao.
   */
  private volatile RefuellingStopDao preferenceDao;

  /**
   * Cache for getDeviceDao; after the first call it holds a CarportDao, typed as CarportDaoBase.
   */
  private volatile CarportDaoBase deviceDao;

  /**
   * Cache for getRemoteCommandDao; after the first call it holds a BackUpDao, typed as
   * BackUpDaoBase.
   */
  private volatile BackUpDaoBase remoteCommandDao;

  /**
   * Cache for getChargingDao; after the first call it holds a ParkingDaoImpl, typed as
   * ParkingRepository.
   */
  private volatile ParkingRepository chargingDao;

  /**
   * Cache for getLocationDao; after the first call it holds a SmoothDriveDaoImpl.
   */
  private volatile SmoothDriveMeasurementDao locationDao;

  /**
   * Cache for getCapabilityDao; after the first call it holds an AdditionalUrlDaoImpl.
   */
  private volatile AdditionalUrlDao capabilityDao;

  /**
   * Cache for getProfileDao; after the first call it holds a ServiceAppointmentDaoImpl, typed as
   * AppointmentRepository.
   */
  private volatile AppointmentRepository profileDao;

  /**
   * Cache for getUserDao; after the first call it holds a GuideInformDao, typed as CarDao.
   */
  private volatile CarDao userDao;

  /**
   * Cache for getCacheDao; after the first call it holds a ServicePartnerDaoImpl.
   */
  private volatile ServicePartnerDao cacheDao;

  /**
   * Cache for getVehicleDao; after the first call it holds a MotorInsuranceDaoImpl, typed as
   * InsuranceDao.
   */
  private volatile InsuranceDao vehicleDao;

  /**
   * Cache for getTokenDao; after the first call it holds a ProValueDaoImpl.
   */
  private volatile ProValueDao tokenDao;

  /**
   * Cache for getEventDao; after the first call it holds a DongleDao, typed as CarportDataDao.
   */
  private volatile CarportDataDao eventDao;

  /**
   * Cache for getSessionDao; after the first call it holds a ScoreDaoImpl.
   */
  private volatile ScoreDao sessionDao;

  /**
   * Cache for getRegionDao; after the first call it holds a VehicleDaoImpl. VehicleDao is a
   * separate type from the VehicleDao2 held in notificationDao, and each has its own converter
   * entry.
   */
  private volatile VehicleDao regionDao;

  /**
   * Cache for getAssetDao; after the first call it holds a TripDaoImpl.
   */
  private volatile TripDao assetDao;

  /**
   * Cache for getCarDao; after the first call it holds a TireDaoImpl, typed as TireDao.
   */
  private volatile TireDao carDao;

  /**
   * Cache for getServiceDao; after the first call it holds a ContractMaintenanceDao, typed as
   * ServiceAppointmentList.
   */
  private volatile ServiceAppointmentList serviceDao;

  /**
   * Cache for getSyncDao; after the first call it holds a LogSettingsDaoImpl.
   */
  private volatile LogSettingsDao syncDao;

  /**
   * Cache for getAccountDao; after the first call it holds a ConsentDaoImpl, typed as
   * ConsentRepository.
   */
  private volatile ConsentRepository accountDao;

  /**
   * Cache for getTripDao; after the first call it holds a SmoothDriveCriteriaDao, typed as
   * BaseSmoothDriveCriteriaDao.
   */
  private volatile BaseSmoothDriveCriteriaDao tripDao;

  /**
   * Cache for getMessageDao; after the first call it holds a ContractInsuranceDao, typed as
   * ContractInsuranceDaoBase.
   */
  private volatile ContractInsuranceDaoBase messageDao;

  /**
   * Cache for getSettingsDao; after the first call it holds a WarningDao, typed as
   * WarningRepository.
   */
  private volatile WarningRepository settingsDao;

  /**
   * Cache for getFeatureDao; after the first call it holds an AnonymousDataDao, typed as
   * AbstractAnonymousDataDao.
   */
  private volatile AbstractAnonymousDataDao featureDao;

  /**
   * Cache for getDownloadDao; after the first call it holds a ChallengeDao, typed as
   * ChallengeDaoBase.
   */
  private volatile ChallengeDaoBase downloadDao;

  /**
   * Cache for getDealerDao; after the first call it holds a ContractWarrantyDaoImpl, typed as
   * ContractDao.
   */
  private volatile ContractDao dealerDao;

  /**
   * Cache for getDebugDao; after the first call it holds a TripStatisticDao, typed as
   * TripStatisticRepository.
   */
  private volatile TripStatisticRepository debugDao;

  /**
   * Lazily builds the DAO with double-checked locking, the pattern every getter below repeats.
   * Trace with two threads on a fresh database: both read carDao as null, one takes the lock and
   * constructs the TireDaoImpl, the other waits, then re-reads the field inside the lock, finds it
   * set and returns that same object. Callers therefore always share one instance per database
   * object. Later calls return from the first branch without locking.
   */
  @Override
  public TireDao getCarDao() {
    // Fast path taken on every call after the first one. It needs no lock because the field is
    // volatile and only ever goes from null to one final value.
    if (carDao != null) {
      return carDao;
    } else {
      // All 28 getters lock on this same monitor. Building one DAO briefly holds up the first call
      // of any other getter that is still empty, but never a getter whose field is already set.
      synchronized(this) {
        // The second check is required because another thread may have built the DAO between the
        // unlocked read and taking the lock. Without it, both threads would construct an instance,
        // and one caller would keep an object the field no longer holds.
        if(carDao == null) {
          // The implementation is handed this database. TireDaoImpl is also the class whose
          // getRequiredConverters list is registered under the TireDao key, so a change of class
          // here must be mirrored there.
          carDao = new TireDaoImpl(this);
        }
        // Returning inside the lock yields the value just written or the one another thread wrote
        // before releasing the monitor, never null.
        return carDao;
      }
    }
  }

  /**
   * Returns the single ContractInsuranceDao for this database, creating it on first use.
   * ContractInsuranceDao.getRequiredConverters fills the ContractInsuranceDaoBase entry in
   * getRequiredTypeConverters, so the class built here and the class named there must stay the
   * same.
   */
  @Override
  public ContractInsuranceDaoBase getMessageDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          // Stored under the base type, so callers see only the methods ContractInsuranceDaoBase
          // declares, even though the concrete class is ContractInsuranceDao.
          messageDao = new ContractInsuranceDao(this);
        }
        return messageDao;
      }
    }
  }

  /**
   * Same pattern. It returns one SmoothDriveDaoImpl typed as SmoothDriveMeasurementDao, the key it uses in
   * the converter map.
   */
  @Override
  public SmoothDriveMeasurementDao getLocationDao() {
    // Unlocked read of the volatile field. A non-null value means an earlier call finished
    // constructing the object, because the field is written only after the constructor has
    // returned.
    if (locationDao != null) {
      return locationDao;
    } else {
      synchronized(this) {
        if(locationDao == null) {
          // This line alone creates the measurement DAO. If another class is put here, the
          // SmoothDriveDaoImpl.getDependencies call in getRequiredTypeConverters has to name that
          // class as well.
          locationDao = new SmoothDriveDaoImpl(this);
        }
        return locationDao;
      }
    }
  }

  /**
   * Maps each DAO interface a getter returns to the list of type converter classes its
   * implementation needs, taking every list from a static method on that implementation class.
   * Room uses this map to match DAO types with the converters supplied when the database is built,
   * so a key must be the exact interface type a getter returns. The 28 keys cover the 28 getters
   * one to one. A new HashMap is built and returned on each call.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by interface class. Putting the same key twice would keep only the last list, so each
    // interface appears exactly once below.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The value list comes from the implementation class, not the interface: AdditionalUrlDaoImpl
    // is the class getCapabilityDao constructs.
    _typeConvertersMap.put(AdditionalUrlDao.class, AdditionalUrlDaoImpl.getRequiredConverters());
    // VehicleDao, served by getRegionDao, takes its list from VehicleDaoImpl; VehicleDao2 further
    // down is a separate key with its own list.
    _typeConvertersMap.put(VehicleDao.class, VehicleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AutomaticServiceLeadDao.class, AutomaticServiceLeadDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LogSettingsDao.class, LogSettingsDaoImpl.getRequiredConverters());
    // CarportDaoBase is paired with CarportDao, the class getDeviceDao constructs.
    _typeConvertersMap.put(CarportDaoBase.class, CarportDao.getRequiredConverters());
    _typeConvertersMap.put(ChallengeDaoBase.class, ChallengeDao.getRequiredConverters());
    _typeConvertersMap.put(ConsentRepository.class, ConsentDaoImpl.getRequiredConverters());
    // CarportDataDao is paired with DongleDao, here and in getEventDao. Implementation and key
    // names differ, so pairs are matched through the getters, not by name.
    _typeConvertersMap.put(CarportDataDao.class, DongleDao.getRequiredConverters());
    _typeConvertersMap.put(ScoreDao.class, ScoreDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ServicePartnerDao.class, ServicePartnerDaoImpl.getRequiredConverters());
    // BackUpDaoBase is paired with BackUpDao, the class getRemoteCommandDao constructs.
    _typeConvertersMap.put(BackUpDaoBase.class, BackUpDao.getRequiredConverters());
    // The list for SmoothDriveMeasurementDao comes from SmoothDriveDaoImpl.getDependencies, the
    // class getLocationDao constructs, and is registered as returned.
    _typeConvertersMap.put(SmoothDriveMeasurementDao.class, SmoothDriveDaoImpl.getDependencies());
    // BaseSmoothDriveCriteriaDao is paired with SmoothDriveCriteriaDao, the class getTripDao
    // constructs.
    _typeConvertersMap.put(BaseSmoothDriveCriteriaDao.class, SmoothDriveCriteriaDao.getRequiredConverters());
    _typeConvertersMap.put(TireDao.class, TireDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TripDao.class, TripDaoImpl.getRequiredConverters());
    // TripStatisticRepository is paired with TripStatisticDao, the class getDebugDao constructs.
    _typeConvertersMap.put(TripStatisticRepository.class, TripStatisticDao.getRequiredConverters());
    _typeConvertersMap.put(ParkingRepository.class, ParkingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AbstractAnonymousDataDao.class, AnonymousDataDao.getRequiredConverters());
    _typeConvertersMap.put(RefuellingStopDao.class, RefuelStopDao.getRequiredConverters());
    // VehicleDao2 takes its list from VehicleDaoImpl2.getDependencies, matching the class
    // getNotificationDao constructs.
    _typeConvertersMap.put(VehicleDao2.class, VehicleDaoImpl2.getDependencies());
    _typeConvertersMap.put(AppointmentRepository.class, ServiceAppointmentDaoImpl.getRequiredConverters());
    // WarningRepository takes its list from WarningDao.getDependencies, matching the class
    // getSettingsDao constructs.
    _typeConvertersMap.put(WarningRepository.class, WarningDao.getDependencies());
    _typeConvertersMap.put(ContractDao.class, ContractWarrantyDaoImpl.getRequiredConverters());
    // ServiceAppointmentList takes its list from ContractMaintenanceDao.getDependencies, matching
    // the class getServiceDao constructs.
    _typeConvertersMap.put(ServiceAppointmentList.class, ContractMaintenanceDao.getDependencies());
    _typeConvertersMap.put(InsuranceDao.class, MotorInsuranceDaoImpl.getRequiredConverters());
    // Paired with getTokenDao and its ProValueDaoImpl.
    _typeConvertersMap.put(ProValueDao.class, ProValueDaoImpl.emptyClasses());
    // ContractInsuranceDaoBase is paired with ContractInsuranceDao, the class getMessageDao
    // constructs.
    _typeConvertersMap.put(ContractInsuranceDaoBase.class, ContractInsuranceDao.getRequiredConverters());
    // CarDao is paired with GuideInformDao, the class getUserDao constructs. Being last has no
    // meaning: a HashMap keeps no insertion order.
    _typeConvertersMap.put(CarDao.class, GuideInformDao.getDependencies());
    return _typeConvertersMap;
  }

  /**
   * Same pattern. It builds one SmoothDriveCriteriaDao under the BaseSmoothDriveCriteriaDao key.
   */
  @Override
  public BaseSmoothDriveCriteriaDao getTripDao() {
    // Unlocked check; once set, the SmoothDriveCriteriaDao is returned here on every later call
    // without touching the shared monitor.
    if (tripDao != null) {
      return tripDao;
    } else {
      synchronized(this) {
        if(tripDao == null) {
          // Reached only by the first thread that holds the lock while the field is still null, so
          // the constructor runs at most once per database object.
          tripDao = new SmoothDriveCriteriaDao(this);
        }
        return tripDao;
      }
    }
  }

  /**
   * Returns the one ConsentDaoImpl for this database, typed as ConsentRepository, building it
   * under the shared lock on first call.
   */
  @Override
  public ConsentRepository getAccountDao() {
    if (accountDao != null) {
      return accountDao;
    } else {
      synchronized(this) {
        if(accountDao == null) {
          accountDao = new ConsentDaoImpl(this);
        }
        return accountDao;
      }
    }
  }

  /**
   * Same pattern. It builds one BackUpDao under the BackUpDaoBase key.
   */
  @Override
  public BackUpDaoBase getRemoteCommandDao() {
    // Unlocked read; a set field is returned directly because it never returns to null.
    if (remoteCommandDao != null) {
      return remoteCommandDao;
    } else {
      synchronized(this) {
        if(remoteCommandDao == null) {
          // Runs once per database object; the BackUpDao keeps this database for its queries.
          remoteCommandDao = new BackUpDao(this);
        }
        return remoteCommandDao;
      }
    }
  }

  /**
   * Returns the MotorInsuranceDaoImpl, typed as InsuranceDao, building it on first call. The
   * VehicleDao type is served by getRegionDao instead.
   */
  @Override
  public InsuranceDao getVehicleDao() {
    if (vehicleDao != null) {
      return vehicleDao;
    } else {
      synchronized(this) {
        if(vehicleDao == null) {
          vehicleDao = new MotorInsuranceDaoImpl(this);
        }
        return vehicleDao;
      }
    }
  }

  /**
   * Same pattern. It builds one AdditionalUrlDaoImpl under the AdditionalUrlDao key.
   */
  @Override
  public AdditionalUrlDao getCapabilityDao() {
    // Unlocked read; a non-null value is final for the life of this database object, so no lock is
    // needed to return it.
    if (capabilityDao != null) {
      return capabilityDao;
    } else {
      synchronized(this) {
        if(capabilityDao == null) {
          // Constructed once, with this database, by whichever thread first finds the field empty
          // while holding the lock.
          capabilityDao = new AdditionalUrlDaoImpl(this);
        }
        return capabilityDao;
      }
    }
  }

  /**
   * Returns the ContractMaintenanceDao, typed as ServiceAppointmentList, creating it on first call
   * under the shared lock.
   */
  @Override
  public ServiceAppointmentList getServiceDao() {
    if (serviceDao != null) {
      return serviceDao;
    } else {
      synchronized(this) {
        if(serviceDao == null) {
          serviceDao = new ContractMaintenanceDao(this);
        }
        return serviceDao;
      }
    }
  }

  /**
   * Builds the SQLite open helper Room uses for the database file. It wraps an anonymous
   * RoomOpenHelper.Delegate, holding the schema version and the create, drop, validate, migrate
   * and open hooks, together with two hash strings. It then asks the configured factory for a
   * helper whose callback is that RoomOpenHelper, so every create, upgrade and open of the file
   * passes through the delegate.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 150000 is the schema version passed to the delegate; RoomOpenHelper compares it with the
    // version stored in the file to decide between creating, migrating and just opening. A table
    // change here without a higher version leaves existing files to fail onValidateSchema.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(150000) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // anonymous_data has no foreign keys. Its INTEGER columns are NOT NULL while the two TEXT
        // columns may be NULL, exactly the notNull flags onValidateSchema expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `anonymous_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `country` TEXT, `status_app` INTEGER NOT NULL, `status_dp` INTEGER NOT NULL, `status_reg` INTEGER NOT NULL, `dp_coupled` INTEGER NOT NULL, `favourite_dealerId` TEXT, `app_date` INTEGER NOT NULL, `period` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `automatic_service_lead` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicle` INTEGER NOT NULL, `name` TEXT, `activated` INTEGER NOT NULL, `contacted` INTEGER NOT NULL, `last_backend_trainsmission_time` INTEGER NOT NULL, `service_partner_kvps_id` TEXT, `activation_time` INTEGER NOT NULL, `deactivation_time` INTEGER NOT NULL, `contact_favourite_sp_time` INTEGER NOT NULL, `last_service_interval_timestamp` INTEGER NOT NULL, `hide_card` INTEGER NOT NULL, `already_shown_dialog` INTEGER NOT NULL, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Each of the 12 tables with a foreign key gets a non-unique index on its key column, so
        // cascades and lookups by parent need no full scan. The index name is compared exactly
        // during validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_automatic_service_lead_vehicle` ON `automatic_service_lead` (`vehicle`)");
        // consent keeps vin as nullable TEXT and has no link to vehicle, so consent rows stay when
        // a vehicle row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `consent` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vin` TEXT, `type` TEXT, `given` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `server_id` INTEGER NOT NULL)");
        // vehicle is the parent of most foreign keys here and has none itself. Its 68 columns keep
        // every INTEGER and REAL column NOT NULL, while TEXT columns and the image BLOB may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vehicle` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `photo_id` INTEGER NOT NULL, `vin` TEXT, `name` TEXT, `connection_timestamp` INTEGER NOT NULL, `licenceplate` TEXT, `model` TEXT, `odometer_value` REAL NOT NULL, `odometer_timestamp` INTEGER NOT NULL, `fuel_state_value` REAL NOT NULL, `fuel_state_timestamp` INTEGER NOT NULL, `registration_date` INTEGER NOT NULL, `next_check_timestamp` INTEGER NOT NULL, `next_oil_change_days` REAL NOT NULL, `max_service_days_timestamp` INTEGER NOT NULL, `next_oil_change_kilometer` REAL NOT NULL, `max_service_kilometer_timestamp` INTEGER NOT NULL, `days_since_service` REAL NOT NULL, `days_since_service_timestamp` INTEGER NOT NULL, `kilometer_since_service_` REAL NOT NULL, `kilometer_since_service__timestamp` INTEGER NOT NULL, `next_oil_change_days_timestamp` INTEGER NOT NULL, `next_oil_change_kilometer_timestamp` INTEGER NOT NULL, `average_consumption_value` REAL NOT NULL, `average_consumption_timestamp` INTEGER NOT NULL, `service_partner` TEXT, `image` BLOB, `service_partner_for_oil_contacted` INTEGER NOT NULL, `service_partner_for_service_contacted` INTEGER NOT NULL, `summer_contaced` INTEGER NOT NULL, `hide_new_tire_card` INTEGER NOT NULL, `platform` INTEGER NOT NULL, `counter_for_oil_expired` INTEGER NOT NULL, `counter_for_service_expired` INTEGER NOT NULL, `tire_type` TEXT, `timeSinceLastTimeBasedService` REAL NOT NULL, `mileageSinceLastMileageBasedService` REAL NOT NULL, `maxDaysToNextService` REAL NOT NULL, `maxMileageToNextService` REAL NOT NULL, `distanceSinceLastFuel` REAL NOT NULL, `vehicle_small_resolution` INTEGER NOT NULL, `vehicleVoltage` REAL NOT NULL, `automaticServiceLeadInspection` INTEGER NOT NULL, `automaticServiceLeadOil` INTEGER NOT NULL, `vehicleServicesCardShown` INTEGER NOT NULL, `vehicleServicesActivated` INTEGER NOT NULL, `partner_bt_device` TEXT, `server_id` INTEGER NOT NULL, `contractWarranty` INTEGER NOT NULL, `contractMaintenance` INTEGER NOT NULL, `motorInsurance` INTEGER NOT NULL, `cruising_range_kilometer` REAL NOT NULL, `ad_blue_range_kilometer` REAL NOT NULL, `ad_blue_warn_one` INTEGER NOT NULL, `ad_blue_warn_two` INTEGER NOT NULL, `Oil_change_status_distance` INTEGER NOT NULL, `Oil_change_distance` INTEGER NOT NULL, `Oil_change_unit_of_distance` INTEGER NOT NULL, `Oil_change_status_time` INTEGER NOT NULL, `Oil_change_time` INTEGER NOT NULL, `Inspection_status_distance` INTEGER NOT NULL, `Inspection_unit_of_distance` INTEGER NOT NULL, `Inspection_distance` INTEGER NOT NULL, `Inspection_status_time` INTEGER NOT NULL, `Inspection_time` INTEGER NOT NULL, `Fuel_type` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `guide_inform` INTEGER NOT NULL)");
        // In service_partner, kvps_id is the only TEXT column declared NOT NULL. Backticks quote
        // every identifier, so a column named long needs no other handling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_partner` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kvps_id` TEXT NOT NULL, `partner_number` INTEGER NOT NULL, `name` TEXT, `city` TEXT, `street` TEXT, `zip` TEXT, `phone` TEXT, `email` TEXT, `web` TEXT, `logo` TEXT, `lat` REAL NOT NULL, `long` REAL NOT NULL, `brand` TEXT, `type` TEXT, `country_code` TEXT, `last_update_timestamp` INTEGER NOT NULL)");
        // carport_data cascades from vehicle and is itself the parent of pr_code, so deleting a
        // vehicle removes its carport_data rows and, through them, their pr_code rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `carport_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vin` TEXT, `model` TEXT, `modelYear` TEXT, `modelCode` TEXT, `engineType` TEXT, `fuelType` TEXT, `transmission_type` TEXT, `engine` TEXT, `powerKw` INTEGER NOT NULL, `powerHp` INTEGER NOT NULL, `cubic_capacity_ltr_real` REAL NOT NULL, `cubic_capacity_ccs` INTEGER NOT NULL, `cylinder_count` INTEGER NOT NULL, `torque` INTEGER NOT NULL, `warranty_date` INTEGER NOT NULL, `delivery_date` INTEGER NOT NULL, `color_inside` TEXT, `color_outside` TEXT, `subsequent_changes` TEXT, `vehicle` INTEGER NOT NULL, `service_partner` TEXT, `fetch_date` INTEGER NOT NULL, `driveKind` TEXT, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on carport_data.vehicle; its name must match index_carport_data_vehicle in
        // onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_carport_data_vehicle` ON `carport_data` (`vehicle`)");
        // challenge is the only table whose _id lacks AUTOINCREMENT: it is INTEGER NOT NULL with a
        // table-level PRIMARY KEY, so rowids of deleted rows may be reused and inserts may supply
        // their own id. Its vehicle column has no foreign key, so challenges are not removed with
        // a vehicle.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `challenge` (`_id` INTEGER NOT NULL, `type` TEXT, `activation_time` INTEGER NOT NULL, `completion_time` INTEGER NOT NULL, `unlockId` TEXT, `score` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `successText` TEXT, `success_headline` TEXT, `niceToKnow` TEXT, `carSpecific` INTEGER NOT NULL, `continuous` INTEGER NOT NULL, `background` INTEGER NOT NULL, `vehicle` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, `maxDistance` REAL NOT NULL, `minDistance` REAL NOT NULL, `maxRpm` REAL NOT NULL, `minRpm` REAL NOT NULL, `maxSpeed` REAL NOT NULL, `minSpeed` REAL NOT NULL, `maxAcceleration` REAL NOT NULL, `minAcceleration` REAL NOT NULL, `maxBrake` REAL NOT NULL, `minBrake` REAL NOT NULL, `maxCoolantTemp` INTEGER NOT NULL, `minCoolantTemp` INTEGER NOT NULL, `maxSmoothDrive` INTEGER NOT NULL, `minSmoothDrive` INTEGER NOT NULL, `progress` REAL NOT NULL, `numberofTrips` INTEGER NOT NULL, `radiusGeoLocation` REAL NOT NULL, `latitude` REAL NOT NULL, `longtitude` REAL NOT NULL, `maxAltitudeChange` REAL NOT NULL, `minAltitudeChange` REAL NOT NULL, `brake_relative` INTEGER NOT NULL, `speed_relative` INTEGER NOT NULL, `rpm_relative` INTEGER NOT NULL, `acceleration_relative` INTEGER NOT NULL, `coolantRelative` INTEGER NOT NULL, `country` TEXT, `language` TEXT, `timeperiod` TEXT, `availableUntil` TEXT, `icon_small` TEXT, `icon_big` TEXT, `class_name` TEXT, `order_no` INTEGER NOT NULL, `extra` TEXT, `tied_country` TEXT, `paused_time` INTEGER NOT NULL, `unlocked_manually` INTEGER NOT NULL, `notification_blocked_time` INTEGER NOT NULL, `notification_shown_time` INTEGER NOT NULL, `over_category` INTEGER NOT NULL, `sub_category` TEXT, `street` TEXT, `city` TEXT, `fuelType` TEXT, PRIMARY KEY(`_id`))");
        // parking cascades from vehicle and keeps two nullable BLOB columns, map and map_home.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `parking` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicle` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `street` TEXT, `zip_code` TEXT, `city` TEXT, `map` BLOB, `map_home` BLOB, `server_id` INTEGER NOT NULL, `odometer` REAL NOT NULL, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_parking_vehicle` ON `parking` (`vehicle`)");
        // dongle stands alone, with no foreign key and no index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dongle` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac` TEXT, `name` TEXT, `last_connection_timestamp` INTEGER NOT NULL)");
        // pr_code.carport points at carport_data._id, not at vehicle, so its cascade fires when
        // carport_data rows are deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pr_code` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `option_code` TEXT, `family` TEXT, `equipment_class` TEXT, `description` TEXT, `carport` INTEGER NOT NULL, FOREIGN KEY(`carport`) REFERENCES `carport_data`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pr_code_carport` ON `pr_code` (`carport`)");
        // refuel_stop cascades from vehicle; its fuel, consumption, service and oil figures are
        // NOT NULL REAL columns, and uuid, shop_name, shop_address and adapter_name may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `refuel_stop` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `uuid` TEXT, `vehicle` INTEGER NOT NULL, `fuel_state` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `odometer_state` REAL NOT NULL, `kilometer` REAL NOT NULL, `added_liter` REAL NOT NULL, `payment` REAL NOT NULL, `shop_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `shop_latitude` REAL NOT NULL, `shop_longitude` REAL NOT NULL, `shop_address` TEXT, `is_active` INTEGER NOT NULL, `should_reload` INTEGER NOT NULL, `average_consumption` REAL NOT NULL, `gps_status` INTEGER NOT NULL, `adapter_name` TEXT, `average_consumption_dongle` REAL NOT NULL, `next_service_time` REAL NOT NULL, `next_service_distance` REAL NOT NULL, `oil_change_time` REAL NOT NULL, `oil_change_distance` REAL NOT NULL, `is_detected` INTEGER NOT NULL, `has_been_shown` INTEGER NOT NULL, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_refuel_stop_vehicle` ON `refuel_stop` (`vehicle`)");
        // score keeps challenge_id, trip_id and vehicle_id as plain NOT NULL integers with no
        // foreign keys, so score rows remain after the rows they name are deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `score` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `points` INTEGER NOT NULL, `challenge_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` INTEGER NOT NULL, `vehicle_id` INTEGER NOT NULL, `uuid` TEXT, `level` INTEGER NOT NULL, `extras` TEXT, `server_id` INTEGER NOT NULL)");
        // log_settings likewise keeps vehicle_id without a foreign key, and was_send_to_backend is
        // a NOT NULL integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log_settings` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `value` TEXT, `timestamp` INTEGER NOT NULL, `was_send_to_backend` INTEGER NOT NULL, `vehicle_id` INTEGER NOT NULL)");
        // smooth_drive belongs to trip, not vehicle: deleting vehicle 7 removes its trips, and
        // each removed trip then removes its smooth_drive rows, a two-step cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smooth_drive` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `rpm` REAL NOT NULL, `acceleration` REAL NOT NULL, `coolant` REAL NOT NULL, `is_smooth` INTEGER NOT NULL, `speed` REAL NOT NULL, `altitude` REAL NOT NULL, `snapped` INTEGER NOT NULL, `oil_temp` REAL NOT NULL, `turbo_boost_pressure` REAL NOT NULL, `turbo_boost_speed` REAL NOT NULL, `exhaust_temp` REAL NOT NULL, `intake_air_temp` REAL NOT NULL, `throttle_abs` REAL NOT NULL, `throttle_rel` REAL NOT NULL, FOREIGN KEY(`trip`) REFERENCES `trip`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_smooth_drive_trip` ON `smooth_drive` (`trip`)");
        // Unlike most tables, from_range, to_range and value here allow NULL, and the quoted row
        // column is a NOT NULL integer; validation expects the same flags.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smooth_drive_criteria` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `row` INTEGER NOT NULL, `from_range` REAL, `to_range` REAL, `value` INTEGER, `type` TEXT)");
        // tires cascades from vehicle and keeps a nullable BLOB tires_image.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tires` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicle` INTEGER NOT NULL, `type` TEXT, `mileage` REAL NOT NULL, `manufacturing_date` INTEGER NOT NULL, `manufacturer` TEXT, `tires_image` BLOB, `tires_change_date` INTEGER NOT NULL, `tires_change_reminder` INTEGER NOT NULL, `info` TEXT, `server_id` INTEGER NOT NULL, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tires_vehicle` ON `tires` (`vehicle`)");
        // trip is a child of vehicle and the parent of smooth_drive and trip_statistic. Its own
        // map BLOB, name, uuid and text point columns may be NULL, and every numeric column is NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `name` TEXT, `uuid` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `start_lon` REAL NOT NULL, `start_lat` REAL NOT NULL, `end_lon` REAL NOT NULL, `end_lat` REAL NOT NULL, `distance` REAL NOT NULL, `end_odometer` REAL NOT NULL, `trip_type` TEXT, `purpose` TEXT, `vehicle` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `start_point` TEXT, `end_point` TEXT, `map` BLOB, `start_gsp_status` INTEGER NOT NULL, `end_gsp_status` INTEGER NOT NULL, `adapter_name` TEXT, `start_fuel_state` REAL NOT NULL, `end_fuel_state` REAL NOT NULL, `start_average_consumption` REAL NOT NULL, `end_average_consumption` REAL NOT NULL, `start_next_service_time` REAL NOT NULL, `end_next_service_time` REAL NOT NULL, `start_next_service_distance` REAL NOT NULL, `end_next_service_distance` REAL NOT NULL, `start_oil_change_time` REAL NOT NULL, `end_oil_change_time` REAL NOT NULL, `start_oil_change_distance` REAL NOT NULL, `end_oil_change_distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `snapped` INTEGER NOT NULL, `gap_state` INTEGER NOT NULL, `is_manually` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `sentToWxp` INTEGER NOT NULL, `show` INTEGER NOT NULL, `boost_pressure_min` REAL NOT NULL, `boost_pressure_max` REAL NOT NULL, `boost_speed_min` REAL NOT NULL, `boost_speed_max` REAL NOT NULL, `intake_air_avg` REAL NOT NULL, `oil_temperature_avg` REAL NOT NULL, `throttle_position_abs_min` REAL NOT NULL, `throttle_position_abs_max` REAL NOT NULL, `exhaust_temperature_max` REAL NOT NULL, `trip_coolant_temperature_avg` REAL NOT NULL, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_vehicle` ON `trip` (`vehicle`)");
        // trip_statistic cascades from trip, so its rows disappear together with the trip they
        // describe.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_statistic` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip` INTEGER NOT NULL, `rpm_count` INTEGER NOT NULL, `rpm_negative_count` INTEGER NOT NULL, `rpm_percentage_sum` REAL NOT NULL, `coolant_positive_count` INTEGER NOT NULL, `coolant_negative_count` INTEGER NOT NULL, `acceleration_positive_count` INTEGER NOT NULL, `acceleration_negative_count` INTEGER NOT NULL, `brake_positive_count` INTEGER NOT NULL, `brake_negative_count` INTEGER NOT NULL, `speed_positive_count` INTEGER NOT NULL, `speed_negative_count` INTEGER NOT NULL, `consumption` REAL NOT NULL, `rpm_result` INTEGER NOT NULL, `acceleration_result` INTEGER NOT NULL, `coolant_result` INTEGER NOT NULL, `aggregated_result` INTEGER NOT NULL, `brake_result` INTEGER NOT NULL, `speed_result` INTEGER NOT NULL, FOREIGN KEY(`trip`) REFERENCES `trip`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_statistic_trip` ON `trip_statistic` (`trip`)");
        // back_up has no foreign keys; ref_id and table_name are plain values that no constraint
        // checks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `back_up` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `table_name` TEXT, `ref_id` INTEGER NOT NULL, `mobile_flag` INTEGER NOT NULL, `time` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, `vin` TEXT, `extra` TEXT)");
        // service_appointment cascades from vehicle and keeps its text fields nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_appointment` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `vehicle` INTEGER NOT NULL, `appointmentTimestamp` INTEGER NOT NULL, `sentTimestamp` INTEGER NOT NULL, `meno` TEXT, `reason` TEXT, `reminder` TEXT, `name` TEXT, `kvpsid` TEXT, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_service_appointment_vehicle` ON `service_appointment` (`vehicle`)");
        // In additional_url, type and reftype are TEXT NOT NULL, and reffk is a plain integer
        // without a foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `additional_url` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `creationTime` INTEGER NOT NULL, `type` TEXT NOT NULL, `reftype` TEXT NOT NULL, `reffk` INTEGER NOT NULL, `url` TEXT, `comment` TEXT)");
        // uds_vehicle_data.vehicle is the only foreign key column declared without NOT NULL. A row
        // with NULL there passes the constraint, because SQLite skips the foreign key check when
        // the child column is NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `uds_vehicle_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicle` INTEGER, `name` TEXT, `timestamp` INTEGER NOT NULL, `double_value` REAL NOT NULL, `url` INTEGER NOT NULL, `attribute_url` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_uds_vehicle_data_vehicle` ON `uds_vehicle_data` (`vehicle`)");
        // contract_warranty, contract_maintenance and motor_insurance have no foreign keys;
        // vehicle holds integer columns named contractWarranty, contractMaintenance and
        // motorInsurance that no constraint ties to these tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contract_warranty` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `insurancebeginn` INTEGER NOT NULL, `contractbegin` INTEGER NOT NULL, `contractperiod` INTEGER NOT NULL, `milagetotal` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contract_maintenance` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appliedfor` INTEGER NOT NULL, `monthlyfee` TEXT, `contractperiod` INTEGER NOT NULL, `milageyear` INTEGER NOT NULL)");
        // pro_values cascades from vehicle, and its type column is TEXT NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pro_values` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicle` INTEGER NOT NULL, `type` TEXT NOT NULL, `unlocked` INTEGER NOT NULL, `activated` INTEGER NOT NULL, `is_manual_trip` INTEGER NOT NULL, `is_proValue` INTEGER NOT NULL, `value_order` INTEGER NOT NULL, `new_counter` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, FOREIGN KEY(`vehicle`) REFERENCES `vehicle`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pro_values_vehicle` ON `pro_values` (`vehicle`)");
        // contract_insurance declares all four TEXT columns NOT NULL, so an insert with NULL in
        // any of them fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contract_insurance` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `countryCode` TEXT NOT NULL, `productId` TEXT NOT NULL, `brandId` TEXT NOT NULL, `additionalInfo` TEXT NOT NULL, `additionalDrivers` INTEGER NOT NULL)");
        // In guide_inform, enrollmentStatus is TEXT NOT NULL while kindOfUser may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `guide_inform` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `kindOfUser` TEXT, `seenInitial` INTEGER NOT NULL, `seenKindOfUser` INTEGER NOT NULL, `enrollmentStatus` TEXT NOT NULL, `licenceExpired` INTEGER NOT NULL, `licenceExpiredCardDoNotShowAgain` INTEGER NOT NULL, `showContinueActivationCard` INTEGER NOT NULL, `becomePrimaryUserClicked` INTEGER NOT NULL, `becomeSecondaryUserClicked` INTEGER NOT NULL, `showActivatedCard` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `motor_insurance` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `begindate` INTEGER NOT NULL, `monthlyfee` TEXT, `type` TEXT, `additional` TEXT, `insuranceDescription` TEXT)");
        // Room's own bookkeeping table, outside the entity list: dropAllTables, onValidateSchema,
        // createInvalidationTracker and clearAllTables all leave it alone.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in the row with id 42; INSERT OR REPLACE keeps a single
        // row even if this runs again. The string must equal the first hash passed to
        // RoomOpenHelper below, which compares it with the stored value when an existing file is
        // opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1028829a13a5ae35f38ebf7f79b55e16')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `anonymous_data`");
        _db.execSQL("DROP TABLE IF EXISTS `automatic_service_lead`");
        _db.execSQL("DROP TABLE IF EXISTS `consent`");
        _db.execSQL("DROP TABLE IF EXISTS `vehicle`");
        _db.execSQL("DROP TABLE IF EXISTS `service_partner`");
        _db.execSQL("DROP TABLE IF EXISTS `carport_data`");
        _db.execSQL("DROP TABLE IF EXISTS `challenge`");
        _db.execSQL("DROP TABLE IF EXISTS `parking`");
        _db.execSQL("DROP TABLE IF EXISTS `dongle`");
        _db.execSQL("DROP TABLE IF EXISTS `pr_code`");
        _db.execSQL("DROP TABLE IF EXISTS `refuel_stop`");
        _db.execSQL("DROP TABLE IF EXISTS `score`");
        _db.execSQL("DROP TABLE IF EXISTS `log_settings`");
        _db.execSQL("DROP TABLE IF EXISTS `smooth_drive`");
        _db.execSQL("DROP TABLE IF EXISTS `smooth_drive_criteria`");
        _db.execSQL("DROP TABLE IF EXISTS `tires`");
        _db.execSQL("DROP TABLE IF EXISTS `trip`");
        _db.execSQL("DROP TABLE IF EXISTS `trip_statistic`");
        _db.execSQL("DROP TABLE IF EXISTS `back_up`");
        _db.execSQL("DROP TABLE IF EXISTS `service_appointment`");
        _db.execSQL("DROP TABLE IF EXISTS `additional_url`");
        _db.execSQL("DROP TABLE IF EXISTS `uds_vehicle_data`");
        _db.execSQL("DROP TABLE IF EXISTS `contract_warranty`");
        _db.execSQL("DROP TABLE IF EXISTS `contract_maintenance`");
        _db.execSQL("DROP TABLE IF EXISTS `pro_values`");
        _db.execSQL("DROP TABLE IF EXISTS `contract_insurance`");
        _db.execSQL("DROP TABLE IF EXISTS `guide_inform`");
        _db.execSQL("DROP TABLE IF EXISTS `motor_insurance`");
        // mCallbacks holds the callbacks added on the database builder and is checked for null
        // first. Callbacks run only after all 28 drops, so they see a file with no entity tables.
        if (mCallbacks != null) {
          // The size is read once before looping, and an index loop is used instead of an
          // iterator.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 9 equals the columns put below. Each Column takes name, type affinity, notNull,
        // primary key position (1 for _id, 0 for the rest), default value (none in this file) and
        // where the definition came from.
        final HashMap<String, TableInfo.Column> _anonymousUserDataColumns = new HashMap<String, TableInfo.Column>(9);
        // _id has primary key position 1 and notNull true, mirroring INTEGER PRIMARY KEY
        // AUTOINCREMENT NOT NULL in the CREATE statement.
        _anonymousUserDataColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // country is TEXT without NOT NULL, hence notNull false. Flipping this flag alone would
        // make every existing file fail validation on the anonymous_data table.
        _anonymousUserDataColumns.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _anonymousUserDataColumns.put("status_app", new TableInfo.Column("status_app", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _anonymousUserDataColumns.put("status_dp", new TableInfo.Column("status_dp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _anonymousUserDataColumns.put("status_reg", new TableInfo.Column("status_reg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _anonymousUserDataColumns.put("dp_coupled", new TableInfo.Column("dp_coupled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _anonymousUserDataColumns.put("favourite_dealerId", new TableInfo.Column("favourite_dealerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _anonymousUserDataColumns.put("app_date", new TableInfo.Column("app_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _anonymousUserDataColumns.put("period", new TableInfo.Column("period", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets still take part in equals: a file whose anonymous_data had gained a foreign
        // key or an index would no longer match.
        final HashSet<TableInfo.ForeignKey> _anonymousUserDataForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _anonymousUserDataIndices = new HashSet<TableInfo.Index>(0);
        // Pairs the SQL table name with the expected maps and sets; the name must equal the one
        // used in createAllTables.
        final TableInfo _anonymousUserDataInfo = new TableInfo("anonymous_data", _anonymousUserDataColumns, _anonymousUserDataForeignKeys, _anonymousUserDataIndices);
        // Reads the table as it actually exists in the opened file, for comparison with the
        // expected info.
        final TableInfo _existingAnonymousUserData = TableInfo.read(_db, "anonymous_data");
        // Because columns sit in a HashMap and keys and indices in HashSets, comparison ignores
        // the order in which entries are put. For example, if a file's vehicle table had
        // odometer_value as INTEGER instead of REAL, the column would differ and that table's
        // check would fail.
        if (! _anonymousUserDataInfo.equals(_existingAnonymousUserData)) {
          // The message names the SQL table and, in parentheses, the entity class, then prints
          // expected and found descriptions. RoomOpenHelper raises an exception carrying this text
          // when validation fails.
          return new RoomOpenHelper.ValidationResult(false, "anonymous_data(de.daldazo.avacar.model.backend.AnonymousUserData).\n"
                  + " Expected:\n" + _anonymousUserDataInfo + "\n"
                  + " Found:\n" + _existingAnonymousUserData);
        }
        // 13 columns; vehicle is notNull true because the SQL declares it NOT NULL.
        final HashMap<String, TableInfo.Column> _automaticServiceLeadColumns = new HashMap<String, TableInfo.Column>(13);
        _automaticServiceLeadColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("activated", new TableInfo.Column("activated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("contacted", new TableInfo.Column("contacted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("last_backend_trainsmission_time", new TableInfo.Column("last_backend_trainsmission_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("service_partner_kvps_id", new TableInfo.Column("service_partner_kvps_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("activation_time", new TableInfo.Column("activation_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("deactivation_time", new TableInfo.Column("deactivation_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("contact_favourite_sp_time", new TableInfo.Column("contact_favourite_sp_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("last_service_interval_timestamp", new TableInfo.Column("last_service_interval_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("hide_card", new TableInfo.Column("hide_card", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _automaticServiceLeadColumns.put("already_shown_dialog", new TableInfo.Column("already_shown_dialog", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _automaticServiceLeadForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, local columns and referenced columns. CASCADE and NO ACTION match the clause in
        // createAllTables; changing either side alone breaks validation.
        _automaticServiceLeadForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _automaticServiceLeadIndices = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag and columns; unique is false because the CREATE
        // INDEX is not UNIQUE.
        _automaticServiceLeadIndices.add(new TableInfo.Index("index_automatic_service_lead_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _automaticServiceLeadInfo = new TableInfo("automatic_service_lead", _automaticServiceLeadColumns, _automaticServiceLeadForeignKeys, _automaticServiceLeadIndices);
        final TableInfo _existingAutomaticServiceLead = TableInfo.read(_db, "automatic_service_lead");
        if (! _automaticServiceLeadInfo.equals(_existingAutomaticServiceLead)) {
          return new RoomOpenHelper.ValidationResult(false, "automatic_service_lead(de.daldazo.avacar.model.car.AutomaticServiceLead).\n"
                  + " Expected:\n" + _automaticServiceLeadInfo + "\n"
                  + " Found:\n" + _existingAutomaticServiceLead);
        }
        // consent: six columns, with no foreign keys or indices expected.
        final HashMap<String, TableInfo.Column> _consentColumns = new HashMap<String, TableInfo.Column>(6);
        _consentColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _consentColumns.put("vin", new TableInfo.Column("vin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _consentColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _consentColumns.put("given", new TableInfo.Column("given", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _consentColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _consentColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _consentForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _consentIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _consentInfo = new TableInfo("consent", _consentColumns, _consentForeignKeys, _consentIndices);
        final TableInfo _existingConsent = TableInfo.read(_db, "consent");
        if (! _consentInfo.equals(_existingConsent)) {
          return new RoomOpenHelper.ValidationResult(false, "consent(de.daldazo.avacar.model.backend.Consent).\n"
                  + " Expected:\n" + _consentInfo + "\n"
                  + " Found:\n" + _existingConsent);
        }
        // vehicle expects 68 columns and, as the parent table, no foreign keys or indices of its
        // own.
        final HashMap<String, TableInfo.Column> _vehicleColumns = new HashMap<String, TableInfo.Column>(68);
        _vehicleColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("photo_id", new TableInfo.Column("photo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("vin", new TableInfo.Column("vin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("connection_timestamp", new TableInfo.Column("connection_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("licenceplate", new TableInfo.Column("licenceplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL columns such as odometer_value are notNull true. The type string must match the SQL
        // affinity exactly; REAL on one side and INTEGER on the other counts as a mismatch.
        _vehicleColumns.put("odometer_value", new TableInfo.Column("odometer_value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("odometer_timestamp", new TableInfo.Column("odometer_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("fuel_state_value", new TableInfo.Column("fuel_state_value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("fuel_state_timestamp", new TableInfo.Column("fuel_state_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("registration_date", new TableInfo.Column("registration_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("next_check_timestamp", new TableInfo.Column("next_check_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("next_oil_change_days", new TableInfo.Column("next_oil_change_days", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("max_service_days_timestamp", new TableInfo.Column("max_service_days_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("next_oil_change_kilometer", new TableInfo.Column("next_oil_change_kilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("max_service_kilometer_timestamp", new TableInfo.Column("max_service_kilometer_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("days_since_service", new TableInfo.Column("days_since_service", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("days_since_service_timestamp", new TableInfo.Column("days_since_service_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("kilometer_since_service_", new TableInfo.Column("kilometer_since_service_", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("kilometer_since_service__timestamp", new TableInfo.Column("kilometer_since_service__timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("next_oil_change_days_timestamp", new TableInfo.Column("next_oil_change_days_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("next_oil_change_kilometer_timestamp", new TableInfo.Column("next_oil_change_kilometer_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("average_consumption_value", new TableInfo.Column("average_consumption_value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("average_consumption_timestamp", new TableInfo.Column("average_consumption_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("service_partner", new TableInfo.Column("service_partner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // image is the only BLOB column in vehicle and may be NULL.
        _vehicleColumns.put("image", new TableInfo.Column("image", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("service_partner_for_oil_contacted", new TableInfo.Column("service_partner_for_oil_contacted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("service_partner_for_service_contacted", new TableInfo.Column("service_partner_for_service_contacted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("summer_contaced", new TableInfo.Column("summer_contaced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("hide_new_tire_card", new TableInfo.Column("hide_new_tire_card", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("platform", new TableInfo.Column("platform", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("counter_for_oil_expired", new TableInfo.Column("counter_for_oil_expired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("counter_for_service_expired", new TableInfo.Column("counter_for_service_expired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("tire_type", new TableInfo.Column("tire_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("timeSinceLastTimeBasedService", new TableInfo.Column("timeSinceLastTimeBasedService", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("mileageSinceLastMileageBasedService", new TableInfo.Column("mileageSinceLastMileageBasedService", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("maxDaysToNextService", new TableInfo.Column("maxDaysToNextService", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("maxMileageToNextService", new TableInfo.Column("maxMileageToNextService", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("distanceSinceLastFuel", new TableInfo.Column("distanceSinceLastFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("vehicle_small_resolution", new TableInfo.Column("vehicle_small_resolution", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("vehicleVoltage", new TableInfo.Column("vehicleVoltage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("automaticServiceLeadInspection", new TableInfo.Column("automaticServiceLeadInspection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("automaticServiceLeadOil", new TableInfo.Column("automaticServiceLeadOil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("vehicleServicesCardShown", new TableInfo.Column("vehicleServicesCardShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("vehicleServicesActivated", new TableInfo.Column("vehicleServicesActivated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("partner_bt_device", new TableInfo.Column("partner_bt_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("contractWarranty", new TableInfo.Column("contractWarranty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("contractMaintenance", new TableInfo.Column("contractMaintenance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("motorInsurance", new TableInfo.Column("motorInsurance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("cruising_range_kilometer", new TableInfo.Column("cruising_range_kilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("ad_blue_range_kilometer", new TableInfo.Column("ad_blue_range_kilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("ad_blue_warn_one", new TableInfo.Column("ad_blue_warn_one", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("ad_blue_warn_two", new TableInfo.Column("ad_blue_warn_two", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Map keys are plain strings and comparison is case-sensitive, so
        // Oil_change_status_distance must keep its capital O to match the SQL.
        _vehicleColumns.put("Oil_change_status_distance", new TableInfo.Column("Oil_change_status_distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Oil_change_distance", new TableInfo.Column("Oil_change_distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Oil_change_unit_of_distance", new TableInfo.Column("Oil_change_unit_of_distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Oil_change_status_time", new TableInfo.Column("Oil_change_status_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Oil_change_time", new TableInfo.Column("Oil_change_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Inspection_status_distance", new TableInfo.Column("Inspection_status_distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Inspection_unit_of_distance", new TableInfo.Column("Inspection_unit_of_distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Inspection_distance", new TableInfo.Column("Inspection_distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Inspection_status_time", new TableInfo.Column("Inspection_status_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Inspection_time", new TableInfo.Column("Inspection_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("Fuel_type", new TableInfo.Column("Fuel_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _vehicleColumns.put("guide_inform", new TableInfo.Column("guide_inform", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _vehicleForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _vehicleIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _vehicleInfo = new TableInfo("vehicle", _vehicleColumns, _vehicleForeignKeys, _vehicleIndices);
        final TableInfo _existingVehicle = TableInfo.read(_db, "vehicle");
        if (! _vehicleInfo.equals(_existingVehicle)) {
          return new RoomOpenHelper.ValidationResult(false, "vehicle(de.daldazo.avacar.model.car.Vehicle).\n"
                  + " Expected:\n" + _vehicleInfo + "\n"
                  + " Found:\n" + _existingVehicle);
        }
        // service_partner: 17 columns, no keys or indices.
        final HashMap<String, TableInfo.Column> _servicePartnerColumns = new HashMap<String, TableInfo.Column>(17);
        _servicePartnerColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // kvps_id is notNull true, mirroring TEXT NOT NULL in createAllTables.
        _servicePartnerColumns.put("kvps_id", new TableInfo.Column("kvps_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("partner_number", new TableInfo.Column("partner_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("street", new TableInfo.Column("street", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("zip", new TableInfo.Column("zip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("web", new TableInfo.Column("web", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The column named long is a plain key string here; quoting only matters inside SQL text.
        _servicePartnerColumns.put("long", new TableInfo.Column("long", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _servicePartnerColumns.put("last_update_timestamp", new TableInfo.Column("last_update_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _servicePartnerForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _servicePartnerIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _servicePartnerInfo = new TableInfo("service_partner", _servicePartnerColumns, _servicePartnerForeignKeys, _servicePartnerIndices);
        final TableInfo _existingServicePartner = TableInfo.read(_db, "service_partner");
        if (! _servicePartnerInfo.equals(_existingServicePartner)) {
          return new RoomOpenHelper.ValidationResult(false, "service_partner(de.daldazo.avacar.model.car.ServicePartner).\n"
                  + " Expected:\n" + _servicePartnerInfo + "\n"
                  + " Found:\n" + _existingServicePartner);
        }
        // carport_data: 24 columns, one foreign key and one index.
        final HashMap<String, TableInfo.Column> _carportDataColumns = new HashMap<String, TableInfo.Column>(24);
        _carportDataColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("vin", new TableInfo.Column("vin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("modelYear", new TableInfo.Column("modelYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("modelCode", new TableInfo.Column("modelCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("engineType", new TableInfo.Column("engineType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("fuelType", new TableInfo.Column("fuelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("transmission_type", new TableInfo.Column("transmission_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("engine", new TableInfo.Column("engine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("powerKw", new TableInfo.Column("powerKw", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("powerHp", new TableInfo.Column("powerHp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("cubic_capacity_ltr_real", new TableInfo.Column("cubic_capacity_ltr_real", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("cubic_capacity_ccs", new TableInfo.Column("cubic_capacity_ccs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("cylinder_count", new TableInfo.Column("cylinder_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("torque", new TableInfo.Column("torque", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("warranty_date", new TableInfo.Column("warranty_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("delivery_date", new TableInfo.Column("delivery_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("color_inside", new TableInfo.Column("color_inside", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("color_outside", new TableInfo.Column("color_outside", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("subsequent_changes", new TableInfo.Column("subsequent_changes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("service_partner", new TableInfo.Column("service_partner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("fetch_date", new TableInfo.Column("fetch_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _carportDataColumns.put("driveKind", new TableInfo.Column("driveKind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _carportDataForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        // carport_data references vehicle with cascade delete, the same as in its CREATE
        // statement.
        _carportDataForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _carportDataIndices = new HashSet<TableInfo.Index>(1);
        _carportDataIndices.add(new TableInfo.Index("index_carport_data_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _carportDataInfo = new TableInfo("carport_data", _carportDataColumns, _carportDataForeignKeys, _carportDataIndices);
        final TableInfo _existingCarportData = TableInfo.read(_db, "carport_data");
        if (! _carportDataInfo.equals(_existingCarportData)) {
          return new RoomOpenHelper.ValidationResult(false, "carport_data(de.daldazo.avacar.model.car.CarportData).\n"
                  + " Expected:\n" + _carportDataInfo + "\n"
                  + " Found:\n" + _existingCarportData);
        }
        // challenge: 62 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _challengeColumns = new HashMap<String, TableInfo.Column>(62);
        // _id keeps primary key position 1 and notNull true, matching the table-level PRIMARY
        // KEY(`_id`) and INTEGER NOT NULL in the SQL.
        _challengeColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("activation_time", new TableInfo.Column("activation_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("completion_time", new TableInfo.Column("completion_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("unlockId", new TableInfo.Column("unlockId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("successText", new TableInfo.Column("successText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("success_headline", new TableInfo.Column("success_headline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("niceToKnow", new TableInfo.Column("niceToKnow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("carSpecific", new TableInfo.Column("carSpecific", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("continuous", new TableInfo.Column("continuous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("background", new TableInfo.Column("background", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // vehicle here is a plain NOT NULL integer; nothing is added to challenge's foreign key
        // set.
        _challengeColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxDistance", new TableInfo.Column("maxDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minDistance", new TableInfo.Column("minDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxRpm", new TableInfo.Column("maxRpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minRpm", new TableInfo.Column("minRpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxSpeed", new TableInfo.Column("maxSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minSpeed", new TableInfo.Column("minSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxAcceleration", new TableInfo.Column("maxAcceleration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minAcceleration", new TableInfo.Column("minAcceleration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxBrake", new TableInfo.Column("maxBrake", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minBrake", new TableInfo.Column("minBrake", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxCoolantTemp", new TableInfo.Column("maxCoolantTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minCoolantTemp", new TableInfo.Column("minCoolantTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxSmoothDrive", new TableInfo.Column("maxSmoothDrive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minSmoothDrive", new TableInfo.Column("minSmoothDrive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("progress", new TableInfo.Column("progress", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("numberofTrips", new TableInfo.Column("numberofTrips", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("radiusGeoLocation", new TableInfo.Column("radiusGeoLocation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The key longtitude must match the SQL spelling exactly, or the column counts as missing.
        _challengeColumns.put("longtitude", new TableInfo.Column("longtitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("maxAltitudeChange", new TableInfo.Column("maxAltitudeChange", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("minAltitudeChange", new TableInfo.Column("minAltitudeChange", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("brake_relative", new TableInfo.Column("brake_relative", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("speed_relative", new TableInfo.Column("speed_relative", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("rpm_relative", new TableInfo.Column("rpm_relative", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("acceleration_relative", new TableInfo.Column("acceleration_relative", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("coolantRelative", new TableInfo.Column("coolantRelative", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("timeperiod", new TableInfo.Column("timeperiod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("availableUntil", new TableInfo.Column("availableUntil", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("icon_small", new TableInfo.Column("icon_small", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("icon_big", new TableInfo.Column("icon_big", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("order_no", new TableInfo.Column("order_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("tied_country", new TableInfo.Column("tied_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("paused_time", new TableInfo.Column("paused_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("unlocked_manually", new TableInfo.Column("unlocked_manually", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("notification_blocked_time", new TableInfo.Column("notification_blocked_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("notification_shown_time", new TableInfo.Column("notification_shown_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("over_category", new TableInfo.Column("over_category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("sub_category", new TableInfo.Column("sub_category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("street", new TableInfo.Column("street", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _challengeColumns.put("fuelType", new TableInfo.Column("fuelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets stay empty for challenge, matching a CREATE statement with no FOREIGN KEY and
        // no CREATE INDEX.
        final HashSet<TableInfo.ForeignKey> _challengeForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _challengeIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _challengeInfo = new TableInfo("challenge", _challengeColumns, _challengeForeignKeys, _challengeIndices);
        final TableInfo _existingChallenge = TableInfo.read(_db, "challenge");
        if (! _challengeInfo.equals(_existingChallenge)) {
          return new RoomOpenHelper.ValidationResult(false, "challenge(de.daldazo.avacar.challenges.Challenge).\n"
                  + " Expected:\n" + _challengeInfo + "\n"
                  + " Found:\n" + _existingChallenge);
        }
        // parking: 12 columns, one foreign key and one index.
        final HashMap<String, TableInfo.Column> _parkingColumns = new HashMap<String, TableInfo.Column>(12);
        _parkingColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("street", new TableInfo.Column("street", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("zip_code", new TableInfo.Column("zip_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("map", new TableInfo.Column("map", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("map_home", new TableInfo.Column("map_home", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _parkingColumns.put("odometer", new TableInfo.Column("odometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _parkingForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        // parking cascades from vehicle.
        _parkingForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _parkingIndices = new HashSet<TableInfo.Index>(1);
        _parkingIndices.add(new TableInfo.Index("index_parking_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _parkingInfo = new TableInfo("parking", _parkingColumns, _parkingForeignKeys, _parkingIndices);
        final TableInfo _existingParking = TableInfo.read(_db, "parking");
        if (! _parkingInfo.equals(_existingParking)) {
          return new RoomOpenHelper.ValidationResult(false, "parking(de.daldazo.avacar.model.car.Parking).\n"
                  + " Expected:\n" + _parkingInfo + "\n"
                  + " Found:\n" + _existingParking);
        }
        // dongle: four columns, no keys or indices.
        final HashMap<String, TableInfo.Column> _dongleColumns = new HashMap<String, TableInfo.Column>(4);
        _dongleColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _dongleColumns.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _dongleColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _dongleColumns.put("last_connection_timestamp", new TableInfo.Column("last_connection_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _dongleForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _dongleIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _dongleInfo = new TableInfo("dongle", _dongleColumns, _dongleForeignKeys, _dongleIndices);
        final TableInfo _existingDongle = TableInfo.read(_db, "dongle");
        if (! _dongleInfo.equals(_existingDongle)) {
          return new RoomOpenHelper.ValidationResult(false, "dongle(de.daldazo.avacar.model.car.Dongle).\n"
                  + " Expected:\n" + _dongleInfo + "\n"
                  + " Found:\n" + _existingDongle);
        }
        // pr_code: six columns, keyed to carport_data.
        final HashMap<String, TableInfo.Column> _prCodeColumns = new HashMap<String, TableInfo.Column>(6);
        _prCodeColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _prCodeColumns.put("option_code", new TableInfo.Column("option_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _prCodeColumns.put("family", new TableInfo.Column("family", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _prCodeColumns.put("equipment_class", new TableInfo.Column("equipment_class", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _prCodeColumns.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _prCodeColumns.put("carport", new TableInfo.Column("carport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _prCodeForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        // Unlike the other foreign keys, the referenced table is carport_data and the local column
        // is carport.
        _prCodeForeignKeys.add(new TableInfo.ForeignKey("carport_data", "CASCADE", "NO ACTION", Arrays.asList("carport"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _prCodeIndices = new HashSet<TableInfo.Index>(1);
        // The index covers carport, the column the foreign key uses.
        _prCodeIndices.add(new TableInfo.Index("index_pr_code_carport", false, Arrays.asList("carport")));
        final TableInfo _prCodeInfo = new TableInfo("pr_code", _prCodeColumns, _prCodeForeignKeys, _prCodeIndices);
        final TableInfo _existingPrCode = TableInfo.read(_db, "pr_code");
        if (! _prCodeInfo.equals(_existingPrCode)) {
          return new RoomOpenHelper.ValidationResult(false, "pr_code(de.daldazo.avacar.model.car.PrCode).\n"
                  + " Expected:\n" + _prCodeInfo + "\n"
                  + " Found:\n" + _existingPrCode);
        }
        // refuel_stop: 28 columns. The Java variables say RefuellingStop; only the string
        // arguments have to match the SQL.
        final HashMap<String, TableInfo.Column> _refuellingStopColumns = new HashMap<String, TableInfo.Column>(28);
        _refuellingStopColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("fuel_state", new TableInfo.Column("fuel_state", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("odometer_state", new TableInfo.Column("odometer_state", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("kilometer", new TableInfo.Column("kilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("added_liter", new TableInfo.Column("added_liter", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("payment", new TableInfo.Column("payment", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("shop_name", new TableInfo.Column("shop_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("shop_latitude", new TableInfo.Column("shop_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("shop_longitude", new TableInfo.Column("shop_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("shop_address", new TableInfo.Column("shop_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("should_reload", new TableInfo.Column("should_reload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("average_consumption", new TableInfo.Column("average_consumption", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("gps_status", new TableInfo.Column("gps_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("adapter_name", new TableInfo.Column("adapter_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("average_consumption_dongle", new TableInfo.Column("average_consumption_dongle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("next_service_time", new TableInfo.Column("next_service_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("next_service_distance", new TableInfo.Column("next_service_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("oil_change_time", new TableInfo.Column("oil_change_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("oil_change_distance", new TableInfo.Column("oil_change_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("is_detected", new TableInfo.Column("is_detected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _refuellingStopColumns.put("has_been_shown", new TableInfo.Column("has_been_shown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _refuellingStopForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        _refuellingStopForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _refuellingStopIndices = new HashSet<TableInfo.Index>(1);
        // The index name follows the SQL table name, refuel_stop, not the entity class name.
        _refuellingStopIndices.add(new TableInfo.Index("index_refuel_stop_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _refuellingStopInfo = new TableInfo("refuel_stop", _refuellingStopColumns, _refuellingStopForeignKeys, _refuellingStopIndices);
        final TableInfo _existingRefuellingStop = TableInfo.read(_db, "refuel_stop");
        if (! _refuellingStopInfo.equals(_existingRefuellingStop)) {
          return new RoomOpenHelper.ValidationResult(false, "refuel_stop(de.daldazo.avacar.model.car.RefuellingStop).\n"
                  + " Expected:\n" + _refuellingStopInfo + "\n"
                  + " Found:\n" + _existingRefuellingStop);
        }
        // score: ten columns and no foreign keys, although it holds trip_id, vehicle_id and
        // challenge_id.
        final HashMap<String, TableInfo.Column> _scoreColumns = new HashMap<String, TableInfo.Column>(10);
        _scoreColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("points", new TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("challenge_id", new TableInfo.Column("challenge_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("trip_id", new TableInfo.Column("trip_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("vehicle_id", new TableInfo.Column("vehicle_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _scoreColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _scoreForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _scoreIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _scoreInfo = new TableInfo("score", _scoreColumns, _scoreForeignKeys, _scoreIndices);
        final TableInfo _existingScore = TableInfo.read(_db, "score");
        if (! _scoreInfo.equals(_existingScore)) {
          return new RoomOpenHelper.ValidationResult(false, "score(de.daldazo.avacar.model.car.Score).\n"
                  + " Expected:\n" + _scoreInfo + "\n"
                  + " Found:\n" + _existingScore);
        }
        // log_settings: six columns. The variables say SettingsLog; the strings say log_settings.
        final HashMap<String, TableInfo.Column> _settingsLogColumns = new HashMap<String, TableInfo.Column>(6);
        _settingsLogColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _settingsLogColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _settingsLogColumns.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _settingsLogColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _settingsLogColumns.put("was_send_to_backend", new TableInfo.Column("was_send_to_backend", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _settingsLogColumns.put("vehicle_id", new TableInfo.Column("vehicle_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _settingsLogForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _settingsLogIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _settingsLogInfo = new TableInfo("log_settings", _settingsLogColumns, _settingsLogForeignKeys, _settingsLogIndices);
        final TableInfo _existingSettingsLog = TableInfo.read(_db, "log_settings");
        if (! _settingsLogInfo.equals(_existingSettingsLog)) {
          return new RoomOpenHelper.ValidationResult(false, "log_settings(de.daldazo.avacar.model.backend.SettingsLog).\n"
                  + " Expected:\n" + _settingsLogInfo + "\n"
                  + " Found:\n" + _existingSettingsLog);
        }
        // smooth_drive: 19 columns, one foreign key to trip and one index.
        final HashMap<String, TableInfo.Column> _smoothDriveMeasurementColumns = new HashMap<String, TableInfo.Column>(19);
        _smoothDriveMeasurementColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("trip", new TableInfo.Column("trip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("rpm", new TableInfo.Column("rpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("acceleration", new TableInfo.Column("acceleration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("coolant", new TableInfo.Column("coolant", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("is_smooth", new TableInfo.Column("is_smooth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("snapped", new TableInfo.Column("snapped", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("oil_temp", new TableInfo.Column("oil_temp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("turbo_boost_pressure", new TableInfo.Column("turbo_boost_pressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("turbo_boost_speed", new TableInfo.Column("turbo_boost_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("exhaust_temp", new TableInfo.Column("exhaust_temp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("intake_air_temp", new TableInfo.Column("intake_air_temp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("throttle_abs", new TableInfo.Column("throttle_abs", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveMeasurementColumns.put("throttle_rel", new TableInfo.Column("throttle_rel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _smoothDriveMeasurementForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        // The referenced table is trip, so this expectation only holds while smooth_drive hangs
        // off trip rather than vehicle.
        _smoothDriveMeasurementForeignKeys.add(new TableInfo.ForeignKey("trip", "CASCADE", "NO ACTION", Arrays.asList("trip"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _smoothDriveMeasurementIndices = new HashSet<TableInfo.Index>(1);
        _smoothDriveMeasurementIndices.add(new TableInfo.Index("index_smooth_drive_trip", false, Arrays.asList("trip")));
        final TableInfo _smoothDriveMeasurementInfo = new TableInfo("smooth_drive", _smoothDriveMeasurementColumns, _smoothDriveMeasurementForeignKeys, _smoothDriveMeasurementIndices);
        final TableInfo _existingSmoothDriveMeasurement = TableInfo.read(_db, "smooth_drive");
        if (! _smoothDriveMeasurementInfo.equals(_existingSmoothDriveMeasurement)) {
          return new RoomOpenHelper.ValidationResult(false, "smooth_drive(de.daldazo.avacar.model.car.SmoothDriveMeasurement).\n"
                  + " Expected:\n" + _smoothDriveMeasurementInfo + "\n"
                  + " Found:\n" + _existingSmoothDriveMeasurement);
        }
        // smooth_drive_criteria: six columns, no keys or indices.
        final HashMap<String, TableInfo.Column> _smoothDriveCriteriaColumns = new HashMap<String, TableInfo.Column>(6);
        _smoothDriveCriteriaColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveCriteriaColumns.put("row", new TableInfo.Column("row", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // from_range, to_range and value are notNull false, matching the SQL that leaves NOT NULL
        // off them.
        _smoothDriveCriteriaColumns.put("from_range", new TableInfo.Column("from_range", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveCriteriaColumns.put("to_range", new TableInfo.Column("to_range", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveCriteriaColumns.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _smoothDriveCriteriaColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _smoothDriveCriteriaForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _smoothDriveCriteriaIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _smoothDriveCriteriaInfo = new TableInfo("smooth_drive_criteria", _smoothDriveCriteriaColumns, _smoothDriveCriteriaForeignKeys, _smoothDriveCriteriaIndices);
        final TableInfo _existingSmoothDriveCriteria = TableInfo.read(_db, "smooth_drive_criteria");
        if (! _smoothDriveCriteriaInfo.equals(_existingSmoothDriveCriteria)) {
          return new RoomOpenHelper.ValidationResult(false, "smooth_drive_criteria(de.daldazo.avacar.model.car.SmoothDriveCriteria).\n"
                  + " Expected:\n" + _smoothDriveCriteriaInfo + "\n"
                  + " Found:\n" + _existingSmoothDriveCriteria);
        }
        // tires: 11 columns, one foreign key and one index.
        final HashMap<String, TableInfo.Column> _tireColumns = new HashMap<String, TableInfo.Column>(11);
        _tireColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("mileage", new TableInfo.Column("mileage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("manufacturing_date", new TableInfo.Column("manufacturing_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("tires_image", new TableInfo.Column("tires_image", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("tires_change_date", new TableInfo.Column("tires_change_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("tires_change_reminder", new TableInfo.Column("tires_change_reminder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tireColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _tireForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        _tireForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _tireIndices = new HashSet<TableInfo.Index>(1);
        _tireIndices.add(new TableInfo.Index("index_tires_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _tireInfo = new TableInfo("tires", _tireColumns, _tireForeignKeys, _tireIndices);
        final TableInfo _existingTire = TableInfo.read(_db, "tires");
        if (! _tireInfo.equals(_existingTire)) {
          return new RoomOpenHelper.ValidationResult(false, "tires(de.daldazo.avacar.model.car.Tire).\n"
                  + " Expected:\n" + _tireInfo + "\n"
                  + " Found:\n" + _existingTire);
        }
        // trip: 51 columns, one foreign key to vehicle and one index.
        final HashMap<String, TableInfo.Column> _tripColumns = new HashMap<String, TableInfo.Column>(51);
        _tripColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_lon", new TableInfo.Column("start_lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_lat", new TableInfo.Column("start_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_lon", new TableInfo.Column("end_lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_lat", new TableInfo.Column("end_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_odometer", new TableInfo.Column("end_odometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("trip_type", new TableInfo.Column("trip_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("purpose", new TableInfo.Column("purpose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_point", new TableInfo.Column("start_point", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_point", new TableInfo.Column("end_point", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("map", new TableInfo.Column("map", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_gsp_status", new TableInfo.Column("start_gsp_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_gsp_status", new TableInfo.Column("end_gsp_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("adapter_name", new TableInfo.Column("adapter_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_fuel_state", new TableInfo.Column("start_fuel_state", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_fuel_state", new TableInfo.Column("end_fuel_state", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_average_consumption", new TableInfo.Column("start_average_consumption", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_average_consumption", new TableInfo.Column("end_average_consumption", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_next_service_time", new TableInfo.Column("start_next_service_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_next_service_time", new TableInfo.Column("end_next_service_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_next_service_distance", new TableInfo.Column("start_next_service_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_next_service_distance", new TableInfo.Column("end_next_service_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_oil_change_time", new TableInfo.Column("start_oil_change_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_oil_change_time", new TableInfo.Column("end_oil_change_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("start_oil_change_distance", new TableInfo.Column("start_oil_change_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("end_oil_change_distance", new TableInfo.Column("end_oil_change_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("snapped", new TableInfo.Column("snapped", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("gap_state", new TableInfo.Column("gap_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("is_manually", new TableInfo.Column("is_manually", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Column names mix snake_case and camelCase exactly as in the SQL; each key must be
        // spelled identically there.
        _tripColumns.put("sentToWxp", new TableInfo.Column("sentToWxp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("show", new TableInfo.Column("show", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("boost_pressure_min", new TableInfo.Column("boost_pressure_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("boost_pressure_max", new TableInfo.Column("boost_pressure_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("boost_speed_min", new TableInfo.Column("boost_speed_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("boost_speed_max", new TableInfo.Column("boost_speed_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("intake_air_avg", new TableInfo.Column("intake_air_avg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("oil_temperature_avg", new TableInfo.Column("oil_temperature_avg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("throttle_position_abs_min", new TableInfo.Column("throttle_position_abs_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("throttle_position_abs_max", new TableInfo.Column("throttle_position_abs_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("exhaust_temperature_max", new TableInfo.Column("exhaust_temperature_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripColumns.put("trip_coolant_temperature_avg", new TableInfo.Column("trip_coolant_temperature_avg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _tripForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        // trip's own foreign key points at vehicle, while smooth_drive and trip_statistic point at
        // trip.
        _tripForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _tripIndices = new HashSet<TableInfo.Index>(1);
        _tripIndices.add(new TableInfo.Index("index_trip_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _tripInfo = new TableInfo("trip", _tripColumns, _tripForeignKeys, _tripIndices);
        final TableInfo _existingTrip = TableInfo.read(_db, "trip");
        if (! _tripInfo.equals(_existingTrip)) {
          return new RoomOpenHelper.ValidationResult(false, "trip(de.daldazo.avacar.model.car.Trip).\n"
                  + " Expected:\n" + _tripInfo + "\n"
                  + " Found:\n" + _existingTrip);
        }
        // trip_statistic: 20 columns, keyed to trip.
        final HashMap<String, TableInfo.Column> _tripStatisticColumns = new HashMap<String, TableInfo.Column>(20);
        _tripStatisticColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("trip", new TableInfo.Column("trip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("rpm_count", new TableInfo.Column("rpm_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("rpm_negative_count", new TableInfo.Column("rpm_negative_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("rpm_percentage_sum", new TableInfo.Column("rpm_percentage_sum", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("coolant_positive_count", new TableInfo.Column("coolant_positive_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("coolant_negative_count", new TableInfo.Column("coolant_negative_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("acceleration_positive_count", new TableInfo.Column("acceleration_positive_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("acceleration_negative_count", new TableInfo.Column("acceleration_negative_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("brake_positive_count", new TableInfo.Column("brake_positive_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("brake_negative_count", new TableInfo.Column("brake_negative_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("speed_positive_count", new TableInfo.Column("speed_positive_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("speed_negative_count", new TableInfo.Column("speed_negative_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("consumption", new TableInfo.Column("consumption", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("rpm_result", new TableInfo.Column("rpm_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("acceleration_result", new TableInfo.Column("acceleration_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("coolant_result", new TableInfo.Column("coolant_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("aggregated_result", new TableInfo.Column("aggregated_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("brake_result", new TableInfo.Column("brake_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _tripStatisticColumns.put("speed_result", new TableInfo.Column("speed_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _tripStatisticForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        // The referenced table is trip with column _id, matching the CREATE statement.
        _tripStatisticForeignKeys.add(new TableInfo.ForeignKey("trip", "CASCADE", "NO ACTION", Arrays.asList("trip"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _tripStatisticIndices = new HashSet<TableInfo.Index>(1);
        _tripStatisticIndices.add(new TableInfo.Index("index_trip_statistic_trip", false, Arrays.asList("trip")));
        final TableInfo _tripStatisticInfo = new TableInfo("trip_statistic", _tripStatisticColumns, _tripStatisticForeignKeys, _tripStatisticIndices);
        final TableInfo _existingTripStatistic = TableInfo.read(_db, "trip_statistic");
        if (! _tripStatisticInfo.equals(_existingTripStatistic)) {
          return new RoomOpenHelper.ValidationResult(false, "trip_statistic(de.daldazo.avacar.model.car.TripStatistic).\n"
                  + " Expected:\n" + _tripStatisticInfo + "\n"
                  + " Found:\n" + _existingTripStatistic);
        }
        // back_up: eight columns. The variables say BackUpEvent; the string table name is back_up.
        final HashMap<String, TableInfo.Column> _backUpEventColumns = new HashMap<String, TableInfo.Column>(8);
        _backUpEventColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _backUpEventColumns.put("table_name", new TableInfo.Column("table_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _backUpEventColumns.put("ref_id", new TableInfo.Column("ref_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _backUpEventColumns.put("mobile_flag", new TableInfo.Column("mobile_flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _backUpEventColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _backUpEventColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _backUpEventColumns.put("vin", new TableInfo.Column("vin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _backUpEventColumns.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _backUpEventForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _backUpEventIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _backUpEventInfo = new TableInfo("back_up", _backUpEventColumns, _backUpEventForeignKeys, _backUpEventIndices);
        final TableInfo _existingBackUpEvent = TableInfo.read(_db, "back_up");
        if (! _backUpEventInfo.equals(_existingBackUpEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "back_up(de.daldazo.avacar.backend_integration.backup_restore.model.BackUpEvent).\n"
                  + " Expected:\n" + _backUpEventInfo + "\n"
                  + " Found:\n" + _existingBackUpEvent);
        }
        // service_appointment: ten columns, one foreign key and one index.
        final HashMap<String, TableInfo.Column> _serviceAppointmentColumns = new HashMap<String, TableInfo.Column>(10);
        _serviceAppointmentColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("appointmentTimestamp", new TableInfo.Column("appointmentTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("sentTimestamp", new TableInfo.Column("sentTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("meno", new TableInfo.Column("meno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("reminder", new TableInfo.Column("reminder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _serviceAppointmentColumns.put("kvpsid", new TableInfo.Column("kvpsid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _serviceAppointmentForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        _serviceAppointmentForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _serviceAppointmentIndices = new HashSet<TableInfo.Index>(1);
        _serviceAppointmentIndices.add(new TableInfo.Index("index_service_appointment_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _serviceAppointmentInfo = new TableInfo("service_appointment", _serviceAppointmentColumns, _serviceAppointmentForeignKeys, _serviceAppointmentIndices);
        final TableInfo _existingServiceAppointment = TableInfo.read(_db, "service_appointment");
        if (! _serviceAppointmentInfo.equals(_existingServiceAppointment)) {
          return new RoomOpenHelper.ValidationResult(false, "service_appointment(de.daldazo.avacar.model.car.ServiceAppointment).\n"
                  + " Expected:\n" + _serviceAppointmentInfo + "\n"
                  + " Found:\n" + _existingServiceAppointment);
        }
        // additional_url: eight columns, no keys or indices.
        final HashMap<String, TableInfo.Column> _additionalUrlColumns = new HashMap<String, TableInfo.Column>(8);
        _additionalUrlColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _additionalUrlColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _additionalUrlColumns.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // type and reftype are notNull true, unlike most TEXT columns in this schema.
        _additionalUrlColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _additionalUrlColumns.put("reftype", new TableInfo.Column("reftype", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _additionalUrlColumns.put("reffk", new TableInfo.Column("reffk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _additionalUrlColumns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _additionalUrlColumns.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _additionalUrlForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _additionalUrlIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _additionalUrlInfo = new TableInfo("additional_url", _additionalUrlColumns, _additionalUrlForeignKeys, _additionalUrlIndices);
        final TableInfo _existingAdditionalUrl = TableInfo.read(_db, "additional_url");
        if (! _additionalUrlInfo.equals(_existingAdditionalUrl)) {
          return new RoomOpenHelper.ValidationResult(false, "additional_url(de.daldazo.avacar.model.car.AdditionalUrl).\n"
                  + " Expected:\n" + _additionalUrlInfo + "\n"
                  + " Found:\n" + _existingAdditionalUrl);
        }
        // These warning variables describe the uds_vehicle_data table; only the string arguments
        // link them to the SQL.
        final HashMap<String, TableInfo.Column> _warningColumns = new HashMap<String, TableInfo.Column>(8);
        _warningColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // vehicle is notNull false, the only foreign key column expected to allow NULL.
        _warningColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _warningColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _warningColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _warningColumns.put("double_value", new TableInfo.Column("double_value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _warningColumns.put("url", new TableInfo.Column("url", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _warningColumns.put("attribute_url", new TableInfo.Column("attribute_url", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _warningColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _warningForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        _warningForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _warningIndices = new HashSet<TableInfo.Index>(1);
        // The index name keeps the SQL table name, index_uds_vehicle_data_vehicle.
        _warningIndices.add(new TableInfo.Index("index_uds_vehicle_data_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _warningInfo = new TableInfo("uds_vehicle_data", _warningColumns, _warningForeignKeys, _warningIndices);
        final TableInfo _existingWarning = TableInfo.read(_db, "uds_vehicle_data");
        if (! _warningInfo.equals(_existingWarning)) {
          return new RoomOpenHelper.ValidationResult(false, "uds_vehicle_data(de.daldazo.avacar.model.car.Warning).\n"
                  + " Expected:\n" + _warningInfo + "\n"
                  + " Found:\n" + _existingWarning);
        }
        // contract_warranty: five INTEGER columns, all NOT NULL, no keys or indices.
        final HashMap<String, TableInfo.Column> _contractWarrantyColumns = new HashMap<String, TableInfo.Column>(5);
        _contractWarrantyColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _contractWarrantyColumns.put("insurancebeginn", new TableInfo.Column("insurancebeginn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractWarrantyColumns.put("contractbegin", new TableInfo.Column("contractbegin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractWarrantyColumns.put("contractperiod", new TableInfo.Column("contractperiod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractWarrantyColumns.put("milagetotal", new TableInfo.Column("milagetotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _contractWarrantyForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _contractWarrantyIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _contractWarrantyInfo = new TableInfo("contract_warranty", _contractWarrantyColumns, _contractWarrantyForeignKeys, _contractWarrantyIndices);
        final TableInfo _existingContractWarranty = TableInfo.read(_db, "contract_warranty");
        if (! _contractWarrantyInfo.equals(_existingContractWarranty)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_warranty(de.daldazo.avacar.model.car.ContractWarranty).\n"
                  + " Expected:\n" + _contractWarrantyInfo + "\n"
                  + " Found:\n" + _existingContractWarranty);
        }
        // contract_maintenance: five columns; only monthlyfee may be NULL.
        final HashMap<String, TableInfo.Column> _contractMaintenanceColumns = new HashMap<String, TableInfo.Column>(5);
        _contractMaintenanceColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _contractMaintenanceColumns.put("appliedfor", new TableInfo.Column("appliedfor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractMaintenanceColumns.put("monthlyfee", new TableInfo.Column("monthlyfee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractMaintenanceColumns.put("contractperiod", new TableInfo.Column("contractperiod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractMaintenanceColumns.put("milageyear", new TableInfo.Column("milageyear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _contractMaintenanceForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _contractMaintenanceIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _contractMaintenanceInfo = new TableInfo("contract_maintenance", _contractMaintenanceColumns, _contractMaintenanceForeignKeys, _contractMaintenanceIndices);
        final TableInfo _existingContractMaintenance = TableInfo.read(_db, "contract_maintenance");
        if (! _contractMaintenanceInfo.equals(_existingContractMaintenance)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_maintenance(de.daldazo.avacar.model.car.ContractMaintenance).\n"
                  + " Expected:\n" + _contractMaintenanceInfo + "\n"
                  + " Found:\n" + _existingContractMaintenance);
        }
        // pro_values: ten columns, one foreign key and one index.
        final HashMap<String, TableInfo.Column> _proValueColumns = new HashMap<String, TableInfo.Column>(10);
        _proValueColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("vehicle", new TableInfo.Column("vehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // type is notNull true, mirroring TEXT NOT NULL in the SQL.
        _proValueColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("unlocked", new TableInfo.Column("unlocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("activated", new TableInfo.Column("activated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("is_manual_trip", new TableInfo.Column("is_manual_trip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("is_proValue", new TableInfo.Column("is_proValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("value_order", new TableInfo.Column("value_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("new_counter", new TableInfo.Column("new_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _proValueColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _proValueForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
        _proValueForeignKeys.add(new TableInfo.ForeignKey("vehicle", "CASCADE", "NO ACTION", Arrays.asList("vehicle"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _proValueIndices = new HashSet<TableInfo.Index>(1);
        _proValueIndices.add(new TableInfo.Index("index_pro_values_vehicle", false, Arrays.asList("vehicle")));
        final TableInfo _proValueInfo = new TableInfo("pro_values", _proValueColumns, _proValueForeignKeys, _proValueIndices);
        final TableInfo _existingProValue = TableInfo.read(_db, "pro_values");
        if (! _proValueInfo.equals(_existingProValue)) {
          return new RoomOpenHelper.ValidationResult(false, "pro_values(de.daldazo.avacar.model.car.ProValue).\n"
                  + " Expected:\n" + _proValueInfo + "\n"
                  + " Found:\n" + _existingProValue);
        }
        // contract_insurance: seven columns, no keys or indices.
        final HashMap<String, TableInfo.Column> _contractInsuranceColumns = new HashMap<String, TableInfo.Column>(7);
        _contractInsuranceColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _contractInsuranceColumns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // countryCode, productId, brandId and additionalInfo are all notNull true.
        _contractInsuranceColumns.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractInsuranceColumns.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractInsuranceColumns.put("brandId", new TableInfo.Column("brandId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractInsuranceColumns.put("additionalInfo", new TableInfo.Column("additionalInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _contractInsuranceColumns.put("additionalDrivers", new TableInfo.Column("additionalDrivers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _contractInsuranceForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _contractInsuranceIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _contractInsuranceInfo = new TableInfo("contract_insurance", _contractInsuranceColumns, _contractInsuranceForeignKeys, _contractInsuranceIndices);
        final TableInfo _existingContractInsurance = TableInfo.read(_db, "contract_insurance");
        if (! _contractInsuranceInfo.equals(_existingContractInsurance)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_insurance(de.daldazo.avacar.persistence.dao.ContractInsurance).\n"
                  + " Expected:\n" + _contractInsuranceInfo + "\n"
                  + " Found:\n" + _existingContractInsurance);
        }
        // guide_inform: 12 columns, no keys or indices.
        final HashMap<String, TableInfo.Column> _guideInformColumns = new HashMap<String, TableInfo.Column>(12);
        _guideInformColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("kindOfUser", new TableInfo.Column("kindOfUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("seenInitial", new TableInfo.Column("seenInitial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("seenKindOfUser", new TableInfo.Column("seenKindOfUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // enrollmentStatus is notNull true, while kindOfUser above is not.
        _guideInformColumns.put("enrollmentStatus", new TableInfo.Column("enrollmentStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("licenceExpired", new TableInfo.Column("licenceExpired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("licenceExpiredCardDoNotShowAgain", new TableInfo.Column("licenceExpiredCardDoNotShowAgain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("showContinueActivationCard", new TableInfo.Column("showContinueActivationCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("becomePrimaryUserClicked", new TableInfo.Column("becomePrimaryUserClicked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("becomeSecondaryUserClicked", new TableInfo.Column("becomeSecondaryUserClicked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _guideInformColumns.put("showActivatedCard", new TableInfo.Column("showActivatedCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _guideInformForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _guideInformIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _guideInformInfo = new TableInfo("guide_inform", _guideInformColumns, _guideInformForeignKeys, _guideInformIndices);
        final TableInfo _existingGuideInform = TableInfo.read(_db, "guide_inform");
        if (! _guideInformInfo.equals(_existingGuideInform)) {
          return new RoomOpenHelper.ValidationResult(false, "guide_inform(de.daldazo.avacar.model.car.GuideInform).\n"
                  + " Expected:\n" + _guideInformInfo + "\n"
                  + " Found:\n" + _existingGuideInform);
        }
        // motor_insurance is the last of the 28 tables checked.
        final HashMap<String, TableInfo.Column> _motorInsuranceColumns = new HashMap<String, TableInfo.Column>(6);
        _motorInsuranceColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _motorInsuranceColumns.put("begindate", new TableInfo.Column("begindate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _motorInsuranceColumns.put("monthlyfee", new TableInfo.Column("monthlyfee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _motorInsuranceColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _motorInsuranceColumns.put("additional", new TableInfo.Column("additional", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _motorInsuranceColumns.put("insuranceDescription", new TableInfo.Column("insuranceDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _motorInsuranceForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _motorInsuranceIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _motorInsuranceInfo = new TableInfo("motor_insurance", _motorInsuranceColumns, _motorInsuranceForeignKeys, _motorInsuranceIndices);
        final TableInfo _existingMotorInsurance = TableInfo.read(_db, "motor_insurance");
        if (! _motorInsuranceInfo.equals(_existingMotorInsurance)) {
          return new RoomOpenHelper.ValidationResult(false, "motor_insurance(de.daldazo.avacar.model.car.MotorInsurance).\n"
                  + " Expected:\n" + _motorInsuranceInfo + "\n"
                  + " Found:\n" + _existingMotorInsurance);
        }
        // Reached only after all 28 tables matched; the null message means no error text.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Hands the open connection to the RoomDatabase base class before anything else uses it.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks get the same connection, already set up with foreign keys and tracking.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "1028829a13a5ae35f38ebf7f79b55e16", "7e029567b4c177d355b7238356b99660");
    // The file name comes from the builder configuration, and a null name gives an in-memory
    // database, as SupportSQLiteOpenHelper defines. The helper built from this configuration calls
    // back into _openHelper for create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openHelper)
        .build();
    // The factory in the configuration picks the concrete SQLite helper; this method only supplies
    // the configuration and callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns the VehicleDaoImpl2, typed as VehicleDao2, building it on first call under the shared
   * lock.
   */
  @Override
  public VehicleDao2 getNotificationDao() {
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        if(notificationDao == null) {
          // VehicleDaoImpl2 is the class whose getDependencies list is registered for VehicleDao2,
          // so the two stay in step.
          notificationDao = new VehicleDaoImpl2(this);
        }
        return notificationDao;
      }
    }
  }

  /**
   * Same pattern. It builds one RefuelStopDao under the RefuellingStopDao key.
   */
  @Override
  public RefuellingStopDao getPreferenceDao() {
    // Unlocked read; once set, the RefuelStopDao is returned here without locking.
    if (preferenceDao != null) {
      return preferenceDao;
    } else {
      synchronized(this) {
        if(preferenceDao == null) {
          // Constructed at most once per database object, with this database as its argument.
          preferenceDao = new RefuelStopDao(this);
        }
        return preferenceDao;
      }
    }
  }

  /**
   * Same pattern. It builds one ScoreDaoImpl under the ScoreDao key.
   */
  @Override
  public ScoreDao getSessionDao() {
    // Unlocked read; once set, the ScoreDaoImpl is returned here without locking.
    if (sessionDao != null) {
      return sessionDao;
    } else {
      synchronized(this) {
        if(sessionDao == null) {
          // Constructed at most once per database object, by the first thread to find the field
          // empty inside the lock.
          sessionDao = new ScoreDaoImpl(this);
        }
        return sessionDao;
      }
    }
  }

  /**
   * Returns the GuideInformDao, typed as CarDao, building it on first call.
   * GuideInformDao.getDependencies is the list registered for CarDao.
   */
  @Override
  public CarDao getUserDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new GuideInformDao(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Same pattern. It builds one LogSettingsDaoImpl under the LogSettingsDao key.
   */
  @Override
  public LogSettingsDao getSyncDao() {
    // Unlocked read; once set, the LogSettingsDaoImpl is returned here without locking.
    if (syncDao != null) {
      return syncDao;
    } else {
      synchronized(this) {
        if(syncDao == null) {
          // Constructed at most once per database object, inside the shared lock.
          syncDao = new LogSettingsDaoImpl(this);
        }
        return syncDao;
      }
    }
  }

  /**
   * Same pattern. It builds one ServicePartnerDaoImpl under the ServicePartnerDao key.
   */
  @Override
  public ServicePartnerDao getCacheDao() {
    // Unlocked read; once set, the ServicePartnerDaoImpl is returned here without locking.
    if (cacheDao != null) {
      return cacheDao;
    } else {
      synchronized(this) {
        if(cacheDao == null) {
          // Constructed at most once per database object, inside the shared lock.
          cacheDao = new ServicePartnerDaoImpl(this);
        }
        return cacheDao;
      }
    }
  }

  /**
   * Returns the ServiceAppointmentDaoImpl, typed as AppointmentRepository, building it on first
   * call; ServiceAppointmentDaoImpl.getRequiredConverters fills that key's converter list.
   */
  @Override
  public AppointmentRepository getProfileDao() {
    if (profileDao != null) {
      return profileDao;
    } else {
      synchronized(this) {
        if(profileDao == null) {
          profileDao = new ServiceAppointmentDaoImpl(this);
        }
        return profileDao;
      }
    }
  }

  /**
   * Returns the AutomaticServiceLeadDaoImpl, building it on first call; its getRequiredConverters
   * list is registered for AutomaticServiceLeadDao.
   */
  @Override
  public AutomaticServiceLeadDao getLanguageDao() {
    if (languageDao != null) {
      return languageDao;
    } else {
      synchronized(this) {
        if(languageDao == null) {
          languageDao = new AutomaticServiceLeadDaoImpl(this);
        }
        return languageDao;
      }
    }
  }

  /**
   * Same pattern. It builds one DongleDao under the CarportDataDao key.
   */
  @Override
  public CarportDataDao getEventDao() {
    // Unlocked read; once set, the DongleDao is returned here without locking.
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          // Constructed at most once per database object, inside the shared lock.
          eventDao = new DongleDao(this);
        }
        return eventDao;
      }
    }
  }

  /**
   * Builds the tracker that tells observers when these tables change. It names 28 tables, the same
   * set createAllTables creates, and passes empty shadow-table and view maps because this schema
   * has neither FTS tables nor views. A table missing from this list would never notify observers,
   * even when written through a DAO.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty: no table here has an FTS shadow table to map back to its content table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty: no database views are declared, so no view depends on these tables.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "anonymous_data","automatic_service_lead","consent","vehicle","service_partner","carport_data","challenge","parking","dongle","pr_code","refuel_stop","score","log_settings","smooth_drive","smooth_drive_criteria","tires","trip","trip_statistic","back_up","service_appointment","additional_url","uds_vehicle_data","contract_warranty","contract_maintenance","pro_values","contract_insurance","guide_inform","motor_insurance");
  }

  /**
   * Deletes every row from all 28 entity tables in one transaction, keeping the schema and
   * room_master_table, and then shrinks the file. If any DELETE fails, the transaction rolls back
   * and the exception propagates, but the checkpoint and VACUUM steps in finally still run.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins through the RoomDatabase so the invalidation tracker sees the writes; the deletes
      // commit together or not at all.
      super.beginTransaction();
      // Defers foreign key checks to commit, so deleting vehicle before its child tables raises no
      // error partway; by commit every table is empty and no violation remains.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `anonymous_data`");
      _db.execSQL("DELETE FROM `automatic_service_lead`");
      _db.execSQL("DELETE FROM `consent`");
      // With foreign keys on, deleting vehicle rows also cascades into their child tables; those
      // tables are emptied again by their own DELETE below, which keeps rows without a vehicle
      // from surviving.
      _db.execSQL("DELETE FROM `vehicle`");
      _db.execSQL("DELETE FROM `service_partner`");
      _db.execSQL("DELETE FROM `carport_data`");
      _db.execSQL("DELETE FROM `challenge`");
      _db.execSQL("DELETE FROM `parking`");
      _db.execSQL("DELETE FROM `dongle`");
      _db.execSQL("DELETE FROM `pr_code`");
      _db.execSQL("DELETE FROM `refuel_stop`");
      _db.execSQL("DELETE FROM `score`");
      _db.execSQL("DELETE FROM `log_settings`");
      _db.execSQL("DELETE FROM `smooth_drive`");
      _db.execSQL("DELETE FROM `smooth_drive_criteria`");
      _db.execSQL("DELETE FROM `tires`");
      _db.execSQL("DELETE FROM `trip`");
      _db.execSQL("DELETE FROM `trip_statistic`");
      _db.execSQL("DELETE FROM `back_up`");
      _db.execSQL("DELETE FROM `service_appointment`");
      _db.execSQL("DELETE FROM `additional_url`");
      _db.execSQL("DELETE FROM `uds_vehicle_data`");
      _db.execSQL("DELETE FROM `contract_warranty`");
      _db.execSQL("DELETE FROM `contract_maintenance`");
      _db.execSQL("DELETE FROM `pro_values`");
      _db.execSQL("DELETE FROM `contract_insurance`");
      _db.execSQL("DELETE FROM `guide_inform`");
      _db.execSQL("DELETE FROM `motor_insurance`");
      // Marks success; if any DELETE throws, this is skipped and endTransaction rolls everything
      // back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, committing or rolling back; the steps after it also run
      // while a failure is still propagating.
      super.endTransaction();
      // Forces a full write-ahead log checkpoint so freed pages reach the main file; the returned
      // cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
      // endTransaction leaves it open and VACUUM is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file to release the pages the deletes freed.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the ParkingDaoImpl, typed as ParkingRepository, building it on first call;
   * ParkingDaoImpl.getRequiredConverters fills that key's list.
   */
  @Override
  public ParkingRepository getChargingDao() {
    if (chargingDao != null) {
      return chargingDao;
    } else {
      synchronized(this) {
        if(chargingDao == null) {
          chargingDao = new ParkingDaoImpl(this);
        }
        return chargingDao;
      }
    }
  }

  /**
   * Returns the VehicleDaoImpl, typed as VehicleDao, building it on first call; it is a different
   * object and type from the VehicleDaoImpl2 of getNotificationDao.
   */
  @Override
  public VehicleDao getRegionDao() {
    if (regionDao != null) {
      return regionDao;
    } else {
      synchronized(this) {
        if(regionDao == null) {
          regionDao = new VehicleDaoImpl(this);
        }
        return regionDao;
      }
    }
  }

  /**
   * Returns the ContractWarrantyDaoImpl, typed as ContractDao, building it on first call under the
   * shared lock.
   */
  @Override
  public ContractDao getDealerDao() {
    if (dealerDao != null) {
      return dealerDao;
    } else {
      synchronized(this) {
        if(dealerDao == null) {
          dealerDao = new ContractWarrantyDaoImpl(this);
        }
        return dealerDao;
      }
    }
  }

  /**
   * Returns the ChallengeDao, typed as ChallengeDaoBase, building it on first call;
   * ChallengeDao.getRequiredConverters fills that key's list.
   */
  @Override
  public ChallengeDaoBase getDownloadDao() {
    if (downloadDao != null) {
      return downloadDao;
    } else {
      synchronized(this) {
        if(downloadDao == null) {
          downloadDao = new ChallengeDao(this);
        }
        return downloadDao;
      }
    }
  }

  /**
   * Returns the TripStatisticDao, typed as TripStatisticRepository, building it on first call
   * under the shared lock.
   */
  @Override
  public TripStatisticRepository getDebugDao() {
    if (debugDao != null) {
      return debugDao;
    } else {
      synchronized(this) {
        if(debugDao == null) {
          debugDao = new TripStatisticDao(this);
        }
        return debugDao;
      }
    }
  }

  /**
   * Returns the WarningDao, typed as WarningRepository, building it on first call;
   * WarningDao.getDependencies is the list registered for that key.
   */
  @Override
  public WarningRepository getSettingsDao() {
    if (settingsDao != null) {
      return settingsDao;
    } else {
      synchronized(this) {
        if(settingsDao == null) {
          settingsDao = new WarningDao(this);
        }
        return settingsDao;
      }
    }
  }

  /**
   * Same pattern. It builds one ProValueDaoImpl under the ProValueDao key.
   */
  @Override
  public ProValueDao getTokenDao() {
    // Unlocked read; once set, the ProValueDaoImpl is returned here without locking.
    if (tokenDao != null) {
      return tokenDao;
    } else {
      synchronized(this) {
        if(tokenDao == null) {
          // Constructed at most once per database object, inside the shared lock.
          tokenDao = new ProValueDaoImpl(this);
        }
        return tokenDao;
      }
    }
  }

  /**
   * Same pattern. It builds one AnonymousDataDao under the AbstractAnonymousDataDao key.
   */
  @Override
  public AbstractAnonymousDataDao getFeatureDao() {
    // Unlocked read; once set, the AnonymousDataDao is returned here without locking.
    if (featureDao != null) {
      return featureDao;
    } else {
      synchronized(this) {
        if(featureDao == null) {
          // Constructed at most once per database object, inside the shared lock.
          featureDao = new AnonymousDataDao(this);
        }
        return featureDao;
      }
    }
  }

  /**
   * Returns the TripDaoImpl, typed as TripDao, building it on first call;
   * TripDaoImpl.getRequiredConverters fills that key's list.
   */
  @Override
  public TripDao getAssetDao() {
    if (assetDao != null) {
      return assetDao;
    } else {
      synchronized(this) {
        if(assetDao == null) {
          assetDao = new TripDaoImpl(this);
        }
        return assetDao;
      }
    }
  }

  /**
   * Same pattern. It builds one CarportDao under the CarportDaoBase key.
   */
  @Override
  public CarportDaoBase getDeviceDao() {
    // Unlocked read; once set, the CarportDao is returned here without locking.
    if (deviceDao != null) {
      return deviceDao;
    } else {
      synchronized(this) {
        if(deviceDao == null) {
          // Constructed at most once per database object, inside the shared lock, with this
          // database as its argument.
          deviceDao = new CarportDao(this);
        }
        return deviceDao;
      }
    }
  }
}
