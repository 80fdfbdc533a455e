package de.daldazo.avacar.model.car;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class ServiceAppointment implements Serializable {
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


    public enum AppointmentType {
        OILSERVICE, INSPECTION, GENERAL_INSPECTION, TIRES, BATTERY, ADBLUE, MAINTENANCE, WARRANTY, MOTOR_INSURANCE, OTHER;

        public static AppointmentType[] getTypes() {
            return values();
        }
    }
}
