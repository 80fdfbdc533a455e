/*
 * Completes when a valid trip ends close to its start, recording that trip's end time, and reports
 * progress as either 100 or 0. Its texts are HTML fragments: buildStartMessage appends a string
 * resource looked up by name, and buildRequirements lists distance and speed ranges plus an
 * optional trip count. In UK mode, buildRequirements converts distances and speeds to miles, while
 * an averaged speed is shown in percent.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.vwconnect.R;

/**
 * Challenge met by a single trip that ends at most 50 m from where it started
 * (LocationHelper.distanceMeters). Progress has only two states.
 */
public class RangeDisplayItem extends Challenge {

    @Override
    public boolean matchesSample(final Object data) {
        if (data instanceof Trip) {
            final Trip trip = (Trip) data;
            if (isSampleValid(trip)) {
                // distanceMeters takes longitude before latitude for each point, here the start
                // point and then the end point.
                final double diff = LocationHelper.distanceMeters(trip.getStartLongitude(),
                        trip.getStartLatitude(), trip.getEndLongitude(), trip.getEndLatitude());
                if (diff <= 50.0) {
                    setCompletedAt(trip.getEndTime());
                    setLastTripId(trip.getVehicleId());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public double getProgressPercent(final Object data) {
        return isCompleted() ? 100.0 : 0.0;
    }

    @Override
    public double scaleToTarget(final double percent) {
        // Percent is returned unchanged.
        return percent;
    }

    @Override
    protected Object formatNumber(final Object number) {
        // In imperial mode a Float goes through UnitFormatter.formatAnyNumber, an Integer through
        // toString, and any other type is returned unchanged.
        if (UnitFormatter.isUnitedKingdom()) {
            if (number instanceof Float) {
                return UnitFormatter.formatAnyNumber(number);
            } else if (number instanceof Integer) {
                return number.toString();
            }
            return number;
        }
        return super.formatNumber(number);
    }

    @Override
    public String buildStartMessage() {
        String text = super.buildStartMessage() + "<br>";
        // Resolved by name at runtime, so a missing resource gives id 0 rather than a compile
        // error.
        final int furtherInfosId = AvaCarApp.getInstance().getResources().getIdentifier("pudding_further_infos", "string", AvaCarApp.getInstance().getPackageName());
        return text + getStringWithBold(furtherInfosId);
    }

    @Override
    public String buildRequirements() {

        float minDistance = this.minDistance;
        float maxDistance = this.maxDistance;
        float minSpeed = this.minSpeed;
        float maxSpeed = this.maxSpeed;
        String speedUnit = AvaCarApp.getInstance().getString(R.string.kmh);
        String distanceUnit = AvaCarApp.getInstance().getString(R.string.km);

        if (UnitFormatter.isUnitedKingdom()) {
            // Plus and minus Float.MAX_VALUE mark an open bound; only real bounds are converted,
            // so buildRangeRow still sees the same markers it is given as limits.
            if (this.minDistance != -Float.MAX_VALUE) {
                minDistance = (float) UnitFormatter.kilometersToDisplayUnit(this.minDistance);
            }
            if (this.maxDistance != Float.MAX_VALUE) {
                maxDistance = (float) UnitFormatter.kilometersToDisplayUnit(this.maxDistance);
            }
            distanceUnit = AvaCarApp.getInstance().getString(R.string.miles);
        }

        // An averaged speed is a percentage, so it keeps its number and only the unit changes.
        if (isSpeedAveraged()) {
            speedUnit = AvaCarApp.getInstance().getString(R.string.unit_percent);
        } else if (UnitFormatter.isUnitedKingdom()) {
            speedUnit = AvaCarApp.getInstance().getString(R.string.miles_per_hour);
            if (minSpeed != -Float.MAX_VALUE) {
                // Min is truncated then raised by one and max only truncated: converted values
                // 18.6 and 43.5 show as 19 and 43, inside the original range.
                minSpeed = (int) UnitFormatter.kilometersToDisplayUnit(minSpeed) + 1.0F;
            }
            if (maxSpeed != Float.MAX_VALUE) {
                maxSpeed = (int) UnitFormatter.kilometersToDisplayUnit(maxSpeed);
            }
        }

        // Once the challenge is completed, the distance row takes the total-distance label.
        String requires = "" + buildRangeRow(AvaCarApp.getInstance().getString(isCompleted() ?
                        R.string.total_distance_subtitle :
                        R.string.distance_subtitle),
                minDistance,
                maxDistance,
                -Float.MAX_VALUE, Float.MAX_VALUE, distanceUnit) +
                buildRangeRow(AvaCarApp.getInstance().getString(R.string.speed_subtitle),
                        minSpeed,
                        maxSpeed,
                        -Float.MAX_VALUE, Float.MAX_VALUE, speedUnit);

        // Integer.MIN_VALUE means no trip count is required, so the row is omitted.
        if (tripCount != Integer.MIN_VALUE) {
            requires += "<br>";

            requires += bold(AvaCarApp.getInstance()
                    .getString(R.string.no_of_trips_subtitle));


            requires += tripCount;
        }

        return requires;
    }
}
