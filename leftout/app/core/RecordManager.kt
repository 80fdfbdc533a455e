package app.core

import de.daldazo.avacar.model.car.Vehicle

/**
 * Defines common write record operations.
 *
 * @param T the type of persistable entities.
 */
abstract class RecordManager<T: Identifiable> {

    /**
     * The object to implement for observing changes of persistable entities by their uri.
     */
    interface UriListener {
        /**
         * Implements the call back to receive the uri of the changed entity.
         */
        fun onUri(uri: String)
    }

    /**
     * Uses the subclass name, so log lines show which manager logged them.
     */
    private val tag = this.javaClass.simpleName

    private val listeners = mutableListOf<UriListener>()

    /**
     * Get the class type of the persistable entity.
     */
    open val entityClass: Class<T>?
        get() = null

    /**
     * True, if record versioning should be used. Otherwise false.
     */
    protected open val usesVersioning = false

    /**
     * Provide the uri prefix for listeners. Can be ovewritten.
     */
    protected open val uriPrefix = ""

    /**
     * Add an observing listener for change of any object of [T].
     */
    fun addListener(c: UriListener) {
        // Duplicate registrations are ignored, so each listener gets one call per change.
        if(!listeners.contains(c)) listeners.add(c)
    }

    /**
     * Remove a previously added observing listener.
     */
    fun removeListener(c: UriListener) {
        listeners.remove(c)
    }

    /**
     * Inserts the [instance] of [T] and notifies the registered [UriListener]
     * for the new index of [instance].
     *
     * If the insert fails, the [onInsertFailed()] callback is called.
     *
     * @param instance to insert.
     */
    open fun insertReporting(instance: T): Long {
        // onInsertFailed runs when insertRecord returns -1, or throws before an id was assigned.
        val id = insertAndNotify(instance) {
            // callback executed, if insert failed
            onInsertFailed(instance)
        }
        return id
    }

    /**
     * Updates an already persistet [instance] and notifies the [UriListener]s.
     */
    open fun updateAndNotify(instance: T): Int {
        return update(instance, true)
    }

    /**
     * Updates an already persistet [instance].
     *
     * @param instance to update
     *
     * @param notify whether the [UriListener]s are notified after a successful update
     *
     * @param sync if true, no revision is looked up for the [instance]
     *
     * @return the result of [updateRecord].
     */
    fun update(instance: T, notify: Boolean, sync: Boolean = false): Int {
        if(instance is RecordVersion) {
            // A revision is looked up only when versioning is on, this is not a sync, and no
            // interval is set yet (zero or less).
            if(!sync && usesVersioning && instance.interval <= 0) {
                val revision = getRevisionForId(instance.id)
                instance.interval = revision
            }
        }

        val result = updateRecord(instance)

        // Listeners hear only about updates that changed at least one row.
        if (result > 0 && notify && listeners.count() > 0) {
            // result > 0 => update succeeded
            val uri = "$uriPrefix/${instance.id}/" +
                "${if(usesVersioning) (instance as RecordVersion).interval else 0}//" + getExtraKey(instance)
            notifyListeners(uri)
        }
        return result
    }

    /**
     * Saves [instance] and notifies the [UriListener]s.
     */
    open fun saveAndNotify(instance: T): Int {
        val result = saveRecord(instance)
        // Listeners are notified whatever saveRecord returned. A Vehicle adds "/<vin>" after the
        // interval segment.
        if (listeners.count() > 0) {
            val uri = "$uriPrefix/${instance.id}/${if(usesVersioning) (instance as RecordVersion).interval else 0}" +
                (if(instance is Vehicle) "/"+(instance as Vehicle).vin else "") + "//" +  getExtraKey(instance)
            notifyListeners(uri)
        }
        return result
    }

    /**
     * Create the key for any arbitrary additional information. Can be overridden by subclasses.
     * The key is appended to the uri that is sent to the listeners.
     */
    protected open fun getExtraKey(instance: T): String {
        return ""
    }

    open fun insertAndNotify(instance: T, onFailure: (Exception?) -> Unit): Long {
        val id = insertWithoutNotify(instance, onFailure)
        // The uri uses the id that insertWithoutNotify returned.
        if (id != -1L && listeners.count() > 0) notifyListeners("$uriPrefix/$id/${if(usesVersioning) (instance as RecordVersion).interval else 0}//" +
            "${getExtraKey(instance)}")
        return id
    }

    /**
     * Sends a notification of change to all listeners.
     */
    fun notifyListeners(uri: String) {
        (listeners.toTypedArray()).forEach { it.onUri(uri) }
    }

    /**
     * Inserts a record. The callback is called if insert fails for some reason.
     *
     * @param instance Store this
     * @param onFailure Callback that is called when record cannot be inserted.
     * The argument is an exception that can be present, if the implementation threw an error.
     * @return Id of the newly inserted instance or -1 if insert fails.
     */
    open fun insertWithoutNotify(instance: T, onFailure: (Exception?) -> Unit = {}): Long {
        // -1 marks failure both for insertRecord and for this method's result.
        var id: Long = -1
        try {
            id = insertRecord(instance)

            if (id != -1L) {
                // The new id is written back so later updates and uris refer to the stored row.
                instance.id = id
            } else {
                onFailure(null)
            }

        } catch (e: Exception) {
            VwcLogger.error(tag, "Crashed while inserting ${instance::class.java.simpleName}", e)

            // A failure is reported only when id is still -1, so a record that was already
            // inserted is not also reported as failed.
            if (id == -1L) {
                onFailure(e)
            }
        }
        VwcLogger.debug(tag, "Inserted ${instance::class.java.simpleName} with result: $id")
        return id
    }

    /**
     * Called when attempt to insert the entity fails.
     */
    protected open fun onInsertFailed(instance: T) {
        //no-op
    }

    /**
     * Saves all [instances] and notifies the listeners.
     *
     * @return The sum of the [saveAndNotify] results.
     */
    open fun updateAll(instances: List<T>): Int {
        // The sum of saveRecord results, e.g. 1, 0 and 1 give 2.
        var count = 0
        instances.forEach {
            count += saveAndNotify(it)
        }
        return count
    }

    /**
     * Inserts all the [values].
     */
    abstract fun insertRecords(values: List<T>): LongArray

    /**
     * Try to update the [values].
     *
     * @return The number of updated rows.
     */
    abstract fun updateRecords(values: List<T>): Int

    abstract fun updateRecord(values: T): Int

    abstract fun insertRecord(value: T): Long

    /**
     * sync is false, so versioned records without an interval get a revision lookup.
     */
    fun updateWithNotify(instance: T, notify: Boolean): Int = update(instance, notify, false)

    // Gets the revision for the record with the given id.
    abstract fun getRevisionForId(id: Long): Long

    abstract fun saveRecord(values: T): Int
}
