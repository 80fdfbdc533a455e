package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import app.core.Challenge;
import app.core.ChallengeLevel;
import app.core.ChallengeRepository;
import app.core.DailyUsageTracker;
import app.core.ScoreManager;
import app.core.TextHelper;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.vwconnect.R;

/** The challenges part (job 16): a finished challenge scores, and the score screen shows it; then the rules. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {

    /** Job 16: finishing a challenge records its points, and the score screen shows the total. */
    @Test
    public void finishedChallengeScoresOnTheScoreScreen() {
        Challenge open = null;
        for (Challenge c : ChallengeRepository.instance.getAllChallenges()) {
            if (!c.isCompleted() && c.getPoints() > 0) {
                open = c;
                break;
            }
        }
        assertNotNull("the app's challenges are loaded", open);
        ChallengeRepository.instance.finishChallenge(open, -1);
        shadowOf(Looper.getMainLooper()).idle();
        int points = open.getPointsGained();
        assertTrue(points > 0);
        assertEquals(points, ScoreManager.INSTANCE.getTotalScore());

        Activity activity = Robolectric.buildActivity(ScoreTrophyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView score = activity.findViewById(R.id.scoreTextView);
        assertEquals(TextHelper.formatNumber(points), score.getText().toString());
    }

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

    /** Score bands give the levels; PLATINUM is the highest. */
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

    /** The day challenge: trips covering half the day give half the progress, the whole day completes it. */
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
}
