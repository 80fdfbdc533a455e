/*
 * Builds and wires the trip-type dropdown on an AutoCompleteTextView. createTripTypeAdapter fills
 * a TripTypeDropdownAdapter with export-type labels, and the remaining functions attach click,
 * hint and item-selection behaviour. When an item is picked, the adapter records the position and
 * the row's check icon is shown before the caller's callback runs, so the callback sees the
 * adapter already updated.
 */
package app.core

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.trips.ManageTripsActivity
import de.daldazo.avacar.ui.views.VWImageView
import de.daldazo.vwconnect.R

object TripTypeDropdowns {

    // adapterItemId 1 lists every export type, any other value leaves out ALL;
    // with 2 the default trip type is preselected
    fun createTripTypeAdapter(context: Context, adapterItemId: Int = 1,
                              selectCurrent: Boolean = true): TripTypeDropdownAdapter {

        val tripTypeEntries: List<TextSlot>
        if(adapterItemId == 1) {
            // Labels are taken in the enum's declaration order, so adapter positions follow
            // values().
            tripTypeEntries = ManageTripsActivity.TripExportType.values().map { it.getLabel(context) }.map {
                TextSlot(it)
            }.toList()
        } else {
            val entriesAll = ManageTripsActivity.TripExportType.values()
            val entries = entriesAll.filter{ it != ManageTripsActivity.TripExportType.ALL}
            tripTypeEntries = entries.map { it.getLabel(context) }.map {
                TextSlot(it)
            }.toList()
        }

        val dropdown = TripTypeDropdownAdapter(context, tripTypeEntries)

        if(selectCurrent && adapterItemId == 2)  {
            var currentTripType = -1
            // The preselected index is the default type's position in Trip.TripType.getAllTypes(),
            // not in the export-type list shown. If no entry's value matches the default, the
            // index stays -1.
            for (entry in Trip.TripType.getAllTypes()) {
                if (entry.getValue() == Trip.TripType.getDefaultType().getValue()) {
                    currentTripType = Trip.TripType.getAllTypes().indexOf(entry)
                    break
                }
            }
            dropdown.setSelectedPosition(currentTripType)
        }

        return dropdown
    }

    fun enableDropDownOnClick(anchorView: AutoCompleteTextView) {
        // The list opens on a plain click, without waiting for typed text to filter it.
        anchorView.setOnClickListener {
            onClickShowDropdown(anchorView, it)
        }
    }

    fun setTripTypeHint(anchorView: AutoCompleteTextView, anchorViewLayout: TextInputLayout, resources: Resources) {
        anchorView.hint = (resources.getString(R.string.settings_trips_type_complete_title))
        // The same title string is set as the hint on both the text view and its surrounding
        // layout.
        TextFieldHelper.INSTANCE.setHintSafe(anchorViewLayout, resources.getString(R.string.settings_trips_type_complete_title))
    }

    fun setOnTripTypeSelected(anchorView: AutoCompleteTextView, onSelected: (AdapterView<*>, Int) -> Unit) {
        anchorView.setOnItemClickListener { adapterView: AdapterView<*>, view: View, position: Int, _: Long ->
            handleTripTypeSelected(onSelected, adapterView, view, position)
        }
    }

    private fun handleTripTypeSelected(onSelected: (AdapterView<*>, Int) -> Unit, adapterView: AdapterView<*>,
                                       view: View, position: Int) {
        // Throws ClassCastException unless the list's adapter is a TripTypeDropdownAdapter.
        val tripTypeAdapter = adapterView.adapter as TripTypeDropdownAdapter

        tripTypeAdapter.setSelectedPosition(position)
        // Only the clicked row's check icon is made visible; this handler hides no other icon.
        view.findViewById<VWImageView>(R.id.tripTypeCheckedIcon).apply {
            visibility = View.VISIBLE
        }

        // Runs last, after the adapter's selected position has already been updated.
        onSelected.invoke(adapterView, position)
    }

    private fun onClickShowDropdown(anchorView: AutoCompleteTextView, it: View) {
        anchorView.showDropDown()
    }

}
