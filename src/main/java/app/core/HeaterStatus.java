package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the heater cloud's message list for a car: title, message text and the time it was
 * created.
 */
public class HeaterStatus {
    @Expose
    @SerializedName("title")
    private String label;
    @Expose
    @SerializedName("message")
    private String detail;
    private long timestamp;

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
