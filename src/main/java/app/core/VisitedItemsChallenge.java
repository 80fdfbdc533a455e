/*
 * Tracks a challenge whose progress is the number of distinct support-item titles stored in
 * sourceName, each followed by a slash, with ten titles counting as complete. appendSegment adds
 * titles and resolveDetail turns the count of slashes into a percentage.
 */
package app.core;

public class VisitedItemsChallenge extends Challenge {

    @Override
    public double getProgressPercent(Object object) {
        if (isCompleted()) return 100;
        if (!isRunning()) return 0;
        // The result of matchesSample is ignored here. The call only records the object or stamps
        // completion before the progress is read.
        if (object != null) {
            matchesSample(object);
        }
        if (getSourceName() != null) {
            if (getSourceName().isEmpty()) {
                return 0;
            }
            return resolveDetail();
        } else {
            return 0;
        }
    }

    @Override
    public boolean matchesSample(Object rawValue) {
        if (rawValue instanceof de.daldazo.avacar.ui.support.SupportItem) {
            return appendSegment((de.daldazo.avacar.ui.support.SupportItem) rawValue);
        }

        if (!isCompleted()) {
            double percent = resolveDetail();
            if (percent >= 100) {
                // Completion is stamped with the current time and with the current profile's
                // timestamp as the last trip id.
                setCompletedAt(System.currentTimeMillis());
                setLastTripId(CarProfileManager.getInstance().getCurrentProfile().getTimestamp());
                return true;
            }
        }
        return isCompleted();
    }

    public double resolveDetail() {
        String sourceName = getSourceName();
        if (sourceName == null || sourceName.isEmpty()) {
            return 0;
        }
        // Each slash marks one stored title, and ten titles reach 100. Example: "a/b/c/" holds
        // three slashes, giving 30.
        double val = ((sourceName.length() - sourceName.replace("/", "").length()) / 10d) * 100;
        return val >= 100 ? 100 : val;
    }

    public boolean appendSegment(de.daldazo.avacar.ui.support.SupportItem supportItem) {
        String itemName = supportItem.getTitle();

        if (getSourceName() == null) {
            setSourceName("");
        }

        // Each title is stored once and followed by "/". A title that already occurs as a whole
        // entry adds nothing. A null title is checked and
        // appended as "null".
        if (!("/" + getSourceName()).contains("/" + itemName + "/")) {
            setSourceName(getSourceName() + itemName + "/");
        }
        setAccumulated(resolveDetail());

        if (!isCompleted() && getAccumulated() >= 100) {
            setCompletedAt(System.currentTimeMillis());
            setLastTripId(CarProfileManager.getInstance().getCurrentProfile().getTimestamp());
        }
        return true;
    }
}
