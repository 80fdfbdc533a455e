/*
 * Rebuilds local data from the backend and then restores trip point data in later passes.
 * startRestore fetches the vehicles and writes them first, so each vehicle has a local id. It then
 * fetches every detail type into in-memory lists. After each fetch, checkProgress either reports
 * progress or ends the restore when the result is null or a manual request is pending. Only after
 * all fetches succeed are the rows written, in an order that lets achievements refer to the local
 * trip ids. The change observer and preference listener of mBackUpMgr are paused for these writes
 * and resumed on success, failure or cancel. Trip restore progress is kept as a RESULT_* code in
 * the "restore_Trips" preference, which saveTripsAndStats and restoreTrips write and
 * isRestoreNeeded, hasChangedTrips and isTripsPending read.
 */
package de.daldazo.avacar.backend_integration.backup_restore.services

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import androidx.collection.LongSparseArray
import de.daldazo.avacar.AvaCarApp
import app.core.BackUpManager
import de.daldazo.avacar.backend_integration.backup_restore.BackendDataSync
import de.daldazo.avacar.backend_integration.backup_restore.BackupSettings
import de.daldazo.avacar.backend_integration.backup_restore.BackupType
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.model.backend.ServiceEntry
import de.daldazo.avacar.model.car.CarDocument
import de.daldazo.avacar.connectivity.ConnectionGuard
import de.daldazo.avacar.settings.LabeledEntry
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.model.car.ServiceAppointment
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.model.car.Warning
import de.daldazo.avacar.persistence.AvaCarDatabase
import java.io.IOException
import app.core.ActiveVehicleManager
import app.core.Achievement
import app.core.AutomaticServiceLead
import app.core.Challenge
import app.core.ChallengeRepository
import app.core.ChallengeRecord
import app.core.CollectionUtils2
import app.core.CarConnectionManager
import app.core.DateUtils
import app.core.DoubleUtils
import app.core.NetworkUtils
import kotlin.Pair
import app.core.PermissionHelper
import app.core.PreferenceStore
import app.core.ProValue
import app.core.ProValuesEyecatcher
import app.core.RefuellingStop
import app.core.AccessibilityHelper
import app.core.ScoreManager
import app.core.SettingsDefaults
import app.core.SmoothDriveMeasurement
import app.core.Model
import app.core.TripRouteMapper
import app.core.TripStatistic
import app.core.VwcLog

class RestoreService() : Service() {
    /**
     * Set only by the secondary constructor, and every path that touches context, observers or
     * progress callbacks reads it, so an instance made with the no-argument constructor throws
     * UninitializedPropertyAccessException on those paths.
     */
    private lateinit var mBackUpMgr: BackUpManager

    constructor(aMgr: BackUpManager) : this() {
        mBackUpMgr = aMgr
    }

    /**
     * Drops values with a null type, then keeps only the first value for each vehicle, type
     * ordinal and manual-trip triple, compared through Selector. For example, two values for
     * vehicle 3 with the same type that are both manual collapse to the first one. The eyecatcher
     * is refreshed after the insert so it reads the stored rows.
     */
    private fun saveProValues(list: List<ProValue>) {
        val vals = list.filter { it.type != null }
        // The type was checked as non-null by the filter above, so the !! only sees filtered
        // entries.
        val handleVals = vals.distinctBy { p -> Selector(p.vehicleId, p.type!!.ordinal, p.isManualTrip) }

        AvaCarDatabase.getInstance().tokenDao.insertRecords(handleVals)
        ProValuesEyecatcher.refreshAllVehicles(true)
        ProValuesEyecatcher.correctProValues()
    }

    /**
     * A null fetch counts as a failed request: it reports failure and returns false, which makes
     * startRestore stop. An empty list is inserted as is and counts as success.
     */
    private fun restoreServiceEntries(): Boolean {
        val existing: List<ServiceEntry>? = BackendDataSync.fetchBackendEntities()
        // Save
        if (existing != null) {
            AvaCarDatabase.getInstance().accountDao.insertRecords(existing)
            return true
        } else {
            restoreFailed()
            return false
        }
    }

    private fun saveParkings(list: List<Parking>) {
        AvaCarDatabase.getInstance().chargingDao.insertRecords(list)
    }

    /**
     * A trip counts as deleted once its local row is gone, which lets restoreTripList notice
     * deletions made while a network fetch was running.
     */
    private fun isTripDeleted(trip: Trip): Boolean {
        return AvaCarDatabase.getInstance().assetDao.getTrip(trip.id) == null
    }

    /**
     * Only vehicles with a VIN are fetched. Each stop gets the local vehicle id that saveVehicles
     * already stored in car.id. The first null fetch reports failure and ends the loop, so stops
     * added for earlier vehicles stay in list1, but startRestore returns without writing them.
     */
    private fun collectFuelStops(list: List<Vehicle>, list1: MutableList<RefuellingStop>): Boolean {
        for (car: Vehicle in list) {
            if (car.vin != null) {
                val fuelStops = BackendDataSync.fetchFuelStops(car)
                // Save
                if (fuelStops != null) {
                    for (fuelStop: RefuellingStop in fuelStops) {
                        fuelStop.setVehicleId(car.id)
                    }
                    list1.addAll(fuelStops)
                } else {
                    restoreFailed()
                    return false
                }
            }
        }
        return true
    }

    /**
     * The map values are local vehicle ids. Only the values are checked, with a linear scan per
     * challenge, and the VIN keys are never used.
     */
    private fun applyChallengeIds(list: List<Challenge>, map: HashMap<String, Long>) {
        for (challenge: Challenge in list) {
            // The converter resolved the VIN to one of the vehicle rows saveVehicles wrote; a
            // challenge whose vehicle is not among them gets -1.
            val id = if (map.containsValue(challenge.vehicleId)) challenge.vehicleId else null
            challenge.vehicleId = id ?: -1
        }
    }

