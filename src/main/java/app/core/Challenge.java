package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.content.Context;
import android.location.Location;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.vwconnect.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Raw Comparable ordering goes through compareChallenge. mTimestamp is both the TimestampHolder
 * timestamp and the id that getId returns, so writing either one changes the other.
 */
public class Challenge implements TimestampHolder, Comparable, Model
{
    private static final String TAG = "cDVFT4JHh0";

    /**
     * Long.MIN_VALUE means never started. isRunning and isPending only accept values above zero,
     * and setPausedTime writes this same field.
     */
    private long mStartTime = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE is the only value that isCompleted treats as not completed. Any other value,
     * including zero, counts as a completion time.
     */
    private long mCompletedAt = Long.MIN_VALUE;
    /**
     * Also used as the row id, as the key for getSubChallenges in getProgressPercent, and as the
     * last tie-breaker in compareChallenge.
     */
    private long mTimestamp;
    private ChallengeCategory mType;

    private String nameKey;
    /**
     * Cache for the string resource found for nameKey. Zero means it has not been found yet, so a
     * key with no matching resource is looked up again on every call. The other *ResId fields
     * follow the same rule for their keys.
     */
    private int nameResId = 0;
    private String hintKey;
    private int hintResId = 0;
    private String altitudeText;
    private int altitudeResId = 0;
    private String titleKey;
    private int titleResId = 0;
    private String detailKey;
    private int detailResId = 0;
    private boolean dismissed;
    private boolean repeatable;
    private boolean passed;
    private boolean notified;
    /**
     * Read only by hasProgress, where any value above zero counts as progress.
     */
    private long distanceDriven;

    /**
     * Each float bound uses -Float.MAX_VALUE as its "no minimum" sentinel and Float.MAX_VALUE as
     * its "no maximum" sentinel. isRangeSet, matchesStats, buildRequirements and buildRangeRow all
     * compare against these exact values.
     */
    protected float maxDistance;
    protected float minDistance;
    protected float maxBrake;
    protected float minBrake;
    protected float maxEngineSpeed;
    protected float minEngineSpeed;
    protected float maxAcceleration;
    protected float minAcceleration;
    protected float maxSpeed;
    protected float minSpeed;
    /**
     * Coolant bounds are ints, so their sentinels are Integer.MIN_VALUE and Integer.MAX_VALUE
     * instead of the float pair.
     */
    protected int maxCoolant;
    protected int minCoolant;
    /**
     * Smoothness bounds use the int sentinels, as coolant does, and matchesStats checks them
     * against the aggregated score.
     */
    protected int smoothMax;
    protected int smoothMin;
    /**
     * Integer.MIN_VALUE means the challenge has no trip-count goal. matchesSample uses counting
     * mode only when this is above zero.
     */
    protected int tripCount;
    protected float maxHeightDifference;
    protected float minHeightDifference;
    /**
     * Shared progress value whose meaning depends on the mode: the number of valid trips in
     * counting mode, the summed trip distance in distance mode, and 100 after a route hit.
     * getProgressPercent and scaleToTarget convert it to and from a percentage.
     */
    private double accumulated;
    /**
     * matchesSample uses the route check only when DoubleUtils reports this value as different
     * from Float.NaN. checkRoute compares it against distances in meters.
     */
    private float radius;
    private double longitude;
    private double latitude;
    /**
     * When one of these flags is set, the matching check in matchesStats compares a
     * SmoothDriveUtil score against the bounds. Otherwise it compares the trip's extreme values.
     * buildRequirements also switches that row to the "very smooth" text.
     */
    private boolean brakeAveraged;
    private boolean speedAveraged;
    private boolean engineAveraged;
    private boolean accelerationAveraged;
    private boolean coolantAveraged;

    /**
     * Case-insensitive substring list of ISO country codes. A leading "-" makes it an exclusion
     * list, and null matches every country.
     */
    private String countryFilter;
    /**
     * One or more periods joined by "&"; a trip must satisfy every one of them. A period
     * containing "!" is negated.
     */
    protected String timePeriod;

    private Language language;
    /**
     * isAvailable parses this as a month/day/year date, and getAvailableUntil/setAvailableUntil
     * read and write this same field.
     */
    protected String displayName;
    private String iconName;
    private String thumbnailName;
    private String headline;
    private String description;
    private String subtitle;
    private String engineLabel;
    private String unitLabel;

    /**
     * -1 until a server id is set, because getServerId and setServerId read and write this field.
     */
    private long modifiedAt = -1;
    /**
     * Starts true, so a new challenge is visible. refreshStatus only starts visible challenges,
     * and compareChallenge sorts them ahead of hidden ones.
     */
    private boolean visible = true;
    /**
     * Same field as the over-category flag. When it is true, points come from ChallengeRepository
     * and progress is the share of completed sub-challenges.
     */
    private boolean active;
    /**
     * markStarted sets this to the current time, which turns a started challenge from running into
     * pending. refreshStatus sets it to -1, which reverses that.
     */
    private long activatedAt;
    /**
     * isRecent counts a challenge as recent up to one week past this time, and zero or below
     * disables that test.
     */
    private long expiryTime;

    private String requirements;
    private String extraInfo;
    private String sourceName;

    private int points;
    /**
     * Comma-separated integer ids that areUnlocksCompleted looks up in ChallengeRepository.
     */
    private String unlockIds;
    private int level;
    private boolean rewarded;
    /**
     * Despite the name, the trip evaluations store the trip's vehicle id here. getVehicleId and
     * setVehicleId use the same field, and -1 means none has been recorded.
     */
    private long lastTripId = -1;

    /**
     * With an empty or null unlockIds the result is true. Otherwise each part is parsed as an
     * integer and looked up; a part that does not parse is logged and handled like an id that has
     * no challenge. A completed challenge also has its own unlock ids checked recursively.
     */
    private boolean areUnlocksCompleted()
    {
        boolean allCompleted = true;
        if (!TextUtils.isEmpty(unlockIds))
        {
            String[] ids = unlockIds.split(",");

            for (String id : ids)
            {
                Challenge unlockChallenge = null;
                try
                {
                    unlockChallenge = ChallengeRepository.INSTANCE.findChallenge(Integer.parseInt(id));
                }
                catch (NumberFormatException ex)
                {
                    AppLog.warn(TAG, "Inalid unlockId" + id + "for challenge" + this);
                }
                if (unlockChallenge == null)
                {
                    return true;
                }
                else if (unlockChallenge.isCompleted() && unlockChallenge.areUnlocksCompleted())
                {
                    allCompleted = true;
                }
                else
                {
                    allCompleted = false;
                }

                if (allCompleted)
                {
                    return true;
                }
            }
        }

        return allCompleted;
    }

    /**
     * Only EXPLORATION challenges can return true, and only when the GPS-exploration preference
     * flag is set. Then the result is true if the last known device location is within 15 km of
     * the start location, or if the challenge was dismissed and unitLabel (also the tied country)
     * is not empty.
     */
    private boolean isGpsExplorationReady()
    {
        if (mType == ChallengeCategory.EXPLORATION &&
                !PreferenceStore.INSTANCE.isFlagSet("settings_settings_is_exploration_gps_allowed"))
        {
            return false;
        }
        if (mType == ChallengeCategory.EXPLORATION)
        {
            if (isNearby(LocationHelper.getLastKnownLocation(AvaCarApp.getInstance())))
            {
                return true;
            }
            else
            {
                return isDismissed() && !TextUtils.isEmpty(getUnitLabel());
            }
        }
        return false;
    }

    /**
     * Asks the location DAO for the trip's highest and lowest altitude and takes the absolute
     * difference. Both bounds are strict, so with minHeightDifference 100, altitudes of 50 and 180
     * give 130 and pass, while exactly 100 fails. With both sentinels left in place, every finite
     * difference passes.
     */
    private boolean isHeightDiffInRange(Trip pSample)
    {
        float altitudeDiff = (float) Math.abs(AvaCarDatabase
                .getInstance()
                .getLocationDao()
                .getMaxAltitude(pSample) - AvaCarDatabase
                .getInstance()
                .getLocationDao()
                .getMinAltitude(pSample));

        return (minHeightDifference < altitudeDiff && maxHeightDifference > altitudeDiff);
    }

    private boolean isDistanceInRange(Trip pSample)
    {
        // When there is no trip-count goal, this check lets every trip through before the distance
        // bounds are even read.
        if (tripCount == Integer.MIN_VALUE)
        {
            return true;
        }

        // Both distance bounds at their sentinels means there is no distance limit. Otherwise the
        // comparison below is inclusive: with bounds 5 and 50, a trip of exactly 50 passes.
        if (!DoubleUtils.isDifferent(maxDistance, Float.MAX_VALUE) &&
                !DoubleUtils.isDifferent(minDistance, -Float.MAX_VALUE))
        {
            return true;
        }

        return pSample.getDistance() <= maxDistance && pSample.getDistance() >= minDistance;
    }

    /**
     * A null or empty key is returned unchanged. Otherwise the key is looked up as a string
     * resource name, the id is cached in detailResId, and the key itself is returned when no
     * resource of that name exists.
     */
    private String resolveDetail()
    {
        if (detailKey == null || detailKey.equals(""))
        {
            return detailKey;
        }
        if (detailResId == 0)
        {
            detailResId = AvaCarApp.getInstance().getResources()
                    .getIdentifier(detailKey, "string", AvaCarApp
                            .getInstance().getPackageName());
            if (detailResId == 0)
            {
                return detailKey;
            }
        }
        return AvaCarApp.getInstance().getString(detailResId);
    }

