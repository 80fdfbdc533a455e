/*
 * Lists the home-screen widget kinds, each with a title string, a default order and a default
 * enabled flag, and keeps per-widget settings in PreferenceStore. Order and enabled state use keys
 * built from the constant's name, with the enum defaults passed for when nothing is stored. Two
 * semicolon-separated name lists, old_widgets and seen_widgets, record which widgets were already
 * known and which have been seen, and resetWidgets seeds them. The companion derives sorted,
 * default, optional and visible lists; the visible list depends on authorization, the latest trip
 * and upcoming service appointments.
 */
package app.core

import android.content.Context
import android.text.TextUtils
import androidx.annotation.StringRes
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

enum class WidgetType private constructor(private val typeName: String, @StringRes private val nameRes: Int, private val defaultOrder: Int, private val defaultActivated: Boolean) : OrderedActivation {

    MY_VEHICLE("MY_VEHICLE", R.string.my_volkswagen, 0, true),
    LAST_TRIP("LAST_TRIP", R.string.last_trip, 1, true),
    SERVICE_PARTNER("SERVICE_PARTNER", R.string.service_partner_header, 2, true),
    NEXT_SERVICE("NEXT_SERVICE", R.string.widget_next_service_title, 3, false),
    STATISTICS("STATISTICS", R.string.registration_reminder_popup_list_statistics, 5, false),
    PARKING("PARKING", R.string.last_parking, 7, false),
    REFUEL("REFUEL", R.string.widget_refuel_title, 8, false),
    RUNNING_CHALLENGES("RUNNING_CHALLENGES", R.string.widget_active_challenges_title, 9, false),
    GENTLE_DRIVING_STYLE("GENTLE_DRIVING_STYLE", R.string.widget_gentle_driving_style_title, 10, false);

    fun markAsOld() {
        val preferenceStore = PreferenceStore
        val oldWidgets = preferenceStore.getStringWithDefault("old_widgets", "") ?: ""
        // The name plus ';' is appended only when the name is not yet in the list, so repeated
        // calls add it once. For example, marking LAST_TRIP and then PARKING gives
        // "LAST_TRIP;PARKING;".
        if (!oldWidgets.contains(name)) {
            preferenceStore.setString("old_widgets", oldWidgets + name + ";")
        }
    }

    fun markSeen() {
        val preferenceStore = PreferenceStore
        val seenWidgets = preferenceStore.getStringWithDefault("seen_widgets", "") ?: ""
        if (!seenWidgets.contains(name)) {
            preferenceStore.setString("seen_widgets", seenWidgets + name + ";")
        }
    }

    /**
     * A widget counts as unseen when the list is empty or does not contain its name.
     */
    fun isUnseen() = PreferenceStore.getString("seen_widgets").let {
        TextUtils.isEmpty(it) || !it.contains(name)
    }

    fun isNewWidget() = PreferenceStore.getString("old_widgets").let {
        TextUtils.isEmpty(it) || !it.contains(name)
    }

    /**
     * Only REFUEL has a title that changes, picked through refuelTitleRes from whether the current
     * vehicle is ready. Every other type uses its nameRes.
     */
    fun getTitle(context: Context) =
        if (this == REFUEL) {
            context.getString(refuelTitleRes)
        } else {
            context.getString(nameRes)
        }

    @get:StringRes
    private val refuelTitleRes: Int
        get() = if (ActiveVehicleManager.instance.isCurrentVehicleReady()) {
            R.string.widget_refuel_electric_title
        } else {
            R.string.widget_refuel_title
        }

    fun getDefaultOrder() = defaultOrder

    /**
     * Reads WECONNECT_HOME_WIDGET_ORDER_<name> with defaultOrder passed as the default. For
     * example, PARKING with nothing stored gives 7.
     */
    override fun getOrder(ignoreCache: Boolean): Int {
        return getDefaultOrder().let {
            PreferenceStore.getInt("WECONNECT_HOME_WIDGET_ORDER_$name", it)
        }
    }

    override fun setOrder(order: Int, persist: Boolean) {
        // Writes the same key that getOrder reads, so a stored value replaces defaultOrder in
        // every sort.
        PreferenceStore.setInt("WECONNECT_HOME_WIDGET_ORDER_$name", order)
    }

    /**
     * The enabled key falls back to defaultActivated, which is true only for MY_VEHICLE, LAST_TRIP
     * and SERVICE_PARTNER.
     */
    override fun isActivated(force: Boolean) =
            PreferenceStore.getBooleanValue("WECONNECT_HOME_WIDGET_ENABLED_$name", isDefaultActivated())

    override fun setActivated(activated: Boolean, persist: Boolean) {
        PreferenceStore.setBoolean("WECONNECT_HOME_WIDGET_ENABLED_$name", activated)
    }

    fun isDefaultActivated() = defaultActivated

    fun getTypeName() = typeName

    /**
     * Only GENTLE_DRIVING_STYLE is restricted. It is available only when the current vehicle's
     * last trip exists, is not closed and is not initial. Every other type returns true without a
     * database query.
     */
    private val isAvailableForTrip: Boolean get() {
        var res = true
        if (this == WidgetType.GENTLE_DRIVING_STYLE) {
            val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
            res = AvaCarDatabase.getInstance().assetDao.getLastTripForVehicle(vehicle).let {
                it != null && !it.closed && !it.isInitial
            }
        }
        return res
    }

