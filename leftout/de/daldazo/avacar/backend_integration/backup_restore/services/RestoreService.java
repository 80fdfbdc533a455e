/*
 * Restores an account's data from the cloud into the local database, running as an Android
 * service. startRestore fetches the cars first and matches or inserts them. It then collects each
 * car's trips, tires, appointments, refuel stops, parkings, images, dashboard indicators and app
 * settings into in-memory lists, checking for failure or cancellation and reporting progress
 * between steps. Only after every fetch has succeeded does it turn off cancelling and write
 * everything to the database in a fixed order. Route points are restored later by
 * restoreRoutePoints, which is rescheduled through restoreCallback and tracked by the
 * "restore_Trips" preference. Every state change goes through updateState, which drives the
 * progress notification; success or failure stops the service.
 */
package de.daldazo.avacar.backend_integration.backup_restore.services;

import de.daldazo.avacar.model.car.Vehicle;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.LabeledEntry;
import de.daldazo.avacar.settings.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.AddressFormatter;
import app.core.AppLog;
import app.core.AutomaticServiceLead;
import app.core.Appointment;
import app.core.BackUpManager;
import app.core.CarProfileManager;
import app.core.Challenge;
import app.core.CloudSync;
import app.core.CollectionUtils;
import app.core.ContinuousDataSource;
import app.core.DashboardIndicator;
import app.core.DataRecord;
import app.core.DoubleUtils;
import app.core.GeocoderHelper;
import app.core.IndicatorCatalog;
import app.core.LocationInfo;
import app.core.NetworkUtils;
import app.core.RefuellingStop;
import app.core.RoutePoint;
import app.core.Score;
import app.core.ScoreManager;
import app.core.ServiceReminder;
import app.core.SettingsBackup;
import app.core.SettingsDefaults;
import app.core.StoredEntry;
import app.core.SyncScheduler;
import app.core.Tire;
import app.core.Trip;
import app.core.TripStatistic;
import app.core.UsageRecord;
import app.core.VehicleStatus;

public class RestoreService extends Service {

    /**
     * Supplies the context, cancellation state, backup and sync flags, trip-restore scheduling and
     * state notifications. Almost every method here reads it, and only the one-argument
     * constructor sets it.
     */
    private BackUpManager restoreCallback;
    private final static String LOG_TAG = "RestoreService";

    public RestoreService(BackUpManager backUpManager) {
        this.restoreCallback = backUpManager;
    }

    /**
     * Android creates Service instances through a public no-argument constructor. This one leaves
     * restoreCallback unset.
     */
    public RestoreService() {
    }

    /**
     * Maps a backup trip's local id to the id the trip has after restore, which is its timestamp;
     * the timestamp is also the key used by getTripDao().findById and by the route point trip ids.
     * Example: a trip with localId 7 and timestamp 5000 turns a score's trip id 7 into 5000. An id
     * with no match, or a null list, yields 1.
     */
    private long getTripNewId(long tripId, List<Trip> tripList) {
        if (tripList != null) {
            for (Trip trip : tripList) {
                if (trip.getLocalId() == tripId) return trip.getTimestamp();
            }
        }
        return 1;
    }

    /**
     * Inserts through the language DAO without a null check; startRestore always passes a list it
     * created itself.
     */
    private void restoreAppSettings(List<AutomaticServiceLead> appSettingList) {
        for (AutomaticServiceLead appSetting : appSettingList) {
            AppLog.error(LOG_TAG, "Restore" + appSetting);
            AvaCarDatabase.requireInstance().getLanguageDao().insert(appSetting);
        }
    }

    /**
     * Looks up each challenge's subtitle in the map startRestore passes, which is the
     * VIN-to-car-id map built by restoreCars. A hit stores that car id as the last trip id and a
     * miss stores -1.
     */
    private void ponderChallenges(List<Challenge> challengeList, HashMap<String, Long>
            challengeNameIdPair) {
        for (Challenge challenge : challengeList) {
            Long newId = challengeNameIdPair.get(challenge.getSubtitle());
            challenge.setLastTripId(newId != null ? newId : -1L);
        }
    }

    /**
     * The specs row is inserted before updateSpecs is called on the car, so the car is updated
     * once the specs entry exists.
     */
    private void restoreCarAttributes(Vehicle carProfile) {
        if (carProfile != null && carProfile.getSpecs() != null) {
            StoredEntry storedEntry = carProfile.getSpecs();
            AvaCarDatabase.requireInstance().getStoredEntryDao().insert(storedEntry);
            AvaCarDatabase.requireInstance().getNotificationDao().updateSpecs(carProfile);
        }
    }

