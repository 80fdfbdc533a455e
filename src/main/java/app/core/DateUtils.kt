/*
 * Converts between epoch milliseconds, Date objects and display strings, and does calendar
 * arithmetic and comparisons in the device's default time zone. Each format field is assigned in
 * initFormats, which the object's init block runs on first access, so the lateinit fields are set
 * before any method reads them. Calling initFormats again replaces them all with new instances.
 * Many public methods choose between two layouts by checking whether AvaCarApp's chosen language
 * is Japanese: year-first or month-first for Japanese, day-first for the rest. Several parsing
 * helpers log failures and return -1, 0, null or the current date instead of throwing.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.util.Pair
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.language.Language
import de.daldazo.vwconnect.R
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The suppression covers the SimpleDateFormat instances built without an explicit locale, in
 * isSameDayCompare and formatDate.
 */
@SuppressLint("SimpleDateFormat")
object DateUtils {

    /**
     * Log tag passed to VwcLogger by most error paths here.
     */
    private val TAG = DateUtils::class.java.simpleName

    /**
     * Reading any of these before initFormats has run throws UninitializedPropertyAccessException;
     * the init block below prevents that in normal use.
     */
    private lateinit var imageTimeFormat: SimpleDateFormat
    private lateinit var timeFormat: SimpleDateFormat
    private lateinit var hoursMinutesPattern: String
    private lateinit var minutesShortPattern: String
    private lateinit var dayMonthFormat: SimpleDateFormat
    private lateinit var monthDayFormat: SimpleDateFormat
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var slashDateFormat: SimpleDateFormat
    private lateinit var isoDateFormat: SimpleDateFormat
    private lateinit var dateTimeSecondsFormat: SimpleDateFormat
    /**
     * Readable from outside but assigned only here; initFormats gives it no fixed time zone.
     */
    lateinit var isoDateTimeFormat: SimpleDateFormat
        private set
    private lateinit var isoDateTimeMillisFormat: SimpleDateFormat
    private lateinit var dateTimeSecondsCommaFormat: SimpleDateFormat
    private lateinit var compactDateTimeCommaFormat: SimpleDateFormat
    private lateinit var dateTimeWithCommaFormat: SimpleDateFormat
    private lateinit var longDateTimeFormat: SimpleDateFormat
    private lateinit var slashDateTimeFormat: SimpleDateFormat
    private lateinit var compactDateTimeFormat: SimpleDateFormat
    private lateinit var monthYearSlashFormat: SimpleDateFormat
    private lateinit var yearMonthSlashFormat: SimpleDateFormat
    private lateinit var monthYearFormat: SimpleDateFormat
    private lateinit var yearMonthNameFormat: SimpleDateFormat
    private lateinit var legalTextDateFormat: SimpleDateFormat
    private lateinit var fileTimestampFormat: SimpleDateFormat
    private lateinit var monthNameFormat: SimpleDateFormat
    private lateinit var yearFormat: SimpleDateFormat
    /**
     * Has a public setter, so other code can swap the instance; formatCompletionTime uses whatever
     * instance is current until initFormats replaces it.
     */
    lateinit var challengeDateFormat: SimpleDateFormat

    /**
     * Runs once when the object is first touched, so every formatter exists before any method
     * below uses it.
     */
    init {
        initFormats()
    }

    /**
     * This and the three helpers below delegate to addToDate with one negative offset. That is
     * calendar arithmetic, not a fixed millisecond count, so 29 February minus one year gives 28
     * February.
     */
    @JvmStatic
    fun lastYearMillis(millis: Long) = addToDate(millis, -1, 0, 0)

    @JvmStatic
    fun yesterdayMillis(currentMillis: Long) = addToDate(currentMillis, 0, 0, -1)

    @JvmStatic
    fun sevenDaysAgoMillis(currentMillis: Long) = addToDate(currentMillis, 0, 0, -7)

    /**
     * One calendar month back, clamped to the target month's length: 31 March gives the last day
     * of February.
     */
    @JvmStatic
    fun lastMonthMillis(currentMillis: Long) = addToDate(currentMillis, 0, -1, 0)

    /**
     * The four range helpers read the clock twice, first for the start and then for the end, so
     * the end is never earlier than the clock value the start was computed from.
     */
    @JvmStatic
    fun lastSevenDaysRange(): Pair<Long, Long> =
        Pair.create(sevenDaysAgoMillis(System.currentTimeMillis()), System.currentTimeMillis())