    /**
     * Writes nothing unless the vehicle has a valid motor insurance. After the insert it writes
     * the vehicle row again, which needs vehicle.id to already hold the local id that saveVehicles
     * set.
     */
    private fun saveMotorInsurance(car: Vehicle?) {
        if (car != null) {
            val insurance = car.validMotorInsurance
            // Save
            if (insurance != null) {
                AvaCarDatabase.getInstance().vehicleDao.insert(insurance)
                AvaCarDatabase.getInstance().notificationDao.updateVehicle(car)
            }
        }
    }

    /**
     * Rewrites each vehicle row from the in-memory object. By this point the object carries the
     * tire type, service-lead flags and photo that the collect steps set after saveVehicles.
     * Listeners are notified once, after all rows are written.
     */
    private fun updateVehicles(list: List<Vehicle>) {
        for (curr in list) {
            val v = curr
            AvaCarDatabase.getInstance().notificationDao.update(v, true, true)
        }
        ActiveVehicleManager.notifyListeners()
    }

    private fun applyAchievementIds(list: List<Achievement>, map: HashMap<String, Long>) {
        for (achievement: Achievement in list) {
            // The converter resolved the VIN to a vehicle row; 0 means none was given.
            val vehicleID = achievement.vehicleId
            // An achievement whose vehicle id is 0 keeps 0 and is not changed to -1.
            if (vehicleID != 0L) {
                val id = if (map.containsValue(vehicleID)) vehicleID else null
                achievement.vehicleId = id ?: -1
            }
        }
    }

    /**
     * Coordinates of exactly (0, 0) are treated as no location and give an empty string without a
     * lookup. Otherwise the address is reverse-geocoded and formatted. An IOException is logged
     * and also gives an empty string, so a trip is still saved without an address.
     */
    private fun getAddressText(latitude: Double, longitude: Double): String {
        return if (DoubleUtils.isEqual(latitude, 0.0) && DoubleUtils.isEqual(longitude, 0.0)) {
            ""
        } else try {
            AccessibilityHelper.formatAddressWithCountry(
                TripRouteMapper.getAddressFromLocation(
                    mBackUpMgr.context,
                    latitude,
                    longitude
                )
            )
        } catch (exception: IOException) {
            VwcLog.logThrowable(exception)
            ""
        }

    }

    /**
     * Must run after saveTripsAndStats, because that step replaced trip.id and statistic.tripId
     * with local ids. Trips are indexed by server id and statistics by their now-local trip id.
     * For example, an achievement with tripId 900 finds the trip with serverId 900 and local id
     * 12, takes tripId 12, and gets as extras the aggregated result of the statistic with tripId
     * 12.
     */
    private fun saveAchievements(
        tripGroups: List<List<Model>>,
        challenges: List<Challenge>,
        achievements: List<Achievement>
    ) {
        val tripsSortedByID = LongSparseArray<Trip>()
        val scoringsSortedByID = LongSparseArray<TripStatistic>()

        // Prepare mappings
        tripGroups.forEach { units ->
            units.forEach { unit: Model ->
                when (unit) {
                    is TripStatistic -> {
                        scoringsSortedByID.put(unit.tripId, unit)
                    }
                    is Trip -> {
                        tripsSortedByID.put(unit.serverId, unit)
                    }
                }
            }
        }

        // Link IDs
        for (achievement: Achievement in achievements) {
            // A positive trip reference takes precedence, and the challenge reference is only
            // looked at when tripId is 0 or negative.
            if (achievement.tripId > 0) {
                val trip = tripsSortedByID[achievement.tripId]
                // When no restored trip has that server id, tripId keeps the server value and
                // extras stay unchanged.
                if (trip != null) {
                    achievement.tripId = trip.id
                    val score = scoringsSortedByID[trip.id]
                    if (score != null) {
                        achievement.extras = "" + score.aggregatedResult
                    }
                }
            } else if (achievement.challengeId > 0) {
                // findChallengeId gives -1 when no fetched challenge has this server id.
                achievement.challengeId = findChallengeId(achievement.challengeId, challenges)
            }
        }

        // Save
        AvaCarDatabase.getInstance().sessionDao.insertRecords(achievements)
        ScoreManager.init()
    }

    /**
     * Unlike the other collect steps, this one has no failure path: a null or empty fetch just
     * skips the vehicle. Each warning gets the vehicle as its action and the "Dashboardindicators"
     * rank, which is read once per vehicle. Its sort order comes from a preference keyed by the
     * warning name, or by the empty key when the name is null.
     */
    private fun collectWarnings(list: List<Vehicle>, list1: MutableList<Warning>) {
        for (car: Vehicle in list) {
            if (car.vin != null) {
                val warnings = BackendDataSync.fetchWarnings(car.vin)
                if (warnings != null && !warnings.isEmpty()) {
                    val rank = PreferenceStore.getInt("Dashboardindicators", 0)
                    for (warning: Warning in warnings) {
                        warning.action = car
                        warning.rank = rank
                        val name = warning.name
                        warning.sortOrder =
                            PreferenceStore.getInt(name ?: "", 0)
                    }
                    list1.addAll(warnings)
                }
            }
        }
    }

    private fun saveTires(list: List<Tire>) {
        // The returned row ids are not used.
        AvaCarDatabase.getInstance().carDao.insertAllReturnIds(list)
    }

