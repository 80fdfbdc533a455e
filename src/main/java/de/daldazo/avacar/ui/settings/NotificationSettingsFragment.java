/*
 * Builds a settings screen of per-vehicle notification switches, one per notification type plus an
 * "all" switch that mirrors and drives the others. onCreateView finds the switches inside their
 * rows. onViewCreated then sets each switch from the active vehicle's stored flags and attaches
 * its listener, binding the all-switch last so it can be derived from the rest. Every toggle goes
 * through applyNotificationSetting. That method stores the flag on the vehicle, keeps the
 * all-switch and the individual switches consistent with each other, and deletes one stored oil
 * notification.
 */
package de.daldazo.avacar.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.core.ActiveVehicleManager;
import app.core.DialogBuilder;
import app.core.HomeFragment;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileDetailActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow;
import de.daldazo.vwconnect.R;

public class NotificationSettingsFragment extends HomeFragment
{

    /*
     All Button
     */
    private SwitchCompat allSwitch;

    /*
     Warnings Button
     */
    private SwitchCompat warningsSwitch;

    /*
     Inspection Button
     */
    private SwitchCompat inspectionSwitch;

    /*
     Tires Button
     */
    private SwitchCompat tiresSwitch;

    /*
    Challenges Button
     */
    private SwitchCompat challengesSwitch;
    private LayoutViewSettingsRow challengesRow;

    /*
    Refuel Button
    */
    private SwitchCompat refuelSwitch;
    private LayoutViewSettingsRow refuelRow;

    /*
    Oil Button
    */
    private SwitchCompat oilSwitch;
    private LayoutViewSettingsRow oilRow;

    /**
     * Set in onViewCreated for electric vehicles whose two oil-change values both equal
     * -2.147483648E9. When true, the oil row is hidden and isEverySwitchOn treats the oil switch
     * as on.
     */
    private boolean refuelDataMissing = false;

    /*
    Because I play switch chains as well in the "all"-switch listener, I need to prevent switch chains
     */
    private boolean ignoreAllToggle = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, so it is not attached here and the fragment
        // returns it for the host to attach.
        View view = inflater.inflate(R.layout.fragment_notification_settings, null);

        // Rows without their own field are only needed to reach their inner switch, so this one
        // variable is reused for them; the challenges, refuel and oil rows are kept in fields
        // because onViewCreated changes their title or visibility.
        LayoutViewSettingsRow row;

        row = view.findViewById(R.id.setting_notification_all);
        this.allSwitch = row.findViewById(R.id.settings_item_switch);

        row = view.findViewById(R.id.setting_notification_warnings);
        this.warningsSwitch = row.findViewById(R.id.settings_item_switch);

        row = view.findViewById(R.id.setting_notification_inspection);
        this.inspectionSwitch = row.findViewById(R.id.settings_item_switch);

        row = view.findViewById(R.id.setting_notification_tires);
        this.tiresSwitch = row.findViewById(R.id.settings_item_switch);

        challengesRow = view.findViewById(R.id.setting_notification_challenges);
        this.challengesSwitch = challengesRow.findViewById(R.id.settings_item_switch);

        refuelRow = view.findViewById(R.id.setting_notification_refuel);
        this.refuelSwitch = refuelRow.findViewById(R.id.settings_item_switch);

        oilRow = view.findViewById(R.id.setting_notification_oil);
        this.oilSwitch = oilRow.findViewById(R.id.settings_item_switch);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The same current vehicle feeds every bind step, and each switch shows on only if the
        // vehicle's services are activated and that type's flag is enabled.
        Vehicle vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();

        bindWarningsSwitch(vehicle);
        bindRefuelSwitch(vehicle);
        bindInspectionSwitch(vehicle);
        bindOilSwitch(vehicle);
        bindTiresSwitch(vehicle);
        bindChallengesSwitch(vehicle);

