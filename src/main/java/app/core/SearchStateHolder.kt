package app.core

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Visibility state of the toolbar search: the cancel button hides the search bar, the close
 * button inside the field only empties the query.
 */
class SearchStateHolder : SearchView.OnQueryTextListener {

    enum class VisibilityState {
        VISIBLE,
        HIDDEN,
        CLEAR
    }

    private val visibilityStateData = MutableLiveData<VisibilityState>()

    fun visibilityState(): LiveData<VisibilityState> = visibilityStateData

    fun onCancel() {
        visibilityStateData.value = VisibilityState.HIDDEN
    }

    fun onClose() {
        visibilityStateData.value = VisibilityState.CLEAR
    }

    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String?): Boolean {
        if (!newText.isNullOrEmpty()) {
            visibilityStateData.value = VisibilityState.VISIBLE
        }
        return false
    }
}
