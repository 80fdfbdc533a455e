/*
 * Shows, for the current vehicle, the total number of completed challenges in a header and one
 * ranked tile per main challenge category. onCreate sets the vehicle and registers six tiles in
 * screen order before populateChallengeViews runs. That method counts completed challenges per
 * category through ChallengeRepository, sorts the categories by count, and fills the tiles from
 * the top down.
 */
package de.daldazo.avacar.ui.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.statistics.views.ChallengeCntView;
import de.daldazo.vwconnect.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.core.ActiveVehicleManager;
import app.core.ChallengeCategory;
import app.core.ChallengeProgressBinder;
import app.core.ChallengeRepository;

public class StatisticsChallengesActivity extends BaseHomeActivity {

    /**
     * Tiles in display order, filled by onCreate; a position in this list is a rank, so index 0
     * gets the category with the most completed challenges.
     */
    List<ChallengeCntView> challengeViews = new ArrayList<>();

    private Vehicle car;

    /**
     * Needs car to be set and challengeViews to be filled first; there must be no more main
     * categories than registered tiles, or challengeViews.get throws IndexOutOfBoundsException.
     */
    private void populateChallengeViews() {
        Map<ChallengeCategory, Integer> challengeCatToCnt = new HashMap<>();
        for (ChallengeCategory ch : ChallengeCategory.getMainCategories()) {
            challengeCatToCnt.put(ch,
                    ChallengeRepository.instance
                            .getCompletedChallengesForVehicleAndCategory(car, ch).size());
        }
        // Entries are copied into a list because a HashMap has no order to sort; Collections.sort
        // is stable, so tied counts keep the map's iteration order, which is not defined.
        List<Map.Entry<ChallengeCategory, Integer>> challengeCatToCntSorted = new LinkedList<>(
                challengeCatToCnt.entrySet());
        // highest count first
        Collections
                .sort(challengeCatToCntSorted,
                        (ch1, ch2) -> ch2.getValue().compareTo(ch1.getValue()));

        // i is both the rank and the tile index: with counts {A=3, B=5, C=0}, B goes to the first
        // tile, A to the second and C to the third.
        int i = 0;
        for (Map.Entry<ChallengeCategory, Integer> p : challengeCatToCntSorted) {
            ChallengeCntView view = challengeViews.get(i);
            view.setChallengeCategory(p.getKey());
            // The count starts at zero and the real number is handed to ChallengeProgressBinder
            // together with the category's dark and light colours.
            view.setCount(0);
            // Only the first two ranks keep the large text; from index 2 (the third tile) onward
            // the text is small.
            if (i > 1) {
                view.setSmallText(true);
            }
            ChallengeProgressBinder.bindProgress(view, p.getValue(),
                    getResources().getColor(p.getKey().getDarkColorRes()),
                    getResources().getColor(p.getKey().getColorRes()));
            i++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_challenges);
        final Toolbar toolbar = ((LinearLayout) findViewById(R.id.tool_bar_layout)).findViewById(
                R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_statistic);

        // The header shows the total for the vehicle across all categories; MessageFormat formats
        // the number for the locale, so 1234 may appear as "1,234" in an English locale.
        View newChallengeview = findViewById(R.id.layout_header_challenges);
        // The vehicle is needed both for the header total and later by populateChallengeViews.
        car = ActiveVehicleManager.instance.ensureCurrentVehicle();
        ((TextView) newChallengeview.findViewById(R.id.titleText)).setText(
                MessageFormat.format("{0}: {1}",
                        getString(R.string.title_section_MeineChallenges),
                        ChallengeRepository.instance.getCompletedChallengesForVehicle(car).size()));
        ((TextView) newChallengeview.findViewById(R.id.description))
                .setText(R.string.succeeded_challenges);
        ((ImageView) newChallengeview.findViewById(R.id.headerIcon))
                .setImageResource(R.drawable.statistics_challenges);

        ChallengeCntView viewTopChallenge1 = findViewById(R.id.view_topChallenge1);
        ChallengeCntView viewTopChallenge2 = findViewById(R.id.view_topChallenge2);
        ChallengeCntView viewChallenge3 = findViewById(R.id.view_challenge3);
        ChallengeCntView viewChallenge4 = findViewById(R.id.view_challenge4);
        ChallengeCntView viewChallenge5 = findViewById(R.id.view_challenge5);
        ChallengeCntView viewChallenge6 = findViewById(R.id.view_challenge6);
        // The order of adding sets the ranking slots, so it must match the layout order from top
        // to bottom.
        challengeViews.add(viewTopChallenge1);
        challengeViews.add(viewTopChallenge2);
        challengeViews.add(viewChallenge3);
        challengeViews.add(viewChallenge4);
        challengeViews.add(viewChallenge5);
        challengeViews.add(viewChallenge6);
        viewTopChallenge1.setBottom(false);
        viewTopChallenge1.setTop(false);
        viewTopChallenge2.setBottom(false);
        viewTopChallenge2.setBottom(false);
        viewChallenge6.setBottom(true);
        viewTopChallenge1.setTop(true);
        // Runs last, because it reads both car and the filled challengeViews list.
        populateChallengeViews();
    }
}
