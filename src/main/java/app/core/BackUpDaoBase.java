package app.core;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is BackUpDao.
 */
public abstract class BackUpDaoBase implements RecordDao<BackUp> {
    public abstract long count();
    public abstract int update(BackUp backup);
    public abstract long countMobileFlagged();
    public abstract List<BackUp> findByTableName(String tableName);
    public abstract BackUp findByRefIdAndTableName(String table_name, long ref_id);
    public abstract List<BackUp> getAll();
    public abstract int delete(BackUp backup);
    public abstract void deleteAll();
    public abstract long[] insertAll(List<? extends BackUp> backup);
    public abstract long getServerId(long id);
    public abstract long insert(BackUp backup);

    /** Removes the queue rows that the server now holds (BackUpService hands over its synced entries this way). */
    public int updateAll(List<BackUp> backups) {
        int updated = 0;
        for (BackUp backup : backups) {
            updated += delete(backup);
        }
        return updated;
    }
}
