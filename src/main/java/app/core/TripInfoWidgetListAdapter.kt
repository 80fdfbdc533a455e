/*
 * Binds a list of trip-info widgets to rows that show a title, an activation switch and a drag
 * handle, and reports switch changes and drag starts to optional listeners. With pro values
 * enabled, a row whose widget is not saved shows a points cost instead of a plain name. Tapping
 * that row's switch opens an unlock dialog that spends score points and enables the value. The
 * private locked flag is shared by all rows and rewritten on each bind, so click handling reads
 * the value left by the latest bind. The public flags are read in onBindViewHolder, so changes
 * take effect only when rows are rebound.
 */
package app.core

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

internal class TripInfoWidgetListAdapter(private val fragmentManager: FragmentManager?) : RecyclerView.Adapter<TripInfoWidgetListAdapter.WidgetViewHolder>() {

    /**
     * When false, switches are disabled and the drag handle and name are drawn grey on the next
     * bind.
     */
    var switchesEnabled = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_manage_widget_list_row, parent, false)
        return WidgetViewHolder(view)
    }

    /**
     * Starts true and is only reassigned in onBindViewHolder when pro values are enabled. False
     * means the bound widget is not saved yet and must be unlocked.
     */
    private var locked = true
    var proValuesEnabled = false
    var showLockedState = false
    /**
     * Builds a message from the point cost, the title and the widget's example text, then shows an
     * eyecatcher dialog. On confirm, the unlock either stops with an info dialog when the score is
     * too low, or spends the points and turns the switch on.
     */
    private fun showUnlockDialog(view: View, compat: SwitchCompat, widget: TripInfoWidget) {
        val context = view.context
        val title = widget.getTitle(context)
        val message = StringBuilder(view.context.getString(R.string.pro_value_individualisation_unlock_message, widget.tripInfo.points.toString()))
                .append("\n").append(title).append("\n").append(view.context.resources.getString(widget.tripInfo.exampleTextRes))
                .toString()
        val dialog = PersonalizeUnlockEyecatcher.newInstance(EyecatcherDialogFragment.EyecatcherType.PersonalizeProValues,
                R.drawable.trips_pro_values_locked,
                title,
                message,
                view.context.getString(R.string.challenge_button_unlock),
                view.context.getString(R.string.action_later))
        dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListener {
            override fun onPositiveClicked() {
                // Example: a value costing 30 points with a total score of 20 only shows the
                // insufficient-points dialog; with a score of 50, -30 points are booked under the
                // value's name.
                if (ScoreManager.totalScore < widget.tripInfo.points) {
                    val builder = InfoDialogBuilder(view.context)
                    builder.setTitle(R.string.provalues_popup_title_unlock_parameter)
                    builder.setMessage(R.string.provalues_unlock_popup_message_insufficient_points)
                    builder.setPositiveButton(R.string.continue_text) { dialogInterface: DialogInterface, which: Int -> onPositiveClick(dialogInterface, which) }
                    builder.show()
                } else {
                    ScoreManager.addUnlinkedPoints(widget.tripInfo.points * -1, widget.tripInfo.name)
                    TripDisplayHelper.addTripValue(widget.tripInfo)
                    TripDisplayHelper.setTripValueEnabled(widget.tripInfo, true)
                    compat.isEnabled = true
                    // Setting isChecked fires the row's change listener only when the state
                    // actually changes, so an already checked switch gets an explicit notification
                    // and the listener runs once either way.
                    val wasChecked = compat.isChecked
                    compat.isChecked = true
                    compat.invalidate()
                    if (wasChecked) checkedListener?.onCheckedChanged(widget, true)
                    dialog.dismiss()
                }
            }

            override fun onNegativeClicked() {
                dialog.dismiss()
            }

            private fun onPositiveClick(dialogInterface: DialogInterface, which: Int) {
                dialogInterface.dismiss()
            }
        })
        // Without a fragment manager the dialog is never shown; showing is posted to the main
        // thread.
        if (fragmentManager != null) {
            ViewTransitions.runOnMainThread { dialog.show(fragmentManager, EyecatcherDialogFragment.TAG) }
        }
    }

    override fun getItemCount(): Int {
        return widgets.size
    }

    override fun getItemId(position: Int): Long {
        // The id is simply the row position.
        return position.toLong()
    }

    fun setHeaderEnabled(enabled: Boolean) {

    }

    @SuppressLint("ClickableViewAccessibility")

    override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {

        val view = holder.itemView
        val compat = view.findViewById<SwitchCompat>(R.id.wiget_activated_switch)
        val wiget = widgets[position]
        holder.widget = wiget
        view.tag = wiget

        // The top separator is hidden on the first row only in pro-values mode; the bottom
        // separator appears only on the last row.
        if (proValuesEnabled && position == 0) {
            view.findViewById<View>(R.id.wiget_separator).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.wiget_separator).visibility = View.VISIBLE
        }

        if (position == widgets.lastIndex) {
            view.findViewById<View>(R.id.wiget_separator_bottom).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.wiget_separator_bottom).visibility = View.GONE
        }

        if (proValuesEnabled) {
            locked = wiget.isSaved()
        }

        // A row that needs unlocking shows the pro-value name and its cost, e.g. 30 points gives
        // "-" followed by the lost_points text for 30. Other rows show the plain name with 19 dp
        // margins above and below.
        if (!locked) {
            view.findViewById<VWTypeFaceTextView>(R.id.widget_name_textview).visibility = View.GONE

            view.findViewById<LinearLayout>(R.id.widgetProValuesNamePointsLayout).visibility = View.VISIBLE

            view.findViewById<VWTypeFaceTextView>(R.id.widget_proValues_name_textview).text = wiget.getTitle(view.context)
            view.findViewById<VWTypeFaceTextView>(R.id.widget_proValues_points_textview).text =
                    "-" + view.context.resources.getString(R.string.lost_points, wiget.tripInfo.points.toString())

        } else {
            view.findViewById<VWTypeFaceTextView>(R.id.widget_name_textview).visibility = View.VISIBLE

            view.findViewById<LinearLayout>(R.id.widgetProValuesNamePointsLayout).visibility = View.GONE
            view.findViewById<View>(R.id.widget_name_textview).setMarginTop(19, isDp = true, relayout = true)
            view.findViewById<View>(R.id.widget_name_textview).setMarginBottom(19, isDp = true, relayout = true)
            view.findViewById<VWTypeFaceTextView>(R.id.widget_name_textview).text = wiget.getTitle(view.context)
        }

        if (compat != null) {
            // The old listener is removed before the checked state is set, so binding a recycled
            // row does not report a change to checkedListener.
            compat.setOnCheckedChangeListener(null)
        }
        // A row that still needs unlocking always shows its switch off, whatever the widget's
        // activation state.
        compat.isChecked = wiget.isActivated(showLockedState) && locked
        compat.isEnabled = switchesEnabled

        // Tapping the name-and-points area runs the switch's click handler, so it can also open
        // the unlock dialog.
        view.findViewById<LinearLayout>(R.id.widgetProValuesNamePointsLayout).setOnClickListener { performCompatClick(compat, it) }

        compat.setOnClickListener { onSwitchClicked(this, compat, view, wiget, it) }
        compat.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> onSwitchCheckedChanged(this, wiget, buttonView, isChecked) }
        view.findViewById<View>(R.id.widget_drag_handle)?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(touchedView: View, motionEvent: MotionEvent): Boolean {
                when (motionEvent.action) {
                    // Consuming ACTION_DOWN keeps later events of this touch coming here; it
                    // starts the drag and vibrates for 50.
                    MotionEvent.ACTION_DOWN -> {
                        dragListener?.onDragStart(wiget, view, holder)
                        DelayUtil.vibrate(50)
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // Release is reported as a click for accessibility, but the event is still
                        // returned as not consumed.
                        touchedView.performClick()
                    }
                }
                return false
            }
        })

        // Colours are reset in both branches because recycled rows may carry the grey state from
        // an earlier bind.
        if (switchesEnabled) {
            view.findViewById<ImageView?>(R.id.widget_drag_handle)?.colorFilter = null
            view.findViewById<TextView?>(R.id.widget_name_textview)?.setTextColor(ContextCompat.getColor(view.context, R.color.black_000))
        } else {
            view.findViewById<ImageView?>(R.id.widget_drag_handle)?.setColorFilter(ContextCompat.getColor(view.context, R.color.grey_200))
            view.findViewById<TextView?>(R.id.widget_name_textview)?.setTextColor(ContextCompat.getColor(view.context, R.color.grey_200))
        }
    }

    private fun performCompatClick(compat: SwitchCompat, view: View) {
        compat.callOnClick()
    }

    /**
     * Keeps the widget last bound to this row so drag handling can identify it.
     */
    class WidgetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var widget: TripInfoWidget? = null
    }

    fun interface OnWidgetCheckedListener {
        fun onCheckedChanged(widget: TripInfoWidget?, isChecked: Boolean)
    }

    fun interface OnDragStartListener {
        fun onDragStart(widget: TripInfoWidget?, view: View?, holder: WidgetViewHolder?)
    }

    /**
     * The adapter reads this list directly for counts and binding.
     */
    var widgets: MutableList<TripInfoWidget> = ArrayList()

    var checkedListener: OnWidgetCheckedListener? = null

    var dragListener: OnDragStartListener? = null


    /**
     * These handlers receive the adapter explicitly and can reach its private locked flag and
     * unlock dialog.
     */
    companion object {
        @Suppress("UNUSED_PARAMETER")
        private fun onSwitchCheckedChanged(adapter: TripInfoWidgetListAdapter, widget: TripInfoWidget, buttonView: CompoundButton?, isChecked: Boolean) {
            adapter.checkedListener?.onCheckedChanged(widget, isChecked)
        }

        private fun onSwitchClicked(adapter: TripInfoWidgetListAdapter, compat: SwitchCompat, row: View, widget: TripInfoWidget, view: View) {
            // Only in pro-values mode, and when the latest bind left locked false, a click turns
            // the switch back off and opens the unlock dialog instead.
            if (!adapter.locked && adapter.proValuesEnabled) {
                compat.isChecked = false
                adapter.showUnlockDialog(row, compat, widget)
            }
        }
    }
}
