/*
 * Acts as the process-wide application object: on creation it stores itself as the static
 * instance, then runs one long initialization. That initialization migrates old settings, loads
 * fonts, wires the backend clients and subscribes the vehicle data, trip and notification
 * singletons. It then branches into first-install or update handling by comparing a stored version
 * code. Afterwards other code reaches it through getInstance() for the lazily built backend and
 * authentication objects, a cached thread pool for background tasks, the shared fonts, and the
 * chosen country and language read from PreferenceStore. It tracks process foreground state
 * through ProcessLifecycleOwner and keeps a list of live activities through the activity
 * callbacks, so getRunningActivity can find the newest unfinished one.
 */
package de.daldazo.avacar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.adjust.sdk.AdjustConfig;
import com.google.android.libraries.places.api.Places;

import de.daldazo.avacar.backend_integration.adobe.AdobeDataJobService;
import de.daldazo.avacar.backend_integration.configuration.AbstractConfiguration;
import de.daldazo.avacar.backend_integration.configuration.AwsStage;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.backend_integration.fsag.ContractWebHelper;
import de.daldazo.avacar.backend_integration.fsag.WebCredentials;
import de.daldazo.avacar.backend_integration.servicepartner.ServicePartnerUpdateService;
import de.daldazo.avacar.connectivity.DoucmentConsentJobService;
import de.daldazo.avacar.connectivity.prediction.PredictionWifiJobService;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.data_processing.NotificationTrigger;
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicatorManager;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.lifecycle.ActivityRecognitionService;
import de.daldazo.avacar.lifecycle.BootReceiver;
import de.daldazo.avacar.model.backend.Dealer;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.ServiceInspectionReminder;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.vwconnect.R;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.core.AppAttachHelper;
import app.core.AppCallbacks;
import app.core.AppLifecycleListener;
import app.core.Activatable;
import app.core.ActiveVehicleManager;
import app.core.AppState;
import app.core.AuthListener;
import app.core.AuthManager;
import app.core.AuthFlowHelper;
import app.core.AuthenticationManager;
import app.core.BackUpManager;
import de.daldazo.avacar.settings.AutomaticServiceLeadManager;
import app.core.BackendApi;
import app.core.BackendSettingsScheduler;
import app.core.BackgroundTask;
import app.core.BluetoothHelper;
import app.core.Callbacks;
import app.core.CarHeaterClient;
import app.core.CarportDatabase;
import app.core.ChallengeRepository;
import app.core.CarConnectionManager;
import app.core.ConsentListener;
import app.core.ConsentPopups;
import app.core.ContextHolder;
import app.core.CountryTracker;
import app.core.CoreApplication;
import app.core.CruisingRangeMonitor;
import app.core.UserProfile;
import app.core.DataObjectConverter;
import app.core.DisclaimerTimestamps;
import app.core.DongleConnectionManager;
import app.core.EventSubscriber;
import app.core.GuideInformController;
import app.core.VwcLogger;
import app.core.LegalConsentDialogs;
import app.core.LocationPojo;
import app.core.MarketingManager;
import app.core.MobilityApiClient;
import app.core.NamedSetting;
import app.core.NotificationHelper;
import app.core.OdometerTracker;
import app.core.PduManager;
import app.core.PlacesService;
import app.core.PreferenceStore;
import app.core.ProValueManager;
import app.core.ProValuesEyecatcher;
import app.core.RateAppManager;
import app.core.RefuelDetector;
import app.core.ApiResponse;
import app.core.ScreenStateManager;
import app.core.ServiceController;
import app.core.ServiceIntervalUpdater;
import app.core.ShutdownWecDialogs;
import app.core.SmoothDriveRecognizer;
import app.core.SpeedObserver;
import app.core.StartupCoordinator;
import app.core.TripConnectionReceiver;
import app.core.ScoreManager;
import app.core.TripSyncListener;
import app.core.TripTracker;
import app.core.UpdateManager;
import app.core.UpdateScheduler;
import app.core.VehicleDao2;
import app.core.VehicleDataHub;
import app.core.WidgetType;

import okhttp3.ResponseBody;

