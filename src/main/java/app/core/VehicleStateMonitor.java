/*
 * Receives vehicle signal updates once subscribe has registered it with VehicleSignalTracker. It
 * copies three readings, a range value and two warning flags, into the current vehicle profile,
 * saves the profile and then notifies listeners. Range readings go to RangeListeners, and the two
 * warning flags go to StateListeners as stage 1 or stage 2. A single instance is created eagerly,
 * and its listener lists are synchronized lists that are also guarded by the instance lock.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VehicleStateMonitor implements VehicleSignalTracker.SignalListener
{
	private static final String TAG = "eS1vfUqiAd";
	private static VehicleStateMonitor instance = new VehicleStateMonitor();



	/**
	 * The lists keep registration order, and the add methods filter out duplicates. Loops lock the
	 * list itself because a synchronized list does not guard for-each iteration on its own.
	 */
	private List<RangeListener> rangeListeners = Collections.synchronizedList(new LinkedList<RangeListener>());
	private List<StateListener> stateListeners = Collections.synchronizedList(new LinkedList<StateListener>());

	public interface RangeListener
	{

		void onRangeChanged( Vehicle profile, double newVal );


	}

	public interface StateListener
	{
		void onWarningStage2( Vehicle profile, boolean currentState );

		void onWarningStage1( Vehicle profile, boolean currentState );
	}


	/**
	 * private constructor for singleton
	 */
	private VehicleStateMonitor()
	{
	}

	public static VehicleStateMonitor getInstance()
	{
		return instance;
	}

	/**
	 * Callbacks run on the signal thread while both this instance and the list are locked. A
	 * listener that adds another listener during its callback can make this loop throw
	 * ConcurrentModificationException.
	 */
	private synchronized void notifyRangeListeners( Vehicle state, double val )
	{
		synchronized (rangeListeners) {
			for (RangeListener listener : rangeListeners) {
				listener.onRangeChanged( state, val );
			}
		}
	}

	/**
	 * Stage 1 calls onWarningStage1 and stage 2 calls onWarningStage2; any other stage value
	 * reaches no listener.
	 */
	private synchronized void notifyStateListeners( Vehicle state, int stage, boolean value )
	{
		synchronized (stateListeners) {
			for (StateListener listener : stateListeners) {
				if (stage == 1) {
					listener.onWarningStage1( state, value );
				} else if (stage == 2) {
					listener.onWarningStage2( state, value );
				}
			}
		}
	}

	/**
	 * Must be called before onSignalChanged receives anything, and this instance itself is the
	 * listener passed to the tracker.
	 */
	public void subscribe()
	{
		AppLog.error( TAG, "subscribing to ContinuousDataReader and VehicleStateChange" );


		VehicleSignalTracker.getInstance().addSignalListener( this );

	}

	public synchronized void removeRangeListener( RangeListener pressure )
	{
		synchronized (rangeListeners) {
			if (rangeListeners.contains( pressure )) {
				rangeListeners.remove( pressure );
			}
		}
	}

	/**
	 * Each of the three elements is handled on its own. One that is missing or has no value is
	 * skipped, and the current profile is fetched again for each element. The profile is saved
	 * before listeners are notified, so they see a value that is already persisted.
	 */
	@Override
	public void onSignalChanged( TimestampedDataObject event )
	{
		/*
		 * Range
		 */
		UrlDataElement range = event.getElement( "HarnsReichweite" );
		if (range != null && range.hasValue()) {
			Vehicle current = CarProfileManager.getInstance().getCurrentProfile();

			double val = range.getDoubleValue();
			current.setAdBlueRange(( val ) );
			AvaCarDatabase.requireInstance().getNotificationDao().update( current );
			notifyRangeListeners( current, val);
		}
		/*
		 * Warning 1
		 */
		UrlDataElement warning1 = event.getElement( "HarnsWarnstufe1" );
		if (warning1 != null && warning1.hasValue()) {
			Vehicle current = CarProfileManager.getInstance().getCurrentProfile();

			boolean val = warning1.getBooleanValue();
			current.setAdBlueWarnOne(( val ) );
			AvaCarDatabase.requireInstance().getNotificationDao().update( current );
			notifyStateListeners( current, 1, val);
		}

		/*
		 * Warning 2
		 */
		UrlDataElement warning2 = event.getElement( "HarnsWarnstufe2" );
		if (warning2 != null && warning2.hasValue()) {
			Vehicle current = CarProfileManager.getInstance().getCurrentProfile();

			boolean val = warning2.getBooleanValue();
			current.setAdBlueWarnTwo(( val ) );
			AvaCarDatabase.requireInstance().getNotificationDao().update( current );
			notifyStateListeners( current, 2, val);
		}
	}

	public synchronized void addStateListener(StateListener listener){
		synchronized (stateListeners) {
			if(!stateListeners.contains(listener)){
				stateListeners.add(listener);
			}
		}
	}

	public synchronized void addRangeListener(RangeListener listener){
		synchronized (rangeListeners) {
			if(!rangeListeners.contains(listener)){
				rangeListeners.add(listener);
			}
		}
	}

}
