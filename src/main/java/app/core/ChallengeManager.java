/*
 * Keeps the in-memory set of driving challenges, loads them from the database, imports them from a
 * bundled JSON asset, and works out which ones the current country and vehicle setup support.
 * reloadChallenges fills challengesById and loadedChallenges, then splits them into allChallenges
 * (supported) and unsupportedChallenges, and most query methods filter allChallenges by state
 * flags. Sample updates, unlocks, activations and completions change challenge objects in place,
 * save them, and then call the registered AppointmentStore listeners under the listeners lock.
 * Level, profile and backup callbacks re-run the unlock, refresh or over-category logic.
 * bitmapCache only exists after initialize, which must run before any bitmap lookup.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChallengeManager implements LevelChangeListener, BackUpManager.BackUpListener, CarProfileManager.ProfileListener {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG = "SP2Uoh0zH9";
    /**
     * Lazily created singleton; getInstance creates it on first call and returns the same object
     * afterwards.
     */
    private static ChallengeManager instance;
    /**
     * Receivers of challenge change callbacks; the list is also the lock object for every add,
     * remove and notify.
     */
    private LinkedList<AppointmentStore> listeners = new LinkedList<>();
    /**
     * Every challenge from the last database load, keyed by getTimestamp(), which serves as the
     * challenge id throughout this class, unsupported ones included.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, Challenge> challengesById = new HashMap<>();
    /**
     * Supported challenges only: loadedChallenges minus unsupportedChallenges, rebuilt on each
     * reload and grown by moveToAvailable; nearly all query methods scan this list.
     */
    private List<Challenge> allChallenges = new ArrayList<>();
    /**
     * Challenges that are not completed, not manually unlocked and fail the country, PQ-flag or
     * availability test of the last reload.
     */
    private List<Challenge> unsupportedChallenges = new ArrayList<>();
    /**
     * Bitmap cache with 50 slots; LruCache counts each entry as 1 by default, so it holds up to 50
     * bitmaps. It is created only in initialize.
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Full list returned by the last loadChallenges call; country and over-category lookups scan
     * it so they also see unsupported challenges.
     */
    private List<Challenge> loadedChallenges = new ArrayList<>();
    /**
     * Reason for the last failed activateChallenge call, read back by getLastMessage.
     */
    private String lastMessage;
    /**
     * Becomes true only after a reload has gone through the whole reload path.
     */
    private boolean initialized = false;
    /**
     * Set by markUpdatePending and consumed by the next full reload, which then recomputes the
     * 'new' flags.
     */
    private boolean updatePending;

    private ChallengeManager() {
    }

    /**
     * Decides which available challenges carry the 'new' mark. Stored per-category counts are
     * increased by the newly added challenges, then each available challenge uses up one count of
     * its category. Example: a stored count of 1 and two added challenges in one category give 3,
     * so the first three available challenges of that category in allChallenges order get
     * notified=false and the rest true.
     */
    private void updateNewChallengeFlags(List<Challenge> challenges) {
        int[] newCounts = loadNewChallengeCounts();
        for (Challenge challenge : challenges)
            newCounts[challenge.getType().indexOf()]++;

        // Finished and running non-exploration challenges never count as new.
        for (Challenge challenge : getFinishedChallenges())
            challenge.setNotified(true);
        for (Challenge challenge : getNonExplorationActiveChallenges())
            challenge.setNotified(true);
        for (Challenge challenge : getAvailableChallenges(null)) {
            if (newCounts[challenge.getType().indexOf()] > 0) {
                challenge.setNotified(false);
                newCounts[challenge.getType().indexOf()]--;
            } else {
                challenge.setNotified(true);
            }
        }
        // Every loaded challenge is saved, not just the ones whose flag changed, unsupported ones
        // included.
        for (Challenge challenge : challengesById.values())
            AvaCarDatabase.requireInstance().getSupportHelper().saveAndLog(challenge);
        // Removes the stored per-category count keys, so the counts read above are used up and the
        // next call starts again from 0.
        saveNewChallengeCounts();
    }

    /**
     * Calls save on each listener. The loop iterates the live LinkedList, so a listener must not
     * add or remove listeners from inside this callback, or the iteration fails.
     */
    private void notifyChallengeChanged(Challenge challenge) {
        synchronized (listeners) {
            for (AppointmentStore listener : listeners)
                listener.save(challenge);
        }
    }

    private void notifyChallengesChanged(List<Challenge> changed) {
        synchronized (listeners) {
            for (AppointmentStore listener : listeners)
                listener.saveAll(changed);
        }
    }

    /**
     * Runs after a level drop: available challenges that report locked are hidden in memory and
     * sent to listeners through saveAll; they are not written to the database here.
     */
    private void notifyPendingChallenges() {
        List<Challenge> challenges = new LinkedList<>();
        for (Challenge challenge : getAvailableChallenges(null))
            if (challenge.isLocked()) {
                challenges.add(challenge);
                challenge.setVisible(false);
            }
        notifyChallengesChanged(challenges);
    }

    private void notifyChallengeActivated(Challenge challenge) {
        synchronized (listeners) {
            for (AppointmentStore listener : listeners)
                listener.insert(challenge);
        }
    }

    /**
     * Iterates a copy of the listener list, so a listener may add or remove listeners from inside
     * deleteAll without breaking the loop.
     */
    private void notifyChallengeUnlocked(Challenge challenge) {
        List<Challenge> challenges = new ArrayList<>(1);
        challenges.add(challenge);
        synchronized (listeners) {
            LinkedList<AppointmentStore> listenerCopy = new LinkedList<>(listeners);
            for (AppointmentStore listener : listenerCopy) {
                listener.deleteAll(challenges);
            }
        }
    }

    /**
     * Replaces challengesById with a fresh map instead of clearing the old one, so a caller
     * holding the previous map, as reloadChallenges does, still sees the old contents. With
     * duplicate timestamps the map keeps the last one while the returned list keeps both. onStart
     * is called on every loaded challenge.
     */
    private List<Challenge> loadChallenges() {
        List<Challenge> challenges = AvaCarDatabase.requireInstance().getSupportHelper().findAll();
        challengesById = new HashMap<>();
        for (Challenge challenge : challenges) {
            challengesById.put(challenge.getTimestamp(), challenge);
            challenge.onStart();
        }
        return challenges;
    }

    /**
     * Returns true when every child whose requirements name this challenge's id is completed; with
     * no children it also returns true.
     */
    private boolean areSubChallengesCompleted(Challenge overCategory) {
        List<Challenge> subChallenges = ChallengeManager.getInstance().getChallengesForOverCategory(overCategory.getTimestamp());
        for (Challenge challenge : subChallenges)
            if (!challenge.isCompleted()) {
                AppLog.error(TAG, challenge.resolveName() + " is not yet finished!");
                return false;
            }
        AppLog.error(TAG, "OverCategoryCompleted!");
        return true;
    }

    private void notifyChallengeUpdated(Challenge challenge) {
        synchronized (listeners) {
            for (AppointmentStore listener : listeners) {
                listener.update(challenge);
            }
        }
    }

    /**
     * Looks only at completed challenges in allChallenges whose type is EXPLORATION and whose
     * completion time is strictly later than the given time.
     */
    private boolean hasExplorationChallengeNewerThan(long time) {

        for (Challenge challenge : getFinishedChallenges())
            if (challenge.getCompletedAt() > time && challenge.getType() == ChallengeCategory.EXPLORATION)
                return true;
        return false;

    }

    /**
     * A challenge counts here once its dismissed flag is set, which unlockChallenge and
     * unlockCountryChallenges do when they unlock by hand.
     */
    private boolean hasUnlockedChallenge() {
        for (Challenge challenge : challengesById.values()) {
            if (challenge.isDismissed())
                return true;
        }
        return false;
    }

    /**
     * Passes newly visible challenges to the listeners through their deleteAll method.
     */
    private void notifyChallengesAdded(List<Challenge> toAdd) {
        synchronized (listeners) {
            for (AppointmentStore listener : listeners) {
                listener.deleteAll(toAdd);
            }
        }
    }

    /**
     * Full reload. The database is read, the bundled asset is imported if the stored challenge
     * version is below 33, each challenge is sorted into supported or unsupported, and then
     * scores, sample updates, geofences and notification schedules are refreshed. When an import
     * is needed but doUpdate is false, the method returns early. allChallenges and initialized
     * then stay unchanged, although loadedChallenges already holds the new load.
     */
    private void reloadChallenges(boolean doUpdate) {
        final List<Challenge> addedChallenges = new LinkedList<>();
        synchronized (this) {
            loadedChallenges = loadChallenges();
            // Taken after the first load, so it reflects the database before any import and is
            // used below to find challenges the import added.
            final HashMap<Long, Challenge> oldChallengesById = challengesById;
            boolean performedUpdate = false;
            // do an update if the saved challenge version is out of date
            if (PreferenceStore.INSTANCE.getInt("challenge_version", 0) < 33) {
                if (!doUpdate)
                    return;

                // Import reads getChallenge, which uses the map filled by the load just above; the
                // second load then picks up the inserted and merged rows.
                final int newChallengeCount = importChallengesFromAssets();
                loadedChallenges = loadChallenges();

                // if all challenges could successfully be imported, save the new challenge version, so the update will not run again (next time)
                if (challengesById.size() == newChallengeCount) {
                    AppLog.error(TAG, "Challenges updated from: " + oldChallengesById.size() + "  to " + newChallengeCount);
                    PreferenceStore.INSTANCE.setInt("challenge_version", 33);
                } else {
                    AppLog.warn(TAG, "Update ran through, but challenge counts do not match (" + newChallengeCount + " instead of " + challengesById.size() + ". Will retry on next app start.");
                }
                performedUpdate = true;
            }

            final Country currentCoutry = AvaCarApp.getChosenCountry();
            unsupportedChallenges.clear();
            for (Challenge challenge : loadedChallenges) {
                // Visibility is recomputed from the lock state on every reload, which overrides
                // any visibility kept in memory from before.
                challenge.setVisible(!challenge.isLocked());
                // Completed or manually unlocked challenges are always kept. Others are
                // unsupported if they don't match the chosen country, or are PqChallenge instances
                // while the only_non_pq_vehicles flag is set, or are not available.
                if (!challenge.isCompleted() && !challenge.isDismissed() && (!challenge.matchesCountry(currentCoutry) || ((challenge instanceof PqChallenge) && PreferenceStore.INSTANCE.isFlagSet("only_non_pq_vehicles")) || !challenge.isAvailable()))
                    unsupportedChallenges.add(challenge);
                else {
                    // A completed challenge without a vehicle id (negative) is given the current
                    // profile's vehicle id and saved, so per-vehicle queries can find it.
                    if (challenge.isCompleted() && challenge.getLastTripId() < 0) {
                        challenge.setLastTripId(CarProfileManager.getInstance().getCurrentProfile().getVehicleId());
                        AvaCarDatabase.requireInstance().getSupportHelper().saveAndLog(challenge);
                    }
                    // Only visible challenges that first appeared in this import count as added,
                    // and they feed updateNewChallengeFlags below.
                    if (challenge.isVisible() && performedUpdate && !oldChallengesById.containsKey(challenge.getTimestamp())) {
                        addedChallenges.add(challenge);
                    }
                }
            }

            AppLog.error(TAG, "Marked " + unsupportedChallenges.size() + "/" + loadedChallenges.size() + " challenges as not supported!");

            // Nested lock on the same object; Java monitors are reentrant, so this doesn't block.
            synchronized (this) {
                allChallenges.clear();
                allChallenges.addAll(loadedChallenges);
                allChallenges.removeAll(unsupportedChallenges);
            }
        }

        // The steps below run outside the lock. A null sample is passed to both update methods so
        // each challenge judges its state without new data.
        if (updatePending) {
            updateNewChallengeFlags(addedChallenges);
            updatePending = false;
        }
        initialized = true;
        ScoreManager.INSTANCE.refreshState();
        updateBackgroundChallenges(null);
        updateActiveChallenges(null);
        GeofenceManager.instance.register();
        scheduleUnlockNotifications();
    }

    /**
     * Score for an over-category: the sum of its children's points, but 0 as soon as any child is
     * unfinished. 60 % of the sum is truncated to an int and rounded up to the next hundred.
     * Example: 1234 points give 740, then 700 plus 100 = 800; 1000 points give exactly 600, which
     * stays 600. With no children the result is 0.
     */
    static int computeOverCategoryScore(Challenge category) {
        List<Challenge> subChallenges = ChallengeManager.getInstance().getChallengesForOverCategory(category.getTimestamp());
        int points = 0;
        for (Challenge subChallenge : subChallenges)
            if (subChallenge.isCompleted())
                points += subChallenge.getPoints();
            else {
                AppLog.error(TAG, subChallenge.resolveName() + " is not yet finished!");
                return 0;
            }

        AppLog.error(TAG, "OverCategoryCompleted!");

        // 60 % of the points, rounded up to the next hundred
        int reduced = (int) (points * 0.6);
        int rounded = (reduced / 100) * 100;
        int roundUp = 0;
        if (reduced % 100 != 0)
            roundUp = 100;
        AppLog.error(TAG, "Score for " + category.resolveName() + "is" + points + "->" + reduced + "->" + rounded + roundUp);

        return rounded + roundUp;
    }

    /**
     * Not synchronized; the instance is created on the first call from whichever thread makes it.
     */
    public static ChallengeManager getInstance() {
        if (instance == null)
            instance = new ChallengeManager();
        return instance;
    }

    /**
     * Creates the challenge subclass that ChallengeType maps to the type string through its
     * no-argument constructor. A null or empty type, or an access or instantiation failure, gives
     * a plain Challenge. Other exceptions are not caught here.
     */
    public static Challenge createChallenge(String type) {
        if (type != null && !type.equals("")) {
            try {
                Class<?> clazz = ChallengeType.findChallengeClass(type);
                return (Challenge) clazz.newInstance();
            } catch (IllegalAccessException ex) {
                AppLog.warn(TAG, "Unable access special challenge: " + type);
                AppLog.logException(ex);
            } catch (InstantiationException ex) {
                AppLog.warn(TAG, "The following special challenge does not have a default constructor: " + type);
                AppLog.logException(ex);
            }
        }
        return new Challenge();
    }

    /**
     * Reveals challenges that became unlockable: every available but hidden challenge that is no
     * longer locked is marked new, saved, made visible, and then passed to listeners in one batch.
     * Visibility is set after the save call.
     */
    private void refreshUnlockStates() {
        List<Challenge> toAdd = new LinkedList<>();
        for (Challenge challenge : getInactiveChallenges(null)) {
            if (!challenge.isLocked()) {
                challenge.setNotified(false);
                AvaCarDatabase.requireInstance().getSupportHelper().saveAndLog(challenge);
                toAdd.add(challenge);
                challenge.setVisible(true);
            }
        }
        notifyChallengesAdded(toAdd);
    }

    /**
     * Each requirements string holds the id of the parent over-category as a decimal number;
     * Long.valueOf throws NumberFormatException for any other non-empty text.
     */
    private void markOverCategoriesFinished(List<Challenge> challenges) {

        // Collects each unfinished parent once, so a parent with several newly finished children
        // is checked only once.
        ArrayList<Challenge> overcatChallenges = new ArrayList<>();
        for (Challenge challenge : challenges) {
            if (!TextUtils.isEmpty(challenge.getRequirements())) {
                Challenge overCategory = ChallengeManager.getInstance().getChallenge(Long.valueOf(challenge.getRequirements()));
                if (overCategory != null && !overCategory.isCompleted() && !overcatChallenges.contains(overCategory))
                    overcatChallenges.add(overCategory);
            }
        }

        for (Challenge category : overcatChallenges) {
            if (areSubChallengesCompleted(category)) {
                AppLog.error(TAG, "Mark overCategory as finished" + category.getNameKey());
                // Completes the parent through startChallenge with -1, so it is stamped with the
                // current profile's vehicle.
                ChallengeManager.getInstance().startChallenge(category, -1);
            }
        }

    }

    /**
     * Checks whether a manually unlocked challenge does not match the current country.
     *
     * @return true if such a challenge exists.
     */
    private boolean hasForeignChallenge() {
        // The chosen country is read again for each challenge in the loop.
        for (Challenge challenge : challengesById.values()) {
            if (challenge.isDismissed() && !challenge.matchesCountry(AvaCarApp.getChosenCountry()))
                return true;
        }
        return false;

    }

    /**
     * Reads the bundled challenges asset line by line into one string; line breaks are dropped.
     * After an IOException the partly read or empty text is still parsed. New ids are inserted.
     * Existing unfinished challenges take the parsed data through mergeFrom and are updated.
     * Completed ones are left as they are but still count in the returned number of parsed
     * entries.
     */
    private int importChallengesFromAssets() {
        StringBuilder buffer = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(AvaCarApp.getInstance().getAssets().open("challenges/challenges.json")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            AppLog.logException(e);
            AppLog.warn(TAG, "Problem with reading allChallenges assets file.");
        }

        List<Challenge> parsedChallenges = ChallengeParser.parseChallenges(buffer.toString());
        List<Challenge> updateChallenges = new ArrayList<>();
        List<Challenge> insertChallenges = new ArrayList<>();

        for (Challenge challenge : parsedChallenges) {
            Challenge existing = getChallenge(challenge.getTimestamp());
            if (existing == null) {
                insertChallenges.add(challenge);
            } else if (!existing.isCompleted()) {
                existing.mergeFrom(challenge);
                updateChallenges.add(existing);
            }
        }

        if (!updateChallenges.isEmpty()) {
            AvaCarDatabase.requireInstance().getSupportHelper().updateAll(updateChallenges);
        }
        if (!insertChallenges.isEmpty()) {
            AvaCarDatabase.requireInstance().getSupportHelper().insertAllReturnIds(insertChallenges);
        }

        return parsedChallenges.size();
    }

    private void notifyChallengeCompleted(Challenge challenge) {
        synchronized (listeners) {
            for (AppointmentStore listener : listeners)
                listener.delete(challenge);
        }
    }

    /**
     * Removes every NewChallengeCount_ key, one per ChallengeCategory value;
     * loadNewChallengeCounts then reads 0 for each.
     */
    private void saveNewChallengeCounts() {
        String[] keys = new String[ChallengeCategory.values().length];
        for (int i = 0; i < ChallengeCategory.values().length; i++)
            keys[i] = "NewChallengeCount_" + ChallengeCategory.values()[i].name();

        PreferenceStore.INSTANCE.removeKeys(keys);
    }

    /**
     * The array is indexed by ChallengeCategory order, which getType().indexOf() is used to
     * address elsewhere.
     */
    private int[] loadNewChallengeCounts() {
        final int[] newCounts = new int[ChallengeCategory.values().length];
        for (int i = 0; i < newCounts.length; i++)
            newCounts[i] = PreferenceStore.INSTANCE.getInt("NewChallengeCount_" + ChallengeCategory.values()[i].name(), 0);

        return newCounts;
    }

    /**
     * Moves a challenge from unsupported to supported; it does nothing if the challenge isn't in
     * the unsupported list, so allChallenges gets no duplicates.
     */
    private void moveToAvailable(Challenge challenge) {
        if (unsupportedChallenges.contains(challenge)) {
            unsupportedChallenges.remove(challenge);
            allChallenges.add(challenge);
        }
    }

    @Override
    public void onStarted() {
    }

    /**
     * Small icon for a list entry. Challenges whose isActive is true share one cached default
     * picture, except completed ones with no cached entry, which load their own thumbnail
     * uncached. Unfinished challenges share a 'locked' or 'unlocked' cached picture. Completed
     * ones get a cached picture per name key.
     */
    public Bitmap getChallengeBitmap(Challenge challenge) {
        if (challenge.isActive()) {
            if (challenge.isCompleted() && bitmapCache.get(challenge.getNameKey()) == null) {
                try {
                    // getIdentifier returns 0 when no drawable has that name; any exception while
                    // loading falls through to the shared default below.
                    int id = AvaCarApp.getInstance().getResources().getIdentifier(challenge.getThumbnailName(), "drawable", AvaCarApp.getInstance().getPackageName());
                    return ChallengeIconLoader.getBitmapFromResource(AvaCarApp.getInstance().getApplicationContext(), id);
                } catch (Exception e) {
                    // just proceed with the default overcategory picture
                }
            }

            Bitmap bitmap = bitmapCache.get("overcategory");
            if (bitmap == null) {
                bitmap = ChallengeIconLoader.getBitmapFromResource(AvaCarApp.getInstance().getApplicationContext(), R.drawable.mychallenges_bigtour_open);
                bitmapCache.put("overcategory", bitmap);
            }
            return bitmap;
        }

        Bitmap bitmap;

        if (!challenge.isCompleted()) {
            if (!challenge.isLocked()) {
                bitmap = bitmapCache.get("unlocked");
                if (bitmap != null)
                    return bitmap;

                bitmap = ChallengeIconLoader.getBitmapFromResource(AvaCarApp.getInstance().getApplicationContext(), R.drawable.mychallenges_tour_open);
                bitmapCache.put("unlocked", bitmap);
            } else {
                bitmap = bitmapCache.get("locked");
                if (bitmap != null)
                    return bitmap;

                bitmap = ChallengeIconLoader.getBitmapFromResource(AvaCarApp.getInstance().getApplicationContext(), R.drawable.mychallenges_tour_blocked);
                bitmapCache.put("locked", bitmap);
            }
            return bitmap;
        }

        bitmap = bitmapCache.get(challenge.getNameKey());
        if (bitmap != null)
            return bitmap;

        // UK users first get the '_miles' variant of the thumbnail; if it doesn't exist (id 0),
        // the plain name is tried.
        int id = AvaCarApp.getInstance().getResources().getIdentifier(challenge.getThumbnailName() + (UnitFormatter.isUnitedKingdom() ? "_miles" : ""), "drawable", AvaCarApp.getInstance().getPackageName());
        if (id == 0)
            id = AvaCarApp.getInstance().getResources().getIdentifier(challenge.getThumbnailName(), "drawable", AvaCarApp.getInstance().getPackageName());

        if (id > 0) {
            if (challenge.getThumbnailName().contains("_placeholder")) {
                // Placeholder thumbnails get the minimum distance drawn as text at size 14. In the
                // UK the converted value plus 1.0 is truncated, so 62.1 becomes 63; elsewhere the
                // raw distance is truncated.
                String thumbnailText = "" + (int) ((UnitFormatter.isUnitedKingdom() ? UnitFormatter.kilometersToDisplayUnit(challenge.getMinDistance()) + 1.0 : challenge.getMinDistance()));
                bitmap = ChallengeIconLoader.createBadgeWithText(AvaCarApp.getInstance().getApplicationContext(), id, thumbnailText, 14);
            } else {
                bitmap = ChallengeIconLoader.getBitmapFromResource(AvaCarApp.getInstance().getApplicationContext(), id);
            }
        }

        // When no drawable was found or loading returned null, the open-tour picture is used and
        // cached under the challenge's key.
        if (bitmap == null)
            bitmap = ChallengeIconLoader.getBitmapFromResource(AvaCarApp.getInstance().getApplicationContext(), R.drawable.mychallenges_tour_open);

        bitmapCache.put(challenge.getNameKey(), bitmap);
        return bitmap;
    }

    /**
     * Scans loadedChallenges, so country-filtered challenges marked unsupported are found too; the
     * ISO code compare ignores case. A null country throws.
     */
    public List<Challenge> getChallengesForCountry(Country country) {
        List<Challenge> challenges = new LinkedList<>();

        for (Challenge challenge : loadedChallenges) {
            String code = challenge.getCountryFilter();
            if (code != null && code.equalsIgnoreCase(country.getIsoCode()) && challenge.isAvailable())
                challenges.add(challenge);
        }

        return challenges;
    }

    /**
     * Same filter as getAvailableChallenges, but only for challenges without a parent
     * (requirements is null).
     */
    public List<Challenge> getUnlockableChallenges(ChallengeCategory category) {
        List<Challenge> supported = new LinkedList<>();

        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.getRequirements() == null
                    && challenge.isAvailable()
                    && challenge.isVisible()
                    && !challenge.isCompleted()
                    && !challenge.isRunning()
                    && !challenge.isPending()
                    && !challenge.isPassed())
                supported.add(challenge);
        }

        return supported;
    }

    public Challenge getChallengeById(long id) {
        return challengesById.get(id);
    }

    /**
     * Goes through initialize, so it also builds a new bitmap cache and registers the listeners
     * again.
     */
    public void reload() {
        initialize(true);
    }

    /**
     * Feeds a sample to challenges that are passed but not yet completed. Challenges that finish
     * through it are marked new, reported through save, and used to check unlocks and parent
     * categories. The others are reported through update. A save on a background task runs only if
     * at least one challenge matched.
     */
    public void updateBackgroundChallenges(Object sample) {
        List<Challenge> updatables = getStartedChallenges(null);
        boolean changed = false;
        List<Challenge> challenges = new ArrayList<>();
        for (Challenge challenge : updatables) {
            AppLog.error(TAG, "Background Challenge: " + challenge.getNameKey() + " /Finished: " + challenge.isCompleted() + " /EndZeit: " + challenge.getCompletedAt());
            if (challenge.matchesSample(sample)) {
                changed = true;
                if (challenge.isCompleted()) {
                    challenge.setNotified(false);
                    notifyChallengeChanged(challenge);
                    // Run for each newly completed challenge, because a completion can release
                    // locked challenges.
                    refreshUnlockStates();
                    challenges.add(challenge);
                } else
                    notifyChallengeUpdated(challenge);
            }
        }
        if (changed) {
            markOverCategoriesFinished(challenges);
            saveChallengesAsync(updatables);
        }
    }

    public void onScoreChanged(int score) {
    }

    public void onStatusChanged(boolean enabled) {
    }

    /**
     * Choosing a vehicle whose isPq is false while the flag is set clears the flag and reloads, so
     * PqChallenge instances are no longer filtered out.
     */
    @Override
    public void onProfileSelected(Vehicle profile) {
        if (!profile.isPq() && PreferenceStore.INSTANCE.isFlagSet("only_non_pq_vehicles")) {
            PreferenceStore.INSTANCE.setFlag("only_non_pq_vehicles", false);
            refreshChallenges(true);
        }
    }

    /**
     * The check and remove share the listeners lock with the notify methods.
     */
    public void removeListener(AppointmentStore listener) {
        synchronized (listeners) {
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    /**
     * Order matters: the cache must exist before anything asks for bitmaps. The reload runs on the
     * calling thread and uses the only_non_pq_vehicles flag as it stood before this call. The flag
     * is then set to whether every stored vehicle is in the PQ list. Registration with the score,
     * profile and backup managers is repeated on each call.
     */
    public void initialize(boolean doUpdate) {
        bitmapCache = new LruCache<>(50);
        refreshChallenges(doUpdate);
        PreferenceStore.INSTANCE.setFlag("only_non_pq_vehicles", AvaCarDatabase.requireInstance().getRegionDao().getPqVehicles().size() == AvaCarDatabase.requireInstance().getRegionDao().getVehiclesSorted().size());
        ScoreManager.INSTANCE.addListener(this);
        CarProfileManager.getInstance().addProfileListener(this);
        BackUpManager.getInstance().addListener(this);
    }

    /**
     * Returns top-level challenges that are available but hidden and not marked active, which the
     * reveal logic can still show.
     */
    public List<Challenge> getChallengesForCategoryUnlocked(ChallengeCategory category) {
        List<Challenge> newChallenges = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.getRequirements() == null
                    && !challenge.isActive()
                    && challenge.isAvailable()
                    && !challenge.isVisible())
                newChallenges.add(challenge);
        }

        return newChallenges;
    }

    /**
     * Per-category count of available challenges that still carry the 'new' mark; the array index
     * is getType().indexOf().
     */
    public int[] getCountsPerCategory() {
        int[] counts = new int[ChallengeCategory.values().length];

        for (Challenge challenge : getAvailableChallenges(null))
            if (!challenge.isNotified())
                counts[challenge.getType().indexOf()]++;

        return counts;
    }

    /**
     * Same lookup as the bitmap code, with the UK '_miles' variant, but with no fallback: 0 means
     * no such drawable.
     */
    public int getImageResourceId(Challenge challenge) {
        return AvaCarApp.getInstance().getResources().getIdentifier(challenge.getThumbnailName() + (UnitFormatter.isUnitedKingdom() ? "_miles" : ""), "drawable", AvaCarApp.getInstance().getPackageName());
    }

    /**
     * A challenge counts as started here when it is passed and not yet completed.
     */
    public List<Challenge> getStartedChallenges(ChallengeCategory category) {
        List<Challenge> challenges = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.isPassed()
                    && !challenge.isCompleted())
                challenges.add(challenge);
        }

        return challenges;
    }

    /**
     * Looks up a challenge by id; only challenges held by the last load are found.
     */
    public Challenge getChallenge(long requirements) {
        return getChallengeById(requirements);
    }

    /**
     * Sets the flag to whether every stored vehicle is in the PQ list; the challenge reload runs
     * only when that value changes.
     */
    @Override
    public void onProfileAdded(Vehicle profile) {
        boolean onlyPqVehicles;
        if (AvaCarDatabase.requireInstance().getRegionDao().getPqVehicles().size() == AvaCarDatabase.requireInstance().getRegionDao().getVehiclesSorted().size()) {
            onlyPqVehicles = true;
        } else {
            onlyPqVehicles = false;
        }
        if (PreferenceStore.INSTANCE.isFlagSet("only_non_pq_vehicles") != onlyPqVehicles) {
            PreferenceStore.INSTANCE.setFlag("only_non_pq_vehicles", onlyPqVehicles);
            refreshChallenges(true);
        }
        PreferenceStore.INSTANCE.setFlag("only_non_pq_vehicles", onlyPqVehicles);
    }

    /**
     * Sets the flag and reloads when the changed profile is not PQ but the PQ list still covers
     * every stored vehicle.
     */
    @Override
    public void onProfileChanged(Vehicle profile) {
        if (!profile.isPq() && AvaCarDatabase.requireInstance().getRegionDao().getPqVehicles().size() == AvaCarDatabase.requireInstance().getRegionDao().getVehiclesSorted().size()) {
            PreferenceStore.INSTANCE.setFlag("only_non_pq_vehicles", true);
            refreshChallenges(true);
        }
    }

    /**
     * Always reloads on the calling thread.
     */
    public void refreshChallenges(boolean doUpdate) {
        refreshChallengesInBackground(false, doUpdate);
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onProgress(float progress) {
    }

    /**
     * Only a percentage of -1 triggers the check; every finished challenge's parent category is
     * then checked for completion.
     */
    @Override
    public void onSuccess(int percentage) {
        if (percentage == -1) {
            ChallengeManager.getInstance().markOverCategoriesFinished(ChallengeManager.getInstance().getFinishedChallenges());
        }
    }

    /**
     * Sets the timestamp of the given challenge and saves it.
     *
     * @param challengeId The challenge id.
     * @param timestamp   The timestamp.
     */
    public void setChallengeEndTime(long challengeId, long timestamp) {
        // No null check: the id must belong to a loaded challenge.
        Challenge challenge = getChallengeById(challengeId);
        challenge.setModifiedAt(timestamp);
        AvaCarDatabase.requireInstance().getSupportHelper().saveInternal(challenge, true, true);
    }

    /**
     * Resets the modified time in memory only; nothing is saved here. Server ids are reset in the
     * database through the download DAO.
     */
    public void resetAllProgress() {
        for (Challenge challenge : challengesById.values()) {
            challenge.setModifiedAt(-1);
        }
        AvaCarDatabase.requireInstance().getDownloadDao().resetServerIds();
    }

    /**
     * Clears the 'new' mark on the category's available challenges; only challenges whose flag
     * changes are saved.
     */
    public void unlockCategory(ChallengeCategory category) {
        for (Challenge challenge : getAvailableChallenges(category)) {
            if (!challenge.isNotified()) {
                challenge.setNotified(true);
                AvaCarDatabase.requireInstance().getSupportHelper().saveAndLog(challenge);
            }
        }
    }

    /**
     * Each of the three notification preferences uses -1 for never scheduled, 0 for no longer
     * needed, and any other value as the base time of the first reminder; this method only ever
     * writes 0 to them. The first call also stores the current time as the base for first
     * reminders. Calendar fields are set but milliseconds are not, so triggers keep the
     * milliseconds of their base time.
     */
    public void scheduleUnlockNotifications() {
        AppLog.error(TAG, "handleUnlockChallengesNotification");

        long appUpdateTime = PreferenceStore.INSTANCE.getLong("challenge_unlock_app_update", -1);
        if (appUpdateTime == -1) {
            appUpdateTime = System.currentTimeMillis();
            PreferenceStore.INSTANCE.setLong("challenge_unlock_app_update", appUpdateTime);
        }

        Calendar calendar = Calendar.getInstance();

        // schedule First Unlock Challenge Notification
        long unlockChallengeTimestamp = PreferenceStore.INSTANCE.getLong("challenge_unlock_notification", -1);

        if (unlockChallengeTimestamp == -1) {
            // One day after the base time, set to 08:00:00 that day; a base at 21:30 gives 08:00
            // the next day.
            calendar.setTime(new Date(appUpdateTime + 86400000L));
            calendar.set(Calendar.MINUTE, 0);

            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.SECOND, 0);
            long trigger = calendar.getTime().getTime();
            AppLog.error(TAG, "handleUnlockChallengesNotification; trigger for First");
            NotificationHelper.getInstance().scheduleUnlockChallengeNotification(1, trigger);
        } else {
            // The second reminder stops for good once any challenge has been unlocked by hand;
            // otherwise it is set five days (432000000 ms) after the stored time, at 16:00.
            if (unlockChallengeTimestamp != 0) {
                if (hasUnlockedChallenge()) {
                    PreferenceStore.INSTANCE.setLong("challenge_unlock_notification", 0);
                } else {
                    calendar.setTime(new Date(unlockChallengeTimestamp + 432000000L));
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 16);
                    calendar.set(Calendar.SECOND, 0);
                    long secondTrigger = calendar.getTime().getTime();
                    AppLog.error(TAG, "handleUnlockChallengesNactivityIntent; trigger for Second");
                    NotificationHelper.getInstance().scheduleUnlockChallengeNotification(2, secondTrigger);
                }
            }
        }

        // Schedule Exploration Challenges
        long explorationChallengesTimeStamp = PreferenceStore.INSTANCE.getLong("challenge_exploration_notification", -1);
        if (explorationChallengesTimeStamp == -1) {
            AppLog.error(TAG, "handleExplorationChallengesNotification; trigger for First");
            // The first exploration reminder comes one hour after the base time, with no rounding
            // to a full hour.
            NotificationHelper.getInstance().scheduleExplorationNotification(1, appUpdateTime + (1000 * 60 * 60));
        } else {
            if (explorationChallengesTimeStamp != 0) {
                // A completed exploration challenge newer than the stored time ends these
                // reminders; otherwise the second fires five days later at 12:00.
                if (hasExplorationChallengeNewerThan(explorationChallengesTimeStamp)) {
                    PreferenceStore.INSTANCE.setLong("challenge_exploration_notification", 0);
                } else {
                    calendar.setTime(new Date(explorationChallengesTimeStamp + 432000000L));
                    calendar.set(Calendar.MINUTE, 0);

                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    calendar.set(Calendar.SECOND, 0);

                    long trigger = calendar.getTime().getTime();
                    AppLog.error(TAG, "handleExplorationChallengesNotification; trigger for Second");
                    NotificationHelper.getInstance().scheduleExplorationNotification(2, trigger);
                }
            }
        }

        // Schedule Foreign Challenges
        long foreignChallengesTimeStamp = PreferenceStore.INSTANCE.getLong("challenge_foreign_notification", -1);
        if (foreignChallengesTimeStamp == -1) {
            AppLog.error(TAG, "handle ForeignChallengesNotification; trigger for First");
            // Fourteen days in milliseconds is 1209600000, computed in int arithmetic; it still
            // fits below the int maximum of 2147483647.
            NotificationHelper.getInstance().scheduleForeignChallengeNotification(1, appUpdateTime + (1000 * 60 * 60 * 24 * 14));
        } else {
            if (foreignChallengesTimeStamp != 0) {
                // Any unlocked challenge that does not match the current country ends the foreign
                // reminders.
                if (hasForeignChallenge()) {
                    PreferenceStore.INSTANCE.setLong("challenge_foreign_notification", 0);
                } else {
                    calendar.setTime(new Date(foreignChallengesTimeStamp + 432000000L));
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 16);
                    calendar.set(Calendar.SECOND, 0);
                    long secondTrigger = calendar.getTime().getTime();
                    AppLog.error(TAG, "handleExplorationChallengesNotification; trigger for Second");
                    NotificationHelper.getInstance().scheduleForeignChallengeNotification(2, secondTrigger);
                }
            }
        }
    }

    public void markUpdatePending() {
        updatePending = true;
    }

    /**
     * Marks the challenge as done: completion time is now, accumulated progress is 100.0, the
     * vehicle id is the given one or the current profile's for -1, and the 'new' mark is set.
     * After saving, listeners get save and the unlock states are checked again.
     */
    public void startChallenge(Challenge challenge, long vehicleId) {
        challenge.setCompletedAt(System.currentTimeMillis());
        challenge.setAccumulated(100.0);
        challenge.setLastTripId(vehicleId == -1 ? CarProfileManager.getInstance().getCurrentProfile().getVehicleId() : vehicleId);
        challenge.setNotified(false);

        saveChallenge(challenge);
        notifyChallengeChanged(challenge);
        refreshUnlockStates();
    }

    /**
     * Unfinished challenges whose isActive is true, which the bitmap code gives the shared
     * over-category picture.
     */
    List<Challenge> getActiveCategoryChallenges(ChallengeCategory category) {
        List<Challenge> active = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.isActive()
                    && !challenge.isCompleted())
                active.add(challenge);
        }

        return active;
    }

    /**
     * Manual unlock. Costs a quarter of the points, with integer division: 250 points cost 62. An
     * already visible, completed, running or pending challenge unlocks free. A hidden one is
     * charged when the total score covers the price, even if it is also completed. If neither
     * applies, false is returned and nothing changes.
     */
    public boolean unlockChallenge(Challenge challenge) {
        boolean result = false;
        if (challenge.isVisible() || challenge.isCompleted() || challenge.isRunning() || challenge.isPending()) {
            result = true;
            AppLog.error(TAG, "Challenge already unlocked");
        }

        int unlockPrice = challenge.getPoints() / 4;

        // If the challenge is not enabled yet and the score covers the price, the points are
        // deducted and the unlock goes ahead.
        if (!challenge.isVisible() && ScoreManager.INSTANCE.getTotalScore() >= unlockPrice) {
            ScoreManager.INSTANCE.addPoints(-1 * unlockPrice, challenge.getTimestamp(), null);
            result = true;
        }

        if (result) {
            challenge.setDismissed(true);
            challenge.setVisible(true);
            // A challenge from another country is given the current location's country code in
            // lower case as its unit label.
            if (!challenge.matchesCountry(AvaCarApp.getChosenCountry()))
                challenge.setUnitLabel(LocationHelper.getCurrentCountry().toLowerCase());

            moveToAvailable(challenge);

            saveChallenge(challenge);

            // The parent is looked up by the numeric id in requirements and is also marked
            // unlocked, visible, started now and saved.
            if (challenge.getRequirements() != null) {
                Challenge parent = ChallengeManager.getInstance().getChallengeById(Long.valueOf(challenge.getRequirements()));
                parent.setStartTime(System.currentTimeMillis());
                parent.setDismissed(true);
                parent.setVisible(true);
                saveChallenge(parent);
                if (!allChallenges.contains(parent))
                    moveToAvailable(parent);
            }

            notifyChallengeUnlocked(challenge);
            return true;
        }

        return result;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Scans loadedChallenges and compares case-insensitively with the decimal id, so unsupported
     * children count as well.
     */
    public List<Challenge> getChallengesForOverCategory(long categoryId) {
        String categoryString = String.valueOf(categoryId);
        List<Challenge> apendicies = new LinkedList<>();
        for (Challenge challenge : loadedChallenges) {
            String requirements = challenge.getRequirements();
            if (requirements != null && requirements.equalsIgnoreCase(categoryString))
                apendicies.add(challenge);
        }
        return apendicies;
    }

    /**
     * Available challenges that are running but not yet passed.
     */
    List<Challenge> getPendingChallenges(ChallengeCategory category) {
        List<Challenge> pending = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.isAvailable()
                    && challenge.isRunning()
                    && !challenge.isPassed())
                pending.add(challenge);
        }

        return pending;
    }

    /**
     * Up to three non-exploration challenges may run at once; a challenge with shouldSkipSample
     * set ignores that limit. The challenge must be visible, and refreshStatus makes the final
     * decision. On failure lastMessage holds the engine label, the max-active text when three or
     * more are running, or the locked text when the challenge is hidden.
     */
    public boolean activateChallenge(Challenge challenge) {
        boolean result = false;
        List<Challenge> activeChallenges = getNonExplorationActiveChallenges();
        if ((activeChallenges.size() < 3 || challenge.shouldSkipSample()) && challenge.isVisible()) {
            if (challenge.refreshStatus()) {
                result = true;
                notifyChallengeActivated(challenge);
                saveChallenge(challenge);
            } else {
                lastMessage = challenge.getEngineLabel();
            }
        } else {
            lastMessage =
                    activeChallenges.size() >= 3 ?
                            AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_max_active_reached, "3")
                            :
                            AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_locked);
        }

        return result;
    }

    @Override
    public void onBackUpTime(long millis) {
    }

    /**
     * A null argument saves every loaded challenge. The copy is taken on the calling thread, so
     * later changes to the passed collection don't affect which challenges are saved. Each
     * challenge gets onStop before its save, as in saveChallenge.
     */
    public void saveChallengesAsync(Collection<Challenge> challengesToStore) {
        if (challengesToStore == null)
            challengesToStore = challengesById.values();

        final LinkedList<Challenge> copy = new LinkedList<>(challengesToStore);

        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return saveInBackground((Collection[]) objects);
            }

            protected Void saveInBackground(Collection<Challenge>... lists) {
                for (Challenge challenge : copy) {
                    challenge.onStop();
                    AvaCarDatabase.requireInstance().getSupportHelper().saveAndLog(challenge);
                }
                return null;
            }
        };
        //noinspection unchecked
        asyncTask.execute(new Collection[]{challengesToStore});
    }

    /**
     * Counted against the three-challenge limit in activateChallenge.
     */
    public List<Challenge> getNonExplorationActiveChallenges() {
        List<Challenge> activeNonExploration = new LinkedList<>();
        for (Challenge challenge : allChallenges)
            if (challenge.isRunning() && !challenge.isPassed() && challenge.isAvailable() && challenge.getType() != ChallengeCategory.EXPLORATION)
                activeNonExploration.add(challenge);
        return activeNonExploration;
    }

    public List<Challenge> getFinishedChallengesOfCategory(ChallengeCategory category) {
        List<Challenge> finished = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.isCompleted())
                finished.add(challenge);
        }

        return finished;
    }

    /**
     * Large picture, never cached. Completed challenges use their icon name, trying the UK
     * '_miles' variant first. Placeholders get the distance drawn at size 20, with the same
     * rounding as the small icon. Hidden unfinished challenges get the blocked picture and every
     * other case the open-tour picture.
     */
    public Bitmap getLargeBitmap(Challenge challenge) {
        int id = R.drawable.mychallenges_tour_open;

        if (challenge.isCompleted()) {
            id = AvaCarApp.getInstance().getResources().getIdentifier(challenge.getIconName() + (UnitFormatter.isUnitedKingdom() ? "_miles" : ""), "drawable", AvaCarApp.getInstance().getPackageName());
            if (id == 0)
                id = AvaCarApp.getInstance().getResources().getIdentifier(challenge.getIconName(), "drawable", AvaCarApp.getInstance().getPackageName());

            if (id > 0 && challenge.getIconName().contains("_placeholder")) {
                String thumbnailText = "" + (int) ((UnitFormatter.isUnitedKingdom() ? UnitFormatter.kilometersToDisplayUnit(challenge.getMinDistance()) + 1.0 : challenge.getMinDistance()));
                return ChallengeIconLoader.createBadgeWithText(AvaCarApp.getInstance().getApplicationContext(), id, thumbnailText, 20);
            }
        } else if (!challenge.isVisible()) {
            id = R.drawable.mychallenges_tour_blocked;
        }

        if (id == 0)
            id = R.drawable.mychallenges_tour_open;

        return ChallengeIconLoader.getBitmapFromResource(AvaCarApp.getInstance().getApplicationContext(), id);
    }

    /**
     * Filters the running challenges by isNearby for the given location.
     */
    public List<Challenge> getChallengesNearLocation(Location location) {
        List<Challenge> near = new LinkedList<>();
        for (Challenge challenge : getActiveChallenges())
            if (challenge.isNearby(location))
                near.add(challenge);

        return near;
    }

    /**
     * Sorts the passed list in place by completion time, earliest first, and returns the same list
     * object.
     */
    public List<Challenge> sortByEndTime(List<Challenge> challengesToSort) {
        Collections.sort(challengesToSort, (t1, t2) -> Long.valueOf(t1.getCompletedAt()).compareTo(t2.getCompletedAt()));
        return challengesToSort;
    }

    /**
     * lastTripId holds a vehicle id here, as the completion paths show by setting it from the
     * profile.
     */
    public List<Challenge> getFinishedChallenges(Vehicle vehicle) {
        List<Challenge> finished = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (challenge.getLastTripId() == vehicle.getVehicleId()
                    && challenge.isCompleted())
                finished.add(challenge);
        }

        return finished;
    }

    public List<Challenge> getFinishedChallengesForVehicle(Vehicle vehicle, ChallengeCategory category) {
        List<Challenge> finished = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (challenge.getLastTripId() == vehicle.getVehicleId()
                    && challenge.getType() == category
                    && challenge.isCompleted())
                finished.add(challenge);
        }

        return finished;
    }

    /**
     * Visible, available challenges that are neither completed, running, pending nor passed,
     * meaning they are waiting to be started.
     */
    public List<Challenge> getAvailableChallenges(ChallengeCategory category) {
        List<Challenge> unlockable = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.isAvailable()
                    && challenge.isVisible()
                    && !challenge.isCompleted()
                    && !challenge.isRunning()
                    && !challenge.isPending()
                    && !challenge.isPassed())
                unlockable.add(challenge);
        }

        return unlockable;
    }

    /**
     * Adds to the caller's list each unfinished parent of a manually unlocked challenge in the
     * category, each parent only once, and returns that same list. Any exception, such as a
     * non-numeric requirements string or an unknown parent id, is logged and the loop goes on to
     * the next challenge.
     */
    public List<Challenge> collectOverCategoryChallenges(ChallengeCategory category, List<Challenge> challenges) {
        AppLog.error(TAG, "Durchsuche " + allChallenges.size() + " Challenges");

        for (Challenge challenge : allChallenges) {
            if (challenge.getType() == category && challenge.isDismissed()) {
                AppLog.error(TAG, "Challenge " + challenge.getNameKey() + " ist von Kategorie " + category.name() + " und unlocked manually");
                if (challenge.getRequirements() != null && !challenge.getRequirements().isEmpty()) {
                    AppLog.error(TAG, "...und hat ne Überkategorie, ");
                    try {
                        Challenge overCategory = getChallenge(Long.parseLong(challenge.getRequirements()));
                        AppLog.error(TAG, "nämlich " + overCategory.getNameKey());
                        if (overCategory != null && !overCategory.isCompleted() && !challenges.contains(overCategory)) {
                            challenges.add(overCategory);
                            AppLog.error(TAG, "Und die ist unfinished & haben wir noch nicht, deshalb hinzugefügt! :)");
                        } else
                            AppLog.error(TAG, overCategory.getNameKey() + " gibts aber schon in der Liste " + challenges.toString());
                    } catch (Exception ex) {
                        AppLog.logException(ex);
                    }
                }
            }
        }

        return challenges;
    }

    /**
     * Unlike updateBackgroundChallenges, the parent check and the background save of every running
     * challenge happen even when no challenge matched the sample.
     */
    public void updateActiveChallenges(Object sample) {
        List<Challenge> activeChallenges = getActiveChallenges();
        List<Challenge> challenges = new ArrayList<>();
        for (Challenge challenge : activeChallenges) {
            AppLog.error(TAG, "ActiveChallenges:" + challenge.getNameKey());
            if (challenge.matchesSample(sample)) {
                if (challenge.isCompleted()) {
                    challenge.setNotified(false);
                    notifyChallengeChanged(challenge);
                    refreshUnlockStates();
                    challenges.add(challenge);
                } else
                    notifyChallengeUpdated(challenge);
            }
        }
        markOverCategoriesFinished(challenges);
        saveChallengesAsync(activeChallenges);
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public void addListener(AppointmentStore listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    @Override
    public void onScoreChanged(Achievement usageRecord) {
        // do nothing here
    }

    /**
     * A rising level may release locked challenges; an equal or lower one hides available
     * challenges that are locked again.
     */
    @Override
    public void onLevelChanged(ChallengeLevel oldLevel, ChallengeLevel newLevel) {
        if (oldLevel.getLevel() < newLevel.getLevel())
            refreshUnlockStates();
        else
            notifyPendingChallenges();
    }

    /**
     * With async true the reload runs on an AsyncTask, and the caller returns before challenges,
     * flags or listeners are updated.
     */
    public void refreshChallengesInBackground(boolean async, boolean doUpdate) {
        if (async) {
            AsyncTask asyncTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    return refreshInBackground((Void[]) objects);
                }

                @SafeVarargs
                private final Void refreshInBackground(Void... params) {
                    reloadChallenges(doUpdate);
                    return null;
                }
            };
            //noinspection unchecked
            asyncTask.execute(new Void[0]);
        } else {
            reloadChallenges(doUpdate);
        }
    }

    /**
     * Unlocks every challenge filtered to the country for one fifth of the summed points of those
     * not yet unlocked, with integer division: 300 + 200 points cost 100. Already unlocked ones
     * add nothing to the price but are still relabelled and saved. When nothing is left to unlock
     * the price is 0.
     */
    public boolean unlockCountryChallenges(Country country) {
        boolean result = false;
        int unlockPrice = 0;
        List<Challenge> countryChallenges = getChallengesForCountry(country);

        for (Challenge challenge : countryChallenges) {
            if (challenge.isVisible() || challenge.isCompleted() || challenge.isRunning() || challenge.isPending()) {
                AppLog.error(TAG, "Challenge already unlocked");
                continue;
            }
            unlockPrice += challenge.getPoints();
        }

        unlockPrice /= 5;

        if (ScoreManager.INSTANCE.getTotalScore() >= unlockPrice) {
            result = true;
            String countryCode = country.getIsoCode();
            ScoreManager.INSTANCE.addPoints(-1 * unlockPrice, -1, countryCode);
            for (Challenge challenge : countryChallenges) {
                challenge.setDismissed(true);
                challenge.setVisible(true);
                // Each challenge gets the country's ISO code as its unit label, and
                // moveToAvailable makes unsupported ones queryable.
                challenge.setUnitLabel(countryCode);
                moveToAvailable(challenge);
                saveChallenge(challenge);
                notifyChallengeUnlocked(challenge);
            }
        }

        return result;
    }

    /**
     * Running, not yet passed and available, of any category.
     */
    public List<Challenge> getActiveChallenges() {
        List<Challenge> active = new LinkedList<>();
        for (Challenge challenge : allChallenges)
            if (challenge.isRunning() && !challenge.isPassed() && challenge.isAvailable())
                active.add(challenge);
        return active;
    }

    /**
     * Top-level available challenges in the pending state.
     */
    List<Challenge> getPendingUnlockChallenges(ChallengeCategory category) {
        List<Challenge> blocked = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.getRequirements() == null
                    && challenge.isAvailable()
                    && challenge.isPending())
                blocked.add(challenge);
        }

        return blocked;
    }

    /**
     * onStop runs before the database write on every save path in this class.
     */
    public void saveChallenge(Challenge challenge) {
        challenge.onStop();
        AvaCarDatabase.requireInstance().getSupportHelper().saveAndLog(challenge);
    }

    /**
     * Returns a new list, so callers may change it freely; it holds unsupported challenges as
     * well.
     */
    public List<Challenge> getAllChallenges() {
        LinkedList<Challenge> copy = new LinkedList<>();
        copy.addAll(challengesById.values());
        return copy;
    }

    /**
     * Top-level, running, not passed, available and not marked active.
     */
    List<Challenge> getStartableChallenges(ChallengeCategory category) {
        List<Challenge> unlockable = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.getRequirements() == null
                    && !challenge.isActive()
                    && challenge.isAvailable()
                    && challenge.isRunning()
                    && !challenge.isPassed())
                unlockable.add(challenge);
        }

        return unlockable;
    }

    /**
     * Dismiss the 'new' flag for a challenge.
     *
     * @param challengeId The challenge id.
     */
    public void setChallengeNewFlag(long challengeId) {
        // No null check: the id must belong to a loaded challenge.
        Challenge challenge = ChallengeManager.getInstance().getChallengeById(challengeId);
        if (!challenge.isNotified()) {
            challenge.setNotified(true);
            AvaCarDatabase.requireInstance().getSupportHelper().saveAndLog(challenge);
        }
    }

    /**
     * Acts only on a running, unfinished challenge: markStarted is called, then the challenge is
     * saved and listeners get delete. Returns false otherwise.
     */
    public boolean completeChallenge(Challenge challenge) {
        if (!challenge.isCompleted() && challenge.isRunning()) {
            challenge.markStarted();
            saveChallenge(challenge);
            notifyChallengeCompleted(challenge);
            return true;
        }
        return false;
    }

    public List<Challenge> getFinishedChallenges() {
        List<Challenge> started = new LinkedList<>();
        for (Challenge challenge : allChallenges)
            if (challenge.isCompleted())
                started.add(challenge);
        return started;
    }

    /**
     * Available but hidden challenges; refreshUnlockStates reveals the ones among them that are no
     * longer locked.
     */
    public List<Challenge> getInactiveChallenges(ChallengeCategory category) {
        List<Challenge> inactive = new LinkedList<>();
        for (Challenge challenge : allChallenges) {
            if (((category == null) || challenge.getType() == category)
                    && challenge.isAvailable()
                    && !challenge.isVisible())
                inactive.add(challenge);
        }

        return inactive;
    }
}
