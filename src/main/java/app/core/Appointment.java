/*
 * Holds one scheduled appointment: its reason, schedule and expiry times, texts, task list and a
 * server id, with `reasonFor` turning a vehicle status name into a reason. The `TimestampHolder`
 * timestamp is kept in the `version` field. The nested enum gives each reason a title resource, an
 * icon resource, a key string, a partner-only flag and an optional `Feature`. The `Feature`
 * decides whether `availableReasons` offers that reason.
 */
package app.core;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.persistence.TimestampHolder;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scheduled service appointment.
 */
public class Appointment implements TimestampHolder, Serializable, Model {

    /**
     * Stays null until `setReason` is called; nothing here fills it from `reasonFor`
     * automatically.
     */
    private AppointmentReason reason;
    /**
     * Starts at -1 and only changes through `setNotifyBefore`.
     */
    private long notifyBefore = -1;
    private long scheduledAt;
    /**
     * A value of zero or below makes `isExpired` report false whatever the current time.
     */
    private long expiry;

    private String description;
    private String reasonKey;
    private String location;
    private String note;

    private List<AdditionalUrl> tasks;

    /**
     * Backs `getTimestamp` and `setTimestamp`; there is no separate timestamp field.
     */
    private long version;
    /**
     * Starts at -1 until `setServerId` assigns one.
     */
    private long serverId = -1;

    /**
     * A null status or an unlisted name yields `OTHER`, and seven names lead to `TIRES`, e.g.
     * "WN_TireChangeWinter". The matched names differ from the enum keys in places: "Harnstoff"
     * gives `ADBLUE`, whose key is "alert.title.adblue". So this is not the reverse of `getKey`.
     * The null check covers only the status; a null `getName()` makes the String switch throw
     * `NullPointerException`.
     */
    public static AppointmentReason reasonFor(VehicleStatus key) {
        if (key == null) return AppointmentReason.OTHER;

        switch (key.getName()) {
            case "BatteryVoltage":
                return AppointmentReason.BATTERY;
            case "ChangeTire":
                return AppointmentReason.TIRES;
            case "WN_NewTires":
            case "WN_TireChangeWinter":
            case "WN_TireChangeSummer":
            case "WN_TireChange_All-Season":
            case "WN_TireChange_Nordics":
                return AppointmentReason.TIRES;
            case "OilService":
                return AppointmentReason.OILSERVICE;
            case "Service":
                return AppointmentReason.INSPECTION;
            case "Harnstoff":
                return AppointmentReason.ADBLUE;
            case "appointmentMaintenance":
                return AppointmentReason.MAINTENANCE;
            case "appointmentWarranty":
                return AppointmentReason.WARRANTY;
            default:
                return AppointmentReason.OTHER;
        }
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Both tests must hold: with expiry 0 the result is false, and with any positive expiry
     * earlier than `System.currentTimeMillis()` it is true.
     */
    public boolean isExpired() {
        return expiry > 0 && expiry < System.currentTimeMillis();
    }

    public String getNote() {
        return note;
    }

    @Override
    public void setTimestamp(long timestamp) {
        version = timestamp;
    }

    @Deprecated
    public void setReasonKey(String reasonKey) {
        this.reasonKey = reasonKey;
    }

    public long getNotifyBefore() {
        return notifyBefore;
    }

    public long getScheduledAt() {
        return scheduledAt;
    }

    public String getDescription() {
        return description;
    }

    public AppointmentReason getReason() {
        return reason;
    }

    public void setScheduledAt(long scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show through
     * `getTasks`.
     */
    public void setTasks(List<AdditionalUrl> tasks) {
        this.tasks = tasks;
    }

    public void setReason(AppointmentReason reason) {
        this.reason = reason;

    }

    @Deprecated
    public String getReasonKey() {
        return reasonKey;
    }

    @Override
    public long getTimestamp() {
        return version;
    }

    public void setNotifyBefore(long notifyBefore) {
        this.notifyBefore = notifyBefore;
    }

    /**
     * Returns the stored list itself, or null if `setTasks` was never called.
     */
    public List<AdditionalUrl> getTasks() {
        return tasks;
    }

    /**
     * Each constant carries a title string resource, an icon drawable, a key string, a
     * partner-only flag and an optional `Feature`.
     */
    public enum AppointmentReason {
        BATTERY(R.string.appointment_reason_batterie, R.drawable.date_topic_voltage, "BatteryVoltage"),
        TIRES(R.string.appointment_reason_tire_rims, R.drawable.date_topic_tyres, "ChangeTire"),
        OILSERVICE(R.string.appointment_reason_oil_service, R.drawable.date_topic_oilservice, "OilService"),
        INSPECTION(R.string.appointment_reason_inspection, R.drawable.date_topic_inspection, "Service"),
        GLASS(R.string.appointment_reason_paintwork_damage, R.drawable.date_topic_glass, "paint_glass_damage"),
        CLIMA(R.string.appointment_reason_air_conditioner, R.drawable.date_topic_clima, "air_conditioner"),
        LIGHT(R.string.appointment_reason_light, R.drawable.date_topic_light, "light"),
        /**
         * The only constant that carries a `Feature`, so it is the one `availableReasons` can
         * leave out.
         */
        MARTEN(R.string.appointment_reason_marten_damage, R.drawable.date_topic_marten, "marten_damage", Feature.MARTEN_SERVICE_APPOINMENT),
        BRAKE(R.string.appointment_reason_brake, R.drawable.date_topic_brake, "brake"),
        ADBLUE(R.string.ad_blue, R.drawable.date_adblue, "alert.title.adblue"),
        OTHER(R.string.appointment_reason_others, R.drawable.date_topic_other, "others"),
        /**
         * `WARRANTY` and `MAINTENANCE` are the only partner-only reasons, and they share one icon.
         */
        WARRANTY(R.string.extended_warranty, R.drawable.insurance_service_partner, "alert.title.warranty_extension", true),
        MAINTENANCE(R.string.maintenance_and_inspection, R.drawable.insurance_service_partner, "alert.title.maintenance_inspection", true);

        private int titleRes;
        private int iconRes;
        private String key;
        private boolean partnerOnly;
        private Feature feature;

        /**
         * The shorter constructors feed the five-argument one, filling partnerOnly with false and
         * feature with null where not given.
         */
        AppointmentReason(int titleRes, int iconRes, String key) {
            this(titleRes, iconRes, key, false);
        }

        AppointmentReason(int titleRes, int iconRes, String key, Feature feature) {
            this(titleRes, iconRes, key, false, feature);
        }

        AppointmentReason(int titleRes, int iconRes, String key, boolean partnerOnly) {
            this(titleRes, iconRes, key, partnerOnly, null);
        }

        AppointmentReason(int titleRes, int iconRes, String key, boolean partnerOnly, Feature feature) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.key = key;
            this.partnerOnly = partnerOnly;
            this.feature = feature;
        }

        /**
         * Builds a new list on each call, in declaration order, keeping every constant without a
         * `Feature` and those whose `Feature` reports enabled. With the current constants that is
         * 13 entries, or 12 when `MARTEN`'s `Feature` is disabled.
         */
        public static List<AppointmentReason> availableReasons() {
            List<AppointmentReason> result = new ArrayList<>();
            for (AppointmentReason value : AppointmentReason.values()) {
                if (value.feature != null) {
                    if (value.feature.isEnabled()) {
                        result.add(value);
                    }
                } else {
                    result.add(value);
                }
            }
            return result;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getKey() {
            return key;
        }

        public boolean isPartnerOnly() {
            return partnerOnly;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
