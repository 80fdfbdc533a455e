package app.core

import de.daldazo.avacar.persistence.AvaCarDatabase

abstract class InsuranceDao : BaseDao<CarCardData>() {
    /**
     * Finds by id an [CarCardData] contained in the database.
     *
     * @param id The id of the entry.
     */
    abstract fun findById(id: Long): CarCardData?

    /** Removes every entry (the backup wipe). */
    abstract fun deleteAll()

    private fun deleteCarFor(insurance: CarCardData) {
        // If no vehicle matches the entry's spec, nothing is refreshed.
        VehicleDao2.getInstance().findBySpec(insurance)?.let {
            VehicleDao2.getInstance().updateVehicle(it)
        }
    }

    /**
     * Passes an [CarCardData] entry to the base DAO and refreshes the vehicle linked to it.
     *
     * @param insurance The current object.
     * @return the value returned by the base DAO
     */
    open fun deleteInsurance(insurance: CarCardData): Int {
        // The base write happens before the vehicle refresh, and only the base DAO's result is
        // returned.
        val result = super.updateAndNotify(insurance)
        deleteCarFor(insurance)
        return result
    }

    /**
     * Saves an [CarCardData] object to the database and refreshes the vehicle linked to it.
     * @param insurance The current object to be saved.
     * @return the value returned by the base DAO
     */
    override fun saveAndNotify(insurance: CarCardData): Int {
        // Same order as above: save first, then refresh the linked vehicle.
        val result = super.saveAndNotify(insurance)
        deleteCarFor(insurance)
        return result
    }

    companion object Factory {
        /**
         * getInstance Factory method
         * @return instance of InsuranceDao
         */
        fun getInstance(): InsuranceDao {
            return AvaCarDatabase.getInstance().getVehicleDao()
        }
    }
}
