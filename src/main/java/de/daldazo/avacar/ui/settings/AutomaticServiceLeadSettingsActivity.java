/*
 * Lets the user switch automatic service leads for inspection and oil service on or off per
 * vehicle, with a third switch that mirrors and sets both. Checking a switch first asks for
 * consent to data transmission. handleSwitchChange then requires a phone number from the profile
 * and a known favourite service partner; if either is missing, it unchecks the switch and sends
 * the user to the profile or service-partner screen with a request code tied to that switch. On a
 * successful return the code is kept in pendingRequestCode and a refresh is requested, and when
 * the profile response arrives the switch is checked again and rerun. Accepted changes go through
 * saveSettings into the lead records and the vehicle.
 */
package de.daldazo.avacar.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AccessibilityHelper;
import app.core.ActiveVehicleManager;
import app.core.ApiResponse;
import app.core.AutomaticServiceLead;
import app.core.UserProfile;
import app.core.DialogBuilder;
import app.core.PreferenceStore;
import app.core.ProfileNavigation;
import app.core.CarImageAdapter;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.AutomaticServiceLeadManager;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.avacar.ui.service_partners.ServicePartnerActivity;
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileDetailActivity;
import de.daldazo.vwconnect.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Activity to manage the automatic service lead settings of a vehicle.
 */