    // Tries to restore the list
    // trips - list of trips to be restored
    // all - true if you collect all old trips. If true it will not skip old trips.
    // Returns Pair<hasError,hasChange>
    private fun restoreTripList(trips: List<Trip>, all: Boolean): Pair<Boolean, Boolean>? {
        // i only counts the trips looked at, for the log line below.
        var i = 0
        var restoreError = false // Did we fail restoring some trips
        var tripsChanged = false

        for (trip: Trip in trips) {
            VwcLog.warn(TAG, "Restore Data" + i + " of " + trips.size)
            i++
            if (trip.serverId > 0 && AvaCarDatabase.getInstance().locationDao.countByTrip(trip.id) == 0L) {

                // Was data deleted in parallel?
                if (isTripDeleted(trip)) {
                    VwcLog.trace(TAG, "Looks like trip is deleted Discard")
                    continue
                }

                // In non-forced mode, the first candidate with autoCalc false stops the whole
                // loop. autoCalc is false for trips that saveTripsAndStats found to be before the
                // boundary.
                if (all || trip.autoCalc) {
                    // Check if allowed
                    val allowed = AvaCarApp.getInstance().dataStore.isAuthorized
                    if (!allowed) {
                        PreferenceStore.setInt("restore_Trips", RESULT_EMPTY)
                        return null
                    }

                    // Load notes
                    val car = AvaCarDatabase.getInstance().notificationDao.findById(trip.vehicleId)
                    if (car != null) {
                        trip.documents =
                            BackendDataSync.fetchTripNotes(trip.id, trip.serverId, car, true)
                    }
                    // persistTrip sets autoCalc to true before the points are fetched. A trip
                    // whose point fetch returns null therefore stays a candidate on later
                    // non-forced runs, because its sample count is still zero.
                    persistTrip(trip)

                    val samples = BackendDataSync.fetchTripPoints(trip)
                    if (samples != null) {
                        // Trips without points get a single empty sample
                        if (samples.isEmpty()) {
                            samples.add(createEmptySample(trip))
                        }

                        // Every sample is given the local trip id. The deletion check inside the
                        // loop ends it as soon as the trip row is found missing.
                        for (sample: SmoothDriveMeasurement in samples) {
                            sample.tripId = trip.id
                            if (isTripDeleted(trip)) {
                                VwcLog.trace(TAG, "Looks like trip is deleted Discard")
                                break
                            }
                        }

                        try {
                            AvaCarDatabase.getInstance().locationDao.insertAllOrAbort(samples)
                        } catch (sqLiteConstraintException: SQLiteConstraintException) {
                            VwcLog.trace(TAG, "SQLiteConstraintException" + sqLiteConstraintException.message)
                            if (isTripDeleted(trip)) {
                                VwcLog.trace(TAG, "Looks like trip is deleted Discard")
                            }
                        }
                        persistTrip(trip)
                        mBackUpMgr.notifyBackUpTime(trip.id)
                    } else {
                        // A null point fetch marks an error but does not stop the loop, so the
                        // remaining trips are still tried.
                        restoreError = true
                    }
                } else {
                    VwcLog.warn(TAG, "Skip all older trips")
                    // Reports that older trips were left unrestored, which restoreTrips turns into
                    // RESULT_CHANGED.
                    tripsChanged = true
                    break
                }
            }
        }
        // The first value is whether any point fetch failed, and the second is whether the loop
        // stopped at an older trip.
        return Pair(restoreError, tripsChanged)
    }