        // This must run before bindAllSwitch, because isEverySwitchOn reads refuelDataMissing to
        // decide whether the hidden oil switch counts.
        if (vehicle.isElectric())
        {
            refuelRow.setTitleText(getString(R.string.notification_settings_electric_refuel));
            refuelDataMissing = vehicle.getOilChangeKilometer() == -2.147483648E9
                    && vehicle.getOilChangeDays() == -2.147483648E9;

            if (refuelDataMissing)
            {
                oilRow.setVisibility(View.GONE);
            }
        }
        // Bound last, since its state is computed from the six switches set above.
        bindAllSwitch(vehicle);
    }

    private void bindAllSwitch(Vehicle vehicle)
    {
        // Writes the derived ALL flag back, so the stored value matches the screen even if it was
        // saved differently before. Example: services active with every switch on except tires
        // gives false.
        boolean on = vehicle.isServicesActivated() && isEverySwitchOn();
        vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.ALL.getKey(), on);

        // setChecked runs before the listener is attached, so setting the initial state does not
        // call applyNotificationSetting.
        this.allSwitch.setChecked(on);

        this.allSwitch.setOnCheckedChangeListener(this::onAllToggled);
    }

    private void onAllToggled(CompoundButton buttonView, boolean b)
    {
        if (!ignoreAllToggle)
        {
            applyNotificationSetting(AppNotificationManager.NotificationType.ALL.getKey(), b);
        }
    }

    /**
     * ANDs the six switch states. The oil switch may be off without making the result false when
     * refuelDataMissing is set.
     */
    private boolean isEverySwitchOn()
    {
        boolean on = true;

        on &= warningsSwitch.isChecked();
        on &= refuelSwitch.isChecked();
        on &= inspectionSwitch.isChecked();
        on &= oilSwitch.isChecked() || refuelDataMissing;
        on &= tiresSwitch.isChecked();
        on &= challengesSwitch.isChecked();

        return on;
    }

    private void bindWarningsSwitch(Vehicle vehicle)
    {boolean activated = vehicle.isServicesActivated();

        boolean on = activated && AppNotificationManager.NotificationType.WARNING.isEnabled();
        // As with every bind method, the state is set before the listener is attached, so loading
        // the screen saves nothing.
        this.warningsSwitch.setChecked(on);

        this.warningsSwitch.setOnCheckedChangeListener((buttonView, b) ->
        {
            onWarningsToggled(buttonView, b);
        });
    }

    private void onWarningsToggled(CompoundButton buttonView, boolean b)
    {
        // Passes the switch's current checked state, which equals b inside the listener.
        applyNotificationSetting(AppNotificationManager.NotificationType.WARNING.getKey(), buttonView.isChecked());
    }

    private void bindRefuelSwitch(Vehicle vehicle)
    {boolean activated = vehicle.isServicesActivated();

        boolean on = activated && AppNotificationManager.NotificationType.REFUEL.isEnabled();
        this.refuelSwitch.setChecked(on);

        this.refuelSwitch.setOnCheckedChangeListener((buttonView, b) ->
        {
            onRefuelToggled(buttonView, b);
        });
    }

    private void onRefuelToggled(CompoundButton buttonView, boolean b)
    {
        applyNotificationSetting(AppNotificationManager.NotificationType.REFUEL.getKey(), buttonView.isChecked());
    }

    private void bindInspectionSwitch(Vehicle vehicle)
    {
        boolean activated = vehicle.isServicesActivated();

        boolean on = activated && AppNotificationManager.NotificationType.INSPECTION.isEnabled();
        this.inspectionSwitch.setChecked(on);
        this.inspectionSwitch.setOnCheckedChangeListener((buttonView, b) ->
        {
            onInspectionToggled(buttonView, b);
        });
    }

    private void onInspectionToggled(CompoundButton buttonView, boolean b)
    {
        applyNotificationSetting(AppNotificationManager.NotificationType.INSPECTION.getKey(), buttonView.isChecked());
    }

    private void bindOilSwitch(Vehicle vehicle)
    {
        boolean activated = vehicle.isServicesActivated();

        boolean on = activated && AppNotificationManager.NotificationType.OIL.isEnabled();
        this.oilSwitch.setChecked(on);
        this.oilSwitch.setOnCheckedChangeListener((buttonView, b) ->
        {
            onOilToggled(buttonView, b);
        });
    }

    private void onOilToggled(CompoundButton buttonView, boolean b)
    {
        applyNotificationSetting(AppNotificationManager.NotificationType.OIL.getKey(), buttonView.isChecked());
    }

    private void bindTiresSwitch(Vehicle vehicle)
    {
        boolean activated = vehicle.isServicesActivated();

        boolean on = activated && AppNotificationManager.NotificationType.TIRE.isEnabled();
        this.tiresSwitch.setChecked(on);
        this.tiresSwitch.setOnCheckedChangeListener((buttonView, b) ->
        {
            onTiresToggled(buttonView, b);
        });
    }

    private void onTiresToggled(CompoundButton buttonView, boolean b)
    {
        applyNotificationSetting(AppNotificationManager.NotificationType.TIRE.getKey(), buttonView.isChecked());
    }

    private void bindChallengesSwitch(Vehicle vehicle)
    {
        boolean activated = vehicle.isServicesActivated();

        boolean on = activated && AppNotificationManager.NotificationType.CHALLENGE.isEnabled();
        this.challengesSwitch.setChecked(on);
        this.challengesSwitch.setOnCheckedChangeListener((buttonView, b) ->
        {
            onChallengesToggled(buttonView, b);
        });
    }

    private void onChallengesToggled(CompoundButton buttonView, boolean b)
    {
        applyNotificationSetting(AppNotificationManager.NotificationType.CHALLENGE.getKey(), buttonView.isChecked());
    }

    /**
     * Central handler for all seven switches. An inactive vehicle only gets a dialog pointing to
     * its profile, with nothing saved. Otherwise the type's flag is saved and either the six
     * switches follow ALL or the all-switch follows the six.
     */
    private void applyNotificationSetting(String notificationTypeKey, boolean buttonIsChecked)
    {
        // Re-reads the current vehicle on every toggle instead of using the one bound in
        // onViewCreated.
        Vehicle vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();

        if (!vehicle.isServicesActivated())
        {
            new DialogBuilder(getActivity())
                    .setTitle(String.format(getString(R.string.deactivated_vehicle_title), vehicle.getDisplayName()))
                    .setMessage(String.format(getString(R.string.deactivated_vehicle_msg), vehicle.getDisplayName()))
                    .setPositiveButton(getString(R.string.settings_vehicle_management_section).replace("-", "-\n"),
                            (dialog, which) -> openVehicleProfile(vehicle, dialog, which))
                    .setNegativeButton(R.string.cancel, null)
                    .show();

            return;
        }
        vehicle.saveNotificationFlag(notificationTypeKey, buttonIsChecked);

        boolean newSwitchState = buttonIsChecked;
        // Each setChecked below that changes a switch fires that switch's listener and re-enters
        // this method. Those nested calls recompute the all-switch and may briefly uncheck it
        // until the last switch is on.
        if (notificationTypeKey.equals(AppNotificationManager.NotificationType.ALL.getKey()))
        {
            warningsSwitch.setChecked(newSwitchState);
            refuelSwitch.setChecked(newSwitchState);
            inspectionSwitch.setChecked(newSwitchState);
            oilSwitch.setChecked(newSwitchState);
            tiresSwitch.setChecked(newSwitchState);
            challengesSwitch.setChecked(newSwitchState);

            // The flags are saved directly too, because a switch already in the target state fires
            // no listener and would otherwise keep a stale flag.
            vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.WARNING.getKey(), newSwitchState);
            vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.REFUEL.getKey(), newSwitchState);
            vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.INSPECTION.getKey(), newSwitchState);
            vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.OIL.getKey(), newSwitchState);
            vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.TIRE.getKey(), newSwitchState);
            vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.CHALLENGE.getKey(), newSwitchState);
        } else
        {
            // For any single type, the all-switch is on only when isEverySwitchOn is true.
            // Example: turning tires off with the rest on gives false.
            newSwitchState = isEverySwitchOn();
            if (!newSwitchState)
            {
                // Guarded only when unchecking. A true value is allowed through to onAllToggled,
                // which re-applies ALL and saves all six flags as on.
                ignoreAllToggle = true;
            }
            this.allSwitch.setChecked(newSwitchState);
            ignoreAllToggle = false;

            vehicle.saveNotificationFlag(AppNotificationManager.NotificationType.ALL.getKey(), newSwitchState);
        }

        // The deletion runs after every saved change, on both branches, but not when the
        // inactive-vehicle dialog returned early.
        AvaCarDatabase avaCarDatabase = AvaCarDatabase.getInstance();

        // Reset automatically planned oil service
        String leadOilNotificationId = "vehicleautomaticServiceLeadOil/" + ActiveVehicleManager.instance.ensureCurrentVehicle().getId() + "/0";
        avaCarDatabase.getNotificationDao().deleteByKey(leadOilNotificationId);
    }

    /**
     * Opens the profile of the vehicle named in the dialog. CLEAR_TOP reuses an existing instance
     * of that activity in the task and clears the activities above it. The dialog and which
     * arguments are not used.
     */
    private void openVehicleProfile(Vehicle vehicle, DialogInterface dialog, int which)
    {
        Intent intent = new Intent(getActivity(), VehicleProfileDetailActivity.class);
        intent.putExtra("DETAIL_VEHICLE_ID", vehicle.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
