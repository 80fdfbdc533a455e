/*
 * Drains the queue of pending BackUp records read through getRemoteCommandDao and pushes each
 * record's local entity to the backend through BackendDataSync, taking record types in the order
 * of backUpTypes. runBackUp is the entry point: it reports STATE_STARTED, which starts this class
 * as a service and shows the progress notification, applies the connection policy and the primary
 * device check, and stores start timestamps as server settings. It then hands each type's records
 * to a per-type method and checks for cancellation after each processed type. Most per-type
 * methods look the entity up by the record's ref id, treat a missing entity as a delete, choose
 * create or update by whether the entity's interval (used as server id) is positive, and drop the
 * queue record once the server confirms or nothing is left to send. The progress field is shared
 * by runBackUp, backUpTrips and checkCancelled, and a final SUCCESS or FAILED state stops the
 * service.
 */
package de.daldazo.avacar.backend_integration.backup_restore.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.backend_integration.backup_restore.BackupSettings;
import de.daldazo.avacar.backend_integration.backup_restore.BackendDataSync;
import de.daldazo.avacar.backend_integration.backup_restore.BackupType;
import de.daldazo.avacar.backend_integration.backup_restore.PrimaryDeviceCheck;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AccessibilityHelper;
import app.core.Achievement;
import app.core.ActiveVehicleManager;
import app.core.AppointmentRepository;
import app.core.AutomaticServiceLead;
import app.core.Challenge;
import app.core.ChallengeRecord;
import app.core.ChallengeRepository;
import app.core.RefuellingStop;
import app.core.VwcLogger;
import app.core.LogSettingsDao;
import app.core.ModelSerializer;
import app.core.NetworkUtils;
import app.core.BackUp;
import app.core.PermissionHelper;
import app.core.PreferenceStore;
import app.core.ProValue;
import app.core.SettingsDefaults;
import app.core.SmoothDriveMeasurement;
import de.daldazo.avacar.settings.LabeledEntry;
import app.core.TripDao;
import de.daldazo.avacar.ui.trips.LastTripCardHelper;
import app.core.VehicleDao2;
import kotlin.Unit;

public class BackUpService extends Service {
    private static final String TAG = BackUpService.class.getSimpleName();
    /**
     * Processing order for runBackUp and the set of known record types for isBackUpType. Its
     * length of 17 also sets the progress step: each processed type adds 100/17, about 5.88
     * percent, and backUpTrips splits that same share among its trips.
     */
    private static final String[] backUpTypes =
            {
                    "vehicle",
                    "trip",
                    "challenge",
                    "score",
                    "refuel_stop",
                    "parking",
                    "tires",
                    "vehicleimage",
                    "vehicleservice_partner",
                    "vehicleautomaticServiceLeadOil",
                    "pro_values",
                    "service_appointment",
                    "additional_url",
                    "consent",
                    "uds_vehicle_data",
                    "contract_insurance",
                    "",

            };
    /**
     * Supplies the change observer, the context, the cancellation flag and progress callbacks. It
     * stays null when the platform creates the service through the no-argument constructor, so
     * only an instance built with the second constructor can run the sync methods.
     */
    private BackUpManager backUpManager;
    /**
     * Progress percentage shared by runBackUp, backUpTrips, advanceProgress and checkCancelled;
     * backUpTrips raises it while working and then puts it back to the value it had on entry.
     */
    float progress;

    /**
     * The Android platform instantiates a Service through its public no-argument constructor; such
     * an instance only goes through onStartCommand, onBind and onDestroy, none of which read
     * backUpManager.
     */
    public BackUpService() {
    }

    /**
     * Constructor used when running a backup directly; every sync method below depends on the
     * manager passed here.
     */
    public BackUpService(BackUpManager backUpManager) {
        this.backUpManager = backUpManager;
    }

    /**
     * Service appointments are read from the profile DAO, and their interval doubles as the server
     * id: positive means the appointment already exists on the server.
     */
    private boolean syncServiceAppointment(BackUp log) {
        ServiceAppointment serviceAppointment = AvaCarDatabase.getInstance().getProfileDao().findById(log.getRefId());
        if (serviceAppointment == null) {
            //ServiceAppointment has been deleted
            boolean isDeleted = true;
            // A record without a server id was never uploaded, so there is nothing to delete
            // remotely and isDeleted stays true, which drops the record.
            if (log.getServerId() > 0) {
                isDeleted = BackendDataSync.deleteTrip(log.getServerId(), log.getVin());
                VwcLogger.debug(TAG, "ServiceAppointment deleted " + (isDeleted ? " success " : " failure "));
            }
            //if the server request for delete fails verify that the vehicle also not present in app
            if (!isDeleted && AvaCarDatabase.getInstance().getNotificationDao().findByVin(log.getVin()) == null) {
                isDeleted = true;
                VwcLogger.debug(TAG, "Vehicle related to ServiceAppointment is deleted. So no need to care about ServiceAppointment delete");
            }
            if (isDeleted) {
                //Remove log only upon successful deletion
                AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            }
            // False keeps the record in the queue for the next run, and runBackUp folds this
            // result into its overall success.
            return isDeleted;
        }
        long serverId = 0L;
        // Positive interval takes the update call, zero or negative takes the create call; both
        // return the server id, and zero or less is treated as failure.
        if (serviceAppointment.getInterval() > 0) {
            //Already synced serviceAppointment
            serverId = BackendDataSync.updateServiceAppointment(serviceAppointment);
        } else {
            serverId = BackendDataSync.createServiceAppointment(serviceAppointment);
        }
        // The queue record is deleted before the new server id is written locally, so a failure
        // while saving the id doesn't bring the record back.
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (serviceAppointment.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                serviceAppointment.setInterval(serverId);
                // The local update is bracketed by setWatchedPath(key, true) and
                // setWatchedPath(key, false) on the same key; keep the two calls paired around the
                // write, as every other method here does.
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getProfileDao().update(serviceAppointment, false, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }

        // Success here means only that the server returned a positive id; an unchanged id still
        // counts as success.
        return serverId > 0L;
    }

    /**
     * @param log BackUp to be synced
     * @return true if success else false
     */
    private boolean backUpVehicle(BackUp log) {
        // Sends the latest vehicle's VIN as the "current_vin" setting before each vehicle record,
        // even when the record turns out to describe a deleted vehicle; the result of that call is
        // ignored.
        updateCurrentVin();
        Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(log.getRefId());
        if (vehicle == null) {
            //Vehicle has been deleted
            boolean isDeleted = true;
            // With a blank VIN there is no remote vehicle to address, so the delete is skipped and
            // counts as done.
            if (!TextUtils.isEmpty(log.getVin())) {
                isDeleted = BackendDataSync.deleteVehicle(log.getVin());
            }
            // The record is deleted only after the remote delete succeeded or was not needed;
            // otherwise it stays queued and this returns false.
            VwcLogger.debug(TAG, "Vehicle deleted " + (!isDeleted ? " failure " : " success "));
            if (isDeleted) {
                //Remove log only upon successful deletion
                AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
                return true;
            }
            return false;
        }

        // A vehicle without VIN can't be addressed on the server, so its record is discarded and
        // reported as success rather than retried.
        if (TextUtils.isEmpty(vehicle.getVin())) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            VwcLogger.debug(TAG, "Discard Vehicle with No VIN");
            return true;
        }
        String result = null;
        // The first request runs only for vehicles whose interval is zero or negative; a non-null
        // response counts as a successful create.
        if (vehicle.getInterval() <= 0) {
            result = BackendDataSync.fetchCarStatus(vehicle);
            VwcLogger.debug(TAG, "Vehicle created " + (result != null ? " success " : " failure "));
        }

        // The second request runs after a successful first one or whenever the interval is
        // non-zero. Trace: interval 0 and a null first response skips it and returns false;
        // interval -1 and a null first response still sends it; interval 13435 goes straight to
        // it.
        if (result != null || vehicle.getInterval() != 0L) {
            result = BackendDataSync.fetchCarDetailsJson(vehicle);
            VwcLogger.debug(TAG, "Vehicle Updated " + (result == null ? " failure " : " success "));
        }

        // The record is deleted as soon as the last request answered non-null, before any local
        // bookkeeping.
        if (result != null) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            //On Successful Upload perform additional tasks
            if (vehicle.getInterval() <= 0) {
                //Update Status to downloaded and with server id
                vehicle.setInterval(13435L);
                // The interval is set to the constant above rather than an id from the server;
                // being positive, it makes later runs skip the first request and go straight to
                // the second.
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getNotificationDao().update(vehicle, true, true);
                observer.setWatchedPath(log.getKey(), false);
            }
            return true;
        }

