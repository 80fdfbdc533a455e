package de.daldazo.pdu.persistence

import android.content.Context
import android.os.Environment
import androidx.room.Room
import androidx.room.RoomDatabase
import app.core.ConfigurationDaoBase
import app.core.ExecutorHolder
import app.core.ItemRepository
import app.core.PduDao
import app.core.TripSource
import app.core.ConfigurationStore
import app.core.AbstractCarDataDao

/**
 * [RoomDatabase] for the PDU library.
 */
abstract class PduDatabase : RoomDatabase() {
    /**
     * Access to the [PduDao].
     */
    abstract val pduDao: PduDao

    /**
     * Access to the [ConfigurationDaoBase].
     */
    abstract val settingsDao: ConfigurationDaoBase

    /**
     * Access to the [FingerprintDao]; fingerprints are stored and deleted per VIN.
     */
    abstract val fingerprintDao: ItemRepository

    /**
     * Access to the [VehicleDao].
     */
    abstract val vehicleDao: ConfigurationStore

    /**
     * Access to the [WarningDao].
     */
    abstract val warningDao: AbstractCarDataDao

    /**
     * Access to the [TripSource].
     */
    abstract val measurementDao: TripSource

    /**
     * Clears all tables.
     */
    fun clearTables() {
        // Each DAO is cleared in its own call, with no shared transaction here, so an exception
        // part way leaves the later tables as they were.
        this.vehicleDao.deleteAll()
        this.warningDao.deleteAll()
        this.fingerprintDao.clear()
        this.pduDao.deleteAll()
        this.measurementDao.clear()
        this.settingsDao.deleteAll()
    }

    /**
     * Updates the vehicle related tables for the given VIN.
     * @param[vin] The VIN of the vehicle.
     */
    fun updateVin(vin: String) {
        // The trip source switches to this VIN, and the configuration, fingerprint and warning
        // rows stored under it are deleted.
        vehicleDao.deleteByVin(vin)
        measurementDao.selectTrip(vin)
        fingerprintDao.remove(vin)
        warningDao.deleteByVin(vin)
        settingsDao.deleteByVin(vin)
    }

    companion object {
        /**
         * Database instance.
         */
        lateinit var INSTANCE: PduDatabase
            /**
             * Only buildDatabase assigns this; reading it before that call throws
             * UninitializedPropertyAccessException.
             */
            private set

        /**
         * The default storage path on the SD card.
         */
        private val storagePath: String = Environment.getExternalStorageDirectory().toString()

        /**
         * Name of the database file.
         */
        private val databaseName: String = "pdu.db"

        /**
         * Checks whether external storage should be used on this device.
         * @param[context] Context of the calling application.
         * @return Always `false`, the database file is kept in the app's own storage.
         */
        private fun usesExternalStorage(context: Context): Boolean {
            return false
        }

        /**
         * Creates the database instance for the library and keeps it in [INSTANCE].
         * @param[context] Context of the calling application.
         * @return The internal database instance.
         */
        fun buildDatabase(context: Context): PduDatabase {
            // Since usesExternalStorage returns false, path is always the bare name "pdu.db",
            // which Room resolves inside the app's own databases directory.
            val path = if (usesExternalStorage(context)) "$storagePath/$databaseName" else databaseName
            // Every call builds a new database and replaces INSTANCE; the returned object is the
            // one now held there.
            INSTANCE = Room.databaseBuilder(context, PduDatabase::class.java, path)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .setQueryExecutor(ExecutorHolder.executor)
                .build()

            return INSTANCE
        }
    }
}