    /**
     * A tire with its reminder enabled sets the vehicle's tire type, and the last such tire wins.
     * Only the first tire of each tire type is kept, so summer, summer, winter becomes summer,
     * winter. A null fetch reports failure and stops.
     */
    private fun collectTires(list: List<Vehicle>, list1: MutableList<Tire>): Boolean {
        for (car: Vehicle in list) {
            if (car.vin != null) {
                val tires = BackendDataSync.fetchCarTrips(car)
                if (tires != null) {
                    for (tire: Tire in tires) {
                        tire.vehicleId = car.id
                        if (tire.isReminderEnabled) {
                            VwcLog.warn(TAG, "Set Active Tire Type as" + tire.tireType)
                            car.tireType = tire.tireType
                        }
                    }
                    list1.addAll(tires.distinctBy { it.tireType }.toList())
                } else {
                    restoreFailed()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Writes the warranty and then the vehicle row, only when a valid warranty exists. It needs
     * the local vehicle id to be set already.
     */
    private fun saveContractWarranty(car: Vehicle?) {
        if (car != null) {
            val warranty = car.validContractWarranty
            // Save
            if (warranty != null) {
                AvaCarDatabase.getInstance().dealerDao.insert(warranty)
                AvaCarDatabase.getInstance().notificationDao.updateVehicle(car)
            }
        }
    }

    /**
     * The update is bracketed by setWatchedPath(path, true) and setWatchedPath(path, false), so
     * the flag is set only while the update runs. For example, id 12 and serverId 900 give
     * "trip/12/900".
     */
    private fun persistTrip(t: Trip) {
        val changeObserver = mBackUpMgr.changeObserver
        val path = "trip/" + t.id + "/" + t.serverId
        changeObserver.setWatchedPath(path, true)
        //Mark state as loaded
        t.autoCalc = true
        AvaCarDatabase.getInstance().assetDao.update(t)
        changeObserver.setWatchedPath(path, false)
    }

    /**
     * Writes the maintenance contract and then the vehicle row, only when a valid contract exists.
     */
    private fun saveContractMaintenance(car: Vehicle?) {
        if (car != null) {
            val maintenance = car.validContractMaintenance
            // Save
            if (maintenance != null) {
                AvaCarDatabase.getInstance().serviceDao.insert(maintenance)
                AvaCarDatabase.getInstance().notificationDao.updateVehicle(car)
            }
        }
    }

    /**
     * Every entry's timestamp is stored in BackupSettings under its title, whether the title is
     * known or not. For known titles, DEFAULTS[index] gives the preference key at [0] and the type
     * name at [1], and the description is parsed to that type. Type names not listed here are
     * ignored. A non-numeric description for Long or Integer throws NumberFormatException, which
     * leaves startRestore. parseBoolean yields false for anything other than "true". A null list
     * changes nothing, and the backup time and dongle count are not updated either.
     */
    private fun restoreSettings(list: List<LabeledEntry>?) {
        if (list != null) {
            for (lSetting: LabeledEntry in list) {
                val index = BackupSettings.indexOfName(lSetting.title)
                BackupSettings.INSTANCE.saveLong(lSetting.title, lSetting.timestamp)
                if (index != -1) {
                    val type = SettingsDefaults.DEFAULTS[index][1]
                    when (type) {
                        "Long" -> PreferenceStore.setLong(
                            SettingsDefaults.DEFAULTS[index][0],
                            java.lang.Long.parseLong(lSetting.description)
                        )
                        "String" -> PreferenceStore.setString(
                            SettingsDefaults.DEFAULTS[index][0],
                            lSetting.description
                        )
                        "Integer" -> PreferenceStore.setInt(
                            SettingsDefaults.DEFAULTS[index][0],
                            Integer.parseInt(lSetting.description)
                        )
                        "Boolean" -> PreferenceStore.setBoolean(
                            SettingsDefaults.DEFAULTS[index][0],
                            java.lang.Boolean.parseBoolean(lSetting.description)
                        )
                    }
                }
            }
            // The backup time is reported only after the settings have been applied, and the
            // dongle count is brought up to date after that.
            BackUpManager.getInstance().notifyBackUpTime(BackUpManager.getLastBackUpTime())
            updateDongleCountSetting()
        }
    }

    /**
     * Uses the first entry titled "last_backup_time". The result is -1 when there is none, and a
     * non-numeric value throws.
     */
    private fun getLastBackUpTime(list: List<LabeledEntry>): Long {
        for (entry: LabeledEntry in list) {
            if ("last_backup_time" == entry.title) {
                return java.lang.Long.parseLong(entry.description)
            }
        }
        return -1
    }

    /**
     * A vehicle is matched by VIN, otherwise by the first stored vehicle not yet taken in this
     * loop, and that row takes the backend data under its own id. Only with no such vehicle stored
     * is a new row inserted.
     */
    private fun saveVehicles(list: List<Vehicle>, map: HashMap<String, Long>) {
        // Holds the local ids already given out in this call, so the fallback never assigns two
        // backend vehicles to the same stored row.
        val usedIds = HashSet<Long>()
        for (vehicle: Vehicle in list) {
            // A vehicle with a null VIN is looked up with an empty string.
            var car = AvaCarDatabase.getInstance().notificationDao.findByVin(vehicle.vin ?: "")
            if (car == null) {
                // Example: stored rows 1 and 2, returned by findAll in that order. Backend vehicle
                // A matches row 2 by VIN, and B matches nothing, so A takes id 2 and B falls back
                // to row 1.
                car = AvaCarDatabase.getInstance().notificationDao.findAll()
                    .firstOrNull { it.id !in usedIds }
            }
            if (car == null) {
                vehicle.id = AvaCarDatabase.getInstance().notificationDao.insert(vehicle)
            } else {
                vehicle.id = car.id
                AvaCarDatabase.getInstance().notificationDao.update(vehicle, true, true)
            }
            // The VIN to local id entries are used later as lookup keys for challenges and
            // achievements. A vehicle with a null VIN gets no entry.
            usedIds.add(vehicle.id)
            vehicle.vin?.let { map[it] = vehicle.id }
            // These three run after vehicle.id holds the local id, which the vehicle update inside
            // each of them needs.
            saveContractWarranty(vehicle)
            saveContractMaintenance(vehicle)
            saveMotorInsurance(vehicle)
        }
        ActiveVehicleManager.notifyListeners()
    }

    /**
     * A parking is kept only when both coordinates are non-zero. A position with latitude 52.5 and
     * longitude 0 is dropped. A null fetch reports failure and stops.
     */
    private fun collectParkings(list: List<Vehicle>, list1: MutableList<Parking>): Boolean {
        for (car: Vehicle in list) {
            if (car.vin != null) {
                val parking = BackendDataSync.fetchCarProfile(car)
                if (parking != null) {
                    if (DoubleUtils.isDifferent(parking.longitude, 0.0) && DoubleUtils.isDifferent(
                            parking.latitude,
                            0.0
                        )
                    ) {
                        parking.vehicleId = car.id
                        list1.add(parking)
                    }
                } else {
                    restoreFailed()
                    return false
                }
            }
        }
        return true
    }

    /**
     * OilService, Service and service_active set vehicle flags. Other keys known to BackupSettings
     * become boolean settings named "<vehicleId>_<key>"; for example, vehicle 4 and key k give
     * "4_k" with "true" or "false". All entries, including the three special ones, are still added
     * to leads.
     */
    private fun collectServiceLeads(
        vehicles: List<Vehicle>,
        leads: MutableList<AutomaticServiceLead>,
        settingEntries: MutableList<LabeledEntry>
    ): Boolean {
        // The flags set on car here are in memory only, and updateVehicles writes them later in
        // startRestore.
        for (car: Vehicle in vehicles) {
            if (car.vin != null) {
                val entities = BackendDataSync.fetchCarEntries(car)
                if (entities != null) {
                    for (serviceLead: AutomaticServiceLead in entities) {
                        serviceLead.vehicleId = car.id
                        if ("OilService" == serviceLead.name) {
                            car.isAutomaticServiceLeadOil = serviceLead.isActivated
                        } else if ("Service" == serviceLead.name) {
                            car.isAutomaticServiceLeadInspection = serviceLead.isActivated
                        } else if ("service_active" == serviceLead.name) {
                            car.isServicesActivated = serviceLead.isActivated
                        } else {
                            val index = BackupSettings.indexOfName(serviceLead.name)
                            if (index != -1) {
                                val key = SettingsDefaults.DEFAULTS[index][0]
                                settingEntries.add(
                                    LabeledEntry(
                                        car.id.toString() + "_" + key,
                                        "" + serviceLead.isActivated
                                    )
                                )
                            }
                        }
                    }
                    leads.addAll(entities)
                } else {
                    // Only this collect step passes a message, which is added to the failure log
                    // line.
                    restoreFailed("- AutomaticServiceLead service answer error or null body on readServiceLeadsFromServer")
                    return false
                }
            }
        }
        return true
    }

    private fun saveChallenges(list: List<Challenge>) {
        AvaCarDatabase.getInstance().supportHelper.updateAll(list)
    }

    /**
     * Appointments are inserted one at a time, because each insert's row id is needed. That id is
     * stored in the createdAt of every document of the appointment before the documents are
     * inserted.
     */
    private fun saveServiceAppointments(list: List<ServiceAppointment>) {
        for (appointment: ServiceAppointment in list) {
            // Save
            val appointmentDao = AvaCarDatabase.getInstance().profileDao
            val id = appointmentDao.insertAppointment(appointment)
            // The !! below only runs after the list was checked to be non-empty.
            if (CollectionUtils2.isNotEmpty(appointment.documents)) {
                for (document: CarDocument in appointment.documents!!) {
                    document.createdAt = id
                }
                appointment.documents!!.forEach { AvaCarDatabase.getInstance().capabilityDao.insert(it) }
            }
        }
    }

    // returns true if the trip started before the boundary derived from the reference timestamp
    private fun isBeforeBoundary(tripStart: Long, reference: Long): Boolean {
        // The comparison is strict, so a trip starting exactly at the boundary does not count as
        // before it.
        val boundary = DateUtils.addToDate(reference, 0, -2, 0)
        return tripStart < boundary
    }

    /**
     * Titles are used directly as preference keys, such as the "<vehicleId>_<key>" names built by
     * collectServiceLeads.
     */
    private fun restoreBooleanSettings(list: List<LabeledEntry>) {
        for (bool: LabeledEntry in list) {
            PreferenceStore.setBoolean(bool.title, java.lang.Boolean.parseBoolean(bool.description))
        }
    }

    /**
     * A null appointment list reports failure and stops. A null records fetch for a single
     * appointment only leaves that appointment without an additional URL.
     */
    private fun collectServiceAppointments(
        list: List<Vehicle>,
        list1: MutableList<ServiceAppointment>
    ): Boolean {
        for (car: Vehicle in list) {
            if (car.vin != null) {
                val appointments = BackendDataSync.fetchServiceAppointments(car)
                if (appointments != null) {
                    for (appointment: ServiceAppointment in appointments) {
                        appointment.setVehicle(car.id)
                        val wpOrderDocuments =
                            BackendDataSync.fetchServiceRecords(appointment.id, car, true)
                        if (wpOrderDocuments != null) {
                            appointment.setAdditionalUrl(wpOrderDocuments)
                        }
                    }
                    list1.addAll(appointments)
                } else {
                    restoreFailed()
                    return false
                }
            }
        }
        return true
    }

    /**
     * With a null trip, the result is true only while "restore_Trips" is RESULT_EMPTY, which is
     * also its value when unset. With a trip, it is true when the trip has no server id or already
     * has samples.
     */
    fun isRestoreNeeded(trip: Trip?): Boolean {
        return if (trip == null) RESULT_EMPTY == PreferenceStore.getInt(
            "restore_Trips",
            RESULT_EMPTY
        ) else (trip.serverId <= 0
                || AvaCarDatabase.getInstance().locationDao.countByTrip(trip.id) != 0L)
    }

    /**
     * Uses the trip's end time together with its start coordinates.
     */
    private fun createEmptySample(trip: Trip): SmoothDriveMeasurement {
        val sample = SmoothDriveMeasurement()
        sample.timestamp = trip.endTime
        sample.latitude = trip.startLatitude
        sample.longitude = trip.startLongitude
        sample.tripId = trip.id
        return sample
    }

    /**
     * Linear search by server id that returns the first match's local id. The result is -1 when
     * there is no match or the list is null.
     */
    private fun findChallengeId(challengeRef: Long, challenges: List<Challenge>?): Long {
        var challenge: Long = -1
        if (challenges != null) {
            for (challenge1: Challenge in challenges) {
                if (challenge1.serverId == challengeRef) {
                    challenge = challenge1.id
                    break
                }
            }
        }
        return challenge
    }

    /**
     * Reports STATE_FAILED, which stops the service and its notification through updateState. It
     * also resumes the observer and listener that startRestore paused. restore_started is left
     * unchanged.
     */
    fun restoreFailed(msg: String = "") {
        VwcLog.trace(TAG, "Restore failed $msg")
        updateState(BackUpManager.BackUpState.STATE_FAILED, -1f)
        mBackUpMgr.changeObserver.setIgnoreChanges(false)
        mBackUpMgr.preferenceListener.setPaused(false)
    }

    fun hasChangedTrips(): Boolean {
        return RESULT_CHANGED == PreferenceStore.getInt("restore_Trips", RESULT_EMPTY)
    }

    fun isTripsPending(): Boolean {
        return RESULT_PENDING == PreferenceStore.getInt("restore_Trips", RESULT_EMPTY)
    }

    /**
     * STATE_FAILED and STATE_SUCCESS stop the service. Every other state turns the fraction into a
     * percent, so 0.45 becomes 45. The progress notification is reshown only on API 26 and above.
     * Every state is passed on to mBackUpMgr with the raw fraction.
     */
    fun updateState(type: BackUpManager.BackUpState, f: Float) {
        var displayValue = -1
        if (type === BackUpManager.BackUpState.STATE_FAILED || type === BackUpManager.BackUpState.STATE_SUCCESS) {
            stopRestoreService()
        } else {
            displayValue = (100 * f).toInt()
            if (type === BackUpManager.BackUpState.STATE_STARTED) {
                startRestoreForeground(displayValue)
            }
            if (Build.VERSION.SDK_INT >= 26) {
                AppNotificationManager.reshowProgressNotification(NOTIFICATION_ID, displayValue)
            }
        }
        mBackUpMgr.notifyProgress(type, f)
    }

    /**
     * Without a network, only a network job is scheduled, plus a backup-time report in forced
     * mode. The forced mode sets RESULT_PENDING first, and that value stays when an error keeps
     * the result from being written. The first pass covers the current vehicle's trips, so they
     * are restored before the others.
     */
    fun restoreTrips(allTrips: Boolean) {
        val active = NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance().applicationContext)
        if (!active) {
            mBackUpMgr.scheduleNetworkJob()
            if (allTrips) mBackUpMgr.notifyBackUpTime(-1)
            return
        }
        if (allTrips) {
            PreferenceStore.setInt("restore_Trips", RESULT_PENDING)
        }
        var lTrips = AvaCarDatabase.getInstance().assetDao.getTripsForVehicle(
            ActiveVehicleManager.ensureCurrentVehicle()
        )
        // A null result means authorization was missing, and the whole method ends.
        val result1 = restoreTripList(lTrips, allTrips) ?: return
        var hasError = result1.first
        val changed1 = result1.second
        if (allTrips || !hasError) mBackUpMgr.notifyBackUpTime(-1)

        // The second pass covers all trips. Trips that received samples in the first pass are no
        // longer candidates there.
        lTrips = AvaCarDatabase.getInstance().assetDao.allTrips
        val result2 = restoreTripList(lTrips, allTrips) ?: return

        hasError = hasError || result2.first
        val changed2 = changed1 || result2.second
        // The trip state is written only without errors: RESULT_CHANGED if either pass stopped at
        // an older trip, otherwise RESULT_EMPTY.
        if (!hasError) {
            VwcLog.warn(TAG, "Restore Trips Success")
            PreferenceStore.setInt(
                "restore_Trips", if (changed2) RESULT_CHANGED
                else RESULT_EMPTY
            )
        }
        if (allTrips || !hasError) mBackUpMgr.notifyBackUpTime(-1)
        // In non-forced mode, errors lead to a retry, either as a scheduled network job or right
        // away when a network is available.
        if (!allTrips && hasError) {
            val activeNow = NetworkUtils.isNetworkAvailable(
                AvaCarApp.getInstance().applicationContext
            )
            if (!activeNow) {
                mBackUpMgr.scheduleNetworkJob()
            } else {
                mBackUpMgr.onNetworkAvailable()
            }
        }
    }

    /**
     * The service is started only while BackUpAndRestoreJobService has no instance. On API 26 and
     * above it is started as a foreground service on the main looper through PermissionHelper. The
     * backup foreground notification is shown in every case.
     */
    private fun startRestoreForeground(i: Int) {
        if (BackUpAndRestoreJobService.getInstance() == null) {
            val service = Intent(mBackUpMgr.context, RestoreService::class.java)
            if (Build.VERSION.SDK_INT >= 26) {
                PermissionHelper.runIfUnrestricted(RestoreService.TAG) {
                    VwcLog.warn(RestoreService.TAG, "Starting RestoreService as ForegroundService")
                    Handler(Looper.getMainLooper()).post {
                        mBackUpMgr.context.startForegroundService(service)
                    }
                }
            } else {
                VwcLog.warn(TAG, "Starting BackUpService as Service")
                mBackUpMgr.context.startService(service)
            }
        }
        AppNotificationManager.startBackupForeground(i)
    }

    /**
     * Removes the foreground notification on API 26 and above before the service is destroyed.
     */
    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true)
        }
        super.onDestroy()
    }

