/*
 * Runs a dealer lookup on a background task and hands the list to a ResultCallback, together with
 * whether a search query was given. doInBackground first swaps a missing or zero-coordinate
 * location for the chosen country's capital. It then returns the single local dealer matching the
 * query if one exists, else asks DealerRepository. searchActive is written in doInBackground and
 * read in onPostExecute, so the callback sees the value from the run that produced the result.
 */
package app.core;

import android.location.Location;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;

import java.util.ArrayList;
import java.util.List;

public class LoadDealerTask extends BackgroundTask<Void, Void, List<ServicePartner>> {
    private static final String TAG = "gb";

    private Location location;
    private String searchQuery;
    private ResultCallback callback;
    /**
     * Passed to DealerRepository.findDealers; setExpandSearch changes a run only if called before
     * doInBackground.
     */
    private boolean expandSearch = true;
    private boolean searchActive = false;

    public LoadDealerTask(Location location, String searchQuery, ResultCallback callback) {
        super("LoadDealerTask");
        this.location = location;
        this.searchQuery = searchQuery;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(List<ServicePartner> result) {
        callback.onResult(result, searchActive);
    }

    public void setExpandSearch(boolean expandSearch) {
        this.expandSearch = expandSearch;
    }

    @Override
    public List<ServicePartner> doInBackground(Void... voids) {
        List<ServicePartner> list;

        NetworkUtils2.checkLocation(location);
        // A location at exactly 0,0 is treated like no location and falls back to the capital of
        // AvaCarApp's chosen country.
        if (this.location == null || (this.location.getLatitude() == 0.0d && this.location.getLongitude() == 0.0d)) {
            Country selectedCountry = AvaCarApp.getChosenCountry();

            if (this.location == null) {
                this.location = new Location(selectedCountry.getCapitalLocationForLanguage());
            } else {
                this.location.set(selectedCountry.getCapitalLocationForLanguage());
            }
        }

        VwcLogger.debug(TAG, "QUERY LOCAL");
        if (de.daldazo.avacar.model.backend.Dealer.existsBySearchPattern(this.searchQuery)) {
            list = new ArrayList<>(1);
            list.add(de.daldazo.avacar.model.backend.Dealer.findBySearchPattern(this.searchQuery));
        } else {
            new DealerRepository();
            list = DealerRepository.findDealers(this.location, this.searchQuery, expandSearch);
        }

        searchActive = !searchQuery.isEmpty();

        // A null from the repository becomes an empty list, so the callback gets a list even when
        // nothing was found.
        return list != null ? list : new ArrayList<>();
    }

    public interface ResultCallback {
        void onResult(List<ServicePartner> result, boolean searchActive);
    }
}
