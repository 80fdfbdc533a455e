/*
 * Builds an Intent for exporting trips off the main thread and then acts on it. onPreExecute shows
 * a progress dialog when a context exists, doInBackground asks the factory for the Intent, and
 * onPostExecute closes the dialog and either starts the Intent and reports the export to
 * ChallengeRepository or shows an error. The tripsAvailable flag, set in the background step and
 * read afterwards, tells an empty trip list apart from a failed export.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.vwconnect.R;

import java.util.List;

public final class TripExportTask extends BackgroundTask<TripIntentFactory, Void, Intent> {

    /**
     * Passed both to the constructor and to execute; the background step uses only the execute
     * argument, while challenge reporting uses this field.
     */
    private final TripIntentFactory export;
    private final List<Trip> trips;
    private final Context context;
    private ProgressDialog progressDialog;
    /**
     * Starts true and is cleared only when the trip list is null or empty, which selects the
     * no-trips message.
     */
    private boolean tripsAvailable;

    public TripExportTask(TripIntentFactory export, List<? extends Trip> trips, Context context) {
        super("TripExportTask", false, false);
        this.export = export;
        // Unchecked cast; the list is only read, so widening the element type is harmless here.
        this.trips = (List<Trip>) trips;
        this.context = context;
        this.tripsAvailable = true;
    }

    @Override
    public void onPreExecute() {
        Context context = this.context;
        if (context != null) {
            this.progressDialog = new ProgressDialog(context);
            ProgressDialog loadAnimationForeground = this.progressDialog;
            ProgressDialog progressDialog = loadAnimationForeground;
            // Without a context no dialog exists, so onPostExecute must null-check it before
            // dismissing.
            progressDialog.setIndeterminateDrawable(context.getDrawable(R.drawable.load_animation));
            TripIntentFactory tripIntentFactory = this.export;
            // Only a TripPdfExporter factory gets the PDF title; every other factory shows just the
            // message.
            if (tripIntentFactory instanceof TripPdfExporter) {
                progressDialog.setTitle(context.getString(R.string.export_pdf_progress_title));
            }
            progressDialog.setMessage(context.getString(R.string.export_progress_message));
            Window window = progressDialog.getWindow();
            // Replaces the default dialog window background with the app's progress background.
            window.setBackgroundDrawable(context.getDrawable(R.drawable.progress_background));
            progressDialog.show();
        }
    }

    @Override
    public void onPostExecute(Intent intent) {
        ProgressDialog dialog = this.progressDialog;
        boolean showing = false;
        // Dismisses only a dialog that exists and is still showing, covering both a missing
        // context and a dialog already closed.
        if ((dialog != null && dialog.isShowing() == true)) {
            showing = true;
        }
        if (showing) {
            ProgressDialog progressDialog = this.progressDialog;
            progressDialog.dismiss();
        }
        // Checked before the Intent because an empty list also returns null, and it needs its own
        // message rather than the generic error.
        if (!this.tripsAvailable) {
            Context context = this.context;
            if (context != null) {
                // Platforms that support background sync get an error dialog with a title; others
                // get only a toast with the same text.
                if (AvaCarApp.supportsBackgroundSync()) {
                    AlertHelper.showErrorMessage(context, R.string.export_remove_no_trips, R.string.settings_trips_export_failed);
                } else {
                    AlertHelper.showToastMessage(context.getString(R.string.export_remove_no_trips));
                }
            }
        } else if (intent != null) {
            Context context = this.context;
            if (context != null) {
                context.startActivity(intent);
            }
            // Challenge events are reported only after a successful export, even when no context
            // was available to start the Intent.
            ChallengeRepository.instance.processChallengeEvent(this.export);
            ChallengeRepository.instance.processBackgroundChallenges(this.export);
        } else {
            Context context3 = this.context;
            if (context3 != null) {
                if (AvaCarApp.supportsBackgroundSync()) {
                    AlertHelper.showErrorMessage(context3, R.string.export_trips_error, R.string.settings_trips_export_failed);
                } else {
                    AlertHelper.showToastMessage(context3.getString(R.string.export_trips_error));
                }
            }
        }
    }

    @Override
    public Intent doInBackground(TripIntentFactory... params) {
        // Only the first argument is used; a null factory returns null, which onPostExecute shows
        // as the generic export error.
        TripIntentFactory tripIntentFactory = params[0];
        if (tripIntentFactory == null) {
            return null;
        }
        List<Trip> list = this.trips;
        if (list == null || list.isEmpty()) {
            this.tripsAvailable = false;
            return null;
        }
        // The app-wide instance is passed instead of the stored context, so Intent creation does
        // not depend on the possibly null context.
        return tripIntentFactory.createIntent(this.trips, AvaCarApp.getInstance());
    }
}
