/*
 * Keeps the user's running point total in memory as a single shared instance, loaded from the app
 * database by initialize, which also registers the instance with the challenge manager. Every
 * recorded usage record is written to the database and added to the total, and registered
 * listeners are told of any level change and then of the score change. refreshNotificationState
 * fills the unseen-challenge queue and two flags, and showPendingDialogs uses them up, showing at
 * most one dialog per call. Call initialize before recording points, and refreshNotificationState
 * before showPendingDialogs.
 */
package app.core;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.challenges.ChallengeDialog;
import de.daldazo.avacar.ui.challenges.LevelChangeDialogActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tracks the user's points and levels.
 */

public class ScoreManager implements AppointmentStore {
    private static final String TAG = "qxtWGgmUEY";
    private static ScoreManager instance;
    /**
     * Stays null until loadUnseenChallenges first runs; refreshNotificationState checks for null
     * so that it computes the pending state only once per instance.
     */
    private Queue<Challenge> unseenChallenges = null;
    /**
     * Set by refreshNotificationState and cleared by showPendingDialogs as soon as it handles the
     * level change.
     */
    private boolean levelChangePending = false;
    /**
     * True when the last stored notification time lies in an earlier year than now, which triggers
     * the yearly summary dialog.
     */
    private boolean notificationShown = false;
    private List<ScoreListener> listeners = new LinkedList<>();
    /**
     * In-memory total, seeded from the database and then raised by each recorded event's step
     * count rather than reread from the database.
     */
    private int score;

    private ScoreManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ScoreManager getInstance() {
        if (instance == null) {
            instance = new ScoreManager();
        }
        return instance;
    }

    /**
     * Listeners receive only the event; newScore appears only in the log message.
     */
    private void notifyScoreChanged(UsageRecord scoreEvent, int newScore) {
        for (ScoreListener listener : listeners) {
            AppLog.error(TAG,"Notifying " + listener.getClass() + " of score change by " + scoreEvent.getStepCount() + " to " + newScore);
            listener.onScoreChanged(scoreEvent);
        }
    }

    private void notifyLevelChanged(ChallengeLevel oldLevel, ChallengeLevel newLevel) {
        for (ScoreListener listener : listeners) {
            AppLog.error(TAG, "Notifying " + listener.getClass() + " of level change from " + oldLevel.getLevel() + " to " + newLevel.getLevel());
            listener.onLevelChanged(oldLevel, newLevel);
        }
    }

    /**
     * Returns the {@link ChallengeLevel} for the specified points amount.
     */
    public ChallengeLevel levelForScore(int points) {
        return ChallengeLevel.forPoints(points);
    }

    /**
     * Restores the score state from the database.
     */
    public void initialize() {
        // Until this runs, score is 0, so levels and totals are wrong if points are recorded
        // before it.
        score = AvaCarDatabase.requireInstance().scoreDao().getTotalScore();
        ChallengeManager.getInstance().addListener(this);
    }

