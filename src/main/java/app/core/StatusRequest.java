package app.core;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusRequest {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("car_id")
    @Expose
    private String carId;

    public StatusRequest(String carId){
        this.type = "STATUS";
        this.carId = carId;
    }

    @Override
    public String toString() {
        // Gives JSON such as {"type":"STATUS","car_id":"42"}; Gson's defaults leave out a null
        // car_id.
        return new Gson().toJson(this);
    }
}
