/*
 * Drives one vehicle dongle through the datlib Connection, from Bluetooth link to authentication
 * to a data-ready state, and passes data, device status and connection phases to registered
 * listeners. connectAutomatically and connectWithPin start ConnectTask, which links Bluetooth by
 * btAddress; connectToDongle opens the Connection over the Bluetooth streams;
 * onConnectionSuccessful starts AuthTask by PIN or token, and the authorization callbacks end in
 * handleAuthorization. The first authenticated data or CONFIGUREDANDCONNECTED status runs
 * onConnected once, guarded by claimDataReady, which reads the VIN, resolves the vehicle profile
 * and subscribes the requested signals. Closures, failures and CONNECTIONRESET go through
 * handleDisconnect back to DISCONNECTED. connectionState, dongleState and dataReady are written
 * from AsyncTasks, ad-hoc threads, a Timer and library callbacks alike.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

import com.mivanix.datlib.Connection;
import com.mivanix.datlib.ConnectionFactory;
import com.mivanix.datlib.CymlibException;
import com.mivanix.datlib.DataElement;
import com.mivanix.datlib.DataObject;
import com.mivanix.datlib.DiagnosticStatus;
import com.mivanix.datlib.IConnectionListener;
import com.mivanix.datlib.IDataListener;
import com.mivanix.datlib.IDongleStatus;
import com.mivanix.datlib.IUpdateProgressListener;
import com.mivanix.datlib.PDUResponse;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.anonymousdata.AnonymousDataJobService;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.connectivity.ConnectionStatus;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that registers itself as both data and connection listener of its own
 * Connection, so library callbacks land in the on* methods below.
 */
public class ContinuousDataSource implements IConnectionListener, IDataListener, ConnectionStatus, CarConnectionCallback {

	private static ContinuousDataSource instance = null;

	public static final String TAG = "yFQVNaYzU4";

	/**
	 * When true, startDiscovery returns false without scanning.
	 */
	private boolean discoveryDisabled;
	/**
	 * Address that ConnectTask links to; preloaded from the first persisted dongle item, whose
	 * name holds the address written by saveConnectedDevice.
	 */
	private String btAddress = null;

	private List<IDataListener> dataListeners = Collections.synchronizedList(new ArrayList<IDataListener>());
	private String vin = "";
	/**
	 * Signal ids subscribed by subscribeAll; kept even while unauthenticated so onConnected can
	 * subscribe them later.
	 */
	private List<Integer> signalsToSubscribe = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * PIN that AuthTask reads once at its start; an empty or null value makes it use token
	 * authentication instead.
	 */
	private String pinToAuthenticate;
	private final List<ConnectionStatus.PhaseListener> stateListeners = Collections.synchronizedList(new ArrayList<ConnectionStatus.PhaseListener>());

	private Connection connection;
	private AuthTask authTask;
	private ConnectTask connectTask;

	/**
	 * Coarse stage used as a gate: ConnectTask only runs from DISCONNECTED, authorizeWithPin only
	 * from CONNECTED_NOT_AUTHENTICATED or AUTHENTICATING, and readVin only reads when
	 * AUTHENTICATED.
	 */
	private ConnectionState connectionState = ConnectionState.DISCONNECTED;
	/**
	 * Set once the post-authentication setup in onConnected has been claimed; cleared on
	 * disconnect and on firmware update so the next authenticated data runs onConnected again.
	 */
	private boolean dataReady = false;

	/**
	 * PIN supplied by the user; onConnectionSuccessful copies it into pinToAuthenticate, and a
	 * successful PIN login clears both.
	 */
	private String manualPin;
	/**
	 * Phase reported to state listeners, separate from connectionState.
	 */
	private ConnectionStatus.ConnectionPhase dongleState = ConnectionStatus.ConnectionPhase.NOT_STARTED;

	/**
	 * Pending delayed PIN-failure report; non-null only while that report is scheduled.
	 */
	private Timer pinTimer;

	private BluetoothDongleConnection bluetooth;

	private ContinuousDataSource() {
		super();
		
		bluetooth = BluetoothDongleConnection.getInstance();
		connection = ConnectionFactory.create();
		connection.addDataListener(this);
		connection.addConnectionListener(this);
		// The constructor runs on the first getInstance call, so the stored dongle address is read
		// only then.
		PersistedItem dongleItem = DongleDaoBase.getInstance().getFirst();
		if (dongleItem != null) {
			btAddress = dongleItem.getName();
		}

	}

