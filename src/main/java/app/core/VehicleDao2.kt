/*
 * Abstract data access for Vehicle records, built on BaseDao. Subclasses supply the queries; this
 * class adds alias names, date-window helpers and write paths. The write paths run the base
 * insert, update or delete and, unless it returns -1, update ActiveVehicleManager. saveVehicle
 * picks update or insert by first looking the id up, and getInstance obtains the object from
 * AvaCarDatabase.
 */
package app.core

import androidx.lifecycle.LiveData
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase

abstract class VehicleDao2: app.core.BaseDao<Vehicle>() {

    abstract fun observeAll(): LiveData<Vehicle>
    abstract fun observeSince(since: Long): LiveData<List<Vehicle>>
    abstract fun count(): Int

    /**
     * Any count of zero or below counts as empty.
     */
    fun isEmpty(): Boolean = count() <= 0

    abstract fun findAll(): List<Vehicle>
    abstract fun findAllActive(): List<Vehicle>
    abstract fun findByType(type: Vehicle.CarPlatform): List<Vehicle>
    abstract fun findById(id: Long): Vehicle?
    abstract fun findSelected(): Vehicle?
    abstract fun findSimilar(spec: Vehicle): List<Vehicle>
    abstract fun findBetween(from: Long, entryId: Long, until: Long): List<Vehicle>
    abstract fun findLatest(): Vehicle?
    abstract fun findFirstByFilter(filter: ContractWarranty): Vehicle?
    abstract fun findByQuery(query: ContractMaintenance): Vehicle?
    abstract fun findBySpec(spec: CarCardData): Vehicle?
    abstract fun observeById(id: Long): LiveData<Vehicle>
    abstract fun findByVin(vin: String): Vehicle?

    // Other names the callers use for the same lookups.
    fun getVehicleById(id: Long): Vehicle? = findById(id)
    fun getAllVehicles(): List<Vehicle> = findAll()
    fun getAll(): List<Vehicle> = findAll()
    fun getVehicles(): List<Vehicle> = findAll()
    fun findVehicleById(id: Long): Vehicle? = findById(id)
    fun getVehicleCount(): Int = count()
    fun getLastActiveVehicle(): Vehicle? = findSelected()
    fun save(vehicle: Vehicle): Long = saveVehicle(vehicle)

    override fun getPathPrefix(): String = "vehicle"

    override fun usesVersioning(): Boolean = true

    abstract fun clear()
    abstract fun deleteAll()
    abstract fun refreshAll()

    /**
     * Despite its name, this returns only vehicles on the PQ platform.
     */
    fun findAllVehicles(): List<Vehicle> = findByType(Vehicle.CarPlatform.PQ)

    // From 14 days ago up to 45 days ahead
    fun findRecent(): List<Vehicle> {
        val now = System.currentTimeMillis()
        // The 1000L makes the product a Long: 14 days is 1,209,600,000 ms. Without the L, the
        // 45-day figure of 3,888,000,000 would overflow Int.
        val since = now - 14 * 24 * 3600 * 1000L
        val until = now + 45 * 24 * 3600 * 1000L
        // Here now is passed as the middle, entryId, argument.
        return findBetween(since, now, until)
    }

    fun findCurrent(): List<Vehicle> {
        // The vehicle ensured as current serves as the match spec.
        val current = ActiveVehicleManager.ensureCurrentVehicle()
        return findSimilar(current)
    }

    fun observeRecent(): LiveData<List<Vehicle>> {
        val since = System.currentTimeMillis() - 14 * 24 * 3600 * 1000L
        return observeSince(since)
    }

    /**
     * An existing id gives an update, whose row count is widened to Long; otherwise the insert
     * returns the new id.
     */
    fun saveVehicle(vehicle: Vehicle): Long = if (findById(vehicle.id) != null) {
        updateVehicle(vehicle).toLong()
    } else {
        insertVehicle(vehicle)
    }

    open fun insertVehicle(instance: Vehicle): Long {
        val id = super.insertReporting(instance)
        if (instance.carPhoto != null) {
            // Image listeners are notified whenever a photo is present, using the id returned by
            // the insert.
            notifyListeners("vehicleimage/$id/0")
        }
        // The manager hears of an insert only when it did not return -1.
        if (id != -1L) {
            ActiveVehicleManager.instance.notifyProfileUpdated(instance)
        }
        return id
    }

    open fun updateVehicle(instance: Vehicle): Int {
        val updateResult = super.updateAndNotify(instance)
        // A -1 result skips the manager, so its view changes only after a successful update.
        if (updateResult != -1) {
            ActiveVehicleManager.instance.updateVehicle(instance)
        }
        return updateResult
    }

    override fun deleteAndNotify(instance: Vehicle): Int {
        val deleteResult = super.deleteAndNotify(instance)
        // As with update, the vehicle is removed from the manager only when the base delete did
        // not return -1.
        if (deleteResult != -1) {
            ActiveVehicleManager.instance.removeVehicle(instance)
        }
        return deleteResult
    }

    companion object {
        fun getInstance(): app.core.VehicleDao2 {
            return AvaCarDatabase.getInstance().getNotificationDao()
        }
    }
}
