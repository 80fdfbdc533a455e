/*
 * Abstract store of TripRecord rows by string key: insert, list all, find, count, delete by key,
 * clear.
 */
package app.core

abstract class TripRecordDao {

    abstract fun clear()

    abstract fun delete(key: String)

    abstract fun getAll(): List<TripRecord>

    abstract fun findByKey(key: String): List<TripRecord>

    abstract fun count(key: String): Int

    abstract fun insert(tripRecord: TripRecord)

    companion object

}
