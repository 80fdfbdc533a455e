/*
 * Shows the trips of the current car profile as an expandable list of dated groups, keeps at most
 * one group open, and lets the user open, create, select, delete or export trips as PDF. Loading
 * runs through LoadTripsTask: it reads trips and their statistics on a background thread, builds a
 * TripListAdapter, and hands it to onTripsLoaded on the UI thread. A long click switches the
 * adapter into selection mode, which also swaps the host activity's toolbar items, and the delete
 * and export menu actions then work on the selected trips. Trip finished events, backup success
 * and flagged activity results all lead back into a reload. selectedDate remembers the open group
 * across reloads, so the same month is reopened once the new adapter is installed.
 */
package de.daldazo.avacar.ui.trips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.AvaCarBaseActivity;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.core.DialogBuilder;
import app.core.BackUpManager;
import app.core.CarProfileManager;
import app.core.DateUtils;
import app.core.ExportTripsTask;
import app.core.FancyDialogBuilder;
import app.core.AppLog;
import app.core.OnBackPressedHandler;
import app.core.RemoveTripsTask;
import de.daldazo.avacar.model.car.Trip;
import app.core.TripListAdapter;
import app.core.TripPdfExporter;
import app.core.TripStatistic;
import app.core.TripTracker;
import app.core.TrackedFragment;

public class LastTripsFragment extends TrackedFragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, AvaCarBaseActivity.ToolbarMenuListener, BackUpManager.BackUpListener, OnBackPressedHandler, TripTracker.TripListener {

    /**
     * Tag for the warning about trips without statistics and for the menu setup log line.
     */
    private static final String LOG_TAG = "bbtggStWPY";

    /**
     * Set in onActivityResult and checked in onResume, which reloads the list while it is true.
     */
    private boolean refreshPending = false;

    private ExpandableListView tripsList;
    private TripListAdapter adapter;
    private FrameLayout progressContainer;
    /**
     * Index of the open group, or -1 after that group is collapsed; starts at 0 before any
     * expansion.
     */
    private int expandedGroup;
    /**
     * Date of the open group, kept so expandSelectedGroup can reopen the same month in a rebuilt
     * adapter; null means no group is tracked.
     */
    private Date selectedDate;
    /**
     * Current loader; onTripsLoaded clears it and onPause cancels it while it is still set.
     */
    private LoadTripsTask loadTask;
    /**
     * The host activity's export item, assigned in setupToolbarMenu; updateExportIcon dereferences
     * it, so it must be set first.
     */
    private MenuItem toolbarMenuItem;
    private VWTypeFaceTextView noStopsText;

    /**
     * Shows an export icon to the user.
     * <p>If the user is logged in, icon is colored,
     * otherwise icon is greyed out.</p>
     */
    private void updateExportIcon() {
        // Posted to the UI thread because onSuccess can call this from a backup callback; it needs
        // the fragment to still be attached.
        getActivity().runOnUiThread(() -> {
           if (!AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
                //Grey-out the icon
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0 turns the icon's colours into grey, while clearColorFilter
                // below restores the normal colours.
                matrix.setSaturation(0);

                toolbarMenuItem.getIcon().setColorFilter(new ColorMatrixColorFilter(matrix));
            } else {
                toolbarMenuItem.getIcon().clearColorFilter();
            }
        });
    }

