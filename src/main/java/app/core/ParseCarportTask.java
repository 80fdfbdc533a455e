/*
 * Turns the JSON body of a carport API response into CarportData for one vehicle, stores it, and
 * reports the outcome to a ParseListener. doInBackground reads the first response and parses the
 * carport and its PR codes through CarportHelper. It then replaces any stored carport of the
 * vehicle in the database and inserts the codes, keeping the parsed carport and, on failure, an
 * error string resource id in fields. onPostExecute reads those fields, so it relies on
 * doInBackground having run first.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.vehicle_management.MyVolkswagenFragment;
import de.daldazo.vwconnect.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCarportTask extends BackgroundTask<ApiResponse<okhttp3.ResponseBody>, Void, Boolean> {

    private static final String TAG = MyVolkswagenFragment.class.getSimpleName();
    private final Vehicle vehicle;
    private final ParseListener listener;
    private CarportData carport;

    /**
     * Stays -1 on success; each failure path sets a string resource id before returning false.
     */
    private int errorStringId = -1;

    public ParseCarportTask(ParseListener listener, Vehicle vehicle ) {
        super("ParseCarportTask");
        carport = null;
        this.listener = listener;
        this.vehicle = vehicle;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Boolean result) {
        // onFinished is called with null before either outcome callback, on success and on failure
        // alike.
        listener.onFinished(null);
        if (result) {
            listener.onSuccess(carport);
        } else {
            listener.onError(errorStringId);
        }
    }

    @Override
    public Boolean doInBackground(ApiResponse<okhttp3.ResponseBody>... params) {
        if (params != null && params.length != 0) {
            ApiResponse<okhttp3.ResponseBody> apiResponse = params[0];
            if (apiResponse != null && apiResponse.isSuccessful()) {
                String rawJson = HttpJsonParser.Companion.readBody(apiResponse);
                try {
                    JSONObject carportJsonObject = new JSONObject(rawJson);
                    carport = CarportHelper.parseCarport(carportJsonObject, vehicle.getId());


                    // get old carport Data
                    CarportData old = AvaCarDatabase.getInstance().getDeviceDao()
                            .findByVehicle(vehicle);

                    // The old row is deleted before the new carport is inserted, so the vehicle's
                    // stored carport is replaced rather than added to.
                    if (old != null) {
                        VwcLogger.debug(TAG, "delete old carport data");
                        AvaCarDatabase.getInstance().getDeviceDao().deleteCarport(old);
                    }
                    AvaCarDatabase.getInstance().getDeviceDao().insertAndReturnId(carport);

                    List<PrCode> pr = CarportHelper.parsePrCodes(carportJsonObject, carport);

                    for (PrCode feature : pr) {
                        AvaCarDatabase.getInstance().getPrCodeDao().insert(feature);
                    }

                    VwcLogger.debug(TAG, "carportData retrieved ");
                    return true;
                } catch (JSONException e) {
                    errorStringId = R.string.carport_error_parsing;
                    VwcLogger.trace(TAG, "Exception parsing carport Json: " + e);
                }
            } else {
                errorStringId = R.string.carport_error_loading_vehicle_data;
                String statusCode = apiResponse != null ? apiResponse.getStatusCode() + "" : "no response";
                String error = "Error on loading carport code: " + statusCode;
                VwcLogger.debug(TAG, error);
            }
        } else {
            // A call with no response argument is reported the same way as a failed load.
            errorStringId = R.string.carport_error_loading_vehicle_data;
        }

        return false;
    }

    public interface ParseListener {
        void onSuccess(CarportData carport);

        void onError(int errorStringId);

        void onFinished(Runnable onFinished);
    }
}
