package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base of the abstract DAOs (AutomaticServiceLeadDao, ConsentRepository, ScoreDao,
 * WarningRepository, ContractDao, CarDao, ServicePartnerDao, InsuranceDao ...). The Room
 * implementation writes single rows through insert, update and delete; the base adds the
 * revision stamp of versioned rows and tells listeners which row changed, as
 * "pathPrefix/id/revision".
 */
public abstract class BaseDao<T> implements RecordDao<T> {

    public interface UriListener {
        void onUri(String uri);
    }

    private final List<UriListener> listeners = new ArrayList<>();

    /** The table that the backup paths of this DAO name. */
    protected String getPathPrefix() {
        return "";
    }

    /** Whether rows carry a server revision in their interval. */
    protected boolean usesVersioning() {
        return false;
    }

    public abstract long insert(T item);

    public abstract int update(T item);

    public abstract int delete(T item);

    public abstract long[] insertRecords(List<? extends T> records);

    public abstract long getRevisionForId(long id);

    public void addListener(UriListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListeners(String uri) {
        for (UriListener listener : listeners.toArray(new UriListener[0])) {
            listener.onUri(uri);
        }
    }

    /** The callers' name for telling the listeners that the row part under key ("vehicleX/id/0") changed. */
    public void deleteByKey(String key) {
        notifyListeners(key);
    }

    /** Inserts the row, stores its new id in it and tells the listeners. */
    public long insertReporting(T item) {
        long id = insert(item);
        if (id != -1L && item instanceof Identifiable) {
            ((Identifiable) item).setId(id);
        }
        if (id != -1L) {
            notifyListeners(getPathPrefix() + "/" + id + "/" + revisionOf(item));
        }
        return id;
    }

    /** Updates the row; a versioned row without a revision first takes the stored one. */
    public int updateAndNotify(T item) {
        if (usesVersioning() && item instanceof IntervalHolder && item instanceof Identifiable
                && ((IntervalHolder) item).getInterval() <= 0) {
            ((IntervalHolder) item).setInterval(getRevisionForId(((Identifiable) item).getId()));
        }
        int result = update(item);
        if (result > 0) {
            notifyListeners(getPathPrefix() + "/" + idOf(item) + "/" + revisionOf(item));
        }
        return result;
    }

    /** Saves the row as it is and tells the listeners. */
    public int saveAndNotify(T item) {
        int result = update(item);
        notifyListeners(getPathPrefix() + "/" + idOf(item) + "/" + revisionOf(item));
        return result;
    }

    /** Deletes the row and tells the listeners. */
    public int deleteAndNotify(T item) {
        int result = delete(item);
        notifyListeners(getPathPrefix() + "/" + idOf(item) + "/" + revisionOf(item));
        return result;
    }

    /** The backup services' form: versioned rows take the stored revision; notify tells the listeners. */
    public int update(T item, boolean versioned, boolean notify) {
        return versioned ? updateAndNotify(item) : notify ? saveAndNotify(item) : update(item);
    }

    public int updateAll(List<T> items) {
        int count = 0;
        for (T item : items) {
            count += saveAndNotify(item);
        }
        return count;
    }

    protected long idOf(T item) {
        return item instanceof Identifiable ? ((Identifiable) item).getId() : 0L;
    }

    private long revisionOf(Object item) {
        return usesVersioning() && item instanceof IntervalHolder ? ((IntervalHolder) item).getInterval() : 0L;
    }
}
