package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase

/**
 * State of the my-vehicle screen: the current vehicle as stored (observed from the database), its
 * carport data sheet once loaded, and the values the screen's rows show.
 */
class MyVolkswagenViewModel : ViewModel() {
    private val vehicleLiveData: LiveData<Vehicle>? =
        AvaCarDatabase.getInstance().notificationDao.observeById(ActiveVehicleManager.ensureCurrentVehicle().id)
    private val carportLiveData = MutableLiveData<CarportData?>()

    private fun vehicle(): Vehicle? = vehicleLiveData?.value ?: ActiveVehicleManager.ensureCurrentVehicle()

    fun getVehicleLiveData(): LiveData<Vehicle>? = vehicleLiveData

    fun getCarportLiveData(): LiveData<CarportData?> = carportLiveData

    fun setCarport(carport: CarportData?) {
        carportLiveData.value = carport
    }

    fun isCarportAvailable(): Boolean = carportLiveData.value != null

    fun getVin(): String = vehicle()?.vin ?: ""

    fun setVin(vin: String) {
        vehicle()?.vin = vin
    }

    fun getVehicleImage(): ByteArray? = vehicle()?.carPhoto

    fun setVehicleImage(image: ByteArray?) {
        vehicle()?.carPhoto = image
    }

    fun setInspectionDate(time: Long) {
        vehicle()?.checkDate = time
    }

    fun setRegistrationDate(time: Long) {
        vehicle()?.initialRegistrationDate = time
    }

    fun isElectricVehicle(): Boolean = vehicle()?.isElectric ?: false

    fun isOdometerResolutionRequired(): Boolean = vehicle()?.hasUnresolvedMileage ?: false

    fun hasRefuelInfo(): Boolean = vehicle()?.isFuelLow ?: false

    /** Odometer reading; negative when unknown. */
    fun getFuelState(): Double = vehicle()?.odometer ?: -1.0

    /** Fuel level (charge state of an electric car); negative when unknown. */
    fun getPowerState(): Double = vehicle()?.fuelValue ?: -1.0

    /** Battery voltage; negative when unknown. */
    fun getRangeState(): Double = vehicle()?.voltage ?: -1.0

    /** Days to the next service, Int.MIN_VALUE when unknown. */
    fun getRemainingTimeState(): Int = vehicle()?.remainingServiceTime ?: Int.MIN_VALUE

    /** Distance to the next oil change, Int.MIN_VALUE when unknown. */
    fun getOilChangeState(): Int = vehicle()?.oilChangeDistanceLeft?.toInt() ?: Int.MIN_VALUE

    /** Reloads the challenges, so the picture challenge started from this screen is current. */
    fun loadChallenges() {
        ChallengeRepository.reload()
    }
}
