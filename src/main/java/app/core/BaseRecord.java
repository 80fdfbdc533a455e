package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the heater cloud's message list: its text and the time it was created.
 */
public class BaseRecord {
    @Expose
    @SerializedName("message")
    private String message;
    private long createdAt;

    public String getMessage() {
        return message;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
