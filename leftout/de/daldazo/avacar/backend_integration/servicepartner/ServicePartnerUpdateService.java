/*
 * Keeps the local service partner table in sync with the backend and checks stored vehicles
 * against it. loadServicePartnerJson fills the table from a bulk sync and records success in a
 * preference flag. performUpdate fetches changes since a timestamp, applies them row by row
 * through the service partner DAO, then warns when a vehicle's label matches no partner. As a job,
 * onCreate raises a foreground notification on Android O and later, and onStartJob runs
 * performUpdate on a worker thread. The SERVICE_PARTNER_UPDATE_TIMESTAMP preference records the
 * last run that returned changes; isUpdateDue and getLastUpdateTimestamp read it.
 */
package de.daldazo.avacar.backend_integration.servicepartner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.AppLog;
import app.core.Place;
import core.PartnerDataSync;
import app.core.ServicePartnerException;
import app.core.ServicePartnerLoader;
import de.daldazo.avacar.model.car.Vehicle;

/**
 * This class is used to asynchronously poll the service partner backend.
 */
public class ServicePartnerUpdateService extends JobService {

    private static final String TAG = ServicePartnerUpdateService.class.getSimpleName();

    /**
     * An update is due once 96 hours (345,600,000 ms) have passed since the last one; for example,
     * a last update 100 hours ago gives true and one 90 hours ago gives false.
     */
    public static boolean isUpdateDue() {
        long lastUpdate = getLastUpdateTimestamp();
        return lastUpdate + 96 * 60 * 60 * 1000L < System.currentTimeMillis(); // last 96 hours
    }

    public static void loadServicePartnerJson() {
        // The table is counted first, so an emptied table forces a reload even when the flag is
        // already set.
        boolean wasEmpty = AvaCarDatabase.requireInstance().getServicePartnerDao().count() == 0;

        if (!PreferenceStore.INSTANCE.getBooleanOrDefault("SERVICE_PARTNER_FROM_JSON_LOADED5", false)
                || wasEmpty) {
            try {
                PartnerDataSync.syncPartnerData();
                PreferenceStore.INSTANCE.setFlag("SERVICE_PARTNER_FROM_JSON_LOADED5", true);
            } catch (ServicePartnerException e) {
                // Clearing the table and resetting the flag on failure makes the next call retry
                // the full sync from an empty table.
                AvaCarDatabase.requireInstance().getServicePartnerDao().deleteAll();
                PreferenceStore.INSTANCE.setFlag("SERVICE_PARTNER_FROM_JSON_LOADED5", false);
            }
        }
    }

    /**
     * Uses the stored preference and falls back to the newest timestamp in the service partner
     * table when none is stored.
     */
    public static long getLastUpdateTimestamp() {
        return PreferenceStore.INSTANCE.getLong("SERVICE_PARTNER_UPDATE_TIMESTAMP",
                AvaCarDatabase.requireInstance().getServicePartnerDao().latestTimestamp());
    }

    /**
     * Requests and stores updates from the backend.
     */
    public static boolean performUpdate(long lastUpdate) {
        AppLog.error(TAG, "ServicePartnerUpdate invoked.");
        long timer = System.currentTimeMillis();
        String responseBody = AvaCarApp.getInstance().getServiceManager().fetchServicePartnerData(lastUpdate);
        long duration = System.currentTimeMillis() - timer;
        AppLog.error(TAG, "ServicePartnerUpdate response after " + duration / 1000D / 60D + " min.");
        // Each returned place maps to a flag: false means update or insert, true means delete, as
        // the loop below applies it. An empty map makes the method return false, so onStartJob
        // keeps the old stored timestamp.
        Map<Place, Boolean> result = ServicePartnerLoader.parseActiveMap(responseBody);
        boolean anyChange = result.size() > 0;

        for (Place place : result.keySet()) {
            Place oldPlace = AvaCarDatabase.requireInstance().getServicePartnerDao().findByCode(place.getCode());
            if (!result.get(place)) { // update or insert
                if (oldPlace != null) { // update
                    // The stored row's timestamp is kept instead of the one that came with the
                    // response.
                    place.setTimestamp(oldPlace.getTimestamp());
                    AvaCarDatabase.requireInstance().getServicePartnerDao().update(place);
                } else { // insert
                    AvaCarDatabase.requireInstance().getServicePartnerDao().insert(place);
                }
            } else {
                // delete
                if (oldPlace != null) {
                    AvaCarDatabase.requireInstance().getServicePartnerDao().delete(oldPlace);
                }
            }
        }

        if (AvaCarApp.hasServicePartner()) {
            // check for invalid vehicles
            List<Vehicle> invalidVehicles = new ArrayList<>();
            List<Vehicle> allVehicles = AvaCarDatabase.requireInstance().getNotificationDao().getAllVehicles();
            for (Vehicle v : allVehicles) {
                // A vehicle counts as invalid when its label matches no partner code once the
                // changes above are applied.
                Place p = AvaCarDatabase.requireInstance().getServicePartnerDao().findByCode(v.getLabel());
                if (p == null)
                    invalidVehicles.add(v); // no partner found
            }

            // inform about invalid vehicles
            List<?> openTrips = AvaCarDatabase.requireInstance().getTripDao().getOpenTrips();
            // Notifies only when at least one vehicle is invalid and no trip is open, passing the
            // creation time of the first invalid vehicle.
            if (invalidVehicles.size() > 0 && openTrips.size() <= 0)
                NotificationHelper.getInstance().showInvalidServicePartnerNotification(invalidVehicles.get(0).getCreatedAt());
        }

        AppLog.error(TAG, "ServicePartnerUpdate terminated with " + result.size());

        return anyChange;
    }

    @Override
    public void onCreate() {

        // startForegroundservice
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) AvaCarApp.getInstance().getSystemService(Service.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                Notification notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_mapping_table)
                        .setChannelId(NotificationHelper.getInstance().getForegroundChannelId())
                        .setContentTitle(getString(R.string.load_servicepartner_progress_message))
                        .setProgress(1, 0, true)
                        .build();

                // Promotes the job to the foreground with an indeterminate progress notification,
                // then posts the same notification under the same id.
                startForeground(8413694, notification);
                mNotificationManager.notify(8413694, notification);
            }
        }
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Job callbacks run on the main thread, so the network fetch runs on a new thread.
        // Returning true tells the scheduler the work continues until jobFinished is called.
        new Thread(() -> {
            // The fetch starts from the table's newest timestamp, not from getLastUpdateTimestamp.
            boolean anyChange = performUpdate(AvaCarDatabase.requireInstance().getServicePartnerDao().latestTimestamp());
            // The timestamp is stored only when the update returned changes. Passing false to
            // jobFinished asks for no reschedule.
            if (anyChange)
                PreferenceStore.INSTANCE.setLong("SERVICE_PARTNER_UPDATE_TIMESTAMP", System.currentTimeMillis());
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removes the foreground notification; returning true asks the scheduler to run the job
        // again later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        return true;
    }
}
