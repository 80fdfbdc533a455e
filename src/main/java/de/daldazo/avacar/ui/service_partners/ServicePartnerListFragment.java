/*
 * Shows the service partners for one vehicle and lets the user pick or change that vehicle's
 * favourite partner. onCreateView finds the vehicle from the activity intent's "vehicleId" extra,
 * or from fragment arguments when the redesign feature is on. It then loads partners from
 * AppState, capped at PartnerLimits, and wires a ServicePartnersAdapter whose selection callbacks
 * come back into onServicePartnerSelected. A selection is either applied at once or confirmed
 * first; applyServicePartner then saves it, clears the related notification entries and picks the
 * next screen from intent flags. Row taps take a separate path that returns the partner code to
 * the caller in contact mode, or hands the partner to partnerClickListener otherwise. The fragment
 * listens for vehicle switches between onStart and onStop.
 */
package de.daldazo.avacar.ui.service_partners;

import app.core.VwcLogger;
import app.core.PartnerClickListener;
import app.core.ServicePartner;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.firststart.VWLoginWelcomeActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.AppState;
import app.core.CarServiceViewModel;
import app.core.DealershipChallenge;
import app.core.DialogBuilder;
import app.core.LocationHelper;
import app.core.PartnerLimits;
import app.core.PartnerSelectionViewModel;
import app.core.PermissionHelper;
import app.core.PreferenceStore;
import app.core.ScreenStateManager;
import app.core.ServicePartnersAdapter;
import androidx.navigation.Navigation;

public class ServicePartnerListFragment extends Fragment implements ServicePartnersFragment.ServicePartnerSelectionListener, ActiveVehicleManager.ProfileListener {
    private FrameLayout progressContainer;
    private ListView partnersList;
    private ServicePartnersAdapter partnerAdapter;
    private Vehicle selectedVehicle;
    /**
     * -1 means no explicit vehicle was passed; onCreateView and onResume then fall back to the
     * current vehicle from ActiveVehicleManager.
     */
    private long vehicleId = -1;
    /**
     * When true, choosing a partner ends this screen and reports the choice back, through the
     * activity result or PartnerSelectionViewModel, instead of only updating the list.
     */
    private boolean contactActive;
    private PartnerClickListener partnerClickListener;
    private boolean startPartnerMask;
    private boolean fromServiceLead;
    /**
     * While true, refreshNearbyPartners does nothing; setRefreshSuppressed re-runs the refresh on
     * every change, so clearing the flag triggers the refresh that was held back.
     */
    private boolean refreshSuppressed = false;
    /**
     * Set in onViewCreated so the first onResume after view creation does not reload the partners
     * that onCreateView has just loaded; onResume clears it afterwards.
     */
    private boolean skipNextRefresh;

    /**
     * Runs on creation when fine location is granted, after any permission result, and whenever
     * the suppression flag is set.
     */
    private void refreshNearbyPartners() {
        if (!refreshSuppressed) {
            partnerAdapter.refreshLocation();
        }
    }

