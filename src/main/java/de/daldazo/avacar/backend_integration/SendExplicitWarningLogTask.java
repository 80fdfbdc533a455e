/*
 * Sends one service-request warning for a vehicle to the backend, then runs the screen's follow-up
 * UI. onPreExecute shows a progress dialog. doInBackground builds one poll request, joins it as a
 * one-element list into the payload and sends it; on success it stores a ServiceAppointment, and
 * on failure it classifies a rejected service partner into dealerStatus. onPostExecute reads the
 * success flag and dealerStatus, updates the active vehicle's contact flags and shows a success,
 * invalid-partner, offline or server-error dialog. Each dialog's button ends in closeScreen.
 */
package de.daldazo.avacar.backend_integration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.vwconnect.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.AlertDialogWrapper;
import app.core.ApiResponse;
import app.core.AppointmentRepository;
import app.core.BackgroundTask;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.InfoDialogBuilder;
import app.core.LegacyInfoDialogBuilder;
import app.core.VwcLogger;
import app.core.NavigationHelper;
import app.core.NetworkUtils;
import app.core.PartnerSelectionViewModel;
import app.core.Place;
import app.core.ServiceType;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * dealerStatus is written in doInBackground and read in onPostExecute, so the instance carries
 * state between the two phases of a run.
 */
public class SendExplicitWarningLogTask extends BackgroundTask<Void, Void, Boolean> {

    private static final String TAG = "PqlzvK4sV3";

    private final Vehicle vehicle;
    /**
     * Compared against "Service", "OilService", "tire_rims" and the ServiceType keys, and turned
     * into an AppointmentType.
     */
    protected String warningType;
    /**
     * Taken from the warning's value in the first constructor. The second constructor always sets
     * it to true.
     */
    private final boolean explicit;
    private final String servicePartnerId;
    /**
     * Resolved once, when the task is built. onPostExecute and clearServicePartner change this
     * object, while saveServiceAppointment asks the manager again.
     */
    private final Vehicle currentCar = ActiveVehicleManager.instance.ensureCurrentVehicle();
    /**
     * Created in onPreExecute. onPostExecute stops when it is no longer showing, so no result
     * dialog appears if it was dismissed elsewhere.
     */
    private DialogBuilder progressDialog;
    private final String warningDescription;
    /**
     * Held weakly so the task does not keep a closed screen alive. get() can return null once the
     * activity is gone.
     */
    private final WeakReference<Activity> activityRef;

    private enum DealerStatus {
        UNSPECIFIED,
        INVALID_DEALER,
        INACTIVE_DEALER
    }

    /**
     * Stays UNSPECIFIED unless a failed response matches one of the two partner-rejection pairs.
     */
    private DealerStatus dealerStatus = DealerStatus.UNSPECIFIED;

    public SendExplicitWarningLogTask(Vehicle vehicle, Warning warning, Activity activity, String servicePartnerId) {
        super("SendExplicitlySpecifiedWarningLogTask");
        this.warningType = warning.getName();
        this.explicit = warning.getValue();
        this.vehicle = vehicle;
        this.activityRef = new WeakReference<>(activity);
        this.servicePartnerId = servicePartnerId;
        this.warningDescription = warning.getInfo();
    }

    public SendExplicitWarningLogTask(Vehicle vehicle, String warningType, String warningDescription, Activity activity, String servicePartnerId) {
        super("SendExplicitlySpecifiedWarningLogTask");
        this.warningType = warningType;
        this.explicit = true;
        this.vehicle = vehicle;
        this.activityRef = new WeakReference<>(activity);
        this.servicePartnerId = servicePartnerId;
        this.warningDescription = warningDescription;
    }

    /**
     * The three error-dismiss handlers each just call closeScreen, whichever dialog was shown.
     */
    private void onServerErrorDismissed(DialogInterface dialog, int which) {
        closeScreen();
    }

    private void onInternetErrorDismissed(DialogInterface dialog, int which) {
        closeScreen();
    }

