/*
 * Shows the tire sets stored in the database as a list, lets the user add a set of a tire type
 * that is not yet present, pick which set the active vehicle uses, and delete sets through a
 * long-press selection mode. Adding goes through a type-picker dialog whose adapter holds only the
 * localized names of unused types, and the chosen name is matched back to an enum constant by
 * comparing those names. Adding, deleting and resuming rebuild the list adapter from the database
 * in updateAdapter, which also registers the long-click handler that enters selection mode. The
 * adapter field stays null until the database first holds a tire, so onResume and onBackPressed
 * check it before use.
 */
package de.daldazo.avacar.ui.tires;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.AlertHelper;
import app.core.DialogBuilder;
import app.core.ActiveVehicleManager;
import app.core.VwcLogger;
import app.core.PreferenceStore;
import app.core.SpeedObserver;
import app.core.TireListAdapter;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

public class TireOverviewActivity extends BaseHomeActivity implements MenuItem.OnMenuItemClickListener {

    private static final String TAG8 = TireOverviewActivity.class.getSimpleName();

    /**
     * Replaced on every updateAdapter call that finds tires and holds the checked rows used by the
     * delete flow.
     */
    private TireListAdapter adapter;
    private ListView tiresListView;
    /**
     * Shown instead of the list when the database holds no tires.
     */
    private View emptyStateLayout;
    /**
     * Fetched on the first long press; onBackPressed and deleteSelectedTires use it only while
     * selection mode is active, which is entered only after that fetch.
     */
    private MenuItem deleteMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tire_overview);

        LinearLayout toolBarLayout = findViewById(R.id.tool_bar_layout);
        View toolBar = toolBarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar((Toolbar) toolBar);

        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyStateLayout = findViewById(R.id.noTiresChosenLayout);
        tiresListView = findViewById(R.id.list_view_tires);
        Button addTiresButton = findViewById(R.id.tireOverviewAddTiresButton);

        setupHeader();

        tiresListView.setOnItemClickListener(this::onTireClick);
        addTiresButton.setOnClickListener(v -> onAddTiresClicked(v));
        // Called on every creation, but the dialog appears only while the stored flag is unset.
        showTiresNotChosenDialog();
    }

    private void showTiresNotChosenDialog() {
        // The flag is set only from the OK button's callback, markTiresVisited.
        if (!PreferenceStore.INSTANCE.getBoolean("tires_visited")) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            AlertDialog.Builder builder = dialogBuilder;
            builder.setTitle(R.string.title_section_tires);
            String message = getString(R.string.tires_not_chosen);
            builder.setMessage(message);
            String okText = getString(R.string.OK);
            builder.setPositiveButton(okText, (dialog, which) -> markTiresVisited(dialog, which));
            builder.show();
        }
    }

    private void onAddTiresClicked(View view) {
        showTireTypeDialog();
    }

    /**
     * Compares by localized display name rather than by enum value, and reports true if any tire
     * returned by the dao has a type whose string equals the given text. The loop does not stop at
     * the first match.
     */
    private boolean isTypeChosen(String proposedTypeString) {
        AvaCarDatabase carDao = AvaCarDatabase.getInstance();
        java.util.List<Tire> tires = carDao.getCarDao().getAll();
        boolean result = false;

        for (Tire tire : tires) {
            String typeString = getString(tire.getTireType().getNameId());
            if (typeString.equals(proposedTypeString)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Builds a picker that lists only types with no stored tire. isTypeChosen reads the database
     * once for each enum constant, so with N constants there are N full reads before the dialog
     * shows.
     */
    private void showTireTypeDialog() {
        AlertDialog.Builder builder = new DialogBuilder(this);
        builder.setTitle(R.string.tires_chose_type);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_list_text_view);
        Tire.TireType[] lTireTypes = Tire.TireType.values();
        for (Tire.TireType tireType : lTireTypes) {
            String typeString = getString(tireType.getNameId());
            if (!isTypeChosen(typeString)) {
                arrayAdapter.add(typeString);
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String typeString = arrayAdapter.getItem(which);
                this.addTireType(typeString);
            }

            // Maps the chosen text back to its enum constant by a linear scan. For example, if the
            // text matches the third constant, i runs 0, 1, 2, and the tire is persisted at i = 2
            // before the method returns. If no constant matches, the loop breaks at
            // tireTypes.length without writing anything.
            private void addTireType(String typeString) {
                Vehicle lCar = ActiveVehicleManager.getCurrentCar();
                Tire.TireType[] tireTypes = Tire.TireType.values();
                int i = 0;
                do {
                    if (i >= tireTypes.length) {
                        break;
                    } else {
                        Tire.TireType tireType = tireTypes[i];
                        String typeString2 = getString(tireType.getNameId());
                        if (typeString2.equals(typeString)) {
                            Tire newTire = new Tire();
                            newTire.setTireType(tireType);
                            // A new set starts at zero mileage and belongs to the current vehicle.
                            newTire.setMileage(0.0d);
                            newTire.setVehicleId(lCar.getId());
                            // The vehicle is unhidden for the tire card and saved before the tire
                            // is inserted.
                            lCar.setHideTireCard(false);
                            AvaCarDatabase.getInstance().getNotificationDao().update(lCar);
                            AvaCarDatabase.getInstance().getCarDao().insert(newTire);

                            // When the new tire is the only one stored, its type becomes the
                            // vehicle's active one automatically. With two or more stored, the
                            // user picks one by tapping it.
                            if (AvaCarDatabase.getInstance().getCarDao().getAll().size() == 1) {
                                TireOverviewActivity.applyTireTypeFor(TireOverviewActivity.this, tireType);
                            }

                            // Re-reads the current car so the rebuilt adapter gets whatever type
                            // applyTireType may just have set.
                            Vehicle carAfterSelection = ActiveVehicleManager.getCurrentCar();
                            TireOverviewActivity.updateAdapterFor(TireOverviewActivity.this, carAfterSelection.getTireType());
                            return;
                        }
                        i++;
                    }
                } while (true);
            }
        });

        // An empty adapter means every type already has a tire, so an information dialog is shown
        // and the picker built above is not.
        if (arrayAdapter.isEmpty()) {
            DialogBuilder tiresExistingDialogBuilder = new DialogBuilder(this);
            AlertDialog.Builder tiresExistingBuilder = tiresExistingDialogBuilder;
            String informationTitle = getString(R.string.information);
            tiresExistingBuilder.setTitle(informationTitle);
            String allExistingMessage = getString(R.string.tires_all_exist);
            tiresExistingBuilder.setMessage(allExistingMessage);
            tiresExistingBuilder.setCancelable(true);
            String okText = getString(R.string.OK);
            tiresExistingBuilder.setPositiveButton(okText, null);
            tiresExistingBuilder.show();
        } else {
            String negativeText = getString(R.string.cancel);
            builder.setNegativeButton(negativeText, null);
            builder.show();
        }
    }

    /**
     * Tapping a row makes its type the vehicle's active one. Nothing changes if it already is, and
     * if speed monitoring reports a trip in progress only a toast appears. Unlike applyTireType,
     * this also calls logTires. The list is refreshed with notifyDataSetChanged in every case
     * rather than rebuilt.
     */
    private void onTireClick(AdapterView<?> parent, View view, int position, long id) {
        Tire.TireType tireType = adapter.getItem(position).getTireType();
        Vehicle lCurrentCar = ActiveVehicleManager.getCurrentCar();
        Tire.TireType currentTireType = lCurrentCar.getTireType();
        if (currentTireType != tireType) {
            boolean isInTrip = SpeedObserver.instance.getMonitoring().get();
            if (isInTrip) {
                AlertHelper.showToastResource(R.string.tires_not_changing_during_trip);
            } else {
                lCurrentCar.setTireType(tireType);
                lCurrentCar.setHideTireCard(false);
                lCurrentCar.setTireContacted(false);
                AvaCarDatabase.getInstance().getNotificationDao().update(lCurrentCar);
                AvaCarDatabase.getInstance().getCarDao().logTires(lCurrentCar);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Enters selection mode: shows the delete menu item, checks the pressed row and routes the
     * item's clicks to onMenuItemClick.
     */
    private boolean onTireLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (deleteMenuItem == null) {
            deleteMenuItem = getDeleteMenuItem();
        }

        deleteMenuItem.setVisible(true);
        adapter.checkPosition(position);
        adapter.setSelectionMode(true);
        deleteMenuItem.setOnMenuItemClickListener(this);

        // Reports the long press as consumed.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String title = null;
        String message = null;

        // The title depends on the checked count: 1 gives the singular texts, 2 or more the plural
        // ones, and 0 leaves title null so an error message is shown instead of a confirmation.
        if (adapter.getCheckedCount() == 1) {
            title = getResources().getString(R.string.delete_single_profile);
            message = getResources().getString(R.string.delete_single_profile_text);
        } else if (adapter.getCheckedCount() > 1) {
            title = getResources().getString(R.string.delete_profiles);
            message = getResources().getString(R.string.delete_profiles_text);
        }

        if (title == null) {
            AlertHelper.showErrorMessage(this, R.string.tires_delete_no_selection_text, R.string.tires_delete_no_selection);
        } else {
            new DialogBuilder(this).setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.OK, (dialog, which) -> deleteSelectedTires(dialog, which))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> onDeleteCancelled(dialog, which)).show();
        }

        // Returns true on every path, including the no-selection error.
        return true;
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Deletes each selected tire. If one of them has the vehicle's active type, the vehicle's type
     * is cleared and saved first. Afterwards selection mode ends and the list is rebuilt, which
     * switches to the empty-state layout when the last tire was removed.
     */
    private void deleteSelectedTires(DialogInterface dialog, int which) {
        Vehicle lCurrentCar = ActiveVehicleManager.getCurrentCar();

        for (Tire tire : adapter.getSelectedItems()) {
            if (tire != null && lCurrentCar != null) {
                Tire.TireType currentTireType = tire.getTireType();
                Tire.TireType carTireType = lCurrentCar.getTireType();
                if (currentTireType.equals(carTireType)) {
                    lCurrentCar.setTireType(null);
                    AvaCarDatabase.getInstance().getNotificationDao().update(lCurrentCar);
                }
            }
            AvaCarDatabase.getInstance().getCarDao().deleteTire(tire);
        }

        deleteMenuItem.setVisible(false);
        adapter.setSelectionMode(false);

        if (lCurrentCar != null) {
            updateAdapter(lCurrentCar.getTireType());
        }
    }

    /**
     * Rebuilds the list on every resume, then syncs the delete item's visibility with the
     * adapter's selection mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Vehicle lCurrentCar = ActiveVehicleManager.getCurrentCar();
        Tire.TireType tireType = lCurrentCar.getTireType();
        updateAdapter(tireType);

        if ((getDeleteMenuItem() != null) && (adapter != null)) {
            getDeleteMenuItem().setVisible(adapter.isSelectionMode());
        }
    }

    /**
     * Same rules as onTireClick but without logTires: no change when the type is already active,
     * and a toast instead of a change during a trip.
     */
    private void applyTireType(Tire.TireType tireType) {
        Vehicle lCurrentCar = ActiveVehicleManager.getCurrentCar();
        Tire.TireType currentTireType = lCurrentCar.getTireType();
        if (currentTireType != tireType) {
            boolean isInTrip = SpeedObserver.instance.getMonitoring().get();
            if (isInTrip) {
                AlertHelper.showToastResource(R.string.tires_not_changing_during_trip);
            } else {
                lCurrentCar.setTireType(tireType);
                lCurrentCar.setHideTireCard(false);
                lCurrentCar.setTireContacted(false);
                AvaCarDatabase.getInstance().getNotificationDao().update(lCurrentCar);
            }
        }
    }

    private static void markTiresVisited(DialogInterface dialog, int which) {
        PreferenceStore.INSTANCE.setBoolean("tires_visited", true);
    }

    private void setupHeader() {
        ImageView imageView = findViewById(R.id.iv_header_logo);
        TextView titleView = findViewById(R.id.tv_header_headline);
        TextView subTitleView = findViewById(R.id.tv_header_subheadline);
        imageView.setImageResource(R.drawable.myvw_tyres);
        titleView.setText(getString(R.string.title_section_tires));
        subTitleView.setText(R.string.tires_subtitle);
    }

    /**
     * Reads all tires. With at least one, it creates a fresh adapter marked with the given active
     * type and hooks up the long-click listener; otherwise it hides the list and shows the
     * empty-state layout. In the empty case any previous adapter stays in the field and in the
     * list view.
     */
    private void updateAdapter(Tire.TireType tireType) {
        VwcLogger.debug(TAG8, "updateAdapter");
        java.util.List<Tire> tires = AvaCarDatabase.getInstance().getCarDao().getAll();
        if (tires != null && !tires.isEmpty()) {
            VwcLogger.debug(TAG8, "setting adapter");
            tiresListView.setVisibility(View.VISIBLE);
            RelativeLayout noTires = findViewById(R.id.noTiresChosenLayout);
            adapter = new TireListAdapter(this, tireType, noTires);
            tiresListView.setAdapter(adapter);
            // Attached here rather than in onCreate, so selection mode is reachable only after a
            // non-empty list has been shown.
            tiresListView.setOnItemLongClickListener((parent, view, position, id) -> TireOverviewActivity.this.onTireLongClick(parent, view, position, id));
            emptyStateLayout.setVisibility(View.GONE);
        } else {
            VwcLogger.debug(TAG8, "no tires to display");
            tiresListView.setVisibility(View.INVISIBLE);
            emptyStateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While rows are being selected, back clears the checks and leaves selection mode instead
        // of closing the screen.
        if (adapter != null && adapter.isSelectionMode()) {
            deleteMenuItem.setVisible(false);
            adapter.resetCheckedStates();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static bridges used from the anonymous dialog listener, where this refers to the listener;
     * they forward to the given activity's private methods.
     */
    private static void applyTireTypeFor(TireOverviewActivity instance, Tire.TireType tireType) {
        instance.applyTireType(tireType);
    }

    private static void updateAdapterFor(TireOverviewActivity instance, Tire.TireType tireType) {
        instance.updateAdapter(tireType);
    }
}
