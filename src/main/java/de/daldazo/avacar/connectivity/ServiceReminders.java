/*
 * Keeps the app's vehicle service and fuel reminders in step with vehicle readings, persisting
 * state through PreferenceStore so each reminder stage is reported once until it is reset. The
 * update methods compare one reading against staged thresholds and return true only when a new
 * stage is first reached, setting that stage's flag and every lower one. The inspection flags are
 * shared by the distance and time variants, and the oil flags likewise, so a stage reached through
 * either reading suppresses the same stage for the other. Other helpers schedule follow-up
 * notifications about the services news card, read tire and speed data, and keep a set of
 * appointment ids whose reminders are pending.
 */
package de.daldazo.avacar.connectivity;

import android.app.AlarmManager;
import android.content.Context;

import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

import java.util.Iterator;
import java.util.Set;

import app.core.AppLog;
import app.core.CarProfileManager;
import app.core.TimestampedDataObject;
import app.core.VehicleSignalTracker;
import app.core.UrlDataElement;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;

public class ServiceReminders {

    /**
     * Tag passed to every AppLog call in this class.
     */
    private static final String logTag = "oBdpKEGVNR";

    /**
     * These flag keys are global preferences, not per vehicle, so one set of stage flags serves
     * whichever vehicle is passed to the update methods.
     */
    private static final String FIRST_INSPECTION_PREFERENCES_KEY = "FIRST_INSPECTION_PREFERENCES_KEY";
    private static final String SECOND_INSPECTION_PREFERENCES_KEY = "SECOND_INSPECTION_PREFERENCES_KEY";
    private static final String THIRD_INSPECTION_PREFERENCES_KEY = "THIRD_INSPECTION_PREFERENCES_KEY";
    private static final String FIRST_OIL_PREFERENCES_KEY = "FIRST_OIL_PREFERENCES_KEY";
    private static final String SECOND_OIL_PREFERENCES_KEY = "SECOND_OIL_PREFERENCES_KEY";
    private static final String THIRD_OIL_PREFERENCES_KEY = "THIRD_OIL_PREFERENCES_KEY";
    private static final String FIRST_REFUEL_PREFERENCES_KEY = "FIRST_REFUEL_PREFERENCES_KEY";
    private static final String SECOND_REFUEL_PREFERENCES_KEY = "SECOND_REFUEL_PREFERENCES_KEY";
    private static final String TIRE_MILEAGE_PREFERENCES_KEY = "TIRE_MILEAGE_PREFERENCES_KEY";
    /**
     * Preference key of a string set holding appointment ids in decimal form.
     */
    private static final String SERVICE_REMINDER_APPOINTMENT_ID_SET = "SERVICE_REMINDER_APPOINTMENT_ID_SET";
    /**
     * Appended to a vehicle's timestamp to form the key of a long preference; scheduling only
     * proceeds once a value exists under that key.
     */
    private static final String SERVICES_CARD_SHOWN_FIRST_TIMESTAMP_SUFFIX = "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP";

    /**
     * Only static members are used, so no instance is created.
     */
    private ServiceReminders() {
    }

