package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Collections;
import de.daldazo.avacar.persistence.TimestampHolder;
import java.util.List;

/**
 * The contract-warranty DAO that AvaCarDatabase hands out as getTripDao(); its Room
 * implementation is ContractWarrantyDao.
 */
public abstract class AbstractDao implements RecordDao<DataRecord> {
    public static AbstractDao getInstance() {
        return AvaCarDatabase.getInstance().getTripDao();
    }

    public abstract long[] insertAll(List<DataRecord> list);
    public abstract int updateAll(List<DataRecord> list);
    abstract long getServerId(long localId);
    abstract long insertBase(TimestampHolder timestampHolder);
    abstract int updateBase(TimestampHolder timestampHolder);
    abstract int deleteBase(TimestampHolder timestampHolder);
    public abstract void deleteAll();
    public abstract DataRecord getById(long id);
}
