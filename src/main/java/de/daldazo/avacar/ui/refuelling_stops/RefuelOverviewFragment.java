/*
 * Shows the current vehicle's refuelling stops grouped by calendar year, and lets the user open a
 * year, add or edit a stop, and delete selected stops. Shortly after the view is created, a
 * FuelLoaderTask reads the stops on the app executor, sorts them newest first and splits them into
 * year groups. applyResult then shows a year list when there are several years, the stop list
 * directly when there is one, or a no-stops message when there are none. Opening a year pushes the
 * stop list onto the child back stack, which isActive pops on back. A static pending stop id lets
 * onResume patch one edited stop in place instead of reloading.
 */
package de.daldazo.avacar.ui.refuelling_stops;

import app.core.VwcLogger;
import app.core.RefuellingStop;
import app.core.AlertHelper;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.refuel.RefuelDetailFragment;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.core.ActiveVehicleManager;
import app.core.BackgroundTask;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.FreemiumManager;
import app.core.HomeFragment;
import app.core.RefuelStopAdapter;
import app.core.RefuelViewModel;
import app.core.RefuelYearAdapter;

public class RefuelOverviewFragment extends HomeFragment
        implements RefuellingStopsFragment.ItemClickListener, RefuelStopsFragment.SelectionListener
{
    private Fragment currentFragment;
    /**
     * Groups ordered newest year first, and each group newest stop first; the loader never
     * produces an empty group, which buildYearSummary relies on.
     */
    private List<List<RefuellingStop>> yearGroups = new ArrayList<>();
    private RefuellingStopsFragment stopsListFragment;
    private RefuelYearAdapter yearAdapter;
    private RefuelStopsFragment stopsFragment;
    private RefuelStopAdapter stopAdapter;
    private MenuItem deleteItem;
    /**
     * Set by deleteStops so that the next applyResult keeps the current stop list in the
     * single-year case instead of rebuilding it; applyResult resets it.
     */
    private boolean stopsDeleted = false;
    /**
     * True only while deleteItem is non-null and visible, because onSelectionModeEntered sets it
     * only after obtaining a menu item; isActive relies on that.
     */
    private boolean deleteMode = false;
    /**
     * Last freemium state seen, so that onResume can detect a change and reload.
     */
    private boolean freemiumEnabled;
    /**
     * Static and shared by all instances: a value above zero names a stop edited elsewhere that
     * onResume should refresh, and -1 means none. It is reset on create, on pause and after a
     * refresh result.
     */
    private static long pendingStopId = -1;

    private FuelLoaderTask loaderTask;
    private RefuelViewModel refuelViewModel;
    private VWTypeFaceTextView noStopsText;
    private FrameLayout progressBar;


    public RefuelOverviewFragment()
    {
    }


    /**
     * Called from outside before this screen resumes, so that onResume refreshes only that stop.
     */
    public static void setPendingStopId(long stopId)
    {
        pendingStopId = stopId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pendingStopId = -1;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_fuel_overview, container, false);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        pendingStopId = -1;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The freemium flag is read on every resume so that an upgrade or downgrade since the last
        // load triggers a full reload.
        onTitleChanged("RefuellingStopScreen");
        boolean isFreemiumEnabled = FreemiumManager.getInstance().isFeatureAllowed("MENU_REFUEL_STOPS");

        refuelViewModel = ViewModelProviders.of(getActivity()).get(RefuelViewModel.class);

        // Reload everything when the freemium state changed or the view model asks for it,
        // otherwise only refresh a stop that was edited in the detail screen
        if (freemiumEnabled == isFreemiumEnabled && (refuelViewModel.getStateLiveData().getValue() == null || !(Boolean) refuelViewModel.getStateLiveData().getValue()))
        {
            // A stop id of zero or below, or no stop list shown yet, leaves the screen as it is.
            if ( pendingStopId > 0 && stopAdapter != null)
            {
                refreshEditedStop();
                stopAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            freemiumEnabled = isFreemiumEnabled;
            // When the feature is not allowed, nothing is loaded, and the list keeps whatever it
            // last showed.
            if ( isFreemiumEnabled)
            {
                loadStops();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Stops a running load; if it was cancelled here, the field stays set, and loadStops will
        // not start another task until applyResult clears it.
        if ( loaderTask != null)
        {
            loaderTask.cancel(true);
        }
        // Slide animations are turned off only while the stop list is the visible child, and
        // onItemClick turns them back on.
        if ( stopsFragment != null && currentFragment == stopsFragment)
        {
            stopsFragment.setAnimationsEnabled(false);
        }
    }


    private static void openRecordDetail(View v)
    {
        RefuelDetailFragment.openDetail(v, true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.fuel_stops_container_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        noStopsText = view.findViewById(R.id.fuel_stops_container_no_stops_text);
        ActiveVehicleManager vehicleManager = ActiveVehicleManager.INSTANCE;
        // Electric vehicles get different no-stops wording; the text stays hidden until
        // applyResult finds no stops.
        if ( ActiveVehicleManager.ensureCurrentVehicle().isElectric())
        {
            noStopsText.setText(R.string.electric_vehicle_refuel_stop_no_refuel_stops);
        }

        Button addBtn = view.findViewById(R.id.btn_create_refuel_stop);
        // With the redesign enabled inside the weconnect MainActivity, the add button opens the
        // detail fragment; otherwise it launches RefuelDetailActivity for a result.
        View.OnClickListener clickListener = Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity ? RefuelOverviewFragment::openRecordDetail : this::openNewStop;
        addBtn.setOnClickListener(clickListener);
        // When the vehicle manager reports the current vehicle as ready, the add button reads as
        // recording a charge.
        if ( vehicleManager.isCurrentVehicleReady())
        {
            addBtn.setText(R.string.electric_vehicle_record_charging);
        }

        // The first load is delayed by 350 ms on a one-shot timer, which cancels itself after it
        // fires.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();

                Activity activity = getActivity();
                // A null activity means the fragment was detached before the timer fired, so no
                // load is started.
                if ( activity == null)
                {
                    return;
                }
                // TimerTask runs on the timer's own thread, so the task is started on the UI
                // thread, where its onPreExecute touches the progress bar.
                activity.runOnUiThread(() -> startLoader());
            }

            private void startLoader()
            {
                // Records the freemium state used for the first load, so that a later onResume
                // only reloads when it differs.
                freemiumEnabled = FreemiumManager.getInstance().isFeatureAllowed("MENU_REFUEL_STOPS");
                loaderTask = new FuelLoaderTask();
                loaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
            }
        }, 350 );
    }


    private void openNewStop(View caller)
    {
        // CLEAR_TOP reuses an existing detail activity in the task instead of stacking another;
        // the extra opens it in manual-create mode.
        Intent stopDetailIntent = new Intent(getActivity(), RefuelDetailActivity.class);
        stopDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stopDetailIntent.putExtra("REFUEL_CREATE_MANUALLY", true);
        startActivityForResult(stopDetailIntent, 47783);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Matches the request code used in openNewStop; a cancelled result or one without the
        // refresh flag changes nothing.
        if (requestCode == 47783 && resultCode == Activity.RESULT_OK)
        {
            if ( data.getBooleanExtra("EXTRA_LIST_REFRESH", false))
            {
                // Cleared first, so that the next onResume does not also patch a single stop after
                // the full reload.
                pendingStopId = -1;
                loadStops();
            }
        }
    }


    /**
     * Linear search of all year groups for the pending id. On the first match, the stop is reread
     * from the database, the cached stop is updated, its year summary is rebuilt, and both
     * adapters are updated. If the database no longer has the stop, nothing changes.
     */
    private void refreshEditedStop()
    {
        for ( int i = 0; i < yearGroups.size(); i++)
        {
            List<RefuellingStop> yearStops = yearGroups.get(i);

            for ( RefuellingStop stop : yearStops)
            {
                if (stop.getId() == pendingStopId)
                {
                    RefuellingStop refreshedStop = AvaCarDatabase.getInstance().getPreferenceDao().getStopById(pendingStopId);
                    if ( refreshedStop == null)
                    {
                        return;
                    }
                    // The cached object is updated in place so that yearGroups, and the summaries
                    // built from it, show the edit without a reload.
                    copyStopFields(stop, refreshedStop);

                    RefuellingStop yearSummary = buildYearSummary(yearGroups.get(i));

                    stopAdapter.updateChild(refreshedStop);
                    stopAdapter.setSummary(yearSummary);
                    if ( yearAdapter != null)
                    {
                        yearAdapter.setItem(yearSummary, i);
                        yearAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        VwcLogger.warn("RefuelOverviewFragment", "Could not update yearOverviewAdapter with new year data", null);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Copies seven display and calculation fields. Id and timestamp are not copied, so the stop
     * stays in its year group and position until the next full load.
     */
    private void copyStopFields(RefuellingStop updatedStop, RefuellingStop refreshedStop)
    {
        if ( refreshedStop == null)
        {
            return;
        }
        updatedStop.setOdometer(refreshedStop.getOdometer());
        updatedStop.setDrivenKilometer(refreshedStop.getDrivenKilometer());
        updatedStop.setAddedLiter(refreshedStop.getAddedLiter());
        updatedStop.setPayment(refreshedStop.getPayment());
        updatedStop.setShopName(refreshedStop.getShopName());
        updatedStop.setShopAddress(refreshedStop.getShopAddress());
        updatedStop.setAverageConsumption(refreshedStop.getAverageConsumption());
    }


    /**
     * Back handling: first leaves delete mode, otherwise pops this fragment manager's back stack.
     * Returns true only when one of those consumed the event.
     */
    @Override
    public boolean isActive()
    {
        boolean consumed = false;
        if ( deleteMode)
        {
            deleteMode = false;
            VwcLogger.debug("RefuelOverviewFragment", "deactiveDelete");
            // deleteItem is non-null here because deleteMode is only set after a menu item was
            // found.
            deleteItem.setVisible(false);
            stopAdapter.setSelectionMode(false);
            stopAdapter.notifyDataSetChanged();
            consumed = true;
        }
        else if ( getFragmentManager().getBackStackEntryCount() > 0)
        {
            consumed = getFragmentManager().popBackStackImmediate();
        }

        return consumed;
    }


    /**
     * position indexes yearGroups, so it must come from the year adapter built from the same
     * groups. The stop list is pushed onto the child back stack with slide animations, so back
     * returns to the year list.
     */
    @Override
    public void onItemClick(int position)
    {
        List<RefuellingStop> items = yearGroups.get(position);

        // The year index passed here is later read back through getDisplayMode in applyResult to
        // reopen the same year.
        stopAdapter = new RefuelStopAdapter(getActivity(), items,  buildYearSummary(items), position);
        stopsFragment.setAdapter(stopAdapter);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.refuel_list_fragment, stopsFragment)
                .addToBackStack(getClass().getSimpleName())
                .commit();
        currentFragment = stopsFragment;
        stopsFragment.setAnimationsEnabled(true);
    }


    @Override
    public void onSelectionModeEntered()
    {

        // With the redesign enabled, the item comes from the main menu manager; otherwise it comes
        // from the MainActivity cast. If neither supplies one, selection mode gets no delete
        // action.
        deleteItem = Feature.REDESIGN.checkConditions() ? MainMenuManager.MenuAction.DELETE.getMenuItem() : ((MainActivity) getActivity()).getDeleteMenuItem();
        if ( deleteItem != null)
        {
            deleteItem.setVisible(true);
            deleteMode = true;
            setDeleteClickListener(deleteItem);
        }
    }

    private void setDeleteClickListener(MenuItem deleteItem)
    {
        deleteItem.setOnMenuItemClickListener(this::onDeleteMenuClicked);
    }





    /**
     * Always returns true so that the menu click counts as handled. An empty selection only shows
     * a toast; otherwise the user confirms in a dialog whose title and message use the singular
     * form for exactly one stop.
     */
    private boolean onDeleteMenuClicked(MenuItem item)
    {
        List<RefuellingStop> itemsChecked = stopAdapter.getSelectedItems();
        if ( itemsChecked == null || itemsChecked.isEmpty())
        {
            AlertHelper.showToastResource(R.string.refuel_delete_toast_no_stops);
            return true;
        }

        new DialogBuilder(getActivity())
                .setTitle(itemsChecked.size() == 1 ? R.string.refuel_delete_single_alert_title : R.string.refuel_delete_alert_title)
                .setMessage(itemsChecked.size() == 1 ? R.string.refuel_delete_single_alert_message : R.string.refuel_delete_alert_message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(itemsChecked, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        return true;
    }


    private void onDeleteConfirmed(List<RefuellingStop> items, DialogInterface ignored, int ignored2)
    {
        deleteStops(items);
    }


    /**
     * Deletes each stop through the DAO one at a time, leaves selection mode, and reloads.
     * stopsDeleted makes a single remaining year keep its current stop list.
     */
    private void deleteStops(List<RefuellingStop> stops)
    {
        if ( stops != null && !stops.isEmpty())
        {
            for (RefuellingStop stop : stops)
            {
                AvaCarDatabase.getInstance().getPreferenceDao().delete(stop);
            }
        }
        VwcLogger.debug("RefuelOverviewFragment", "deleteStops...");
        deleteItem.setVisible(false);
        stopAdapter.setSelectionMode(false);
        deleteMode = false;
        stopsDeleted = true;
        loadStops();
    }


    /**
     * Starts a load only when no task is pending; a request made while one runs is dropped, and
     * that run's result is used.
     */
    private void loadStops()
    {
        if ( loaderTask == null)
        {
            loaderTask = new FuelLoaderTask();
            loaderTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
        }
    }



    private class FuelLoaderTask extends BackgroundTask<Void, Void, List<List<RefuellingStop>>>
    {
        public FuelLoaderTask()
        {
            super("FuelLoaderTask");
        }


        @Override
        public void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public List<List<RefuellingStop>> doInBackground(Void... voids)
        {
            // Reads every stop of the current vehicle.
            List<RefuellingStop> stops = AvaCarDatabase.getInstance().getPreferenceDao().getAllForVehicle(ActiveVehicleManager.ensureCurrentVehicle());

            // A cancelled or empty load returns an empty list, which applyResult shows as the
            // no-stops state.
            if (isCancelled())
            {
                return new ArrayList<>();
            }

            if (stops.isEmpty())
            {
                return new ArrayList<>();
            }

            // Newest first, so stops of one year are adjacent. For example, stops from December
            // 2023, March 2023 and November 2022 become the groups [[Dec, Mar], [Nov]].
            Collections.sort(stops, (stop1, stop2) -> compareByDateDesc(stop1, stop2));

            // Stops are sorted newest first, a new group starts whenever the year changes
            List<List<RefuellingStop>> newYearGroups = new ArrayList<>();

            List<RefuellingStop> currentYearParts = null;

            RefuellingStop previousStop = null;
            for (RefuellingStop stop : stops)
            {
                // A new group starts at the first stop and whenever the year differs from the
                // previous stop's year.
                if ( previousStop == null || DateUtils.isDifferentYear(new Date(previousStop.getTimestamp()), new Date(stop.getTimestamp())))
                {
                    if ( currentYearParts != null)
                    {
                        newYearGroups.add(currentYearParts);
                    }

                    currentYearParts = new ArrayList<>();
                }
                currentYearParts.add(stop);
                previousStop = stop;
            }
            // Adds the last open group, which is non-null because the stop list was not empty.
            newYearGroups.add(currentYearParts);

            if (isCancelled())
            {
                return new ArrayList<>();
            }

            return newYearGroups;
        }


        @Override
        public void onPostExecute(List<List<RefuellingStop>> result)
        {
            // A finishing activity skips applying the result and also leaves the progress bar
            // showing.
            if (getActivity() != null && getActivity().isFinishing())
            {
                return;
            }

            applyResult(result);

            progressBar.setVisibility(View.INVISIBLE);
        }


        private void applyResult(List<List<RefuellingStop>> result)
        {
            // Clears the field for this run so that loadStops can start the next load.
            if ( loaderTask != null)
            {
                loaderTask.cancel(true);
                loaderTask = null;
            }
            if (!isAdded())
            {
                return;
            }

            // The old group count is compared below to decide whether the open year can be reused.
            int beforeCount = yearGroups.size();

            yearGroups = result;

            if (stopsListFragment == null)
            {
                stopsListFragment = createRefuellingStopsFragment();
            }

            if (stopsFragment == null)
            {
                stopsFragment = createRefuelStopsFragment();
            }

            yearAdapter = new RefuelYearAdapter(getActivity(), buildSummaries(yearGroups));
            stopsListFragment.setListAdapter(yearAdapter);

            // The same year stays open: only swap the adapter of the visible stop list
            if (currentFragment == stopsFragment && beforeCount == yearGroups.size() && !yearGroups.isEmpty()  && stopAdapter != null && stopAdapter.getDisplayMode() < yearGroups.size())
            {
                int yearIndex = stopAdapter.getDisplayMode();

                stopAdapter = new RefuelStopAdapter(getActivity(), yearGroups.get(yearIndex), buildYearSummary(yearGroups.get(yearIndex)), yearIndex);
                stopsFragment.setAdapter(stopAdapter);
                return;
            }

            // Any other outcome returns to the root child fragment before choosing what to show.
            if ( getChildFragmentManager().getBackStackEntryCount() > 0)
            {
                getChildFragmentManager().popBackStackImmediate();
            }

            noStopsText.setVisibility(View.INVISIBLE);
            if (yearGroups.size() > 1)
            {
                List<RefuellingStop> summaries = buildSummaries(yearGroups);
                yearAdapter = new RefuelYearAdapter(getActivity(), summaries);
                stopsListFragment.setListAdapter(yearAdapter);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.refuel_list_fragment, stopsListFragment)
                        .commit();
                currentFragment = stopsListFragment;
            }
            else if (yearGroups.size() == 1)
            {
                // After a delete with one year left, the stop list is not recreated here.
                if (!stopsDeleted)
                {
                    stopsFragment = createRefuelStopsFragment();
                    stopAdapter = new RefuelStopAdapter(getActivity(), yearGroups.get(0), buildYearSummary(yearGroups.get(0)), 0);
                    stopsFragment.setAdapter(stopAdapter);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.refuel_list_fragment, stopsFragment)
                            .commit();
                    currentFragment = stopsFragment;
                }
            }
            else
            {
                // No stops: the visible child is removed, and the empty text appears after 400 ms
                // on the current thread's looper.
                if ( currentFragment != null)
                {
                    getChildFragmentManager().beginTransaction()
                            .remove(currentFragment)
                            .commit();
                    currentFragment = null;
                }

                new Handler().postDelayed(this::showNoStopsText, 400);
            }

            stopsDeleted = false;
        }


        private void showNoStopsText()
        {
            // The fragment may have been detached during the delay, so views are only touched
            // while it is added.
            if (!isAdded())
            {
                return;
            }

            noStopsText.setVisibility(View.VISIBLE);
        }


        /**
         * One summary per group, in the same order, so the year adapter's positions match
         * yearGroups indexes for onItemClick.
         */
        private List<RefuellingStop> buildSummaries(List<List<RefuellingStop>> stopData)
        {
            List<RefuellingStop> summaries = new ArrayList<>();

            for (List<RefuellingStop> currentYearParts : stopData)
            {
                summaries.add(buildYearSummary(currentYearParts));
            }

            return summaries;
        }


        /**
         * Reversed comparison puts later timestamps first: comparing a stop at 100 with one at 200
         * gives 200 compared to 100, which is positive, so the stop at 100 sorts after.
         */
        private int compareByDateDesc(RefuellingStop aStop, RefuellingStop anotherStop)
        {
            return Long.valueOf(anotherStop.getTimestamp()).compareTo(aStop.getTimestamp());
        }
    }


    private RefuelStopsFragment createRefuelStopsFragment()
    {
        RefuelStopsFragment stopsFragment = new RefuelStopsFragment();
        stopsFragment.setSelectionListener(RefuelOverviewFragment.this);
        return stopsFragment;
    }


    private RefuellingStopsFragment createRefuellingStopsFragment()
    {
        RefuellingStopsFragment refuellingStopsFragment = new RefuellingStopsFragment();
        refuellingStopsFragment.setItemClickListener(RefuelOverviewFragment.this);

        return refuellingStopsFragment;
    }


    /**
     * Sums distance, payment and litres over the whole group. Stops whose isActive is false are
     * also added to the filtered totals. The summary takes the timestamp of the group's first, and
     * newest, stop, so the group must not be empty.
     */
    private RefuellingStop buildYearSummary(List<RefuellingStop> yearGroup)
    {
        RefuellingStop yearSummary = new RefuellingStop();
        for (RefuellingStop stop : yearGroup)
        {
            yearSummary.totalDrivenKm += stop.getDrivenKilometer();
            yearSummary.totalPaid += stop.getPayment();
            yearSummary.totalLitres += stop.getAddedLiter();

            // Excluded stops count towards the totals but not towards the consumption figures
            if (!stop.isActive())
            {
                yearSummary.filteredLitres += stop.getAddedLiter();
                yearSummary.filteredDrivenKm += stop.getDrivenKilometer();
            }

        }
        yearSummary.timestamp = yearGroup.get(0).getTimestamp();

        return yearSummary;
    }
}
