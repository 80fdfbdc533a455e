package app.core

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.language.Language
import de.daldazo.vwconnect.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimePeriod(pattern: String) {

    private var startWeekday = -1
    private var startDay = -1
    private var startMonth = -1
    private var startHour = -1
    private var startMinute = -1

    private var endWeekday = -1
    private var endDay = -1
    private var endMonth = -1
    private var endHour = -1
    private var endMinute = -1

    private var hasTimeRange = false
    private var startYearOffset = 0
    private var endYearOffset = 0

    private var startDate: Date? = null
    private var endDate: Date? = null

    private var mode: Int = 0

    // reference date used to format month and week day names
    private val baseDate: Date
        get() = Date(DateUtils.dateToMillis(2017, 0, 1, 0, 0, 0))

    /**
     * Check if given time is before the time period
     *
     * @param time time to check for in milliseconds
     * @return true if given time is before the time period, false otherwise
     */
    fun isBeforeStart(time: Long): Boolean {
        // startDate is set only in MODE_DATE, so this throws for any other mode.
        val date = toAdjustedDate(time)
        return startDate!!.after(date)
    }

    /**
     * Check if given time is after the time period
     *
     * @param time time to check for in milliseconds
     * @return true if given time is after the time period, false otherwise
     */
    fun isAfterEnd(time: Long): Boolean {
        // endDate exists only in MODE_DATE, so this throws otherwise.
        val date = toAdjustedDate(time)
        return endDate!!.before(date)
    }

    /**
     * Checks if given hour is in time period
     *
     * @param time time to check for in milliseconds
     * @return true if hour is within, false otherwise
     */
    private fun isHourInRange(time: Long): Boolean {
        // Taking epoch millis modulo a day counts from UTC midnight. Example: 90,000,000 %
        // 86,400,000 = 3,600,000, which is hour 1.
        return isInCyclicRange(time % DAY_MSEC / HOUR_MSEC, startHour.toLong(), endHour.toLong())
    }

    /**
     * Checks if given minute is in time period
     *
     * @param time time to check for in milliseconds
     * @return true if minute is within, false otherwise
     */
    private fun isMinuteInRange(time: Long): Boolean {
        return isInCyclicRange(time % HOUR_MSEC / MINUTE_MSEC, startMinute.toLong(), endMinute.toLong())
    }

    /**
     * The pattern is "start - end", or a single side used for both. Each side is exactly two
     * space-separated tokens, a date and a time, e.g. "1/15 8:00 - 3/20 18:30". The date is
     * month/day or a weekday number, the time is hh:mm or hh, and "*" leaves a field open. Any
     * other shape throws IllegalArgumentException.
     */
    init {
        // split period into two parts
        val patternParts = pattern.split("-".toRegex()).toTypedArray()
        var startParts =
            if (patternParts.size == 2) {
                // split start string into parts
                patternParts[0].trim({ it <= ' ' }).split(" ".toRegex()).toTypedArray()
            } else if (patternParts.size == 1) {
                // split start string into parts
                patternParts[0].trim({ it <= ' ' }).split(" ".toRegex()).toTypedArray()
            } else {
                throw IllegalArgumentException("Pattern does not contain a proper time period.")
            }
        var endParts =
            if (patternParts.size == 2) {
                // split end string into parts
                patternParts[1].trim({ it <= ' ' }).split(" ".toRegex()).toTypedArray()
            } else if (patternParts.size == 1) {
                // split end string into parts
                patternParts[0].trim({ it <= ' ' }).split(" ".toRegex()).toTypedArray()
            } else {
                throw IllegalArgumentException("Pattern does not contain a proper time period.")
            }

        // Extra spaces between the tokens produce empty parts and fail this check.
        if (startParts.size != 2 || endParts.size != 2) {
            throw IllegalArgumentException("Pattern does not contain a proper time period.")
        }

        // start time of day
        if (startParts[1].contains(":")) {
            // hh:mm
            val time = startParts[1].split(":".toRegex()).toTypedArray()
            hasTimeRange = true

            if (time[0] != "*") {
                startHour = Integer.parseInt(time[0])
            } else {
                startHour = 0
                hasTimeRange = false
            }

            if (time[1] != "*") {
                startMinute = Integer.parseInt(time[1])
            } else {
                startMinute = 0
                hasTimeRange = false
            }
        } else if (startParts[1] != "*") {
            // hh:00
            startHour = Integer.parseInt(startParts[1])
            startMinute = 0
            hasTimeRange = true
        } else {
            // 00:00
            startHour = 0
            startMinute = 0
            hasTimeRange = false
        }

        // end time of day
        val startHasTimeRange = hasTimeRange
        if (endParts[1].contains(":")) {
            // hh:mm
            val time = endParts[1].split(":".toRegex()).toTypedArray()
            // Set from the end time here; the start side is merged in after this block.
            hasTimeRange = true

            if (time[0] != "*") {
                endHour = Integer.parseInt(time[0])
            } else {
                // 23:59
                endHour = 23
                hasTimeRange = false
            }

            if (time[1] != "*") {
                endMinute = Integer.parseInt(time[1])
            } else {
                // 23:59
                endMinute = 59
                hasTimeRange = false
            }
        } else if (endParts[1] != "*") {
            // hh:59
            endHour = Integer.parseInt(endParts[1])
            endMinute = 59
            hasTimeRange = true
        } else {
            // 23:59
            endHour = 23
            endMinute = 59
            hasTimeRange = false
        }
        hasTimeRange = hasTimeRange || startHasTimeRange

        // start date
        if (startParts[0].contains("/")) {
            // month/day
            val date = startParts[0].split("/".toRegex()).toTypedArray()

            if (date[0] != "*") {
                // Stored zero-based, like the month passed to DateUtils.dateToMillis.
                startMonth = Integer.parseInt(date[0]) - 1
            }

            if (date[1] != "*") {
                startDay = Integer.parseInt(date[1])
            }
        } else {
            // week day
            if (startParts[0] != "*") {
                startWeekday = Integer.parseInt(startParts[0])
            }
        }

        // end date
        if (endParts[0].contains("/")) {
            // month/day
            val date = endParts[0].split("/".toRegex()).toTypedArray()

            if (date[0] != "*") {
                endMonth = Integer.parseInt(date[0]) - 1
            }

            if (date[1] != "*") {
                endDay = Integer.parseInt(date[1])
            }
        } else {
            // week day
            if (endParts[0] != "*") {
                endWeekday = Integer.parseInt(endParts[0])
            }
        }

        // A start month after the end month means the period crosses New Year. If the end lies in
        // March or later, or is 29 February, the start moves back to BASE_YEAR - 1 so the end
        // stays in 2000, which is a leap year and so has 29 February. Otherwise the end moves
        // forward to 2001. Example: 11/1 - 1/31 gives startMonth 10 and endMonth 0, so the period
        // runs from 1 November 2000 to 31 January 2001.
        if (startMonth != -1 && endMonth != -1) {
            if (startMonth > endMonth) {
                if (endMonth > 1 || endMonth == 1 && endDay == 29) {
                    startYearOffset = -1
                } else {
                    endYearOffset = 1
                }
            }

            startDate =
                    if (startDay != -1) {
                        Date(DateUtils.dateToMillis(BASE_YEAR + startYearOffset, startMonth, startDay, startHour, startMinute, 0))
                    } else {
                        // Without a day the period starts on the 1st of the month.
                        Date(DateUtils.dateToMillis(BASE_YEAR + startYearOffset, startMonth, 1, startHour, startMinute, 0))
                    }

            endDate =
                    if (endDay != -1) {
                        // Second 59 makes the end minute inclusive.
                        Date(DateUtils.dateToMillis(BASE_YEAR + endYearOffset, endMonth, endDay, endHour, endMinute, 59))
                    } else {
                        Date(DateUtils.dateToMillis(BASE_YEAR + endYearOffset, endMonth, DateUtils.daysInMonth(endMonth, BASE_YEAR + endYearOffset), endHour, endMinute, 59))
                    }

            // Mode precedence: full dates, then day of month, then weekday, then time of day. If
            // none matches, mode stays 0, where isActive is false and getPercentage returns 0.
            mode = MODE_DATE
        } else if (startDay != -1 && endDay != -1) {
            mode = MODE_DAY_OF_MONTH

        } else if (startWeekday != -1 && endWeekday != -1) {
            mode = MODE_WEEKDAY

        } else if (hasTimeRange) {
            mode = MODE_TIME_OF_DAY

        } else {
            mode = 0
        }
    }

    // user readable string
    fun formatPeriod(): String {
        var timePeriod: String
        val formatterWeekday = SimpleDateFormat("EE", Locale.getDefault())
        val formatterMonth = SimpleDateFormat("MMM", Locale.getDefault())

        // for Japanese locale
        if (AvaCarApp.getChosenLanguage() === Language.Japanese &&
                startDay != -1 && startMonth != -1 && endDay != -1 && endMonth != -1
        ) {
            val fmt = DateFormat.getDateInstance(DateFormat.LONG, Locale("ja"))
            val timeFormat = SimpleDateFormat("HH:mm", Locale("ja"))

            val startTimeMillis = DateUtils.dateToMillis(2017, startMonth, startDay, startHour, startMinute, 0)
            val timePeriodStart = Date(startTimeMillis)

            var formatted = fmt.format(timePeriodStart)
            // Drops the first five characters of the long date. For this four-digit year they hold
            // the year and its marker.
            formatted = formatted.substring(5)
            timePeriod = formatted + " " + timeFormat.format(timePeriodStart) + " ~ "
            val endTimeMillis = DateUtils.dateToMillis(2017, endMonth, endDay, endHour, endMinute, 0)
            val timePeriodEnd = Date(endTimeMillis)
            formatted = fmt.format(timePeriodEnd)
            formatted = formatted.substring(5)
            timePeriod += formatted + " " + timeFormat.format(timePeriodEnd)

            return timePeriod
        }

        timePeriod = ""

        if (startDay != -1) {
            // day
            timePeriod += startDay.toString()
        }

        if (startMonth != -1) {
            // month
            val date = baseDate
            date.month = startMonth
            timePeriod += " " + formatterMonth.format(date)
        }

        if (startWeekday != -1) {
            // week day
            val date = baseDate
            // Uses the weekday number as the day of January 2017. 1 January 2017 was a Sunday, so
            // weekday n is formatted as day n of that week.
            date.date = startWeekday
            timePeriod += " " + formatterWeekday.format(date)
        }

        var spaceHour: Boolean

        if (startHour != -1) {
            // hour
            spaceHour = startHour >= 0 && startHour <= 9
            timePeriod += " " + (if (spaceHour) "0" + startHour else startHour.toString())
            spaceHour = true
        } else {
            spaceHour = false
        }

        if (spaceHour) {
            timePeriod += " " + AvaCarApp.getInstance().getResources().getString(R.string.h)
        }

        if (startMinute != -1) {
            spaceHour = startMinute >= 0 && startMinute <= 9
            timePeriod += if (spaceHour) " 0" + startMinute + " " + AvaCarApp.getInstance().getResources().getString(R.string.unit_minutes) else " " + startMinute + " " + AvaCarApp.getInstance().getResources().getString(R.string.unit_minutes)
        }

        timePeriod += " \u2013 "

        if (endDay != -1) {
            // day
            timePeriod += endDay.toString()
        }

        if (endMonth != -1) {
            // month
            val date = baseDate
            date.month = endMonth
            timePeriod += " " + formatterMonth.format(date)
        }

        if (endWeekday != -1) {
            // week day
            val date = baseDate
            date.date = endWeekday
            timePeriod += " " + formatterWeekday.format(date)
        }

        if (endHour != -1) {
            // hour
            spaceHour = endHour >= 0 && endHour <= 9
            timePeriod += " " + if (spaceHour) "0" + endHour else endHour.toString()
            spaceHour = true
        } else {
            spaceHour = false
        }

        if (spaceHour) {
            timePeriod += " " + AvaCarApp.getInstance().getResources().getString(R.string.h)
        }

        if (endMinute != -1) {
            spaceHour = endMinute >= 0 && endMinute <= 9
            timePeriod += if (spaceHour) " 0" + endMinute + " " + AvaCarApp.getInstance().getResources().getString(R.string.unit_minutes) else " " + endMinute + " " + AvaCarApp.getInstance().getResources().getString(R.string.unit_minutes)
        }

        return timePeriod
    }

    fun getPercentage(start: Long, end: Long): Double {
        var result = 0.0

        // When both endpoints are active and less than a day apart the whole interval counts as
        // 100 percent, without computing the overlap.
        if (isWholeDayActive(start, end) && (end - start) / DAY_MSEC == 0L) {
            result = 100.0
        } else {
            when (mode) {
                MODE_DATE -> result = percentOfDates(start, end)
                MODE_TIME_OF_DAY -> result = percentOfDay(start, end)
                MODE_DAY_OF_MONTH -> result = percentOfMonths(start, end)
                MODE_WEEKDAY -> result = percentOfWeeks(start, end)
            }
        }

        return result
    }

    // true if both timestamps are active; in time of day mode they also have to lie on the same day
    fun isWholeDayActive(start: Long, end: Long): Boolean {
        if (mode == MODE_TIME_OF_DAY) {
            // Integer division, so 0 means the two stamps are less than 24 h apart. In every mode
            // only the two endpoints are tested, not the stretch between them.
            val days = (end - start) / DAY_MSEC
            return days == 0L && isActive(start) && isActive(end)
        }
        return isActive(start) && isActive(end)
    }

    fun isActive(time: Long): Boolean {
        val date = toAdjustedDate(time)

        var active = false
        var validActive = true

        when (mode) {
            MODE_WEEKDAY -> {
                val weekday = DateUtils.dayOfWeek(time)
                active = isWeekdayInRange(weekday)
                if (active && hasTimeRange) {
                    if (weekday == startWeekday) {
                        // Minutes since UTC midnight. The start weekday counts only from the start
                        // time on and the end weekday only up to the end time, while the days
                        // between count in full.
                        val now = time % DAY_MSEC / MINUTE_MSEC
                        var start: Long = 0
                        if (startHour != -1) start += (startHour * 60).toLong()
                        if (startMinute != -1) start += startMinute.toLong()
                        validActive = start <= now
                    } else if (weekday == endWeekday) {
                        val now = time % DAY_MSEC / MINUTE_MSEC
                        var end: Long = 0
                        if (endHour != -1) end += (endHour * 60).toLong()
                        if (endMinute != -1) end += endMinute.toLong()
                        validActive = end >= now
                    }
                }
            }
            MODE_TIME_OF_DAY -> {
                active = true
                if (startHour != -1 && endHour != -1) {
                    // Compares in seconds of the day. Minutes alone are used only when no hours
                    // are set.
                    if (startMinute != -1 && endMinute != -1) {
                        // compare in seconds of the day
                        val secondsOfDay = DateUtils.timeOfDaySeconds(time)
                        val start = startHour * 60L * 60L + startMinute * 60
                        val end = endHour * 60L * 60L + endMinute * 60
                        validActive = isInCyclicRange(secondsOfDay, start, end)
                    } else {
                        validActive = isHourInRange(time)
                    }
                } else if (startMinute != -1 && endMinute != -1) {
                    validActive = isMinuteInRange(time)
                }
            }
            MODE_DATE -> active = isDateInRange(date)
            MODE_DAY_OF_MONTH -> {
                active = isDayOfMonthInRange(DateUtils.dayOfMonth(time))
            }
        }
        return active && validActive
    }

    /**
     * Get percent (0..100) of the monitoring interval covered by this time period.
     *
     * @param start monitoring interval start timestamp
     * @param end   monitoring interval end timestamp
     * @return percent (0..100) of the interval covered by the time period
     */
    private fun percentOfDates(start: Long, end: Long): Double {
        // convert to time period year
        val adjusted_start = toAdjustedDate(start)
        val adjusted_end = toAdjustedDate(end)

        // Only reached in MODE_DATE, where both dates are set.
        return computePercent(startDate!!.time, endDate!!.time, adjusted_start.time, adjusted_end.time)
    }

    private fun percentOfMonths(start: Long, end: Long): Double {
        val input_start = DateUtils.dateFields(start)
        val input_end = DateUtils.dateFields(end)

        val deltaMonth = daysBetween(input_start, input_end)

        val inputFields_start = intArrayOf(BASE_YEAR, BASE_MONTH, input_start[FIELD_DAY],
                input_start[FIELD_HOUR], input_start[FIELD_MINUTE], input_start[FIELD_SECOND])

        // Both input stamps are projected onto the same base month. The end keeps its distance
        // through the added day difference.
        val inputFields_end = intArrayOf(BASE_YEAR, BASE_MONTH, input_start[FIELD_DAY] + deltaMonth,
                input_end[FIELD_HOUR], input_end[FIELD_MINUTE], input_end[FIELD_SECOND])

        val timePeriodFields_start = intArrayOf(
                BASE_YEAR, BASE_MONTH, startDay,
                startHour, startMinute, 0
        )

        val timePeriodFields_end = intArrayOf(BASE_YEAR, BASE_MONTH, endDay

                , endHour, endMinute, 59)

        // period wraps into the next month
        if (startDay > endDay) {
            timePeriodFields_end[FIELD_MONTH]++
        }

        val timePeriodStart = DateUtils.dateFromFields(timePeriodFields_start).time
        val timePeriodEnd = DateUtils.dateFromFields(timePeriodFields_end).time

        val inputStart = DateUtils.dateFromFields(inputFields_start).time
        val inputEnd = DateUtils.dateFromFields(inputFields_end).time

        return computePercent(timePeriodStart, timePeriodEnd, inputStart, inputEnd)
    }

    private fun percentOfDay(start: Long, end: Long): Double {
        val input_start = DateUtils.dateFields(start)
        val input_end = DateUtils.dateFields(end)

        val deltaDays = daysBetween(input_start, input_end)

        val inputFields_start = intArrayOf(BASE_YEAR, BASE_MONTH, BASE_DAY + 1,
                input_start[FIELD_HOUR], input_start[FIELD_MINUTE], input_start[FIELD_SECOND])

        // Both intervals are laid on the same base day. The input end is shifted by its day
        // difference so that multi-day inputs keep their length.
        val inputFields_end = intArrayOf(BASE_YEAR, BASE_MONTH, BASE_DAY + 1 + deltaDays,
                input_end[FIELD_HOUR], input_end[FIELD_MINUTE], input_end[FIELD_SECOND])

        val timePeriodFields_start = intArrayOf(
                BASE_YEAR, BASE_MONTH,
                BASE_DAY + 1,
                startHour, startMinute, 0
        )

        val timePeriodFields_end = intArrayOf(BASE_YEAR, BASE_MONTH, BASE_DAY + 1
                , endHour, endMinute, 59
        )

        val timePeriodStart = DateUtils.dateFromFields(timePeriodFields_start).time
        val timePeriodEnd = DateUtils.dateFromFields(timePeriodFields_end).time

        val inputStart = DateUtils.dateFromFields(inputFields_start).time
        val inputEnd = DateUtils.dateFromFields(inputFields_end).time

        return computePercent(timePeriodStart, timePeriodEnd, inputStart, inputEnd)
    }

    private fun percentOfWeeks(start: Long, end: Long): Double {
        val timePeriodFields_start = intArrayOf(BASE_YEAR, BASE_MONTH, BASE_DAY + startWeekday,
                startHour, startMinute, 0)

        val timePeriodFields_end = intArrayOf(BASE_YEAR, BASE_MONTH, BASE_DAY + endWeekday,
                endHour, endMinute, 59)

        var deltaWeekDay = 0
        // A period that wraps the week, e.g. weekday 5 to 1, gets its end pushed 7 days on so that
        // the end lies after the start.
        if (startWeekday > endWeekday) {
            // deltaWeekDay records the same 7-day shift for the input interval.
            timePeriodFields_end[FIELD_DAY] += 7
            deltaWeekDay = 7
        }

        val input_start = DateUtils.dateFields(start)
        val input_end = DateUtils.dateFields(end)

        // Holds the weekday of the interval start and hides the day-of-month property of the same
        // name.
        val startDay = DateUtils.dayOfWeek(start)
        val deltaDays = daysBetween(input_start, input_end)

        // if the time period wraps over the week end but the measurement interval does not
        // reach the end week day, the interval is not moved into the following week
        if (deltaWeekDay == 7 && (startDay > endWeekday || startDay + deltaDays < endWeekday)) {
            deltaWeekDay = 0
        }

        // The input start is placed on its own weekday, in the following week only when the period
        // wraps and the interval reaches the end weekday.
        val inputFields_start = intArrayOf(BASE_YEAR, BASE_MONTH, BASE_DAY + deltaWeekDay + startDay,
                input_start[FIELD_HOUR], input_start[FIELD_MINUTE], input_start[FIELD_SECOND])

        val inputFields_end = intArrayOf(BASE_YEAR, BASE_MONTH, inputFields_start[FIELD_DAY] + deltaDays,
                input_end[FIELD_HOUR], input_end[FIELD_MINUTE], input_end[FIELD_SECOND])

        val timePeriodStart = DateUtils.dateFromFields(timePeriodFields_start).time
        val timePeriodEnd = DateUtils.dateFromFields(timePeriodFields_end).time

        val inputStart = DateUtils.dateFromFields(inputFields_start).time
        val inputEnd = DateUtils.dateFromFields(inputFields_end).time

        return computePercent(timePeriodStart, timePeriodEnd, inputStart, inputEnd)
    }

    /**
     * Convert timestamp to time period year
     *
     * @param time time to check for in milliseconds
     * @return time with time period year
     */
    private fun toAdjustedDate(time: Long): Date {
        val inputFields = DateUtils.dateFields(time)
        // Moves the timestamp into the period's own years. Inputs whose month is below startMonth
        // go to the shifted end year when the end was pushed forward. Otherwise they stay in
        // BASE_YEAR, unless the start was pulled back, in which case they take the start year.
        inputFields[FIELD_YEAR] =
                if (startMonth > inputFields[FIELD_MONTH] && endYearOffset > 0) {
                    BASE_YEAR + endYearOffset
                } else if (startMonth > inputFields[FIELD_MONTH] || startYearOffset >= 0) {
                    BASE_YEAR
                } else {
                    BASE_YEAR + startYearOffset
                }
        return DateUtils.dateFromFields(inputFields)
    }

    /**
     * Get completed percent (0..100) relating to inputStart and inputEnd which is within timePeriod
     *
     * @param timeStart   timePeriod start
     * @param timeEnd     timePeriod end
     * @param inputStart  start timestamp
     * @param inputEnd    end timestamp
     * @return percent completed
     */
    private fun computePercent(timeStart: Long, timeEnd: Long, inputStart: Long, inputEnd: Long): Double {
        // Gives the overlap of the input interval with the period as a percentage of the input
        // length. Example: period 10:00-12:00 and input 9:00-11:00 give a 2 h duration minus 1 h
        // before the start, so 50.0. A negative overlap counts as 0, and a zero-length input
        // gives 0.
        val inputDuration = inputEnd - inputStart
        if (inputDuration == 0L) return 0.0
        val startsBefore = timeStart - inputStart
        val endsAfter = inputEnd - timeEnd

        var percent: Long
        if (startsBefore > 0L) {
            percent = inputDuration - startsBefore
        } else {
            percent = inputDuration
        }

        if (endsAfter > 0L) {
            percent -= endsAfter
        }

        return 100.0 * Math.max(percent, 0L) / inputDuration
    }

    /**
     * Checks if given date lies between start and end date, both inclusive
     *
     * @param date given date
     * @return true if date is within, false otherwise
     */
    private fun isDateInRange(date: Date): Boolean {
        // Both bounds are inclusive. Only valid in MODE_DATE.
        return (startDate!!.before(date) || startDate == date) && (endDate!!.after(date) || endDate == date)
    }

    /**
     * Checks if given date is in time period
     *
     * @param day given date as day
     * @return true if date is within, false otherwise
     */
    private fun isDayOfMonthInRange(day: Int): Boolean {
        return isInCyclicRange(day.toLong(), startDay.toLong(), endDay.toLong())
    }

    /**
     * Checks if given value is in cyclic interval defined by start and end values
     * Both boundaries are inclusive
     *
     * @param input value to check
     * @param start value of start
     * @param end   value of end
     * @return true if value is within, false otherwise
     */
    private fun isInCyclicRange(input: Long, start: Long, end: Long): Boolean {
        // Equal bounds match only that single value. With end < start the range wraps. Example:
        // start 22, end 6 accepts 23 and 3 but not 12.
        return if (end == start && input != start) {
            false
        } else if (end < start) {
            // wrap
            input >= start || input <= end
        } else {
            start <= input && input <= end
        }
    }

    /**
     * Checks if given weekday is in days specified in time period
     *
     * @param weekday given weekday
     * @return true if weekday is within, false otherwise
     */
    private fun isWeekdayInRange(weekday: Int): Boolean {
        return isInCyclicRange(weekday.toLong(), startWeekday.toLong(), endWeekday.toLong())
    }

    // calendar days from the day of startFields to the day of endFields
    private fun daysBetween(startFields: IntArray, endFields: IntArray): Int {
        val startNoon = DateUtils.dateFromFields(intArrayOf(startFields[FIELD_YEAR], startFields[FIELD_MONTH], startFields[FIELD_DAY], 12, 0, 0)).time
        val endNoon = DateUtils.dateFromFields(intArrayOf(endFields[FIELD_YEAR], endFields[FIELD_MONTH], endFields[FIELD_DAY], 12, 0, 0)).time
        return Math.round((endNoon - startNoon).toDouble() / DAY_MSEC).toInt()
    }

    companion object {

        private const val MODE_DATE = 1
        private const val MODE_DAY_OF_MONTH = 2
        private const val MODE_WEEKDAY = 3
        private const val MODE_TIME_OF_DAY = 4

        private const val BASE_YEAR = 2000
        private const val BASE_MONTH = 1
        private const val BASE_DAY = 1

        private const val DAY_MSEC = 86400000L
        private const val HOUR_MSEC = 3600000L
        private const val MINUTE_MSEC = 60000L

        // indices into date field arrays
        private const val FIELD_YEAR = 0
        private const val FIELD_MONTH = 1
        private const val FIELD_DAY = 2
        private const val FIELD_HOUR = 3
        private const val FIELD_MINUTE = 4
        private const val FIELD_SECOND = 5
    }
}
