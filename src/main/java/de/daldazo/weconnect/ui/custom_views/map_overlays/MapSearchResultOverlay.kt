/*
 * Shows a swipeable list of map search results and shows or hides itself from a view model that it
 * creates itself. On construction it subscribes to the view model's visibility and result streams.
 * It then connects the list view to one adapter and to an empty-state text view. Each new result
 * list replaces the adapter's contents, and a tapped row goes back to the view model as the
 * selection. The same view model is exposed as the widget's presenter.
 */
package de.daldazo.weconnect.ui.custom_views.map_overlays

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import app.core.AnimatedSwipeWidget
import app.core.MapSearchResultViewModel
import app.core.MapSearchResultViewModel.ShowState
import app.core.SearchResult
import app.core.observe
import app.core.SearchResultAdapter
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class MapSearchResultOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedSwipeWidget<List<SearchResult>>(R.layout.widget_search_list, context, attrs, defStyleAttr) {

    private val viewModel = MapSearchResultViewModel()

    private val adapter = SearchResultAdapter(
        context,
        ArrayList<SearchResult>()
    )

    init {
        viewModel.visibilityState().observe { onVisibilityChanged(this, it) }
        viewModel.searchResults().observe { onSearchResults(this, it) }
        with(findViewById<ListView>(R.id.list)) {
            this.adapter = this@MapSearchResultOverlay.adapter
            emptyView = this@MapSearchResultOverlay.findViewById<VWTypeFaceTextView>(R.id.listEmpty)
            setOnItemClickListener(this@MapSearchResultOverlay::onItemClick)
        }
    }

    /**
     * The row position indexes straight into the adapter's current list, so this relies on that
     * list matching the rows on screen. A null entry is skipped rather than selected.
     */
    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val selectedItem = adapter.searchResults[position]
        if (selectedItem != null) {
            viewModel.select(selectedItem)
        }

    }


    private fun updateResults(list: List<SearchResult>) {
        adapter.searchResults = list
    }

    override val presenter get() = viewModel

    companion object {
        @JvmStatic
        private fun onVisibilityChanged(overlay: MapSearchResultOverlay, show: ShowState?) {
            // Any state other than SHOWN, null included, hides the overlay with GONE, so it takes
            // no layout space.
            overlay.visibility = if (show == ShowState.SHOWN) View.VISIBLE else View.GONE
        }

        @JvmStatic
        private fun onSearchResults(overlay: MapSearchResultOverlay, list: List<SearchResult>?) {
            // A null emission is ignored, so the previous results stay in the adapter and on
            // screen.
            if (list != null) {
                overlay.updateResults(list)
            }
        }
    }

}
