/*
 * Counts consecutive days of app use and awards points for a streak. Once startTracking subscribes
 * it, each vehicle activation runs checkDailyUsage, which compares today with the stored last-use
 * time and updates the streak count in the preference store. On the fourteenth consecutive day it
 * records a 100-point achievement for the current vehicle and notifies registered listeners.
 * currentTime returns fixedTime instead of the system clock when fixedTimeEnabled is set. The
 * singleton is created lazily without locking.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.settings.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class AppUsageTracker implements CarProfileManager.VehicleActivationListener
{
	private static AppUsageTracker instance;

	public static final String logTag = TripTracker.class.getSimpleName();
	private List<UsageListener> listeners = new ArrayList<>();

	private boolean fixedTimeEnabled = false;
	private long    fixedTime        = 0;

	private AppUsageTracker() {}

	public interface UsageListener
	{
		void onUsageRecorded(int points);
	}

	private void notifyListeners(int points)
	{
		for(UsageListener listener : listeners)
		{
			listener.onUsageRecorded(points);
		}
	}

	public static AppUsageTracker getInstance()
	{
		if(instance == null) instance = new AppUsageTracker();
		return instance;
	}

	private long currentTime()
	{
		return fixedTimeEnabled ? fixedTime : System.currentTimeMillis();
	}

	public void startTracking()
	{
		VwcLogger.error(logTag, "subscribing to VehicleManager");
		CarProfileManager.getInstance().addVehicleChangeListener(this);
	}

	public void removeListener(UsageListener listener)
	{
		if(listeners.contains(listener))
		{
			listeners.remove(listener);
		}
	}

	@Override
	public void onDeactivated() {}

	public void checkDailyUsage()
	{
		long time = currentTime();
		int[] usageRecord = DateUtils.dateFields(time);
		long lastUse = PreferenceStore.INSTANCE.getLongOrDefault("AppUsage_LastDay_Use");
		int[] lastUsageDiff = DateUtils.dateFields(lastUse);
		int dayCount = PreferenceStore.INSTANCE.getInt("AppUsage_dayCount", 0);

		// A stored last-use value of -1 is treated as no earlier use, so the count starts at 1.
		if(lastUse != -1)
		{
			if(DateUtils.isSameDay(usageRecord, lastUsageDiff))
			{
				// On the same day only a missing count is corrected, and the stored time stays
				// unchanged.
				if(PreferenceStore.INSTANCE.getInt("AppUsage_dayCount", -1) == -1)
				{
					PreferenceStore.INSTANCE.setInt("AppUsage_dayCount", 1);
				}
				return;
			} else
			{
				// The following calendar day is found by adding exactly 24 hours to the last use;
				// for example, a last use on Monday at 23:00 gives Tuesday, so any time on Tuesday
				// continues the streak.
				int[] nextDay = DateUtils.dateFields(lastUse + 24 * 3600 * 1000);
				if(DateUtils.isSameDay(usageRecord, nextDay))
				{
					dayCount++;

					PreferenceStore.INSTANCE.setInt("AppUsage_dayCount", dayCount);
					// At 14 days the streak pays 100 points and the count drops to 0, so the next
					// consecutive day increments it back to 1.
					if(dayCount >= 14)
					{
						recordUsage(100);
						PreferenceStore.INSTANCE.setInt("AppUsage_dayCount", 0);
					}
				} else
				{
					// A gap of more than one day restarts the streak at 1.
					PreferenceStore.INSTANCE.setInt("AppUsage_dayCount", 1);
				}
			}
		} else
		{
			PreferenceStore.INSTANCE.setInt("AppUsage_dayCount", 1);
		}

		// The last-use time is updated only when the day changed or there was no earlier use,
		// because the same-day path returns before this line.
		PreferenceStore.INSTANCE.setLong("AppUsage_LastDay_Use", time);
	}

	public void recordUsage(int points)
	{
		Achievement usageRecord = new Achievement();
		usageRecord.setServerId(-1);
		usageRecord.setTripId(-1);
		usageRecord.setTimestamp(System.currentTimeMillis());
		usageRecord.setPoints(points);
		usageRecord.setChallengeId(-1);
		// The current profile must be non-null here, because its vehicle id is read directly.
		usageRecord.setVehicleId(CarProfileManager.getInstance().getCurrentProfile().getVehicleId());
		ScoreManager.INSTANCE.recordScore(usageRecord);
		notifyListeners(points);
	}

	@Override
	public void onActivated(Vehicle vehicle)
	{
		checkDailyUsage();
	}

	public void addListener(UsageListener listener)
	{
		if(!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
}
