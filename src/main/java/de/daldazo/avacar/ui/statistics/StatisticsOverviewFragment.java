/*
 * Shows six statistics summary rows (driven distance and time, refuelling, day/night distance,
 * trip type, challenges and smooth driving) for the current vehicle over a window covering the
 * last 365 days. onViewCreated binds each row through setupOverviewItem, wiring its icon, title
 * and click target, and keeps each row's additional-text TextView in a field. Each onResume starts
 * a StatisticsLoadTask on the app executor. The task queries the database off the main thread and
 * posts formatted strings back through runOnUiThread into those fields, so the views must exist
 * before the task's setters run. The shared trip view model, fetched in onCreateView, carries a
 * delete-allowed flag that navigateTo sets and onDestroy clears.
 */
package de.daldazo.avacar.ui.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.challenges.piechart.ScoreView;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.vwconnect.R;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.core.ActiveVehicleManager;
import app.core.CurrencyUtil;
import app.core.BackgroundTask;
import app.core.ChallengeRepository;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.HomeFragment;
import app.core.OverviewItemBinder;
import app.core.AccessibilityHelper;
import app.core.TimePeriod;
import app.core.TripStatistic;
import app.core.SharedTripViewModel;
import app.core.UnitFormatter;
import androidx.navigation.Navigation;
import app.core.ViewTransitions;
import app.core.ViewUtils;

public class StatisticsOverviewFragment extends HomeFragment
{
    /**
     * Assigned in onViewCreated and written only from UI-thread callbacks posted by
     * StatisticsLoadTask.
     */
    private TextView drivenTimeText, refuelText, dayNightText, tripTypeText, smoothDriveText, challengesText;
    /**
     * Created only in beta builds, so it stays null otherwise and updateScore checks for that.
     */
    private ScoreView scoreView;
    /**
     * Obtained from the hosting activity, so it is shared with the screens this fragment navigates
     * to.
     */
    private SharedTripViewModel viewModel;
    private Vehicle car;
    /**
     * Fixed once at construction, so the queries keep the same window across repeated resumes
     * instead of moving with the clock.
     */
    private long startTime, endTime;

    public StatisticsOverviewFragment()
    {
        // The int product 365*24*60*60 is 31,536,000, which fits in an int; multiplying by 1000L
        // then widens it to 31,536,000,000 ms in long arithmetic, so nothing overflows.
        startTime = System.currentTimeMillis() - 365 * 24 * 60 * 60 * 1000L;
        endTime = System.currentTimeMillis();
    }

