/*
 * Parses a textual period into start and end fields, where -1 marks a part that was not given, and
 * picks one of five modes from the parts that are present. isActiveAt and isActiveDuring test
 * instants against that mode, getPercentage reports how much of an interval the period covers, and
 * describe renders the fields as display text. Month-and-day periods are stored as reference dates
 * in the year 2000, shifted by a year offset for periods that cross the new year. toAdjustedDate
 * moves tested times into that same reference year, so the real year never matters. The other
 * modes compare fields, or map both sides onto fixed reference days.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Parses "<date> <time> - <date> <time>"; a date is "month/day" or a weekday number, a time is "hour" or
// "hour:minute", and "*" is a wildcard.
public class TimePeriod {
    /**
     * Weekday number from a bare date token; startDay and startMonth come from a "month/day"
     * token, with the month stored zero-based.
     */
    private int startDate = -1;
    private int startDay = -1;
    private int startMonth = -1;
    /**
     * The constructor sets all four hour and minute fields on every path, so -1 never survives
     * parsing for them.
     */
    private int startHour = -1;
    private int startMinute = -1;
    private int endDate = -1;
    private int endDay = -1;
    private int endMonth = -1;
    private int endHour = -1;
    private int endMinute = -1;
    /**
     * Added to the reference year 2000; at most one of the two becomes nonzero, and only for
     * month-and-day periods whose start month is after the end month.
     */
    private int startYearOffset = 0;
    private int endYearOffset = 0;
    /**
     * Built only in mode 1 and null otherwise, so isBetweenDates, isStartAfter, isEndBefore and
     * percentOfDateRange need a mode 1 period.
     */
    private Date startDateTime = null;
    private Date endDateTime = null;
    /**
     * True when either end gives a numeric time; a "*" in the hour or minute of an end counts as
     * no time for that end.
     */
    private boolean hasTime = false;
    // 1: month/day dates, 2: days of month, 3: weekdays, 4: time of day only, 0: none
    private int mode;

    public TimePeriod(String pattern) {
        // Example: "12/24 18:00 - 12/26 *" splits into two sides of two space-separated tokens
        // each. A pattern without "-" makes start and end the same. More than one "-", or a side
        // with extra spaces or tokens, throws IllegalArgumentException.
        String[] periodParts = pattern.split("-");
        String[] startParts;
        String[] endParts;
        if (periodParts.length == 2) {
            startParts = periodParts[0].trim().split(" ");
            endParts = periodParts[1].trim().split(" ");
        } else if (periodParts.length == 1) {
            startParts = periodParts[0].trim().split(" ");
            endParts = periodParts[0].trim().split(" ");
        } else {
            throw new IllegalArgumentException("Pattern does not contain a proper time period.");
        }
        if (startParts.length != 2 || endParts.length != 2) {
            throw new IllegalArgumentException("Pattern does not contain a proper time period.");
        }
        String[] timeParts;
        // Start time: "8:30" gives 8 and 30, "8" gives 8:00, and a "*" in either place becomes 0
        // and marks the start as having no time.
        if (startParts[1].contains(":")) {
            timeParts = startParts[1].split(":");
            this.hasTime = true;
            if (!timeParts[0].equals("*")) {
                this.startHour = Integer.parseInt(timeParts[0]);
            } else {
                this.startHour = 0;
                this.hasTime = false;
            }
            if (!timeParts[1].equals("*")) {
                this.startMinute = Integer.parseInt(timeParts[1]);
            } else {
                this.startMinute = 0;
                this.hasTime = false;
            }
        } else if (!startParts[1].equals("*")) {
            this.startHour = Integer.parseInt(startParts[1]);
            this.startMinute = 0;
            this.hasTime = true;
        } else {
            this.startHour = 0;
            this.startMinute = 0;
            this.hasTime = false;
        }
        // End fields default to the latest moment: a wildcard becomes 23 or 59, and an hour-only
        // end keeps minute 59, so "17" ends at 17:59. A start time counts even when the end has none.
        boolean startHasTime = this.hasTime;
        if (endParts[1].contains(":")) {
            timeParts = endParts[1].split(":");
            this.hasTime = true;
            if (!timeParts[0].equals("*")) {
                this.endHour = Integer.parseInt(timeParts[0]);
            } else {
                this.endHour = 23;
                this.hasTime = false;
            }
            if (!timeParts[1].equals("*")) {
                this.endMinute = Integer.parseInt(timeParts[1]);
            } else {
                this.endMinute = 59;
                this.hasTime = false;
            }
        } else if (endParts[1].equals("*")) {
            this.endHour = 23;
            this.endMinute = 59;
            this.hasTime = false;
        } else {
            this.endHour = Integer.parseInt(endParts[1]);
            this.endMinute = 59;
            this.hasTime = true;
        }
        this.hasTime = this.hasTime || startHasTime;
        String[] dateParts;
        // Month and day wildcards leave their field at -1, a bare number goes to startDate, and
        // "*" leaves everything unset; non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        if (startParts[0].contains("/")) {
            dateParts = startParts[0].split("/");
            if (!dateParts[0].equals("*")) {
                this.startMonth = Integer.parseInt(dateParts[0]) - 1;
            }
            if (!dateParts[1].equals("*")) {
                this.startDay = Integer.parseInt(dateParts[1]);
            }
        } else if (!startParts[0].equals("*")) {
            this.startDate = Integer.parseInt(startParts[0]);
        }
        if (endParts[0].contains("/")) {
            dateParts = endParts[0].split("/");
            if (!dateParts[0].equals("*")) {
                this.endMonth = Integer.parseInt(dateParts[0]) - 1;
            }
            if (!dateParts[1].equals("*")) {
                this.endDay = Integer.parseInt(dateParts[1]);
            }
        } else if (!endParts[0].equals("*")) {
            this.endDate = Integer.parseInt(endParts[0]);
        }
        if (this.startMonth != -1 && this.endMonth != -1) {
            // A period that wraps around the new year spans two years.
            if (this.startMonth > this.endMonth) {
                // An end in January or February moves to 2001, except February 29, which 2001
                // lacks; any other wrap moves the start back to 1999. Example: "12/1 * - 3/1 *"
                // has start month 11 and end month 2, so the start becomes 1 December 1999.
                if (this.endMonth <= 1 && (this.endMonth != 1 || this.endDay != 29)) {
                    this.endYearOffset = 1;
                } else {
                    this.startYearOffset = -1;
                }
            }
            if (this.startDay != -1) {
                // Start dates begin at second 0 and end dates at second 59, so both bounds include
                // their whole minute; a missing start day means the 1st.
                this.startDateTime = new Date(DateUtils.dateToMillis(this.startYearOffset + 2000, this.startMonth, this.startDay, this.startHour, this.startMinute, 0));
            } else {
                this.startDateTime = new Date(DateUtils.dateToMillis(this.startYearOffset + 2000, this.startMonth, 1, this.startHour, this.startMinute, 0));
            }
            if (this.endDay != -1) {
                this.endDateTime = new Date(DateUtils.dateToMillis(this.endYearOffset + 2000, this.endMonth, this.endDay, this.endHour, this.endMinute, 59));
            } else {
                // A missing end day means the last day of the end month in the end's reference
                // year.
                this.endDateTime = new Date(DateUtils.dateToMillis(this.endYearOffset + 2000, this.endMonth, DateUtils.daysInMonth(this.endMonth, this.endYearOffset + 2000), this.endHour, this.endMinute, 59));
            }
            this.mode = 1;
        } else if (this.startDay == -1 || this.endDay == -1) {
            if (this.startDate == -1 || this.endDate == -1) {
                this.mode = this.hasTime ? 4 : 0;
            } else {
                this.mode = 3;
            }
        } else {
            this.mode = 2;
        }
    }

    public double getPercentage(long from, long to) {
        // Returning 100 here, for both ends active and less than a day apart, means the
        // mode-specific overlap below is only computed for partial coverage.
        if (isActiveDuring(from, to) && (to - from) / 86400000 == 0) {
            return 100.0d;
        }
        // Mode 0 never covers any part of an interval.
        switch (this.mode) {
            case 1:
                return percentOfDateRange(from, to);
            case 2:
                return percentOfMonthDayRange(from, to);
            case 3:
                return percentOfWeekdayRange(from, to);
            case 4:
                return percentOfTimeOfDayRange(from, to);
            default:
                return 0.0d;
        }
    }

    public Date getStartDateTime() {
        return this.startDateTime;
    }

    public Date getEndDateTime() {
        return this.endDateTime;
    }

    // Checks value against [start, end]; an end below the start wraps around.
    private boolean isInWrappedRange(long value, long start, long end) {
        // Equal bounds match only that exact value.
        if (end == start && value != start) {
            return false;
        }
        if (end > start && (start > value || value > end)) {
            return false;
        }
        // Reached with an end below the start, where the range wraps: for start 22 and end 6, the
        // values 23 and 3 match but 12 does not.
        if (end >= start || (value >= start || value <= end)) {
            return true;
        }
        return false;
    }

    private boolean isInMinuteRange(long time) {
        // Works on the raw epoch value, so the minute here and the hour below are those of the UTC
        // clock.
        return isInWrappedRange(((time % 3600000) / 60000), (long) this.startMinute, (long) this.endMinute);
    }

    private boolean isInHourRange(long time) {
        return isInWrappedRange(((time % 86400000) / 3600000), (long) this.startHour, (long) this.endHour);
    }

    private boolean isInDateRange(int dayOfWeek) {
        return isInWrappedRange((long) dayOfWeek, (long) this.startDate, (long) this.endDate);
    }

    private boolean isInDayRange(int dayOfMonth) {
        return isInWrappedRange((long) dayOfMonth, (long) this.startDay, (long) this.endDay);
    }

    private boolean isBetweenDates(Date date) {
        // Both bounds are inclusive.
        if (!(this.startDateTime.before(date) || this.startDateTime.equals(date))) {
            return false;
        }
        if (this.endDateTime.after(date) || this.endDateTime.equals(date)) {
            return true;
        }
        return false;
    }

    public boolean isStartAfter(long time) {
        // Compares against the time moved into the reference year, so only month, day and time of
        // day matter; needs a mode 1 period.
        Date adjustedDate = toAdjustedDate(time);
        return getStartDateTime().after(adjustedDate);
    }

    public boolean isEndBefore(long time) {
        Date adjustedDate = toAdjustedDate(time);
        return getEndDateTime().before(adjustedDate);
    }

    public boolean isActiveDuring(long from, long to) {
        if (this.mode != 4) {
            // Modes other than 4 check only the two end points, not the instants between them.
            return isActiveAt(from) && isActiveAt(to);
        } else {
            // Integer division truncates toward zero, so any span shorter than a day passes: 8:00
            // to 9:00 gives -3600000 / 86400000 = 0.
            if ((from - to) / 86400000 != 0 || !isActiveAt(from) || !isActiveAt(to)) {
                return false;
            }
            return true;
        }
    }

    public boolean isActiveAt(long time) {
        Date adjustedDate = toAdjustedDate(time);
        boolean inRange;
        boolean inTime;
        switch (this.mode) {
            case 0:
                return false;
            case 1:
                inRange = isBetweenDates(adjustedDate);
                inTime = true;
                break;
            case 2:
                // The day of the month alone decides; month and year are ignored.
                inRange = isInDayRange(DateUtils.dayOfMonth(time));
                inTime = true;
                break;
            case 3: {
                int dayOfWeek = DateUtils.dayOfWeek(time);
                inRange = isInDateRange(dayOfWeek);
                inTime = true;
                // On the first and last weekday the time of day limits the period.
                if (inRange && this.hasTime) {
                    // Minute of the UTC day from the raw epoch value. Example: a start of "2 8:30"
                    // sets the limit to 510, so 8:00 (480) on weekday 2 is outside.
                    long minuteOfDay = time % 86400000L / 60000L;
                    long limit = 0L;
                    if (dayOfWeek == this.startDate) {
                        if (this.startHour != -1) {
                            limit += (long) (this.startHour * 60);
                        }
                        if (this.startMinute != -1) {
                            limit += (long) this.startMinute;
                        }
                        inTime = limit <= minuteOfDay;
                    } else if (dayOfWeek == this.endDate) {
                        if (this.endHour != -1) {
                            limit += (long) (this.endHour * 60);
                        }
                        if (this.endMinute != -1) {
                            limit += (long) this.endMinute;
                        }
                        inTime = limit >= minuteOfDay;
                    }
                }
                break;
            }
            case 4:
                if (this.startHour != -1 && this.endHour != -1) {
                    if (this.startMinute != -1 && this.endMinute != -1) {
                        // Compares seconds of the day; for "8:00 - 17:30" the bounds are 28800 and
                        // 63000, and an end below the start wraps past midnight.
                        inTime = isInWrappedRange(DateUtils.timeOfDaySeconds(time), this.startHour * 60L * 60L + this.startMinute * 60, this.endHour * 60L * 60L + this.endMinute * 60);
                    } else {
                        inTime = isInHourRange(time);
                    }
                } else {
                    inTime = this.startMinute == -1 || this.endMinute == -1 || isInMinuteRange(time);
                }
                inRange = true;
                break;
            default:
                return false;
        }
        return inRange && inTime;
    }

    private Date baseDate() {
        // A fresh instance on each call, since describe changes its month or day.
        return new Date(DateUtils.dateToMillis(2017, 0, 1, 0, 0, 0));
    }

    // Moves the time into the reference year used for the period's dates.
    private Date toAdjustedDate(long time) {
        // Example: for "11/1 * - 1/31 *", startMonth is 10 and endYearOffset is 1. A January time
        // satisfies 10 > 0 and goes to 2001; a November time stays in 2000.
        int year = 2000;
        // Only the year field is replaced; month, day and time are kept.
        int[] dateFields = DateUtils.dateFields(time);
        // Only the mode 1 branch of the constructor sets the offsets, so outside mode 1 the year
        // is always 2000.
        if (this.startMonth > dateFields[1] && this.endYearOffset > 0) {
            year = 2000 + this.endYearOffset;
        } else if (this.startMonth <= dateFields[1] && this.startYearOffset < 0) {
            year = 2000 + this.startYearOffset;
        }
        dateFields[0] = year;
        return DateUtils.dateFromFields(dateFields);
    }

    // Percentage of [from, to] that lies within [rangeStart, rangeEnd].
    private double percentOverlap(long rangeStart, long rangeEnd, long from, long to) {
        // Example: range [10, 20] with from 5 and to 25 gives total 20, startGap 5, endGap 5 and
        // covered 10, so the result is 50. No overlap gives 0, and so does a zero-length sample.
        long total = to - from;
        if (total == 0) {
            return 0.0d;
        }
        long startGap = rangeStart - from;
        long endGap = to - rangeEnd;
        long covered = total;
        if (startGap > 0) {
            covered = total - startGap;
        }
        // Clamped at 0, so a sample wholly outside the range never gives a negative share.
        return Math.max(endGap > 0 ? covered - endGap : covered, 0) * 100.0d / total;
    }

    private double percentOfWeekdayRange(long from, long to) {
        // Weekday w is placed on day w + 1 of a reference month, with the start at second 0 and
        // the end at second 59 of its minute.
        int[] rangeStart = new int[]{2000, 1, (this.startDate + 2) - 1, this.startHour, this.startMinute, 0};
        int[] rangeEnd = new int[]{2000, 1, (this.endDate + 2) - 1, this.endHour, this.endMinute, 59};
        int wrapDays = 0;
        // A wrapping range such as weekday 5 to 1 has its end pushed a week later, to day 9, after
        // start day 6.
        if (this.startDate > this.endDate) {
            rangeEnd[2] = rangeEnd[2] + 7;
            wrapDays = 7;
        }
        int[] fromFields = DateUtils.dateFields(from);
        int[] toFields = DateUtils.dateFields(to);
        int dayOfWeek = DateUtils.dayOfWeek(from);
        int dayDifference = daysBetween(fromFields, toFields);
        // The sample moves a week later too, unless it starts after the end weekday or ends before
        // it. Example: with range 5 to 1, a sample on weekday 6 gets offset 0 and lands on day 7,
        // inside days 6 to 9.
        int offset = wrapDays == 7 && (dayOfWeek > this.endDate || dayOfWeek + dayDifference < this.endDate) ? 0 : wrapDays;
        int[] mappedFrom = new int[]{2000, 1, offset + 2 + dayOfWeek - 1, fromFields[3], fromFields[4], fromFields[5]};
        // The sample's end keeps its clock time and lies as many days after its start as the real
        // span crosses.
        int[] mappedTo = new int[]{2000, 1, mappedFrom[2] + dayDifference, toFields[3], toFields[4], toFields[5]};
        return percentOverlap(DateUtils.dateFromFields(rangeStart).getTime(), DateUtils.dateFromFields(rangeEnd).getTime(), DateUtils.dateFromFields(mappedFrom).getTime(), DateUtils.dateFromFields(mappedTo).getTime());
    }

    private double percentOfTimeOfDayRange(long from, long to) {
        int[] fromFields = DateUtils.dateFields(from);
        int[] toFields = DateUtils.dateFields(to);
        // Both the range and the sample are placed on the same reference day; the sample's end
        // moves forward by the number of calendar days the real span crosses.
        return percentOverlap(DateUtils.dateFromFields(new int[]{2000, 1, 2, this.startHour, this.startMinute, 0}).getTime(), DateUtils.dateFromFields(new int[]{2000, 1, 2, this.endHour, this.endMinute, 59}).getTime(), DateUtils.dateFromFields(new int[]{2000, 1, 2, fromFields[3], fromFields[4], fromFields[5]}).getTime(), DateUtils.dateFromFields(new int[]{2000, 1, 2 + daysBetween(fromFields, toFields), toFields[3], toFields[4], toFields[5]}).getTime());
    }

    private double percentOfMonthDayRange(long from, long to) {
        int[] fromFields = DateUtils.dateFields(from);
        int[] toFields = DateUtils.dateFields(to);
        // Sample and range share a reference year and month, so only the day of the month and the
        // time of day count.
        int[] mappedFrom = new int[]{2000, 1, fromFields[2], fromFields[3], fromFields[4], fromFields[5]};
        int[] mappedTo = new int[]{2000, 1, fromFields[2] + daysBetween(fromFields, toFields), toFields[3], toFields[4], toFields[5]};
        int[] rangeStart = new int[]{2000, 1, this.startDay, this.startHour, this.startMinute, 0};
        int[] rangeEnd = new int[]{2000, 1, this.endDay, this.endHour, this.endMinute, 59};
        // A range such as the 20th to the 5th ends in the following reference month.
        if (this.startDay > this.endDay) {
            rangeEnd[1] = rangeEnd[1] + 1;
        }
        return percentOverlap(DateUtils.dateFromFields(rangeStart).getTime(), DateUtils.dateFromFields(rangeEnd).getTime(), DateUtils.dateFromFields(mappedFrom).getTime(), DateUtils.dateFromFields(mappedTo).getTime());
    }

    // calendar days from the day of fromFields to the day of toFields
    private int daysBetween(int[] fromFields, int[] toFields) {
        // Rounding the gap between the two noons to whole days absorbs any difference of a few
        // hours, such as a 23- or 25-hour day.
        long fromNoon = DateUtils.dateFromFields(new int[]{fromFields[0], fromFields[1], fromFields[2], 12, 0, 0}).getTime();
        long toNoon = DateUtils.dateFromFields(new int[]{toFields[0], toFields[1], toFields[2], 12, 0, 0}).getTime();
        return (int) Math.round((toNoon - fromNoon) / 86400000.0d);
    }

    private double percentOfDateRange(long from, long to) {
        // Mode 1 only: the range is the stored reference dates, and both sample ends move into the
        // reference year.
        return percentOverlap(this.startDateTime.getTime(), this.endDateTime.getTime(), toAdjustedDate(from).getTime(), toAdjustedDate(to).getTime());
    }

    public String describe() {
        String text = "";
        // Weekday and month names follow the default locale.
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EE", Locale.getDefault());
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        // Each part is appended only when set, so a weekday period shows no day or month, and a
        // missing day leaves a leading space.
        if (this.startDay != -1) {
            text = text + this.startDay;
        }
        if (this.startMonth != -1) {
            Date startMonthDate = baseDate();
            startMonthDate.setMonth(this.startMonth);
            text = text + " " + monthFormat.format(startMonthDate);
        }
        if (this.startDate != -1) {
            // The base date is a Sunday, so the day of month picks the weekday.
            Date startWeekdayDate = baseDate();
            startWeekdayDate.setDate(this.startDate);
            text = text + " " + weekdayFormat.format(startWeekdayDate);
        }
        boolean showsHour = false;
        if (this.startHour != -1) {
            text = text + " " + this.startHour;
            showsHour = true;
        }
        // Minute 0 is left out, so 18:00 shows as 18.
        if (!(this.startMinute == -1 || this.startMinute == 0)) {
            text = text + ":" + this.startMinute;
        }
        if (showsHour) {
            // The h string resource follows any hour shown. Example: "12/24 18 - 12/26 *" gives
            // "24 Dec 18" in an English locale, then the resource, the dash, "26 Dec 23:59" and
            // the resource again.
            text = text + " " + AvaCarApp.getInstance().getResources().getString(R.string.h);
        }
        text = text + " – ";
        // Reset so that the end's resource depends only on the end hour.
        showsHour = false;
        if (this.endDay != -1) {
            text = text + this.endDay;
        }
        if (this.endMonth != -1) {
            Date endMonthDate = baseDate();
            endMonthDate.setMonth(this.endMonth);
            text = text + " " + monthFormat.format(endMonthDate);
        }
        if (this.endDate != -1) {
            Date endWeekdayDate = baseDate();
            endWeekdayDate.setDate(this.endDate);
            text = text + " " + weekdayFormat.format(endWeekdayDate);
        }
        if (this.endHour != -1) {
            text = text + " " + this.endHour;
            showsHour = true;
        }
        if (!(this.endMinute == -1 || this.endMinute == 0)) {
            text = text + ":" + this.endMinute;
        }
        if (showsHour) {
            text = text + " " + AvaCarApp.getInstance().getResources().getString(R.string.h);
        }
        return text;
    }
}