public class AutomaticServiceLeadSettingsActivity extends BaseHomeActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes tie a returning profile or service-partner screen back to the switch that sent
     * the user there.
     */
    private int allRequestCode = 1001;
    private int inspectionRequestCode = 1002;
    private int oilServiceRequestCode = 1003;
    /**
     * Holds the request code of a switch waiting to be re-applied after a successful return; -1
     * means none is waiting.
     */
    private int pendingRequestCode = -1;

    private FrameLayout progressOverlay;

    private SwitchCompat allSwitch;
    private SwitchCompat inspectionSwitch;
    private SwitchCompat oilServiceSwitch;

    private Vehicle vehicle;

    /**
     * Set only in onServicePartnersLoaded, so until a profile response arrives it stays false and
     * every attempt to check a switch ends in the missing-data dialog.
     */
    private boolean hasPhoneNumber = false;
    /**
     * Recomputed by checkServicePartner on resume, after an activity result and whenever another
     * vehicle is picked.
     */
    private boolean hasServicePartner = false;
    private Dialog progressDialog;

    /**
     * Filled in an instance initializer, which runs after the request-code fields above because
     * field initializers run in textual order; placed above them, every code would be read as 0.
     */
    Map<Integer, Integer> switchIdToRequestCode = new HashMap<Integer, Integer>() {{
        put(R.id.allSwitch, allRequestCode);
        put(R.id.inspectionSwitch, inspectionRequestCode);
        put(R.id.oilServiceSwitch, oilServiceRequestCode);
    }};

    /**
     * Reverse of the map above, used by onServicePartnersLoaded to find the switch for a stored
     * code; both maps must list the same three pairs.
     */
    Map<Integer, Integer> requestCodeToSwitchId = new HashMap<Integer, Integer>() {{
        put(allRequestCode, R.id.allSwitch);
        put(inspectionRequestCode, R.id.inspectionSwitch);
        put(oilServiceRequestCode, R.id.oilServiceSwitch);
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_service_lead_settings);

        LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
        Toolbar toolbarView = toolbarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(PreferenceStore.INSTANCE.getInt("autoSp_shown_timeout", -1) == -1) {
            // No timeout stored yet: advance it twice
            AutomaticServiceLeadManager.advanceShowTimeout();
            AutomaticServiceLeadManager.advanceShowTimeout();
        }

        progressOverlay = (FrameLayout) findViewById(R.id.vwProfileProgressBar);

        // The clickable part of the text opens the importer page; the text is built once and
        // reused each time the info dialog opens.
        CharSequence accessibilityInfo = AccessibilityHelper.applyClickableText(getString(R.string.default_sp_message_long), this::openImporterPage);

        findViewById(R.id.sl_info).setOnClickListener((view)-> showInfoDialog(accessibilityInfo, view));

        // Uses the vehicle with the given VIN if one was passed, otherwise the active vehicle;
        // later code calls vehicle methods without a null check.
        String vin = getIntent().getStringExtra("intent_extra_vin");
        if(vin != null) {
            vehicle = AvaCarDatabase.getInstance().getNotificationDao().findByVin(vin);
        } else {
            vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        }

        // A switch counts as on only if services are activated, so an inactive vehicle shows all
        // switches off even when its lead flags are stored as true.
        boolean inspectOn = vehicle.isServicesActivated() && vehicle.isAutomaticServiceLeadInspection();
        inspectionSwitch = (SwitchCompat) findViewById(R.id.inspectionSwitch);
        // The state is set before the listener is attached, so filling in the stored state does
        // not open the consent dialog.
        inspectionSwitch.setChecked(inspectOn);
        inspectionSwitch.setOnCheckedChangeListener(this);
        boolean oilOn = vehicle.isServicesActivated() && vehicle.isAutomaticServiceLeadOil();
        oilServiceSwitch = (SwitchCompat) findViewById(R.id.oilServiceSwitch);
        oilServiceSwitch.setChecked(oilOn);
        oilServiceSwitch.setOnCheckedChangeListener(this);

        // The combined switch starts on only when both single switches are on.
        boolean allOn = inspectOn && oilOn;
        allSwitch = (SwitchCompat) findViewById(R.id.allSwitch);
        allSwitch.setChecked(allOn);
        allSwitch.setOnCheckedChangeListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = findViewById(R.id.vehicle_chooser);
        recyclerView.setLayoutManager(layoutManager);
        CarImageAdapter adapter = new CarImageAdapter(getBaseContext());
        adapter.setOnImageClickListener((position, v) -> onVehicleSelected(adapter, position, v));
        recyclerView.setAdapter(adapter);
        // With zero or one stored vehicle there is nothing to choose, so the chooser is hidden.
        if(AvaCarDatabase.getInstance().getNotificationDao().count() <= 1) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the current vehicle's switches before replacing it, then reloads the picked vehicle by
     * id so its stored flags and partner id are current. Finally it refreshes the partner check
     * and sets the switches quietly.
     */
    private void onVehicleSelected(CarImageAdapter adapter, int position, View v) {
        saveSettings();
        vehicle = adapter.getItem(position);
        vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(vehicle.getId());
        checkServicePartner();
        updateSwitches();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AvaCarApp.getInstance().getServiceManager().unregisterActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AvaCarApp.getInstance().getServiceManager().registerActivity(this);

        // Reloads the vehicle by id to pick up changes stored while this screen was paused, such
        // as activation on the vehicle detail screen.
        vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(vehicle.getId());
        refreshServiceLeadState();
    }

    /**
     * Sets all three switches from the vehicle with each listener detached, so nothing opens
     * dialogs or saves; the combined switch is on only when both others are.
     */
    private void updateSwitches() {
        boolean inspectionChecked = vehicle.isServicesActivated() && vehicle.isAutomaticServiceLeadInspection();
        inspectionSwitch.setOnCheckedChangeListener(null);
        inspectionSwitch.setChecked(inspectionChecked);
        inspectionSwitch.setOnCheckedChangeListener(this);
        boolean oilOn = vehicle.isServicesActivated() && vehicle.isAutomaticServiceLeadOil();
        oilServiceSwitch.setOnCheckedChangeListener(null);
        oilServiceSwitch.setChecked(oilOn);
        oilServiceSwitch.setOnCheckedChangeListener(this);
        boolean bothChecked = inspectionChecked & oilOn;

        allSwitch.setOnCheckedChangeListener(null);
        allSwitch.setChecked(bothChecked);
        allSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Opens the importer page in an external viewer through ACTION_VIEW.
     */
    private void openImporterPage() {
        String url = "https://portal.example/importer/#load/layer/importer";
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browser);
    }

    private void showInfoDialog(CharSequence accessibilityInfo, View infoIconView) {
        showAlert(R.string.information, accessibilityInfo, false, null);
    }

    /**
     * The listener stays attached, so unchecking here runs onCheckedChanged with false, which goes
     * through handleSwitchChange and saves the unchecked state before the detail screen opens.
     */
    private void openVehicleDetail(CompoundButton buttonView, DialogInterface dialog, int which) {
        buttonView.setChecked(false);
        Intent intent = new Intent(this, VehicleProfileDetailActivity.class);
        intent.putExtra("DETAIL_VEHICLE_ID", vehicle.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openProfileFromDialog(CompoundButton buttonView, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The listener is set on just the three mapped switches, so the lookup finds a code for
        // each of them before it is unboxed.
        openProfileForService(switchIdToRequestCode.get(buttonView.getId()));
    }

    private void openServicePartnerFromDialog(CompoundButton buttonView, DialogInterface dialog, int which) {
        dialog.dismiss();
        openServicePartner(switchIdToRequestCode.get(buttonView.getId()));
    }

    private void openProfileForService(int requestCode) {
        Intent profileIntent = new Intent(AvaCarApp.getInstance(), VWProfileActivity.class);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        profileIntent.putExtra("FIRST_START", false);
        profileIntent.putExtra("FORCE_PROFILE", false);
        profileIntent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
        // The result comes back to onActivityResult with the code of the switch that was refused.
        startActivityForResult(profileIntent, requestCode);
    }

    private void openServicePartner(int requestCode) {
        Intent spIntent = new Intent(this, ServicePartnerActivity.class);
        // CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which is not set
        // here.
        spIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        spIntent.putExtra("fromServiceLead", true);
        spIntent.putExtra("vehicleId", vehicle.getId());
        startActivityForResult(spIntent, requestCode);
    }

    private void checkServicePartner() {
        // True only when the vehicle's favourite service partner id is found in the cache.
        hasServicePartner = AvaCarDatabase.getInstance().getCacheDao().findInDatabase(vehicle.getFavouriteServicePartnerId()) != null;
    }

    private void refreshServiceLeadState() {
        checkServicePartner();
        // A refresh is started only when the data store reports it is needed; the progress shown
        // here is hidden again in onResponse.
        if (AvaCarApp.getInstance().getDataStore().needsRefresh()) {
            AvaCarApp.getInstance().getServiceManager().requestRefresh();
            showProgressOnUiThread();
        }
    }

    /**
     * Applies the change first, so any follow-up dialog from handleSwitchChange is already shown
     * when this consent dialog closes.
     */
    private void acceptDataTransmission(CompoundButton compoundButton, boolean isChecked, DialogInterface dialog, int id) {
        handleSwitchChange(compoundButton, isChecked);
        dialog.dismiss();
    }

    /**
     * showDismiss controls both whether the dialog can be cancelled and whether a Cancel button
     * appears; that button has no listener and only closes the dialog.
     */
    private void showAlert(int titleRes, CharSequence messageText, boolean showDismiss, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(titleRes);
        dialogBuilder.setMessage(messageText);
        dialogBuilder.setCancelable(showDismiss);
        if(showDismiss) {
            dialogBuilder.setNegativeButton(R.string.cancel, null);
        }
        dialogBuilder.setPositiveButton(R.string.OK, onPositive);
        dialogBuilder.show();
    }

    /**
     * The listener stays attached, so unchecking here runs onCheckedChanged with false and saves
     * the unchecked state through handleSwitchChange.
     */
    private static void resetButtonCheckedOnCancel(CompoundButton compoundButton, DialogInterface dialog, int id) {
        compoundButton.setChecked(false);
    }

    /**
     * Callers detach the listener around this call, so the uncheck does not reach
     * handleSwitchChange.
     */
    private static void resetButtonChecked(CompoundButton compoundButton, DialogInterface dialog, int id) {
        compoundButton.setChecked(false);
    }

    private boolean areInspectionAndOilChecked() {
        // The non-short-circuit & reads both switches; for booleans the result equals &&.
        return inspectionSwitch.isChecked() & oilServiceSwitch.isChecked();
    }

    private void handleSwitchChange(CompoundButton buttonView, boolean isChecked) {
        // Read after the toggle has already been applied, so it reflects the new state of the
        // switch that changed.
        boolean bothChecked = areInspectionAndOilChecked();
        // && binds tighter than ||, so the test is (phone and partner present) or unchecking;
        // unchecking is always allowed.
        if (hasPhoneNumber && hasServicePartner || !isChecked) {
            // Checking on a vehicle whose services are not activated offers activation on the
            // detail screen instead of saving. Cancel unchecks the switch again.
            if(!vehicle.isServicesActivated() && isChecked) {
                new DialogBuilder(this)
                        .setTitle(R.string.inactive_vehicle_title)
                        .setMessage(R.string.inactive_vehicle_msg)
                        .setPositiveButton(R.string.activate_vehicle, (dialog, id) -> openVehicleDetail(buttonView, dialog, id))
                        .setNegativeButton(R.string.cancel, (dialog, id) -> resetButtonCheckedOnCancel(buttonView, dialog, id))
                        .show();
            } else {
                //This action is valid
                switch (buttonView.getId()) {
                    // The combined switch sets both single switches quietly, so they do not each
                    // ask for consent again.
                    case R.id.allSwitch:
                        inspectionSwitch.setOnCheckedChangeListener(null);
                        oilServiceSwitch.setOnCheckedChangeListener(null);
                        inspectionSwitch.setChecked(isChecked);
                        oilServiceSwitch.setChecked(isChecked);
                        inspectionSwitch.setOnCheckedChangeListener(this);
                        oilServiceSwitch.setOnCheckedChangeListener(this);
                        break;
                    // Example: checking inspection while oil service is already on makes
                    // bothChecked true, so the combined switch is turned on without firing its
                    // listener.
                    case R.id.inspectionSwitch:
                        allSwitch.setOnCheckedChangeListener(null);
                        allSwitch.setChecked(bothChecked);
                        allSwitch.setOnCheckedChangeListener(this);
                        if(isChecked) {
                            AutomaticServiceLeadManager.clearDataRemovedState(vehicle);
                            AutomaticServiceLeadManager.stopShowing();
                        }
                        break;
                    case R.id.oilServiceSwitch:
                        allSwitch.setOnCheckedChangeListener(null);
                        allSwitch.setChecked(bothChecked);
                        allSwitch.setOnCheckedChangeListener(this);
                        if(isChecked){
                            AutomaticServiceLeadManager.clearDataRemovedState(vehicle);
                            AutomaticServiceLeadManager.stopShowing();
                        }
                        break;
                }
                // Runs for every accepted change, unchecks included, so the stored leads always
                // follow the switches.
                saveSettings();
            }
        } else {
            //Error Case
            //User must go through profile if phone is missing

            DialogInterface.OnClickListener onPositive = (dialog, id) -> openServicePartnerFromDialog(buttonView, dialog, id);
            // The positive button opens the service-partner screen by default. It opens the
            // profile only when just the phone number is missing; when both are missing, the
            // service-partner screen is used.
            int title;
            int message;
            if (!hasPhoneNumber && hasServicePartner) {
                title = R.string.settings_automatic_service_lead_missing_phone_title;
                message = R.string.settings_automatic_service_lead_missing_phone_description;
                onPositive = (dialog, id) -> openProfileFromDialog(buttonView, dialog, id);
            } else if (!hasServicePartner && hasPhoneNumber) {
                title = R.string.settings_automatic_service_lead_missing_sp_title;
                message = R.string.settings_automatic_service_lead_missing_sp_description;
            } else {
                title = R.string.settings_automatic_service_lead_missing_both_title;
                message = R.string.settings_automatic_service_lead_missing_both_description;
            }
            // Unchecked quietly so the refused switch does not show as on behind the dialog.
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(false);
            buttonView.setOnCheckedChangeListener(this);

            showAlert(title, getString(message), true, onPositive);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled returns are ignored; the switch stays off and no refresh is started.
        if (resultCode == RESULT_OK) {
            pendingRequestCode = requestCode;
            refreshServiceLeadState();
        }
    }

    private void saveSettings() {
        // The two lead records, named "Service" and "OilService", are looked up for the vehicle
        // and created when missing.
        AutomaticServiceLead serviceDTO = AvaCarDatabase.getInstance().getLanguageDao()
                .findLeadByType(vehicle, "Service");
        if(serviceDTO == null) {
            serviceDTO = new AutomaticServiceLead();
            serviceDTO.setVehicleId(vehicle.getId());
            serviceDTO.setName("Service");
            // Inserted before its activated state is set; the update below writes that state.
            AvaCarDatabase.getInstance().getLanguageDao().insertReporting(serviceDTO);
        }
        serviceDTO.setActivated(inspectionSwitch.isChecked());

        AutomaticServiceLead oilServiceDTO = AvaCarDatabase.getInstance().getLanguageDao()
                .findLeadByType(vehicle, "OilService");
        if(oilServiceDTO == null) {
            oilServiceDTO = new AutomaticServiceLead();
            oilServiceDTO.setVehicleId(vehicle.getId());
            oilServiceDTO.setName("OilService");
            AvaCarDatabase.getInstance().getLanguageDao().insertReporting(oilServiceDTO);
        }
        oilServiceDTO.setActivated(oilServiceSwitch.isChecked());

        AvaCarDatabase.getInstance().getLanguageDao().update(serviceDTO);
        AvaCarDatabase.getInstance().getLanguageDao().update(oilServiceDTO);

        // The vehicle flags are copied from the records, so the vehicle and the lead rows agree.
        vehicle.setAutomaticServiceLeadInspection(serviceDTO.isActivated());
        vehicle.setAutomaticServiceLeadOil(oilServiceDTO.isActivated());

        // After the vehicle is written, the manager reloads its vehicles and listeners on that key
        // are notified.
        AvaCarDatabase.getInstance().getNotificationDao().update(vehicle, false, false);
        //Reload the vehicles held by the manager
        ActiveVehicleManager.INSTANCE.reloadVehicles();
        AvaCarDatabase.getInstance().getNotificationDao().notifyListeners("vehicleautomaticServiceLeadOil/" + vehicle.getId() + "/0");
    }

    /**
     * Public so callbacks arriving off the main thread can hide the progress safely.
     */
    public void hideProgressOnUiThread() {
        runOnUiThread(() -> hideProgress());
    }

    private void hideProgress() {
        progressOverlay.setVisibility(View.INVISIBLE);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgressOnUiThread() {
        runOnUiThread(() -> showProgress());
    }

    private void showProgress() {
        progressOverlay.setVisibility(View.VISIBLE);
        if (this.progressDialog == null) {
            // A non-cancelable panel dialog sits over the overlay so back presses cannot close it.
            // It is created once and reused until hideProgress clears it.
            this.progressDialog = new Dialog(this, android.R.style.Theme_Panel);
            this.progressDialog.setCancelable(false);
        }
        this.progressDialog.show();
    }

    private void onServicePartnersLoaded(UserProfile data) {
        // The phone check comes from the freshly loaded profile, so a number added on the profile
        // screen counts on return.
        hasPhoneNumber = ProfileNavigation.hasValidPhoneProfile(data);

        if(pendingRequestCode != -1) {
            // Example: returning with code 1002 selects the inspection switch, which is checked
            // quietly and then passed to handleSwitchChange.
            SwitchCompat sw = (SwitchCompat) findViewById(requestCodeToSwitchId.get(pendingRequestCode));
            sw.setOnCheckedChangeListener(null);
            sw.setChecked(true);
            sw.setOnCheckedChangeListener(this);
            // Calling handleSwitchChange directly skips the consent dialog, which was already
            // accepted before the user left this screen.
            handleSwitchChange(sw, true);
        }
        // Cleared in every case so a later profile response does not re-apply the same switch.
        pendingRequestCode = -1;
    }

    @Override
    public void onCancel(ApiResponse aCall) {

    }

    @Override
    public void onRequestStarted(ApiResponse<ResponseBody> aCall) {

    }

    @Override
    public void onFinish(ApiResponse<ResponseBody> response) {

    }

    @Override
    public void onResponse(ApiResponse<UserProfile> response) {
        // A profile with data updates the switches. A missing profile with a failed response shows
        // the error. A missing profile with a successful response only hides the progress.
        UserProfile data = response.getData();
        if (data != null) {
            runOnUiThread(() -> onServicePartnersLoaded(data));

        } else if (!response.isSuccessful()) {
            //Failed
            runOnUiThread(() -> showLoadFailedDialog());
        }
        // Runs in every case so the blocking progress dialog is always removed.
        hideProgressOnUiThread();
    }

    private void showLoadFailedDialog() {
        AlertDialog.Builder alertDialog = new DialogBuilder(this);
        // Cannot be cancelled, and OK closes the screen, because the switches cannot be checked
        // correctly without the profile.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.profile_loading_failed_title));
        alertDialog.setMessage(getString(R.string.profile_loading_failed_text));
        alertDialog.setPositiveButton(getResources().getString(R.string.OK),
                (dialog, which) -> closeOnDialogConfirm(dialog, which));
        alertDialog.show();
    }

    private void closeOnDialogConfirm(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onFailure(ApiResponse<ResponseBody> aCall) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking asks for consent first and changes nothing until Accept calls
        // handleSwitchChange; unchecking skips the consent step and goes straight there.
        if(isChecked) {
            AlertDialog.Builder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(R.string.data_transmission);
            dialogBuilder.setMessage(R.string.data_transmission_infotext);
            dialogBuilder.setPositiveButton(R.string.accept, (dialog, id) -> acceptDataTransmission(buttonView, isChecked, dialog, id));
            // The listener is detached while unchecking here, so cancelling only restores the
            // previous unchecked state and leaves the other switches and stored settings as they are.
            dialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                buttonView.setOnCheckedChangeListener(null);
                resetButtonChecked(buttonView, dialog, id);
                buttonView.setOnCheckedChangeListener(this);
            });
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } else {
            handleSwitchChange(buttonView, isChecked);
        }
    }
}
