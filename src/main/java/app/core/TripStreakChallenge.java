package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A challenge that keeps track of trip streaks of multiple days
 */
public class TripStreakChallenge extends Challenge {

    /**
     * Calculate the progress in percent for this trip streak challenge.
     *
     * Overrides the default of {@link Challenge}.
     *
     * @param pReachedStreak not used here
     * @return a progress in percent
     */
    @Override
    public double getProgressPercent(Object pReachedStreak)
    {
        // Completion is checked first, so a finished challenge stays at 100 even if the weekly
        // count later drops.
        if(isCompleted())
        {
            return 100.0;
        }
        else if(isRunning())
        {
            // Five active days is the target, so 3 days gives 3 / 5 * 100 = 60.0.
            return getAccumulated() / 5.0 * 100.0;
        }
        else
        {
            return 0.0;
        }
    }

    /**
     * Scale the value that is needed for this trip streak challenge to reach the target.
     *
     * Overrides the default of {@link Challenge}.
     *
     * @param pTargetInPercent in percent
     * @return streak days that is needed to reach the target
     */
    @Override
    public double scaleToTarget(double pTargetInPercent)
    {
        // This is the inverse of getProgressPercent, so 60% becomes 3.0 streak days.
        return pTargetInPercent / 100.0 * 5.0;
    }

    /**
     * Check if this trip streak challenge is matched by a certain sample.
     * Counts the days of the last week that have at least one trip and updates the progress.
     *
     * Overrides the default of {@link Challenge}.
     *
     * @param pSample to test against
     * @return whether progress has changed.
     */
    @Override
    public boolean matchesSample(Object pSample)
    {
        int[] dateFields = DateUtils.dateFields(System.currentTimeMillis());
        Calendar calendar = GregorianCalendar.getInstance();
        // The count starts from 23:59:59 today, so the first window checked is the current day.
        calendar.setTimeInMillis(DateUtils.dateToMillis(dateFields[0], dateFields[1], dateFields[2], 23 , 59, 59));
        int streak = 0;
        long afterTime;
        long beforeTime;
        List<Trip> trips;

        // look at each of the last 7 days
        for (int i = 0; i < 7; ++i)
        {
            // set beforeTime to the end of the current day (23:59:59)
            beforeTime = calendar.getTimeInMillis();
            // jump one day back
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            // set afterTime to the start of the current day
            afterTime = calendar.getTimeInMillis() + 1000L;
            // Each window runs from 00:00:00 to 23:59:59 of one day. The 1000 ms added to the
            // previous day's 23:59:59 keeps neighbouring windows from sharing a second.
            trips = AvaCarDatabase.requireInstance().getAssetDao().getTripsBetween(afterTime, beforeTime);

            // Days with trips are counted, not consecutive days, so any 5 of the last 7 days
            // complete the challenge.
            if(trips.size() >= 1)
            {
                ++streak;
            }
        }

        double resStreak = streak;
        // Both a rise and a drop are stored, so the accumulated value follows the current 7-day
        // window.
        if (resStreak > getAccumulated())
        {
            setAccumulated(resStreak);
            // Completion is only stamped on an increase that reaches 5 days.
            if(streak >= 5)
            {
                setLastTripId(CarProfileManager.getInstance().getCurrentProfile().getId());
                setCompletedAt(System.currentTimeMillis());
            }
            return true;
        } else if (resStreak < getAccumulated())
        {
            // A drop lowers the count but leaves any completion timestamp in place.
            setAccumulated(resStreak);
            return true;
        } else
        {
            // the streak is the same as the accumulated one
            return false;
        }
    }
}
