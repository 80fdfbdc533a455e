package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

public abstract class AdditionalUrlDao extends BaseDao3 {

    public static AdditionalUrlDao getInstance() {
        return AvaCarDatabase.requireInstance().additionalUrlDao();
    }

    @Override
    protected String getTableName() {
        return  "additional_url";
    }

    /**
     * Only SERVICE_AND_DATE yields a key, in the form "<type value>_<date>"; every other type
     * gives "". MessageFormat formats numeric and Date arguments by locale rather than toString.
     */
    public String buildKey(AdditionalUrl entry) {
        switch(entry.getEntryType()) {
            case SERVICE_AND_DATE:
                String pattern = "{0}_{1}";
                return MessageFormat.format(pattern, AdditionalUrl.EntryType.SERVICE_AND_DATE.getValue(), entry.getDate());
        }
        return "";
    }

    public abstract List<AdditionalUrl> getAll();

    public abstract void refresh();

    public abstract List<AdditionalUrl> getAllByType(AdditionalUrl.EntryType entryType);

    public abstract List<AdditionalUrl> getAllByTypeAndCar(AdditionalUrl.EntryType entryType, long carID);

    /**
     * Deletes one entry at a time so each entry's file is removed too.
     */
    public void deleteAllByType(AdditionalUrl.EntryType entryType) {
        List<AdditionalUrl> list = getAllByType(entryType);
        for (AdditionalUrl key : list) {
            deleteEntry(key);
        }
    }

    public abstract AdditionalUrl findById(long id);

    @Override
    abstract long computeTimestamp(long carID);

    /**
     * Removes the stored file, if a path is set, before the row. A null entry skips the file step
     * and is still passed to the base delete.
     */
    public int deleteEntry(AdditionalUrl entry) {
        if(entry != null && TextHelper.isNotEmpty(entry.getFilePath())) {
            CameraFileStore.delete(new File(entry.getFilePath()));
        }
        return super.deleteAndLog(entry);
    }

    @Override
    public String describe(TimestampHolder timestampHolder) {
        return buildKey((AdditionalUrl) timestampHolder);
    }

    @Override
    protected boolean hasDuration() {
        return true;
    }

    /**
     * Routes base-class deletes through deleteEntry so files are cleaned up too. deleteEntry calls
     * super, so this does not recurse.
     */
    @Override
    public int deleteAndLog(TimestampHolder timestampHolder) {
        return deleteEntry((AdditionalUrl)timestampHolder);
    }
}