    /**
     * Binds one row's icon, title and subtitle, then picks its click action. In the redesign
     * inside MainActivity it navigates by the nav action id, skipping id -1; otherwise it starts
     * clazz as an activity, skipping null.
     */
    private void setupOverviewItem(final int id, final Class clazz, final View view, final int imageId, final String translatableTextId, final String translatableSubTextId)
    {
        // With background sync the arrow is tinted blue; if the fragment has no context at that
        // moment the row is left unbound, but the rest of the setup still runs.
        if (AvaCarApp.supportsBackgroundSync())
        {
            Context context = getContext();
            if (context != null)
            {
                OverviewItemBinder.bindWithTint(
                        view,
                        imageId,
                        translatableTextId,
                        translatableSubTextId,
                        R.drawable.miniicons_arrow,
                        ContextCompat.getColor(context, R.color.blue200));
            }
        }
        else
        {
            OverviewItemBinder.bind(
                    view,
                    imageId,
                    translatableTextId,
                    translatableSubTextId,
                    R.drawable.miniicons_arrow);
        }
        // The separator is hidden on every row this screen builds.
        view.findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(View.GONE);

        if (!Feature.REDESIGN.checkConditions())
        {
            View additionaldataimage = view.findViewById(R.id.layoutAdditionalDataImage);

            // Only the smooth-drive row gets an enlarged square image, and only in the old design.
            if (clazz == StatisticsSmoothDriveActivity.class)
            {
                int diameter = (int) getResources().getDimension(R.dimen.icon_size_smooth_drive_list);
                additionaldataimage.getLayoutParams().height = diameter;
                additionaldataimage.getLayoutParams().width = diameter;
            }
        }

        // The nav-graph route needs both the redesign flag and the MainActivity host; in every
        // other case the row falls back to launching a standalone activity.
        if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity)
        {
            if (id != -1)
            {
                view.setOnClickListener(view1 -> navigateTo(id, view1));
            }
        }
        else
        {
            if (clazz != null)
            {
                view.setOnClickListener(view1 -> openActivity(clazz, view1));
            }
        }
    }

    private void navigateTo(int id, View view)
    {
        // Only the smooth-drive destination is allowed to delete; the flag stays set until
        // onDestroy clears it.
        if (id == R.id.action_statistics_overview_to_statistics_new_smooth_drive)
        {
            viewModel.setDeleteAllowed(true);
        }
        Navigation.findNavController(view).navigate(id);
    }

    private void openActivity(Class clazz, View view)
    {
        final Activity activity = getActivity();
        if (activity != null)
        {
            final Intent intent = new Intent(activity, clazz);
            // CLEAR_TOP reuses an existing instance of the target activity in the task stack
            // rather than stacking a duplicate above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getActivity() != null)
        {
            // Scoped to the activity rather than the fragment, so other fragments of the same
            // activity see the same instance.
            viewModel = ViewModelProviders.of(getActivity()).get(SharedTripViewModel.class);
        }
        return inflater.inflate(R.layout.fragment_statistics_overview, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        viewModel.setDeleteAllowed(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        onTitleChanged("StatisticScreen");

        // A new task runs on each resume, so returning from a detail screen reloads every figure
        // and shows the progress dialog again.
        new StatisticsLoadTask().executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ActiveVehicleManager vehicleManager = ActiveVehicleManager.INSTANCE;
        // The vehicle is captured once per view creation, and every loader queries with it.
        car = ActiveVehicleManager.ensureCurrentVehicle();

        View drivenTimeAndDistanceView = view.findViewById(R.id.statistic_overall_driven_distance_time);
        View refuelView = view.findViewById(R.id.statistic_refuel_litre_costs);
        View dayNightView = view.findViewById(R.id.statistic_driven_day_night);
        View tripTypeView = view.findViewById(R.id.statistic_trip_type);
        View smoothDrive = view.findViewById(R.id.statistic_smoothDrive);
        View challengesView = view.findViewById(R.id.statistic_challenges);

        // The distance label switches to miles for the United Kingdom unit setting; the duration
        // label is appended after a slash.
        String additionalDrivenTimeAndDistance = getString(UnitFormatter.INSTANCE.isUnitedKingdom() ? R.string.refuel_driven_miles_additional : R.string.refuel_driven_kilometer_additional) + " / " +
                getString(R.string.duration_drive_time);

        setupOverviewItem(R.id.action_services_statistics_overview_to_services_statistics_driven_time_and_distance, StatisticsDrivenTimeDistanceActivity.class, drivenTimeAndDistanceView,
                R.drawable.statistics_driven_total,
                additionalDrivenTimeAndDistance,
                "");

        final String dayNightDistOverviewItemTitle = getString(R.string.during_the_day) + " / " + getString(R.string.at_night);
        setupOverviewItem(R.id.action_services_statistics_overview_to_services_statistics_day_and_night, StatisticsDayAndNightDistanceActivity.class, dayNightView,
                R.drawable.statistics_day_night,
                dayNightDistOverviewItemTitle,
                "");
        // The trip-type and challenges rows start with a "0" subtitle.
        setupOverviewItem(R.id.action_services_statistics_overview_to_services_statistics_trip_type, StatisticsTripTypeActivity.class, tripTypeView,
                R.drawable.statistics_type_of_trip,
                getString(R.string.trip_type),
                "0");
        setupOverviewItem(R.id.action_services_statistics_overview_to_services_statistics_challenges, StatisticsChallengesActivity.class, challengesView,
                R.drawable.statistics_challenges,
                getString(R.string.succeeded_challenges),
                "0");
        setupOverviewItem(R.id.action_statistics_overview_to_statistics_new_smooth_drive, StatisticsSmoothDriveActivity.class, smoothDrive,
                R.drawable.statistics_smoothdriving_speed,
                getString(R.string.gentle_drive_statistic_subtitle),
                getString(R.string.quality_of_driving_event));

        // The electric icon and the charged-quantity wording are used only when
        // isCurrentVehicleReady is true; loadRefuel checks the same condition to choose its number
        // format.
        int imageidElectricVehicle = R.drawable.statistics_refueled_total;
        final String refuelAdditionalText;
        if (vehicleManager.isCurrentVehicleReady())
        {
            imageidElectricVehicle = R.drawable.electro_statistics_liter_cost;
            refuelAdditionalText = getString(R.string.electric_vehicle_refuel_fuel_quantity_charged) + " / " + getString(R.string.refuel_paid_additional);
        }
        else
        {
            refuelAdditionalText = getString(R.string.refuel_fuel_amount_added_litres) + " / " + getString(R.string.refuel_paid_additional);
        }

        setupOverviewItem(R.id.action_services_statistics_overview_to_services_statistics_refuel, StatisticsRefuelAndCostsActivity.class, refuelView,
                imageidElectricVehicle,
                refuelAdditionalText,
                "");

        // Every row layout reuses the same child id, so each lookup is scoped to its own row view.
        drivenTimeText = drivenTimeAndDistanceView.findViewById(R.id.layoutAdditionalTextView);
        refuelText = refuelView.findViewById(R.id.layoutAdditionalTextView);
        dayNightText = dayNightView.findViewById(R.id.layoutAdditionalTextView);
        tripTypeText = tripTypeView.findViewById(R.id.layoutAdditionalTextView);
        challengesText = challengesView.findViewById(R.id.layoutAdditionalTextView);
        smoothDriveText = smoothDrive.findViewById(R.id.layoutAdditionalTextView);

        // Beta builds swap the row's image for a small black-and-white ScoreView at 80% scale
        // starting at 0, which updateScore later fills in.
        if (AvaCarApp.isBetaBuild())
        {
            scoreView = new ScoreView(getActivity());
            scoreView.setScaleX(0.8f);
            scoreView.setScaleY(0.8f);
            scoreView.setTextSize(ScoreView.ScoreSize.SMALL);
            scoreView.setResult(0);
            scoreView.setBlackAndWhite(true);
            ImageView dataImageView = smoothDrive.findViewById(R.id.layoutAdditionalDataImage);
            ViewUtils.replaceView(dataImageView, scoreView);
        }
    }

    /**
     * Runs all queries in one background pass. Each loader posts its own UI update, so the String
     * result is unused and always null.
     */
    private final class StatisticsLoadTask extends BackgroundTask<Void, Void, String>
    {
        DialogBuilder progressDialog;

        public StatisticsLoadTask()
        {
            super("StatisticsLoadTask");
        }

        @Override
        public void onPreExecute()
        {
            // Shown on the main thread before doInBackground starts and dismissed after
            // onPostExecute.
            progressDialog = AlertHelper.createProgressDialogWithTitle(getContext(), -1, R.string.please_wait, -1);
            progressDialog.show();
        }

        private void updateScore(int score)
        {
            // the score view only exists when it was created in onViewCreated
            if (scoreView != null)
            {
                scoreView.setResult(score);
            }
            // The color is derived from the score even when it ends up not being applied.
            int scoreColorInt = ScoreView.colorForScore(score).normal.getColor();

            // The text is colored only when the build is neither beta nor background-sync, the
            // same condition setChallengesText uses.
            if (!AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync())
            {
                smoothDriveText.setTextColor(scoreColorInt);
            }
        }

        @Override
        public void onPostExecute(String s)
        {
            // Dismissal waits 1000 ms, so the dialog stays up briefly after the last query
            // finishes.
            ViewTransitions.postDelayedOnMain(1000L, this::dismissProgress);
        }

        private void dismissProgress()
        {
            progressDialog.dismiss();
        }

        @Override
        public String doInBackground(Void... voids)
        {
            loadStatistics();
            return null;
        }

        /**
         * Loaders run one after another on the background thread. Smooth drive is loaded only in
         * the old design, matching the special image sizing in setupOverviewItem.
         */
        private void loadStatistics()
        {
            loadDrivenTimeDistance();
            loadRefuel();
            loadDayNight();
            loadTripType();
            loadChallenges();
            if (!Feature.REDESIGN.checkConditions())
            {
                loadSmoothDrive();
            }
        }

        private void loadDrivenTimeDistance()
        {
            // Both sums use the same car and window as every other loader.
            final Pair<Double, Long> result = Pair.create(
                    AvaCarDatabase.getInstance().getAssetDao().sumDistanceForVehicle(car, startTime, endTime),
                    AvaCarDatabase.getInstance().getAssetDao().sumDurationByVehicle(car, startTime, endTime));
            final Activity activity = getActivity();
            if (activity != null)
            {
                // Formatting happens on the background thread, and only the finished strings are
                // passed to the UI thread.
                final String distance = UnitFormatter.formatOneDecimal(result.first);
                final String duration = DateUtils.formatHours(result.second, activity);
                activity.runOnUiThread(() -> setDrivenTimeText(distance, duration));
            }

        }

        private void setDrivenTimeText(String distance, String duration)
        {
            drivenTimeText.setText(distance + " / " + duration);
        }

        private void loadSmoothDrive()
        {
            List<TripStatistic> scores = AvaCarDatabase.getInstance().getDebugDao()
                    .getStatisticsBetween(car, startTime, endTime);
            // Integer average of the aggregated results: 80, 90 and 95 sum to 265, and 265 / 3
            // gives 88. No statistics leaves the score at 0.
            int score = 0;
            if (!scores.isEmpty())
            {
                for (TripStatistic item : scores)
                {
                    score += item.getAggregatedResult();
                }
                score /= scores.size();
            }
            // If the fragment is detached meanwhile, the result is dropped rather than posted.
            if (getActivity() != null)
            {
                final int result = score;
                getActivity().runOnUiThread(() -> updateScore(result));
            }
        }

        private void loadRefuel()
        {
            final double fuelAmount = AvaCarDatabase.getInstance().getPreferenceDao()
                    .sumAddedLiterBetween(car, startTime, endTime);
            final double costs = AvaCarDatabase.getInstance().getPreferenceDao()
                    .sumPaymentBetween(car, startTime, endTime);
            final int energyUnitRes = UnitFormatter.energyUnitRes();
            final Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            // The "#" pattern prints a whole number, so 42.6 becomes "43", followed by the unit
            // string.
            String fuelText = MessageFormat.format("{0,number,#} {1}", fuelAmount, activity.getString(energyUnitRes));
            // For a ready vehicle the amount is shown as a percentage instead of a unit quantity.
            if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady())
            {
                fuelText = UnitFormatter.formatPercent(fuelAmount);
            }
            String costsText;
            // Japanese puts the currency symbol first and rounds to whole units; other languages
            // show two decimals followed by the symbol.
            if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            {
                String costString = UnitFormatter.INSTANCE.formatRoundedHalfUp(costs, 0);
                costsText = MessageFormat.format("{0} {1}", CurrencyUtil.getCurrencySymbol(), costString);
            }
            else
            {
                costsText = MessageFormat.format("{0} {1}", UnitFormatter.formatTwoDecimals(costs), CurrencyUtil.getCurrencySymbol());
            }

            if (getActivity() != null)
            {
                final String fuelTextFinal = fuelText;
                final String costsTextFinal = costsText;
                getActivity().runOnUiThread(() -> setRefuelText(fuelTextFinal, costsTextFinal));
            }

        }

        private void setRefuelText(String fuelText, String costText)
        {
            refuelText.setText(fuelText + " / " + costText);
        }

        private void loadDayNight()
        {
            final List<Trip> trips = AvaCarDatabase.getInstance().getAssetDao()
                    .getTripsBetween(car, startTime, endTime);
            // Day is the 5:01 to 21:00 span of each day. A trip's whole length goes into one
            // bucket: day when its percentage in that span is 50 or more, otherwise night.
            final TimePeriod day = new TimePeriod("* 5:01 - * 21:00");
            double dayDistance = 0;
            double nightDistance = 0;
            for (Trip trip : trips)
            {
                double percentage = day.getPercentage(trip.getStartTime(), trip.getEndTime());
                if (percentage >= 50.0)
                {
                    dayDistance += trip.getTripLength();
                }
                else
                {
                    nightDistance += trip.getTripLength();
                }
            }
            final String dayText = UnitFormatter.formatOneDecimal(dayDistance);
            final String nightText = UnitFormatter.formatOneDecimal(nightDistance);

            final Activity activity = getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(() -> setDayNightText(dayText, nightText));
            }
        }

        private void setDayNightText(String dayText, String nightText)
        {
            dayNightText.setText(dayText + " / " + nightText);
        }

        private void loadTripType()
        {
            // Per-type counts and the total count come from two separate queries over the same
            // window.
            Map<Trip.TripType, Integer> tripTypes =
                    AvaCarDatabase.getInstance().getAssetDao()
                            .countTripsByType(car, startTime, endTime);
            long totalCount = AvaCarDatabase.getInstance().getAssetDao()
                    .countTrips(car, startTime, endTime);
            final Activity activity = getActivity();
            if (activity != null)
            {
                if (tripTypes.size() > 0)
                {
                    // Keyed by percentage, so lastEntry holds the largest share. Two types with
                    // exactly the same share occupy one key, and the type put last is kept.
                    TreeMap<Double, Trip.TripType> sorted = new TreeMap<>();
                    for (Map.Entry<Trip.TripType, Integer> entry : tripTypes.entrySet())
                    {
                        // Starting with 100.0 forces floating-point division: 3 trips out of 8
                        // gives 37.5 rather than an integer result.
                        sorted.put(100.0 * entry.getValue() / totalCount, entry.getKey());
                    }
                    Map.Entry<Double, Trip.TripType> max = sorted.lastEntry();
                    if (max != null)
                    {
                        activity.runOnUiThread(() -> setTripTypeText(max));
                    }
                }
                else
                {
                    if (getActivity() != null)
                    {
                        // With no trips in the window the row shows 0 % with the default trip
                        // type's label.
                        activity.runOnUiThread(this::setNoTripType);
                    }
                }
            }
        }

        private void setNoTripType()
        {
            tripTypeText.setText(MessageFormat.format("{0} % {1}", 0, Trip.TripType.Companion.getDefaultType().getLabel(getActivity())));
        }

        private void setTripTypeText(Map.Entry<Double, Trip.TripType> max)
        {
            // MessageFormat prints the Double percentage with locale formatting, for example "37.5
            // % " followed by the type label.
            tripTypeText.setText(MessageFormat.format("{0} % {1}", max.getKey(), max.getValue().getLabel(getActivity())));
        }

        private void loadChallenges()
        {
            final int challengesCount = ChallengeRepository.INSTANCE.getCompletedChallengesForVehicle(car).size();
            final Activity activity = getActivity();
            if (activity != null)
            {
                // pluralChoice picks the singular or plural template for the count, and the count
                // is then substituted into the chosen string.
                final String challengesText = activity.getString(AccessibilityHelper.pluralChoice(challengesCount, R.string.one_challenges_count, R.string.challenges_count), challengesCount);
                activity.runOnUiThread(() -> setChallengesText(challengesText));
            }
        }

        private void setChallengesText(String challenges)
        {
            challengesText.setText(challenges);
            if (!AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync())
            {
                // Same build condition as the score coloring, so both rows change color together.
                challengesText.setTextColor(getResources().getColor(R.color.primaryColor));
            }
        }
    }
}
