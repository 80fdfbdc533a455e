/*
 * Declares an abstract DAO over the service_partner table, whose rows are Place objects, plus
 * helpers that convert rows to ServicePartner models. findNearby widens a square
 * latitude/longitude box through findInBounds until it has enough partners. It then sorts them by
 * distance with LocationHelper, keeps at most 30 and puts the active vehicle's favourite partner
 * first when it is missing. searchByText builds a scored raw SQL query and runs it through
 * rawQuery. toPlace2 and toPlace map fields between the two types, and updateAll applies deletes,
 * updates and inserts in that order.
 */
package app.core;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import de.daldazo.avacar.model.backend.Dealer;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * delete, updateAll(List) and insertRecords used below are not declared here and come from the
 * BaseDao supertype.
 */
public abstract class ServicePartnerDao extends BaseDao<Place> {

    public abstract void deleteAll();

    public abstract Place findById(long j);

    public abstract Place findInDatabase(String str);

    /**
     * Called by findNearby with (minLatitude, maxLatitude, minLongitude, maxLongitude).
     */
    abstract List<Place> findInBounds(double d, double d2, double d3, double d4);

    public abstract List<Place> getAll();

    public abstract long getLastUpdate();

    public abstract void insertAll(List<Place> list);

    /**
     * Synchronized on the DAO instance, as is prependCurrentCar; returns at most 31 partners, 30
     * nearest plus a favourite inserted at the front.
     */
    public synchronized List<ServicePartner> findNearby(double latitude, double longitude) {
        List<ServicePartner> result = new ArrayList<>();
        int i = 0;
        // The box half-width in degrees doubles after each try: 1, 2, 4, 8, then 16.
        int factor = 1;
        // Widen the search box until 30 partners are found or five attempts are used up
        do {
            result.clear();
            double delta = factor;
            result.addAll(toPlace2(findInBounds(latitude - delta, latitude + delta, longitude - delta, longitude + delta)));
            factor += factor;
            i++;
        } while (result.size() < 30 && i < 5);
        // After five tries with under 30 results, one query with a ±200 degree box replaces them.
        if (result.size() < 30) {
            result.clear();
            result.addAll(toPlace2(findInBounds(latitude - 200.0d, latitude + 200.0d, longitude - 200.0d, longitude + 200.0d)));
        }
        // The comparator receives longitude before latitude, matching compareByDistance's
        // parameter order.
        Collections.sort(result, (first, second) -> compareByDistance(longitude, latitude, first, second));
        if (result.size() < 30) {
            // subList returns a view of result, so prependCurrentCar's insert at index 0 also
            // grows result.
            return prependCurrentCar(result.subList(0, result.size()));
        }
        return prependCurrentCar(result.subList(0, 30));
    }

    /**
     * Orders by the metres from the start point to each partner; equal distances compare as 0.
     */
    private static int compareByDistance(double startLongitude, double startLatitude, ServicePartner s1, ServicePartner s2) {
        LocationHelper locationHelper = LocationHelper.instance;
        return Double.compare(locationHelper.distanceMeters(startLongitude, startLatitude, s1.getLongitude(), s1.getLatitude()), locationHelper.distanceMeters(startLongitude, startLatitude, s2.getLongitude(), s2.getLatitude()));
    }

    public static ServicePartnerDao getInstance() {
        return AvaCarDatabase.getInstance().getCacheDao();
    }

    /**
     * A dealer known by this code wins; otherwise the cached row is converted, and a null row
     * yields null.
     */
    public ServicePartner findServicePartner(String kvpsId) {
        return Dealer.existsByKvpsid(kvpsId) ? Dealer.findByKvpsid(kvpsId) : toPlace2(findInDatabase(kvpsId));
    }

    /**
     * Adds the favourite partner at index 0 only when the list lacks its code and a lookup finds
     * it.
     */
    private synchronized List<ServicePartner> prependCurrentCar(List<ServicePartner> servicePartners) {
        if (!containsCurrentCar(servicePartners)) {
            ServicePartner currentServicePartner = findServicePartner(ActiveVehicleManager.instance.ensureCurrentVehicle().getFavouriteServicePartnerId());
            if (currentServicePartner != null) {
                servicePartners.add(0, currentServicePartner);
            }
        }
        return servicePartners;
    }

