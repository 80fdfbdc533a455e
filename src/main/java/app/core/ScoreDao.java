/*
 * Abstract data-access object for Achievement records, fetched from the database singleton. It
 * declares the score queries and reports versioning and the path prefix "score" to its base class.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class ScoreDao extends BaseDao<Achievement> {
    /**
     * Nothing is cached here; each call asks the database again.
     */
    public static ScoreDao getInstance() {
        return AvaCarDatabase.getInstance()
                .getSessionDao();
    }

    public abstract Achievement findScoreBetween(long start, long end);

    public abstract List<Achievement> getAllScores();

    public abstract Achievement findById(long id);

    public abstract List<Achievement> getRecentScores();

    public abstract void clearScores();

    public abstract int countSince(long timestamp);

    @Override
    protected boolean usesVersioning() {
        return true;
    }

    @Override
    protected String getPathPrefix() {
        return "score";
    }

    /**
     * Uses epoch milliseconds from System.currentTimeMillis() as the timestamp.
     */
    public int countSinceNow() {
        return countSince(System.currentTimeMillis());
    }

    public abstract void purgeExpired();
}