	/**
	 * Must run before dongleState is overwritten, because it compares the previous phase: location
	 * tracking stops only when moving from any active phase into NOT_STARTED while the last
	 * Bluetooth device is not active.
	 */
	private void stopLocationIfIdle(ConnectionStatus.ConnectionPhase phase) {
		if (dongleState != ConnectionStatus.ConnectionPhase.NOT_STARTED && phase == ConnectionStatus.ConnectionPhase.NOT_STARTED && !BluetoothConnectionReceiver.getInstance().isLastDeviceActive()) {
			LocationTracker.getInstance().stopTracking(true);
			AvaCarApp.getInstance().stopLocationTracking();
		}
	}

	/**
	 * Success is acted on only once per session: a repeated true while already AUTHENTICATED does
	 * nothing. A false result is reported only while an AuthTask has set AUTHENTICATING, so late
	 * failures after disconnect are ignored.
	 */
	private void handleAuthorization(boolean newAuthorizationResult) {
		VwcLogger.trace("onAuthorization");
		VwcLogger.error(TAG, "EXLAP onAuthorization(), is authorized: " + newAuthorizationResult);
		if (newAuthorizationResult && connectionState != ConnectionState.AUTHENTICATED) {
			connectionState = ConnectionState.AUTHENTICATED;
			onDongleStateChanged(ConnectionPhase.BLUETOOTH_OK_DONGLE_AUTHORIZED);
			saveConnectedDevice();
			saveDongleData();
			// While a mapping-table update runs, the synthetic status below is skipped, so
			// onConnected is not triggered from here.
			if (MappingTableUpdater.getInstance().isUpdateInProgress()) {
				VwcLogger.error(TAG, "Software Update In progress");
				return;
			}
			// Feeds a synthetic status into onDeviceStatus so the usual data-ready path runs. If
			// the status query throws, it reports CONFIGUREDANDCONNECTED, which lets onConnected
			// still start.
			onDeviceStatus(new IDongleStatus() {
				@Override
				public DiagnosticStatus getDiagnosticStatus() {
					try {
						return connection.getDiagStatus();
					} catch (Exception e) {
						VwcLogger.logException(e);
					}
					return DiagnosticStatus.CONFIGUREDANDCONNECTED;
				}

				@Override
				public boolean isAuthenticatedByPIN() {
					return true;
				}

				@Override
				public boolean isAuthenticatedByToken() {
					return true;
				}
			});
		} else if (connectionState == ConnectionState.AUTHENTICATING) {
			VwcLogger.error(TAG, "EXLAP onAuthorization(), authorization failed ");
			onDongleStateChanged(ConnectionPhase.AUTHORIZATION_FAILURE);
		}
	}

	/**
	 * Returns false instead of throwing so subscribeAll can go on with the remaining signals after
	 * one fails.
	 */
	private boolean subscribeSignal(int signalToSubscribe) {
		try {
			connection.subscribeObject(signalToSubscribe, 1000, false);
			VwcLogger.error(TAG, "Subscribed signal: " + signalToSubscribe);
			return true;
		} catch (CymlibException | IOException e) {
			VwcLogger.warn(TAG, "Problem with subscribing of value: " + signalToSubscribe);
			VwcLogger.warn(TAG, e.toString());
			VwcLogger.trace("Problem with subscribing of value: " + signalToSubscribe);
		}
		return false;
	}

	private void saveDongleData() {
		try {
			PreferenceStore.INSTANCE.setString("settings_dongle_db", connection.getFirmwareStatus().getDbVersion());
			PreferenceStore.INSTANCE.setString("settings_dongle_serial", connection.getDongleSerialNumber());
			PreferenceStore.INSTANCE.setString("settings_dongle_sw_version", connection.getFirmwareStatus().getUserAppVersion());
		} catch (IOException | CymlibException e) {
			VwcLogger.warnWithException(TAG, "Exception during saveDongleData", e);
		}
	}

	/**
	 * The returned flag stays false here; the real outcome arrives later through ConnectTask, the
	 * connection callbacks and the phase listeners.
	 */
	private boolean connect2() {
		onDongleStateChanged(ConnectionPhase.BLUETOOTH_CONNECTION_STARTED);

		boolean connected = false;
		bluetooth.stopScan();

		VwcLogger.error(TAG, "connect()");
		VwcLogger.trace("connect");

		// Starts a new ConnectTask only when none is running and the state is DISCONNECTED, so
		// repeated calls while connecting only change the phase and stop the scan.
		if (connectTask == null || connectTask.getStatus() == AsyncTask.Status.FINISHED) {
			if (connectionState == ConnectionState.DISCONNECTED) {
				connectTask = new ConnectTask();
				connectTask.execute();
			}
		}
		return connected;
	}

