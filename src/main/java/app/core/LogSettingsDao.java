/*
 * Abstract DAO for the log_settings table. Queries are declared abstract, while insertOrUpdate and
 * insertAll add replace-on-save logic built on findByNameAndTimestamp and the saveWithLog and
 * deleteAndLog calls it inherits. getInstance reaches the DAO through the database singleton.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class LogSettingsDao extends TimestampHolderDao<CachedRecord> {

    @Override
    protected String getTableName() {
        return "log_settings";
    }

    public abstract List<CachedRecord> getAll();

    public abstract List<CachedRecord> findLogsSince(final long date);

    /** The log_settings rows of one vehicle (vehicle_id column). */
    public abstract List<CachedRecord> findByVehicleId(final long vehicleId);

    /**
     * Return the id of the inserted record
     *
     * @param record CachedRecord
     * @return long
     */
    public long insertOrUpdate(final CachedRecord record) {
        // A stored row counts as the same record only when both its title and its updatedAt match.
        final CachedRecord existingRecord = findByNameAndTimestamp(record.getTitle(), record.getUpdatedAt());

        //Update
        if (existingRecord != null) {
            // An existing row is deleted before the new one is saved, so an update is a
            // replacement and returns the id of a newly saved row.
            deleteAndLog(existingRecord);
            return saveWithLog(record);
        } else {
            //Insert
            return saveWithLog(record);
        }
    }

    public long[] insertAll(CachedRecord... records) {
        long[] ids = new long[records.length];
        for (int i = 0; i < records.length; i++) {
            // Each record goes through its own lookup and save; the ids come back in argument
            // order.
            ids[i] = insertOrUpdate(records[i]);
        }
        return ids;
    }

    public abstract CachedRecord findByNameAndTimestamp(final String name, final long timestamp);

    public static LogSettingsDao getInstance() {
        // The instance is whatever the database returns from getSyncDao.
        return AvaCarDatabase.requireInstance().getSyncDao();
    }
}