    /**
     * On the first car whose parking fetch returns null, this reports the failure itself and
     * returns false, so the caller only has to return. Parkings from cars handled earlier stay in
     * the list.
     */
    private boolean collectParkings(List<Vehicle> carList, List<LocationInfo> locationInfoList) {
        for (Vehicle car : carList) {
            LocationInfo parking = CloudSync.fetchParking(car);
            if (parking == null) {
                onRestoreFailed();
                return false;
            }
            // Only parkings with a real position are restored
            if (DoubleUtils.isDifferent(parking.getLatitude(), 0) && DoubleUtils.isDifferent(parking.getLongitude(), 0)) {
                parking.setCarId(car.getId());
                locationInfoList.add(parking);
            }
        }
        return true;
    }

    /**
     * Fills two outputs. tripGroupList keeps whole record groups for restoreTrips, which pairs
     * each trip with its statistic. tripList holds only the Trip records and is later used by
     * restoreScores to remap trip ids. A null fetch reports failure and returns false.
     */
    private boolean collectTrips(List<Vehicle> carList, List<List<DataRecord>> tripGroupList,
            List<Trip> tripList) {
        for (Vehicle car : carList) {
            List<List<DataRecord>> carTripGroups = CloudSync.fetchTrips(car);
            if (carTripGroups == null) {
                onRestoreFailed();
                return false;
            }
            for (List<DataRecord> tripGroup : carTripGroups) {
                for (DataRecord record : tripGroup) {
                    if (record instanceof Trip) {
                        Trip trip = (Trip) record;
                        trip.setCarId(car.getId());
                        tripList.add(trip);
                    }
                }
            }
            tripGroupList.addAll(carTripGroups);
        }
        return true;
    }

    /**
     * A trip counts as deleted when no row with its timestamp exists any more. restoreRoutePoints
     * calls this repeatedly because a trip can be removed while its points are being written.
     */
    private boolean isTripDeleted(Trip trip) {
        Trip existingTrip = AvaCarDatabase.requireInstance().getTripDao().findById(trip.getTimestamp
                ());

        boolean isDeleted = (existingTrip == null);
        return isDeleted;
    }

    /**
     * Takes the first "last_backup_time" entry and parses its description; a non-numeric value
     * throws NumberFormatException. Returns -1 when the entry is absent.
     */
    private long getLastBackupTime(List<LabeledEntry> settingList) {
        for (LabeledEntry setting : settingList) {
            if ("last_backup_time".equals(setting.getTitle())) {
                return Long.parseLong(setting.getDescription());
            }
        }
        return -1L;
    }

    // Used when the backend has no route points for a trip
    private RoutePoint createRoutePoint(Trip trip) {
        RoutePoint routePoint = new RoutePoint();
        routePoint.setAddress(trip.getEndAddress());
        routePoint.setLatitude(trip.getEndLatitude());
        routePoint.setLongitude(trip.getEndLongitude());
        routePoint.setTripId(trip.getTimestamp());
        return routePoint;
    }

    /**
     * Each appointment is inserted first so that the row id it returns can be stamped onto its
     * reminders. The reminders therefore cannot be inserted before their parent.
     */
    private void restoreAppointments(List<Appointment> appointmentList) {
        for (Appointment appointment : appointmentList) {
            AppLog.error(LOG_TAG, "Restore: " + appointment);
            long appointmentId = AvaCarDatabase.requireInstance().getAppointmentDao().insert(appointment);
            if (CollectionUtils.isNotEmpty(appointment.getReminders())) {
                for (ServiceReminder reminder : appointment.getReminders()) {
                    reminder.setAppointmentId(appointmentId);
                    AvaCarDatabase.requireInstance().getServiceReminderDao().insert(reminder);
                }
            }
        }
    }

    /**
     * Scores without a VIN are left unchanged. A VIN that is not in the map sets car id -1.
     */
    private void assignScoreCars(List<Score> scoreList, HashMap<String, Long> vinIdMap) {
        for (Score score : scoreList) {
            if (score.getVin() == null) {
                continue;
            }
            Long carId = vinIdMap.get(score.getVin());
            score.setCarId(carId != null ? carId : -1L);
        }
    }

    /**
     * Trip scores get their trip id remapped through the in-memory trip list, and challenge scores
     * are remapped by remote id through getChallengeNewId. getChallengeNewId reads ids from the
     * same challenge objects that restoreChallenges has just saved. refreshScores runs even when
     * the list is null.
     */
    private void restoreScores(List<Trip> tripList, List<Challenge> challengeList, List<Score> scoreList) {
        if (scoreList != null) {
            for (Score score : scoreList) {
                AppLog.error(LOG_TAG, "Restore: " + score);
                if (score.isTripScore()) {
                    score.setTripId(getTripNewId(score.getTripId(), tripList));
                } else if (score.isChallengeScore()) {
                    score.setChallengeId(getChallengeNewId(score.getChallengeId(), challengeList));
                }
                AvaCarDatabase.requireInstance().getScoreDao().insert(score);
            }
        }
        ScoreManager.getInstance().refreshScores();
    }

