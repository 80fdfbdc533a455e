/*
 * Request body carrying one car id, turned into JSON under the key car_id by toString.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarIdRequest {

    @SerializedName("car_id")
    @Expose
    private String carId;

    public CarIdRequest(String carId) {
        this.carId = carId;
    }

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so a null carId gives {} rather than
        // {"car_id":null}.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
