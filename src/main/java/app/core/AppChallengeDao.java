/*
 * Declares data access for challenge records on top of the generic timestamp-holder DAO. It fixes
 * the table name to "challenge" and marks the records as having a duration. The query, count and
 * delete methods are left abstract, and getDao returns the implementation supplied by the
 * persistence layer's database class.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class AppChallengeDao extends TimestampHolderDao<Challenge> {

    public static AppChallengeDao getDao() {
        return AvaCarDatabase.requireInstance().getSupportHelper();
    }

    @Override
    protected String getTableName() {
        return "challenge";
    }

    public abstract void deleteAll();

    public abstract Challenge findById(long challengeId);

    public abstract List<Challenge> findAll();

    public abstract List<Challenge> findPending();

    public abstract int count();

    @Override
    protected boolean hasDuration() {
        return true;
    }

    @Override
    public abstract long computeTimestamp(long challengeId);
}
