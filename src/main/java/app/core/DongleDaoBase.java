package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import androidx.lifecycle.LiveData;

import java.util.List;

public abstract class DongleDaoBase extends TimestampHolderDao<PersistedItem> {

    /**
     * Delegates to the database instance. No DAO is constructed here.
     */
    public static DongleDaoBase getInstance() {
        return AvaCarDatabase.requireInstance().getEventDao();
    }

    @Override
    protected String getTableName() {
        return "dongle";
    }

    public abstract List<PersistedItem> getAll();

    public abstract PersistedItem getFirst();

    public abstract PersistedItem findById(String id);

    /** Updates the stored item with the same name, or inserts the model if there is none. */
    public long upsert(PersistedItem model) {
        PersistedItem old = findById(model.getName());
        if (old != null) {
            old.setValue(model.getValue());
            old.setLastUpdate(model.getLastUpdate());
            saveAndLog(old);
            return old.getTimestamp();
        } else {
            return saveWithLog(model);
        }
    }

    public abstract int count();

    /** The number of stored dongles, observed: recounted whenever the dongle table changes. */
    public LiveData<Integer> getLiveCount() {
        return AvaCarDatabase.requireInstance().getInvalidationTracker().createLiveData(new String[]{"dongle"}, false, this::count);
    }

}
