/*
 * Defines the tire change reminder options, gives each one a localized label, and shows them as a
 * list to pick from in an alert dialog. ReminderInterval holds each option's length in
 * milliseconds and its label resource. ReminderAdapter draws an interval list through toLabel.
 * showReminderDialog puts that adapter into a dialog and passes the tapped interval to an
 * OnReminderSelectedListener.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class TireChangeReminderDialog {

    /**
     * Represents a possible interval for reminder message display, as a multiple of a fixed time interval.
     */
    public enum ReminderInterval {
        /**
         * A unit of 1 times a count of -1 gives -1 ms, and INTIME gives 0, so fromMillis can tell
         * both apart from the timed options; neither gets a label resource, and toLabel handles
         * them by name.
         */
        NO_REMINDER(1, -1),
        INTIME(0, 0),
        MINUTES_5(Time.MINUTES, 5),
        MINUTES_15(Time.MINUTES, 15),
        MINUTES_30(Time.MINUTES, 30),
        HOUR_1(Time.HOUR, 1),
        HOUR_2(Time.HOUR, 2),
        DAY_1(Time.DAY, 1),
        DAY_2(Time.DAY, 2),
        WEEK_1(Time.WEEK, 1),
        WEEK_2(Time.WEEK, 2),
        WEEK_3(Time.WEEK, 3),
        WEEK_4(Time.WEEK, 4);

        /**
         * Unit length times count; for example HOUR_2 is 2 × 3,600,000 = 7,200,000 ms.
         */
        private long intervalMillis;
        private int labelResId;
        private int count;

        private static class Time {
            /**
             * Millisecond lengths: MINUTES is 60,000, HOUR 3,600,000, DAY 86,400,000 and WEEK
             * 604,800,000; the long type keeps WEEK_4 (2,419,200,000) from overflowing int.
             */
            static final long MINUTES = 1000 * 60, HOUR = 60 * MINUTES, DAY = 24 * HOUR, WEEK = 7 * DAY;
        }

        ReminderInterval(long timeUnitMillis, int count) {
            intervalMillis = timeUnitMillis * count;
            // A count of zero or less sets the label to -1; a positive count with a unit other
            // than these four constants leaves it at 0.
            if (count <= 0) {
                labelResId = -1;
                // Just not set a resource.
            } else if (count == 1) {
                // Singular
                if (timeUnitMillis == Time.MINUTES) {
                    labelResId = R.string.minute_long;
                } else if (timeUnitMillis == Time.HOUR) {
                    labelResId = R.string.hour_long;
                } else if (timeUnitMillis == Time.DAY) {
                    labelResId = R.string.day_long;
                } else if (timeUnitMillis == Time.WEEK) {
                    labelResId = R.string.week_long;
                }
            } else {
                // Plural
                if (timeUnitMillis == Time.MINUTES) {
                    labelResId = R.string.minutes_long;
                } else if (timeUnitMillis == Time.HOUR) {
                    labelResId = R.string.hours_long;
                } else if (timeUnitMillis == Time.DAY) {
                    labelResId = R.string.days_long;
                } else if (timeUnitMillis == Time.WEEK) {
                    labelResId = R.string.weeks_long;
                }
            }
            this.count = count;
        }

        /**
         * Searches every constant in order and returns the first whose length equals millis
         * exactly, or null when none does, such as for a stored value that is not in the table.
         */
        public static ReminderInterval fromMillis(long millis) {
            for (ReminderInterval reminderInterval : ReminderInterval.values()) {
                if (reminderInterval.intervalMillis == millis) {
                    return reminderInterval;
                }
            }
            return null;
        }

        public long toMillis() {
            return intervalMillis;
        }

        /**
         * Timed options format their singular or plural resource with count, so DAY_2 fills
         * days_long with 2, then add a space and the "before" text.
         */
        public String toLabel(Context context) {
            if (this.equals(NO_REMINDER)) {
                return context.getResources().getString(R.string.choose_tire_change_reminder_without);
            } else if (this.equals(INTIME)) {
                return context.getResources().getString(R.string.choose_tire_change_reminder_in_time);
            } else {
                return context.getResources().getString(labelResId, count) +
                    " " + context.getString(R.string.choose_tire_change_reminder_before);
            }
        }

        /**
         * Builds a new list on each call, from shortest to longest; it leaves out NO_REMINDER,
         * INTIME and WEEK_2 to WEEK_4.
         */
        public static List<ReminderInterval> defaultIntervals() {
            final List<ReminderInterval> availableChoices = new ArrayList<>();
            availableChoices.add(ReminderInterval.MINUTES_5);
            availableChoices.add(ReminderInterval.MINUTES_15);
            availableChoices.add(ReminderInterval.MINUTES_30);
            availableChoices.add(ReminderInterval.HOUR_1);
            availableChoices.add(ReminderInterval.HOUR_2);
            availableChoices.add(ReminderInterval.DAY_1);
            availableChoices.add(ReminderInterval.DAY_2);
            availableChoices.add(ReminderInterval.WEEK_1);
            return availableChoices;
        }
    }

    public static class ReminderAdapter extends ArrayAdapter<ReminderInterval> {
        public ReminderAdapter(final Context context, final int entryResId, final List<ReminderInterval> listEntries) {
            super(context, entryResId, listEntries);
        }

        public ReminderAdapter(final Context context, final List<ReminderInterval> listEntries) {
            this(context, R.layout.simple_list_entry, listEntries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise inflates the simple list entry
            // layout with no parent.
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.simple_list_entry, null);
            }

            final ReminderInterval entry = getItem(position);
            // A null item, or a row without the text view, is returned unchanged, so a recycled
            // row keeps its earlier text.
            if (entry != null) {
                final TextView labelView = (TextView) convertView.findViewById(R.id.simpleListEntryTextView);
                if (labelView != null) {
                    labelView.setText(entry.toLabel(getContext()));
                }
            }
            return convertView;
        }
    }

    public interface OnReminderSelectedListener {
        void onItemSelected(ReminderInterval reminderInterval);
    }

    public static ReminderAdapter createReminderAdapter(final Context context, final List<ReminderInterval> intervalList) {
        return new ReminderAdapter(context, intervalList);
    }

    public static void showReminderDialog(final Context context, String title, final List<ReminderInterval> intervalList, final OnReminderSelectedListener selectionListener) {
        final AlertDialog.Builder builder = new DialogBuilder(context);
        builder.setTitle(title);
        // The click index picks from the same list the adapter shows, so positions match; a null
        // listener throws NullPointerException only when an item is tapped.
        builder.setAdapter(createReminderAdapter(context, intervalList), (dialog, which) -> selectionListener.onItemSelected(intervalList.get(which)));
        builder.show();
    }
}
