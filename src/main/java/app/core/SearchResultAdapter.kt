/*
 * Binds search results to list rows and appends one footer row whose visibility depends on the
 * GUIDE_INFORM feature conditions. Each row's tag records its kind, so recycled views are reused
 * only for result rows, and assigning searchResults refreshes the list.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import de.daldazo.avacar.feature.Feature
import de.daldazo.vwconnect.R

/**
 * Adapter for the search result list. A trailing "Powered by Google" entry follows the results.
 * The list has no entries if the search result is empty.
 */
internal class SearchResultAdapter(context: Context, searchResultList: List<SearchResult>) :
        ArrayAdapter<SearchResult>(context, R.layout.view_list_search_result) {

    var searchResults: List<SearchResult> = emptyList()
        set(value) {
            field = value
            // Runs on every assignment, including the one in init, so the list redraws with the
            // new results.
            notifyDataSetChanged()
        }

    init {
        searchResults = searchResultList
    }

    override fun getCount(): Int {
        // Example: three results give a count of four, with positions 0 to 2 for results and the
        // footer at 3.
        return if (searchResults.isNotEmpty()) searchResults.size + 1 else 0
    }

    override fun getView(position: Int, converView: View?, parent: ViewGroup): View {
        if (position >= searchResults.size) {
            val result = LayoutInflater.from(parent.context).inflate(R.layout.view_list_powered_by_google_entry, parent, false)
            if (!Feature.GUIDE_INFORM.checkConditions()) {
                result.visibility = View.INVISIBLE // Hide the Powered by Google item of Search result.
            }
            result.isClickable = true
            result.tag = true
            return result
        } else {
            val result: View
            // A recycled view tagged true is a footer row without the result fields, so a fresh
            // result row is inflated instead.
            if (converView == null || converView.tag as Boolean) {
                result = LayoutInflater.from(parent.context).inflate(R.layout.view_list_search_result, parent, false)
            } else {
                result = converView
            }
            val entry = searchResults[position]
            val name = result.findViewById<View>(R.id.name) as TextView
            name.text = entry.primaryText
            val address = result.findViewById<View>(R.id.address) as TextView
            address.text = entry.secondaryText
            val distanceView = result.findViewById<View>(R.id.tv_distance) as TextView
            // Cleared first so a reused row does not keep an earlier entry's distance; it stays
            // empty when there is no location or the source is not a Place.
            distanceView.text = ""
            if ((entry.location != null)) {
                val place = entry.getSource() as? Place
                distanceView.text = place?.let { DistanceFormatter.formatDistance(context, it.distance) }
            }
            result.isClickable = false
            result.tag = false

            return result
        }
    }
}