    /**
     * min and max are compared with equals against their standard sentinels, so they must be boxed
     * as the same type or they never count as unset. Example: min 10 and max 50 with unit km give
     * " &gt; 10 km and &lt; 50 km", with the joining word taken from R.string.and. The entities
     * keep the signs literal in the HTML text.
     */
    private String buildRangeText(Object iMin, Object iMax, Object iStandardMin, Object iStandardMax, String iUnit)
    {
        String lRow = "";
        if (!iMin.equals(iStandardMin))
        {
            // A percent bound that formats to "100" drops the "greater than" sign. For example,
            // minSmoothness 100 with unit percent gives " 100 %" instead of " > 100 %".
            if (iUnit.equals(AvaCarApp.getInstance().getString(R.string.unit_percent)) && formatNumber(iMin).equals
                    ("100"))
            {
                lRow += "" + " ";
            }
            else
            {
                lRow += "" + " &gt; ";
            }

            lRow += formatNumber(iMin) + " " + iUnit;
            if (!iMax.equals(iStandardMax))
            {
                lRow += " " + AvaCarApp.getInstance().getString(R.string.and) + " ";
            }
        }
        if (!iMax.equals(iStandardMax))
        {
            lRow += " &lt; " + formatNumber(iMax) + " " + iUnit;
        }
        return lRow;
    }

    /**
     * Only a limit of 95 or more produces a row. With 97 the result is a line break, the bold key
     * and the "very smooth" text; with 80 the result is an empty string, so nothing is shown for
     * that value.
     */
    private String buildSmoothText(String iKey, double pLimit)
    {
        String lRow = "";
        if (pLimit >= 95)
        {
            lRow += "" + "<br>";
            lRow += bold(iKey);
            lRow += " ";
            lRow += AvaCarApp.getInstance().getString(R.string.very_smooth);
        }
        return lRow;
    }

    /**
     * Both ends are inclusive. The numeric type is taken from iMin, so iValue and iMax must be
     * boxed as the same class or the casts throw ClassCastException. A non-numeric iMin gives
     * false.
     */
    private boolean isInRange(Object iValue, Object iMin, Object iMax)
    {
        if (iMin instanceof Integer)
        {
            return ((Integer) iValue >= (Integer) iMin) && ((Integer) iValue <= (Integer) iMax);
        }
        else if (iMin instanceof Float)
        {
            return ((Float) iValue >= (Float) iMin) && ((Float) iValue <= (Float) iMax);
        }
        else if (iMin instanceof Double)
        {
            return ((Double) iValue >= (Double) iMin) && ((Double) iValue <= (Double) iMax);
        }
        else
        {
            return false;
        }
    }

    /**
     * Each check runs only while every earlier check has passed and its own range is set, so once
     * a check fails the later DAO queries are skipped. The trip statistic is fetched once and
     * shared by all averaged branches.
     */
    private boolean matchesStats(Trip pSample)
    {
        boolean hasMatch = true;
        TripStatistic lSample = AvaCarDatabase
                .getInstance()
                .getDebugDao()
                .findStatistic(pSample);

        if (hasMatch && isRangeSet(minSpeed, maxSpeed))
        {
            if (speedAveraged)
            {
                // The score is cast to float because minSpeed autoboxes to Float, which sends
                // isInRange into its Float branch, and that branch casts iValue to Float too.
                hasMatch &= isInRange((float) SmoothDriveUtil.calcSpeedScore(lSample), minSpeed, maxSpeed);
            }
            else
            {
                // Without averaging, the trip passes when its highest speed is at most maxSpeed
                // and its lowest speed is at least minSpeed. A bound left at its sentinel skips
                // that query. For example, with only maxSpeed 120 set, a trip peaking at 118
                // passes.
                boolean locatedBelow = (DoubleUtils.isEqual(Float.valueOf(maxSpeed), Float.valueOf(Float.MAX_VALUE)) ||
                        (AvaCarDatabase.getInstance()
                                .getLocationDao()
                                .getMaxSpeed(pSample) <= maxSpeed));

                hasMatch &= locatedBelow && (DoubleUtils.isEqual(minSpeed, -Float.MAX_VALUE) ||
                        (AvaCarDatabase.getInstance()
                                .getLocationDao()
                                .getMinSpeed(pSample) >= minSpeed));
            }
        }

        if (hasMatch && isRangeSet(minEngineSpeed, maxEngineSpeed))
        {
            if (engineAveraged)
            {
                hasMatch &= isInRange((float) SmoothDriveUtil.calcRpmScore(lSample), minEngineSpeed,
                        maxEngineSpeed);
            }
            else
            {
                boolean locatedBelow = (DoubleUtils.isEqual(Float.valueOf(maxEngineSpeed),
                        Float.valueOf(Float.MAX_VALUE))
                        || (AvaCarDatabase.getInstance()
                        .getLocationDao()
                        .getMaxRpm(pSample) <= maxEngineSpeed));

                hasMatch &= locatedBelow && (DoubleUtils.isEqual(minEngineSpeed, -Float.MAX_VALUE) ||
                        (AvaCarDatabase.getInstance()
                                .getLocationDao()
                                .getMinRpm(pSample) >= minEngineSpeed));
            }
        }

        if (hasMatch && isRangeSet(minAcceleration, maxAcceleration))
        {
            if (accelerationAveraged)
            {
                hasMatch &= isInRange((float) SmoothDriveUtil.calcAccelerationScore(lSample), minAcceleration,
                        maxAcceleration);
            }
            else
            {
                // The raw acceleration check passes only when both DAO lists come back empty, one
                // queried with maxAcceleration and the other with minAcceleration.
                List<SmoothDriveMeasurement> measurements = AvaCarDatabase
                        .getInstance()
                        .getLocationDao()
                        .getSamplesAccelerationAbove(pSample, maxAcceleration);
                List<SmoothDriveMeasurement> lowerMeasurements = AvaCarDatabase.getInstance().getLocationDao().
                        getSamplesAccelerationBetween(pSample, minAcceleration);
                hasMatch &= measurements.isEmpty() && lowerMeasurements.isEmpty();
            }
        }

        if (hasMatch && isRangeSet(minBrake, maxBrake))
        {
            if (brakeAveraged)
            {
                hasMatch &= isInRange((float) SmoothDriveUtil.calcBrakeScore(lSample), minBrake, maxBrake);
            }
            else
            {
                // The raw brake check works the same way: one DAO list is queried with maxBrake,
                // the other with minBrake, and the trip passes only when both are empty.
                List<SmoothDriveMeasurement> measurements = AvaCarDatabase
                        .getInstance()
                        .getLocationDao()
                        .getSamplesDecelerationBetween(pSample, maxBrake);
                List<SmoothDriveMeasurement> lowerMeasurements = AvaCarDatabase
                        .getInstance()
                        .getLocationDao()
                        .getSamplesDecelerationBelow(pSample, minBrake);
                hasMatch &= measurements.isEmpty() && lowerMeasurements.isEmpty();
            }
        }

        if (hasMatch && isRangeSet(minCoolant, maxCoolant))
        {
            if (coolantAveraged)
            {
                // The cast to int matters because the coolant bounds box to Integer, and isInRange
                // then casts iValue to Integer as well.
                hasMatch &= isInRange((int) SmoothDriveUtil.calcCoolantScore(lSample), minCoolant, maxCoolant);
            }
            else
            {
                // Coolant bounds are plain ints, so their sentinels are compared directly with ==
                // instead of through DoubleUtils.
                boolean locatedBelow = (maxCoolant == Integer.MAX_VALUE ||
                        (AvaCarDatabase.getInstance()
                                .getLocationDao()
                                .getMaxCoolant(pSample) <= maxCoolant));

                hasMatch &= locatedBelow && (minCoolant == Integer.MIN_VALUE ||
                        (AvaCarDatabase.getInstance()
                                .getLocationDao()
                                .getMinCoolant(pSample) >= minCoolant));
            }
        }

        if (hasMatch && isRangeSet(smoothMin, smoothMax))
        {
            // smoothMin boxes to Integer, so isInRange takes its Integer branch and expects the
            // aggregated result in that type.
            hasMatch &= isInRange(SmoothDriveUtil.aggregateScore(lSample).getAggregatedResult(), smoothMin, smoothMax);
        }

        return hasMatch;
    }

    /**
     * An empty or null timePeriod lets every trip through. Otherwise the trip's start and end
     * times must satisfy every "&"-separated part. For example, "A&!B" requires the trip to fall
     * in A and not in B. A string made only of separators yields no parts and returns false.
     */
    private boolean matchesTimePeriod(Trip iSample)
    {
        if (!TextUtils.isEmpty(timePeriod))
        {
            boolean matchesTimePeriod = false;
            String[] periods = timePeriod.split("&");
            for (String period : periods)
            {
                // a leading "!" negates the period
                if (period.contains("!"))
                {
                    // replaceAll strips every "!" in the part, not only a leading one, before the
                    // TimePeriod is built.
                    matchesTimePeriod = !new TimePeriod(period.replaceAll("!", ""))
                            .isActiveDuring(iSample.getStartTime(), iSample.getEndTime());
                }
                else
                {
                    matchesTimePeriod = new TimePeriod(period).isActiveDuring(iSample.getStartTime(),
                            iSample.getEndTime());
                }
                if (!matchesTimePeriod)
                {
                    return false;
                }
            }
            return matchesTimePeriod;
        }
        else
        {
            return true;
        }
    }

    /**
     * Fills the {minDistance} and {unit} placeholders in resource text. The distance is converted
     * to the display unit and truncated, and in the UK one is added, so a converted 31.07 is shown
     * as 32 miles. Text without the placeholders is returned unchanged.
     */
    private String formatDistance(String pSource)
    {
        int target = UnitFormatter.isUnitedKingdom() ? 1 : 0;
        String replaced = pSource.replace("{minDistance}", String.valueOf(formatNumber(((int) UnitFormatter
                .kilometersToDisplayUnit(getMinDistance()) + target))));

        return replaced
                .replace("{unit}", AvaCarApp.getInstance().getString(UnitFormatter.isUnitedKingdom() ? R.string.miles :
                        R.string.km));
    }

