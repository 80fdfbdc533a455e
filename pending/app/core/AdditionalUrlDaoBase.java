package app.core;

import app.core.Model;
import java.util.ArrayList;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is AdditionalUrlDaoImpl.
 */
public abstract class AdditionalUrlDaoBase {
    public static AdditionalUrlDaoBase getInstance() {
        return AvaCarDatabase.requireInstance().getCapabilityDao();
    }

    public abstract int updateAll(List<AdditionalUrl> values);
    public abstract AdditionalUrl findById(long id);
    abstract int updateModel(Model model);
    abstract long insertModel(Model model);
    public abstract List<AdditionalUrl> getAll();
    abstract int deleteModel(Model model);
    abstract long computeTimestamp(long id);
    public abstract List<AdditionalUrl> findByType(AdditionalUrl.EntryType type);
    public abstract List<AdditionalUrl> findByTypeAndDate(AdditionalUrl.EntryType type, long entryTimestamp);
    public abstract long[] insertAllReturnIds(List<AdditionalUrl> values);
    public abstract void refresh();
}
