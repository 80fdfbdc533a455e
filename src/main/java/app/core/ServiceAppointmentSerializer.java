/*
 * Converts service appointments to and from JSON with org.json. writeValue writes one appointment
 * as an object under fixed keys, and parseAll reads a JSON array of such objects into a list. JSON
 * errors are logged instead of thrown, so callers receive whatever was built before the failure.
 * The key constants are shared by both directions and must stay aligned with stored data.
 */
package app.core;

import de.daldazo.avacar.model.car.ServiceAppointment;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServiceAppointmentSerializer extends ModelSerializer<ServiceAppointment> {

    private static final String LOG_TAG = "vp0";

    /**
     * Key names shared by writer and reader; renaming one makes previously stored JSON unreadable
     * for that field.
     */
    private static String SENT_TIMESTAMP_KEY = "sentTimestamp";
    private static String ID_KEY = "id";
    private static String APPOINTMENT_NAME_KEY = "appointmentName";
    private static String REMINDER_KEY = "reminder";
    private static String MEMO_KEY = "memo";
    private static String APPOINTMENT_TIMESTAMP_KEY = "appointmentTimestamp";
    private static String KVPS_ID_KEY = "kvpsId";

    @Override
    protected String writeValue(ServiceAppointment value) {
        JSONObject json = new JSONObject();
        try {
            json.put(APPOINTMENT_TIMESTAMP_KEY, value.getAppointmentTimestamp());
            json.put(SENT_TIMESTAMP_KEY, value.getSentTimestamp());
            json.put(KVPS_ID_KEY, value.getKvpsid());
            json.put(MEMO_KEY, value.getMeno());
            json.put(REMINDER_KEY, value.getReminder());
            // JSONObject.put with a null value removes the key, so an appointment without a type
            // is written without appointmentName.
            json.put(APPOINTMENT_NAME_KEY, value.getAppointmentType() == null ? null : value.getAppointmentType().name());

        } catch (JSONException e) {
            // On failure the object keeps the fields put before the error, and that partial JSON
            // is still returned.
            VwcLogger.warn(LOG_TAG, "Error in json", e);
        }
        return json.toString();
    }

    @Override
    protected String writeAll(List<ServiceAppointment> values) {
        return null;
    }

    @Override
    protected List<ServiceAppointment> parseAll(String spec) {
        List<ServiceAppointment> appointments = new LinkedList<>();
        try {
            // A spec that is not a JSON array throws here and is caught below, giving an empty
            // list.
            JSONArray jsonArray = new JSONArray(spec);

            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object stops parsing; a bad field only skips this appointment.
                ServiceAppointment car = new ServiceAppointment();
                final JSONObject jsonCar = jsonArray.getJSONObject(i);
                try {
                    // id and both timestamps are required: getLong throws when any is missing, and
                    // that appointment is dropped.
                    car.setId(jsonCar.getLong(ID_KEY));
                    car.setAppointmentTimestamp(jsonCar.getLong(APPOINTMENT_TIMESTAMP_KEY));
                    car.setSentTimestamp(jsonCar.getLong(SENT_TIMESTAMP_KEY));
                    // optString yields "" for a missing key instead of throwing.
                    car.setKvpsid(jsonCar.optString(KVPS_ID_KEY));
                    car.setMeno(jsonCar.optString(MEMO_KEY));

                    // A missing reminder defaults to 0, stored as the string "0"; 30 becomes "30".
                    long reminder =  jsonCar.optLong(REMINDER_KEY);
                    car.setReminder(reminder + "");
                    String name = jsonCar.optString(APPOINTMENT_NAME_KEY);
                    // Upper-casing matches enum constant names, so "inspection" becomes
                    // "INSPECTION". An unknown or empty name makes valueOf throw, and the type
                    // falls back to OTHER.
                    name = name.toUpperCase();
                    try {
                        car.setAppointmentType(ServiceAppointment.AppointmentType.valueOf(name));
                    } catch (Exception ex) {
                        car.setAppointmentType(ServiceAppointment.AppointmentType.OTHER);
                    }
                    appointments.add(car);

                } catch (JSONException cje) {
                    VwcLogger.logThrowable(cje);
                }
            }

        } catch (JSONException e) {
            VwcLogger.warn(LOG_TAG, "Error in json", e);
        }

        return appointments;
    }

    @Override
    protected ServiceAppointment parseOne(String spec) {
        return null;
    }
}