public class AvaCarApp extends CoreApplication
		implements AppCallbacks, Application.ActivityLifecycleCallbacks, NamedSetting, ConsentListener,
		BackUpManager.BackUpListener, ContextHolder, AuthListener, Activatable, DefaultLifecycleObserver {
	/**
	 * Stage handed to ConfigurationHolder and DataObjectConverter in initBackend; it is protected
	 * and static, so any other value must be set before initBackend runs, and only a stage other
	 * than AWS_PROD makes initBackend load the QS credential class.
	 */
	protected static AwsStage backendConfig = AwsStage.fromName("AWS_PROD");
	private static final String tag = AvaCarApp.class.getSimpleName();
    /**
     * Set by startInitialization before initialize() runs; loadFonts and isSmallScreen read it
     * through getInstance(), so it is null until onCreate has begun.
     */
    private static AvaCarApp instance;
	/**
	 * Filled once by loadFonts during initialize; several of these fields share the same asset
	 * file but each holds its own Typeface object.
	 */
	public static Typeface textBold;
	public static Typeface textItalic;
    public static Typeface textRegular;
    public static Typeface textBoldAlt;
    public static Typeface textRegularAlt;
    public static Typeface textBoldThird;
    public static Typeface textItalicAlt;
	public static Typeface headRegular;
	public static Typeface headBold;
    public static Typeface headLight;
    /**
     * Guarded by synchronizing on the list itself; notifyListenersStopped walks it while holding
     * that lock.
     */
    private final List<AppLifecycleListener> listeners = new ArrayList<>();
	/**
	 * Cached pool whose threads come from createThread; it is built before threadGroup is
	 * assigned, which works because the pool creates no thread until the first task is submitted.
	 */
	private final ExecutorService executor;
	/**
	 * Set by the process lifecycle callbacks onStart and onStop, not by individual activities.
	 */
	private boolean inForeground = false;
	private boolean initialized;
    private Timer timer;
    private TimerTask locationTask;
	/**
	 * Replaced by a new synchronized list on each startLocationTracking call and left in place by
	 * stopLocationTracking, so samples stay readable after tracking stops; null until tracking
	 * first starts.
	 */
	private List<LocationPojo> locationSamples;
	/**
	 * Assigned by initBackend, either from initialize or lazily through getDataStore or
	 * getServiceManager; methods that read these fields directly, such as getKeyName and
	 * recordAppStart, depend on initialize having run.
	 */
	private AuthManager dataStore;
    private BackendApi serviceManager;
	private final ThreadGroup threadGroup;
	/**
	 * Activities in the order they were last added on create or resume; each is removed on pause
	 * or destroy, so the list mostly holds the resumed activity plus any created but not yet
	 * resumed.
	 */
	private final ArrayList<Activity> activityStack = new ArrayList<>();

	public static boolean isDemoMode() {
		return false;
	}

	public static boolean isBetaBuild() {
		return false;
	}

	public static boolean allowsTracking() {
		return true;
	}

	public static boolean supportsBackgroundSync() {
		return true;
	}

	public static boolean isServicePartnerChosen() {
		// True only once the "service_partner_chosen" flag has been set in PreferenceStore.
		return PreferenceStore.INSTANCE.isFlagSet("service_partner_chosen");
	}

	public static boolean isLegacyMode() {
		return false;
	}

	/** False: this build is the app of package de.daldazo.vwconnect. */
	public static boolean isAudi() {
		return false;
	}

	/** The statistics keep the uniform design of background-sync builds, not the older pie charts. */
	public static boolean isPieChartDesign() {
		return false;
	}

	/** This build announces the service shutdown: handleAppUpdate arms its first dialog. */
	public static boolean isWecShutdownEnabled() {
		return true;
	}

	private void initLibraries() {
		DisclaimerTimestamps.initAll();
	}

	private void registerPushDevice() {
		// Switches PDU mode on or off according to Feature.PDU's current conditions; only
		// handleFirstInstall and handleAppUpdate call this, so the mode is refreshed only on those
		// starts.
		PduManager.instance.setPduModeActive(Feature.PDU.checkConditions());
	}

	/**
	 * Registers each stored vehicle's VIN with PduManager; onSuccess runs this on a separate
	 * thread, and only while PDU mode is active.
	 */
	private static void syncAllCars() {
		for (Vehicle car : VehicleDao2.Companion.getInstance().findAll()) {
			PduManager.instance.registerVehicle(car.getVin());
		}
	}

	public void onEmptyHook() {

	}

	@Override
	public void onResponse(ApiResponse<UserProfile> wl) {
		new Thread(() -> {
			if (wl.isSuccessful()) {
				UserProfile dm  = wl.getData();
				if (dm != null) {
					if (dm.getEmail() == null || dm.getEmail().isEmpty()) {
						dm.setCountry(AvaCarApp.getChosenCountry().getIsoCode());
						if (!isMockBackend()) {
							getServiceManager().updateProfile(dm);
						}
					}
					AuthFlowHelper.updateDealerIfNeeded(dm);
				} else {
					VwcLogger.info(tag,"Profile is null");
				}
			}
		}).start();
	}

	@Override
	public void onFailure(ApiResponse<ResponseBody> wl) {

	}

	@Override
	public void onRequestStarted(ApiResponse<ResponseBody> wl) {

	}

	@Override
	public void onFinish(ApiResponse<ResponseBody> wl) {

	}

	@Override
	public void onCreate() {
		// Registering for process lifecycle events before initialization lets onStart and onStop
		// track foreground state; initialization then runs synchronously on the main thread.
		super.onCreate();
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		startInitialization();
	}

	/**
	 * ProcessLifecycleOwner is already created when onCreate() adds this observer, so ON_CREATE
	 * arrives inside addObserver; onCreate() initialises the app right after, once.
	 */
	@Override
	public void onCreate(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onCreate(owner);
	}

	private void startInitialization() {
		// The instance must be set first because loadFonts and other steps inside initialize reach
		// the app through getInstance(); initialized turns true only after initialize returns
		// without throwing.
		setInstance(this);
		initialize();
		this.initialized = true;
	}

	protected static void setInstance(final AvaCarApp instance) {
		AvaCarApp.instance = instance;
	}

	public static AvaCarApp getInstance() {
		return instance;
	}

	private Thread createThread(Runnable runnable) {
		// Each pool thread joins the "vwc-background" group and runs at the highest Java priority.
		Thread t = new Thread(threadGroup, runnable);
		t.setPriority(Thread.MAX_PRIORITY);
		return t;
	}

	public AvaCarApp() {
		this.executor = Executors.newCachedThreadPool(this::createThread);
		this.threadGroup = new ThreadGroup("vwc-background");
	}

	public void initialize() {
		VwcLogger.debug(tag, "initialize");
		// Settings are migrated before anything else reads chosen_country or chosen_language.
		upgradeSettingsIfNeeded();
		final Context anyContext = getApplicationContext();

		AvaCarDatabase.getInstanceWithContext(this);
		ServicePartnerUpdateService.loadInitialData();
		loadFonts();

		// initBackend must precede the later serviceManager.setContext and
		// dataStore.addAuthListener calls, since it is what assigns those two fields.
		initBackend();

		initCoreModules();

		// Ensighten tagging is initialised only if the user has allowed that tracking setting.
		if (PreferenceStore.INSTANCE.isFlagSet("settings_allow_ensighten_tracking")) {
			EnsightenTaggingUtil.initialize(anyContext);
		}
		AppAttachHelper.attach(this);

		ScreenStateManager.getInstance().start();

		// The Places SDK is initialised with the key from resources before a client is created and
		// before PlacesService uses it.
		Places.initializeWithNewPlacesApiEnabled(anyContext, getString(R.string.gmaps_api_key));
		Places.createClient(this);
		PlacesService.INSTANCE.init(this);

		// register for Bluetooth
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			if (!BluetoothHelper.isGuardRunning()) {
				BluetoothHelper.startGuardService(this, null);
			}
		} else {
			// On Android 8 and later the app registers itself for Bluetooth adapter state changes
			// and starts a scan, instead of the guard service used on older versions.
			DongleConnectionManager bt = DongleConnectionManager.instance;
			registerReceiver(bt, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			bt.startScan(false);
		}

		BootReceiver.enableReceiver(this);

		BackendSettingsScheduler.getInstance().start();
		BackendSettingsScheduler.getInstance().startSendTask();


		AdobeDataJobService.Companion.scheduleJob(getApplicationContext());
		AppState.init();
		CarHeaterClient.getInstance(this);
		serviceManager.setContext(this);
		dataStore.addAuthListener(this);

		BackUpManager.getInstance().addListener(this);
		CountryTracker.INSTANCE.register();

		UpdateScheduler.Companion.start();

		// Services are started here only while the redesign feature is off.
		if (!Feature.REDESIGN.checkConditions()) {
			serviceManager.initServices();
		}

		// No chosen country marks a first install; otherwise a stored version code other than the
		// constant written by handleFirstInstall and handleAppUpdate marks an update, and a match
		// runs neither handler. Example: a country set and the key absent gives -1, so
		// handleAppUpdate runs.
		if (TextUtils.isEmpty(PreferenceStore.INSTANCE.getString("chosen_country"))) {
			handleFirstInstall();
		} else if (PreferenceStore.INSTANCE.getInt("LAST_KNOWN_VERSION_CODE_KEY", -1) != 2013673427) {
			handleAppUpdate();
		}

		GuideInformController.instanceViaCompanion().onCleared();
		ActivityRecognitionService.register(this);
		recordAppStart();
		registerActivityLifecycleCallbacks(this);

		// Challenges are fetched only if the repository reports it is not yet initialised, after
		// initCoreModules has already called reload on it.
		if (!ChallengeRepository.instance.isInitialized()) {
			ChallengeRepository.instance.updateChallenges(true, true);
		}

		PredictionWifiJobService.schedule(getApplicationContext());
		AutomaticServiceLeadManager.getInstance().register();
	}

	private static boolean isOfflineReady() {
		return DataObjectConverter.isWarningLightsConsented();
	}

	private void initCoreModules() {
		ActiveVehicleManager am = ActiveVehicleManager.INSTANCE;
		// All vehicles are cleared before any connection listener is wired below.
		am.clearAllVehicles();

		CarConnectionManager ds = CarConnectionManager.instance;
		VehicleDataHub hub = VehicleDataHub.instance;
		// set app signals to subscribe
		ds.setSignalsToSubscribe(hub.getSignals());
		ds.addDataListener(hub);
		ds.addStatusListener(am);

		PduManager pm = PduManager.instance;
		// initialize returns the collector that then receives zero-speed events from the hub and
		// reader events from the active-vehicle manager; the offline check is passed as a lambda,
		// so the warning-lights consent is read each time PduManager calls it.
		PduManager collector = pm.initialize(() -> isOfflineReady(), this, this, ds);
		pm.addEventTracker(hub);
		hub.addZeroSpeedPduListener(collector);
		am.addReaderListener(collector);

		DashboardIndicatorManager.INSTANCE.subscribe();

		ServiceController.instance.release();

		TripTracker.INSTANCE.subscribeToSources();
		Callbacks.getInstance().start();
		SpeedObserver.instance.subscribe();
		SmoothDriveRecognizer.INSTANCE.subscribe();
		NotificationTrigger.getInstance().subscribeToNotifications();
		RefuelDetector.getInstance().subscribeToSources();
		OdometerTracker.INSTANCE.subscribe();
		ServiceIntervalUpdater.INSTANCE.subscribe();
		EventSubscriber.INSTANCE.subscribe();
		TripSyncListener.INSTANCE.register();
		ChallengeRepository.instance.reload();
		ScoreManager.INSTANCE.init();
		StartupCoordinator.INSTANCE.start();
		CarConnectionManager.INSTANCE.resetState();
		CruisingRangeMonitor.INSTANCE.subscribe();
		ServiceInspectionReminder.getInstance().register();
		RateAppManager.getInstance().loadState();
		UpdateManager.INSTANCE.init();
		TripConnectionReceiver.instance.register(this.getApplicationContext());
		AppNotificationManager.INSTANCE.registerForNotifications();
		BackUpManager.getInstance().start();
		ProValueManager.getSharedInstance();
		DataObjectConverter.init();
	}

	public AdjustConfig createAdjustConfig() {
		// Builds the Adjust configuration with the token from resources and the SDK's production
		// environment.
		String adjustSdkToken = getString(R.string.adjust_token);
		return new AdjustConfig(this, adjustSdkToken, "production");
	}

	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public String getKeyName() {
		// Returns the current access token from the authentication manager; requires initialize to
		// have set dataStore.
		return dataStore.getAccessToken();
	}

	protected void loadFonts() {
		textBold = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWText-Bold.otf");
		textBoldAlt = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWText-Bold.otf");
		textRegular = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWText-Regular.otf");
		textItalic = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWText-RegularItalic.otf");
		textRegularAlt = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWText-Regular.otf");
		textBoldThird= Typeface.createFromAsset(getInstance().getAssets(),"fonts/VWText-Bold.otf");
		textItalicAlt = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWText-RegularItalic.otf");

		headRegular = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWHead-Regular.otf");
		headBold = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWHead-Bold.otf");

		headLight = Typeface.createFromAsset(getInstance().getAssets(), "fonts/VWHead-Light.otf");
	}

	public void initBackend() {
		// The stage is set first so getConfiguration returns the configuration for backendConfig.
		ConfigurationHolder.setStage(backendConfig);
		final AbstractConfiguration config = ConfigurationHolder.getConfiguration();
		final AssetManager assets = getAssets();
		List<String> certificates = new ArrayList<>();
		// If listing certificates fails, the error is logged at debug level and the empty list is
		// used.
		try {
			certificates = Arrays.asList(ConfigurationHolder.getConfiguration().listCertificates(assets));
		} catch (IOException e) {
            VwcLogger.debug(tag,e.getMessage());
		}
		// Repeated calls keep existing managers: only missing ones are created, and an existing
		// service manager is re-initialised with the current configuration, assets and
		// certificates.
		if (dataStore == null) {
			dataStore = new AuthenticationManager(this);
		}
        if (serviceManager == null) {
            serviceManager = new MobilityApiClient(this,assets,dataStore,config, certificates);
		}
		else {
            serviceManager.initialize(config, assets, certificates);
		}
        // The auth manager gets the configuration together with the environment the service
        // manager reports, so the service manager must be ready first.
        dataStore.configure(config,serviceManager.getConfiguration().getEnvironment());

		DataObjectConverter.setStage(backendConfig);

		// Production uses CarportDatabase credentials; if the reflective load fails, the throwable
		// is logged and those credentials are kept for the other stage too.
		WebCredentials crd = new CarportDatabase();
		// non-production stages load the QS configuration by reflection
		if (backendConfig != AwsStage.AWS_PROD) {
			try {
				Class<?> type = Class.forName("de.daldazo.avacar.backend_integration.fsag.FSAGManagerConfigurationQS");
				Constructor<?> cons = type.getConstructor();
				crd = (WebCredentials) cons.newInstance();
			} catch (InstantiationException | InvocationTargetException |
					NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
				VwcLogger.logThrowable(e);
			}
		}
		ContractWebHelper.getInstance(getApplicationContext()).setCredentials(crd);
	}

	public static Country getChosenCountry() {
		// A null or empty stored value yields Country.getEmpty(); any other value is resolved by
		// Country.fromIsoCode.
		String s = PreferenceStore.INSTANCE.getStringWithDefault("chosen_country", Country.getEmpty().getIsoCode());
		if (s == null || s.isEmpty()) {
			return Country.getEmpty();
		}
		return Country.fromIsoCode(s);
	}

	public static void saveLanguage(final Language language) {
		// Stores the language code, the form getChosenLanguage parses back.
		PreferenceStore.INSTANCE.setString("chosen_language", language.getLanguageCode());
	}

	public static boolean isMockBackend() {
		return false;
	}

	/** Whether the device's screen is in Android's small size class. */
	public static boolean isSmallScreen() {
		int size = getInstance().getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	/**
	 * Called by the drawer home for its test data screen, a class this build does not hold
	 * (MainActivity looks it up by name); there is no test data to reload.
	 */
	public void refreshTestData() {
	}

	public static Language getChosenLanguage() {
		// Defaults to English when nothing is stored; otherwise the stored code is parsed as a
		// locale.
		String s = PreferenceStore.INSTANCE.getString("chosen_language");
		if (s == null || s.isEmpty()) {
			return Language.English;
		}
		return Language.parseLocale(s);
	}

	public void disconnectDongle() {
		CarConnectionManager.instance.disconnect();
	}

	@Override
	public void refreshCars() {
		for (Vehicle car : VehicleDao2.Companion.getInstance().findAll()) {
			PduManager.instance.deleteVehicleData(car.getVin());
		}
	}

	@Override
	public void pauseTracking() {
		PduManager pm = PduManager.instance;
		// Persisted PDU data is cleared only while PDU mode is active; otherwise the call does
		// nothing.
		if (pm.isPduModeActive()) {
			pm.clearPersistedData();
		}
	}

	@Override
	public void onResume(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onResume(owner);
	}

	@Override
	public void startDocumentConsentIfNeeded() {
		// Schedules the consent job only if that preference flag is true; it defaults to false.
		if (PreferenceStore.INSTANCE.getBooleanValue("START_REQUEST_DOCUMENT_CONSENT_AFTER_LOGIN", false)) {
			DoucmentConsentJobService.scheduleJob(getApplicationContext());
		}
	}

	@Override
	public void onCancel(ApiResponse wl) {

	}

	public void startLocationTracking() {
        // Each call starts with a fresh list and a new Timer, taking one sample immediately and
        // then one every 5000 ms, twelve per minute, each pairing the location ServiceController
        // reports with the current wall-clock time.
        this.locationSamples = Collections.synchronizedList(new ArrayList<>());
        this.timer = new Timer();
        this.locationTask = new TimerTask() {
            @Override
            public void run() {
            	Location location = ServiceController.instance.getCurrentLocation();
                LocationPojo lip = new LocationPojo(System.currentTimeMillis(), location);
                // The explicit lock is the synchronized list's own monitor, so readers that
                // iterate the list under the same lock see no concurrent add.
                synchronized (locationSamples) {
                    locationSamples.add(lip);
                }
            }
        };
        this.timer.schedule(this.locationTask, 0, 5000);
    }

    public List<LocationPojo> getLocationSamples() {
        return locationSamples;
    }

    public synchronized void stopLocationTracking() {
	    // The null check makes repeated stops harmless; the collected samples are kept.
	    if (this.timer != null) {
		    this.locationTask.cancel();
		    this.timer.cancel();
		    this.timer.purge();
		    this.timer = null;
	    }
    }

	public ExecutorService getExecutor() {
		return executor;
	}

	@Override
	public boolean isEnabled(String s) {
		// Consent lookup goes through getDataStore, which builds the backend on demand if
		// dataStore is still null.
		return getDataStore().hasConsent(s);
	}

	@Override
	public void onSuccess(int level) {
		if (PduManager.instance.isPduModeActive()) {
			new Thread(AvaCarApp::syncAllCars).start();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		VwcLogger.debug(tag,"[Activity onActivityCreated()] : " + activity.getLocalClassName() );
		// Each activity is added at most once; the contains check prevents a duplicate when an
		// activity is resumed after creation without having paused.
		if (!this.activityStack.contains(activity)) {
			VwcLogger.debug(tag, "Stack PUSH: " + activity.getLocalClassName());
			this.activityStack.add(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		VwcLogger.debug(tag, "[Activity onActivityResumed()] : " + activity.getLocalClassName() );
		if (!this.activityStack.contains(activity)) {
			VwcLogger.debug(tag, "Stack PUSH: " + activity.getLocalClassName());
			this.activityStack.add(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		VwcLogger.debug(tag, "[Activity onActivityPaused()] : " + activity.getLocalClassName() );
		// Pausing removes the activity, so a paused activity is absent until it resumes and is
		// added back at the end.
		if (this.activityStack.contains(activity)) {
			VwcLogger.debug(tag, "Stack POP: " + activity.getLocalClassName());
			this.activityStack.remove(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		VwcLogger.debug(tag, "[Activity onActivityDestroyed()] : " + activity.getLocalClassName() );
		// Destroying removes any entry still present, such as an activity that was created but
		// never resumed.
		if (this.activityStack.contains(activity)) {
			VwcLogger.debug(tag, "Stack POP: " + activity.getLocalClassName());
			this.activityStack.remove(activity);
		}
	}

	public Activity getRunningActivity() {
		// Walks from the newest entry back to the oldest and returns the first activity that is
		// not finishing; null when the list is empty or every entry is finishing. Example: for [A,
		// B] with B finishing, A is returned.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (!activity.isFinishing()) {
				VwcLogger.debug(tag, "Stack Running Activity: " + activity.getLocalClassName());
				return activity;
			}
		}
		VwcLogger.debug(tag, "Stack Running Activity Not found: ");
		return null;
	}

	public void logAsync(final String s) {
		// Runs logMessage on the executor, which passes the string to the connection manager's
		// tryAuthorizeWithPin.
		submitAsyncTask(() -> logMessage(s));
	}

	private static void logMessage(String s) {
		CarConnectionManager.instance.tryAuthorizeWithPin(s);
	}

	public boolean submitAsyncTask(Runnable task) {
		// A null task is rejected with false; otherwise the task runs in doInBackground on the
		// cached pool, and true means only that it was submitted, not that it finished, since the
		// pre- and post-execute hooks pass nothing back.
		if (task != null) {
			new BackgroundTask<Void, Void, Void>("submitAsyncTask " + task.getClass().getSimpleName()) {
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(Void result) {
				}

				@Override
				public Void doInBackground(Void... params) {
					task.run();
					return null;
				}
			}.executeOnExecutor(getExecutor(), new Void[0]);
			return true;
		}
		return false;
	}

    private void handleFirstInstall() {
        VwcLogger.debug(tag, "onAppFirstInstall()");

        LegalConsentDialogs.getInstance().copyLegalAssets();

        initLibraries();

        registerPushDevice();

        // Both the first-installed and last-known version codes get the same constant, so the next
        // start finds a match and skips handleAppUpdate.
        PreferenceStore.INSTANCE.setInt("first_installed_version", 2013673427);
        PreferenceStore.INSTANCE.setInt("LAST_KNOWN_VERSION_CODE_KEY", 2013673427);
        saveUpdateTimestamp();
        PreferenceStore ps2 = PreferenceStore.INSTANCE;
        ps2.setBoolean("redesign_tutorial", true);
        ps2.setBoolean("is_app_first_install", true);
        ConsentPopups.INSTANCE.setValuesMigrated(true);
        NotificationHelper.instance.init();
        // Widgets are reset with true on a first install and with false on an update.
        WidgetType.Companion.resetWidgets(true);
    }

	private void migrateCountrySetting() {
		// If the stored value equals the name of a Country constant, it is rewritten to that
		// country's ISO code; a value matching no name stays as it is.
		String isoCode = PreferenceStore.INSTANCE.getString("chosen_country");
		if (!TextUtils.isEmpty(isoCode)) {
			for (Country cy : Country.values()) {
				if (isoCode.equals(cy.name())) {
					PreferenceStore.INSTANCE.setString("chosen_country", cy.getIsoCode());
					return;
				}
			}
		}
	}

	private void restoreLanguage() {
		// Same migration for the language: a stored constant name becomes that language's code;
		// upgradeSettingsIfNeeded runs this only once.
		String s = PreferenceStore.INSTANCE.getString("chosen_language");
		if (!TextUtils.isEmpty(s)) {
			for (Language lang : Language.values()) {
				if (s.equals(lang.name())) {
					AvaCarApp.saveLanguage(lang);
					return;
				}
			}
		}
	}

	private void handleAppUpdate() {
		VwcLogger.debug(tag, "onAppUpdate()");

		// An update without a chosen country only sets the preference here; no selection screen is
		// opened.
		if (AvaCarApp.getChosenCountry() == Country.Empty) {
			PreferenceStore.INSTANCE.setBoolean("show_country_selection", true);
		}
		
		LegalConsentDialogs.getInstance().copyLegalAssets();

		registerPushDevice();

		saveUpdateTimestamp();
		// Storing the current version code makes this handler run only on the first start after an
		// update.
		PreferenceStore.INSTANCE.setInt("LAST_KNOWN_VERSION_CODE_KEY", 2013673427);
		ProValuesEyecatcher.refreshAll();
		ConsentPopups.migrateKwhValues();
		NotificationHelper.instance.init();

		WidgetType.Companion.resetWidgets(false);
		PreferenceStore.INSTANCE.setBoolean("did_update", true);
		ShutdownWecDialogs.INSTANCE.setShouldShowFirstDialogAfterUpdate(true);
	}

	private void recordAppStart() {
		// The day check reads LAST_DAY_APP_STARTED_KEY before this method overwrites it at the
		// end, so only the first start of each calendar day runs the optional task.
		if (isNewDaySinceLastStart()) {
			runOptionalStartupTask();
		}

		NavigationItem servicePartnerItem = NavigationItem.SERVICE_PARTNER;

		if (Feature.MEV.checkConditions()) {
			MarketingManager.Companion.startTextDownload();
		}

		PreferenceStore prefs = PreferenceStore.INSTANCE;
		// the counter is reset whenever the user is not authorized
		int appStarts = 0;
		// Example: a stored 4 with an authorized user writes 5; an unauthorized user writes 0.
		if (dataStore.isAuthorized()) {
			appStarts = prefs.getInt("APP_STARTS_AFTER_REGISTRATION", 0) + 1;
		}
		prefs.setInt("APP_STARTS_AFTER_REGISTRATION", appStarts);

		AppNotificationManager.INSTANCE.scheduleGeneralInspectionNotifications();

		// Written last so the next start's isNewDaySinceLastStart compares against this start.
		prefs.setLong("LAST_DAY_APP_STARTED_KEY", System.currentTimeMillis());
	}

	private boolean isNewDaySinceLastStart() {
		// Without a stored value the default is exactly one day ago, so the very first start
		// counts as a new day.
		long millisSinceEpochAppStart = PreferenceStore.INSTANCE.getLongWithDefault("LAST_DAY_APP_STARTED_KEY",
				System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
		Calendar lastDayAppStarted = GregorianCalendar.getInstance();
		lastDayAppStarted.setTime(new Date(millisSinceEpochAppStart));
		Calendar today = GregorianCalendar.getInstance();
		today.setTime(new Date());

		// True when now is later and either the year has grown or, failing that, the day of year
		// has grown. Example: last start on day 365 of one year and now day 1 of the next passes
		// the year test; last start on day 40 at 09:00 and now day 40 at 18:00 gives a difference
		// of 0 and false.
		return today.after(lastDayAppStarted)
				&& (today.get(Calendar.YEAR) > lastDayAppStarted.get(Calendar.YEAR)
				|| today.get(Calendar.DAY_OF_YEAR) - lastDayAppStarted.get(Calendar.DAY_OF_YEAR) > 0);
	}

	private void upgradeSettingsIfNeeded() {
		PreferenceStore prefs = PreferenceStore.INSTANCE;
		// The flag makes the language and country migration run once per installation;
		// restoreLanguage runs before migrateCountrySetting.
		if (!prefs.isFlagSet("settings_code_upgrade")) {
			restoreLanguage();
			migrateCountrySetting();
			prefs.setBoolean("settings_code_upgrade", true);
		}
	}

	private void runOptionalStartupTask() {
        // The marketing counter grows only while the MEV feature is enabled; recordAppStart calls
        // this at most once per calendar day.
        if (Feature.MEV.checkConditions()) {
            MarketingManager.Companion.incrementAppStartCounter();
		}
    }

	private void saveUpdateTimestamp() {
	    // Written by both handleFirstInstall and handleAppUpdate with the current wall-clock time.
	    long timestamp = System.currentTimeMillis();
	    PreferenceStore.INSTANCE.setLong("last_update_timestamp", timestamp);
    }

	private void refreshOnStart() {
		// Vehicles are refreshed only once a country is chosen; onStart runs this on a new thread.
		if (getChosenCountry() != Country.Empty) {
			ActiveVehicleManager.INSTANCE.refreshVehicles();
		}
	}

	@Override
	public void onStop(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onStop(owner);
		VwcLogger.debug(tag, "LifeCycle : ON_STOP");
		this.inForeground = false;
		// Each stored vehicle whose favourite service partner ID matches an existing dealer gets
		// that ID replaced by the fixed value and is saved; vehicles with IDs unknown to Dealer
		// keep theirs. This runs on the thread that delivers ON_STOP, which for
		// ProcessLifecycleOwner is the main thread.
		for (Vehicle car : VehicleDao2.Companion.getInstance().findAll()) {
			if (Dealer.existsByKvpsid(car.getFavouriteServicePartnerId())) {
				car.setFavouriteServicePartnerId("DEUV22560");
				VehicleDao2.Companion.getInstance().updateVehicle(car);
			}
		}
		ActiveVehicleManager.INSTANCE.refreshVehicles();
		// onAppStopped runs under the list lock; other threads calling addListener or
		// removeListener wait until every listener has been called.
		notifyListenersStopped();
	}

	@Override
	public void onStart(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onStart(owner);
		VwcLogger.debug(tag, "LifeCycle : ON_START");
		// The foreground flag is set before the refresh starts; the refresh runs on its own thread
		// so this callback returns without waiting for it.
		this.inForeground = true;
		new Thread(this::refreshOnStart).start();
	}

	@Override
	public void onPause(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onPause(owner);
	}

	@Override
	public void onDestroy(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onDestroy(owner);
	}

	public boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Compares fully qualified class names against each service getRunningServices returns; on
		// Android 8 and later that call reports only the caller's own services.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public BackendApi getServiceManager() {
		// Accessing this before initialize runs the whole initBackend, which also creates
		// dataStore if missing and sets the contract helper's credentials.
		if (serviceManager == null) {
			initBackend();
		}
		return serviceManager;
	}
	public AuthManager getDataStore() {
		// Same lazy path as getServiceManager: a null dataStore triggers the full initBackend.
		if (dataStore == null) {
			initBackend();
		}
		return dataStore;
	}

	public void addListener(AppLifecycleListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(AppLifecycleListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void notifyListenersStopped() {
		synchronized (listeners) {
			for (AppLifecycleListener listener : listeners) {
				listener.onAppStopped();
			}
		}
	}

	public boolean isInForeground() {
		return inForeground;
	}

    @Override
    public String getDisplayName() {
        // User id of the current session, read from dataStore directly, without the lazy fallback
        // of getDataStore.
        return dataStore.getSessionStatus().getUserId();
    }

	@Override
	public boolean isActive() {
		// True only when the vehicle returned by ensureCurrentVehicle is electric.
		return ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().isElectric();
	}
}