    @JvmStatic
    fun lastMonthRange(): Pair<Long, Long> =
        Pair.create(lastMonthMillis(System.currentTimeMillis()), System.currentTimeMillis())

    @JvmStatic
    fun lastYearRange(): Pair<Long, Long> =
        Pair.create(lastYearMillis(System.currentTimeMillis()), System.currentTimeMillis())

    @JvmStatic
    fun yesterdayRange(): Pair<Long, Long> =
        Pair.create(yesterdayMillis(System.currentTimeMillis()), System.currentTimeMillis())

    /**
     * Wall-clock seconds since local midnight, with milliseconds dropped. For 14:05:30 it gives
     * 14*3600 + 5*60 + 30 = 50730. On a daylight-saving change day this is the clock reading, not
     * the elapsed time.
     */
    @JvmStatic
    fun timeOfDaySeconds(millis: Long): Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        return hour * 60 * 60 + minute * 60 + second.toLong()
    }

    /**
     * Inverse of dateFields: the same six values, in the same order, map back to the instant at
     * one-second precision.
     */
    @JvmStatic
    fun dateToMillis(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Long {
        val calendar = Calendar.getInstance()
        // The month is zero-based, like Calendar.MONTH. Calendar is lenient by default, so day 32
        // of January becomes 1 February. The millisecond field is set to zero.
        calendar.set(year, month, day, hour, minute, second)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * Compares only the first three entries, which in a dateFields array are year, zero-based
     * month and day. Hour and later entries are ignored, and an array shorter than three throws
     * ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun isSameDay(day1: IntArray, day2: IntArray) = !(day1[0] != day2[0] || day1[1] != day2[1] || day1[2] != day2[2])

    /**
     * Week numbering follows the default locale's first-day-of-week and minimal-days rules.
     * Single-digit weeks get a leading zero, so week 7 gives "07".
     */
    @JvmStatic
    fun weekOfYearString(timeMillis: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        val week = calendar.get(Calendar.WEEK_OF_YEAR)
        return if (week < 10) "0$week" else week.toString()
    }

    /**
     * Only hour, minute and second are overwritten on the current time, so the current millisecond
     * fraction stays in the result. Out-of-range values roll over because Calendar is lenient:
     * hour 25 lands at 01 of the next day.
     */
    @JvmStatic
    fun todayAtMillis(hour: Int, minute: Int, seconds: Int): Long {
        val calendarTest = Calendar.getInstance()
        calendarTest.time = Date(System.currentTimeMillis())
        calendarTest.set(Calendar.HOUR_OF_DAY, hour)
        calendarTest.set(Calendar.MINUTE, minute)
        calendarTest.set(Calendar.SECOND, seconds)
        return calendarTest.timeInMillis
    }

    @JvmStatic
    fun formatDayMonthMillis(millis: Long) = formatDayMonth(Date(millis))

    private fun formatDayMonth(date: Date): String {
        return dayMonthFormat.format(date)
    }

    @JvmStatic
    fun formatMonthDayMillis(millis: Long) = formatMonthDay(Date(millis))

    private fun formatMonthDay(date: Date): String {
        return monthDayFormat.format(date)
    }

    /**
     * Japanese gets month first, as "03.14.", and every other language gets day first, as
     * "14.03.".
     */
    @JvmStatic
    fun formatDayMonthLocalized(millis: Long): String =
        if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            formatMonthDayMillis(millis)
        else
            formatDayMonthMillis(millis)

    @JvmStatic
    fun formatImageTime(millis: Long): String = imageTimeFormat.format(Date(millis))

    /**
     * The zone is reset to the current default on every call, so a default zone changed after
     * initFormats is picked up. This mutates the shared formatter that formatTimeOfDay also uses.
     */
    @JvmStatic
    fun formatTime(date: Date): String {
        timeFormat.timeZone = TimeZone.getDefault()
        return timeFormat.format(date)
    }

    /**
     * The hour count comes from getHoursPart, which reads it from the text of
     * formatDurationHoursMinutesColon. A negative duration therefore gives its absolute hours, and
     * minutes are truncated away, not rounded.
     */
    @JvmStatic
    fun formatHours(duration: Long, context: Context): String {
        val hours = getHoursPart(duration)
        return context.resources.getString(R.string.hour_short, hours)
    }

    /**
     * Works on the absolute value and truncates to whole minutes. For 5,430,000 ms: 1 hour,
     * leaving 1,830,000 ms, which is 30 minutes, giving "1:30h". For 3,900,000 ms it gives
     * "1:05h".
     */
    @JvmStatic
    fun formatDurationHoursMinutesColon(durationMillis: Long): String {
        var duration = durationMillis

        if (duration < 0) {
            duration *= -1
        }

        val hourInMs: Long = 3600000

        try {
            val hours = (duration / hourInMs).toInt()
            val minutes = ((duration % hourInMs) / 60_000).toInt()

            // The pattern is built per call so that only minutes under ten get a literal zero in
            // front.
            val pattern = "%d:" + (if (minutes < 10) "0%d" else "%d") + "h"

            return String.format(pattern, hours, minutes)
        } catch (ex: Exception) {
            VwcLogger.error(TAG, String.format("EXCEPTION: Error while formatting duration for given value: %d", duration), ex)
            // The fallback keeps the h:mm shape, so getHoursPart still parses it and returns 0.
            return "0:00h"
        }

    }

    /**
     * Whole minutes from timestamp to now, truncated toward zero. A timestamp 90 seconds in the
     * future gives -90000/1000/60 = -1.
     */
    @JvmStatic
    fun minutesSince(timestamp: Long): Int {
        return ((System.currentTimeMillis() - timestamp) / 1000 / 60).toInt()
    }

    /**
     * TimeUnit conversions truncate. 5,430,000 ms gives 1 hour with 1,830,000 ms left, which is 30
     * minutes, shown as "1 h 30 min". Under one hour only minutes appear, as "45 min". The unit
     * text is a fixed "min", not a string resource.
     */
    @JvmStatic
    fun formatDurationHoursMinutes(duration: Long): CharSequence {
        val hours = TimeUnit.MILLISECONDS.toHours(duration)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration -
                TimeUnit.HOURS.toMillis(hours))

        return if(hours > 0) String.format(hoursMinutesPattern, hours, minutes, "min") else String.format(minutesShortPattern, minutes, "min")
    }

    /**
     * Same shared HH:mm formatter and zone reset as formatTime, but takes epoch milliseconds.
     */
    @JvmStatic
    fun formatTimeOfDay(timestamp: Long): String {
        timeFormat.timeZone = TimeZone.getDefault()
        return timeFormat.format(Date(timestamp))
    }

    @JvmStatic
    fun formatMonthName(date: Date): String {
        return monthNameFormat.format(date)
    }

    /**
     * The Long is passed straight through; DateFormat.format(Object) treats a Number as epoch
     * milliseconds, so this matches formatMonthName(Date(milliseconds)).
     */
    @JvmStatic
    fun formatMonthNameMillis(milliseconds: Long): String {
        return monthNameFormat.format(milliseconds)
    }

    private fun formatDateCompact(date: Date): String {
        return dateFormat.format(date)
    }

    @JvmStatic
    fun formatDateCompactMillis(timestamp: Long): String {
        return formatDateCompact(Date(timestamp))
    }

    /**
     * Year-first slash layout; only the Japanese branch of formatCompactLocalized reaches it.
     */
    private fun formatCompactDate(date: Date): String {
        return slashDateFormat.format(date)
    }

    private fun formatCompactDateMillis(timestamp: Long): String {
        return formatCompactDate(Date(timestamp))
    }

    /**
     * Takes the locale from the context's resource configuration, not the default locale the
     * cached formats were built with. It builds a new formatter on every call.
     */
    @JvmStatic
    fun formatDateMedium(date: Date, context: Context): String {
        val locale = context.resources.configuration.locale
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
        return dateFormat.format(date)
    }

    /**
     * Adds years, then months, then days, and each step is normalised before the next. The order
     * matters at month ends. From 30 January in a leap year, month-then-day gives 29 February plus
     * one day, which is 1 March. Day-then-month would give 31 January plus one month, which is 29
     * February. Negative values subtract.
     */
    @JvmStatic
    fun addToDate(currentMillis: Long, years: Int, months: Int, days: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.time = Date(currentMillis)
        calendar.add(Calendar.YEAR, years)
        calendar.add(Calendar.MONTH, months)
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun formatDateTimeSeconds(timestamp: Long): String {
        return dateTimeSecondsCommaFormat.format(Date(timestamp))
    }

    /**
     * A Timestamp built from milliseconds returns the same milliseconds from its time property, so
     * this equals System.currentTimeMillis().
     */
    @JvmStatic
    fun currentTimestamp(): Long {
        return java.sql.Timestamp(System.currentTimeMillis()).time
    }

    /**
     * Parses dd.MM.yyyy. The formatter is lenient by default, so day 32 of January rolls into
     * February. Text after a valid date is ignored, and text that does not start with a match
     * throws ParseException.
     */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseDateCompact(date: String): Date? {
        return dateFormat.parse(date)
    }

    @JvmStatic
    fun formatIsoDate(timestamp: Long): String {
        return isoDateFormat.format(Date(timestamp))
    }

    /**
     * Uses a fixed 86,400,000 ms (24 hours), not a calendar day, and is false at exactly 24 hours.
     */
    @JvmStatic
    fun isOlderThanOneDay(timestamp: Long): Boolean {
        return timestamp + 86_400_000 < System.currentTimeMillis()
    }

    @JvmStatic
    fun formatIsoDateTimeMillis(milliseconds: Long): String = isoDateTimeMillisFormat.format(Date(milliseconds))

    /**
     * Japanese input must be yyyy/MM/dd and all other input dd.MM.yyyy. A value of -1 marks both
     * null and unparseable input.
     */
    @JvmStatic
    fun parseDateToMillis(dateText: String?): Long {
        var returnValue: Long = -1
        try {
            if (dateText != null) {
                val date = if (AvaCarApp.getChosenLanguage() == Language.Japanese) slashDateFormat.parse(dateText) else dateFormat.parse(dateText)
                returnValue = date.time
            } else {
                returnValue = -1
            }
        } catch (e: ParseException) {
            VwcLogger.error(TAG, e.message, e)
        }
        return returnValue
    }

    /**
     * Steps a copy of start toward end in whole days, then whole hours, then whole minutes. Each
     * loop counts steps until the next step would pass end, and each non-zero count is appended
     * with its short string resource. For 10:00 to two days later at 13:20 it yields day_short for
     * 2, hour_short for 3 and minutes_short for 20. Leftover seconds are dropped. When nothing is
     * appended, including when end is at or before start, the result is minutes_short for 0.
     */
    @JvmStatic
    fun formatTimeSpan(start: Date, end: Date, context: Context): String {
        val calStart = GregorianCalendar()
        calStart.time = start
        val calEnd = GregorianCalendar()
        calEnd.time = end

        val r = context.resources
        val sb = StringBuilder()

        var diffDays = 0
        while (calStart.before(calEnd)) {
            calStart.add(Calendar.DAY_OF_MONTH, 1)
            diffDays++
            if (calStart == calEnd) {
                if (diffDays > 0) {
                    if (sb.isNotEmpty())
                        sb.append(" ")
                    sb.append(r.getString(R.string.day_short, diffDays))
                }
                break
            }
            if (calStart.after(calEnd)) {
                // Steps back so the next, smaller unit starts from the last position not past end.
                calStart.add(Calendar.DAY_OF_MONTH, -1)
                diffDays--
                if (diffDays > 0) {
                    if (sb.isNotEmpty())
                        sb.append(" ")
                    sb.append(r.getString(R.string.day_short, diffDays))
                }
                break
            }
        }

        var diffHours = 0
        while (calStart.before(calEnd)) {
            calStart.add(Calendar.HOUR_OF_DAY, 1)
            diffHours++
            if (calStart == calEnd) {
                if (diffHours > 0) {
                    if (sb.isNotEmpty())
                        sb.append(" ")
                    sb.append(r.getString(R.string.hour_short, diffHours))
                }
                break
            }
            if (calStart.after(calEnd)) {
                calStart.add(Calendar.HOUR_OF_DAY, -1)
                diffHours--
                if (diffHours > 0) {
                    if (sb.isNotEmpty())
                        sb.append(" ")
                    sb.append(r.getString(R.string.hour_short, diffHours))
                }
                break
            }
        }

        var diffMinutes = 0
        while (calStart.before(calEnd)) {
            calStart.add(Calendar.MINUTE, 1)
            diffMinutes++
            if (calStart == calEnd) {
                if (diffMinutes > 0) {
                    if (sb.isNotEmpty())
                        sb.append(" ")
                    sb.append(r.getString(R.string.minutes_short, diffMinutes))
                }
                break
            }
            if (calStart.after(calEnd)) {
                // No step back here, because no smaller unit follows.
                diffMinutes--
                if (diffMinutes > 0) {
                    if (sb.isNotEmpty())
                        sb.append(" ")
                    sb.append(r.getString(R.string.minutes_short, diffMinutes))
                }
                break
            }
        }

        if (sb.isEmpty())
            sb.append(r.getString(R.string.minutes_short, 0))

        return sb.toString()
    }

    /**
     * Compares local calendar days by formatting both dates as day, month and year, so time of day
     * is ignored. A new formatter is made per call instead of using a shared field.
     */
    @JvmStatic
    fun isSameDayCompare(date1: Date, date2: Date): Boolean {
        val date = SimpleDateFormat("ddMMyyyy")
            return date.format(date1) == date.format(date2)
    }

    @JvmStatic
    fun formatWithPattern(milliseconds: Long, format: String): String? {
        return formatDate(Date(milliseconds), format)
    }

    /**
     * Builds a new SimpleDateFormat from the caller's pattern every time. An invalid pattern
     * throws inside the try, which is logged and turned into null.
     */
    @JvmStatic
    fun formatDate(date: Date, format: String): String? {
        var returnValue: String?

        try {
            val formatter = SimpleDateFormat(format)
            returnValue = formatter.format(date)
        } catch (ex: Exception) {
            returnValue = null
            VwcLogger.error("DateUtils", "EXCEPTION: Error while formatting " + date, ex)
        }

        return returnValue
    }

    /**
     * Reads the hours back from the text before the colon: 5,430,000 ms formats as "1:30h", which
     * gives 1. Any failure is logged and gives 0.
     */
    @JvmStatic
    fun getHoursPart(duration: Long): Int {
        val complete = formatDurationHoursMinutesColon(duration)
        var hours = 0
        try {
            val colon = complete.indexOf(":")
            val hoursString = complete.substring(0, colon)
            hours = Integer.parseInt(hoursString)
        } catch (ex: Exception) {
            VwcLogger.logThrowable(ex)
        }

        return hours
    }

    /**
     * Expects "dd.MM.yyyy, HH:mm". A ParseException, or an ArrayIndexOutOfBoundsException raised
     * while parsing, gives -1; other exceptions propagate.
     */
    @JvmStatic
    fun parseCompactDateTimeMillis(dateString: String): Long {
        var returnValue = -1L

        try {
            val date = compactDateTimeFormat.parse(dateString)
            returnValue = date!!.time
        } catch (ex: ParseException) {
            VwcLogger.error(TAG, ex.message, ex)
        } catch (ex: ArrayIndexOutOfBoundsException) {
            VwcLogger.error(TAG, "Java.getTime() calendar excerption: " + ex.message, ex)
        }

        return returnValue
    }

    /**
     * Japanese gets "yyyy.MM.dd, HH:mm" and everyone else "dd.MM.yyyy, HH:mm".
     */
    @JvmStatic
    fun formatDateTimeLocalized(timestamp: Long): String {
        val formattedTimestamp = if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            formatDateTimeCommaYearFirst(timestamp)
        else
            formatDateTimeWithComma(timestamp)
        return formattedTimestamp
    }

    /**
     * Date only: year-first with slashes for Japanese, day-first with dots otherwise.
     */
    @JvmStatic
    fun formatCompactLocalized(timestamp: Long): String {
        val formattedTimestamp = if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            formatCompactDateMillis(timestamp)
        else
            formatDateCompactMillis(timestamp)
        return formattedTimestamp
    }

    @JvmStatic
    fun formatDateTimeCommaYearFirst(timestamp: Long): String = compactDateTimeCommaFormat.format(Date(timestamp))

    @JvmStatic
    fun formatDateTimeWithComma(timestamp: Long): String = dateTimeWithCommaFormat.format(Date(timestamp))

    /**
     * Full month name, spelled in the default locale that applied when initFormats last ran.
     */
    @JvmStatic
    fun formatDateTimeLongMonth(timestamp: Long): String = longDateTimeFormat.format(Date(timestamp))

    private fun formatCompactDateTime(timestamp: Long): String = compactDateTimeFormat.format(Date(timestamp))

    private fun formatCompactYearFirstDateTime(timestamp: Long): String = slashDateTimeFormat.format(Date(timestamp))

    @JvmStatic
    fun formatDateTimeCompactSeconds(timestamp: Long): String = dateTimeSecondsFormat.format(Date(timestamp))

    /**
     * Uses the same two layouts that parseLocalizedDateTime chooses for the same language, so its
     * output parses back to the same minute.
     */
    @JvmStatic
    fun formatDateTimeCompactLocalized(timestamp: Long): String =
        if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            formatCompactYearFirstDateTime(timestamp)
        else
            formatCompactDateTime(timestamp)

    /**
     * The formatter is picked by the chosen language, the same way as in
     * formatDateTimeCompactLocalized; failure gives -1.
     */
    @JvmStatic
    fun parseLocalizedDateTime(dateString: String): Long {

        var returnValue: Long

        try {
            val formatter = if (AvaCarApp.getChosenLanguage() == Language.Japanese) slashDateTimeFormat else compactDateTimeFormat
            returnValue = formatter.parse(dateString).time
        } catch (ex: ParseException) {
            returnValue = -1
            VwcLogger.error(TAG, ex.message, ex)
        }

        return returnValue
    }

    /**
     * Compares local calendar years, so two instants one minute apart across New Year count as
     * different.
     */
    @JvmStatic
    fun isDifferentYear(previousDate: Date, currentDate: Date): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = previousDate
        val firstYear = calendar.get(Calendar.YEAR)
        calendar.time = currentDate
        val secondYear = calendar.get(Calendar.YEAR)

        return firstYear != secondYear
    }

    /**
     * A null date counts as different. Otherwise the result is true unless both month and year
     * match, so the same month in another year is different.
     */
    @JvmStatic
    fun isDifferentMonth(date: Date?, currentDate: Date): Boolean {
        var isDifferentMonth = true

        if (null != date) {

            val firstSectionCalender = GregorianCalendar.getInstance()
            firstSectionCalender.time = date
            val firstCalenderMonth = firstSectionCalender.get(Calendar.MONTH)
            val firstCalenderYear = firstSectionCalender.get(Calendar.YEAR)

            val secondSectionCalender = GregorianCalendar.getInstance()
            secondSectionCalender.time = currentDate
            val secondCalenderMonth = secondSectionCalender.get(Calendar.MONTH)
            val secondCalenderYear = secondSectionCalender.get(Calendar.YEAR)

            isDifferentMonth = !(firstCalenderMonth == secondCalenderMonth && firstCalenderYear == secondCalenderYear)
        }

        return isDifferentMonth
    }

    /**
     * Same yyyy-MM-dd pattern as isoDateFormat, held in its own instance.
     */
    @JvmStatic
    fun formatLegalDate(date: Date): String {
        return legalTextDateFormat.format(date)
    }

    @JvmStatic
    @Throws(ParseException::class)
    fun parseLegalDate(date: String): Date? {
        return legalTextDateFormat.parse(date)
    }

    /**
     * The last millisecond of 31 December in local time; one millisecond later is the start of the
     * next year.
     */
    @JvmStatic
    fun endOfYearMillis(year: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.set(year, Calendar.DECEMBER, 31, 23, 59, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }

    /**
     * First entry of dateFields, the full calendar year.
     */
    @JvmStatic
    fun yearOf(timestamp: Long) = dateFields(timestamp)[0]

    /**
     * Takes years as the difference of calendar years, and months as the difference in months
     * reduced modulo 12. One year is removed when now's week of year is earlier than start's and
     * months is non-zero, negative months get 12 added, and any negative result becomes [0, 0].
     * For a March start and a January now two years later: years 2, months (24 + 0 - 2) % 12 = 10,
     * the week test removes a year, giving [1, 10].
     */
    @JvmStatic
    fun getYearsAndMonthsSince(timestamp: Long): IntArray {
        var years: Int
        var months: Int
        val start = GregorianCalendar()
        start.time = Date(timestamp)
        val now = GregorianCalendar()
        years = now.get(Calendar.YEAR) - start.get(Calendar.YEAR)
        months = (now.get(Calendar.YEAR) - start
                .get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - start.get(Calendar.MONTH)
        months %= 12
        val daysInMonths = now.get(Calendar.WEEK_OF_YEAR) < start.get(Calendar.WEEK_OF_YEAR)
        if (daysInMonths && months != 0) {
            years--
        }
        if (months < 0) {
            months += 12
        }
        return if (years >= 0 && months >= 0) {
            intArrayOf(years, months)
        } else {
            intArrayOf(0, 0)
        }
    }

    /**
     * Returns the Calendar constants, 1 for Sunday through 7 for Saturday.
     */
    @JvmStatic
    fun dayOfWeek(currentMillis: Long): Int {
        val cal = Calendar.getInstance()
        cal.time = Date(currentMillis)
        return cal.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * True only when currentMillis falls in an earlier local calendar year than closeByMillis.
     */
    @JvmStatic
    fun isYearBefore(currentMillis: Long, closeByMillis: Long) = yearOf(currentMillis) < yearOf(closeByMillis)

    @JvmStatic
    fun isSameMonth(date1: Date, date2: Date): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = date1
        val currentMonthInt = calendar.get(Calendar.MONTH)
        val currentYearInt = calendar.get(Calendar.YEAR)
        calendar.time = date2
        val closeByMonthInt = calendar.get(Calendar.MONTH)
        val closeByYearInt = calendar.get(Calendar.YEAR)
        return currentMonthInt == closeByMonthInt && currentYearInt == closeByYearInt
    }

    private fun formatYearMonthCompact(millis: Long): String = yearMonthSlashFormat.format(Date(millis))

    private fun formatMonthYearSlash(millis: Long): String = monthYearSlashFormat.format(Date(millis))

    /**
     * Japanese expects yyyy/MM, others MM/yyyy. The missing day and time default to the 1st at
     * local midnight.
     */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseMonthYear(date: String): Date? {
        return if (AvaCarApp.getChosenLanguage() == Language.Japanese) {
            yearMonthSlashFormat.parse(date)
        } else {
            monthYearSlashFormat.parse(date)
        }
    }

    @JvmStatic
    fun yearTwoDigits(millis: Long): Int {
        var returnValue = 0

        try {
            val shortYear = formatDateCompactMillis(millis).substring(3, 5)
            returnValue = Integer.parseInt(shortYear)
        } catch (ex: NumberFormatException) {
            VwcLogger.error(TAG, ex.message, ex)
        }

        return returnValue
    }

    private fun formatYearMonthName(millis: Long): String = yearMonthNameFormat.format(Date(millis))

    private fun formatMonthYearName(millis: Long): String = monthYearFormat.format(Date(millis))

    /**
     * Japanese puts the year before the month name; other languages put it after.
     */
    @JvmStatic
    fun formatMonthYearNameLocalized(millis: Long): String =
        if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            formatYearMonthName(millis)
        else
            formatMonthYearName(millis)

    @JvmStatic
    fun formatMonthYearLocalized(millis: Long): String =
        if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            formatYearMonthCompact(millis)
        else
            formatMonthYearSlash(millis)

    @JvmStatic
    fun formatYear(millis: Long): String = yearFormat.format(millis)

    /**
     * Adding days rolls into later months: day 30 plus 3 in a 31-day month gives 2.
     */
    @JvmStatic
    fun dayOfMonthAfter(currentMillis: Long, afterDays: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date(currentMillis)
        calendar.add(Calendar.DAY_OF_MONTH, afterDays)
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    @JvmStatic
    fun dayOfMonth(currentMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date(currentMillis)
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * The month is zero-based, as in Calendar.MONTH. Setting day 1 first stops a current day of 31
     * from rolling a shorter month over before the maximum is read. Month 1, February, gives 28 or
     * 29.
     */
    @JvmStatic
    fun daysInMonth(month: Int, year: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * clear() resets every field, milliseconds included, so only year, week and Sunday decide the
     * result. Week boundaries follow the default locale, and for week 1 the chosen Sunday can fall
     * in the previous calendar year.
     */
    @JvmStatic
    fun weekStartMillis(year: Int, weekOfYear: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * Local midnight on the 1st of the current month.
     */
    @JvmStatic
    fun startOfMonthMillis(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    // Falls back to the current date when the text cannot be parsed
    @JvmStatic
    @Throws(ParseException::class)
    fun parseDateOrNow(date: String): Date {
        var returnValue: Date
        try {
            // Japanese input must be yyyy/MM/dd and all other input dd.MM.yyyy. Any failure falls
            // into the catch below, so despite the @Throws annotation no ParseException leaves
            // this method.
            returnValue = if (AvaCarApp.getChosenLanguage() == Language.Japanese) slashDateFormat.parse(date) as Date else dateFormat.parse(date) as Date
        } catch (ex: Exception) {
            VwcLogger.error(TAG, ex.message, ex)
            returnValue = Date()
        }

        return returnValue
    }

    /**
     * Six local-time fields in the order year, zero-based month, day, hour, minute, second.
     * isSameDay, yearOf and dateFromFields read this layout, and milliseconds are dropped.
     */
    @JvmStatic
    fun dateFields(millis: Long): IntArray {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        return intArrayOf(
                year,
                month,
                day,
                hour,
                minute,
                second
        )
    }

    /**
     * Reads the six entries in dateFields order; an array shorter than six throws
     * ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun dateFromFields(dateParams: IntArray): Date = Date(dateToMillis(
                dateParams[0],
                dateParams[1],
                dateParams[2],
                dateParams[3],
                dateParams[4],
                dateParams[5]
    ))

    /**
     * Uses only dashes and an underscore as separators, with no colons or slashes.
     */
    @JvmStatic
    fun formatFileTimestamp(millis: Long): String = fileTimestampFormat.format(Date(millis))

    /**
     * Each call builds new instances from the default locale of that moment, replacing the old
     * ones along with any time zone that was set on them. Month names follow that locale.
     */
    @JvmStatic
    fun initFormats() {
        // Year-first, zero-padded fields down to milliseconds, so names from one zone sort
        // lexically in time order.
        imageTimeFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault())
        timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        // These two are String.format patterns, not date formats: hours, minutes and a unit, or
        // minutes and a unit.
        hoursMinutesPattern = "%d h %d %s"
        minutesShortPattern = "%d %s"
        dayMonthFormat = SimpleDateFormat("dd.MM.", Locale.getDefault())
        monthDayFormat = SimpleDateFormat("MM.dd.", Locale.getDefault())
        dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        slashDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateTimeSecondsFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        // The quoted 'Z' is a literal letter, not a zone offset, so the time is written in UTC.
        // The format without milliseconds gets UTC from its one caller before use.
        isoDateTimeMillisFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        isoDateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        dateTimeSecondsCommaFormat = SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.getDefault())
        compactDateTimeCommaFormat = SimpleDateFormat("yyyy.MM.dd, HH:mm", Locale.getDefault())
        dateTimeWithCommaFormat = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault())
        SimpleDateFormat("dd. MMM yyyy, HH:mm", Locale.getDefault())
        longDateTimeFormat = SimpleDateFormat("dd. MMMM yyyy, HH:mm", Locale.getDefault())
        slashDateTimeFormat = SimpleDateFormat("yyyy/MM/dd, HH:mm", Locale.getDefault())
        // Same pattern as dateTimeWithCommaFormat, but in its own instance;
        // parseCompactDateTimeMillis and the non-Japanese branch of parseLocalizedDateTime parse
        // with it.
        compactDateTimeFormat = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault())
        monthYearSlashFormat = SimpleDateFormat("MM/yyyy", Locale.getDefault())
        yearMonthSlashFormat = SimpleDateFormat("yyyy/MM", Locale.getDefault())
        monthYearFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        yearMonthNameFormat = SimpleDateFormat("yyyy MMMM", Locale.getDefault())
        legalTextDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        fileTimestampFormat = SimpleDateFormat("dd-MM-yyyy_HH-mm", Locale.getDefault())
        monthNameFormat = SimpleDateFormat("MMMM", Locale.getDefault())
        yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        SimpleDateFormat("MMM", Locale.getDefault())
        // Month-first with slashes, regardless of the chosen language.
        challengeDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
    }

    /** A challenge's completion date, in the challenge date format. */
    @JvmStatic
    fun formatCompletionTime(millis: Long): String = challengeDateFormat.format(Date(millis))

    /**
     * Checked in the default time zone, so the answer depends on the device zone for instants near
     * midnight.
     */
    @JvmStatic
    fun isFirstOfMonth(timestamp: Long): Boolean {
        val calendar = GregorianCalendar()
        calendar.timeInMillis = timestamp
        return calendar.get(Calendar.DAY_OF_MONTH) == 1
    }

    /**
     * Same local-zone rule as isFirstOfMonth, tested against Calendar.MONDAY.
     */
    @JvmStatic
    fun isMonday(timestamp: Long): Boolean {
        val calendar = GregorianCalendar()
        calendar.timeInMillis = timestamp
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
    }

}