    /**
     * Cancels the progress notification, stops the service through the context with an explicit
     * intent, and calls stopSelf on this instance.
     */
    private fun stopRestoreService() {
        AppNotificationManager.stopBackupNotification(NOTIFICATION_ID)
        mBackUpMgr.context.stopService(
            Intent(
                mBackUpMgr.context,
                RestoreService::class.java
            )
        )
        stopSelf()
    }

    /**
     * On API 26 and above, startForeground is called here, because a service started with
     * startForegroundService must enter the foreground soon after it starts.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(
                NOTIFICATION_ID,
                AppNotificationManager.buildBackupProgressNotification(0)
            )
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returning null means the service cannot be bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    fun failRestore() {
        restoreFailed()
    }

    /**
     * Clears the pending manual request so later checks do not cancel again, and reports
     * STATE_FAILED with a fraction of 1. It then resumes the observer and listener in the same way
     * as restoreFailed.
     */
    fun cancelRestore() {
        mBackUpMgr.setManualRequestPending(false)
        updateState(BackUpManager.BackUpState.STATE_FAILED, 1f)
        mBackUpMgr.changeObserver.setIgnoreChanges(false)
        mBackUpMgr.preferenceListener.setPaused(false)
    }

    // Restores all trips, including older ones
    fun restoreTripsForced() {
        restoreTrips(true)
    }