    private void onInvalidDealerDismissed(DialogInterface dialog, int which) {
        closeScreen();
    }

    /**
     * Reads the top-level "errorCode" as an int. Gives -1 for null input, text that is not JSON, a
     * root that is not an object, a missing key or a code that is not a number. Example:
     * {"errorCode":5003} gives 5003, and "[1]" or "Bad Gateway" gives -1.
     */
    public static int parseErrorCode(String json) {
        int errorCode = -1;
        if (json == null) {
            return errorCode;
        }

        try {
            JsonObject rootJson = new JsonParser().parse(json).getAsJsonObject();
            errorCode = rootJson.get("errorCode").getAsInt();
        } catch (NullPointerException | IllegalStateException | ClassCastException | JsonParseException
                 | NumberFormatException | UnsupportedOperationException e) {
            errorCode = -1;
        }

        return errorCode;
    }

    /**
     * string() reads the body to its end. A read failure is logged and gives -1, the same value
     * parseErrorCode uses for unparseable input.
     */
    private int getApiErrorCode(ResponseBody errorBody){
        if (errorBody == null) {
            return -1;
        }

        String errorString;

        try {
            errorString = errorBody.string();
        } catch (IOException e) {
            VwcLogger.debug(TAG, "Error in getApiErrorCode");
            VwcLogger.debug(TAG, e.toString());
            return -1;
        }

        return parseErrorCode(errorString);
    }

    /**
     * Both the code and the status must match. For example, 409 with {"errorCode":5003} gives
     * INACTIVE_DEALER, but 409 with 5000, or 500 with 5003, gives UNSPECIFIED.
     */
    private DealerStatus resolveDealerStatus(ApiResponse<ResponseBody> response) {
        if (response == null || response.isSuccessful()) {
            return DealerStatus.UNSPECIFIED;
        }

        int errorCode = getApiErrorCode(response.getErrorBody());
        int statusCode = response.getStatusCode();

        // Backend error code together with the HTTP status identifies a rejected service partner
        if (errorCode == 5000 && statusCode == 400) {
            return DealerStatus.INVALID_DEALER;
        }

        if (errorCode == 5003 && statusCode == 409) {
            return DealerStatus.INACTIVE_DEALER;
        }

        return DealerStatus.UNSPECIFIED;
    }

    /**
     * The vehicle id comes from the manager's current vehicle, not from the vehicle passed to the
     * constructor. The sent time is the wall-clock millis at the moment of saving.
     */
    private void saveServiceAppointment() {
        ServiceAppointment appointment = new ServiceAppointment();
        appointment.setVehicle(ActiveVehicleManager.instance.ensureCurrentVehicle().getId());
        appointment.setType(ServiceAppointment.AppointmentType.fromString(warningType));
        appointment.setDescription(warningDescription);
        appointment.setId(0L);
        appointment.setServiceLeadSentTime(System.currentTimeMillis());
        appointment.setServicePartnerId(servicePartnerId);
        AppointmentRepository.getInstance().saveAppointment(appointment);
    }

    /**
     * A null partner id does nothing. The favourite is blanked to "" only when it equals the
     * rejected id. The cached Place with that id is deleted whether or not the favourite matched.
     */
    private void clearServicePartner() {
        if (servicePartnerId == null){
            return;
        }

        AvaCarDatabase instance = AvaCarDatabase.getInstance();
        Vehicle car = currentCar;
        if (car != null && servicePartnerId.equals(car.getFavouriteServicePartnerId())) {
            car.setFavouriteServicePartnerId("");
            instance.getNotificationDao().updateVehicle(car);
        }

        Place place = instance.getCacheDao().findInDatabase(servicePartnerId);
        if (place != null) {
            instance.getCacheDao().delete(place);
        }
    }

