/*
 * Works on a background thread to turn the first ProfileResult passed to execute into stored
 * carport data for one vehicle, then reports back on the main thread. A successful response body
 * is parsed as JSON into a CarportData, any carport already stored for the vehicle is deleted, the
 * new one is inserted and its attribute rows are added. onPostExecute calls the Callback's onStart
 * and then either onSuccess with the parsed data or onError with a string resource id.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import android.os.AsyncTask;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.vehicle_management.VehicleManagementScreen;
import de.daldazo.vwconnect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CarportLoadTask extends AsyncTask {
    private static final String TAG = VehicleManagementScreen.class.getSimpleName();
    private final Callback callback;
    private final Vehicle vehicle;
    /**
     * Stays -1 on success; each failing path sets a string resource id before returning false.
     */
    private int errorResId = -1;
    private CarportData carport = null;

    public CarportLoadTask(Callback callback, Vehicle vehicle) {
        this.callback = callback;
        this.vehicle = vehicle;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadCarport((ProfileResult[])objects);
    }


    protected Boolean loadCarport(ProfileResult[] responses) {
        // An empty or null argument array fails with the same loading error as a null or
        // unsuccessful response.
        if (responses == null || responses.length == 0) {
            this.errorResId = R.string.carport_error_loading_vehicle_data;
            return false;
        }
        ProfileResult response = responses[0];
        if (response == null || response.getResultCode() != ProfileResultCode.VWProfileSuccess) {
            this.errorResId = R.string.carport_error_loading_vehicle_data;
            String message = "Error on loading carport code: " + (response != null ? response.getStatusCode() : "no response");
            AppLog.error(TAG, message);
            return false;
        }
        String json = response.getBody();
        try {
            JSONObject data = new JSONObject(json);
            this.carport = VehicleUtils.parseVehicle(data, this.vehicle.getVehicleId());
            // Deleting the stored carport before inserting keeps one per vehicle; the attributes
            // are parsed against the new carport and inserted after it.
            CarportData existingCarport = AvaCarDatabase.requireInstance().getDeviceDao().findByVehicle(this.vehicle);
            if (existingCarport != null) {
                AppLog.error(TAG, "delete old carport data");
                AvaCarDatabase.requireInstance().getDeviceDao().deleteCarport(existingCarport);
            }
            AvaCarDatabase.requireInstance().getDeviceDao().insertAndReturnId(this.carport);
            for (CarportAttribute attribute : VehicleUtils.parsePrCodes(data, this.carport)) {
                AvaCarDatabase.requireInstance().attributeDao().insert(attribute);
            }
            AppLog.error(TAG, "carportData retrieved ");
            return true;
        } catch (JSONException e) {
            this.errorResId = R.string.carport_error_parsing;
            AppLog.warn(TAG, "Exception parsing carport Json: " + e);
            return false;
        }
    }

    protected void deliverResult(Boolean bool) {
        super.onPostExecute(bool);
        // onStart always runs before the outcome callback, on the main thread where AsyncTask
        // delivers onPostExecute.
        this.callback.onStart();
        if (bool) {
            this.callback.onSuccess(this.carport);
        } else {
            this.callback.onError(this.errorResId);
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        deliverResult((Boolean) obj);
    }

    public interface Callback {
        void onError(int i);

        void onStart();

        void onSuccess(CarportData carportData);


    }
}
