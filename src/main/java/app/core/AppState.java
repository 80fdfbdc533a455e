package app.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import de.daldazo.avacar.AvaCarApp;

/**
 * App-wide state of the service partner search: the partners found near the last location (and
 * matching the search text), the screens listening for them, and whether the app is in front.
 */
public final class AppState {

    private static AppState instance;
    private static boolean initialized;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ResultsCallback> listeners = new CopyOnWriteArrayList<>();
    private volatile List<ServicePartner> servicePartners = new ArrayList<>();
    private boolean forceRefresh;
    private boolean needsRefresh;
    private boolean configured;
    private volatile boolean zoomRequested;
    private long vehicleId = -1L;
    private long lookupSeq;

    private AppState() {
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public static void init() {
        getInstance();
        initialized = true;
    }

    public static boolean isForeground() {
        return AvaCarApp.getInstance().isInForeground();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
        // a new favourite partner: the partner screens load again
        needsRefresh = true;
    }

    public List<ServicePartner> getPartners() {
        return new ArrayList<>(servicePartners);
    }

    public void clearPartners() {
        servicePartners = new ArrayList<>();
    }

    public void clearPartnerCache() {
        clearPartners();
        needsRefresh = true;
    }

    public List<ServicePartner> getServicePartners() {
        return getPartners();
    }

    public void setServicePartners(List<ServicePartner> partners) {
        servicePartners = partners == null ? new ArrayList<>() : new ArrayList<>(partners);
    }

    public boolean hasSavedPartners() {
        return !servicePartners.isEmpty();
    }

    public List<ServicePartner> getSavedPartners() {
        return getPartners();
    }

    public boolean needsRefresh() {
        return needsRefresh || forceRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
        if (!needsRefresh) {
            forceRefresh = false;
        }
    }

    /** True once partners were found for a new location: the map zooms to them. */
    public boolean isZoomRequested() {
        return zoomRequested;
    }

    public void addListener(ResultsCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListeners() {
        listeners.clear();
    }

    /**
     * Looks up the partners near the location on the backend (in the background) and keeps those
     * whose name, city or street contains the query; the listeners get the result on the main
     * thread.
     */
    public void updateLocation(final Location location, final String query) {
        final long seq;
        synchronized (this) {
            seq = ++lookupSeq;
        }
        new Thread(() -> {
            List<ServicePartner> found = ServicePartnerLoader.parseList(AvaCarApp.getInstance().getServiceManager()
                    .fetchNearbyPartners(location.getLatitude(), location.getLongitude()));
            List<ServicePartner> result = new ArrayList<>();
            String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            for (ServicePartner place : found) {
                if (q.isEmpty() || contains(place.getModel(), q) || contains(place.getCity(), q) || contains(place.getStreet(), q)) {
                    result.add(place);
                }
            }
            synchronized (this) {
                if (seq != lookupSeq) {
                    return;
                }
                servicePartners = result;
                zoomRequested = true;
                mainHandler.post(() -> {
                    for (ResultsCallback listener : listeners) {
                        listener.onResultsChanged(new ArrayList<>(result), true);
                    }
                });
            }
        }, "AppState-partners").start();
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