    @Override
    public void onPreExecute() {
        progressDialog = AlertHelper
                .createProgressDialogWithTitle(
                        activityRef.get(),
                        -1,
                        R.string.sending_data,
                        -1
                );
        progressDialog.show();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        VwcLogger.debug(TAG, "Starting SendingTask");

        // When offline, the task returns false before any request is made, and dealerStatus stays
        // UNSPECIFIED. onPostExecute checks connectivity again and shows the internet-problem
        // dialog.
        if (!NetworkUtils.isConnected(AvaCarApp.getInstance())) {
            return false;
        }

        boolean success = false;

        VwcLogger.debug(TAG, "SendExplicitlySpecifiedWarningLog scheduled, for the warning: " + warningType);
        try {
            // A JSONException or IOException from building or sending is caught below and leaves
            // success false.
            String pollRequestJson = BackendPayloadBuilder.getInstance().buildPollRequest(vehicle, warningType, warningDescription, explicit, servicePartnerId);

            List<String> pollRequestsList = new ArrayList<>(1);
            pollRequestsList.add(pollRequestJson);

            String pollRequestsJsonArray = BackendPayloadBuilder.getInstance().joinDataJson(pollRequestsList);

            VwcLogger.debug(TAG, "Input:  " + pollRequestsJsonArray);
            ApiResponse<ResponseBody> response = AvaCarApp.getInstance().getServiceManager().send(pollRequestsJsonArray);

            success = response.isSuccessful();

            if (success){
                saveServiceAppointment();
            } else {
                // Only failed responses are classified. A success leaves dealerStatus UNSPECIFIED.
                dealerStatus = resolveDealerStatus(response);
            }

            String code = String.valueOf(response.getStatusCode());

            String responseToLog = "";
            // The body is read only for logging, and a null body logs as an empty string. success
            // is already set by this point, so an IOException here is logged and the method still
            // returns true.
            String fullResponse = response.getBody() != null ? response.getBody().string() : responseToLog;

            VwcLogger.debug(TAG, "Response:  " +
                    success + " code: " + code + " response: " + fullResponse);
        } catch (JSONException | IOException e) {
            VwcLogger.logThrowable(e);
            VwcLogger.debug(TAG, "Problem with creating log for the warning: " + e.toString());
        }

        return success;
    }

