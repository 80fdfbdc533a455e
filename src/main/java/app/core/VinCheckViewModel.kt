/*
 * Holds the state of a VIN entry and compatibility check screen and reports each outcome to
 * observers as LiveData, mostly as ConsumableValue events. The raw and manual VINs feed vinValid
 * and resolveVin, which picks the VIN sent to GuideInformController for a route check or an
 * enrollment transaction. Controller results arrive through anonymous callbacks that use
 * postValue, so they may fire off the main thread. The direct setters use value, so they need the
 * main thread. The lifecycle calls onAttach and onResume run a deferred check and end a pending
 * enrollment wait through the connectPending and awaitingService flags.
 */
package app.core

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

class VinCheckViewModel : ViewModel() {
    /**
     * Every event field except _vinValid wraps its payload in ConsumableValue, while _vinValid
     * holds a plain Boolean that is recomputed on each VIN change.
     */
    private val _vinMessage = MutableLiveData<ConsumableValue<String>>()
    private val _vinDisplay = MutableLiveData<ConsumableValue<String>>()
    private val _vinAccepted = MutableLiveData<ConsumableValue<Boolean>>()
    private val _loadingMessage = MutableLiveData<ConsumableValue<String>>()
    private val _loading = MutableLiveData<ConsumableValue<Boolean>>()
    private val _vinError = MutableLiveData<ConsumableValue<String>>()
    private val _checkMessage = MutableLiveData<ConsumableValue<String>>()
    private val _serviceUnavailable = MutableLiveData<ConsumableValue<Boolean>>()
    private val _vehicleUnsupported = MutableLiveData<ConsumableValue<Boolean>>()
    private val _notCompatible = MutableLiveData<ConsumableValue<Boolean>>()
    private val _checking = MutableLiveData<ConsumableValue<Boolean>>()
    private val _checkFailed = MutableLiveData<ConsumableValue<Boolean>>()
    private val _navigateToConnect = MutableLiveData<ConsumableValue<Boolean>>()
    private val _vinChecked = MutableLiveData<ConsumableValue<Boolean>>()
    private val _serviceError = MutableLiveData<ConsumableValue<Boolean>>()
    private val _vinValid = MutableLiveData<Boolean>()

    /**
     * Raw VIN from setVin, which may be null, blank or shorter than 17 characters.
     */
    private var vin: String? = null
    private var manualVin: String = ""
    /**
     * Set by onAttach and cleared only by an onResume that runs checkVin, so a resume while
     * isUnsupported is false leaves it set for a later resume.
     */
    private var connectPending = false
    /**
     * True between connectService and either an enrollment callback or the next onResume.
     */
    private var awaitingService = false

    val vinMessage
        get() = _vinMessage

    val vinDisplay
        get() = _vinDisplay

    val vinAccepted
        get() = _vinAccepted

    val loadingMessage
        get() = _loadingMessage

    val loading
        get() = _loading

    val vinError
        get() = _vinError

    val checkMessage
        get() = _checkMessage

    val serviceUnavailable
        get() = _serviceUnavailable

    val vehicleUnsupported
        get() = _vehicleUnsupported

    val notCompatible
        get() = _notCompatible

    val checking
        get() = _checking

    val checkFailed
        get() = _checkFailed

    val navigateToConnect
        get() = _navigateToConnect

    val vinChecked
        get() = _vinChecked

    val serviceError
        get() = _serviceError

    val vinValid
        get() = _vinValid

    /**
     * Resets the current vehicle's guide before posting navigation, so the event is posted only
     * after the reset call has returned.
     */
    private fun requestConnect() {
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        GuideInformController.getInstance().resetVehicleGuide(vehicle)
        _navigateToConnect.postValue(ConsumableValue(true))
    }

