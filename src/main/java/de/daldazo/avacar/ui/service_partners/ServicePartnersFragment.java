/*
 * Hosts a map, a list and a detail child fragment for service partners inside an anchored bottom
 * sheet under a search field, and switches the sheet between list mode and detail mode. Partner
 * lists come in through onResultsChanged, get the current vehicle's favourite partner put first,
 * and are handed to the map and the list. The refresh methods show progress and hand the stored
 * list, or the search query with the last known location, to AppState, which the fragment listens
 * to between onStart and onStop. Sheet height follows the behavior's callbacks, keyboard-driven
 * layout changes, and a one-time global layout pass that sets layoutReady.
 */
package de.daldazo.avacar.ui.service_partners;

import app.core.NetworkUtils;
import app.core.ServiceController;
import app.core.AlertHelper;
import androidx.navigation.Navigation;
import app.core.AccessibilityHelper;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.servicepartner.ServicePartnerUpdateService;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.backend.Dealer;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.service_appointment.ServiceAndDateOverviewActivity;
import de.daldazo.avacar.ui.service_partners.helper.AnchorBottomSheetBehavior;
import de.daldazo.avacar.ui.views.VWTypeFaceSearchView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.core.ActiveVehicleManager;
import app.core.AppState;
import app.core.Challenge;
import app.core.ChallengeRepository;
import app.core.DialogBuilder;
import app.core.FreemiumManager;
import app.core.HomeFragment;
import app.core.KeyboardUtils;
import app.core.LocationHelper;
import app.core.VwcLogger;
import app.core.PartnerLimits;
import app.core.ServicePartner;
import app.core.PreferenceStore;
import app.core.PartnerClickListener;
import app.core.ResultsCallback;
import app.core.BackgroundTask;
import app.core.ServiceAppointmentDirections;
import app.core.SheetOffsetCalculator;
public class ServicePartnersFragment extends HomeFragment implements PartnerClickListener, ServiceController.TrackingListener, ResultsCallback {

    /**
     * Tag for the debug log lines written in onDetach and onResultsChanged.
     */
    private static final String logTag = ServicePartnersFragment.class.getSimpleName();

    /**
     * The three child fragments are created in onCreate and only placed into their containers in
     * onCreateView.
     */
    private ServicePartnerMapFragment mapFragment;
    private ServicePartnerListFragment listFragment;
    private ServicePartnerDetailFragment detailFragment;

    /**
     * Holds the GPS-enabled state last seen, not a permission result; it starts false, so the
     * first onLocationUpdated with GPS on counts as a change and triggers a refresh.
     */
    private boolean locationPermissionGranted;

    /**
     * Set in onActivityCreated and cleared by the first onResultsChanged; while set, onResume does
     * not clear the partner cache.
     */
    private boolean initialLoadPending = false;

    private VWTypeFaceSearchView searchView;
    private View listBottomSheetContainer;
    private View detailBottomSheetContainer;
    private AnchorBottomSheetBehavior bottomSheetBehavior;
    private View bottomSheetView;
    private View closeAreaView;
    private DialogBuilder progressDialog;
    private View serviceAppointmentStarterView;

    /**
     * Filled only while empty, so it keeps the first list that onResultsChanged received,
     * favourite included; refreshPartnerLists pushes it back to AppState.
     */
    private List<ServicePartner> servicePartners = new ArrayList<>();

    /**
     * Looked up in onCreate from the intent's selected id; when set, the view opens in detail mode
     * and onActivityCreated skips the initial load.
     */
    private ServicePartner preselectedPartner;

    /**
     * Read in onCreate from the navigation arguments or from the activity intent, depending on
     * which path applies.
     */
    private boolean contactActive = false;
    private boolean hideServiceAppointment = false;
    private boolean reducedInitialHeight = false;
    
    /**
     * Becomes true in the one-time global layout pass; before that, a layout that grows does not
     * restore the sheet.
     */
    private boolean layoutReady = false;

