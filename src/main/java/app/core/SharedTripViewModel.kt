package app.core

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.trips.TripView
import de.daldazo.avacar.ui.trips.provalues.TripProValue
import java.util.Calendar
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The trip state that the trip list, trip detail, overlay and statistics screens of one activity
 * share: the trip shown, the loaded trips with their statistics, selection, sort and filter state,
 * and the edits made to the shown trip, which saveTrip stores.
 */
class SharedTripViewModel : ViewModel() {

    val currentTripLive = MutableLiveData<Trip?>()
    val loadingLive = MutableLiveData<Boolean>()
    val tripLoadFinish = MutableLiveData<Map<Trip, TripStatistic>>()
    val odometerNeededLive = MutableLiveData<Boolean>()
    val isCheckBoxChecked = MutableLiveData(false)
    val addressLoadingLive = MutableLiveData<Boolean>()
    val loaderResultLive = MutableLiveData<Int>()
    /** Key and adapter position of the detail tile that must be bound again. */
    val addressLive = MutableLiveData<Pair<String, Int>?>()

    val tripCheckedMap = HashMap<Trip, Boolean>()
    val selectedTrips = ArrayList<Trip>()

    var isSortAscending = false
    var isSaving = false
    var isTripSelected = false
    var isFilterByYear = false
    var isEditing = false
    var manualDetail = false
    var isTripEnded = false
    var isTripInProgress = false
    var isDeleteAllowed = false
    var isElectricVehicle = false
    var isSelectedForDeletion = false
    /** A single trip loads, so the month list preselects its start month; the list loader leaves it unset. */
    var isTripLoading = false
    var tripFlag = false
    var selectedPeriod: String? = null

    var isOdometerNeeded = false
        set(value) {
            field = value
            post(odometerNeededLive, value)
        }
    var isAddressLoading = false
        set(value) {
            field = value
            post(addressLoadingLive, value)
        }
    var addressLoaderResult: Pair<String, Int>? = null
        set(value) {
            field = value
            post(addressLive, value)
        }

