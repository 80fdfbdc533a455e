/*
 * Shows a fixed list of trips, each paired with its TripStatistic, in a RecyclerView.
 * onCreateViewHolder inflates layoutId into a TripViewHolder. onBindViewHolder records the holder
 * in boundHolders and passes the item to the optional ViewBinder. That binder can call bindTrip to
 * fill the row's views. The adapter keeps the list it was given and has no method to change it.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class TripListAdapter(
    private val context: Context, private val layoutId: Int, private var viewBinder: TripListAdapter.ViewBinder? = null,
    trips: List<Pair<Trip, TripStatistic>>,
) : RecyclerView.Adapter<TripListAdapter.TripViewHolder>() {

    private val trips: List<Pair<Trip, TripStatistic>> = trips

    /**
     * Bound holders, kept roughly in position order; onBindViewHolder keeps each holder in it at
     * most once.
     */
    val boundHolders = ArrayList<TripViewHolder>()

    // Define interface for view binder

    interface ViewBinder {

        // Called on every bind with the item at that position; the binder decides how the row is
        // filled.
        fun onBind(holder: TripViewHolder, item: Pair<Trip, TripStatistic>, position: Int)

    }


    /**
     * Replaces any earlier binder and returns this adapter, so it can be chained after
     * construction.
     */
    fun setViewBinder(viewBinder: ViewBinder): TripListAdapter {

        this.viewBinder = viewBinder

        return this

    }


    /**
     * The layout must contain every id used here with the cast type, because a missing view or a
     * different view type throws.
     */
    fun bindTrip(holder: TripViewHolder, item: Pair<Trip, TripStatistic>) {

        // Apply scroll effect to root view

        ViewStyler.applySmoothShadow(holder.findChildView(R.id.row_last_trip_root_card), context)

        // The shadow is applied to the root card after the smooth-shadow styling.
        ViewStyler.applyShadowLevel(holder.findChildView(R.id.row_last_trip_root_card), 6)


        // Show/hide unseen bubble

        holder.findChildView(R.id.unseen_bubble)?.visibility = if (item.first.isSynced) View.GONE else View.VISIBLE


        // Trip date

        (holder.findChildView(R.id.tv_smooth_trip_date) as VWTypeFaceTextView).text = DateUtils.formatDateTimeLocalized(item.first.startTime)


        // Trip kind/type

        (holder.findChildView(R.id.trip_kind_title) as VWTypeFaceTextView).text = context.getString(R.string.trip_type)


        // Distance, negative values are shown as zero

        val distance = if (item.first.distance < 0.0) 0.0 else UnitFormatter.kilometersToDisplayUnit(item.first.distance)

        // A negative distance is clamped to 0.0 before unit conversion, so it always shows as
        // zero.
        var distanceAsString = StringBuilder().append(UnitFormatter.formatOneDecimal(distance))

        // The unit label is miles when UnitFormatter reports the United Kingdom, otherwise km.
        distanceAsString =

            if (UnitFormatter.isUnitedKingdom()) distanceAsString.append(" ").append(context.getString(R.string.miles)) else distanceAsString.append(" ").append(context.getString(R.string.km))

        (holder.findChildView(R.id.tv_smooth_trip_distance) as VWTypeFaceTextView).text = distanceAsString.toString()


        // Trip type

        (holder.findChildView(R.id.tv_trip_kind) as VWTypeFaceTextView).text = item.first.tripType?.getLabel(context)


        // Initial trips show the additional-information block instead of the points and score
        // blocks.
        if (item.first.isInitial) {

            (holder.findChildView(R.id.tv_trip_points_details) as LinearLayout).visibility = View.GONE

            (holder.findChildView(R.id.tv_trip_additional_information) as LinearLayout).visibility = View.VISIBLE

        } else {

            (holder.findChildView(R.id.tv_trip_points_details) as LinearLayout).visibility = View.VISIBLE

            (holder.findChildView(R.id.tv_trip_additional_information) as LinearLayout).visibility = View.GONE

            // Trip points

            val scoreString = StringBuilder().append((if (item.first.fuelEstimate < 0) "" else "+")).append(item.first.fuelEstimate).append(" ")

            // Non-negative fuel estimates, zero included, get a leading plus; negative values
            // already carry their minus sign.
            val scoreText = scoreString.append(context.resources.getString(R.string.score)).toString()

            (holder.findChildView(R.id.tv_smooth_trip_extra_points) as VWTypeFaceTextView).text = scoreText


            // Trip score

            val statistics = item.second

            val smoothPercent = statistics.aggregatedResult

            // The aggregated result is printed as is, followed by "% " and the smooth label.
            val scoreString2 = StringBuilder().append(smoothPercent).append("% ").append(context.getString(R.string.smooth)).toString()


            (holder.findChildView(R.id.tv_trip_score_view) as VWTypeFaceTextView).text = scoreString2

        }

    }

    override
    fun getItemCount(): Int {

        return trips.size

    }


    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {

        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)

        // The holder is also stored as the view's tag, and that same object is returned.
        view.tag = TripViewHolder(view)

        return view.tag as TripViewHolder

    }

    fun getTrip(position: Int): Pair<Trip, TripStatistic> {

        // An out-of-range position throws IndexOutOfBoundsException.
        return trips[position]

    }

    override
    fun onBindViewHolder(holder: TripViewHolder, position: Int) {

        // add(index) inserts rather than replaces, so the index is capped at boundHolders.size
        // and a recycled holder is removed first so it appears only once.
        boundHolders.remove(holder)
        // With two holders stored, binding position 5 inserts at index 2, so the order follows
        // bind order when positions skip ahead.
        boundHolders.add(minOf(position, boundHolders.size), holder)

        // Without a binder, nothing is written, and the row keeps its inflated or recycled
        // contents.
        viewBinder?.onBind(holder, getTrip(position), position)

    }


    open class TripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Returns null when the item view has no child with this id.
         */
        fun findChildView(id: Int): View? {

            return itemView.findViewById(id)

        }

    }

}
