/*
 * Holds the values of a schedule request and turns them into JSON in toString. type and format
 * always keep their initial values.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduleParams {

    @SerializedName("type")
    @Expose
    private String type = "SCHEDULE";

    @SerializedName("format")
    @Expose
    private String format = "relativ_1";

    @SerializedName("car_id")
    @Expose
    private String carId;

    @SerializedName("time")
    @Expose
    private String time;

    @SerializedName("countdown")
    @Expose
    private String countdown;

    @SerializedName("comfort")
    @Expose
    private String comfort;

    /**
     * Parameters come in a different order from the fields and JSON keys, so callers must match
     * them by position.
     */
    public ScheduleParams(String carId, String countdown, String comfort, String time) {
        this.carId = carId;
        this.time = time;
        this.countdown = countdown;
        this.comfort = comfort;

    }

    @Override
    public String toString() {
        // Keys come from the SerializedName annotations; Gson's default settings leave null fields
        // out.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