    /**
     * Stamps each stop with its car's local id. A null fetch for any car reports failure and
     * returns false.
     */
    private boolean collectRefuelStops(List<Vehicle> carList, List<RefuellingStop> refuelStopList) {
        for (Vehicle car : carList) {
            List<RefuellingStop> carRefuelStops = CloudSync.fetchRefuelStops(car);
            if (carRefuelStops == null) {
                onRestoreFailed();
                return false;
            }
            for (RefuellingStop refuelStop : carRefuelStops) {
                refuelStop.setCarId(car.getId());
            }
            refuelStopList.addAll(carRefuelStops);
        }
        return true;
    }

    /**
     * Every entry goes into SettingsBackup.STORE. Only keys SettingsBackup knows are also written
     * to PreferenceStore, using the type from SettingsDefaults.DEFAULTS, and an unknown type is
     * skipped. A value that does not parse as Long or Integer throws NumberFormatException. A null
     * list also skips the settings callback and the dongle flag.
     */
    private void restoreSettings(List<LabeledEntry> settingList) {
        if (settingList != null) {
            for (LabeledEntry setting : settingList) {
                AppLog.error(LOG_TAG, "Restore: " + setting);
                int index = SettingsBackup.indexOfKey(setting.getTitle());
                // The key is stored before the index is checked, so entries with unknown keys are
                // kept in STORE too.
                SettingsBackup.STORE.put(setting.getTitle(), setting.getDescription());
                if (index != -1) {
                    // Each entry holds the preference key and its value type
                    String type = SettingsDefaults.DEFAULTS.get(index)[1];
                    AppLog.error(LOG_TAG, "Restore:App" + SettingsDefaults.DEFAULTS.get(index)[0]);
                    switch (type) {
                        case "Boolean":
                            PreferenceStore.INSTANCE.setFlag(SettingsDefaults.DEFAULTS.get(index)[0],
                                    Boolean.parseBoolean(setting.getDescription()));
                            break;
                        case "Long":
                            PreferenceStore.INSTANCE.setLong(SettingsDefaults.DEFAULTS.get(index)[0],
                                    Long.parseLong(setting.getDescription()));
                            break;
                        case "Integer":
                            PreferenceStore.INSTANCE.setInt(SettingsDefaults.DEFAULTS.get(index)[0],
                                    Integer.parseInt(setting.getDescription()));
                            break;
                        case "String":
                            PreferenceStore.INSTANCE.putString(SettingsDefaults.DEFAULTS.get(index)[0],
                                    setting.getDescription());
                            break;
                        default:
                            break;
                    }
                }
            }
            // Runs after the loop, so any preference the loop wrote, such as a dongle count, is
            // already in place when the dongle flag is computed.
            BackUpManager.getInstance().onSettingsRestored();
            updateDongleRestoreFlag();
        }
    }

    private void restoreChallenges(List<Challenge> challengeList) {
        if (challengeList != null) {
            for (Challenge challenge : challengeList) {
                AppLog.error(LOG_TAG, "Restore: " + challenge);
                AvaCarDatabase.requireInstance().getChallengeDao().save(challenge, false, false);
            }
        }
    }

    /**
     * Reads current_vin after restoreSettings has run in startRestore. It stamps that car's
     * last-used time with the current time, writes the car back and makes it the current car. It
     * does nothing when the VIN is empty or no stored car has it.
     */
    private void refreshCurrentCar() {
        String currentVin = PreferenceStore.INSTANCE.getStringOrEmpty("current_vin");
        if (!TextUtils.isEmpty(currentVin)) {
            Vehicle car = AvaCarDatabase.requireInstance().getNotificationDao().findByVin(currentVin);
            if (car != null) {
                car.setLastUsed(System.currentTimeMillis());
                AvaCarDatabase.requireInstance().getNotificationDao().update(car, true, true);
                CarProfileManager.getInstance().setCurrentCar(car);
            }
        }
    }

    private void restoreTires(List<Tire> tireList) {
        for (Tire tire : tireList) {
            AppLog.error(LOG_TAG, "Restore: " + tire);
            AvaCarDatabase.requireInstance().getTireDao().insert(tire);
        }
    }

    /**
     * This is the second write of the cars. After restoreCars, the collect steps change the car
     * objects (active tire type, image and version, service flags), and this update persists those
     * changes. The profile manager reloads even when the list is null.
     */
    private void updateCars(List<Vehicle> carList) {
        if (carList != null) {
            for (Vehicle car : carList) {
                AppLog.error(LOG_TAG, "Update" + car);
                AppLog.error(LOG_TAG, "TireType" + car.getTireType());
                AvaCarDatabase.requireInstance().getNotificationDao().update(car, true, true);
            }
        }
        CarProfileManager.getInstance().reload();
    }

