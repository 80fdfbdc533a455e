/*
 * Counts qualifying refuelling stops toward a goal of five and turns that count into progress,
 * points and HTML text for display. A RefuellingStop is counted only while the challenge is
 * running and not completed, and only if isEligible accepts it. On the fifth stop the challenge
 * records the vehicle id and the time it finished.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import android.content.Context;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

public class ElixirChallenge extends Challenge {

    private boolean isEligible(RefuellingStop stop) {
        // Looks the vehicle up by the stop's vehicle id so that a stop which was not detected can
        // still qualify through isPq.
        Vehicle vehicle = AvaCarDatabase.requireInstance()
                .getNotificationDao()
                .findById(stop.getVehicleId());

        boolean hasElixir = stop.isDetected() || vehicle.isPq();

        // A detected stop, or any stop of a PQ vehicle; amount, consumption, fuel state, distance and
        // timestamp must be strictly positive and the shop address non-empty.
        return hasElixir
                && stop.getAddedLiter() > 0
                && stop.getAverageConsumption() > 0
                && stop.getCurrentFuelState() > 0
                && stop.getDrivenKilometer() > 0
                && stop.getShopAddress() != null && stop.getShopAddress().length() > 0
                && stop.getTimestamp() > 0;
    }

    @Override
    protected boolean isTripCandidate(Object data) {
        return isRunning() && !isCompleted() && data instanceof RefuellingStop;
    }

    @Override
    public int getPointsGained() {
        // Five points for each trip, and only once the challenge is completed; for example, a trip
        // count of 3 gives 15 points.
        return isCompleted() ? getTripCount() * 5 : 0;
    }

    @Override
    public double getProgressPercent(Object data) {
        if (isCompleted()) return 100.0;
        if (!isRunning()) return 0.0;

        // Passing a candidate here also counts it through matchesSample, so each call with the
        // same stop adds one more.
        if (data != null && isTripCandidate(data)) {
            matchesSample(data);
        }

        // Three counted stops give 3 / 5 * 100 = 60 percent.
        return (getAccumulated() / 5.0) * 100.0;
    }

    @Override
    public String getAltitudeText() {
        // The plural string is used once more than one stop has been counted.
        if (getAccumulated() > 1.0) {
            Context context = AvaCarApp.getInstance().getApplicationContext();
            return context.getString(R.string.elixir_st_pl);
        } else {
            return super.getAltitudeText();
        }
    }

    @Override
    public double scaleToTarget(double challengePercent) {
        // This is the reverse of the progress formula, so 60 percent maps back to 3.0 stops.
        return (challengePercent / 100.0) * 5.0;
    }

    @Override
    public boolean matchesSample(Object data) {
        if (!(data instanceof RefuellingStop)) {
            return false;
        }

        RefuellingStop stop = (RefuellingStop) data;

        if (isEligible(stop)) {
            // The count rises by exactly 1.0 each time, so the equality check against 5.0 below is
            // exact.
            setAccumulated(getAccumulated() + 1.0);

            // goal of five qualifying refuel stops reached
            if (getAccumulated() == 5.0) {
                // The completion data is written only on the step that reaches exactly five.
                setLastTripId(stop.getVehicleId());
                setCompletedAt(stop.getTimestamp());
            }

            return true;
        }

        return false;
    }

    @Override
    public String getAltitudeDisplay() {
        // The inherited display is a format string, and the goal of 5 fills its placeholder.
        return String.format(super.getAltitudeDisplay(), String.valueOf(5));
    }

    @Override
    public String getFullDescription() {
        // The description is built as HTML lines joined with "<br>".
        String base = resolveTitle() + "<br>";
        String challengeAction = AvaCarApp.getInstance().getString(R.string.challenge_success_task_line);

        base += challengeAction + "<br>";

        if (!TextUtils.isEmpty(getAltitudeDisplay())) {
            base += "<br>" + getAltitudeDisplay();
        }

        base += buildRequirements();
        base += "<br><br>";

        // Uses the same trip count times 5 as getPointsGained, but does not check whether the
        // challenge is completed.
        base += String.format(
                AvaCarApp.getInstance().getString(R.string.challenge_info_gained_points_message),
                String.valueOf(getTripCount() * 5)
        );

        return base;
    }
}
