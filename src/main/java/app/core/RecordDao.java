package app.core;

/**
 * Common type of every DAO that AvaCarDatabase hands out (AvaCarDatabase.getAllDaos()). A backup
 * restore picks the DAO whose entity class matches the restored rows; null means the DAO does not
 * take part.
 */
public interface RecordDao<T> {
    default Class<T> getEntityClass() {
        return null;
    }
}
