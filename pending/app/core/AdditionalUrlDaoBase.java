package app.core;

import app.core.Model;
import java.util.ArrayList;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is AdditionalUrlDaoImpl.
 */
public abstract class AdditionalUrlDaoBase implements RecordDao<AdditionalUrl> {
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

    public abstract int delete(AdditionalUrl value);

    /**
     * Only SERVICE_AND_DATE yields a key, in the form "<type value>_<referenced row>"; every other
     * type gives "". MessageFormat formats numeric arguments by locale rather than toString.
     */
    public String buildKey(AdditionalUrl entry) {
        switch(entry.getRefType()) {
            case SERVICE_AND_DATE:
                String pattern = "{0}_{1}";
                return MessageFormat.format(pattern, AdditionalUrl.EntryType.SERVICE_AND_DATE.getValue(), entry.getRefFk());
        }
        return "";
    }

    /**
     * Deletes one entry at a time so each entry's file is removed too.
     */
    public void deleteAllByType(AdditionalUrl.EntryType entryType) {
        List<AdditionalUrl> list = findByType(entryType);
        for (AdditionalUrl key : list) {
            deleteEntry(key);
        }
    }

    /**
     * Removes the stored file, if a path is set, before the row. A null entry skips the file step
     * and is still passed to delete.
     */
    public int deleteEntry(AdditionalUrl entry) {
        if(entry != null && TextHelper.hasText(entry.getUrl())) {
            CameraFileStore.deleteImage(new File(entry.getUrl()));
        }
        return delete(entry);
    }
}
