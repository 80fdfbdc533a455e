package app.core

import android.content.Context
import android.widget.ArrayAdapter

/**
 * A list adapter whose rows can be selected: a long click starts selection mode, clicks then
 * toggle rows, and the listener hears every change of the selection.
 */
abstract class SelectableAdapter<T>(context: Context, resource: Int) : ArrayAdapter<T>(context, resource) {

    interface SelectionListener {
        fun onItemsSelectionChanged(selectedItems: List<GuideDestination>)
    }

    protected val selected = LinkedHashSet<T>()
    private var selectionMode = false

    fun isSelectionMode(): Boolean = selectionMode

    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        if (!enabled) clearSelection()
        notifyDataSetChanged()
    }

    fun toggle(item: T) {
        if (!selected.remove(item)) selected.add(item)
        onSelectionChanged()
        notifyDataSetChanged()
    }

    fun isSelected(item: T): Boolean = selected.contains(item)

    fun getSelectedItems(): List<T> = selected.toList()

    fun clearSelection() {
        selected.clear()
        onSelectionChanged()
    }

    /** The selected rows were deleted: they leave the list and selection mode ends. */
    fun onItemsDeleted() {
        for (item in selected) remove(item)
        setSelectionMode(false)
    }

    protected abstract fun onSelectionChanged()
}
