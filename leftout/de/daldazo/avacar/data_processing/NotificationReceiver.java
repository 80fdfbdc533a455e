/*
 * Schedules reminder alarms through AlarmManager and handles them when they fire back into this
 * receiver: oil service, inspection, tire change, appointment reminders and one-off custom
 * callbacks. The service, tire and appointment schedule methods go through rescheduleAlarm, which
 * computes a trigger time for each action and passes it to scheduleAlarm. scheduleAlarm cancels
 * the intent stored earlier, runs the handler at once when the time has already passed, and
 * otherwise sets an exact wake-up alarm. onReceive and that past-due path both end in
 * handleAlarmAction, which dispatches on the action string. All state is static and held in
 * memory: the alarm manager, the last intent for each action and the map of custom callbacks.
 */
package de.daldazo.avacar.data_processing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ServiceReminders;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.core.Appointment;
import app.core.AppLog;
import app.core.CarProfileManager;
import app.core.DateUtils;
import app.core.DialogHelper;
import app.core.ServicePartnerDao;
import app.core.Tire;
import de.daldazo.avacar.model.car.Vehicle;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Fetched lazily from the first context passed to a schedule method and reused after that.
     */
    private static AlarmManager alarmManager;

    /**
     * Last intent returned for each action, kept so the next scheduleAlarm call for that action
     * can cancel it before setting a new one.
     */
    private static PendingIntent oilServiceIntent;
    private static PendingIntent inspectionIntent;
    private static PendingIntent tireChangeIntent;
    /**
     * Reset to null right after each appointment scheduling, so scheduleAlarm finds a pending
     * appointment alarm through FLAG_NO_CREATE instead.
     */
    private static PendingIntent sadReminderIntent;
    /**
     * Callbacks keyed by the id placed in the custom_id extra; each entry is removed once its
     * alarm fires, and the map does not outlive the process.
     */
    private static Map<Long, Runnable> customActions;

    public static final String logTag = NotificationReceiver.class.getSimpleName();


    /**
     * Returns -1, meaning no alarm, when there is no tire record, its change date is 0 or its push
     * reminder value is negative; otherwise the stored reminder offset is used as the alarm time.
     */
    private static long getTireChangeTime() {
        Tire tire = AvaCarDatabase.requireInstance().getTireDao().getLatestTire();
        if (tire == null || tire.getTireChangeDate() == 0 || tire.getReminderForPush() < 0) {
            return -1;
        }
        return tire.getReminderOffset();
    }

    public static void scheduleServiceAlarms(Context context, long vehicleId) {
        // Service Alarms
        rescheduleAlarm(context, "action.vwconnect.oil_service", vehicleId);
        rescheduleAlarm(context, "action.vwconnect.inspection_service", vehicleId);
    }

    /**
     * Turns the stored day count into an absolute time from now; for example, 3 days gives now +
     * 259,200,000 ms. The cast to long drops fractional days, and Integer.MIN_VALUE marks an unset
     * value that yields -1.
     */
    private static long getOilServiceTime(long vehicleId) {
        double value = AvaCarDatabase.requireInstance().getNotificationDao().getById(vehicleId).getOilIntervalDays();
        if (value == Integer.MIN_VALUE) {
            return -1;
        } else {
            return System.currentTimeMillis() + (long) value * 24L * 60L * 60L * 1000L;
        }
    }

    /**
     * Same conversion as getOilServiceTime, applied to the inspection day count.
     */
    private static long getInspectionTime(long vehicleId) {
        int value = AvaCarDatabase.requireInstance().getNotificationDao().getById(vehicleId).getInspectionDays();
        if (value == Integer.MIN_VALUE) {
            return -1;
        } else {
            return System.currentTimeMillis() + (long) value * 24L * 60L * 60L * 1000L;
        }
    }

    /**
     * Returns null without scheduling when the time is already past or the same id is already
     * pending.
     */
    public static PendingIntent scheduleCustomAlarm(Context context, long alarmTimestamp, Runnable action) {
        AppLog.error(logTag, "Triggering alaram @" + new Date(alarmTimestamp));
        if (alarmTimestamp < System.currentTimeMillis()) {
            return null;
        }

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        if(customActions == null) {
            customActions = new HashMap<>();
        }

        // The id adds the context's hash to the timestamp, so a second callback for the same
        // context and instant gets the same id and is rejected below; getBroadcast receives this
        // id truncated to int as its request code.
        long id = context.hashCode() + alarmTimestamp;

        if(customActions.containsKey(id)) {
            return null;
        }

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action.vwconnect.custom_notification");
        intent.putExtra("custom_id", id);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) id, intent, 0);
        // Unlike setExact in scheduleAlarm, set lets the system defer delivery.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimestamp, pendingIntent);
        customActions.put(id, action);

        return pendingIntent;
    }

    /**
     * Returns the new pending intent, or null when the action is unknown, the timestamp is -1, or
     * the time has passed and the handler ran at once. The request code is the action's hash, plus
     * the id for appointment reminders, so each appointment gets its own alarm while every other
     * action shares one slot.
     */
    public static PendingIntent scheduleAlarm(Context context, String action, long timestamp, long id) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        int intentId = action.hashCode();
        PendingIntent pendingIntent;
        switch (action) {
            case "action.vwconnect.inspection_service":
                pendingIntent = inspectionIntent;
                break;
            case "action.vwconnect.oil_service":
                pendingIntent = oilServiceIntent;
                break;
            case "action.vwconnect.tire_change":
                pendingIntent = tireChangeIntent;
                break;
            case "action.vwconnect.sad_reminder":
                intentId += id;
                // FLAG_NO_CREATE only looks up a matching pending intent and gives null if none
                // exists, so an earlier alarm for this appointment can be cancelled.
                pendingIntent = PendingIntent.getBroadcast(context, intentId, new Intent(context, NotificationReceiver.class).setAction(action), PendingIntent.FLAG_NO_CREATE);
                break;
            default:
                return null;
        }

        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }

        // Cleared so that a timestamp of -1 leaves the old alarm cancelled and returns null.
        pendingIntent = null;

        AppLog.error(logTag, "triggerTireAlarmIntent @ " + timestamp);
        if (timestamp != -1) {

            // A past time runs the handler on the calling thread instead of setting an alarm.
            if (timestamp < System.currentTimeMillis()) {
                handleAlarmAction(action, id);
                return pendingIntent;
            }

            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setAction(action);
            // onReceive reads this extra back as the id, with -1 as the default.
            intent.putExtra("vehicle_id", id);

            pendingIntent = PendingIntent.getBroadcast(context, intentId, intent, 0);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * Shows the tire notification only for a visible profile that has tire notifications enabled,
     * and only when the mileage check passes.
     */
    public static void triggerTireNotificationIfEnabled() {
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        if (vehicle.isVisible() && vehicle.copySettingToVehicle("settings_notifications_tire") && ServiceReminders.checkTireMileage()) {
            NotificationHelper.getInstance().showTireChangeNotification();
        }
    }

    public static void scheduleTireChangeAlarm(Context context) {
        // The tire path ignores the id, so -1 is only a placeholder argument.
        rescheduleAlarm(context, "action.vwconnect.tire_change", -1);
    }

    public static void scheduleSadReminderAlarm(Context context, long id) {
        rescheduleAlarm(context, "action.vwconnect.sad_reminder", id);
    }

    /**
     * Stores each returned intent in the matching static field so the next call for the same
     * action cancels it; unknown actions do nothing.
     */
    private static void rescheduleAlarm(Context context, String notificationAction, long id) {
        switch (notificationAction) {
            case "action.vwconnect.oil_service":
                oilServiceIntent = scheduleAlarm(context, "action.vwconnect.oil_service", getOilServiceTime(id), id);
                break;
            case "action.vwconnect.inspection_service":
                inspectionIntent = scheduleAlarm(context, "action.vwconnect.inspection_service", getInspectionTime(id), id);
                break;
            case "action.vwconnect.tire_change":
                tireChangeIntent = scheduleAlarm(context, "action.vwconnect.tire_change", getTireChangeTime(), id);
                break;
            case "action.vwconnect.sad_reminder":
                sadReminderIntent = scheduleAlarm(context, "action.vwconnect.sad_reminder", getSadReminderTime(id), id);
                sadReminderIntent = null;
                break;
        }
    }

    /**
     * Oil and inspection checks run on a new thread started after the switch. Tire, custom and
     * appointment handling runs on the calling thread, and a custom callback is itself started on
     * a thread of its own.
     */
    private static void handleAlarmAction(String action, long id) {
        Thread thread;
        switch (action) {
            case "action.vwconnect.oil_service":
                thread = new Thread(() -> de.daldazo.avacar.settings.ServiceInspectionReminder.getInstance().canContactServiceProvider ("OilService", AvaCarDatabase.requireInstance().getNotificationDao().getById(id)));
                break;
            case "action.vwconnect.inspection_service":
                thread = new Thread(() -> de.daldazo.avacar.settings.ServiceInspectionReminder.getInstance().canContactServiceProvider ("Service", AvaCarDatabase.requireInstance().getNotificationDao().getById(id)));
                break;
            case "action.vwconnect.tire_change":
                // NOTIFICATION IF NEEDED
                triggerTireNotificationIfEnabled();
                return;
            case "action.vwconnect.custom_notification":
                AppLog.error(logTag, "Custom Action triggered");
                if(customActions == null) {
                    AppLog.error(logTag, "Custom Map null");
                    return;
                }
                Runnable run = customActions.get(id);
                if (run != null) {
                    new Thread(run).start();
                } else {
                    AppLog.error(logTag, "Custom Action null");
                }
                // Removed even when no callback was found, so each id fires at most once.
                customActions.remove(id);
                return;
            case "action.vwconnect.sad_reminder":
                Appointment appointment = AvaCarDatabase.requireInstance().getAppointmentDao().getById(id);
                if (appointment != null) {
                    Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();

                    Activity topActivity = AvaCarApp.getInstance().getTopActivity();
                    AppLog.error(logTag, "Activity: " + topActivity);
                    // With no activity in front, the reminder is queued and a notification is
                    // shown if enabled; otherwise a dialog is shown, and its button removes the
                    // queued reminder.
                    if (topActivity == null) {
                        ServiceReminders.addServiceReminder(id);
                        if (vehicle.copySettingToVehicle("settings_notifications_inspection")) {
                            NotificationHelper.getInstance().showAppointmentNotification(id);
                        }
                    } else {

                        Appointment.AppointmentReason reason = appointment.getReason();

                        String date = DateUtils.formatDateDottedMillis(appointment.getExpiry());
                        String time = DateUtils.formatLocalTimeOfDay(appointment.getExpiry());
                        String partner = ServicePartnerDao.getInstance().getByKvpsId(appointment.getLocation()).getName();

                        String title = String.format(AvaCarApp.getInstance().getResources().getString(R.string.appointment_reminder_title), AvaCarApp.getInstance().getResources().getString(reason.getTitleRes()));
                        String message = String.format(AvaCarApp.getInstance().getResources().getString(R.string.appointment_reminder_message), date, time, partner);

                        DialogInterface.OnClickListener dummyCallback = (dialog, which) -> {
                            ServiceReminders.removeServiceReminder(id);
                        };

                        DialogHelper.showTextDialogCancelable(topActivity, message, title, dummyCallback, false);
                    }
                }
                return;
            default:
                return;
        }

        // NOTIFICATION IF Condition Meets
        thread.start();
    }

    /**
     * The appointment's description holds the reminder offset as numeric text in the same unit as
     * the expiry; for example, expiry 10,000,000 and description 3600000 give 6,400,000. A
     * non-numeric description makes parseLong throw NumberFormatException.
     */
    private static long getSadReminderTime(long id) {
        Appointment appointment = AvaCarDatabase.requireInstance().getAppointmentDao().getById(id);
        if (appointment != null) {
            long reminderOffset = Long.parseLong(appointment.getDescription());
            long pushtime = appointment.getExpiry() - reminderOffset;
            AppLog.error(logTag, "AlarmTimestamp = " + appointment.getExpiry() + " - " + appointment.getDescription() + " = " + pushtime);
            return pushtime;
        } else {
            return -1;
        }
    }

    @Override
    public void onReceive(Context context, Intent pendingIntent) {
        AppLog.error(logTag, "onReceive");
        String action = pendingIntent.getAction();
        // Custom alarms carry their key under custom_id and all others under vehicle_id; a missing
        // extra becomes -1.
        String IDKey = "action.vwconnect.custom_notification".equals(action) ? "custom_id" : "vehicle_id";
        handleAlarmAction(pendingIntent.getAction(), pendingIntent.getLongExtra(IDKey, -1));
    }

}