    private boolean containsCurrentCar(List<ServicePartner> servicePartners) {
        String favouriteServicePartnerId = ActiveVehicleManager.instance.ensureCurrentVehicle().getFavouriteServicePartnerId();
        Iterator<ServicePartner> it = servicePartners.iterator();
        while (it.hasNext()) {
            // Matches on code equal to the active vehicle's favourite partner id; a null id
            // matches nothing.
            if (it.next().getCode().equals(favouriteServicePartnerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes go row by row before the batch update and insert, so a row present in both the
     * delete list and the add list ends up inserted.
     */
    public void updateAll(List<Place> toBeDeletedList, List<Place> toBeUpdatedList, List<Place> toBeAddedList) {
        for (Place place : toBeDeletedList) {
            delete(place);
        }
        updateAll(toBeUpdatedList);
        insertRecords(toBeAddedList);
    }

    abstract List<ServicePartnerWithMatch> rawQuery(SupportSQLiteQuery rawSqlQuery);

    public abstract int count();

    /**
     * Builds and runs a raw query whose match column counts how many space-separated terms occur
     * in name, and returns rows with the highest count first.
     */
    public List<ServicePartner> searchByText(String filter) {
        // Double quotes are doubled so the terms stay inside the quoted LIKE patterns
        filter = filter.replace("\"", "\"\"");
        // Splitting on single spaces keeps empty terms between double spaces, and an empty string
        // gives one empty term; an empty term becomes LIKE "%%", which matches any non-null value.
        String[] values = filter.split(" ");
        StringBuilder sb = new StringBuilder(" SELECT service_partner.*, ");
        // For a filter such as "Auto Berlin" the two-term branch builds ((case when name LIKE
        // "%Auto%" then 1 else 0 end) + (case when name LIKE "%Berlin%" then 1 else 0 end)) as
        // match, so match ranges from 0 to 2.
        if (values.length <= 1) {
            sb.append("(( case when ");
            sb.append("name");
            sb.append(" LIKE \"%");
            sb.append(values[0]);
            sb.append("%\" then 1 else 0 end )) as match ");
        } else {
            int i = 0;
            while (i < values.length) {
                if (i == 0) {
                    sb.append(" (( case when ");
                    sb.append("name");
                    sb.append(" LIKE \"%");
                    sb.append(values[i]);
                    sb.append("%\" then 1 else 0 end ) +");
                } else {
                    int end = values.length - 1;
                    sb.append(" ( case when ");
                    sb.append("name");
                    sb.append(" LIKE \"%");
                    if (i == end) {
                        sb.append(values[i]);
                        sb.append("%\" then 1 else 0 end )) as match ");
                    } else {
                        sb.append(values[i]);
                        sb.append("%\" then 1 else 0 end ) +");
                    }
                }
                i++;
            }
        }
        sb.append(" FROM ");
        sb.append("service_partner");
        sb.append(" WHERE ");
        sb.append("name");
        // The empty-pattern clause gives every following term a leading OR; each term is then
        // tried against name, city, street and zip.
        sb.append(" LIKE \"\" ");
        for (String part : filter.split(" ")) {
            sb.append(" OR ");
            sb.append("name");
            sb.append(" LIKE \"%");
            sb.append(part);
            sb.append("%\" ");
            sb.append(" OR ");
            sb.append("city");
            sb.append(" LIKE \"%");
            sb.append(part);
            sb.append("%\" ");
            sb.append(" OR ");
            sb.append("street");
            sb.append(" LIKE \"%");
            sb.append(part);
            sb.append("%\" ");
            sb.append(" OR ");
            sb.append("zip");
            sb.append(" LIKE \"%");
            sb.append(part);
            sb.append("%\" ");
        }
        // Rows with equal match values keep no defined order.
        StringBuilder append = sb.append(" COLLATE NOCASE ORDER BY " + "match" + " DESC");
        // Only the partner part of each row is kept; the score is dropped after sorting.
        List<ServicePartnerWithMatch> servicePartners = rawQuery(new SimpleSQLiteQuery(append.toString()));
        ArrayList<ServicePartner> searchResults = new ArrayList<>();
        for (ServicePartnerWithMatch servicePartnerWithMatch : servicePartners) {
            searchResults.add(servicePartnerWithMatch.getServicePartner());
        }
        return searchResults;
    }

    /**
     * The partner row of the service_partner table as the partner model the UI takes (the same
     * fields ServicePartnerLoader fills from the backend's JSON).
     */
    public static ServicePartner toPlace2(Place place) {
        // Null in gives null out; the list version passes such nulls through as null entries.
        if (place == null) {
            return null;
        }
        ServicePartner partner = new ServicePartner();
        // Fields cross over, for example place house number to partner country and place region to
        // partner street; toPlace reverses each pair, so a round trip restores every mapped field.
        partner.setCode(place.getCode());
        partner.setModel(place.getTitle());
        partner.setCountry(place.getHouseNumber());
        partner.setStreet(place.getRegion());
        partner.setCity(place.getStreet());
        partner.setPostalCode(place.getCountry());
        partner.setBrand(place.getPostalCode());
        partner.setPhone(place.getDistrict());
        partner.setRegion(place.getPhone());
        partner.setDescription(place.getExtra());
        partner.setUrl(place.getCity());
        partner.setLatitude(place.getLatitude());
        partner.setLongitude(place.getLongitude());
        partner.setTimestamp(place.getTime());
        partner.setCategory(place.getPartnerNumber());
        return partner;
    }

    /** The reverse of toPlace2: a partner model as its service_partner row. */
    public static Place toPlace(ServicePartner partner) {
        // There is no null check: a null partner fails on the first getter.
        Place place = new Place();
        place.setCode(partner.getCode());
        place.setTitle(partner.getModel());
        place.setHouseNumber(partner.getCountry());
        place.setRegion(partner.getStreet());
        place.setStreet(partner.getCity());
        place.setCountry(partner.getPostalCode());
        place.setPostalCode(partner.getBrand());
        place.setDistrict(partner.getPhone());
        place.setPhone(partner.getRegion());
        place.setExtra(partner.getDescription());
        place.setCity(partner.getUrl());
        place.setLatitude(partner.getLatitude());
        place.setLongitude(partner.getLongitude());
        place.setTime(partner.getTimestamp());
        place.setPartnerNumber(partner.getCategory());
        return place;
    }

    /**
     * The list itself must be non-null; each element goes through the single-row conversion.
     */
    public static List<ServicePartner> toPlace2(List<Place> places) {
        List<ServicePartner> partners = new ArrayList<>();
        for (Place place : places) {
            partners.add(toPlace2(place));
        }
        return partners;
    }

    @Override
    protected String getPathPrefix() {
        // The table name, which searchByText also writes directly into its SQL.
        return "service_partner";
    }
}
