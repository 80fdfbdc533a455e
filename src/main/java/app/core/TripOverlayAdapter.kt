/*
 * RecyclerView adapter over a fixed list of TripDetailInfo that inflates one layout resource for
 * every row and hands the binding to a TripOverlayBinder. onCreateViewHolder makes a holder for
 * each inflated row. onBindViewHolder passes the holder, the list item and its position to the
 * binder, and with no binder set the rows stay as inflated. setViewBinder returns the adapter, so
 * a binder can be supplied after construction in a chained call. Each holder keeps its own
 * expanded or collapsed state value.
 */
package app.core

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class TripOverlayAdapter(private val context: Context, @LayoutRes private val layoutRes: Int, private var viewBinder: TripOverlayAdapter.TripOverlayBinder? = null, private val tripDetailInfoList: List<TripDetailInfo>) : RecyclerView.Adapter<TripOverlayAdapter.TripOverlayViewHolder>() {

    /**
     * Expanded flags keyed by adapter position and written only through setExpanded. Calling it
     * again for the same position overwrites the earlier flag.
     */
    private val expandedStates = SparseArray<Boolean>()

    fun setExpanded(position: Int, expanded: Boolean) {
        expandedStates.put(position, expanded)
    }

    fun setViewBinder(viewBinder: TripOverlayBinder): TripOverlayAdapter {
        this.viewBinder = viewBinder
        return this
    }

    override fun getItemCount() = tripDetailInfoList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripOverlayViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed so
        // the row's layout params are taken from it.
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
        // the holder is stored as the view's tag and read back from it
        view.tag = TripOverlayViewHolder(view)
        return view.tag as TripOverlayViewHolder
    }

    /**
     * Uses list indexing, so a position outside 0 until size throws.
     */
    fun getItem(position: Int) = tripDetailInfoList[position]

    override fun onBindViewHolder(holder: TripOverlayViewHolder, position: Int) {
        viewBinder?.bind(holder, getItem(position), position)
    }

    interface TripOverlayBinder {
        fun bind(holder: TripOverlayViewHolder, info: TripDetailInfo, position: Int)
    }

    open class TripOverlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            const val STATE_EXPANDED = 1
            const val STATE_DEFAULT = -1
            const val STATE_COLLAPSED = 2
        }

        /**
         * Starts at STATE_DEFAULT (-1), which is neither expanded nor collapsed until expand or
         * collapse is called.
         */
        private var state = STATE_DEFAULT

        fun getView(@IdRes id: Int) = itemView.findViewById<View>(id)

        open fun expand() {
            // The guard makes a repeated call leave the state as it is.
            if (state != STATE_EXPANDED) {
                state = STATE_EXPANDED
            }
        }

        open fun collapseQuickly() {
            // Delegates to collapse with a fixed duration of 150.
            collapse(150)
        }

        open fun collapse(duration: Int) {
            if (state != STATE_COLLAPSED) {
                state = STATE_COLLAPSED
            }
        }
    }

    interface Callback {
        fun onEvent()
    }
}
