/*
 * Deletes a list of trips on a background thread and reports the result. onPreExecute shows a
 * progress dialog. doInBackground deletes each trip through the asset DAO and returns how many
 * trips were given. onPostExecute dismisses the dialog, shows a toast or a dialog depending on the
 * count and the REDESIGN feature, and calls the callback only when the count is above zero. With a
 * null context all UI is skipped, but deletion and the callback still run.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Window;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.List;

public final class TripDeleteTask extends BackgroundTask<Void, Void, Integer> {
    private final Context context;
    private final TripDeleteCallback callback;
    private ProgressDialog progressDialog;
    private final List<Trip> trips;

    public TripDeleteTask(List<? extends Trip> trips, Context context, TripDeleteCallback callback) {
        super("TripDeleteTask", false, false);
        // The caller's list is kept by reference and only read, so it should not be changed while
        // the task runs.
        this.trips = (List<Trip>) trips;
        this.context = context;
        this.callback = callback;
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    @Override
    public void onPreExecute() {
        if (this.context != null) {
            ProgressDialog dialog = new ProgressDialog(this.context);
            this.progressDialog = dialog;
            dialog.setIndeterminateDrawable(ContextResources.getDrawable(this.context, R.drawable.load_animation));
            dialog.setTitle(this.context.getString(R.string.remove_progress_title));
            dialog.setMessage(this.context.getString(R.string.remove_progress_message));
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(ContextResources.getDrawable(this.context, R.drawable.progress_background));
            dialog.show();
        }
    }

    @Override
    public void onPostExecute(Integer count) {
        String message;
        Resources resources;
        Feature feature;
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (count != null && count.intValue() > 0) {
            Context currentContext = this.context;
            if (currentContext != null) {
                resources = currentContext.getResources();
                // A count of 1 uses the singular string formatted with the count, while larger
                // counts use the plural string without it. Both branches pick REDESIGN, and a
                // toast appears only when its conditions fail.
                if (count.intValue() <= 1) {
                    feature = Feature.REDESIGN;
                    message = resources.getString(R.string.settings_trip_deleted, new Object[]{count});
                } else {
                    feature = Feature.REDESIGN;
                    message = resources.getString(R.string.settings_trips_deleted);
                }
                if (!feature.checkConditions()) {
                    AlertHelper.showToastMessage(message);
                }
            }
            TripDeleteCallback tripDeleteCallback = this.callback;
            if (tripDeleteCallback != null) {
                tripDeleteCallback.onTripsDeleted();
            }
        } else {
            // A null or zero count shows a dismissible dialog under the redesign and a toast
            // otherwise, and the callback is not invoked.
            Context currentContext = this.context;
            if (currentContext != null) {
                if (Feature.REDESIGN.checkConditions()) {
                    AlertHelper.showDialogWithResources(currentContext, R.string.export_remove_no_trips, R.string.settings_trips_delete_failed, (dialogInterface, which) -> dismissDialog(dialogInterface, which), true);
                } else {
                    AlertHelper.showToastMessage(currentContext.getString(R.string.export_remove_no_trips));
                }
            }
        }
    }

    @Override
    public Integer doInBackground(Void... params) {
        int count;
        List<Trip> list = this.trips;
        // An empty or null list yields 0, which leads to the "no trips" message.
        if (list == null || list.isEmpty()) {
            count = 0;
        } else {
            for (Trip trip : this.trips) {
                AvaCarDatabase.getInstance().getAssetDao().deleteAndNotify(trip);
            }
            // The count is the number of trips passed in, taken after every delete call has
            // returned. An exception from any delete ends the loop before counting, so no count is
            // produced.
            count = this.trips.size();
        }
        return Integer.valueOf(count);
    }

    public interface TripDeleteCallback {
        void onTripsDeleted();
    }
}