    @Override
    public void onPostExecute(Boolean success) {
        Activity activity = activityRef.get();

        // Each of these early returns leaves the progress dialog untouched and shows no result.
        if (activity == null) return;
        if (activity.isDestroyed()) return;
        if (activity.isFinishing()) return;
        if (!progressDialog.isShowing()) return;

        progressDialog.dismiss();

        if (success) {
            // The cast needs the activity to be a FragmentActivity. The view model is scoped to
            // that activity, so it is shared with its fragments.
            PartnerSelectionViewModel partnerSelectionViewModel = ViewModelProviders.of((FragmentActivity) activity).get(PartnerSelectionViewModel.class);
            // Only these three types set a flag. For any other type, the vehicle is stored below
            // unchanged.
            if ("Service".equals(warningType)) {
                currentCar.setServicePartnerForServiceContacted(true);
            } else if ("OilService".equals(warningType)) {
                currentCar.setServicePartnerForOilContacted(true);
            } else if ("tire_rims".equals(warningType)) {
                currentCar.setHideTireCard(true);
            }

            AvaCarDatabase instance = AvaCarDatabase.getInstance();
            instance.getNotificationDao().updateVehicle(currentCar);

            // In the redesign's bottom-bar host, the send time and a cleared selection index of -1
            // go into the shared view model instead of an activity result.
            if (Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity) {
                partnerSelectionViewModel.setSelectedTime(System.currentTimeMillis());
                partnerSelectionViewModel.setSelectedIndex(-1);
            } else {
                // Outside the redesign's bottom-bar host, the chosen partner and send time go back to the caller as
                // the activity result, delivered when closeScreen finishes the activity.
                Intent intent = new Intent();

                intent.putExtra("CHOSEN_SERVICE_PARTNER", servicePartnerId);
                intent.putExtra("SERVICELEAD_SUCCESS_SENT_TIME", System.currentTimeMillis());
                activity.setResult(Activity.RESULT_OK, intent);
            }

            // The partner name for the message comes from the view model in the redesign's bottom-bar host, and
            // otherwise from the launching intent's "SERVICE_REQUEST_FROM_SP" extra.
            String succesSendDialogMessage = Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity ? String.format(AvaCarApp.getInstance().getString(R.string.appointment_success_dialog_message), partnerSelectionViewModel.getPartnerName()) : String.format(AvaCarApp.getInstance().getString(R.string.appointment_success_dialog_message), activity.getIntent().getStringExtra("SERVICE_REQUEST_FROM_SP"));
            AlertDialogWrapper successfulContactSPDialog;
            // Which builder is used depends on AvaCarApp.supportsBackgroundSync(). Only the
            // InfoDialogBuilder branch sets a view id, while the legacy builder takes a layout.
            if (AvaCarApp.supportsBackgroundSync()) {
                successfulContactSPDialog = new InfoDialogBuilder(activity);
                successfulContactSPDialog.setViewId(R.drawable.date_servicedate);
            } else {
                successfulContactSPDialog = new LegacyInfoDialogBuilder(activity, R.layout.dialog_fragment_successful_contact_sp);
            }

            successfulContactSPDialog.setTitle(R.string.appointment_success_dialog_title);
            successfulContactSPDialog.setMessage(succesSendDialogMessage);
            // Confirming runs onSuccessConfirmed, which clears the matching ServiceType flag
            // before closing the screen.
            successfulContactSPDialog.setPositiveButton(R.string.OK, this::onSuccessConfirmed);

            successfulContactSPDialog.show();
        } else {
            // Both rejection kinds share one message. The stored partner is cleared right after
            // the dialog is shown, on the UI thread.
            if (dealerStatus == DealerStatus.INACTIVE_DEALER || dealerStatus == DealerStatus.INVALID_DEALER) {
                AlertHelper
                        .showDialog(
                                activity,
                                activity.getString(R.string.sli_request_service_partner_invalid_message),
                                activity.getString(R.string.alert_warning_title),
                                this::onInvalidDealerDismissed
                        );

                clearServicePartner();
            } else {
                // Connectivity is checked again here to choose the message. For example, a request
                // sent while online that fails with status 500 gets the server-problem dialog.
                if (!NetworkUtils.isConnected(AvaCarApp.getInstance())) {
                    AlertHelper
                            .showDialog(
                                    activity,
                                    activity.getString(R.string.sp_data_sent_internet_problem),
                                    activity.getString(R.string.sp_data_sent_problem_sorry_title),
                                    this::onInternetErrorDismissed
                            );
                } else {
                    AlertHelper
                            .showDialog(
                                    activity,
                                    activity.getString(R.string.sp_data_sent_problem),
                                    activity.getString(R.string.sp_data_sent_problem_sorry_title),
                                    this::onServerErrorDismissed
                            );
                }
            }
        }
    }

    /**
     * Only the first ServiceType whose key equals warningType is cleared. If no key matches, no
     * flag changes. The static openDrawerOnResult is set before the screen closes.
     */
    private void onSuccessConfirmed(DialogInterface dialog, int which) {
        for (ServiceType serviceType : ServiceType.values()) {
            if (serviceType.getKey().equals(warningType)) {
                serviceType.setFlag(false);
                break;
            }
        }

        MainActivity.openDrawerOnResult = true;
        closeScreen();
    }

    /**
     * In the redesign host, the back stack is popped to the graph's start destination and the
     * start destination is kept. Anywhere else, the activity finishes, which delivers any result
     * set in onPostExecute.
     */
    private void closeScreen() {
        Activity activity = activityRef.get();

        if (Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity) {
            androidx.navigation.NavController navController = androidx.navigation.Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment);
            navController.popBackStack(navController.getGraph().getStartDestination(), false);
        } else {
            activity.finish();
        }
    }
}
