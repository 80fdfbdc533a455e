/*
 * Singleton that keeps a running score total, stores each score entry through the session DAO and
 * tells registered listeners about score and level changes. Entries come from direct point awards
 * and from the challenge repository's trip-paused callback, which init subscribes to after loading
 * the total. refreshState works out which dialogs are owed from the last-notification timestamp
 * and the stored highest presented level. showPendingNotifications shows at most one dialog per
 * call: an unseen finished challenge first, then a level-up, then a period summary. The
 * synchronized methods share notifiedThisPeriod, pendingLevelUp and unseenChallenges.
 */
package app.core

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.challenges.LevelChangeDialogActivity
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

object ScoreManager: TripEventListener {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
    private val TAG = ScoreManager::class.java.simpleName
    /**
     * Derived from totalScore on every read and never stored.
     */
    val currentLevel: ChallengeLevel
        get() = getLevel(totalScore)

    private val previousPeriodLevel: ChallengeLevel
        get() = ChallengeLevel.fromScore(previousPeriodScore)

    private val listeners = LinkedList<LevelChangeListener>()
    var totalScore = 0
        private set

    private var unseenChallenges: Queue<Challenge>? = null

    /**
     * Queries the DAO on every read, for the year before the current one as given by
     * DateUtils.yearOf.
     */
    val previousPeriodScore: Int
        get() = getScoreForPeriod(DateUtils.yearOf(System.currentTimeMillis()) - 1)

    /**
     * True means a period-summary dialog is owed, while pendingLevelUp means a level-up dialog is
     * owed; refreshState sets both and each is cleared once its dialog is shown.
     */
    private var notifiedThisPeriod = false
    private var pendingLevelUp = false

    private fun notifyLevelChanged(previousLevel: ChallengeLevel, newLevel: ChallengeLevel) {
        for (listener in listeners) {
            VwcLogger.debug(TAG, "Notifying " + listener.javaClass + " of level change from " + previousLevel.level + " to " + newLevel.level)
            listener.onLevelChanged(previousLevel, newLevel)
        }
    }

    private fun notifyScoreChanged(score: Achievement, newScore: Int) {
        for (listener in listeners) {
            VwcLogger.debug(TAG, "Notifying " + listener.javaClass + " of score change by " + score.points + " to " + newScore)
            listener.onScoreChanged(score)
        }
    }

