/*
 * Sends the current car profile's odometer record to the ingestor backend after each finished
 * trip, or on demand through performUpdate. register adds the singleton to TripTracker, and
 * onTripFinished calls performUpdate(0), which checks the network and runs SendTask on the app
 * executor. SendTask calls sendIngestorData on that background thread, which builds the body with
 * BackendPayloadBuilder, POSTs it to the ingestor-data/v3 URL and judges the reply through
 * handleIngestorResponse.
 */
package de.daldazo.avacar.backend_integration;

import android.os.AsyncTask;

import de.daldazo.avacar.AvaCarApp;

import app.core.AppLog;
import app.core.CarProfileManager;
import app.core.EnvironmentProvider;
import app.core.ProfileResult;
import app.core.NetworkUtils;
import de.daldazo.avacar.model.car.Trip;
import app.core.TripListener;
import app.core.TripTracker;

import org.json.JSONException;

/**
 * This class builds the car data for the ingestor backend and sends it.
 *
 * @see TripListener for when the data is sent to the backend.
 */
public class IngestorSender implements TripListener {

    private static final String TAG = "Z6UX4s4OjC";
    private static IngestorSender INSTANCE;

    public static IngestorSender getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IngestorSender();
        }
        return INSTANCE;
    }

    private IngestorSender() {
    }

    private static String buildIngestorUrl(String context) {
        // Joins base URL, path and suffix with no separator, so base "B" and suffix "S" give
        // "Bingestor-data/v3S".
        return EnvironmentProvider.getInstance().getBaseUrl() + context + EnvironmentProvider.getInstance().getUrlSuffix();
    }

    static boolean isSuccessfulResponse(ProfileResult rsp) {
        // Only 200 and 201 count as success; a null response or any other code, such as 204, is a
        // failure.
        return rsp != null && (rsp.getStatusCode() == 201 || rsp.getStatusCode() == 200);
    }

    private boolean handleIngestorResponse(ProfileResult rsp, String body) {
        // Every branch returns isSuccessfulResponse(rsp); the status message only decides which
        // log lines are written, so a 200 with an empty message goes through the sendFailed
        // logging yet still yields true.
        boolean success = isSuccessfulResponse(rsp);
        if (rsp != null) {
            AvaCarApp.getInstance().onNotice(TAG, "Ingestor Response " + success + "code: " + rsp.getStatusCode() + ", response " + (rsp.getStatusMessage() != null ? rsp.getStatusMessage() : ""));
            if (success && rsp.getStatusMessage() != null && rsp.getStatusMessage().length() > 0) {
                AppLog.error(TAG, "Ingestor Data successfully send. Response: " + rsp.getStatusMessage());
                // Logs the body size in bytes in the platform default charset, or 0 for a null
                // body.
                AvaCarApp.getInstance().logFormatted("Ingestor", "sendSucceeded", "byte length", body != null ? body.getBytes().length : 0);
                return success;
            }
            AppLog.error(TAG, "Ingestor Data not send successfully. Response: " + rsp.getStatusCode() + " | " + rsp.getStatusMessage());
            AvaCarApp.getInstance().logFormatted("Ingestor", "sendFailed", rsp.getStatusCode(), rsp.getStatusMessage());
            return success;
        }
        AvaCarApp.getInstance().onNotice(TAG, "Ingestor Response was null");
        return success;
    }

    public void register() {
        // Without this call, finished trips never start a send.
        TripTracker.INSTANCE.addListener(this);
    }

    /**
     * Builds the ingestor request body for the current car profile and posts it synchronously.
     *
     * @param updateType update type passed on to the request body
     * @return false if offline or the request was not successful, true otherwise
     */
    public boolean sendIngestorData(int updateType) {

        // Checked again because this runs later on a background thread, and the network may have
        // dropped since performUpdate checked it.
        if (!AvaCarApp.getInstance().getServiceManager().isOnline()) {
            return false;
        }

        String odometerSnapshot = null;
        // Stays false only when building the record throws. Then odometerSnapshot is still null
        // and the method returns false.
        boolean callWasSuccessful = false;

        try {
            odometerSnapshot = BackendPayloadBuilder.getInstance().buildOdometerRecord(CarProfileManager.getInstance().getCurrentProfile(), updateType);
            callWasSuccessful = true;
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        // Outcomes: the builder throws, giving false; it returns null, giving true with no
        // request; it returns an empty string, giving true with no request; otherwise the POST
        // result decides.
        if (odometerSnapshot != null) {
            if(odometerSnapshot.isEmpty()) {
                return true;
            }

            AvaCarApp.getInstance().onNotice(TAG, "Ingestor Input:  " + odometerSnapshot);
            ProfileResult rsp = AvaCarApp.getInstance().getServiceManager().sendRequest(buildIngestorUrl("ingestor-data/v3"), "POST", odometerSnapshot);
            // callWasSuccessful is always true on this path, so the result equals the response
            // check.
            return handleIngestorResponse(rsp, odometerSnapshot) & callWasSuccessful;
        }

        return callWasSuccessful;
    }

    @Override
    public void onTripStarted(Trip trip) {

    }

    @Override
    public void onTripFinished(Trip trip) {
        // Each finished trip sends with update type 0; the other trip callbacks do nothing.
        performUpdate(0);
    }

    public void performUpdate(int updateType) {
        AvaCarApp.getInstance().onNotice(TAG, "performUpdate invoked");
        // With no network no task is created, so a trip that ends offline sends nothing from here.
        if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
            return;
        }
        SendTask sendTask = new SendTask(updateType);
        sendTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }

    @Override
    public void onTripPaused(Trip trip) {

    }

    public void onTripResumed(Trip trip) {

    }

    @Override
    public void onTripUpdated(Trip trip) {

    }

    private class SendTask extends AsyncTask<Void, Void, Void> {

        int updateType;

        SendTask(int updateType) {
            this.updateType = updateType;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AvaCarApp.getInstance().logFormatted("ingestor", "startSend");
            // The result is only logged; this task does not retry a failed send.
            boolean success = sendIngestorData(updateType);
            AppLog.error(TAG, "sendIngestorData: " + (success ? "Succcess" : "failure"));
            return null;
        }
    }
}