    public long getLastTripId()
    {
        return lastTripId;
    }

    public double getLongitude()
    {
        return longitude;
    }

    /**
     * Each coordinate must lie outside ±0.1 degrees. A challenge at latitude 52.5 and longitude
     * 0.05 therefore counts as having no start location, and isNearby then returns false.
     */
    public boolean hasStartLocation()
    {
        return (latitude < -0.1 || latitude > 0.1) && (longitude < -0.1 || longitude > 0.1);
    }

    public int getMaxCoolant()
    {
        return maxCoolant;
    }

    /**
     * Distance in meters from Location.distanceTo, measured from a Location built freshly from
     * latitude and longitude on each call.
     */
    public float distanceFrom(Location iLocation)
    {
        return getStartLocation().distanceTo(iLocation);
    }

    /**
     * Sorts challenges nearest to the given location first. The difference in meters is truncated
     * to int, so distances of 1200.7 and 300.2 compare as 900, and challenges less than one meter
     * apart compare as equal.
     */
    public static class DistanceComparator implements Comparator
    {
        private Location location;

        public DistanceComparator(Location iLocation)
        {
            location = iLocation;
        }

        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareDistance((Challenge) lhs, (Challenge) rhs);
        }

        public int compareDistance(Challenge lhs, Challenge rhs)
        {
            return (int) (lhs.distanceFrom(location) - rhs.distanceFrom(location));
        }

        @Override
        public boolean equals(Object object)
        {
            return false;
        }

