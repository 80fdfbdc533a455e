package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is ContractInsuranceDao.
 */
public abstract class ContractInsuranceDaoBase extends BaseDao<ChallengeRecord> {
    /** The restore (BackupType.SHORT_TERM_INSURANCES) finds this DAO by its rows' class. */
    @Override
    public Class<ChallengeRecord> getEntityClass() {
        return ChallengeRecord.class;
    }

    @Override
    public long[] insertRecords(List<? extends ChallengeRecord> records) {
        return insertAll(records);
    }

    @Override
    public long getRevisionForId(long id) {
        return getServerId(id);
    }

    public abstract void resetServerIds();
    public abstract int delete(ChallengeRecord contractInsurance);
    public abstract ChallengeRecord findById(long id);
    public abstract List<ChallengeRecord> getAll();
    public abstract List<ChallengeRecord> getUnsynced();
    public abstract int update(ChallengeRecord tire);

    /** The backup services' form; these rows have no listeners. */
    public int update(ChallengeRecord record, boolean versioned, boolean notify) {
        return update(record);
    }
    public abstract long insert(ChallengeRecord tire);
    public abstract void deleteAll();
    public abstract long[] insertAll(List<? extends ChallengeRecord> contractInsurance);
    public abstract long getServerId(long id);
}
