/*
 * Base activity that checks, before dealer contact, whether the user profile holds a dialable
 * phone number. sendServiceReminder shows a blocking progress overlay, keeps the reminder,
 * registers this activity with the service manager and asks it to refresh. The manager's
 * onGetProfileResult then hides the overlay and shows an error when no profile came back; when the
 * phone is not dialable, it asks the user to complete the profile page. The listener is removed
 * after that result and whenever the activity pauses, and the remaining listener callbacks do
 * nothing.
 */
package de.daldazo.avacar.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.vwconnect.R;

import app.core.DialogBuilder;
import app.core.DialogHelper;
import app.core.EventListener;
import app.core.ProfileResult;
import app.core.NetworkUtils;
import app.core.PhoneNumberHelper;
import app.core.UserProfile;
import app.core.VehicleStatus;

/**
 * Implements the ability to send data to the service partner
 *
 */

public abstract class ServiceProfileActivity extends AvaCarBaseActivity implements EventListener {

    private static final String TAG8 = "e2aduAmLIU";

    /**
     * Service reminder set by {@link #sendServiceReminder(VehicleStatus)} and passed on to the profile page
     */
    protected VehicleStatus serviceReminder;

    /**
     * Blocking dialog shown together with the progress bar
     */
    private Dialog progressDialog;

    @Override protected void onPause() {
        super.onPause();
        // Leaves the service manager's listeners on pause, so a refresh is followed again only
        // after sendServiceReminder registers this activity anew.
        AvaCarApp.getInstance().getServiceManager().removeListener(this);

        // hide progress bar when app get in background
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the profile page to add the contact information needed for dealer communication
     */
    private void closeAlertDialogs() {

        // Opens the profile page with extras that ask for the service-partner fields and carry the
        // remembered reminder. Its result returns to onActivityResult with request code 789.
        Intent intent = new Intent(AvaCarApp.getInstance(), VWProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FIRST_START", false);
        intent.putExtra("FORCE_PROFILE", false);
        intent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
        intent.putExtra("WARNING_FOR_SERVICE_REMINDER", serviceReminder);
        startActivityForResult(intent, 789);

    }

    @Override public void onChangeProfileResult(ProfileResult response) {
    }

    @Override public void onCarportResult(ProfileResult response) {
    }

    @Override public void onDeleteProfileResult(ProfileResult response) {
    }

    @Override public void onGetProfileResult(ProfileResult response) {
        // hide progress bar when find alert dialog
        onSearchClosed();

        final ServiceProfileActivity activity = ServiceProfileActivity.this;
        // Both onSearchClosed and this block post their work to the UI thread, so the callback may
        // arrive on any thread. A null getError value leads to the error dialog.
        runOnUiThread(() -> {
            UserProfile p = response.getError();
            if (p == null) {
                String errorString;
                int titleStringId;
                // With no network, the error names the connection; otherwise PhoneNumberHelper
                // picks the text from the response.
                if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
                    errorString = getString(R.string.sp_data_sent_internet_problem);
                    titleStringId = R.string.no_internet_connection;
                }
                else {
                    errorString = getString(PhoneNumberHelper.getErrorTextRes(response));
                    titleStringId = R.string.sp_data_sent_problem_sorry_title;
                }
                DialogHelper.showTextDialog(activity, errorString, getString(titleStringId));
            }
            else {
                // A profile came back but its phone cannot be dialed. A dialog that back cannot
                // dismiss leads only to the profile page.
                if (!PhoneNumberHelper.isDialablePhone(p)) {
                    AlertDialog.Builder builder = new DialogBuilder(activity);
                    builder.setMessage(R.string.not_all_fields_filled_for_sp_contact);
                    builder.setTitle(R.string.not_all_fields_filled_for_sp_contact_title);

                    builder.setPositiveButton(R.string.OK, (dialog, id) -> closeAlertDialogs());
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });

        // Removal happens right away, before the posted dialog work runs, so a later refresh
        // reaches this activity only after sendServiceReminder registers it again.
        AvaCarApp.getInstance().getServiceManager().removeListener(this);
    }

    @Override public void onRefresh(ProfileResult response) {
    }

    @Override public void onUpdate(ProfileResult response) {
    }

    @Override public void onUpdateWithFlag(ProfileResult response, boolean showToast) {
    }

    /**
     * Shows the progress bar and a blocking dialog
     */
    public void showPartnerList() {

        final ServiceProfileActivity activity = ServiceProfileActivity.this;
        runOnUiThread(() -> {
            findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            // The dialog is created once and reused on later shows.
            if (progressDialog == null) {
                progressDialog = new Dialog(activity, android.R.style.Theme_Panel);
            }
            // Not cancelable, so back cannot close it; only onSearchClosed or onPause does.
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    /**
     * Hides the progress bar and the blocking dialog
     */
    public void onSearchClosed() {
        runOnUiThread(() -> {
            findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Shows progress, remembers the service reminder and lets the service manager refresh
     *
     * @param vehicleStatus the service reminder to pass on
     */
    public void sendServiceReminder(VehicleStatus vehicleStatus) {

        // The reminder is stored before the refresh starts, so it is in place when the profile
        // result opens the profile page.
        showPartnerList();

        serviceReminder = vehicleStatus;

        AvaCarApp.getInstance().getServiceManager().addListener(this);

        AvaCarApp.getInstance().getServiceManager().refresh();
    }

}