    // A VIN is valid once it has its full 17 characters.
    private fun resolveVin(): String =
        when {
            // Order matters: a full 17-character vin wins, then a full manualVin, then any
            // non-blank vin, and otherwise the current vehicle's VIN is asserted
            // non-null and throws if missing.
            vin?.length == 17 -> vin!!
            manualVin.length == 17 -> manualVin
            // Example: vin "WXYZ" and manualVin "" fail both length checks, so this returns "WXYZ"
            // even though it is not 17 characters.
            !vin.isNullOrBlank() -> vin!!
            else -> ActiveVehicleManager.ensureCurrentVehicle().vin!!
        }

    private fun clearVinMessage() {
        _vinMessage.value = ConsumableValue("")
    }

    private fun updateVinValid() {
        // Example: a vin of 16 characters with a manualVin of 17 gives true, because either source
        // reaching 17 is enough.
        _vinValid.value = vin?.length == 17 || manualVin.length == 17
    }

    private fun showVin(value: String) {
        _vinDisplay.value = ConsumableValue(value)
    }

    fun setVin(value: String?) {
        vin = value

        // Null or blank input posts an empty vinMessage and leaves vinDisplay unchanged, and
        // vinValid is recomputed in both cases.
        if (value.isNullOrBlank()) {
            clearVinMessage()
        } else {
            showVin(value)
        }

        updateVinValid()
    }

    fun checkVin(onFinished: ((Boolean) -> Unit)? = null) {
        // The route check runs only while isUnsupported is true; otherwise the caller gets false
        // at once and no loading message is set.
        if (!GuideInformController.getInstance().isUnsupported()) {
            onFinished?.invoke(false)
            return
        }

        // Uses value, not postValue, so checkVin must be called on the main thread.
        _loadingMessage.value = ConsumableValue(
            AvaCarApp.getInstance().getString(R.string.gi_vin_check_loading_message)
        )

        // resolveVin is evaluated before the request and throws if no usable VIN exists and the
        // current vehicle has none.
        GuideInformController.getInstance().requestRoute(
            resolveVin(),
            object : VinCheckCallback {
                // Every branch posts loading true, only onCheckFailed passes true to onFinished,
                // and onUnsupported and onServiceError never call it.
                override fun onNoMatch() {
                    _loading.postValue(ConsumableValue(true))
                    _checkMessage.postValue(ConsumableValue(""))
                    onFinished?.invoke(false)
                }

                override fun onUnsupported() {
                    _loading.postValue(ConsumableValue(true))
                    _vehicleUnsupported.postValue(ConsumableValue(true))
                }

                override fun onServiceError() {
                    _serviceError.postValue(ConsumableValue(true))
                    _loading.postValue(ConsumableValue(true))
                }

                override fun onVehicleChecked(
                    vehicleCompatibility: VehicleCompatibilityInfo,
                    vehicleService: VehicleService
                ) {
                    _loading.postValue(ConsumableValue(true))

                    // The two checks exclude each other: an unregistered vehicle without a primary
                    // user gives notCompatible, one with a primary user gives serviceUnavailable,
                    // and a registered vehicle posts only loading and never calls onFinished.
                    if (!vehicleCompatibility.isRegistered && !vehicleCompatibility.hasPrimaryUser) {
                        onFinished?.invoke(false)
                        _notCompatible.postValue(ConsumableValue(true))
                    }

                    if (vehicleCompatibility.hasPrimaryUser && !vehicleCompatibility.isRegistered) {
                        onFinished?.invoke(false)
                        _serviceUnavailable.postValue(ConsumableValue(true))
                    }
                }

                override fun onInvalidVin() {
                    _loading.postValue(ConsumableValue(true))
                    _vinError.postValue(
                        ConsumableValue(
                            AvaCarApp.getInstance().getString(R.string.gi_vin_incorrect_error_message)
                        )
                    )
                    onFinished?.invoke(false)
                }

                override fun onCheckFailed() {
                    _loading.postValue(ConsumableValue(true))
                    _checkFailed.postValue(ConsumableValue(true))
                    onFinished?.invoke(true)
                }
            }
        )
    }

