package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.Arrays;
import java.util.List;

/**
 * an AsyncTask to handle the export of trips during challenge
 */
public class ExportTripsTask extends AsyncTask {

    /**
     * The exporter implementation, that is used to export.
     */
    private IntentFactory exporter;

    /**
     * List of trips to be exported.
     */
    private List<Trip> trips;

    /**
     * The current context, for which the {@link ExportTripsTask} is executed.
     */
    private Context context;

    /**
     * Initially true and marks if it was possible to export
     */
    private boolean success = true;

    private ProgressDialog progressDialog;

    /**
     * Constructs a {@link ExportTripsTask}.
     *
     * @param exporter The exporter implementation, that is used to export.
     * @param trips    List of trips to be exported.
     */
    public ExportTripsTask(IntentFactory exporter, List<Trip> trips, Context context) {
        this.exporter = exporter;
        this.trips = trips;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] pParams) {
        // The parameters are copied into an IntentFactory[], since the varargs array is an Object[]
        // at runtime.
        return exportTrips(Arrays.copyOf(pParams, pParams.length, IntentFactory[].class));
    }

    /**
     * Creates the intent that hands over the export data of the trips.
     *
     * @param exporter The exporter implementation, that is used to export.
     */
    protected Intent exportTrips(IntentFactory... exporter) {
        // Only the first element is used, and an empty array throws. A null exporter keeps success
        // true, so the generic error toast appears.
        IntentFactory myEx = exporter[0];
        if(myEx == null){
            return null;
        }

        // No trips sets success to false, which selects the dedicated "no trips" message instead
        // of the generic error.
        if(trips == null || trips.size() == 0){
            success = false;
            return null;
        }

        // The intent is built with the application instance, not the task's context.
        return myEx.createIntent(trips, AvaCarApp.getInstance());
    }

    /**
     * Handles what happens after the export
     *
     * @param intent created {@link Intent} in the doInBackground(). Could be null.
     */
    protected void onExportFinished(Intent intent) {
        super.onPostExecute(intent);
        // The dialog from onPreExecute is closed before any toast or activity start.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // there is an inadequate amount of trips
        if (!success) {
            DialogHelper.showToastText(context.getString(R.string.export_remove_no_trips));
        } else if (intent != null) {
            context.startActivity(intent);

            // Challenges are updated only after a successful export intent was started, using the
            // field exporter rather than the execute parameter.
            ChallengeRepository.INSTANCE.processChallengeEvent(exporter);
            ChallengeRepository.INSTANCE.processBackgroundChallenges(exporter);

        } else {
            DialogHelper.showToastText(context.getString(R.string.export_trips_error));
        }
    }

    @Override
    protected void onPostExecute(Object pIntent) {
        onExportFinished((Intent) pIntent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // create a progressDialog to show that the program is busy with exporting the trips
        progressDialog = new ProgressDialog(context);
        // Context.getDrawable(int) needs API level 21 or higher.
        progressDialog.setIndeterminateDrawable(context.getDrawable(R.drawable.load_animation));
        // Only the PDF exporter gets a dialog title.
        if(exporter instanceof TripPdfExporter){
            progressDialog.setTitle(context.getString(R.string.export_pdf_progress_title));
        }

        progressDialog.setMessage(context.getString(R.string.export_progress_message));
        progressDialog.show();
    }
}
