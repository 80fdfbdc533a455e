/*
 * Drives a home screen of swipeable card rows, a last-trip card and several status cards, and
 * rebuilds them when trips, refuels, dashboard syncs or challenges change. onResume hides every
 * card, registers the fragment with the trip, refuel, sync and challenge singletons, and schedules
 * reloadCards on a Timer. onPause removes those registrations, the pending handler posts and the
 * timer. reloadCards starts LoadCardsTask from the UI thread; the task unbinds and hides the rows,
 * builds fresh adapters and reads the last trip in the background, then binds everything and looks
 * for a nearby checkpoint. The overlayDialog field lets only one eyecatcher dialog exist at a
 * time, either the missing-dataplug prompt or a nearby-checkpoint prompt.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.ConnectionStatus;
import de.daldazo.avacar.data_processing.WarningMapper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.AvaCarBaseActivity;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.trips.LastTripCardHelper;
import de.daldazo.avacar.ui.trips.TripView;
import de.daldazo.avacar.ui.views.CardPagerView;
import de.daldazo.avacar.ui.views.EyecatcherDialog;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.pdu.persistence.PduDatabase;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreenFragment extends TrackedFragment implements RefuelDetector.RefuelListener, HomeNavigator, BackUpManager.BackUpCallback,
        TripTracker.TripListener, TripObserver.TripMeasurementListener, AppointmentStore, ExlapDashboardManager.SyncListener {
    private static final String TAG = "A4pRhEEy8R";
    /**
     * Non-null while an eyecatcher dialog is showing. Both runnables refuse to open a dialog
     * unless this is null, and every close or dismiss path sets it back to null so the next prompt
     * can appear.
     */
    private EyecatcherDialog overlayDialog;
    /**
     * The trip shown on the last-trip card. LoadCardsTask fills it from the database, and trip and
     * measurement callbacks replace it on the UI thread. It stays null when the current profile
     * has no trip.
     */
    Trip lastTrip;
    private ProgressBar progressBar;
    private CardPagerView newsContainer;
    private CardPagerAdapter newsAdapter;
    private CardPagerView myVolkswagenContainer;
    private CardPagerView servicePartnerContainer;
    private CardPagerView parkingContainer;
    private CardPagerView challengeContainer;
    private CardPagerView registrationContainer;
    private CardPagerAdapter myVolkswagenAdapter;
    private CardPagerAdapter servicePartnerAdapter;
    private CardPagerAdapter parkingAdapter;
    private CardPagerAdapter challengesAdapter;
    private CardPagerAdapter registrationAdapter;
    private TripView lastTripView;
    private VWTypeFaceTextView lastTripHeader;
    private View databackupTitle;
    private View databackupCard;
    private View dongleMissingTitle;
    private View dongleMissingCard;
    private View dashboardConsentCard;
    private View dashboardConsentTitle;
    private MainActivity mainActivity;
    /**
     * Created in onViewCreated on the UI thread, so the delayed overlay posts run on the main
     * thread. onPause removes both runnables from it.
     */
    private Handler handler;
    /**
     * Created in each onResume and cancelled and nulled in onPause, so a reload scheduled for 350
     * ms cannot fire after the fragment pauses.
     */
    private Timer reloadTimer;
    /**
     * At most one progress listener registered with PduManager2. updateDashboardConsentCard and
     * onDetach unregister the old one before dropping the reference.
     */
    private PduManager2.PduListener pduListener;
    /**
     * Shows the missing-dataplug prompt. loadNearbyCheckpoints posts it with a 500 ms delay, so
     * the state checks below run again at the moment it fires.
     */
    private Runnable showOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            // The prompt opens only if no other overlay exists and the fragment is still attached
            // and resumed; a post that lands after onPause does nothing.
            if (overlayDialog == null && isAdded() && getActivity() != null && isResumed()) {
                overlayDialog = EyecatcherDialog.newInstance(EyecatcherDialog.EyecatcherType.Homescreen, R.drawable.eyecatcher_homescreen_nodataplug, R.string
                        .dataplug_missing_overlay_title, R.string.dataplug_missing_overlay_descr, R.string.challenge_LetsGo);
                overlayDialog.addListener(new EyecatcherDialog.EyecatcherListener() {
                    @Override
                    public void onPositiveClick() {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            // Accepting the prompt hands control to MainActivity.onSearchClosed,
                            // the same action as the dongle-missing card's button.
                            mainActivity.onSearchClosed();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onClose() {
                        // The field is cleared first so the checkpoint search triggered below is
                        // free to open its own dialog.
                        overlayDialog = null;
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.setActive(false);
                        }
                        // After the dataplug prompt closes, the checkpoint search runs again, so
                        // the user can get the checkpoint prompt next.
                        loadNearbyCheckpoints();
                    }
                });
                overlayDialog.show(getFragmentManager(), EyecatcherDialog.CLASS_NAME);
            }
        }

    };
    /**
     * Offers the unvisited checkpoint picked by findNearestCheckpoint. It is posted with a 500 ms
     * delay and reads nearbyCheckpoint when it runs, not when it was posted.
     */
    private Runnable checkpointNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Besides the usual attach and resume checks, it skips a checkpoint that gained
            // progress while the post was pending.
            if (overlayDialog == null && isAdded() && getActivity() != null && isResumed() && nearbyCheckpoint != null && !nearbyCheckpoint.hasProgress()) {
                String title = nearbyCheckpoint.resolveName();
                String urlMsg = String.format(getString(R.string.challenge_notification_message_near_checkpoint), nearbyCheckpoint.resolveName());
                String positive = getString(R.string.challenge_LetsGo);
                String negative = getString(R.string.do_not_show_anymore);
                // The negative label is upper-cased only when AvaCarApp.isVw() returns true.
                if (AvaCarApp.isVw()) {
                    negative = negative.toUpperCase();
                }
                overlayDialog = EyecatcherDialog.newInstance(EyecatcherDialog.EyecatcherType.Challenges, R.drawable.eyecatcher_challenges, title, urlMsg, positive,
                        negative);

                overlayDialog.addListener(new EyecatcherDialog.EyecatcherListener() {
                    @Override
                    public void onPositiveClick() {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            // Opens a navigation intent whose query is the checkpoint's latitude
                            // and longitude joined by a comma, for example q=52.1,10.5.
                            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("google.navigation:q=" + nearbyCheckpoint.getLatitude() + "," + nearbyCheckpoint.getLongitude()));
                            startActivity(gmmIntentUri);
                            dismissOverlay();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // Choosing the negative button stores the current time through
                        // setDistanceDriven and saves the challenge through ChallengeManager, then
                        // closes the dialog.
                        nearbyCheckpoint.setDistanceDriven(System.currentTimeMillis());
                        ChallengeManager.getInstance().saveChallenge(nearbyCheckpoint);
                        dismissOverlay();
                    }

                    @Override
                    public void onClose() {
                        overlayDialog = null;
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.setActive(false);
                        }
                    }
                });
                overlayDialog.show(getFragmentManager(), EyecatcherDialog.CLASS_NAME);
            }
        }
    };
    /**
     * Written only by findNearestCheckpoint and read later by the checkpoint runnable and its
     * button handlers.
     */
    private Challenge nearbyCheckpoint;

    /**
     * Sorts the challenges near the location by distance and picks the closest one without
     * progress. For example, A at 1 km with progress, B at 3 km and C at 2 km give the order A, C,
     * B, so C is chosen. If none qualifies, nothing is posted.
     */
    private void findNearestCheckpoint(Location location) {
        List<Challenge> checkpoints = ChallengeManager.getInstance().getChallengesNearLocation(location);

        if (!checkpoints.isEmpty()) {
            Collections.sort(checkpoints, new Challenge.DistanceComparator(location));

            for (Challenge challenge : checkpoints) {
                if (!challenge.hasProgress()) {
                    nearbyCheckpoint = challenge;
                    handler.postDelayed(checkpointNotifyRunnable, 500);
                    return;
                }
            }
        }
    }

    /**
     * True until the user dismisses the empty last-trip card;
     * navigateTo(LAST_TRIP_EMPTY_DO_NOT_SHOW) sets the flag that turns this off for good.
     */
    private boolean shouldShowLastTripCard() {
        return !PreferenceStore.INSTANCE.getFlag("closed_empty_last_trip_card");
    }

    /**
     * The attachment check is needed because this call can arrive from a listener or the Timer
     * after the fragment is gone.
     */
    private synchronized void reloadCards() {
        if (!isAdded()) {
            // already deatached
            return;
        }
        // The Timer thread and the listener callbacks can reach this method. AsyncTask runs
        // onPreExecute on the thread that calls executeOnExecutor, and that step touches views, so
        // the start is moved onto the UI thread. The thread pool lets this task run alongside
        // other AsyncTasks instead of queueing behind them.
        getActivity().runOnUiThread(() -> new LoadCardsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /**
     * Replaces only the challenge row's adapter. delete2 uses it so a deleted challenge disappears
     * without reloading every card.
     */
    private void refreshChallenges() {
        challengesAdapter = CardAdapterFactory.createAdapter(HomeSection.CHALLENGES, mainActivity, HomeScreenFragment.this, HomeScreenFragment.this);
        challengeContainer.bindAdapter(challengesAdapter);
        challengeContainer.invalidate();
    }

    private void dismissOverlay() {
        if (overlayDialog != null) {
            try {
                // Dismissing can throw, for example once the fragment's state has been saved. The
                // exception is only logged, and the field is cleared in either case.
                overlayDialog.dismiss();
            } catch (Exception e) {
                AppLog.logException(e);
            }
            overlayDialog = null;
        }
    }

    @Override
    public void onStarted() {
    }

    /**
     * Of the store callbacks, only delete2 changes the screen; save, saveAll, insert, insertAll
     * and update do nothing here.
     */
    @Override
    public void saveAll(List<Challenge> list) {

    }

    @Override
    public void onRefuelDeleted(RefuelStop refuelStop) {
        Vehicle profile = CarProfileManager.getInstance().getCurrentProfile();

        // Refuel events for a vehicle other than the current profile are ignored. Only a match
        // reloads all cards.
        if (refuelStop.getVehicleId() != profile.getVehicleId()) {
            AppLog.error(TAG, "Received info about refuel from other vehicle, ignore");
            return;
        } else {
            AppLog.error(TAG, "onRefuelDeleted, will update cards");
            reloadCards();
        }
    }

    @Override
    public void save(Challenge challenge) {

    }

    @Override
    public void onTripResumed(Trip trip) {
        updateLastTrip(trip);
    }

    @SuppressLint("MissingPermission")
    public void loadNearbyCheckpoints() {
        if (!PreferenceStore.INSTANCE.isFlagSet("navigation_drawer_learned")) {
            return;
        }

        if (DongleDaoBase.getInstance().count() == 0 && ((MainActivity) getActivity()).shouldShowDataplugOverlay()) {
            handler.postDelayed(showOverlayRunnable, 500);
            return;
        }

        if (PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION)) {
            // The last known location arrives asynchronously. The search therefore finishes after
            // the dismissOverlay call below, and that call clears any earlier overlay so the
            // checkpoint dialog can open.
            LocationServices.getFusedLocationProviderClient(getContext()).getLastLocation().addOnSuccessListener(location -> findNearestCheckpoint(location));
        }
        dismissOverlay();
    }

    /**
     * Callers may be on other threads, so the new trip is stored and the card rebuilt on the UI
     * thread. The last-access time is stamped with the current clock first.
     */
    private void updateLastTrip(Trip trip) {
        if (getActivity() == null) {
            // already deatached
            return;
        }
        getActivity().runOnUiThread(() -> {
            lastTrip = trip;
            lastTrip.setLastAccess(System.currentTimeMillis());
            updateLastTripCard();
        });
    }

    @Override
    public void onRefuelModified(RefuelStop refuelStop) {

    }

    @Override
    public void delete2(Challenge challenge) {
        // Only a delete refreshes the challenge row. Other store callbacks leave it as is.
        refreshChallenges();
    }

    public CardPagerView getNewsContainer() {
        return newsContainer;
    }

    @Override
    public void onRefuelCreated(RefuelStop refuelStop) {
    }

    @Override
    public void update(Challenge challenge) {

    }

    /**
     * A null trip is ignored. A trip is accepted when getPreviousTripId equals the current
     * profile's vehicle id; it then reloads the cards and stops listening for live measurements,
     * which updateLastTripCard started for a loaded trip.
     */
    @Override
    public void onTripFinished(Trip trip) {
        if (trip == null) {
            return;
        }
        Vehicle profile = CarProfileManager.getInstance().getCurrentProfile();

        if (trip.getPreviousTripId() != profile.getVehicleId()) {
            AppLog.error(TAG, "Received info about trip from other vehicle, ignore");
        } else {
            reloadCards();
            TripObserver.getInstance().removeListener(HomeScreenFragment.this);
        }
    }

    @Override
    public void onFailed(int i) {

    }

    @Override
    public void onFinished(boolean b) {

    }

    /**
     * Rebuilds MainActivity's warning map from the dashboard's active warnings, grouped by
     * ServiceType, and makes the menu list from its keys in keySet order. It then clears and
     * restarts the news row. It needs newsAdapter to exist, which holds only after a LoadCardsTask
     * has built it.
     */
    public void resetNewsAdapter() {
        List<ServiceType> menuList = new ArrayList<>();
        WarningMapper warningMapper = new WarningMapper(ExlapDashboardManager.getInstance().getActiveWarnings());
        mainActivity.setItemsMap(warningMapper.mapByType());

        for (ServiceType key : mainActivity.getItemsMap().keySet()) {
            menuList.add(key);
        }
        mainActivity.setMenuItemsList(menuList);

        Log.d(TAG, "resetting NEWS adapter...");
        newsAdapter.clear();
        newsContainer.bindAdapter(newsAdapter);
        newsAdapter.start();
    }

    @Override
    public void onProgress2(float v) {

    }

    @Override
    public void onSuccess(int i) {

    }

    @Override
    public void onBackUpTime(final long time) {
        AppLog.error(TAG, "onTripRestoreFinish" + time);
        if (lastTrip != null && lastTrip.getTimestamp() == time) {
            if (getActivity() == null) {
                // already deatached
                return;
            }
            getActivity().runOnUiThread(() -> LastTripCardHelper.bindTrip(lastTripView, mainActivity, lastTrip, false, null));
        }
    }

    @Override
    public void insertAll(List<Challenge> list) {

    }

    @Override
    public void navigateTo(HomeSection section) {

        switch (section) {
            // NEWS has no break, so it opens the same section as MYVOLKSWAGEN.
            case NEWS:

            case MYVOLKSWAGEN:
                ((MainActivity) getActivity()).showSection(R.string.title_section_MyVolskwagen);
                break;
            case TRIPS:
                ((MainActivity) getActivity()).showSection(R.string.title_section_Fahrten);
                break;
            // Stores the flag that shouldShowLastTripCard reads, so the empty card stays hidden in
            // later reloads too. It then applies layout 0 and hides the card and its header at
            // once.
            case LAST_TRIP_EMPTY_DO_NOT_SHOW:
                PreferenceStore.INSTANCE.setFlag("closed_empty_last_trip_card", true);
                CardLayoutHelper.applyLayout(mainActivity, lastTripView, 0);
                lastTripView.setVisibility(View.GONE);
                lastTripHeader.setVisibility(View.GONE);

                break;
            case PARKING:
                ((MainActivity) getActivity()).showSection(R.string.title_section_Parkplatz);
                break;
            case SCORE:
                startActivity(new Intent(getActivity(), ScoreTrophyActivity.class));
                break;
            case CHALLENGES:
                ((MainActivity) getActivity()).showSection(R.string.title_section_MeineChallenges);
                break;
        }
    }

    @Override
    public void insert(Challenge challenge) {

    }

    @Override
    public void onRefuelDetected(RefuelStop refuelStop) {
        Vehicle profile = CarProfileManager.getInstance().getCurrentProfile();

        // Same vehicle filter as onRefuelDeleted: only refuels of the current profile's vehicle
        // reload the cards.
        if (refuelStop.getVehicleId() != profile.getVehicleId()) {
            AppLog.error(TAG, "Received info about refuel from other vehicle, ignore");
            return;
        } else {
            AppLog.error(TAG, "onRefuelDetected, will update cards");
            reloadCards();
        }
    }

    @Override
    public void onTripStarted(Trip trip) {
        updateLastTrip(trip);
    }

    @Override
    public void onTripPaused(Trip trip) {
        updateLastTrip(trip);
        // A paused trip gets no more live points, so the measurement listener is removed after the
        // card is rebound.
        TripObserver.getInstance().removeListener(HomeScreenFragment.this);
    }

    /**
     * Live trip updates. Each point rebinds the card directly with that point instead of inflating
     * a new view, which is cheaper than updateLastTripCard.
     */
    @Override
    public void onMeasurement(Trip trip, RoutePoint measuredPoint) {

        if (getActivity() == null) {
            // already deatached
            return;
        }
        getActivity().runOnUiThread(() -> {
            lastTrip = trip;
            // A coordinate of 0 counts as no fix. The start position is overwritten only when both
            // latitude and longitude are non-zero, so (0, 13.4) leaves it unchanged.
            if (measuredPoint.getLatitude() != 0 && measuredPoint.getLongitude() != 0) {
                lastTrip.setStartLatitude(measuredPoint.getLatitude());
                lastTrip.setStartLongitude(measuredPoint.getLongitude());
            }
            lastTrip.setLastAccess(System.currentTimeMillis());
            LastTripCardHelper.bindTrip(lastTripView, mainActivity, lastTrip, false, measuredPoint);
        });
    }

    @Override
    public void onSectionSelectedPlaceholder(Trip trip) {

    }

    @Override
    public void onSync(ExlapDashboardManager.SyncSource syncSource) {

        AppLog.error(TAG, "UDS get done!!!!, from the: " + syncSource.name());
        AppLog.error(TAG, "Time: " + DateUtils.formatDateTimeCompactSeconds(ExlapDashboardManager.getInstance().getLastSyncTime()));

        SignalGroup lightsGroup = ExlapDashboardManager.getInstance().getIndicators();
        AppLog.error(TAG, "WarningLight element: " + lightsGroup.getUrl());
        Enumeration<UrlDataElement> signalValueEnumeration = lightsGroup.elements();
        while (signalValueEnumeration.hasMoreElements()) {
            UrlDataElement signalValue = signalValueEnumeration.nextElement();
            if (signalValue != null && signalValue.getState() == 0) {
                // A failed URL-id lookup is logged per element, so one bad element does not stop
                // the remaining ones from being logged or the reload below.
                try {
                    AppLog.error(TAG, "signal: " + UrlTranslationCache.getInstance().getUrlId(signalValue.getUrl()) + " value: " + signalValue.getValue());
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }
        // The trips are stored before the reload starts, so the new LoadCardsTask can find the
        // latest trip in the database.
        storeVehicleTrips();
        reloadCards();
    }

    private void storeVehicleTrips() {
        AvaCarDatabase avaCarDatabase = AvaCarDatabase.requireInstance();
        avaCarDatabase.getTripDao().storeTrips(CarProfileManager.getInstance().getCurrentProfile());
    }

    public void updateDongleMissingCard() {
        // The card is shown when no dongle is stored.
        boolean showBackup = DongleDaoBase.getInstance().count() == 0;
        int visible = showBackup ? View.VISIBLE : View.GONE;
        dongleMissingTitle.setVisibility(visible);
        dongleMissingCard.setVisibility(visible);

        // The button and header are set up only when the card is visible; the hidden card keeps
        // its old content.
        if (visible == View.VISIBLE) {
            dongleMissingCard.findViewById(R.id.card_button1).setOnClickListener(v -> ((MainActivity) getActivity()).onSearchClosed());
            ((Button) dongleMissingCard.findViewById(R.id.card_button1)).setText(R.string.dongle_connect_now);
            ((TextView) dongleMissingCard.findViewById(R.id.card_description)).setText(R.string.dataplug_missing_message);
            dongleMissingCard.findViewById(R.id.card_button2).setVisibility(View.GONE);

            View cardHeader = dongleMissingCard.findViewById(R.id.card_header);
            ((ImageView) cardHeader.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.newdataplug_linking_stick);
            ((TextView) cardHeader.findViewById(R.id.tv_header_headline)).setText(R.string.dataplug_missing_header);
            cardHeader.findViewById(R.id.tv_header_subheadline).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(R.layout.fragment_home_screen, container, false);

        // The activity is cached here. The adapters, the last-trip card and the listeners below
        // use this field, so it must be set before any reload runs.
        mainActivity = (MainActivity) getActivity();

        return inflatedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Each adapter is cancelled if it was ever built. The null checks cover a detach that
        // happens before the first LoadCardsTask finished.
        if (newsAdapter != null) {
            newsAdapter.cancel();
        }
        if (servicePartnerAdapter != null) {
            servicePartnerAdapter.cancel();
        }
        if (parkingAdapter != null) {
            parkingAdapter.cancel();
        }
        if (challengesAdapter != null) {
            challengesAdapter.cancel();
        }
        if (registrationAdapter != null) {
            registrationAdapter.cancel();
        }
        // The dashboard progress listener holds the title view; unregistering it keeps PduManager2
        // from calling into a detached fragment.
        if (pduListener != null) {
            PduManager2.INSTANCE.removeListener(pduListener);
            pduListener = null;
        }

        dismissOverlay();
    }

    @Override
    public void onPause() {
        LastTripCardHelper.reset();
        TripTracker.getInstance().removeTripListener(this);
        RefuelDetector.getInstance().removeRefuelListener(this);
        ExlapDashboardManager.getInstance().removeSyncListener(this);
        TripObserver.getInstance().removeListener(this);
        BackUpManager.getInstance().removeCallback(this);
        ChallengeManager.getInstance().removeListener(this);
        // Removes every registration made in onResume, plus the TripObserver and BackUpManager
        // ones that updateLastTripCard and subscribeToTrip add. Pending overlay posts and the
        // scheduled reload are dropped too, so no dialog or reload starts while paused.
        handler.removeCallbacks(showOverlayRunnable);
        handler.removeCallbacks(checkpointNotifyRunnable);
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Keyboard hiding waits 300 ms, then checks again that the fragment is attached and a view
        // has focus.
        super.onResume();

        new Handler().postDelayed(this::hideKeyboard, 300);
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps each card's space while the progress bar shows, until
        // showCards makes them visible.
        newsContainer.setVisibility(View.INVISIBLE);
        myVolkswagenContainer.setVisibility(View.INVISIBLE);
        servicePartnerContainer.setVisibility(View.INVISIBLE);
        parkingContainer.setVisibility(View.INVISIBLE);
        lastTripView.setVisibility(View.INVISIBLE);
        lastTripHeader.setVisibility(View.INVISIBLE);
        challengeContainer.setVisibility(View.INVISIBLE);
        registrationContainer.setVisibility(View.INVISIBLE);

        databackupCard.setVisibility(View.INVISIBLE);
        databackupTitle.setVisibility(View.INVISIBLE);
        dongleMissingCard.setVisibility(View.INVISIBLE);
        dongleMissingTitle.setVisibility(View.INVISIBLE);
        dashboardConsentTitle.setVisibility(View.INVISIBLE);
        dashboardConsentCard.setVisibility(View.INVISIBLE);

        // The first reload runs 350 ms later on the Timer's own thread. reloadCards then moves the
        // work onto the UI thread.
        reloadTimer = new Timer();
        reloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                reloadCards();
            }
        }, 350);

        // These four registrations are paired with removals in onPause, so events reach the
        // fragment only while it is resumed.
        TripTracker.getInstance().addTripListener(this);
        RefuelDetector.getInstance().addRefuelListener(this);
        ExlapDashboardManager.getInstance().addSyncListener(this);
        ChallengeManager.getInstance().addListener(this);

        logLifecycle("HomeScreen");

        MainActivity mainActivity = (MainActivity) getActivity();
        // MainActivity is marked active here; closing either overlay sets it inactive again.
        mainActivity.setActive(true);
    }


    private void hideKeyboard() {
        if (isAdded() && getActivity() != null) {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Stops loading in every adapter and in the trip view, then unbinds all six rows. The next
     * onResume reload binds fresh adapters.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (parkingAdapter != null) {
            parkingAdapter.stop();
        }
        if (servicePartnerAdapter != null) {
            servicePartnerAdapter.stop();
        }
        if (newsAdapter != null) {
            newsAdapter.stop();
        }
        if (challengesAdapter != null) {
            challengesAdapter.stop();
        }
        if (lastTripView != null) {
            lastTripView.cancelLoaders();
        }
        if (registrationAdapter != null) {
            registrationAdapter.stop();
        }

        newsContainer.bindAdapter(null);
        myVolkswagenContainer.bindAdapter(null);
        servicePartnerContainer.bindAdapter(null);
        parkingContainer.bindAdapter(null);
        challengeContainer.bindAdapter(null);
        registrationContainer.bindAdapter(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created on the UI thread, so delayed posts to it run on the main looper.
        handler = new Handler();

        newsContainer = (CardPagerView) view.findViewById(R.id.container_news);
        myVolkswagenContainer = (CardPagerView) view.findViewById(R.id.container_my_volkswagen);
        servicePartnerContainer = (CardPagerView) view.findViewById(R.id.container_service_partner_card);
        parkingContainer = (CardPagerView) view.findViewById(R.id.container_car_parking);
        challengeContainer = (CardPagerView) view.findViewById(R.id.container_challenge);
        registrationContainer = (CardPagerView) view.findViewById(R.id.container_registration);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        myVolkswagenContainer.setVisibility(View.VISIBLE);
        newsContainer.setVisibility(View.VISIBLE);
        servicePartnerContainer.setVisibility(View.VISIBLE);
        challengeContainer.setVisibility(View.VISIBLE);
        // The parking row is shown only when FreemiumManager allows MENU_PARKING; showCards
        // applies the same rule and starts the parking adapter only then.
        parkingContainer.setVisibility(FreemiumManager.getInstance().isMenuAllowed("MENU_PARKING") ? View.VISIBLE : View.GONE);
        registrationContainer.setVisibility(View.VISIBLE);

        lastTripView = (TripView) view.findViewById(R.id.trip_frame);
        lastTripHeader = (VWTypeFaceTextView) view.findViewById(R.id.tv_last_trip_header);
        databackupTitle = view.findViewById(R.id.databackup_hometitle);
        databackupCard = view.findViewById(R.id.databackup_card);
        dongleMissingTitle = view.findViewById(R.id.dongleMissing_hometitle);
        dongleMissingCard = view.findViewById(R.id.dongleMissing_card);
        dashboardConsentTitle = view.findViewById(R.id.dashboardconsent_hometitle);
        dashboardConsentCard = view.findViewById(R.id.dashboardconsent_card);

        // Asks for a transparent region over the service partner row's pager. showCards asks again
        // after binding the new adapter.
        servicePartnerContainer.requestTransparentRegion(servicePartnerContainer.findViewById(R.id.pager_cards));
    }

    /**
     * The card is visible only while BackUpManager.canBackUp() is true. The first button turns on
     * automatic backup and hides the card at once; the second opens the privacy page.
     */
    public void updateDatabackupCard() {
        boolean showBackup = BackUpManager.getInstance().canBackUp();
        int visible = showBackup ? View.VISIBLE : View.GONE;
        databackupCard.setVisibility(visible);
        databackupTitle.setVisibility(visible);

        if (showBackup) {
            databackupCard.findViewById(R.id.card_button1).setOnClickListener(v -> {
                BackUpManager.getInstance().setAutoBackUpEnabled(true);
                databackupCard.setVisibility(View.GONE);
                databackupTitle.setVisibility(View.GONE);
            });
            databackupCard.findViewById(R.id.card_button2).setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), LawfulActivity.class);
                // CLEAR_TOP reuses an existing LawfulActivity in the task instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EnsightenPath", "DataPrivacyScreen");
                intent.putExtra("URL_PARAMETER", LegalPage.PRIVACY.getUrlParameter());
                startActivity(intent);
            });

            View cardHeader = databackupCard.findViewById(R.id.card_header);
            ((ImageView) cardHeader.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.backup_data);
            ((TextView) cardHeader.findViewById(R.id.tv_header_headline)).setText(R.string.databackup_backup_data_title);
            cardHeader.findViewById(R.id.tv_header_subheadline).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the home screen in three steps: the UI thread tears the rows down, a pool thread
     * builds adapters and reads the last trip, and the UI thread binds the result. Each step
     * checks again that the fragment is still attached.
     */
    private class LoadCardsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown before the attach check, so it is set even when the
            // teardown below is skipped.
            progressBar.setVisibility(View.VISIBLE);
            if (!isAdded() || getView() == null) {
                return;
            }
            // Existing adapters are cancelled before their containers are unbound below.
            if (newsAdapter != null) {
                newsAdapter.cancel();
            }
            if (parkingAdapter != null) {
                parkingAdapter.cancel();
            }
            if (servicePartnerAdapter != null) {
                servicePartnerAdapter.cancel();
            }
            if (challengesAdapter != null) {
                challengesAdapter.cancel();
            }

            // Rows are unbound after their adapters are cancelled, so a cancelled adapter stays
            // bound to nothing.
            clearAdapter(newsContainer);
            clearAdapter(myVolkswagenContainer);
            clearAdapter(servicePartnerContainer);
            clearAdapter(parkingContainer);
            clearAdapter(challengeContainer);
            clearAdapter(registrationContainer);

            hideView(newsContainer);
            hideView(myVolkswagenContainer);
            hideView(servicePartnerContainer);
            hideView(parkingContainer);
            hideView(lastTripView);
            hideView(lastTripHeader);
            hideView(challengeContainer);
            hideView(registrationContainer);
        }

        /**
         * Runs off the main thread. The adapters and lastTrip are written into fields that
         * onPostExecute reads once this returns.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (!isAdded() || getView() == null) {
                return null;
            }
            myVolkswagenAdapter = CardAdapterFactory.createAdapter(HomeSection.MYVOLKSWAGEN, mainActivity, HomeScreenFragment.this, HomeScreenFragment.this);
            newsAdapter = CardAdapterFactory.createAdapter(HomeSection.NEWS, mainActivity, HomeScreenFragment.this, HomeScreenFragment.this);
            // The service partner adapter is built only once. Later reloads pass the existing one
            // to reuseAdapter, while every other row gets a new adapter.
            if (servicePartnerAdapter == null) {
                servicePartnerAdapter = CardAdapterFactory.createAdapter(HomeSection.SERVICE_PARTNER, mainActivity, HomeScreenFragment.this, HomeScreenFragment.this);
            } else {
                servicePartnerAdapter = CardAdapterFactory.reuseAdapter(servicePartnerAdapter, HomeSection.SERVICE_PARTNER, mainActivity);
            }
            parkingAdapter = CardAdapterFactory.createAdapter(HomeSection.PARKING, mainActivity, HomeScreenFragment.this, HomeScreenFragment.this);
            challengesAdapter = CardAdapterFactory.createAdapter(HomeSection.CHALLENGES, mainActivity, HomeScreenFragment.this, HomeScreenFragment.this);
            registrationAdapter = CardAdapterFactory.createAdapter(HomeSection.REGISTRATION, mainActivity, HomeScreenFragment.this, HomeScreenFragment.this);
            AvaCarDatabase avaCarDatabase = AvaCarDatabase.requireInstance();
            // Reads the latest trip for the current profile; updateLastTripCard then shows either
            // the full card or the empty card.
            lastTrip = avaCarDatabase.getLastTripDao().findLastTrip(CarProfileManager.getInstance().getCurrentProfile());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been detached or its view destroyed during the background
            // step; then nothing is bound.
            if (!isAdded()) {
                // already deatached
                return;
            }
            if (getView() == null) {
                return;
            }
            showCards();
            loadNearbyCheckpoints();
        }

        private void clearAdapter(CardPagerView container) {
            if (container != null) {
                container.bindAdapter(null);
            }
        }

        /**
         * Shows the rows, binds and starts each adapter, and refreshes the last-trip, backup,
         * dongle and consent cards. It needs every adapter built by doInBackground.
         */
        private void showCards() {
            progressBar.setVisibility(View.INVISIBLE);
            newsContainer.setVisibility(View.VISIBLE);
            myVolkswagenContainer.setVisibility(View.VISIBLE);
            servicePartnerContainer.setVisibility(View.VISIBLE);
            parkingContainer.setVisibility(FreemiumManager.getInstance().isMenuAllowed("MENU_PARKING") ? View.VISIBLE : View.GONE);
            challengeContainer.setVisibility(View.VISIBLE);
            registrationContainer.setVisibility(View.VISIBLE);

            newsContainer.setHeader(R.string.news);
            newsContainer.bindAdapter(newsAdapter);
            newsAdapter.start();

            updateLastTripCard();
            updateDatabackupCard();
            updateDongleMissingCard();
            updateDashboardConsentCard();

            myVolkswagenContainer.setHeader(R.string.my_volkswagen);
            myVolkswagenContainer.bindAdapter(myVolkswagenAdapter);
            myVolkswagenAdapter.start();

            servicePartnerContainer.setHeader(R.string.service_partner_header);
            servicePartnerContainer.bindAdapter(servicePartnerAdapter);
            servicePartnerAdapter.start();

            servicePartnerContainer.requestTransparentRegion(servicePartnerContainer.findViewById(R.id.pager_cards));

            // The parking adapter is bound and started only when MENU_PARKING is allowed, matching
            // the visibility set above.
            if (FreemiumManager.getInstance().isMenuAllowed("MENU_PARKING")) {
                parkingContainer.setHeader(getString(R.string.last_parking));
                parkingContainer.bindAdapter(parkingAdapter);
                parkingAdapter.start();
            }

            challengeContainer.setHeader(R.string.title_section_MeineChallenges);
            challengeContainer.bindAdapter(challengesAdapter);
            challengesAdapter.start();

            registrationContainer.setHeader(R.string.faq_registration_title);
            registrationContainer.bindAdapter(registrationAdapter);

            Intent intent = mainActivity.getIntent();
            // The intent extra holds the view id of the card row to scroll to; -1 means no scroll
            // was asked for.
            if (intent.getIntExtra("SCROLL_HOMESCREEN_TO_CARDID", -1) != -1) {
                final ScrollView scrollView = ((ScrollView) getView().findViewById(R.id.homeScrollView));
                final CardPagerView cardPagerView = ((CardPagerView) getView().findViewById(mainActivity.getIntent().getIntExtra("SCROLL_HOMESCREEN_TO_CARDID",
                        -1)));
                // The scroll is posted so it runs after layout, when getTop is valid. It stops 40
                // px above the card's top edge.
                scrollView.post(() -> scrollView.smoothScrollTo(0, cardPagerView.getTop() - 40));

            }
        }

        private void updateDashboardConsentCard() {
            // Removes the previous progress listener first, so repeated reloads never leave more
            // than one registered.
            if (pduListener != null) {
                PduManager2.INSTANCE.removeListener(pduListener);
                pduListener = null;
            }
            boolean pduModeOn = DataObjectConverter.isPduModeEnabled();
            boolean consentPending = DataObjectConverter.shouldShowConsentDialog();
            // The card shows if dashboard mode is on or if a consent is pending. Dashboard mode
            // takes precedence and wires the button; otherwise the card shows a live count of
            // identified units.
            boolean showDashboardConsentCard = pduModeOn || consentPending;
            int visible = showDashboardConsentCard ? View.VISIBLE : View.GONE;
            dashboardConsentCard.setVisibility(visible);
            dashboardConsentTitle.setVisibility(visible);

            if (showDashboardConsentCard) {
                if (pduModeOn) {
                    dashboardConsentCard.findViewById(R.id.dashboardconsent_card_btn).setOnClickListener(v -> {
                        ProfileUtils.startTokenActivity(getActivity(), "warning_lights");
                    });
                } else {
                    ((TextView) dashboardConsentCard.findViewById(R.id.dashboardconsent_card_text)).setText(R.string.pdu_automatic_tingeltour_desc);
                    dashboardConsentCard.findViewById(R.id.dashboardconsent_card_btn).setVisibility(View.GONE);
                    Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
                    // The starting count comes from the warning-light table, counted by the
                    // current vehicle's name, before any progress arrives.
                    int ecuCount = PduDatabase.Companion.getInstance().getWarningLightDao().countByName(vehicle.getName());
                    TextView titleView = dashboardConsentCard.findViewById(R.id.dashboardconsent_card_title);

                    // Each run of this branch replaces the previous listener. The listener removes
                    // itself 1 s after an error, posted to the main looper.
                    pduListener = new PduManager2.PduListener() {
                        // Holds the latest count from onProgress, so onState can show it again
                        // without the state carrying a count.
                        private int progress = 0;

                        @Override
                        public void onProgress(int ecus) {
                            progress = ecus;
                            // Progress may arrive off the UI thread; the text is posted to the UI
                            // thread, and only while the fragment is attached.
                            if (isAdded()) {
                                mainActivity.runOnUiThread(() -> setEcuCountText(titleView, ecus));
                            }
                        }

                        @Override
                        public void onState(TingelTourManager.TingelTourState state) {
                            if (isAdded()) {
                                mainActivity.runOnUiThread(() -> setEcuCountText(titleView, progress));
                            }
                        }

                        @Override
                        public void onError(String vin, String code) {
                            // On an error the listener removes itself one second later on the main
                            // looper, so it stops receiving further progress.
                            PduManager2.PduListener listener = this;
                            new Handler(Looper.getMainLooper()).postDelayed(() -> PduManager2.INSTANCE.removeListener(listener), 1000);
                        }

                        @Override
                        public void onWarningLights(String vin, List<WarningLight> lights) {

                        }
                    };
                    PduManager2.INSTANCE.addListener(pduListener);
                    setEcuCountText(titleView, ecuCount);
                }
            }
        }

        /**
         * INVISIBLE keeps each view's space during a reload, and the null check covers views that
         * were never found.
         */
        private void hideView(View view) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the title's format string with the count, for example 7.
     */
    private void setEcuCountText(TextView titleView, int ecus) {
        titleView.setText(String.format(getString(R.string.pdu_x_identified_ecus), ecus));
    }

    private void subscribeToTrip(Trip trip) {
        // Registers for backup reports only for a non-null trip that BackUpManager has no message
        // for yet; onPause removes the callback.
        if (trip != null && !BackUpManager.getInstance().hasMessage(trip)) {
            BackUpManager.getInstance().addCallback(this);
        }
    }

    /**
     * Rebuilds the last-trip slot by putting a newly inflated view in the old view's place. With
     * no trip and the empty card dismissed, the slot is hidden and applyLayout gets 0 instead.
     */
    private void updateLastTripCard() {
        boolean showEmptyCard = shouldShowLastTripCard();

        if (lastTrip == null && !showEmptyCard) {
            lastTripView.setVisibility(View.GONE);
            lastTripHeader.setVisibility(View.GONE);
            CardLayoutHelper.applyLayout(mainActivity, lastTripView, 0);
            return;
        }
        // The child index is saved so the new view goes back into the same position among the home
        // screen cards.
        ViewGroup parent = (ViewGroup) lastTripView.getParent();
        int index = parent.indexOfChild(lastTripView);
        parent.removeView(lastTripView);
        // Given the early return above, this branch runs exactly when lastTrip is non-null; a null
        // trip with the empty card still allowed takes the else branch.
        if (lastTrip != null || !showEmptyCard) {
            LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lastTripView = (TripView) inflater.inflate(R.layout.view_last_trip, parent, false);
            parent.addView(lastTripView, index);

            subscribeToTrip(lastTrip);
            LastTripCardHelper.bindTrip(lastTripView, mainActivity, lastTrip, false, null);

            lastTripView.findViewById(R.id.lastTripScoreView_title).setVisibility(View.VISIBLE);
            lastTripView.findViewById(R.id.iv_header_logo).setVisibility(View.GONE);

            Button cancelButton = lastTripView.findViewById(R.id.tripCancelButton);
            // The cancel button shows only for a loaded trip. It is enabled only when the dongle
            // state is not BLUETOOTH_OK_DONGLE_OK and the last Bluetooth device is not active.
            cancelButton.setVisibility(lastTrip.isLoaded() ? View.VISIBLE : View.GONE);
            cancelButton.setEnabled(ContinuousDataSource.getInstance().getDongleState() != ConnectionStatus.ConnectionPhase.BLUETOOTH_OK_DONGLE_OK
                    && !BluetoothConnectionReceiver.getInstance().isLastDeviceActive());
            cancelButton.setOnClickListener(v -> {
                // The paused-trip question is asked only when the auto-finish time is not 0
                // minutes; otherwise the click does nothing.
                if (PreferenceStore.INSTANCE.getAutoTripFinishMinutes() != 0) {
                    ((AvaCarBaseActivity) getActivity()).askAboutPausedTrip(lastTrip, true);
                }
            });

            lastTripView.setOnClickListener(v -> navigateTo(HomeSection.TRIPS));

            // A loaded trip gets live measurement updates through onMeasurement and the
            // active-trip header; any other trip is labelled as the last trip.
            if (lastTrip.isLoaded()) {
                TripObserver.getInstance().addListener(HomeScreenFragment.this);
                lastTripHeader.setText(getString(R.string.active_trip));
            } else {
                lastTripHeader.setText(getString(R.string.last_trip));
            }
        } else {
            // empty card case
            LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The empty layout is marked as an empty card. Its acknowledge button calls
            // navigateTo, which stores the flag that hides this card for good.
            lastTripView = (TripView) inflater.inflate(R.layout.view_last_trip_empty, parent, false);
            lastTripView.setIsEmptyCard(true);
            parent.addView(lastTripView, index);
            ((ImageView) lastTripView.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.trips_journey);
            TextView headline = (TextView) lastTripView.findViewById(R.id.tv_header_headline);

            headline.setText(R.string.last_trip_empty_card_title);
            headline.setSingleLine(false);
            headline.setMaxLines(2);
            ((TextView) lastTripView.findViewById(R.id.tv_header_subheadline)).setVisibility(View.GONE);
            lastTripView.findViewById(R.id.undesrtoodclicked).setOnClickListener(v -> {
                navigateTo(HomeSection.LAST_TRIP_EMPTY_DO_NOT_SHOW);
            });
        }
        lastTripHeader.setVisibility(View.VISIBLE);
        // Both visible variants get layout value 14, while the hidden case above uses 0.
        CardLayoutHelper.applyLayout(mainActivity, lastTripView, 14);
    }
}
