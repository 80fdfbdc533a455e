/*
 * Shows refuelling stops in an expandable list. A tap opens a stop's detail, or toggles its delete
 * checkbox while selection mode is on. A long press turns on the adapter's selection mode and
 * informs the registered SelectionListener. The first group is expanded once both an adapter and a
 * list view exist, from setAdapter or from onViewCreated, whichever runs last.
 */
package de.daldazo.avacar.ui.refuelling_stops;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.refuel.RefuelDetailFragment;

import app.core.RefuellingStop;
import app.core.ExpandableListFragment;
import app.core.RefuelStopAdapter;

public class RefuelStopsFragment extends ExpandableListFragment implements AdapterView.OnItemLongClickListener {
  /**
   * Optional; when null, nobody is told that selection mode started.
   */
  private SelectionListener selectionListener;

  public interface SelectionListener {
    void onSelectionModeEntered();
  }

  /**
   * When false, onCreateAnimation returns a zero-length animation instead of the default.
   */
  private boolean animationEnabled = true;

  @Override
  public void setAdapter(ExpandableListAdapter adapter) {
    super.setAdapter(adapter);
    if (adapter != null) {
      // Covers an adapter set after the view exists; onViewCreated covers the opposite order.
      if (getListView() != null && getAdapter().getGroupCount() > 0) {
        getListView().expandGroup(0);
      }
    }
  }

  public void setAnimationsEnabled(boolean animationsEnabled) {
    this.animationEnabled = animationsEnabled;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    // Assumes the adapter is a RefuelStopAdapter; any other adapter makes this cast fail.
    final boolean selectionModeActive = ((RefuelStopAdapter) getAdapter()).isSelectionMode();
    if (!selectionModeActive) {
      openRefuelDetail((RefuellingStop) getAdapter().getChild(groupPosition, childPosition));
    } else {
      CheckBox checkbox = v.findViewById(R.id.rowRefuelDeleteCheckbox);
      // Toggles only the checkbox in the tapped row.
      checkbox.setChecked(!checkbox.isChecked());
    }

    return true;
  }

  private void openRefuelDetail(RefuellingStop refuelStop) {
    // With the redesign feature inside the main activity, the detail opens as a fragment from this
    // view; otherwise RefuelDetailActivity starts, and its result goes to the parent fragment
    // under request code 47783.
    if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
      RefuelDetailFragment.openDetailWithArgs(this.getView(), false, false,
              false, false, refuelStop.getId());
    } else {
      Intent intent = new Intent(getActivity(), RefuelDetailActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("REFUEL_STOP_ID", refuelStop.getId());
      intent.putExtra("REFUEL_STOP_NEWLY_CREATED", false);
      getParentFragment().startActivityForResult(intent, 47783);
    }
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    if (animationEnabled) {
      return super.onCreateAnimation(transit, enter, nextAnim);
    } else {
      // An empty Animation with zero duration makes the fragment transition complete immediately.
      Animation anim = new Animation() {
      };
      anim.setDuration(0);
      return anim;
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
    ((RefuelStopAdapter) getAdapter()).setSelectionMode(true);
    ((RefuelStopAdapter) getAdapter()).notifyDataSetChanged();
    // Checks the pressed row only if that row contains the checkbox.
    if (v.findViewById(R.id.rowRefuelDeleteCheckbox) != null) {
      ((CheckBox) v.findViewById(R.id.rowRefuelDeleteCheckbox)).setChecked(true);
    }

    if (selectionListener != null) {
      selectionListener.onSelectionModeEntered();
    }

    // Returning true consumes the long press, so it is not also handled as a click.
    return true;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getListView().setOnItemLongClickListener(this);

    if (getAdapter() != null) {
      if (getAdapter().getGroupCount() > 0) {
        getListView().expandGroup(0);
      }
    }
  }

  public void setSelectionListener(SelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

}
