/*
 * Holds the selected Vehicle in currentVehicle and keeps four listener lists, each normally
 * guarded by its own monitor. Vehicles are read and written through AvaCarDatabase's
 * notificationDao and through VehicleDao2. A selection comes either from a car connection, where
 * onCarConnected loads the vehicle by the dongle's VIN and subscribes to signals, or from explicit
 * select calls. When a selection changes the VIN, status listeners are told and markActiveVehicle
 * rewrites every stored vehicle's isActive flag. ensureCurrentVehicle fills currentVehicle on
 * demand from the database, creating a default profile when there is none; most public helpers go
 * through it.
 */
package app.core

import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicatorManager
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.MainActivity
import de.daldazo.vwconnect.R
import java.util.Date

/**
 * Keeps track of the current vehicle and informs the registered listeners about changes.
 */
object ActiveVehicleManager: ConnectionStatusListener {
    /** Java and Kotlin callers read the object both as INSTANCE and as instance. */
    @JvmField val instance = this

    private val logTag = ActiveVehicleManager::class.java.simpleName

    /**
     * Becomes true only at the end of a successful onCarConnected and false in
     * deactivateListening; isListeningActive reports it.
     */
    private var listeningActive = false
    /**
     * Becomes null again through notifyVehicleRemoved or when onCarConnected finds no stored
     * vehicle for the VIN; the next ensureCurrentVehicle refills it.
     */
    private var currentVehicle: Vehicle? = null
    /**
     * Copied under its lock before each notification, so a profile listener may add or remove
     * listeners from inside its callback.
     */
    private val profileListeners = mutableListOf<ProfileListener>()
    /**
     * Iterated directly while its lock is held, so a listener must not add or remove itself from
     * within onVehicleChanged or onVehicleRefresh on the same thread.
     */
    private val vehicleListeners = mutableListOf<VehicleListener>()
    private val statusListeners = mutableListOf<StatusListener>()
    /**
     * Reader listeners are called only while PduManager.isPduModeActive() is true, and only from
     * the vehicle notifications.
     */
    private val readerListeners = mutableListOf<TitleListener>()

    /**
     * Fallback order when nothing is selected: findLatest, then the first vehicle from findAll,
     * then a freshly created default with an empty VIN, and last a bare Vehicle with an empty VIN
     * inserted directly. Whatever is chosen, the result always has an id above 0 when this
     * returns.
     */
    @JvmStatic
    fun ensureCurrentVehicle(): Vehicle {
        // Search for default vehicle
        if(currentVehicle == null) {
            VwcLogger.debug(logTag, "Wrong state in the App, vehicle should not be null, set the last known vehicle as current")
            var vehicle = AvaCarDatabase.getInstance().notificationDao.findLatest()
            if (vehicle == null) {
                val vehicles = AvaCarDatabase.getInstance().notificationDao.findAll()
                if (vehicles.isEmpty()) {
                    // Fallback to default profile, create it on the fly
                    createDefaultVehicle("")
                    // Reads the list again after creation and takes its first entry rather than
                    // the returned object.
                    val newlyCreatedList = AvaCarDatabase.getInstance().notificationDao.findAll()
                    if(newlyCreatedList.isEmpty()) {
                        vehicle = Vehicle()
                        vehicle.vin = ""
                        AvaCarDatabase.getInstance().notificationDao.insertVehicle(vehicle)
                    } else {
                        vehicle = newlyCreatedList[0]
                    }
                } else {
                    vehicle = vehicles[0]
                }
            }
            // currentVehicle is still null here, so isDifferentVehicle(null) is false and no
            // status change is dispatched; the call only syncs the dashboard indicators.
            selectOnlineVehicle(vehicle)
            currentVehicle = vehicle
        }

        if(currentVehicle == null) {
            currentVehicle = createDefaultVehicle("")
            markActiveVehicle(currentVehicle)
        }

        // A stored row has a positive id; an id of 0 or below is reset to 0, inserted through
        // VehicleDao2, and the id that insert returns is kept.
        if (currentVehicle!!.id <= 0) {
            // Store the vehicle again if it has no valid id yet
            currentVehicle!!.id = 0
            val id = VehicleDao2.getInstance().insertVehicle(currentVehicle!!)
            currentVehicle!!.id = id
        }

        return currentVehicle as Vehicle
    }