    /**
     * Besides stamping the car id, the details of each appointment are rewritten by
     * CloudSync.adjustDetails for that car. A null fetch reports failure and returns false.
     */
    private boolean collectAppointments(List<Vehicle> carList, List<Appointment> appointmentList) {
        for (Vehicle car : carList) {
            List<Appointment> carAppointments = CloudSync.fetchAppointments(car);
            if (carAppointments == null) {
                onRestoreFailed();
                return false;
            }
            for (Appointment appointment : carAppointments) {
                appointment.setCarId(car.getId());
                appointment.setDetails(CloudSync.adjustDetails(appointment.getDetails(), car, true));
            }
            appointmentList.addAll(carAppointments);
        }
        return true;
    }

    /**
     * Cancels the notification with the same id used by startForeground and updateProgress. The
     * service is then stopped both through the context and through stopSelf.
     */
    private void finishService() {
        NotificationHelper.getInstance().cancel(1283128);
        restoreCallback.getContext().stopService(new Intent(restoreCallback.getContext(), RestoreService.class));
        stopSelf();
    }

    /**
     * Missing images are not treated as failures. A version above zero is stored even if the image
     * fetch then returns null, in which case the car keeps its previous image.
     */
    private void loadCarImages(List<Vehicle> carList) {
        for (Vehicle car : carList) {
            long imageVersion = CloudSync.fetchCarImageVersion(car.getVin());
            if (imageVersion > 0L) {
                car.setImageVersion(imageVersion);
                byte[] image = CloudSync.fetchCarImage(car.getVin(), imageVersion);
                if (image != null) {
                    car.setImage(image);
                }
            }
        }
    }

    /**
     * Finds the challenge whose remote id matches and returns its local id, or -1 when the list is
     * null or nothing matches.
     */
    private long getChallengeNewId(long challengeId, List<Challenge> challengeList) {
        if (challengeList != null) {
            for (Challenge challenge : challengeList) {
                if (challenge.getRemoteId() == challengeId) {
                    return challenge.getId();
                }
            }
        }
        return -1L;
    }

    private String resolveAddress(double latitude, double longitude) {
        // Only the exact (0, 0) point is skipped. Unlike the parking filter, (0, 13.4) still gets
        // geocoded.
        if (DoubleUtils.isEqual(latitude, 0) && DoubleUtils.isEqual(longitude, 0)) {
            return null;
        }
        try {
            // Geocoding is a lookup per coordinate pair, so each trip costs two lookups during the
            // write phase. An IOException is logged and gives a null address instead of stopping
            // the restore.
            return AddressFormatter.format(GeocoderHelper.getAddress(restoreCallback.getContext(), latitude, longitude));
        } catch (IOException e) {
            AppLog.logException(e);
            return null;
        }
    }

    private void startForegroundProgress(int progress) {
        // The service is started only when BackUpAndRestoreJobService has no running instance. On
        // Android O and later it is started with startForegroundService, which requires the
        // service to call startForeground soon after; onStartCommand does this.
        if (BackUpAndRestoreJobService.getRunningInstance() == null) {
            Intent intent = new Intent(restoreCallback.getContext(), RestoreService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                restoreCallback.getContext().startForegroundService(intent);
            } else {
                restoreCallback.getContext().startService(intent);
            }
        }
        NotificationHelper.getInstance().showProgress(progress);
    }

    /**
     * Inserts each collected stop; the car ids were already set in collectRefuelStops.
     */
    private void restoreRefuelStops(List<RefuellingStop> refuelStopList) {
        for (RefuellingStop refuelStop : refuelStopList) {
            AppLog.error(LOG_TAG, "Restore: " + refuelStop);
            AvaCarDatabase.requireInstance().getRefuelStopDao().insert(refuelStop);
        }
    }

    /**
     * A backup car is matched to a stored one by VIN. Without a match, the first stored car is
     * taken over and overwritten unless it already holds a car from this backup; otherwise a new
     * row is inserted. The VIN-to-id pairs collected here feed ponderChallenges and assignScoreCars.
     */
    private void restoreCars(List<Vehicle> carList, HashMap<String, Long> vinIdMap) {
        for (Vehicle car : carList) {
            AppLog.error(LOG_TAG, "Restore " + car);
            Vehicle existingCar = AvaCarDatabase.requireInstance().getNotificationDao().findByVin(car.getVin());
            if (existingCar == null) {
                existingCar = AvaCarDatabase.requireInstance().getNotificationDao().findFirst();
                // Keeps two backup cars from overwriting the same row. Example: the backup holds
                // VINs A and B and the local table has only car 1 with VIN C. A takes over car 1,
                // giving the map {A: 1}. For B, car 1 is already a value in the map, so B is
                // inserted as a new row.
                if (existingCar != null && vinIdMap.containsValue(existingCar.getId())) {
                    existingCar = null;
                }
            }
            if (existingCar == null) {
                AvaCarDatabase.requireInstance().getNotificationDao().insert(car);
            } else {
                // Copying the existing id onto the backup car makes the update replace that row
                // instead of adding one.
                car.setId(existingCar.getId());
                AvaCarDatabase.requireInstance().getNotificationDao().update(car, true, true);
            }
            vinIdMap.put(car.getVin(), car.getId());
            // Vehicle status and specs are written after the car row, so they refer to a car that
            // exists.
            restoreVehicleStatus(car);
            restoreCarAttributes(car);
        }
        CarProfileManager.getInstance().reload();
    }

