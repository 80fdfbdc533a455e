/*
 * Deletes a given list of trips from the database on a background thread, showing a progress
 * dialog while it runs and a toast with the result afterwards. onPreExecute creates the dialog
 * that showResult later dismisses, so the normal execute path must run first.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.List;

public class RemoveTripsTask  extends AsyncTask<Void, Void, Integer>
{
    private List<Trip> trips;
    private Context context;
    private ProgressDialog progressDialog;

    public RemoveTripsTask(List<Trip> trips, Context context) {
        this.trips = trips;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void ... params) {
        return deleteTrips(params);
    }

    protected Integer deleteTrips(Void ...params) {
        // The count is the list size, not a value returned by the DAO; a null or empty list
        // returns 0 and leaves the database untouched.
        Integer numTripsRemoved = 0;

        if (trips != null) {
            if (trips.size() == 0) {
                return numTripsRemoved;
            }
            AvaCarDatabase.requireInstance().getAssetDao().delete(trips);

            numTripsRemoved = trips.size();
        }
        return numTripsRemoved;
    }

    protected void showResult(Integer numTripsRemoved)
    {
        super.onPostExecute(numTripsRemoved);
        // progressDialog is set only in onPreExecute, so calling this outside the execute path
        // would reach a null dialog.
        progressDialog.dismiss();

        String infoTripsRemoved;

        // A count of 1 uses the singular string and 2 or more the plural, both formatted with the
        // count; 0 gets the no-trips message instead.
        if (numTripsRemoved > 0) {
            infoTripsRemoved = context.getResources().getString(
                    (numTripsRemoved <= 1 ? R.string.settings_trip_deleted : R.string.settings_trips_deleted), numTripsRemoved);
        } else {
            infoTripsRemoved = context.getString(R.string.export_remove_no_trips);
        }

        DialogHelper.showToastText(infoTripsRemoved);
    }

    @Override
    protected void onPostExecute(Integer numTripsRemoved) {
        showResult(numTripsRemoved);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);

        progressDialog.setIndeterminateDrawable(context.getDrawable(R.drawable.load_animation));
        progressDialog.setTitle(context.getString(R.string.remove_progress_title));
        progressDialog.setMessage(context.getString(R.string.remove_progress_message));
        progressDialog.show();
    }
}
