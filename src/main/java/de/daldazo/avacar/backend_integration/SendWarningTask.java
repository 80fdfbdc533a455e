/*
 * Sends one vehicle alert to the backend on a background thread and shows the outcome in the
 * calling Activity. onPreExecute shows a non-cancelable progress dialog. doInBackground builds the
 * alert with BackendPayloadBuilder, wraps it in a data array and POSTs it to the alerts URL, then
 * onPostExecute passes the boolean result to showResult. On success, showResult marks the matching
 * service as contacted on the profile captured at construction, stores it, sets the Activity
 * result, records a tagging event and shows a confirmation dialog; on failure it shows an error
 * dialog. progressDialog exists only after onPreExecute has run.
 */
package de.daldazo.avacar.backend_integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.service_lead.ServiceLeadActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.DialogBuilder;
import app.core.AppLog;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.CarProfileManager;
import app.core.DialogHelper;
import app.core.EnvironmentProvider;
import app.core.ProfileResult;
import app.core.NetworkUtils;
import app.core.Place;
import app.core.ServiceType;
import app.core.VehicleStatus;

import org.json.JSONException;

public class SendWarningTask extends AsyncTask<Void,Void,Boolean> {

    private static final String LOG_TAG = "oBdpKEGVNR";

    private Vehicle vehicleData;
    private Vehicle serviceRecord;
    protected String warningText;
    private boolean indicatorActive;
    private Activity activity;
    private String customMessage;
    private String partnerId;
    
    private ProgressDialog progressDialog;

    /**
     * In this free-text constructor, the indicator is always sent as active. The current car
     * profile is captured now, for showResult to update later.
     */
    public SendWarningTask(Vehicle vehicleData, String warningText, String customMessage, Activity sourceActivity, String partnerId) {
        this.serviceRecord = CarProfileManager.getInstance().getCurrentProfile();
        this.warningText = warningText;
        this.indicatorActive = true;
        this.vehicleData = vehicleData;
        this.activity = sourceActivity;
        this.partnerId = partnerId;
        this.customMessage = customMessage;
    }

    /**
     * In this constructor, the status's name, enabled flag and source URL become warningText,
     * indicatorActive and customMessage.
     */
    public SendWarningTask(Vehicle vehicleData, VehicleStatus status, Activity sourceActivity, String partnerId) {
        this.serviceRecord = CarProfileManager.getInstance().getCurrentProfile();
        this.warningText = status.getName();
        this.indicatorActive = status.isEnabled();
        this.vehicleData = vehicleData;
        this.activity = sourceActivity;
        this.partnerId = partnerId;
        customMessage = status.getSourceUrl();
    }

    /**
     * Concatenates the base URL, the fixed path vehicle/alerts and the environment's suffix,
     * adding no separators of its own.
     */
    private static String buildAlertsUrl() {
        return EnvironmentProvider.getInstance().getBaseUrl() + "vehicle/alerts" + EnvironmentProvider.getInstance().getUrlSuffix();
    }
    
    @Override
    protected Boolean doInBackground(Void... voids) {

        AppLog.error(LOG_TAG, "Starting SendingTask");
        // Without a network, the task returns false at once and sends nothing; showResult then
        // picks the internet-problem message.
        if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
            return false;
        }

        // Stays false unless the request completes and IngestorSender.isSuccessfulResponse accepts
        // the response; it also stays false when building the JSON throws.
        boolean response = false;

        AppLog.error(LOG_TAG, "SendExplicitlySpecifiedWarningLog scheduled, for the warning: " + warningText);
        AvaCarApp.getInstance().onNotice(LOG_TAG, "SendExplicitlySpecifiedWarningLog scheduled, for the warning: " + warningText);
        
        try {
            final String warningLog = BackendPayloadBuilder.getInstance().buildPollRequest(vehicleData,warningText, customMessage, indicatorActive, partnerId);

            // Even a single alert is wrapped as { "data" : [ alert ] } by joinDataJson.
            List<String> requests = new ArrayList<String>(1);
            requests.add(warningLog);
            final String warningString = BackendPayloadBuilder.getInstance().joinDataJson(requests);

            AvaCarApp.getInstance().onNotice(LOG_TAG, "Input:  " + warningString);

            String url = buildAlertsUrl();

            ProfileResult warningResponse = AvaCarApp.getInstance().getServiceManager().sendRequest(url, "POST", warningString, true);

            response = IngestorSender.isSuccessfulResponse(warningResponse);
            
            // A null response is logged with code "null" and an empty description.
            String code = "null";
            if (warningResponse != null) {
                code = warningResponse.getStatusCode() + "";
            }
            
            String description = "";
            if (warningResponse != null) {
                description = warningResponse.getStatusMessage();
            }
            
            AppLog.error(LOG_TAG, "Response:  " + response + " code: " + code + " response: " + description);
            AvaCarApp.getInstance().onNotice(LOG_TAG, "Response:  " + response + " code: " + code + " response: " + description);

        } catch (JSONException e) {
            AppLog.logException(e);
            AppLog.error(LOG_TAG, "Problem with creating log for the warning: " + e.toString());
        }
        
