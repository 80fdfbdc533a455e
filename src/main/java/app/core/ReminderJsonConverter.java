/*
 * Turns Appointment objects into JSON and back for the EntityCodec hooks. A single appointment is
 * written as one object, and decodeAll reads a JSON array into a list. The bulk encode and the
 * single-item decode both end in methods that return null.
 */
package app.core;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReminderJsonConverter extends EntityCodec {

    private static final String TAG = "DfpwtriHo5";

    /**
     * Wire names: appointmentName carries the reason, kvpsId the location, reminder the
     * description and memo the note.
     */
    private static String ID_KEY = "id";
    private static String APPOINTMENT_NAME_KEY = "appointmentName";
    private static String APPOINTMENT_TIMESTAMP_KEY = "appointmentTimestamp";
    private static String SENT_TIMESTAMP_KEY = "sentTimestamp";
    private static String KVPS_ID_KEY = "kvpsId";
    private static String REMINDER_KEY = "reminder";
    private static String MEMO_KEY = "memo";

    @Override
    protected String encodeAll(List models) {
        return null;
    }

    @Override
    protected String encode(Model model) {
        return encode((Appointment) model);
    }

    @Override
    protected Model decode(String serialized) {
        return createReminder(serialized);
    }

    protected Appointment createReminder(String jsonData) {
        return null;
    }

    protected String encode(Appointment reminder) {
        JSONObject reminderObject = new JSONObject();

        try {
            reminderObject.put(APPOINTMENT_TIMESTAMP_KEY, reminder.getExpiry());
            reminderObject.put(SENT_TIMESTAMP_KEY, reminder.getScheduledAt());
            reminderObject.put(KVPS_ID_KEY, reminder.getLocation());
            reminderObject.put(MEMO_KEY, reminder.getNote());
            reminderObject.put(REMINDER_KEY, reminder.getDescription());
            reminderObject.put(APPOINTMENT_NAME_KEY, reminder.getReason());
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }

        return reminderObject.toString();
    }

    /**
     * A malformed array returns an empty list. An element that is not an object throws out of the
     * loop, so the outer catch returns only the entries decoded before it.
     */
    @Override
    protected List<Appointment> decodeAll(String serialized) {
        List<Appointment> appointmentList = new LinkedList<>();
        try {

            JSONArray jsonArray = new JSONArray(serialized);

            for (int i = 0; i < jsonArray.length(); i++) {
                Appointment listObject = new Appointment();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    // id and both timestamps are required, since getLong throws when they are
                    // missing, and in that case only that element is logged and skipped. The other
                    // keys are optional, and optString gives "" when a key is missing.
                    listObject.setServerId(jsonObject.getLong(ID_KEY));
                    listObject.setExpiry(jsonObject.getLong(APPOINTMENT_TIMESTAMP_KEY));
                    listObject.setScheduledAt(jsonObject.getLong(SENT_TIMESTAMP_KEY));
                    listObject.setLocation(jsonObject.optString(KVPS_ID_KEY));
                    listObject.setNote(jsonObject.optString(MEMO_KEY));
                    // optLong gives 0 when the key is missing or not numeric, so the description
                    // becomes "0".
                    listObject.setDescription("" + jsonObject.optLong(REMINDER_KEY));
                    // Upper-cased to match constant names, so "inspection" is looked up as
                    // "INSPECTION". An empty or unknown name makes valueOf throw, and the reason
                    // falls back to OTHER.
                    String name = jsonObject.optString(APPOINTMENT_NAME_KEY).toUpperCase();
                    try {
                        listObject.setReason(Appointment.AppointmentReason.valueOf(name));
                    } catch (Exception e) {
                        listObject.setReason(Appointment.AppointmentReason.OTHER);
                    }
                    appointmentList.add(listObject);
                } catch (JSONException je) {
                    AppLog.logException(je);
                }

            }
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }

        return appointmentList;
    }

}
