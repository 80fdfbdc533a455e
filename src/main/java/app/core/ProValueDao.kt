package app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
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
        // Only callers going through this same DAO instance are serialised.
        return this.insert(proValue)
    }

    override fun usesVersioning() = true

    override fun getPathPrefix() = "pro_values"

    /**
     * Room binds Booleans as 0 or 1, matching the literal flags used in the other queries.
     */
    @Query("Select * from pro_values where vehicle = :vehicleId and is_manual_trip = :isManualTrip and is_proValue = :isProValue order by value_order")
    abstract fun findProValues(vehicleId: Long, isManualTrip: Boolean, isProValue: Boolean): List<ProValue>

    /**
     * On a conflict the row is skipped rather than replaced, and the returned row id is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertValueIgnore(proValue: ProValue): Long

    /**
     * When several rows match, only the first one is returned. When none match, the result is
     * null.
     */
    @Query("SELECT * FROM pro_values where vehicle = :vehicleId AND type = :type group by type")
    abstract fun findValue(vehicleId: Long, type: TripProValue): ProValue?

    @Query("Select * from pro_values where server_id = -1")
    abstract fun getAll(): List<ProValue>

    @Query("SELECT DISTINCT * FROM pro_values WHERE vehicle = :vehicleId AND unlocked = 1 AND new_counter > 0 group by type")
    abstract fun getProValuesForTrip(vehicleId: Long): List<ProValue>

    @Query("SELECT DISTINCT type FROM pro_values WHERE vehicle = :vehicleId AND unlocked = 1 AND new_counter > 0")
    abstract fun getValueTypesForTrip(vehicleId: Long): List<TripProValue>

    @Query("Select DISTINCT type from pro_values where vehicle = :vehicleId and unlocked = 0")
    abstract fun getLockedValueTypes(vehicleId: Long): List<TripProValue>

    @Query("Select DISTINCT type from pro_values where vehicle = :vehicleId and unlocked = 1")
    abstract fun getValueTypes(vehicleId: Long): List<TripProValue>

    @Query("SELECT * FROM pro_values where vehicle = :vehicleId AND type = :proValueType AND is_manual_trip = :isManual")
    abstract fun getProValuesByTypeAndFlag(vehicleId: Long, proValueType: TripProValue, isManual: Boolean): List<ProValue>

    @Query("Select * from pro_values where vehicle = :vehicleId and type = :selectedType and is_manual_trip = :isManualTrip ")
    abstract fun findOrInsert(vehicleId: Long, selectedType: TripProValue, isManualTrip: Boolean): ProValue?

    @Query("Select * from pro_values where _id = :id")
    abstract fun getProValue(id: Long): ProValue?

    @Query("Select * from pro_values where vehicle = :vehicleId group by type")
    abstract fun loadProValues(vehicleId: Long): MutableList<ProValue>

    @Query("Select DISTINCT type from pro_values where vehicle = :vehicleId and value_order >= 0 order by value_order")
    abstract fun getSortedValueTypesForTrip(vehicleId: Long): List<TripProValue>

    abstract fun updateRecords(records: List<out ProValue>): Int

    abstract fun updateValue(record: ProValue): Int

    abstract fun deleteValue(position: ProValue): Int

    override fun update(item: ProValue): Int = updateValue(item)

    override fun delete(item: ProValue): Int = deleteValue(item)

    /**
     * Removes the rows of the vehicle whatever their active or locked state.
     */
    @Query("DELETE FROM pro_values where vehicle = :tripId")
    abstract fun deleteByTrip(tripId: Long)

    @Query("UPDATE pro_values SET server_id = -1")
    abstract fun deleteAll()
}
