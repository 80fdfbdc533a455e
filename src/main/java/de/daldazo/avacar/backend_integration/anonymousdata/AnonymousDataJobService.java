/*
 * Collects per-period status records and posts them to the backend, either from a periodic job or
 * when started as a foreground service with an immediate-send flag. Both entry points run
 * sendPendingData on a new thread. That method first re-sends records stored from earlier runs and
 * deletes each one that succeeds. Then, if 24 hours have passed since the last daily send, it
 * builds and sends a DAY record, adds WEEK on Mondays and MONTH on the first of the month, and
 * asks the scheduler to reset that period's flags. sendRecord posts through sendUserData, which
 * blocks its caller for up to 30 seconds while an AsyncTask waits for the answer, and it stores a
 * failed record for a later retry.
 */
package de.daldazo.avacar.backend_integration.anonymousdata;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.AppLog;
import app.core.AbstractAnonymousDataDao;
import app.core.AppStatusRecord;
import app.core.CarProfileManager;
import app.core.DateUtils;
import app.core.ProfileResult;
import app.core.ServicePartnerSync;
import de.daldazo.avacar.model.car.Vehicle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job scheduled periodically by the {@link AnonymousDataScheduler} to collect certain application data and
 * anonymously send it to the backend.
 */
public class AnonymousDataJobService extends JobService {

    private static final String LOG_TAG = AnonymousDataJobService.class.getSimpleName();

    /**
     * Inserts the record only when no stored record has the same timestamp, so a record that fails
     * again is not stored twice; the timestamp serves as the lookup key.
     */
    public static void saveIfMissing(AppStatusRecord record) {
        if (AbstractAnonymousDataDao.get().findById(record.getTimestamp()) == null) {
            AppLog.error(LOG_TAG, "Inserting Data in Database..");
            AbstractAnonymousDataDao.get().saveWithLog(record);
        }
    }