    /**
     * True for eight of the nine types; GENTLE_DRIVING_STYLE is the only non-core widget.
     */
    private val isCoreWidget: Boolean get() = name == WidgetType.MY_VEHICLE.name ||
            name == WidgetType.LAST_TRIP.name ||
            name == WidgetType.SERVICE_PARTNER.name ||
            name == WidgetType.NEXT_SERVICE.name ||
            name == WidgetType.STATISTICS.name ||
            name == WidgetType.PARKING.name ||
            name == WidgetType.REFUEL.name ||
            name == WidgetType.RUNNING_CHALLENGES.name

    companion object {
        /**
         * Sorts ascending by the current order. For example, LAST_TRIP (1) against PARKING (7)
         * gives -6, so LAST_TRIP comes first.
         */
        private val widgetTypeComparator = Comparator<WidgetType> { widgetType, widgetType1 ->
            (widgetType.getOrder() - widgetType1.getOrder())
        }

        /**
         * Collects every type whose isActivated is true, whether or not it is core, and sorts the
         * result by stored or default order.
         */
        private val coreWidgetsSorted: List<WidgetType> get() {
            val coreWidgets: MutableList<WidgetType> = ArrayList()
            for (wt in WidgetType.values()) {
                if (wt.isActivated()) {
                    coreWidgets.add(wt)
                }
            }
            coreWidgets.sortWith(widgetTypeComparator)
            return coreWidgets
        }

        /**
         * All nine types, sorted by their current order.
         */
        val availableWidgets: List<WidgetType>
            get() = WidgetType.values().toMutableList().apply {
                sortWith(widgetTypeComparator)
            }

        /**
         * Builds a new list on each read, in this fixed order, regardless of any stored order or
         * enabled flags.
         */
        val defaultWidgets: List<WidgetType> get() {
            val res: MutableList<WidgetType> = ArrayList()
            res.add(MY_VEHICLE)
            res.add(LAST_TRIP)
            res.add(SERVICE_PARTNER)
            return res
        }

        /**
         * Returns true as soon as any type's name is missing from seen_widgets.
         */
        fun hasUnseenWidgets(): Boolean {
            return PreferenceStore.getString("seen_widgets").let {
                for (wt in values()) {
                    val seen = it.contains(wt.name)
                    if (!seen) return true
                }
                return false
            }
        }

        fun hasUnseenAvailableWidgets(): Boolean {
            return PreferenceStore.getString("seen_widgets").let {
                for (wt in values()) {
                    val seen = it.contains(wt.name)
                    // Unlike hasUnseenWidgets, an unseen type counts only if it is available for
                    // trip. An unseen GENTLE_DRIVING_STYLE therefore matters only while the last
                    // trip is open and not initial.
                    if (!seen && wt.isAvailableForTrip) return true
                }
                return false
            }
        }

        fun resetWidgets(onboarding: Boolean) {
            if (!onboarding) {
                // enable non-core widgets that have no stored setting yet
                for (wt in values()) {
                    if (!wt.isCoreWidget) {
                        PreferenceStore.let {
                            if (!it.hasKey("WECONNECT_HOME_WIDGET_ENABLED_${wt.name}")) {
                                it.setBoolean("WECONNECT_HOME_WIDGET_ENABLED_${wt.name}", true)
                            }
                        }
                    }
                }
            }

            PreferenceStore.let {
                // Onboarding starts from an empty string, so it always rewrites both lists.
                // Otherwise the lists are seeded only while old_widgets is still empty.
                var oldWidgets = if (onboarding) "" else it.getString("old_widgets")
                if (TextUtils.isEmpty(oldWidgets)) {
                    val types = values()
                    for (wt in types) {
                        // Onboarding marks all nine types as old and seen. Otherwise only the
                        // eight core types are marked, which leaves GENTLE_DRIVING_STYLE new and
                        // unseen. For example, a first non-onboarding run writes
                        // "MY_VEHICLE;LAST_TRIP;...;RUNNING_CHALLENGES;" to both keys.
                        if (onboarding || wt.isCoreWidget) {
                            oldWidgets += wt.name + ";"
                        }
                    }
                    it.setString("old_widgets", oldWidgets)
                    // seen_widgets gets the same value as old_widgets, so every widget seeded here
                    // starts as already seen.
                    it.setString("seen_widgets", oldWidgets)
                }
            }
        }

        val visibleWidgets: List<WidgetType> get() {
            // Both queries run before the authorization branch. Appointments are taken from the
            // current time onward for the current vehicle, and an empty result hides NEXT_SERVICE.
            val serviceAppointments = AvaCarDatabase.getInstance().profileDao.getAppointmentsSince(System.currentTimeMillis(), ActiveVehicleManager.ensureCurrentVehicle().id)
            val trip: Trip? = AvaCarDatabase.getInstance().assetDao.getLastTripForVehicle(ActiveVehicleManager.ensureCurrentVehicle())
            return if (AvaCarApp.getInstance().dataStore.isAuthorized()) {
                coreWidgetsSorted.filter {
                    when (it) {
                        // This checks only that the trip exists and is not initial; a closed trip
                        // still shows the widget here, unlike isAvailableForTrip.
                        GENTLE_DRIVING_STYLE -> trip != null && !trip.isInitial
                        NEXT_SERVICE -> serviceAppointments.isNotEmpty()
                        else -> true
                    }
                }
            } else {
                // Without authorization the list is the three default widgets, in fixed order,
                // whatever their stored order or enabled flags.
                defaultWidgets.filter {
                    when (it) {
                        NEXT_SERVICE -> serviceAppointments.isNotEmpty()
                        else -> true
                    }
                }
            }
        }

        /**
         * All types sorted by order, minus the three defaults, which leaves six types in their
         * current order.
         */
        val optionalWidgets: List<WidgetType>
            get() = availableWidgets.toMutableList().apply {
                removeAll(defaultWidgets)
            }
    }
}
