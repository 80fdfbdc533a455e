/*
 * Keeps one process-wide Room database for this module in a static field, which buildDatabase
 * fills and getINSTANCE reads, and exposes five data access objects that Room implements.
 * Per-vehicle deletion in setVin and the full wipe in clearAllTables both go through those
 * objects. buildDatabase must run before any getINSTANCE or companion.getInstance call, because
 * until then the field is null and the uninitialized check is reached.
 */
package de.daldazo.pdu.persistence;

import androidx.room.RoomDatabase;

import android.content.Context;
import android.os.Environment;

import app.core.CarDataProvider;
import app.core.Checks;
import app.core.ConfigurationStore;
import app.core.DaoBase;
import app.core.EcuConfigurationStore;
import app.core.EmptyHolder;
import app.core.ItemRepository;
import app.core.Room;

public abstract class PduDatabase extends RoomDatabase {

    /**
     * Stays null until setInstance runs, and setInstance is only called from buildDatabase.
     */
    private static PduDatabase INSTANCE;
    private static final String DATABASE_NAME = "pdu.db";

    /**
     * Read once, when the class loads, whether or not external storage is ever used.
     */
    private final static String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().toString();

    public abstract ConfigurationStore getConfigurationDao();

    public abstract EcuConfigurationStore getEcuConfigurationDao();

    public abstract CarDataProvider getCarDataDao();

    public abstract DaoBase getFingerprintEcuDao();

    public abstract ItemRepository getWarningLightDao();

    public static final Companion companion = new Companion(null);

    /**
     * Replaces any earlier instance without a check, so later callers get the new one.
     */
    public static final void setInstance(PduDatabase instance) {
        INSTANCE = instance;
    }

    public static final String getDatabaseName() {
        return DATABASE_NAME;
    }

    // Deletes all stored data of the given vehicle.
    public final void setVin(String vin) {
        // A null vin is rejected before any table is touched.
        Checks.checkNotNull(vin, "vin");
        // Works on the registered singleton, not on this object, so calling it on another
        // PduDatabase still changes the shared one.
        companion.getInstance().getCarDataDao().send(vin);
        companion.getInstance().getConfigurationDao().deleteByVin(vin);
        companion.getInstance().getWarningLightDao().remove(vin);
        companion.getInstance().getFingerprintEcuDao().deleteByVin(vin);
    }

    public static final String getEXTERNAL_STORAGE_DIR() {
        return EXTERNAL_STORAGE_DIR;
    }

    public static final PduDatabase getINSTANCE() {
        // The local copy makes the null check and the return see the same value.
        PduDatabase instance = INSTANCE;
        if (instance == null) {
            Checks.throwUninitialized("INSTANCE");
        }

        return instance;
    }

    public final void clearAllTables() {
        // Unlike setVin, this works on this object, and it wipes all five stores, ending with the
        // configuration table.
        this.getCarDataDao().disconnect();
        this.getFingerprintEcuDao().deleteAll();
        this.getWarningLightDao().clear();
        this.getEcuConfigurationDao().clear();
        this.getConfigurationDao().deleteAll();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(EmptyHolder marker) {
            this();
        }

        // The database is always kept in app storage.
        private boolean useExternalStorage(Context context) {
            return false;
        }

        public final PduDatabase getInstance() {
            return PduDatabase.getINSTANCE();
        }

        public final PduDatabase buildDatabase(Context context) {
            Checks.checkNotNull(context, "context");
            // Since useExternalStorage returns false, the bare file name is used, which Room
            // places in the app's database folder.
            String path = this.useExternalStorage(context) ? PduDatabase.getEXTERNAL_STORAGE_DIR() + "/" + PduDatabase.getDatabaseName() : PduDatabase.getDatabaseName();
            // A schema version with no migration drops and recreates the tables, which loses
            // stored data; main-thread queries let setVin and clearAllTables run directly on the
            // UI thread.
            RoomDatabase db = Room.databaseBuilder(context, PduDatabase.class, path)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
            Checks.checkExpressionValue(db, "Room.databaseBuilder(con\u2026                 .build()");
            // Each call replaces the singleton, and the earlier database is not closed here.
            PduDatabase.setInstance((PduDatabase) db);
            return PduDatabase.getINSTANCE();
        }
    }}
