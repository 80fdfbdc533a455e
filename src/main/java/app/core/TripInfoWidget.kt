/*
 * Exposes one TripProValue as a per-vehicle display setting whose order and activation are stored
 * through ProValueDao, kept separately for manual and non-manual trips. Each instance accessor
 * resolves the current vehicle and calls findOrInsert, so reading a setting can create its record.
 * The companion holds a fixed list of trip items and one of engine items, and builds ordered lists
 * of widgets or raw ProValue records from the stored values.
 */
package app.core

import android.content.Context
import de.daldazo.avacar.ui.trips.provalues.TripProValue

class TripInfoWidget(val tripInfo: TripProValue) : OrderedActivation {

    override fun getOrder(manualTrip: Boolean): Int {
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        val value = ProValueDao.getInstance().findOrInsert(vehicle.id, tripInfo, manualTrip)
        // With no record, the order is -1, which sorts ahead of every stored order in
        // applyWidgetStates.
        return if (value == null) -1 else value.order
    }

    override fun setOrder(order: Int, manualTrip: Boolean) {
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        ProValueDao.getInstance().findOrInsert(vehicle.id, tripInfo, manualTrip)?.let {
            it.order = order
            // The change is written and listeners notified only when findOrInsert returns a
            // record; otherwise nothing happens.
            ProValueDao.getInstance().updateAndNotify(it)
        }
    }

    override fun isActivated(manualTrip: Boolean): Boolean {
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        val value = ProValueDao.getInstance().findOrInsert(vehicle.id, tripInfo, manualTrip)
        return if (value == null) {
            false
        } else {
            value.isActive
        }
    }

    override fun setActivated(activated: Boolean, manualTrip: Boolean) {
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        ProValueDao.getInstance().findOrInsert(vehicle.id, tripInfo, manualTrip)?.let {
            it.isActivated = activated
            ProValueDao.getInstance().updateAndNotify(it)
        }
    }

    fun isSaved(): Boolean = ActiveVehicleManager.ensureCurrentVehicle().let {
        // Uses findValue rather than findOrInsert, so this check never creates a record; a missing
        // record counts as false.
        ProValueDao.getInstance().findValue(it.id, tripInfo)?.isUnlocked ?: false
    }

    fun getTitle(context: Context): String = context.getString(tripInfo.titleRes)

    companion object {

        // List position is not display order; order comes from each stored value.
        private val tripItems = listOf(
            TripInfoWidget(TripProValue.START_TIME),
            TripInfoWidget(TripProValue.END_TIME),
            TripInfoWidget(TripProValue.ODO_START),
            TripInfoWidget(TripProValue.ODO_END),
            TripInfoWidget(TripProValue.FUEL_COSTS),
            TripInfoWidget(TripProValue.SPEED_AVG),
            TripInfoWidget(TripProValue.SPEED_MAX),
            TripInfoWidget(TripProValue.TRIP_NOTES)
        )

        val engineItems = listOf(
            TripInfoWidget(TripProValue.TEMP_OIL),
            TripInfoWidget(TripProValue.BOOST_SPEED),
            TripInfoWidget(TripProValue.TEMP_EXHAUST),
            TripInfoWidget(TripProValue.TEMP_COOLING),
            TripInfoWidget(TripProValue.TEMP_INTAKE),
            TripInfoWidget(TripProValue.THROTTLE_POS),
            TripInfoWidget(TripProValue.BOOST_PRESSURE)
        )

        fun loadTripWidgets(manualTrip: Boolean, ignoreOrder: Boolean): List<TripInfoWidget> {
            val vehicleId = ActiveVehicleManager.ensureCurrentVehicle().id
            val values = ProValueDao.getInstance().findProValues(vehicleId, manualTrip, ignoreOrder).map {
                it.type to it
            }.toMap()
            // ignoreOrder picks the engine list; otherwise the trip list is used.
            val result = applyWidgetStates(values, manualTrip, if (ignoreOrder) {
                engineItems
            } else {
                tripItems
            })
            // Nothing matched: fall back to the vehicle's default engine values
            return if (ignoreOrder && result.isEmpty()) {
                // The fallback queries with manualTrip and ignoreOrder both false but still
                // filters against the engine list.
                loadWidgetsById(vehicleId)
            } else {
                result
            }
        }

        fun loadWidgetsById(vehicleId: Long): List<TripInfoWidget> {
            val values = ProValueDao.getInstance().findProValues(vehicleId, false, false).map {
                it.type to it
            }.toMap()
            return applyWidgetStates(values, false, engineItems)
        }

        private fun applyWidgetStates(
            values: Map<TripProValue, ProValue>,
            manualTrip: Boolean,
            items: List<TripInfoWidget>
        ): List<TripInfoWidget> {
            // Keeps items whose type name appears among the stored keys, so an empty map always
            // yields an empty list.
            return items.filter { item ->
                values.isNotEmpty() && values.keys.any { it.name == item.tripInfo.name }
            }.toMutableList().apply {
                // Writes each stored order back through setOrder, one DAO update and notification
                // per matched item.
                forEach { item ->
                    values[item.tripInfo]?.let { item.setOrder(it.order, manualTrip) }
                }
                // Ascending by order, and each comparison queries the DAO again: orders 3 and 1
                // give 3 - 1 = 2, so the order-1 item comes first.
                sortWith(Comparator { one, two ->
                    one.getOrder(manualTrip) - two.getOrder(manualTrip)
                })
            }
        }

        fun loadWidgetTypes(manualTrip: Boolean, ignoreOrder: Boolean): List<ProValue> {
            val vehicleId = ActiveVehicleManager.ensureCurrentVehicle().id
            val values =
                ProValueDao.getInstance().findProValues(vehicleId, manualTrip, ignoreOrder)
            val result = filterWidgetsByType(values, if (ignoreOrder) {
                engineItems
            } else {
                tripItems
            })
            // Same empty-result fallback as loadTripWidgets, returning records instead of widgets.
            return if (ignoreOrder && result.isEmpty()) loadWidgetTypesById(vehicleId) else result
        }

        fun loadWidgetTypesById(vehicleId: Long): List<ProValue> {
            val values =
                ProValueDao.getInstance().findProValues(vehicleId, false, false)
            return filterWidgetsByType(values, engineItems)
        }

        private fun filterWidgetsByType(
            values: List<ProValue>,
            items: List<TripInfoWidget>
        ): List<ProValue> {
            // Matches records to items by type name only and never writes to the DAO, unlike
            // applyWidgetStates.
            return values.filter { value ->
                items.isNotEmpty() && items.any { it.tripInfo.name == value.type.name }
            }.toMutableList().apply {
                // Sorts records by stored order ascending: orders 5 and 2 give 5 - 2 = 3, so the
                // record with order 2 comes first.
                sortWith(Comparator { one, two ->
                    one.order - two.order
                })
            }
        }
    }
}