    fun setManualVin(manualVin: String) {
        this.manualVin = manualVin
        updateVinValid()
    }

    fun reconnectVehicle() {
        // Works only while isUnsupported is false, and navigates only when some vehicle has a
        // guide, after refreshing all vehicles.
        if (GuideInformController.getInstance().isUnsupported()) return

        if (GuideInformController.getInstance().anyVehicleHasGuide()) {
            GuideInformController.getInstance().refreshAllVehicles()
            _navigateToConnect.postValue(ConsumableValue(true))
        }
    }

    /**
     * A null activity still marks a check as pending but skips onActivityReady.
     */
    fun onAttach(activity: FragmentActivity?) {
        connectPending = true
        activity?.let { GuideInformController.getInstance().onActivityReady(it) }
    }

    fun onResume(activity: FragmentActivity) {
        if (connectPending && GuideInformController.getInstance().isUnsupported()) {
            checkVin()
            connectPending = false
        }

        // A resume while still awaiting ends the wait and clears the controller's enrollment
        // callback, even if no enrollment callback has fired.
        if (awaitingService) {
            awaitingService = false
            GuideInformController.getInstance().clearEnrollmentCallback()
        }
    }

    fun connectService(activity: Activity) {
        // Set before openTransaction, so the flag is already true when a callback or onResume
        // follows.
        awaitingService = true

        GuideInformController.getInstance().openTransaction(
            resolveVin(),
            activity,
            object : GuideInformEnrollmentCallback {
                override fun onFailed() {
                    awaitingService = false
                    _serviceError.postValue(ConsumableValue(true))
                    _loading.postValue(ConsumableValue(true))
                }

                override fun onDismissed() {
                    awaitingService = false
                    _checking.postValue(ConsumableValue(true))
                }

                // Retry runs the route check again with the same resolveVin rules and no
                // onFinished callback.
                override fun onRetry() {
                    awaitingService = false
                    checkVin()
                }
            }
        )
    }

    fun submitVin() {
        // When isUnsupported is false the VIN is accepted without a route check; otherwise
        // acceptance depends on the outcome events from checkVin.
        if (!GuideInformController.getInstance().isUnsupported()) {
            _vinAccepted.value = ConsumableValue(true)
        } else {
            checkVin()
        }
    }

    fun verifyVehicle() {
        // Outside the unsupported state no route check runs, and navigation happens only if a
        // GuideInform is set.
        if (!GuideInformController.getInstance().isUnsupported()) {
            if (GuideInformController.getInstance().isGuideInformSet()) {
                requestConnect()
            }
            return
        }

        val inform = GuideInformController.getInstance().guideInform
        // Only a completed or pending inform is checked again, and any other state returns without
        // an event.
        if (!inform.isCompleted && !inform.isPending) return

        // Uses the current vehicle's VIN directly instead of resolveVin, and throws if that VIN is
        // null.
        GuideInformController.getInstance().requestRoute(
            ActiveVehicleManager.ensureCurrentVehicle().vin!!,
            // onServiceError keeps the callback's default behaviour.
            object : VinCheckCallback {
                override fun onNoMatch() {
                    requestConnect()
                }

                override fun onUnsupported() {
                    requestConnect()
                }

                override fun onVehicleChecked(
                    vehicleCompatibility: VehicleCompatibilityInfo,
                    vehicleService: VehicleService
                ) {
                    // Example: a registered vehicle with an unexpired service does nothing, while
                    // an unregistered vehicle or an expired service triggers a reconnect.
                    if (!vehicleCompatibility.isRegistered || vehicleService.expired) {
                        requestConnect()
                    }
                }

                override fun onInvalidVin() {
                    requestConnect()
                }

                // A failed check refreshes the vehicle instead of navigating.
                override fun onCheckFailed() {
                    ActiveVehicleManager.refreshVehicle()
                }
            }
        )
    }
}
