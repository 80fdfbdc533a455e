/*
 * Formats, parses and compares dates and times for display, ranges and durations. It relies on
 * static SimpleDateFormat instances and one static Calendar that every caller shares. Methods
 * using the shared calendar overwrite its fields, and formatTimeOfDay resets timeFormat's time
 * zone. Patterns without an explicit zone follow the default time zone in force when the formatter
 * was created. Months taken from Calendar are 0-based, while getMonthFromTimestamp returns 1 to
 * 12.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import androidx.core.util.Pair;

import de.daldazo.vwconnect.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils
{
	private static final String TAG = "ecKkQgKsJ";
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
	private static SimpleDateFormat dateTimeCommaFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
	private static SimpleDateFormat dateTimeMinutesFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
	private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MM/yyyy");
	private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm");
	public static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	private static SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");
	private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private static SimpleDateFormat monthShortFormat = new SimpleDateFormat("MMM");
	/**
	 * Shared by many methods below, so every read depends on the fields set just before it in the
	 * same method.
	 */
	private static final Calendar calendar = Calendar.getInstance();

	/**
	 * Each rebuilt formatter picks up the current default locale and time zone.
	 * dateTimeSecondsFormat, dateTimeCommaFormat, isoDateFormat and fileTimestampFormat are not
	 * rebuilt here and keep their first instances.
	 */
	public static void resetFormatters()
	{
		timeFormat = new SimpleDateFormat("HH:mm");
		dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		dateTimeMinutesFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
		monthYearFormat = new SimpleDateFormat("MM/yyyy");
		fileNameFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm");
		monthNameFormat = new SimpleDateFormat("MMMM");
		yearFormat = new SimpleDateFormat("yyyy");
		monthShortFormat = new SimpleDateFormat("MMM");
	}

	/**
	 * System.currentTimeMillis is read twice, so the end value can be a few milliseconds past the
	 * base of the start. "Last year" is a fixed 365 days, not a calendar year.
	 */
	public static Pair<Long, Long> getLastYearRange()
	{
		long oldDate = minusOneYear(System.currentTimeMillis());
		long newDate = System.currentTimeMillis();
		return Pair.create(oldDate, newDate);
	}

	public static Pair<Long, Long> getLastMonthRange()
	{
		long oldDate = minusThirtyDays(System.currentTimeMillis());
		long newDate = System.currentTimeMillis();
		return Pair.create(oldDate, newDate);
	}

	public static Pair<Long, Long> getLastWeekRange()
	{
		long oldDate = minusOneWeek(System.currentTimeMillis());
		long newDate = System.currentTimeMillis();
		return Pair.create(oldDate, newDate);
	}

	public static Pair<Long, Long> getLastDayRange()
	{
		long oldDate = minusOneDay(System.currentTimeMillis());
		long newDate = System.currentTimeMillis();
		return Pair.create(oldDate, newDate);
	}

	public static String formatLocalizedDate(Date date, Context context)
	{
		final DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
		return df.format(date);
	}

	/**
	 * A null oldDate counts as a different month. Otherwise both month and year must match to
	 * return false: January 2023 against January 2024 returns true through the year check.
	 */
	public static boolean isDifferentMonth(Date oldDate, Date newDate)
	{
		if (oldDate != null)
		{
			Calendar c1 = GregorianCalendar.getInstance();
			c1.setTime(oldDate);

			int b = c1.get(Calendar.MONTH);
			int a = c1.get(Calendar.YEAR);

			Calendar c2 = GregorianCalendar.getInstance();
			c2.setTime(newDate);

			int d = c2.get(Calendar.MONTH);
			int c = c2.get(Calendar.YEAR);
			if (b != d)
			{
				return true;
			}
			else
			{
				if (a != c)
				{
					return true;
				}
				return false;
			}
		}
		return true;
	}

	public static String formatTimeOfDayLocalTimeZone(long millisUtc)
	{
		// Setting the zone on every call keeps the shared formatter at the current default zone.
		timeFormat.setTimeZone(TimeZone.getDefault());
		return timeFormat.format(new Date(millisUtc));
	}

	public static String formatTimeOfDay(Date date)
	{
		timeFormat.setTimeZone(TimeZone.getDefault());
		return timeFormat.format(date);
	}

	public static String formatIsoDate(Date date)
	{
		return isoDateFormat.format(date);
	}

	public static String formatDateWithPattern(final long millis, final String pattern)
	{
		return formatWithPattern(new Date(millis), pattern);
	}

	/**
	 * A bad pattern is caught and logged, and the method returns null, so callers must handle a
	 * null result.
	 */
	public static String formatWithPattern(final Date date, final String pattern)
	{
		String result = null;
		try
		{
			result = (new SimpleDateFormat(pattern)).format(date);
		}
		catch (Exception e)
		{
			AppLog.warnWithException("DateUtils", "EXCEPTION: Error while formatting " + date.toString(), e);
		}
		return result;
	}

	public static String formatDateTime(final long timeInMillisUTC)
	{
		return dateTimeFormat.format(new Date(timeInMillisUTC));
	}

	public static String formatDateTimeSeconds(final long millis)
	{
		return dateTimeSecondsFormat.format(new Date(millis));
	}

	public static String formatDateTimeComma(final long timestamp)
	{
		return dateTimeCommaFormat.format(new Date(timestamp));
	}

	public static String formatDateDottedMillis(final long timestamp)
	{
		return formatDateDotted(new Date(timestamp));
	}

	public static String formatDateTimeMinutes(final long timestamp)
	{
		return dateTimeMinutesFormat.format(new Date(timestamp));
	}

	public static String formatMonthYear(final long timestamp)
	{
		return monthYearFormat.format(new Date(timestamp));
	}

	/**
	 * Expects the "dd.MM.yyyy, HH:mm" form and returns -1 when parsing fails.
	 */
	public static long parseDateTimeMinutes(final String dateString)
	{
		long result = -1;
		try
		{
			result = dateTimeMinutesFormat.parse(dateString).getTime();
		}
		catch (ParseException e)
		{
			AppLog.warnWithException(TAG, e.getMessage(), e);
		}

		return result;
	}

	/**
	 * A null input or a parse failure both return -1.
	 */
	public static long parseDateMillis(final String dateString)
	{
		long result = -1;

		if (dateString != null)
		{
			try
			{
				Date date = dateFormat.parse(dateString);
				result = date.getTime();

			}
			catch (ParseException e)
			{
				AppLog.warnWithException(TAG, e.getMessage(), e);
			}
		}

		return result;

	}

	public static String formatDateDotted(Date date)
	{
		return dateFormat.format(date);
	}

	public static String formatMonthShort(final Date date)
	{
		return monthShortFormat.format(date);
	}

	public static String formatMonthName(final Date date)
	{
		return monthNameFormat.format(date);
	}

	/**
	 * month is 0-based, as in Calendar. Setting day 1 avoids rolling into the next month: (1,
	 * 2024) sets February 2024 and returns 29.
	 */
	public static int getDaysInMonth(int month, int year)
	{
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DATE);
	}

	public static Date parseDate(String dateString) throws ParseException
	{
		return dateFormat.parse(dateString);
	}

	public static Date parseIsoDate(String dateIsoString) throws ParseException
	{
		return isoDateFormat.parse(dateIsoString);
	}

	public static Date parseMonthYear(String monthYearString) throws ParseException
	{
		return monthYearFormat.parse(monthYearString);
	}

	/**
	 * Compares day, month and year as rendered in the default time zone.
	 */
	public static boolean isSameDay(final Date a, final Date b)
	{
		SimpleDateFormat out = new SimpleDateFormat("ddMMyyyy");
		return out.format(a).equals(out.format(b));
	}

	public static boolean isSameMonth(final Date a, final Date b)
	{
		calendar.setTime(a);
		final int m1 = calendar.get(Calendar.MONTH);
		final int y1 = calendar.get(Calendar.YEAR);
		calendar.setTime(b);
		final int m2 = calendar.get(Calendar.MONTH);
		final int y2 = calendar.get(Calendar.YEAR);
		return m1 == m2 && y1 == y2;
	}

	public static boolean isDifferentYear(final Date a, final Date b)
	{
		boolean full = false;
		calendar.setTime(a);
		int year = calendar.get(Calendar.YEAR);
		calendar.setTime(b);
		if (year != calendar.get(Calendar.YEAR))
		{
			full = true;
		}
		return full;
	}

	public static int getYearOf(final long millis)
	{
		return getDateFields(millis)[0];
	}

	/**
	 * Takes characters 3 to 5 of "dd.MM.yyyy", the month digits. For "07.03.2024" this gives "03",
	 * so the result is 3 (1-based).
	 */
	public static int getMonthFromTimestamp(final long timestamp)
	{
		final String text = formatDateDottedMillis(timestamp);
		return Integer.parseInt(text.substring(3, 5));
	}

	public static long getSecondsOfDay(final long timestamp)
	{
		calendar.setTimeInMillis(timestamp);
		// For 13:45:10 this is 13*3600 + 45*60 + 10 = 49510.
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
	}

	public static long getWeekStartMillis(final int year, final int weekNumber)
	{
		// clear drops leftover fields from earlier use of the shared calendar. Week numbering then
		// follows the calendar's locale rules for the first day of the week, and Sunday is
		// selected whatever that first day is.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.WEEK_OF_YEAR, weekNumber);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static String getWeekOfYearText(final long timestamp)
	{
		calendar.setTimeInMillis(timestamp);
		final int k = calendar.get(Calendar.WEEK_OF_YEAR);
		// Pads to two digits: week 7 becomes "07".
		return k < 10 ? "0" + k : String.valueOf(k);
	}

	public static int getDayOfWeek(long timestamp)
	{
		calendar.setTime(new Date(timestamp));
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static String formatYear(long timestamp)
	{
		Date date = new Date(timestamp);
		return yearFormat.format(date);
	}

	public static String formatFileTimestamp(long timestamp)
	{
		return fileTimestampFormat.format(new Date(timestamp));
	}

	public static String formatFileNameDate(long timestamp)
	{
		return fileNameFormat.format(new Date(timestamp));
	}

	public static boolean isFirstOfMonth(final long timestamp)
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp);

		return calendar.get(Calendar.DAY_OF_MONTH) == 1;
	}

	public static boolean isMonday(final long timestamp)
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp);

		return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
	}

	public static String formatHoursLabel(final long millis, Context context)
	{
		int wholeHoursDuration = getWholeHoursSince(millis);
		return context.getResources().getString(R.string.hour_short, wholeHoursDuration);
	}

	public static int getMinutesSince(final long millis)
	{
		return (int) ((System.currentTimeMillis() - millis) / 1000 / 60);
	}

	/**
	 * @return whole hours of the given duration in milliseconds
	 */
	public static int getWholeHoursSince(final long millisInPast)
	{
		// The argument is treated as a duration from epoch 0. formatDurationHm turns it into
		// "H:MMh", and the hours before the colon are parsed: 5,400,000 ms is 90 minutes, giving
		// "1:30h" and the result 1.
		int result = 0;
		Date startDate = new Date(0L);
		Date endDate = new Date(millisInPast);
		String diff = formatDurationHm(startDate, endDate);
		try
		{
			result = Integer.parseInt(diff.substring(0, diff.indexOf(":")));
		}
		catch (Exception ex)
		{
			AppLog.logException(ex);
			result = 0;
		}

		return result;
	}

	public static long getYearEndMillis(int year)
	{
		// Adds 999 ms to 23:59:59 on 31 December, giving the last millisecond of the year in the
		// default zone.
		return toMillis(year, Calendar.DECEMBER, 31, 23, 59, 59) + 999;
	}

	public static long minusThirtyDays(long millisInPast)
	{
		// The trailing L makes the product long. 30 days is 2,592,000,000 ms, which is beyond the
		// int range.
		return millisInPast - 30 * 24 * 60 * 60 * 1000L;
	}

	public static long minusOneYear(long millisInPast)
	{
		return millisInPast - 365 * 24 * 60 * 60 * 1000L;
	}

	public static boolean isOlderThanOneDay(long millisUtc)
	{
		// 86,400,000 ms is 24 hours.
		return millisUtc + 86400000L < System.currentTimeMillis();
	}

	public static long minusOneDay(long millisInPast)
	{
		return millisInPast - 24 * 60 * 60 * 1000L;
	}

	public static long minusOneWeek(long millisInPast)
	{
		return millisInPast - 7 * 24 * 60 * 60 * 1000L;
	}

	public static int getDayOfMonth(final long timestamp)
	{
		calendar.setTime(new Date(timestamp));
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns [year, 0-based month, day, hour, minute, second]. toDateFromFields reverses it, and
	 * isSameDateFields compares only the first three entries.
	 */
	public static int[] getDateFields(final long timestamp)
	{
		calendar.setTimeInMillis(timestamp);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND) };
	}

	public static long toMillis(final int year, final int month, final int date, final int hhfo, final int mm, final int ss)
	{
		calendar.set(year, month, date, hhfo, mm, ss);
		// set(year, …, ss) leaves milliseconds untouched, so without this line they would carry
		// over from earlier use of the shared calendar.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static Date toDateFromFields(final int[] dateFields)
	{
		return new Date(toMillis(dateFields[0], dateFields[1], dateFields[2], dateFields[3], dateFields[4], dateFields[5]));
	}

	public static boolean isSameDateFields(final int[] dateFields1, final int[] dateFields2)
	{
		return dateFields1[0] == dateFields2[0] && dateFields1[1] == dateFields2[1] && dateFields1[2] == dateFields2[2];
	}

	public static boolean isEarlierYear(final long timestamp1, final long timestamp2)
	{
		return getYearOf(timestamp1) < getYearOf(timestamp2);
	}

	public static int[] getAgeInYearsMonths(final long timestamp)
	{
		GregorianCalendar past = new GregorianCalendar();
		past.setTime(new Date(timestamp));
		GregorianCalendar now = new GregorianCalendar();
		int y = now.get(Calendar.YEAR) - past.get(Calendar.YEAR);
		final int m = (y * 12 + now.get(Calendar.MONTH) - past.get(Calendar.MONTH)) % 12;
		if ((now.get(Calendar.WEEK_OF_YEAR) < past.get(Calendar.WEEK_OF_YEAR)) && (m != 0))
		{
			y--;
		}
		final int mFinal = m < 0 ? m + 12 : m;
		final int[] values = new int[2];
		// A negative year count is clamped to [0, 0].
		if (y < 0 || mFinal < 0)
		{
			values[0] = 0;
			values[1] = 0;
		}
		else
		{
			values[0] = y;
			values[1] = mFinal;
		}
		return values;
	}

	public static String formatDurationHm(final Date startDate, final Date endDate)
	{
		GregorianCalendar start = new GregorianCalendar();
		start.setTime(startDate);
		GregorianCalendar end = new GregorianCalendar();
		end.setTime(endDate);

		int min = 0;

		// Counts whole minutes stepwise, and any partial minute rounds up: a 61-second span gives
		// 2 minutes, and a non-positive span gives "0:00h". The loop count grows with the length
		// of the span.
		while (start.before(end))
		{
			start.add(Calendar.MINUTE, 1);
			min++;
		}

		int hour = min / 60;
		int minRes = min % 60;

		return hour + ":" + (minRes < 10 ? "0" + minRes : minRes + "") + "h";
	}

	public static String formatDurationLong(long millisUtc, Context context)
	{
		// Start is epoch 0, so millisUtc acts as a duration.
		return formatDurationLocalized(new Date(0L), new Date(millisUtc), context);
	}

	public static String formatDurationLocalized(final Date startDate, final Date endDate, Context context)
	{
		GregorianCalendar start = new GregorianCalendar();
		start.setTime(startDate);
		GregorianCalendar end = new GregorianCalendar();
		end.setTime(endDate);

		String duration = "";
		Resources res = context.getResources();

		// Days
		// Simplified: We only increase the day counter incrementally, compared with start and end date.
		int day = 0;
		// Each stage steps one unit past end and then backs off, leaving start at the largest
		// whole count of days, then hours, then minutes. For 90.5 minutes, days give 0, hours give
		// 1, and minutes give 30, producing the hour text, a space and the minute text.
		while (start.before(end))
		{
			start.add(Calendar.DAY_OF_MONTH, 1);
			day++;
			if (start.equals(end))
			{
				if (day > 0)
				{
					if (duration.length() > 0)
					{
						duration += " ";
					}
					duration += res.getString(R.string.day_short, day);
				}
				break;
			}
			else if (start.after(end))
			{
				start.add(Calendar.DAY_OF_MONTH, -1);
				day--;
				if (day > 0)
				{
					if (duration.length() > 0)
					{
						duration += " ";
					}
					duration += res.getString(R.string.day_short, day);
				}
				break;
			}
		}
		// Hours
		int hour = 0;
		while (start.before(end))
		{
			start.add(Calendar.HOUR_OF_DAY, 1);
			hour++;
			if (start.equals(end))
			{
				if (hour > 0)
				{
					if (duration.length() > 0)
					{
						duration += " ";
					}
					duration += res.getString(R.string.hour_short, hour);
				}
				break;
			}
			else if (start.after(end))
			{
				start.add(Calendar.HOUR_OF_DAY, -1);
				hour--;
				if (hour > 0)
				{
					if (duration.length() > 0)
					{
						duration += " ";
					}
					duration += res.getString(R.string.hour_short, hour);
				}
				break;
			}
		}
		// Minutes
		int minute = 0;
		while (start.before(end))
		{
			start.add(Calendar.MINUTE, 1);
			minute++;
			if (start.equals(end))
			{
				if (minute > 0)
				{
					if (duration.length() > 0)
					{
						duration += " ";
					}
					duration += res.getString(R.string.minutes_short, minute);
				}
				break;
			}
			else if (start.after(end))
			{
				// start is not stepped back here, so the loop ends because start is now after end;
				// the partial final minute is dropped.
				minute--;
				if (minute > 0)
				{
					if (duration.length() > 0)
					{
						duration += " ";
					}
					duration += res.getString(R.string.minutes_short, minute);
				}
			}
		}
		// A zero or negative span yields the minutes string for 0.
		if (duration.length() == 0)
		{
			duration += res.getString(R.string.minutes_short, 0);
		}
		return duration;
	}

}
