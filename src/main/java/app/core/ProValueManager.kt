/*
 * Works out which trip values the active vehicle supports and stores a record for each new one.
 * Subscribing to the hub names listed in @Subscribable makes the hub deliver values. The first
 * double value for a name records that name and ends the subscription to it. When the vehicle
 * changes, the collected names are cleared and collection starts again. On a vehicle refresh, the
 * collected names go to createNewProValues, which compares them with the values already stored for
 * the vehicle. It inserts the missing ones and passes the newly inserted automatic records to the
 * registered listeners.
 */
package app.core

import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.trips.provalues.TripProValue

@Subscribable(subcribtions = [
    "OilTemperature",
    "DashBoardOilTemperature",
    "BoostInletPressure",
    "BoostPressure",
    "BoostPressureCommanded",
    "BoostSpeed",
    "Temperature",
    "Relative",
    "Absolute",
    "Temperature1"
])
class ProValueManager private constructor(): ActiveVehicleManager.VehicleListener, DataSubscriber {

    companion object {
        private val logTag = ProValueManager::class.java.name

        /**
         * Created once when the companion is initialised; the init block then registers it as a
         * vehicle listener.
         */
        private val instance: ProValueManager =
            ProValueManager()

        @JvmStatic
        fun getSharedInstance(): ProValueManager {
            return instance
        }
    }

    /**
     * Names seen since the last clear; filled by onDoubleValue and emptied by onVehicleChanged and
     * subscribeToProValues.
     */
    private val proValueNames: ArrayList<String> =
        ArrayList()

    private val listeners: ArrayList<ItemsListener> = arrayListOf()

    init {
        ActiveVehicleManager.instance.addVehicleListener(this)
    }

    override fun onDoubleValue(name: String, value: Double) {
        // Only the arrival of a double value counts, and its number is ignored; unsubscribing from
        // the name right away keeps this handler from running for it again.
        name?.let { proValueName ->
            VwcLogger.wtf(logTag, "new Pro value found: $proValueName")
            proValueNames.add(proValueName)
            VehicleDataHub.instance.unsubscribe(this, name)
        }
    }

    override fun onDataObject(event: TimestampedDataObject) {

    }

    override fun onStringValue(name: String, value: String) {

    }

    /**
     * Starts a new collection round so names from the previous vehicle are not reused.
     */
    override fun onVehicleChanged(vehicle: Vehicle) {
        proValueNames.clear()
        VehicleDataHub.instance.subscribe(this)
    }

    override fun onBooleanValue(name: String, value: Boolean) {

    }

    /**
     * Nothing happens if the list is empty, if there is no current vehicle or if no stored vehicle
     * has its id.
     */
    fun createNewProValues(availableProValues: List<String>) {
        if (availableProValues.isEmpty()) {
            return
        }
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        vehicle?.let {
            val storedVehicle = AvaCarDatabase.getInstance().notificationDao.findById(it.id)
            storedVehicle?.let { vehicleData ->
                // ProValues already stored for this vehicle
                val existingValues = ProValueDao.getInstance().loadProValues(vehicleData.id)
                val proValueNamesAsProTypes = TripProValue.getSupportedValues(availableProValues)
                // Keeps only the supported types that have no stored record for this vehicle; if
                // all are stored, the return below leaves the whole method, so listeners are not
                // notified.
                val newValues = proValueNamesAsProTypes.filter { proValueName ->
                    !existingValues.any { proVal -> proVal.type == proValueName }
                }
                if (newValues.isEmpty()) {
                    return // no new values, finish here
                }

                val newDetected = arrayListOf<ProValue>()
                for (newValue in newValues) {
                    val tripProValue = ProValue()
                    tripProValue.type = newValue
                    tripProValue.vehicleId = vehicleData.id
                    tripProValue.isUnlocked = false
                    tripProValue.isProValue = false
                    tripProValue.isManualTrip = false

                    // Advanced values take their order from their position in getAdvancedValues.
                    // Basic overview values also get a separate record flagged as manual, inserted
                    // only if none exists for that type.
                    if (newValue.isAdvanced) {
                        tripProValue.isProValue = true
                        tripProValue.order = TripProValue.getAdvancedValues().indexOf(newValue)
                    } else if (newValue.isBasicOverview) {
                        val tripProValueCopy = tripProValue.copy()
                        tripProValueCopy.isManualTrip = true

                        val proValueForType = ProValueDao.getInstance().getProValuesByTypeAndFlag(vehicleData.id, newValue, true)
                        if (proValueForType == null || proValueForType.isEmpty()) {
                            ProValueDao.getInstance().insertSynchronized(tripProValueCopy)
                            VwcLogger.wtf(logTag, "new Pro added to database: ${newValue.name} (Manual)")
                        }
                    }

                    // This lookup uses the flag of tripProValue itself, so it checks for the
                    // automatic record. Only records inserted here go into newDetected, and the
                    // manual copies are never reported.
                    val proValueForType = ProValueDao.getInstance().getProValuesByTypeAndFlag(vehicleData.id, newValue, tripProValue.isManualTrip)
                    if (proValueForType == null || proValueForType.isEmpty()) {
                        ProValueDao.getInstance().insertSynchronized(tripProValue)
                        VwcLogger.wtf(logTag, "new Pro added to database: ${newValue.name}  (Automatic)")
                        newDetected.add(tripProValue)
                    }
                }

                // This runs even when newDetected is empty, for example when every automatic
                // record already existed.
                notifyListeners(newDetected)
            }
        }
    }

    /**
     * Add a listener which is called when ProValues are loaded
     */
    fun addListener(availableProValuesChangeListener: ItemsListener) {
        // Synchronized on the same list as notifyListeners, so a listener added from another
        // thread cannot change the list while it is being walked.
        synchronized(listeners) {
            if (!listeners.contains(availableProValuesChangeListener)) {
                listeners.add(availableProValuesChangeListener)
            }
        }
    }

    fun notifyListeners(newProValues: List<ProValue>) {
        synchronized(listeners) {
            // Callbacks run on the caller's thread while the lock is held.
            for(item in listeners) {
                item.onItemsLoaded(newProValues)
            }
        }
    }

    override fun onVehicleRefresh() {
        // Uses only the names collected since the last clear, so this call may see an empty list
        // and do nothing.
        createNewProValues(proValueNames)
    }

    fun subscribeToProValues() {
        // Clears the collected names, then subscribes to each name listed in @Subscribable.
        proValueNames.clear()
        VehicleDataHub.instance.subscribe(this)
    }
}
