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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.core.Challenge;
import app.core.ChallengeCategory;
import app.core.ChallengeLevel;
import app.core.ChallengeRepository;
import app.core.DailyUsageTracker;
import app.core.ScoreManager;
import app.core.TextHelper;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.vwconnect.R;

/** The challenges part (job 16): a finished challenge scores, and the score screen shows it; then the rules. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {

    /** The app loads its challenges (the asset's seven) in the background as it starts. */
    private static void awaitChallengesLoaded() throws InterruptedException {
        for (int i = 0; i < 250 && ChallengeRepository.instance.getAllChallenges().size() < 7; i++) {
            Thread.sleep(20);
        }
    }

    /** Job 16: finishing a challenge records its points, and the score screen shows the total. */
    @Test
    public void finishedChallengeScoresOnTheScoreScreen() throws InterruptedException {
        awaitChallengesLoaded();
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

    /**
     * Issue 11: at most three challenges run at once. A locked challenge is refused as locked;
     * unlocked ones start until three run, and the next is refused with the limit.
     */
    @Test
    public void atMostThreeChallengesRunAtOnce() throws InterruptedException {
        awaitChallengesLoaded();
        ChallengeRepository repository = ChallengeRepository.instance;
        try {
            // points to unlock with: the service-partner visit (19) finished
            repository.finishChallenge(repository.findChallenge(19), -1);
            List<Challenge> idle = new ArrayList<>();
            for (Challenge c : repository.getAllChallenges()) {
                if (c.getType() != ChallengeCategory.EXPLORATION && !c.isCompleted() && !c.isRunning()) {
                    idle.add(c);
                }
            }
            assertFalse(repository.stopChallenge(idle.get(0)));
            assertEquals(AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_locked), repository.getLastErrorMessageValue());

            while (repository.getOpenNonExplorationChallenges().size() < 3) {
                Challenge next = idle.remove(0);
                assertTrue(repository.tryUnlockChallenge(next));
                assertTrue(repository.stopChallenge(next));
                assertTrue(next.isRunning());
            }
            Challenge fourth = idle.remove(0);
            assertTrue(repository.tryUnlockChallenge(fourth));
            assertFalse(repository.stopChallenge(fourth));
            assertFalse(fourth.isRunning());
            assertEquals(AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_max_active_reached, "3"),
                    repository.getLastErrorMessageValue());
            assertEquals(3, repository.getOpenNonExplorationChallenges().size());
        } finally {
            // the next app start imports the asset's challenges afresh (none running, none unlocked) and scores 0
            AvaCarDatabase.getInstance().getSupportHelper().deleteAll();
            AvaCarDatabase.getInstance().getSessionDao().purgeExpired();
        }
    }
}
