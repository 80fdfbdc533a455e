/*
 * Challenge that completes in one step when a trip PDF export holds as many trips as the database
 * stores for the current profile. Progress is all or nothing, and values are not rescaled.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

public class TripCountRule extends Challenge {
    // Completes once the exported trips cover every trip stored for the current profile.
    @Override
    public boolean matchesSample(Object obj) {
        if (!(obj instanceof TripPdfExporter) || ((TripPdfExporter) obj).getTrips().size() != AvaCarDatabase.requireInstance().getAssetDao().getTripsByVehicle(CarProfileManager.getInstance().getCurrentProfile()).size()) {
            return false;
        }
        // Completion stamps the current time, sets the accumulated total to 100 and stores the
        // current profile's id.
        setCompletedAt(System.currentTimeMillis());
        setAccumulated(100.0d);
        setLastTripId(CarProfileManager.getInstance().getCurrentProfile().getId());
        return true;
    }

    @Override
    public double getProgressPercent(Object sample) {
        return isCompleted() ? 100.0d : 0.0d;
    }

    @Override
    public double scaleToTarget(double value) {
        return value;
    }
}