    /**
     * The entry gets serverId -1, the current time and the active vehicle, with sourceDriverId
     * stored in extras; recordScore then stores it and notifies listeners.
     */
    fun addPoints(points: Int, tripId: Long, sourceDriverId: String?) {
        val newScore = Achievement().apply { serverId = -1; timestamp = System.currentTimeMillis(); this.points = points
                this.tripId = tripId; vehicleId = ActiveVehicleManager.ensureCurrentVehicle().id; extras = sourceDriverId }
        recordScore(newScore)
        VwcLogger.debug(TAG, "addPoints called")
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per event.
     */
    fun addListener(listener: LevelChangeListener) {
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun removeListener(listener: LevelChangeListener?) {
        if (listeners.contains(listener))
            (listeners as MutableCollection<LevelChangeListener?>).remove(listener)
    }

    /**
     * Shows any pending score notifications
     *
     * @param activity activity this is called from.
     */
    @Synchronized
    fun showPendingNotifications(activity: FragmentActivity) {
        val pref = PreferenceStore
        val lastTimeNotified = pref.getLong("last_score_notification_shown")
        // The OR keeps a flag that is already set. It only turns true here when a stored timestamp
        // exists (not -1) and DateUtils.isYearBefore holds for it against now.
        notifiedThisPeriod = notifiedThisPeriod or (lastTimeNotified != -1L && DateUtils.isYearBefore(lastTimeNotified, System.currentTimeMillis()))

        if (unseenChallenges != null && unseenChallenges!!.isNotEmpty()) {
            VwcLogger.debug(TAG, "showNextUnseen Score (Challenge) " + activity.javaClass.simpleName)
            // poll removes the challenge so it is shown only once, in the order
            // loadUnseenChallenges queued it.
            val next = unseenChallenges!!.poll()!!
            ChallengeSimpleDialog.newInstance(next.id, 2)
                    .show(activity.supportFragmentManager, "ChallengeDialog")
        } else if (pendingLevelUp) {
            pendingLevelUp = false
            // The flag is already cleared, so at level 0 the level-up is dropped rather than
            // retried.
            if (currentLevel.level > 0) {
                val i = Intent(activity, LevelChangeDialogActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                i.putExtra("OpenMode", 0)
                i.putExtra("level", currentLevel.level)
                activity.startActivity(i)
            }
        } else if (notifiedThisPeriod) {
            notifiedThisPeriod = false
            // The total is reloaded and the stored highest presented level is reset to 0, so later
            // level-ups are shown again.
            totalScore = AvaCarDatabase.getInstance().sessionDao.countSinceNow()
            pref.setInt("highest_presented_level_this_period", 0)
            val previousPeriodLevelPreviousPeriod = ChallengeLevel.fromScore(getScoreForPeriod(DateUtils.yearOf(System.currentTimeMillis()) - 2)).level
            val previousPeriodLevel = previousPeriodLevel.level
            val d = Intent(activity, LevelChangeDialogActivity::class.java)
            // OpenMode is 3, 4 or 5 when the previous period's level is above, equal to or below
            // the level of the period before it; for example, levels 2 and 1 give 3.
            if (previousPeriodLevel > previousPeriodLevelPreviousPeriod) {
                d.putExtra("OpenMode", 3)
            } else if (previousPeriodLevel == previousPeriodLevelPreviousPeriod) {
                d.putExtra("OpenMode", 4)
            } else {
                d.putExtra("OpenMode", 5)
            }
            d.putExtra("level", previousPeriodLevel)
            d.putExtra("level_before", previousPeriodLevelPreviousPeriod)
            activity.startActivity(d)
        }
    }

    fun getLevel(totalScore: Int): ChallengeLevel {
        return ChallengeLevel.fromScore(totalScore)
    }

    /**
     * Same as addPoints, but tripId -1 marks an entry with no trip.
     */
    fun addUnlinkedPoints(points: Int, sourceDriverId: String?) {
        val newScore = Achievement().apply { serverId = -1; timestamp = System.currentTimeMillis(); this.points = points
                tripId = -1; vehicleId = ActiveVehicleManager.ensureCurrentVehicle().id; extras = sourceDriverId }
        recordScore(newScore)
        VwcLogger.debug(TAG, "addPoints called")
    }

    /**
     * Must run before totalScore is relied on; after the registration, onTripPaused starts
     * recording scores.
     */
    fun init() {
        totalScore = AvaCarDatabase.getInstance().sessionDao.countSinceNow()
        ChallengeRepository.instance.registerListener(this)
    }

    override fun onTripsAdded(challenges: List<Challenge>) {
    }

    override fun onTripsRemoved(challenges: List<Challenge>) {
    }

    override fun onTripSaved(challenge: Challenge) {

    }

    /**
     * Records the challenge's points with its completion time and vehicle, so the entry is dated
     * when the challenge finished.
     */
    override fun onTripPaused(challenge: Challenge) {
        val score = Achievement().apply { serverId = -1; timestamp = challenge.completedAt; points = challenge.pointsGained
                challengeId = challenge.id; vehicleId = challenge.vehicleId }

        recordScore(score)
    }

    override fun onTripResumed(challenge: Challenge) {

    }

    override fun onTripStopped(challenge: Challenge) {

    }

    fun getScoreForPeriod(period: Int): Int {
        return AvaCarDatabase.getInstance().sessionDao.countSince(DateUtils.endOfYearMillis(period))
    }

    @Synchronized
    fun loadUnseenChallenges() {
        // A fresh queue replaces the old one on each call, dropping any entries not yet shown;
        // only challenges with isNotified false are added.
        unseenChallenges = ConcurrentLinkedQueue()
        ChallengeRepository.instance.getFinishedChallenges().filter { !it.isNotified }.forEach {
            VwcLogger.debug(TAG, "Loading unseen challenge")
            unseenChallenges!!.add(it)
        }
    }

    /**
     * The row is inserted first; then the level before and after adding the points is compared.
     * onLevelChanged fires only when the level number differs, and onScoreChanged fires every
     * time. Negative points can lower the level, which is reported the same way.
     */
    fun recordScore(score: Achievement) {
        AvaCarDatabase.getInstance().sessionDao.insertReporting(score)
        val previousLevel = currentLevel
        totalScore += score.points
        if (previousLevel.level != currentLevel.level)
            notifyLevelChanged(previousLevel, currentLevel)
        notifyScoreChanged(score, totalScore)
    }

    @Synchronized
    fun refreshState() {
        val pref = PreferenceStore
        val lastTimeNotified = pref.getLong("last_score_notification_shown")
        // Unlike in showPendingNotifications, the flag is overwritten here, not ORed.
        notifiedThisPeriod = (lastTimeNotified != -1L && DateUtils.isYearBefore(lastTimeNotified, System.currentTimeMillis()))
        // This block runs only while unseenChallenges is null and the repository is initialized.
        // Once loadUnseenChallenges sets the queue, later calls only refresh notifiedThisPeriod.
        if (unseenChallenges == null && ChallengeRepository.instance.isInitialized) {
            val scoreLastTime = AvaCarDatabase.getInstance().sessionDao.countSince(lastTimeNotified)
            val previousLevelLastTime = ChallengeLevel.fromScore(scoreLastTime).level
            val currentLevel = currentLevel.level
            // A level-up is owed only when the current level exceeds both the level derived from
            // countSince(lastTimeNotified) and the stored highest presented level. For example, 1
            // then and 3 now with 2 stored gives true; with 3 stored it gives false.
            pendingLevelUp = if (previousLevelLastTime >= currentLevel)
                false
            else {
                val lastShownLevel = pref.getInt("highest_presented_level_this_period", 0)
                currentLevel > lastShownLevel
            }
            loadUnseenChallenges()
        }

    }
}
