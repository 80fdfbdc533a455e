/*
 * Exposes observable widget lists: either the home widget set, or primary and secondary trip
 * widget lists, chosen by widgetType and by whether the data store reports authorization.
 * Toggling, updating and reloading all rebuild the lists through postValue. Drag handlers space
 * orders by twos, place the destination one step from the dragged item, then renumber
 * consecutively.
 */
package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.AvaCarApp

class WidgetViewModel : ViewModel() {
    companion object {
        val PERSONALIZE_TRIP_WIDGET_TYPE = "PERSONALIZE_TRIP_WIDGET_TYPE"
        val NEW_HOME_SCREE_WIDGET_TYPE = "NEW_HOME_SCREE_WIDGET_TYPE"

        /**
         * Ascending by order; orders 3 and 5 give -2, so the first sorts ahead.
         */
        private fun compareByPosition(a: ProValue, b: ProValue): Int = a.order - b.order
    }

    var editMode: Boolean = false
    /**
     * Both fields are read by loadWidgets, so set them before calling reload or refresh.
     */
    var widgetType: String = NEW_HOME_SCREE_WIDGET_TYPE

    private val homeWidgets = MutableLiveData<List<WidgetType>>()
    private val newWidgets = MutableLiveData<List<TripInfoWidget>>()
    private val secondaryWidgets = MutableLiveData<List<TripInfoWidget>>()
    private val widgetsAvailable = MutableLiveData<Boolean>()

    val homeWidgetsLive: LiveData<List<WidgetType>> = homeWidgets
    val newWidgetsLive: LiveData<List<TripInfoWidget>> = newWidgets
    val secondaryWidgetsLive: LiveData<List<TripInfoWidget>> = secondaryWidgets
    val widgetsAvailableLive: LiveData<Boolean> = widgetsAvailable

    /**
     * Runs with the default home type and editMode false, before a caller can change them.
     */
    init {
        loadWidgets()
    }

    fun refresh() {
        loadWidgets()
        // Only refresh posts this value, so it stays unset until refresh is first called.
        widgetsAvailable.postValue(AvaCarApp.getInstance().dataStore.isAuthorized())
    }

    fun toggleWidget(widget: WidgetType, enable: Boolean) {
        widget.setActivated(enable)
        loadWidgets()
    }

    fun updateWidget(widget: TripInfoWidget, isRight: Boolean, editMode: Boolean = false) {
        widget.setActivated(isRight, editMode)
        loadWidgets()
    }

    fun reload (){
        loadWidgets()
    }

    private fun loadWidgets() {
        if (AvaCarApp.getInstance().dataStore.isAuthorized()) {
            if (widgetType == NEW_HOME_SCREE_WIDGET_TYPE) {
                homeWidgets.postValue(WidgetType.availableWidgets)
            } else {
                newWidgets.postValue(TripInfoWidget.loadTripWidgets(editMode, false))
                secondaryWidgets.postValue(TripInfoWidget.loadTripWidgets(editMode, true))
            }
        } else {
            // When unauthorized in trip mode, nothing is posted and the trip lists keep their
            // previous values.
            if (widgetType == NEW_HOME_SCREE_WIDGET_TYPE)
                homeWidgets.postValue(WidgetType.defaultWidgets)
        }
    }

    fun swapWidgets(dragged: WidgetType, destination: WidgetType?) {
        if (destination == null || dragged == destination) {
            return
        }

        // Placed after the guard, so dropping onto nothing or onto itself gives no vibration.
        DelayUtil.vibrate(30)

        // Spread the orders out so the destination fits in next to the dragged widget
        WidgetType.visibleWidgets.forEachIndexed { index, widget ->
            widget.setOrder(index * 2)
        }

        val draggedPosition = dragged.getOrder()
        val destinationPosition = destination.getOrder()

        val fullPosition = dragged.getOrder()
        val moveBefore = draggedPosition < destinationPosition

        // With orders 0,2,4,6, dragging the widget at 2 onto the one at 6 sets the destination to
        // 1, just before the dragged widget.
        destination.setOrder(if (moveBefore) fullPosition - 1 else fullPosition + 1)

        // Renumbers from 0 in the order visibleWidgets returns.
        WidgetType.visibleWidgets.forEachIndexed { index, widget ->
            widget.setOrder(index)
        }
    }

    fun moveWidget(dragged: TripInfoWidget, destination: TripInfoWidget?, isSecondary: Boolean) {
        if (destination == null || dragged == destination) {
            return
        }

        DelayUtil.vibrate(30)

        val oldOrdered =
            TripInfoWidget.loadWidgetTypes(editMode, isSecondary)

        var draggedPro: ProValue? = null
        var destinationPro: ProValue? = null

        // Spread the orders out so the destination fits in next to the dragged widget
        oldOrdered.forEachIndexed { index, pro ->
            pro.order = index * 2
            // Matches by reference identity, so only the same tripInfo instance counts.
            if (pro.type === dragged.tripInfo)
                draggedPro = pro
            if (pro.type === destination.tripInfo)
                destinationPro = pro
        }

        // If either widget is missing from the list, nothing is reordered or saved.
        val draggedValue = draggedPro ?: return
        val destinationValue = destinationPro ?: return

        destinationValue.order =
            if (draggedValue.order < destinationValue.order) draggedValue.order - 1 else draggedValue.order + 1

        // With orders 0,2,4 and the last moved to 1, sorting gives first, last, middle before
        // renumbering to 0,1,2.
        val orderAtEnd = oldOrdered.sortedWith(Companion::compareByPosition)

        orderAtEnd.forEachIndexed { index, pro ->
            pro.order = index
        }

        // Saves the renumbered records but, unlike the other mutators, does not reload the
        // LiveData lists.
        ProValueDao.getInstance().updateRecords(orderAtEnd)
    }
}
