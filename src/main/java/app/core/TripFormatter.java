/*
 * Turns a Trip's recorded values into display strings, mostly by passing one getter's value to a
 * UnitFormatter method. Average and maximum speed also ask the database's location DAO for the
 * trip's top speed. Fuel cost uses TripCostCalculator, string resources and the currency symbol.
 * Every method is static and keeps no state.
 */
package app.core;

import android.util.Pair;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.Date;
import java.util.Locale;

public class TripFormatter
{
	public static String formatOilTemperature(final Trip trip)
	{
		final double timeStamp = trip.getOilTemperatureAvg();

		return UnitFormatter.temperatureText(timeStamp);
	}

	public static String formatIntakeTemperature(final Trip trip)
	{
		double timeStamp = trip.getIntakeAirAvg();
		return UnitFormatter.temperatureText(timeStamp);
	}

	public static String formatAverageSpeed(final Trip trip)
	{
		// A null trip formats as speed 0 rather than failing.
		int speed = 0;
		if (trip != null)
		{
			// Dividing duration by 3.6e6 turns milliseconds into hours. For example, length 30
			// over 1,800,000 gives 0.5 hours and speed 60. The cast truncates toward zero.
			speed = (int) (trip.getTripLength() / (trip.getDuration() / 3.6e6));
			// A computed value above the recorded top speed, for example from a very short
			// duration, is replaced by the trip's stored average.
			if (speed > AvaCarDatabase.getInstance().getLocationDao().getMaxSpeed(trip))
			{
				speed = (int) trip.getAverageSpeed();
			}
		}
		return UnitFormatter.speedText(speed);
	}

	public static String formatOdometerEnd(final Trip trip)
	{
		double s = trip.getEndOdometerState();
		return UnitFormatter.INSTANCE.distanceText(s);
	}

	public static String formatThrottlePosition(final Trip trip)
	{
		return UnitFormatter.angleText(trip.getThrottlePositionAbsMin(), trip.getThrottlePositionAbsMax());
	}

	public static String formatBoostPressure(final Trip trip)
	{
		// Both pressure bounds go through percentToFraction before being formatted as a range.
		return UnitFormatter.pressureText(
			UnitFormatter.percentToFraction(trip.getBoostPressureMin()),
			UnitFormatter.percentToFraction(trip.getBoostPressureMax())
		);
	}

	public static String formatFuelCosts(final Trip trip)
	{
	    final double result = TripCostCalculator.calculateTripCost(trip);
	    // A cost of zero or below returns null instead of a string.
	    if (result > 0)
        {
            // Only the Japan default locale puts the symbol first and rounds to whole units.
            // Others show two decimals with the symbol after, for example circa, then 12.35, then
            // the symbol.
            if (Locale.getDefault().equals(Locale.JAPAN))
            {
                return AvaCarApp.getInstance().getString(R.string.circa) + " " + CurrencyUtil.getCurrencySymbol()
                    + UnitFormatter.INSTANCE.formatRoundedHalfUp(result, 0);
            }
            else
            {
                return AvaCarApp.getInstance().getString(R.string.circa) + " " + UnitFormatter.formatTwoDecimals(result) + " " + CurrencyUtil.getCurrencySymbol();
            }
        }
        return null;
    }

	public static String formatExhaustTemperature(final Trip trip)
	{
		double halfDur = trip.getExhaustTemperatureMax();
		return UnitFormatter.temperatureText(halfDur);

	}

	public static Pair<String, String> buildDateDurationPair(final Trip trip)
	{
		String durationText = DateUtils.INSTANCE.formatTimeSpan(new Date(trip.getStartTime()), new Date(trip.getEndTime()), AvaCarApp.getInstance());
		String durationLabel = AvaCarApp.getInstance().getString(R.string.duration_complete);
		return Pair.create(durationText, durationLabel);
	}

	public static String formatOdometerStart(final Trip trip)
	{
		double startLocation = trip.getAdjustedStart();
		return UnitFormatter.INSTANCE.distanceText(startLocation);
	}

	public static String formatMaxSpeed(final Trip trip)
	{

		double speed = AvaCarDatabase.getInstance().getLocationDao().getMaxSpeed(trip);
		return UnitFormatter.speedText(speed);
	}

	public static String formatDistance(final Trip trip)
	{
		double value = trip.getDistanceTravelled();
		// Unlike the odometer methods, this uses formatRoundedHalfUp to one decimal, not
		// distanceText.
		return UnitFormatter.formatRoundedHalfUp(value, 1);
	}

	public static String formatBoostSpeed(final Trip trip)
	{

		return UnitFormatter.rpmText(trip.getBoostSpeedMin(), trip.getBoostSpeedMax());
	}

	public static String formatCoolantTemperature(final Trip trip)
	{
		return UnitFormatter.temperatureText(trip.getTripCoolantTemperatureAvg());
	}
}
