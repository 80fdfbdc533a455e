package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.List;

/**
 * The smooth_drive_criteria DAO (the zones SmoothDriveZones scores against) that AvaCarDatabase
 * hands out as getTripDao(); its Room implementation is SmoothDriveCriteriaDao.
 */
public abstract class BaseSmoothDriveCriteriaDao extends TimestampHolderDao<SmoothDriveCriteria> {

    public static BaseSmoothDriveCriteriaDao getInstance() {
        return AvaCarDatabase.getInstance().getTripDao();
    }

    @Override
    protected String getTableName() {
        return "smooth_drive_criteria";
    }

    public abstract void deleteAll();

    public abstract int count();

    public abstract List<SmoothDriveCriteria> getByType(SmoothDriveCriteriaType mode);

    public abstract long[] insertAll(List<SmoothDriveCriteria> list);

    abstract int updateEntity(TimestampHolder entity);

    abstract long insertEntity(TimestampHolder entity);

    abstract int deleteEntity(TimestampHolder entity);

    abstract long getServerIdById(long id);

    public List<SmoothDriveCriteria> findByType(SmoothDriveCriteriaType type) {
        return getByType(type);
    }

    @Override
    long doInsert(SmoothDriveCriteria instance) {
        return insertEntity(instance);
    }

    @Override
    long computeTimestamp(long origTimestamp) {
        return getServerIdById(origTimestamp);
    }

    @Override
    public long[] insertAllReturnIds(List<SmoothDriveCriteria> list) {
        return insertAll(list);
    }
}
