/*
 * Feeds an expandable list that shows trips grouped by calendar month, with one header row per
 * group and one row per trip. The constructor walks the trips in the map's key order and starts a
 * new group whenever a trip's month or year differs from the previous trip's. Row binding reads
 * these groups together with the shared selectedTrips set. Each selection path, whether a toggle
 * method or a row check box, updates that set, recomputes the group's allSelected flag through
 * refreshGroupState and calls notifyDataSetChanged so the rows redraw.
 */
package app.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.trips.LastTripCardHelper;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public class TripListAdapter extends BaseExpandableListAdapter {

    private static final String LOG_TAG = "CAUsyDOvA1";
    /**
     * Shared by every adapter instance. SimpleDateFormat keeps internal state, so this instance
     * suits single-threaded use such as view binding.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private boolean selectionMode = false;
    /**
     * LLLL gives the standalone month name, and yearFormat supplies the year that goes with it in
     * the group heading.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL", Locale.getDefault()), yearFormat = new SimpleDateFormat("yyyy"), dateFormat = new SimpleDateFormat("dd. MMMM yyyy", Locale.getDefault());
    private FragmentActivity activity;
    /**
     * getChildView reads a summary for every trip it binds, so each key needs a non-null value.
     */
    private Map<Trip, TripSummary> tripScores;
    private List<TripGroup> groups = new ArrayList<>();
    /**
     * Membership depends on Trip's equals and hashCode, because this is a HashSet.
     */
    private Set<Trip> selectedTrips = new HashSet<>();

    public TripListAdapter(FragmentActivity activity, Map<Trip, TripSummary> tripScores) {
        this.activity = activity;
        this.tripScores = tripScores;

        // Collect consecutive trips of the same month into one group
        List<Trip> trips = new ArrayList<>(tripScores.keySet());
        for (int i = 0; i < tripScores.keySet().size(); i++) {
            Trip trip = trips.get(i);
            TripSummary tripSummary = tripScores.get(trip);
            Date tripDate = new Date(trip.getStartTime());
            // The first trip compares against null and always opens a group. A later trip opens
            // one only when its month differs from the previous trip's, so trips already taken in
            // by the inner loop are passed over here.
            if (isDifferentMonth(i > 0 ? new Date(trips.get(i - 1).getStartTime()) : null, tripDate)) {
                TripGroup group = new TripGroup();
                int fuel = trip.computeFuelScore();
                // Closed trips still add their fuel score to totalScore but add 0 to totalPoints.
                group.totalScore = +fuel;
                group.totalPoints = trip.isClosed() ? 0 : tripSummary.getScore();
                group.tripCount = 1;
                group.trips.add(trip);
                group.date = tripDate;
                // Takes in the following trips for as long as they fall in the same month and year
                // as the group's first trip.
                for (int j = i + 1; j < tripScores.keySet().size(); j++) {
                    Trip t = trips.get(j);
                    Date d = new Date(t.getStartTime());
                    if (isDifferentMonth(tripDate, d)) {
                        // Setting i to j - 1 lets the outer increment land on j, the first trip of
                        // the next month. Example: months A, A, B at indexes 0 to 2 break at j = 2
                        // and set i = 1. The outer loop then takes i = 2, which differs from index
                        // 1 and opens a new group.
                        i = j - 1;
                        break;
                    }
                    int score = t.isClosed() ? 0 : tripScores.get(t).getScore();
                    int f = t.computeFuelScore();
                    group.totalScore += f;
                    group.trips.add(t);
                    group.tripCount++;
                    group.totalPoints += score;
                }
                groups.add(group);
            }
        }
    }

    /**
     * Recomputes a group's cached allSelected flag by checking each of its trips against
     * selectedTrips. The flag is true only if every trip is selected.
     */
    private void refreshGroupState(int group) {
        List<Trip> thisGroupTrips = ((TripGroup) getGroup(group)).trips;
        boolean allChildrenSelected = true;
        for (Trip trip : thisGroupTrips) {
            if (!selectedTrips.contains(trip)) {
                allChildrenSelected = false;
                break;
            }
        }
        ((TripGroup) getGroup(group)).allSelected = allChildrenSelected;
    }

    private void toggleTrip(Trip trip) {
        // Without an active session only a single trip may be selected
        boolean selectionActive = AvaCarApp.getInstance().getServiceManager().isSessionActive();
        // With no active session and one trip already selected, tapping a different trip reaches
        // remove, which leaves the set unchanged. Tapping the selected trip removes it.
        if ((selectionActive || selectedTrips.isEmpty()) && !selectedTrips.contains(trip)) {
            selectedTrips.add(trip);
        } else {
            selectedTrips.remove(trip);
        }
    }

    /**
     * Compares month and year in the device's default time zone, so the same month in two
     * different years counts as different. A null first date counts as different, which lets the
     * first trip open a group.
     */
    private boolean isDifferentMonth(Date d1, Date d2) {
        if (d1 == null) {
            return true;
        }
        Calendar calendar1 = GregorianCalendar.getInstance();
        calendar1.setTime(d1);
        int month1 = calendar1.get(Calendar.MONTH);
        int year1 = calendar1.get(Calendar.YEAR);

        Calendar calendar2 = GregorianCalendar.getInstance();
        calendar2.setTime(d2);
        int month2 = calendar2.get(Calendar.MONTH);
        int year2 = calendar2.get(Calendar.YEAR);

        return (month1 != month2 || year1 != year2);
    }

    /**
     * Flips each trip of the group separately, so a partly selected group becomes its complement
     * rather than fully selected or fully cleared. No session check applies here.
     */
    public void toggleGroupSelection(int position) {
        List<Trip> thisGroupTrips = ((TripGroup) getGroup(position)).trips;
        for (Trip trip : thisGroupTrips) {
            if (selectedTrips.contains(trip)) {
                selectedTrips.remove(trip);
            } else {
                selectedTrips.add(trip);
            }
        }
        refreshGroupState(position);
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Returns the live set itself. setSelectionMode(false) swaps in a new set, so a reference
     * fetched before that call keeps its old contents.
     */
    public Set<Trip>  getSelectedTrips() {
        return selectedTrips;
    }

    /**
     * Counts all trips across all groups.
     */
    public int getTripCount(){
        return tripScores.keySet().size();
    }

    public Date getGroupDate(int groupPosition){
        return groups.get(groupPosition).date;
    }



    public void toggleChildSelection(int groupPosition, int childPosition) {
        Trip trip = (Trip) ((TripGroup) getGroup(groupPosition)).trips.get(childPosition);
        // Goes through toggleTrip, so the single-trip rule without a session applies.
        toggleTrip(trip);
        refreshGroupState(groupPosition);
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode discards the selection and resets every group's allSelected flag.
        // Entering it keeps whatever is already selected.
        if (!selectionMode) {
            selectedTrips = new HashSet<>();
            for (int i = 0; i < groups.size(); i++) {
                refreshGroupState(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups==null ||groups.size() == 0 ) {
            return 0;
        }
        return groups.get(groupPosition).trips.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0, and hasStableIds returns false, so the list does not rely on these ids.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View row, ViewGroup parent) {
        final Trip trip = (Trip) ((TripGroup) getGroup(groupPosition)).trips.get(childPosition);
        final TripSummary tripSummary = tripScores.get(trip);

        ChildViewHolder viewHolder;
        // A new row is inflated and its subviews are cached in a holder stored as the row's tag. A
        // recycled row reuses that holder, so every field below is set again on each bind.
        if (row == null) {
            viewHolder = new ChildViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.row_last_trip, null);
            viewHolder.scoreView = (ScoreView) row.findViewById(R.id.tripListScoreView);
            viewHolder.dateText = (VWTypeFaceTextView) row.findViewById(R.id.tv_smooth_trip_date);
            viewHolder.durationText = (VWTypeFaceTextView) row.findViewById(R.id.tv_smooth_trip_duration_and_distance);
            viewHolder.timeText = (VWTypeFaceTextView) row.findViewById(R.id.tv_smooth_trip_time);
            viewHolder.extraPointsText = (TextView) row.findViewById(R.id.tv_smooth_trip_extra_points);
            viewHolder.separator = (View) row.findViewById(R.id.separator_smooth_end);
            viewHolder.checkBox = (CheckBox) row.findViewById(R.id.rowCheckbox);
            viewHolder.unseenBubble = (ImageView) row.findViewById(R.id.unseen_bubble);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) row.getTag();
        }
        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(selectedTrips.contains(trip));
        } else {
            // Unchecking the hidden box keeps a recycled row from carrying a stale tick when
            // selection mode is turned back on.
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so that it captures this row's current trip and
        // group. It edits selectedTrips directly, without toggleTrip's session check.
        viewHolder.checkBox.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                selectedTrips.add(trip);
            } else {
                if (selectedTrips.contains(trip)) {
                    selectedTrips.remove(trip);
                }
                checkBox.setChecked(false);
            }
            refreshGroupState(groupPosition);
            notifyDataSetChanged();
        });
        // A closed trip shows a silver score with no percentage.
        viewHolder.scoreView.setSilverBackground(trip.isClosed());
        viewHolder.scoreView.setSkipPercentage(trip.isClosed());
        viewHolder.scoreView.setResult(tripSummary.getScore());
        viewHolder.scoreView.setSmallText(true);
        viewHolder.scoreView.invalidate();
        viewHolder.scoreView.setOnClickListener(new LastTripCardHelper.TripChartClickListener(activity, trip));
        viewHolder.dateText.setText(this.dateFormat.format(trip.getStartTime()));
        viewHolder.timeText.setText(timeFormat.format(trip.getStartTime()) + " \u2013 " + timeFormat.format(trip.getEndTime()));

        final String duration = DateUtils.formatTimeSpan(new Date(trip.getStartTime()), new Date(trip.getEndTime()), activity);
        AppLog.error(LOG_TAG, "Duration detailed: " + duration);
        // The distance is converted to the user's unit before formatting, and the unit label below
        // is chosen to match it.
        final String distance = UnitUtils.formatDistance(UnitUtils.convertDistance(trip.computeDistance()));
        final String unit = UnitUtils.isMiles() ? activity.getString(R.string.miles) : activity.getString(R.string.km);

        viewHolder.durationText.setText(duration + " | " + distance + " " + unit);
        int fuel = trip.computeFuelScore();
        // Example: a fuel score of 5 gives "+5", -3 gives "-3" and 0 gives "+0", each followed by
        // the score label.
        String signed = (fuel >= 0 ? "+" : "") + fuel;
        signed += " " + activity.getResources().getString(R.string.score);
        viewHolder.extraPointsText.setText(signed);
        // The separator is hidden only under the last child of the last group. The last child of
        // any other group gets the group margin, and other rows get the image and child margins.
        if (!isLastChild || groupPosition != groups.size() - 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) activity.getResources().getDimension(R.dimen.row_separator_height));
            if (isLastChild) {
                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.row_separator_padding_group), 0, 0, 0);
            } else {
                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.row_separator_padding_image), 0, (int) activity.getResources().getDimension(R.dimen.row_separator_padding_child), 0);
            }
            viewHolder.separator.setLayoutParams(layoutParams);
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separator.setVisibility(View.GONE);
        }
        // Trips that are not archived get the bubble, the highlighted date colour and bold time
        // and duration text. Archived trips reset all of these, which a recycled row needs.
        viewHolder.unseenBubble.setVisibility((trip.isArchived() ? View.GONE : View.VISIBLE));
        if (!trip.isArchived()) {
            viewHolder.dateText.setTextColor(row.getResources().getColor(R.color.challenge_notification_circle));
            viewHolder.timeText.setTypeface(AvaCarApp.boldTypefaceA);
            viewHolder.durationText.setTypeface(AvaCarApp.boldTypefaceA);
        } else {
            viewHolder.dateText.setTextColor(row.getResources().getColor(R.color.black));
            viewHolder.timeText.setTypeface(AvaCarApp.regularTypeface);
            viewHolder.durationText.setTypeface(AvaCarApp.regularTypeface);
        }
        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        return groups.get(groupPosition).trips.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups==null ||groups.size() == 0 ) {
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View row, ViewGroup parent) {
        final TripGroup group = (TripGroup) getGroup(groupPosition);

        GroupViewHolder viewHolder;
        if (row == null) {
            viewHolder = new GroupViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.row_last_trip_group, null);
            viewHolder.monthContainer = (LinearLayout) row.findViewById(R.id.container_smooth_month);
            viewHolder.scoreView = (ScoreView) row.findViewById(R.id.tripListScoreView);
            viewHolder.overallText = (VWTypeFaceTextView) row.findViewById(R.id.tv_smooth_overall);
            viewHolder.monthText = (VWTypeFaceTextView) row.findViewById(R.id.tv_smooth_month);
            viewHolder.monthText.setTypeface(AvaCarApp.boldTypefaceA);
            viewHolder.indicator = (ImageView) row.findViewById(R.id.iv_group_indicator);
            viewHolder.separator = (View) row.findViewById(R.id.separator_smooth_end);
            viewHolder.checkBox = (CheckBox) row.findViewById(R.id.rowMonthCheckbox);
            viewHolder.unseenBubble = (ImageView) row.findViewById(R.id.unseenItems_bubble);
            row.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) row.getTag();
        }
        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // A recycled row still holds the previous bind's listener. Detaching it first keeps
            // setChecked from firing that listener and changing the selection for another group.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(group.allSelected);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // skippedCount counts closed trips, and archivedCount counts trips that are not archived.
        int skippedCount = 0;
        int archivedCount = 0;
        for (Trip t : group.trips) {
            if (t.isClosed()) {
                skippedCount++;
            }
            if (!t.isArchived()) {
                archivedCount++;
            }
        }
        // When every trip is closed, no average exists, and this branch also avoids dividing by
        // zero.
        if (skippedCount == group.tripCount) {
            viewHolder.scoreView.setResult(0);
            viewHolder.scoreView.setSkipPercentage(true);
            viewHolder.scoreView.setSilverBackground(true);
        } else {
            // Closed trips are left out of both the sum and the divisor. Example: 4 trips with 1
            // closed and totalPoints 230 gives 230 / 3 = 76.67, rounded to 77.
            int avg = (int) Math.round(group.totalPoints / (double) (group.tripCount - skippedCount));
            viewHolder.scoreView.setResult(avg);
            viewHolder.scoreView.setSkipPercentage(false);
            viewHolder.scoreView.setSilverBackground(false);
        }
        viewHolder.scoreView.setSmallText(true);
        viewHolder.scoreView.invalidate();
        viewHolder.monthText.setText(this.monthFormat.format(group.date) + " " + this.yearFormat.format(group.date));
        String signedScore = (group.totalScore >= 0 ? "+" : "") + group.totalScore;
        signedScore += " " + activity.getResources().getString(R.string.score);
        viewHolder.overallText.setText(signedScore);
        // The indicator icon shows whether the group is expanded or collapsed.
        if (isExpanded) {
            viewHolder.indicator.setImageResource(R.drawable.miniicons_lessinfos);
        } else {
            viewHolder.indicator.setImageResource(R.drawable.miniicons_moreinfos);
        }
        // Checking the group box selects all of its trips, and unchecking it clears all of them.
        // This differs from toggleGroupSelection, which flips each trip, and it skips the session
        // check.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                for (Trip trip : group.trips) {
                    selectedTrips.add(trip);
                }
            } else {
                for (Trip trip : group.trips) {
                    selectedTrips.remove(trip);
                }
            }
            refreshGroupState(groupPosition);
            notifyDataSetChanged();
        });

        boolean showBubble = archivedCount > 0;
        viewHolder.unseenBubble.setVisibility(showBubble ? View.VISIBLE : View.GONE);
        if (showBubble) {
            // Counts above 9 show as "9+". Example: 12 trips that are not archived give "9+", and
            // 3 give "3".
            String bubbleText = archivedCount <= 9 ? String.valueOf(archivedCount) : "9+";
            Bitmap bitmap = BadgeRenderer.createBadgeBitmap(row.getContext(), bubbleText, R.drawable.shape_challenge_notification_circle, 25);
            viewHolder.unseenBubble.setImageBitmap(bitmap);
        }
        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a child row's subviews so that binding skips repeated findViewById lookups.
     */
    private static class ChildViewHolder {
        ScoreView scoreView;
        VWTypeFaceTextView dateText, timeText, durationText;
        TextView extraPointsText;
        View separator;
        ImageView unseenBubble;
        CheckBox checkBox;
    }

    /**
     * Caches a group row's subviews for the same reason as ChildViewHolder.
     */
    private static class GroupViewHolder {
        LinearLayout monthContainer;
        ScoreView scoreView;
        VWTypeFaceTextView overallText, monthText;
        ImageView indicator;
        CheckBox checkBox;
        View separator;
        ImageView unseenBubble;
    }

    /**
     * Built once in the constructor. The trips list keeps the map's order, and tripCount always
     * equals its size.
     */
    private class TripGroup {
        /**
         * The sum of computeFuelScore over all trips in the group, closed ones included.
         */
        int totalScore;
        /**
         * The sum of summary scores of trips that are not closed. getGroupView divides it by the
         * count of trips that are not closed.
         */
        int totalPoints;
        int tripCount;
        /**
         * The start time of the group's first trip, used for the month heading.
         */
        Date date;
        private List<Trip> trips = new ArrayList<>();
        /**
         * Set only by refreshGroupState, so it is stale until that method runs after a selection
         * change.
         */
        boolean allSelected = false;
    }
}
