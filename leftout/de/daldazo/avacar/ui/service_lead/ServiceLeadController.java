/*
 * Starts contact with a service partner for the current vehicle, either from a button (View click)
 * or from a list dialog whose choice picks a VehicleStatus. Both constructors capture the current
 * car profile. When offline, they also show a blocking spinner, register as EventListener and ask
 * the service manager to connect; onGetProfileResult then keeps the returned profile, unregisters
 * and removes the spinner. A click runs contactServicePartner, which checks name, login and
 * network in that order and cancels any pending task of the host activity. It then opens the
 * partner picker when the car has no label, or the appointment screen otherwise.
 */
package de.daldazo.avacar.ui.service_lead;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.ui.AvaCarBaseActivity;
import de.daldazo.avacar.ui.firststart.ConnectActivity;
import de.daldazo.avacar.ui.service_appointment.DateInquiryActivity;
import de.daldazo.vwconnect.R;

import app.core.ActivityResultLauncher;
import app.core.DialogBuilder;
import app.core.CarProfileManager;
import app.core.ConnectionState;
import app.core.DialogHelper;
import app.core.EmailDialogs;
import app.core.EventListener;
import app.core.NetworkUtils;
import app.core.ProfileResult;
import app.core.ServiceLeadSupport;
import app.core.Tire;
import app.core.UserProfile;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.VehicleStatus;

public class ServiceLeadController implements DialogInterface.OnClickListener, View.OnClickListener, EventListener {
    private static String TAG = "X3JJqpfQcb";

    /**
     * Passed to the inquiry screen or the email builder; replaced by the list-dialog choice when
     * that choice matches a status.
     */
    private VehicleStatus serviceReminder;
    /**
     * Captured once at construction; contactServicePartner checks the name on a fresh
     * getCurrentProfile() but the label on this copy.
     */
    private Vehicle carData;
    private Activity activity;
    private ArrayAdapter<String> adapter;
    private Tire.TireType partnerList;

    /**
     * Stays -1 with the first constructor and is handed unchanged to ActivityResultLauncher.
     */
    private int selectedIndex = -1;
    private UserProfile profile;
    /**
     * Non-null only between showProgress and dismissProgress; both touch it on the UI thread.
     */
    private ProgressDialog progressDialog;
    private TaggingEvent tagging;

    /**
     * If offline, blocks the UI with a spinner and connects. onGetProfileResult later unregisters this
     * listener and removes the spinner.
     */
    public ServiceLeadController(Activity a, VehicleStatus reminder, TaggingEvent tagging) {
        carData = CarProfileManager.getInstance().getCurrentProfile();
        activity = a;
        serviceReminder = reminder;
        this.tagging = tagging;
        if (!ConnectionState.isOnline()) {
            showProgress();
            AvaCarApp.getInstance().getServiceManager().addListener(this);
            AvaCarApp.getInstance().getServiceManager().connect();
        }
    }

    /**
     * List-dialog variant: keeps the adapter and TireType used by onClick(DialogInterface, int),
     * while tagging and serviceReminder stay null until a matching list item sets the reminder.
     * Offline handling is the same as in the other constructor.
     */
    public ServiceLeadController(AvaCarBaseActivity a, ArrayAdapter<String> ad,
                                 Tire.TireType type, int selectedIndex) {
        carData = CarProfileManager.getInstance().getCurrentProfile();
        activity = a;
        adapter = ad;
        partnerList = type;
        this.selectedIndex = selectedIndex;
        if (!ConnectionState.isOnline()) {
            showProgress();
            AvaCarApp.getInstance().getServiceManager().addListener(this);
            AvaCarApp.getInstance().getServiceManager().connect();
        }
    }

