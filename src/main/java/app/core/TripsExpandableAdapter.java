/*
 * Shows trips in an expandable list with one group per calendar month and one child row per trip,
 * and tracks which trips are selected. setTrips takes a map from trips to their statistics, walks
 * the keys in iteration order and splits them into month groups while summing scores and points;
 * the constructor runs it once. getGroupView and getChildView bind recycled rows from those groups
 * and the statistics map. Their click and checkbox listeners update the shared selectedTrips set
 * and the group checked flags, then call notifyDataSetChanged to redraw. Row clicks and long
 * clicks go to an OnTripItemListener, while note and trip type taps open screens or dialogs
 * directly.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.trips.TripNotesActivity;
import de.daldazo.avacar.ui.trips.TripsNavigation;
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
public class TripsExpandableAdapter extends BaseExpandableListAdapter {

    private static final String TAG = TripsExpandableAdapter.class.getSimpleName();

    /**
     * Shared by every adapter instance; formats start and end times as 24-hour hours and minutes,
     * which the child row joins with an en dash.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    private FragmentActivity activity;
    private OnTripItemListener itemListener;
    /**
     * Statistics per trip, also the source of the total trip count; getChildView reads the
     * aggregated result without a null check, so every grouped trip needs an entry here.
     */
    private Map<Trip, TripStatistic> tripScores;
    /**
     * While true, child and group rows show checkboxes bound to selectedTrips; turning it off
     * through setSelectionMode discards the selection.
     */
    private boolean selectionMode = false;

    /**
     * Standalone full month name in the default locale, combined with yearFormat to title each
     * group row.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL", Locale.getDefault());
    private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * Rebuilt by setTrips; each group holds at least one trip, since a group is only created
     * around the trip that opens it.
     */
    private List<TripGroup> groups = new ArrayList<>();
    /**
     * Selection is kept per Trip object rather than per view, so it depends on Trip's equals and
     * hashCode and survives the rebinding of recycled rows.
     */
    private Set<Trip> selectedTrips = new HashSet<>();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = 0;
        if (groups != null && groups.size() != 0) {
            result = groups.get(groupPosition).trips.get(childPosition);
        }
        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        // Looks up the trip through its group and then its statistic; scoreResult below
        // dereferences that statistic, so a trip missing from tripScores fails here.
        final Trip trip = ((TripGroup) getGroup(groupPosition)).trips.get(childPosition);
        final TripStatistic tripScore = tripScores.get(trip);

        final ChildViewHolder viewHolder;

        int scoreResult = tripScore.getAggregatedResult();

        // Views are inflated and cached only for a fresh row; a recycled row reuses the holder
        // stored in its tag, so every field below has to be reset on each bind.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.row_last_trip, null);
            viewHolder.rowView = v;
            viewHolder.scoreView = (ScoreView) v.findViewById(R.id.tripListScoreView);
            viewHolder.dateText = (VWTypeFaceTextView) v.findViewById(R.id.tv_smooth_trip_date);
            viewHolder.timeText = (VWTypeFaceTextView) v.findViewById(R.id.tv_smooth_trip_time);
            viewHolder.durationText = (VWTypeFaceTextView) v.findViewById(R.id.tv_smooth_trip_duration_and_distance);
            viewHolder.extraPointsText = (TextView) v.findViewById(R.id.tv_smooth_trip_extra_points);
            viewHolder.separator = v.findViewById(R.id.separator_smooth_end);
            viewHolder.checkBox = (CheckBox) v.findViewById(R.id.rowCheckbox);
            viewHolder.unseenBubble = (ImageView) v.findViewById(R.id.unseen_bubble);
            viewHolder.paperclip = v.findViewById(R.id.iv_paperclip);
            viewHolder.pointsList = (RecyclerView) v.findViewById(R.id.trip_points_list);
            viewHolder.tripTypeText = (TextView) v.findViewById(R.id.tv_trip_kind);
            viewHolder.infoIcon = v.findViewById(R.id.iv_trip_kind_info);
            viewHolder.infoIcon.setVisibility(View.VISIBLE);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ChildViewHolder) v.getTag();
        }

        // Checkbox state is rebuilt from selectedTrips on each bind, otherwise a recycled row
        // would show the check of the trip it displayed before.
        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            boolean checked = selectedTrips.contains(trip);
            viewHolder.checkBox.setChecked(checked);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // An OnClickListener is used instead of a checked-change listener, so setting the check
        // while binding does not change the selection; the click handler reads the already toggled
        // state.
        viewHolder.checkBox.setOnClickListener(v1 -> onChildCheckChanged(trip, groupPosition, v1));

        viewHolder.scoreView.setSimpleForStatisitc(!AvaCarApp.supportsBackgroundSync());
        viewHolder.scoreView.setSilverBackground(trip.isInitial());
        // Initial trips are drawn on a silver background without the percentage.
        viewHolder.scoreView.setSkipPercentage(trip.isInitial());
        viewHolder.scoreView.setResult(scoreResult);
        viewHolder.scoreView.setTextSize(ScoreView.ScoreSize.MEDIUM);
        viewHolder.scoreView.invalidate();

        viewHolder.scoreView.setOnClickListener(new TripMapBinder.ScoreClickListener(activity, trip));

        viewHolder.dateText.setText(DateUtils.formatDateCompactMillis((trip.getStartTime())));
        viewHolder.timeText.setText(TIME_FORMAT.format(Long.valueOf(trip.getStartTime())) + " – "
                + TIME_FORMAT.format(Long.valueOf(trip.getEndTime())));

        Date dateStart = new Date(trip.getStartTime());
        Date dateEnd = new Date(trip.getEndTime());
        String duration = DateUtils.INSTANCE.formatTimeSpan(dateStart,dateEnd,activity);
        VwcLogger.debug(TAG, "Duration detailed: " + duration);

        double distance = trip.getDistanceTravelled();
        // Distance is stored in kilometres and converted before formatting with one decimal; the
        // unit label uses the same UK test, so number and unit always agree.
        distance = UnitFormatter.kilometersToDisplayUnit(distance);
        String rowLabelDistance = UnitFormatter.formatOneDecimal(distance);
        String rowLabelDistanceUnit = (UnitFormatter.INSTANCE.isUnitedKingdom()) ? activity.getString(R.string.miles) : activity.getString(R.string.km);
        viewHolder.durationText.setText(duration + " | " + rowLabelDistance + " " + rowLabelDistanceUnit);

        int score = trip.getFuelEstimate();
        // A plus is added for zero and positive values: 5 gives "+5" and 0 gives "+0", while -3
        // keeps its own minus sign.
        String scoreString = ((score >= 0) ? "+" : "") + score;
        String displayText = scoreString + " " + activity.getResources().getString(R.string.score);
        viewHolder.extraPointsText.setText(displayText);

        final View.OnClickListener tripNoteListener = v2 -> {
            openTripNotes(trip,v2);
        };

        // Failures while building the points list or the trip type label are logged and swallowed,
        // so click handlers, the separator and the sync styling below are still bound.
        try {
            // Horizontal with reverseLayout set, so items are laid out from the end of the row; a
            // new layout manager and adapter are created on every bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
            viewHolder.pointsList.setLayoutManager(layoutManager);

            TripPointsAdapter adapter = new TripPointsAdapter(activity, trip);
            adapter.setOnNoteClickListener(tripNoteListener);

            viewHolder.pointsList.setAdapter(adapter);
            // The paperclip is shown and linked to the notes screen only when the trip's end
            // location text is non-empty.
            final boolean notesExists = (!TextUtils.isEmpty(trip.getEndLocation()));
            viewHolder.paperclip.setVisibility(notesExists ? View.VISIBLE : View.GONE);
            if (notesExists) {
                viewHolder.paperclip.setOnClickListener(tripNoteListener);
            }

            viewHolder.tripTypeText.setText(trip.getTripType().getLabel(activity));
            viewHolder.infoIcon.setOnClickListener(v2 -> onInfoIconClick(trip, viewHolder, v2));
            viewHolder.tripTypeText.setOnClickListener(v2 -> onTextInfoClick(trip, viewHolder, v2));
        } catch (Exception e) {
            VwcLogger.logThrowable(e);
        }

        // Positions are captured at bind time, so they stay valid only until the data changes and
        // the row is bound again.
        viewHolder.rowView.setOnClickListener(v14 -> onChildClick(groupPosition, childPosition, v14));
        viewHolder.rowView.setOnLongClickListener(v15 -> onChildLongClick(groupPosition, childPosition, v15));

        // The very last row of the whole list has no separator. The last child of any other group
        // gets a separator inset by the group padding, and other children are inset at both start
        // and end.
        if (isLastChild && groupPosition == groups.size() - 1) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) activity.getResources().getDimension(R.dimen.row_separator_height));
            Resources res = activity.getResources();

            if (isLastChild) {
                layoutParams.setMargins((int) res.getDimension(R.dimen.row_separator_padding_group), 0, 0, 0);
            } else {
                layoutParams.setMargins((int) res.getDimension(R.dimen.separator_image_start), 0,
                        (int) activity.getResources().getDimension(R.dimen.row_separator_padding_child), 0);
            }

            viewHolder.separator.setLayoutParams(layoutParams);
            viewHolder.separator.setVisibility(View.VISIBLE);
        }

        // Unsynced trips count as unseen: they get the bubble, a blue date and bold time and
        // duration text. Synced trips restore the regular styling, so recycled rows do not keep
        // it.
        viewHolder.unseenBubble.setVisibility((trip.isSynced() ? View.GONE : View.VISIBLE));

        if (!trip.isSynced()) {
            viewHolder.dateText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.blue600));
            viewHolder.timeText.setTypeface(AvaCarApp.textBold);
            viewHolder.durationText.setTypeface(AvaCarApp.textBold);
        } else {
            int color = AvaCarApp.supportsBackgroundSync() ? R.color.blue_600 : R.color.black;
            viewHolder.dateText.setTextColor(v.getResources().getColor(color));
            viewHolder.timeText.setTypeface(AvaCarApp.textRegular);
            viewHolder.durationText.setTypeface(AvaCarApp.textRegular);
        }

        return v;
    }

    /**
     * Opens the trip type dialog for this single trip and, once it calls back, relabels the row
     * from the trip's current type.
     */
    private void onInfoIconClick(Trip trip, ChildViewHolder viewHolder, View v) {
        TripTypeDialog.INSTANCE.showTripTypeDialog(activity, java.util.Collections.singletonList(trip), () -> {
            setTripDescription(viewHolder, trip, trip.getTripType());
        });
    }

    private void onTextInfoClick(Trip trip, ChildViewHolder viewHolder, View view) {
        TripTypeDialog.INSTANCE.showTripTypeDialog(activity, java.util.Collections.singletonList(trip), () -> {
            setTripSubtitle(viewHolder, trip, trip.getTripType());
        });
    }

    private void setTripSubtitle(ChildViewHolder viewHolder, Trip trip, Trip.TripType tripType) {
        viewHolder.tripTypeText.setText(trip.getTripType().getLabel(activity));
    }

    /**
     * Adds or removes the trip according to the clicked checkbox state, then recomputes the group
     * flag, so the month checkbox shows checked only when all its trips are selected.
     */
    private void onChildCheckChanged(Trip trip, int groupPosition, View v) {
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            selectedTrips.add(trip);
        } else {
            if (selectedTrips.contains(trip)) {
                selectedTrips.remove(trip);
            }
            cb.setChecked(false);
        }

        updateGroupCheckState(groupPosition);
        notifyDataSetChanged();
    }

    private void openTripNotes(Trip trip,View v) {
        // With the REDESIGN feature on in the bottom-bar host, the notes screen is opened through the navigation
        // controller of the clicked view; otherwise a separate activity is started.
        if (Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity) {
            TripsNavigation.ActionToTripNotes action = TripsNavigation.actionToTripNotes();
            action.setTripForNotes(trip);
            androidx.navigation.Navigation.findNavController(v).navigate(action);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, TripNotesActivity.class);
            // The Trip object itself travels as an extra, which putExtra accepts only for
            // parcelable or serializable types.
            intent.putExtra("XTRA_TRIP_NOTES", trip);
            activity.startActivity(intent);
        }
    }

    /**
     * Caches the child row's views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ChildViewHolder {
        View rowView;
        CheckBox checkBox;
        ScoreView scoreView;
        VWTypeFaceTextView dateText;
        TextView extraPointsText;
        View separator;
        ImageView unseenBubble;
        VWTypeFaceTextView timeText;
        VWTypeFaceTextView durationText;
        RecyclerView pointsList;
        View paperclip;
        TextView tripTypeText;
        View infoIcon;
    }

    /**
     * Returns true in every case so the long press is consumed, even when no listener is set.
     */
    private boolean onChildLongClick(int groupPosition, int childPosition, View v) {
        if (itemListener != null) {
            itemListener.onChildItemLongClick(groupPosition, childPosition);
        }
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        if (groups != null && groups.size() != 0) {
            result = groups.get(groupPosition).trips.size();
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        TripGroup result;
        // Returns null when there are no groups; callers that cast and dereference the result
        // expect a valid position in a non-empty list.
        if (groups == null || groups.size() == 0) {
            result = null;
        } else {
            result = this.groups.get(groupPosition);
        }
        return result;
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
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        final TripGroup group = (TripGroup) getGroup(groupPosition);
        final GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.row_last_trip_group, null);
            LinearLayout monthHeader = (LinearLayout) v.findViewById(R.id.container_smooth_month);
            viewHolder.scoreView = (ScoreView) v.findViewById(R.id.tripListScoreView);
            viewHolder.scoreView.setSimpleForStatisitc(!AvaCarApp.supportsBackgroundSync());
            viewHolder.overallText = (VWTypeFaceTextView) v.findViewById(R.id.tv_smooth_overall);
            viewHolder.monthText = (VWTypeFaceTextView) v.findViewById(R.id.tv_smooth_month);
            viewHolder.indicator = (ImageView) v.findViewById(R.id.iv_group_indicator);

            View separatorEnd = v.findViewById(R.id.separator_smooth_end);

            viewHolder.checkBox = (CheckBox) v.findViewById(R.id.rowMonthCheckbox);

            viewHolder.unseenBubble = (ImageView) v.findViewById(R.id.unseenItems_bubble);

            if (!AvaCarApp.supportsBackgroundSync()) {
                viewHolder.monthText.setTypeface(AvaCarApp.textBold);
            }
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (GroupViewHolder) v.getTag();
        }

        // The old listener is detached before setChecked. Without this, rebinding a recycled row
        // would fire onGroupCheckChanged for the group the row showed before and add or remove
        // that group's trips. The listener is reattached after binding.
        viewHolder.checkBox.setOnCheckedChangeListener(null);

        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // A month counts as checked only when every one of its trips is in selectedTrips.
            boolean checked = selectedTrips.containsAll(group.trips);
            viewHolder.checkBox.setChecked(checked);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // Counts initial trips, which are left out of the average, and unsynced trips, which drive
        // the badge.
        int initial = 0;
        int unseenItems = 0;
        for (Trip trip : group.trips) {
            if (trip.isInitial()) {
                initial++;
            }

            if (!trip.isSynced()) {
                unseenItems++;
            }
        }

        // With only initial trips there is nothing to average, and count minus initial would be
        // zero, so a silver zero without percentage is shown instead.
        if (initial == group.tripCount) {
            viewHolder.scoreView.setResult(0);
            viewHolder.scoreView.setSkipPercentage(true);
            viewHolder.scoreView.setSilverBackground(true);
        } else {
            int sum = group.scoreSum;
            int count = group.tripCount;

            // scoreSum already leaves out initial trips, so the average covers only the others:
            // scores 80 and 70 plus one initial trip give 150 / (3 - 1) = 75.
            double result = sum / (double) (count - initial);

            int res = (int) Math.round(result);
            viewHolder.scoreView.setResult(res);
            viewHolder.scoreView.setSkipPercentage(false);
            viewHolder.scoreView.setSilverBackground(false);

        }

        viewHolder.scoreView.setTextSize(ScoreView.ScoreSize.MEDIUM);
        viewHolder.scoreView.invalidate();

        viewHolder.monthText.setText(monthFormat.format(group.month) + " " + yearFormat.format(group.month));
        int pointsSum = group.pointsSum;
        // Same sign rule as the child rows, applied to the group's summed fuel estimates.
        String scoreString = ((pointsSum >= 0) ? "+" : "") + pointsSum;
        String displayText = scoreString + " " + activity.getResources().getString(R.string.score);
        viewHolder.overallText.setText(displayText);

        viewHolder.indicator.setImageResource(isExpanded ? R.drawable.miniicons_lessinfos : R.drawable.miniicons_moreinfos);

        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onGroupCheckChanged(group, groupPosition, buttonView, isChecked));

        boolean showUnseen = unseenItems > 0;

        viewHolder.unseenBubble.setVisibility(showUnseen ? View.VISIBLE : View.GONE);
        if (showUnseen) {
            // Counts above nine are capped as "9+" to fit the badge; 4 unseen trips show "4".
            String text = (unseenItems > 9) ? "9+" : String.valueOf(unseenItems);
            viewHolder.unseenBubble.setImageBitmap(ChallengeIconLoader.createBadgeWithText(v.getContext(), R.drawable.shape_challenge_notification_circle, text, 25));
        }

        return v;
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
     * Caches the group row's views in the row's tag, like ChildViewHolder does for trips.
     */
    private static class GroupViewHolder {
        ScoreView scoreView;
        VWTypeFaceTextView overallText;
        VWTypeFaceTextView monthText;
        ImageView indicator;
        CheckBox checkBox;
        ImageView unseenBubble;
    }

    /**
     * Restructures the trips map so it can be rendered by the list view
     */
    public void setTrips(Map<Trip, TripStatistic> trips) {
        // The map is kept as is for child lookups and getTripCount; groups are rebuilt from
        // scratch.
        tripScores = trips;
        groups.clear();
        // Grouping follows the map's key iteration order and merges only neighbouring trips of the
        // same month, so keys are expected in chronological order; trips from months A, B, A would
        // give three groups.
        List<Trip> tempStartTimes = new ArrayList<>(trips.keySet());

        for (int i = 0; i < trips.keySet().size(); i++) {
            Trip tempTrip = tempStartTimes.get(i);
            TripStatistic tripScore = trips.get(tempTrip);

            Date tempStartDate = new Date(tempTrip.getStartTime());
            Date previousDay = (i > 0) ? new Date(tempStartTimes.get(i - 1).getStartTime()) : null;

            // A trip whose predecessor shares its month was already added by an earlier group's
            // inner loop, so it is skipped. The first trip always opens a group, because a null
            // predecessor counts as a different month.
            if (!isDifferentMonth(previousDay, tempStartDate)) {
                continue;
            }

            // Found another month. Init the group.
            TripGroup newGroup = new TripGroup();
            int fuelScore = tempTrip.getFuelEstimate();
            newGroup.pointsSum += fuelScore;
            // Initial trips add 0 to scoreSum but still count in tripCount; getGroupView subtracts
            // them again when averaging.
            newGroup.scoreSum = tempTrip.isInitial() ? 0 : tripScore.getAggregatedResult();
            newGroup.tripCount = 1;
            newGroup.trips.add(tempTrip);
            newGroup.month = tempStartDate;

            // Collects the following trips of the same month. On the first trip of another month,
            // i is set to j - 1 so the outer increment resumes at j: for months A, A, B the loop
            // adds index 1, breaks at 2 with i = 1, and the next pass opens group B at index 2.
            for (int j = i + 1; j < trips.keySet().size(); j++) {
                Trip subTempTrip = tempStartTimes.get(j);
                Date subTempStartDate = new Date(subTempTrip.getStartTime());

                if (isDifferentMonth(tempStartDate, subTempStartDate)) {
                    i = j - 1;
                    break;
                }
                TripStatistic subTempTripScore = trips.get(subTempTrip);
                int tripScoreValue = subTempTrip.isInitial() ? 0 : subTempTripScore.getAggregatedResult();
                int fuelValue = subTempTrip.getFuelEstimate();
                newGroup.pointsSum += fuelValue;
                newGroup.trips.add(subTempTrip);
                newGroup.tripCount += 1;
                newGroup.scoreSum += tripScoreValue;
            }

            groups.add(newGroup);
        }

        notifyDataSetChanged();
    }

    /**
     * Compares calendar month and year in the default time zone; a null from always counts as
     * different.
     */
    private boolean isDifferentMonth(Date from, Date to) {
        boolean result = true;
        if (from != null) {
            Calendar fromCal = GregorianCalendar.getInstance();
            fromCal.setTime(from);
            int fromMonth = fromCal.get(Calendar.MONTH);
            int fromYear = fromCal.get(Calendar.YEAR);

            Calendar toCal = GregorianCalendar.getInstance();
            toCal.setTime(to);
            int toMonth = toCal.get(Calendar.MONTH);
            int toyear = toCal.get(Calendar.YEAR);
            result = !((fromMonth == toMonth) && (fromYear == toyear));
        }
        return result;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaving selection mode replaces the set with a new empty one, so a set obtained earlier from
     * getSelectedTrips keeps its old contents.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedTrips = new HashSet<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles one child through toggleTripSelection, which may refuse to add it, then recomputes
     * the group flag before redrawing.
     */
    public void toggleChildAt(int groupPosition, int childPosition) {
        Trip trip = ((TripGroup) getGroup(groupPosition)).trips.get(childPosition);
        toggleTripSelection(trip);
        updateGroupCheckState(groupPosition);
        notifyDataSetChanged();
    }

    /**
     * Linear search by trip id across all groups; returns the first match as group and child
     * index, or null when no trip matches.
     */
    public Pair<Integer, Integer> findTripPosition(long tripId) {
        for (int i = 0; i < groups.size(); i++) {
            List<Trip> trips = groups.get(i).trips;
            for (int j = 0; j < trips.size(); j++) {
                Trip trip = trips.get(j);
                if (trip.getId() == tripId) {
                    return Pair.create(i, j);
                }
            }
        }
        return null;
    }

    private void toggleTripSelection(Trip trip) {
        // Without multi-selection a new trip can only be selected while nothing else is selected.
        boolean isEnabled = AvaCarApp.getInstance().getDataStore().isLoggedIn();
        // Example: logged out with one trip already selected, tapping another trip leaves the set
        // unchanged, while tapping the selected trip removes it.
        boolean isSelectionDenied = !isEnabled && !selectedTrips.isEmpty();

        if (selectedTrips.contains(trip) || isSelectionDenied) {
            selectedTrips.remove(trip);
        } else {
            selectedTrips.add(trip);
        }
    }

    public int getTripCount() {
        // Counts every trip passed to setTrips.
        return tripScores.keySet().size();
    }

    /**
     * Selects or clears all trips of the month at once.
     */
    private void onGroupCheckChanged(TripGroup group, int groupPosition, CompoundButton buttonView, boolean isChecked) {
        group.checked = isChecked;
        groups.set(groupPosition, group);

        if (group.checked) {
            selectedTrips.addAll(group.trips);
        } else {
            selectedTrips.removeAll(group.trips);
        }

        notifyDataSetChanged();
    }

    /**
     * Flips each trip of the month on its own, so a partly selected month is inverted rather than
     * filled: with one of three trips selected, the other two end up selected.
     */
    public void toggleGroupSelection(int position) {
        TripGroup group = (TripGroup) getGroup(position);
        for (Trip trip : group.trips) {
            if (selectedTrips.contains(trip)) {
                selectedTrips.remove(trip);
            } else {
                selectedTrips.add(trip);
            }
        }
        updateGroupCheckState(position);
        notifyDataSetChanged();
    }

    /**
     * The group flag ends up true only when all of its trips are selected; the loop stops at the
     * first unselected trip.
     */
    private void updateGroupCheckState(int groupPosition) {
        boolean checked = true;
        for (Trip trip : ((TripGroup) getGroup(groupPosition)).trips) {
            if (!selectedTrips.contains(trip)) {
                checked = false;
                break;
            }
        }
        ((TripGroup) getGroup(groupPosition)).checked = checked;
    }

    private void onChildClick(int groupPosition, int childPosition, View v) {
        if (itemListener != null) {
            itemListener.onItemClick(groupPosition, childPosition);
        }
    }

    private void setTripDescription(ChildViewHolder viewHolder, Trip trip, Trip.TripType tripType) {
        viewHolder.tripTypeText.setText(trip.getTripType().getLabel(activity));
    }

    /**
     * Month group built by setTrips. It holds its trips in list order, the sum of non-initial
     * aggregated results, the sum of fuel estimates as points, and a trip count that includes
     * initial trips. Its date is the first trip's start, which titles the month.
     */
    private class TripGroup {
        private List<Trip> trips = new ArrayList<>();
        boolean checked = false;
        int scoreSum;
        int pointsSum;
        int tripCount;
        Date month;
    }

    /**
     * Creates the adapter and groups the given trips by month.
     */
    public TripsExpandableAdapter(FragmentActivity activity, Map<Trip, TripStatistic> trips, OnTripItemListener itemListener) {
        this.activity = activity;
        this.itemListener = itemListener;
        setTrips(trips);
    }

    /**
     * Returns the live set, not a copy; later toggles are visible through it until selection mode
     * is turned off.
     */
    public Set<Trip> getSelectedTrips() {
        return selectedTrips;
    }

    /**
     * Start time of the group's first trip, which identifies the group's month.
     */
    public Date getGroupDate(int groupPosition) {
        return groups.get(groupPosition).month;
    }

    /**
     * Receives group and child indexes as they stand in this adapter's current groups.
     */
    public interface OnTripItemListener {
        void onItemClick(int groupPosition, int childPosition);

        void onChildItemLongClick(int groupPosition, int childPosition);
    }
}