	/**
	 * Returns an empty string when not AUTHENTICATED, when the read gives null, or when the
	 * element cannot be read; falls back to the raw value's toString when the string form is null.
	 */
	private String readVin() {
		String vinTmp = "";
		if (connectionState == ConnectionState.AUTHENTICATED) {
			DataObject vinData = readSignal("VehicleIdentificationNumber");
			if (vinData != null) {
				try {
					vinTmp = vinData.getElement(0).getValueAsString();
					if (vinTmp == null)
						vinTmp = vinData.getElement(0).getValue().toString();
				} catch (Exception e) {
					VwcLogger.logException(e);
					vinTmp = "";
				}
			}
		}
		return vinTmp;
	}

	/**
	 * Lazily creates the instance on first call; callers share the same Connection and listener
	 * lists from then on.
	 */
	public static ContinuousDataSource getInstance() {
		if (instance == null)
			instance = new ContinuousDataSource();
		return instance;
	}

	/**
	 * Passes each read object to a test-only trip recorder found by reflection when that class is
	 * on the classpath and recording has started; reflection failures are printed and otherwise
	 * ignored.
	 */
	private void recordDataObject(DataObject dataObject) {
		try {
			Class<?> tripRecorderClass = Class.forName("de.daldazo.avacar.test.mock.TripRecorder");
			Method getInstanceMethod = tripRecorderClass.getMethod("getInstance");
			Object tripRecorderObj = getInstanceMethod.invoke(null);
			Method isRecordingStartedMethod = tripRecorderClass.getMethod("isRecordingStarted");
			boolean isRecordingVal = (boolean) isRecordingStartedMethod.invoke(tripRecorderObj);
			if (isRecordingVal) {
				Method addDataObjectMethod = tripRecorderClass.getMethod("addDataObject", TripDataObject.class);
				addDataObjectMethod.invoke(tripRecorderObj, dataObject);
			}
		} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the idle check needs the old phase, and listeners must see the new one.
	 */
	private void onDongleStateChanged(ConnectionStatus.ConnectionPhase phase) {
		stopLocationIfIdle(phase);
		dongleState = phase;
		notifyStateListeners();
	}

	private void notifyStateListeners() {
		// Listeners are called while the list lock is held, so a listener that adds or removes
		// state listeners on the same thread during the callback changes the list under iteration.
		synchronized (stateListeners) {
			for (ConnectionStatus.PhaseListener stateListener : stateListeners)
				stateListener.onPhaseChanged(dongleState);
		}
	}

	/**
	 * An empty or null VIN is replaced by the current profile's name before the lookup. An unknown
	 * VIN creates or fills a profile through storeVehicleProfile.
	 */
	private void handleVin(String vin) {
		this.vin = vin;
		if (this.vin == null || this.vin.isEmpty()) {
			this.vin = CarProfileManager.getInstance().getCurrentProfile().getName();
		}
		Vehicle vehicle = AvaCarDatabase.requireInstance().getNotificationDao().findByVin(this.vin);
		if (vehicle != null) {
			VwcLogger.error(TAG, "Connected with already known profile: " + vehicle.getDisplayName());
		} else {
			VwcLogger.error(TAG, "Detected new car, will insert new profile for the VIN: " + this.vin);
			storeVehicleProfile();
		}
		VwcLogger.trace("CONNECTED vin is: " + this.vin);
	}

	/**
	 * Returns an empty list when the library call throws, which leaves VehicleUtils.detectProtocol
	 * to decide from no parameters.
	 */
	private List<Integer> fetchAvailableParameters() {
		List<Integer> exlapDiagParameters = new ArrayList<>();
		if (getDongleState() == ConnectionPhase.BLUETOOTH_OK_DONGLE_OK) {
			VwcLogger.error(TAG, "Error while receiving available Diag Parameters. Cannot getAvailableDiagParameters when not connected! connection state is: " + getDongleState().name());
		}
		try {
			exlapDiagParameters = connection.getAvailableDiagParameters();
		} catch (IOException e) {
			VwcLogger.error(TAG, "IOException while connection.getAvailableDiagParameters(): " + e);
		} catch (CymlibException e) {
			VwcLogger.error(TAG, "CymlibException while connection.getAvailableDiagParameters(): " + e);
		}
		return exlapDiagParameters;
	}


	/**
	 * Requires a live connection plus either PIN or token authentication; readDataObject checks
	 * the same condition inline.
	 */
	private boolean isAuthenticated() {
		return connection.isConnected() && (connection.isAuthenticatedByPIN() || connection.isAuthenticatedByToken());
	}

	/**
	 * Synchronized test-and-set: when onData and onDeviceStatus race, only the first caller gets
	 * true, so onConnected runs once per session.
	 */
	private synchronized boolean claimDataReady() {
		if (dataReady) {
			return false;
		}
		dataReady = true;
		return true;
	}


	/**
	 * Reuses an empty profile by giving it this VIN before creating a new default profile.
	 */
	private void storeVehicleProfile() {
		Vehicle emptyProfile = AvaCarDatabase.requireInstance().getNotificationDao().findEmpty();
		if (emptyProfile != null) {
			VwcLogger.error(TAG, "Will update the empty profile");
			emptyProfile.setName(vin);
			AvaCarDatabase.requireInstance().getNotificationDao().update(emptyProfile);
		} else {
			CarProfileManager.getInstance().createDefaultProfile(vin);
		}
	}

	private void startAuthentication() {
		// Only one AuthTask runs at a time; a call while one is running does nothing, and the
		// running task keeps the PIN it already read.
		if (authTask == null || authTask.getStatus() == AsyncTask.Status.FINISHED) {
			authTask = new AuthTask();
			authTask.execute();
		}
	}

	/**
	 * Persists the linked device only when authenticated, keyed by its address in the name field;
	 * a null device name is stored as an empty string.
	 */
	private void saveConnectedDevice() {
		PersistedItem item = new PersistedItem();
		if (isAuthenticated()) {
			BluetoothDevice device = bluetooth.getConnectedDevice();
			if (device == null) {
				return;
			}
			item.setName(device.getAddress());
			String deviceName = device.getName();
			item.setValue(deviceName == null ? "" : deviceName.isEmpty() ? "" : deviceName);
			item.setLastUpdate(new Date().getTime());
			DongleDaoBase.getInstance().upsert(item);
		}
	}


	///////// API implementation

	public void reconnect() {
		// Tears down only a Connection that exists but is no longer connected; a live connection
		// is left alone, and scanning stops in both cases.
		if (connection != null && !connection.isConnected()) {
			disconnect();
		}
		bluetooth.stopScan();
	}

	public void removeStateListener(ConnectionStatus.PhaseListener listener) {
		synchronized (stateListeners) {
			if (stateListeners.contains(listener)) {
				stateListeners.remove(listener);
			}
		}
	}

	/**
	 * Only accepted between link-up and authenticated; from any other state the PIN is dropped
	 * after logging.
	 */
	public void authorizeWithPin(String pinToAuthenticate) {
		if (connectionState != ConnectionState.CONNECTED_NOT_AUTHENTICATED && connectionState != ConnectionState.AUTHENTICATING) {
			VwcLogger.error(TAG, "Cannot authorize due to the current state: " + connectionState);
			return;
		}
		VwcLogger.trace("tryToAuthorizeWithPin");
		this.pinToAuthenticate = pinToAuthenticate;
		startAuthentication();
	}

	/**
	 * With the mock connection the platform comes from the test trip parser's public field;
	 * otherwise it is derived from the dongle's available diagnostic parameters, and the result
	 * may be null.
	 */
	public Vehicle.Platform getCarPlatform() {
		try {
			Class<?> connectionClass = Class.forName("de.daldazo.avacar.test.mock.MockConnectionImpl");
			if (connectionClass.isInstance(connection)) {
				Class<?> tripParserClass = Class.forName("de.daldazo.avacar.test.mock.TripParser");
				Method getInstanceMethod = tripParserClass.getMethod("getInstance");
				Object tripParserObj = getInstanceMethod.invoke(null);
				Field carPlatformField = tripParserClass.getField("carPlatform");
				Vehicle.Platform carPlatform = (Vehicle.Platform) carPlatformField.get(tripParserObj);
				return carPlatform;
			}
		} catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | NoSuchFieldException | IllegalAccessException e) {
			// mock classes are missing outside of test builds
		}
		VwcLogger.error(TAG, "Try to figure out Car Platform.");
		Vehicle.Platform platform;
		List<Integer> availableDiagParameters = fetchAvailableParameters();
		platform = VehicleUtils.detectProtocol(availableDiagParameters);

		VwcLogger.error(TAG, "CarPlatform is " + (platform == null ? "null" : platform.name()));
		return platform;
	}