    /**
     * Called on every onResume, so a change in registration status is picked up each time the
     * screen returns. A hidden starter is set to GONE, which showListSheet checks when it works
     * out the peek height.
     */
    private void bindServiceAppointmentView(View serviceAppointmentStarter) {
        if (hideServiceAppointment) {
            serviceAppointmentStarter.setVisibility(View.GONE);
            return;
        }
        ((ImageView)serviceAppointmentStarter.findViewById(R.id.iv_favorite)).setImageDrawable(getResources().getDrawable(R.drawable.service_dateoverview));
        // In beta builds the icon is tinted white.
        if (AvaCarApp.isBetaBuild())
            ((ImageView)serviceAppointmentStarter.findViewById(R.id.iv_favorite)).setColorFilter(getResources().getColor(R.color.white));

        // Unregistered users see the starter greyed out, disabled and without its arrow; only
        // registered users get the click handler.
        if (!FreemiumManager.getInstance().isRegistered()) {
            serviceAppointmentStarter.setEnabled(false);
            serviceAppointmentStarter.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
            serviceAppointmentStarter.setBackgroundColor(getResources().getColor(R.color.service_and_date_intent_background_disabled));
        } else {
            serviceAppointmentStarter.setEnabled(true);
            serviceAppointmentStarter.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            serviceAppointmentStarter.setBackgroundColor(getResources().getColor(R.color.service_appointment_enabled));
            serviceAppointmentStarter.setClickable(true);
            serviceAppointmentStarter.setOnClickListener(ServicePartnersFragment.this::onServiceAppointmentClicked);
        }
    }

    public interface ServicePartnerSelectionListener {
        void onServicePartnerSelected(ServicePartner servicePartner);
    }

    /**
     * The host activity may implement this to hear when the search field gains focus or is closed;
     * every call site first checks the activity's type.
     */
    public interface SearchStateListener {
        void onSearchOpened();

        void onSearchClosed();
    }

