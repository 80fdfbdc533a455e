/*
 * Keeps the list state for a screen of destinations and switches menu actions as the selection
 * changes. Loading the current vehicle's destinations publishes LOAD and then DATA_SHOWN with the
 * result. Re-sending one succeeded destination sends a reset copy of it. If that succeeds, the
 * original is deleted and the list reloads; if it fails, the earlier list is restored.
 */
package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.AvaCarApp
import de.daldazo.weconnect.ui.utils.MainMenuManager.MenuAction

class ServiceLeadListViewModel : ViewModel(), SelectableAdapter.SelectionListener {
    private val stateLiveData = MutableLiveData<UiState>()

    override fun onItemsSelectionChanged(selectedItems: List<GuideDestination>) {
        MenuAction.DELETE.setVisible(!selectedItems.isEmpty())
        MenuAction.INFO.setVisible(selectedItems.isEmpty())
        // Refresh is offered only when exactly one destination is selected and its status is
        // SUCCEEDED.
        if (selectedItems.size == 1 && DestinationStatus.fromValue(selectedItems[0].status) == DestinationStatus.SUCCEEDED) {
            MenuAction.REFRESH.show()
            MenuAction.REFRESH.setClickListener { item -> saveDestination(selectedItems.first()) }
        } else {
            MenuAction.REFRESH.hide()
        }
    }

    private fun saveDestination(destination: GuideDestination): Boolean {
        // This snapshot is taken before LOAD replaces the state, so a failed send can put the old
        // list back.
        val shownDestinations = stateLiveData.value?.content?.toList() ?: emptyList()
        stateLiveData.setValue(UiState.LOAD)
        val pendingDestination = destination.copy()
        // Resetting id, position and timestamp makes the copy go out as a new entry, while the
        // untouched original is what gets deleted.
        pendingDestination.id = 0L
        pendingDestination.position = 0
        pendingDestination.timestamp = 0L
        AvaCarApp.getInstance().serviceManager.sendDestination(pendingDestination) { it ->
            if (it.isSuccessful) {
                AvaCarApp.getInstance().serviceManager.deleteDestination(destination) { loadDestinations() }
            } else {
                stateLiveData.setValue(
                    UiState.DATA_SHOWN.withContent(
                        shownDestinations
                    )
                )
            }
        }
        // Returns true at once, before the asynchronous send finishes.
        return true
    }

    fun loadDestinations() {
        stateLiveData.setValue(UiState.LOAD)

        AvaCarApp.getInstance().serviceManager.fetchDestinations(ActiveVehicleManager.ensureCurrentVehicle().vin!!) { it ->
            val destinations = it.data
            // A failed fetch or null data shows an empty list rather than leaving the screen in
            // LOAD.
            stateLiveData.setValue(
                if (it.isSuccessful && destinations != null)
                    UiState.DATA_SHOWN.withContent(destinations)
                else
                    UiState.DATA_SHOWN.withContent(java.util.ArrayList())
            )
        }
    }

    fun removeDestination(destination: GuideDestination) {
        // Publishes no new state and does not reload the list.
        AvaCarApp.getInstance().serviceManager.deleteDestination(destination) {}
    }

    val state: LiveData<UiState>
        get() = stateLiveData


    enum class UiState {
        LOAD,
        DATA_SHOWN;

        /**
         * Each enum constant is a single instance, so withContent changes the content seen through
         * every reference to that constant and returns that same constant.
         */
        var content: List<GuideDestination> = emptyList()
            private set

        fun withContent(content: List<GuideDestination>): UiState {
            this.content = content
            return this
        }
    }
}
