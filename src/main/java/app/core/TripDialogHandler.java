/*
 * Reacts to trip lifecycle events by showing dialogs on the main activity: a start notice that
 * closes itself after five seconds, a resume notice, a yes/no question whether a paused trip has
 * ended, and, on API level 31 and above, a warning after a finished trip when only coarse location
 * is granted. The start, update, pause and finish handlers first dismiss any question or notice
 * still showing, and every dialog is built on the UI thread. Two stored preferences link the
 * steps. last_paused_trip_timestamp holds the end time of the trip the user last answered about,
 * so the same trip is not asked about twice. trip_end_question_dialog_shown marks that the
 * question appeared, so a later update can announce the resumed trip. checkPausedTrip lets the
 * activity raise the question itself when no car connection is present.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;

import java.util.Arrays;

// Shows the trip start/resume notices and asks the user whether a paused trip has ended.
public final class TripDialogHandler implements TripListener {
    private final MainActivity activity;
    private final String tag;
    /**
     * Holds the latest OK-only dialog built by buildAndShowDialog, either the start notice or the
     * resume notice; the delayed auto-dismiss reads this field when it fires.
     */
    private DialogBuilder pausedTripDialog;
    /**
     * Holds the yes/no trip-end question built by askAboutPausedTrip.
     */
    private DialogBuilder tripEndDialog;

    public TripDialogHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.tag = TripDialogHandler.class.getSimpleName();
    }

    /**
     * Only dialogs that are currently showing are dismissed; the fields keep their references, so
     * later isShowing checks stay valid.
     */
    private final void dismissDialogs() {
        VwcLogger.debug(this.tag, "close previous alert dialogs");
        DialogBuilder endDialog = this.tripEndDialog;
        if (endDialog != null) {
            if (endDialog.isShowing()) {
                this.tripEndDialog.dismiss();
            }
        }
        DialogBuilder pausedDialog = this.pausedTripDialog;
        if (pausedDialog != null) {
            if (pausedDialog.isShowing()) {
                this.pausedTripDialog.dismiss();
            }
        }
    }

    /**
     * Dialogs must be created on the UI thread; runOnUiThread runs the block at once if already
     * there, otherwise queues it.
     */
    private final void postDialog(final String message, final String title, final boolean cancelable, final long autoDismissMillis) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TripDialogHandler.buildAndShowDialog(TripDialogHandler.this, title, message, cancelable, autoDismissMillis);
            }
        });
    }

    // Shows a simple OK dialog; a positive autoDismissMillis dismisses it automatically after that many milliseconds.
    private static final void buildAndShowDialog(final TripDialogHandler tripDialogHandler, final String title, String message, boolean cancelable, long autoDismissMillis) {
        tripDialogHandler.pausedTripDialog = new DialogBuilder(tripDialogHandler.getActivity());
        tripDialogHandler.pausedTripDialog.setTitle(title);
        tripDialogHandler.pausedTripDialog.setMessage(message);
        tripDialogHandler.pausedTripDialog.setPositiveButton(tripDialogHandler.getActivity().getString(R.string.OK), null);
        tripDialogHandler.pausedTripDialog.setCancelable(cancelable);
        tripDialogHandler.pausedTripDialog.show();
        // Zero or a negative value leaves the dialog open until the user closes it; onTripStarted
        // passes 5000, so the start notice closes after five seconds.
        if (autoDismissMillis > 0) {
            // A Handler built without a looper binds to the current thread's looper, which is the
            // UI thread here because this method runs inside runOnUiThread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    VwcLogger.debug(tripDialogHandler.tag, "Dialog " + title + " automatically dismissed.");
                    DialogBuilder shownDialog = tripDialogHandler.pausedTripDialog;
                    // The dismiss is skipped when the activity is already finishing, and also when
                    // the user already closed the dialog.
                    if (shownDialog.isShowing() && !tripDialogHandler.getActivity().isFinishing()) {
                        DialogBuilder shownDialog2 = tripDialogHandler.pausedTripDialog;
                        if (shownDialog2 != null) {
                            shownDialog2.dismiss();
                        }
                    }
                }
            }, autoDismissMillis);
        }
    }

    private final void showDialog(String message, String title, boolean cancelable) {
        // Zero disables the delayed auto-dismiss, so these dialogs stay until the user presses OK.
        postDialog(message, title, cancelable, 0L);
    }

    private final void showNotification(String message, String title) {
        // Not cancelable, so this notice closes only through its OK button.
        showDialog(message, title, false);
    }

    private static final void showApproximateLocationDialog$openNewTripDetail(Trip trip, TripDialogHandler tripDialogHandler, DialogInterface dialogInterface, int i) {
        NavActions.ActionGlobalNewTripDetail newTripDetail = NavActions.newTripDetail();
        newTripDetail.setTrip(trip);
        newTripDetail.setIsComingFromApproximateLocationWarningDialog(true);
        NavigationHelper.navigateWithDefaults$default(tripDialogHandler.getActivity(), newTripDetail, null, 2, null);
        dialogInterface.dismiss();
    }

    private static final void showApproximateLocationDialog$openAppSettings(TripDialogHandler tripDialogHandler, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI points the system settings screen at this app's own details page, where
        // location permission can be changed.
        intent.setData(Uri.parse("package:de.daldazo.vwconnect"));
        intent.addFlags(268435456);
        androidx.core.content.ContextCompat.startActivity(tripDialogHandler.getActivity(), intent, null);
        dialogInterface.dismiss();
    }

    @Override
    public void onParkingSaved(Trip trip, Parking parking) {
    }

    public final MainActivity getActivity() {
        return this.activity;
    }

    // Asks whether the trip has ended, unless already asked for it (force asks anyway).
    public final synchronized void askAboutPausedTrip(final Trip trip, boolean force) {
        VwcLogger.debug(this.tag, "askAboutPausedTrip");
        // With force false, the question is skipped when the stored timestamp already reaches the
        // trip's end time. Example: stored 1000 and end 1000 returns at once; end 1500 goes on to
        // ask.
        if (!force && PreferenceStore.INSTANCE.getLong("last_paused_trip_timestamp") >= trip.getEndTime()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Set before the dialog is shown, so a later onTripUpdated knows the question was
                // asked and shows the resume notice.
                PreferenceStore.INSTANCE.setBoolean("trip_end_question_dialog_shown", true);
                TripDialogHandler.this.tripEndDialog = new DialogBuilder(TripDialogHandler.this.getActivity());
                TripDialogHandler.this.tripEndDialog.setProgressVisible(false);
                TripDialogHandler.this.tripEndDialog.setTitle(R.string.automatic_trip_end_notification_title);
                TripDialogHandler.this.tripEndDialog.setMessage(DateUtils.formatDateTimeSeconds(trip.getEndTime()));
                DialogBuilder dialogForYes = TripDialogHandler.this.tripEndDialog;
                String yesText = TripDialogHandler.this.getActivity().getResources().getString(R.string.yes);
                final Trip tripForYes = trip;
                final TripDialogHandler tripDialogHandler = TripDialogHandler.this;
                dialogForYes.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Each of yes, no and cancel stores the trip's end time, so any answer
                        // stops a repeat question for this trip unless force is true.
                        PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", tripForYes.getEndTime());
                        VwcLogger.debug(tripDialogHandler.tag, "User decided to finish the trip");
                        VwcLogger.debug(tripDialogHandler.tag, "Trip Start time: " + DateUtils.formatTimeOfDay(tripForYes.getStartTime()));
                        VwcLogger.debug(tripDialogHandler.tag, "Trip End time: " + DateUtils.formatTimeOfDay(tripForYes.getEndTime()));
                        // Only the yes path ends the trip; no and cancel leave it paused.
                        TripTracker.INSTANCE.finishTrip(tripForYes);
                    }
                });
                DialogBuilder dialogForNo = TripDialogHandler.this.tripEndDialog;
                String noText = TripDialogHandler.this.getActivity().getResources().getString(R.string.no);
                final Trip tripForNo = trip;
                final TripDialogHandler tripDialogHandler2 = TripDialogHandler.this;
                dialogForNo.setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", tripForNo.getEndTime());
                        VwcLogger.debug(tripDialogHandler2.tag, "User decided to pause the trip");
                    }
                });
                DialogBuilder dialogForCancel = TripDialogHandler.this.tripEndDialog;
                final Trip tripForCancel = trip;
                final TripDialogHandler tripDialogHandler3 = TripDialogHandler.this;
                dialogForCancel.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        PreferenceStore.INSTANCE.setLong("last_paused_trip_timestamp", tripForCancel.getEndTime());
                        VwcLogger.debug(tripDialogHandler3.tag, "User cancelled the dialog");
                    }
                });
                TripDialogHandler.this.tripEndDialog.show();
            }
        });
    }

    @Override
    public void onTripStarted(Trip trip) {
        dismissDialogs();
        String titleTemplate = this.activity.getString(R.string.automatic_trip_start_notification_title);
        // The one-element array passes the formatted start time as the single argument for the
        // title template.
        String title = String.format(titleTemplate, Arrays.copyOf(new Object[]{DateUtils.formatDateTimeCompactSeconds(trip.getStartTime())}, 1));
        String messageTemplate = this.activity.getString(R.string.automatic_trip_start_notification_msg);
        String message = String.format(messageTemplate, Arrays.copyOf(new Object[]{DateUtils.formatDateTimeCompactLocalized(trip.getStartTime())}, 1));
        // Cancelable, and closed automatically after 5000 ms unless the user closes it first.
        postDialog(message, title, true, 5000L);
        // Cleared so that a resume notice appears only after a new trip-end question.
        PreferenceStore.INSTANCE.setBoolean("trip_end_question_dialog_shown", false);
    }

    @Override
    public void onTripUpdated(Trip trip) {
        dismissDialogs();
        // The resume notice appears only if the trip-end question was shown since the last start
        // or resume, and the flag is cleared so it appears once.
        if (PreferenceStore.INSTANCE.isFlagSet("trip_end_question_dialog_shown")) {
            String titleTemplate = this.activity.getString(R.string.automatic_trip_resume_notification_title);
            String title = String.format(titleTemplate, Arrays.copyOf(new Object[]{DateUtils.formatDateTimeCompactSeconds(trip.getStartTime())}, 1));
            String message = this.activity.getString(R.string.automatic_trip_resume_notification_msg);
            showNotification(message, title);
            PreferenceStore.INSTANCE.setBoolean("trip_end_question_dialog_shown", false);
        }
    }

    @Override
    public void onTripFinished(Trip trip) {
        Vehicle ensureCurrentVehicle = ActiveVehicleManager.ensureCurrentVehicle();
        // Trips recorded for another vehicle are ignored; this check runs before dismissDialogs,
        // so those events leave open dialogs in place.
        if (trip.getVehicleId() != ensureCurrentVehicle.getId()) {
            VwcLogger.debug(this.tag, "finished trip comes from different profile, do not react on event");
            return;
        }
        dismissDialogs();
        // Greater than 30 means API level 31 or higher, where users can grant approximate location
        // instead of precise location.
        if (Build.VERSION.SDK_INT > 30) {
            showApproximateLocationDialog(trip);
        }
    }

    @Override
    public void onTripSaved(Trip trip) {

    }

    // Warns when only coarse (approximate) location is granted.
    private final void showApproximateLocationDialog(final Trip trip) {
        // The warning appears only when fine location is denied and coarse location is granted.
        // Fine location being granted suppresses it.
        if (!PermissionHelper.isGranted(PermissionHelper.Permission.LOCATION_FINE) && PermissionHelper.isGranted(PermissionHelper.Permission.LOCATION_COARSE)) {
            DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
            String string = getActivity().getString(R.string.approximate_location_impaired_trip_headline);
            dialogBuilder.setTitle(string);
            dialogBuilder.setMessage(getActivity().getString(R.string.approximate_location_impaired_trip_text));
            // The negative button opens the trip detail screen for this trip, flagged as coming
            // from this warning.
            dialogBuilder.setNegativeButton(R.string.last_trip, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    TripDialogHandler.showApproximateLocationDialog$openNewTripDetail(trip, TripDialogHandler.this, dialogInterface, i);
                }
            });
            // The positive button opens the app's system settings page so the user can grant
            // precise location.
            dialogBuilder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    TripDialogHandler.showApproximateLocationDialog$openAppSettings(TripDialogHandler.this, dialogInterface, i);
                }
            });
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        }
    }

    public final void checkPausedTrip() {
        Vehicle ensureCurrentVehicle = ActiveVehicleManager.ensureCurrentVehicle();
        // Timed-out trips are finished before the last trip is looked up.
        TripTracker.INSTANCE.finishAllTimedOutTrips();
        Trip findLastTrip = AvaCarDatabase.getInstance().getAssetDao().findLastTrip(ensureCurrentVehicle);
        // Asks only when the car connection is not in BLUETOOTH_OK_DONGLE_OK, the current device
        // is not connected and a last trip exists; a null trip or an active connection does
        // nothing.
        if (CarConnectionManager.instance.getConnectionState() != ConnectionState.BLUETOOTH_OK_DONGLE_OK && !TripConnectionReceiver.instance.isCurrentDeviceConnected() && findLastTrip != null) {
            VwcLogger.debug(this.tag, "Check if should ask about paused trip");
            // The trip's end state is restored before the timestamp is compared and the question
            // is asked.
            TripTracker.INSTANCE.restoreTripEndState(findLastTrip);
            // This repeats the guard in askAboutPausedTrip, so open dialogs are dismissed only
            // when a question will actually follow.
            if (PreferenceStore.INSTANCE.getLong("last_paused_trip_timestamp") < findLastTrip.getEndTime()) {
                dismissDialogs();
                askAboutPausedTrip(findLastTrip, false);
            } else {
                VwcLogger.debug(this.tag, "Already asked for the trip: " + findLastTrip.getId());
            }
        }
    }

    @Override
    public void onTripPaused(Trip trip) {
        VwcLogger.debug(this.tag, "onTripPaused");
        dismissDialogs();
        // A setting of zero minutes turns off the trip-end question; open dialogs are still
        // dismissed.
        if (PreferenceStore.INSTANCE.getAutomaticTripFinishMinutes() != 0) {
            askAboutPausedTrip(trip, false);
        }
    }
}