    private void collectDashboardIndicators(List<Vehicle> carList, List<DashboardIndicator> indicatorList) {
        for (Vehicle car : carList) {
            List<DashboardIndicator> carIndicators = CloudSync.fetchDashboardIndicators(car.getVin());
            // Unlike the other collect steps, a null or empty result is skipped silently and does
            // not fail the restore.
            if (carIndicators != null && !carIndicators.isEmpty()) {
                int categoryId = IndicatorCatalog.getInstance().getCategoryId("Dashboardindicators");
                for (DashboardIndicator indicator : carIndicators) {
                    indicator.setCar(car);
                    indicator.setCategoryId(categoryId);
                    String code = indicator.getCode();
                    // Each indicator's id is resolved from its code in the catalog, and all
                    // indicators are placed in the dashboard-indicator category.
                    indicator.setIndicatorId(IndicatorCatalog.getInstance().resolveIndicator(code));
                }
                indicatorList.addAll(carIndicators);
            }
        }
    }

    private void restoreVehicleStatus(Vehicle car) {
        if (car != null && car.getVehicleStatus() != null) {
            VehicleStatus vehicleStatus = car.getVehicleStatus();
            AvaCarDatabase.requireInstance().getVehicleStatusDao().insert(vehicleStatus);
            AvaCarDatabase.requireInstance().getNotificationDao().updateSpecs(car);
        }
    }

    // Returns true when the restore has to stop: missing data or cancelled by the user
    private boolean isAborted(Object result, float progress) {
        if (result == null) {
            onRestoreFailed();
            return true;
        }
        // Cancellation is seen only at these checkpoints, so a fetch already running completes
        // before the restore stops.
        if (restoreCallback.isCancelled()) {
            cancelRestore();
            return true;
        }
        // progress is a fraction from 0 to 1, and updateState turns it into a percentage.
        updateState(BackUpManager.BackUpState.STATE_PROGRESS, progress);
        return false;
    }

    /**
     * Every fetched entry gets the car id and goes into appSettingList, including the three
     * service entries whose continue only keeps them out of carSettingList. Those three are copied
     * onto the car's fields instead. Other entries with a known key become per-car flags; for car
     * id 3, a known key K becomes "3_K" with the value "true" or "false".
     */
    private boolean collectAppSettings(List<Vehicle> carList, List<AutomaticServiceLead> appSettingList,
            List<LabeledEntry> carSettingList) {
        for (Vehicle car : carList) {
            List<AutomaticServiceLead> carAppSettings = CloudSync.fetchAppSettings(car);
            if (carAppSettings == null) {
                onRestoreFailed();
                return false;
            }
            for (AutomaticServiceLead appSetting : carAppSettings) {
                appSetting.setVehicleId(car.getId());
                if ("OilService".equals(appSetting.getName())) {
                    car.setOilServiceDue(appSetting.isActivated());
                    continue;
                }
                if ("Service".equals(appSetting.getName())) {
                    car.setServiceDue(appSetting.isActivated());
                    continue;
                }
                if ("service_active".equals(appSetting.getName())) {
                    car.setServiceActive(appSetting.isActivated());
                    continue;
                }
                int index = SettingsBackup.indexOfKey(appSetting.getName());
                if (index != -1) {
                    String key = SettingsDefaults.DEFAULTS.get(index)[0];
                    String carKey = car.getId() + "_" + key;
                    carSettingList.add(new LabeledEntry(carKey, "" + appSetting.isActivated()));
                }
            }
            appSettingList.addAll(carAppSettings);
        }
        return true;
    }

    private void updateDongleRestoreFlag() {
        // The flag is true when the saved dongle count is greater than the number of dongle rows;
        // for example, a count of 2 with 1 row sets it.
        boolean showRestoreDongles = PreferenceStore.INSTANCE.getLong("dongle_count", 0L)
                > AvaCarDatabase.requireInstance().getDongleDao().count();
        PreferenceStore.INSTANCE.setFlag("show_restore_dongles", showRestoreDongles);
    }

