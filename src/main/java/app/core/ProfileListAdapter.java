/*
 * Backs a list of vehicle profiles. The current vehicle from ActiveVehicleManager gets a filled
 * favourite icon, and tapping another row's icon opens a confirm dialog that switches to that
 * vehicle. In multi-select mode, every row except the current vehicle shows a checkbox, and
 * checked rows are kept as list positions that callers read through getSelectedPositions. A
 * confirmed switch refreshes the list and then notifies the ProfileSelectionListener.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List Adapter for list of profiles
 */
public class ProfileListAdapter extends ArrayAdapter<Vehicle> {

    /**
     * Called after a confirmed switch without a null check, so it must be non-null whenever a
     * switch can be confirmed.
     */
    private ProfileSelectionListener listener;
    private boolean multiSelectEnabled = false;
    /**
     * Holds adapter positions, not vehicles. Entries are left as they are when replaceVehicles
     * changes the items and are cleared only by setMultiSelectEnabled(false).
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    public ProfileListAdapter(Context context, int resource, List<Vehicle> items, ProfileSelectionListener listener) {
        super(context, resource, items);
        this.listener = listener;
    }

    public ProfileListAdapter(Context context, int resource, ProfileSelectionListener listener) {
        // Starts from a fresh ArrayList so the clear and insert calls in replaceVehicles have a
        // modifiable backing list.
        super(context, resource, new ArrayList<Vehicle>());
        this.listener = listener;
    }

    private void bindSelectionCheckbox(View row, final int position) {
        final Vehicle currentVehicle = ActiveVehicleManager.ensureCurrentVehicle();
        final Vehicle vehicleProfile = getItem(position);

        final CheckBox          selectCB    = (CheckBox)row.findViewById(R.id.rowProfileDeleteCheckbox);
        final ImageView         favouriteIcon = (ImageView)row.findViewById(R.id.iv_caradministration_favourite);

        if (isMultiSelectEnabled()) {
            // The current vehicle never gets a usable checkbox: it is hidden and disabled, and the
            // favourite icon shows instead.
            if (vehicleProfile.equals(currentVehicle)) {
                selectCB.setVisibility(View.GONE);
                favouriteIcon.setVisibility(View.VISIBLE);
                selectCB.setEnabled(false);
                selectCB.setSelected(false);
            } else {
                selectCB.setVisibility(View.VISIBLE);
                selectCB.setEnabled(true);
                favouriteIcon.setVisibility(View.GONE);
                // The new listener is attached before setChecked. On a recycled row, restoring the
                // state therefore fires this row's listener with its own position, and because the
                // state matches selectedPositions, nothing is added or removed.
                selectCB.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(vehicleProfile, currentVehicle, position, buttonView, isChecked));
                // The checked state is restored from selectedPositions on every bind, because
                // recycled views keep their previous checkbox state.
                if (selectedPositions.contains(position)) {
                    selectCB.setChecked(true);
                } else {
                    selectCB.setChecked(false);
                }
            }
        } else {
            // Outside multi-select, the checkbox is only hidden; any earlier listener stays
            // attached.
            selectCB.setVisibility(View.GONE);
            favouriteIcon.setVisibility(View.VISIBLE);
        }
    }

    private void onCheckChanged(Vehicle vehicleProfile, Vehicle currentVehicle, int position, CompoundButton buttonView, boolean isChecked) {
        if (vehicleProfile.equals(currentVehicle)) {
            VwcLogger.debug("ProfileOverviewListAdapter", "currentVehicle selected.");
        } else {
            // Add and remove are guarded by contains, so each position appears at most once;
            // checking position 3 twice stores it once.
            boolean contains = selectedPositions.contains(position);
            if (isChecked) {
                if (!contains) {
                    selectedPositions.add(position);
                }
            } else {
                if (contains) {
                    // The cast selects remove(Object). With [5], remove(5) as an int would look
                    // for index 5 and throw, while remove((Integer) 5) removes the value.
                    selectedPositions.remove((Integer) position);
                }
            }
        }
    }

    private void showSwitchDialog(final Vehicle vehicleProfile, final Vehicle currentVehicle, View row) {
        // do not try to switch to the current profile
        if (vehicleProfile.equals(currentVehicle)) {
            return;
        }

        // Only the positive button leads to confirmSwitch; the negative button passes no listener.
        new DialogBuilder(row.getContext())
                .setTitle(R.string.select_profile)
                .setMessage(R.string.select_profile_text)
                .setPositiveButton(R.string.OK, (dialog, which) -> confirmSwitch(vehicleProfile, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void confirmSwitch(Vehicle vehicleProfile, DialogInterface dialog, int which) {
        ActiveVehicleManager.INSTANCE.selectOfflineVehicle(vehicleProfile, false);
        // Rebinding the rows before notifying the listener moves the filled favourite icon to the
        // newly selected vehicle.
        notifyDataSetChanged();
        listener.onCurrentVehicleChanged();
    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        // Turning multi-select off drops all selections, while turning it on keeps any existing
        // ones. Neither case refreshes the list, so callers must do that for rows to show or hide
        // their checkboxes.
        if (!multiSelectEnabled) {
            selectedPositions.clear();
        }
        this.multiSelectEnabled = multiSelectEnabled;
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    public ArrayList<Integer> getSelectedPositions() {
        // Returns the adapter's own list, so changes made by the caller alter the adapter's
        // selection state.
        return selectedPositions;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflating with a null parent drops the layout params of the row's root, which is
            // what the SuppressLint covers.
            convertView = vi.inflate(R.layout.row_profile, null);
        }

        // The current vehicle is read once per bind and captured by the icon listener, so the
        // dialog compares against the vehicle that was current when the row was bound.
        final Vehicle currentVehicle = ActiveVehicleManager.ensureCurrentVehicle();
        final Vehicle vehicleProfile = getItem(position);

        // For a null item, a recycled row keeps its old contents; only the separator is updated.
        if (vehicleProfile != null) {
            bindSelectionCheckbox(convertView, position);

            final ImageView         favouriteIcon = (ImageView)convertView.findViewById(R.id.iv_caradministration_favourite);
            favouriteIcon.setOnClickListener(v -> showSwitchDialog(vehicleProfile, currentVehicle, v));

            int visibleIcon = vehicleProfile.equals(currentVehicle) ? R.drawable.caradministration_fav_yes : R.drawable.caradministration_fav_no;
            favouriteIcon.setImageResource(visibleIcon);

            CarPlatformResolver.setVehicleImage(getContext(), vehicleProfile, convertView);

            TextView name = (TextView)convertView.findViewById(R.id.rowProfileName);
            name.setText(vehicleProfile.getDisplayName());

            TextView services = (TextView)convertView.findViewById(R.id.rowProfileServicesActive);
            services.setText(vehicleProfile.getServicesActivated() ? R.string.activated_services : R.string.deactivated_services);
        }

        // With 5 items, only position 4 hides the separator. The else branch restores it, because
        // a recycled view may have been the last row before.
        if (position == getCount() - 1) {
            // remove separator on last list item
            convertView.findViewById(R.id.rowProfileSeperator).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.rowProfileSeperator).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void replaceVehicles(List<Vehicle> updateItems) {
        super.clear();
        for (Vehicle vehicle : updateItems) {
            // Each vehicle is inserted at the current end, which keeps the order of the given
            // list.
            super.insert(vehicle, getCount());
        }
        notifyDataSetChanged();
    }

    /**
     * Told after the user confirms a switch to another vehicle.
     */
    public interface ProfileSelectionListener {
        void onCurrentVehicleChanged();
    }
}
