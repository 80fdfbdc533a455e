/*
 * Looks up dealer places through the database's place DAO, using a text search, a nearby search or
 * the full list, and then sorts them. The current car profile's service partner is then moved to
 * the front of the list. A reference location counts only when both its latitude and longitude are
 * nonzero, and it is then attached to every returned place.
 */
package app.core;

import android.location.Location;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Collections;
import java.util.List;

public class DealerFinder {

    private static final String logTag = "nVB3atwBKt";

    private List<Place> getAllDealers(){
        return AvaCarDatabase.requireInstance().placeDao().findAll();
    }

    /**
     * Synchronized on the instance, so concurrent calls on one finder run one at a time. A
     * non-empty query wins over location: a query with a valid reference still uses findByQuery,
     * and the places still receive the reference.
     */
    public synchronized List<Place> findDealers(Location reference, String query, String carSerie){
        List<Place> places;
        if (query != null && !query.isEmpty()){
            places = AvaCarDatabase.requireInstance().placeDao().findByQuery(query);
        } else if (reference != null && reference.getLatitude() != 0.0d && reference.getLongitude() != 0.0d) {
            places = AvaCarDatabase.requireInstance().placeDao().findNearby(reference.getLatitude(), reference.getLongitude());
        } else {
            places = getAllDealers();
        }

        if (reference != null && reference.getLatitude() != 0.0d && reference.getLongitude() != 0.0d){
            for (Place place: places) {
                place.setReference(reference);
            }
        }

        Collections.sort(places);

        CarProfile profile = CarProfileManager.getInstance().getCurrentProfile();
        String serviceParnerCode = profile.getLabel();

        Place serviceParner = null;
        if(serviceParnerCode != null && !serviceParnerCode.isEmpty()) {
            serviceParner = AvaCarDatabase.requireInstance().placeDao().findByCode(serviceParnerCode);
        }

        // The profile's own service partner always comes first
        if(serviceParner!=null) {
            // Removal relies on Place equality, so the partner is not listed twice after it is
            // reinserted at index 0.
            places.remove(serviceParner);
            if (reference != null && reference.getLatitude() != 0.0d && reference.getLongitude() != 0.0d){
                serviceParner.setReference(reference);
            }
            places.add(0, serviceParner);
        }

        return places;
    }
}
