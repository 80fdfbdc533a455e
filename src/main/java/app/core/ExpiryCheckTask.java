/*
 * A challenge that completes once its time period has ended with at least one finished trip for
 * which the period's isStartAfter check holds, and no trip active during the period. onStart must
 * run before matchesSample, because it creates the TimePeriod that matchesSample reads.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;

public class ExpiryCheckTask extends Challenge {

    private static final int NEW_YEAR = 2018;

    private TimePeriod rateLimiter;

    @Override
    public void onStart() {
        rateLimiter = new TimePeriod(getTimePeriod());
    }

    @Override
    public String buildRequirements() {
        return "";
    }

    @Override
    public boolean matchesSample(final Object position) {
        boolean gotCompletion = false;
        // Nothing is checked before the year 2018 or while the period is still running.
        if (DateUtils.yearOf(System.currentTimeMillis()) >= NEW_YEAR &&
                rateLimiter.isEndBefore(System.currentTimeMillis())) {
            for (Trip trip : AvaCarDatabase.requireInstance().getAssetDao().getAllTrips()) {
                // trips without an end time are skipped
                if (trip.getEndTime() > 0) {
                    if (rateLimiter.isStartAfter(trip.getEndTime())) {
                        gotCompletion = true;
                    }
                    // Any overlapping trip ends the check at once, even when an earlier trip has
                    // already set gotCompletion.
                    if (rateLimiter.isActiveDuring(trip.getStartTime(), trip.getEndTime())) {
                        return false;
                    }
                }
            }
            if (gotCompletion) {
                setCompletedAt(System.currentTimeMillis());
                // Completion records the current time and a full score of 100.0.
                setAccumulated(100.0);
                return true;
            }
        }
        return false;
    }
}
