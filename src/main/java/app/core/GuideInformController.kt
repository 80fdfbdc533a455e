package app.core

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.CarRequest
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase

/** Delay by which a postponed guide reminder is pushed forward (14 days). */
private const val GUIDE_REDISPLAY_MS = 1_209_600_000L

/**
 * Central controller for the enrollment guide flow.
 *
 * Keeps the guide-inform state of each vehicle, persists it through [CarDao] and
 * launches the guide transaction via [TransactionLauncher].
 * All guide state mutations flow through [saveGuideInform].
 */
class GuideInformController private constructor() {

    /**
     * Set by openTransaction. It is cleared when onFailed, onDismissed or onRetry fires, so each
     * callback fires at most once per transaction.
     */
    var enrollmentCallback: GuideInformEnrollmentCallback? = null

    /**
     * A getter, so every read looks up the current vehicle and its stored entry again. A flag set
     * on one read is only kept once that entry is saved.
     */
    val guideInform: CarRequest get() = guideInformFor(ActiveVehicleManager.ensureCurrentVehicle())

    /** Returns the guide-inform of [vehicle], creating and storing one first if it has none. */
    private fun guideInformFor(vehicle: Vehicle): CarRequest {
        // The new entry is stored and linked to the vehicle, then the vehicle is saved, so the
        // lookup below finds it.
        if (vehicle.validGuideInform == null) {
            val entry = CarRequest()
            CarDao.getInstance().insertReporting(entry)
            vehicle.validGuideInform = entry
            AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle)
        }
        // This reads back from VehicleDao rather than returning `vehicle`'s field. The `!!` throws
        // if the vehicle or its entry is not found.
        return AvaCarDatabase.getInstance().notificationDao.findById(vehicle.id)?.validGuideInform!!
    }

    private val isGuideFeatureEnabled: Boolean
        get() = Feature.GUIDE_INFORM.checkConditions()

    /** `true` when the current vehicle's guide-inform is completed. */
    fun isGuideInformSet(): Boolean = guideInform.isCompleted

    /** `true` when the guide feature is enabled and the current guide-inform is completed but not archived. */
    fun isGuideDisplayPending(): Boolean = isGuideFeatureEnabled && guideInform.isCompleted2 && !guideInform.isArchived

    /** Sets the pending flag of the current vehicle's guide-inform and saves it. */
    fun setGuideInformFlag(flag: Boolean) {
        val entry = guideInform
        entry.isPending = flag
        saveGuideInform(entry)
    }

    /** Clears the failed and cancelled flags of the current vehicle's guide-inform. */
    fun resetCurrentGuide() {
        val entry = guideInform
        entry.isFailed = false
        entry.isCancelled = false
        saveGuideInform(entry)
    }

    /** Clears all flags of the guide-inform of [vehicle]. */
    fun resetVehicleGuide(vehicle: Vehicle): Boolean {
        val entry = guideInformFor(vehicle)
        entry.setSynced(false)
        entry.isFailed = false
        entry.isCancelled = false
        entry.isSubmitted = false
        // This saves directly and then notifies, matching saveGuideInform. The function always
        // returns true.
        CarDao.getInstance().updateAndNotify(entry)
        ActiveVehicleManager.notifyVehicleChanged()
        return true
    }

    /** Requests a guide refresh for [vehicle], stores the result and returns whether its guide-inform is completed. */
    fun refreshVehicleGuide(vehicle: Vehicle): Boolean {
        val api = AvaCarApp.getInstance().serviceManager
        // The `!!` throws on a vehicle without a VIN before any request is made.
        val vin = vehicle.vin!!
        val refresh = api.requestGuideRefresh(vin)
        val entry = guideInformFor(vehicle)
        if (entry.isStopped) entry.isSubmitted = true
        entry.isCancelled = false
        entry.isFailed = false
        // Synced records only whether the refresh request succeeded.
        entry.setSynced(refresh.isSuccessful)
        saveGuideInform(entry)
        return entry.isCompleted
    }

    fun refreshAllVehicles() {
        // This only clears local flags for every stored vehicle and makes no backend call.
        for (vehicle in AvaCarDatabase.getInstance().notificationDao.findAll()) resetVehicleGuide(vehicle)
    }

    /** Refreshes the current vehicle's guide-inform from the backend. */
    fun refreshCurrentGuide(): Boolean = refreshVehicleGuide(ActiveVehicleManager.ensureCurrentVehicle())

    /** Returns `true` when the current guide-inform has no creation time yet and is not completed. */
    val isEligibleForGuide: Boolean
        get() {
            if (!isGuideFeatureEnabled) return false
            val entry = guideInform
            return entry.createdAt <= 0L && !entry.isCompleted
        }

    /** Returns `true` when the guide feature is enabled and the current guide-inform is confirmed. */
    val isCurrentGuideInform: Boolean
        get() = isGuideFeatureEnabled && guideInform.isPending

    /** Sets the archived flag of the current vehicle's guide-inform. */
    fun enableGuideInform() {
        val entry = guideInform
        entry.isArchived = true
        saveGuideInform(entry)
    }

    /** Clears the stopped flag of the current vehicle's guide-inform. */
    fun disableGuideInform() {
        val entry = guideInform
        entry.isSubmitted = false
        saveGuideInform(entry)
    }

    /** Marks the current vehicle's guide-inform as cancelled, not failed. */
    fun setGuideInformPending() {
        val entry = guideInform
        entry.isFailed = false
        entry.isCancelled = true
        saveGuideInform(entry)
    }

    /** Marks the current vehicle's guide-inform as failed, not cancelled. */
    fun deferGuideInform() {
        val entry = guideInform
        entry.isFailed = true
        entry.isCancelled = false
        saveGuideInform(entry)
    }

    /** Defers the current guide reminder by pushing the creation timestamp forward by the reminder delay. */
    fun postponeGuideInform() {
        val guideInformEntry = guideInform
        // With a 14-day delay, postponing at time T stores T + 1,209,600,000 ms. Any positive
        // value makes isEligibleForGuide false.
        guideInformEntry.createdAt = System.currentTimeMillis() + GUIDE_REDISPLAY_MS
        // This saves without FeatureFlags.notifyChanged, unlike saveGuideInform.
        CarDao.getInstance().updateAndNotify(guideInformEntry)
    }

    /** Queries the backend compatibility endpoint for [vin] and reports the outcome to [callback]. */
    fun requestRoute(vin: String, callback: VinCheckCallback) {
        VehicleCompatibility.checkCompatibility(vin, object : CompatibilityListener {
            override fun onSuccess(response: ApiResponse<VehicleCompatibilityInfo>) {
                routeResponse(response, callback)
            }

            override fun onFailure(response: ApiResponse<VehicleCompatibilityInfo>) {
                routeFailure(response, callback)
            }
        })
    }

    /** Converts backend route data into callback events based on the destinations service and the registration. */
    private fun routeResponse(response: ApiResponse<VehicleCompatibilityInfo>, callback: VinCheckCallback) {
        // A successful call with no data is reported as no current guide, not as a failure.
        val compatibility = response.data() ?: return callback.onInvalidVin()
        val service = compatibility.findServiceByType(VehicleService.ServiceType.Destinations) ?: return callback.onUnsupported()
        routeToCallback(compatibility, service, callback)
    }

    /** Reports the failed response and fires the failure callback. */
    private fun routeFailure(response: ApiResponse<VehicleCompatibilityInfo>, callback: VinCheckCallback) {
        VwcLogger.debug("GuideInformController", "compatibility check failed: ${response.code()} ${response.message()}")
        callback.onCheckFailed()
    }

    /** Evaluates the destinations service to decide which route event to emit. */
    private fun routeToCallback(compatibility: VehicleCompatibilityInfo, service: VehicleService, callback: VinCheckCallback) {
        // This runs before any branch, so the completed flag always equals `service.expired`
        // before a callback fires. refreshCurrentGuide below reads the value just stored.
        setGuideInformEnabled(service.expired)
        when {
            service.expired -> callback.onServiceError()
            compatibility.isRegistered && compatibility.hasPrimaryUser -> {
                val active = refreshCurrentGuide()
                if (active) callback.onNoMatch() else callback.onInvalidVin()
            }
            else -> callback.onVehicleChecked(compatibility, service)
        }
    }

    /** `true` when the guide feature is enabled and the current vehicle's guide-inform is cancelled. */
    fun hasActiveGuide(): Boolean = isGuideFeatureEnabled && guideInform.isCancelled

    /** `true` when the guide feature is enabled and the current vehicle's guide-inform is in process. */
    fun hasPendingGuide(): Boolean = isGuideFeatureEnabled && guideInform.isInProcess

    /** `true` when the guide feature is enabled and the current vehicle's guide-inform has failed. */
    fun isGuideDismissed(): Boolean = isGuideFeatureEnabled && guideInform.isFailed

    /** Returns `true` if any vehicle in the local DB has a completed guide-inform. */
    fun anyVehicleHasGuide(): Boolean = AvaCarDatabase.getInstance().notificationDao.findAll().any { guideInformFor(it).isCompleted }

    /** Returns `true` when the guide feature is enabled and the current guide-inform is completed and submitted. */
    fun isGuideReady(): Boolean = isGuideFeatureEnabled && guideInform.isCompleted && guideInform.isSubmitted

    /** Sets the creation time of [vehicle]'s guide-inform if it has none yet. */
    fun initializeGuideInform(vehicle: Vehicle) {
        val entry = guideInformFor(vehicle)
        // A time of 0 or less is replaced.
        if (entry.createdAt <= 0) {
            entry.createdAt = System.currentTimeMillis()
            CarDao.getInstance().updateAndNotify(entry)
        }
    }

    /** Sets the completed flag of the current guide-inform; revoking it also clears the archived flag. */
    fun setGuideInformEnabled(enabled: Boolean) {
        val entry = guideInform
        // Archived is cleared only when revoking an entry whose isCompleted2 is set.
        if (entry.isCompleted2 && !enabled) {
            entry.isArchived = false
        }
        entry.isCompleted = enabled
        saveGuideInform(entry)
    }

    /** Fetches current enrollment status from the backend, persists it, then invokes [guideChangeListener]. */
    fun updateGuideInform(guideChangeListener: (CarRequest) -> Unit) {
        loadGuideInform(guideInform, guideChangeListener)
    }

    /** Persists [guideInform] and notifies about the change. */
    fun saveGuideInform(guideInform: CarRequest) {
        CarDao.getInstance().updateAndNotify(guideInform)
        ActiveVehicleManager.notifyVehicleChanged()
    }

    /** Fetches the enrollment status of the current vehicle into [guideInform], then invokes [guideChangeListener]. */
    fun loadGuideInform(guideInform: CarRequest, guideChangeListener: (CarRequest) -> Unit) {
        val carStore = AvaCarApp.getInstance().serviceManager
        val vin = ActiveVehicleManager.ensureCurrentVehicle().vin!!
        carStore.fetchGuide(vin) { v ->
            if (v.isSuccessful) {
                // A missing enrollment status is stored as an empty string.
                guideInform.status = v.data()?.enrollmentStatus ?: ""
                CarDao.getInstance().updateAndNotify(guideInform)
                // This re-reads the current vehicle's entry through `guideInform` and saves its
                // pending flag with a notification.
                setGuideInformFlag(guideInform.isInProcess)
            }
            // The listener runs on failure too, with the status left as it was.
            guideChangeListener(guideInform)
        }
    }

    /** Always `false`. */
    fun isUnsupported(): Boolean = false

    /** Clears the enrollment callback and reloads the guide-inform of the current vehicle. */
    fun clearEnrollmentCallback() {
        val callback = synchronized(this) { enrollmentCallback.also { enrollmentCallback = null } }
        callback?.onRetry()
        // The empty listener still lets the fetched status be persisted.
        updateGuideInform { }
    }

    /**
     * Opens the guide transaction for [vin] on a background thread.
     * If no session can be fetched, [guideInformEnrollmentCallback] is notified and dropped.
     */
    fun openTransaction(vin: String, activity: Activity, guideInformEnrollmentCallback: GuideInformEnrollmentCallback) {
        // Stored before the thread starts, so cancelEnrollment can fire it while the session fetch
        // is still running.
        synchronized(this) { enrollmentCallback = guideInformEnrollmentCallback }
        // The session fetch blocks, so it runs off the calling thread. The launch is also made
        // from this thread.
        Thread {
            val response = AvaCarApp.getInstance().serviceManager.fetchSession(vin)
            if (response.isSuccessful) {
                val configUrl = ConfigurationHolder.getConfiguration().vehicleBaseUrl
                val url = "$configUrl/?transactionId=${response.data()?.transactionId}"
                CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
            } else {
                val owned = synchronized(this@GuideInformController) {
                    (enrollmentCallback === guideInformEnrollmentCallback).also { if (it) enrollmentCallback = null }
                }
                if (owned) guideInformEnrollmentCallback.onFailed()
            }
        }.start()
    }

    /** Cancels the current enrollment session and fires the callback's `onCancel`. */
    fun cancelEnrollment() {
        val callback = synchronized(this) { enrollmentCallback.also { enrollmentCallback = null } }
        callback?.onDismissed()
    }

    fun onCleared() {
    }

    fun onActivityReady(activity: Activity) {
    }

    companion object {
        /**
         * Created eagerly when the companion loads, so one controller holds the enrollment
         * callback for the whole process.
         */
        @JvmField
        val instance: GuideInformController = GuideInformController()

        @JvmStatic
        fun getInstance(): GuideInformController = instance

        /** The form the Java callers use. */
        @JvmStatic
        fun instanceViaCompanion(): GuideInformController = instance
    }
}
