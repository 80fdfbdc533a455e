/*
 * Background job that backs up vehicle settings to a backend. onStartJob hands performSync to a
 * minimum-priority thread. performSync ends the job without rescheduling when the user isn't
 * authorized or no settings are stored. Otherwise it calls sendBackupSettings and asks for a
 * reschedule only if some post got no response. sendBackupSettings posts each vehicle's settings
 * as JSON under its VIN and writes the returned records back to the database; on Android O and
 * later the service runs in the foreground with an indeterminate progress notification.
 */
package de.daldazo.avacar.backend_integration;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.AppLogForwarder;
import app.core.CachedRecord;

public class BackendSettingsSendService extends JobService {

    private static final String logTag = BackendSettingsSendService.class.getSimpleName();

    /**
     * The implementation of the synchronisation.
     *
     * @param params the job parameters
     */
    private void performSync(final JobParameters params) {
        // check the settings
        if (!AvaCarApp.getInstance().getDataStore().isAuthorized()) {
            this.jobFinished(params, false);
            return;
        }

        // are there commands in queue
        List<CachedRecord> settingsToSend = AvaCarDatabase.getInstance().getSyncDao().getAll();
        if (settingsToSend.isEmpty()) {
            this.jobFinished(params, false);
            return;
        }

        // send the setting synchronously
        boolean sent = BackendSettingsSendService.sendBackupSettings();

        // notify the service of completion
        this.jobFinished(params, sent ? false : true);
    }

    /**
     * Send ServiceLead requests synchronously to the backend.
     *
     * @return false if any backend call returned no response, otherwise true.
     */
    public static boolean sendBackupSettings() {
        // Starts true, so an empty vehicle list, or one where every vehicle is skipped, counts as
        // success.
        boolean allSent = true;
        // send request for all vehicles
        List<Vehicle> cars = AvaCarDatabase.getInstance().getNotificationDao().findAll();
        for (Vehicle car : cars) {
            // check the vin number
            if (car.getVin() == null || car.getVin().isEmpty() || car.getVin().length() != 17) {
                // Only VINs of exactly 17 characters are posted; skipped vehicles leave allSent
                // unchanged.
                continue;
            }

            // get the vehicles commands
            List<CachedRecord> settings = AvaCarDatabase.getInstance().getSyncDao().findByVehicleId(car.getId());
            // A vehicle without stored settings is skipped without a request.
            if (settings.isEmpty()) {
                continue;
            }

            // create the request
            String json = BackendPayloadBuilder.buildSettingsJson(settings);
            AppLogForwarder.logDebug(BackendSettingsSendService.logTag, "AutomaticServiceLead BackupSettings sending json: " + json);

            // send the request
            json = AvaCarApp.getInstance().getServiceManager().postServiceLeadSettings(car.getVin(), json);
            // json now holds the response, which is null when the backend returned none.
            AppLogForwarder.logDebug(BackendSettingsSendService.logTag, "AutomaticServiceLead BackupSettings json received: " + json);

            // handle the response
            if (json != null) {
                // The parsed response replaces the local list, so the records stored below are the
                // ones the backend returned.
                settings = SettingsParser.parseSettings(json);
                for (CachedRecord setting : settings) {
                    // mark the setting as sent
                    setting.setCreatedAt(car.getId());
                    // Before being upserted, each returned record gets the vehicle id through
                    // setCreatedAt, the current time as its update time and the active flag.
                    setting.setUpdatedAt(System.currentTimeMillis());
                    setting.setActive(true);

                    // store it in the database
                    AvaCarDatabase.getInstance().getSyncDao().insertOrUpdate(setting);

                    AppLogForwarder.logDebug(BackendSettingsSendService.logTag, "AutomaticServiceLead settings sent to backend");
                }
            } else {
                // A missing response only flips the result; the remaining vehicles are still sent.
                allSent = false;
            }
        }

        return allSent;
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) AvaCarApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                final Notification foregroundNotification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_mapping_table)
                        .setChannelId(AppNotificationManager.INSTANCE.getForegroundChannelId())
                        .setContentTitle(getString(R.string.backup_progress_message))
                        .setProgress(1, 0, true)
                        .build();
                // The same id is passed to startForeground and notify, so both refer to one
                // notification.
                startForeground(6410135, foregroundNotification);
                notificationManager.notify(6410135, foregroundNotification);
            }
        }
        super.onCreate();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // request asynchronously the events
        Thread thread = new Thread(() -> BackendSettingsSendService.this.performSync(params));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

        // Returning true tells the system the work goes on in the thread until performSync calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification shown since onCreate; the value returned below
            // asks the system to reschedule the interrupted job.
            stopForeground(true);
        }
        // the service can be rescheduled
        return true;
    }
}
