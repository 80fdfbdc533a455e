/*
 * An all-or-nothing challenge that completes when a trip's fuel estimate reaches 255. Its
 * description is built as text with <br> line breaks.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

public class ChallengeScoreTask extends Challenge {

    @Override
    public double getProgressPercent(Object target) {
        // Progress is binary, 0 or 100, whatever the target.
        return isCompleted() ? 100d : 0d;
    }

    @Override
    public double scaleToTarget(double d) {
        return d;
    }

    @Override
    public boolean matchesSample(Object object) {
        if (object instanceof Trip) {
            Trip trip = (Trip) object;
            // At or above the threshold the challenge is marked complete at the trip's end time.
            // Other objects and lower values change nothing and return false.
            if (trip.getFuelEstimate() >= 255) {
                setAccumulated(100d);
                setCompletedAt(trip.getEndTime());
                setLastTripId(trip.getVehicleId());
                return true;
            }
        }
        return false;
    }

    @Override
    public String getFullDescription() {
        String s = resolveTitle();
        s = s + "<br>";
        s = s + AvaCarApp.getInstance().getString(R.string.challenge_success_task_line);
        s = s + "<br>";
        if (!TextUtils.isEmpty(getAltitudeDisplay())) {
            s = s + "<br>" + getAltitudeDisplay();
        }
        s = s + "<br><br>" + String.format(AvaCarApp.getInstance().getString(R.string.challenge_info_gained_points_message), String.valueOf(getPoints()));
        return s;
    }
}
