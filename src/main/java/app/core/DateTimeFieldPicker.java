/*
 * Opens a date picker, and optionally a time picker after it, when the bound text view is clicked
 * or touched up, then writes the choice back into the view and reports it. showDatePicker seeds
 * the shared calendar from the view's text. onDateSet stores year, month and day in it and then
 * either finishes or opens showTimePicker, whose onTimeSet adds hour and minute. Because that
 * single calendar carries the value between dialogs, each step builds on the previous one.
 * Subclasses supply the Context and receive the final calendar through onValueChanged.
 */
package app.core;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

public abstract class DateTimeFieldPicker implements View.OnClickListener, View.OnTouchListener {
  private TextView textView;
  

  private boolean withTime;
  

  /**
   * When true, choosing a date opens the time picker before anything is written or reported.
   */
  private boolean pickTimeNext;
  final Calendar calendar = Calendar.getInstance();
  

  public DateTimeFieldPicker(final TextView textView, long maxDate, long minDate, boolean withTime) {
    this(textView, maxDate, minDate, withTime, false);
  }

  public DateTimeFieldPicker(final TextView textView, long maxDate, long minDate, boolean withTime, boolean pickTimeNext) {
    this.textView = textView;
    this.maxDate = maxDate;
    this.minDate = minDate;
    this.withTime = withTime;
    this.pickTimeNext = pickTimeNext;
  }

  private void showDatePicker(final View v) {
    // Non-clickable views open no dialog.
    if(!v.isClickable()) {return;}
    try {
      Date date;
      // withTime selects the month-year parser here and the month-year formatter in onDateSet and
      // onTimeSet.
      if (withTime) {
        date = DateUtils.parseMonthYear(textView.getText().toString());
      } else {
        date = DateUtils.parseDateOrNow(textView.getText().toString());
      }
      if (!pickTimeNext) {
        calendar.setTime(date);
      } else {
        calendar.setTimeInMillis(
            date.getTime()
                + (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000)
                + (calendar.get(Calendar.MINUTE) * 60 * 1000));
      }
    } catch (ParseException e) {
        // After a parse failure the calendar keeps its previous value, so the picker opens on that
        // date.
        VwcLogger.logThrowable(e);
    }

    final int year = calendar.get(Calendar.YEAR),
        month = calendar.get(Calendar.MONTH),
        day = calendar.get(Calendar.DAY_OF_MONTH);

    DatePickerDialog pickerDialog =
        new DatePickerDialog(
            getContext(),
            0,
            (view, year1, month1, dayOfMonth) -> onDateSet(view, year1, month1, dayOfMonth),
            year,
            month,
            day);
    // Only a positive maxDate sets an upper bound, whereas minDate is applied unconditionally
    // below.
    if(maxDate>0){
      pickerDialog.getDatePicker().setMaxDate(maxDate);
    }
    Calendar maxCal = Calendar.getInstance();
    maxCal.setTimeInMillis(maxDate);
    pickerDialog
        .getDatePicker()
        .updateDate(
            maxCal.get(Calendar.YEAR), maxCal.get(Calendar.MONTH), maxCal.get(Calendar.DAY_OF_MONTH));
    Calendar minCal = Calendar.getInstance();
    minCal.setTimeInMillis(minDate);
    pickerDialog.getDatePicker().setMinDate(minDate);
    pickerDialog
        .getDatePicker()
        .updateDate(
            minCal.get(Calendar.YEAR), minCal.get(Calendar.MONTH), minCal.get(Calendar.DAY_OF_MONTH));
    // This last updateDate overrides the two before it, so the picker opens on the parsed date and
    // not on the max or min bound.
    pickerDialog.getDatePicker().updateDate(year, month, day);
    pickerDialog.setTitle("");
    pickerDialog.show();
  }

  private void showTimePicker() {
    int hour;
    int minute;
    // From API 26 the initial time is the current clock time; earlier versions use the calendar's
    // hour and minute.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // chrono and local time
      hour = LocalDateTime.now().getHour();
      minute = LocalDateTime.now().getMinute();
    } else { // calendar old time API
      hour = calendar.get(Calendar.HOUR_OF_DAY);
      minute = calendar.get(Calendar.MINUTE);
    }
    // The final true argument shows a 24-hour clock.
    android.app.TimePickerDialog timePickerDialog =
        new android.app.TimePickerDialog(
            getContext(),
            (view, hourOfDay, minute1) -> onTimeSet(view, hourOfDay, minute1),
            hour,
            minute,
            true);
    timePickerDialog.show();
  }

  private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    calendar.set(Calendar.MINUTE, minute);
    // Unlike onDateSet, the branch without withTime formats with formatDateTimeCompactLocalized,
    // so the text includes the time.
    if (withTime) {
      textView.setText(
          DateUtils.formatMonthYearLocalized(calendar.getTime().getTime()));
    } else {
      textView.setText(
          DateUtils.formatDateTimeCompactLocalized(calendar.getTime().getTime()));
    }
    onValueChanged(calendar);
  }

  /**
   * month is zero-based, the same as Calendar.MONTH.
   */
  private void onDateSet(DatePicker view, int year, int month, int day) {
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    if (pickTimeNext) {
      showTimePicker();
    } else {
      if (withTime) {
        textView.setText(
            DateUtils.formatMonthYearLocalized(calendar.getTime().getTime()));
      } else {
        textView.setText(
            DateUtils.formatCompactLocalized(calendar.getTime().getTime()));
      }
      onValueChanged(calendar);
    }
  }

  private long maxDate;
  

  private long minDate;

  public abstract void onValueChanged(Calendar calendar);

  public abstract Context getContext();

  @Override
  public void onClick(View view) {
    showDatePicker(view);
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Only the finger-up event opens the picker and is consumed; every other event returns false
    // and stays unconsumed.
    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      showDatePicker(view);
      return true;
    }
    return false;
  }
}