    /**
     * Each group should hold a Trip and optionally a TripStatistic. If a group has several, the
     * last of each kind wins. A group with no Trip is skipped together with its statistic.
     */
    private void restoreTrips(List<List<DataRecord>> tripGroupList) {
        for (List<DataRecord> tripGroup : tripGroupList) {
            Trip trip = null;
            TripStatistic tripStatistic = null;
            for (DataRecord record : tripGroup) {
                if (record instanceof Trip) {
                    trip = (Trip) record;
                    continue;
                }
                if (record instanceof TripStatistic) {
                    tripStatistic = (TripStatistic) record;
                }
            }
            if (trip != null) {
                trip.setStartAddress(resolveAddress(trip.getStartLatitude(), trip.getStartLongitude()));
                trip.setEndAddress(resolveAddress(trip.getEndLatitude(), trip.getEndLongitude()));
                // Start and end addresses are geocoded just before the insert. The statistic is
                // then linked to the row id the insert returns.
                long tripId = AvaCarDatabase.requireInstance().getTripDao().insert(trip);
                if (tripStatistic != null) {
                    tripStatistic.setTripId(tripId);
                    AvaCarDatabase.requireInstance().getTripStatisticDao().insert(tripStatistic);
                }
            }
        }
    }

    private void restoreParkings(List<LocationInfo> locationInfoList) {
        for (LocationInfo locationInfo : locationInfoList) {
            AppLog.error(LOG_TAG, "Restore: " + locationInfo);
            AvaCarDatabase.requireInstance().getLocationInfoDao().insert(locationInfo);
        }
    }

    private boolean restoreUsageRecords() {
        // Usage records are fetched once for the account, not per car. A null result fails the
        // whole restore.
        List<UsageRecord> usageRecords = CloudSync.fetchUsageRecords();
        if (usageRecords != null) {
            AvaCarDatabase.requireInstance().getUsageRecordDao().insertAll(usageRecords);
            return true;
        }
        onRestoreFailed();
        return false;
    }

    /**
     * The type of an active tire is copied onto its car; if more than one tire is active, the last
     * one wins. A null fetch reports failure and returns false.
     */
    private boolean collectTires(List<Vehicle> carList, List<Tire> tireList) {
        for (Vehicle car : carList) {
            List<Tire> carTires = CloudSync.fetchTires(car);
            if (carTires == null) {
                onRestoreFailed();
                return false;
            }
            for (Tire tire : carTires) {
                tire.setCarId(car.getId());
                if (tire.isActive()) {
                    AppLog.error(LOG_TAG, "Set Active Tire Type as" + tire.getType());
                    car.setTireType(tire.getType());
                }
            }
            tireList.addAll(carTires);
        }
        return true;
    }

    /**
     * Every entry is written as a boolean flag; collectAppSettings builds the values as "true" or
     * "false".
     */
    private void restoreCarSettings(List<LabeledEntry> carSettingList) {
        for (LabeledEntry carSetting : carSettingList) {
            PreferenceStore.INSTANCE.setFlag(carSetting.getTitle(), Boolean.parseBoolean(carSetting.getDescription()));
        }
    }

    /**
     * The cancellation request is cleared first, so the next restore does not stop at its first
     * checkpoint. The FAILED state is reported with progress 1.0, while onRestoreFailed reports
     * -1.0. Both clear the backup and sync flags, and the FAILED state stops the service.
     */
    public void cancelRestore() {
        restoreCallback.resetCancellation();
        updateState(BackUpManager.BackUpState.STATE_FAILED, 1.0F);
        restoreCallback.getBackupFlag().setActive(false);
        restoreCallback.getSyncFlag().setActive(false);
    }

    public void onRestoreFailed() {
        AppLog.warn(LOG_TAG, "Restore failed");
        updateState(BackUpManager.BackUpState.STATE_FAILED, -1.0F);
        restoreCallback.getBackupFlag().setActive(false);
        restoreCallback.getSyncFlag().setActive(false);
    }

