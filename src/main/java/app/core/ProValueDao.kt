/*
 * Room data access object for the pro_values table, built on BaseDao with versioning turned on and
 * the path prefix pro_values. Reads filter rows by trip_id together with value_type and the
 * is_active and is_locked flags, and return either whole rows or just their value types. BaseDao's
 * update and delete are routed to Room-generated @Update and @Delete methods, and inserts can go
 * through one synchronized entry point.
 */
package app.core

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.trips.provalues.TripProValue

@Dao
abstract class ProValueDao : BaseDao<ProValue>() {

    companion object {
        @JvmStatic
        fun getInstance(): ProValueDao = AvaCarDatabase.getInstance().tokenDao
    }

    // inserts are serialised on this DAO instance
    @Synchronized
    open fun insertSynchronized(proValue: ProValue): Long {
        return this.insert(proValue)
    }

    override fun usesVersioning() = true

    override fun getPathPrefix() = "pro_values"

    @Query("SELECT * FROM pro_values WHERE trip_id = :tripId AND is_active = :active AND is_locked = :locked")
    abstract fun findProValues(tripId: Long, active: Boolean, locked: Boolean): List<ProValue>

    /**
     * On a key conflict Room skips the row and returns -1 instead of a new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertValueIgnore(proValue: ProValue): Long

    /**
     * Returns null when no row matches; if several rows share the trip and type, Room returns only
     * the first one.
     */
    @Query("SELECT * FROM pro_values WHERE trip_id = :tripId AND value_type = :valueType")
    abstract fun findValue(tripId: Long, valueType: TripProValue): ProValue?

    @Query("SELECT * FROM pro_values")
    abstract fun getAll(): List<ProValue>

    @Query("SELECT * FROM pro_values WHERE trip_id = :tripId AND is_active = 1 ORDER BY timestamp ASC")
    abstract fun getProValuesForTrip(tripId: Long): List<ProValue>

    @Query("SELECT value_type FROM pro_values WHERE trip_id = :tripId AND is_active = 1")
    abstract fun getValueTypesForTrip(tripId: Long): List<TripProValue>

    @Query("SELECT value_type FROM pro_values WHERE trip_id = :tripId AND is_active = 0")
    abstract fun getLockedValueTypes(tripId: Long): List<TripProValue>

    @Query("SELECT value_type FROM pro_values WHERE trip_id = :tripId")
    abstract fun getValueTypes(tripId: Long): List<TripProValue>

    @Query("SELECT * FROM pro_values WHERE trip_id = :tripId AND value_type = :valueType AND is_active = :active")
    abstract fun getProValuesByTypeAndFlag(tripId: Long, valueType: TripProValue, active: Boolean): List<ProValue>

    @Query("SELECT * FROM pro_values WHERE trip_id = :tripId AND value_type = :valueType AND is_active = :active")
    abstract fun findOrInsert(tripId: Long, valueType: TripProValue, active: Boolean): ProValue?

    @Query("SELECT * FROM pro_values WHERE id = :id")
    abstract fun getProValue(id: Long): ProValue?

    @Query("SELECT * FROM pro_values WHERE trip_id = :tripId")
    abstract fun loadProValues(tripId: Long): MutableList<ProValue>

    /**
     * DISTINCT collapses repeated value types, so each active type appears once even when a trip
     * holds several rows of it.
     */
    @Query("SELECT DISTINCT value_type FROM pro_values WHERE trip_id = :tripId AND is_active = 1")
    abstract fun getSortedValueTypesForTrip(tripId: Long): List<TripProValue>

    @Update
    abstract fun updateRecords(records: List<out ProValue>): Int

    @Update
    abstract fun updateValue(record: ProValue): Int

    @Delete
    abstract fun deleteValue(position: ProValue): Int

    override fun update(item: ProValue): Int = updateValue(item)

    override fun delete(item: ProValue): Int = deleteValue(item)

    /**
     * Removes every row of the trip, whatever its active or locked flags.
     */
    @Query("DELETE FROM pro_values WHERE trip_id = :tripId")
    abstract fun deleteByTrip(tripId: Long)

    @Query("DELETE FROM pro_values")
    abstract fun deleteAll()
}