	/**
	 * Translates the signal name to its numeric id through UrlTranslationCache, then reads it like
	 * readDataObject.
	 */
	public DataObject readSignal(String urlToRead) {
		VwcLogger.error(TAG, "readSignal: " + urlToRead);
		int id = UrlTranslationCache.getInstance().getUrlId(urlToRead);
		return readDataObject(id);
	}

	public boolean isBluetoothAvailable() {
		return bluetooth.isBluetoothEnabled();
	}

	/**
	 * Reads the VIN once, then retries up to five times with 500 ms pauses, about 2.5 s at most.
	 * Each retry reads before sleeping, so after a final success the loop still sleeps once before
	 * it sees the VIN.
	 */
	public void onConnected() {
		String vin = readVin();
		// trying to read vin for 2.5 sec
		for (int i = 0; i < 5; i++) {
			if (vin == null || vin.isEmpty()) {
				vin = readVin();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					VwcLogger.errorWithException(TAG, "Exception while waiting for vin", e);
					Thread.currentThread().interrupt();
				}
			} else {
				break;
			}
		}
		VwcLogger.error(TAG, "SETTING BLUETOOTH_OK_DONGLE_OK " + ((vin == null || vin.isEmpty()) ? "without valid vin" : "with valid vin: " + vin));

		// Set in this order: phase, then AUTHENTICATED, then the profile from the VIN, then
		// subscriptions, so subscribeAll runs once a profile exists.
		saveDongleData();