    /**
     * True when either the fine location permission is missing or device location mode is off; the
     * result goes into the adapter constructor.
     */
    private boolean isLocationDisabled() {
        boolean fineLocationGranted = PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION_FINE);
        boolean gpsEnabled = LocationHelper.isLocationModeOn(getContext());
        return !fineLocationGranted || !gpsEnabled;
    }


    /**
     * Positive-button handler of the change dialog. After saving, contact mode either finishes the
     * activity with RESULT_OK, or, with the redesign inside the weconnect MainActivity, publishes
     * the id through the shared PartnerSelectionViewModel and pops the navigation back stack.
     */
    private void onChangeConfirmed(String partnerId, DialogInterface dialog, int which) {
        applyServicePartner(partnerId);
        if (contactActive) {
            if (!(Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity)) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                ViewModelProviders.of(getActivity()).get(PartnerSelectionViewModel.class).setSelectedPartnerId(partnerId);
                ViewModelProviders.of(getActivity()).get(PartnerSelectionViewModel.class).getPartnerChosenLiveData().setValue(true);
                Navigation.findNavController(getView()).popBackStack();
            }
        }
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the "MODE_SELECT_SP" intent extra, defaulting to false when absent.
     */
    private boolean isSelectMode() {
        return getActivity().getIntent().getBooleanExtra("MODE_SELECT_SP", false);
    }

    /**
     * Asks before replacing an existing favourite partner; Cancel only dismisses, and Yes passes
     * the same partner id on to onChangeConfirmed.
     */
    private void showChangeConfirmDialog(final String partnerId) {
        AlertDialog.Builder confirmDialogBuilder = new DialogBuilder(getActivity());
        confirmDialogBuilder.setTitle(R.string.change_service_partner_title);
        confirmDialogBuilder.setMessage(R.string.change_service_partner_msg);
        confirmDialogBuilder.setNegativeButton(R.string.cancel, null);
        confirmDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> onChangeConfirmed(partnerId, dialog, which));
        confirmDialogBuilder.show();
    }

    /**
     * Handles a tap on a list row: the tapped partner's model is stored on the activity intent as
     * "SERVICE_REQUEST_FROM_SP", and a tagging event is filled with its code, model and city.
     */
    private void onPartnerItemClick(AdapterView parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {
        final ServicePartner spPlace = (ServicePartner) partnersList.getAdapter().getItem(position);

        getActivity().getIntent().putExtra("SERVICE_REQUEST_FROM_SP", spPlace.getModel());

        TaggingEvent trackingEvent = new TaggingEvent(ServicePartnersFragment.class, "VWConnect_ServicePartnerSelect_Click");
        trackingEvent.setValue(9, spPlace.getCode());
        trackingEvent.setValue(10, spPlace.getModel());
        trackingEvent.setValue(12, spPlace.getCity());

        // In contact mode the partner's code goes back to the caller, either as the
        // "CHOSEN_SERVICE_PARTNER" result extra or through the view model under the redesign
        // navigation host. Otherwise partnerClickListener receives the partner, so
        // setPartnerClickListener must have been called first.
        if (contactActive) {
            if (!(Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("CHOSEN_SERVICE_PARTNER", spPlace.getCode());
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            } else {
                ViewModelProviders.of(getActivity()).get(PartnerSelectionViewModel.class).setSelectedPartnerId(spPlace.getCode());
                ViewModelProviders.of(getActivity()).get(PartnerSelectionViewModel.class).getPartnerChosenLiveData().setValue(true);
                Navigation.findNavController(getView()).popBackStack();
            }
        } else {
            partnerClickListener.onResult(spPlace);
        }
    }

    public static ServicePartnerListFragment newInstance() {
        return new ServicePartnerListFragment();
    }

    /**
     * Saves partnerId as a favourite partner and then routes onward, starting by deleting the
     * pending notification entry keyed "vehicleservice_partner/<id>/0" for the selected vehicle.
     */
    private void applyServicePartner(String partnerId) {
        selectedVehicle.getHasFavouriteServicePartnerId();
        AvaCarDatabase.getInstance().getNotificationDao().deleteByKey("vehicleservice_partner/" + selectedVehicle.getId() + "/0");
        // With "INVALID_SERVICE_PARTNER" set, vehicles are scanned against the partner cache;
        // without it, only the selected vehicle gets the new id.
        if (getActivity() != null && getActivity().getIntent().getBooleanExtra("INVALID_SERVICE_PARTNER", false)) {
            // Reassign every vehicle whose service partner is no longer known
            List<Vehicle> allVehicles = AvaCarDatabase.getInstance().getNotificationDao().getAllVehicles();
            // Counts the reassigned vehicles; for example, three stored vehicles of which two have
            // no cached partner store 2 under NUMBER_OF_CHANGED_VEHICLES.
            int affectedVehicles = 0;
            for (Vehicle currentVehicle : allVehicles) {
                ServicePartner cachedDealer = AvaCarDatabase.getInstance().getCacheDao().findServicePartner(currentVehicle.getFavouriteServicePartnerId());
                if (cachedDealer == null) {
                    affectedVehicles++;
                    currentVehicle.setFavouriteServicePartnerId(partnerId);
                    AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(currentVehicle);
                    partnerAdapter.setCurrentCar(currentVehicle);
                    AppNotificationManager.INSTANCE.cancelServicePartnerNotification();
                    AvaCarDatabase.getInstance().getNotificationDao().deleteByKey("vehicleservice_partner/" + currentVehicle.getId() + "/0");
                }
            }
            PreferenceStore.INSTANCE.setInt("NUMBER_OF_CHANGED_VEHICLES", affectedVehicles);
        } else {
            selectedVehicle.setFavouriteServicePartnerId(partnerId);
            AppNotificationManager.INSTANCE.cancelServicePartnerNotification();
            AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(selectedVehicle);
        }
        // Both branches end the same way: vehicle data refresh, screen state, vehicle reload and
        // adapter redraw, and the "service_partner_chosen" preference set to true.
        AvaCarApp.getInstance().getServiceManager().refreshVehicleData();
        DealershipChallenge.resolveDetail();
        ScreenStateManager.getInstance().setScreenState(1);
        MainActivity.pendingServiceLeadPrompt = false;
        ActiveVehicleManager.instance.reloadVehicles();
        partnerAdapter.notifyDataSetChanged();
        PreferenceStore.INSTANCE.setBoolean("service_partner_chosen", true);
        // A normal change picks the next screen: the start-mask flow, the service-lead flow, or
        // else a reload in the parent ServicePartnersFragment. An invalid-partner reassignment
        // instead reloads the parent and shows its invalid-partner dialog.
        if (!getActivity().getIntent().getBooleanExtra("INVALID_SERVICE_PARTNER", false)) {
            if (getActivity() instanceof ServicePartnerActivity && startPartnerMask) {
                // ServicePartnerActivity restarts unless the screen is in select mode with the
                // user logged out; only that case opens the login welcome screen and finishes this
                // activity.
                if (!getActivity().getIntent().getBooleanExtra("MODE_SELECT_SP", false) || AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
                    ((ServicePartnerActivity) getActivity()).restartAfterServicePartner(false);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VWLoginWelcomeActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            } else if (fromServiceLead) {
                // Under the redesign the service-lead flow pops back and tells CarServiceViewModel
                // to update; otherwise it sets MainActivity.fromServiceLead and finishes with
                // RESULT_OK.
                if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
                    Navigation.findNavController(getView()).popBackStack();
                    ViewModelProviders.of(getActivity()).get(CarServiceViewModel.class).updateHasCar();
                } else {
                    MainActivity.fromServiceLead = true;
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else {
                // The cast throws ClassCastException when the parent is not a
                // ServicePartnersFragment; that case is only logged and no list reload happens.
                try {
                    ServicePartnersFragment parent = (ServicePartnersFragment) getParentFragment();
                    parent.refreshPartnerList();
                } catch (ClassCastException e) {
                    VwcLogger.logThrowable(e);
                }
            }
        } else {
            try {
                ServicePartnersFragment parent = (ServicePartnersFragment) getParentFragment();
                parent.refreshPartnerList();
                parent.showInvalidPartnerDialog();
            } catch (ClassCastException e) {
                VwcLogger.logThrowable(e);
            }
        }
    }

    /**
     * Returns an empty list while AppState is not initialized. With allowCached true, as called
     * from onResume, the vehicle id is set on AppState and its partner list is cleared before
     * reading. The result is cut to PartnerLimits.getMaxPartners(); for example, 25 partners with
     * a limit of 20 give the first 20 as a subList view.
     */
    private List<ServicePartner> loadPartners(boolean allowCached) {
        List<ServicePartner> result = new ArrayList<>();
        if (AppState.getInstance().isInitialized()) {
            AppState.getInstance().setForceRefresh(allowCached);
            if (allowCached) {
                AppState.getInstance().setVehicleId(selectedVehicle.getId());
                AppState.getInstance().clearPartners();
            }
            result = AppState.getInstance().getPartners();

            if (result.size() > PartnerLimits.getMaxPartners()) {
                result = result.subList(0, PartnerLimits.getMaxPartners());
            }
        }

        return result;
    }

    public void setPartnerClickListener(PartnerClickListener partnerClickListener) {
        this.partnerClickListener = partnerClickListener;
    }

    /**
     * Returns the adapter's count once onCreateView has run; before that it returns 1.
     */
    public int getPartnerCount() {
        if (partnerAdapter != null) {
            return partnerAdapter.getCount();
        }
        return 1;
    }

    /**
     * Profile listener callback while the fragment is started; points the selection and the
     * adapter at the newly chosen vehicle.
     */
    @Override
    public void onVehicleSelected(Vehicle vehicle) {
        this.selectedVehicle = vehicle;
        partnerAdapter.setCurrentCar(vehicle);
    }

    @Override
    public void onVehicleUpdated(Vehicle vehicle) {

    }

    @Override
    public void onVehicleRemoved(Vehicle vehicle) {

    }

    /**
     * Adapter callback. Nothing happens when the id equals the current favourite. With no
     * favourite yet (null or empty), or in invalid-partner mode, the choice is applied at once;
     * otherwise the confirmation dialog is posted to the UI thread.
     */
    @Override
    public void onServicePartnerSelected(ServicePartner partner) {
        String partnerId = partner.getCode();
        if (selectedVehicle.getFavouriteServicePartnerId() == null || !selectedVehicle.getFavouriteServicePartnerId().equals(partnerId)) {
            if (TextUtils.isEmpty(selectedVehicle.getFavouriteServicePartnerId()) || getActivity().getIntent().getBooleanExtra("INVALID_SERVICE_PARTNER", false)) {
                applyServicePartner(partnerId);
            } else {
                getActivity().runOnUiThread(() -> showChangeConfirmDialog(partnerId));
            }
        }
    }

    /**
     * Adds another selection listener to the adapter, which exists only after onCreateView.
     */
    void registerPartnerListener(ServicePartnersFragment.ServicePartnerSelectionListener listener) {
        partnerAdapter.addListener(listener);
    }

    /**
     * Can be called off the UI thread: it posts showProgress to the activity's UI thread and does
     * nothing when no activity is attached.
     */
    public void showProgressOnUiThread() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showProgress());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_partner_list, container, false);

        partnersList = (ListView) rootView.findViewById(R.id.servicePartnersList);
        progressContainer = (FrameLayout) rootView.findViewById(R.id.container_progress);
        // The intent extra takes precedence, and fragment arguments are read only when it is
        // missing and the redesign feature is on. fromServiceLead and spContactActive below follow
        // the same pattern, where arguments are consulted only if the intent flag is false.
        vehicleId = (getActivity().getIntent().getLongExtra("vehicleId", -1));
        if ((vehicleId == -1) && (getArguments() != null) && Feature.REDESIGN.checkConditions()) {
            vehicleId = getArguments().getLong("vehicleId", -1);
        }
        selectedVehicle = vehicleId == -1 ? ActiveVehicleManager.instance.ensureCurrentVehicle() : AvaCarDatabase.getInstance().getNotificationDao().getVehicleById(vehicleId);
        if (vehicleId != -1) {
            AppState.getInstance().setVehicleId(vehicleId);
        }
        // The first load passes allowCached false, so AppState's partner list is read without
        // being cleared.
        List<ServicePartner> partnersTestList = loadPartners(false);
        partnerAdapter = new ServicePartnersAdapter(getActivity(), partnersTestList, vehicleId, isSelectMode(), isLocationDisabled());
        partnersList.setAdapter(partnerAdapter);
        this.startPartnerMask = getActivity().getIntent().getBooleanExtra("START_SERVICE_PARTNER_MASK", false);
        fromServiceLead = getActivity().getIntent().getBooleanExtra("fromServiceLead", false);
        if (!fromServiceLead && (getArguments() != null) && Feature.REDESIGN.checkConditions()) {
            fromServiceLead = getArguments().getBoolean("fromServiceLead");
        }
        contactActive = getActivity().getIntent().getBooleanExtra("spContactActive", false);
        if (!contactActive && (getArguments() != null) && Feature.REDESIGN.checkConditions()) {
            contactActive = getArguments().getBoolean("spContactActive");
        }
        // Makes adapter selections arrive in onServicePartnerSelected.
        partnerAdapter.addListener(this);
        partnersList.setOnItemClickListener((parent, view, position, id) -> onPartnerItemClick(parent, view, position, id));
        if (PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION_FINE)) {
            refreshNearbyPartners();
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        ActiveVehicleManager.instance.removeProfileListener(this);
    }

    /**
     * Every permission result triggers a refresh, subject to refreshSuppressed; the grant results
     * are not inspected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refreshNearbyPartners();
    }

    /**
     * Re-resolves the vehicle on each resume, since the stored vehicle may have changed while
     * paused. Partners are reloaded with allowCached true except on the first resume after view
     * creation.
     */
    @Override
    public void onResume() {
        super.onResume();

        selectedVehicle = vehicleId == -1 ? ActiveVehicleManager.instance.ensureCurrentVehicle() : AvaCarDatabase.getInstance().getNotificationDao().getVehicleById(vehicleId);
        partnerAdapter.setCurrentCar(selectedVehicle);
        if (!skipNextRefresh) {
            partnerAdapter.setPartners(loadPartners(true));
        }
        skipNextRefresh = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The profile listener is registered while the fragment is started and removed again in
        // onStop.
        ActiveVehicleManager.instance.addProfileListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skipNextRefresh = true;
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setProgressVisibility(int hidden) {
        progressContainer.setVisibility(hidden);
    }

    public void setRefreshSuppressed(boolean b) {
        refreshSuppressed = b;
        refreshNearbyPartners();
    }

    /**
     * Hides the progress overlay in every case; once the adapter exists, it also shows the
     * empty-list text for an empty list and hands the adapter at most
     * PartnerLimits.getMaxPartners() entries, e.g. the first 20 of 30 under a limit of 20.
     */
    public void updatePartnerList(List<ServicePartner> partners, boolean fromCache) {
        progressContainer.setVisibility(View.INVISIBLE);
        if (partnerAdapter != null) {
            VWTypeFaceTextView emptyList = getView().findViewById(R.id.emptyListTextView);
            emptyList.setVisibility(partners.isEmpty() ? View.VISIBLE : View.GONE);
            List<ServicePartner> cropped;
            if (partners.size() > PartnerLimits.getMaxPartners()) {
                cropped = partners.subList(0, PartnerLimits.getMaxPartners());
            } else {
                cropped = partners;
            }
            partnerAdapter.setPartners(cropped);
        }
    }
}
