/*
 * Inflates a layout holding an expandable list view and joins it to an adapter that may be given
 * before or after the view exists. setAdapter keeps the adapter and applies it at once only if the
 * list view is present; onViewCreated applies any kept adapter, so either order works. Child
 * clicks come back to this fragment.
 */
package de.daldazo.avacar.ui.views;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import de.daldazo.vwconnect.R;

public class ExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    private static final String TAG = "EKvKoAmUrn";

    private ExpandableListView listView;
    private ExpandableListAdapter adapter;

    public ExpandableListView getListView() {
        return listView;
    }

    public ExpandableListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        this.adapter = adapter;
        // listView stays null until onViewCreated runs, so an earlier adapter is only stored here.
        if(listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View childItem, int groupPosition, int childPosition, long id) {
        // Returning false reports the click as not handled.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expandable_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        listView.setOnChildClickListener(this);
        if(adapter != null) {
            listView.setAdapter(adapter);
        }
    }
}
