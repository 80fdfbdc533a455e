/*
 * Builds an instant climate-control command for one car and serializes it to JSON with Gson in
 * toString, using the snake_case keys from the annotations.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClimateRequest {
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("car_id")
    private String carId;
    @Expose
    @SerializedName("runtime")
    private String runtime;
    @Expose
    @SerializedName("mode")
    private String mode;

    public ClimateRequest(String carId, ClimateSettings.ClimateMode mode, int runTime) {
        this.type = "INSTANT";
        this.carId = carId;
        // Runtime is limited to 0..60, anything else falls back to 60
        if (runTime < 0 || runTime > 60) {
            // Example: 90 or -5 become "60", while 0 and 30 are kept as "0" and "30"; the value is
            // stored as a string.
            runTime = 60;
        }
        this.runtime = String.valueOf(runTime);
        switch (mode) {
            case HEAT:
                this.mode = "warm";
                return;
            case OFF:
                this.mode = "off";
                return;
            case COOL:
                this.mode = "cold";
                return;
            case AUTO:
                this.mode = "auto";
                return;
            default:
                // Any unmatched mode leaves mode null, and a default Gson omits null fields from
                // the JSON.
                return;
        }
    }

    @Override
    public String toString() {
        // A default Gson ignores @Expose, so every field is written.
        return new Gson().toJson(this);
    }
}
