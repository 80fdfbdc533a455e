/*
 * Lists the current vehicle followed by every stored vehicle. A tap opens the detail screen and a
 * long press enters a multi-select delete mode. loadVehicleList builds a new adapter from the
 * database each time it runs (on create, on resume and after deleting), replacing the old adapter
 * and the selected positions it held. The delete menu item is fetched only when first needed and
 * is shared by the long-press handler and back handling. Back leaves multi-select mode before it
 * leaves the screen.
 */
package de.daldazo.avacar.ui.vehicle_management;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.VwcLogger;
import app.core.ProfileListAdapter;
import app.core.TingelTourManager;

public class VehicleProfileOverviewActivity extends BaseHomeActivity implements ProfileListAdapter.ProfileSelectionListener {

	private static String logTag = "VehicleProfileOverviewActivity";
	private ProfileListAdapter adapter;
	private MenuItem deleteMenuItem;



	@Override
	public void onCurrentVehicleChanged() {
		// ProfileSelectionListener callback; a change of current vehicle closes this screen rather
		// than refreshing it.
		finish();
	}



	static void refreshList(VehicleProfileOverviewActivity activity) {
		activity.loadVehicleList();
	}



	/**
	 * Position 0 always holds the current vehicle, with the database list after it; for example,
	 * current C and stored [A, B] give [C, A, B].
	 */
	private List<Vehicle> prependDefaultVehicle(List<Vehicle> i_vehicles) {
		List<Vehicle> vehicles = new ArrayList();

		vehicles.add(ActiveVehicleManager.instance.ensureCurrentVehicle());
		vehicles.addAll(i_vehicles);

		return vehicles;
	}

	private void loadVehicleList() {
		final ListView lView = findViewById(R.id.manageProfileList);
		final List<Vehicle> vehicles = prependDefaultVehicle(AvaCarDatabase.getInstance().getNotificationDao().getAllVehicles());
		adapter = new ProfileListAdapter(this, R.layout.row_profile, vehicles, this);
		lView.setAdapter(adapter);
		lView.setOnItemClickListener(new ItemClickListener());
		lView.setOnItemLongClickListener(new ItemLongClickListener());
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.tool_bar_layout).findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions index the prepended list, so tapping row 0 opens the current vehicle.
			Vehicle vehicle = adapter.getItem(position);
			VwcLogger.debug(logTag, vehicle.getDisplayName());
			VehicleProfileDetailActivity.launch(VehicleProfileOverviewActivity.this, vehicle);
		}
	}

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Vehicle vehicle = VehicleProfileOverviewActivity.this.adapter.getItem(position);
			VwcLogger.debug(logTag, vehicle.getDisplayName());
			ActiveVehicleManager vm = ActiveVehicleManager.instance;
			// A vehicle that fails isDifferentVehicle is only logged and is never selected.
			if (vm.isDifferentVehicle(vehicle)) {
				if (deleteMenuItem == null) {
					deleteMenuItem = getDeleteMenuItem();
				}

				deleteMenuItem.setVisible(true);
				// Positions stored here index the adapter list, and deleteSelectedVehicles reads
				// its vehicles back through these same positions.
				adapter.getSelectedPositions().add(Integer.valueOf(position));
				adapter.setMultiSelectEnabled(true);
				VehicleProfileOverviewActivity.this.adapter.notifyDataSetChanged();

				// Each long press sets the listener again, replacing the one set before.
				deleteMenuItem
						.setOnMenuItemClickListener(menuItem -> {
							return onDeleteMenuClick(menuItem);
							}
						);
			} else {
				VwcLogger.debug(logTag, "vehicle is not changed");
			}
			// Returning true consumes the long press, so the ordinary item click does not fire as
			// well.
			return true;
		}


		private boolean onDeleteMenuClick(MenuItem item) {
			String title = null;
			String message = null;

			// One selection uses the single-profile texts and several use the plural texts; with
			// none, title stays null and only an error message is shown.
			if (adapter.getSelectedPositions().size() == 1) {
				title = getResources().getString(R.string.delete_single_profile);
				message = getResources().getString(R.string.delete_single_profile_text);
			} else if (adapter.getSelectedPositions().size() > 1) {
				title = getResources().getString(R.string.delete_profiles);
				message = getResources().getString(R.string.delete_profiles_text);
			}

			// nothing selected -- tell the user instead of asking for confirmation
			if (title == null) {
				AlertHelper.showErrorMessage(
						VehicleProfileOverviewActivity.this,
						R.string.delete_no_profiles_text,
						R.string.delete_no_profiles
				);
			} else {
				new DialogBuilder(VehicleProfileOverviewActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(
								R.string.OK,
								(dialog, which) -> deleteSelectedVehicles(dialog, which)
						)
						.setNegativeButton(R.string.cancel, null )
						.show();
			}

			return true;
		}

		private void deleteSelectedVehicles(DialogInterface dialog, int id) {
			// Each selected vehicle is deleted and its TingelTourManager state is reset by VIN;
			// the rebuild afterwards gives the list a new adapter.
			for (Integer pos : adapter.getSelectedPositions()) {
				Vehicle vehicle = adapter.getItem(pos);
				AvaCarDatabase.getInstance().getNotificationDao().deleteAndNotify(vehicle);
				TingelTourManager manager = TingelTourManager.instance;
				manager.reset(vehicle.getVin());
				deleteMenuItem.setVisible(false);
			}
			VehicleProfileOverviewActivity.refreshList(VehicleProfileOverviewActivity.this);
		}

	}

	@Override
	public void onBackPressed() {
		// In multi-select mode, back hides the delete item and ends selection instead of leaving
		// the screen.
		if (adapter.isMultiSelectEnabled()) {
			if (deleteMenuItem == null) {
				deleteMenuItem = getDeleteMenuItem();
			}
			deleteMenuItem.setVisible(false);
			adapter.setMultiSelectEnabled(false);
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(de.daldazo.vwconnect.R.layout.activity_vehicle_profile_overview);
		setupToolbar();
		loadVehicleList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume shows deletions made on the detail screen; on first start the list
		// is built twice, once here and once in onCreate.
		loadVehicleList();
		trackScreen("ManageProfileScreen");
	}



}
