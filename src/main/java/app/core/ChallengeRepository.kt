/*
 * Keeps the app's challenges in memory, loads them from the database and, when the stored
 * challenge version is below 37, merges a bundled JSON asset into it, then answers filtered
 * queries for screens and trackers. Loading fills challengesById and allChallenges, then splits
 * them into supported and unsupported lists; most queries read the supported list under its own
 * lock. Progress runs through processChallengeEvent and processBackgroundChallenges, which feed
 * samples to challenges, finish parent challenges whose children are all completed, save the
 * changes and tell registered listeners. initialize must run first: it creates the bitmap cache,
 * starts the load and registers the object with the score, vehicle and backup managers. Reminder
 * scheduling is driven by timestamps stored in PreferenceStore.
 */
package app.core

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.text.TextUtils
import android.util.LruCache
import de.daldazo.avacar.AvaCarApp
import app.core.BackUpManager
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.language.Country
import de.daldazo.vwconnect.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object ChallengeRepository : LevelChangeListener, ActiveVehicleManager.ProfileListener, BackUpManager.BackUpListener {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
    /**
     * Maps challenge id to challenge. loadChallengesFromDatabase replaces the whole map rather
     * than clearing it, so a caller holding the old map keeps a consistent snapshot;
     * loadChallenges relies on that for its previous-id check.
     */
    @SuppressLint("UseSparseArrays")
    private var challengesById = ConcurrentHashMap<Long, Challenge>()
    /**
     * Challenges that passed the country, vehicle-type and availability filter of the last load,
     * plus any later moved in by moveToSupported. The queries hold this list's lock while
     * iterating. Elements are declared nullable, but the shown code only adds non-null challenges,
     * which the !! in the queries relies on.
     */
    private val supportedChallenges: MutableList<Challenge?> = Collections.synchronizedList(ArrayList<Challenge?>())
    /**
     * Every challenge from the last database read, in database order. It is reassigned to the list
     * the database returns, so the synchronized blocks lock whichever list object is current.
     */
    private var allChallenges: List<Challenge> = Collections.synchronizedList(ArrayList<Challenge>())
    /**
     * Challenges excluded by the last load's filter. Each load clears and refills it, and
     * moveToSupported drains it one challenge at a time.
     */
    private val unsupportedChallenges: MutableList<Challenge> = Collections.synchronizedList(ArrayList<Challenge>())
    private val TAG = ChallengeRepository::class.java.simpleName
    private var initialized = false
    /**
     * Registered listeners, guarded by the list's own lock; registerListener keeps the entries
     * unique.
     */
    private val listeners = LinkedList<TripEventListener>()
    /**
     * Null until initialize creates it, and each initialize drops the earlier cache.
     * getCachedChallengeBitmap dereferences it with !!, so that method throws before initialize.
     * With the default entry size, the capacity of 50 counts entries, not bytes.
     */
    private var bitmapCache: LruCache<String?, Bitmap?>? = null
    /**
     * Set by markReloadRequired and consumed by the next load that runs to its end, which then
     * recounts the "new" markers through updateNewChallengeCounts and clears the flag.
     */
    private var reloadRequested = false
    /**
     * Holds the reason for the last failed stopChallenge call. Successful calls return before it
     * is written, so the previous text stays in place.
     */
    private var lastErrorMessage: String? = null
    /**
     * Maps a trip id to the ids of challenges completed by samples from that trip;
     * finishOverCategories fills it.
     */
    private val childChallengeIds = HashMap<Long, List<Long>>()
    /**
     * Tells each listener through onTripPaused that the challenge completed. The loop runs over a
     * copy, so a listener that registers or removes listeners inside the callback cannot break the
     * iteration; because the lock is reentrant, such a call from the same thread does not block.
     */
    private fun notifyChallengeCompleted(challenge: Challenge) {
        synchronized(listeners) {
            val listener = LinkedList(listeners)
            for (l in listener) {
                l.onTripPaused(challenge)
            }
        }
    }

    /**
     * Forwards to onTripStopped. The processing passes use it when a sample changed a challenge
     * without completing it.
     */
    private fun notifyChallengeStarted(challenge: Challenge) {
        synchronized(listeners) {
            val listener = LinkedList(listeners)
            for (l in listener) {
                l.onTripStopped(challenge)
            }
        }
    }

    /**
     * Forwards to onTripResumed; startChallenge calls it after markStarted and the save.
     */
    private fun notifyChallengeResumed(challenge: Challenge) {
        synchronized(listeners) {
            val listener = LinkedList(listeners)
            for (l in listener) {
                l.onTripResumed(challenge)
            }
        }
    }

    /**
     * Forwards to onTripSaved; stopChallenge calls it when refreshStatus succeeds.
     */
    private fun notifyChallengeActivated(challenge: Challenge) {
        synchronized(listeners) {
            val listener = LinkedList(listeners)
            for (l in listener) {
                l.onTripSaved(challenge)
            }
        }
    }

    /**
     * Sorts the given list in place by completedAt, ascending, and returns that same list object,
     * so the caller's list changes too. Example: completedAt values 300, 100, 200 come back as
     * 100, 200, 300.
     */
    fun sortChallenges(challengeList: LinkedList<Challenge>): List<Challenge> {
        challengeList.sortWith(Comparator { c1: Challenge, c2: Challenge -> compareChallenges(c1, c2) })
        return challengeList
    }

    private fun compareChallenges(c1: Challenge, c2: Challenge): Int {
        return c1.completedAt.compareTo(c2.completedAt)
    }

    /**
     * Collects supported challenges that are available but not yet visible, optionally limited to
     * one category; a null category accepts every category.
     */
    private fun findUnlockable(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.isAvailable && !c.isVisible) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Acts only when the challenge is currently unsupported, so a repeated call, or a call for an
     * already supported challenge, leaves both lists unchanged. The challenge is appended at the
     * end of the supported list and stays there until the next load restores database order.
     */
    private fun moveToSupported(challenge: Challenge) {
        if (unsupportedChallenges.contains(challenge)) {
            unsupportedChallenges.remove(challenge)
            supportedChallenges.add(challenge)
        }
    }

    /**
     * Reveals every unlockable challenge that is not locked. Each one is flagged unnotified,
     * saved, collected and made visible, and the whole batch reaches listeners in one onTripsAdded
     * call, even when the batch is empty. Completions and level increases call it, so finished
     * challenges and rising levels expose the next ones.
     */
    private fun hideNewChallenges() {
        val updatedChallenges = LinkedList<Challenge>()
        for (c in findUnlockable(null)) {
            if (!c.isLocked) {
                c.setNotified(false)
                AvaCarDatabase.getInstance().supportHelper.saveAndLog(c)
                updatedChallenges.add(c)
                c.setVisible(true)
            }
        }
        notifyChallengesAdded(updatedChallenges)
    }

    /**
     * On a level drop, selectable challenges that are now locked are made invisible and announced
     * through onTripsRemoved. These changes are not saved here, so they last only until the next
     * load recomputes visibility from isLocked.
     */
    private fun unhideHiddenChallenges() {
        val challenges = LinkedList<Challenge>()
        for (c in getSelectableChallenges(null)) {
            if (c.isLocked) {
                challenges.add(c)
                c.setVisible(false)
            }
        }
        notifyChallengesUpdated(challenges)
    }

    /**
     * Rebuilds the notified flags after a reload. Counts come from the stored preferences plus the
     * newly added challenges, indexed by the value type.indexOf() returns, which must lie inside
     * the category count. All finished and all open non-exploration challenges are marked
     * notified. Walking the selectable challenges in list order, the first N of each category stay
     * unnotified, where N is that category's count, and the rest are marked notified. Example: a
     * count of 2 with three selectable challenges leaves the first two unnotified. Every loaded
     * challenge is then saved and the stored counts are removed.
     */
    private fun updateNewChallengeCounts(challenges: List<Challenge>) {
        val newCounts = getNewChallengeCounts()
        for (c in challenges) {
            newCounts[c.type!!.indexOf()]++
        }
        for (c in getFinishedChallenges()) {
            c.setNotified(true)
        }
        for (c in openNonExplorationChallenges) {
            c.setNotified(true)
        }
        for (c in getSelectableChallenges(null)) {
            if (newCounts[c.type!!.indexOf()] > 0) {
                c.setNotified(false)
                newCounts[c.type!!.indexOf()]--
            } else {
                c.setNotified(true)
            }
        }
        for (c in challengesById.values) {
            AvaCarDatabase.getInstance().supportHelper.saveAndLog(c)
        }
        registerChallengeTypes()
    }

    // removes the stored new challenge counters of all categories
    private fun registerChallengeTypes() {
        // One key is built per category value; the loop fills every slot, so requireNoNulls does
        // not throw here.
        val preferenceNames = arrayOfNulls<String>(ChallengeCategory.values().size)
        var i = 0
        for (category in ChallengeCategory.values()) {
            preferenceNames[i] = "NewChallengeCount_" + category.name
            i++
        }
        PreferenceStore.removeKeys(preferenceNames.requireNoNulls())
    }

    /**
     * Sends the list to onTripsRemoved; only unhideHiddenChallenges uses it, for challenges that
     * became hidden.
     */
    private fun notifyChallengesUpdated(list: List<Challenge>) {
        synchronized(listeners) {
            val listener = LinkedList(listeners)
            for (l in listener) {
                l.onTripsRemoved(list)
            }
        }
    }

    /**
     * Sends the whole list to each listener in a single onTripsAdded call.
     */
    private fun notifyChallengesAdded(list: List<Challenge>) {
        synchronized(listeners) {
            val listener = LinkedList(listeners)
            for (l in listener) {
                l.onTripsAdded(list)
            }
        }
    }

    /**
     * Runs a full load. Everything inside the lock on this object is serialized with other loads;
     * the follow-up work after the lock, such as sample processing and reminder scheduling, runs
     * outside it. updateWhenChallengesEmpty permits the asset import when the stored version is
     * below 37. Without that permission the method returns right after the database read, before
     * the supported list is rebuilt, and initialized keeps its old value.
     */
    private fun loadChallenges(updateWhenChallengesEmpty: Boolean) {
        val newlyAdded = LinkedList<Challenge>()
        synchronized(this) {
            allChallenges = loadChallengesFromDatabase()
            // The snapshot is the map just built from the database, before any import. The import
            // rebuilds challengesById, and ids missing from this snapshot count as newly added.
            val previousChallenges = challengesById
            var updated = false
            // A missing version reads as 0, so a first run imports the assets whenever it is
            // permitted to.
            if (PreferenceStore.getInt(
                    "challenge_version",
                    0
                ) < 37
            ) {
                if (!updateWhenChallengesEmpty) {
                    return
                }
                // The import writes to the database, so the database is read again to pick up
                // inserted rows and merged fields.
                val totalCount = loadChallengesFromAssets()
                allChallenges = loadChallengesFromDatabase()
                updated = true
                // The version is stored only when the reloaded challenge count equals the parsed
                // asset count. Otherwise it stays below 37 and the next permitted load imports
                // again. Example: 120 parsed and 120 loaded stores 37; 120 parsed and 118 loaded
                // keeps the old version.
                if (challengesById.size == totalCount) {
                    VwcLogger.debug(
                        TAG,
                        "Challenges updated from: " + previousChallenges.size + "  to " + totalCount
                    )
                    PreferenceStore.setInt("challenge_version", 37)
                } else {
                    VwcLogger.trace(
                        TAG, "Update ran through, but challenge counts do not match ("
                                + totalCount + " instead of " + challengesById.size + ". "
                                + "Will retry on next app start."
                    )
                }
            }
            val country: Country? = AvaCarApp.getChosenCountry()
            // The unsupported list is rebuilt from scratch on each load.
            unsupportedChallenges.clear()
            synchronized(allChallenges) {
                for (challenge in allChallenges) {
                    // Visibility is reset from the lock state on every load, overwriting any
                    // visibility set in memory since the last load.
                    challenge.setVisible(!challenge.isLocked)
                    // Because && binds tighter than ||, a completed or dismissed challenge is
                    // supported whatever its country, type or availability. Any other challenge
                    // needs a country match, must not be a PqChallenge while the
                    // only_non_pq_vehicles flag is set, and must be available.
                    if (challenge.isCompleted || challenge.isDismissed || challenge.matchesCountry(
                            country
                        )
                        && (challenge !is PqChallenge || !PreferenceStore.isFlagSet(
                            "only_non_pq_vehicles"
                        )) && challenge.isAvailable
                    ) {
                        // Completed challenges without a vehicle, marked by a negative id, are
                        // assigned the current vehicle and saved at once, so the per-vehicle
                        // queries find them.
                        if (challenge.isCompleted && challenge.vehicleId < 0) {
                            challenge.setVehicleId(ActiveVehicleManager.ensureCurrentVehicle().id)
                            AvaCarDatabase.getInstance().supportHelper
                                .saveAndLog(challenge)
                        }
                        // Only an import counts as adding: a visible challenge whose id was not in
                        // the pre-import snapshot is collected for the new-count update.
                        if (challenge.isVisible && updated) {
                            if (!previousChallenges.containsKey(challenge.id)) {
                                newlyAdded.add(challenge)
                            }
                        }
                    } else {
                        unsupportedChallenges.add(challenge)
                    }
                }
            }
            VwcLogger.debug(
                TAG,
                "Marked " + unsupportedChallenges.size + "/" + allChallenges.size +
                        " challenges as not supported!"
            )
            synchronized(supportedChallenges) {
                // The supported list is rebuilt as all challenges minus the unsupported ones,
                // keeping the database order, under the lock its readers hold.
                supportedChallenges.clear()
                supportedChallenges.addAll(allChallenges)
                supportedChallenges.removeAll(unsupportedChallenges)
            }
        }
        // The new-count update runs only when markReloadRequired was called since the last such
        // update; otherwise the collected list is dropped.
        if (reloadRequested) {
            updateNewChallengeCounts(newlyAdded)
            reloadRequested = false
        }
        // Set before the follow-up passes below, so isInitialized already reports true while they
        // run.
        initialized = true
        ScoreManager.refreshState()

        // Null samples let every unlocked and every open challenge re-evaluate its state after the
        // load. Both passes also save challenges: the background pass only when something changed,
        // the event pass on every call.
        processBackgroundChallenges(null)
        processChallengeEvent(null)

        // Geofences and unlock reminders depend on the freshly loaded state, so they are set up
        // last.
        GeofenceManager.instance.register()
        scheduleUnlockNotifications()
    }

    /**
     * Reads the bundled asset line by line and joins the lines without separators before parsing.
     * A read error is logged, and the text read so far, possibly empty, is still parsed. Parsed
     * challenges whose id is unknown are inserted. Known ones that are not completed take the
     * parsed fields through mergeFrom and are updated, while completed ones keep their stored
     * state. The parsed count is returned, and loadChallenges compares it with the reloaded count.
     */
    private fun loadChallengesFromAssets(): Int {
        val jsonBuilder = StringBuilder()
        try {
            BufferedReader(
                InputStreamReader(
                    AvaCarApp.getInstance().assets.open("challenges/challenges.json")
                )
            ).use { reader ->
                while (true) {
                    val line = reader.readLine() ?: break
                    jsonBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            VwcLogger.logThrowable(e)
            VwcLogger.trace(TAG, "Problem with reading allChallenges assets file.")
        }
        val challenges = ChallengeParser.parseChallenges(jsonBuilder.toString())
        val toUpdate = ArrayList<Challenge>()
        val toInsert = ArrayList<Challenge>()
        for (challenge in challenges) {
            // Looks the id up in the map built by the database read that loadChallenges did just
            // before the import.
            val existing = getChallengeById(challenge.id)
            if (existing == null) {
                toInsert.add(challenge)
                continue
            }
            // finished challenges keep their stored state
            if (!existing.isCompleted) {
                existing.mergeFrom(challenge)
                toUpdate.add(existing)
            }
        }
        // Updates are written before inserts, and an empty batch is skipped.
        if (toUpdate.isNotEmpty()) {
            AvaCarDatabase.getInstance().supportHelper.updateAll(toUpdate)
        }
        if (toInsert.isNotEmpty()) {
            AvaCarDatabase.getInstance().supportHelper.insertAllReturnIds(toInsert)
        }
        return challenges.size
    }

    /**
     * Reads the stored per-category counters; a missing key counts as 0. The array index follows
     * the order of ChallengeCategory.values().
     */
    private fun getNewChallengeCounts(): IntArray {
        val result = IntArray(ChallengeCategory.values().size)
        for (i in result.indices) {
            result[i] = PreferenceStore.getInt(
                "NewChallengeCount_" + ChallengeCategory.values()[i].name,
                0
            )
        }
        return result
    }

    /**
     * Replaces challengesById with a new map and calls onStart on each loaded challenge;
     * saveChallenge calls onStop before each save. The database list itself is returned and
     * becomes allChallenges.
     */
    private fun loadChallengesFromDatabase(): List<Challenge> {
        val result = AvaCarDatabase.getInstance().supportHelper.findAll()
        challengesById = ConcurrentHashMap()
        for (c in result) {
            challengesById[c.id] = c
            c.onStart()
        }
        return result
    }

    /**
     * Returns a fresh list of all loaded challenges, supported or not, in the map's iteration
     * order rather than database order; changing the list does not affect the repository.
     */
    fun getAllChallenges(): List<Challenge> {
        val result = LinkedList<Challenge>()
        result.addAll(challengesById.values)
        return result
    }

    /**
     * Completed supported challenges, in list order, returned as a new list.
     */
    fun getFinishedChallenges(): LinkedList<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (c!!.isCompleted) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Reads allChallenges, so unsupported challenges count too. A challenge matches when its
     * countryFilter equals the ISO code, ignoring case, and it is available; a challenge without a
     * countryFilter never matches.
     */
    fun getChallengesForCountry(country: Country): List<Challenge> {
        val challengesForCountry = LinkedList<Challenge>()
        synchronized(allChallenges) {
            for (c in allChallenges) {
                val countryCode = c.countryFilter
                if (countryCode != null && countryCode.equals(
                        country.isoCode,
                        ignoreCase = true
                    ) && c.isAvailable
                ) {
                    challengesForCountry.add(c)
                }
            }
        }
        return challengesForCountry
    }

    /**
     * Children point to their parent by holding its id as a decimal string in subCategory. A
     * parent with no children gets an empty list.
     */
    fun getSubChallenges(parentId: Long): List<Challenge> {
        val parentIdString = parentId.toString()
        val subChallenges = LinkedList<Challenge>()
        synchronized(allChallenges) {
            for (c in allChallenges) {
                val description = c.subCategory
                if (description != null && description.equals(
                        parentIdString,
                        ignoreCase = true
                    )
                ) {
                    subChallenges.add(c)
                }
            }
        }
        return subChallenges
    }

    /**
     * All-or-nothing bonus: the result is 0 as soon as one child is unfinished. Otherwise it is
     * 60% of the children's summed points, truncated toward zero. Example: children worth 10 and
     * 15 give 25 × 0.6 = 15. A parent without children gives 0.
     */
    @JvmStatic
    fun getOverCategoryPoints(overCategory: Challenge): Int {
        var points = 0
        for (c in getSubChallenges(overCategory.id)) {
            if (!c.isCompleted) {
                VwcLogger.debug(TAG, c.resolveName() + " is not yet finished!")
                return 0
            }
            points += c.points
        }
        VwcLogger.debug(TAG, "OverCategoryCompleted!")
        return (points * 0.6).toInt()
    }

    /**
     * Resolves the thumbnail drawable by name, adding "_miles" when UnitFormatter reports the
     * United Kingdom. Resources.getIdentifier returns 0 when no drawable has that name, and there
     * is no fallback to the plain name here.
     */
    fun getChallengeIconResId(c: Challenge): Int {
        return AvaCarApp.getInstance().resources.getIdentifier(
            c.thumbnailName
                    + if (UnitFormatter.isUnitedKingdom()) "_miles" else "",
            "drawable", AvaCarApp.getInstance().packageName
        )
    }

    /**
     * Marks every selectable challenge of the category as notified and saves only those whose flag
     * changes; a null category covers all categories.
     */
    fun hideChallengesOfCategory(category: ChallengeCategory?) {
        val challenges = getSelectableChallenges(category)
        for (c in challenges) {
            if (!c.isNotified) {
                c.setNotified(true)
                AvaCarDatabase.getInstance().supportHelper.saveAndLog(c)
            }
        }
    }

    /**
     * Same as above for a single id; an unknown id or an already notified challenge does nothing.
     */
    fun hideChallenge(id: Long) {
        val c = findChallenge(id)
        if (c != null && !c.isNotified) {
            c.setNotified(true)
            AvaCarDatabase.getInstance().supportHelper.saveAndLog(c)
        }
    }

    /**
     * Counts the selectable, unnotified challenges per category, indexed by type.indexOf().
     */
    fun getChallengeCountsByCategory(): IntArray {
        val result = IntArray(ChallengeCategory.values().size)
        for (challenge in getSelectableChallenges(null)) {
            if (!challenge.isNotified) {
                result[challenge.type!!.indexOf()]++
            }
        }
        return result
    }

    /**
     * Registering a listener twice has no effect.
     */
    fun registerListener(listener: TripEventListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun removeListener(listener: TripEventListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * Selectable means available and visible, and in none of the completed, running, pending or
     * passed states; a null category accepts every category.
     */
    fun getSelectableChallenges(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.isAvailable && c.isVisible && !c.isCompleted
                    && !c.isRunning && !c.isPending
                ) {
                    if (!c.isPassed) {
                        result.add(c)
                    }
                }
            }
        }
        return result
    }

    /**
     * Same as the selectable filter, but only top-level challenges, which have no parent id in
     * subCategory.
     */
    fun getStartableChallenges(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.subCategory == null && c.isAvailable && c.isVisible
                    && !c.isCompleted
                    && !c.isRunning
                    && !c.isPending
                    && !c.isPassed
                ) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Returns challenges that are running, available, not passed and not excluded by
     * isAvailableForVehicle.
     */
    fun getActiveChallenges(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.isAvailable && c.isRunning && !c.isPassed && isAvailableForVehicle(
                        c
                    )
                ) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Returns parents that are not yet completed and pass the vehicle filter; availability and
     * visibility are not checked.
     */
    fun getUnfinishedOverCategories(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.isOverCategory && !c.isCompleted && isAvailableForVehicle(c)) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Same filter as getActiveChallenges without the category. Each read builds a new list, so
     * callers may sort or change it.
     */
    val openChallenges: List<Challenge>
        get() {
            val result = LinkedList<Challenge>()
            synchronized(supportedChallenges) {
                for (c in supportedChallenges) {
                    if (c!!.isRunning && !c.isPassed && c.isAvailable && isAvailableForVehicle(
                            c
                        )
                    ) {
                        result.add(c)
                    }
                }
            }
            return result
        }

    /**
     * Same as openChallenges without the EXPLORATION category; stopChallenge checks this list
     * against its limit of three.
     */
    val openNonExplorationChallenges: List<Challenge>
        get() {
            val result = LinkedList<Challenge>()
            synchronized(supportedChallenges) {
                for (c in supportedChallenges) {
                    if (c!!.isRunning && !c.isPassed && c.isAvailable && c.type != ChallengeCategory.EXPLORATION && isAvailableForVehicle(
                            c
                        )
                    ) {
                        result.add(c)
                    }
                }
            }
            return result
        }

    /**
     * Returns challenges that are passed but not completed; processBackgroundChallenges feeds
     * samples to exactly this set.
     */
    fun getUnlockedChallenges(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.isPassed && !c.isCompleted) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Returns top-level, non-parent challenges that are running, available, not passed and pass
     * the vehicle filter.
     */
    fun getLocationChallenges(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.subCategory == null && !c.isOverCategory) {
                    if (c.isAvailable && c.isRunning && !c.isPassed && isAvailableForVehicle(
                            c
                        )
                    ) {
                        result.add(c)
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns top-level challenges that are available and pending and pass the vehicle filter.
     */
    fun getUnlockedNotStartedChallenges(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.subCategory == null && c.isAvailable && c.isPending && isAvailableForVehicle(
                        c
                    )
                ) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Sorts a new list built by openChallenges, so shared state is untouched; DistanceComparator
     * decides the order relative to the location.
     */
    fun getChallengesSortedByDistance(currentLocation: Location): List<Challenge> {
        val result = openChallenges
        Collections.sort(result, Challenge.DistanceComparator(currentLocation))
        return result
    }

    /**
     * Returns top-level, non-parent challenges that are available but not yet visible; unlike
     * findUnlockable, it skips children and parents.
     */
    fun getAvailableChallenges(category: ChallengeCategory?): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.subCategory == null && !c.isOverCategory && c.isAvailable && !c.isVisible) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * Returns completed supported challenges bound to this vehicle's id; loading assigns a vehicle
     * to completed challenges that had none.
     */
    fun getCompletedChallengesForVehicle(vehicle: Vehicle): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (challenge in supportedChallenges) {
                if (challenge!!.vehicleId != vehicle.id) {
                    continue
                }
                if (challenge.isCompleted) {
                    result.add(challenge)
                }
            }
        }
        return result
    }

    fun getCompletedChallengesForVehicleAndCategory(vehicle: Vehicle, category: ChallengeCategory): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (challenge in supportedChallenges) {
                if (challenge!!.vehicleId == vehicle.id && challenge.type == category && challenge.isCompleted) {
                    result.add(challenge)
                }
            }
        }
        return result
    }

    /**
     * Reads allChallenges, so unsupported challenges count too; isAvailableForVehicle hides this
     * same "!electro" set when the active vehicle has electro.
     */
    fun getElectroOnlyChallenges(): List<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(allChallenges) {
            for (c in allChallenges) {
                if (c.fuelType != null && c.fuelType == "!electro") {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * New ids go first, followed by any already stored. Example: stored [5] plus new [7, 8] leaves
     * [7, 8, 5] under the trip id; duplicates are not removed.
     */
    private fun putChildChallengeIds(tripId: Long, newIds: List<Long>) {
        val ids = ArrayList(newIds)
        val oldIds = childChallengeIds[tripId]
        if (oldIds != null) {
            ids.addAll(oldIds)
        }
        childChallengeIds[tripId] = ids
    }


    /**
     * Already unlocked means enabled, completed, active or unlocked-but-not-started. Unlocking
     * costs a quarter of points, rounded down; for example, points 10 costs 2. The cost is
     * charged only when the score covers it and the challenge is not enabled.
     */
    fun tryUnlockChallenge(challenge: Challenge): Boolean {
        // The charge below depends only on the score and on visibility. A challenge that counts as
        // unlocked here but is invisible is still charged when the score covers the cost.
        var unlocked = challenge.isVisible || challenge.isCompleted || challenge.isRunning || challenge.isPending
        if (unlocked) {
            VwcLogger.debug(TAG, "Challenge already unlocked")
        }
        // Integer division: 10 points cost 2, and 3 points cost 0, so challenges under 4 points
        // unlock for free.
        val required = challenge.points / 4
        val score = ScoreManager
        if (score.totalScore >= required && !challenge.isVisible) {
            // The charge is booked against the challenge's id.
            score.addPoints(-required, challenge.id, null)
            unlocked = true
        }
        if (unlocked) {
            challenge.setDismissed(true)
            challenge.setVisible(true)
            // When the challenge does not match the chosen country, its unit label is set to the
            // lower-cased code that LocationHelper reports for the current position.
            if (!challenge.matchesCountry(AvaCarApp.getChosenCountry())) {
                val country = LocationHelper.getCurrentCountry()
                challenge.setUnitLabel(country.lowercase(Locale.getDefault()))
            }
            // The challenge is moved into the supported list and saved before the parent handling
            // below, which can throw.
            moveToSupported(challenge)
            saveChallenge(challenge)
            // A non-null subCategory must hold the decimal id of a loaded parent challenge,
            // otherwise the parse or the !! below throws after the child was already saved. The
            // parent is then marked as finished now and unlocked.
            if (challenge.subCategory != null) {
                val overId = java.lang.Long.valueOf(challenge.subCategory!!)
                val overChallenge = findChallenge(overId)!!
                overChallenge.setStartTime(System.currentTimeMillis())
                overChallenge.setDismissed(true)
                overChallenge.setVisible(true)
                saveChallenge(overChallenge)
                // moveToSupported checks membership itself, so this test only skips the call.
                if (!supportedChallenges.contains(overChallenge)) {
                    moveToSupported(overChallenge)
                }
            }
            // Listeners receive the single challenge through onTripsAdded.
            notifyChallengeUnlocked(challenge)
            return true
        }
        // Reached only when nothing unlocked the challenge, so this returns false.
        return unlocked
    }

    /**
     * The price is a fifth of the summed points of the challenges not yet unlocked, rounded
     * down; for example, 40 + 35 = 75 costs 15. With nothing left to unlock, the price is 0 and
     * the call succeeds. On success every challenge of the country is marked unlocked, including
     * those already unlocked, and the points are booked with id -1 and the country's ISO code.
     */
    fun unlockChallengesForCountry(country: Country): Boolean {
        val challenges = getChallengesForCountry(country)
        var points = 0
        for (challengeIterator in challenges) {
            val alreadyUnlocked =
                challengeIterator.isVisible || challengeIterator.isCompleted || challengeIterator.isRunning || challengeIterator.isPending
            if (alreadyUnlocked) {
                VwcLogger.debug(TAG, "Challenge already unlocked")
            } else {
                points += challengeIterator.points
            }
        }
        val requiredPoints: Int = points / 5
        val score = ScoreManager
        // With a price of 0, the check passes for any score of zero or more.
        if (score.totalScore >= requiredPoints) {
            val isoCode = country.isoCode
            score.addPoints(-1 * requiredPoints, -1, isoCode)
            // Every challenge of the country is handled here, each saved and announced on its own.
            for (locked in challenges) {
                locked.setDismissed(true)
                locked.setVisible(true)
                locked.setUnitLabel(isoCode)
                moveToSupported(locked)
                saveChallenge(locked)
                notifyChallengeUnlocked(locked)
            }
            return true
        }
        return false
    }

    /**
     * Hands a copy of the given challenges, or of all loaded ones when null is passed, to
     * ChallengeManager for an asynchronous save; no listener is called here.
     */
    fun notifyChallengesCollection(challenges: Collection<Challenge>?) {
        var challenges = challenges
        challenges = challenges ?: challengesById.values
        val list = LinkedList(challenges)
        ChallengeManager.getInstance().saveChallengesAsync(list)
    }

    private fun notifyChallengeUnlocked(challenge: Challenge) {
        val challenges = ArrayList<Challenge>(1)
        challenges.add(challenge)
        synchronized(listeners) {
            val listener = LinkedList(listeners)
            for (l in listener) {
                l.onTripsAdded(challenges)
            }
        }
    }

    /**
     * A plain map lookup through findChallenge. It returns null for unknown ids, including ids
     * from a load that has not finished yet.
     */
    fun getChallengeById(id: Long): Challenge? {
        return findChallenge(id)
    }

    fun findChallenge(id: Long): Challenge? {
        return challengesById[id]
    }

    /**
     * A null or empty class name gives a plain Challenge. Otherwise the class from ChallengeType
     * is created through its no-argument constructor, and access or instantiation failures are
     * logged and also give a plain Challenge.
     */
    fun createSpecialChallenge(className: String?): Challenge {
        if (className != null && className != "") {
            try {
                return ChallengeType.findChallengeClass(className).newInstance() as Challenge
            } catch (ex: IllegalAccessException) {
                VwcLogger.trace(TAG, "Unable access special challenge: " + className)
                VwcLogger.logThrowable(ex)
            } catch (ex: InstantiationException) {
                VwcLogger.trace(TAG, "The following special challenge does not have a default constructor: " + className)
                VwcLogger.logThrowable(ex)
            }
        }
        return Challenge()
    }

    /**
     * Callers read this after stopChallenge returns false.
     */
    val lastErrorMessageValue: String?
        get() = lastErrorMessage

    /**
     * Feeds the sample o, which may be null, to each passed-but-unfinished challenge;
     * matchesSample reports whether the challenge changed. A change that completes the challenge
     * marks it unnotified, informs listeners and reveals newly unlockable challenges. Any other
     * change is reported through onTripStopped. Parents are checked, and the batch saved, only
     * when at least one challenge changed.
     */
    fun processBackgroundChallenges(o: Any?) {
        val unlockedChallenges = getUnlockedChallenges(null)
        val completed = ArrayList<Challenge>()
        var challengesUpdated = false
        for (challengeIterator in unlockedChallenges) {
            VwcLogger.debug(
                TAG, "Background Challenge: " + challengeIterator.nameKey + " " +
                        "/Finished: " + challengeIterator.isCompleted + " /EndZeit: " + challengeIterator.completedAt
            )
            val changed = challengeIterator.matchesSample(o)
            if (changed) {
                challengesUpdated = true
                if (challengeIterator.isCompleted) {
                    challengeIterator.setNotified(false)
                    notifyChallengeCompleted(challengeIterator)
                    // hideNewChallenges runs once per completion, so several completions from one
                    // sample each trigger a full rescan.
                    hideNewChallenges()
                    completed.add(challengeIterator)
                } else {
                    notifyChallengeStarted(challengeIterator)
                }
            }
        }
        if (challengesUpdated) {
            finishOverCategories(o, completed)
            notifyChallengesCollection(unlockedChallenges)
        }
    }

    /**
     * Same handling for the open challenges, except that parents are checked and the whole list
     * saved on every call, even when nothing changed.
     */
    fun processChallengeEvent(o: Any?) {
        val activeChallenges = openChallenges
        val completed = ArrayList<Challenge>()
        for (challengeIterator in activeChallenges) {
            VwcLogger.debug(TAG, "ActiveChallenges:" + challengeIterator.nameKey)
            val changed = challengeIterator.matchesSample(o)
            if (changed) {
                if (challengeIterator.isCompleted) {
                    challengeIterator.setNotified(false)
                    notifyChallengeCompleted(challengeIterator)
                    hideNewChallenges()
                    completed.add(challengeIterator)
                } else {
                    notifyChallengeStarted(challengeIterator)
                }
            }
        }
        finishOverCategories(o, completed)
        notifyChallengesCollection(activeChallenges)
    }

    /**
     * Collects each distinct, still unfinished parent named by a completed child's subCategory,
     * then finishes it once all its children are complete, crediting the current vehicle. When the
     * sample is a Trip, the completed ids are also recorded under the trip's id. Example: if
     * children 11 and 12 complete on the same sample and both name "10", challenge 10 is listed
     * once and finished once.
     */
    private fun finishOverCategories(o: Any?, completed: List<Challenge>) {
        val overCategories = ArrayList<Challenge>()
        val activeChallengeIds = ArrayList<Long>()
        val newlyCompleted = o is Trip
        for (c in completed) {
            if (!TextUtils.isEmpty(c.subCategory)) {
                try {
                    val overId = java.lang.Long.valueOf(c.subCategory!!)
                    val over = getChallengeById(overId)
                    if (over != null && !over.isCompleted && !overCategories.contains(over)) {
                        overCategories.add(over)
                    }
                } catch (ex: NumberFormatException) {
                    // A subCategory that is not a number is logged and skipped, so one child does
                    // not stop the others.
                    VwcLogger.error(TAG, ex.message, ex)
                }
            }
            if (newlyCompleted) {
                activeChallengeIds.add(c.id)
            }
        }
        for (highLevelChallenge in overCategories) {
            if (isOverCategoryCompleted(highLevelChallenge)) {
                VwcLogger.debug(TAG, "Mark overCategory as finished" + highLevelChallenge.nameKey)
                // Everything finished, mark plan as finished!
                finishChallenge(highLevelChallenge, -1)
            }
        }
        if (newlyCompleted && activeChallengeIds.isNotEmpty()) {
            putChildChallengeIds((o as Trip).id, activeChallengeIds)
        }
    }


    /**
     * Three reminder tracks share one pattern on a stored timestamp. A value of -1 means nothing
     * was scheduled yet, so the first reminder is scheduled. A value of 0 means the track is
     * closed and nothing happens. Any other value serves as a base time: storing 0 closes the
     * track once its condition holds, and otherwise a second reminder is scheduled five days after
     * that base. The first-run time is stored once and anchors every first reminder.
     */
    fun scheduleUnlockNotifications() {
        VwcLogger.debug(TAG, "handleUnlockChallengesNotification")
        var firstApp = PreferenceStore.getLongWithDefault("challenge_unlock_app_update", -1)
        if (firstApp == -1L) {
            firstApp = System.currentTimeMillis()
            PreferenceStore.setLong("challenge_unlock_app_update", firstApp)
        }
        val c: Calendar = Calendar.getInstance()
        val lastApp = PreferenceStore.getLongWithDefault("challenge_unlock_notification", -1)
        if (lastApp == -1L) { // new !
            // First unlock reminder: one day after the first run, moved to 08:00:00 local time on
            // that day, with the millisecond field left as it was. Example: a first run on day D
            // at 22:30 gives day D+1 at 08:00.
            c.time = Date(firstApp + 1000L * 60 * 60 * 24)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.HOUR_OF_DAY, 8)
            c.set(Calendar.SECOND, 0)
            val time = c.time
            VwcLogger.debug(TAG, "handleUnlockChallengesNotification; trigger for First")
            AppNotificationManager.scheduleUnlockChallenge(1, time.time)
        } else if (lastApp == 0L) {
        } else if (hasUnlockedChallenge()) {
            // Any manually unlocked (dismissed) challenge closes the unlock track.
            PreferenceStore.setLong("challenge_unlock_notification", 0)
        } else {
            // Second unlock reminder: five days after the stored time, at 16:00:00 on that day.
            c.time = Date(lastApp + 5 * 1000L * 60 * 60 * 24)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.HOUR_OF_DAY, 16)
            c.set(Calendar.SECOND, 0)
            val time = c.time
            VwcLogger.debug(TAG, "handleUnlockChallengesNactivityIntent; trigger for Second")
            AppNotificationManager.scheduleUnlockChallenge(2, time.time)
        }

        val explorationLast = PreferenceStore.getLongWithDefault("challenge_exploration_notification", -1)
        if (explorationLast == -1L) { // new !
            VwcLogger.debug(TAG, "handleExplorationChallengesNotification; trigger for First")
            // The first exploration reminder comes exactly one hour after the first run, with no
            // rounding to an hour of the day.
            AppNotificationManager.scheduleExplorationChallenge(1, firstApp + 1000L * 60 * 60)
        } else if (explorationLast == 0L) {
        } else if (hasExplorationChallengeAfter(explorationLast)) {
            // The track closes once an exploration challenge was finished strictly after the
            // stored time.
            PreferenceStore.setLong("challenge_exploration_notification", 0)
        } else {
            // Second exploration reminder: at 12:00:00 on the day five days after the stored time.
            c.time = Date(explorationLast + 5 * 1000L * 60 * 60 * 24)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.HOUR_OF_DAY, 12)
            c.set(Calendar.SECOND, 0)
            val time = c.time
            VwcLogger.debug(TAG, "handleExplorationChallengesNotification; trigger for Second")
            AppNotificationManager.scheduleExplorationChallenge(2, time.time)
        }
        // The foreign-challenge track runs only while its feature conditions hold.
        if (Feature.FOREIGN_CHALLENGES.checkConditions()) {
            handleForeignChallengesNotification(firstApp)
        }
    }

    /**
     * Define a notification for three different states:
     * Initial (no last-notification date)
     * Second Try
     * No more (when a manually unlocked challenge matches the chosen country)
     * @param firstApp the time stored as first unlock-notification base
     */
    private fun handleForeignChallengesNotification(firstApp: Long) {
        val lastApp = PreferenceStore.getLongWithDefault("challenge_foreign_notification", -1)
        val c: Calendar = Calendar.getInstance()
        if (lastApp == -1L) { // new !
            VwcLogger.debug(TAG, "handle ForeignChallengesNotification; trigger for First")
            // The first foreign reminder comes exactly 14 days after the first-run time passed in,
            // without rounding.
            AppNotificationManager.scheduleForeignChallenge(1, firstApp + 1000L * 60 * 60 * 24 * 14)
        } else if (lastApp == 0L ) {
        } else if (hasActiveChallenge()) {
            // The track closes once a manually unlocked challenge matches the chosen country.
            PreferenceStore.setLong("challenge_foreign_notification", 0)
        } else {
            // Second foreign reminder: at 16:00:00 on the day five days after the stored time.
            c.time = Date(lastApp + 5 * 1000L * 60 * 60 * 24)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.HOUR_OF_DAY, 16)
            c.set(Calendar.SECOND, 0)
            val time = c.time
            VwcLogger.debug(TAG, "handleExplorationChallengesNotification; trigger for Second")
            AppNotificationManager.scheduleForeignChallenge(2, time.time)
        }
    }

    /**
     * Acts only on a running, uncompleted challenge: markStarted, then the save, then
     * onTripResumed. Any other challenge is left unchanged and the result is false.
     */
    fun startChallenge(c: Challenge): Boolean {
        if (!c.isCompleted && c.isRunning) {
            c.markStarted()
            saveChallenge(c)
            notifyChallengeResumed(c)
            return true
        }
        return false
    }

    /**
     * Refuses when three or more open non-exploration challenges exist and this one does not skip
     * samples, or when it is not visible; the limit message wins when both hold. Example: three
     * open ones and a visible challenge that does not skip give the limit message with "3".
     * Otherwise refreshStatus decides: true informs listeners through onTripSaved before the save
     * and returns true, and false makes the challenge's engineLabel the message. Failures store
     * their message for lastErrorMessageValue.
     */
    fun stopChallenge(c: Challenge): Boolean {
        val messageText: String?
        val openChallenges = openNonExplorationChallenges
        messageText = if (((openChallenges.size >= 3 && !c.shouldSkipSample()) || !c.isVisible)) {
            if (openChallenges.size >= 3 && !c.shouldSkipSample()) {
                AvaCarApp.getInstance().getString(
                    R.string.challenge_activation_failed_max_active_reached,
                    "3"
                )
            } else {
                AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_locked)
            }
        } else {
            if (c.refreshStatus()) {
                notifyChallengeActivated(c)
                saveChallenge(c)
                return true
            }
            c.engineLabel
        }
        lastErrorMessage = messageText
        return false
    }

    /**
     * Only sets the flag; the recount happens at the end of the next load that gets past the
     * version check.
     */
    fun markReloadRequired() {
        reloadRequested = true
    }

    /**
     * Completes the challenge at the current time with accumulated set to 100.0; a vehicleId of -1
     * means the current vehicle. It then saves, informs listeners through onTripPaused and reveals
     * unlockable challenges. Parents of this challenge are not checked here.
     */
    fun finishChallenge(c: Challenge, vehicleId: Long) {
        c.setCompletedAt(System.currentTimeMillis())
        c.setAccumulated(100.0)
        c.setVehicleId(
            if (vehicleId == -1L) ActiveVehicleManager.ensureCurrentVehicle().id else vehicleId
        )
        c.setNotified(false)
        saveChallenge(c)
        notifyChallengeCompleted(c)
        hideNewChallenges()
    }

    /**
     * onStop runs before every save made here, pairing with the onStart that loading calls on each
     * challenge.
     */
    fun saveChallenge(c: Challenge) {
        c.onStop()
        AvaCarDatabase.getInstance().supportHelper.saveAndLog(c)
    }

    /**
     * Backup callback: only a result of -1 makes all finished challenges re-check their parents.
     * The sample is null, so no trip ids are recorded.
     */
    override fun onSuccess(result: Int) {
        if (result == -1) {
            finishOverCategories(null, getFinishedChallenges())
        }
    }

    override fun onScoreChanged(score: Achievement) {
    }

    /**
     * A rising level reveals unlockable challenges; an equal or lower level hides selectable
     * challenges that have become locked.
     */
    override fun onLevelChanged(old: ChallengeLevel, now: ChallengeLevel) {
        if (old.level < now.level) {
            hideNewChallenges()
        } else {
            unhideHiddenChallenges()
        }
    }

    /**
     * Sets the server id to -1 on every loaded challenge in memory and separately resets the
     * server ids in the database; the in-memory objects are not saved here.
     */
    fun resetChallengeProgress() {
        for (entry in challengesById.values) {
            entry.setServerId(-1)
        }
        AvaCarDatabase.getInstance().downloadDao.resetServerIds()
    }

    /**
     * Check if the vehicle specific challenge filter rules are met.
     *
     * @param candidate the filter subject
     * @return false if and only if the candidate should be excluded
     */
    private fun isAvailableForVehicle(candidate: Challenge): Boolean {
        // Only the active vehicle matters: when it has electro, challenges with fuelType
        // "!electro" are excluded, and every other combination passes.
        if (ActiveVehicleManager.instance.hasElectro() && candidate.fuelType == "!electro") {
            return false
        }
        return true
    }

    /**
     * Adds the unfinished over categories of manually unlocked challenges of the given category to the list.
     *
     * @return the given list
     */
    fun findChallengesInCategory(
        category: ChallengeCategory,
        list: MutableList<Challenge>
    ): MutableList<Challenge> {
        VwcLogger.debug(TAG, "Durchsuche " + supportedChallenges.size + " Challenges")
        synchronized(supportedChallenges) {
            for (challenge in supportedChallenges) {
                // Only manually unlocked (dismissed) challenges of the category are examined. A
                // subCategory that does not parse as a number throws inside the try, is logged,
                // and the loop moves on. The given list is changed in place.
                if (challenge!!.type == category && challenge.isDismissed) {
                    VwcLogger.debug(
                        TAG,
                        "Challenge " + challenge.nameKey + " ist von Kategorie " + category.name + " und unlocked manually"
                    )
                    if (challenge.subCategory != null && challenge.subCategory!!.length > 0) {
                        VwcLogger.debug(TAG, "...und hat ne Überkategorie, ")
                        try {
                            val subId = challenge.subCategory!!.toLong()
                            val challenge2: Challenge? = getChallengeById(subId)
                            VwcLogger.debug(TAG, "nämlich " + challenge2?.nameKey)

                            if (challenge2 != null && !challenge2.isCompleted && !list.contains(
                                    challenge2
                                )
                            ) {
                                list.add(challenge2)
                                VwcLogger.debug(
                                    TAG,
                                    "Und die ist unfinished & haben wir noch nicht, deshalb hinzugefügt! :)"
                                )
                            } else {
                                VwcLogger.debug(
                                    TAG,
                                    challenge2?.nameKey + " gibts aber schon in der Liste " + list
                                )
                            }
                        } catch (ex: Exception) {
                            VwcLogger.logThrowable(ex)
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * Returns true when every child is completed, and also when the parent has no children at all.
     */
    private fun isOverCategoryCompleted(overCategory: Challenge): Boolean {
        val children = getSubChallenges(overCategory.id)
        for (c in children) {
            if (!c.isCompleted) {
                VwcLogger.debug(TAG, c.resolveName() + " is not yet finished!")
                return false
            }
        }
        VwcLogger.debug(TAG, "OverCategoryCompleted!")
        return true
    }

    /**
     * Returns completed supported challenges, optionally filtered by category; with a null
     * category this matches getFinishedChallenges.
     */
    fun getChallengesOfCategoryForTest(category: ChallengeCategory?): LinkedList<Challenge> {
        val result = LinkedList<Challenge>()
        synchronized(supportedChallenges) {
            for (c in supportedChallenges) {
                if (category != null && c!!.type != category) {
                    continue
                }
                if (c!!.isCompleted) {
                    result.add(c)
                }
            }
        }
        return result
    }

    /**
     * The id must be loaded, because an unknown id throws a NullPointerException at the !!.
     * completeTime is stored as the server id and written through saveInternal.
     */
    fun updateChallengeProgress(id: Long, completeTime: Long) {
        val c = findChallenge(id)!!
        c.setServerId(completeTime)
        AvaCarDatabase.getInstance().supportHelper.saveInternal(c, true, true)
    }

    /**
     * The only_non_pq_vehicles flag is true when the pq vehicle count equals the total vehicle
     * count, which includes the case of no vehicles. A change of the flag triggers a reload. The
     * flag is written before the reload, so the load's filter sees the new value.
     */
    override fun onVehicleSelected(vehicle: Vehicle) {
        val onlyIds: Boolean =
            AvaCarDatabase.getInstance().regionDao.pqVehicles.size ==
                    AvaCarDatabase.getInstance().regionDao.vehiclesSorted.size
        if (PreferenceStore.isFlagSet("only_non_pq_vehicles") != onlyIds) {
            PreferenceStore.setBoolean("only_non_pq_vehicles", onlyIds)
            updateChallenges(true)
        }
        PreferenceStore.setBoolean("only_non_pq_vehicles", onlyIds)
    }

    /**
     * A non-pq vehicle clears the flag and reloads, so the PqChallenge exclusion in the load
     * filter stops applying.
     */
    override fun onVehicleUpdated(vehicle: Vehicle) {
        if (!vehicle.isPq && PreferenceStore.isFlagSet("only_non_pq_vehicles")) {
            PreferenceStore.setBoolean("only_non_pq_vehicles", false)
            updateChallenges(true)
        }
    }

    /**
     * Removing a non-pq vehicle while the pq count equals the total count sets the flag and
     * reloads; equal counts include zero vehicles.
     */
    override fun onVehicleRemoved(vehicle: Vehicle) {
        if (!vehicle.isPq && AvaCarDatabase.getInstance().regionDao.pqVehicles.size ==
            AvaCarDatabase.getInstance().regionDao.vehiclesSorted.size
        ) {
            PreferenceStore.setBoolean("only_non_pq_vehicles", true)
            updateChallenges(true)
        }
    }

    /**
     * reloadFromAssets only picks the thread: true runs the load on the app executor, and false
     * runs it on the calling thread. preventCaching is passed to loadChallenges as permission to
     * import the assets. Example: the vehicle callbacks call updateChallenges(true), which loads
     * in the background without importing.
     */
    fun updateChallenges(reloadFromAssets: Boolean, preventCaching: Boolean = false) {
        if (reloadFromAssets) {
            AvaCarApp.getInstance().executor.execute { loadChallenges(preventCaching) }
        } else {
            loadChallenges(preventCaching)
        }
    }

    /**
     * Filters a new copy of openChallenges by isNearby; a null location is passed to isNearby
     * unchanged.
     */
    fun getChallengesNearLocation(location: Location?): List<Challenge> {
        val out = LinkedList<Challenge>()
        for (c in openChallenges) {
            if (c.isNearby(location)) {
                out.add(c)
            }
        }
        return out
    }

    /**
     * The default is the open icon. A completed challenge uses its iconName drawable, trying the
     * "_miles" variant first in the United Kingdom and the plain name when that lookup returns 0.
     * A name ending in "_placeholder" becomes a badge showing the minimum distance at text size
     * 20; in the United Kingdom the text is the converted distance plus 1. A challenge that is
     * neither completed nor visible gets the blocked icon. Nothing is cached here.
     */
    fun getChallengeBitmap(c: Challenge): Bitmap {
        var iconResId = R.drawable.mychallenges_tour_open
        if (c.isCompleted) {
            var identifier: Int = AvaCarApp.getInstance().resources.getIdentifier(
                c.iconName
                        + if (UnitFormatter.isUnitedKingdom()) "_miles" else "",
                "drawable", AvaCarApp.getInstance().packageName
            )
            if (identifier == 0) {
                identifier = AvaCarApp.getInstance().resources.getIdentifier(
                    c.iconName, "drawable", AvaCarApp.getInstance().packageName
                )
            }
            if (identifier > 0 && c.iconName!!.endsWith("_placeholder")) { // accepts everything that ends with _placeholder
                val context = AvaCarApp.getInstance().applicationContext
                val unitedKingdom = UnitFormatter.isUnitedKingdom()
                val value = c.minDistance.toDouble()
                return ChallengeIconLoader.createBadgeWithText(
                    context,
                    identifier,
                    "" + (if (unitedKingdom) UnitFormatter.kilometersToDisplayUnit(value) + 1 else value),
                    20
                )
            }
            if (identifier != 0) {
                iconResId = identifier
            }
        } else if (!c.isVisible) {
            iconResId = R.drawable.mychallenges_tour_blocked
        }
        return ChallengeIconLoader.getBitmapFromResource(
            AvaCarApp.getInstance().applicationContext,
            iconResId
        )
    }

    /**
     * Cached variant that requires initialize. Parents share one "overcategory" bitmap, except a
     * completed parent with no entry under its nameKey: its thumbnail is decoded on every call and
     * never stored, and a failure there falls back to the shared bitmap. Completed children are
     * cached under nameKey, using the same "_miles", plain-name and "_placeholder" rules as
     * getChallengeBitmap but text size 14, with the open icon as fallback. Unfinished challenges
     * share the "unlocked" or "locked" entry, chosen by isLocked.
     */
    fun getCachedChallengeBitmap(c: Challenge): Bitmap? {
        var bitmap: Bitmap?
        if (c.isOverCategory) {
            if (c.isCompleted) {
                if (bitmapCache!![c.nameKey] == null) {
                    try {
                        val identifier =
                            AvaCarApp.getInstance().resources.getIdentifier(c.thumbnailName, "drawable", AvaCarApp.getInstance().packageName)
                        return ChallengeIconLoader.getBitmapFromResource(
                            AvaCarApp.getInstance().applicationContext,
                            identifier
                        )
                    } catch (all: Exception) {
                        // falls back to the generic over category bitmap
                    }
                }
            }
            bitmap = bitmapCache!!["overcategory"]
            if (bitmap == null) {
                bitmap = ChallengeIconLoader.getBitmapFromResource(
                    AvaCarApp.getInstance().applicationContext,
                    R.drawable.mychallenges_bigtour_open
                )
                bitmapCache!!.put("overcategory", bitmap)
            }
            return bitmap
        } else {
            if (c.isCompleted) {
                bitmap = bitmapCache!![c.nameKey]
                if (bitmap == null) {
                    var identifier: Int = AvaCarApp.getInstance().resources.getIdentifier(
                        c.thumbnailName
                                + if (UnitFormatter.isUnitedKingdom()) "_miles" else "",
                        "drawable", AvaCarApp.getInstance().packageName
                    )
                    if (identifier == 0) {
                        identifier = AvaCarApp.getInstance().resources.getIdentifier(
                            c.thumbnailName, "drawable", AvaCarApp.getInstance()
                                .packageName
                        )
                    }
                    if (identifier > 0) {
                        if (c.thumbnailName!!.endsWith("_placeholder")) { // accepts everything that ends with _placeholder
                            bitmap = ChallengeIconLoader.createBadgeWithText(
                                AvaCarApp.getInstance().applicationContext,
                                identifier,
                                "" + (if (UnitFormatter.isUnitedKingdom()) UnitFormatter.kilometersToDisplayUnit(
                                    c.minDistance.toDouble()
                                ) + 1 else c.minDistance),
                                14
                            )
                        } else {
                            bitmap = ChallengeIconLoader.getBitmapFromResource(
                                AvaCarApp.getInstance().applicationContext,
                                identifier
                            )
                        }
                    }
                    if (bitmap == null) {
                        bitmap = ChallengeIconLoader.getBitmapFromResource(
                            AvaCarApp.getInstance().applicationContext,
                            R.drawable.mychallenges_tour_open
                        )
                    }
                    bitmapCache!!.put(c.nameKey, bitmap)
                }
                return bitmap
            } else {
                val id: String
                if (!c.isLocked) {
                    id = "unlocked"
                    bitmap = bitmapCache!![id]
                    if (bitmap == null) {
                        bitmap = ChallengeIconLoader.getBitmapFromResource(
                            AvaCarApp.getInstance().applicationContext,
                            R.drawable.mychallenges_tour_open
                        )
                        bitmapCache!!.put(id, bitmap)
                    }
                } else {
                    id = "locked"
                    bitmap = bitmapCache!![id]
                    if (bitmap == null) {
                        bitmap = ChallengeIconLoader.getBitmapFromResource(
                            AvaCarApp.getInstance().applicationContext,
                            R.drawable.mychallenges_tour_blocked
                        )
                        bitmapCache!!.put(id, bitmap)
                    }
                }
                return bitmap
            }
        }
    }

    /**
     * Steps run in this order: a new bitmap cache, the load, the vehicle flag, then listener
     * registration. With the default argument, the load runs on the executor and may import
     * assets, so it can still be running when this returns; isInitialized turns true when the load
     * ends.
     */
    fun initialize(updateWhenChallengesEmpty: Boolean = true) {
        bitmapCache = LruCache(50)
        updateChallenges(updateWhenChallengesEmpty, updateWhenChallengesEmpty)
        PreferenceStore.setBoolean(
            "only_non_pq_vehicles",
            VehicleDao2.getInstance().findAllVehicles().size ==
                    VehicleDao2.getInstance().findAll().size
        )
        ScoreManager.addListener(this)
        ActiveVehicleManager.instance.addProfileListener(this)
        BackUpManager.getInstance().addListener(this)
    }

    /**
     * Runs initialize with the asset import permitted, which also replaces the bitmap cache and
     * calls the listener add methods again.
     */
    fun reload() {
        initialize()
    }

    /**
     * True once a load has run to its end; a load that returned early at the version check leaves
     * it unchanged.
     */
    val isInitialized: Boolean
        get() = initialized

    /**
     * True when any loaded challenge, supported or not, was unlocked manually (dismissed).
     */
    private fun hasUnlockedChallenge(): Boolean {
        for (challenge in challengesById.values) {
            if (challenge.isDismissed) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true if there is any manually unlocked challenge that
     * matches the chosen country
     */
    private fun hasActiveChallenge(): Boolean {
        for (challenge in challengesById.values) {
            if (challenge.isDismissed && challenge.matchesCountry(AvaCarApp.getChosenCountry())) {
                return true
            }
        }
        return false
    }

    /**
     * Only completion times strictly after ts count, and only among completed supported challenges
     * of the EXPLORATION category.
     */
    private fun hasExplorationChallengeAfter(ts: Long): Boolean {
        for (challenge in getFinishedChallenges()) {
            if (challenge.completedAt > ts && challenge.type == ChallengeCategory.EXPLORATION) {
                return true
            }
        }
        return false
    }
}
