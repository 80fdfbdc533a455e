/*
 * Challenge that counts notifications stored in the app database beyond a baseline, which is kept
 * as text in the source name, and completes at three. refreshStatus sets the baseline and the
 * starting count while the challenge is visible. matchesSample recounts on each sample.
 * getProgressPercent turns the count into 0, 33.3, 66.6 or 100 percent, which scaleToTarget maps
 * to steps 0 to 3.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

public class NotificationChallenge extends Challenge {
    @Override
    public double scaleToTarget(double percent) {
        // The thresholds sit just above 33.3 and 66.6, so the percentages from getProgressPercent
        // map to 1 and 2; for example 66.6 gives 2 and 100 gives 3.
        if (percent == 0.0d) {
            return 0.0d;
        }
        if (percent <= 33.4d) {
            return 1.0d;
        }
        return percent <= 66.7d ? 2.0d : 3.0d;
    }

    @Override
    public double getProgressPercent(Object sample) {
        // Refreshes the count from the database first; its progressed result is ignored, and the
        // count is truncated to an int.
        matchesSample(sample);
        int count = (int) getAccumulated();
        switch (count) {
            case 0:
                return 0.0d;
            case 1:
                return 33.3d;
            case 2:
                return 66.6d;
            default:
                if (count < 0) {
                    return 0.0d;
                }
                return 100.0d;
        }
    }

    // Progress is the number of notifications added since the stored baseline.
    @Override
    public boolean matchesSample(Object sample) {
        // A missing baseline becomes "0" so Integer.parseInt below does not throw; any other
        // non-numeric text would still throw.
        if (getSourceName() == null || getSourceName().isEmpty()) {
            setSourceName("0");
        }
        boolean progressed = false;
        if (isRunning() && !isCompleted()) {
            double baseline = (double) Integer.parseInt(getSourceName());
            double previous = getAccumulated();
            // Example: a baseline of 4 with 6 stored notifications sets accumulated to 2; fewer
            // notifications than the baseline give a negative value.
            setAccumulated(((double) AvaCarDatabase.requireInstance().getNotificationDao().getAll().size()) - baseline);
            // Reaching 3 records completion with the current time and passes the current profile's
            // VIN to setTimePeriod.
            if (getAccumulated() >= 3.0d) {
                setTimePeriod(CarProfileManager.getInstance().getCurrentProfile().getVin());
                setCompletedAt(System.currentTimeMillis());
            }
            if (previous < getAccumulated()) {
                progressed = true;
            }
        }
        return progressed;
    }

    @Override
    public boolean refreshStatus() {
        boolean refreshStatus;
        if (isVisible()) {
            // The baseline is two below the current total, floored at 0, and accumulated starts at
            // 1 when the baseline is positive; for 5 notifications the baseline is "3" and
            // accumulated is 1.
            int size = AvaCarDatabase.requireInstance().getNotificationDao().getAll().size() - 2;
            if (size < 0) {
                size = 0;
            }
            setSourceName(String.valueOf(size));
            double accumulated = 1.0d;
            if (size <= 0) {
                accumulated = 0.0d;
            }
            setAccumulated(accumulated);
            refreshStatus = super.refreshStatus();
        } else {
            refreshStatus = false;
        }
        return refreshStatus;
    }
}
