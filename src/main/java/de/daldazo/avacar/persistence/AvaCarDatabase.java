/*
 * Room database for the app, exposing one abstract DAO getter per table group for Room to
 * implement. A single process-wide instance is built lazily under the class lock. It allows
 * queries on the main thread and registers the migrations from Migrations. Helper objects such as
 * the PR-code DAO and the support helper are also created lazily and cached. getAllDaos gathers
 * most generated DAOs as RecordDao instances so callers can act on them in one pass.
 */
package de.daldazo.avacar.persistence;

import android.content.Context;
import android.os.Environment;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.AbstractAnonymousDataDao;
import app.core.SmoothDriveMeasurementDao;
import app.core.AdditionalUrlDao;
import app.core.AppointmentRepository;
import app.core.AutomaticServiceLeadDao;
import app.core.BackUpDaoBase;
import app.core.RefuellingStopDao;
import app.core.CarDao;
import app.core.CarportDaoBase;
import app.core.CarportDataDao;
import app.core.ChallengeDaoBase;
import app.core.AppChallengeDao;
import app.core.ContractDao;
import app.core.DatabaseRepository;
import app.core.ContractInsuranceDaoBase;
import app.core.BaseSmoothDriveCriteriaDao;
import app.core.InsuranceDao;
import app.core.LogSettingsDao;
import app.core.VwcLogger;
import app.core.Migrations;
import app.core.ParkingRepository;
import app.core.PrCodeDao;
import app.core.PrCodeDaoBase;
import app.core.PreferenceStore;
import app.core.ProValueDao;
import app.core.RecordDao;
import app.core.ConsentRepository;
import app.core.ScoreDao;
import app.core.ServiceAppointmentList;
import app.core.ServicePartnerDao;
import app.core.TireDao;
import app.core.TripDao;
import app.core.TripStatisticRepository;
import app.core.VehicleDao;
import app.core.VehicleDao2;
import app.core.WarningRepository;

import de.daldazo.avacar.AvaCarApp;

import java.util.Arrays;
import java.util.List;

public abstract class AvaCarDatabase extends RoomDatabase {
    private static final String TAG = AvaCarDatabase.class.getSimpleName();

    // The associated DAOs for the database
    public abstract ChallengeDaoBase getDownloadDao();

    public abstract ScoreDao getSessionDao();

    public abstract ServicePartnerDao getCacheDao();

    public abstract CarportDataDao getEventDao();

    public abstract ParkingRepository getChargingDao();

    public abstract WarningRepository getSettingsDao();

    public abstract TripStatisticRepository getDebugDao();

    public abstract ProValueDao getTokenDao();

    public abstract LogSettingsDao getSyncDao();

    public abstract AutomaticServiceLeadDao getLanguageDao();

    public abstract VehicleDao getRegionDao();

    public abstract TireDao getCarDao();

    public abstract AbstractAnonymousDataDao getFeatureDao();

    public abstract AppointmentRepository getProfileDao();

    public abstract CarportDaoBase getDeviceDao();

    public abstract ContractDao getDealerDao();

    public abstract VehicleDao2 getNotificationDao();

    public abstract ConsentRepository getAccountDao();

    public abstract ServiceAppointmentList getServiceDao();

    public abstract ContractInsuranceDaoBase getMessageDao();

    public abstract CarDao getUserDao();

    public abstract RefuellingStopDao getPreferenceDao();

    public abstract InsuranceDao getVehicleDao();

    public abstract BackUpDaoBase getRemoteCommandDao();

    public abstract TripDao getAssetDao();

    public abstract SmoothDriveMeasurementDao getLocationDao();

    public abstract AdditionalUrlDao getCapabilityDao();

    public abstract BaseSmoothDriveCriteriaDao getTripDao();

    /**
     * Shared by getInstance and getInstanceWithContext, so whichever runs first decides which
     * Context builds the database.
     */
    private static AvaCarDatabase INSTANCE;
    /**
     * Static, so one DatabaseRepository is shared by every database object once created.
     */
    private static AppChallengeDao singletonHelper;
    private static final String DATABASE_FILENAME = "avacar.db";