    private var tripView: TripView? = null
    /** The address lookups started and not yet ended. */
    private val addressLookups = AtomicInteger()
    /** One worker, in order; its thread ends when idle, so none stays behind a cleared view model. */
    private val executor = ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue())

    private fun <T> post(live: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) live.value = value else live.postValue(value)
    }

    fun publishTrip(trip: Trip?) = post(currentTripLive, trip)

    /** Keeps the trip detail widgets in the order the personalize screen left them. */
    fun saveTripDetailOrder(manualTrip: Boolean, primary: List<TripInfoWidget>?, secondary: List<TripInfoWidget>?) {
        val ordered = primary.orEmpty() + secondary.orEmpty()
        executor.execute { ordered.forEachIndexed { index, widget -> widget.setOrder(index, manualTrip) } }
    }

    fun setLoadingVisible(visible: Boolean) = post(loadingLive, visible)

    fun setSavingVisible(visible: Boolean) {
        isSaving = visible
    }

    fun setSelectionActive(active: Boolean) = post(isCheckBoxChecked, active)

    fun setLoaderResult(result: Int) = post(loaderResultLive, result)

    fun setFilterText(period: String) {
        selectedPeriod = period
    }

    fun isPeriodSelected(): Boolean = selectedPeriod != null

    /** No address lookup of the trip detail is running (the lookups loadTripAddress started have ended). */
    fun isAddressLoaded(): Boolean = addressLookups.get() == 0

    fun attachTripView(view: TripView?) {
        tripView = view
    }

    /** Loads the trips of the current vehicle with their statistics, newest first, off the UI thread. */
    fun startTripLoader() {
        setLoadingVisible(true)
        executor.execute {
            val result = loadTrips(ActiveVehicleManager.ensureCurrentVehicle())
            post(tripLoadFinish, result)
            setLoadingVisible(false)
        }
    }

    fun reloadTrips() = startTripLoader()

    /** The vehicle's trips that have statistics, newest first. */
    private fun loadTrips(vehicle: Vehicle): Map<Trip, TripStatistic> {
        val database = AvaCarDatabase.getInstance()
        val trips = database.getAssetDao().getTripsByVehicle(vehicle).sortedByDescending { it.startTime }
        val result = LinkedHashMap<Trip, TripStatistic>()
        for (trip in trips) {
            database.getDebugDao().getOrCreateStatistic(trip)?.let { result[trip] = it }
        }
        return result
    }

    fun sortTripsDescending(trips: Map<Trip, TripStatistic>): List<Pair<Trip, TripStatistic>> =
        trips.entries.map { Pair(it.key, it.value) }.sortedByDescending { it.first.startTime }

    /** The month labels (as DateUtils.formatDateTimeSlashOrName gives them) of the trips, in order. */
    fun getDayLabels(trips: Map<Trip, TripStatistic>): List<String> =
        trips.keys.map { DateUtils.formatMonthYearLocalized(it.startTime) }.distinct()

    fun filterTripsByMonth(trips: Map<Trip, TripStatistic>, month: String): MutableMap<Trip, TripStatistic> =
        trips.filterTo(LinkedHashMap()) { DateUtils.formatMonthYearLocalized(it.key.startTime) == month }

    /** Loads the current vehicle's trips and hands those of the given month to the callback. */
    fun loadTripsForMonth(month: String, callback: (MutableMap<Trip, TripStatistic>) -> Unit) {
        executor.execute {
            val filtered = filterTripsByMonth(loadTrips(ActiveVehicleManager.ensureCurrentVehicle()), month)
            android.os.Handler(Looper.getMainLooper()).post { callback(filtered) }
        }
    }

    /** Keeps the trips of the selected period: "TODAY", "MONTH" (this month) or "YEAR" (this year). */
    fun applyFilter(trips: Map<Trip, TripStatistic>): Map<Trip, TripStatistic> {
        val now = Calendar.getInstance()
        val start = Calendar.getInstance()
        start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0); start.set(Calendar.MILLISECOND, 0)
        when (if (isFilterByYear) "YEAR" else selectedPeriod) {
            "TODAY" -> {}
            "MONTH" -> start.set(Calendar.DAY_OF_MONTH, 1)
            "YEAR" -> start.set(Calendar.DAY_OF_YEAR, 1)
            else -> return trips
        }
        return trips.filterKeys { it.startTime >= start.timeInMillis && it.startTime <= now.timeInMillis }
    }

    fun saveTrip(trip: Trip) {
        // A new trip (id 0) is inserted, which gives it its id, so the saves queued after it update it.
        executor.execute { AvaCarDatabase.getInstance().getAssetDao().let { if (trip.id > 0) it.update(trip) else it.insert(trip) } }
        publishTrip(trip)
    }

    fun deleteTrips(trips: List<Trip?>, context: Context?, onDeleted: () -> Unit) {
        TripDeleteTask(trips.filterNotNull(), context) { onDeleted() }.executeOnExecutor(executor)
        selectedTrips.clear()
    }

    /** A stopped trip is shown as ended; with the odometer needed, the user must enter it first. */
    fun onTripStopped(odometerNeeded: Boolean) {
        isTripEnded = true
        isOdometerNeeded = odometerNeeded
    }

    fun getTripStatistics(trip: Trip): TripStatistic? = AvaCarDatabase.getInstance().getDebugDao().getOrCreateStatistic(trip)

    /** The statistic the smooth-drive page shows (the year's or the trip's), read again by its detail. */
    private var currentStatistics: TripStatistic? = null

    fun getCurrentStatistics(): TripStatistic? = currentStatistics

    fun setCurrentStatistics(statistics: TripStatistic?) { currentStatistics = statistics }

    /** The trip's smooth-driving score in percent, 0 without statistics. */
    fun getStatisticsCount(trip: Trip): Int = getTripStatistics(trip)?.aggregatedResult ?: 0

    /** The vehicle's statistic summed over the trips between from and to. */
    fun loadTripStatistics(vehicle: Vehicle, from: Long, to: Long): TripStatistic? =
        AvaCarDatabase.getInstance().getDebugDao().buildStatistic(vehicle, from, to)

    fun calculateStatistics() {
        val trip = currentTripLive.value ?: return
        executor.execute { getTripStatistics(trip) }
    }

    /** The tiles of the trip itself, above its values: its type and its addresses. */
    private val tripKeys = listOf(TripProValue.KIND_OF_TRIP, TripProValue.START_ADDRESS, TripProValue.END_ADDRESS)

    /** The keys of the tiles that getTileItems gave last, in the order of the overlay. */
    private var tileKeys = tripKeys

    /**
     * The detail tiles of the shown trip, in the order of the overlay: its type and addresses, then its values as
     * the drawer's detail builds them (TripDetailFragment.rebuildTiles): an initial trip's basic values, another
     * trip's stored values (TripDisplayHelper) in the order the personalisation stores for this detail's kind, manual
     * or recorded (TripInfoWidget: a manual copy keeps its own order), each while the personalisation has it switched
     * on and the trip holds it (TripDisplayHelper.isAvailable: the coolant average from its measurements first). A
     * vehicle without stored values gets the defaults first, as in the drawer's detail (TripDetailActivity).
     */
    fun getTileItems(): List<TripDetailInfo> {
        val trip = currentTripLive.value
        ProValuesEyecatcher.refreshVehicle(ActiveVehicleManager.ensureCurrentVehicle())
        val values = if (trip != null && trip.isInitial) TripProValue.getBasicValues()
                else TripDisplayHelper.getCurrentCarTrips().map { it to TripInfoWidget(it).getOrder(manualDetail) }
                    .sortedBy { it.second }.map { it.first }
        tileKeys = tripKeys + values.filter {
            TripInfoWidget(it).isActivated(manualDetail) && (trip == null || TripDisplayHelper.isAvailable(trip, it))
        }
        return tileKeys.map { TripDetailInfo.forTrip(it, trip) }
    }

    fun indexOfOrderedKey(key: String): Int = tileKeys.indexOfFirst { it.name == key }

    /** Resolves the start (or end) address of the trip into the text view, tied to the attached trip view. */
    fun loadTripAddress(context: Context, isStart: Boolean, trip: Trip, view: TextView?) {
        if (view == null) return
        val loader = object : TripAddressLoader(trip, view, context, if (isStart) 0 else 1) {
            // The lookup ends here, also when cancelled (a cancelled one skips onPostExecute).
            override fun doInBackground(vararg params: Void?): Void? =
                super.doInBackground(*params).also { addressLookups.decrementAndGet() }
        }
        if (isStart) tripView?.setStartAddressLoaderTaskViewModel(loader) else tripView?.setEndAddressLoaderTaskViewModel(loader)
        addressLookups.incrementAndGet()
        loader.executeOnExecutor(executor)
    }

    private fun edit(change: (Trip) -> Unit) {
        currentTripLive.value?.let(change)
    }

    /** The notes tile's text: the trip notes (endLocation, the purpose column the notes screens write). */
    fun setTripCategory(category: String) = edit { it.endLocation = category }
    /** The address tiles' text: the start address (startLocation) and the end address (endPoint). */
    fun setTripNotes(startAddress: String) = edit { it.startLocation = startAddress }
    fun setTripTitle(endAddress: String) = edit { it.endPoint = endAddress }
    fun setTripType(type: Trip.TripType) = edit { it.tripType = type }
    fun setStartTime(time: Long) = edit { it.startTime = time }
    fun setEndTime(time: Long) = edit { it.endTime = time }
    /** The picked start or end address's coordinates. */
    fun setTripOdometer(startLatitude: Double) = edit { it.startLatitude = startLatitude }
    fun setTripMaxSpeed(startLongitude: Double) = edit { it.startLongitude = startLongitude }
    fun setTripFuel(endLatitude: Double) = edit { it.endLatitude = endLatitude }
    fun setTripLongitude(endLongitude: Double) = edit { it.endLongitude = endLongitude }
    /** Sets the end odometer. */
    fun setTripFuelCost(endOdometer: Double) = edit { it.endOdometer = endOdometer }
    /** Sets the distance, the trip length (end less start odometer). */
    fun setTripDistance(distance: Double) = edit { it.distance = distance }
}
