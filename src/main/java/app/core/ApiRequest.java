package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A backend request body for one vehicle; ApiEndpoints.createRequest() fills in the VIN.
 */
public class ApiRequest {
    @Expose
    @SerializedName("vin")
    private String vin;

    public void setVin(String vin) {
        this.vin = vin;
    }
}
