/*
 * Tracks how long a vehicle keeps the same favourite service partner and turns that into progress
 * toward 1.0 over 90 days. Per-vehicle records are stored as newline-separated "name|partner|time"
 * lines inside the inherited source-name string. resolveDetail parses these lines and recordUsage
 * rewrites them. matchesSample resets stale records on trips and recomputes progress from a
 * record's age. Once progress reaches 1.0, the partner id replaces the records, and
 * getAltitudeDisplay later looks that id up.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import java.util.LinkedList;
import java.util.List;

public class UsagePolicy extends Challenge {


    public static class UsageEntry {
        private String vin;
        private String modelCode;
        private long timestampMillis;

        @Override
        public String toString() {
            return vin + "|" + modelCode + "|" + timestampMillis;
        }
    }

    /**
     * Joins lines with "\n" and no trailing separator, so an empty list yields an empty string.
     */
    private String serializeEntries(List<UsageEntry> entries) {
        String result = "";
        for (UsageEntry entry : entries) {
            if (!result.isEmpty()) {
                result += "\n";
            }
            result += entry.toString();
        }
        return result;
    }

    private UsageEntry formatDistance(String stringRep) {
        try {
            if (stringRep == null) return new UsageEntry();
            // Any parse failure, such as fewer than three segments or a non-numeric time, is
            // caught and gives null, which resolveDetail drops. Example: "X|P1|1000" gives name X,
            // partner P1, time 1000.
            String[] segments = stringRep.split("\\|");
            UsageEntry result = new UsageEntry();
            result.vin = segments[0];
            result.modelCode = segments[1];
            result.timestampMillis = Long.parseLong(segments[2]);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public double usageRatio(Vehicle profile, long currentTimeMillis) {
        double result;
        UsageEntry entry = findEntry(profile, resolveDetail());
        if (entry != null) {
            // Clamped at zero because a record newer than currentTimeMillis gives a negative age.
            result = Math.max(0.0, ageRatio(entry, currentTimeMillis));
        } else {
            result = 0.0;
        }
        return result;
    }

    @Override
    public boolean matchesSample(Object event) {
        Vehicle profile;
        boolean result = false;
        profile = CarProfileManager.getInstance().getCurrentProfile();

        if (event instanceof Trip) {

            // Once progress reaches 1.0, later trips are ignored and report false.
            if (getAccumulated() < 1.0) {
                Trip trip = (Trip) event;

                // A missing record or a changed partner restarts the 90-day count at this trip's
                // end time.
                if (isStale(profile)) {
                    recordUsage(profile, trip.getEndTime());
                }

                setAccumulated(usageRatio(profile, trip.getEndTime()));
                if (getAccumulated() >= 1.0) {
                    setCompletedAt(trip.getEndTime());
                    // Replaces the serialized records with the partner id, which
                    // getAltitudeDisplay reads.
                    setSourceName(profile.getFavouriteServicePartnerId());
                    setLastTripId(profile.getId());
                }

                result = true;
            }
        } else {
            // Non-trip events only recompute progress against the current clock, and they report
            // true just when progress has reached 1.0.
            setAccumulated(usageRatio(profile, System.currentTimeMillis()));
            if (getAccumulated() >= 1.0) {
                setCompletedAt(System.currentTimeMillis());
                setSourceName(CarProfileManager.getInstance().getCurrentProfile().getFavouriteServicePartnerId());
                setLastTripId(profile.getId());
                result = true;
            }
        }
        return result;
    }

    public List<UsageEntry> resolveDetail() {
        List<UsageEntry> result = new LinkedList<>();
        if (getSourceName() == null) return result;
        String[] entries = getSourceName().split("\n");
        for (String entryStringRep : entries) {
            UsageEntry entry = formatDistance(entryStringRep);
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    public double ageRatio(UsageEntry entry, long currentTimeMillis) {
        // Example: a record 45 days old is 3.888E9 ms, giving 0.5, and progress reaches 1.0 at 90
        // days.
        long ageMillis = currentTimeMillis - entry.timestampMillis;
        // 7.776E9 ms is 90 days
        return ageMillis == 0 ? 0 : ageMillis / 7.776E9;
    }


    public UsageEntry findEntry(Vehicle profile, List<UsageEntry> entries) {
        for (UsageEntry entry : entries) {
            if (entry.vin.equals(profile.getName())) return entry;
        }
        return null;
    }

    public void recordUsage(Vehicle profile, long currentTimeMillis) {
        List<UsageEntry> entries = resolveDetail();
        UsageEntry entry = findEntry(profile, entries);
        if (entry != null) {
            entry.timestampMillis = currentTimeMillis;
            entry.modelCode = profile.getFavouriteServicePartnerId();
        } else {
            entry = new UsageEntry();
            entry.vin = profile.getName();
            entry.modelCode = profile.getFavouriteServicePartnerId();
            entry.timestampMillis = currentTimeMillis;
            entries.add(entry);
        }
        // The list is a fresh parse, so the change persists only by writing it back here.
        setSourceName(serializeEntries(entries));
    }

    public boolean isStale(Vehicle profile) {
        boolean result;
        if (getAccumulated() >= 1.0) {
            result = false;
        } else {
            UsageEntry entry = findEntry(profile, resolveDetail());
            result = entry == null || !profile.getFavouriteServicePartnerId().equals(entry.modelCode);
        }
        return result;
    }

    @Override
    public String getAltitudeDisplay() {
        ServicePartnerDao dao = ServicePartnerDao.getInstance();
        // Falls back to an empty title when no place matches the stored id.
        Place place = dao.findInDatabase(getSourceName());
        String partnerName = place != null ? place.getTitle() : "";
        return String.format(super.getAltitudeDisplay(), partnerName);
    }
}
