package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase

/**
 * The gentle driving style widget's data: the last trip of the current vehicle and that trip's
 * smooth-drive statistic, both following the database.
 */
class GentleDrivingStyleViewModel : ViewModel() {
    private val trip: LiveData<Trip> = Transformations.switchMap(VehicleDao2.getInstance().observeAll()) { vehicle ->
        AvaCarDatabase.getInstance().assetDao.observeLastTrip(vehicle)
    }
    private val statistic: LiveData<TripStatistic> = Transformations.switchMap(trip) { trip ->
        TripStatisticRepository.getTripStatisticRepository().observeStatistic(trip)
    }

    fun tripLiveData(): LiveData<Trip>? = trip

    fun statisticLiveData(): LiveData<TripStatistic>? = statistic
}
