/*
 * Base fragment for home screens that wires the toolbar up button to back navigation and runs
 * checks on each resume. onResume enables the dialog manager, sets up the up button and may start
 * a background battery-optimization check. It then suspends the dialog manager and triggers the
 * primary-device and rate-app checks. The battery check reads inactive trips off the main thread
 * and posts a dialog to the UI thread. That dialog's buttons either open system settings or store
 * a flag that stops later checks.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import de.daldazo.avacar.backend_integration.backup_restore.PrimaryDeviceCheck;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.DialogManager;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

public class HomeFragment extends HostFragment implements Checkable {
    private boolean showUpButton = false;
    /**
     * Zero makes onCreateView defer to the superclass; any other value is inflated without
     * attaching it to the container.
     */
    private int layoutResId = 0;

    public HomeFragment() {
    }

    public HomeFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * A subclass returns false to skip both the battery-optimization check and the freemium
     * registration call in onResume.
     */
    protected boolean isEnergyCheckEnabled() {
        return true;
    }

    /**
     * Always false in this class.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    protected void setActivityTitle(String title) {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    public void onTitleChanged(String newTitle) {
    }

    protected void goBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * When the REDESIGN feature applies, all main menu actions are hidden first. If both views
     * exist, a click calls goBack. When the image is GONE, the click area is made non-clickable,
     * though the listener is still set.
     */
    public void setupUpButton() {
        if (Feature.REDESIGN.checkConditions()) {
            MainMenuManager.instance.hideAllActions();
        }
        ImageView upImage = (ImageView) getActivity().findViewById(R.id.home_as_up_wrapper_image);
        View upButton = getActivity().findViewById(R.id.home_as_up_wrapper_click);
        if (upButton != null && upImage != null) {
            upButton.setOnClickListener(view -> onUpButtonClicked(view));
            if (upImage.getVisibility() == View.GONE) {
                upButton.setClickable(false);
            }
        }
    }

    /**
     * Clears the toolbar elevation only on a BaseHomeActivity; onHidden is the counterpart that
     * sets it again.
     */
    protected void updateUpNavigation() {
        ComponentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseHomeActivity) {
            ((BaseHomeActivity) activity).clearToolbarElevation();
        }
    }

    /**
     * Returns false without navigating when hosted by MainActivity; otherwise navigates up in the
     * bottom nav host's controller and returns true.
     */
    protected boolean handleNavigateUp() {
        if (getActivity() instanceof MainActivity) {
            return false;
        }
        androidx.navigation.Navigation.findNavController(getActivity(), R.id.main_bottom_nav_host_fragment).navigateUp();
        return true;
    }

    /** Called by subclasses after they released their adapters; nothing else is held here. */
    protected void releaseResources() {
    }

    protected void onHidden() {
        ComponentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseHomeActivity) {
            ((BaseHomeActivity) activity).setToolbarElevation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutResId == 0 ? super.onCreateView(inflater, container, savedInstanceState) : inflater.inflate(layoutResId, container, false);
    }

    /**
     * onPause and onResume act on up navigation only when showUpButton is true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (showUpButton) {
            onHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog manager is enabled only while the up button and energy checks run, and it is
        // suspended before the primary-device and rate-app checks. The energy dialog itself is
        // posted later from the background thread.
        DialogManager dialogManager = DialogManager.instance;
        dialogManager.enable();
        if (showUpButton) {
            updateUpNavigation();
        }
        setupUpButton();
        if (isEnergyCheckEnabled()) {
            checkBatteryOptimization();
            if (Feature.MEV.checkConditions()) {
                FreemiumManager.getInstance().isRegistered();
            }
        }
        dialogManager.suspend();
        PrimaryDeviceCheck.getInstance().checkInBackground(getActivity());
        RateAppManager.getInstance().tryShowRateDialog(getActivity());
    }

    private void onUpButtonClicked(View view) {
        goBack();
    }

    /**
     * No thread starts once the user has picked the do-not-show option; otherwise the trip query
     * runs off the main thread.
     */
    private void checkBatteryOptimization() {
        if (!PreferenceStore.INSTANCE.getBooleanWithDefault("energy_exception_show_no_more", false)) {
            new Thread(() -> checkEnergyException()).start();
        }
    }

    private void checkEnergyException() {
        TripDao tripDao = TripDao.getInstance();
        // The dialog is considered only when the inactive-trip query for the current vehicle
        // returns at least one trip.
        if (!tripDao.getInactiveTrips(ActiveVehicleManager.instance.ensureCurrentVehicle(), 10).isEmpty()) {
            ComponentActivity activity = getActivity();
            // the fragment may have been detached while the trips were loading
            if (activity == null) {
                return;
            }
            // "power" is the power service name; the dialog is posted only when the app is not
            // exempt from battery optimizations.
            if (!((PowerManager) activity.getSystemService("power")).isIgnoringBatteryOptimizations(activity.getPackageName())) {
                postEnergyDialog();
            }
        }
    }

    private void postEnergyDialog() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            // Dialogs must be built on the UI thread; a fragment detached by then shows nothing.
            activity.runOnUiThread(() -> {
                if (getActivity() != null) {
                    showEnergyExceptionDialog();
                }
            });
        }
    }

    /**
     * Relies on postEnergyDialog having just checked that the fragment is still attached before
     * getContext is used.
     */
    private void showEnergyExceptionDialog() {
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setTitle(R.string.energy_exception_dialog_title);
        builder.setMessage(R.string.energy_exception_dialog_text);
        builder.setCancelable(true);
        // The continue button opens the battery optimization settings; the other button stores the
        // flag that checkBatteryOptimization reads, so later resumes start no check.
        builder.setPositiveButton(R.string.freemium_continue, (dialog, id) -> openBatterySettings(dialog, id));
        builder.setNegativeButton(R.string.location_services_info_do_not_show_anymore, (dialog, id) -> suppressEnergyDialog(dialog, id));
        builder.show();
    }

    private void openBatterySettings(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent();
        intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        startActivity(intent);
    }

    private void suppressEnergyDialog(DialogInterface dialogInterface, int which) {
        PreferenceStore.INSTANCE.setBoolean("energy_exception_show_no_more", true);
    }
}