    /**
     * Contact a service partner. If a VIN is not known yet, ask the user to connect her car first.
     **/
    private void contactServicePartner() {

        // Each failed precondition shows its dialog and returns, so the first missing one wins: a
        // profile without a name leads to ConnectActivity (clear-top, FROM_SETTINGS extra), then a
        // missing login, then no network.
        if (!CarProfileManager.getInstance().getCurrentProfile().hasName()) {
            DialogBuilder builder = new DialogBuilder(activity, true);
            builder.setTitle(R.string.sp_contact_vin_required_dialog_title);

            builder.setMessage(R.string.sp_contact_vin_required);
            builder.setPositiveButton(R.string.sp_contact_vin_required_dialog_button, (d, w) -> {
                d.dismiss();
                Intent i = new Intent(activity, ConnectActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("FROM_SETTINGS", true);
                activity.startActivity(i);
            });
            builder.setNegativeButton(R.string.cancel);
            builder.show();
            return;
        } else if (!AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
            DialogHelper.showTextDialog(activity, activity.getString(R.string.sp_contact_login_required), activity.getString(R.string.login_required_title));
            return;
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            DialogHelper.showTextDialog(activity, activity.getString(R.string.sp_conntact_failure_due_to_no_internet), activity.getString(R.string.internet_needed));
            return;
        }

        // Only an AvaCarBaseActivity host has a pendingTask; it is cancelled before navigating on.
        if (activity instanceof AvaCarBaseActivity) {
            if (((AvaCarBaseActivity) activity).pendingTask != null) {
                ((AvaCarBaseActivity) activity).pendingTask.cancel();
            }
        }

        // An empty label sends the user to pick a partner first; otherwise the appointment flow
        // starts directly.
        if (this.carData.getLabel().isEmpty()) {
            openServicePartner(activity);
        } else
            startAppointmentScreen();
    }

    private void dismissProgress() {
        activity.runOnUiThread(() -> {
            // The null check lets this run when no spinner was shown or it was already dismissed;
            // clearing the field keeps a second call from dismissing twice.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    //Start appointment screen either by intent or via email
    private void startAppointmentScreen() {
        Intent i;
        // Online goes to the in-app inquiry, offline falls back to email, and with neither it only
        // shows the no-email dialog. profile is null unless onGetProfileResult received a VWProfileSuccess
        // response.
        if (ConnectionState.isOnline()) {
            i = new Intent(activity, DateInquiryActivity.class);
            i.putExtra("WARNING_FOR_SERVICE_REMINDER", serviceReminder);
        } else if (EmailDialogs.Companion.canSendEmail()) {
            // profile may still be null here if no successful profile result has arrived.
            i = ServiceLeadSupport.Companion.buildAppointmentIntent(activity, serviceReminder, profile);
        } else {
            EmailDialogs.Companion.createNoEmailDialog(activity).show();
            return;
        }
        activity.startActivity(i);
    }

    private void openServicePartner(Activity activity) {
        ActivityResultLauncher.launch(activity, serviceReminder, selectedIndex);
    }

    private void showProgress() {
        activity.runOnUiThread(() -> {
            // Indeterminate and not cancelable, so the user cannot back out while connecting; the
            // transparent background, zero dim and blank layout leave only the custom progress
            // view visible.
            progressDialog = ProgressDialog.show(activity, null, null, true, false);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            progressDialog.getWindow().setDimAmount(0);
            progressDialog.setContentView(R.layout.blank_progress_layout);
        });
    }

    /**
     * Of the EventListener callbacks only onGetProfileResult acts; the others are no-ops here.
     */
    @Override
    public void onChangeProfileResult(ProfileResult h) {

    }

    @Override
    public void onGetProfileResult(ProfileResult h) {
        // On success the result's getError() value is kept as the user profile; on any other
        // result profile is left as it was. In both cases the listener is removed and the spinner
        // hidden, so only the first result is handled.
        if (h.getRequest() == ProfileResult.VWProfileSuccess) {
            profile = h.getError();
        }
        AvaCarApp.getInstance().getServiceManager().removeListener(this);
        dismissProgress();
    }

    @Override
    public void onCarportResult(ProfileResult h) {

    }

    @Override
    public void onDeleteProfileResult(ProfileResult h) {

    }

    @Override
    public void onConsentResult(ProfileResult h) {

    }

    public void setServiceReminder(VehicleStatus serviceReminder) {
        this.serviceReminder = serviceReminder;
    }

    @Override
    public void onUpdate(ProfileResult h) {

    }

    @Override
    public void onUpdateWithFlag(ProfileResult h, boolean b) {

    }

    @Override
    public void onReset(ProfileResult h) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Needs the list-dialog constructor, since adapter is null otherwise; which is the tapped
        // row. If its text names no status in partnerList, the previous serviceReminder is kept
        // and contact still proceeds.
        String tireString = adapter.getItem(which);
        VehicleStatus item = ServiceLeadSupport.Companion.findStatusByName(partnerList, tireString);
        if (item != null) {
            setServiceReminder(item);
        }
        contactServicePartner();
    }

    @Override
    public void onClick(View v) {
        // tagging is only set by the first constructor, so list-dialog instances track nothing
        // here.
        if (tagging != null)
            EnsightenTaggingUtil.track(tagging);
        contactServicePartner();
    }

    @Override
    public void onRefresh(ProfileResult h) {

    }
}
