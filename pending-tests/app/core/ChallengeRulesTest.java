package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import de.daldazo.avacar.model.car.Trip;

/** The scoring rules the challenges job (16) rests on: score levels and challenge progress from trips. */
@RunWith(RobolectricTestRunner.class)
// The app's own Application class is still in the holding folder.
@Config(application = Application.class)
public class ChallengeRulesTest {

    private static long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Trip trip(long start, long end) {
        Trip trip = new Trip();
        trip.setStartTime(start);
        trip.setEndTime(end);
        trip.setVehicleId(7);
        return trip;
    }

    @Test
    public void scoreBandsGiveTheLevels() {
        assertEquals(ChallengeLevel.NONE, ChallengeLevel.fromScore(4999));
        assertEquals(ChallengeLevel.BRONZE, ChallengeLevel.fromScore(5000));
        assertEquals(ChallengeLevel.BRONZE, ChallengeLevel.fromScore(19999));
        assertEquals(ChallengeLevel.SILVER, ChallengeLevel.fromScore(20000));
        assertEquals(ChallengeLevel.GOLD, ChallengeLevel.fromScore(50000));
        assertEquals(ChallengeLevel.PLATINUM, ChallengeLevel.fromScore(100000));
        assertTrue(ChallengeLevel.isHighestLevel(ChallengeLevel.PLATINUM));
        assertFalse(ChallengeLevel.isHighestLevel(ChallengeLevel.GOLD));
    }

    @Test
    public void tripsOverTheWholeDayCompleteTheDayChallenge() {
        DailyUsageTracker challenge = new DailyUsageTracker();
        assertTrue(challenge.matchesSample(trip(todayAt(0, 0), todayAt(11, 59))));
        double half = challenge.getProgressPercent(null);
        assertTrue("half a day is about half the progress: " + half, half > 45 && half < 55);
        assertFalse(challenge.isCompleted());

        challenge.matchesSample(trip(todayAt(12, 0), todayAt(23, 59)));
        assertTrue(challenge.isCompleted());
        assertEquals(100.0, challenge.getProgressPercent(null), 0.0);
        assertEquals(7, challenge.getVehicleId());
    }

    @Test
    public void refuelChallengeCountsFiveStops() {
        ElixirChallenge challenge = new ElixirChallenge();
        assertEquals(3.0, challenge.scaleToTarget(60.0), 1e-9);
        // Not started yet: no progress, whatever is passed.
        assertEquals(0.0, challenge.getProgressPercent(new RefuellingStop()), 0.0);
    }
}
