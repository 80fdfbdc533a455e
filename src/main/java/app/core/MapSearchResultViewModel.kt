package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Presenter of the map's search result list: the list it is given, whether the list is shown,
 * and the result the user picked from it.
 */
class MapSearchResultViewModel : EventViewModel<List<SearchResult>>() {

    enum class ShowState {
        SHOWN,
        HIDDEN
    }

    private val visibilityData = MutableLiveData<ShowState>()
    private val resultsData = MutableLiveData<List<SearchResult>>()
    private val selectedData = MutableLiveData<SearchResult>()

    /** The result picked from the list. */
    val searchResults: LiveData<SearchResult>
        get() = selectedData

    fun visibilityState(): LiveData<ShowState> = visibilityData

    fun searchResults(): LiveData<List<SearchResult>> = resultsData

    fun select(item: SearchResult) {
        selectedData.value = item
    }

    /**
     * A null list hides the overlay; any list is shown, an empty one with the list's empty text.
     */
    override fun onEvent(event: List<SearchResult>?) {
        if (event == null) {
            visibilityData.value = ShowState.HIDDEN
        } else {
            resultsData.value = event
            visibilityData.value = ShowState.SHOWN
        }
    }
}