    // Restores trips, stopping at the first older trip
    fun restoreTripsIfNeeded() {
        restoreTrips(false)
    }

    fun startRestore() {
        VwcLog.warn(TAG, "Restore Start")
        // This flag is set back to false only on the success path further down.
        PreferenceStore.setBoolean("restore_started", true)
        updateState(BackUpManager.BackUpState.STATE_STARTED, -1f)
        // Load Cars
        val vehicles: List<Vehicle>? = BackendDataSync.fetchAllCars()
        // A null vehicle list fails the restore before any local data is cleared.
        if (checkProgress(vehicles, .05f)) return

        // Map IDs
        val challengeIds = HashMap<String, Long>()
        // Load all data
        try {
            // The finally block resumes the guard on every exit, including each early return
            // below.
            ConnectionGuard.instance.pauseGuard(false)
            CarConnectionManager.disconnect()
            // From here on, local data has been cleared, so any later return leaves only the rows
            // written before it.
            mBackUpMgr.clearAllData()
            mBackUpMgr.changeObserver.setIgnoreChanges(true)
            mBackUpMgr.preferenceListener.setPaused(true)
            // checkProgress already returned on a null list, so vehicles is non-null at this
            // point.
            saveVehicles(vehicles!!, challengeIds)
            if (checkProgress(vehicles, .1f)) return

            val trips = ArrayList<List<Model>>()
            val tires = ArrayList<Tire>()
            val stop = ArrayList<RefuellingStop>()
            val appointments = ArrayList<ServiceAppointment>()
            val leads = ArrayList<AutomaticServiceLead>()
            val tsp = ArrayList<LabeledEntry>()
            val warnings = ArrayList<Warning>()
            val consents = ArrayList<Any?>()
            val parkings = ArrayList<Parking>()

            // Collect detail data
            if (!collectTripGroups(vehicles, trips)) return
            if (checkProgress(trips, .3f)) return
            if (!collectTires(vehicles, tires)) return
            if (checkProgress(tires, .4f)) return
            if (!collectServiceAppointments(vehicles, appointments)) return
            if (checkProgress(appointments, .45f)) return
            if (!collectFuelStops(vehicles, stop)) return
            if (checkProgress(stop, .5f)) return
            if (!collectParkings(vehicles, parkings)) return
            if (checkProgress(parkings, .55f)) return
            // loadVehicleImages and collectWarnings have no failure result. The checks after them
            // only report progress or cancel.
            loadVehicleImages(vehicles)
            if (checkProgress(vehicles, .65f)) return
            collectWarnings(vehicles, warnings)
            if (checkProgress(vehicles, .7f)) return
            if (!collectServiceLeads(vehicles, leads, tsp)) return
            if (checkProgress(vehicles, .75f)) return
            if (!restoreServiceEntries()) return
            if (checkProgress(vehicles, .775f)) return
            val challenges = BackendDataSync.fetchChallenges()
            if (checkProgress(challenges, .8f)) return
            applyChallengeIds(challenges, challengeIds)
            val scores = BackendDataSync.fetchAchievements()
            if (checkProgress(scores, .85f)) return
            applyAchievementIds(scores, challengeIds)

            val settings = BackendDataSync.fetchAllAccounts()
            if (checkProgress(settings, .9f)) return
            val type = BackupType.SHORT_TERM_INSURANCES
            val typeData = type.fetchData<Model>()
            // A null result fails the restore before any detail rows are written.
            if (typeData == null) {
                restoreFailed()
                return
            }

            val popupMessages = ArrayList<Any?>()
            popupMessages.addAll(typeData)

            val proValues = BackendDataSync.fetchMergedRecords()
            if (checkProgress(proValues, .95f)) return
            mBackUpMgr.setAutoBackUpEnabled(false)

            VwcLog.warn(TAG, "Start Restore to DB")
            VwcLog.warn(TAG, "Vehicles Size:" + vehicles.size)
            VwcLog.warn(TAG, "Trips Size:" + trips.size)
            VwcLog.warn(TAG, "Scores Size:" + scores.size)
            VwcLog.warn(TAG, "Challenges Size:" + challenges.size)
            VwcLog.warn(TAG, "Tires Size:" + tires.size)
            VwcLog.warn(TAG, "Parkings Size:" + parkings.size)
            VwcLog.warn(TAG, "ServiceAppointment Size:" + appointments.size)
            VwcLog.warn(TAG, "FuelStop Size:" + stop.size)
            VwcLog.warn(TAG, "AutoService Size:" + leads.size)
            VwcLog.warn(TAG, "Consent Size:" + consents.size)
            // checkProgress already returned on null settings, so settings is non-null here.
            VwcLog.warn(TAG, "Settings Size:" + settings!!.size)
            VwcLog.warn(TAG, "Pro values Size:" + proValues.size)

            mBackUpMgr.changeObserver.setIgnoreChanges(true)
            mBackUpMgr.preferenceListener.setPaused(true)

            val timeToLoad = System.currentTimeMillis()
            // Vehicle rows are rewritten first so they carry the fields set during collection.
            updateVehicles(vehicles)
            restoreSettings(settings)

            // Trips and statistics must be saved before saveAchievements, because it links
            // achievements through the local trip ids assigned here.
            saveTripsAndStats(trips)
            saveTires(tires)
            saveParkings(parkings)
            saveFuelStops(stop)
            saveServiceAppointments(appointments)
            saveAutomaticServiceLeads(leads)

            // Only the ChallengeRecord entries of the fetched data are inserted
            val records = ArrayList<ChallengeRecord>()
            for (entry: Any? in popupMessages) {
                if (entry is ChallengeRecord) {
                    records.add(entry)
                }
            }

            // A failed insert reports failure, and the rows written above are kept.
            if (!type.insertIntoDatabase(records)) {
                restoreFailed()
                return
            }


            //Restore State/Boolean Settings
            restoreBooleanSettings(tsp)

            saveChallenges(challenges)

            saveProValues(proValues)
            saveAchievements(trips, challenges, scores)
            AvaCarDatabase.getInstance().settingsDao.insertRecords(warnings)
            updateCurrentVin()
            VwcLog.trace(TAG, "TimeTaken for DB write" + (System.currentTimeMillis() - timeToLoad) + "ms")

            PreferenceStore.setLong("last_score_notification_shown", System.currentTimeMillis())

            PreferenceStore.setInt("restore_Trips_retry", 0)
            //Start backups
            mBackUpMgr.onNetworkAvailable()
            mBackUpMgr.changeObserver.setIgnoreChanges(false)
            mBackUpMgr.preferenceListener.setPaused(false)
            ChallengeRepository.updateChallenges(false, false)
            PreferenceStore.setBoolean("restore_started", false)
            // The value is -1 when the fetched settings hold no "last_backup_time" entry.
            PreferenceStore.setLong("last_backup_time", getLastBackUpTime(settings))
            // Success stops the service and its notification through updateState.
            updateState(BackUpManager.BackUpState.STATE_SUCCESS, -1f)
        } finally {
            ConnectionGuard.instance.resumeGuard(false)
        }
        // Logged only when the try block completes. Every early return inside it skips this line.
        VwcLog.warn(TAG, "Restore End")
    }