    /**
     * Removes a listener instance from being updated with score and level info.
     * @param listener the listener
     */
    public void removeListener(ScoreListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void save(Challenge challenge) {
        // The challenge's points gained take the slot that addPoints fills with the trip score, so
        // recordScoreEvent adds them to the total.
        UsageRecord record = new UsageRecord(
            -1,
            challenge.getCompletedAt(),
            challenge.getPointsGained(),
            challenge.getTimestamp(),
            challenge.getLastTripId()
        );

        recordScoreEvent(record);
    }

    /**
     * Refreshes the queue of finished challenges that have not been shown yet
     * and marks them as notified.
     */
    public synchronized void loadUnseenChallenges() {
        // Each call replaces the earlier queue; a challenge marked notified below is skipped on
        // later loads.
        unseenChallenges = new ConcurrentLinkedQueue<>();
        for (Challenge challenge : ChallengeManager.getInstance().getFinishedChallenges()) {
            if (!challenge.isNotified()) {
                AppLog.error(TAG, "Loading unseen challenge");
                unseenChallenges.add(challenge);
                challenge.setNotified(true);
            }
        }
    }

    @Override
    public void delete2(Challenge challenge) {
    }

    @Override
    public void deleteAll(List<Challenge> e) {
    }

    @Override
    public void update(Challenge e) {
    }

    @Override
    public void saveAll(List<Challenge> e) {
    }

    /**
     * @return the score which has been achieved in the previous year
     */
    public int getPreviousPeriodScore() {
        // If yearOf returns Y for now, the total for year Y-1 is returned.
        int previousYear = DateUtils.yearOf(System.currentTimeMillis()) - 1;
        return getPeriodScore(previousYear);
    }

    public synchronized void refreshNotificationState() {
        long previousPeriodEnd = PreferenceStore.INSTANCE.getLongOrDefault("last_score_notification_shown");
        // A stored value of -1 means no time was recorded, so no yearly summary is due.
        notificationShown = previousPeriodEnd != -1 && DateUtils.isYearBefore(previousPeriodEnd, System.currentTimeMillis());

        if (unseenChallenges == null && ChallengeManager.getInstance().isInitialized()) {
            // Pending only when the level reached by points since the last notification is below
            // the current total level, and the current level is above the highest level already
            // presented (default 0). Example: 50 points since then map to level 1, the total maps
            // to level 3 and the stored highest is 2, so the flag is true.
            levelChangePending = (ChallengeLevel.forPoints(AvaCarDatabase.requireInstance().scoreDao().getScoreSince(previousPeriodEnd)).getLevel()
                    < getCurrentLevel().getLevel() &&
                    getCurrentLevel().getLevel() > PreferenceStore.INSTANCE.getInt("highest_presented_level_this_period", 0));
            // Makes the queue non-null, so later calls skip this block.
            loadUnseenChallenges();
        }
    }

    /**
     * @return the level which has been achieved for the last year
     */
    public ChallengeLevel getPreviousPeriodLevel() {
        return ChallengeLevel.forPoints(getPreviousPeriodScore());
    }

    /**
     * @param year - the year for which the score shall be returned
     * @return the score which has been achieved within the given year
     */
    public int getPeriodScore(int year) {
        // Sums the points recorded since the instant returned by endOfYearMillis for the given
        // year.
        long yearStartMillis = DateUtils.endOfYearMillis(year);
        return AvaCarDatabase.requireInstance().scoreDao().getScoreSince(yearStartMillis);
    }

    /**
     * Records the given amount of points as a new usage record.
     *
     * @param tripScore The amount of points gained
     * @param tripId    The id of the trip which the score change belongs to
     * @param vin       The vin of the trip which the score change belongs to.
     */
    public void addPoints(int tripScore, long tripId, String vin) {
        // The record is first built with the current profile's vin, which setVin then overwrites,
        // so the vin argument is the one stored.
        UsageRecord record = new UsageRecord(
            -1,
            System.currentTimeMillis(),
            tripScore,
            tripId,
            CarProfileManager.getInstance().getCurrentProfile().getVin()
        );
        record.setVin(vin);
        recordScoreEvent(record);
        AppLog.error(TAG,"addPoints called");
    }

    public synchronized void showPendingDialogs(FragmentActivity landingPageActivity) {
        long lastChange = PreferenceStore.INSTANCE.getLongOrDefault("last_score_notification_shown");
        // Uses |= so that a true value set by refreshNotificationState is kept.
        notificationShown |= (lastChange != -1 && DateUtils.isYearBefore(lastChange, System.currentTimeMillis()));

        if (unseenChallenges != null && !unseenChallenges.isEmpty()) {
            AppLog.error(TAG, "showNextUnseen Score (Challenge) "+landingPageActivity.getClass().getSimpleName());
            // poll removes the shown challenge, so the next call moves on to the next one, or to
            // the level change once the queue is empty.
            ChallengeDialog.createForChallengeMode(unseenChallenges.poll().getTimestamp(), 2)
                    .show(landingPageActivity.getSupportFragmentManager(), "ChallengeDialog");
        } else if (levelChangePending) {
            // Cleared before the level check, so a level of 0 drops the pending change without
            // showing anything.
            levelChangePending = false;
            if (getCurrentLevel().getLevel() > 0) {
                Intent intent = new Intent(landingPageActivity, LevelChangeDialogActivity.class);
                // If the activity already runs in the task, the activities above it are closed
                // instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OpenMode", 0);
                intent.putExtra("level", getCurrentLevel().getLevel());

                landingPageActivity.startActivity(intent);
            }

        } else if (notificationShown) {
            notificationShown = false;
            score = AvaCarDatabase.requireInstance().scoreDao().getTotalScore();
            PreferenceStore.INSTANCE.setInt("highest_presented_level_this_period", 0);
            // Compares the level of the year before last with last year's level: higher gives mode
            // 3, equal gives mode 4, lower gives mode 5. Example: levels 2 then 3 give mode 3.
            int previousLevel =  ChallengeLevel.forPoints(getPeriodScore(DateUtils.yearOf(System.currentTimeMillis()) - 2)).getLevel();
            int achievedLevel = getPreviousPeriodLevel().getLevel();
            Intent intent = new Intent(landingPageActivity, LevelChangeDialogActivity.class);
            if (achievedLevel > previousLevel) {
                intent.putExtra("OpenMode", 3);
            } else if(achievedLevel == previousLevel){
                intent.putExtra("OpenMode", 4);
            } else{
                intent.putExtra("OpenMode", 5);
            }

            intent.putExtra("level", achievedLevel);
            intent.putExtra("level_before", previousLevel);

            landingPageActivity.startActivity(intent);
        }
    }

    @Override
    public void insert(Challenge e) {
    }

    public void addListener(ScoreListener listener) {
        // A listener that is already registered is ignored, so it is never notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void recordScoreEvent(UsageRecord usageRecord) {
        // The record is stored first; the old level is read before the total changes so that a
        // level crossing can be detected.
        AvaCarDatabase.requireInstance().scoreDao().insertUsageRecord(usageRecord);
        ChallengeLevel oldLevel = getCurrentLevel();
        score += usageRecord.getStepCount();
        // Example: if the total moves from 90 to 110 and forPoints maps those values to different
        // levels, level listeners run before score listeners.
        if (oldLevel.getLevel() != getCurrentLevel().getLevel()) {
            notifyLevelChanged(oldLevel, getCurrentLevel());
        }
        notifyScoreChanged(usageRecord, score);
    }

    /**
     * @return the current level, based on the total points
     */
    public ChallengeLevel getCurrentLevel() {
        // Derived from the in-memory total, not from the database.
        return levelForScore(score);
    }

    /**
     * @return the current score
     */
    public int getScore() {
        return score;
    }
}
