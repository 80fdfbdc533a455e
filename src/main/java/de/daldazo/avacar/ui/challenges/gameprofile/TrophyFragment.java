/*
 * Builds the trophy wall once, in onCreateView. For each main category that returns challenges, a
 * ChallengeAdapter feeds a grid in an inflated section, and the adapters are kept in a map keyed
 * by category. While the fragment is resumed it listens to ScoreManager and, on each score change,
 * reloads every mapped adapter's list on the UI thread. With no finished challenges it shows an
 * empty state instead, whose button returns a result to the hosting activity and finishes it.
 */
package de.daldazo.avacar.ui.challenges.gameprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.Challenge;
import app.core.ChallengeAdapter;
import app.core.ChallengeCategory;
import app.core.ChallengeLevel;
import app.core.ChallengeRepository;
import app.core.LevelChangeListener;
import app.core.ScoreManager;
import app.core.TrackedFragment;
import app.core.Achievement;

/**
 * Fragment displaying the trophy wall, with the completed challenges grouped by category.
 */
public class TrophyFragment extends TrackedFragment implements LevelChangeListener {

    /**
     * Listener for selecting a Challenge.
     */
    public interface ChallengeSelectListener {

        /**
         * Method called when the challenge is tapped.
         *
         * @param challenge the challenge
         * @param position  the position of challenge in the adapter
         */
        void onChallengeSelected(Challenge challenge, int position);
    }

    /**
     * Null when the view was built with no finished challenges. It holds only the categories that
     * had challenges at view creation, so refreshAdapters never adds new sections.
     */
    private Map<ChallengeCategory, ChallengeAdapter> adaptersByCategory;

    public TrophyFragment() {
    }

    public static TrophyFragment newInstance() {
        return new TrophyFragment();
    }

    /**
     * Every load, including each refresh, also passes the fetched list to
     * notifyChallengesCollection.
     */
    private List<Challenge> loadChallenges(ChallengeCategory category) {
        List<Challenge> challenges =
                ChallengeRepository.INSTANCE.getChallengesOfCategoryForTest(category);
        ChallengeRepository.INSTANCE.notifyChallengesCollection(challenges);
        return challenges;
    }

    /**
     * Identifies the challenge to the dialog by its timestamp, stored under the challenge_Id
     * argument key.
     */
    private void showChallengeDetails(Challenge challenge) {
        TrophyShowreelDialog dialog = new TrophyShowreelDialog();
        dialog.setArguments(new Bundle());
        dialog.getArguments().putLong("challenge_Id", challenge.getTimestamp());
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Replaces each adapter's list with a fresh load of its category; does nothing when no map was
     * created.
     */
    private void refreshAdapters() {
        if (adaptersByCategory != null) {
            for (Map.Entry<ChallengeCategory, ChallengeAdapter> entry : adaptersByCategory.entrySet()) {
                List<Challenge> data = loadChallenges(entry.getKey());
                entry.getValue().setChallenges(data);
            }
        }
    }

    @Override
    public void onScoreChanged(Achievement v) {
        if (getActivity() != null) {
            // Adapters are changed on the UI thread; without an attached activity the event is
            // dropped.
            getActivity().runOnUiThread(this::refreshAdapters);
        }
    }

    @Override
    public void onLevelChanged(ChallengeLevel oldRank, ChallengeLevel newRank) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trophy, container, false);
        View emptyElement = v.findViewById(R.id.empty_element);
        View scrollView = v.findViewById(R.id.trophyScrollView);

        LinearLayout categoryContainer = (LinearLayout) v.findViewById(R.id.category_container);

        if (ChallengeRepository.INSTANCE.getFinishedChallenges().size() > 0) {
            adaptersByCategory = new HashMap<>();

            // Despite the name, this is false until the first section is inflated; it makes only
            // that first section get the dummy id.
            boolean firstItem = false;
            ChallengeCategory[] categories = ChallengeCategory.getMainCategories();
            for (ChallengeCategory category : categories) {
                List<Challenge> challenges = loadChallenges(category);
                if (challenges.size() > 0) {
                    final ChallengeAdapter adapter = new ChallengeAdapter(getActivity(), challenges);
                    adaptersByCategory.put(category, adapter);
                    View child = inflater.inflate(R.layout.layout_completed_challenges, categoryContainer, false);
                    if (!firstItem) {
                        child.setId(R.id.dummy);
                        firstItem = true;
                    }
                    ImageView categoryImage = (ImageView) child.findViewById(R.id.iv_challenge_category);
                    TextView categoryTitle = (TextView) child.findViewById(R.id.tv_challenge_category);
                    GridView completedChallenges = (GridView) child.findViewById(R.id.listView_challenges);

                    categoryImage.setImageResource(category.getTrophyWallHeaderRes());
                    categoryTitle.setText(getString(category.getTitleRes()));
                    completedChallenges.setAdapter(adapter);
                    // The tapped challenge argument is ignored; the item is read back from this
                    // adapter at the given position.
                    adapter.setChallengeSelectListener((challenge, position) ->
                            showChallengeDetails(adapter.getItem(position))
                    );
                    // Inserting at child count minus one places each section before the
                    // container's last existing child, which keeps that child at the bottom.
                    // Sections appear in getMainCategories order.
                    categoryContainer.addView(child, categoryContainer.getChildCount() - 1);
                }
            }

            categoryContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            emptyElement.setVisibility(View.GONE);
        } else {
            categoryContainer.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            emptyElement.setVisibility(View.VISIBLE);

            View trophyWallEmptyButton = v.findViewById(R.id.trophy_wall_empty_button);
            // Returns RESULT_OK with a RESULT_CMD extra to the hosting activity and then closes
            // it.
            trophyWallEmptyButton.setOnClickListener(v1 -> {
                Intent mIntent = new Intent();
                mIntent.putExtra("RESULT_CMD", 797);
                getActivity().setResult(Activity.RESULT_OK, mIntent);
                getActivity().finish();
            });
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means score events reach the fragment only while it is resumed;
        // onResume adds the listener back.
        ScoreManager.INSTANCE.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScoreManager.INSTANCE.addListener(this);
    }
}
