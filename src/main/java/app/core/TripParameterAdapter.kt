/*
 * Shows ProValue entries as RecyclerView rows in ParameterComparator order. setItems stores the
 * list and calls refresh, which sorts it in place and redraws every row. onBindViewHolder then
 * styles each row by its lock and activation state. Each holder attaches the shared
 * onItemClickListener and stores itself as its row's tag.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.daldazo.vwconnect.R
import java.util.Collections
import java.util.Comparator

class TripParameterAdapter(private val context: Context) :
    RecyclerView.Adapter<TripParameterAdapter.ParameterViewHolder>() {
    private var items: List<ProValue> = emptyList()
    private val comparator: Comparator<ProValue> = ParameterComparator()
    /**
     * Must be set before the first row is created, because onCreateViewHolder reads it and an
     * unset lateinit throws.
     */
    lateinit var onItemClickListener: View.OnClickListener
    private fun sortItems() {
        Collections.sort(items, comparator)
    }

    fun setItems(dataSet: List<ProValue>) {
        // The caller's list is kept by reference, so refresh sorts that same list in place.
        items = dataSet
        refresh()
    }

    fun refresh() {
        sortItems()
        // Sorting can move any row, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParameterViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.trip_parameter_item, parent, false)
        return ParameterViewHolder(view, onItemClickListener)
    }

    fun getItem(position: Int): ProValue {
        return items[position]
    }

    override fun onBindViewHolder(holder: ParameterViewHolder, position: Int) {
        val item = items[position]
        holder.titleText.setText(item.type.titleRes)
        // Locked rows show their point cost and a blocked icon tinted with the primary color.
        // Unlocked rows hide the points but keep their space, since the view is INVISIBLE rather
        // than GONE.
        if (!item.isUnlocked) {
            holder.pointsText.visibility = View.VISIBLE
            holder.pointsText.text = "${item.type.points} ${context.getString(R.string.score)}"
            holder.imageView.setImageResource(R.drawable.mychallenges_tour_blocked)
            holder.imageView.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.primaryColor
                )
            )
        } else {
            holder.pointsText.visibility = View.INVISIBLE
            holder.imageView.setImageResource(item.type.iconRes)
            // Activated rows get a tint and all others clear it, because a recycled view may still
            // carry the previous row's filter.
            if (item.isActivated) {
                holder.imageView.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.inactive_grid_tiles_color
                    )
                )
            } else {
                holder.imageView.clearColorFilter()
            }
        }
    }

    class ParameterViewHolder(private val rootView: View, onItemClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(rootView) {
        val pointsText: TextView = rootView.findViewById(R.id.trip_parameter_item_points)
        val titleText: TextView = rootView.findViewById(R.id.trip_parameter_item_title)
        val imageView: ImageView = rootView.findViewById(R.id.trip_parameter_item_image)

        init {
            // The listener receives only the clicked View, so the tag lets it recover this holder
            // and its position.
            itemView.tag = this
            itemView.setOnClickListener(onItemClickListener)
        }
    }

    class ParameterComparator : Comparator<ProValue> {
        // Sort key: unlocked items first, then locked ones, activated ones last
        fun rank(a: ProValue): Int {
            // This check runs first, so an activated item ranks -1 even when it is still locked.
            if (a.isActivated) {
                return -1
            } else if (!a.isUnlocked) {
                return -2
            }
            return -3
        }

        override fun compare(a1: ProValue, a2: ProValue): Int {
            val rank1 = rank(a1)
            val rank2 = rank(a2)
            return if (rank1 == -1 && rank2 == -1) {
                // Activated items sort by descending order. For orders 3 and 5, 5.compareTo(3) is
                // positive, so the item with order 5 comes first. Other equal ranks return 0 and
                // keep their incoming order, since the sort is stable.
                a2.order.compareTo(a1.order)
            } else {
                rank1.compareTo(rank2)
            }
        }
    }


}
