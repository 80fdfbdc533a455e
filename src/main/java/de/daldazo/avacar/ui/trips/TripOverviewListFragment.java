/*
 * Shows the current vehicle's trips in an expandable list of dated groups and lets the user open,
 * delete or export them. Each resume calls loadTrips, which runs LoadTripsTask off the UI thread
 * to pair each trip with its statistic; onPostExecute hands the result to showTrips and
 * scrollToTargetGroup. A long press puts the adapter into selection mode, and setActionsVisible
 * shows the delete and export actions either through MainMenuManager (bottom-bar host) or through
 * the BaseHomeActivity options menu (drawer host). Trip-tracker and backup callbacks trigger
 * reloads, and pendingTripId, set from an activity result or the shared view model, picks a trip
 * to scroll to once the next load finishes.
 */
package de.daldazo.avacar.ui.trips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.AvaCarApp;
import app.core.BackUpManager;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.views.VWImageView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.core.ActiveVehicleManager;
import app.core.BackgroundTask;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.TripPdfExporter;
import app.core.FancyDialogBuilder;
import app.core.HomeFragment;
import app.core.VwcLogger;
import app.core.MenuPopulator;
import androidx.navigation.Navigation;
import app.core.ProfileNavigation;
import app.core.ProValuesEyecatcher;
import app.core.ScrollRunnable;
import app.core.TripDao;
import app.core.TripDeleteTask;
import app.core.TripExportTask;
import app.core.TripListener;
import app.core.TripStatistic;
import app.core.TripTimeComparator;
import app.core.TripTracker;
import app.core.SharedTripViewModel;
import app.core.TripsExpandableAdapter;

