/*
 * Fills a ListView with every tire from the car DAO. The adapter keeps its own list, in which the
 * first tire whose type matches the current vehicle's tire type is moved to the top. A boolean
 * array parallel to that list records which rows are checked; the array is rebuilt all false
 * whenever the list is reloaded, and notifyDataSetChanged reloads on every call. A long press
 * enters selection mode and makes this adapter the listener of the delete menu action; clicking
 * that action asks for confirmation and then deletes the checked tires. A plain row click opens
 * the tire's details.
 */
package app.core;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.tires.TireDetailActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class TireListAdapter extends ArrayAdapter<Tire> implements MenuItem.OnMenuItemClickListener {
    private static final String TAG = TireListAdapter.class.getSimpleName();

    private final Activity activity;
    private boolean selectionMode = false;
    /**
     * Indexed like tires. Both are replaced together in prioritizeSelected, so their lengths match
     * after each reload.
     */
    private boolean[] checkedStates;
    /**
     * Set from a long-pressed row's parent or by refreshList. refreshList dereferences it, so it
     * must already be set before refreshList(null) runs.
     */
    private ListView listView;
    private RelativeLayout emptyLayout;
    private List<Tire> tires;
    private Tire.TireType selectedType;

    public void checkPosition(int position) {
        // The reload has to come first. notifyDataSetChanged rebuilds checkedStates all false, so
        // a flag set before it would be wiped.
        notifyDataSetChanged();
        checkedStates[position] = true;
    }

    public int getCheckedCount() {
        int checkCount = 0;
        for (boolean checkedState : checkedStates) {
            if (checkedState) {
                checkCount++;
            }
        }
        return checkCount;
    }

    public TireListAdapter(Activity con, Tire.TireType type, RelativeLayout emptyLayout) {
        // The list handed to ArrayAdapter is a separate fetch. getItem and getCount are overridden
        // to read tires, so the rows come from the reordered list.
        super(con, R.layout.row_tire, AvaCarDatabase.getInstance().getCarDao().getAll());
        activity = con;
        this.tires = prioritizeSelected(AvaCarDatabase.getInstance().getCarDao().getAll(), type);
        selectedType = type;
        this.emptyLayout = emptyLayout;
    }

    @Override
    public Tire getItem(int position) {
        return tires.get(position);
    }

    // Resets the checked states and moves the first tire of the selected type to the top.
    private List<Tire> prioritizeSelected(List<Tire> tires, Tire.TireType selected) {
        // Each reorder starts with no rows checked, even when the same tires come back.
        checkedStates = new boolean[tires.size()];
        if (selected == null) {
            return tires;
        }
        List<Tire> prioritizedList = new ArrayList<>();
        // Only the first match moves. The break also ends the for-each right after the remove,
        // before the loop asks the list for another element. Example: types [A, B, B] with B
        // selected give [B, A, B]; with a null type the list is returned as fetched.
        for (Tire t : tires) {
            if (t.getTireType() == selected) {
                prioritizedList.add(t);
                tires.remove(t);
                break;
            }
        }
        prioritizedList.addAll(tires);
        return prioritizedList;
    }

    private static void onCancelDelete(DialogInterface dialog, int which) {
        // DO NOTHING
    }

    private void onCheckChanged(int position, CompoundButton buttonView, boolean isChecked) {
        checkedStates[position] = isChecked;
    }

    private void confirmDelete(DialogInterface dialog, int which) {
        Vehicle veh = ActiveVehicleManager.ensureCurrentVehicle();
        for (Tire t : getSelectedItems()) {
            // A checked tire whose type equals the vehicle's tire type first clears that type and
            // saves the vehicle, and is then deleted, so the vehicle no longer carries the type of
            // a deleted tire.
            if (t != null && t.getTireType() == veh.getTireType()) {
                veh.setTireType(null);
                AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(veh);
            }
            AvaCarDatabase.getInstance().getCarDao().deleteTire(t);
        }
        // Leaves selection mode. Passing null keeps the ListView stored by the long press, and the
        // reload clears every check.
        MainMenuManager.MenuAction.DELETE.hide();
        setSelectionMode(false);
        refreshList(null);
    }

    private void onRowClick(View view, int position, View v) {
        // With the REDESIGN feature on and MainActivity as host, the tire id goes through the
        // NavController found from the row view. Otherwise TireDetailActivity is started for a
        // result, with the id under KEY_TIRE_ID.
        if (Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity) {
            NavController nc = Navigation.findNavController(view);
            nc.navigate(TireRequestFactory.forTire(Objects.requireNonNull(getItem(position)).getId()));
        } else {
            Intent i = new Intent(activity, TireDetailActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("KEY_TIRE_ID", Objects.requireNonNull(getItem(position)).getId());
            activity.startActivityForResult(i, 12345);
        }
    }

    private boolean onRowLongClick(int position, View v) {
        // v is the row view that getView passes in, so its parent is the ListView, which is kept
        // for later refreshList calls.
        listView = (ListView) v.getParent();
        MainMenuManager.MenuAction.DELETE.show();
        checkPosition(position);
        setSelectionMode(true);
        MainMenuManager.MenuAction.DELETE.setClickListener(this);
        return false;
    }

    private void onEditClick(Tire t, View v) {
        // Every icon tap reloads from the DAO, and that reload also clears the checked rows.
        t.applyReminder(true);
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void resetCheckedStates() {
        checkedStates = new boolean[tires.size()];
    }

    @Override
    public int getCount() {
        return tires.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_tire,
                    parent, false);
            viewHolder.rowContainer = view.findViewById(R.id.rl_row_tire_container);
            viewHolder.tireIcon = view.findViewById(R.id.iv_tire_icon);
            viewHolder.typeText = view.findViewById(R.id.tv_tire_type);
            viewHolder.currentTires = view.findViewById(R.id.tv_current_tires);
            viewHolder.separator = view.findViewById(R.id.row_separator);
            viewHolder.checkBoxFrame = view.findViewById(R.id.rowTireCheckBoxFrame);
            viewHolder.checkBox = view.findViewById(R.id.rowTireCheckBox);
            viewHolder.editIcon = view.findViewById(R.id.iv_tire_edit_icon);
            viewHolder.editIconArea = view.findViewById(R.id.iv_tire_edit_icon_area);
            view.findViewById(R.id.container_tvs);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        Tire tire = tires.get(position);
        viewHolder.typeText.setText(tire.getTireType().getNameId());
        // Mileage is converted to the display unit and then truncated by the int cast, so a
        // converted 999.9 shows as 999. The label reads miles only when the UK setting is on.
        viewHolder.currentTires.setText(UnitFormatter.INSTANCE.formatInteger((int) (UnitFormatter.kilometersToDisplayUnit(tire.getMileage()))) + " "
                + AvaCarApp.getInstance().getString(UnitFormatter.INSTANCE.isUnitedKingdom() ? R.string.miles : R.string.km));
        viewHolder.tireIcon.setImageResource(tire.getIconResId());
        viewHolder.tireIcon.setOnClickListener(v -> onEditClick(tire, v));
        // The listeners are rebuilt on every bind because a recycled row can show a different
        // position. The long-click lambda passes the row view, not the clicked child, so
        // onRowLongClick can find the ListView as its parent.
        View.OnClickListener onClickListener = v -> onRowClick(view, position, v);
        View.OnLongClickListener onLongClickListener = v -> onRowLongClick(position, view);
        viewHolder.editIcon.setOnClickListener(onClickListener);
        viewHolder.editIconArea.setOnClickListener(onClickListener);
        viewHolder.rowContainer.setOnClickListener(onClickListener);
        viewHolder.editIcon.setOnLongClickListener(onLongClickListener);
        viewHolder.editIconArea.setOnLongClickListener(onLongClickListener);
        viewHolder.rowContainer.setOnLongClickListener(onLongClickListener);
        // The new listener is installed before the setChecked call below. The change that call
        // fires therefore writes checkedStates for this position, not for the position the
        // recycled view showed before.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(position, buttonView, isChecked));
        viewHolder.checkBoxFrame.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setChecked(checkedStates[position]);

        // The separator is hidden only on the last row.
        if (position == getCount() - 1) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void refreshList(ListView listView) {
        // Only the first non-null ListView is kept; later arguments are ignored.
        if (this.listView == null && listView != null) {
            this.listView = listView;
        }
        List<Tire> tiresList = AvaCarDatabase.getInstance().getCarDao().getAll();
        // With no tires, the list is hidden with INVISIBLE, which keeps its space, and the empty
        // layout is shown. Otherwise the reverse happens, and the empty layout becomes GONE.
        if (tiresList == null || AvaCarDatabase.getInstance().getCarDao().getAll().isEmpty()) {
            VwcLogger.debug(TAG, "no tires to display");
            this.listView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            VwcLogger.debug(TAG, "setting adapter");
            this.listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class ViewHolder {
        CheckBox checkBox;
        View checkBoxFrame;
        VWTypeFaceTextView currentTires;
        VWTypeFaceTextView typeText;
        RelativeLayout rowContainer;
        ImageView tireIcon;
        ImageView editIcon;
        View separator;
        View editIconArea;
    }

    public List<Tire> getSelectedItems() {
        List<Tire> selectedItems = new LinkedList<>();
        // Walks checkedStates in list order, so the result follows the displayed order, top tire
        // first.
        for (int i = 0; i < tires.size(); i++) {
            if (checkedStates[i]) {
                selectedItems.add(tires.get(i));
            }
        }
        return selectedItems;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every notify reads the vehicle's current tire type and fetches all tires again, so the
        // list follows the database and every check is cleared. A caller that needs a checked row
        // must set it after this call.
        selectedType = ActiveVehicleManager.ensureCurrentVehicle().getTireType();
        this.tires = prioritizeSelected(AvaCarDatabase.getInstance().getCarDao().getAll(), selectedType);
        super.notifyDataSetChanged();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        String title = null;
        String description = null;

        // Exactly one checked row selects the singular texts and more than one the plural texts.
        // With none, title stays null and an error is shown instead of the dialog.
        if (getCheckedCount() == 1) {
            title = AvaCarApp.getInstance().getString(R.string.delete_single_profile);
            description = AvaCarApp.getInstance().getString(R.string.delete_single_profile_text);
        } else if (getCheckedCount() > 1) {
            title = AvaCarApp.getInstance().getString(R.string.delete_profiles);
            description = AvaCarApp.getInstance().getString(R.string.delete_profiles_text);
        }
        if (title == null) {
            AlertHelper.showErrorMessage(activity, R.string.tires_delete_no_selection_text, R.string.tires_delete_no_selection);
        } else {
            new DialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(description)
                    .setPositiveButton(R.string.OK, this::confirmDelete)
                    .setNegativeButton(R.string.cancel, TireListAdapter::onCancelDelete)
                    .show();
        }
        // The click is reported as handled whichever branch ran.
        return true;
    }
}
