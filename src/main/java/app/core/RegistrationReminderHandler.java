/*
 * Decides whether to show a dialog urging the user to register and, if so, builds its text and
 * shows it on the UI thread. showIfNeeded runs the checks and composes a bulleted list of
 * features. The dialog offers two choices. Log in now records the popup, cancels the registration
 * notification and opens the onboarding token screen; later does only the recording and
 * cancelling. The shown dialog is kept in a field, and while that field is set, showIfNeeded
 * returns false.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.data_processing.AppNotificationManager.NotificationType;
import de.daldazo.vwconnect.R;

import kotlin.jvm.internal.Intrinsics;

public final class RegistrationReminderHandler extends BaseDialogPresenter<PopupArgs> {
  private final AppCompatActivity activity;
  private @Nullable AlertDialog dialog;

  public RegistrationReminderHandler(AppCompatActivity activity) {
    super();
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.activity = activity;
  }

  /**
   * Shared by both buttons: records that the popup was shown and cancels any notification of type
   * REGISTRATION.
   */
  private final void openRegistration() {
    FreemiumManager.getInstance().recordPopupShown();
    AppNotificationManager.INSTANCE.cancelNotificationOfType(NotificationType.REGISTRATION);
  }

  private static final void onLoginNowClicked(RegistrationReminderHandler handler, DialogInterface dialog, int which) {
    Intrinsics.checkNotNullParameter(handler, "this$0");
    handler.openRegistration();
    // Runs after openRegistration, so the bookkeeping is done before the screen opens.
    ProfileNavigation.openOnboardingTokenScreen(handler.getActivity());
  }

  private static final void showReminderDialog(RegistrationReminderHandler handler, String listString) {
    Intrinsics.checkNotNullParameter(handler, "this$0");
    Intrinsics.checkNotNullParameter(listString, "$listString");
    // The message is the description, a blank line, then the feature list. The dialog is built as
    // not cancelable.
    handler.setDialog(new DialogBuilder(handler.getActivity())
                          .setTitle(R.string.registration_reminder_popup_title)
                          .setMessage(handler.getString(R.string.registration_reminder_popup_description) + "\n\n" + listString)
                          .setPositiveButton(R.string
                              .registration_reminder_login_now,
                              (dialog, which) -> {
                                onLoginNowClicked(handler, dialog, which);
                              })
                          .setNegativeButton(R.string.action_later,
                              (dialog, which) -> {
                                onLaterClicked(handler, dialog, which);
                              })
                          .setCancelable(false)
                          .show());
  }

  private static final void onLaterClicked(RegistrationReminderHandler handler, DialogInterface dialog, int which) {
    Intrinsics.checkNotNullParameter(handler, "this$0");
    handler.openRegistration();
  }

  private final String getString(int stringRes) {
    String string = activity.getString(stringRes);
    Intrinsics.checkNotNullExpressionValue(string, "activity.getString(stringRes)");
    return string;
  }

  public final void setDialog(@Nullable AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean showIfNeeded(PopupArgs args) {
    Intrinsics.checkNotNullParameter(args, "args");
    // Returns true only when every check passes: the args ask for the popup, no dialog is held, a
    // service partner is chosen, and the DEACTIVATE_REGISTRATION_POPUP preference is off.
    if (!args.getShowRegistrationPopup())
      return false;
    boolean deactivated = PreferenceStore.INSTANCE.getBoolean("DEACTIVATE_REGISTRATION_POPUP");
    if (dialog != null)
      return false;
    if (!AvaCarApp.isServicePartnerChosen())
      return false;
    if (deactivated)
      return false;
    // The order of these string resources is the order of the lines in the list.
    int[] listOfFeatureIds = new int[] {
        R.string.settings_backup_title, R.string.carport_vehicle_details, R.string.registration_reminder_popup_list_fuel, R.string.last_parking, R.string.registration_reminder_popup_list_statistics, R.string.registration_reminder_popup_list_more};
    StringBuilder listOfFeatures = new StringBuilder();
    listOfFeatures.append(getString(R.string.registration_reminder_popup_list_title));
    for (int featureRes : listOfFeatureIds) {
      // Each item is preceded by fromHtml's rendering of a line break and a bullet entity, so once
      // flattened by toString each feature starts its own bulleted line.
      listOfFeatures.append(HtmlCompat.fromHtml("<br/>&#8226;  ", 0));
      listOfFeatures.append(getString(featureRes));
    }
    String string = listOfFeatures.toString();
    Intrinsics.checkNotNullExpressionValue(string, "list.toString()");
    // The dialog is posted to the UI thread. Called off that thread, this returns true before the
    // dialog appears.
    activity.runOnUiThread(() -> {
      showReminderDialog(this, string);
    });
    return true;
  }

  public final AppCompatActivity getActivity() {
    return activity;
  }
}
