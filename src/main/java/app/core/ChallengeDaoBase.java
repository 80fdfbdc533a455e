/*
 * Declares the persistence operations for Challenge on top of RecordDao. These are queries for
 * unsynced, all, one-by-id and active challenges (the last as LiveData), single and bulk insert
 * and update, single and total delete, a reset of all server ids, and a server id lookup by local
 * id.
 */
package app.core;

import androidx.lifecycle.LiveData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is ChallengeDao.
 */
public abstract class ChallengeDaoBase implements RecordDao<Challenge> {
    public abstract List<Challenge> getUnsyncedChallenges();
    public abstract long insertChallenge(Challenge challenge);
    public abstract int updateChallenges(List<? extends Challenge> challenges);
    public abstract List<Challenge> getAllChallenges();
    public abstract Challenge getChallengeById(long id);
    public abstract LiveData<List<Challenge>> getActiveChallengesLiveData();
    public abstract int deleteChallenge(Challenge challenge);
    public abstract int deleteAllChallenges();
    public abstract void resetServerIds();
    public abstract int updateChallenge(Challenge challenge);
    public abstract long[] insertChallenges(List<? extends Challenge> challenges);
    public abstract long getServerId(long challengeId);
}
