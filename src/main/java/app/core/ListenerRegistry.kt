package app.core

/**
 * Keeps one process-wide list of vehicle selection listeners and hands each of them the selected
 * VIN, which may be null. Every access locks on that list.
 */
object ListenerRegistry {
    private val mListeners:MutableList<VehicleSelectionListener> =
        ArrayList()

    fun notifyListeners(vin: String?) {
        synchronized(mListeners) {
            for (listener in mListeners) {
                listener.onVehicleSelected(vin)
            }
        }
    }

    fun addListener(listener:VehicleSelectionListener) {
        // Adding the same listener twice means it is called twice.
        synchronized(mListeners) { mListeners.add(listener) }
    }

    fun removeListener(listener:VehicleSelectionListener?) {
        synchronized(mListeners) { mListeners.remove(listener) }
    }
}
