/*
 * Resolves a trip's start or end coordinates into an address on a background thread, stores it on
 * the trip and in the database, then shows it in a text view. doInBackground retries the lookup
 * until it yields at least three characters, fails ten times or is cancelled. onPostExecute then
 * posts the text to the view unless the task was cancelled.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.io.IOException;

public class TripAddressLoader extends BackgroundTask<Void, Void, Void> {

    private static final String TAG = "k91";

    private Trip trip;
    private TextView addressView;
    private Context context;
    private String address;
    /**
     * Counts failed lookups, thrown or too short; ten of them end the retries.
     */
    private int failureCount = 0;
    /**
     * 0 selects the start point; any other value, including the default -1, selects the end point.
     */
    private int locationMode = -1;

    public TripAddressLoader(Trip trip, TextView addressView, Context context, int locationMode) {
        super("TripAddressLoaderTask");
        this.trip = trip;
        this.addressView = addressView;
        this.context = context;
        this.locationMode = locationMode;
    }

    private void updateAddressText() {
        // A null or empty address falls back to the not-loaded string, as when the trip is null
        // and the loop breaks at once.
        addressView.setText(address != null && !address.isEmpty() ? address : context.getString(R.string.address_not_loaded));
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Void aVoid) {

        if (isCancelled()) {
            VwcLogger.debug(TAG, "task was canceled, do not update park address textview");
            return;
        }

        if (addressView != null) {
            // post runs the update on the thread that handles the view.
            addressView.post(TripAddressLoader.this::updateAddressText);
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        address = "";

        // Example: if every lookup returns an empty string, each pass raises failureCount, and the
        // loop ends after the tenth try with the address still empty.
        while ((address.isEmpty() || address.length() < 3) && failureCount < 10 && !isCancelled()) {
            try {

                if (this.trip != null) {

                    // Mode 0 resolves the start position, any other mode the end position
                    if(locationMode == 0) {
                        // Both coordinates at exactly 0.0 count as no GPS fix, so no lookup is
                        // made.
                        if(this.trip.getStartLatitude() != 0.0D || this.trip.getStartLongitude() != 0.0D) {
                            address = AccessibilityHelper.formatAddress(TripRouteMapper.getAddressFromLocation(context, this.trip.getStartLatitude(), this.trip.getStartLongitude()));
                            this.trip.setStartLocation(address);
                        } else {
                            address = context.getString(R.string.address_loading_no_gps);
                        }

                    } else {
                        if(this.trip.getEndLatitude() != 0.0D || this.trip.getEndLongitude() != 0.0D) {
                            address = AccessibilityHelper.formatAddress(TripRouteMapper.getAddressFromLocation(context, this.trip.getEndLatitude(), this.trip.getEndLongitude()));
                            this.trip.setEndPoint(address);
                        } else {
                            address = context.getString(R.string.address_loading_no_gps);
                        }
                    }
                    if (address.length() < 3) {
                        failureCount++;
                    }

                    if (this.trip.getImage() != null) {
                        if (this.trip.getImage().isRecycled()) {
                            // With a recycled trip image the database update is skipped; continue
                            // rechecks the loop condition, so a usable address still ends the
                            // loop.
                            continue;
                        }
                    }

                    AvaCarDatabase.getInstance().getAssetDao().update(this.trip);
                } else {
                    break;
                }

            } catch (IOException e) {
                failureCount++;
                VwcLogger.debug("AddressLoader", "failed to load Address, will try again. Failed: " + failureCount + " times.");
            }
        }

        return null;
    }
}
