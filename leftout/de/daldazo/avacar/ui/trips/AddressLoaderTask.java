package de.daldazo.avacar.ui.trips;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.io.IOException;

import app.core.AppLog;
import app.core.TextHelper;
import app.core.Trip;
import app.core.TripRouteRenderer;

/**
 * This task is retrieving the street name for a gps track trip based on the start or end position of a trip.
 * The street name is written in a given text view.
 */
public class AddressLoaderTask extends AsyncTask<Void, Void, Void> {
    private final static String TAG = "X3JJqpfQcb";
    private int failureCount = 0;
    private String address;
    private Trip trip;
    private TextView addressView;
    private Context context;
    private int addressType = -1;

    public AddressLoaderTask(Trip trip, TextView addressView, Context context, int addressType) {
        this.trip = trip;
        this.addressView = addressView;
        this.context = context;
        this.addressType = addressType;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Retry until the street name has at least three characters, ten loads failed or the task is cancelled.
        this.address = "";
        while (((this.address.isEmpty()) || this.address.length() < 3) && failureCount < 10 && !isCancelled()) {
            try {
                if (this.trip != null) {

                    // Type 0 requests the end address, any other type the start address.
                    if (this.addressType == 0) {

                        // When both values are zero, the no-GPS text is used and is not stored on
                        // the trip. Its length also ends the loop.
                        if (this.trip.getRating() != 0 || this.trip.getFuelUsed() != 0) {
                            this.address = TextHelper.formatAddress(TripRouteRenderer
                                    .getAddressAt(context, this.trip.getRating(), this.trip.getFuelUsed()));
                            this.trip.setEndAddress(this.address);
                        } else
                            this.address = context.getString(R.string.address_loading_no_gps);

                    } else {

                        if (this.trip.getStartFuel() != 0 || this.trip.getEndFuel() != 0) {
                            this.address = TextHelper.formatAddress(TripRouteRenderer
                                    .getAddressAt(context, this.trip.getStartFuel(), this.trip.getEndFuel()));
                            this.trip.setStartAddress(this.address);
                        } else
                            this.address = context.getString(R.string.address_loading_no_gps);

                    }

                    // The trip is only stored while its thumbnail has not been recycled.
                    if (trip.getThumbnail() == null || !trip.getThumbnail().isRecycled())
                        AvaCarDatabase.requireInstance().getAssetDao().update(this.trip);
                }
                if (this.address.length() < 3)
                    failureCount++;
            } catch (IOException e) {
                // An IOException or a too short address counts toward the limit of ten. Any other
                // exception leaves doInBackground and ends the task.
                failureCount++;
                AppLog.error("AddressLoader",
                        "failed to load Address, will try again. Failed: " + failureCount + " times.");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A cancelled task leaves the view unchanged, although doInBackground may already have
        // saved an address to the trip.
        if (isCancelled()) {
            AppLog.error(TAG, "task was canceled, do not update park address textview");
            return;
        }

        if (this.addressView != null) {
            this.addressView.post(() -> {
                // A null or empty address shows the not-loaded text.
                if (this.address == null || this.address.isEmpty()) {
                    this.addressView.setText(context.getString(R.string.address_not_loaded));
                } else {
                    this.addressView.setText(this.address);
                }
            });
        }
    }
}