public class TripOverviewListFragment extends HomeFragment implements
        View.OnClickListener,
        TripListener,
        ExpandableListView.OnChildClickListener,
        AdapterView.OnItemLongClickListener,
        MenuPopulator,
        MenuItem.OnMenuItemClickListener,
        BackUpManager.BackUpListener,
        TripsExpandableAdapter.OnTripItemListener {

    private static final String TAG = TripOverviewListFragment.class.getSimpleName();
    /**
     * Id of a trip to scroll to after the next load, with -1 meaning none. scrollToTargetGroup
     * acts on it only when it is above 0, and resets it to -1 once it has scrolled.
     */
    private long pendingTripId = -1;

    private ExpandableListView tripListView;
    private TripsExpandableAdapter tripListAdapter;
    /**
     * The load currently in flight. onPause cancels it and showTrips clears it, so a finished load
     * never points back to a stale task.
     */
    private LoadTripsTask loaderTask;

    private MenuItem exportMenuItem;

    /**
     * Kept across reloads so the same month can be reopened. onGroupExpanded sets these two
     * fields, and onGroupCollapsed resets them to -1 and null, but only for the remembered group.
     */
    private int selectedGroupPosition;
    private Date selectedDate;
    private FrameLayout progressContainer;
    private VWTypeFaceTextView noTripsText;
    private VWImageView refreshWheel;
    private View refreshProgress;
    private View refreshWheelLayout;
    /**
     * True while the list is hidden for a long auto-scroll. Whichever comes first clears it: the
     * scroll going idle or the 5000 ms fallback in hideProgressAfterDelay.
     */
    private boolean isAutoScrollPending;
    /**
     * Written by LoadTripsTask.doInBackground on the executor thread and read by showTrips on the
     * UI thread to choose the refresh-wheel state.
     */
    private boolean hasIncompleteTrips;
    /**
     * Assigned only when REDESIGN is enabled, so every use sits behind that flag or behind
     * inBottomBarHost.
     */
    private SharedTripViewModel tripViewModel;

    /**
     * onScroll does not receive the scroll state, so the listener stores the last state from
     * onScrollStateChanged and reads it there.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        int scrollState;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires only on a fling that reaches the last row while the tappable wheel shows. For
            // example, first visible 10 plus 5 visible gives 15, which is at least a total of 15.
            // Slow drags and layout passes do not trigger it.
            if (SCROLL_STATE_FLING == scrollState
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && refreshWheel != null
                    && refreshWheel.getVisibility() == View.VISIBLE) {
                VwcLogger.debug(TAG, "Scrolled till end");
                refreshProgress.setVisibility(View.VISIBLE);
                refreshWheel.setVisibility(View.GONE);
                // Hiding the wheel first means later onScroll calls fail the visibility test, so
                // the restore is requested once until showTrips shows the wheel again.
                BackUpManager.getInstance().retryRestoreTrips();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int newState) {
            scrollState = newState;
            // The list comes back only after an auto-scroll started by scrollToTargetGroup.
            // Ordinary scrolls leave the flag false and change nothing.
            if (newState == SCROLL_STATE_IDLE && isAutoScrollPending) {
                progressContainer.setVisibility(View.GONE);
                tripListView.setVisibility(View.VISIBLE);
                isAutoScrollPending = false;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_last_trips, container, false);
    }

    @Override
    public void onDestroy() {
        // Undoes the two listener registrations made in onViewCreated.
        super.onDestroy();
        BackUpManager.getInstance().removeListener(this);
        TripTracker.INSTANCE.removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the running load so its result is not applied while paused. onResume always starts
        // a fresh one.
        if (null != this.loaderTask && !this.loaderTask.isCancelled()) {
            this.loaderTask.cancel(true);
        }
        if (Feature.REDESIGN.isEnabled()) {
            // Removing the observers first keeps repeated pauses from stacking duplicate
            // observers. While paused, a trip published to the shared model becomes the pending
            // scroll target for the load in onResume.
            tripViewModel.getCurrentTripLive().removeObservers(this);
            tripViewModel.getCurrentTripLive().observe(this, this::setPendingTrip);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so edits made on other screens show up without
        // extra signalling.
        loadTrips();
        registerExportListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the drawer host pulls actions from this fragment. Invalidating the options menu
        // makes the activity call populateMenu again.
        if (!inBottomBarHost()) {
            BaseHomeActivity activity = (BaseHomeActivity) getActivity();
            if (null != activity) {
                activity.setMenuProvider(this);
                activity.invalidateOptionsMenu();
            }
        }
    }

    /** The redesign's bottom-bar host, whose MainMenuManager holds this list's actions; the drawer host uses its own menu. */
    private boolean inBottomBarHost() {
        return Feature.REDESIGN.isEnabled() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each branch hides what this fragment showed in its host, so the actions do not linger on
        // the next screen.
        if (!inBottomBarHost()) {
            BaseHomeActivity activity = (BaseHomeActivity) getActivity();
            if (null != activity) {
                activity.clearToolbarHelper();
                if (null != activity.getExportMenuItem()) {
                    activity.getExportMenuItem().setVisible(false);
                }
            }
        } else {
            setActionsVisible(false);

            MainMenuManager.MenuAction.EXPORT.hide();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Feature.REDESIGN.isEnabled()) {
            // The model is scoped to the activity, so the detail screen reached by navigation sees
            // the same published trip.
            tripViewModel = ViewModelProviders.of(getActivity()).get(SharedTripViewModel.class);
        }

        tripListView = (ExpandableListView) view.findViewById(R.id.list_view_trips);
        tripListView.setOnChildClickListener(this);
        tripListView.setOnItemLongClickListener(this);
        tripListView.setOnScrollListener(scrollListener);

        progressContainer = (FrameLayout) view.findViewById(R.id.container_progress_bar_trips);
        noTripsText = (VWTypeFaceTextView) view.findViewById(R.id.trips_overview_no_stops_text);
        refreshWheel = (VWImageView) view.findViewById(R.id.image_refresh_wheel);
        refreshProgress = view.findViewById(R.id.image_refresh_progress);
        refreshWheelLayout = view.findViewById(R.id.layout_refresh_wheel);

        Button button = (Button) view.findViewById(R.id.btn_create_trip_manually);
        button.setOnClickListener(this);

        // ScrollRunnable is posted once per view creation, 5000 ms later, and only when the
        // eyecatcher flag is set and the app tutorial is not due.
        if (!ProValuesEyecatcher.shouldShowAppTutorial() && ProValuesEyecatcher.shouldShowEyecatcherFlag()) {
            new Handler().postDelayed(new ScrollRunnable(this), 5000);
        }
        BackUpManager.getInstance().addListener(this);
        TripTracker.INSTANCE.addListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The first long press turns on selection mode through setActionsVisible(true) before the
        // pressed row is toggled.
        if (null != tripListAdapter && !tripListAdapter.isSelectionMode()) {
            setActionsVisible(true);
            enableMultiSelect();
        }
        // convert to expandable list position
        long packedPosition = tripListView.getExpandableListPosition(position);
        int itemType = ExpandableListView.getPackedPositionType(packedPosition);

        // get the expandable list indices and set it selected
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

        // A group row toggles the selection of its whole group, and a child row toggles one trip.
        // Any other packed type changes no selection.
        if (null != tripListAdapter && itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            tripListAdapter.toggleGroupSelection(groupPosition);
        }

        if (null != tripListAdapter && itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            tripListAdapter.toggleChildAt(groupPosition, childPosition);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The set is read at click time, and the delete lambda receives this same reference when
        // the user confirms. With no adapter, every branch works on an empty set.
        Set selectedTrips = null != tripListAdapter ? tripListAdapter.getSelectedTrips() : Collections.emptySet();
        TripPdfExporter exportRequest = null;
        Trip.TripType exportType = null;
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_delete:
                DialogBuilder builder = new DialogBuilder(getActivity());
                builder.setTitle(R.string.remove_trip_title);
                builder.setMessage(R.string.settings_trips_delete_request);
                // Nothing is deleted until the user confirms. Choosing "no" just dismisses the
                // dialog.
                builder.setPositiveButton(R.string.yes, (di, id) -> deleteSelectedTrips(selectedTrips, di, id));
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.no, null);
                builder.show();
                consumed = true;
                break;
            case R.id.action_export:
                // Logged-in users go to the trip management screen, while others get a login
                // prompt. The result of request code 1383 can carry EXTRA_TRIP_ID back through
                // onActivityResult.
                if (AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
                    if (inBottomBarHost()) {
                        Navigation.findNavController(getView())
                                .navigate(TripsNavigation.actionToTripsManagement());
                    } else {
                        // Go to export activity
                        Intent intent = new Intent(AvaCarApp.getInstance(), ManageTripsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 1383);
                    }

                } else {
                    FancyDialogBuilder builder2 = new FancyDialogBuilder(getContext());
                    builder2
                            .setImage(R.drawable.apptutorial_header_export)
                            .setMessage(R.string.login_to_export_message)
                            .setPositiveButton(R.string.vw_id_register, (di, id) -> openLogin(di, id))
                            .setTitle(R.string.login_to_export_title)
                            .setCancelable(true)
                            .show();
                }
                consumed = true;
                break;
            case R.id.action_export_all_pdf:
                // ALL leaves exportType null, so every selected trip is exported. The other three
                // PDF actions also set a trip type used to filter.
                exportRequest = new TripPdfExporter(ManageTripsActivity.TripExportType.ALL);
                consumed = true;
                break;
            case R.id.action_export_toWork_pdf:
                exportRequest = new TripPdfExporter(ManageTripsActivity.TripExportType.WORK_TRIPS);
                exportType = Trip.TripType.TRIP_TO_WORK;
                consumed = true;
                break;
            case R.id.action_export_private_pdf:
                exportRequest = new TripPdfExporter(ManageTripsActivity.TripExportType.PRIVATE);
                exportType = Trip.TripType.PRIVATE;
                consumed = true;
                break;
            case R.id.action_export_forWork_pdf:
                exportRequest = new TripPdfExporter(ManageTripsActivity.TripExportType.BUSINESS);
                exportType = Trip.TripType.BUSINESS;
                consumed = true;
                break;
        }

        if (null != exportRequest) {
            // Newest trips first
            List<Trip> selectedAndSortedList = new ArrayList<>();
            // Only trips whose type matches exportType are kept. For example, a private export of
            // selected PRIVATE, BUSINESS and PRIVATE trips keeps just the two private ones.
            if (null != exportType) {
                for (Iterator iterator = selectedTrips.iterator(); iterator.hasNext(); ) {
                    Trip trip = (Trip) iterator.next();
                    if (trip.getTripType() == exportType) {
                        selectedAndSortedList.add(trip);
                    }
                }
            } else {
                selectedAndSortedList.addAll(selectedTrips);
            }
            // Sorting happens after filtering, and the export task gets the request both as a
            // constructor argument and as its execute parameter.
            Collections.sort(selectedAndSortedList, (t1, t2) -> compareByDateDesc(t1, t2));
            new TripExportTask(exportRequest, selectedAndSortedList, getActivity())
                    .executeOnExecutor(AvaCarApp.getInstance().getExecutor(), exportRequest);
        }
        // Item ids not handled here return false, so the host can still process them.
        return consumed;
    }

    @Override
    public boolean isActive() {
        // While selection mode is on, this call leaves it and returns true to report the action as
        // consumed. Otherwise it returns false.
        if (null != tripListAdapter && tripListAdapter.isSelectionMode()) {
            setActionsVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Since onResume runs after the result and reloads, the
        // returned trip becomes the scroll target of that load.
        if (Activity.RESULT_OK == resultCode && data != null && data.getExtras().containsKey("EXTRA_TRIP_ID")) {
            this.pendingTripId = data.getExtras().getLong("EXTRA_TRIP_ID");
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Without an adapter no trips are shown, so the click is swallowed.
        if (null != tripListAdapter) {
            if (!tripListAdapter.isSelectionMode()) {
                Trip trip = (Trip) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (null != trip) {
                    if (inBottomBarHost()) {
                        tripViewModel.publishTrip(trip);
                        TripsNavigation.ActionToTripDetailMain action = TripsNavigation.actionToTripDetail();

                        // An id of 0 or less means the trip has not been stored, so only the
                        // view-model copy carries it to the detail screen.
                        if (trip.getId() > 0) {
                            action.setTrip(trip);
                        }
                        Navigation.findNavController(getView()).navigate(action);
                    } else {
                        // The legacy path opens the detail activity under request code 7319, whose
                        // result can set pendingTripId.
                        startActivityForResult(TripDetailActivity.createIntent(getContext(),
                                trip.getId()), 7319);
                    }
                }
            } else {
                // In selection mode, a tap toggles the trip instead of opening it.
                tripListAdapter.toggleChildAt(groupPosition, childPosition);
            }
        }
        return true;
    }

    @Override
    public void onItemClick(int groupPosition, int childPosition) {
        // The adapter's own click callback goes through onChildClick. The null view and the id of
        // -1 are not read there.
        onChildClick(tripListView, null, groupPosition, childPosition, -1);
    }

    @Override
    public void onChildItemLongClick(int groupPosition, int childPosition) {
        // Mirrors the child branch of onItemLongClick for long presses the adapter reports
        // directly.
        if (null != tripListAdapter && !tripListAdapter.isSelectionMode()) {
            setActionsVisible(true);
            enableMultiSelect();
        }

        if (null != tripListAdapter) {
            tripListAdapter.toggleChildAt(groupPosition, childPosition);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_trip_manually:
                if (inBottomBarHost()) {
                    // Publishing null clears any trip left in the shared model, so the detail
                    // screen opens empty for a new manual trip. The legacy path passes -1L to the
                    // same end.
                    tripViewModel.publishTrip(null);
                    Navigation.findNavController(getView())
                            .navigate(TripsNavigation.actionToTripDetail());
                } else {
                    startActivityForResult(TripDetailActivity.createIntent(getContext(), -1L),
                            7319);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTripStarted(Trip trip) {

    }

    @Override
    public void onParkingSaved(Trip trip, Parking lastParking) {

    }

    @Override
    public void onTripFinished(Trip trip) {
        // Of all trip events, only a finished trip reloads the list. The recorder's timer thread
        // may tell it, so the reload runs on the UI thread.
        getActivity().runOnUiThread(this::reloadTripsOnUi);
    }

    @Override
    public void onTripPaused(Trip trip) {

    }

    @Override
    public void onTripSaved(Trip trip) {

    }

    @Override
    public void onTripUpdated(Trip trip) {

    }

    @Override
    public void onBackUpTime(long tripId) {
        // Backup callbacks can arrive after the fragment has detached, and then there is no
        // activity to post to.
        if (null == getActivity()) {
            return;
        }
        // Only the id -1 triggers a full reload. Any other trip id is ignored here.
        if (-1 == tripId) {
            getActivity().runOnUiThread(this::reloadTripsOnUi);
        }
    }

    @Override
    public void onSuccess(int result) {
        // Unlike loadTrips, this starts the loader without the legacy 350 ms delay and without
        // rebinding group listeners. The result code is not read.
        if (null == getActivity()) {
            return;
        }
        getActivity().runOnUiThread(this::startLoaderTask);
    }

    @Override
    public void populateMenu(Menu menu) {
        if (inBottomBarHost()) {
            return;
        }
        BaseHomeActivity activity = (BaseHomeActivity) getActivity();
        if (null != activity) {
            exportMenuItem = activity.getExportMenuItem();
            exportMenuItem.setOnMenuItemClickListener(this);
            postUpdateExportMenu();

            Menu optionsMenu = activity.getOptionsMenu();
            if (null != optionsMenu) {
                MenuItem deleteTrips = optionsMenu.findItem(R.id.action_delete);
                MenuItem exportAllMenuItem = optionsMenu.findItem(R.id.action_export_all_pdf);
                MenuItem exportToWorkMenuItem = optionsMenu.findItem(R.id.action_export_toWork_pdf);
                MenuItem exportPrivateMenuItem = optionsMenu.findItem(R.id.action_export_private_pdf);
                MenuItem exportForWorkMenuItem = optionsMenu.findItem(R.id.action_export_forWork_pdf);

                deleteTrips.setOnMenuItemClickListener(this);
                exportAllMenuItem.setOnMenuItemClickListener(this);
                exportToWorkMenuItem.setOnMenuItemClickListener(this);
                exportPrivateMenuItem.setOnMenuItemClickListener(this);
                exportForWorkMenuItem.setOnMenuItemClickListener(this);
            }
        }
        if (null != tripListAdapter) {
            setActionsVisible(tripListAdapter.isSelectionMode());
        }
    }

    private void startLoaderTask() {
        // The export icon is refreshed before each backup-driven load, since login state may have
        // changed.
        postUpdateExportMenu();
        loaderTask = new LoadTripsTask();
        loaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }

    private boolean toggleGroup(ExpandableListView parent, View v, int groupPosition, long id) {
        // Keeps at most one group open: opening a group collapses every other expanded group
        // first. Returning true stops the list's default expand or collapse from running as well.
        if (tripListView.isGroupExpanded(groupPosition)) {
            tripListView.collapseGroup(groupPosition);
        } else {
            for (int i = 0; i < tripListView.getCount(); i++) {
                if (i != groupPosition && tripListView.isGroupExpanded(i)) {
                    tripListView.collapseGroup(i);
                }
            }
            tripListView.smoothScrollToPosition(groupPosition);
            tripListView.expandGroup(groupPosition);
        }
        return true;
    }

    private void onGroupCollapsed(int groupPosition) {
        // Collapsing a group other than the remembered one leaves the saved position and date
        // untouched.
        if (selectedGroupPosition == groupPosition) {
            selectedDate = null;
            selectedGroupPosition = -1;
        }
    }

    private void setPendingTrip(Trip trip) {
        // A null trip from the view model leaves any earlier pending id in place.
        if (trip != null) {
            this.pendingTripId = trip.getId();
        }
    }

    private void onGroupExpanded(int groupPosition) {
        // The group's date is stored as well as its position, so the next reload can reopen the
        // same month even if group positions have shifted.
        selectedGroupPosition = groupPosition;
        tripListView.setSelectedGroup(selectedGroupPosition);
        tripListView.setSelection(selectedGroupPosition);
        if (hasAdapter()) {
            selectedDate = tripListAdapter.getGroupDate(groupPosition);
        }
    }

    private void loadTrips() {
        // The progress overlay shows at once, including during the legacy delay before the task
        // starts.
        progressContainer.setVisibility(View.VISIBLE);
        if (Feature.REDESIGN.isEnabled()) {
            loaderTask = new LoadTripsTask();
            loaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
        } else {
            // In the legacy path, a one-shot Timer delays the start by 350 ms. It cancels itself
            // inside run so its thread ends, then moves to the UI thread to start the task. When
            // the fragment is detached, the start is dropped.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                private void startLoader() {
                    loaderTask = new LoadTripsTask();
                    loaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                }

                @Override
                public void run() {
                    timer.cancel();
                    Activity activity = getActivity();
                    if (null == activity) {
                        return;
                    }
                    activity.runOnUiThread(() -> startLoader());
                }
            }, 350);
        }

        // The group listeners are rebound on every load, which replaces the previous ones rather
        // than adding more.
        tripListView.setOnGroupClickListener((parent, v, groupPosition, id) -> toggleGroup(parent, v, groupPosition, id));
        tripListView.setOnGroupExpandListener(groupPosition -> onGroupExpanded(groupPosition));
        tripListView.setOnGroupCollapseListener(groupPosition -> onGroupCollapsed(groupPosition));
    }

    private void reloadTrips() {
        loadTrips();
    }

    private void showTrips(Map<Trip, TripStatistic> tripMap) {
        // This runs on the UI thread, also for cancelled loads, whose null map only removes the
        // overlay.
        this.loaderTask = null;
        progressContainer.setVisibility(View.GONE);
        if (null == tripMap) {
            return;
        }
        // The first load builds the adapter, and later loads swap the data into it so the list
        // keeps its scroll and expansion state.
        if (null == tripListView.getAdapter() || null == tripListAdapter) {
            tripListAdapter = new TripsExpandableAdapter(getActivity(), tripMap, this);
            tripListView.setAdapter(tripListAdapter);
        } else {
            tripListAdapter.setTrips(tripMap);
        }

        if (tripListAdapter.getGroupCount() > 0) {
            scrollToTargetGroup();

            // Hide no trips message
            noTripsText.setVisibility(View.GONE);
        } else {
            noTripsText.setVisibility(View.VISIBLE);
            noTripsText.bringToFront();
        }

        // Check if backup is loading
        if (!BackUpManager.getInstance().isRunning()) {
            // Also check for more trips and incomplete trips
            if (BackUpManager.getInstance().hasMoreTrips() && hasIncompleteTrips) {
                // The wheel area has three states while no backup runs: a spinner when more trips
                // exist and some were left out as incomplete, a tappable wheel when more can be
                // loaded, and hidden otherwise. While a backup runs it stays hidden.
                refreshWheel.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                refreshWheelLayout.setVisibility(View.VISIBLE);
                noTripsText.setVisibility(View.GONE);
            } else if (BackUpManager.getInstance().canLoadMore()) {
                refreshWheel.setVisibility(View.VISIBLE);
                refreshProgress.setVisibility(View.GONE);
                refreshWheelLayout.setVisibility(View.VISIBLE);
                noTripsText.setVisibility(View.GONE);
                refreshWheel.setOnClickListener(this::requestMoreTrips);
            } else {
                refreshWheel.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.GONE);
                refreshWheelLayout.setVisibility(View.GONE);
            }
        } else {
            refreshWheel.setVisibility(View.GONE);
            refreshProgress.setVisibility(View.GONE);
            refreshWheelLayout.setVisibility(View.GONE);
        }
        // Clear selection mode
        setActionsVisible(false);
    }

    /**
     * With no month remembered, it defaults to the first group's date. It then expands the first
     * group whose date falls in the same month. If the remembered month is gone, nothing is
     * expanded.
     */
    private void scrollToTargetGroup() {
        if (!hasAdapter()) {
            return;
        }

        // If no date was selected, we take the first element
        if (null == selectedDate) {
            if (0 >= tripListAdapter.getGroupCount()) {
                return;
            }
            selectedDate = tripListAdapter.getGroupDate(0);
        }

        for (int i = 0; i < tripListAdapter.getGroupCount(); i++) {
            Date groupDate = tripListAdapter.getGroupDate(i);
            if (DateUtils.isSameMonth(selectedDate, groupDate)) {
                if (!tripListView.isGroupExpanded(i)) {
                    tripListView.expandGroup(i);
                }
                break;
            }
        }

        // findTripPosition returning null leaves pendingTripId set, so the next load tries again.
        if (pendingTripId > 0) {
            Pair<Integer, Integer> position = tripListAdapter.findTripPosition(pendingTripId);
            if (null == position) {
                return;
            }
            int groupPosition = position.first;
            int childPosition = position.second;
            if (!tripListView.isGroupExpanded(groupPosition)) {
                tripListView.expandGroup(groupPosition);
            }

            // Hide the list while auto-scrolling
            if (childPosition > 1) {
                isAutoScrollPending = true;
                progressContainer.setVisibility(View.VISIBLE);
                tripListView.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(this::hideProgressAfterDelay, 5000);
            }

            // The flat target is groupPosition + childPosition + 1. For example, group 2 and child
            // 4 give position 7.
            tripListView.smoothScrollToPosition(groupPosition + childPosition + 1);
            pendingTripId = -1;
        }
    }

    private void hideProgressAfterDelay() {
        // This fallback restores the list if the scroll never reports idle. If
        // onScrollStateChanged already did so, the cleared flag makes this call do nothing.
        if (isAutoScrollPending) {
            progressContainer.setVisibility(View.GONE);
            tripListView.setVisibility(View.VISIBLE);
            isAutoScrollPending = false;
        }
    }

    private void requestMoreTrips(View view) {
        // Tapping the wheel takes the same path as a fling to the end: show the spinner, hide the
        // wheel, and ask the backup to retry.
        refreshProgress.setVisibility(View.VISIBLE);
        refreshWheel.setVisibility(View.GONE);
        BackUpManager.getInstance().retryRestoreTrips();
    }

    private void reloadTripsOnUi() {
        loadTrips();
    }

    private boolean hasAdapter() {
        return null != tripListAdapter;
    }

    private void setActionsVisible(boolean visible) {
        // The adapter's selection mode and the visible actions always change together here.
        // Without an adapter neither changes.
        if (null == tripListAdapter) {
            return;
        }
        tripListAdapter.setSelectionMode(visible);
        if (inBottomBarHost()) {
            // With visible true, delete and the export group show and score hides. Export itself
            // shows only outside selection mode and when there is at least one trip, so an empty
            // list hides it.
            MainMenuManager.MenuAction.DELETE.setVisibility(visible);
            MainMenuManager.MenuAction.SCORE.setVisibility(!visible);

            Menu menu = MainMenuManager.instance.getMenu();
            if (null != menu) {
                menu.setGroupVisible(R.id.export_group, visible);
            }
            MainMenuManager.MenuAction.EXPORT.setVisibility(!visible && tripListAdapter.getTripCount() > 0);
        } else {
            BaseHomeActivity activity = (BaseHomeActivity) getActivity();
            if (null == activity) {
                return;
            }
            // The drawer host can lack any of these items, so each is checked for null before use.
            MenuItem deleteMenuItem = activity.getDeleteMenuItem();
            if (null != deleteMenuItem) {
                deleteMenuItem.setVisible(visible);
            }
            Menu menu = activity.getOptionsMenu();
            if (null != menu) {
                menu.setGroupVisible(R.id.export_group, visible);
            }
            MenuItem scoreAction = activity.getScoreMenuItem();
            if (null != scoreAction) {
                scoreAction.setVisible(!visible);
            }
            MenuItem editMenuItem = activity.getEditMenuItem();
            if (null != editMenuItem) {
                editMenuItem.setVisible(!visible);
            }
            if (null != activity.getExportMenuItem()) {
                activity.getExportMenuItem().setVisible(!visible && tripListAdapter.getTripCount() > 0);
            }
        }
    }

    private void enableMultiSelect() {
        // This only attaches the delete click listener, and only while the adapter is not yet in
        // selection mode. In the drawer path, this applies only when the host is this package's
        // MainActivity.
        if (null != tripListAdapter) {
            if (!tripListAdapter.isSelectionMode()) {
                if (inBottomBarHost()) {
                    MainMenuManager.MenuAction.DELETE.setClickListener(this);
                } else {
                    if (getActivity() instanceof MainActivity) {
                        MenuItem item = ((MainActivity) getActivity()).getDeleteMenuItem();
                        item.setOnMenuItemClickListener(this);
                    }
                }
            }
        }
    }

    private void registerExportListeners() {
        // Only the bottom-bar host needs the actions rewired on each resume. The sub-actions are
        // wired only once MainMenuManager has a menu.
        if (!inBottomBarHost()) {
            return;
        }
        MainMenuManager.MenuAction.EXPORT.setClickListener(this);
        postUpdateExportMenu();

        if (null != MainMenuManager.instance.getMenu()) {
            MainMenuManager.MenuAction.DELETE.setClickListener(this);
            MainMenuManager.MenuAction.EXPORT_ALL.setClickListener(this);
            MainMenuManager.MenuAction.EXPORT_PRIVATE.setClickListener(this);
            MainMenuManager.MenuAction.EXPORT_BUSINESS.setClickListener(this);
            MainMenuManager.MenuAction.EXPORT_TO_WORK.setClickListener(this);
        }

        TripsExpandableAdapter tripsAdapter = tripListAdapter;
        if (null != tripsAdapter) {
            setActionsVisible(tripsAdapter.isSelectionMode());
        }
    }

    private void postUpdateExportMenu() {
        // When already on the UI thread, runOnUiThread runs the update right away instead of
        // queueing it.
        getActivity().runOnUiThread(this::updateExportMenu);
    }

    private void updateExportMenu() {
        // Logged-out users see a muted export action. The redesign uses the action's tint flag,
        // and the legacy path drains the icon's colour with a saturation-0 matrix, which makes it
        // greyscale.
        if (Feature.REDESIGN.isEnabled()) {
            MainMenuManager.MenuAction.EXPORT.setTinted(!AvaCarApp.getInstance().getDataStore().isLoggedIn());
        } else {
            if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorFilter filter = new ColorMatrixColorFilter(matrix);
                exportMenuItem.getIcon().setColorFilter(filter);
            } else {
                exportMenuItem.getIcon().clearColorFilter();
            }
        }
    }

    private void openLogin(DialogInterface dialog, int which) {
        // The dialog and button arguments are not read. The listener signature only requires them.
        ProfileNavigation.openTokenScreen(getActivity(), false);
    }

    private static int compareByDateDesc(Trip trip1, Trip trip2) {
        // Arguments are swapped to sort newest first. For start times 100 and 200, the comparison
        // is 200 against 100, which is positive, so the 100 trip sorts after the 200 trip.
        return Long.valueOf(trip2.getStartTime()).compareTo(trip1.getStartTime());
    }

    private void deleteSelectedTrips(Set trips, DialogInterface dialog, int id) {
        // The selection is copied into a new list before the task runs, and the list reloads
        // through the task's completion callback.
        new TripDeleteTask(new ArrayList<>(trips), getActivity(), () -> reloadTrips())
                .executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }

    /**
     * The inner class holds a reference to the fragment, and the callbacks below touch its views
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadTripsTask extends BackgroundTask<Void, Void, Map<Trip, TripStatistic>> {

        public LoadTripsTask() {
            // Passes "TripLoaderTask2" to BackgroundTask.
            super("TripLoaderTask2");
        }

        @Override
        public void onPreExecute() {
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Map<Trip, TripStatistic> tripMap) {
            // showTrips already calls scrollToTargetGroup, and the pending id is reset by the
            // first call that finds it. This second call then mostly re-expands the target month.
            showTrips(tripMap);
            scrollToTargetGroup();
        }

        @Override
        public Map<Trip, TripStatistic> doInBackground(Void... params) {
            AvaCarDatabase instance = AvaCarDatabase.getInstance();
            TripDao dao = instance.getAssetDao();
            List<Trip> tripList = dao.getTripsByVehicle(ActiveVehicleManager.instance.ensureCurrentVehicle());
            Map<Trip, TripStatistic> loadedTrips = new LinkedHashMap<>();
            if (isCancelled()) {
                return null;
            }
            Collections.sort(tripList, new TripTimeComparator());
            if (isCancelled()) {
                return null;
            }
            List<TripStatistic> tripScoreList = AvaCarDatabase.getInstance().getDebugDao().getAllStatistics();
            Map<Long, TripStatistic> tripScoreMap = new LinkedHashMap<>();
            for (TripStatistic score : tripScoreList) {
                // If several statistics share a trip id, the last one listed replaces the earlier
                // ones.
                tripScoreMap.put(score.getTripId(), score);
            }

            hasIncompleteTrips = false;
            for (Trip trip : tripList) {
                TripStatistic stat = tripScoreMap.get(trip.getId());
                // Only trips with a statistic and with isAutoCalc true are shown. For example, A
                // with a statistic and auto-calc, B without a statistic, and C with a statistic
                // but not auto-calc give a map of just A, with hasIncompleteTrips set by C.
                if (null == stat || false == trip.isAutoCalc()) {
                    if (null == stat) {
                        try {
                            // ArrayIndexOutOfBoundsException from this trace line is caught and
                            // ignored, so one bad timestamp cannot abort the whole load.
                            VwcLogger.trace(TAG, "TripStat is null for " + trip.getId() + "@" + DateUtils.formatDateTimeCompactSeconds(trip.getStartTime()));
                        } catch (ArrayIndexOutOfBoundsException e) {

                        }
                    } else if (false == trip.isAutoCalc()) {
                        // Flagging incomplete trips lets showTrips offer the restore spinner even
                        // though these trips are left out of the list.
                        hasIncompleteTrips = true;
                    }
                } else {
                    loadedTrips.put(trip, stat);
                }
            }
            if (isCancelled()) {
                return null;
            }
            return loadedTrips;
        }
    }
}
