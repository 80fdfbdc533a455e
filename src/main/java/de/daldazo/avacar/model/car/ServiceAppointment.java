package de.daldazo.avacar.model.car;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.daldazo.vwconnect.R;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class ServiceAppointment implements Serializable, app.core.Model, app.core.IntervalHolder {
    private long id;
    private long serverId;
    private long vehicle;
    private long appointmentTimestamp;
    private long sentTimestamp;
    private String meno;
    private String reminder;
    private String name;
    private String kvpsid;
    private AppointmentType appointmentType;

    public ServiceAppointment() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getVehicle() {
        return vehicle;
    }

    public void setVehicle(long vehicle) {
        this.vehicle = vehicle;
    }

    public long getAppointmentTimestamp() {
        return appointmentTimestamp;
    }

    public void setAppointmentTimestamp(long appointmentTimestamp) {
        this.appointmentTimestamp = appointmentTimestamp;
    }

    public long getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public String getMeno() {
        return meno;
    }

    public void setMeno(String meno) {
        this.meno = meno;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKvpsid() {
        return kvpsid;
    }

    public void setKvpsid(String kvpsid) {
        this.kvpsid = kvpsid;
    }

    public AppointmentType getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(AppointmentType appointmentType) {
        this.appointmentType = appointmentType;
    }


    // Other names the callers use for the same fields: appointment time = appointmentTimestamp,
    // partner id = kvpsid, partner name = name, note/description = meno, lead sent time =
    // sentTimestamp, timestamp (Model) = id, vehicle id = vehicle, interval = serverId, type = appointmentType.
    public long getTimeMillis() { return appointmentTimestamp; }
    public void setTimeMillis(long timeMillis) { this.appointmentTimestamp = timeMillis; }
    public long getAppointmentDate() { return appointmentTimestamp; }
    public long getAppointmentTime() { return appointmentTimestamp; }
    public long getDate() { return appointmentTimestamp; }
    public String getPartnerId() { return kvpsid; }
    public String getWorkshopId() { return kvpsid; }
    public String getServicePartnerId() { return kvpsid; }
    public void setServicePartnerId(String partnerId) { this.kvpsid = partnerId; }
    public void setServicePartnerName(String partnerName) { this.name = partnerName; }
    public String getNote() { return meno; }
    public void setNote(String note) { this.meno = note; }
    public String getDescription() { return meno; }
    public void setDescription(String description) { this.meno = description; }
    public String getReminderValue() { return reminder; }
    public void setServiceLeadSentTime(long sentTime) { this.sentTimestamp = sentTime; }
    public long getVehicleId() { return vehicle; }
    public long getInterval() { return serverId; }
    public void setInterval(long serverId) { this.serverId = serverId; }
    public AppointmentType getType() { return appointmentType; }
    public AppointmentType getServiceType() { return appointmentType; }
    public void setType(AppointmentType type) { this.appointmentType = type; }

    /** Model/TimestampHolder: the local row id, as the DAOs and the backup queue use it. */
    @Override
    public long getTimestamp() {
        return getId();
    }

    @Override
    public void setTimestamp(long timestamp) {
        setId(timestamp);
    }

    /** A past appointment (the history list's rule: appointmentTimestamp > 1 and before now). */
    public boolean isHistory() {
        return appointmentTimestamp > 1 && appointmentTimestamp < System.currentTimeMillis();
    }

    /** The appointment's stored pictures (additional_url rows, loaded by the screens, not a column). */
    private List<CarDocument> documents = new ArrayList<>();

    /** The service lead this appointment answers (ServiceFragment sets it; not a column). */
    private String leadId;

    public void setLeadId(String leadId) { this.leadId = leadId; }

    public List<CarDocument> getDocuments() { return documents; }
    public void setAdditionalUrl(List<CarDocument> documents) { this.documents = documents; }

    /**
     * Title and icon as the reason picker shows them (same as Appointment.AppointmentReason of the
     * same name), the warning name a created warning carries (the names WarningMapperKt maps back to
     * the type), and hidden for the types that only a card or a partner offers.
     */
    public enum AppointmentType {
        OILSERVICE(R.string.appointment_reason_oil_service, R.drawable.date_topic_oilservice, "OilService", false),
        INSPECTION(R.string.appointment_reason_inspection, R.drawable.date_topic_inspection, "Service", false),
        GENERAL_INSPECTION(R.string.appointment_reason_inspection, R.drawable.myvw_generalinspection, "GENERAL_INSPECTION_WARNING_NAME", true),
        TIRES(R.string.appointment_reason_tire_rims, R.drawable.date_topic_tyres, "tire_rims", false),
        BATTERY(R.string.appointment_reason_batterie, R.drawable.date_topic_voltage, "BatteryVoltage", false),
        ADBLUE(R.string.ad_blue, R.drawable.date_adblue, "Harnstoff", false),
        MAINTENANCE(R.string.maintenance_and_inspection, R.drawable.insurance_service_partner, "appointmentMaintenance", true),
        WARRANTY(R.string.extended_warranty, R.drawable.insurance_service_partner, "appointmentWarranty", true),
        MOTOR_INSURANCE(R.string.motor_insurance_title, R.drawable.insurance_service_partner, "appointmentMotorInsurance", true),
        OTHER(R.string.appointment_reason_others, R.drawable.date_topic_other, "others", false);

        private final int titleRes;
        private final int iconRes;
        private final String warningCode;
        private final boolean hidden;

        AppointmentType(int titleRes, int iconRes, String warningCode, boolean hidden) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.warningCode = warningCode;
            this.hidden = hidden;
        }

        public int getTitleRes() { return titleRes; }
        public int getIconRes() { return iconRes; }
        public String getWarningCode() { return warningCode; }
        public boolean isHidden() { return hidden; }

        public static AppointmentType[] getTypes() {
            return values();
        }

        /** The type that WarningMapperKt gives a warning of this name (the tyre warnings' names give TIRES), OTHER otherwise. */
        public static AppointmentType fromString(String warningCode) {
            Warning warning = new Warning();
            warning.setName(warningCode);
            return app.core.WarningMapperKt.toAppointmentType(warning);
        }
    }
}
