/*
 * Writes a service appointment into the device calendar as a thirty-minute event, then optionally
 * attaches a reminder to it. insertAppointment builds the event, asks getCalendarId through the
 * INSTANCE singleton for a target calendar, and reuses the parsed event id as the reminder's
 * event_id. Failures are logged and swallowed rather than thrown to the caller.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.TimeZone;

public final class CalendarSync {
    private static final String TAG = CalendarSync.class.getSimpleName();
    /**
     * Column order matters: getCalendarId reads index 0 as the id, 2 as the display name and 4 as
     * the primary flag.
     */
    private static final String[] CALENDAR_PROJECTION = new String[] { "_id", "account_name", "calendar_displayName", "ownerAccount", "isPrimary" };
    public static final CalendarSync INSTANCE = new CalendarSync();
    private CalendarSync() { }

    /**
     * Returns the id of the primary calendar, or the id of the last calendar if none is marked primary.
     */
    @SuppressLint(value = {"MissingPermission"})
    private final int getCalendarId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;

        // Without a resolver the lookup gives -1, while the cursor failure cases below give 1
        // instead.
        if (contentResolver == null) return -1;

        Cursor cursor = contentResolver.query(uri, CALENDAR_PROJECTION, null, null, null);

        if (cursor == null) return 1;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 1;
        }

        long calID;

        do {
            String displayName = cursor.getString(2);
            calID = cursor.getLong(0);
            // Index 4 is the isPrimary column, so this holds the primary flag as a string, not an
            // owner.
            String ownerName = cursor.getString(4);

            // A row with no primary flag stops the scan and falls back to calendar 1.
            if (ownerName == null) {
                cursor.close();
                return 1;
            } else if (Intrinsics.areEqual(ownerName, "1")) {
                cursor.close();
                return (int) calID;
            } else {
                VwcLogger.debug("Calendar Id : ", calID + " : " + displayName + " : " + ownerName);
            }

        } while (cursor.moveToNext());

        cursor.close();

        // No row was flagged "1", so calID still holds the id read from the last row.
        return (int) calID;
    }

    @SuppressLint(value = {"MissingPermission"})
    public static void insertAppointment(Context context, ServiceAppointment serviceAppointment, ReminderDialogs.ReminderInterval reminderInterval) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(serviceAppointment, "serviceAppointment");

        try {
            String workshopName = ServicePartnerDao.getInstance().findServicePartner(serviceAppointment.getWorkshopId()).getModel();
            Resources resources = AvaCarApp.getInstance().getApplicationContext().getResources();
            ServiceAppointment.AppointmentType reason = serviceAppointment.getAppointmentType();
            // With no appointment type the resource id is 0; any lookup exception here goes to the
            // catch below.
            String name = resources.getString(reason == null ? 0 : reason.getTitleRes());
            Intrinsics.checkNotNullExpressionValue(name, "getInstance().applicatio…ment.reason?.nameId ?: 0)");
            ContentResolver contentResolver = context.getContentResolver();

            ContentValues eventValues = new ContentValues();
            eventValues.put("dtstart", serviceAppointment.getDate());
            // The end time is the start plus 30 minutes in milliseconds; for example, a start of
            // 1,000,000 gives an end of 2,800,000.
            eventValues.put("dtend", serviceAppointment.getDate() + 30 * 60000L);
            eventValues.put("title", name);
            eventValues.put("description", serviceAppointment.getDescription());
            eventValues.put("calendar_id", Integer.valueOf(INSTANCE.getCalendarId(context)));

            String defaultTimeZone = TimeZone.getDefault().getID();
            eventValues.put("eventTimezone", defaultTimeZone);
            eventValues.put("eventLocation", workshopName);

            PermissionHelper.Permission permission = PermissionHelper.Permission.WRITE_CALENDAR;
            // The permission is checked only after the values are built; without it the method
            // returns quietly and nothing is written.
            if (!PermissionHelper.isGranted(permission)) {
                return;
            }

            Uri eventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, eventValues);
            Intrinsics.checkNotNull(eventUri);
            // The provider returns the new row's URI, whose last segment is the numeric event id;
            // a null URI or segment throws and is logged below.
            String eventIdString = eventUri.getLastPathSegment();
            Intrinsics.checkNotNull(eventIdString);
            Intrinsics.checkNotNullExpressionValue(eventIdString, "eventUri!!.lastPathSegment!!");

            long eventId = Long.parseLong(eventIdString);
            VwcLogger.debug(TAG, "Added a new Calendar-Event! Id: " + eventId + ". Location: " + workshopName + ". TimeZone:" + defaultTimeZone);

            // Insert Reminder
            if (reminderInterval == null || reminderInterval == ReminderDialogs.ReminderInterval.NO_REMINDER) return;

            ContentValues reminderValues = new ContentValues();
            reminderValues.put("event_id", eventId);

            // The interval is in milliseconds and the provider takes minutes, so 86,400,000
            // becomes 1440.
            long minutes = reminderInterval.getValue() / 60000L;
            reminderValues.put("minutes", minutes);
            reminderValues.put("method", 0);

            // The check is repeated because the event already exists; if the permission is gone
            // now, the event stays without a reminder.
            if (!PermissionHelper.isGranted(permission)) {
                return;
            }

            Uri reminderUri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            Intrinsics.checkNotNull(reminderUri);
            String reminderIdString = reminderUri.getLastPathSegment();
            Intrinsics.checkNotNull(reminderIdString);
            Intrinsics.checkNotNullExpressionValue(reminderIdString, "reminderUri!!.lastPathSegment!!");

            long reminderId = Long.parseLong(reminderIdString);
            VwcLogger.debug(TAG, "Added Reminder for the Event! Id: " + reminderId + ". EventId: " + eventId + ". Minutes before: " + minutes);

        } catch (Exception e) {
            // Any exception from either insert ends here, so an event can remain in the calendar
            // with no reminder attached.
            VwcLogger.warn(TAG, "Reminder could not be inserted...", e);
        }
    }
}