        @Override
        public int hashCode()
        {
            return super.hashCode();
        }
    }

    /**
     * Completed challenges come first, then running ones, then visible ones, and remaining ties
     * are broken by ascending mTimestamp. For example, of two incomplete, running, visible
     * challenges with timestamps 5 and 9, the one with 5 sorts first.
     */
    public int compareChallenge(Challenge challenge)
    {
        if (isCompleted() && !challenge.isCompleted())
        {
            return -1;
        }
        else if (!isCompleted() && challenge.isCompleted())
        {
            return 1;
        }
        else if (isRunning() && !challenge.isRunning())
        {
            return -1;
        }
        else if (!isRunning() && challenge.isRunning())
        {
            return 1;
        }
        else if (isVisible() && !challenge.isVisible())
        {
            return -1;
        }
        else if (!isVisible() && challenge.isVisible())
        {
            return 1;
        }
        else if (mTimestamp < challenge.mTimestamp)
        {
            return -1;
        }
        else if (mTimestamp == challenge.mTimestamp)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * The last five characters of the built key are cut off. A nameKey of "abc_name" gives the key
     * "social_media_graphic_challenge_abc", which is then resolved as a string resource, with the
     * resolved name as a fallback.
     */
    public String getSocialGraphicText(Context context)
    {
        String key = "social_media_graphic_challenge_" + getNameKey();
        key = key.substring(0, key.length() - 5);
        return resolveResource(context, key);
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setMinDistance(float minDistance)
    {
        this.minDistance = minDistance;
    }

    public String getAltitudeText()
    {
        return altitudeText;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public void setActivatedAt(long activatedAt)
    {
        this.activatedAt = activatedAt;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDismissed(boolean pDismissed)
    {
        this.dismissed = pDismissed;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * isSampleValid runs first and makes its database queries even when the challenge is not
     * running or is already completed, because the state checks come after it in the condition.
     */
    protected boolean isTripCandidate(Object iLatest)
    {
        return (iLatest instanceof Trip && isSampleValid((Trip) iLatest)) && isRunning() && !isCompleted();
    }

    /**
     * Distance mode: a trip outside the distance range is ignored without changing accumulated and
     * returns false.
     */
    protected boolean accumulateSample(Trip iSample)
    {
        if (!isDistanceInRange(iSample))
        {
            return false;
        }

        accumulated += iSample.getDistance();

        // Each trip that leaves the total at or above minDistance stamps the completion time and
        // the trip's vehicle again. Example: with minDistance 100, trips of 60 and 50 complete at
        // the second trip's end with accumulated 110.
        if (accumulated >= minDistance)
        {
            mCompletedAt = iSample.getEndTime();
            lastTripId = iSample.getVehicleId();
        }

        return true;
    }

    /**
     * Counting mode keeps the count in accumulated, truncated to int on each call. An invalid trip
     * leaves the count as it was and returns false.
     */
    protected boolean countSample(Trip iSample)
    {
        int count = (int) accumulated;
        boolean valid = isSampleValid(iSample);
        if (valid)
        {
            count++;
            // Completion is recorded only once. Later valid trips still raise the count but leave
            // mCompletedAt and the recorded vehicle alone. Example: with accumulated 2 and tripCount
            // 3, a valid trip makes the count 3 and completes at that trip's end time.
            if (mCompletedAt == Long.MIN_VALUE && count >= tripCount)
            {
                mCompletedAt = iSample.getEndTime();
                setLastTripId(iSample.getVehicleId());
            }
        }
        accumulated = count;
        return valid;
    }

    public String getIconName()
    {
        return iconName;
    }

    /**
     * An over-category challenge that is completed takes its points from ChallengeRepository. Any
     * other completed challenge earns its own points, and anything not completed earns zero.
     */
    public int getPointsGained()
    {
        if (isActive() && isCompleted())
        {
            return ChallengeRepository.getOverCategoryPoints(this);
        }
        else if (isCompleted())
        {
            return points;
        }
        return 0;
    }

    public String getTitleKey()
    {
        return titleKey;
    }

    public float getMinBrake()
    {
        return minBrake;
    }

    public long getDistanceDriven()
    {
        return distanceDriven;
    }

    public void setMaxHeightDifference(float maxHeightDifference)
    {
        this.maxHeightDifference = maxHeightDifference;
    }

    public void setAltitudeText(String altitude)
    {
        this.altitudeText = altitude;
    }

    public void setCoolantAveraged(boolean coolantAveraged)
    {
        this.coolantAveraged = coolantAveraged;
    }

    public Language getLanguage()
    {
        return language;
    }

    public void setLanguage(Language language)
    {
        this.language = language;
    }

    public boolean isPassed()
    {
        return passed;
    }

    /**
     * Uses the same lookup as resolveDetail, caching the id in hintResId. A key without a matching
     * resource is returned as the hint text.
     */
    public String getHint()
    {
        if (hintKey == null || hintKey.equals(""))
        {
            return hintKey;
        }
        if (hintResId == 0)
        {
            hintResId = AvaCarApp.getInstance().getResources()
                    .getIdentifier(hintKey, "string", AvaCarApp.getInstance().getPackageName());
            if (hintResId == 0)
            {
                return hintKey;
            }
        }
        return AvaCarApp.getInstance().getString(hintResId);
    }

    public boolean hasProgress()
    {
        // True once any distance has been driven or once the challenge is completed.
        return distanceDriven > 0 || isCompleted();
    }

    public boolean isRunning()
    {
        // Running requires no completion time plus one of three conditions: a start time above
        // zero with no pending activation, the passed flag (which is also the background flag), or
        // the GPS exploration condition.
        return (((mStartTime > 0 && activatedAt <= 0) || isPassed()
                || isGpsExplorationReady()) && (mCompletedAt == Long.MIN_VALUE));
    }

    /**
     * Over-category: the share of completed sub-challenges, so 3 of 4 gives 75. With no
     * sub-challenges the result is 0.0/0.0, which is NaN. Otherwise a completed challenge gives
     * 100 and one that is neither running nor pending gives 0.
     */
    public double getProgressPercent(Object iLatest)
    {
        if (active)
        {
            double children = 0;
            List<Challenge> categoryChallenges = ChallengeRepository.INSTANCE
                    .getSubChallenges(mTimestamp);
            double challengesTotal = categoryChallenges.size();

            for (Challenge challenge : categoryChallenges)
            {
                if (challenge.isCompleted())
                {
                    children++;
                }
            }
            double percentage = children / challengesTotal * 100;
            AppLog.error(TAG, "getProgressInPercent: " + children + " / " + challengesTotal + " * 100 = " +
                    percentage);

            return percentage;
        }
        else if (isCompleted())
        {
            return 100;
        }
        else if (isRunning() || isPending())
        {
            // A candidate trip is fed into matchesSample here, which changes accumulated. Passing
            // the same trip in a later call therefore counts it again.
            if (iLatest != null && isTripCandidate(iLatest))
            {
                matchesSample(iLatest);
            }

            if (tripCount != Integer.MIN_VALUE)
            {
                // Counting mode: 1 of 4 trips gives 25. Distance mode below: 50 accumulated toward
                // a minDistance of 200 also gives 25. With neither goal set, accumulated is
                // returned as is, which is why a route hit stores 100.
                return accumulated / tripCount * 100;
            }
            else if (DoubleUtils.isDifferent(minDistance, -Float.MAX_VALUE))
            {
                return accumulated / minDistance * 100;
            }
            else
            {
                return accumulated;
            }
        }
        else
        {
            return 0;
        }
    }

    public String getRequirements()
    {
        return requirements;
    }

    public void setRequirements(String requirements)
    {
        this.requirements = requirements;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setMaxEngineSpeed(float maxEngineSpeed)
    {
        this.maxEngineSpeed = maxEngineSpeed;
    }

    public void setMaxCoolant(int maxCoolant)
    {
        this.maxCoolant = maxCoolant;
    }

    @Override
    public long getTimestamp()
    {
        return mTimestamp;
    }

    @Override
    public void setTimestamp(long pTimestamp)
    {
        this.mTimestamp = pTimestamp;
    }

    public void setExtraInfo(String extraInfo)
    {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo()
    {
        return extraInfo;
    }

    public void setRewarded(boolean rewarded)
    {
        this.rewarded = rewarded;
    }

    public boolean isRewarded()
    {
        return rewarded;
    }

    /**
     * Copies the definition and the progress state, including accumulated, mCompletedAt and the
     * cached resource ids, so copying a completed challenge makes this one completed too.
     * carSpecific, unlockedManually, the notification times, street, city, fuelType and orderNo
     * are not copied.
     */
    public void copyFrom(Challenge iOther)
    {
        mTimestamp = iOther.mTimestamp;
        mType = iOther.mType;
        mStartTime = iOther.mStartTime;
        mCompletedAt = iOther.mCompletedAt;
        unlockIds = iOther.unlockIds;
        points = iOther.points;
        nameKey = iOther.nameKey;
        nameResId = iOther.nameResId;
        hintKey = iOther.hintKey;
        hintResId = iOther.hintResId;
        altitudeText = iOther.altitudeText;
        altitudeResId = iOther.altitudeResId;
        altitudeText = iOther.altitudeText;
        altitudeResId = iOther.altitudeResId;
        titleKey = iOther.titleKey;
        titleResId = iOther.titleResId;
        detailKey = iOther.detailKey;
        detailResId = iOther.detailResId;
        rewarded = iOther.rewarded;
        repeatable = iOther.repeatable;
        passed = iOther.passed;
        lastTripId = iOther.lastTripId;
        notified = iOther.notified;
        modifiedAt = iOther.modifiedAt;
        maxDistance = iOther.maxDistance;
        minDistance = iOther.minDistance;
        maxEngineSpeed = iOther.maxEngineSpeed;
        minEngineSpeed = iOther.minEngineSpeed;
        maxSpeed = iOther.maxSpeed;
        minSpeed = iOther.minSpeed;
        maxAcceleration = iOther.maxAcceleration;
        minAcceleration = iOther.minAcceleration;
        maxBrake = iOther.maxBrake;
        minBrake = iOther.minBrake;
        maxCoolant = iOther.maxCoolant;
        minCoolant = iOther.minCoolant;
        smoothMax = iOther.smoothMax;
        smoothMin = iOther.smoothMin;
        accumulated = iOther.accumulated;
        tripCount = iOther.tripCount;
        radius = iOther.radius;
        latitude = iOther.latitude;
        longitude = iOther.longitude;
        maxHeightDifference = iOther.maxHeightDifference;
        minHeightDifference = iOther.minHeightDifference;
        brakeAveraged = iOther.brakeAveraged;
        speedAveraged = iOther.speedAveraged;
        engineAveraged = iOther.engineAveraged;
        accelerationAveraged = iOther.accelerationAveraged;
        coolantAveraged = iOther.coolantAveraged;
        countryFilter = iOther.countryFilter;
        language = iOther.language;
        timePeriod = iOther.timePeriod;
        displayName = iOther.displayName;
        thumbnailName = iOther.thumbnailName;
        iconName = iOther.iconName;
        headline = iOther.headline;
        level = iOther.level;
        sourceName = iOther.sourceName;
        engineLabel = iOther.engineLabel;
        subtitle = iOther.subtitle;
        unitLabel = iOther.unitLabel;
        activatedAt = iOther.activatedAt;
        dismissed = iOther.dismissed;
        active = iOther.active;
        requirements = iOther.requirements;
        description = iOther.description;
        extraInfo = iOther.extraInfo;
        distanceDriven = iOther.distanceDriven;
        expiryTime = iOther.expiryTime;
        className = iOther.className;
    }

    /**
     * Writes a row only when at least one bound differs from its sentinel. Because the comparison
     * uses equals on boxed values, a float bound must be compared with Float sentinels and an int
     * bound with Integer sentinels.
     */
    protected String buildRangeRow(String iKey, Object iMin, Object iMax, Object iStandardMin, Object iStandardMax,
                                   String iUnit)
    {
        String value = "";
        if (!iMin.equals(iStandardMin) || !iMax.equals(iStandardMax))
        {
            value += "" + "<br>";
            value += bold(iKey);
            value += buildRangeText(iMin, iMax, iStandardMin, iStandardMax, iUnit);
        }

        return value;
    }

    /**
     * Route mode: returns false when both coordinates equal Double.MIN_VALUE or when DoubleUtils
     * reports radius as equal to Float.NaN. Otherwise it scans the trip's location samples in
     * order and stops at the first one closer than radius meters.
     */
    protected boolean checkRoute(Trip iSample)
    {
        if (!DoubleUtils.isDifferent(latitude, Double.MIN_VALUE) && !DoubleUtils.isDifferent(longitude,
                Double.MIN_VALUE))
        {
            return false;
        }
        if (!DoubleUtils.isDifferent(radius, Float.NaN))
        {
            return false;
        }

        boolean inRange = false;
        AvaCarDatabase db = AvaCarDatabase.getInstance();
        SmoothDriveMeasurement sample = null;
        List<SmoothDriveMeasurement> samples = db.getLocationDao().getAllSamples(iSample);

        if (DoubleUtils.isDifferent(latitude, Double.MIN_VALUE) && DoubleUtils.isDifferent(longitude,
                Double.MIN_VALUE))
        {
            for (SmoothDriveMeasurement measurement : samples)
            {
                sample = measurement;
                if (LocationHelper.distanceMeters(longitude, latitude,
                        measurement.getLongitude(),
                        measurement.getLatitude()) < radius)
                {
                    inRange = true;
                    break;
                }
            }
        }
        else if (DoubleUtils.isDifferent(latitude, Double.MIN_VALUE))
        {
            // With only one coordinate set, each sample supplies its own value for the missing
            // coordinate, so only the set one decides the distance.
            for (SmoothDriveMeasurement measurement : samples)
            {
                sample = measurement;
                if (LocationHelper.distanceMeters(measurement.getLongitude(), latitude,
                        measurement.getLongitude(),
                        measurement.getLatitude()) < radius)
                {
                    inRange = true;
                    break;
                }
            }
        }
        else if (DoubleUtils.isDifferent(longitude, Double.MIN_VALUE))
        {
            for (SmoothDriveMeasurement measurement : samples)
            {
                sample = measurement;
                if (LocationHelper.distanceMeters(longitude, measurement.getLatitude(),
                        measurement.getLongitude(),
                        measurement.getLatitude()) < radius)
                {
                    inRange = true;
                    break;
                }
            }
        }

        if (inRange)
        {
            // A hit records full progress, the trip's vehicle id and the timestamp of the matching
            // sample as the completion time. sample is never null here because inRange only
            // becomes true after sample is assigned inside the loop.
            this.accumulated = 100;
            setLastTripId(iSample.getVehicleId());
            setCompletedAt(sample.getTimestamp());
        }
        return inRange;
    }

    /**
     * A visible challenge gets its activation cleared and its start time set to now, which makes
     * isRunning true unless it is already completed. A hidden challenge is left unchanged, and the
     * call then reports isRunning.
     */
    public boolean refreshStatus()
    {
        if (isVisible())
        {
            setActivatedAt(-1);
            setStartTime(System.currentTimeMillis());
        }
        return isRunning();
    }

    public String getDetailKey()
    {
        return detailKey;
    }

    public float getMaxEngineSpeed()
    {
        return maxEngineSpeed;
    }

    public String getUnlockIds()
    {
        return unlockIds;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public float getMaxHeightDifference()
    {
        return maxHeightDifference;
    }

    public boolean isSpeedAveraged()
    {
        return speedAveraged;
    }

    public long getExpiryTime()
    {
        return expiryTime;
    }

    /**
     * Builds HTML-style text with <br> and <b>. With an empty requirements value (also the sub
     * category), the text lists the title, the task line, the altitude text, the requirement rows
     * and the detail. Otherwise the title is followed by the checkpoint placeholder filled with
     * the resolved hint.
     */
    public String buildDescription(boolean iAdditionalInfo)
    {
        String description = resolveTitle() + "<br>";
        if (TextUtils.isEmpty(getRequirements()))
        {
            description += AvaCarApp.getInstance().getString(R.string.challenge_success_task_line);
            description += "<br>";
            if (!TextUtils.isEmpty(altitudeText))
            {
                description += "<br>" + getAltitudeDisplay();
            }
            description += buildRequirements();
            if (!TextUtils.isEmpty(detailKey))
            {
                description += "<br><br>" + resolveDetail();
            }
        }
        else
        {
            description = String.format(description + AvaCarApp
                    .getInstance().getString(R.string.challenge_checkpoint_st_placeholder), resolveResource(null,
                    getHintKey()));
        }

        if (iAdditionalInfo)
        {
            // Uses getPoints, so an over-category challenge shows the ChallengeRepository total
            // instead of its own points field.
            description += "<br><br>" + String
                    .format(AvaCarApp.getInstance().getString(R.string.challenge_info_gained_points_message),
                            String.valueOf(getPoints()));
        }
        return description;
    }

    public void setMinHeightDifference(float minHeightDifference)
    {
        this.minHeightDifference = minHeightDifference;
    }

    /**
     * A null, empty or unparsable displayName makes the challenge available, and a parse failure
     * is logged. A parsed month/day/year value means midnight at the start of that day in the
     * default time zone, so availability ends as soon as that day begins.
     */
    public boolean isAvailable()
    {
        if (displayName != null)
        {
            if (displayName.isEmpty())
            {
                return true;
            }

            try
            {
                SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy");
                Date releaseDate = parser.parse(displayName);
                return releaseDate.after(new Date());
            }
            catch (ParseException pEx)
            {
                AppLog.logException(pEx);
                return true;
            }
        }
        else
        {
            return true;
        }
    }

    public void setDetailKey(String pDetailKey)
    {
        this.detailKey = pDetailKey;
    }

    public boolean isNotified()
    {
        return notified;
    }

    public void setNotified(boolean notified)
    {
        this.notified = notified;
    }

    /**
     * A resolved title keeps its bold markup as <b> tags through getStringWithBold and then gets
     * its distance placeholders filled. A key without a matching resource is returned raw, with no
     * placeholder substitution.
     */
    public String resolveTitle()
    {
        if (titleKey == null || titleKey.equals(""))
        {
            return titleKey;
        }
        if (titleResId == 0)
        {
            titleResId = AvaCarApp.getInstance().getResources()
                    .getIdentifier(titleKey, "string", AvaCarApp.getInstance().getPackageName());

            if (titleResId == 0)
            {
                return titleKey;
            }
        }

        return formatDistance(getStringWithBold(titleResId));
    }

    public boolean isCoolantAveraged()
    {
        return coolantAveraged;
    }

    public void setTitleKey(String pTitleKey)
    {
        this.titleKey = pTitleKey;
    }

    String getEngineLabel()
    {
        return engineLabel;
    }

    public float getRadius()
    {
        return radius;
    }

    public String getCountryFilter()
    {
        return countryFilter;
    }

    public int getMaxSmoothness()
    {
        return smoothMax;
    }

    public void setMinBrake(float minBrake)
    {
        this.minBrake = minBrake;
    }

    public void setMaxBrake(float maxBrake)
    {
        this.maxBrake = maxBrake;
    }

    public void setIconName(String iconName)
    {
        this.iconName = iconName;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public long getCompletedAt()
    {
        return mCompletedAt;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object iOther)
    {
        // Float.compare and Double.compare are used below, so two NaN radii count as equal while
        // 0.0 and -0.0 count as different.
        if (this == iOther)
        {
            return true;
        }
        if (!(iOther instanceof Challenge))
        {
            return false;
        }

        Challenge other = (Challenge) iOther;

        if (mTimestamp != other.mTimestamp)
        {
            return false;
        }
        if (mStartTime != other.mStartTime)
        {
            return false;
        }
        if (mCompletedAt != other.mCompletedAt)
        {
            return false;
        }
        if (points != other.points)
        {
            return false;
        }
        if (nameResId != other.nameResId)
        {
            return false;
        }
        if (hintResId != other.hintResId)
        {
            return false;
        }
        if (altitudeResId != other.altitudeResId)
        {
            return false;
        }
        if (titleResId != other.titleResId)
        {
            return false;
        }
        if (detailResId != other.detailResId)
        {
            return false;
        }
        if (rewarded != other.rewarded)
        {
            return false;
        }
        if (repeatable != other.repeatable)
        {
            return false;
        }
        if (passed != other.passed)
        {
            return false;
        }
        if (lastTripId != other.lastTripId)
        {
            return false;
        }
        if (notified != other.notified)
        {
            return false;
        }
        if (modifiedAt != other.modifiedAt)
        {
            return false;
        }
        if (Float.compare(other.maxDistance, maxDistance) != 0)
        {
            return false;
        }
        if (Float.compare(other.minDistance, minDistance) != 0)
        {
            return false;
        }
        if (Float.compare(other.maxEngineSpeed, maxEngineSpeed) != 0)
        {
            return false;
        }
        if (Float.compare(other.minEngineSpeed, minEngineSpeed) != 0)
        {
            return false;
        }
        if (Float.compare(other.maxSpeed, maxSpeed) != 0)
        {
            return false;
        }
        if (Float.compare(other.minSpeed, minSpeed) != 0)
        {
            return false;
        }
        if (Float.compare(other.maxAcceleration, maxAcceleration) != 0)
        {
            return false;
        }
        if (Float.compare(other.minAcceleration, minAcceleration) != 0)
        {
            return false;
        }
        if (Float.compare(other.maxBrake, maxBrake) != 0)
        {
            return false;
        }
        if (Float.compare(other.minBrake, minBrake) != 0)
        {
            return false;
        }
        if (maxCoolant != other.maxCoolant)
        {
            return false;
        }
        if (minCoolant != other.minCoolant)
        {
            return false;
        }
        if (smoothMax != other.smoothMax)
        {
            return false;
        }
        if (smoothMin != other.smoothMin)
        {
            return false;
        }
        if (Double.compare(other.accumulated, accumulated) != 0)
        {
            return false;
        }
        if (tripCount != other.tripCount)
        {
            return false;
        }
        if (Float.compare(other.radius, radius) != 0)
        {
            return false;
        }
        if (Double.compare(other.latitude, latitude) != 0)
        {
            return false;
        }
        if (Double.compare(other.longitude, longitude) != 0)
        {
            return false;
        }
        if (Float.compare(other.maxHeightDifference, maxHeightDifference) != 0)
        {
            return false;
        }
        if (Float.compare(other.minHeightDifference, minHeightDifference) != 0)
        {
            return false;
        }
        if (brakeAveraged != other.brakeAveraged)
        {
            return false;
        }
        if (speedAveraged != other.speedAveraged)
        {
            return false;
        }
        if (engineAveraged != other.engineAveraged)
        {
            return false;
        }
        if (accelerationAveraged != other.accelerationAveraged)
        {
            return false;
        }
        if (coolantAveraged != other.coolantAveraged)
        {
            return false;
        }
        if (level != other.level)
        {
            return false;
        }
        if (mType != other.mType)
        {
            return false;
        }
        if (unlockIds != null ? !unlockIds.equals(other.unlockIds) : other.unlockIds != null)
        {
            return false;
        }
        if (nameKey != null ? !nameKey.equals(other.nameKey) : other.nameKey != null)
        {
            return false;
        }
        if (hintKey != null ? !hintKey.equals(other.hintKey) : other.hintKey != null)
        {
            return false;
        }
        if (altitudeText != null ? !altitudeText.equals(other.altitudeText) : other.altitudeText != null)
        {
            return false;
        }
        if (titleKey != null ? !titleKey.equals(other.titleKey) : other.titleKey != null)
        {
            return false;
        }
        if (detailKey != null ? !detailKey.equals(other.detailKey) : other.detailKey != null)
        {
            return false;
        }
        if (countryFilter != null ? !countryFilter.equals(other.countryFilter) : other.countryFilter != null)
        {
            return false;
        }
        if (language != other.language)
        {
            return false;
        }
        if (timePeriod != null ? !timePeriod.equals(other.timePeriod) : other.timePeriod != null)
        {
            return false;
        }
        if (displayName != null ? !displayName.equals(other.displayName) : other.displayName != null)
        {
            return false;
        }
        if (thumbnailName != null ? !thumbnailName.equals(other.thumbnailName) : other.thumbnailName != null)
        {
            return false;
        }
        if (iconName != null ? !iconName.equals(other.iconName) : other.iconName != null)
        {
            return false;
        }
        if (headline != null ? !headline.equals(other.headline) : other.headline != null)
        {
            return false;
        }
        if (sourceName != null ? !sourceName.equals(other.sourceName) : other.sourceName != null)
        {
            return false;
        }
        if (engineLabel != null ? !engineLabel.equals(other.engineLabel) : other.engineLabel != null)
        {
            return false;
        }
        return subtitle != null ? subtitle.equals(other.subtitle) : other.subtitle == null;
    }

    public float getMaxAcceleration()
    {
        return maxAcceleration;
    }

    public boolean isAccelerationAveraged()
    {
        return accelerationAveraged;
    }

    public float getMaxBrake()
    {
        return maxBrake;
    }

    /**
     * Has three paths. If the altitude key names a resource, that resource text gets {altitude},
     * {unit} and the distance placeholders filled. If it names no resource, the key text itself
     * gets {altitude} and {unit} filled, and the lookup repeats on later calls because the id
     * stays zero. If altitudeText is empty, the result is an empty string; if it is null, the
     * result is also an empty string.
     */
    public String getAltitudeDisplay()
    {
        String text = "";
        int unit = R.string.unit_meter;
        if (this.altitudeText != null && !this.altitudeText.equals(""))
        {
            if (this.altitudeResId == 0)
            {
                this.altitudeResId = AvaCarApp
                        .getInstance()
                        .getResources()
                        .getIdentifier(this.altitudeText, "string", AvaCarApp.getInstance().getPackageName());

                if (this.altitudeResId == 0)
                {
                    String replaceAltitude = this.altitudeText.replace("{altitude}", formatNumber(
                            (int) UnitFormatter.metersToFeet(getMinHeightDifference())) + "");

                    // The unit is feet in the UK and meters elsewhere.
                    unit = UnitFormatter.isUnitedKingdom() ? R.string.feet : R.string.unit_meter;
                    text = replaceAltitude.replace("{unit}", AvaCarApp.getInstance().getString(unit));
                    return text;
                }
            }

            text = AvaCarApp.getInstance().getString(this.altitudeResId);
            String replaceAltitude = text.replace("{altitude}",
                    String.valueOf(formatNumber((int) UnitFormatter
                            .metersToFeet(getMinHeightDifference()))));
            unit = UnitFormatter.isUnitedKingdom() ? R.string.feet : R.string.unit_meter;
            text = replaceAltitude.replace("{unit}", AvaCarApp.getInstance().getString(unit));
            text = formatDistance(text);
        }
        else if (altitudeText != null)
        {
            text = altitudeText.replace("{altitude}",
                    String.valueOf(formatNumber((int) UnitFormatter
                            .metersToFeet(getMinHeightDifference()))));
            unit = UnitFormatter.isUnitedKingdom() ? R.string.feet : R.string.unit_meter;
            text = text.replace("{unit}", AvaCarApp.getInstance().getString(unit));
        }

        return text;
    }

    /**
     * Setting an activation time makes a started, incomplete challenge pending instead of running,
     * because isRunning requires activatedAt to be zero or below.
     */
    public void markStarted()
    {
        setActivatedAt(System.currentTimeMillis());
    }

    public String getFullDescription()
    {
        return buildDescription(true);
    }

    public double getLatitude()
    {
        return latitude;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getTimePeriod()
    {
        return timePeriod;
    }

    protected boolean shouldSkipSample()
    {
        return false;
    }

    /**
     * The resolved name is inserted in bold into the start-message resource, followed by the hint
     * and the requirement rows from buildSummary.
     */
    public String buildStartMessage()
    {
        String description;
        description = String.format(
                AvaCarApp.getInstance().getString(R.string.challenge_start_message),
                this.bold(this.resolveName()));

        description += "<br>";
        description += this.buildSummary();

        return description;
    }

    public String getUnitLabel()
    {
        return unitLabel;
    }

    public void setMaxAcceleration(float maxAcceleration)
    {
        this.maxAcceleration = maxAcceleration;
    }

    // Returns the resource text with its bold spans wrapped in <b> tags
    protected String getStringWithBold(int iId)
    {
        String toBeReturnedText = "";
        CharSequence text = AvaCarApp.getInstance().getText(iId);

        toBeReturnedText = text.toString();
        // getText returns a SpannedString only when the resource carries markup. Plain resources
        // skip the loop and come back as their text.
        if (text instanceof SpannedString)
        {
            SpannedString spann = (SpannedString) text;
            StyleSpan[] spans = spann.getSpans(0, spann.length(), StyleSpan.class);
            for (int i = 0; i < spans.length; i++)
            {
                StyleSpan span = spans[i];
                int start = spann.getSpanStart(span);
                int end = spann.getSpanEnd(span);
                toBeReturnedText = text.subSequence(0, start).toString() + "<b>" + text.subSequence(
                        start, end) + "</b>" + text.subSequence(end, text.length()).toString();
            }
        }
        return toBeReturnedText;
    }

    public void setCompletedAt(long pCompletedAt)
    {
        this.mCompletedAt = pCompletedAt;
    }

    public void setCountryFilter(String countryFilter)
    {
        this.countryFilter = countryFilter;
    }

    public void setSpeedAveraged(boolean speedAveraged)
    {
        this.speedAveraged = speedAveraged;
    }

    /**
     * Over-category challenges report the ChallengeRepository total. mergeFrom copies through this
     * getter, so it copies that total as well.
     */
    public int getPoints()
    {
        if (this.isActive())
        {
            return ChallengeRepository.getOverCategoryPoints(this);
        }
        return points;
    }

    protected void setEngineLabel(String engineLabel)
    {
        this.engineLabel = engineLabel;
    }

    public ChallengeCategory getType()
    {
        return mType;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setMaxSpeed(float maxSpeed)
    {
        this.maxSpeed = maxSpeed;
    }

    public void setMinSpeed(float minSpeed)
    {
        this.minSpeed = minSpeed;
    }

    public float getMinSpeed()
    {
        return minSpeed;
    }

    public void setType(ChallengeCategory type)
    {
        this.mType = type;
    }

    public void setMinSmoothness(int minSmoothness)
    {
        this.smoothMin = minSmoothness;
    }

    public int getMinSmoothness()
    {
        return smoothMin;
    }

    public void setExpiryTime(long expiryTime)
    {
        this.expiryTime = expiryTime;
    }

    public void setUnlockIds(String unlockIds)
    {
        this.unlockIds = unlockIds;
    }

    public void setPassed(boolean passed)
    {
        this.passed = passed;
    }

    public float getMaxSpeed()
    {
        return maxSpeed;
    }

    public float getMinHeightDifference()
    {
        return minHeightDifference;
    }

    public boolean isPending()
    {
        // Pending means started, not completed, and activated through markStarted.
        return (mStartTime > 0 && mCompletedAt == Long.MIN_VALUE && activatedAt > 0);
    }

    public boolean isBrakeAveraged()
    {
        return brakeAveraged;
    }

    public void setBrakeAveraged(boolean brakeAveraged)
    {
        this.brakeAveraged = brakeAveraged;
    }

    public String getThumbnailName()
    {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName)
    {
        this.thumbnailName = thumbnailName;
    }

    public Location getStartLocation()
    {
        // The Location has an empty provider name and carries only latitude and longitude.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    public boolean isRepeatable()
    {
        return repeatable;
    }

    public String getHintKey()
    {
        return hintKey;
    }

    public float getMinDistance()
    {
        return minDistance;
    }

    public boolean isCompleted()
    {
        return mCompletedAt != Long.MIN_VALUE;
    }

    public float getMaxDistance()
    {
        return maxDistance;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public long getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(long startTime)
    {
        this.mStartTime = startTime;
    }

    public String getNameKey()
    {
        return nameKey;
    }

    public void setNameKey(String nameKey)
    {
        this.nameKey = nameKey;
    }

    public float getMinEngineSpeed()
    {
        return minEngineSpeed;
    }

    public boolean isEngineAveraged()
    {
        return this.engineAveraged;
    }

    public int getMinCoolant()
    {
        return minCoolant;
    }

    /**
     * Builds one HTML row per bound that is set, in this order: distance, speed, engine speed,
     * acceleration, brake, coolant, smoothness, height difference, time period and trip count.
     * Rows for averaged values use buildSmoothText instead.
     */
    public String buildRequirements()
    {
        String description;
        float minDist = minDistance;
        float maxDist = maxDistance;
        int unit;

        if (UnitFormatter.isUnitedKingdom())
        {
            unit = R.string.miles;
            if (DoubleUtils.isDifferent(minDist, -Float.MAX_VALUE))
            {
                // UK values are rounded inward: a converted minimum of 31.07 becomes 32 and a
                // converted maximum of 62.1 becomes 62, so the range shown lies inside the stored
                // one. Sentinels are left unconverted so buildRangeRow still recognizes them.
                minDist = (int) UnitFormatter.kilometersToDisplayUnit(minDist) + 1;
            }
            if (DoubleUtils.isDifferent(maxDist, Float.MAX_VALUE))
            {
                maxDist = (int) UnitFormatter.kilometersToDisplayUnit(maxDist);
            }
        }
        else
        {
            unit = R.string.km;
        }

        // The label changes to the total-distance subtitle once the challenge is completed. The
        // float bounds autobox to Float, matching the Float sentinels passed alongside them.
        description = "" +
                buildRangeRow(AvaCarApp.getInstance().getString(isCompleted() ? R.string.total_distance_subtitle :
                        R.string.distance_subtitle), minDist, maxDist, -Float.MAX_VALUE, Float.MAX_VALUE,
                        AvaCarApp.getInstance().getString(unit));

        String unitText = AvaCarApp.getInstance().getString(R.string.kmh);
        float minSp = minSpeed;
        float maxSp = maxSpeed;
        // An averaged speed is a score, so it is shown in percent with no unit conversion.
        if (isSpeedAveraged())
        {
            unitText = AvaCarApp.getInstance().getString(R.string.unit_percent);
        }
        else if (UnitFormatter.isUnitedKingdom())
        {
            unitText = AvaCarApp.getInstance().getString(R.string.miles_per_hour);
            if (DoubleUtils.isDifferent(minSp, -Float.MAX_VALUE))
            {
                minSp = (int) UnitFormatter.kilometersToDisplayUnit(minSp) + 1;
            }

            if (DoubleUtils.isDifferent(maxSp, Float.MAX_VALUE))
            {
                maxSp = (int) UnitFormatter.kilometersToDisplayUnit(maxSp);
            }
        }
        description += buildRangeRow(AvaCarApp.getInstance().getText(R.string.speed_subtitle).toString(),
                minSp, maxSp, -Float.MAX_VALUE, Float.MAX_VALUE, unitText);

        if (isEngineAveraged())
        {
            description += buildSmoothText(AvaCarApp.getInstance().getString(R.string.engine_speed_subtitle),
                    maxEngineSpeed);
        }
        else
        {
            String unitR = AvaCarApp.getInstance().getString(R.string.unit_rpm);
            description += buildRangeRow(AvaCarApp.getInstance().getString(R.string.engine_speed_subtitle),
                    minEngineSpeed, maxEngineSpeed, -Float.MAX_VALUE, Float.MAX_VALUE, unitR);
        }

        if (isAccelerationAveraged())
        {
            description += buildSmoothText(AvaCarApp.getInstance().getString(R.string.acceleration_subtitle),
                    maxAcceleration);
        }
        else
        {
            String unitMss = AvaCarApp.getInstance().getString(R.string.unit_mss);
            description += buildRangeRow(AvaCarApp.getInstance().getString(R.string.acceleration_subtitle),
                    minAcceleration, maxAcceleration, -Float.MAX_VALUE, Float.MAX_VALUE, unitMss);
        }

        if (isBrakeAveraged())
        {
            description += buildSmoothText(AvaCarApp.getInstance().getString(R.string.brake_subtitle),
                    maxBrake);
        }
        else
        {
            String unitMss = AvaCarApp.getInstance().getString(R.string.unit_mss);
            description += buildRangeRow(AvaCarApp.getInstance().getString(R.string.brake_subtitle),
                    minBrake,
                    maxBrake, -Float.MAX_VALUE, Float.MAX_VALUE, unitMss);
        }

        if (isCoolantAveraged())
        {
            description += buildSmoothText(AvaCarApp.getInstance().getString(R.string.coolant_subtitle),
                    maxBrake);
        }
        else
        {
            String unitC = AvaCarApp.getInstance().getString(R.string.celsius);
            // Coolant bounds box to Integer, so they are paired with the Integer sentinels here.
            description += buildRangeRow(AvaCarApp.getInstance().getString(R.string.coolant_subtitle),
                    minCoolant,
                    maxCoolant, Integer.MIN_VALUE, Integer.MAX_VALUE, unitC);
        }

        description += buildRangeRow(AvaCarApp.getInstance().getString(R.string.smooth_driving_subtitle),
                this.smoothMin,
                this.smoothMax, Integer.MIN_VALUE, Integer.MAX_VALUE,
                AvaCarApp.getInstance().getString(R.string.unit_percent));

        int heightUnit = R.string.unit_meter;
        float heightDiffMin = minHeightDifference;
        float heightDiffMax = maxHeightDifference;

        if (UnitFormatter.isUnitedKingdom())
        {
            heightUnit = R.string.feet;
            if (DoubleUtils.isDifferent(heightDiffMin, -Float.MAX_VALUE))
            {
                // In the UK the height bounds are converted to feet and truncated, and sentinels
                // are skipped as with distance.
                heightDiffMin = (int) UnitFormatter.metersToFeet(heightDiffMin);
            }
            if (DoubleUtils.isDifferent(heightDiffMax, Float.MAX_VALUE))
            {
                heightDiffMax = (int) UnitFormatter.metersToFeet(heightDiffMax);
            }
        }

        description += buildRangeRow(AvaCarApp.getInstance().getString(R.string.height_difference_subtitle),
                heightDiffMin, heightDiffMax, -Float.MAX_VALUE, Float.MAX_VALUE,
                AvaCarApp.getInstance().getString(heightUnit));

        if (!TextUtils.isEmpty(timePeriod))
        {
            try
            {
                // A time period that TimePeriod rejects with IllegalArgumentException is logged,
                // and its row is left out without affecting the other rows.
                TimePeriod pattern = new TimePeriod(timePeriod);
                description += "<br>";
                description += bold(AvaCarApp.getInstance().getString(R.string.timeperiod_subtitle));
                description += " " + pattern.describe();
            }
            catch (IllegalArgumentException iIllegalExceptions)
            {
                AppLog.warn(TAG, "IllegalArgumentException");
            }
        }

        if (tripCount != Integer.MIN_VALUE)
        {
            description += "<br>";
            description += bold(AvaCarApp.getInstance().getString(R.string.no_of_trips_subtitle));
            description += " " + tripCount;
        }

        return description;
    }

    /**
     * Puts the hint on its own line before the requirement rows. An empty or null hint adds
     * nothing.
     */
    public String buildSummary()
    {
        String description = "";

        if (!TextUtils.isEmpty(getHint()))
        {
            description += getHint() + "<br>";
        }

        description += buildRequirements();

        return description;
    }

    public void setHintRadius(float radius)
    {
        this.radius = radius;
    }

    public void setHintKey(String hintKey)
    {
        this.hintKey = hintKey;
    }

    public void setAccelerationAveraged(boolean averageAcceleration)
    {
        this.accelerationAveraged = averageAcceleration;
    }

    public boolean isDismissed()
    {
        return dismissed;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public int getTripCount()
    {
        return tripCount;
    }

    public void setTripCount(int tripCount)
    {
        this.tripCount = tripCount;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public long getModifiedAt()
    {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt)
    {
        this.modifiedAt = modifiedAt;
    }

    /**
     * Uses the default locale, so 1234 prints as "1,234" in an English locale and "1.234" in a
     * German one. A whole-valued Float such as 12.0 prints as "12", and 12.5 keeps its fraction.
     * Values that are neither Float nor Integer are returned unchanged.
     */
    protected Object formatNumber(Object pValue)
    {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        if (pValue instanceof Float)
        {
            // whole numbers are formatted without decimals
            if (DoubleUtils.isEqual(((Float) pValue - (int) ((Float) pValue).floatValue()), 0))
            {
                return formatter.format((int) ((Float) pValue).floatValue());
            }
            else
            {
                return formatter.format(pValue);
            }
        }
        else if (pValue instanceof Integer)
        {
            return formatter.format(pValue);
        }
        return pValue;
    }

    /**
     * Copies the definition fields (bounds, averaging flags, time period, location, flags, type,
     * points and metadata) from another challenge. It leaves the start, activation and completion
     * times and accumulated untouched, so progress survives the merge.
     */
    void mergeFrom(Challenge iChallenge)
    {
        setTripCount(iChallenge.getTripCount());
        setMinDistance(iChallenge.getMinDistance());
        setMaxDistance(iChallenge.getMaxDistance());
        setMinSpeed(iChallenge.getMinSpeed());
        setMaxSpeed(iChallenge.getMaxSpeed());
        setMinSmoothness(iChallenge.getMinSmoothness());
        setMaxSmoothness(iChallenge.getMaxSmoothness());
        setMinAcceleration(iChallenge.getMinAcceleration());
        setMaxAcceleration(iChallenge.getMaxAcceleration());
        setMinBrake(iChallenge.getMinBrake());
        setMaxBrake(iChallenge.getMaxBrake());
        setMinCoolant(iChallenge.getMinCoolant());
        setMaxCoolant(iChallenge.getMaxCoolant());
        setMinEngineSpeed(iChallenge.getMinEngineSpeed());
        setMaxEngineSpeed(iChallenge.getMaxEngineSpeed());
        setAccelerationAveraged(iChallenge.isAccelerationAveraged());
        setBrakeAveraged(iChallenge.isBrakeAveraged());
        setCoolantAveraged(iChallenge.isCoolantAveraged());
        setSpeedAveraged(iChallenge.isSpeedAveraged());
        setEngineAveraged(iChallenge.isEngineAveraged());
        setTimePeriod(iChallenge.getTimePeriod());
        setHintRadius(iChallenge.getRadius());
        setLatitude(iChallenge.getLatitude());
        setLongitude(iChallenge.getLongitude());
        setPassed(iChallenge.isPassed());
        setRepeatable(iChallenge.isRepeatable());
        setRewarded(iChallenge.isRewarded());
        setType(iChallenge.getType());
        setUnlockIds(iChallenge.getUnlockIds());
        setPoints(iChallenge.getPoints());
        setHeadline(iChallenge.getHeadline());
        setLevel(iChallenge.getLevel());
        setCountryFilter(iChallenge.getCountryFilter());
        setLanguage(iChallenge.getLanguage());
        setDisplayName(iChallenge.getDisplayName());
    }

    /**
     * Runs the checks from cheapest to most expensive: distance range, then the statistic-based
     * checks, then the time period, then the height difference. Because of short-circuiting, the
     * later database queries run only while all earlier checks pass.
     */
    protected boolean isSampleValid(Trip pSample)
    {
        boolean ret = isDistanceInRange(pSample) && matchesStats(pSample);
        ret = ret && matchesTimePeriod(pSample);

        return ret && isHeightDiffInRange(pSample);
    }

    protected boolean isRangeSet(Object iMin, Object iMax)
    {
        // The sentinel pair is chosen by the boxed type, so both arguments must share that type or
        // the casts fail. For example, a Float minimum of -Float.MAX_VALUE with a maximum of 120
        // counts as set. Doubles use Double.MIN_VALUE for both ends, a String range is set when
        // either side is non-empty, and any other type counts as unset.
        if (iMin instanceof Integer || iMax instanceof Integer)
        {
            return (Integer) iMin != Integer.MIN_VALUE || (Integer) iMax != Integer.MAX_VALUE;
        }
        else if (iMin instanceof Float || iMax instanceof Float)
        {
            return DoubleUtils.isDifferent((Float) iMin, -Float.MAX_VALUE)
                    || DoubleUtils.isDifferent((Float) iMax, Float.MAX_VALUE);
        }
        else if (iMin instanceof Double || iMax instanceof Double)
        {
            return DoubleUtils.isDifferent((Double) iMin, Double.MIN_VALUE)
                    || DoubleUtils.isDifferent((Double) iMax, Double.MIN_VALUE);
        }
        else if (iMin instanceof String || iMax instanceof String)
        {
            return !TextUtils.isEmpty((String) iMin) || !TextUtils.isEmpty((String) iMax);
        }
        return false;
    }

    @Override
    public int compareTo(Object iO)
    {
        return compareChallenge((Challenge) iO);
    }

    /**
     * Returns false for non-Trip input and for challenges whose availability date has passed. Mode
     * priority is: a trip count above zero, then a set minimum distance, then a radius. A trip
     * count of zero or below therefore falls through to the distance check.
     */
    public boolean matchesSample(Object iSample)
    {
        if (!isAvailable())
        {
            return false;
        }
        else if (iSample instanceof Trip)
        {
            if ((this.tripCount != Integer.MIN_VALUE) && (this.tripCount > 0))
            {
                return countSample((Trip) iSample);
            }
            else if (DoubleUtils.isDifferent(minDistance, -Float.MAX_VALUE))
            {
                return accumulateSample((Trip) iSample);
            }
            else if (DoubleUtils.isDifferent(radius, Float.NaN))
            {
                return checkRoute((Trip) iSample);
            }
        }
        return false;
    }

    public double getAccumulated()
    {
        return accumulated;
    }

    public void setDistanceDriven(long distanceDriven)
    {
        this.distanceDriven = distanceDriven;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getHeadline()
    {
        return headline;
    }

    public void setHeadline(String headline)
    {
        this.headline = headline;
    }

    public long getActivatedAt()
    {
        return activatedAt;
    }

    public void setMinAcceleration(float minAcceleration)
    {
        this.minAcceleration = minAcceleration;
    }

    public void setLastTripId(long tripId)
    {
        this.lastTripId = tripId;
    }

    public void setTimePeriod(String timePeriod)
    {
        this.timePeriod = timePeriod;
    }

    public void setEngineAveraged(boolean engineAveraged)
    {
        this.engineAveraged = engineAveraged;
    }

    public float getMinAcceleration()
    {
        return minAcceleration;
    }

    /**
     * Counts as recent when there is any progress, or when expiryTime is set and ended less than a
     * week ago. For example, an expiry three days in the past is recent and one eight days in the
     * past is not; any future expiry also counts.
     */
    public boolean isRecent()
    {
        if (hasProgress())
        {
            return true;
        }

        // 604800000 ms = one week
        return expiryTime > 0 && (expiryTime + 604800000L) > System.currentTimeMillis();
    }

    /**
     * A name resolved from resources also gets its distance placeholders filled, while a key
     * without a resource is returned raw.
     */
    public String resolveName()
    {
        if (nameKey == null || nameKey.equals(""))
        {
            return nameKey;
        }
        if (nameResId == 0)
        {
            nameResId = AvaCarApp
                    .getInstance()
                    .getResources()
                    .getIdentifier(nameKey, "string", AvaCarApp.getInstance()
                            .getPackageName());

            if (nameResId == 0)
            {
                return nameKey;
            }
        }

        return formatDistance(AvaCarApp.getInstance().getString(nameResId));
    }

    /**
     * Looks the key up in the given context's resources but with the application's package name.
     * It shares the nameResId cache with the overload above.
     */
    public String resolveName(Context context)
    {
        if (nameKey == null || nameKey.equals(""))
        {
            return nameKey;
        }
        if (nameResId == 0)
        {
            nameResId = context
                    .getResources()
                    .getIdentifier(nameKey, "string", AvaCarApp.getInstance()
                            .getPackageName());

            if (nameResId == 0)
            {
                return nameKey;
            }
        }

        return formatDistance(context.getString(nameResId));
    }

    /**
     * A null context falls back to the application context. getIdentifier returns 0 for an unknown
     * name, and getString then throws Resources.NotFoundException, which is caught here so the
     * resolved challenge name is returned instead.
     */
    public String resolveResource(Context context, String resourceIdentifier)
    {
        String resolved;

        if (context == null)
        {
            context = AvaCarApp.getInstance().getApplicationContext();
        }
        int resourceId = context.getResources().getIdentifier(resourceIdentifier, "string", AvaCarApp.getInstance()
                .getPackageName());
        try
        {
            resolved = context.getString(resourceId);
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Fehler beim Auflösen des Identifiers " + resourceIdentifier + ": Returne "
                    + resolveName());
            return resolveName();
        }
        AppLog.error(TAG, "getStringToIdentifier - " + resourceIdentifier + " -> " + resolved);
        return resolved;
    }

    protected String bold(String iValue)
    {
        return "<b>" + iValue + "</b>";
    }

    /**
     * Does nothing in this class, and onStop below is empty as well.
     */
    public void onStart()
    {

    }

    public void onStop()
    {

    }

    public boolean isLocked()
    {
        // Without a nearby start location, or without a known device location, the challenge is
        // locked unless it was dismissed.
        if (!isNearby(LocationHelper.getLastKnownLocation(AvaCarApp.getInstance())))
        {
            return !dismissed;
        }
        else
        {
            // Near the start location, a non-dismissed, non-exploration challenge is locked only
            // while it has no completion, passed, running or pending state and areUnlocksCompleted
            // returns false.
            return !dismissed && mType != ChallengeCategory.EXPLORATION && !isCompleted() && !isPassed() &&
                    !isRunning() && !isPending() && !areUnlocksCompleted();
        }
    }

    /**
     * False when either side has no usable coordinates. Otherwise the challenge is nearby within
     * 15000 meters.
     */
    boolean isNearby(Location iLocation)
    {
        if (!hasStartLocation())
        {
            return false;
        }
        if (iLocation == null)
        {
            return false;
        }
        // within 15 km of the start location
        return distanceFrom(iLocation) < 15000.0F;
    }

    public boolean matchesCountry(Country country)
    {
        if (country == null)
        {
            return true;
        }
        if (getCountryFilter() == null)
        {
            return true;
        }
        // a leading "-" turns the filter into an exclusion list
        boolean include = !getCountryFilter().startsWith("-");
        // The ISO code is matched as a substring, ignoring case. With filter "de,at" the code "AT"
        // matches; with "-de,at" the same code matches but is excluded. A code missing from an
        // exclusion list is accepted.
        if (getCountryFilter().toLowerCase().contains(country.getIsoCode().toLowerCase()))
        {
            return include;
        }
        return !include;
    }

    public void setAccumulated(double accumulated)
    {
        this.accumulated = accumulated;
    }

    public void setUnitLabel(String unit)
    {
        this.unitLabel = unit;
    }

    public void setRepeatable(boolean repeatable)
    {
        this.repeatable = repeatable;
    }

    public void setMinEngineSpeed(float minEngineSpeed)
    {
        this.minEngineSpeed = minEngineSpeed;
    }

    public void setMinCoolant(int minCoolant)
    {
        this.minCoolant = minCoolant;
    }

    public void setMaxDistance(float maxDistance)
    {
        this.maxDistance = maxDistance;
    }

    /**
     * Turns a percentage back into goal units, as the reverse of getProgressPercent. For example,
     * 50 with a trip count of 4 gives 2 trips, and 25 with a minDistance of 200 gives 50. With no
     * goal set, the value is returned unchanged.
     */
    public double scaleToTarget(double v)
    {
        if (tripCount != Integer.MIN_VALUE)
        {
            return (v / 100) * tripCount;
        }
        else if (DoubleUtils.isDifferent(minDistance, -Float.MAX_VALUE))
        {
            return (v / 100) * minDistance;
        }
        else
        {
            return v;
        }
    }

    public void setMaxSmoothness(int smoothSum)
    {
        this.smoothMax = smoothSum;
    }

    @Override
    public String toString()
    {
        // Joins the name key, start time, completion time and timestamp with colons. Unset times
        // show as Long.MIN_VALUE.
        return getNameKey() + ":" + getStartTime() + ":" + getCompletedAt() + ":" + getTimestamp();
    }

    // Stored columns of the challenge table that the fields above do not hold. The accessors of
    // the row id, server id, vehicle, paused time (written from getStartTime), over-category
    // flag, sub category, end of availability, country a challenge was unlocked in and background
    // flag below use the fields mTimestamp, modifiedAt, lastTripId, mStartTime, active,
    // requirements, displayName, unitLabel and passed.
    private boolean carSpecific;
    private boolean unlockedManually;
    private long notificationBlockedTime;
    private long notificationShownTime;
    private String street;
    private String city;
    private String fuelType;
    private String className;
    private int orderNo;

    public long getId() {
        return mTimestamp;
    }

    /**
     * Writes mTimestamp, which also moves the challenge within compareChallenge ordering and
     * changes which sub-challenges getProgressPercent finds.
     */
    public void setId(long id) {
        this.mTimestamp = id;
    }

    public long getServerId() {
        return modifiedAt;
    }

    /**
     * Writes modifiedAt, which equals also compares.
     */
    public void setServerId(long serverId) {
        this.modifiedAt = serverId;
    }

    public boolean isCarSpecific() {
        return carSpecific;
    }

    public void setCarSpecific(boolean carSpecific) {
        this.carSpecific = carSpecific;
    }

    public boolean isBackground() {
        return passed;
    }

    /**
     * Writes the passed flag, and isRunning treats a passed challenge as running unless it is
     * completed.
     */
    public void setBackground(boolean background) {
        this.passed = background;
    }

    public long getVehicleId() {
        return lastTripId;
    }

    /**
     * Shares lastTripId with the trip evaluations, which overwrite it with the vehicle id of the
     * trip that completed or matched.
     */
    public void setVehicleId(long vehicleId) {
        this.lastTripId = vehicleId;
    }

    /**
     * Writes mStartTime, so any value above zero lets isRunning or isPending report a started
     * challenge.
     */
    public void setPausedTime(long pausedTime) {
        this.mStartTime = pausedTime;
    }

    public boolean isUnlockedManually() {
        return unlockedManually;
    }

    public void setUnlockedManually(boolean unlockedManually) {
        this.unlockedManually = unlockedManually;
    }

    public long getNotificationBlockedTime() {
        return notificationBlockedTime;
    }

    public void setNotificationBlockedTime(long notificationBlockedTime) {
        this.notificationBlockedTime = notificationBlockedTime;
    }

    public long getNotificationShownTime() {
        return notificationShownTime;
    }

    public void setNotificationShownTime(long notificationShownTime) {
        this.notificationShownTime = notificationShownTime;
    }

    public boolean isOverCategory() {
        return active;
    }

    /**
     * Writes active, which switches points and progress over to the sub-challenge calculations.
     */
    public void setOverCategory(boolean overCategory) {
        this.active = overCategory;
    }

    public String getSubCategory() {
        return requirements;
    }

    /**
     * Writes requirements, and buildDescription switches to its checkpoint text whenever that
     * value is non-empty.
     */
    public void setSubCategory(String subCategory) {
        this.requirements = subCategory;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getAvailableUntil() {
        return displayName;
    }

    /**
     * Writes displayName, which isAvailable parses as a month/day/year date.
     */
    public void setAvailableUntil(String availableUntil) {
        this.displayName = availableUntil;
    }

    public String getTiedCountry() {
        return unitLabel;
    }

    /**
     * Writes unitLabel, which isGpsExplorationReady checks for a dismissed exploration challenge.
     */
    public void setTiedCountry(String tiedCountry) {
        this.unitLabel = tiedCountry;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