    /**
     * Reacts to the sheet's state and slide changes so a pending hide can finish and the map can
     * follow the sheet's height.
     */
    AnchorBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new AnchorBottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Finishes the hide-then-show cycle that collapseBottomSheet starts: once the sheet
            // reaches state 5 while a hide is pending, the sheet is brought back to its normal
            // height.
            if (pendingHide && newState == 5)
                restoreSheetState(ServicePartnersFragment.this);

        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Converts the slide offset into a pixel height so the map can adapt to the space the
            // sheet covers.
            int sheetHeight = SheetOffsetCalculator.calculateOffset(slideOffset, bottomSheet, bottomSheetBehavior);
            mapFragment.onSheetHeightChanged(sheetHeight);
        }
    };


    /**
     * Set by collapseBottomSheet and cleared by restoreBottomSheetState, so the callback restores
     * the sheet only after a hide this class requested.
     */
    boolean pendingHide = false;
    @NonNull
    private String searchQuery = "";

    @Override
    protected boolean isEnergyCheckEnabled() {
        // Turns off the HomeFragment energy check for this screen.
        return false;
    }

    /**
     * Toggles the sheet first, which switches list mode to detail mode, then gives the chosen
     * partner to the detail and map fragments.
     */
    @Override
    public void onResult(ServicePartner result) {
        resetBottomSheet();
        detailFragment.onResult(result);
        mapFragment.onResult(result);
    }


    /**
     * Inserts the vehicle's favourite partner at index 0 of the list it is given, not a copy, and
     * returns that list, so callers must pass a mutable list. For example, [A, B] with favourite F
     * becomes [F, A, B], while [A, F] stays unchanged because contains already finds F.
     */
    private List<ServicePartner> prependSearchResult(List<ServicePartner> results) {

        if (Dealer.existsByKvpsid(ActiveVehicleManager.instance.ensureCurrentVehicle().getFavouriteServicePartnerId())) {
            ServicePartner prepend = Dealer.findByKvpsid(ActiveVehicleManager.instance.ensureCurrentVehicle().getFavouriteServicePartnerId());
            if (!results.contains(prepend))
                results.add(0, prepend);
        }
        return results;
    }

    /**
     * Either button of the GPS dialog lifts the refresh suppression set in onCreate.
     */
    private void onLocationDialogClick(DialogInterface dialog, int which) {
        dismissListLoading();
    }

    /**
     * Swaps the list container for the detail container, uses the detail peek height, and shows
     * the close area, which returns to list mode through resetBottomSheet.
     */
    private void showPartnerDetail() {
        listBottomSheetContainer.setVisibility(View.GONE);
        detailBottomSheetContainer.setVisibility(View.VISIBLE);

        final float peekHeight = getResources().getDimension(R.dimen.bottomSheetPeekHeightServicePartnerDetail);
        bottomSheetBehavior.setPeekHeight((int) peekHeight);
        closeAreaView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches nothing itself: in list mode it shows progress, and in every case it hands the
     * stored first list back to AppState. It holds the same lock as onResultsChanged.
     */
    private synchronized void refreshPartnerLists() {
        if (isListVisible()) {
            mapFragment.onSearchFinished();
            listFragment.showProgressOnUiThread();
        }
        AppState.getInstance().setServicePartners(servicePartners);
    }


    private boolean isDetailVisible() {
        return detailBottomSheetContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * A root layout that shrinks may mean the keyboard opened; one that grows means it closed.
     */
    private void onBottomSheetLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean keyboardOpen = false;
        // The input method is only queried when the layout shrank, so a layout that grows never
        // locks the sheet.
        if (bottom < oldBottom) {
            keyboardOpen = isKeyboardOpen();
        }
        if (keyboardOpen) {
            // Prioritize keyboard and lock bottom sheet
            bottomSheetBehavior.setLocked(true);
        } else if (bottom > oldBottom) {
            // Unlocks the sheet, and once the first layout pass has run, resizes it again for the
            // current list.
            bottomSheetBehavior.setLocked(false);
            if (layoutReady) {
                restoreBottomSheetState();
            }
        }
    }

    /**
     * Sizes the sheet to fit the list: with 4 entries of 80 px and a 200 px peek, the expanded
     * height becomes 4 * 80 + 200 = 520 px and the sheet goes to state 6. An empty list gives 80 +
     * 200 = 280 px. A height taller than the sheet view expands it fully instead.
     */
    private void restoreBottomSheetState() {
        pendingHide = false;
        // Undoes the hideable flag that collapseBottomSheet set, so the user cannot swipe the
        // sheet away.
        bottomSheetBehavior.setHideable(false);

        if (isDetailVisible()) {
            // Detail mode always uses the same state as expandBottomSheet.
            bottomSheetBehavior.setState(3);
            return;
        }

        int numberOfVisibleEntries = listFragment.getPartnerCount();
        float listHeight = getResources().getDimension(R.dimen.service_partner_list_entry_height);
        int height = (int)(numberOfVisibleEntries * listHeight);

        int normalHeight = bottomSheetBehavior.getPeekHeight();

        // An empty list still reserves the height of one entry
        height = (height == 0 ? (int) getResources().getDimension(R.dimen.service_partner_list_entry_height) : height) + normalHeight;
        if (height > bottomSheetView.getHeight()) {
            expandBottomSheet();
            return;
        }

        bottomSheetBehavior.setExpandedHeight(height);

        bottomSheetBehavior.setState(6);


    }

    /**
     * Static entry point that lets the query listener run handleQuery on the given fragment.
     */
    static void searchFromView(ServicePartnersFragment fragment, SearchView searchView) {
        fragment.handleQuery(searchView);
    }

    /**
     * Shows a blocking progress dialog, runs the partner update on the application executor with
     * the last update timestamp, and then reloads partners at the current location.
     */
    private void updateServicePartners() {
        new BackgroundTask<Long, Long, Void>("ServicePartnersFragment - updateServicePartnersInForeground") {

            @Override
            public void onPreExecute() {
                // An existing dialog is reused; it cannot be cancelled, so the user waits for the
                // update to finish.
                if (progressDialog == null) {
                    progressDialog = AlertHelper.createProgressDialogWithTitle(getContext(),
                        -1, R.string.load_servicepartner_progress_message, -1);

                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // The fragment may have been detached during the background work, so the dialog
                // and reload are handled only while it is still added.
                if (isAdded()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    refreshPartnersAtLocation();
                }
                // Runs even when the fragment is no longer added, so the list's progress indicator
                // is hidden either way.
                listFragment.setProgressVisibility(View.INVISIBLE);
            }

            @Override
            public Void doInBackground(Long... params) {

                // params[0] is the timestamp passed to executeOnExecutor.
                if (params != null) {
                    Long timestamp = params[0];
                    ServicePartnerUpdateService.performUpdate(timestamp);
                }

                return null;
            }

        }.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), ServicePartnerUpdateService.getLastUpdateTimestamp());

    }

    /**
     * Tapping the magnifier icon submits the current text, closes the keyboard and tells the host
     * that search has closed.
     */
    private void onSearchIconClicked(SearchView searchView, View view) {
        handleQuery(searchView);
        KeyboardUtils.hideKeyboard (getActivity ());
        notifySearchClosed();
    }

    /**
     * Toggles between modes. The sheet is hidden first, or restored at once if it is already
     * hidden. Detail mode then goes back to the list and reloads it; list mode switches to detail.
     */
    private void resetBottomSheet() {

        collapseBottomSheet();

        if (isDetailVisible()) {
            showListSheet();
            // Without a query, the search is cleared and the stored list is pushed again; with a
            // query, the stored list is pushed and a location search with that query is started as
            // well.
            if (AccessibilityHelper.isEmptyText(searchQuery)) {
                clearSearch();
                refreshPartnerLists();
            } else {
                refreshPartnerLists();
                refreshPartnersAtLocation();
            }
        } else if (isListVisible()) {
            showPartnerDetail();
        }
    }

    /**
     * Focus gained with a listening host reports search opened; every other case goes to
     * onSearchFocusLost, which acts only when focus was lost.
     */
    private void onSearchFocusChanged(View view, boolean b) {
        if (b && getActivity() instanceof SearchStateListener) {
            ((SearchStateListener)getActivity()).onSearchOpened();
        } else {
            onSearchFocusLost(view, b);
        }
    }

    /**
     * Saves the query and drops focus before searching. A query that matches a dealer pattern
     * shows only that dealer, plus the favourite, without any update. Otherwise a logged-in user
     * on a network gets a backend update followed by a reload, and anyone else gets a reload from
     * local data.
     */
    private void handleQuery(SearchView searchView) {

        this.searchQuery = searchView.getQuery().toString();
        searchView.clearFocus();
        if (Dealer.existsBySearchPattern(this.searchQuery)) {
            ServicePartner smartDealer = Dealer.findBySearchPattern(this.searchQuery);

            List<ServicePartner> list = new ArrayList<>(1);
            list.add(smartDealer);

            // The single-entry list is built as an ArrayList so prependSearchResult can still
            // insert into it.
            onResultsChanged(list, true); // show the smartDealer under your old query
            return;
        }

        if (AvaCarApp.getInstance().getDataStore().isLoggedIn() && NetworkUtils.isConnected (getContext())) {
            updateServicePartners();
        } else {
            refreshPartnersAtLocation();
        }
    }

    /**
     * The null check covers calls that arrive while no list fragment exists.
     */
    private void dismissListLoading() {
        if (listFragment != null) {
            listFragment.setRefreshSuppressed(false);
        }
    }

    /**
     * Styles the search field's inner text view and wires submit, icon, close and focus handling
     * to this fragment.
     */
    private void setupSearchView(SearchView searchView) {
        ((VWTypeFaceSearchView) searchView).setupSearchView(getContext());
        EditText plainText = searchView.findViewById(com.mivanix.datlib.R.id.search_src_text);
        plainText.setTextColor(getResources().getColor(R.color.primaryColor));
        plainText.setHintTextColor(getResources().getColor(R.color.grey_100));
        ViewCompat.setBackgroundTintList(plainText, ColorStateList.valueOf(getResources().getColor(R.color.grey_100)));
        searchView.findViewById(com.mivanix.datlib.R.id.search_mag_icon).setOnClickListener(v -> onSearchIconClicked(searchView, v));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFromView(ServicePartnersFragment.this, searchView);
                // Returning false keeps the SearchView's own submit handling in addition to the
                // search started here.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing is consumed without searching; a query only takes effect on submit, on
                // the icon or on close.
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusLost);
        // Closing the view reloads partners according to the remaining query.
        searchView.setOnCloseListener(() -> onSearchViewClose(searchView));

        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);

        ((ImageView) searchView.findViewById(com.mivanix.datlib.R.id.search_close_btn)).setOnClickListener(this::onSearchCloseClicked);
    }

    /**
     * In list mode, shows progress and clears AppState's partner cache; onResume calls it when
     * AppState reports that a refresh is needed.
     */
    private synchronized void refreshAllPartners() {
        if (isListVisible()) {
            mapFragment.onSearchFinished();
            listFragment.showProgressOnUiThread();

            AppState.getInstance().clearPartnerCache();

        }
    }

    private void onCloseAreaClicked(View view) {
        resetBottomSheet();
    }

    private boolean isListVisible() {
        return listBottomSheetContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The clear button empties both the view and the stored query, then pushes the stored list
     * again.
     */
    private void onSearchCloseClicked(View view) {
        this.clearSearch();
        refreshPartnerLists();
        notifySearchClosed();
    }

    /**
     * The activity restarts with the charger flag set only when the challenge exists and is
     * active; the dialog that calls this is only shown inside a ServicePartnerActivity.
     */
    private void onInvalidPartnerOk(Challenge challenge, DialogInterface dialog, int which) {
        boolean showCharger = challenge != null && challenge.isActive();
        ((ServicePartnerActivity) getActivity()).restartAfterServicePartner (showCharger);
    }

    /**
     * Acts only when focus was lost: it hides the keyboard and tells the host that search has
     * closed.
     */
    private void onSearchFocusLost(View view, boolean hasFocus) {
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard (getActivity ());
            notifySearchClosed();
        }
    }

    /**
     * Clears the view and the field together, so later checks for an empty searchQuery match what
     * the user sees.
     */
    private void clearSearch() {
        searchView.clearSearch();
        searchQuery = "";
    }

    private void notifySearchClosed() {
        if (getActivity() instanceof SearchStateListener) {
            ((SearchStateListener)getActivity()).onSearchClosed();
        }
    }

    /**
     * Only acts in list mode: it takes AppState's current list, puts the favourite first and shows
     * it on the map and in the list with location.
     */
    synchronized void refreshPartnerList() {
        if (isListVisible()) {
            List<ServicePartner> servicePartners = AppState.getInstance().getServicePartners();
            servicePartners = prependSearchResult(servicePartners);
            mapFragment.setPartners(servicePartners, true);
            listFragment.updatePartnerList(servicePartners, true);
        }

    }


    /**
     * Reads the query again because the view may still hold text. An empty query with a stored
     * list reuses that list; otherwise a location search runs. Returning false lets the SearchView
     * clear and close itself as usual.
     */
    private boolean onSearchViewClose(SearchView searchView) {
        this.searchQuery = searchView.getQuery().toString();
        if (!servicePartners.isEmpty() && this.searchQuery.isEmpty()) {
            refreshPartnerLists();
        } else {
            refreshPartnersAtLocation();
        }
        notifySearchClosed();
        return false;
    }

    /**
     * A sheet already in state 5 triggers no state change callback, so it is restored right away;
     * otherwise the hide is marked pending and the callback restores the sheet when it reaches
     * state 5.
     */
    private void collapseBottomSheet() {
        if (bottomSheetBehavior.getState() == 5) {
            restoreBottomSheetState();
        } else {
            pendingHide = true;
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(5);
        }
    }

    static void restoreSheetState(ServicePartnersFragment fragment) {
        fragment.restoreBottomSheetState();
    }

    /**
     * Does nothing unless PartnerLimits allows it. Inside the main activity with background sync
     * support it navigates within the nav graph; otherwise it starts the overview activity with
     * CLEAR_TOP.
     */
    private void onServiceAppointmentClicked(View targetView) {
        if (PartnerLimits.isAllowed(getContext())) {

            if (AvaCarApp.supportsBackgroundSync() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
                Navigation.findNavController(getView()).navigate(ServiceAppointmentDirections.actionToServiceAppointment());
            } else {
                Intent intent = new Intent (getActivity (), ServiceAndDateOverviewActivity.class);
                intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity (intent);
            }
        }
    }

    public void expandBottomSheet() {
        bottomSheetBehavior.setState(3);
    }

    /**
     * The input method accepting text is used as the sign that the keyboard is open; a missing
     * manager counts as closed.
     */
    private Boolean isKeyboardOpen() {
        // The input method accepts text while the keyboard is shown
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isAcceptingText();
    }


    /**
     * Reloads only when the GPS-enabled state has changed since the last check, and records the
     * new state after the reload starts.
     */
    @Override
    public void onLocationUpdated() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (locationPermissionGranted != LocationHelper.isGpsEnabled(context)) {
            refreshPartnersAtLocation();
            locationPermissionGranted = LocationHelper.isGpsEnabled(context);
        }
    }


    /**
     * Steps back one level each call: detail mode returns to the list, and a list with a query has
     * its search cleared; it returns true when it did something and false when nothing was left to
     * undo.
     */
    @Override
    public boolean isActive() {

        if (isDetailVisible()) {
            resetBottomSheet();
            return true;
        }
        if (isListVisible() && AccessibilityHelper.hasText(searchQuery)) {
            clearSearch();
            refreshPartnerLists();
            return true;
        }
        return false;

    }

    /**
     * Shows list mode. When the appointment starter is GONE, its height is taken off the peek
     * height: a 160 px peek with a 56 px starter leaves 104 px.
     */
    public void showListSheet() {
        listBottomSheetContainer.setVisibility(View.VISIBLE);

        detailBottomSheetContainer.setVisibility(View.GONE);

        int defaultPeekHeight = (int) getResources().getDimension(R.dimen.bottomSheetPeekHeightServicePartnerList);

        if (serviceAppointmentStarterView.getVisibility() == View.GONE) {
            defaultPeekHeight = defaultPeekHeight - (int) getResources().getDimension(R.dimen.service_and_appointment_intent_view_height);
        }

        bottomSheetBehavior.setPeekHeight(defaultPeekHeight);

        closeAreaView.setVisibility(View.GONE);
    }

    /**
     * Without a preselected partner, the first location search is delayed by 350 milliseconds and
     * the background update runs if its service says it is due.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (preselectedPartner == null) {
            initialLoadPending  = true;
            Timer waitForMapTimer = new Timer();
            waitForMapTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs once on the Timer's own thread; cancelling ends that thread
                    // afterwards.
                    waitForMapTimer.cancel();
                    if (isAdded()) {
                        refreshPartnersAtLocation();
                    }
                }
            }, 350);

            if (ServicePartnerUpdateService.shouldRun())
                updateServicePartners();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6482 is the request code given to the GPS dialog in onCreate, so returning from it lifts
        // the refresh suppression.
        if (requestCode == 6482) {
            dismissListLoading();
        }
    }

    /**
     * Builds and wires the child fragments, asks for GPS if it is off, loads a preselected partner
     * from the intent, and reads the display flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapFragment = ServicePartnerMapFragment.newInstance();
        listFragment = ServicePartnerListFragment.newInstance();
        detailFragment = ServicePartnerDetailFragment.newInstance();
        // The detail fragment reports to the map fragment directly.
        detailFragment.setListener(mapFragment);

        listFragment.setArguments(getArguments());
        detailFragment.setArguments(getArguments());

        listFragment.setPartnerClickListener(this);
        mapFragment.setSheetListener(this);

        // With GPS off, list refreshes are suppressed until the GPS dialog is answered or returns
        // a result.
        if (!LocationHelper.isGpsEnabled(getActivity())) {
            DialogInterface.OnClickListener onClickListener = this::onLocationDialogClick;
            locationPermissionGranted = false;
            listFragment.setRefreshSuppressed(true);
            LocationHelper.showGpsDialog(getActivity(), 6482, onClickListener);
        }

        Activity activity = getActivity();
        // A missing activity or intent gives an empty id, so no partner is preselected.
        String selectedKvpsId = activity != null && activity.getIntent() != null ? activity.getIntent().getStringExtra("SELECTED_KVPS_ID") : "";

        if (AccessibilityHelper.hasText(selectedKvpsId)) {
            this.preselectedPartner = AvaCarDatabase.getInstance().getCacheDao().findServicePartner(selectedKvpsId);
        }

        // In the redesign inside the main activity the flags come from the arguments, and missing
        // arguments hide the appointment starter. Otherwise the hide extra defaults to
        // contactActive, and if it is false the SLI feature decides: with no extras and SLI
        // active, the starter is shown.
        if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
            contactActive = getArguments() != null ?
                    getArguments().getBoolean("spContactActive", false) :
                    false;
            hideServiceAppointment = getArguments() != null ?
                    getArguments().getBoolean("spHideServiceAppointment", false) :
                    true;
            reducedInitialHeight = getArguments() != null ?
                    getArguments().getBoolean("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", false) :
                    false;
        } else {
            contactActive = getActivity ().getIntent ().getBooleanExtra ("spContactActive", false);

            if (getActivity ().getIntent().getBooleanExtra ("spHideServiceAppointment", contactActive)) {
                hideServiceAppointment = true;
            } else if (Feature.SLI.checkConditions()) {
                hideServiceAppointment = false;
            } else {
                hideServiceAppointment = true;
            }
            reducedInitialHeight = getActivity ().getIntent ().getBooleanExtra ("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", false);
        }
    }

    /**
     * Inflates the layout, commits the three child fragments, attaches the sheet behavior and
     * callbacks, and looks up the views the other methods use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.info_window_map_service_partner2, container, false);

        // map, list and detail
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.mapFragmentContainer, mapFragment);
        fragmentTransaction.replace(R.id.listFragmentContainer, listFragment);
        fragmentTransaction.replace(R.id.detailFragmentContainer, detailFragment);

        // commit is asynchronous, so the child fragments attach after this method returns.
        fragmentTransaction.commit();

        bottomSheetView = rootView.findViewById(R.id.bottomSheetServicePartner);
        bottomSheetBehavior = AnchorBottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
        // Runs once, after the first layout. If the sheet is as tall as the map minus one list
        // entry or taller, the list container loses one entry height. For example, a 1000 px map
        // with 80 px entries gives a 920 px limit, so a 950 px sheet gets an 870 px list and the
        // map is told 870 plus the separator height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutReady = true;
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Get the height of the bottom sheet
                int expandedHeight = bottomSheetBehavior.getSheetHeight();
                int partnerHeight = getResources().getDimensionPixelSize(R.dimen.service_partner_list_entry_height);

                // Calculate the threshold for expanding the bottom sheet
                int listMaxHeight = mapFragment.getMapHeight() - partnerHeight;

                // Check if the sheet would cover the map up to one list entry
                if (expandedHeight >= listMaxHeight) {
                    int separatorHeight = getResources().getDimensionPixelSize(R.dimen.bottomSheetSeparatorHeight);
                    int adjustedHeight = expandedHeight - partnerHeight;

                    ViewGroup.LayoutParams params = listBottomSheetContainer.getLayoutParams();
                    params.height = adjustedHeight;
                    listBottomSheetContainer.setLayoutParams(params);
                    mapFragment.onSheetHeightChanged(adjustedHeight  + separatorHeight);
                } else
                    mapFragment.onSheetHeightChanged(expandedHeight);

                bottomSheetBehavior.refreshLayout();
            }
        });

        // The reduced peek height is the eye-catcher height plus the appointment starter height.
        if (reducedInitialHeight) {
            final float eyeCatcherHeight = getResources().getDimension(R.dimen.eyecather_height);
            final float serviceAppointmentHeight = getResources().getDimension(R.dimen.service_and_appointment_intent_view_height);
            final int height = (int) (eyeCatcherHeight + serviceAppointmentHeight);
            bottomSheetBehavior.setReducedPeekHeight(height);
        }

        // Detects the keyboard opening and closing through changes in the root view's height.
        rootView.addOnLayoutChangeListener(this::onBottomSheetLayoutChanged);


        listBottomSheetContainer = rootView.findViewById(R.id.service_partner_list_bottom_sheet_container);
        detailBottomSheetContainer = rootView.findViewById(R.id.service_partner_detail_bottom_sheet_container);

        searchView = rootView.findViewById(R.id.servicePartnerSearchView);

        setupSearchView(searchView);

        closeAreaView = rootView.findViewById(R.id.bottomSheet_close_area);
        closeAreaView.setOnClickListener(this::onCloseAreaClicked);

        serviceAppointmentStarterView = rootView.findViewById(R.id.serviceAndAppointmentStarter);

        return rootView;
    }

    /**
     * Sets the mask extra on the activity's intent to false, so later reads of that intent see it
     * cleared.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        VwcLogger.debug(logTag, "Clear the SP configuration flag");
        Activity activity = getActivity();
        if (activity == null)
            return;

        Intent intent = activity.getIntent();
        if (intent == null)
            return;

        intent.putExtra("START_SERVICE_PARTNER_MASK", false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so tracking callbacks only arrive while the
        // fragment is resumed.
        ServiceController.instance.removeListener(this);
    }

    /**
     * Passes permission results on to every child fragment, since each child may have made its own
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Rebinds the appointment starter and registers for tracking. A pending AppState refresh is
     * handled here, unless the initial load is still running. It then reports the screen title and
     * links the list to the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindServiceAppointmentView(serviceAppointmentStarterView);
        ServiceController.instance.addListener(this);
        if (!initialLoadPending && AppState.getInstance().needsRefresh()) {
            refreshAllPartners();
            AppState.getInstance().setNeedsRefresh(false);

        }
        onTitleChanged("ServicePartnersScreen");
        this.listFragment.registerPartnerListener(mapFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration with AppState lasts from onStart to onStop.
        AppState.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppState.getInstance().removeListeners();
    }

    /**
     * Shows a non-cancellable information dialog only inside a ServicePartnerActivity. When the
     * invalid-partner extra is set and more than one vehicle changed, the plural message is shown
     * and the counter is reset to 0. Otherwise an active challenge adds the visit hint to the
     * message.
     */
    public void showInvalidPartnerDialog() {

        Challenge chargeNow = ChallengeRepository.instance.getChallengeById(19L);

        if (getActivity() instanceof ServicePartnerActivity) {
            DialogBuilder dialog = new DialogBuilder(getActivity());
            dialog.setTitle(R.string.information);

            if (getActivity().getIntent().getBooleanExtra ("INVALID_SERVICE_PARTNER", false)) {
                PreferenceStore pref = PreferenceStore.INSTANCE;
                int vehicleCount = pref.getInt ("NUMBER_OF_CHANGED_VEHICLES", 0);
                if (vehicleCount > 1) {
                    dialog.setMessage (R.string.selected_service_partner_multiple);
                    pref.setInt ("NUMBER_OF_CHANGED_VEHICLES", 0);
                }
                else if (chargeNow != null && chargeNow.isActive ()) {
                    dialog.setMessage (getActivity ().getString (R.string.selected_service_partner) + getActivity ().getString (R.string.visit_new_service_partner));
                }
                else {
                    dialog.setMessage(R.string.selected_service_partner);
                }
            } else if (chargeNow != null && chargeNow.isActive()) {
                dialog.setMessage(getActivity().getString(R.string.selected_service_partner) + getActivity().getString(R.string.visit_new_service_partner));
            } else {
                dialog.setMessage(R.string.selected_service_partner);
            }
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.OK, (di, i) -> onInvalidPartnerOk(chargeNow, di, i));
            dialog.show();
        }
    }

    /**
     * A preselected partner opens detail mode; otherwise list mode.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (preselectedPartner != null) {
            showPartnerDetail();
        } else {
            showListSheet();
        }
    }

    /**
     * The parameter hides the field of the same name. The map gets the list only in list mode,
     * while the list fragment always gets it, favourite first.
     */
    @Override
    public void onResultsChanged(List<ServicePartner> servicePartners, boolean withLocation) {
        synchronized (this) {
            initialLoadPending = false;
            servicePartners = prependSearchResult(servicePartners);
            if (isListVisible()) {
                mapFragment.setPartners(servicePartners, withLocation);
            }
            listFragment.updatePartnerList(servicePartners, withLocation);
            // Only the first list received is kept; later results do not replace it.
            if (this.servicePartners.isEmpty()) {
                VwcLogger.debug(logTag, "Got the service partners for ui: " + servicePartners.size());
                this.servicePartners = servicePartners;
            }

        }
    }


    /**
     * Only acts in list mode. It shows progress and hands the last known location and the current
     * query to AppState; without a known location nothing is sent, but progress is still shown.
     */
    public void refreshPartnersAtLocation() {
        if (isListVisible()) {
            mapFragment.onSearchFinished();
            listFragment.showProgressOnUiThread();
            Location location = LocationHelper.getLastKnownLocation(AvaCarApp.getInstance ());

            if (location != null) {
                AppState.getInstance().updateLocation (location, this.searchQuery);
            }
        }
    }
}
