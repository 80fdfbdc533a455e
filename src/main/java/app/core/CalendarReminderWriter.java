/*
 * Puts an appointment into the device calendar through the CalendarContract provider: first an
 * event for the appointment, then a reminder linked to the new event's id. findCalendarId picks
 * the calendar that receives the event. The write permission is checked before each insert; if it
 * is missing, the method returns without writing. Any exception is caught and logged, so callers
 * never see a failure.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.TimeZone;

public class CalendarReminderWriter
{
    private static final String TAG = "RINWBBIyUH";
    
    
    /**
     * The column order matters: findCalendarId reads the id at index 0, the display name at index
     * 2 and the primary flag at index 4.
     */
    private static final String[] CALENDAR_PROJECTION = new String[] { CalendarContract.Calendars._ID, // 0
            CalendarContract.Calendars.ACCOUNT_NAME, // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
            CalendarContract.Calendars.OWNER_ACCOUNT, // 3
            CalendarContract.Calendars.IS_PRIMARY // 4
    };
    
    
    /**
     * Returns the id of the primary calendar (or of the last one listed if none is primary),
     * 1 if no calendar can be read and -1 if there is no content resolver.
     * 
     * @param context the current {@link Context}
     * @return an int containing the id of the calendar to use.
     */
    @SuppressLint("MissingPermission")
    private static int findCalendarId(final Context context)
    {
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = CalendarContract.Calendars.CONTENT_URI;
        final Cursor cursor;
        
        if(contentResolver == null)
            return -1;
        
        // A null cursor or an empty result both fall through to the default id 1.
        if((cursor = contentResolver.query(uri, CALENDAR_PROJECTION, null, null, null)) != null
                && cursor.moveToFirst())
        {
            long id;
            String name;
            String data;
            
            // Rows are read in order. A null primary flag on any row before a primary one ends the
            // search with 1. For rows (3,"0"),(5,"1") the result is 5, and for rows
            // (3,"0"),(7,"0") it is 7, the last id read.
            do
            {
                name = cursor.getString(2);
                id = cursor.getLong(0);
                
                data = cursor.getString(4);
                if(data == null)
                {
                    cursor.close();
                    return 1;
                }
                else if(data.equals("1")) //$NON-NLS-1$
                {
                    break;
                }
                else
                {
                    AppLog.error("Calendar Id : ", id + " : " + name + " : " + data); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
            } while(cursor.moveToNext());
            
            cursor.close();
            // The long row id is narrowed to int.
            return (int)id;
        }
        else
        {
            if(cursor != null)
                cursor.close();
            return 1;
        }
    }
    
    
    /**
     * Adds a half-hour calendar event for the appointment and a reminder for it.
     * Failures are only logged.
     */
    @SuppressLint("MissingPermission")
    public static void addEventWithReminder(Context context, Appointment appointment, ReminderDialogs.ReminderInterval reminderInterval)
    {
        try
        {
            String locationString = AvaCarDatabase.requireInstance().getCacheDao().findServicePartner(appointment.getLocation()).getName();
        
            String title = AvaCarApp.getInstance().getApplicationContext().getResources().getString(appointment.getReason().getTitleRes());
        
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(Events.DTSTART, appointment.getExpiry());
            // Times are epoch milliseconds, so the event lasts 30*60*1000 = 1,800,000 ms: an
            // expiry of 1,000,000 ends at 2,800,000.
            values.put(Events.DTEND, appointment.getExpiry() + 30 * 60 * 1000);
            values.put(Events.TITLE, title);
            values.put(Events.DESCRIPTION, appointment.getNote());
            values.put(Events.CALENDAR_ID, findCalendarId(context));
            // The provider needs a time zone for timed events; the device default is used.
            String timeZoneId = TimeZone.getDefault().getID();
            values.put(Events.EVENT_TIMEZONE, timeZoneId);
            values.put(Events.EVENT_LOCATION, locationString);
        
            if (PermissionHelper.hasPermission(PermissionHelper.Permission.WRITE_CALENDAR)) {
                Uri eventUri = cr.insert(Events.CONTENT_URI, values);
                // The new event's id is the last segment of the returned URI, and the reminder is
                // attached to it.
                long eventId = Long.parseLong(eventUri.getLastPathSegment());
            
                AppLog.error(TAG, "Added a new Calendar-Event! Id: " + eventId +
                        ". Location: " + locationString + ". TimeZone:" + timeZoneId);
            
                // Set the reminder
                values = new ContentValues();
                values.put(Reminders.EVENT_ID, eventId);
                // Integer division truncates: 5,400,000 ms gives 90 minutes and 90,000 ms gives 1.
                long minutes = reminderInterval.getValue() / (1000 * 60);
                values.put(Reminders.MINUTES, minutes);
                // 0 is Reminders.METHOD_DEFAULT, which leaves the alert method to the calendar.
                values.put(Reminders.METHOD, 0);
                
                // If the permission is gone by now, the event stays in the calendar without a
                // reminder.
                if (PermissionHelper.hasPermission(PermissionHelper.Permission.WRITE_CALENDAR)) {
                    Uri reminderUri = cr.insert(Reminders.CONTENT_URI, values);
                    long reminderId = Long.parseLong(reminderUri.getLastPathSegment());
        
                    AppLog.error(TAG, "Added Reminder for the Event! Id: " + reminderId +
                            ". EventId: " + eventId + ". Minutes before: " + minutes);
                }
                else {
                    return;
                }
            }
            else {
                return;
            }
        }
        catch(Exception e)
        {
            // A failure in a lookup, an insert or the id parsing lands here, and an event inserted
            // before the failure is not removed.
            AppLog.error(TAG, "Reminder could not be inserted...", e);
        }
    }
}