    /**
     * The vehicle is looked up by the given id, and its own timestamp builds the preference key;
     * Long.MIN_VALUE is the "not stored" default, so nothing is scheduled until that key holds a
     * value. Then three reminder alarms and one closing alarm are registered, all measured from
     * the current time.
     */
    public static void scheduleServiceNotifications(Context context, long timestamp) {
        final String timestampKey = AvaCarDatabase.requireInstance().getNotificationDao().getVehicleById(timestamp).getTimestamp() + SERVICES_CARD_SHOWN_FIRST_TIMESTAMP_SUFFIX;
        if (PreferenceStore.INSTANCE.getLong(timestampKey, Long.MIN_VALUE) == Long.MIN_VALUE) {
            return;
        }

        // Reminder offsets in days from now; the closing alarm at day 11 comes after all of them.
        int[] scheduledDays = {4, 7, 10};

        // The vehicle is re-read when the alarm fires, so if the news card was shown in the
        // meantime the notification is skipped.
        Runnable actionRunnable = () -> {
            Vehicle vehicle = AvaCarDatabase.requireInstance().getNotificationDao().getVehicleById(timestamp);
            if (!vehicle.getHasShownServicesNewsCard()) {
                String title = context.getString(R.string.app_name);
                String message = String.format(context.getString(R.string.vehicle_services_notification_msg), vehicle.getDisplayName());
                NotificationHelper.getInstance().showNotification(
                        title,
                        R.drawable.caradministration_fav_no,
                        NotificationHelper.NotificationType.VEHICLE_SERVICES,
                        message
                );
            }
        };

        for (int days : scheduledDays) {
            // int days times the long INTERVAL_DAY yields a long, so there is no int overflow; 4
            // days gives now + 345,600,000 ms.
            long triggerTime = System.currentTimeMillis() + days * AlarmManager.INTERVAL_DAY;
            NotificationReceiver.scheduleCustomAlarm(context, triggerTime, actionRunnable, triggerTime);
        }

        long finalTriggerTime = System.currentTimeMillis() + 11 * AlarmManager.INTERVAL_DAY;
        // If the card still has not been shown by day 11, it is marked shown, services are
        // switched off, the row is saved and the current profile reloaded so the change is picked
        // up.
        NotificationReceiver.scheduleCustomAlarm(context, finalTriggerTime, () -> {
            Vehicle vehicle = AvaCarDatabase.requireInstance().getNotificationDao().getVehicleById(timestamp);
            if (!vehicle.getHasShownServicesNewsCard()) {
                vehicle.setHasShownServicesNewsCard(true);
                vehicle.setServicesActivated(false);
                AvaCarDatabase.requireInstance().getNotificationDao().updateVehicle(vehicle);
                CarProfileManager.getInstance().reloadCurrentProfile();
            }
        }, finalTriggerTime);
    }
    
    /**
     * Checks the inspection readings, time and distance, whereas isServiceDue checks the oil
     * readings.
     */
    public static boolean needsAttention(Vehicle vehicle) {
        return isDurationUnder30(vehicle) ||
               isMileageUnder1500(vehicle);

    }

    /**
     * Returns true just once per due tire change: the flag set here blocks later calls until
     * resetAllReminders clears it.
     */
    public static boolean checkTireMileage() {
        if (needsTireChange() && !PreferenceStore.INSTANCE.getFlag(TIRE_MILEAGE_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(TIRE_MILEAGE_PREFERENCES_KEY, true);
            return true;
        }
        return false;
    }

    public static boolean isServiceDue(Vehicle vehicle) {
        return isOilDurationUnder30(vehicle) ||
               isDistanceUnder1500(vehicle);
    }

    /**
     * Integer.MIN_VALUE marks a missing reading and must not count as low; 29 gives true, 30 gives
     * false.
     */
    public static boolean isDurationUnder30(Vehicle vehicle) {
        return vehicle.getRemainingServiceTime() < 30 && vehicle.getRemainingServiceTime() != Integer.MIN_VALUE;
    }

    public static boolean isOilDurationUnder30(Vehicle vehicle) {
        return vehicle.getOilChangeRemaining() < 30 && vehicle.getOilChangeRemaining() != Integer.MIN_VALUE;
    }

    public static boolean isMileageUnder1500(Vehicle vehicle) {
        return vehicle.getRemainingServiceDistance() < 1500 && vehicle.getRemainingServiceDistance() != Integer.MIN_VALUE;
    }

    public static boolean isDistanceUnder1500(Vehicle vehicle) {
        return vehicle.getOilChangeDistanceLeft() < 1500 && vehicle.getOilChangeDistanceLeft() != Integer.MIN_VALUE;
    }

    /**
     * Requires a value strictly between 0 and 10, so 0 counts as not low, and vehicles whose
     * isPq() is true are never reported.
     */
    public static boolean isFuelLow(Vehicle vehicle) {
        return vehicle.getFuelValue() < 10 && vehicle.getFuelValue() > 0 && !vehicle.isPq();
    }

    /**
     * clearFirstRefuelReminder must run before the refuel flags are cleared here, because it only
     * reports true while FIRST_REFUEL is still set; reversed, fuel notifications would never be
     * cancelled.
     */
    public static void resetAllReminders(Vehicle vehicle) {
        PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, false);
        PreferenceStore.INSTANCE.setFlag(SECOND_INSPECTION_PREFERENCES_KEY, false);
        PreferenceStore.INSTANCE.setFlag(THIRD_INSPECTION_PREFERENCES_KEY, false);

        PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, false);
        PreferenceStore.INSTANCE.setFlag(SECOND_OIL_PREFERENCES_KEY, false);
        PreferenceStore.INSTANCE.setFlag(THIRD_OIL_PREFERENCES_KEY, false);

