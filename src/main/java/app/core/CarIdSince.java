/*
 * Gson model pairing a car id with a "since" string; toString turns it into JSON under the keys
 * car_id and since.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarIdSince {

    @SerializedName("car_id")
    @Expose
    private String carId;
    @SerializedName("since")
    @Expose
    private String since;

    public CarIdSince(String carId, String since) {
        super();
        this.carId = carId;
        this.since = since;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
