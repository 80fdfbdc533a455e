/*
 * Opens a date picker, optionally followed by a 24-hour time picker, seeded from the text already
 * shown in a TextView, and writes the picked moment back to that view. One Calendar is shared by
 * the click handler and both dialog callbacks. onClick loads it from the parsed text, the date
 * callback sets year, month and day, and the time callback sets hour and minute. Subclasses supply
 * the Activity that hosts the dialogs. They receive the result through onDateSet, which gets that
 * same Calendar instance after the text is updated.
 */
package app.core;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * DateTimePickerClickListener
 * View.OnClickListener implementation that displays a date picker dialog (optionally followed by a time picker)
 * and sets the chosen date in the given TextView element. Additionally optional max and min dates can be set.
 */
public abstract class DateTimePickerClickListener implements View.OnClickListener {

    /**
     * Starts at the time of construction and then carries the last picked value from one click to
     * the next; when the text cannot be parsed, this is the value the picker opens on. Because
     * onDateSet hands out this object itself, a caller that keeps it will see it change on the
     * next pick.
     */
    final Calendar calendar = Calendar.getInstance();
    private TextView textView;
    private long maxDate;
    private long minDate;
    private boolean isIsoFormat;
    /**
     * When true, the date callback hands over to showTimePicker instead of finishing, so onDateSet
     * runs only once, after the time is chosen.
     */
    private boolean withTime;

    public DateTimePickerClickListener(final TextView textView, final long maxDate, final long minDate, final boolean isIsoFormat){

        this(textView, maxDate, minDate, isIsoFormat, false);
    }

    public DateTimePickerClickListener(final TextView textView, final long maxDate, final long minDate, final boolean isIsoFormat, final boolean withTime){

        this.textView = textView;
        this.maxDate = maxDate;
        this.minDate = minDate;
        this.isIsoFormat = isIsoFormat;
        this.withTime = withTime;
    }

    private void showTimePicker() {
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);
        TimePickerDialog pickerDialog = new TimePickerDialog(getActivity(), (view, hourOfDay, minutes) -> {

            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minutes);
            // In month-year mode the text gets only the localized month and year, even though a
            // time was picked; otherwise date and time are written separated by a comma.
            if(isIsoFormat) {
                textView.setText(DateUtils.formatMonthYearLocalized(calendar.getTime().getTime()));
            }
            else {
                textView.setText(DateUtils.formatDateTimeWithComma(calendar.getTime().getTime()));
            }
            onDateSet(calendar);
        },
                curHour,
                curMin,
                true);

        pickerDialog.show();
    }

    public abstract Activity getActivity();

    public abstract void onDateSet(final Calendar selectedTime);

    @Override
    public void onClick(final View v) {

        // Lets a view that has been made non-clickable ignore taps without detaching this
        // listener.
        if(!v.isClickable()){
            return;
        }

        try {

            final Date parsedDate;
            if(isIsoFormat) {
                parsedDate = DateUtils.parseMonthYear(textView.getText().toString());
            }
            else {
                parsedDate = DateUtils.parseDateCompact(textView.getText().toString());
            }

            if(!withTime) {

                calendar.setTime(parsedDate);
            }
            else {

                // Keeps the previously picked hour and minute on top of the parsed date by adding
                // them as milliseconds. For a calendar at 14:30 that adds 14 × 3,600,000 + 30 ×
                // 60,000 = 52,200,000 ms. Both fields are read before setTimeInMillis replaces the
                // calendar's value.
                calendar.setTimeInMillis(parsedDate.getTime() + (60 * 60 * 1000 * calendar.get(Calendar.HOUR_OF_DAY)) + (60 * 1000 * calendar.get(Calendar.MINUTE)));
            }
        }
        catch (ParseException exc){
            // keep the calendar's current value
            AppLog.logException(exc);
        }

        // Calendar.MONTH is zero-based, and that is the form the DatePickerDialog constructor and
        // its callback both use, so the month is passed along unchanged.
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), 0,
                (datePicker, year1, month1, day1) -> {

                    calendar.set(Calendar.YEAR, year1);
                    calendar.set(Calendar.MONTH, month1);
                    calendar.set(Calendar.DAY_OF_MONTH, day1);

                    if(withTime){

                        showTimePicker();
                        return;
                    }

                    if(isIsoFormat) {
                        textView.setText(DateUtils.formatMonthYearLocalized(calendar.getTime().getTime()));
                    }
                    else {

                        textView.setText(DateUtils.formatDateCompactMillis(calendar.getTime().getTime()));
                    }

                    onDateSet(calendar);
                }, year, month, day);

        // Only a positive maxDate becomes the picker's upper limit, while the minimum below is set
        // whatever its value.
        if(maxDate > 0)
            datePickerDialog.getDatePicker().setMaxDate(maxDate);

        // step the picker through the max date, then the min date, before the current value
        Calendar calMax = Calendar.getInstance();
        calMax.setTimeInMillis(maxDate);
        datePickerDialog.getDatePicker().updateDate(calMax.get(Calendar.YEAR),calMax.get(Calendar.MONTH),calMax.get(Calendar.DAY_OF_MONTH));

        Calendar calMin = Calendar.getInstance();
        calMin.setTimeInMillis(minDate);
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.getDatePicker().updateDate(calMin.get(Calendar.YEAR),calMin.get(Calendar.MONTH),calMin.get(Calendar.DAY_OF_MONTH));

        // set current value
        datePickerDialog.getDatePicker().updateDate(year, month, day);
        // An empty title replaces the heading the dialog would otherwise show.
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }
}
