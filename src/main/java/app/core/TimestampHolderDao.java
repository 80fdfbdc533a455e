/*
 * Base class for data access objects over timestamped records. Subclasses provide the raw update,
 * insert, delete and timestamp computation. Each public save, insert or delete wraps one of these
 * calls. While listeners are registered, the wrappers send each change as
 * "table/timestamp/duration//description". An insert writes the returned id into the record's
 * timestamp, and a save can first fill a missing duration for records that have one.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class TimestampHolderDao<T extends TimestampHolder> implements RecordDao<T> {

    public interface Listener {
        void onLog(String s);
    }

    private List<Listener> listeners = new ArrayList<Listener>();
    private static final String TAG = "vpUq8Yrzw2";

    /**
     * Subclasses override this to name their table in listener messages.
     */
    protected String getTableName() {
        return "";
    }

    public abstract int updateAll(List<T> list);

    public int deleteAll(List<T> list) {
        // Sums the rows reported by each delete; listeners get one message per record.
        int result = 0;
        for (T instance : list) {
            result += deleteAndLog(instance);
        }
        return result;
    }

    abstract int update(T instance);
    abstract long doInsert(T instance);
    abstract int delete(T instance);

    public long insert(T instance) {
        long result = doInsert(instance);
        // -1 is treated as a failed insert and leaves the record's timestamp unchanged.
        if (result != -1) {
            instance.setTimestamp(result);
        }
        AppLog.debug(TAG, "Inserted " + instance.getClass().getSimpleName() + " with result: " + result);
        return result;
    }

    public int save(T instance, boolean realTimeChange) {
        return saveInternal(instance, realTimeChange, false);
    }

    public int saveInternal(T instance, boolean realTimeChange, boolean readOnlyDuration) {
        // A duration is filled only for Model records of a subclass that reports hasDuration, and
        // only when filling is allowed. Example: a duration of 0 is replaced by
        // computeTimestamp(timestamp).
        if ((instance instanceof Model) && !readOnlyDuration && hasDuration()) {
            Model model = (Model) instance;
            if (model.getDuration() <= 0) {
                long computed = computeTimestamp(instance.getTimestamp());
                model.setDuration(computed);
            }
        }
        int result = update(instance);
        // Listeners are told only when update reports at least one row and the caller asked for a
        // real-time change.
        if (result > 0 && realTimeChange && listeners.size() > 0) {
            // Example: table "trips", timestamp 1500 and duration 30 give "trips/1500/30//" plus
            // the description. Subclasses whose hasDuration returns true must store Model records,
            // or the cast fails.
            String metadata = getTableName() + "/" + instance.getTimestamp() + "/" + (hasDuration() ? ((Model) instance).getDuration() : 0);
            notifyListeners(metadata + "//" + describe(instance));
        }
        return result;
    }

    abstract long computeTimestamp(long origTimestamp);

    public int deleteAndLog(T instance) {
        int result = delete(instance);
        // Listeners are notified whatever delete returned; vehicle records also carry their name
        // in the metadata.
        if (listeners.size() > 0) {
            String metadata = getTableName() + "/" + instance.getTimestamp() + "/" + (hasDuration() ? ((Model) instance).getDuration() : 0);
            if (instance instanceof Vehicle) {
                metadata += "/" + ((Vehicle) instance).getName();
            }
            notifyListeners(metadata + "//" + describe(instance));
        }
        return result;
    }

    /** The backup services' form: versioned fills a missing duration (revision); notify tells the listeners. */
    public int update(T instance, boolean versioned, boolean notify) {
        return saveInternal(instance, notify, !versioned);
    }

    public int saveAndLog(T instance) {
        // Always notifies listeners and allows the duration to be filled.
        return saveInternal(instance, true, false);
    }

    public long saveWithLog(T instance) {
        long result = insert(instance);
        if (result != -1L && listeners.size() > 0) {
            // The insert result is logged in place of the timestamp; a failed insert (-1) is not.
            String metadata = getTableName() + "/" + result + "/" + (hasDuration() ? ((Model) instance).getDuration() : 0);
            notifyListeners(metadata + "//" + describe(instance));
        }
        return result;
    }

    public abstract long[] insertAllReturnIds(List<T> list);

    protected String describe(T model) {
        return "";
    }

    public void notifyListeners(String s) {

        // Copying to an array lets a callback register further listeners without disturbing the
        // loop.
        Listener[] l = new Listener[listeners.size()];
        l = listeners.toArray(l);

        for (Listener cb : l) {
            cb.onLog(s);
        }
    }

    public void addListener(Listener cb) {
        // Registering the same listener twice has no effect, so it gets each message once.
        if (!listeners.contains(cb)) {
            listeners.add(cb);
        }
    }

    protected boolean hasDuration() {
        // With the default false, durations are never filled and messages always log 0 as the
        // duration.
        return false;
    }
}
