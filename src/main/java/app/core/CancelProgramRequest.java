package app.core;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body that deletes the departure program of a car.
 */
public final class CancelProgramRequest {
    @Expose
    @SerializedName("type")
    private final String type = "CANCEL_SCHEDULE";
    @Expose
    @SerializedName("car_id")
    private final String carId;

    public CancelProgramRequest(String carId) {
        this.carId = carId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
