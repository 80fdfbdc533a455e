/*
 * Displays refuelling stops in a list without row dividers and passes each row tap, by its
 * position only, to a listener set from outside.
 */
package de.daldazo.avacar.ui.refuelling_stops;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

public class RefuellingStopsFragment extends ListFragment {
    private ItemClickListener itemClickListener;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // With no listener set, taps are ignored, and the row id is never passed on.
        if (itemClickListener != null) itemClickListener.onItemClick(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the list view already exists; null removes the divider between rows.
        getListView().setDivider(null);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    interface ItemClickListener {
        void onItemClick(int position);
    }
}