    /**
     * On Android O and later, shows an indeterminate progress notification and moves the service
     * to the foreground, which startForegroundService in startSendImmediately requires there;
     * below O it does nothing.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) AvaCarApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification.Builder nb = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_mapping_table)
                        .setChannelId(NotificationHelper.getInstance().getForegroundChannelId())
                        .setContentTitle(getString(R.string.load_servicepartner_progress_message))
                        .setProgress(1, 0, true);

                Notification n = nb.build();
                int NOTIFICATION_ID = 373923;
                startForeground(NOTIFICATION_ID, n);
                notificationManager.notify(NOTIFICATION_ID, n);
            }
        }
    }

    /**
     * Passing true also removes the notification that startForegroundNotification posted; below O
     * there is nothing to stop.
     */
    private void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    /**
     * Starts this class as an ordinary service rather than through the job scheduler;
     * onStartCommand sees the flag and sends at once.
     */
    public static void startSendImmediately(Context context) {
        Intent intent = new Intent(context, AnonymousDataJobService.class);
        intent.putExtra("FLAG_SEND_IMMEDIATELY", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * True when more than 86,400,000 ms (24 hours) have passed since the stored timestamp, and
     * true on the first call because the default is 0. Example: last = 1,000 and now = 86,401,001
     * gives a difference of 86,400,001, so data is due.
     */
    public boolean isDailyDataDue() {
        long last = PreferenceStore.INSTANCE.getLong("LAST_DAY_DATA_TIMESTAMP", 0L);
        return (System.currentTimeMillis() - last) > 24 * 60 * 60 * 1000;
    }

    /**
     * Parses listOfCountries as a JSON array of codes and compares each with the country's ISO
     * code, ignoring case, so "de" matches "DE". An empty array, no match, or malformed JSON
     * (which is logged) all yield false.
     */
    public static boolean isCountryListed(Country country, String listOfCountries) {
        try {
            JSONArray array = new JSONArray(listOfCountries);
            for (int i = 0; i < array.length(); i++) {
                String countryCode = array.getString(i);
                if (country.getIsoCode().equalsIgnoreCase(countryCode)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public static boolean sendUserData(String userData) {
        // The latch lets the calling thread block until the background task has finished; the
        // one-element array carries the result out of the anonymous class, whose captured locals
        // must be effectively final.
        CountDownLatch latch = new CountDownLatch(1);
        final boolean[] success = {false};
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                AppLog.error(LOG_TAG, "Sending anonymous UserData.");
                ProfileResult response = AvaCarApp.getInstance().getServiceManager()
                        .post("5769c3f84b914abe165ab3b2cbd98898", userData);
                // Success needs both status 200 and a body that parses as JSON with a true
                // "success" value; every other path leaves success[0] false.
                if (response.getStatusCode() == 200) {
                    String responseBody = response.getStatusMessage();

                    // Check if response body is not empty and has success message.
                    if (responseBody != null && !responseBody.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            // getBoolean throws JSONException when the key is missing or its value
                            // can't be read as a boolean, which lands in the catch below.
                            success[0] = json.getBoolean("success");
                        } catch (JSONException e) {
                            AppLog.warn(LOG_TAG, "Sending anonymous UserData failed. " +
                                    "Response body does not contain success message.");
                        }
                    } else {
                        AppLog.warn(LOG_TAG, "Sending anonymous UserData failed. " +
                                "Response body is empty.");
                    }

                } else {
                    AppLog.warn(LOG_TAG, "Sending anonymous UserData failed. " +
                            "StatusCode: " + response.getStatusCode());
                }
                // The count-down comes after success[0] is written, so the waiting thread sees the
                // final value.
                latch.countDown();
                return null;
            }
        }.executeOnExecutor(AvaCarApp.getInstance().getExecutor());

        // Waits at most 30 seconds. On timeout the await simply returns and the method reports
        // whatever success[0] holds, normally false. An interrupt is logged and the thread's
        // interrupt flag is restored.
        try {
            // Wait for response.
            latch.await(30000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            AppLog.logException(e);
            Thread.currentThread().interrupt();
        }

        return success[0];
    }

    /**
     * Posts the record as JSON. On success it increments a per-period counter and stores the send
     * time under keys built from the period name, for example the prefix plus "DAY". On failure it
     * keeps the record for the next run.
     */
    public static boolean sendRecord(AppStatusRecord record) {
        String content = record.toJson();
        AppLog.error(LOG_TAG,
                "sending of "+record.getPeriod().name()+" started");
        boolean result = sendUserData(content);
        AppLog.error(LOG_TAG,
                "sending of "+record.getPeriod().name()+" finished. Succeeded: " + result);
        if(result){

            // Formats the current time in the device's default time zone and locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String formattedDate = simpleDateFormat.format(new Date());

            String count_id = "ANON_TRACKING_DEBUG_PREFIX_COUNT"+record.getPeriod().name();
            String val_id = "ANON_TRACKING_DEBUG_PREFIX_LAST"+record.getPeriod().name();
            int count = PreferenceStore.INSTANCE.getInt(count_id, 0);
            PreferenceStore.INSTANCE.setInt(count_id, count+1);
            PreferenceStore.INSTANCE.setString(val_id, formattedDate);

        }else{
            // Keep the record for a later retry.
            saveIfMissing(record);
        }
        return result;
    }

    /**
     * Returns false without sending anything when no country is chosen, the current vehicle has no
     * favourite service partner id, or the service is unavailable. Otherwise the result is the AND
     * of every send attempt, so one failed send makes the whole run false.
     */
    public boolean sendPendingData() {
        AnonymousDataScheduler adh = AnonymousDataScheduler.getInstance();
        Vehicle currentVehicle = CarProfileManager.getInstance().getCurrentProfile();

        if (AvaCarApp.getChosenCountry() == Country.Empty) {
            // Don't send when country is not selected.
            return false;
        }
        if (currentVehicle.getFavouriteServicePartnerId().isEmpty()) {
            return false;
        }

        if (!ServicePartnerSync.isServiceAvailable()) {
            return false;
        }

        boolean success = true;

        // Send all previous old data.
        List<AppStatusRecord> pastData = AvaCarDatabase.requireInstance().getFeatureDao().getAll();
        // A retried record is deleted only after it has been sent; a failed one stays stored for
        // the next run.
        for (AppStatusRecord record : pastData) {
            boolean result = sendRecord(record);
            if (result) {
                AvaCarDatabase.requireInstance().getFeatureDao().deleteAndLog(record);
            }
            success &= result;
        }

        // Read once so that the week and month checks below use the same answer as the daily
        // check, even though the timestamp is overwritten inside it.
        boolean isDailyDataDue = isDailyDataDue();

        // The timestamp is stored before sending, so the next daily send is 24 hours away whether
        // or not this one succeeds. The DAY flags are reset after the send in either case.
        if (isDailyDataDue) {
            // Send all (current) daily data.
            PreferenceStore.INSTANCE.setLong("LAST_DAY_DATA_TIMESTAMP", System.currentTimeMillis());
            AppStatusRecord statusRecord = AnonymousDataScheduler.createRecord(AppStatusRecord.Period.DAY);
            success &= AnonymousDataJobService.sendRecord(statusRecord);
            adh.resetDailyFlags();
        }

        // Send only at Mondays: all (current) weekly data.
        if (isDailyDataDue && DateUtils.isMonday(System.currentTimeMillis())) {
            // Runs only on a Monday run where daily data was due; the 24-hour gate allows at most
            // one weekly record per Monday.
            AppStatusRecord statusRecord = AnonymousDataScheduler.createRecord(AppStatusRecord.Period.WEEK);
            success &= AnonymousDataJobService.sendRecord(statusRecord);
            adh.resetWeeklyFlags();
        }

        // Send only at first day of the month: all (current) monthly data.
        if (isDailyDataDue && DateUtils.isFirstOfMonth(System.currentTimeMillis())) {
            // Same gating as the weekly record, applied to the first day of the month.
            AppStatusRecord statusRecord = AnonymousDataScheduler.createRecord(AppStatusRecord.Period.MONTH);
            success &= AnonymousDataJobService.sendRecord(statusRecord);
            adh.resetMonthlyFlags();
        }

        return success;
    }

    @Override
    public void onCreate() {
        // Enters the foreground before super.onCreate, as early as possible after
        // startForegroundService.
        startForegroundNotification();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents that carry the immediate-send flag trigger work. The send runs on its own
        // thread because sendRecord blocks on the network. Afterwards the thread removes the
        // notification and stops the service.
        if (intent != null && intent.getBooleanExtra("FLAG_SEND_IMMEDIATELY", false)) {
            startForegroundNotification();
            new Thread(() -> {
                sendPendingData();
                stopForegroundNotification();
                stopSelf();
            }).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AppLog.error(LOG_TAG, "onStartJob:" + params.getJobId());

        // Returning true tells the system that work continues on the thread. jobFinished asks for
        // a reschedule (second argument true) whenever any send failed.
        new Thread(() -> {
            boolean success = sendPendingData();
            jobFinished(params, !success);

        }).start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to retry the job; the worker thread started in onStartJob
        // keeps running.
        stopForegroundNotification();
        return true;
    }
}
