/*
 * Shows refuelling stops as a plain list and passes each tap, as its list position only, to a
 * listener set from outside; taps before a listener is set are ignored.
 */
package de.daldazo.avacar.ui.refuelling_stops;

import androidx.fragment.app.ListFragment;
import android.view.View;
import android.widget.ListView;

public class RefuelStopsPlainListFragment extends ListFragment
{
    private static final String LOG_TAG = "u0rRGMm";

    private RefuelStopsPlainListFragment.ItemClickListener itemClickListener;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setItemClickListener(RefuelStopsPlainListFragment.ItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ItemClickListener
    {
        void onItemClick(int position);
    }
}
