/*
 * RemoteClimateRequest is the body of an instant climate command. Gson serializes it to JSON
 * through toString, using the car_id, type, runtime and mode keys.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RemoteClimateRequest {
    @Expose
    @SerializedName("car_id")
    private String carId;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("runtime")
    private String runtime;
    @Expose
    @SerializedName("mode")
    private String mode;

    public RemoteClimateRequest(String str, ClimateControl.HeaterMode heaterMode, int i) {
        this.carId = str;
        this.type = "INSTANT";
        // Runtime outside 0..60 falls back to 60, e.g. 90 or -1 becomes "60", while 15 stays "15".
        this.runtime = (i < 0 || i > 60) ? "60" : String.valueOf(i);
        // A null heater mode, like the default branch, leaves mode null, and Gson omits null
        // fields by default, so no mode key is written.
        if (heaterMode != null) {
            switch (heaterMode) {
                case AUTO:
                    this.mode = "auto";
                    return;
                case HEAT:
                    this.mode = "warm";
                    return;
                case COOL:
                    this.mode = "cold";
                    return;
                case OFF:
                    this.mode = "off";
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public String toString() {
        String json = new Gson().toJson(this);
        Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(this)");
        return json;
    }
}