    /**
     * Read once at class initialisation; getStorageDirectory and getDatabaseFilePath derive from
     * it.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().toString();

    // Singleton pattern
    public static AvaCarDatabase getInstance() {
        // Same class monitor as buildDatabase; Java monitors are reentrant, so the nested lock
        // there does not deadlock.
        synchronized (AvaCarDatabase.class) {
            if (INSTANCE == null) {
                INSTANCE = buildDatabase(AvaCarApp.getInstance(), DATABASE_FILENAME);
            }
            return INSTANCE;
        }
    }

    public static AvaCarDatabase requireInstance() {
        return getInstance();
    }

    public static String getStorageDirectory() {
        return AvaCarDatabase.externalStoragePath + "/";
    }

    /**
     * The context is used only when no instance exists yet; later calls return the existing
     * database and ignore it.
     */
    public static AvaCarDatabase getInstanceWithContext(Context context) {
        synchronized (AvaCarDatabase.class) {
            if (INSTANCE == null) {
                INSTANCE = buildDatabase(context, DATABASE_FILENAME);
            }
            return INSTANCE;
        }
    }

    /**
     * The external storage root plus "/avacar.db"; buildDatabase uses it instead of the plain file
     * name only when useExternalDatabase is true.
     */
    public static String getDatabaseFilePath() {
        return getStorageDirectory() + DATABASE_FILENAME;
    }

    /**
     * Unlike getPrCodeDao this is not synchronized, and its cache is static rather than per
     * database.
     */
    public AppChallengeDao getSupportHelper() {
        if (singletonHelper == null) {
            singletonHelper = new DatabaseRepository();
        }

        return singletonHelper;
    }

    /**
     * The pr_code table's DAO (the carport's PR codes); the generated code has no getter for it,
     * so it is built here once per database.
     */
    public synchronized PrCodeDaoBase getPrCodeDao() {
        // Checked under this database's monitor, so concurrent callers share one PrCodeDao per
        // instance.
        if (prCodeDao == null) {
            prCodeDao = new PrCodeDao(this);
        }
        return prCodeDao;
    }

    private PrCodeDaoBase prCodeDao;

    private static boolean useExternalDatabase() {
        int shouldUseExternalDatabase = PreferenceStore.INSTANCE.getInt("USE_EXTERNAL_DATABASE", -1);
        return false;
    }

    /**
     * A bare name such as "avacar.db" is placed by Room in the app's database directory. Room
     * throws when a query runs on the main thread unless allowMainThreadQueries is set. It also
     * fails to open a database of an older schema version that the registered migrations do not
     * cover.
     */
    private static AvaCarDatabase buildDatabase(Context context, String databasePath) {
        synchronized (AvaCarDatabase.class) {
            if (useExternalDatabase()) {
                databasePath = getDatabaseFilePath();
            }

            VwcLogger.debug(TAG, "Intialized Database with path: " + databasePath);
            return Room.databaseBuilder(context, AvaCarDatabase.class, databasePath)
                    .allowMainThreadQueries()
                    .addMigrations(Migrations.getMigrations())
                    .build();
        }
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. A new list
     * is built on each call, in the order written here.
     */
    public List<RecordDao<?>> getAllDaos() {
        return Arrays.asList(
                this.getCapabilityDao(),
                this.getTripDao(),
                this.getLanguageDao(),
                this.getSyncDao(),
                this.getDeviceDao(),
                this.getDownloadDao(),
                this.getAccountDao(),
                this.getEventDao(),
                this.getSessionDao(),
                this.getCacheDao(),
                this.getRemoteCommandDao(),
                this.getLocationDao(),
                this.getSettingsDao(),
                this.getCarDao(),
                this.getNotificationDao(),
                this.getFeatureDao(),
                this.getChargingDao(),
                this.getTokenDao(),
                this.getPreferenceDao(),
                this.getDebugDao(),
                this.getProfileDao(),
                this.getDealerDao(),
                this.getRegionDao(),
                this.getServiceDao(),
                this.getMessageDao(),
                this.getUserDao(),
                this.getVehicleDao()
        );
    }
}
