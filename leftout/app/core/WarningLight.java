package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Representation of a warning light.<br><br>
 * Meant to be used as a model for Gson
 */
public final class WarningLight {
    /**
     * Shared instance made through the marker constructor; the companion holds no state.
     */
    public static final Companion Companion = new Companion(null);
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    private String vin;

    /**
     * Default constructor<br>
     * Initialises name to "Unnamed", status to "None", time to "-1" and vin to ""
     */
    public WarningLight() {
        // Gson uses this constructor, so a key missing from the JSON leaves its default in place.
        this("Unnamed", "None", "-1", "");
    }

    /**
     * @param name name of the warning light
     * @param status state of the warning light in String format.
     * @param timeStamp String formatted timestamp for the warning lights state.
     * @param vin vehicle identification number
     */
    public WarningLight(String name, String status, String timeStamp, String vin) {
        Checks.checkNotNullParameter(name, "name");
        Checks.checkNotNullParameter(status, "status");
        Checks.checkNotNullParameter(timeStamp, "timeStamp");
        Checks.checkNotNullParameter(vin, "vin");
        this.name = name;
        this.status = status;
        this.timestamp = timeStamp;
        this.vin = vin;
    }

    /**
     * returns name parameter of the warning light.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * sets the state of the warning light.
     * @param value state of the warning light in String format.
     */
    public final void setStatus(String value) {
        Checks.checkNotNullParameter(value, "<set-?>");
        this.status = value;
    }

    /**
     * returns state parameter.
     */
    public final String getStatus() {
        return this.status;
    }

    /**
     * sets the time stamp of the warning light parameter.
     * @param value time stamp of the warning parameter in String format.
     */
    public final void setTimestamp(String value) {
        Checks.checkNotNullParameter(value, "<set-?>");
        this.timestamp = value;
    }

    /**
     * returns the time stamp of the warning light.
     */
    public final String getTimestamp() {
        return this.timestamp;
    }

    /**
     * sets the vehicle identification number of the warning light parameter.
     * @param vin vehicle identification number.
     */
    public final void setVin(String vin) {
        Checks.checkNotNullParameter(vin, "<set-?>");
        this.vin = vin;
    }

    /**
     * sets the name of the warning light parameter.
     * @param value name of the warning light.
     */
    public final void setName(String value) {
        Checks.checkNotNullParameter(value, "<set-?>");
        this.name = value;
    }

    public final boolean isActive() {
        // Exact, case-sensitive match: "ON", "true" or the default "None" all count as inactive.
        if (this.status.equals("on")
                || this.status.equals("active")
                || this.status.equals("yes")
        ) {
            return true;
        }
        return false;
    }

    /**
     * All four fields count, including vin, so the same light on two vehicles is not equal.
     * hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object other) {
        //compare memory address
        if (this == other) return true;
        //compare type
        if (!(other instanceof WarningLight)) return false;
        WarningLight w = (WarningLight) other;
        //compare fields
        return Checks.areEqual(this.name, w.name)
                && Checks.areEqual(this.status, w.status)
                && Checks.areEqual(this.timestamp, w.timestamp)
                && Checks.areEqual(this.vin, w.vin);
    }

    @Override
    public int hashCode() {
        final String name = this.name;
        // Gson can store a JSON null without passing the setters, so null counts as 0. The result
        // is ((h(name)*31 + h(status))*31 + h(timestamp))*31 + h(vin), wrapping on int overflow.
        int result = (name != null ? name.hashCode() : 0) * 31;
        final String status = this.status;
        result = (result + (status != null ? status.hashCode() : 0)) * 31;
        final String time = this.timestamp;
        result = (result + (time != null ? time.hashCode() : 0)) * 31;
        final String vin = this.vin;
        result = result + (vin != null ? vin.hashCode() : 0);
        return result;
    }

    public final String getVin() {
        return vin;
    }

    @Override
    public String toString() {
        // The label reads "timeStamp" though the JSON key is "timestamp".
        return "WarningLight(name=" + this.name + ", status=" + this.status + ", timeStamp=" + this.timestamp + ", vin=" + this.vin + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(EmptyHolder marker) {
            this();
        }
    }
}
