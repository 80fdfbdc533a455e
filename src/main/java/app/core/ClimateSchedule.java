/*
 * Gson model of a climate schedule request whose toString gives its JSON form. Fields are written
 * under their @SerializedName keys; for example, enumKey is written as "comfort". A plain new
 * Gson() ignores @Expose, so every field is written, including the fixed "SCHEDULE" type and
 * "relativ_1" format.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ClimateSchedule {
    @Expose
    @SerializedName("car_id")
    private String carId;
    @Expose
    @SerializedName("countdown")
    private String countdown;
    @Expose
    @SerializedName("comfort")
    private String enumKey;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("type")
    private final String type;
    @Expose
    @SerializedName("format")
    private final String format;

    public ClimateSchedule(String carId, String countdown, String comfort, String time) {
        this.carId = carId;
        this.countdown = countdown;
        this.enumKey = comfort;
        this.time = time;
        this.type = "SCHEDULE";
        this.format = "relativ_1";
    }

    @Override
    public String toString() {
        String json = new Gson().toJson(this);
        return json;
    }
}
