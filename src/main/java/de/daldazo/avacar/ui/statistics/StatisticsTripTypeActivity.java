/*
 * Shows last year's trip counts for the active vehicle: a header with the total count and three
 * tiles for business, private and trip-to-work trips. onCreate reads the total and a per-type map
 * from the asset DAO over DateUtils.lastYearRange. showTripCount then writes each tile's number
 * and binds its progress.
 */
package de.daldazo.avacar.ui.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import app.core.ActiveVehicleManager;
import app.core.ChallengeProgressBinder;
import app.core.DateUtils;
import app.core.AccessibilityHelper;
import app.core.UnitFormatter;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView;
import de.daldazo.vwconnect.R;

import java.text.MessageFormat;
import java.util.Map;

public class StatisticsTripTypeActivity extends BaseHomeActivity {

    private Vehicle car;

    private void showTripCount(AutoTextFitView textView, Integer count) {
        final int textColor = getResources().getColor(R.color.vwChallenge_category_bonus_dark);
        final int progressColor = getResources().getColor(R.color.vwChallenge_category_bonus);

        // Map.get returns null for a type with no entry, so that tile shows "0" and count is set
        // to 0 before it reaches the progress binder.
        if(count == null) {
            textView.setText("0");
            count = 0;
        } else {
            textView.setText(UnitFormatter.INSTANCE.formatAnyNumber(count));
        }

        ChallengeProgressBinder.bindProgress(textView, count, textColor, progressColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics_triptype);

        LinearLayout toolBarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolBarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_statistic);

        View header = findViewById(R.id.layout_header_challenges);

        // The vehicle and the time range are resolved first because both DAO queries below need
        // them.
        car = ActiveVehicleManager.instance.ensureCurrentVehicle();
        Pair<Long, Long> timeRange = DateUtils.lastYearRange();

        // The header total comes from its own count query, not from adding up the per-type map.
        final long totalTrips = AvaCarDatabase.getInstance().getAssetDao().countTrips(car, timeRange.first, timeRange.second);
        final Map<Trip.TripType, Integer> tripsByType = AvaCarDatabase.getInstance().getAssetDao().countTripsByType(car, timeRange.first, timeRange.second);

        TextView titleText = header.findViewById(R.id.titleText);
        // The pattern joins the subtitle and the count with no separator; MessageFormat formats
        // the long with locale grouping, so 12345 becomes "12,345" in an English locale, and
        // inserts the HTML-parsed subtitle as text.
        CharSequence titleTxt = MessageFormat.format("{0}{1}", AccessibilityHelper.fromHtml(getString(R.string.no_of_trips_subtitle)), totalTrips);
        titleText.setText(titleTxt);

        TextView descView = header.findViewById(R.id.description);
        descView.setText(getString(R.string.trip_type));

        ImageView headerIcon = header.findViewById(R.id.headerIcon);
        headerIcon.setImageResource(R.drawable.statistics_business);


        AutoTextFitView stat1View = findViewById(R.id.view_stat1);
        AutoTextFitView stat2View = findViewById(R.id.view_stat2);
        AutoTextFitView stat3View = findViewById(R.id.view_stat3);

        // Tiles 1–3 map to business, private and trip-to-work trips, in that order.
        showTripCount(stat1View, tripsByType.get(Trip.TripType.BUSINESS));
        showTripCount(stat2View, tripsByType.get(Trip.TripType.PRIVATE));
        showTripCount(stat3View, tripsByType.get(Trip.TripType.TRIP_TO_WORK));
    }
}
