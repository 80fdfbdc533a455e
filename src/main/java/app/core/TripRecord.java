package app.core;

/**
 * A stored trip record, addressed by a string key in TripRecordDao.
 */
public class TripRecord {
}
