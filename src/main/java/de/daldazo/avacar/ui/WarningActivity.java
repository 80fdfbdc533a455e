/*
 * Waits for a profile response from the app's service manager while a non-cancelable progress
 * panel is shown, then checks whether that profile passes ProfileNavigation's phone check.
 * showWarning registers the activity and starts the manager. onResponse hides the progress,
 * unregisters, and shows the result on the UI thread. A failing profile leads to the profile
 * screen with the warning attached, and a missing body shows an offline or token error message.
 */
package de.daldazo.avacar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.vwconnect.R;

import app.core.ApiResponse;
import app.core.AlertHelper;
import app.core.UserProfile;
import app.core.DialogBuilder;
import app.core.NetworkUtils;
import app.core.ProfileNavigation;

import okhttp3.ResponseBody;

public abstract class WarningActivity extends BaseHomeActivity {

  /**
   * Set by showWarning, passed again on resume, and attached to the profile screen intent.
   */
  protected Warning currentWarning;

  /**
   * Created by the first showProgressDialog and reused afterwards.
   */
  private Dialog progressPanelDialog;

  /**
   * True from showWarning until hideProgress; while it is true, onResume calls showWarning again.
   */
  private boolean warningRequestPending;

  private void showProgressDialog(Context context) {
    findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    if (progressPanelDialog == null) {
      progressPanelDialog = new Dialog(context, android.R.style.Theme_Panel);
    }
    progressPanelDialog.setCancelable(false);
    progressPanelDialog.show();
  }

  private void onSpFormDialogOk(DialogInterface dialog, int which) {
    openProfileActivity();
  }

  private void hideProgressDialog() {
    findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
    findViewById(R.id.progressBar).setVisibility(View.GONE);
    if (progressPanelDialog != null) {
      progressPanelDialog.dismiss();
    }
  }

  private void openProfileActivity() {
    Intent intent = new Intent(AvaCarApp.getInstance(), VWProfileActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("FIRST_START", false);
    intent.putExtra("FORCE_PROFILE", false);
    intent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
    // The warning travels as an extra; 789 is the request code the result returns under.
    intent.putExtra("warningSpReminder", currentWarning);
    startActivityForResult(intent, 789);
  }

  private void showSpSendResult(ApiResponse<UserProfile> response, Activity activity) {

    // A valid profile needs no action, so nothing is shown.
    UserProfile profile = response.getBody();
    if (profile != null) {
      if (!ProfileNavigation.hasValidPhoneProfile(profile)) {
        AlertDialog.Builder builder = new DialogBuilder(activity);
        builder.setMessage(R.string.not_all_fields_filled_for_sp_contact);
        builder.setTitle(R.string.not_all_fields_filled_for_sp_contact_title);
        builder.setPositiveButton(R.string.OK, (dialog, which) -> {
          onSpFormDialogOk(dialog, which);
        });
        // Not cancelable, so OK, which opens the profile screen, is the only way out.
        builder.setCancelable(false);
        builder.show();
      }

    } else {
      String err_msg;
      int err_title_str_id;
      if (NetworkUtils.isOffline(AvaCarApp.getInstance())) {
        err_msg = activity.getString(R.string.sp_data_sent_internet_problem);
        err_title_str_id = R.string.no_internet_connection;
      } else {
        err_msg = activity.getString(ProfileNavigation.getTokenErrorMessageRes(response));
        err_title_str_id = R.string.sp_data_sent_problem_sorry_title;
      }
      AlertHelper.showMessage(activity, err_msg, activity.getString(err_title_str_id));
    }
  }

  /*
   * Request Responses
   */

  @Override
  public void onFailure(ApiResponse<ResponseBody> response) {

  }

  public void hideProgress() {
    // Clears the flag at once; view changes go through runOnUiThread, so this can be called from
    // any thread.
    warningRequestPending = false;
    runOnUiThread(this::hideProgressDialog);
  }

  @Override
  public void onRequestStarted(ApiResponse<ResponseBody> response) {

  }

  @Override
  public void onFinish(ApiResponse<ResponseBody> response) {

  }

  @Override
  public void onResponse(ApiResponse<UserProfile> response) {

    hideProgress();

    runOnUiThread(() -> showSpSendResult(response, WarningActivity.this));

    AvaCarApp.getInstance().getServiceManager().removeListener(this);
  }

  public void showWarning(Warning warning) {
    showProgress();
    currentWarning = warning;
    warningRequestPending = true;
    AvaCarApp.getInstance().getServiceManager().addListener(this);
    AvaCarApp.getInstance().getServiceManager().start();
  }

  public void showProgress() {
    runOnUiThread(() -> showProgressDialog(WarningActivity.this));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // showWarning registers again; onResume repeats it while a request is pending.
    AvaCarApp.getInstance().getServiceManager().removeListener(this);
    // The flag is kept, so onResume restarts the request.
    if (progressPanelDialog != null) {
      progressPanelDialog.dismiss();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (warningRequestPending) {
      showWarning(currentWarning);
    }
  }
}