    /**
     * Returns true when the caller must stop. A null result reports failure, and a pending manual
     * request cancels. Otherwise the progress is reported, so checkProgress(tires, .4f) with a
     * non-null list and no pending request reports 40. An empty list is not a failure.
     */
    private fun checkProgress(list: Any?, progress: Float): Boolean {
        if (list == null) {
            restoreFailed()
            return true
        }

        if (mBackUpMgr.getManualRequestPending()) {
            cancelRestore()
            return true
        }
        updateState(BackUpManager.BackUpState.STATE_PROGRESS, progress)
        return false
    }

    /**
     * Only Trip units get the local vehicle id, and statistics are left as fetched. A null fetch
     * reports failure and stops.
     */
    private fun collectTripGroups(
        cars: List<Vehicle>,
        outGroups: MutableList<List<Model>>
    ): Boolean {
        for (car: Vehicle in cars) {
            if (car.vin != null) {
                val units = BackendDataSync.fetchTripGroups(car)
                if (units != null) {
                    for (units1: List<Model> in units) {
                        for (unit: Model in units1) {
                            if (unit is Trip) {
                                unit.vehicleId = car.id
                            }
                        }
                    }
                    outGroups.addAll(units)
                } else {
                    restoreFailed()
                    return false
                }
            }
        }
        return true
    }