        PreferenceStore.INSTANCE.setFlag(TIRE_MILEAGE_PREFERENCES_KEY, false);

        if (clearFirstRefuelReminder(vehicle)) {
            NotificationHelper.getInstance().cancelFuelNotifications();
        }

        PreferenceStore.INSTANCE.setFlag(FIRST_REFUEL_PREFERENCES_KEY, false);
        PreferenceStore.INSTANCE.setFlag(SECOND_REFUEL_PREFERENCES_KEY, false);
    }

    /**
     * Returns true only when a first-stage refuel reminder was active and fuel is back to at least
     * 10, letting the caller cancel the fuel notifications; both refuel stages are then re-armed.
     */
    public static boolean clearFirstRefuelReminder(Vehicle vehicle) {
        if (hasVehicleIdentifier(vehicle)) {
            if (vehicle.getFuelValue() >= 10 && PreferenceStore.INSTANCE.getFlag(FIRST_REFUEL_PREFERENCES_KEY)) {
                PreferenceStore.INSTANCE.setFlag(FIRST_REFUEL_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(SECOND_REFUEL_PREFERENCES_KEY, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Staged by remaining service distance: (500, 1500] is stage one, (0, 500] stage two, 0 or
     * below stage three. The conversion to double keeps the Integer.MIN_VALUE comparison exact.
     */
    public static boolean updateInspectionPreferences(Vehicle vehicle) {
        if (!hasVehicleIdentifier(vehicle)) return false;

        double dur = vehicle.getRemainingServiceDistance();
        if (dur == Integer.MIN_VALUE) {
            return false;
        }

        // Trace: at 1200 with stage one unset, stage one is set and true is returned; at 1200
        // again the flag blocks this branch and the call falls to the else and returns false; at
        // 400 stage two fires and sets one and two.
        if (dur <= 1500 && dur > 500 && !PreferenceStore.INSTANCE.getFlag(FIRST_INSPECTION_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, true);
        } else if (dur <= 500 && dur > 0 && !PreferenceStore.INSTANCE.getFlag(SECOND_INSPECTION_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_INSPECTION_PREFERENCES_KEY, true);
        } else if (dur <= 0 && !PreferenceStore.INSTANCE.getFlag(THIRD_INSPECTION_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_INSPECTION_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(THIRD_INSPECTION_PREFERENCES_KEY, true);
        } else {
            // Flags are cleared only when both time and distance are back above their first
            // thresholds, which re-arms all stages for the next interval; a missing time reading,
            // Integer.MIN_VALUE, never passes this check.
            if (vehicle.getRemainingServiceTime() > 30 && dur > 1500) {
                PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(SECOND_INSPECTION_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(THIRD_INSPECTION_PREFERENCES_KEY, false);
            }
            return false;
        }

        return true;
    }

    /**
     * Same staging as updateInspectionPreferences, but on remaining time with bands (10, 30], (0,
     * 10] and 0 or below; it writes the same inspection flags, so a stage hit here also counts for
     * the distance variant.
     */
    public static boolean updateInspectionPreferencesByMonths(Vehicle vehicle) {
        if (!hasVehicleIdentifier(vehicle)) return false;

        double dur = vehicle.getRemainingServiceTime();
        if (dur == Integer.MIN_VALUE) {
            return false;
        }

        if (dur <= 30 && dur > 10 && !PreferenceStore.INSTANCE.getFlag(FIRST_INSPECTION_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, true);
        } else if (dur <= 10 && dur > 0 && !PreferenceStore.INSTANCE.getFlag(SECOND_INSPECTION_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_INSPECTION_PREFERENCES_KEY, true);
        } else if (dur <= 0 && !PreferenceStore.INSTANCE.getFlag(THIRD_INSPECTION_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_INSPECTION_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(THIRD_INSPECTION_PREFERENCES_KEY, true);
        } else {
            if (dur > 30 && vehicle.getRemainingServiceDistance() > 1500) {
                PreferenceStore.INSTANCE.setFlag(FIRST_INSPECTION_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(SECOND_INSPECTION_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(THIRD_INSPECTION_PREFERENCES_KEY, false);
            }
            return false;
        }

        return true;
    }

    /**
     * Oil stages by remaining time: (10, 30], (0, 10], then 0 or below, sharing the oil flags with
     * updateOilPreferencesByDistance.
     */
    public static boolean updateOilPreferences(Vehicle vehicle) {
        if (!hasVehicleIdentifier(vehicle)) return false;

        double dur = vehicle.getOilChangeRemaining();
        if (dur == Integer.MIN_VALUE) {
            return false;
        }

        if (dur <= 30 && dur > 10 && !PreferenceStore.INSTANCE.getFlag(FIRST_OIL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, true);
        } else if (dur <= 10 && dur > 0 && !PreferenceStore.INSTANCE.getFlag(SECOND_OIL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_OIL_PREFERENCES_KEY, true);
        } else if (dur <= 0 && !PreferenceStore.INSTANCE.getFlag(THIRD_OIL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_OIL_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(THIRD_OIL_PREFERENCES_KEY, true);
        } else {
            // Re-arming needs the oil distance above 1500 as well, mirroring the check in the
            // distance variant.
            if (dur > 30 && vehicle.getOilChangeDistanceLeft() > 1500) {
                PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(SECOND_OIL_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(THIRD_OIL_PREFERENCES_KEY, false);
            }
            return false;
        }

        return true;
    }

    /**
     * Oil stages by remaining distance: (500, 1500], (0, 500], then 0 or below; the reset also
     * requires remaining oil time above 30.
     */
    public static boolean updateOilPreferencesByDistance(Vehicle vehicle) {
        if (!hasVehicleIdentifier(vehicle)) return false;

        double dur = vehicle.getOilChangeDistanceLeft();
        if (dur == Integer.MIN_VALUE) {
            return false;
        }

        if (dur <= 1500 && dur > 500 && !PreferenceStore.INSTANCE.getFlag(FIRST_OIL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, true);
        } else if (dur <= 500 && dur > 0 && !PreferenceStore.INSTANCE.getFlag(SECOND_OIL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_OIL_PREFERENCES_KEY, true);
        } else if (dur <= 0 && !PreferenceStore.INSTANCE.getFlag(THIRD_OIL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_OIL_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(THIRD_OIL_PREFERENCES_KEY, true);
        } else {
            if (vehicle.getOilChangeRemaining() > 30 && dur > 1500) {
                PreferenceStore.INSTANCE.setFlag(FIRST_OIL_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(SECOND_OIL_PREFERENCES_KEY, false);
                PreferenceStore.INSTANCE.setFlag(THIRD_OIL_PREFERENCES_KEY, false);
            }
            return false;
        }

        return true;
    }

    /**
     * Two stages: fuel in (5, 10) sets the first flag; 5 or below sets both. The second branch is
     * only reached when the first fails, so at 3 with stage two already set it still returns
     * false. Exactly 10 returns false, and unlike isFuelLow there is no lower bound, so 0 reaches
     * stage two.
     */
    public static boolean updateRefuelPreferences(Vehicle vehicle) {
        if (!hasVehicleIdentifier(vehicle)) return false;

        if (vehicle.getFuelValue() <= 5 && !PreferenceStore.INSTANCE.getFlag(SECOND_REFUEL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_REFUEL_PREFERENCES_KEY, true);
            PreferenceStore.INSTANCE.setFlag(SECOND_REFUEL_PREFERENCES_KEY, true);
        } else if (vehicle.getFuelValue() < 10 && vehicle.getFuelValue() > 5 && !PreferenceStore.INSTANCE.getFlag(FIRST_REFUEL_PREFERENCES_KEY)) {
            PreferenceStore.INSTANCE.setFlag(FIRST_REFUEL_PREFERENCES_KEY, true);
        } else {
            return false;
        }

        return true;
    }

    /**
     * @param vehicle - the vehicle to be checked for an identifier
     * @return true if the vehicle's identifier is neither null nor empty, else: false
     */
    private static boolean hasVehicleIdentifier(Vehicle vehicle) {
        // The value tested is getName(); without it, every update and clear method returns false
        // and leaves the flags untouched.
        return vehicle.getName() != null && !vehicle.getName().isEmpty();
    }

    /**
     * Reads the current tire record; a change date of 0 or a negative reminder value means no
     * check, and otherwise the result is true only once the current time is strictly past
     * getTimeUntilChange(), taken as epoch milliseconds.
     */
    public static boolean needsTireChange() {
        Tire tire = AvaCarDatabase.requireInstance().getCarDao().getCurrent();
        boolean needToChangeTire = false;
        if (tire != null && tire.getTireChangeDate() != 0 && tire.getReminderForPush() >= 0) {
            Long reminderDate = tire.getTimeUntilChange();
            if (System.currentTimeMillis() > (reminderDate)) {
                needToChangeTire = true;
            }
        }
        AppLog.debug(logTag, "needToChangeTire:" + needToChangeTire);
        return needToChangeTire;
    }

    /**
     * Returns false only when the dongle is connected and a speed value is present and not zero,
     * e.g. 12.5 gives false and 0.0 gives true.
     */
    public static boolean isVehicleStoppedAndConnected() {
        boolean stopped = true;
        // Without a connection or a speed value the vehicle counts as stopped
        if (BluetoothDongleConnection.getInstance().isConnected()) {
            TimestampedDataObject sig = VehicleSignalTracker.getInstance().getSignal("VehicleSpeed");
            if (sig != null) {
                UrlDataElement value = sig.getElement("VehicleSpeed");
                if (value != null && value.hasValue()) {
                    if (value.getDoubleValue() == 0.0) {
                        return true;
                    }
                    stopped = false;
                }
            }
        }
        return stopped;
    }

    /**
     * The id is stored as a decimal string, so adding an id that is already present leaves the set
     * size unchanged.
     */
    public static void addServiceReminder(long timestamp) {
        Set<String> stringSet = PreferenceStore.INSTANCE.getStringSet(SERVICE_REMINDER_APPOINTMENT_ID_SET);
        stringSet.add(String.valueOf(timestamp));
        PreferenceStore.INSTANCE.setStringSet(SERVICE_REMINDER_APPOINTMENT_ID_SET, stringSet);
        AppLog.error(logTag, "Added Reminder for Appointment with id: " + timestamp + ". New Set Size: " + stringSet.size());
    }

    /**
     * Removes one appointment id and cancels its notification; an id that is not in the set
     * changes nothing.
     */
    public static void removeServiceReminder(long appointmentID) {
        AppLog.error(logTag, "flagReminderAsSenn - id: " + appointmentID);

        Set<String> stringSet = PreferenceStore.INSTANCE.getStringSet(SERVICE_REMINDER_APPOINTMENT_ID_SET);
        if (stringSet == null) {
            AppLog.error(logTag, "StringSet == null -> return");
            return;
        }

        Iterator<String> iterator = stringSet.iterator();
        String id = String.valueOf(appointmentID);

        while (iterator.hasNext()) {
            String next = iterator.next();
            if (!id.equalsIgnoreCase(next)) continue;
            // Notification ids for appointments are offset by 5000, e.g. appointment 42 uses 5042;
            // the int cast keeps only the low 32 bits of the sum.
            int notificationIdService = (int) (5000L + appointmentID);
            NotificationHelper.getInstance().cancelNotificationById(notificationIdService);

            stringSet.remove(next);
            AppLog.error(logTag, "id " + appointmentID + " found and removed from Set. Remaining Size: " + stringSet.size());
            PreferenceStore.INSTANCE.setStringSet(SERVICE_REMINDER_APPOINTMENT_ID_SET, stringSet);

            // The loop ends straight after removing, so the iterator is never advanced once the
            // set has been changed.
            break;
        }
    }

    /**
     * True when at least one appointment id is stored; each stored id is also logged.
     */
    public static boolean hasServiceReminders() {
        Set<String> stringSet = PreferenceStore.INSTANCE.getStringSet(ServiceReminders.SERVICE_REMINDER_APPOINTMENT_ID_SET);
        if (stringSet != null && !stringSet.isEmpty()) {
            AppLog.error(logTag, "needReminder - string set size: " + stringSet.size());
            for (String nextEntry : stringSet) {
                AppLog.error(logTag, "Eintrag vorhanden f\u00fcr Appointment " + nextEntry);
            }
            return true;
        }
        AppLog.error(logTag, "needReminder - false");
        return false;
    }

}