    /**
     * Shows the progress bar, waits 350 ms on a Timer thread and then starts a LoadTripsTask from
     * the UI thread, where an AsyncTask has to be started. Each call also replaces the group
     * expand and collapse listeners.
     */
    private void loadTrips() {
        progressContainer.setVisibility(View.VISIBLE);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The fragment may be detached during the delay, in which case no load is started.
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    loadTask = new  LoadTripsTask();
                    loadTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                });
            }
        }, 350L);


        // Makes the list behave as an accordion: opening one group collapses every other group,
        // and the opened one becomes the tracked group.
        tripsList.setOnGroupExpandListener(groupPosition -> {
            for (int i = 0; i < tripsList.getCount(); i++) {
                if (i != groupPosition) {
                    tripsList.collapseGroup(i);
                }
            }
            expandedGroup = groupPosition;
            tripsList.setSelectedGroup(expandedGroup);
            tripsList.setSelection(expandedGroup);
            if (hasAdapter()) {
                selectedDate = adapter.getGroupDate(groupPosition);
            }
            // Scrolls so the newly opened group comes into view.
            tripsList.smoothScrollToPosition(expandedGroup);
        });

        tripsList.setOnGroupCollapseListener(groupPosition -> {
            // Only a collapse of the tracked group clears the state. Example: while group 1 is
            // open, expanding group 3 collapses group 1 here, which sets expandedGroup to -1, and
            // the expand listener then sets it to 3.
            if (expandedGroup == groupPosition) {
                selectedDate = null;
                expandedGroup = -1;
            }
        });
    }

    private boolean hasAdapter() {
        return adapter != null;
    }

    @Override
    public void onStarted() {
        // do nothing
    }

    @Override
    public void onTripResumed(Trip trip) {
        // nothing here
    }

    public void setSelectionMode(boolean selectionMode) {
        // No-op until a load has installed an adapter, and also while a reload is running because
        // onPreExecute clears the adapter.
        if (adapter == null) return;
        // The cast assumes the host extends AvaCarBaseActivity.
        AvaCarBaseActivity activity = (AvaCarBaseActivity) getActivity();
        adapter.setSelectionMode(selectionMode);
        if (activity != null) {
            MenuItem item = activity.getDeleteItem();
            if (item != null) {
                // Delete and the PDF export group are shown only in selection mode, while filter
                // and imprint are shown only outside it.
                item.setVisible(selectionMode);
            }

            Menu menu = activity.getMenu();
            if (menu != null) {
                menu.setGroupVisible(R.id.export_group, selectionMode);
            }

            item = activity.getFilterItem();
            if (item != null) {
                item.setVisible(!selectionMode);
            }

            item = activity.getImprintItem();
            if (item != null) {
                item.setVisible(!selectionMode);
            }

            if (activity.getExportItem() != null) {
                // The export item appears only outside selection mode and only when the adapter
                // holds at least one trip.
                activity.getExportItem().setVisible(!selectionMode && adapter.getTripCount() > 0);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press to leave selection mode; otherwise the host handles it.
        if (adapter != null && adapter.isSelectionMode()) {
            this.setSelectionMode(false);
            return true;
        }
        return false;
    }

    public void expandSelectedGroup() {
        if (!hasAdapter()) return;
        // With no remembered group, the first group's date is used, so a first load opens group 0
        // when the adapter has any groups.
        if (selectedDate == null) {
            if (adapter.getGroupCount() <= 0) return;
            selectedDate = adapter.getGroupDate(0);
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Date groupDate = adapter.getGroupDate(i);
            // Expands the first group in the same month as selectedDate; the expand listener then
            // collapses the others and stores the group's date.
            if (DateUtils.isSameMonth(selectedDate, groupDate)) {
                tripsList.expandGroup(i);
                break;
            }
        }
    }

    @Override
    public void onTripStarted(Trip trip) {
    }

    @Override
    public void onTripUpdated(Trip trip) {
    }

    @Override
    public void onTripFinished(Trip trip) {
        // A finished trip changes the stored trips, so the list is reloaded.
        loadTrips();
    }

    @Override
    public void onTripPaused(Trip trip) {
    }

    @Override
    public void onFailed(int error) {
        // not of interest here
    }

    @Override
    public void onFinished(boolean b) {

    }

    @Override
    public void onProgress(float v) {
        // do nothing
    }

    @Override
    public void onSuccess(int i) {

        // After a successful backup the login state may have changed, so the export icon is
        // refreshed and the trips are loaded again.
        Activity activity = getActivity();
        activity.runOnUiThread(() -> {
            updateExportIcon();
            loadTask = new LoadTripsTask();
            loadTask.execute();
        });
    }

    @Override
    public void onBackUpTime(long l) {
        // do nothing
    }

    @Override
    public void setupToolbarMenu(Menu menu) {
        // Logged at error level on every menu setup.
        AppLog.error(LOG_TAG, "YO: onMenuPrepared");
        AvaCarBaseActivity activity = (AvaCarBaseActivity) getActivity();
        if (activity != null) {
            toolbarMenuItem = activity.getExportItem();
            // Clicks on the export item go to onMenuItemClick.
            toolbarMenuItem.setOnMenuItemClickListener(this);
            updateExportIcon();
            // get the export menu items
            menu = activity.getMenu();
            if (menu != null) {
                // All four PDF export items are expected to exist whenever the menu is non-null.
                MenuItem menuItem0 = menu.findItem(R.id.action_export_all_pdf);
                MenuItem menuItem1 = menu.findItem(R.id.action_export_toWork_pdf);
                MenuItem menuItem2 = menu.findItem(R.id.action_export_private_pdf);
                MenuItem menuItem3 = menu.findItem(R.id.action_export_forWork_pdf);

                // attach click listeners
                menuItem0.setOnMenuItemClickListener(this);
                menuItem1.setOnMenuItemClickListener(this);
                menuItem2.setOnMenuItemClickListener(this);
                menuItem3.setOnMenuItemClickListener(this);
            }

        }
        if (adapter != null) {
            // Reapplies item visibility for the current mode after the menu was rebuilt.
            setSelectionMode(adapter.isSelectionMode());
        }
    }

    public void onTripsLoaded(TripListAdapter tripListAdapter) {
        // Clearing the loader here means onPause has no finished task left to cancel.
        loadTask = null;
        progressContainer.setVisibility(View.GONE);
        this.adapter = tripListAdapter;
        // A cancelled load delivers null; the progress bar is hidden, but the list keeps no new
        // adapter.
        if (adapter == null) return;

        tripsList.setAdapter(adapter);
        if (this.adapter.getGroupCount() > 0) {
            expandSelectedGroup();
            noStopsText.setVisibility(View.GONE);
        } else {
            noStopsText.setVisibility(View.VISIBLE);
            // Raised above the list so the empty-state text is drawn on top.
            noStopsText.bringToFront();
        }

        // Every completed load leaves selection mode, so earlier selections are not carried over.
        setSelectionMode(false);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTripsTask extends AsyncTask<Void, Void, TripListAdapter> {

        @Override
        protected TripListAdapter doInBackground(Void... voids) {
            return buildTripAdapter(voids);
        }

        protected TripListAdapter buildTripAdapter(Void... voids) {
            // Trips for the current car profile, fetched through getByVin.
            List<Trip> allTrips = AvaCarDatabase.requireInstance().getAssetDao().getByVin(CarProfileManager.getInstance().getCurrentProfile());
            List<TripStatistic> tripStatistics;
            Map<Trip, TripStatistic> tripAndDataMap = new LinkedHashMap<>();

            // These isCancelled checks let cancel(true) from onPause stop the work between steps,
            // returning null instead of an adapter.
            if (isCancelled()) return null;

            Collections.sort(allTrips, new TripDateComparator());

            if (isCancelled()) return null;

            tripStatistics = AvaCarDatabase.requireInstance().getDebugDao().getAllStatistics();

            // Indexes statistics by trip id. With duplicate ids, the later entry replaces the
            // earlier one.
            Map<Long, TripStatistic> statistics = new LinkedHashMap<>();
            for (TripStatistic stat : tripStatistics){
                statistics.put(stat.getTripId(), stat);
            }

            for (Trip trip : allTrips) {
                // A statistic is matched when its trip id equals the trip's timestamp. Trips
                // without a match are logged and left out of the adapter.
                TripStatistic stat = statistics.get(trip.getTimestamp());
                if (stat != null) {
                    // The LinkedHashMap keeps the order produced by TripDateComparator above.
                    tripAndDataMap.put(trip, stat);
                } else {
                    AppLog.warn(LOG_TAG, "TripStat is null for " + trip.getTimestamp() + "@" + DateUtils.formatDateCompactMillis(trip.getStartTime()));
                }
            }

            if (isCancelled()) return null;

            // The adapter is built on the background thread with whatever activity is attached at
            // that moment.
            return new TripListAdapter(LastTripsFragment.this.getActivity(), tripAndDataMap);
        }

        @Override
        protected void onPostExecute(TripListAdapter tripAdapter) {
            super.onPostExecute(tripAdapter);
            // After onTripsLoaded, the progress bar is set to INVISIBLE and the remembered group
            // is expanded once more.
            LastTripsFragment.this.onTripsLoaded(tripAdapter);
            progressContainer.setVisibility(View.INVISIBLE);
            expandSelectedGroup();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the adapter before loading makes hasAdapter false, so clicks, selection and
            // expansion updates do nothing until onTripsLoaded.
            LastTripsFragment.this.adapter = null;
            LastTripsFragment.this.progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OR-ing keeps a refresh that is already pending. 7319 is the request code used for
        // TripDetailActivity with RESULT_OK, and 1383 is the one used for ManageTripsActivity with
        // result code 2.
        refreshPending |= requestCode == 7319 && resultCode == Activity.RESULT_OK;
        refreshPending |= requestCode == 1383 && resultCode == 2;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        if (adapter != null) {
            if (!adapter.isSelectionMode()) {
                // Children are Trip objects; the detail screen gets the trip's timestamp as its id
                // and reports back under request code 7319.
                Trip trip = (Trip) expandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (trip != null) {
                    Intent intent = new Intent(getActivity(), TripDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXTRA_TRIP_ID", trip.getTimestamp());
                    startActivityForResult(intent, 7319);
                }
            } else {
                // In selection mode a tap toggles the trip instead of opening it.
                adapter.toggleChildSelection(groupPosition, childPosition);
            }

        }
        // The click is always reported as handled, even without an adapter.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Opens the detail screen empty for manual entry, using the same request code as opening
        // an existing trip.
        if (v.getId() == R.id.btn_create_trip_manually) {
                Intent tripDetail = new Intent(getActivity(), TripDetailActivity.class);
                tripDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tripDetail.putExtra("TRIP_CREATE_MANUALLY", true);
                startActivityForResult(tripDetail, 7319);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_last_trips, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the backup listener that onStart registers.
        BackUpManager.getInstance().removeListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The first long click enters selection mode and routes the delete item to
        // onMenuItemClick; the pressed row is toggled below as well.
        if (adapter != null && !adapter.isSelectionMode()) {
            setSelectionMode(true);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).getDeleteItem().setOnMenuItemClickListener(this);
            }
        }

        // event is not passed to view - so we have to determine, which element has been clicked
        long packedPos = tripsList.getExpandableListPosition(position);

        // checking the type
        int groupPosition = ExpandableListView.getPackedPositionType(packedPos);

        // get a group and child position
        int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
        int childPos = ExpandableListView.getPackedPositionChild(packedPos);
        // groupPosition holds the packed position type: 0 marks a group row, whose whole group is
        // toggled, and 1 marks a child row, whose single trip is toggled.
        if (adapter != null && groupPosition == 0) {
            adapter.toggleGroupSelection(groupPos);
        }

        if (adapter != null && groupPosition == 1) {
            adapter.toggleChildSelection(groupPos, childPos);
        }

        // Returning true consumes the long click, so no normal click follows.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returned to the menu system; it stays true for the handled ids and becomes false for any
        // other item.
        boolean stopTaskFragment = true;
        TripPdfExporter pdfExporter = null;
        Trip.TripType tripType = null;

        // Selected trips, or an empty set when no adapter is loaded, so the export and delete
        // actions then act on nothing.
        Set<Trip> toExport = adapter != null ? adapter.getSelectedTrips() : Collections.<Trip>emptySet();

        switch (item.getItemId()) {
            case R.id.action_export:
                // A logged-in user opens ManageTripsActivity under request code 1383, while anyone
                // else gets a dialog that leads to TokenActivity.
                if (AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
                    Intent intent = new Intent(AvaCarApp.getInstance(), ManageTripsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1383);
                } else {
                    FancyDialogBuilder dialogBuilder = new FancyDialogBuilder(getContext());
                    dialogBuilder.setHeaderImage(R.drawable.apptutorial_header_export)
                        .setMessage(R.string.login_to_export_message)
                        .setPositiveButton(R.string.vw_id_register, (dialog, which) -> {
                            Intent tokenIntent = new Intent(getActivity(), TokenActivity.class);
                            tokenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            tokenIntent.putExtra("FIRST_START", false);
                            // Started through the service manager with request code 791.
                            AvaCarApp.getInstance().getServiceManager().startForResult(getActivity(), tokenIntent, 791);

                            dialog.dismiss();
                        })
                        .setTitle(R.string.login_to_export_title)
                        .setCancelable(true);

                    dialogBuilder.show();
                }

                break;

            case R.id.action_delete:
                DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
                dialogBuilder.setTitle(R.string.remove_trip_title);
                dialogBuilder.setMessage(R.string.settings_trips_delete_request);
                dialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The removal runs on the app executor, and the reload is scheduled without
                    // waiting for that task to finish.
                    ArrayList<Trip> toDelete = new ArrayList<>(toExport);
                    RemoveTripsTask removeTripsTask = new RemoveTripsTask(toDelete, getActivity());
                    removeTripsTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
                    loadTrips();
                });
                dialogBuilder.setCancelable(true);
                dialogBuilder.setNegativeButton(R.string.no, null);
                dialogBuilder.show();


                break;

            case R.id.action_export_all_pdf:
                // ALL leaves tripType null, so every selected trip is exported.
                pdfExporter = new TripPdfExporter(ManageTripsActivity.TripExportType.ALL);
                break;

            case R.id.action_export_forWork_pdf:
                pdfExporter = new TripPdfExporter(ManageTripsActivity.TripExportType.BUSINESS);
                tripType = Trip.TripType.BUSINESS;
                break;

            case R.id.action_export_private_pdf:
                pdfExporter = new TripPdfExporter(ManageTripsActivity.TripExportType.PRIVATE);
                tripType = Trip.TripType.PRIVATE;
                break;

            case R.id.action_export_toWork_pdf:
                pdfExporter = new TripPdfExporter(ManageTripsActivity.TripExportType.WORK_TRIPS);
                tripType = Trip.TripType.TRIP_TO_WORK;
                break;

            default:
                stopTaskFragment = false;
        }

        if (pdfExporter != null) {
            List<Trip> trips = new ArrayList<>();
            if (tripType != null) {
                for (Trip trip : toExport) {
                    // For the typed exports, only trips whose getThumbnailImage() equals the
                    // chosen type are kept.
                    if (trip.getThumbnailImage() == tripType) {
                        trips.add(trip);
                    }
                }
            } else {
                trips.addAll(toExport);
            }

            // Sort the trips, newest first.
            Collections.sort(trips, (Trip t1, Trip t2) ->
                    Long.valueOf(t2.getStartTime()).compareTo(t1.getStartTime()));

            ExportTripsTask exportTask = new ExportTripsTask(pdfExporter, trips, getActivity());
            // The exporter is passed both to the constructor and as the execute argument.
            exportTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), pdfExporter);
        }

        return stopTaskFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running load when the fragment is paused; doInBackground returns null at its
        // next cancellation check.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when a detail or manage screen reported a result that onActivityResult flagged.
        if (refreshPending) {
            loadTrips();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so trip events are handled only while the
        // fragment is started.
        TripTracker.getInstance().addTripListener(this);

        AvaCarBaseActivity activity = (AvaCarBaseActivity) getActivity();
        if (activity != null) {
            activity.setToolbarMenuListener(this);
            BackUpManager.getInstance().addListener(this);
            // Requests a menu rebuild now that this fragment is the toolbar menu listener.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TripTracker.getInstance().removeTripListener(this);
        // Leaving the screen drops selection mode and hides the export item from the shared
        // toolbar.
        setSelectionMode(false);
        AvaCarBaseActivity activity = (AvaCarBaseActivity) getActivity();
        if (activity != null) {
            activity.resetMenuListener();
            if (activity.getExportItem() != null) {
                activity.getExportItem().setVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are bound before loadTrips, which uses tripsList and progressContainer.
        tripsList = (ExpandableListView) view.findViewById(R.id.list_view_trips);
        tripsList.setOnChildClickListener(this);
        tripsList.setOnItemLongClickListener(this);

        progressContainer = (FrameLayout) view.findViewById(R.id.container_progress_bar_trips);
        noStopsText = (VWTypeFaceTextView)view.findViewById(R.id.trips_overview_no_stops_text);
        ((Button) view.findViewById(R.id.btn_create_trip_manually)).setOnClickListener(this);

        // loadTrips installs the group listeners and schedules a delayed load, while the task
        // started below begins loading at once.
        loadTrips();
        loadTask = new LoadTripsTask();
        loadTask.execute();
    }
}
