/*
 * Binds each guide destination to a two-line activated row and drives its multi-select. A long
 * click enters selection mode and toggles the row. Later plain clicks toggle further rows. Every
 * change is passed to the listener set through setViewModel.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Rows of the guide & inform destinations list (name and address); rows are selected for
 * deletion or re-sending, and the view model hears each selection change.
 */
class DestinationsAdapter(context: Context) :
    SelectableAdapter<GuideDestination>(context, android.R.layout.simple_list_item_activated_2) {

    /**
     * Null until setViewModel is called; selection changes before then reach no one.
     */
    private var listener: SelectionListener? = null

    fun setViewModel(viewModel: SelectionListener) {
        listener = viewModel
    }

    override fun onSelectionChanged() {
        // Sends the whole current selection on each change, not only the toggled item.
        listener?.onItemsSelectionChanged(getSelectedItems())
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_2, parent, false)
        val destination = getItem(position)!!
        view.findViewById<TextView>(android.R.id.text1).text = destination.name
        val address = destination.address
        // Null parts are dropped, then empty ones, and the rest are joined by single spaces:
        // street "A", number "1", postal code "", city "B" gives "A 1 B".
        view.findViewById<TextView>(android.R.id.text2).text =
            listOfNotNull(address.street, address.houseNumber, address.postalCode, address.city)
                .filter { it.isNotEmpty() }.joinToString(" ")
        // Set on every bind, because a recycled row may still be activated from the destination it
        // showed before.
        view.isActivated = isSelectionMode() && isSelected(destination)
        // Listeners are set again on each bind so they capture this position's destination, not
        // that of a recycled row.
        view.setOnLongClickListener {
            if (!isSelectionMode()) setSelectionMode(true)
            toggle(destination)
            // Returning true consumes the long press, so the click listener does not toggle the
            // same row a second time.
            true
        }
        view.setOnClickListener { if (isSelectionMode()) toggle(destination) }
        return view
    }
}