    /**
     * Nothing happens once services are activated. Both buttons end in saveVehicle(vehicle, true),
     * so either choice activates services; the settings button also navigates. Cancelling only
     * calls the given listener and leaves the vehicle as it was.
     */
    fun showReactivationDialog(context: FragmentActivity, vehicle: Vehicle, navController: NavController?, listener: DialogInterface.OnCancelListener?) {
        // Show only if the services of the vehicle are not activated
        if(!vehicle.isServicesActivated) {
            DialogBuilder(context)
                    .setTitle(String.format(context.getString(R.string.reactivated_vehicle_title), vehicle.getDisplayName()))
                    .setMessage(R.string.reactivated_vehicle_msg)
                    .setNegativeButton(R.string.OK, DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> keepVehicleSelected(vehicle) })
                    .setPositiveButton(R.string.title_section_Einstellungen, DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> openSettingsForVehicle(vehicle, context, navController) })
                    .setOnCancelListener(listener)
                    .show()
        }
    }

    /**
     * Same save as the settings button, without navigating.
     */
    private fun keepVehicleSelected(vehicle: Vehicle) {
        saveVehicle(vehicle, true)
    }

    /**
     * Registered by onConnectionStateChanged while the partner Bluetooth device is still
     * connected. currentVehicle must be non-null when onDisconnect runs.
     */
    internal class BluetoothDisconnectCallback : TripConnectionReceiver.DisconnectListener {
        override fun onDisconnect(device: BluetoothDevice) {
            // Any other device's disconnect is ignored, as is every disconnect when the vehicle
            // has no partner address.
            if(currentVehicle!!.partnerBTDeviceMacAddress != null && currentVehicle!!.partnerBTDeviceMacAddress == device?.address) {

                // Skip it if the dongle is still connected
                val isDongleConnected = DongleConnectionManager.isConnected()
                // While the dongle link is up, tracking and listening stay on even though the
                // Bluetooth device left.
                if(!isDongleConnected) {
                    VwcLogger.debug(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continuous reader")

                    // Stop all those trackers
                    ServiceController.stopTracking()
                    AvaCarApp.getInstance().stopLocationTracking()
                    deactivateListening()
                }
            }
        }
    }

    /**
     * The services flag is saved before navigating. Database listeners then get a key built from
     * the id, e.g. id 7 gives "vehicleautomaticServiceLeadOil/7/0".
     */
    private fun openSettingsForVehicle(vehicle: Vehicle, context: FragmentActivity, navController: NavController?) {
        saveVehicle(vehicle, true)

        AvaCarDatabase.getInstance().notificationDao.notifyListeners("vehicleautomaticServiceLeadOil/" + vehicle.id + "/0")

        // In-app navigation needs all three: the REDESIGN feature conditions, the weconnect
        // MainActivity as context, and a NavController. showVehicleDialog passes null, so from
        // there the intent branch always runs.
        if(Feature.REDESIGN.checkConditions() && context is de.daldazo.weconnect.ui.MainActivity && navController != null) {
            // Taken from the activity scope, so the settings destination shares the same
            // StatusViewModel instance.
            ViewModelProviders.of(context).get(StatusViewModel::class.java).setActive(true)
            navController.navigate(R.id.more_settings_overview)
        } else {
            val intent = Intent(context, MainActivity::class.java)
            // If MainActivity is already in the task, the activities above it are finished and it
            // comes forward instead of a second copy being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    /**
     * The preference key is built from the id, e.g. id 7 gives
     * "7_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP".
     */
    private fun saveVehicle(vehicle: Vehicle, active: Boolean) {
        vehicle.isServicesActivated = active
        PreferenceStore.INSTANCE.setLong(vehicle.id.toString() + "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP", Long.MIN_VALUE)
        AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle)

        // Reloads currentVehicle from the database and rewrites the isActive flags, so the
        // in-memory copy matches what was just saved.
        refreshCurrentVehicle()
    }

    /**
     * Reloads the selected vehicle by id. If its row is gone it falls back to
     * ensureCurrentVehicle, and either way markActiveVehicle then marks it as the only active row.
     */
    fun refreshCurrentVehicle() {
        if(currentVehicle == null) {
            currentVehicle = ensureCurrentVehicle()
        }

        // Load changes from DB
        currentVehicle = AvaCarDatabase.getInstance().notificationDao.findById(currentVehicle!!.id!!)
        if(currentVehicle == null) {
            currentVehicle = ensureCurrentVehicle()
        }

        markActiveVehicle(currentVehicle)
    }

    /**
     * Creates and stores an empty default profile for the given VIN
     */
    fun createDefaultVehicle(vin: String): Vehicle {
        VwcLogger.debug(logTag, "Preparing empty default profile")
        val vehicle = Vehicle()
        vehicle.vin = vin

        // Copy old settings if some was selected before
        var previousVehicle = currentVehicle
        // Only the favourite service partner is carried over. It comes from the current vehicle,
        // or from findLatest when none is selected, and is skipped when empty.
        if(previousVehicle == null) {
            previousVehicle = AvaCarDatabase.getInstance().notificationDao.findLatest()
        }
        if (previousVehicle != null && !AccessibilityHelper.isEmptyText(previousVehicle.favouriteServicePartnerId)) {
            vehicle.favouriteServicePartnerId = previousVehicle.favouriteServicePartnerId
            VwcLogger.debug(logTag, "Reuse previously selected favourite SP")
        }
        val id = AvaCarDatabase.getInstance().notificationDao.insertVehicle(vehicle)
        // A result of -1 leaves the new vehicle's id at its default; notification and the send
        // task below still run.
        if (id != -1L) {
            vehicle.id = id
        }
        // The listener key embeds the id, e.g. id 12 gives "vehicleservice_partner/12/0".
        AvaCarDatabase.getInstance().notificationDao.notifyListeners("vehicleservice_partner/" + vehicle.id + "/0")

        BackendSettingsScheduler.getInstance().startSendTask()
        ProValuesEyecatcher.refreshVehicle(vehicle)
        // The new vehicle is stored but not selected; currentVehicle is untouched.
        return vehicle
    }

    /**
     * Manual selection counts as activated, so status listeners get true when the VIN changes.
     */
    fun selectVehicle(vehicle: Vehicle) {
        selectOfflineVehicle(vehicle, true)
    }

    /**
     * Unlike selectOnlineVehicle, this always stops listening, so listeningActive becomes false
     * and vehicle listeners get onVehicleRefresh, even when the same vehicle is chosen again.
     */
    fun selectOfflineVehicle(vehicle: Vehicle, vehicleActivated: Boolean) {
        VwcLogger.debug(logTag, "Selected offline menu manually: " + vehicle.getDisplayName() + " VIN: " + vehicle.vin)
        val previousVehicle = currentVehicle
        currentVehicle = vehicle

        this.deactivateListening()

        // Synchronize indicator instances when selecting the vehicle
        DashboardIndicatorManager.INSTANCE.synchronizeWithDatabase(currentVehicle)
        // Previous VIN "A" and new VIN "B" dispatch; a null previous vehicle or an equal VIN
        // dispatches nothing and leaves the isActive flags as they were.
        if (isDifferentVehicle(previousVehicle)) {
            this.dispatchStatusChanged(currentVehicle!!, vehicleActivated)
        }
    }

    /**
     * Keeps the listening state and reports false to status listeners when the VIN changes.
     */
    fun selectOnlineVehicle(vehicle: Vehicle) {
        VwcLogger.debug(logTag, "Selected online automatically: " + vehicle.getDisplayName() + " VIN: " + vehicle.vin)
        val previousVehicle = currentVehicle

        currentVehicle = vehicle

        // Synchronize indicator instances when selecting the vehicle
        DashboardIndicatorManager.INSTANCE.synchronizeWithDatabase(currentVehicle)
        if (isDifferentVehicle(previousVehicle)) {
            this.dispatchStatusChanged(currentVehicle!!, false)
        }
    }

    /**
     * Compares VINs only: a null argument gives false, and two rows with the same VIN but
     * different ids count as the same vehicle. With no current vehicle, any non-null VIN counts as
     * different.
     */
    fun isDifferentVehicle(vehicle: Vehicle?): Boolean {
        return vehicle != null && vehicle.vin != currentVehicle?.vin
    }

    /**
     * Loads every vehicle through VehicleDao2, sets isActive only on the row whose id matches and
     * writes them all back. The argument must be non-null, as the !! throws otherwise.
     */
    fun markActiveVehicle(vehicle: Vehicle?) {
        val vehicles: List<Vehicle> = VehicleDao2.getInstance().findAll()
        for (vc in vehicles) {
            vc.isActive = vc.id == vehicle!!.id
        }
        VehicleDao2.getInstance().updateAll(vehicles)
    }

    /**
     * Goes through ensureCurrentVehicle, so it may create and store a default vehicle before
     * reading isElectric.
     */
    fun isCurrentVehicleReady() = ensureCurrentVehicle().isElectric

    fun notifyProfileUpdated(vehicle: Vehicle?) {
        if(vehicle == null) {
            return
        }

        // Listeners are called on a snapshot, outside the lock.
        for(listener in synchronized(profileListeners) { profileListeners.toList() }) {
            listener.onVehicleUpdated(vehicle)
        }
    }

    /**
     * Replaces currentVehicle only when the ids match, but profile listeners get onVehicleSelected
     * for any non-null vehicle.
     */
    fun updateVehicle(vehicle: Vehicle?) {
        if(vehicle == null) {
            return
        }

        // Verify if we have updated the current vehicle
        currentVehicle?.let {
            if(it.id == vehicle.id) {
                currentVehicle = vehicle
            }
        }

        for(listener in synchronized(profileListeners) { profileListeners.toList() }) {
            listener.onVehicleSelected(vehicle)
        }
    }

    /**
     * Ignores -1, an id with no row, and a vehicle whose VIN equals the current one; otherwise it
     * selects as a manual, activated choice.
     */
    fun selectVehicleById(id: Long) {
        if (id == -1L) {
            return
        }
        val vehicle: Vehicle? = AvaCarDatabase.getInstance().notificationDao.findById(id)
        if (vehicle != null && isDifferentVehicle(vehicle)) {
            selectVehicle(vehicle)
        }
    }

    /**
     * Makes sure a vehicle is selected, then has WidgetUpdater redraw the widget of each vehicle
     * returned by findRecent.
     */
    fun clearAllVehicles() {
        ensureCurrentVehicle()
        val vehicles: List<Vehicle> = AvaCarDatabase.getInstance().notificationDao.findRecent()
        for(vehicle in vehicles) {
            WidgetUpdater.updateWidget(AvaCarApp.getInstance(), vehicle.id)
        }
    }

    fun notifyVehicleRemoved(vehicle: Vehicle?) {
        if(vehicle == null) {
            return
        }

        // Verify if we have removed the current vehicle
        if(currentVehicle?.id == vehicle.id) {
            currentVehicle = null
        }

        for(listener in synchronized(profileListeners) { profileListeners.toList() }) {
            listener.onVehicleRemoved(vehicle)
        }
    }

    /**
     * Only states other than BLUETOOTH_OK_DONGLE_OK are handled here; a good connection is handled
     * by onCarConnected.
     */
    override fun onConnectionStateChanged(currentCarConnectionState: ConnectionState) {
        if (currentCarConnectionState != ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
            // When the partner Bluetooth device is still connected, clearing waits for its
            // disconnect through BluetoothDisconnectCallback; otherwise listening stops at once.
            if (currentVehicle != null && currentVehicle!!.hasPartnerBTDeviceMacAddress && TripConnectionReceiver.isCurrentDeviceConnected) {
                // Clear the data via callback once the device disconnects
                TripConnectionReceiver.setDisconnectListener(BluetoothDisconnectCallback())
            } else {
                VwcLogger.debug(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continuous reader")
                deactivateListening()
            }
        }
    }

    fun onCarConnected() {
        VwcLogger.debug(logTag, "onCarConnectivityStateChanged = CONNECTED will try to automatically set the profile")
        AvaCarApp.getInstance().startDocumentConsentIfNeeded()

        val previousVehicle = currentVehicle
        // Overwrites currentVehicle, so an unknown VIN drops the previous selection and leaves it
        // null.
        loadStoredVehicle()

        // New car detected
        if (currentVehicle == null) {
            VwcLogger.debug(logTag, "new car, do not activate yet")
            VwcLogger.debug(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continuous reader")
            deactivateListening()
        } else {
            val vehicle = currentVehicle!!
            // Milliseconds since the epoch.
            vehicle.lastConnectionTimestamp = Date().time

            vehicle.hasShownServicesNewsCard = false
            // The connected car is the one the app uses: it is stored as the active vehicle.
            vehicle.isActive = true

            // Fill in the platform if it is unknown
            if(vehicle.isPlatformUnknown) {
                // The platform is kept unknown when CarConnectionManager reports none.
                CarConnectionManager.getCarPlatform()?.let { vehicle.carPlatform = it }
            }

            // Set the default fuel type if it is unknown
            if (vehicle.isFuelTypeUnknown) {
                // The fuel type is derived from the VIN.
                vehicle.fuelType = ConsentPopups.parseVehicleType(vehicle.vin)
            }
            // Saved before FuelBuffer and the indicators read the vehicle.
            AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle)
            FuelBuffer.instance.updateMaxSize(vehicle)
            DashboardIndicatorManager.INSTANCE.synchronizeWithDatabase(vehicle)
            activateListening()
            // A reconnect of the same car, or one with nothing selected before, sends no status
            // change and leaves the other rows' flags alone.
            if (isDifferentVehicle(previousVehicle)) {
                dispatchStatusChanged(vehicle, true)
            }
            // Set only after subscribing, so isListeningActive is still false during the steps
            // above.
            listeningActive = true
            notifyVehicleActivated()
        }
    }

    fun isListeningActive() = listeningActive

    /**
     * Start the subscription to the signals
     */
    private fun activateListening() {
        VwcLogger.debug(logTag, "activateListening")
        VehicleDataHub.instance.subscribeToSignals()
    }

    /**
     * Mark the listening as inactive and inform the listeners that the vehicle was cleared
     */
    private fun deactivateListening() {
        VwcLogger.debug(logTag, "deactivateListening")
        listeningActive = false

        notifyVehicleCleared()
    }

    /**
     * Load the saved vehicle for the VIN reported by the dongle
     */
    private fun loadStoredVehicle() {
        // Detect VIN of the car
        val vin = CarConnectionManager.getVin() ?: ""
        // A missing VIN from the dongle becomes "", which is then looked up like any other VIN.
        currentVehicle = AvaCarDatabase.getInstance().notificationDao.findByVin(vin)
        if(currentVehicle == null) {
            VwcLogger.debug(logTag, "Detected new car, the profile has to be added manually vin: $vin")
        }
    }

    /**
     * Runs under the vehicleListeners lock and does nothing when no vehicle is selected. Reader
     * listeners get the VIN as subtitle, which must then be non-null.
     */
    private fun notifyVehicleActivated() {
        // Car is connected notify all the listeners
        synchronized(vehicleListeners) {
            val vehicle = currentVehicle
            vehicle?.let {
                for(listener in vehicleListeners) {
                    listener.onVehicleChanged(it)
                }

                if (PduManager.isPduModeActive()) {
                    for (readerListener in readerListeners) {
                        readerListener.onSubtitleChanged(it.vin!!)
                    }
                }
            }
        }
    }

    /**
     * Every vehicle listener gets onVehicleRefresh; in PDU mode reader titles become the current
     * VIN, or "" when nothing is selected.
     */
    private fun notifyVehicleCleared() {
        // Inform the listeners that the vehicle was cleared
        synchronized(vehicleListeners) {
            for(listener in vehicleListeners) {
                listener.onVehicleRefresh()
            }

            if (PduManager.isPduModeActive()) {
                for (readerListener in readerListeners) {
                    readerListener.onTitleChanged(if (currentVehicle != null) currentVehicle!!.vin!! else "")
                }
            }
        }
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is called at most once per event.
     */
    fun addVehicleListener(listener: VehicleListener) {
        synchronized(vehicleListeners) {
            if (!vehicleListeners.contains(listener)) {
                vehicleListeners.add(listener)
            }
        }
    }

    /**
     * A null or unregistered listener leaves the list unchanged.
     */
    fun removeVehicleListener(listener: VehicleListener?) {
        synchronized(vehicleListeners) {
            vehicleListeners.remove(listener)
        }
    }

    fun addStatusListener(listener: StatusListener) {
        synchronized(statusListeners) {
            if (!statusListeners.contains(listener)) {
                statusListeners.add(listener)
            }
        }
    }

    fun removeStatusListener(listener: StatusListener) {
        synchronized(statusListeners) {
            if (statusListeners.contains(listener)) {
                statusListeners.remove(listener)
            }
        }
    }

    fun addReaderListener(listener: TitleListener) {
        synchronized(readerListeners) {
            if (!readerListeners.contains(listener)) {
                readerListeners.add(listener)
            }
        }
    }

    fun removeReaderListener(listener: TitleListener?) {
        synchronized(readerListeners) {
            readerListeners.remove(listener)
        }
    }

    /**
     * Status listeners are told first, then markActiveVehicle makes the given vehicle the only
     * active row.
     */
    private fun dispatchStatusChanged(vehicle: Vehicle, active: Boolean) {
        synchronized(statusListeners) {
            for(listener in statusListeners) {
                listener!!.onActiveChanged(active)
            }
        }
        markActiveVehicle(vehicle)
    }

    fun addProfileListener(listener: ProfileListener) {
        synchronized(profileListeners) {
            if (!profileListeners.contains(listener)) {
                profileListeners.add(listener)
            }
        }
    }

    fun removeProfileListener(listener: ProfileListener?) {
        synchronized(profileListeners) {
            profileListeners.remove(listener)
        }
    }

    // Callers name the members above in other forms; these join them.
    @JvmStatic fun getInstance() = this
    /**
     * Each of these may create and store a default vehicle, as ensureCurrentVehicle does.
     */
    @JvmStatic fun getCurrentCar() = ensureCurrentVehicle()
    @JvmStatic fun currentVehicle() = ensureCurrentVehicle()
    @JvmStatic fun refreshVehicle() = refreshCurrentVehicle()
    fun refreshVehicles() = refreshCurrentVehicle()
    fun refreshVehicleState() = refreshCurrentVehicle()
    fun reloadVehicles() = refreshCurrentVehicle()
    fun reload() = refreshCurrentVehicle()
    fun notifyVehicleUpdated() = refreshCurrentVehicle()
    fun notifyVehicleChanged() = refreshCurrentVehicle()
    fun notifyListeners() = refreshCurrentVehicle()
    fun clearCurrentVehicle() = refreshCurrentVehicle()
    fun removeVehicle(vehicle: Vehicle?) = notifyVehicleRemoved(vehicle)
    fun hasElectro() = isCurrentVehicleReady()
    fun autoSelectProfile() = onCarConnected()

    /**
     * No NavController is passed, so the settings button always restarts MainActivity through an
     * intent.
     */
    fun showVehicleDialog(context: FragmentActivity, vehicle: Vehicle, listener: DialogInterface.OnCancelListener?) {
        showReactivationDialog(context, vehicle, null, listener)
    }

    /**
     * onVehicleSelected comes from updateVehicle, onVehicleUpdated from notifyProfileUpdated and
     * onVehicleRemoved from notifyVehicleRemoved.
     */
    interface ProfileListener {
        fun onVehicleSelected(vehicle: Vehicle)
        fun onVehicleUpdated(vehicle: Vehicle)
        fun onVehicleRemoved(vehicle: Vehicle)
    }

    /**
     * onVehicleChanged follows a successful car connection; onVehicleRefresh follows every
     * deactivateListening.
     */
    interface VehicleListener {
        fun onVehicleChanged(vehicle: Vehicle)
        fun onVehicleRefresh()
    }

    /**
     * Receives true for manual selections and car connections, and false for automatic online
     * selections; only a VIN change triggers it.
     */
    interface StatusListener {
        fun onActiveChanged(enabled: Boolean)
    }
}