        return response;
    }

    /**
     * Result handling runs on the UI thread. It stops without any UI change if the Activity is
     * null, destroyed or finishing, or if the progress dialog is no longer showing.
     */
    protected void showResult(Boolean warningResponseAsBoolean) {
        super.onPostExecute(warningResponseAsBoolean);

        if(activity == null) {
            return;
        }
        
        if(activity.isDestroyed()) {
            return;
        }

        if(activity.isFinishing()) {
            return;
        }

        // progressDialog is created in onPreExecute, so this check relies on that having run
        // first.
        if(!progressDialog.isShowing()) {
            return;
        }

        progressDialog.dismiss();

        if (warningResponseAsBoolean) {
            // Only the keys Service, OilService and ChangeTire set a contacted flag; other
            // warnings still store the profile and continue.
            if("Service".equals(warningText)) {
                serviceRecord.setServicePartnerForServiceContacted(true);
            } else if("OilService".equals(warningText)) {
                serviceRecord.setServicePartnerForOilContacted(true);
            } else if("ChangeTire".equals(warningText)) {
                serviceRecord.setTireContacted(true);
            }
            AvaCarDatabase.requireInstance().getNotificationDao().update(serviceRecord);
            Intent returnIntent = new Intent();
            // The caller receives the partner id and the send time in epoch milliseconds.
            returnIntent.putExtra("CHOSEN_SERVICE_PARTNER", partnerId);
            returnIntent.putExtra("SERVICELEAD_SUCCESS_SENT_TIME", System.currentTimeMillis());
            activity.setResult(Activity.RESULT_OK, returnIntent);
            
            Place place = AvaCarDatabase.requireInstance().getCacheDao().findInDatabase(partnerId);
            
            TaggingEvent serviceViewEvent = new TaggingEvent(ServiceLeadActivity.class, "VWConnect_ServiceAppointmentConfirmationLayer_Load");
            // Partner details fill tagging slots 9, 10 and 12 only when the partner is found in
            // the cache.
            if (place != null) {
                serviceViewEvent.setValue(9, place.getCode());
                serviceViewEvent.setValue(10, place.getTitle());
                serviceViewEvent.setValue(12, place.getStreet());
            }
            EnsightenTaggingUtil.track(serviceViewEvent);

            String appointmentSentSuccess = String.format(AvaCarApp.getInstance().getString(R.string.appointment_success_dialog_message),
                    activity.getIntent().getStringExtra("SERVICE_REQUEST_FROM_SP"));
            
            DialogBuilder builder = new DialogBuilder(activity, R.layout.dialog_fragment_successful_contact_sp);
            builder.setMessage(appointmentSentSuccess);
            // Closing the dialog clears the flag of the first ServiceType whose key equals
            // warningText, asks MainActivity to open its drawer and finishes the Activity.
            builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                for(ServiceType serviceType : ServiceType.values()) {
                    if(serviceType.getKey().equals(warningText)) {
                        serviceType.setFlag(false);
                        break;
                    }
                }
                MainActivity.openDrawerOnResult = true;
                activity.finish();
            });
            builder.show();
        } else {
                        
            // The network state is checked again here to choose between the connection-problem
            // message and the general failure message.
            int id = !NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance()) ? R.string.sp_data_sent_internet_problem : R.string.sp_data_sent_problem;
            DialogHelper.showTextDialog(activity, activity.getString(id), activity.getString(R.string.sp_data_sent_problem_sorry_title));

        }

        // Runs after either branch, but not after the early returns above.
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).showSection(R.string.title_section_AvaCar);
        }
    }

    @Override
    protected void onPostExecute(Boolean warningResponseAsBoolean) {
        showResult(warningResponseAsBoolean);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        
        progressDialog.setIndeterminateDrawable(activity.getDrawable(R.drawable.load_animation));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.sending_data));
        progressDialog.show();
    }
}
