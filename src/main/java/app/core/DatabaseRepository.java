package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@code ChallengeDao} for conversion/copying of the parameter/return objects
 */
public class DatabaseRepository extends AppChallengeDao {

    /**
     * Creates and returns an instance of the APP wrapping class to which the values from the given {@link Challenge} entity are copied.
     *
     * @param challenge the Challenge entity object which contents are to be copied
     * @return an instance of the APP wrapping class to which the values from the given {@code challenge} are copied, or null if {@code challenge} is null
     */
    private Challenge copyEntity(final Challenge challenge) {
        // A null from the database lookup is returned as null, so findById yields null when no row
        // matches the id.
        if (challenge == null) {
            return null;
        }
        // The result is the object ChallengeManager creates from the class name, filled by copyFrom,
        // not the instance the database DAO returned.
        final Challenge copy = ChallengeManager.createChallenge(challenge.getClassName());
        copy.copyFrom(challenge);
        return copy;
    }

    @Override
    public int updateAll(final List<Challenge> entities) {
        return AvaCarDatabase.requireInstance().getDownloadDao().updateChallenges(entities);
    }

    public long insert(final Challenge entity) {
        return AvaCarDatabase.requireInstance().getDownloadDao().insertChallenge(entity);
    }

    @Override
    public Challenge findById(final long id) {
        return copyEntity(AvaCarDatabase.requireInstance().getDownloadDao().getChallengeById(id));
    }


    long insertRow(final Challenge entity) {
        return AvaCarDatabase.requireInstance().getDownloadDao().insertChallenge(entity);
    }

    @Override
    public int count() {
        return AvaCarDatabase.requireInstance().getDownloadDao().getAllChallenges().size();
    }

    @Override
    public int update(final Challenge challenge) {
        return count(challenge);
    }

    public int insertEntity(final Challenge entity) {
        return AvaCarDatabase.requireInstance().getDownloadDao().deleteChallenge(entity);
    }

    @Override
    long doInsert(final Challenge entity) {
        return insertRow(entity);
    }

    @Override
    public List<Challenge> findAll() {
        final List<Challenge> originals = AvaCarDatabase.requireInstance().getDownloadDao().getAllChallenges();

        // A new ArrayList is returned, so callers can add or remove elements without touching the
        // list the DAO produced.
        final List<Challenge> result = new ArrayList<>();
        // Each element goes through copyEntity, so a null element stays null; a null list from the
        // DAO throws NullPointerException in this loop.
        for (final Challenge original : originals) {
            result.add(copyEntity(original));
        }
        return result;
    }

    @Override
    public int delete(final Challenge challenge) {
        return insertEntity(challenge);
    }

    public int count(final Challenge challenge) {
        return AvaCarDatabase.requireInstance().getDownloadDao().updateChallenge(challenge);
    }

    @Override
    public long computeTimestamp(final long now) {
        return AvaCarDatabase.requireInstance().getDownloadDao().getServerId(now);
    }

    @Override
    public long[] insertAllReturnIds(final List<Challenge> receivedList) {
        return AvaCarDatabase.requireInstance().getDownloadDao().insertChallenges(receivedList);
    }

    @Override
    public void deleteAll() {
        AvaCarDatabase.requireInstance().getDownloadDao().deleteAllChallenges();
    }

    @Override
    public List<Challenge> findPending() {
        final List<Challenge> original = AvaCarDatabase.requireInstance().getDownloadDao().getUnsyncedChallenges();
        final List<Challenge> result = new ArrayList<>();
        // Same copying as findAll: the list is new and each element passes through copyEntity.
        for (final Challenge item : original) {
            result.add(copyEntity(item));
        }
        return result;
    }

}
