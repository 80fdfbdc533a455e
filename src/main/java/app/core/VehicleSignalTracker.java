/*
 * Keeps the latest value of each vehicle signal and passes updates on to listeners. onData wraps
 * each incoming data object, caches it under the signal name resolved from its URL id, notifies
 * signal listeners, and hands any VehicleSpeed element to handleVehicleSpeed. That method keeps a
 * stopped flag, so stop and start are each signalled once per transition. On a stop it queues
 * reads of requestedIds on a single-thread executor and informs processors and, in PDU mode on MQB
 * vehicles, distance listeners. The constructor fills the cache with placeholder entries and
 * collects the ids of the watched signals, and vehicle activation or deactivation clears the
 * stopped flag.
 */
package app.core;

import kotlin.Pair;
import com.mivanix.datlib.DataObject;
import com.mivanix.datlib.IDataListener;
import com.mivanix.datlib.IDongleStatus;
import com.mivanix.datlib.PDUResponse;

import de.daldazo.avacar.data_processing.CarSettingsListener;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VehicleSignalTracker implements IDataListener, CarProfileManager.VehicleActivationListener
{
	public static final String logTag = "widiCOX6c6";

	/**
	 * Created lazily by getInstance without locking.
	 */
	private static VehicleSignalTracker instance;

	private Vehicle currentVehicle;
	/**
	 * Keyed by signal name; each received object replaces the whole entry, so attributes from
	 * earlier objects are not merged in.
	 */
	private final Map<String, TimestampedDataObject> signalCache = new HashMap<>();  // Caches the last received signal values

	/**
	 * Set once a zero speed has been seen and kept until a non-zero speed arrives, so repeated
	 * zero readings do not repeat the stop handling.
	 */
	private boolean vehicleStopped = false;

	private final List<SignalListener> signalListeners        = Collections.synchronizedList(new ArrayList<>());
	private final List<TextCallback>   distanceListeners      = Collections.synchronizedList(new ArrayList<>());
	private final List<CarSettingsListener> processors        = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Ids that are read again each time the vehicle stops; iteration locks this list.
	 */
	private final List<Integer>        requestedIds           = new ArrayList<>();

	private long lastDataTime;

	/**
	 * Returned live by getSignalIds, so callers see and can change this list itself.
	 */
	private List<Integer> signalIds = Collections.synchronizedList(new ArrayList<>());
	/**
	 * One worker thread, so queued signal reads run one at a time in submission order.
	 */
	private Executor               executor = Executors.newSingleThreadScheduledExecutor();

	public interface SignalListener
	{
		void onSignalChanged(TimestampedDataObject signal);
	}

	private VehicleSignalTracker()
	{
		// registerSignals also registers this object as a vehicle activation listener, so it is
		// subscribed as soon as the singleton is built.
		registerSignals();

		// Names are turned into numeric ids through the URL translation cache, and the list keeps
		// the order written here.
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("EngineSpeed"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("VehicleSpeed"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("EngineCoolantTemperature"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("Dashboardindicators"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("FuelConsumption"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("FuelLevel"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("Odometer"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("Service"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("BatteryVoltage"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("Harnstoff"));

		signalIds.add(UrlTranslationCache.getInstance().getUrlId("CruisingRange"));
		signalIds.add(UrlTranslationCache.getInstance().getUrlId("ESI_status"));
	}

	private void fetchRequestedSignals()
	{
		synchronized(requestedIds)
		{
			for(Integer requestedId : requestedIds)
			{
				// Each id gets its own task. A non-null result goes through onData like pushed
				// data, and because onData is synchronized, it is serialized with other updates.
				executor.execute(() -> {
					DataObject dataObject = CarConnectionManager.INSTANCE.readSignal(requestedId);
					if(dataObject != null)
					{
						onData(new TimestampedDataObject(dataObject));
					}
				});
			}
		}
	}

	public static VehicleSignalTracker getInstance()
	{
		if(instance == null) instance = new VehicleSignalTracker();
		return instance;
	}

	/**
	 * A speed of zero means stopped: processors get onCarSettingsChanged for it and
	 * onCarSettingsCleared for any other speed.
	 */
	private void notifyDrivingState(double currentSpeed)
	{
		synchronized(processors)
		{
			for(CarSettingsListener cs : processors)
			{
				if(currentSpeed == 0)
				{
					cs.onCarSettingsChanged(currentVehicle);
				} else
				{
					cs.onCarSettingsCleared(currentVehicle);
				}
			}
		}

		// currentVehicle must be non-null here. Distance listeners get onSuccess with the vehicle
		// name on a stop and onError on a start, only in PDU mode on MQB vehicles.
		if(PduManager.INSTANCE.isPduModeActive() && currentVehicle.isMqbPlatform())
		{
			synchronized(distanceListeners)
			{
				for(TextCallback dl : distanceListeners)
				{
					if(currentSpeed == 0)
					{
						dl.onSuccess(currentVehicle.getName());
					} else
					{
						dl.onError(currentVehicle.getName());
					}
				}
			}
		}
	}

	/**
	 * Builds one placeholder object for a signal, with one element per attribute, and caches it
	 * under the signal name, so a later call with the same name replaces an earlier entry.
	 */
	private void registerSignal(String url, String... attributes)
	{
		TimestampedDataObject sd = new TimestampedDataObject(UrlTranslationCache.getInstance().getUrlId(url));
		for(String attr : attributes)
		{
			sd.addElement(new UrlDataElement(url, attr, -1, 0, 4, ""));
		}

		signalCache.put(url, sd);
	}

	public void registerSignals()
	{
		registerSignal("EngineSpeed", "EngineSpeed");
		registerSignal("Odometer", "Odometer");
		registerSignal("VehicleSpeed", "VehicleSpeed");
		registerSignal("FuelConsumption", "AverageValuePerMileage", "AverageValuePerMileageVW526");
		registerSignal("CruisingRange", "CruisingRange");

		registerSignal("FuelLevel", "FuelLiters", "FuelRelative", "GasRelative");
		registerSignal("EngineCoolantTemperature", "CoolantTemperature");

		registerSignal("Service", "DaysSinceLastService", "NextServiceTime", "NextServiceMilage", "MilageSinceLastService", "MileageSinceLastMileageBasedService", "TimeSinceLastTimeBasedService", "MaxDaysToNextService", "MaxMilageToNextService");
		registerSignal("ExceededDays", "ExceededMilage");

		registerSignal("BatteryVoltage", "Main", "DashBoard");

		registerSignal("Harnstoff", "HarnsReichweite", "HarnsWarnstufe1", "HarnsWarnstufe2");
		registerSignal("CruisingRange", "CruisingRange");

		CarProfileManager.getInstance().addVehicleChangeListener(this);
	}

	public void removeProcessor(CarSettingsListener processor)
	{
		synchronized(processors)
		{
			processors.remove(processor);
		}
	}

	public void setCurrentVehicle(Vehicle vehicle)
	{
		// A null vehicle is logged as -1 and stored, which clears the current vehicle;
		// subscriptions are started in either case.
		String vehicleId = vehicle != null ? vehicle.getVehicleId() + "" : "-1";
		VwcLogger.error(logTag, "Set Current Vehicle with id: " + vehicleId);

		currentVehicle = vehicle;

		VwcLogger.error(logTag, "Subscribe to given signals");
		CarConnectionManager.INSTANCE.startSubscriptions();

	}

	@Override
	public void onDeactivated()
	{
		vehicleStopped = false;
	}

	public long getLastDataTime()
	{
		return lastDataTime;
	}

	public List<Integer> getSignalIds()
	{
		return signalIds;
	}

	/**
	 * Returns -1 when the signal is not cached, lacks the attribute, or the attribute holds no
	 * value, so a real reading of -1 cannot be told apart.
	 */
	public double getSignalValue(String url, String attr)
	{
		TimestampedDataObject sd = signalCache.get(url);
		if(sd != null)
		{
			if(sd.hasElement(attr))
			{
				UrlDataElement dp = sd.getElement(attr);
				if(dp.hasValue())
				{
					return sd.getDoubleValue(attr);
				}
			}
		}
		return -1;
	}

	/**
	 * Never returns null. A null key gives an empty-URL TimestampedDataObject, and an unknown key gives a new
	 * TimestampedDataObject that is not cached.
	 */
	public TimestampedDataObject getSignal(String urlKey)
	{
		if(urlKey == null) return new TimestampedDataObject("");

		if(signalCache.containsKey(urlKey))
		{
			TimestampedDataObject signalData = signalCache.get(urlKey);
			if(signalData != null) return signalData;
		}

		return new TimestampedDataObject(urlKey);
	}

	public void addProcessor(CarSettingsListener processor)
	{
		synchronized(processors)
		{
			if(!processors.contains(processor))
			{
				processors.add(processor);
			}
		}
	}

	/**
	 * Maps each warning-light name first, then hands the built Dashboardindicators object to the
	 * dashboard manager, bypassing the signal cache and listeners.
	 */
	public void onValues(List<Pair<String, Boolean>> values)
	{
		TimestampedDataObject signalData = new TimestampedDataObject("Dashboardindicators");

		for(Pair<String, Boolean> entry : values)
		{
			String key = WarningLightMapper.mapWarningLightName(entry.getFirst());
			signalData.addElement(new UrlDataElement("Dashboardindicators", key, entry.getSecond(), 0, 0, ""));
		}
		ExlapDashboardManager.getInstance().saveIndicators(signalData);
	}

	public void addDistanceListener(TextCallback listener)
	{
		synchronized(distanceListeners)
		{
			if(!distanceListeners.contains(listener))
			{
				distanceListeners.add(listener);
			}
		}
	}

	@Override
	public void onChunk(byte[] chunk)
	{

	}

	/**
	 * Clearing the flag makes the next zero speed count as a new stop.
	 */
	@Override
	public void onActivated(Vehicle vehicle)
	{
		vehicleStopped = false;
	}

	@Override
	public synchronized void onData(DataObject dataObject)  // Handle incoming signal data
	{
		TimestampedDataObject signalData;
		if(dataObject instanceof TimestampedDataObject)
		{
			signalData = (TimestampedDataObject)dataObject;
		} else
		{
			signalData = new TimestampedDataObject(dataObject);
		}

		// Falls back to the current profile when no vehicle has been set, for example after
		// stopTracking.
		if(currentVehicle == null)
		{
			currentVehicle = CarProfileManager.getInstance().getCurrentProfile();
		}

		// Empty objects and objects with URL id -1 are dropped without touching lastDataTime, the
		// cache or listeners.
		if(signalData.size() > 0)
		{
			if(signalData.getUrl() != -1)
			{
				VwcLogger.error(logTag, signalData.toString());

				lastDataTime = System.currentTimeMillis();

				String url = UrlTranslationCache.getInstance().getUrlName(signalData.getUrl());
				for(int i = 0; i < signalData.size(); i++)
				{
					// This loop only logs the elements that carry a value; it leaves the stored
					// object unchanged.
					UrlDataElement dp = new UrlDataElement(dataObject.getUrl(), signalData.getElement(i));
					if(dp.hasValue())
					{
						VwcLogger.error(logTag, "Received data for signal: " + url + "_" + UrlTranslationCache.getInstance().getAttributeName(dp.getUrl()) + " - " + dp.getValue());
					}
				}

				signalCache.put(url, signalData);  // Cache latest signal values
				notifySignalListeners(signalData); // Notify all subscribers about the data change

				// The lookup is by the attribute name VehicleSpeed, whichever signal carried it.
				UrlDataElement dp = signalData.getElement("VehicleSpeed");
				if(dp != null)
				{
					handleVehicleSpeed(dp);
				}
			}
		}
	}

	@Override
	public void onDeviceStatus(IDongleStatus dongleStatus)
	{
		VwcLogger.warn(logTag, "iDongle status: " + dongleStatus.getDiagnosticStatus());
	}

	@Override
	public void onPDUresponse(PDUResponse response)
	{

	}

	/**
	 * Only the vehicle reference is cleared; nothing is unsubscribed, and the next onData refills
	 * it from the current profile.
	 */
	public void stopTracking()
	{
		VwcLogger.error(logTag, "stopTracking ");
		this.currentVehicle = null;
	}

	public boolean hasVehicle()
	{
		return this.currentVehicle != null;
	}

	private void notifySignalListeners(TimestampedDataObject sd)
	{
		synchronized(signalListeners)
		{
			for(SignalListener sl : signalListeners)
			{
				sl.onSignalChanged(sd);
			}
		}
	}

	public void addSignalListener(SignalListener listener)
	{
		synchronized(signalListeners)
		{
			if(!signalListeners.contains(listener))
			{
				signalListeners.add(listener);
			}
		}
	}

	private void handleVehicleSpeed(UrlDataElement dp)
	{
		// The element id must match the VehicleSpeed attribute id. Example: speeds 5, 0, 0, 3
		// trigger stop handling on the first 0 only and start handling on 3; a further 3 triggers
		// nothing.
		if(dp != null && dp.getUrl() == UrlTranslationCache.getInstance().getAttributeId("VehicleSpeed"))
		{
			double currentSpeed = dp.getDoubleValue();
			if(currentSpeed == 0 && !vehicleStopped)
			{
				vehicleStopped = true;
				fetchRequestedSignals();
				notifyDrivingState(currentSpeed);
			} else if(currentSpeed != 0)
			{
				if(vehicleStopped)
				{
					notifyDrivingState(currentSpeed);
				}
				vehicleStopped = false;
			}
		}
	}

}
