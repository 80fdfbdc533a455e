/*
 * Runs a dealer search near a position on a background thread and passes the list to a callback on
 * the main thread. searchLocal replaces a missing position with the chosen country's location,
 * asks DealerFinder and notes whether a search text was given. onPostExecute then hands both to
 * the callback through deliverResults.
 */
package app.core;

import android.location.Location;
import android.os.AsyncTask;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchTask extends AsyncTask<Void, Void, List<Place>> {
    private static final String TAG = "ruBNVQ8ylg";

    public interface ResultCallback {
        void onResults(final List<Place> results, boolean hasSearchText);
    }

    private ResultCallback callback;
    private Location location;
    private String query;
    /**
     * Written by searchLocal in the background and read only later, in deliverResults.
     */
    private boolean hasSearchText = false;

    public LocalSearchTask(Location location, final String query, final ResultCallback callback) {
        super();

        this.location = location;
        this.query = query;
        this.callback = callback;
    }

    @Override
    protected List<Place> doInBackground(final Void... params) {
        return searchLocal(params);
    }

    @Override
    protected void onPostExecute(final List<Place> places) {
        deliverResults(places);
    }

    protected void deliverResults(final List<Place> places) {
        super.onPostExecute(places);
        callback.onResults(places, hasSearchText);
    }

    protected List<Place> searchLocal(final Void... params) {
        List<Place> result = new ArrayList<>();

        // Taken before the fallback below, so the code comes from the position as passed in, even
        // when it is null or 0,0.
        String locationCode = NetworkUtils.getLocationCode(location);

        // Without a usable position the location of the chosen country is used
        if (location == null || location.getLatitude() == 0 && location.getLongitude() == 0) {
            Country chosen = AvaCarApp.getChosenCountry();
            if (location == null) {
                location = new Location(chosen.getLocation());
            } else {
                // set copies into the existing object, so the Location given to the constructor is
                // changed in place.
                location.set(chosen.getLocation());
            }
        }

        AppLog.error(TAG, "QUERY LOCAL");
        List<Place> findDealers = new DealerFinder().findDealers(location, query, locationCode);
        // A null answer keeps the empty list, so the callback never gets null from this path.
        if (findDealers != null) {
            result = findDealers;
        }

        // query must not be null; an empty string means no search text.
        hasSearchText = !query.isEmpty();
        return result;
    }
}
