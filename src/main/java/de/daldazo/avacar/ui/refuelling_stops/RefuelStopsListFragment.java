package de.daldazo.avacar.ui.refuelling_stops;

import app.core.RefuellingStop;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import de.daldazo.avacar.ui.views.ExpandableListFragment;
import de.daldazo.vwconnect.R;

import app.core.RefuelStopAdapter;
/**
 * Expandable list of refuel stops. A tap opens the detail view, and a long press switches the
 * adapter into delete mode with checkboxes.
 */
public class RefuelStopsListFragment extends ExpandableListFragment implements
        AdapterView.OnItemLongClickListener
{
    private static final String LOG_TAG = "oOoovLdd7w";

    private RefuelStopsListFragment.SelectionChangeListener selectionListener;

    /**
     * Interface which provides a method to be called when the user selection has changed.
     */

    public interface SelectionChangeListener
    {

        void onSelectionChanged();
    }

    /**
     * Open the refuel detail activity with the given refuel in the extras of the intent.
     *
     * @param refuel The refuel to show.
     */
    private void openRefuelDetail(RefuellingStop refuel)
    {
        Intent detailIntent = new Intent(getActivity(), RefuelDetailActivity.class);
        // An existing detail activity on the stack is reused, and everything above it is cleared.
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailIntent.putExtra("REFUEL_STOP_ID", refuel.getId());
        // False means an existing stop is being opened, not a newly created one.
        detailIntent.putExtra("REFUEL_STOP_NEWLY_CREATED", false);

        startActivity(detailIntent);
    }

    /**
     * Sets the adapter for the ListView. This is overridden to expandGroup the first group for showing the
     * latest entries.
     *
     * @param adapter The adapter.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter)
    {
        super.setAdapter(adapter);
        // The first group is expanded only when at least one group exists. The same is done in
        // onViewCreated, since the adapter may arrive before or after the view.
        if (adapter != null && getListView() != null && getAdapter().getGroupCount() > 0) {
            getListView().expandGroup(0);
        }
    }

    /**
     * Set the selection changed listener of this fragment. It is called when the user selection has changed.
     *
     * @param listener The listener.
     */
    public void setSelectionListener(RefuelStopsListFragment.SelectionChangeListener listener)
    {
        this.selectionListener = listener;
    }

    @Override
    public boolean onChildClick(
            ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
    {
        // open the refuel detail if not in selection mode
        if (!((RefuelStopAdapter) getAdapter()).isSelectionMode()) {
            openRefuelDetail((RefuellingStop) getAdapter().getChild(groupPosition, childPosition));
            return true;
        } else { // toggle the checkbox if in selection mode
            // In delete mode a tap only toggles the row's checkbox.
            CheckBox cb = (CheckBox) view.findViewById(R.id.rowRefuelDeleteCheckbox);
            cb.setChecked(!cb.isChecked());
            return true;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        ((RefuelStopAdapter) getAdapter()).setSelectionMode(true);
        ((RefuelStopAdapter) getAdapter()).notifyDataSetChanged();
        // Not every row has the checkbox. Where present, the long-pressed row starts checked.
        if (view.findViewById(R.id.rowRefuelDeleteCheckbox) != null) {
            ((CheckBox) view.findViewById(R.id.rowRefuelDeleteCheckbox)).setChecked(true);
        }
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged();
        }
        // Consumes the long press so no click follows.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        getListView().setOnItemLongClickListener(this);


        if (getAdapter() != null && getAdapter().getGroupCount() > 0) {
            getListView().expandGroup(0);
        }
    }

}