		onDongleStateChanged(ConnectionPhase.BLUETOOTH_OK_DONGLE_OK);
		connectionState = ConnectionState.AUTHENTICATED;
		handleVin(vin);
		CarProfileManager.getInstance().onCarConnected();
		this.dataReady = true;
		subscribeAll();
	}

	/**
	 * Starts location tracking, then opens the Connection on the Bluetooth streams in a helper
	 * thread that polls up to 60 times at 500 ms, about 30 s.
	 */
	public void connectToDongle() {
		onDongleStateChanged(ConnectionPhase.BLUETOOTH_OK_DONGLE_STARTET);
		LocationTracker.getInstance().startTracking(true);
		AvaCarApp.getInstance().startLocationTracking();

		// One-element array so the lambda can write the flag; it is cleared once connect returns,
		// so onConnectionSuccessful is called here only when the connection is up and that point
		// was not reached.
		boolean[] authenticationSucceeded = {false};
		try {
			if (BluetoothDongleConnection.getInstance().getConnectedDevice() != null) {
				CountDownLatch latch = new CountDownLatch(1);
				authenticationSucceeded[0] = true;
				new Thread(() -> {
					try {
						if (bluetooth.getInputStream() != null &&
								bluetooth.getOutputStream() != null) {
							connection.connect(
									bluetooth.getInputStream(),
									bluetooth.getOutputStream(),
									BluetoothDongleConnection.getInstance().getConnectedDevice().getAddress()
							);
							authenticationSucceeded[0] = false;
							// wait up to 30 seconds for the connection to come up
							int tries = 0;
							while (tries < 60 && !connection.isConnected()) {
								Thread.sleep(500L);
								tries++;
							}
						}
					} catch (Exception e) {
						VwcLogger.warnWithException(TAG, "Exception in connectTask", e);
					}
					latch.countDown();
				}).start();

				// Waits at most 3 s for the helper thread, which may still be polling; the
				// isConnected check below then decides between disconnect and success.
				latch.await(3L, TimeUnit.SECONDS);

				if (!connection.isConnected()) {
					handleDisconnect();
				} else if (authenticationSucceeded[0]) {
					onConnectionSuccessful();
				}
			}
		} catch (InterruptedException e) {
			VwcLogger.warnWithException(TAG, "Exception in connectTask", e);
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	public ConnectionStatus.ConnectionPhase getDongleState() {
		return dongleState;
	}

	/**
	 * The phase change and the library disconnect run on a new thread, while the trip recorder
	 * reset below runs on the calling thread, so the reset can finish before the connection is
	 * closed.
	 */
	public void disconnect() {
		new Thread(() -> {
			dataReady = false;
			VwcLogger.trace("disconnect");
			VwcLogger.error(TAG, "disconnect() called");
			onDongleStateChanged(ConnectionPhase.NOT_STARTED);
			try {
				if (connection.isConnected()) {
					connection.disconnect();
				}
			} catch (CymlibException | IOException e) {
				VwcLogger.warnWithException(TAG, "Exception in disconnect()", e);
				VwcLogger.logException(e);
			}
		}).start();
		// reset recording
		try {
			Class<?> tripRecorderClass = Class.forName("de.daldazo.avacar.test.mock.TripRecorder");
			Method getInstance = tripRecorderClass.getMethod("getInstance");
			Object tripRecorderObj = getInstance.invoke(null);
			Method resetRecordingMethod = tripRecorderClass.getMethod("resetRecording");
			resetRecordingMethod.invoke(tripRecorderObj);
		} catch (IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void setManualPin(String manualPin) {
		this.manualPin = manualPin;
	}

	/**
	 * Sets the phase directly, bypassing stopLocationIfIdle, so location tracking is not stopped
	 * by this reset.
	 */
	public void resetState() {
		dongleState = ConnectionPhase.NOT_STARTED;
		notifyStateListeners();
	}

	/**
	 * Returns null when not connected and authenticated or when the read throws; the result, null
	 * included, is still passed to the trip recorder.
	 */
	public DataObject readDataObject(int url) {
		VwcLogger.error(TAG, "readSignal: " + url);
		DataObject data = null;
		if ((connection.isAuthenticatedByPIN() || connection.isAuthenticatedByToken()) && connection.isConnected()) {
			try {
				data = connection.getDataObject(url);
			} catch (Exception e) {
				VwcLogger.warn(TAG, "Problem with reading parameter: " + url + " " + e.toString() + " error ");
				VwcLogger.warnWithException(TAG, "", e);
			}
		}
		recordDataObject(data);
		return data;
	}

	/**
	 * Ignores duplicates so a listener receives each data object once.
	 */
	public void addDataListener(IDataListener listener) {
		synchronized (dataListeners) {
			VwcLogger.error("Connection", "DATCarCM addDataListener: " + listener);
			if (!dataListeners.contains(listener)) {
				dataListeners.add(listener);
			}
		}
	}

	public void addStateListener(ConnectionStatus.PhaseListener listener) {
		synchronized (stateListeners) {
			if (!stateListeners.contains(listener)) {
				stateListeners.add(listener);
			}
		}
	}

	/**
	 * Replaces the whole list; while AUTHENTICATED it subscribes at once, otherwise the
	 * subscription waits for onConnected.
	 */
	public void setSignalsToSubscribe(Collection<Integer> signalsToSubscribe) {
		VwcLogger.error(TAG, "setSignalsToSubscribe called");
		VwcLogger.trace("setSignalsToSubscribe called");
		if (connectionState != ConnectionState.AUTHENTICATED) {
			VwcLogger.error(TAG, "Currently not authenticated, will update the list only");
			this.signalsToSubscribe.clear();
			this.signalsToSubscribe.addAll(signalsToSubscribe);
		} else {
			this.signalsToSubscribe.clear();
			this.signalsToSubscribe.addAll(signalsToSubscribe);
			subscribeAll();
		}
	}

	/**
	 * Returns false for a null stream or when the update cannot be started. On success dataReady
	 * is cleared, so the next authenticated data or status runs onConnected again.
	 */
	public boolean performUpdate(FileInputStream databaseStream, FileInputStream firmwareStream, IUpdateProgressListener listener) {
		if (databaseStream == null ||
				firmwareStream == null) {
			return false;
		}
		try {
			connection.performUpdateAsync(databaseStream, firmwareStream, listener);
			dataReady = false;
			VwcLogger.error(TAG, "Update in Progress");
		} catch (IOException | CymlibException e) {
			VwcLogger.logException(e);
			return false;
		}
		return true;
	}

	public boolean connectAutomatically(String btAddress) {
		VwcLogger.trace("connectAutomatically");
		this.btAddress = btAddress;
		return connect2();
	}

	/**
	 * The PIN is held as manualPin until onConnectionSuccessful copies it into pinToAuthenticate.
	 */
	public boolean connectWithPin(String btAddress, String password) {
		VwcLogger.trace("connectWithPIN");
		this.manualPin = password;
		this.btAddress = btAddress;
		return connect2();
	}

	public boolean startDiscovery(boolean fromLongerScan) {
		if (!discoveryDisabled) {
			onDongleStateChanged(ConnectionPhase.BLUETOOTH_DISCOVERY_STARTED);
			return bluetooth.startScan(fromLongerScan);
		}
		return false;
	}

	public String getVin() {
		return vin;
	}

	private class ConnectTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// The VIN is cleared whenever the task runs, even when it then aborts because a
			// connection is already in progress.
			vin = "";
			VwcLogger.error(TAG, "ConnectTask: set vin to empty");
			if (connectionState == ConnectionState.DISCONNECTED && !BluetoothDongleConnection.getInstance().isConnected()) {
				VwcLogger.error(TAG, "connecting texaConnectionState = ConnectionState.CONNECTING");
				connectionState = ConnectionState.CONNECTING;
				try {
					Class<?> connectionClass = Class.forName("de.daldazo.avacar.test.mock.MockConnectionImpl");
					// With the mock connection, connect gets null streams and the task returns
					// before the Bluetooth link, leaving the state at CONNECTING.
					if (connectionClass.isInstance(connection)) {
						try {
							connection.connect(null, null, null);
							return null;
						} catch (IOException | CymlibException e) {
							VwcLogger.logException(e);
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if (btAddress != null && !btAddress.isEmpty()) {
					// On success the state stays CONNECTING; connectionState only moves on when
					// onConnectionSuccessful sets CONNECTED_NOT_AUTHENTICATED.
					if (bluetooth.connectByAddress(btAddress)) {
						VwcLogger.error(TAG, "Bluetooth Connection successful");
						return true;
					}
				}
				// Reached when no address is stored or the link fails; resets to DISCONNECTED so a
				// later connect2 can start a new task.
				VwcLogger.error(TAG, "Bluetooth Connection failed");
				connectionState = ConnectionState.DISCONNECTED;
				onDongleStateChanged(ConnectionPhase.NOT_STARTED);
			} else {
				VwcLogger.error(TAG, "Connection process was already started, aborting....");
			}
			return null;
		}
	}

	private class AuthTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			VwcLogger.error(TAG, "Authentication started.");
			connectionState = ConnectionState.AUTHENTICATING;
			// Reads the PIN once, so a PIN set after this point is not used by this task.
			String pinToAuth = pinToAuthenticate;
			if (pinToAuth != null && pinToAuth.length() > 0) {
				try {
					connection.authenticateByPIN(pinToAuth);
					// Polls 90 times at 500 ms, about 45 s, for PIN success; on success both
					// stored PINs are cleared so later sessions fall back to token authentication.
					for (int i = 0; i < 90; i++) {
						if (connection.isAuthenticatedByPIN()) {
							pinToAuthenticate = null;
							manualPin = null;
							return null;
						}
						Thread.sleep(500);
					}
					// Timeout reports AUTHORIZATION_FAILURE; then the timeout or an exception from
					// the PIN call drops the link through handleDisconnect.
					onDongleStateChanged(ConnectionPhase.AUTHORIZATION_FAILURE);
				} catch (Exception e) {
					VwcLogger.warnWithException(TAG, "texaConnection.authenticate by token failed", e);
				}
				handleDisconnect();
			} else {
				try {
					// Token authentication runs on its own thread; if it throws,
					// handleAuthorization(false) reports failure because the state is still
					// AUTHENTICATING.
					new Thread(() -> {
						try {
							connection.authenticateByToken();
						} catch (Exception e) {
							handleAuthorization(false);
						}
					}).start();
					// Fixed 20 s wait, not a poll; if not authenticated by then, the link is
					// dropped.
					Thread.sleep(20000);
					if (isAuthenticated()) {
						return null;
					}
				} catch (Exception e) {
					VwcLogger.warnWithException(TAG, "texaConnection.authenticate by token failed", e);
				}
				handleDisconnect();
			}
			return null;
		}
	}

	@Override
	public void onAuthenticateByPIN(boolean success) {
		// The failure report waits 3 s so that another callback within that window can cancel it.
		if (!success && pinTimer == null) {
			// report the failure after 3 seconds unless another callback arrives first
			pinTimer = new Timer();
			pinTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					pinTimer = null;
					handleAuthorization(false);
				}
			}, 3000);
		} else {
			// Cancels any pending delayed failure before handling authorization.
			if (pinTimer != null) {
				pinTimer.cancel();
				pinTimer = null;
			}
			// Runs handleAuthorization on a new thread so the library callback returns without
			// waiting for the saves and status query it performs.
			new Thread(() -> {
				handleAuthorization(true);
			}).start();
		}
	}

	@Override
	public void onAuthenticateByToken(boolean success) {
		handleAuthorization(success);
		// After a token failure, a stored PIN of exactly 8 characters is tried as a PIN login on
		// this callback thread; if that call throws, AUTHORIZATION_FAILURE is reported.
		if (!success && pinToAuthenticate != null && pinToAuthenticate.length() == 8) {
			try {
				connection.authenticateByPIN(pinToAuthenticate);
			} catch (IOException | CymlibException e) {
				VwcLogger.warnWithException(TAG, "texaConnection.authenticate failed", e);
				onDongleStateChanged(ConnectionPhase.AUTHORIZATION_FAILURE);
			}
		}
	}

	@Override
	public void onChunk(byte[] bytes) {

	}

	@Override
	public void onConnectionClosed(boolean b) {
		// Listeners see NOT_STARTED here and again from handleDisconnect.
		onDongleStateChanged(ConnectionPhase.NOT_STARTED);
		VwcLogger.trace("onConnectionClosed");
		handleDisconnect();
	}

	@Override
	public void onConnectionClosedOnError(Exception e) {
		onDongleStateChanged(ConnectionPhase.NOT_STARTED);
		VwcLogger.trace("onConnectionClosedOnError");
		handleDisconnect();
	}

	@Override
	public void onConnectionFailed(Exception e) {
		onDongleStateChanged(ConnectionPhase.NOT_STARTED);
		VwcLogger.trace("onConnectionFailed");
		handleDisconnect();
	}

	@Override
	public void onConnectionSuccessful() {
		VwcLogger.trace("onConnectionSuccessful");
		VwcLogger.error(TAG, "EXLAP onConnectionSuccessful() - authenticate try....");
		// The PIN stored by connectWithPin or setManualPin takes the place of pinToAuthenticate
		// before AuthTask starts; without one, AuthTask uses the token.
		connectionState = ConnectionState.CONNECTED_NOT_AUTHENTICATED;
		if (manualPin != null && manualPin.length() > 0) {
			VwcLogger.error(TAG, "Using manual EXTRA_PIN");
			pinToAuthenticate = manualPin;
		}
		AnonymousDataJobService.startSendImmediately(AvaCarApp.getInstance());
		startAuthentication();
	}

	@Override
	public void onData(DataObject data) {
		recordDataObject(data);
		// The first data after authentication runs onConnected once; claimDataReady sets
		// dataReady, so later data skips this.
		if (!dataReady && isAuthenticated() && claimDataReady()) {
			onConnected();
		}
		// Only the first element of each object is logged; every object is still passed on to the
		// listeners.
		if (data.size() > 0) {
			DataElement de = data.getElement(0);
			if (de != null) {
				if (de.getValue() != null) {
					VwcLogger.info(TAG, "onData: name: \t" + data.getUrl() + "_" + UrlTranslationCache.getInstance().getAttributeId(de.getUrl()) + "\tvalue: " + de.getValue());
					VwcLogger.trace("onData: name: \t" + UrlTranslationCache.getInstance().getAttributeId(de.getUrl()) + "\tvalue: " + de.getValue());
				} else {
					VwcLogger.info(TAG, "No value for url: " + data.getUrl());
					VwcLogger.trace("No value for url: " + data.getUrl());
				}
			}
		} else {
			VwcLogger.info(TAG, "No data for url: " + data.getUrl());
			VwcLogger.trace("No data for url: " + data.getUrl());
		}
		// Listeners are called under the list lock, so a listener must not add listeners from
		// inside onData on the same thread, since that would change the list while it is being
		// iterated.
		synchronized (dataListeners) {
			for (IDataListener listener : dataListeners) {
				listener.onData(data);
			}
		}
	}

	@Override
	public void onPDUresponse(PDUResponse response) {

	}

	@Override
	public void onDeviceStatus(IDongleStatus status) {
		// Mirrors recordDataObject for device statuses, reaching the test recorder by reflection
		// when present.
		try {
			Class<?> tripRecorderClass = Class.forName("de.daldazo.avacar.test.mock.TripRecorder");
			Method getInstance = tripRecorderClass.getMethod("getInstance");
			Object tripRecorderObj = getInstance.invoke(null);
			Method isRecordingStartedMethod = tripRecorderClass.getMethod("isRecordingStarted");
			boolean isRecording = (boolean) isRecordingStartedMethod.invoke(tripRecorderObj);
			if (isRecording) {
				Method addDeviceStatus = tripRecorderClass.getMethod("addDeviceStatus", IDongleStatus.class);
				addDeviceStatus.invoke(tripRecorderObj, status);
			}
		} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}
		VwcLogger.trace("onDeviceStatus");
		VwcLogger.error(TAG, "Dongle status changed: " + status.toString());
		// Same one-time trigger as in onData, but only for CONFIGUREDANDCONNECTED; the synthetic
		// status from handleAuthorization reaches this line.
		if (!dataReady && isAuthenticated() && status.getDiagnosticStatus() == DiagnosticStatus.CONFIGUREDANDCONNECTED && claimDataReady()) {
			onConnected();
		}
		if (status.getDiagnosticStatus() == DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION) {
			MappingTableUpdater.getInstance().markNewAvailable();
		}

		if (status.getDiagnosticStatus() == DiagnosticStatus.CONNECTIONRESET) {
			handleDisconnect();
		}
		if (status.getDiagnosticStatus() == DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS) {
			// Sets the phase directly, bypassing stopLocationIfIdle, and notifies listeners.
			dongleState = ConnectionPhase.BLUETOOTH_OK_DONGLE_VERIFICATION;
			notifyStateListeners();
		}
		synchronized (dataListeners) {
			for (IDataListener listener : dataListeners) {
				listener.onDeviceStatus(status);
			}
		}
	}

	/**
	 * Copies the list under its lock, then subscribes outside it so slow dongle I/O does not block
	 * setSignalsToSubscribe; a failed signal is logged and skipped.
	 */
	public void subscribeAll() {
		VwcLogger.trace("startSubscription");
		List<Integer> signals;
		synchronized (signalsToSubscribe) {
			signals = new ArrayList<>(signalsToSubscribe);
		}
		for (Integer signal : signals) {
			subscribeSignal(signal);
		}
	}

	/**
	 * connectionState is set to DISCONNECTED last; ConnectTask and connect2 require that state, so
	 * a new connection can only start after this method has run.
	 */
	public void handleDisconnect() {
		dataReady = false;
		bluetooth.disconnect();
		onDongleStateChanged(ConnectionPhase.NOT_STARTED);
		vin = "";
		VwcLogger.error(TAG, "set vin to empty");
		VwcLogger.trace("Bluetooth disconnected: remove all listeneders");
		connectionState = ConnectionState.DISCONNECTED;
	}
}