    // Saves trips with their statistics and records the trip restore state
    private fun saveTripsAndStats(tripGroups: List<List<Model>>) {
        var restoreAll = false
        val updatedTrips = ArrayList<TripStatistic>()
        val trips = ArrayList<Trip>()

        // Find latest trip
        var timestamp: Long = 0
        for (group: List<Model> in tripGroups) {
            for (unit: Model in group) {
                if (unit is Trip) {
                    if (unit.startTime > timestamp) {
                        timestamp = unit.startTime
                    }
                    break
                }
            }
        }

        // In each group the last Trip and the last TripStatistic win, and a group missing either
        // one is dropped.
        for (group: List<Model> in tripGroups) {
            var trip: Trip? = null
            var score: TripStatistic? = null
            for (unit: Model in group) {
                if (unit is Trip) {
                    trip = unit
                } else if (unit is TripStatistic) {
                    score = unit
                }
            }
            if (trip != null && score != null) {
                // Only trips within the boundary are restored automatically
                trip.autoCalc = !isBeforeBoundary(trip.startTime, timestamp)
                // Any trip before the boundary makes the final state RESULT_CHANGED.
                if (!trip.autoCalc) {
                    restoreAll = true
                }

                trip.startLocation = getAddressText(trip.startLatitude, trip.startLongitude)
                trip.endPoint = getAddressText(trip.endLatitude, trip.endLongitude)
                trips.add(trip)
                updatedTrips.add(score)
            }
        }

        // Perform insert
        val ids = AvaCarDatabase.getInstance()
            .assetDao.insertRecords(trips)
        // Refresh tripIds in statistics
        var i = 0
        for (id: Long in ids) {
            trips[i].id = id
            updatedTrips[i].tripId = id
            i++
        }

        // Perform insert
        AvaCarDatabase.getInstance().debugDao.insertRecords(updatedTrips)

        // Compute flag
        val result =
            if (restoreAll) RESULT_CHANGED else if (tripGroups.isEmpty()) RESULT_EMPTY else RESULT_DONE

        PreferenceStore.setInt("restore_Trips", result)
    }

    /**
     * Nothing changes when "current_vin" is empty or null or has no matching vehicle. Otherwise
     * the vehicle gets the current time as its last connection and becomes the selected vehicle.
     */
    private fun updateCurrentVin() {
        val vin = PreferenceStore.getString("current_vin")
        if (!TextUtils.isEmpty(vin)) {
            val car = AvaCarDatabase.getInstance().notificationDao.findByVin(vin)
            if (car != null) {
                car.lastConnectionTimestamp = System.currentTimeMillis()
                AvaCarDatabase.getInstance().notificationDao.update(car, true, true)
                ActiveVehicleManager.selectVehicle(car)
            }
        }
    }

    private fun saveAutomaticServiceLeads(leads: List<AutomaticServiceLead>) {
        AvaCarDatabase.getInstance().languageDao.insertRecords(leads)
    }

    private fun saveFuelStops(stop: List<RefuellingStop>) {
        AvaCarDatabase.getInstance().preferenceDao.insertAll(stop)
    }

    /**
     * The photo id is kept even when the image download returns null. These fields are written
     * later by updateVehicles, and this step has no failure path.
     */
    private fun loadVehicleImages(vehicles: List<Vehicle>) {
        for (vehicle: Vehicle in vehicles) {
            if (vehicle.vin != null) {
                val fileID = BackendDataSync.fetchFirstId(vehicle.vin)
                if (fileID > 0) {
                    //save Id
                    vehicle.photoId = fileID

                    //fetch image
                    val image = BackendDataSync.downloadImageBytes(vehicle.vin, fileID)
                    if (image != null) {
                        vehicle.carPhoto = image
                    }
                }
            }
        }
    }

    /**
     * For example, a stored count of 2 against 3 rows stores 3 and sets show_restore_dongles to
     * true. Equal counts set it to false.
     */
    private fun updateDongleCountSetting() {
        val changed = PreferenceStore.getLongWithDefault("dongle_count", 0) !=
                AvaCarDatabase.getInstance().eventDao.count().toLong()

        PreferenceStore.setLong(
            "dongle_count",
            AvaCarDatabase.getInstance().eventDao.count().toLong()
        )

        PreferenceStore.setBoolean("show_restore_dongles", changed)
    }

    /**
     * Serves as the key for distinctBy in saveProValues. equals compares all three fields, and
     * hashCode combines them with the factor 31, so vehicle 1, value 2 and true give (1*31+2)*31+1
     * = 1024.
     */
    internal class Selector(vehicleId: Long, value: Int, manualTrip: Boolean) {
        private val property1: Long = vehicleId
        private val property2: Int = value
        private val property3: Boolean = manualTrip

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is Selector) return false
            val that = other as Selector?

            if (this.property1 != that!!.property1) return false
            if (this.property2 != that.property2) return false
            return this.property3 == that.property3
        }

        override fun hashCode(): Int {
            var result = property1.hashCode()
            result = 31 * result + (property2).hashCode()
            result = 31 * result + (if (property3) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Selector(property1=" + property1 + ", property2=" + property2 + ", property3=" + property3 + ")"
        }
    }

    companion object {
        private val TAG = RestoreService::class.java.simpleName
        /**
         * One id for the same notification across onStartCommand, updateState and
         * stopRestoreService.
         */
        private val NOTIFICATION_ID = 1283128
        @JvmField
        var RESULT_EMPTY = -1
        private val RESULT_CHANGED = -2
        private val RESULT_PENDING = -3
        private val RESULT_DONE = -4
    }
}
