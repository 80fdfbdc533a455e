/*
 * Defines the Room database behind PduDatabase: it creates, drops and validates six tables, wires
 * Room's open and migration callbacks, and hands out one lazily created DAO instance per DAO type.
 * createOpenHelper builds the SQLite helper whose delegate runs createAllTables when the file is
 * first created and onValidateSchema to compare the live schema with the expected one. The DAO
 * getters share this object as their lock and keep instances in volatile fields, so all callers of
 * a getter get the same DAO. clearAllTables empties the tables in one transaction, then
 * checkpoints and compacts the file.
 */
package de.daldazo.pdu.persistence;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.ConfigurationDaoBase;
import app.core.CarDataDao;
import app.core.ItemRepository;
import app.core.PduDao;
import app.core.ConfigurationStore;
import app.core.DmpConfigurationDao;
import app.core.ConfigurationDaoImpl;
import app.core.EcuConfigurationDao;
import app.core.AbstractCarDataDao;
import app.core.TripSource;
import app.core.WarningLightDaoImpl;
import app.core.FingerprintEcuDao;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class PduDatabase_Impl extends PduDatabase {
  /**
   * Holds the EcuConfigurationDao built by getPduDao; volatile so the unlocked null check in the
   * getter sees a fully published instance created on another thread.
   */
  private volatile PduDao fingerprintEcuDao;

  /**
   * Cache for getSettingsDao, holding a DmpConfigurationDao.
   */
  private volatile ConfigurationDaoBase configurationDao;

  /**
   * Cache for getVehicleDao, holding a ConfigurationDaoImpl.
   */
  private volatile ConfigurationStore electricConfigurationDao;

  /**
   * Cache for getWarningDao, holding a CarDataDao.
   */
  private volatile AbstractCarDataDao ecuConfigurationDao;

  /**
   * Cache for getFingerprintDao, holding a FingerprintEcuDao.
   */
  private volatile ItemRepository carDataDao;

  /**
   * Cache for getMeasurementDao, holding a WarningLightDaoImpl.
   */
  private volatile TripSource tripSource;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 28 goes to the delegate; RoomOpenHelper compares it with the version stored
    // in the file to decide between creating, migrating or just opening. The two strings after the
    // delegate are the identity hash and the legacy hash Room checks against room_master_table on
    // open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(28) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps this from failing on tables that already exist; column names, types,
        // NOT NULL flags and key order here must agree with onValidateSchema, or validation fails
        // right after creation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ecuConfigurations` (`ecuId` INTEGER NOT NULL, `nodeId` INTEGER NOT NULL, `pduBatchRequest` TEXT NOT NULL, PRIMARY KEY(`ecuId`, `nodeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fingerprintEcus` (`vin` TEXT NOT NULL, `nodeId` INTEGER NOT NULL, `ecuId` INTEGER NOT NULL, `asamFileName` TEXT NOT NULL, `asamFileVersion` TEXT NOT NULL, `timeNeededToRetrieve` INTEGER NOT NULL, `jobId` TEXT NOT NULL, PRIMARY KEY(`vin`, `asamFileName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `configurations` (`tingelTourConfiguration` TEXT, `dataCollectorConfiguration` TEXT, `healthCheckConfiguration` TEXT, `createdAt` INTEGER NOT NULL, `vin` TEXT NOT NULL, PRIMARY KEY(`vin`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dmp_configurations` (`tingelTourConfiguration` TEXT, `dataCollectorConfiguration` TEXT, `healthCheckConfiguration` TEXT, `createdAt` INTEGER NOT NULL, `vin` TEXT NOT NULL, PRIMARY KEY(`vin`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `carData` (`vin` TEXT NOT NULL, `carDataItemList` TEXT NOT NULL, `sentToBackend` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`, `vin`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `warning_lights` (`name` TEXT NOT NULL, `status` TEXT NOT NULL, `timeStamp` TEXT NOT NULL, `vin` TEXT NOT NULL, PRIMARY KEY(`vin`, `name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under the fixed row id 42; the same literal is passed to
        // RoomOpenHelper below, and a stored hash that differs from the expected one makes Room
        // reject the file. INSERT OR REPLACE keeps a single row if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7adb13e45faec47050a13de302b3ac13')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the same six tables createAllTables makes, but not room_master_table; callbacks
        // hear about the destructive migration only after all drops.
        _db.execSQL("DROP TABLE IF EXISTS `ecuConfigurations`");
        _db.execSQL("DROP TABLE IF EXISTS `fingerprintEcus`");
        _db.execSQL("DROP TABLE IF EXISTS `configurations`");
        _db.execSQL("DROP TABLE IF EXISTS `dmp_configurations`");
        _db.execSQL("DROP TABLE IF EXISTS `carData`");
        _db.execSQL("DROP TABLE IF EXISTS `warning_lights`");
        // Guards the case where no callback list was set on the database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // Sets the database handle first, then starts invalidation tracking on it, and only then
        // runs the registered callbacks, so they see a tracked, ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before migrations run; createAllTables declares no FTS
        // tables, as the empty shadow-table map in createInvalidationTracker also reflects.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked the same way: build the expected TableInfo, read the live one with
        // TableInfo.read, and return a failed result at the first mismatch, whose message names
        // the table, its entity class and both descriptions. In TableInfo.Column the fourth
        // argument is the 1-based position in the primary key, 0 for other columns:
        // ecuConfigurations is keyed by (ecuId, nodeId), so ecuId is 1, nodeId 2 and
        // pduBatchRequest 0.
        final HashMap<String, TableInfo.Column> _columnsEcuConfigurations = new HashMap<String, TableInfo.Column>(3);
        _columnsEcuConfigurations.put("ecuId", new TableInfo.Column("ecuId", "INTEGER", true, 1, null, 1));
        _columnsEcuConfigurations.put("nodeId", new TableInfo.Column("nodeId", "INTEGER", true, 2, null, 1));
        _columnsEcuConfigurations.put("pduBatchRequest", new TableInfo.Column("pduBatchRequest", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEcuConfigurations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEcuConfigurations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEcuConfigurations = new TableInfo("ecuConfigurations", _columnsEcuConfigurations, _foreignKeysEcuConfigurations, _indicesEcuConfigurations);
        final TableInfo _existingEcuConfigurations = TableInfo.read(_db, "ecuConfigurations");
        if (!_infoEcuConfigurations.equals(_existingEcuConfigurations)) {
          return new RoomOpenHelper.ValidationResult(false, "ecuConfigurations(de.daldazo.pdu.model.EcuConfiguration).\n"
                  + " Expected:\n" + _infoEcuConfigurations + "\n"
                  + " Found:\n" + _existingEcuConfigurations);
        }
        final HashMap<String, TableInfo.Column> _columnsFingerprintEcus = new HashMap<String, TableInfo.Column>(7);
        // vin is key position 1 and asamFileName 2, matching PRIMARY KEY(vin, asamFileName); the
        // other five columns are 0.
        _columnsFingerprintEcus.put("vin", new TableInfo.Column("vin", "TEXT", true, 1, null, 1));
        _columnsFingerprintEcus.put("nodeId", new TableInfo.Column("nodeId", "INTEGER", true, 0, null, 1));
        _columnsFingerprintEcus.put("ecuId", new TableInfo.Column("ecuId", "INTEGER", true, 0, null, 1));
        _columnsFingerprintEcus.put("asamFileName", new TableInfo.Column("asamFileName", "TEXT", true, 2, null, 1));
        _columnsFingerprintEcus.put("asamFileVersion", new TableInfo.Column("asamFileVersion", "TEXT", true, 0, null, 1));
        _columnsFingerprintEcus.put("timeNeededToRetrieve", new TableInfo.Column("timeNeededToRetrieve", "INTEGER", true, 0, null, 1));
        _columnsFingerprintEcus.put("jobId", new TableInfo.Column("jobId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFingerprintEcus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFingerprintEcus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFingerprintEcus = new TableInfo("fingerprintEcus", _columnsFingerprintEcus, _foreignKeysFingerprintEcus, _indicesFingerprintEcus);
        final TableInfo _existingFingerprintEcus = TableInfo.read(_db, "fingerprintEcus");
        if (!_infoFingerprintEcus.equals(_existingFingerprintEcus)) {
          return new RoomOpenHelper.ValidationResult(false, "fingerprintEcus(de.daldazo.pdu.model.FingerprintEcu).\n"
                  + " Expected:\n" + _infoFingerprintEcus + "\n"
                  + " Found:\n" + _existingFingerprintEcus);
        }
        final HashMap<String, TableInfo.Column> _columnsConfigurations = new HashMap<String, TableInfo.Column>(5);
        // The three configuration columns are nullable (third argument false), matching their lack
        // of NOT NULL in createAllTables; only vin is in the key.
        _columnsConfigurations.put("tingelTourConfiguration", new TableInfo.Column("tingelTourConfiguration", "TEXT", false, 0, null, 1));
        _columnsConfigurations.put("dataCollectorConfiguration", new TableInfo.Column("dataCollectorConfiguration", "TEXT", false, 0, null, 1));
        _columnsConfigurations.put("healthCheckConfiguration", new TableInfo.Column("healthCheckConfiguration", "TEXT", false, 0, null, 1));
        _columnsConfigurations.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsConfigurations.put("vin", new TableInfo.Column("vin", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigurations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigurations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigurations = new TableInfo("configurations", _columnsConfigurations, _foreignKeysConfigurations, _indicesConfigurations);
        final TableInfo _existingConfigurations = TableInfo.read(_db, "configurations");
        if (!_infoConfigurations.equals(_existingConfigurations)) {
          return new RoomOpenHelper.ValidationResult(false, "configurations(de.daldazo.pdu.configuration.Configuration).\n"
                  + " Expected:\n" + _infoConfigurations + "\n"
                  + " Found:\n" + _existingConfigurations);
        }
        // dmp_configurations repeats the configurations layout column for column, so both must
        // change together in createAllTables and here.
        final HashMap<String, TableInfo.Column> _columnsDmpConfigurations = new HashMap<String, TableInfo.Column>(5);
        _columnsDmpConfigurations.put("tingelTourConfiguration", new TableInfo.Column("tingelTourConfiguration", "TEXT", false, 0, null, 1));
        _columnsDmpConfigurations.put("dataCollectorConfiguration", new TableInfo.Column("dataCollectorConfiguration", "TEXT", false, 0, null, 1));
        _columnsDmpConfigurations.put("healthCheckConfiguration", new TableInfo.Column("healthCheckConfiguration", "TEXT", false, 0, null, 1));
        _columnsDmpConfigurations.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsDmpConfigurations.put("vin", new TableInfo.Column("vin", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDmpConfigurations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDmpConfigurations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDmpConfigurations = new TableInfo("dmp_configurations", _columnsDmpConfigurations, _foreignKeysDmpConfigurations, _indicesDmpConfigurations);
        final TableInfo _existingDmpConfigurations = TableInfo.read(_db, "dmp_configurations");
        if (!_infoDmpConfigurations.equals(_existingDmpConfigurations)) {
          return new RoomOpenHelper.ValidationResult(false, "dmp_configurations(de.daldazo.pdu.configuration.ElectricConfiguration).\n"
                  + " Expected:\n" + _infoDmpConfigurations + "\n"
                  + " Found:\n" + _existingDmpConfigurations);
        }
        final HashMap<String, TableInfo.Column> _columnsCarData = new HashMap<String, TableInfo.Column>(4);
        // carData's key is (id, vin), so id is position 1 and vin 2 although vin is put first; map
        // order does not matter, only each column's recorded position.
        _columnsCarData.put("vin", new TableInfo.Column("vin", "TEXT", true, 2, null, 1));
        _columnsCarData.put("carDataItemList", new TableInfo.Column("carDataItemList", "TEXT", true, 0, null, 1));
        _columnsCarData.put("sentToBackend", new TableInfo.Column("sentToBackend", "INTEGER", true, 0, null, 1));
        _columnsCarData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCarData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCarData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCarData = new TableInfo("carData", _columnsCarData, _foreignKeysCarData, _indicesCarData);
        final TableInfo _existingCarData = TableInfo.read(_db, "carData");
        if (!_infoCarData.equals(_existingCarData)) {
          return new RoomOpenHelper.ValidationResult(false, "carData(de.daldazo.pdu.model.CarData).\n"
                  + " Expected:\n" + _infoCarData + "\n"
                  + " Found:\n" + _existingCarData);
        }
        final HashMap<String, TableInfo.Column> _columnsWarningLights = new HashMap<String, TableInfo.Column>(4);
        // warning_lights is keyed by (vin, name): vin is 1 and name 2.
        _columnsWarningLights.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, 1));
        _columnsWarningLights.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsWarningLights.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", true, 0, null, 1));
        _columnsWarningLights.put("vin", new TableInfo.Column("vin", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWarningLights = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWarningLights = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWarningLights = new TableInfo("warning_lights", _columnsWarningLights, _foreignKeysWarningLights, _indicesWarningLights);
        final TableInfo _existingWarningLights = TableInfo.read(_db, "warning_lights");
        if (!_infoWarningLights.equals(_existingWarningLights)) {
          return new RoomOpenHelper.ValidationResult(false, "warning_lights(de.daldazo.pdu.model.WarningLight).\n"
                  + " Expected:\n" + _infoWarningLights + "\n"
                  + " Found:\n" + _existingWarningLights);
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7adb13e45faec47050a13de302b3ac13", "c4f4ddfdcd028e73aa73e0d7bcae3e36");
    // Builds the helper configuration from the Room builder's context and database name plus the
    // callback above, then lets the configured factory create the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes run in one transaction, so they are committed together or, if any throws,
      // rolled back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ecuConfigurations`");
      _db.execSQL("DELETE FROM `fingerprintEcus`");
      _db.execSQL("DELETE FROM `configurations`");
      _db.execSQL("DELETE FROM `dmp_configurations`");
      _db.execSQL("DELETE FROM `carData`");
      _db.execSQL("DELETE FROM `warning_lights`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. The checkpoint and
      // VACUUM sit in finally, so they run even after a failed delete; VACUUM is skipped while an
      // outer transaction is still open, since SQLite cannot vacuum inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty; only the six listed tables are
    // observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ecuConfigurations","fingerprintEcus","configurations","dmp_configurations","carData","warning_lights");
  }

  @Override
  public PduDao getPduDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock keeps two racing threads from building two instances. Every DAO getter below uses
    // the same pattern, locking on this.
    if (fingerprintEcuDao != null) {
      return fingerprintEcuDao;
    } else {
      synchronized(this) {
        if(fingerprintEcuDao == null) {
          fingerprintEcuDao = new EcuConfigurationDao(this);
        }
        return fingerprintEcuDao;
      }
    }
  }

  @Override
  public ConfigurationDaoBase getSettingsDao() {
    if (configurationDao != null) {
      return configurationDao;
    } else {
      synchronized(this) {
        if(configurationDao == null) {
          configurationDao = new DmpConfigurationDao(this);
        }
        return configurationDao;
      }
    }
  }

  @Override
  public ConfigurationStore getVehicleDao() {
    if (electricConfigurationDao != null) {
      return electricConfigurationDao;
    } else {
      synchronized(this) {
        if(electricConfigurationDao == null) {
          electricConfigurationDao = new ConfigurationDaoImpl(this);
        }
        return electricConfigurationDao;
      }
    }
  }

  @Override
  public AbstractCarDataDao getWarningDao() {
    if (ecuConfigurationDao != null) {
      return ecuConfigurationDao;
    } else {
      synchronized(this) {
        if(ecuConfigurationDao == null) {
          ecuConfigurationDao = new CarDataDao(this);
        }
        return ecuConfigurationDao;
      }
    }
  }

  @Override
  public ItemRepository getFingerprintDao() {
    if (carDataDao != null) {
      return carDataDao;
    } else {
      synchronized(this) {
        if(carDataDao == null) {
          carDataDao = new FingerprintEcuDao(this);
        }
        return carDataDao;
      }
    }
  }

  @Override
  public TripSource getMeasurementDao() {
    if (tripSource != null) {
      return tripSource;
    } else {
      synchronized(this) {
        if(tripSource == null) {
          tripSource = new WarningLightDaoImpl(this);
        }
        return tripSource;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO type to the converter classes its implementation needs, so Room can check when
    // the database is built that matching converter instances were supplied; keys are the types
    // the getters return, for example PduDao to the list from EcuConfigurationDao.
    _typeConvertersMap.put(ConfigurationDaoBase.class, DmpConfigurationDao.getRequiredConverters());
    _typeConvertersMap.put(ConfigurationStore.class, ConfigurationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AbstractCarDataDao.class, CarDataDao.getRequiredConverters());
    _typeConvertersMap.put(ItemRepository.class, FingerprintEcuDao.getRequiredConverters());
    _typeConvertersMap.put(PduDao.class, EcuConfigurationDao.getRequiredConverters());
    _typeConvertersMap.put(TripSource.class, WarningLightDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
