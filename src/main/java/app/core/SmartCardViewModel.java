package app.core;

import kotlin.Pair;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import kotlin.collections.CollectionsKt;
import de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment.SmartcardType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * ViewModel for Smartcard Page. Extends {@link ViewModel}.
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Expose car-related data (warnings, appointments, reminders, trips count)
 *       as {@link LiveData}.</li>
 *   <li>Process flags such as the feature flag, the trip smartcard flag and the
 *       remove-photo reminder flag, and publish derived signals for the UI.</li>
 *   <li>Manage the dynamic list of smartcard adapter configurations with
 *       add/remove events, indicator bookkeeping, and visibility control.</li>
 * </ul>
 */
public final class SmartCardViewModel extends ViewModel implements
        AuthListener,
        TripListener,
        SharedPreferences.OnSharedPreferenceChangeListener
{

    // ----------------------------------------------------------------
    // Enums
    // ----------------------------------------------------------------

    /**
     * Visibility states for the smartcard area.
     */
    public enum VisibilityState {
        /** Smartcards hidden. */
        HIDDEN,
        /** Show with entrance animation. */
        SHOW_WITH_ANIMATION,
        /** Show without animation. */
        SHOW_WITHOUT_ANIMATION
    }

    // ----------------------------------------------------------------
    // Dependencies / LiveData streams
    // ----------------------------------------------------------------

    /** Host application instance for access and global services. */
    private final AvaCarApp avaCarApp = AvaCarApp.getInstance();

    /**
     * Event bus to notify the adapter of changes at a position.
     * Emits {@code (position, AdapterConfig)} pairs.
     */
    private final MutableLiveData<Pair<Integer, AdapterConfig>> adapterEventBus = new MutableLiveData<>();

    /** State holder for PagerPositionChange. */
    private final MutableLiveData<PagerPositionChange> indicatorSource = new MutableLiveData<>();

    /** Internal state holder of visibility for the smartcard section. */
    private final MutableLiveData<VisibilityState> visibilityStateSource = new MutableLiveData<>();

    /**
     * List of adapter configurations, each paired with the time it was added.
     * Null means not initialized yet.
     */
    private final MutableLiveData<List<Pair<Long, AdapterConfig>>> adapterConfigs = new MutableLiveData<>();

    /** Cards added as dismissed that have not been visited yet. */
    private final Set<AdapterConfig> dismissedConfigs = new HashSet<>();

    /** Feature flag, driven by the auth listener callbacks. */
    private MutableLiveData<Boolean> _isFeatureEnabled = new MutableLiveData<>();

    /** Whether the individual type trip smartcard has been shown. */
    private MutableLiveData<Boolean> _tripSmartcardShown = new MutableLiveData<>();

    /** Whether the "remove photo function" reminder card should be shown. */
    private MutableLiveData<Boolean> _removePhotoReminderFlag = new MutableLiveData<>();
    /**
     * Same object as the mutable flag, exposed read-only through getCanRemovePhoto.
     */
    private final LiveData<Boolean> removePhotoReminder = _removePhotoReminderFlag;

    // Read-only LiveData exposures

    /** Adapter events at a position. */
    private final LiveData<Pair<Integer, AdapterConfig>> adapterEvents = adapterEventBus;

    /** Observable state of the smartcard pager position. */
    private final LiveData<PagerPositionChange> indicatorState = indicatorSource;

    /** Observable state of the smartcard visibility. */
    private final LiveData<VisibilityState> visibilityState = visibilityStateSource;

    /** Re-exposes the internal mutable store for UI access. */
    private final MutableLiveData<List<Pair<Long, AdapterConfig>>> adapterConfigsLive = adapterConfigs;

    // ----------------------------------------------------------------
    // Car/appointments/reminders/warnings derived LiveData
    // ----------------------------------------------------------------

    /** Live observation of the currently relevant Vehicle. */
    private final LiveData<Vehicle> vehicle;

    /** Live observation of current warnings for the vehicle. */
    private final LiveData<List<Warning>> warnings;

    /** Live observation of automatic service leads for the vehicle. */
    private LiveData<List<AutomaticServiceLead>> reminders;

    /** All user vehicles. */
    private final LiveData<List<Vehicle>> userVehicles;

    /** Live observation of upcoming service appointments for this vehicle. */
    private LiveData<List<ServiceAppointment>> serviceAppointments;

    /** Live observation of charging stops for this vehicle. */
    private LiveData<List<RefuellingStop>> kWStops;

    /** True if there are trips stored and the feature flag is set. */
    private LiveData<Boolean> alwaysHasTrips;

    /** True if neither the feature flag nor the trip smartcard flag is set. */
    private LiveData<Boolean> isIdle;

    /** Live observation of the total trips count. */
    private LiveData<Integer> tripsCount;

    // ----------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------

    public SmartCardViewModel() {
        // 1) Build base streams
        // Each derived vehicle stream below is null when this is null, and its getter then returns
        // null.
        vehicle = VehicleDao2.Companion.getInstance().observeAll();

        // warnings of the current vehicle
        warnings = vehicle == null ? null :
                Transformations.switchMap(vehicle, v -> loadIndicators(v));

        // tripCount (observe count of all trips stored locally)
        tripsCount = CarportDataDao.getInstance().getLiveCount();

        // trips present and feature flag set
        alwaysHasTrips = Transformations.map(
                new CombinedLiveData<>(tripsCount, _isFeatureEnabled),
                k -> {
                    Integer count = k.getFirst();
                    Boolean enabled = k.getSecond();
                    // If either source has no value yet, the result is null rather than false.
                    if (count == null || enabled == null) return null;
                    return count > 0 && enabled;
                }
        );

        // automatic service leads of the current vehicle
        reminders = vehicle == null ? null :
                Transformations.switchMap(vehicle, v -> loadReminderCards(v));

        // idle: neither the feature flag nor the trip smartcard flag is set
        isIdle = Transformations.map(
                new CombinedLiveData<>(_isFeatureEnabled, _tripSmartcardShown),
                k -> {
                    Boolean featureEnabled = k.getFirst();
                    Boolean shown = k.getSecond();
                    // Null until both flags have a value. _tripSmartcardShown is set in the
                    // constructor and on a preference change.
                    if (featureEnabled == null || shown == null) return null;
                    return !featureEnabled && !shown;
                }
        );

        // charging stops of the current vehicle
        kWStops = vehicle == null ? null :
                Transformations.switchMap(vehicle, v -> loadDashboardCards(v));

        // upcoming service appointments of the current vehicle
        serviceAppointments = vehicle == null ? null :
                Transformations.switchMap(vehicle, v -> loadServiceAppointments(v));

        // all recent vehicles
        userVehicles = VehicleDao2.Companion.getInstance().observeRecent();

        // 2) Initialize authentication-driven feature flag
        AuthManager authManager = avaCarApp.getDataStore();
        // Registered before the initial state is read, and removed again in onCleared.
        authManager.addAuthListener(this);
        // Starts as the inverse of the logged-in state. onFeatureEnabled/onFeatureDisabled update
        // it afterwards.
        _isFeatureEnabled.setValue(!authManager.isLoggedIn());

        // 3) Prepare the initial trip smartcard state
        PreferenceStore prefUtil = PreferenceStore.INSTANCE;
        // Only handled while the preference is unset or false. An eligible user gets the
        // preference marked, and an ineligible one gets the in-memory flag set to false.
        if (!prefUtil.getBooleanWithDefault("individual_type_trip_smartcard_shown", false)) {
            boolean neverStarted = FirstInstallCheck.isFirstInstall();
            if (neverStarted) {
                prefUtil.setBoolean("individual_type_trip_smartcard_shown", true);
            } else {
                _tripSmartcardShown.setValue(false);
            }
        }
        _tripSmartcardShown.setValue(prefUtil.getBooleanWithDefault("individual_type_trip_smartcard_shown", false));

        // 4) Arm the show animation only if the card list exists and is empty
        List<Pair<Long, AdapterConfig>> initialConfigs = adapterConfigsLive.getValue();
        // An existing empty list arms the show animation. A null list counts as not initialized
        // and disarms it.
        if (initialConfigs != null && initialConfigs.size() == 0) {
            prefUtil.setBoolean("smartcard_animation_shown", true);
        } else {
            prefUtil.setBoolean("smartcard_animation_shown", false);
        }

        // 5) Seed the pager position from the stored indicator count
        indicatorSource.setValue(new PagerPositionChange(false,
                IndicatorRepository.Companion.selectedIndex()));

        _removePhotoReminderFlag.setValue(RemovePhotoFunctionManager.Companion.getInstance().shouldShowCard());

        // 6) Listen to SharedPreferences changes for new updates
        PreferenceManager.getDefaultSharedPreferences(
                AvaCarApp.getInstance()).registerOnSharedPreferenceChangeListener(this);
    }

    // ---- Public API: configuration management

    /**
     * Add a new adapter configuration to the top of the stack.
     * <p>
     * Rules:
     * - If the list is empty, the smartcard area is shown (with animation if armed).
     * - If multiples are not allowed for this type and a card of it or a matching
     *   service appointment exists, this is a no-op.
     * - The entry is keyed by the current time.
     * - The optional {@code dismissed} flag adds the config to the dismissed set.
     * - The indicator count is bumped unless it is 0 and the card is not dismissed;
     *   the new value goes to both repository and UI.
     *
     * @param adapterConfig the adapter to host inside the pager
     * @param dismissed     whether the card should be considered dismissed
     */
    public void addAdapterConfig(@NonNull AdapterConfig adapterConfig, boolean dismissed) {
        // 1) Potentially update visibility UX
        List<Pair<Long, AdapterConfig>> current = adapterConfigs.getValue();
        // A list that is not initialized counts as empty.
        int listSize = current == null ? 0 : current.size();

        // Runs before the duplicate guard, so the visibility state is set whenever the list is
        // empty or null, even if the add is then rejected.
        if (listSize == 0) {
            PreferenceStore prefUtil = PreferenceStore.INSTANCE;
            // The animation flag is one-shot: the first show clears it. It is re-armed when the
            // last card is removed or when the constructor finds an existing empty list.
            if (prefUtil.isFlagSet("smartcard_animation_shown")) {
                visibilityStateSource.setValue(VisibilityState.SHOW_WITH_ANIMATION);
                prefUtil.setBoolean("smartcard_animation_shown", false);
            } else {
                visibilityStateSource.setValue(VisibilityState.SHOW_WITHOUT_ANIMATION);
            }
        }

        // 2) Guard multiples for singletons
        if (!adapterConfig.getType().isMultipleAllowed()
                && (containsType(adapterConfig.getType()) || hasServiceAppointment(adapterConfig.getType()))) {
            // no duplicates for singleton types
            return;
        }

        // 3) Push the new entry at 0, keyed by the current time
        long id = System.currentTimeMillis();
        List<Pair<Long, AdapterConfig>> updated = adapterConfigs.getValue();
        if (updated == null) updated = new LinkedList<>();
        // When a list already exists, it is modified in place. Observers are only notified by the
        // setValue at the end of this method.
        updated.add(0, new Pair<>(id, adapterConfig));

        // 4) Remember configs that arrive as dismissed
        if (dismissed) {
            // Set membership uses AdapterConfig equality, so adding an equal config twice keeps a
            // single entry.
            dismissedConfigs.add(adapterConfig);
        }

        // 5) Push indicator changes
        PagerPositionChange posChange = indicatorSource.getValue();
        int next = posChange == null ? 0 : posChange.getTargetPosition();
        // Bumps the position unless it is 0 and the card is not dismissed. For example, target 2
        // gives 3, target 0 not dismissed stays 0, and target 0 dismissed gives 1. A null
        // indicator state counts as 0.
        if (next != 0 || dismissed) next += 1;

        // setValue delivers right away, so getValue() right after this returns the new
        // position.
        indicatorSource.setValue(new PagerPositionChange(false, next));
        IndicatorRepository.Companion.setIndicatorCount(next);

        // 6) Commit the adapter list
        adapterConfigs.setValue(updated);
    }

    /** Removes all cards of the given type. */
    public void removeCardsOfType(@NonNull SmartcardType type) {
        List<Pair<Long, AdapterConfig>> pairs = adapterConfigs.getValue();
        if (pairs == null) pairs = new LinkedList<>();

        List<Pair<Long, AdapterConfig>> matches = new ArrayList<>();
        for (Pair<Long, AdapterConfig> p : pairs) {
            if (p.getSecond().getType() == type) {
                matches.add(p);
            }
        }

        boolean hasMatch = false;
        // Matches are gathered into a separate list first because removeAdapterConfig removes from
        // this same list instance. Removing while iterating over pairs would break the iterator.
        for (Pair<Long, AdapterConfig> item : CollectionsKt.toList(matches)) {
            hasMatch = true;
            removeAdapterConfig(item.getSecond());
        }

        // Republish the list if anything was removed
        if (hasMatch) {
            // Publishes right away, ahead of the delayed publications queued by each
            // removeAdapterConfigAt call.
            adapterConfigs.setValue(pairs);
        }
    }

    /** Removes the given adapter config. */
    public void removeAdapterConfig(@NonNull AdapterConfig adapterConfig) {
        List<Pair<Long, AdapterConfig>> configs = adapterConfigs.getValue();
        if (configs == null) configs = new LinkedList<>();

        // Linear scan to find by equality
        int i = 0, removeIndex = -1;
        for (Pair<Long, AdapterConfig> entry : configs) {
            // Matches by equality and stops at the first hit, so only one of several equal configs
            // is removed.
            if (Objects.equals(entry.getSecond(), adapterConfig)) {
                removeIndex = i;
                break;
            }
            i++;
        }

        // Removing the last card re-arms the show animation
        if (configs.size() == 1) {
            PreferenceStore.INSTANCE.setBoolean("smartcard_animation_shown", true);
        }

        // Perform remove and signal
        removeAdapterConfigAt(removeIndex);
    }

    /** Returns true if any card of the provided type exists. */
    public boolean containsType(@NonNull SmartcardType type) {
        return indexOfType(type) != -1;
    }

    /** Finds the first card of a type, or {@code null} if none. */
    public AdapterConfig findConfigOfType(@NonNull SmartcardType type) {
        List<Pair<Long, AdapterConfig>> configs = adapterConfigs.getValue();
        if (configs == null) configs = new LinkedList<>();
        for (Pair<Long, AdapterConfig> configPair : configs) {
            if (configPair.getSecond().getType() == type) {
                return configPair.getSecond();
            }
        }
        return null;
    }

    /** Updates the stored indicator count and posts the new pager position. */
    public void setIndicatorCount(int newCount) {
        IndicatorRepository.Companion.setIndicatorCount(newCount);
        // Posted, so observers see the new position after this method returns.
        indicatorSource.postValue(new PagerPositionChange(false, newCount));
    }

    /** Resets the indicator state to baseline; clears dismissed memory. */
    public void resetIndicators() {
        dismissedConfigs.clear();
        // Unlike setIndicatorCount, this leaves the stored repository count unchanged.
        indicatorSource.setValue(new PagerPositionChange(true, 0));
    }

    /**
     * Warning cards reconciliation against a new warning set:
     * - Emit events for warning cards whose warning is not in the provided list.
     * - Emit events for the cards of warnings in the list that are not active.
     * - Republish the card list.
     */
    public void updateWarnings(@NonNull List<Warning> currentWarnings) {
        List<Pair<Long, AdapterConfig>> viewData = adapterConfigs.getValue();
        if (viewData == null) viewData = new LinkedList<>();

        // Step 1: Build delete set
        List<Pair<Long, AdapterConfig>> delete = new ArrayList<>();
        for (Pair<Long, AdapterConfig> card : viewData) {
            if (card.getSecond().getType() == SmartcardType.WarningLights
                    && !CollectionsKt.contains(currentWarnings, card.getSecond().getData() instanceof Warning ? (Warning) card.getSecond().getData() : null)) {
                delete.add(card);
            }
        }

        // Step 2: Emit events for the cards to delete
        for (Pair<Long, AdapterConfig> toDelete : CollectionsKt.toList(delete)) {
            // Events carry each card's current index. The list itself is not changed in this step.
            int index = viewData.indexOf(toDelete);
            if (index >= 0 && index <= viewData.size() - 1) {
                adapterEventBus.setValue(new Pair<>(index, toDelete.getSecond()));
            }
        }

        // Step 3: Emit events for the cards of inactive warnings
        List<Warning> add = new ArrayList<>();
        for (Warning warning : currentWarnings) {
            // A warning whose value is false counts as inactive.
            if (!warning.getValue()) { // not active
                add.add(warning);
            }
        }
        for (Warning one : add) {
            // Matches by dashboard indicator, so the first card with the same indicator is used.
            int index = indexOfWarning(one);
            if (index >= 0 && index <= viewData.size() - 1) {
                Pair<Long, AdapterConfig> pair = viewData.get(index);
                adapterEventBus.setValue(new Pair<>(index, pair.getSecond()));
            }
        }

        // Step 4: Install the new baseline
        adapterConfigs.setValue(viewData);
    }

    // ---- Public API: random access for adapter integration

    /** Index of a warning card by its dashboard indicator. */
    public int indexOfWarning(@NonNull Warning warning) {
        int index = 0;
        List<Pair<Long, AdapterConfig>> configs = adapterConfigs.getValue();
        if (configs == null) configs = new LinkedList<>();
        for (Pair<Long, AdapterConfig> entry : configs) {
            Object data = entry.getSecond().getData();
            Warning dataWarning = data instanceof Warning ? (Warning) data : null;
            DashboardIndicator indicator = dataWarning != null ? dataWarning.getIndicator() : null;
            // Compared with ==. Cards without Warning data yield a null indicator here and would
            // match a warning whose indicator is null.
            if (indicator == warning.getIndicator()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    // ---- Public API: feature flags / preference hooks (Auth + PrefUtil)

    @Override
    public void onLoggedIn() {
        _isFeatureEnabled.postValue(false);
    }

    @Override
    public void onDeauthenticated() {
        _isFeatureEnabled.postValue(true);
    }

    /**
     * The trip callbacks delegate to the listener's default implementations. This ViewModel adds
     * no trip handling of its own.
     */
    @Override
    public void onTripStarted(@NonNull Trip trip) {
    }

    @Override
    public void onTripUpdated(@NonNull Trip trip) {
    }

    @Override
    public void onTripFinished(@NonNull Trip trip) {
    }

    @Override
    public void onTripPaused(@NonNull Trip trip) {
    }

    @Override
    public void onTripSaved(@NonNull Trip trip) {
    }

    @Override
    public void onParkingSaved(@NonNull Trip trip, @Nullable Parking parking) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // TextUtils.equals accepts a null key, so a change notification without a key matches
        // neither branch.
        if (TextUtils.equals(key, "REMOVE_PHOTO_FUNCTION_REMINDER_STATE")) {
            // Refreshed on a change of this key. The constructor sets the initial value.
            _removePhotoReminderFlag.setValue(RemovePhotoFunctionManager.Companion.getInstance().shouldShowCard());
        } else if (TextUtils.equals(key, "individual_type_trip_smartcard_shown")) {
            _tripSmartcardShown.setValue(PreferenceStore.INSTANCE
                    .getBooleanWithDefault("individual_type_trip_smartcard_shown", false));
        }
    }

    /** Unregister the auth and preference listeners when the ViewModel clears. */
    @Override
    protected void onCleared() {
        super.onCleared();
        avaCarApp.getDataStore().removeAuthListener(this);
        PreferenceManager.getDefaultSharedPreferences(
                AvaCarApp.getInstance()).unregisterOnSharedPreferenceChangeListener(this);
    }

    // ---- Private API: internal helpers

    /**
     * Removes a config at a specific index:
     * - If the index is valid, the config is removed, dropped from the dismissed set
     *   and an adapter event is emitted; the new list is then published after 150 ms.
     * - Hides the smartcard area if the list is empty.
     */
    private void removeAdapterConfigAt(int index) {
        List<Pair<Long, AdapterConfig>> configs = adapterConfigs.getValue();
        if (configs == null) configs = new LinkedList<>();

        // A miss from removeAdapterConfig arrives as -1. Nothing is removed, delay stays 0, and
        // the list is republished on the next looper turn.
        boolean inList = index < configs.size() && index >= 0;
        int delay = 0;
        AdapterConfig afterCard = null;
        if (inList) {
            Pair<Long, AdapterConfig> pair = configs.remove(index);
            afterCard = pair.getSecond();
            dismissedConfigs.remove(afterCard);
            // The event carries the index the card had before removal. Observers get it 150 ms
            // before the shortened list is republished.
            adapterEventBus.setValue(new Pair<>(index, afterCard));
            delay = 150;
        }

        // Visibility
        if (configs.isEmpty()) {
            // Hiding happens immediately and does not wait for the delayed list publication.
            visibilityStateSource.setValue(VisibilityState.HIDDEN);
        }

        // Publish the new list after the delay
        final List<Pair<Long, AdapterConfig>> update = configs;
        // A Handler built without a Looper binds to the calling thread's looper, so this method
        // must run on a looper thread. setValue inside the runnable also requires the main thread.
        new Handler()
                .postDelayed(() -> adapterConfigs.setValue(update), delay);
    }

    // ---- Lightweight property helpers (exposed as LiveData)

    /** The adapter configurations store. */
    public MutableLiveData<List<Pair<Long, AdapterConfig>>> getAdapterConfigs() {
        return adapterConfigsLive;
    }

    /** Adapter events at a position. */
    public LiveData<Pair<Integer, AdapterConfig>> getAdapterEvents() {
        return adapterEvents;
    }

    /** Observable smartcard pager position. */
    public LiveData<PagerPositionChange> getIndicatorState() {
        return indicatorState;
    }

    /** Observable smartcard visibility. */
    public LiveData<VisibilityState> getVisibilityState() {
        return visibilityState;
    }

    /** Observable smartcard visibility (same source as {@link #getVisibilityState()}). */
    public LiveData<VisibilityState> getVisibilityStateSource() {
        return visibilityStateSource;
    }

    /** True if there are trips stored and the feature flag is set. */
    public LiveData<Boolean> getHasTrips() {
        return alwaysHasTrips;
    }

    /** Whether the "remove photo" reminder can be displayed. */
    public LiveData<Boolean> getCanRemovePhoto() {
        return removePhotoReminder;
    }

    /** Whether neither the feature flag nor the trip smartcard flag is set. */
    public LiveData<Boolean> getIsIdle() {
        return isIdle;
    }

    /**
     * Whether any dismissed cards remain; the card at the current pager position
     * is dropped from the dismissed set first.
     */
    public LiveData<Boolean> getHasDismissed() {
        // Each call builds a new switchMap. It has the side effect of treating the card at the
        // current pager position as visited and dropping it from the dismissed set.
        return Transformations.switchMap(
                new CombinedLiveData<>(adapterConfigs, indicatorSource),
                k -> {
                    PagerPositionChange positionChange = k.getSecond();
                    Integer position = positionChange == null ? null : positionChange.getTargetPosition();
                    List<Pair<Long, AdapterConfig>> configs = adapterConfigs.getValue();
                    if (configs != null && position != null) {
                        // Guards against a position outside the list, such as a restored indicator
                        // count larger than the current card count.
                        if (CollectionsKt.getIndices(configs).contains(position)) {
                            Pair<Long, AdapterConfig> target = configs.get(position);
                            dismissedConfigs.remove(target.getSecond());
                        }
                    }
                    // The result is posted, so the boolean reaches observers asynchronously after
                    // each recomputation.
                    MutableLiveData<Boolean> live = new MutableLiveData<>();
                    live.postValue(!dismissedConfigs.isEmpty());
                    return live;
                });
    }

    /** Whether any dismissed cards remain. */
    public boolean hasDismissedConfigs() {
        return !dismissedConfigs.isEmpty();
    }

    /** Charging stops of the current vehicle. */
    public LiveData<List<RefuellingStop>> getChargingStops() {
        return kWStops;
    }

    /** Total trips count. */
    public LiveData<Integer> getTripsCount() {
        return tripsCount;
    }

    /** Automatic service leads of the current vehicle. */
    public LiveData<List<AutomaticServiceLead>> getReminders() {
        return reminders;
    }

    /** All user vehicles. */
    public LiveData<List<Vehicle>> getUserVehicles() {
        return userVehicles;
    }

    /** The current vehicle. */
    public LiveData<Vehicle> getVehicle() {
        return vehicle;
    }

    /** Warnings of the current vehicle. */
    public LiveData<List<Warning>> getWarnings() {
        return warnings;
    }

    /** Upcoming service appointments of the current vehicle. */
    public LiveData<List<ServiceAppointment>> getServiceAppointments() {
        return serviceAppointments;
    }

    // ---- Page-sync helpers (used by pager / view)

    /** Clears the dismissed memory set. */
    public void clearDismissed() {
        dismissedConfigs.clear();
    }

    // ---- Internal helpers: streams and lookup

    private int indexOfType(@NonNull SmartcardType type) {
        int index = 0;
        List<Pair<Long, AdapterConfig>> configs = adapterConfigs.getValue();
        if (configs == null) configs = new LinkedList<>();
        for (Pair<Long, AdapterConfig> entry : configs) {
            if (entry.getSecond().getType() == type) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /** Whether an upcoming service appointment of the matching kind exists for the current vehicle. */
    private boolean hasServiceAppointment(@NonNull SmartcardType type) {
        Vehicle currentVehicle = vehicle == null ? null : vehicle.getValue();
        if (currentVehicle == null) return false;

        // Only appointments after the current time count.
        List<ServiceAppointment> appointments = AppointmentRepository.getInstance()
                .getAppointmentsFrom(System.currentTimeMillis(), vehicle.getValue().getId());

        // Only oil service and inspection cards are checked against appointments. Every other type
        // never counts as covered.
        switch (type) {
            case OilService:
                for (ServiceAppointment a : appointments) {
                    if (a.getType() == ServiceAppointment.AppointmentType.OILSERVICE) {
                        return true;
                    }
                }
                return false;
            case InspectionService:
                for (ServiceAppointment a : appointments) {
                    if (a.getType() == ServiceAppointment.AppointmentType.INSPECTION) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    // -------------------------------
    // Private loaders (fall back to the current vehicle when none is given)
    // -------------------------------

    private static LiveData<List<RefuellingStop>> loadDashboardCards(Vehicle v) {
        // A null vehicle falls back to the current vehicle from ActiveVehicleManager. The same
        // rule applies to the three loaders below.
        return v != null ? AvaCarDatabase.getInstance().getPreferenceDao().observeActiveForVehicle(v)
                : AvaCarDatabase.getInstance().getPreferenceDao().observeActiveForVehicle(ActiveVehicleManager.ensureCurrentVehicle());
    }

    private static LiveData<List<AutomaticServiceLead>> loadReminderCards(Vehicle v) {
        return v != null ? AutomaticServiceLeadDao.getInstance().observeLeads(v)
                : AutomaticServiceLeadDao.getInstance().observeLeads(ActiveVehicleManager.ensureCurrentVehicle());
    }

    private static LiveData<List<ServiceAppointment>> loadServiceAppointments(Vehicle v) {
        return v != null ? AppointmentRepository.getInstance().observeUpcoming(System.currentTimeMillis(), v.getId())
                : AppointmentRepository.getInstance().observeUpcoming(System.currentTimeMillis(), ActiveVehicleManager.ensureCurrentVehicle().getId());
    }

    private static LiveData<List<Warning>> loadIndicators(Vehicle v) {
        return v != null ? WarningRepository.getInstance().observeWarnings(v)
                : WarningRepository.getInstance().observeWarnings(ActiveVehicleManager.ensureCurrentVehicle());
    }
}
