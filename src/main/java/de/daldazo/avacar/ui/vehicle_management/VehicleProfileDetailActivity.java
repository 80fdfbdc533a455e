/*
 * Shows one vehicle profile, found by the id that launch puts in the "DETAIL_VEHICLE_ID" extra,
 * and lets the user delete it or switch its services. onCreate sets the layout and toolbar and
 * then calls populateVehicle, which stores the vehicle field that the click handlers and the
 * switch listener read later. Turning the switch on hands over to ActiveVehicleManager's dialog,
 * and cancelling that dialog turns the switch back off. Turning it off resets a per-vehicle
 * preference, saves the flag and refreshes the vehicle list. Deleting asks for confirmation first
 * and then finishes the activity.
 */
package de.daldazo.avacar.ui.vehicle_management;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.DialogBuilder;
import app.core.PreferenceStore;
import app.core.CarPlatformResolver;

public class VehicleProfileDetailActivity extends BaseHomeActivity implements CompoundButton.OnCheckedChangeListener {

	private Vehicle vehicle;



	/**
	 * On OK, deactivates services for the given profile and forces the switch off; l runs only on
	 * cancel, and the disclaimer icon passes null, so cancelling there does nothing more.
	 */
	private void showDeactivateServicesDialog(final Vehicle profile, DialogInterface.OnCancelListener l) {
		new DialogBuilder(this)
				.setTitle(R.string.settings_service)
				.setMessage(R.string.deactivate_services_disclaimer)
				.setPositiveButton(R.string.OK, (dialog, which) -> {
						deactivateServices(profile, dialog, which);
						restoreServicesSwitch(findViewById(R.id.vehicle_detail_services_switch), dialog);
					})
				.setOnCancelListener(l)
				.show();
	}

	private void onDisclaimerClick(View v) {
		showDeactivateServicesDialog(vehicle, null);
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.tool_bar_layout).findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void deleteVehicle(DialogInterface dialog, int which) {
		AvaCarDatabase.getInstance().getNotificationDao().deleteAndNotify(vehicle);
		// The activity closes after the delete, so it is not left showing a removed vehicle.
		finish();
	}

	private void populateVehicle() {
		Intent intent = getIntent();
		// A missing extra yields -1; if no vehicle matches the id, the method returns before any
		// view is filled or any listener is attached.
		long id = intent.getLongExtra("DETAIL_VEHICLE_ID", -1);
		vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(id);
		if (null == vehicle) {
			return;
		}

		// photo
		CarPlatformResolver.setVehicleImage(this, vehicle, findViewById(R.id.my_volkswagen_photo));

		TextView nickname = findViewById(R.id.vehicle_detail_name_value);
		nickname.setText(vehicle.getDisplayName());

		TextView plate = findViewById(R.id.vehicle_detail_plate_value);
		plate.setText(vehicle.getLicencePlate());

		Button deleteButton = findViewById(R.id.vehicle_detail_delete_profile_btn);
		// The delete button is hidden when this vehicle equals the one returned by
		// ensureCurrentVehicle.
		if (vehicle.equals(ActiveVehicleManager.instance.ensureCurrentVehicle())) {
			// the current vehicle can't be deleted
			deleteButton.setVisibility(View.GONE);
		}

		ImageView disclaimerIcon = findViewById(R.id.vehicle_detail_info_disclaimer);
		disclaimerIcon.setOnClickListener(v -> onDisclaimerClick(v));
		deleteButton.setOnClickListener(v -> onDeleteClick(v));

		// services
		SwitchCompat servicesSwitch = findViewById(R.id.vehicle_detail_services_switch);
		servicesSwitch.setChecked(vehicle.getServicesActivated());
		// The listener is attached only after setChecked, so restoring the saved state does not
		// fire onCheckedChanged or open a dialog.
		servicesSwitch.setOnCheckedChangeListener(this);
	}



	/**
	 * Does the same steps as the off branch of onCheckedChanged and also deletes one notification.
	 * For id 42 it sets "42_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP" to Long.MIN_VALUE and deletes the
	 * key "vehicleautomaticServiceLeadOil/42/0".
	 */
	private static void deactivateServices(Vehicle vehicle, DialogInterface dialog, int which) {
		// Reset indicator that first service card was displayed.
		String key = vehicle.getId() + "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP";
		PreferenceStore.INSTANCE.setLong(key, Long.MIN_VALUE);

		vehicle.setServicesActivated(false);
		AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);

		ActiveVehicleManager vm = ActiveVehicleManager.instance;
		vm.refreshVehicles();

		// remove the oil service lead notification of this vehicle
		String pattern = "vehicleautomaticServiceLeadOil/" + vehicle.getId();
		AvaCarDatabase.getInstance().getNotificationDao().deleteByKey(pattern + "/0");
	}

	public static void launch(Context context, Vehicle vehicle) {
		Intent intent = new Intent(context, VehicleProfileDetailActivity.class);
		// With CLEAR_TOP, if this activity is already in the task, the activities above it are
		// closed instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("DETAIL_VEHICLE_ID", vehicle.getId());
		context.startActivity(intent);
	}




	private void restoreServicesSwitch(CompoundButton buttonView, DialogInterface dialog) {
		// revert switch button to OFF
		buttonView.setOnCheckedChangeListener(null);
		buttonView.setChecked(false);
		buttonView.setOnCheckedChangeListener(this);
	}





	private void onDeleteClick(View v) {
		new DialogBuilder(this)
				.setTitle(R.string.info)
				.setMessage(R.string.delete_single_profile_text)
				.setPositiveButton(R.string.yes, (dialog, which) -> {
						deleteVehicle(dialog, which);
					})
				.setNegativeButton(R.string.no, null)
				.show();
	}





	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// attempt to activate services; cancelling the dialog reverts the switch
			ActiveVehicleManager vm = ActiveVehicleManager.instance;
			// Only cancelling is handled here, by turning the switch back off; what happens on
			// confirmation is left to showVehicleDialog.
			DialogInterface.OnCancelListener l = (dialog -> restoreServicesSwitch(buttonView, dialog));
			vm.showVehicleDialog(this, vehicle, l);
		}
		else {
			// deactivate services immediately
			String key = vehicle.getId() + "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP";
			PreferenceStore.INSTANCE.setLong(key, Long.MIN_VALUE);

			vehicle.setServicesActivated(false);
			AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);

			ActiveVehicleManager vm = ActiveVehicleManager.instance;
			vm.refreshVehicles();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_profile_detail);
		setupToolbar();
		populateVehicle();
	}


}
