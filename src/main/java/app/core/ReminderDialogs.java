/*
 * Shows a dialog that lists reminder intervals and reports the picked one to a listener.
 * showReminderDialog builds the dialog around a ReminderAdapter over the given list, and a click
 * looks up the same list by position and passes that interval on. ReminderInterval holds each
 * choice as a length in milliseconds plus the string resource and count used to build its label.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class ReminderDialogs {
    public static void showReminderDialog(Context context, String title, final List<ReminderInterval> intervals, final ReminderListener listener) {
        AlertDialog.Builder builder = new DialogBuilder(context);
        builder.setTitle(title);
        // The adapter and the click handler share the intervals list, so a clicked position
        // indexes the same entry the row showed.
        builder.setAdapter(createAdapter(context, intervals), (dialog, position) -> onItemClicked(listener, intervals, dialog, position));
        builder.show();
    }

    public static ReminderAdapter createAdapter(Context context, final List<ReminderInterval> intervals) {
        return new ReminderAdapter(context, intervals);
    }

    /**
     * Passes the clicked interval to the listener.
     *
     * @param listener The listener
     * @param intervals The intervals collection
     * @param dialog The hosting dialog
     * @param position The Item clicked
     */
    private static void onItemClicked(ReminderListener listener, List intervals, DialogInterface dialog, int position) {
        listener.onReminderSelected((ReminderInterval) intervals.get(position));
    }

    /**
     * The callback for the event items.
     */
    public interface ReminderListener {
        void onReminderSelected(ReminderInterval interval);
    }

    /**
     * Adapter listing the reminder intervals.
     */
    public static class ReminderAdapter extends ArrayAdapter<ReminderInterval> {
        public ReminderAdapter(Context context, int resource, List<ReminderInterval> intervals) {
            super(context, resource, intervals);
        }

        public ReminderAdapter(Context context, List<ReminderInterval> intervals) {
            this(context, R.layout.simple_list_entry, intervals);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row is reused; otherwise one is inflated from the list entry layout.
            if (null == view) view = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_entry, null);

            ReminderInterval interval = getItem(position);

            // A null item leaves the row as it was.
            if (null != interval) {
                TextView text = (TextView) view.findViewById(R.id.simpleListEntryTextView);

                if (null != text) {
                    text.setText(interval.getLabel(getContext()));
                }
            }
            return view;
        }
    }


    /**
     * Each constant passes a unit length in milliseconds and a count; NO_REMINDER and INTIME use
     * counts -1 and 0 and get fixed labels instead.
     */
    public enum ReminderInterval {
        NO_REMINDER(1L, -1),
        INTIME(0L, 0),
        MINUTES_5(60000L, 5),
        MINUTES_15(60000L, 15),
        MINUTES_30(60000L, 30),
        HOUR_1(3600000L, 1),
        HOUR_2(3600000L, 2),
        DAY_1(86400000L, 1),
        DAY_2(86400000L, 2),
        WEEK_1(604800000L, 1),
        WEEK_2(604800000L, 2),
        WEEK_3(604800000L, 3),
        WEEK_4(604800000L, 4);

        private long value;
        private int unit;
        private int count;

        ReminderInterval(long longValue, final int unit) {
            // The int count is promoted to long, so WEEK_4 gives 4 * 604800000 = 2419200000
            // without overflow; NO_REMINDER gives -1 and INTIME 0.
            this.value = unit * longValue;
            if (unit <= 0) {
                this.unit = -1;
            } else if (unit == 1) {
                // A count of one picks the singular string for the unit length, larger counts the
                // plural one.
                if (longValue == 60000L) this.unit = R.string.minute_long;
                else if (longValue == 3600000L) this.unit = R.string.hour_long;
                else if (longValue == 86400000L) this.unit = R.string.day_long;
                else if (longValue == 604800000L) this.unit = R.string.week_long;
            } else {
                if (longValue == 60000L) this.unit = R.string.minutes_long;
                else if (longValue == 3600000L) this.unit = R.string.hours_long;
                else if (longValue == 86400000L) this.unit = R.string.days_long;
                else if (longValue == 604800000L) this.unit = R.string.weeks_long;
            }

            this.count = unit;
        }

        /**
         * Returns the first constant whose total millis equal the argument, e.g. 900000 gives
         * MINUTES_15, and null when none matches.
         */
        public static ReminderInterval fromMillis(long millis) {
            for (ReminderInterval interval : ReminderInterval.values()) {
                if (interval.value == millis) {
                    return interval;
                }
            }
            return null;
        }

        /**
         * Builds a new mutable list on each call, from five minutes to one week; the two- to
         * four-week entries are left out.
         */
        public static List<ReminderInterval> getDefaultIntervals() {
            final ArrayList<ReminderInterval> intervals = new ArrayList<ReminderInterval>();
            intervals.add(MINUTES_5);
            intervals.add(MINUTES_15);
            intervals.add(MINUTES_30);
            intervals.add(HOUR_1);
            intervals.add(HOUR_2);
            intervals.add(DAY_1);
            intervals.add(DAY_2);
            intervals.add(WEEK_1);
            return intervals;
        }

        public String getLabel(Context context) {
            if (this.equals(NO_REMINDER))
                return context.getResources().getString(R.string.choose_tire_change_reminder_without);
            else if (this.equals(INTIME))
                return context.getResources().getString(R.string.choose_tire_change_reminder_in_time);
            // Formats the count into the unit string, e.g. MINUTES_5 fills 5 into the plural
            // minutes string, then appends a space and the before text.
            return context.getResources().getString(unit, count) + " " + context.getString(R.string.choose_tire_change_reminder_before);
        }

        public long getValue() {
            // Total length in milliseconds, the same value fromMillis matches against.
            return value;
        }
    }
}
