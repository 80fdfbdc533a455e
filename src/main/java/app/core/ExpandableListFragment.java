/*
 * Fragment that shows an expandable list whose adapter may be set before or after the view exists.
 * setAdapter stores the adapter and applies it at once when the list view is present.
 * onViewCreated finds the list, registers the fragment as child-click listener and applies any
 * stored adapter, so either call order ends with the adapter shown.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import de.daldazo.vwconnect.R;

public class ExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    private ExpandableListAdapter adapter;

    private ExpandableListView listView;

    public void setAdapter(ExpandableListAdapter adapter) {
        this.adapter = adapter;
        ExpandableListView expandableListView = this.listView;
        if (expandableListView != null) {
            expandableListView.setAdapter(adapter);
        }
    }

    public ExpandableListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Null until onViewCreated has run.
     */
    public ExpandableListView getListView() {
        return this.listView;
    }

    @Override // android.widget.ExpandableListView.OnChildClickListener
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns false, so child clicks are not reported as handled; subclasses can override
        // this.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Passes false so the view is not attached here, because the fragment system attaches the
        // returned view itself.
        return layoutInflater.inflate(R.layout.fragment_expandable_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        this.listView = expandableListView;
        expandableListView.setOnChildClickListener(this);
        ExpandableListAdapter expandableListAdapter = this.adapter;
        if (expandableListAdapter != null) {
            this.listView.setAdapter(expandableListAdapter);
        }
    }
}