        return false;
    }

    /**
     * The value is sent as LabeledEntry JSON under the same key. Returns true only if the
     * server call reports success.
     */
    public static boolean saveSetting(String key, String value) {
        // The setting is wrapped in a LabeledEntry holding the same key and value and serialized
        // with ModelSerializer, so the key is sent twice, once as the call's key and once inside
        // the JSON body.
        LabeledEntry pair = new LabeledEntry(key, value);
        String json = ModelSerializer.forClass(LabeledEntry.class).toJson(pair);
        // runBackUp relies on this result to abort when the start timestamps can't be stored, so a
        // failed call must keep returning false.
        return AvaCarApp.getInstance().getServiceManager().saveSetting(key, json).isSuccessful();
    }

    private boolean backUpTripAttachment(BackUp log) {
        // Attachments are found through the capability DAO by the record's ref id; a null result
        // means the attachment was removed locally and its server copy has to go.
        CarDocument attachment = AvaCarDatabase.getInstance().getCapabilityDao().findDocument(log.getRefId());
        if (attachment == null) {
            boolean isDeleted = true;
            //the trip id follows the first underscore of the key
            Trip trip = TripDao.getInstance().getTrip(Long.parseLong(log.getExtra().split("_")[1]));
            // When the trip itself is gone, isDeleted stays true and the record is dropped without
            // any server call.
            if (trip == null) {
                VwcLogger.debug(TAG, "Trip related to Trip-Attachment is deleted. So no need to care about Trip-Attachment to delete");
            } else {
                isDeleted = true;
                long tripServerId = trip.getServerId();
                if (log.getServerId() > 0) {
                    // The remote removal needs both the trip's server id and the attachment's
                    // server id from the record, plus the VIN.
                    isDeleted = BackendDataSync.updateTripStatus(tripServerId, log.getServerId(), log.getVin());
                    VwcLogger.debug(TAG, "Trip-Attachment deleted " + (isDeleted ? " success " : " failure "));
                }

                //if the server request for delete fails verify that the vehicle also not present in app
                if (!isDeleted && AvaCarDatabase.getInstance().getNotificationDao().findByVin(log.getVin()) == null) {
                    isDeleted = true;
                    VwcLogger.debug(TAG, "Vehicle related to Trip is deleted. So no need to care about Trip delete");
                }
            }
            if (isDeleted) {
                //Remove log only upon successful deletion
                AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            }
            return isDeleted;
        }

        // The attachment's createdAt value is used as the trip id for this lookup.
        Trip trip = TripDao.getInstance().getTrip(attachment.getCreatedAt());
        // An attachment whose trip no longer exists is not uploaded; its record is dropped and
        // reported as success.
        if (trip == null) {
            VwcLogger.debug(TAG, "Trip related to Image is deleted. So no need to handle");
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }

        // An already uploaded attachment keeps its positive interval as serverId, skips the upload
        // and just has its record removed.
        long serverId = attachment.getInterval();
        //Upload Image
        if (attachment.getInterval() <= 0) {

            // The trip's vehicle is passed to the upload together with the trip's server id and
            // the attachment.
            Vehicle vehicle = VehicleDao2.Companion.getInstance().findById(trip.getVehicleId());
            serverId = BackendDataSync.uploadFileAndGetId(trip.getServerId(), attachment, vehicle);
        }
        // On success the record is removed first, and the new server id is saved only when it
        // differs from the stored interval.
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (attachment.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                attachment.setInterval(serverId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getCapabilityDao().update(attachment, false, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }

        // False keeps the record queued so the upload is retried on the next run.
        return serverId > 0;
    }

    /**
     * @param log BackUp to be synced
     * @return true if success else false
     */
    private boolean backUpSetting(BackUp log) {
        // The record's table name is the setting name; indexOfSetting returns -1 for names that
        // aren't backed-up settings.
        String type = log.getTableName();
        int index = BackupSettings.indexOfSetting(type);
        if (index != -1) {
            VwcLogger.debug(TAG, "Backing Up " + log);

            // The value and the key are both picked by the same index, from BackupSettings and
            // from SettingsDefaults.KEYS, so the two lists have to stay in the same order.
            String value = BackupSettings.getSettingValue(index);
            boolean success = saveSetting(SettingsDefaults.KEYS.get(index), value);
            if (success) {
                AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            }
            return success;
        }
        // Records of unknown types are deleted without being sent; records whose type is in
        // backUpTypes are left untouched because their own branch in runBackUp handles them.
        if (!isBackUpType(type)) {
            VwcLogger.trace(TAG, "Setting " + type + " not found in BackUpSettingConstants -> deleting event!!");//Delete unknown types
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
        }
        // Both the untouched and the discarded cases report true, so only a failed settings upload
        // lowers the overall result.
        return true;
    }

    private void startForegroundServiceNow(Intent intent) {
        // Uses the manager's context, so this needs the instance built with a BackUpManager.
        backUpManager.getContext().startForegroundService(intent);
    }

    /**
     * @param log BackUp to be synced
     * @return true if success else false
     */
    private boolean backUpTire(BackUp log) {
        // Tires come from the car DAO; the interval again serves as the server id that picks
        // create or update.
        Tire tire = AvaCarDatabase.getInstance().getCarDao().findById(log.getRefId());
        if (tire == null) {
            //Tire has been deleted
            boolean isDeleted = true;
            if (log.getServerId() > 0) {
                // The remote delete is sent with the record's server id and VIN and is attempted
                // only when the record has a server id.
                isDeleted = BackendDataSync.deleteAccount(log.getServerId(), log.getVin());
                VwcLogger.debug(TAG, "Vehicle deleted " + (isDeleted ? " success " : " failure "));
            }
            //if the server request for delete fails verify that the vehicle also not present in app
            if (!isDeleted && AvaCarDatabase.getInstance().getNotificationDao().findByVin(log.getVin()) == null) {
                isDeleted = true;
                VwcLogger.debug(TAG, "Vehicle related to Tire is deleted. So no need to care about Tire delete");
            }
            if (isDeleted) {
                //Remove log only upon successful deletion
                AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            }
            return isDeleted;
        }
        long serverId = 0L;
        // Positive interval updates the existing server tire, otherwise a new one is created; a
        // result of zero or less means failure.
        if (tire.getInterval() > 0) {
            //Already synced tire
            serverId = BackendDataSync.updateEntityRecord(tire);
        } else {
            serverId = BackendDataSync.createEntityRecord(tire);
        }
        // The record is removed once the server returned an id, then a changed id is written back
        // inside the paired watched-path calls.
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (tire.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                tire.setInterval(serverId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getCarDao().update(tire, true, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }
        return serverId > 0L;
    }

    private boolean backUpAttachment(BackUp log) {
        // Resolves the category either from the stored attachment or, when it was deleted, from
        // the record's extra, then routes to the trip or appointment handler.
        CarDocument attachment = AvaCarDatabase.getInstance().getCapabilityDao().findDocument(log.getRefId());
        CarDocument.DocumentCategory category;
        if (attachment != null) {
            category = attachment.getCategory();
        } else {
            //Deleted Attachment so derive category from Key
            if (AccessibilityHelper.isEmptyText(log.getExtra())) {
                return false;
            }
            //Sync Images related to Trip/ServiceAppointment
            final CarDocument.DocumentCategory[] syncableImages = {CarDocument.DocumentCategory.SERVICE_AND_DATE, CarDocument.DocumentCategory.TRIP_NOTES};
            //the category name precedes the first underscore of the key
            String keyCat = log.getExtra().split("_")[0];
            category = null;
            for (CarDocument.DocumentCategory carDocument : syncableImages) {
                if (carDocument.getShortName().equals(keyCat)) {
                    category = carDocument;
                }
            }
        }

        // An unknown category returns false without deleting the record, so such records stay in
        // the queue.
        if (category == null) {
            return false;
        }

        // Only TRIP_NOTES and SERVICE_AND_DATE have handlers; every other category returns false
        // and keeps the record.
        switch (category) {
            case TRIP_NOTES:
                return backUpTripAttachment(log);
            case SERVICE_AND_DATE:
                return backUpServiceAppointmentImage(log);
            default:
                return false;
        }
    }

    /**
     * Apply the trip's start and end values to the first and last trip points.
     */
    private void applyTripBounds(List<SmoothDriveMeasurement> points, Trip trip) {
        // An empty point list leaves nothing to adjust and avoids get(0) on an empty list.
        if (points.size() == 0) {
            return;
        }

        SmoothDriveMeasurement start = points.get(0);
        // The first point gets the trip distance clamped at zero, e.g. start 1000 and end 1042
        // give 42, while an end of 990 gives 0.
        double startDist = trip.getEndOdometer() - trip.getStartOdometer();
        start.setTorque(startDist > 0 ? startDist : 0d);
        SmoothDriveMeasurement end = points.get(points.size() - 1);
        // The last point gets the raw end odometer. With a single point, first and last are the
        // same object, so this overwrites the distance set just above.
        end.setTorque(trip.getEndOdometer());
    }

    /**
     * Declared to return Unit so it can serve as the function handed to
     * PermissionHelper.runIfUnrestricted; it returns null rather than Unit.INSTANCE.
     */
    private Unit postForegroundStart(Intent intent) {
        VwcLogger.debug(TAG, "Starting BackUpService as ForegroundService");
        // Posting to the main looper with zero delay starts the foreground service on the main
        // thread after the current message, not inline on the calling thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> startForegroundServiceNow(intent), 0L);
        return null;
    }

    private boolean backUpVehicleImage(BackUp log) {
        // Vehicle images are handled per vehicle record: an old photo id is deleted on the server
        // and a new photo, if present, is uploaded.
        Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(log.getRefId());
        if (vehicle == null) {
            //vehicle was deleted so no need to fetch image
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }
        //nothing to delete or upload counts as success
        boolean successUpload = vehicle.getPhotoId() <= 0 && vehicle.getCarPhoto() == null;
        long serverId = vehicle.getPhotoId();

        //Delete Image
        if (vehicle.getPhotoId() > 0) {
            successUpload = BackendDataSync.deleteAttachment(vehicle.getPhotoId(), vehicle.getVin());
            if (successUpload) {
                serverId = -1;
            }
        }

        //Upload Image
        if (vehicle.getCarPhoto() != null) {
            serverId = BackendDataSync.uploadAttachmentBytes(vehicle.getVin(), vehicle.getCarPhoto());
            successUpload = serverId > 0;
        }

        // When this is false the record stays queued and the whole delete and upload sequence runs
        // again next time.
        if (successUpload) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);//Delete log only if upload is success
        }

        // The photo id is saved whenever it changed, even when the overall result is false, e.g.
        // delete succeeded (-1) but the upload failed.
        if (serverId != vehicle.getPhotoId()) {
            vehicle.setPhotoId(serverId);
            BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
            // The watched key is built from the vehicle's id and interval, not taken from the
            // record, unlike the other handlers.
            String key = "vehicle/" + vehicle.getId() + "/" + vehicle.getInterval();
            observer.setWatchedPath(key, true);
            AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
            // The active vehicle is refreshed while the watched path is still set, so the new
            // photo id is visible to it.
            ActiveVehicleManager.INSTANCE.refreshVehicleState();//Update the activeVehicle On Image Change
            observer.setWatchedPath(key, false);
        }

        return successUpload;
    }

    private boolean backUpProValue(BackUp log) {
        // Pro values come from the token DAO; the same delete, create or update flow as for tires
        // applies.
        ProValue proValue = AvaCarDatabase.getInstance().getTokenDao().getProValue(log.getRefId());
        if (proValue == null) {
            //ProValue has been deleted
            boolean isDeleted = true;
            if (log.getServerId() > 0) {
                // The remote delete is sent with the record's server id and VIN; without a server
                // id the record is simply dropped.
                isDeleted = BackendDataSync.deleteWarning(log.getServerId(), log.getVin());
                VwcLogger.debug(TAG, "ProValue deleted " + (isDeleted ? " success " : " failure "));
            }
            //if the server request for delete fails verify that the vehicle also not present in app
            if (!isDeleted && AvaCarDatabase.getInstance().getNotificationDao().findByVin(log.getVin()) == null) {
                isDeleted = true;
                VwcLogger.debug(TAG, "Vehicle related to ProValue is deleted. So no need to care about ProValue delete");
            }
            if (isDeleted) {
                //Remove log only upon successful deletion
                AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            }
            return isDeleted;
        }
        long serverId = 0L;
        // Positive interval means the value exists on the server and is updated; otherwise it is
        // created and the returned id stored.
        if (proValue.getInterval() > 0) {
            //Already synced ProValue
            serverId = BackendDataSync.updateRecord(proValue);
        } else {
            serverId = BackendDataSync.createRecord(proValue);
        }

        // Only a positive returned id removes the record; anything else leaves it for the next
        // run.
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (proValue.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                proValue.setInterval(serverId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getTokenDao().update(proValue, false, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }

        return serverId > 0L;
    }


    /**
     * @param type backUpEvent name
     * @return true if the backUpEvent is of url backUpEvent
     */
    private boolean isUrlType(String type) {
        // These two types are the ones that STANDARD connection mode keeps back on mobile data
        // during automatic runs (see runBackUp).
        switch (type) {
            case "additional_url":
            case "vehicleimage": {
                return true;
            }
        }
        return false;
    }

    /**
     * @param newProgress    progress to restore when the back up was cancelled
     * @param tempSyncScores entries to update when the back up was cancelled
     * @return true if the back up was cancelled
     */
    private boolean checkCancelled(float newProgress, List<BackUp> tempSyncScores) {

        // Cancellation is signalled by the manager's manual request flag. The progress is put back
        // to the given value and the entries finished so far are written with updateAll, the same
        // call the callers use for finished entries at their end, so confirmed work isn't lost.
        if (backUpManager.getManualRequestPending()) {
            progress = newProgress;
            AvaCarDatabase.getInstance().getRemoteCommandDao().updateAll(tempSyncScores);
            return true;
        }
        return false;
    }

    private boolean isBackUpType(String type) {
        // Linear search with equals over the fixed type list; a null type would match nothing
        // rather than throw.
        for (String autoBackUpType : backUpTypes) {
            if (autoBackUpType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    private boolean backUpParking(BackUp log) {
        // Parking entries come from the charging DAO; a missing entry needs no server call, so its
        // record is dropped as success.
        Parking parking = AvaCarDatabase.getInstance().getChargingDao().findById(log.getRefId());
        if (parking == null) {
            //Parking has been deleted
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }

        long serverId = 0L;
        // A parking without address is first given one through updateAddress and saved locally, so
        // the upload below carries it.
        if (parking.formatAddress(true).isEmpty()) {
            try {
                parking.updateAddress(AvaCarApp.getInstance().getApplicationContext());
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getChargingDao().updateAndNotify(parking);
                observer.setWatchedPath(log.getKey(), false);
            } catch (IOException e) {
                VwcLogger.logThrowable(e);
            }
        }
        // Positive interval updates the server copy, otherwise a new entry is created; the
        // returned id decides success.
        if (parking.getInterval() > 0) {
            //Already synced parking
            serverId = BackendDataSync.updateCarRecord(parking);
        } else {
            serverId = BackendDataSync.createCarRecord(parking);
        }

        // After the record is removed, a changed server id is written back inside the paired
        // watched-path calls.
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (parking.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                parking.setInterval(serverId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getChargingDao().update(parking, true, true);
                observer.setWatchedPath(log.getKey(), false);
            }
            return true;
        }

        return false;
    }

    private boolean backUpInsurance(BackUp log) {
        // Insurance records come from the message DAO; a missing one needs no server action and
        // its record is dropped.
        ChallengeRecord insurance = AvaCarDatabase.getInstance().getMessageDao().findById(log.getRefId());
        if (insurance == null) {
            //Nothing to do
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }

        // The existence flag is derived from a positive interval and passed to sendAndGetId, which
        // returns the id used below.
        boolean isExist = insurance.getInterval() > 0;
        long dbId = BackendDataSync.sendAndGetId(insurance, isExist);
        boolean success = dbId > 0;
        // A positive id removes the record and, when it differs from the stored interval, is saved
        // locally.
        if (success) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            if (insurance.getInterval() != dbId) {
                //Update Status to downloaded
                insurance.setInterval(dbId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getMessageDao().update(insurance, true, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }
        return success;
    }

    private boolean backUpScores(List<BackUp> scoreLog) {
        // No score records means nothing to do and counts as success.
        if (scoreLog.size() == 0) {
            return true;
        }
        List<BackUp> tempsyncScoreEntries = new ArrayList<>();
        HashMap<Long, Achievement> newScore = new HashMap<>();
        HashMap<Long, BackUp> allEntries = new HashMap<>();
        // Each record is indexed by ref id so returned ids can be mapped back to their records.
        for (BackUp entry : scoreLog) {
            allEntries.put(entry.getRefId(), entry);

            Achievement score = AvaCarDatabase.getInstance().getSessionDao().findById(entry.getRefId());
            // Missing scores and scores that already have a server id don't need an upload; their
            // records go straight to the finished list.
            if (score == null) {
                VwcLogger.trace(TAG, "Score Not found: Should not occur");
            } else if (score.getServerId() <= 0) {
                // New scores are keyed by their local id; the continue keeps them out of the
                // finished list until the server confirms them.
                newScore.put(score.getId(), score);
                continue;
            } else {
                VwcLogger.trace(TAG, "Score already backed up: Should not occur");
            }
            tempsyncScoreEntries.add(entry);//Remove score entry
        }
        if (newScore.size() > 0) {

            // All new scores go up in one batch; the returned map's keys are local ids as decimal
            // strings and its values are server ids.
            Map<String, Long> ids = BackendDataSync.syncAchievements(new ArrayList<>(newScore.values()), false);

            VwcLogger.debug(TAG, "Back Up Score " + (newScore.size() == ids.size() ? " success " : " failure "));
            for (String stripped : ids.keySet()) {
                // Each key is parsed back to the local id, which finds both the score and its
                // record; a key that isn't a number throws NumberFormatException.
                Long dbId = Long.parseLong(stripped);
                Achievement score = newScore.get(dbId);
                if (score != null) {
                    Long id = ids.get(stripped);
                    if (id != null) {
                        score.setServerId(id);
                    }
                }
                BackUp log = allEntries.get(dbId);
                // The record is added to the finished list for every returned key, whether or not
                // an id came back for it.
                tempsyncScoreEntries.add(log);

                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                if (log != null) {
                    observer.setWatchedPath(log.getKey(), true);
                }
                // The score is saved only when it was part of this batch; the save sits between
                // the paired watched-path calls when a record exists.
                if (score != null) {
                    AvaCarDatabase.getInstance().getSessionDao().update(score, true, true);
                }
                if (log != null) {
                    observer.setWatchedPath(log.getKey(), false);
                }
            }
        }
        // updateAll runs only when something finished, unlike the fuel stop and challenge methods,
        // which call it unconditionally.
        if (tempsyncScoreEntries.size() > 0) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().updateAll(tempsyncScoreEntries);
        }

        // Success means every record reached the finished list. Trace: 5 records, 1 score missing
        // and 4 new, server confirms 3, so 4 of 5 finished and the result is false.
        return tempsyncScoreEntries.size() == scoreLog.size();
    }

    private void stopBackUpService() {
        VwcLogger.wtf(TAG, "stopService called");
        // The notification id passed here is the same one updateState and onStartCommand use, so
        // all three must stay equal for the progress notification to be removed.
        AppNotificationManager.INSTANCE.stopBackupNotification(12424);
        // The service is stopped both through the manager's context and through stopSelf, so
        // whichever instance is running ends.
        backUpManager.getContext().stopService(new Intent(backUpManager.getContext(), BackUpService.class));
        this.stopSelf();//If not stopped already
    }

    /**
     * @param progress Percentage of progress to be displayed in the notification
     */
    private void startBackUpService(int progress) {
        VwcLogger.wtf(TAG, "startService called");
        // The service is started only while BackUpAndRestoreJobService reports no instance;
        // otherwise that job carries the work.
        if (BackUpAndRestoreJobService.getInstance() == null) {
            // start the service only if the JobService is not running
            final Intent intent = new Intent(backUpManager.getContext(), BackUpService.class);
            // From Android O on, a background start must go through startForegroundService, which
            // here is gated by PermissionHelper.runIfUnrestricted; older versions use a plain
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PermissionHelper.runIfUnrestricted(TAG, () -> postForegroundStart(intent));
            } else {
                VwcLogger.debug(TAG, "Starting BackUpService as Service");
                backUpManager.getContext().startService(intent);
            }
        }
        // The progress notification is started whether or not the service itself was started
        // above.
        AppNotificationManager.INSTANCE.startBackupForeground(progress);
    }

    private boolean backUpFuelStops(List<BackUp> fuelStopsLog) {

        // Records are split four ways: deleted stops with a server id, deleted stops without one,
        // new stops and already uploaded stops.
        HashMap<Long, BackUp> allEntries = new HashMap<>();
        HashMap<Long, RefuellingStop> newFuelStops = new HashMap<>();
        HashMap<Long, BackUp> existingFuelStops = new HashMap<>();
        List<RefuellingStop> existingTrips = new ArrayList<>();
        List<BackUp> deletableUpdateStops = new ArrayList<>();
        List<BackUp> removableUpdateStops = new ArrayList<>();

        for (BackUp entry : fuelStopsLog) {
            allEntries.put(entry.getRefId(), entry);
            RefuellingStop fuelStop = AvaCarDatabase.getInstance().getPreferenceDao().findById(entry.getRefId());
            // A deleted stop with a server id needs a remote delete; without one it was never
            // uploaded and its record is simply finished.
            if (fuelStop == null) {
                VwcLogger.debug(TAG, "Deleting Fuel Stop");
                if ((entry.getServerId() > 0)) {
                    deletableUpdateStops.add(entry);
                } else {
                    removableUpdateStops.add(entry);
                }
            } else if (fuelStop.getInterval() <= 0) {
                // Stops with interval zero or less are new and keyed by local id, matching the
                // keys the batch create returns.
                newFuelStops.put(fuelStop.getId(), fuelStop);
            } else {
                existingTrips.add(fuelStop);
                // Existing stops are keyed by server id, because the batch update's returned
                // values are server ids and are mapped back through this map.
                existingFuelStops.put(fuelStop.getInterval(), entry);
            }
        }
        boolean success = true;
        for (BackUp log : deletableUpdateStops) {
            String tag_debug = TAG;
            // Each remote delete is sent with the record's server id and VIN.
            boolean isSuccess = BackendDataSync.deleteAttachment(log.getServerId(), log.getVin());
            VwcLogger.debug(tag_debug, "Fuel Stop deleted " + (isSuccess ? " success " : " failure "));
            //If the request doesn't succeed ensure the vehicle is local
            if (!isSuccess && AvaCarDatabase.getInstance().getNotificationDao().findByVin(log.getVin()) == null) {
                isSuccess = true;
                VwcLogger.debug(tag_debug, "Vehicle related to fuel stop is deleted. So no need to care about fuel stop delete");
            }

            if (isSuccess) {
                removableUpdateStops.add(log);
            } else {
                success = false;
            }
        }

        if (existingTrips.size() > 0) {
            Map<String, Long> ids = BackendDataSync.syncFuelStops(existingTrips, true);
            // Success requires one returned id per stop sent; e.g. 4 sent and 3 returned makes the
            // result false.
            success &= ids.size() == existingTrips.size();

            //Remove synced entries
            for (Long serverId : ids.values()) {
                // Only stops whose server id came back have their records finished; the others
                // stay queued.
                removableUpdateStops.add(existingFuelStops.get(serverId));
            }
        }

        //Create new fuel stops
        if (newFuelStops.size() > 0) {
            Map<String, Long> ids = BackendDataSync.syncFuelStops(new ArrayList<>(newFuelStops.values()), false);

            BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
            // Change handling is suspended for the whole loop with setIgnoreChanges instead of
            // per-key watched paths; it is turned back on after the loop.
            observer.setIgnoreChanges(true);
            for (String stripped : ids.keySet()) {
                // Returned keys are local ids as decimal strings; parsing finds both the record
                // and the stop.
                Long dbId = Long.parseLong(stripped);

                removableUpdateStops.add(allEntries.get(dbId));
                RefuellingStop fuelStop = newFuelStops.get(dbId);
                if (fuelStop != null) {
                    Long id = ids.get(stripped);
                    if (id != null) {
                        fuelStop.setInterval(id);
                    }

                    // The stop is saved with the new server id so the next run updates it instead
                    // of creating it again.
                    AvaCarDatabase.getInstance().getPreferenceDao().update(fuelStop, true, true);
                }
            }
            observer.setIgnoreChanges(false);
            success &= ids.size() == newFuelStops.size();
        }

        //Only remove the local entries that are persisted on the server
        AvaCarDatabase.getInstance().getRemoteCommandDao().updateAll(removableUpdateStops);
        return success;
    }

    private boolean backUpServiceAppointmentImage(BackUp log) {
        // Same flow as trip attachments, but the owner is a service appointment from
        // AppointmentRepository.
        CarDocument attachment = AvaCarDatabase.getInstance().getCapabilityDao().findDocument(log.getRefId());
        if (attachment == null) {
            boolean isDeleted = true;
            //the service appointment id follows the first underscore of the key
            ServiceAppointment appointment = AppointmentRepository.getInstance().findById(Long.parseLong(log.getExtra().split("_")[1]));
            if (appointment == null) {
                VwcLogger.debug(TAG, "ServiceAppointment related to ServiceAppointment-Image is deleted. So no need to care about ServiceAppointment-Image to delete");
            } else {
                long appointmentServerId = appointment.getInterval();
                if (log.getServerId() > 0) {
                    // The remote removal takes the appointment's server id, the image's server id
                    // and the VIN, and is skipped when the record has no server id.
                    isDeleted = BackendDataSync.deleteServiceAppointmentImage(appointmentServerId, log.getServerId(), log.getVin());
                    VwcLogger.debug(TAG, "ServiceAppointment-Image deleted " + (isDeleted ? " success " : " failure "));
                }

                //if the server request for delete fails verify that the vehicle also not present in app
                if (!isDeleted && AvaCarDatabase.getInstance().getNotificationDao().findByVin(log.getVin()) == null) {
                    isDeleted = true;
                    VwcLogger.debug(TAG, "Vehicle related to ServiceAppointment is deleted. So no need to care about ServiceAppointment delete");
                }
            }
            if (isDeleted) {
                //Remove log only upon successful deletion
                AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            }
            return isDeleted;
        }

        // The attachment's createdAt value is used as the appointment id for this lookup.
        ServiceAppointment appointment = AppointmentRepository.getInstance().findById(attachment.getCreatedAt());
        if (appointment == null) {
            VwcLogger.debug(TAG, "ServiceAppointment related to ServiceAppointment-Image is deleted. So no need to handle");
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }

        // An image that already has a positive interval is not uploaded again; its record is just
        // removed.
        long serverId = attachment.getInterval();
        //Upload Image
        if (attachment.getInterval() <= 0) {

            Vehicle vehicle = VehicleDao2.Companion.getInstance().findById(appointment.getVehicleId());
            // The upload uses the appointment's interval as its server id and the appointment's
            // vehicle.
            serverId = BackendDataSync.uploadFileWithVersion(appointment.getInterval(), attachment, vehicle);
        }
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (attachment.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                attachment.setInterval(serverId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getCapabilityDao().update(attachment, false, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }

        return serverId > 0;
    }

    private boolean backUpWarning(BackUp log) {
        // Warnings come from the settings DAO; a missing warning needs no server call and its
        // record is dropped.
        Warning warning = AvaCarDatabase.getInstance().getSettingsDao().getWarningById(log.getRefId());
        if (warning == null) {
            //warning has been deleted
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }

        long serverId = 0L;

        // Positive interval updates the server copy, otherwise the warning is uploaded as new;
        // zero or less means failure.
        if (warning.getInterval() > 0) {
            //Already synced warning
            serverId = BackendDataSync.updateWarning(warning);
        } else {
            serverId = BackendDataSync.uploadWarning(warning);
        }

        // The record is removed first, then a changed server id is written back inside the paired
        // watched-path calls.
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (warning.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                warning.setInterval(serverId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getSettingsDao().update(warning, true, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }else{
            return false;
        }

        return true;
    }

    /**
     * @param tripLog
     * @param isWifi Update Trip Points only on wifi
     * @return true if all the trips or their trip points are synced
     */
    private boolean backUpTrips(List<BackUp> tripLog, boolean isWifi) {
        // Snapshot of progress on entry; it is restored at the end and on cancellation, so trip
        // steps only move the bar while this method runs.
        final float BASE_OFFSET_PROGRESS = progress;
        // Per-trip share of this type's slot, e.g. 4 trips give (100/17)/4, about 1.47 percent
        // each. An empty list gives 0 instead of dividing by zero, which in float arithmetic would
        // yield Infinity.
        final float TRIP_OFFSET_PROGRESS = tripLog.isEmpty() ? 0f : ((float) 100 / backUpTypes.length) / tripLog.size();

        HashMap<Long, BackUp> allEntries = new HashMap<>();
        HashMap<Long, Trip> newTrips = new HashMap<>();
        HashMap<Long, BackUp> updateMap = new HashMap<>();
        List<Trip> updatableTrips = new ArrayList<>();
        List<BackUp> deletableUpdateTrips = new ArrayList<>();
        List<BackUp> tempSyncTripEntries = new ArrayList<>();
        List<Trip> tripsToSync = new ArrayList<>();

        for (BackUp entry : tripLog) {
            allEntries.put(entry.getRefId(), entry);
            // Each trip lands in one of: remote delete, create, metadata update, or point upload
            // followed by update; isRemovable marks records that need nothing further.
            Trip trip = AvaCarDatabase.getInstance().getAssetDao().getTrip(entry.getRefId());

            boolean isRemovable = true;
            // A deleted trip without server id was never uploaded, so its record is finished at
            // once.
            if (trip == null) {
                VwcLogger.debug(TAG, "Deleting Trip");
                if (entry.getServerId() > 0) {
                    deletableUpdateTrips.add(entry);
                    isRemovable = false;
                }
            } else if (!trip.getCalculated()) {
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(entry.getKey(), true);
                // Trip statistics are recalculated before upload, inside the paired watched-path
                // calls on the record's key.
                LastTripCardHelper.updateTripStats(trip);
                observer.setWatchedPath(entry.getKey(), false);
                // No server id means the trip is created in the batch below.
                if (trip.getServerId() <= 0) {
                    newTrips.put(trip.getId(), trip);
                    isRemovable = false;
                } else if (entry.isMobileFlag()) {
                    updatableTrips.add(trip);
                    updateMap.put(trip.getServerId(), entry);// add to updatable trips
                    isRemovable = false;
                } else {
                    // Otherwise the points are uploaded first (Wi-Fi only) and the trip then joins
                    // the update batch; updateMap maps the server id back to the record.
                    updateMap.put(trip.getServerId(), entry);
                    tripsToSync.add(trip);
                    isRemovable = false;
                }
            } else {
                VwcLogger.debug(TAG, "Discard Active Trips;BackUp only finished Trips");
            }

            if (isRemovable) {
                tempSyncTripEntries.add(entry);//Remove trip entry
            }
        }

        // First cancellation check, before any network call, so only records finished during
        // classification are written.
        if (checkCancelled(BASE_OFFSET_PROGRESS, tempSyncTripEntries)) {
            return false;
        }

        boolean success = true;

        /*Delete Online Trips*/
        for (BackUp log : deletableUpdateTrips) {
            String tag_debug = TAG;
            VwcLogger.debug(tag_debug, "Deleting Trip" + log);
            // Each remote delete is sent with the record's server id and VIN.
            boolean isSuccess = BackendDataSync.deleteRecord(log.getServerId(), log.getVin());
            //If the request doesn't succeed ensure the vehicle is local
            if (!isSuccess && AvaCarDatabase.getInstance().getNotificationDao().findByVin(log.getVin()) == null) {
                isSuccess = true;
                VwcLogger.debug(tag_debug, "Vehicle related to Trip is deleted. So no need to care about Trip delete");
            }

            if (isSuccess) {
                tempSyncTripEntries.add(log);
            } else {
                success = false;
            }
        }

        if (checkCancelled(BASE_OFFSET_PROGRESS, tempSyncTripEntries)) {
            return false;
        }
        // One trip step per attempted delete, whether it succeeded or not.
        progress += deletableUpdateTrips.size() * TRIP_OFFSET_PROGRESS;
        updateState(BackUpManager.BackUpState.STATE_PROGRESS, progress);

        //Upload Points
        if (isWifi) {
            for (Trip trip : tripsToSync) {
                List<SmoothDriveMeasurement> points = AvaCarDatabase.getInstance().getLocationDao().getPointsForTrip(trip);
                applyTripBounds(points, trip);
                // A successful point upload moves the trip into the update batch, so its metadata
                // is synced right after its points.
                if (BackendDataSync.uploadTripPoints(trip, points)) {
                    updatableTrips.add(trip);
                } else {
                    success = false;
                }
                progress += TRIP_OFFSET_PROGRESS;
                updateState(BackUpManager.BackUpState.STATE_PROGRESS, progress);
            }
        }

        /*Update trips*/
        if (updatableTrips.size() > 0) {
            VwcLogger.debug(TAG, "Updating  Trips:" + updatableTrips.size());
            // Batch update; the returned values are server ids, mapped back to records through
            // updateMap.
            Map<String, Long> ids = BackendDataSync.syncTrips(updatableTrips, true);

            for (Long serverId : ids.values()) {
                tempSyncTripEntries.add(updateMap.get(serverId));
            }
            // Success needs one returned id per updated trip.
            success &= updatableTrips.size() == ids.size();
        }

        if (checkCancelled(BASE_OFFSET_PROGRESS, tempSyncTripEntries)) {
            return false;
        }
        // Trips that came from the point loop already advanced progress there, so they are
        // subtracted; e.g. 5 updated trips of which 3 came from the point loop add 2 steps.
        progress += (updatableTrips.size() - tripsToSync.size()) * TRIP_OFFSET_PROGRESS;
        updateState(BackUpManager.BackUpState.STATE_PROGRESS, progress);

        //Create new Trips
        if (newTrips.size() > 0) {
            VwcLogger.debug(TAG, "Adding  Trips:" + newTrips.size());
            // Batch create; returned keys are local ids as decimal strings, values the new server
            // ids.
            Map<String, Long> ids = BackendDataSync.syncTrips(new ArrayList<>(newTrips.values()), false);
            success &= newTrips.size() == ids.size();

            for (String stripped : ids.keySet()) {
                // An empty key can't be mapped to a trip, but still advances progress so the bar
                // keeps pace with the number of keys.
                if (TextUtils.isEmpty(stripped)) {
                    advanceProgress(TRIP_OFFSET_PROGRESS);//Increase progress when even empty keys received
                    continue;
                }

                Long dbId = Long.parseLong(stripped);
                Trip trip = newTrips.get(dbId);
                BackUp tripBackUpEvent = allEntries.get(dbId);

                // Only trips and records known from this batch are handled; an unknown key just
                // advances progress.
                if (trip != null && tripBackUpEvent != null) {
                    Long id = ids.get(stripped);
                    if (id != null) {
                        trip.setServerId(id);
                    }

                    //Update Status to downloaded
                    BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                    observer.setWatchedPath(tripBackUpEvent.getKey(), true);
                    // The new server id is saved before any point upload, so a later run updates
                    // this trip instead of creating it again.
                    AvaCarDatabase.getInstance().getAssetDao().update(trip, true, true);
                    observer.setWatchedPath(tripBackUpEvent.getKey(), false);
                    //Trips with more than 100 points upload their points only on Wi-Fi
                    if (AvaCarDatabase.getInstance().getLocationDao().countByTrip(trip.getId()) > 100 && !isWifi) {
                        VwcLogger.debug(TAG, "Trip Data will be updated on WIFI");
                        tripBackUpEvent.setMobileFlag(false);//Set Update false
                        AvaCarDatabase.getInstance().getRemoteCommandDao().update(tripBackUpEvent);
                        // The continue skips advanceProgress at the end of the loop for this trip.
                        continue;
                    } else {
                        List<SmoothDriveMeasurement> points = AvaCarDatabase.getInstance().getLocationDao().getPointsForTrip(trip);
                        applyTripBounds(points, trip);
                        // Points are uploaded right away; on failure the flag is cleared so the
                        // next run retries through the point-upload group.
                        if (BackendDataSync.uploadTripPoints(trip, points)) {
                            tempSyncTripEntries.add(allEntries.get(dbId));//Remove trip entry
                        } else {
                            tripBackUpEvent.setMobileFlag(false);//Set Update false
                            AvaCarDatabase.getInstance().getRemoteCommandDao().update(tripBackUpEvent);
                            success = false;
                        }
                    }
                }
                advanceProgress(TRIP_OFFSET_PROGRESS);
            }
        }

        // Restoring the entry value lets runBackUp add its fixed per-type step from a known base.
        progress = BASE_OFFSET_PROGRESS;//Reset original progress before further operations.
        //Only remove the local entries that are persisted on the server
        AvaCarDatabase.getInstance().getRemoteCommandDao().updateAll(tempSyncTripEntries);

        return success;
    }

    private void advanceProgress(float TRIP_OFFSET_PROGRESS) {
        // Used only by the trip create loop; it raises the shared progress and publishes it as a
        // STATE_PROGRESS update.
        progress += TRIP_OFFSET_PROGRESS;
        updateState(BackUpManager.BackUpState.STATE_PROGRESS, progress);
    }

    /**
     * @param log Current vehicle backUpEvent to be synced
     * @return true if success else false
     */
    private boolean backUpDealer(BackUp log) {
        Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(log.getRefId());
        // A missing vehicle needs no server update, so its record falls through to the delete
        // below and counts as success.
        if (vehicle != null) {
            boolean isSuccess = true;

            // Which server call is made depends on whether the vehicle has a favourite service
            // partner id: empty takes isCarSynced, set takes isCarRegistered.
            if (TextUtils.isEmpty(vehicle.getFavouriteServicePartnerId())) {
                isSuccess = BackendDataSync.isCarSynced(vehicle);
            } else {
                isSuccess = BackendDataSync.isCarRegistered(vehicle);
            }

            // On failure the record stays queued for the next run.
            if (!isSuccess) {
                VwcLogger.debug(TAG, "Dealer Update failure");
                return false;
            } else {
                VwcLogger.debug(TAG, "Dealer Update success");
            }
        }

        AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
        return true;
    }

    private boolean backUpConsent(BackUp log) {
        // Consent entries come from the account DAO; an entry without type is treated like a
        // deleted one and its record dropped.
        ServiceEntry admissionEntry = AvaCarDatabase.getInstance().getAccountDao().findById(log.getRefId());
        if (admissionEntry == null || admissionEntry.getType() == null) {
            //consent has been deleted
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }
        long serverId = 0L;
        // Positive interval takes pushEntity, otherwise pushEntityResult; both return an id, and
        // zero or less means failure.
        if (admissionEntry.getInterval() > 0) {
            //Already synced consent
            serverId = BackendDataSync.pushEntity(admissionEntry);
        } else {
            serverId = BackendDataSync.pushEntityResult(admissionEntry);
        }

        // The record is removed, then a changed server id is written back inside the paired
        // watched-path calls.
        if (serverId > 0L) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);

            //On Successful Upload perform additional tasks
            if (admissionEntry.getInterval() != serverId) {
                //Update Status to downloaded and with server id
                admissionEntry.setInterval(serverId);
                BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
                observer.setWatchedPath(log.getKey(), true);
                AvaCarDatabase.getInstance().getAccountDao().update(admissionEntry, true, true);
                observer.setWatchedPath(log.getKey(), false);
            }
        }else{
            return false;
        }

        return true;
    }

    private boolean backUpServiceLeadOil(BackUp log) {
        Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(log.getRefId());
        // Without the vehicle there are no flags to send, so the record is dropped as success.
        if (vehicle == null) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
            return true;
        }

        List<AutomaticServiceLead> flags = new ArrayList<>();

        //service lead settings of the vehicle
        AutomaticServiceLead oilServiceStatus = new AutomaticServiceLead();
        String journeyMeta_oil = "OilService";
        oilServiceStatus.setName(journeyMeta_oil);
        // The three service flags are read directly from the vehicle and sent under the names set
        // on each entry.
        oilServiceStatus.setActivated(vehicle.isAutomaticServiceLeadOil());
        AutomaticServiceLead serviceStatus = new AutomaticServiceLead();
        String journeyMeta_service = "Service";
        serviceStatus.setName(journeyMeta_service);
        serviceStatus.setActivated(vehicle.isAutomaticServiceLeadInspection());
        AutomaticServiceLead servicesStatus = new AutomaticServiceLead();
        String journeyMeta_services = "service_active";
        servicesStatus.setName(journeyMeta_services);
        servicesStatus.setActivated(vehicle.isServicesActivated());
        flags.add(oilServiceStatus);
        flags.add(serviceStatus);
        flags.add(servicesStatus);

        //notification settings of the vehicle
        String[] notifiedSettings = new String[]{"notifications_all", "notifications_warning", "notifications_refuel", "notifications_inspection", "notifications_oil", "notifications_tire", "notifications_challenge"};
        for (String syncedSetting : notifiedSettings) {
            AutomaticServiceLead status = new AutomaticServiceLead();
            status.setName(syncedSetting);
            int pos = BackupSettings.indexOfName(syncedSetting);
            // The position from BackupSettings.indexOfName is used to index
            // SettingsDefaults.DEFAULTS, and the first element of that entry is the key passed to
            // loadNotificationFlag; the two lists must stay aligned.
            status.setActivated(vehicle.loadNotificationFlag(SettingsDefaults.DEFAULTS.get(pos)[0]));
            flags.add(status);
        }

        // The record is deleted only when the whole flag list was accepted; otherwise all 10 flags
        // are sent again next time.
        boolean success = BackendDataSync.verifyUploadedItems(vehicle, flags);
        if (success) {
            AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
        }

        return success;
    }

    private boolean backUpChallenges(List<BackUp> challengeLog) {

        List<BackUp> tempsyncChallengeEntries = new ArrayList<>();
        HashMap<Long, Challenge> newChallenge = new HashMap<>();
        HashMap<Long, BackUp> allEntries = new HashMap<>();
        List<Challenge> updateChallenges = new ArrayList<>();

        for (BackUp entry : challengeLog) {
            // Records are indexed by ref id so returned local ids can be mapped back to them.
            allEntries.put(entry.getRefId(), entry);

            Challenge challenge = ChallengeRepository.INSTANCE.getChallengeById(entry.getRefId());
            // A missing challenge needs no upload, so its record is finished at once.
            if (challenge == null) {
                VwcLogger.trace(TAG, "challenge Not found: Should not occur");
                tempsyncChallengeEntries.add(entry);//Remove challenge entry
            } else if (challenge.getServerId() > 0) {
                updateChallenges.add(challenge);
            } else {
                newChallenge.put(challenge.getId(), challenge);
            }
        }
        boolean sucess = true;

        if (updateChallenges.size() > 0) {

            Map<String, Long> ids = BackendDataSync.syncChallenges(updateChallenges, true);
            // The first batch sets the flag outright; the create batch below combines with it, so
            // both counts must match for true.
            sucess = updateChallenges.size() == ids.size();
            for (String stripped : ids.keySet()) {
                // Returned keys are local ids as decimal strings; a non-numeric key throws
                // NumberFormatException.
                Long dbId = Long.parseLong(stripped);
                tempsyncChallengeEntries.add(allEntries.get(dbId));//Remove from temp list if succeeds
            }

        }

        if (newChallenge.size() > 0) {

            Map<String, Long> ids = BackendDataSync.syncChallenges(new ArrayList<>(newChallenge.values()), false);

            BackUpManager.ChangeObserver observer = backUpManager.getChangeObserver();
            // Change handling is suspended for the whole loop with setIgnoreChanges, then enabled
            // again after it.
            observer.setIgnoreChanges(true);
            for (String stripped : ids.keySet()) {
                Long dbId = Long.parseLong(stripped);
                tempsyncChallengeEntries.add(allEntries.get(dbId));//Remove from temp list if succeeds
                //Update Status to downloaded
                Long id = ids.get(stripped);
                if (id != null) {
                    // The repository receives the local id and the new server id, so later runs
                    // send this challenge as an update.
                    ChallengeRepository.INSTANCE.updateChallengeProgress(Long.parseLong(stripped), id);
                }
            }
            observer.setIgnoreChanges(false);
            sucess &= ids.size() == newChallenge.size();
        }

        // Runs even when nothing finished; unconfirmed challenges keep their records for the next
        // run.
        AvaCarDatabase.getInstance().getRemoteCommandDao().updateAll(tempsyncChallengeEntries);

        return sucess;
    }


    private void updateCurrentVin() {
        // Takes the vehicle returned by findLatest and sends its VIN only when one is set; the
        // outcome of the call isn't checked.
        Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findLatest();
        if (vehicle != null && !TextUtils.isEmpty(vehicle.getVin()))
            saveSetting("current_vin", vehicle.getVin());
    }

    public void disableAutoBackUpIfNeeded() {
        // Runs only once a backup time greater than 0 has been stored locally; the default -1
        // means no backup has been stored yet.
        long last = PreferenceStore.INSTANCE.getLongWithDefault("last_backup_time", -1L);
        if (last >0) {
            String settingKey = "settings_auto_backUp";
            // The queued record is looked up with the settings key and -1L as arguments.
            BackUp log = AvaCarDatabase.getInstance().getRemoteCommandDao().findByRefIdAndTableName(settingKey, -1L);
            if (log != null) {
                // The auto backup setting is sent as "false", and the queued record is removed
                // only after the server accepted it.
                if (saveSetting("auto_backUp", "false")) {
                    AvaCarDatabase.getInstance().getRemoteCommandDao().delete(log);
                }
            }

        }
    }

    public int[] getPendingBackUpCounts() {
        // Counts every queued record into one slot per BackupType, indexed by the enum's ordinal.
        List<BackUp> pendingBackUpEvents = AvaCarDatabase.getInstance().getRemoteCommandDao().getAll();
        int[] ret = new int[BackupType.values().length];
        // Without a VIN on the current vehicle all counts stay zero, so callers see nothing
        // pending.
        if (TextUtils.isEmpty(ActiveVehicleManager.ensureCurrentVehicle().getVin())) {
            //without a vehicle VIN there is no back Up
            VwcLogger.debug(TAG, "getPendingBackUpableCount: No back Up till there is a valid Vin");
            return ret;
        }

        for (BackUp entry : pendingBackUpEvents) {
            String type = entry.getTableName();
            switch (type) {
                case "vehicle": {
                    ret[BackupType.VEHICLE.ordinal()]++;
                    break;
                }
                case "service_appointment": {
                    ret[BackupType.SERVICE_APPOINTMENT.ordinal()]++;
                    break;
                }
                case "trip": {
                    ret[BackupType.TRIP.ordinal()]++;
                    break;
                }
                case "uds_vehicle_data": {
                    ret[BackupType.WARNING_LIGHTS.ordinal()]++;
                    break;
                }
                case "score": {
                    ret[BackupType.SCORE.ordinal()]++;
                    break;
                }
                case "refuel_stop": {
                    ret[BackupType.FUEL_STOP.ordinal()]++;
                    break;
                }
                case "parking": {
                    ret[BackupType.PARKING.ordinal()]++;
                    break;
                }
                case "consent": {
                    ret[BackupType.SETTING.ordinal()]++;
                    break;
                }
                case "vehicleservice_partner": {
                    ret[BackupType.SERVICE_PARTNER.ordinal()]++;
                    break;
                }
                case "vehicleimage": {
                    ret[BackupType.VEHICLE_IMG.ordinal()]++;
                    break;
                }
                // Tires are split by server id: records with a positive id count as TIRE, others
                // as NEW_TIRE; e.g. records vehicle, trip, trip and a tire with id 0 give VEHICLE
                // 1, TRIP 2, NEW_TIRE 1.
                case "tires": {
                    if (entry.getServerId() > 0) {
                        ret[BackupType.TIRE.ordinal()]++;
                    } else {
                        ret[BackupType.NEW_TIRE.ordinal()]++;
                    }
                    break;
                }
                case "challenge": {
                    ret[BackupType.CHALLENGE.ordinal()]++;
                    break;
                }
                case "pro_values": {
                    ret[BackupType.PRO_VALUE.ordinal()]++;
                    break;
                }
                case "additional_url": {
                    ret[BackupType.ADDITIONAL_URL.ordinal()]++;
                    break;
                }
                case "contract_insurance": {
                    ret[BackupType.SHORT_TERM_INSURANCES.ordinal()]++;
                    break;
                }
                default: {
                    //All other types count as settings
                    ret[BackupType.SETTING.ordinal()]++;
                }
            }
        }

        return ret;
    }

    void updateState(BackUpManager.BackUpState state, float currentProgress) {
        // SUCCESS and FAILED both end the service; any other state keeps it running and updates
        // the notification.
        if (state == BackUpManager.BackUpState.STATE_FAILED || state == BackUpManager.BackUpState.STATE_SUCCESS) {
            stopBackUpService();//Stop the Service only with completed or failed state
        } else {
            // currentProgress is a percentage and is truncated toward zero, e.g. 25.7f gives
            // 25.
            int progressPercentage = (int) currentProgress;
            // Only STATE_STARTED starts the service; runBackUp passes -1 with it, so the initial
            // notification is handed -1 as its percentage.
            if (state == BackUpManager.BackUpState.STATE_STARTED) {
                startBackUpService(progressPercentage);
            }
            // The progress notification is re-shown on Android O and later only, using the same id
            // as the foreground notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppNotificationManager.INSTANCE.reshowProgressNotification(12424, progressPercentage);
            }
        }
        // The manager receives every state, including terminal ones, with the unrounded float
        // progress.
        backUpManager.notifyProgress(state, currentProgress);
    }

    /**
     * Runs a back Up.
     *
     * @param fromUserAction true if a user triggered the back Up
     * @return false if the back Up was discarded, failed to start or was cancelled
     */
    public boolean runBackUp(boolean fromUserAction) {
        VwcLogger.debug(TAG, "Started backUp");
        // The service and notification start before the Wi-Fi check, so the discard path below has
        // to stop the service again.
        updateState(BackUpManager.BackUpState.STATE_STARTED, -1);

        boolean isConnectedWifi = NetworkUtils.isWifiConnected(AvaCarApp.getInstance().getApplicationContext());
        BackUpManager.ConnectionType connectionType = BackUpManager.getConnectionType();
        // Only automatic runs are discarded here: without Wi-Fi and with connection type
        // ONLY_WLAN. A user triggered run always continues.
        if (!fromUserAction && !isConnectedWifi && connectionType == BackUpManager.ConnectionType.ONLY_WLAN) {
            VwcLogger.debug(TAG, "Discarding as Wifi not available");
            stopBackUpService();
            return false;
        }
        // Progress is reset after the Wi-Fi check and before any type is processed.
        progress = 0;
        // Only the primary device may back up; otherwise the run ends in STATE_FAILED, which stops
        // the service.
        if (!PrimaryDeviceCheck.getInstance().verifyPrimaryDevice(AvaCarApp.getInstance().getApplicationContext())) {
            VwcLogger.trace(TAG, "Primary check failed: No BackUp");
            updateState(BackUpManager.BackUpState.STATE_FAILED, -1);
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // The backup time goes to the server first and is stored locally only after the server
        // accepted it.
        if (!saveSetting("last_backup_time", "" + currentTime)) {
            VwcLogger.trace(TAG, "Setting Last backUp Time failed");
            updateState(BackUpManager.BackUpState.STATE_FAILED, -1);
            return false;
        }
        PreferenceStore.INSTANCE.setLong("last_backup_time", currentTime);

        // A non-zero backup start timestamp marks a run in progress; it is set back to "0" at the
        // end and on cancellation.
        if (!saveSetting("backup_start_timestamp", "" + currentTime)) {
            VwcLogger.trace(TAG, "Setting Backup Start Time failed");
            updateState(BackUpManager.BackUpState.STATE_FAILED, -1);
            return false;
        }
        boolean successfulBackUp = true;
        /*Preferred processing Order*/

        for (String type : backUpTypes) {
            // Records are fetched per type before the switch; the default branch ignores this list
            // and reads the whole queue.
            List<BackUp> processables = AvaCarDatabase.getInstance().getRemoteCommandDao().findByTableName(type);
            String TAG_DEBUG = TAG;
            VwcLogger.debug(TAG_DEBUG, "Start backup" + type);
            // Wi-Fi state and connection type are read again for every type, so a change of
            // network during the run applies to the following types.
            boolean isWifi = NetworkUtils.isWifiConnected(AvaCarApp.getInstance().getApplicationContext());
            connectionType = BackUpManager.getConnectionType();
            // A type is processed on Wi-Fi, in a user triggered run, or when this flag is false.
            // On mobile data in an automatic run: ONLY_WLAN skips every type, STANDARD skips only
            // vehicleimage and additional_url, BOTH processes all.
            boolean permissionForTypeAvailable = connectionType == BackUpManager.ConnectionType.ONLY_WLAN || (connectionType == BackUpManager.ConnectionType.STANDARD && isUrlType(type));
            if (isWifi || fromUserAction || !permissionForTypeAvailable) {

                // Each case folds its handler's result into successfulBackUp; a failed record
                // never stops the loop over the others.
                switch (type) {
                    //Non list processed elements
                    //Process low frequency url based items first
                    case "vehicleimage": {

                        for (BackUp log : processables) {
                            boolean success = backUpVehicleImage(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "additional_url": {

                        for (BackUp log : processables) {
                            boolean success = backUpAttachment(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "consent": {

                        for (BackUp log : processables) {
                            boolean success = backUpConsent(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "contract_insurance": {

                        for (BackUp log : processables) {
                            boolean success = backUpInsurance(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        //no break: pending settings are processed here as well
                    }
                    // Runs the whole queue through backUpSetting: setting records are sent,
                    // records of unknown types are deleted and records of known types are left for
                    // their own case. It is reached for contract_insurance and for any type
                    // without its own case label.
                    default: {
                        List<BackUp> allSettingEvents = AvaCarDatabase.getInstance().getRemoteCommandDao().getAll();
                        for (BackUp log : allSettingEvents) {
                            boolean success = backUpSetting(log);
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    // Though placed after default, this case is still selected by its label.
                    case "uds_vehicle_data": {

                        for (BackUp log : processables) {
                            boolean success = backUpWarning(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    //Process Element List per Iteration
                    case "service_appointment": {

                        for (BackUp log : processables) {
                            boolean success = syncServiceAppointment(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "vehicle": {
                        for (BackUp log : processables) {
                            boolean success = backUpVehicle(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "vehicleautomaticServiceLeadOil": {

                        for (BackUp log : processables) {
                            boolean success = backUpServiceLeadOil(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "tires": {

                        for (BackUp log : processables) {
                            boolean success = backUpTire(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "pro_values": {

                        for (BackUp log : processables) {
                            boolean success = backUpProValue(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "parking": {

                        for (BackUp log : processables) {
                            boolean success = backUpParking(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    case "vehicleservice_partner": {

                        for (BackUp log : processables) {
                            boolean success = backUpDealer(log);
                            VwcLogger.debug(TAG, "Backing Up " + log + (success ? "success" : "failure"));
                            successfulBackUp &= success;
                        }
                        break;
                    }
                    //Process Element List Per Iteration
                    //Trips and scores have connection type specific constraints
                    case "score": {

                        boolean scoreSuccess = backUpScores(processables);
                        VwcLogger.debug(TAG, "Backing Up Scores" + (scoreSuccess ? "success" : "failure"));
                        successfulBackUp &= scoreSuccess;
                        break;
                    }
                    case "refuel_stop": {

                        boolean fuelSuccess = backUpFuelStops(processables);
                        VwcLogger.debug(TAG, "Backing Up Fuel Log" + (fuelSuccess ? "success" : "failure"));
                        successfulBackUp &= fuelSuccess;
                        break;
                    }

                    case "trip": {

                        // Points may be uploaded on Wi-Fi, in user triggered runs or with
                        // connection type BOTH; otherwise backUpTrips keeps point-upload trips
                        // queued.
                        boolean success = backUpTrips(processables, isWifi || fromUserAction || connectionType == BackUpManager.ConnectionType.BOTH);
                        VwcLogger.debug(TAG, "Backing Up Trip " + (success ? "success" : "failure"));
                        successfulBackUp &= success;

                        break;
                    }
                    case "challenge": {

                        boolean success = backUpChallenges(processables);
                        VwcLogger.debug(TAG, "Backing Up Challenges" + (success ? "success" : "failure"));
                        successfulBackUp &= success;

                        break;
                    }
                }

                // Cancellation is checked after each processed type: the start timestamp is
                // cleared, the run ends in STATE_FAILED with progress 1 and false is returned.
                if (backUpManager.getManualRequestPending()) {
                    saveSetting("backup_start_timestamp", "0");
                    updateState(BackUpManager.BackUpState.STATE_FAILED, 1f);
                    return false;
                }
                // Adds one type's share, 100/17 or about 5.88 percent, so 17 processed types add
                // up to about 100.
                progress = (float) (progress + 100.0 / backUpTypes.length);
                updateState(BackUpManager.BackUpState.STATE_PROGRESS, progress);
            } else {
                VwcLogger.debug(TAG_DEBUG, "Discarding Wifi Event" + type);//Discard as Wifi is not available
                // A skipped type adds only 1 percent and publishes nothing, so the bar ends below
                // 100 when types are skipped.
                progress += 1;
                //No state update in discard case
            }
        }

        // all types are processed, so the back up is no longer running
        backUpManager.setBackUpRunning(false);
        currentTime = System.currentTimeMillis();
        // The finishing time is stored locally only when the server accepted it; a failure here
        // doesn't change the result.
        if (saveSetting("last_backup_time", "" + currentTime)) {
            PreferenceStore.INSTANCE.setLong("last_backup_time", currentTime);
        }

        saveSetting("backup_start_timestamp", "0");

        // successfulBackUp only chooses the final state, which also stops the service; the return
        // value stays true even when records failed.
        updateState(successfulBackUp ? BackUpManager.BackUpState.STATE_SUCCESS : BackUpManager.BackUpState.STATE_FAILED, -1f);//Set complete state

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it only works as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, stopForeground(true) also removes the foreground
            // notification before the service is destroyed.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started through startForegroundService has to call startForeground soon
            // after starting; the notification starts at progress 0 and uses the same id that
            // updateState and stopBackUpService use.
            startForeground(12424, AppNotificationManager.INSTANCE.buildBackupProgressNotification(0));
        }
        // The start mode returned by the base class is kept unchanged.
        return super.onStartCommand(intent, flags, startId);
    }
}
