package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Collections;
import de.daldazo.avacar.persistence.TimestampHolder;
import java.util.List;

/**
 * The contract_warranty rows read as DataRecord; its Room implementation is ContractWarrantyDao.
 * The generated database has no getter for it (getTripDao() is the smooth-drive criteria DAO), so
 * one instance is built over the database.
 */
public abstract class AbstractDao implements RecordDao<DataRecord> {
    private static AbstractDao instance;

    public static synchronized AbstractDao getInstance() {
        if (instance == null) {
            instance = new ContractWarrantyDao(AvaCarDatabase.getInstance());
        }
        return instance;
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
