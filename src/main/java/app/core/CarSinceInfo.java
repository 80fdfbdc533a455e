/*
 * Holds a car id and a "since" value as strings and renders them as a JSON object keyed "car_id"
 * and "since".
 */
package app.core;

public final class CarSinceInfo {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "car_id")
    private String carId = null;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "since")
    private String since = null;

    public CarSinceInfo(String carId,String since) {
        this.carId = carId;
        this.since = since;
    }

    @Override
    public String toString() {
        // A plain Gson instance is built per call; it leaves out null fields, so a null carId
        // gives {"since":...} only.
        return new com.google.gson.Gson().toJson(this);
    }

}