    public void restoreRoutePoints() {
        // When offline, the work is handed to the callback to run once a connection is available,
        // and nothing is written now.
        if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance().getApplicationContext())) {
            restoreCallback.scheduleTripRestoreOnConnection();
            return;
        }
        boolean hasFailures = false;
        for (Trip trip : AvaCarDatabase.requireInstance().getTripDao().getAll()) {
            // Only trips with a positive localId and no stored route points are handled, the same
            // test isTripRestored uses in reverse.
            if (trip.getLocalId() > 0L
                    && AvaCarDatabase.requireInstance().getRoutePointDao().countByTripId(trip.getTimestamp()) == 0L) {
                if (isTripDeleted(trip)) {
                    AppLog.warn(LOG_TAG, "Looks like trip is deleted; Discard");
                    continue;
                }
                if (!AvaCarApp.getInstance().getSessionManager().isLoggedIn()) {
                    // Logging out ends the whole pass and marks route points as done. No retry is
                    // scheduled, even if earlier trips failed.
                    PreferenceStore.INSTANCE.setInt("restore_Trips", -1);
                    return;
                }
                List<RoutePoint> routePoints = CloudSync.fetchRoutePoints(trip);
                if (routePoints == null) {
                    // A failed fetch does not stop the other trips. It only causes a retry to be
                    // scheduled after the loop.
                    hasFailures = true;
                    continue;
                }
                if (routePoints.isEmpty()) {
                    // With an empty result, a single point at the trip's end position is stored.
                    // The trip then has at least one point and is not fetched again.
                    routePoints.add(createRoutePoint(trip));
                }
                for (RoutePoint routePoint : routePoints) {
                    routePoint.setTripId(trip.getTimestamp());
                    // This is checked again for every point because the trip can be deleted while
                    // its points are being written. A constraint error on a trip that still exists
                    // skips only that point.
                    if (!isTripDeleted(trip)) {
                        try {
                            AvaCarDatabase.requireInstance().getRoutePointDao().insert(routePoint);
                            continue;
                        } catch (SQLiteConstraintException e) {
                            AppLog.warn(LOG_TAG, "SQLiteConstraintException" + e.getMessage());
                            if (!isTripDeleted(trip)) {
                                continue;
                            }
                        }
                    }
                    AppLog.warn(LOG_TAG, "Looks like trip is deleted; Discard");
                    // Stops writing points once the trip is gone. onTripRestored is still called
                    // for it below.
                    break;
                }
                restoreCallback.onTripRestored(trip.getTimestamp());
            }
        }
        if (!hasFailures) {
            AppLog.error(LOG_TAG, "Restore Trips Success");
            // -1 marks route points as fully restored; isTripRestored(null) checks for this value.
            PreferenceStore.INSTANCE.setInt("restore_Trips", -1);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance().getApplicationContext())) {
            restoreCallback.scheduleTripRestoreOnConnection();
            return;
        }
        // Failures while online are retried through the normal schedule, and failures while
        // offline wait for a connection.
        restoreCallback.scheduleTripRestore();
    }

    public void startRestore() {
        AppLog.error(LOG_TAG, "Restore Start");
        // restore_started is cleared only on the success path, so a run that fails or is cancelled
        // leaves it true.
        PreferenceStore.INSTANCE.setFlag("restore_started", true);
        updateState(BackUpManager.BackUpState.STATE_STARTED, -1.0F);
        // Cars are fetched before anything else, because every later step loops over them. A null
        // result fails the restore before the connection guard is touched.
        List<Vehicle> cars = CloudSync.fetchCars();
        if (isAborted(cars, 0.05F)) {
            return;
        }
        HashMap<String, Long> vinIdMap = new HashMap<>();
        try {
            // The connection guard is suspended and continuous data is stopped for the whole
            // restore. The finally block resumes the guard on every return inside the try.
            ConnectionGuard.INSTANCE.suspend(false);
            ContinuousDataSource.getInstance().stop();
            restoreCallback.prepareRestore();
            restoreCallback.getBackupFlag().setActive(true);
            restoreCallback.getSyncFlag().setActive(true);
            restoreCars(cars, vinIdMap);
            // The car list is non-null here, so this and the later checkpoints that pass cars test
            // only for cancellation and report progress.
            if (isAborted(cars, 0.1F)) {
                return;
            }
            List<List<DataRecord>> tripGroups = new ArrayList<>();
            ArrayList<Trip> trips = new ArrayList<>();
            List<Tire> tires = new ArrayList<>();
            List<LocationInfo> parkings = new ArrayList<>();
            List<RefuellingStop> refuelStops = new ArrayList<>();
            List<AutomaticServiceLead> appSettings = new ArrayList<>();
            ArrayList<LabeledEntry> carSettings = new ArrayList<>();
            List<Appointment> appointments = new ArrayList<>();
            List<Object> consents = new ArrayList<>();
            ArrayList<DashboardIndicator> dashboardIndicators = new ArrayList<>();
            // A collect step that returns false has already reported the failure, so the caller
            // only returns.
            if (!collectTrips(cars, tripGroups, trips)) {
                return;
            }
            if (isAborted(tripGroups, 0.3F)) {
                return;
            }
            if (!collectTires(cars, tires)) {
                return;
            }
            if (isAborted(tires, 0.4F)) {
                return;
            }
            if (!collectAppointments(cars, appointments)) {
                return;
            }
            if (isAborted(appointments, 0.45F)) {
                return;
            }
            if (!collectRefuelStops(cars, refuelStops)) {
                return;
            }
            if (isAborted(refuelStops, 0.5F)) {
                return;
            }
            if (!collectParkings(cars, parkings)) {
                return;
            }
            if (isAborted(parkings, 0.55F)) {
                return;
            }
            loadCarImages(cars);
            if (isAborted(cars, 0.65F)) {
                return;
            }
            collectDashboardIndicators(cars, dashboardIndicators);
            if (isAborted(cars, 0.7F)) {
                return;
            }
            if (!collectAppSettings(cars, appSettings, carSettings)) {
                return;
            }
            if (isAborted(cars, 0.75F)) {
                return;
            }
            if (!restoreUsageRecords()) {
                return;
            }
            if (isAborted(cars, 0.775F)) {
                return;
            }
            // Challenges and scores are fetched for the account, not per car. They are linked to
            // car ids through the VIN map before anything is written.
            List<Challenge> challenges = CloudSync.fetchChallenges();
            if (isAborted(challenges, 0.8F)) {
                return;
            }
            ponderChallenges(challenges, vinIdMap);
            List<Score> scores = CloudSync.fetchScores();
            if (isAborted(scores, 0.9F)) {
                return;
            }
            assignScoreCars(scores, vinIdMap);
            List<LabeledEntry> settings = CloudSync.fetchSettings();
            if (isAborted(settings, 0.95F)) {
                return;
            }
            // After the last fetch, cancelling is turned off. From here on no checkpoint runs, and
            // every write below happens once this point is reached.
            restoreCallback.setCancelable(false);
            AppLog.error(LOG_TAG, "Start Restore to DB");
            AppLog.error(LOG_TAG, "Vehicles Size:" + cars.size());
            AppLog.error(LOG_TAG, "Trips Size:" + tripGroups.size());
            AppLog.error(LOG_TAG, "Scores Size:" + scores.size());
            AppLog.error(LOG_TAG, "Challenges Size:" + challenges.size());
            AppLog.error(LOG_TAG, "Tires Size:" + tires.size());
            AppLog.error(LOG_TAG, "Parkings Size:" + parkings.size());
            AppLog.error(LOG_TAG, "ServiceAppointment Size:" + appointments.size());
            AppLog.error(LOG_TAG, "FuelStop Size:" + refuelStops.size());
            AppLog.error(LOG_TAG, "AutoService Size:" + appSettings.size());
            AppLog.error(LOG_TAG, "Consent Size:" + consents.size());
            AppLog.error(LOG_TAG, "Settings Size:" + settings.size());
            restoreCallback.getBackupFlag().setActive(true);
            restoreCallback.getSyncFlag().setActive(true);
            // The order matters. Cars are written first; settings come before refreshCurrentCar so
            // current_vin is already restored; challenges are saved before scores are remapped to
            // them.
            updateCars(cars);
            restoreSettings(settings);
            restoreTrips(tripGroups);
            restoreTires(tires);
            restoreParkings(parkings);
            restoreRefuelStops(refuelStops);
            restoreAppointments(appointments);
            restoreAppSettings(appSettings);
            restoreCarSettings(carSettings);
            restoreChallenges(challenges);
            restoreScores(trips, challenges, scores);
            refreshCurrentCar();
            AvaCarDatabase.requireInstance().getDashboardIndicatorDao().insertAll(dashboardIndicators);
            PreferenceStore.INSTANCE.setLong("last_score_notification_shown", System.currentTimeMillis());
            // 0 marks route points as still pending until restoreRoutePoints sets -1, and the
            // scheduled job runs that pass.
            PreferenceStore.INSTANCE.setInt("restore_Trips", 0);
            restoreCallback.scheduleTripRestore();
            restoreCallback.getBackupFlag().setActive(false);
            restoreCallback.getSyncFlag().setActive(false);
            SyncScheduler.getInstance().requestSync(false, false);
            PreferenceStore.INSTANCE.setFlag("restore_started", false);
            // Stores the backup time taken from the restored settings, or -1 when it is missing.
            PreferenceStore.INSTANCE.setLong("last_backup_time", getLastBackupTime(settings));
            updateState(BackUpManager.BackUpState.STATE_SUCCESS, -1.0F);
        } finally {
            ConnectionGuard.INSTANCE.resume(false);
        }
        AppLog.error(LOG_TAG, "Restore End");
    }

    /**
     * For progress states, the fraction is turned into a whole percentage; 0.775 gives 77 because
     * the cast truncates. STARTED also starts the foreground service. FAILED and SUCCESS stop the
     * service. The callback is notified in every case.
     */
    void updateState(BackUpManager.BackUpState state, float progress) {
        if (state != BackUpManager.BackUpState.STATE_FAILED && state != BackUpManager.BackUpState.STATE_SUCCESS) {
            int percent = (int) (100.0F * progress);
            if (state == BackUpManager.BackUpState.STATE_STARTED) {
                startForegroundProgress(percent);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getInstance().updateProgress(1283128, percent);
            }
        } else {
            finishService();
        }
        restoreCallback.notifyState(state, progress);
    }

    /**
     * With a null trip, this reports the global flag, which counts as done when it was never set.
     * A trip counts as restored when its localId is not positive or it already has route points.
     */
    public boolean isTripRestored(Trip trip) {
        if (trip == null) {
            return PreferenceStore.INSTANCE.getInt("restore_Trips", -1) == -1;
        }
        return trip.getLocalId() <= 0L
                || AvaCarDatabase.requireInstance().getRoutePointDao().countByTripId(trip.getTimestamp()) != 0L;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1283128, NotificationHelper.getInstance().buildProgressNotification(0));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
