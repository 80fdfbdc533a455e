/*
 * Shows the total challenge score on an animated chart, together with the level badge, the level
 * name and the percentage reached toward the next level. refreshScore runs first from
 * onViewCreated, where it animates the chart. It runs again on each ScoreManager score change,
 * where it sets the final values at once. Both paths update the views through chartListener.
 * Listeners are added in onResume and removed in onPause, so updates arrive only while the
 * fragment is resumed. Vehicle activation and settings events only re-evaluate the share icon's
 * enabled state.
 */
package de.daldazo.avacar.ui.challenges.gameprofile;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.CarSettingsListener;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.challenges.gameprofile.scorechart.ScoreChartView;
import de.daldazo.avacar.ui.views.ShiningImageView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.io.IOException;

import app.core.AppLog;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.CarProfileManager;
import app.core.ChallengeLevel;
import app.core.UnitFormatter;
import app.core.PermissionCallback;
import app.core.PermissionHelper;
import app.core.LevelChangeListener;
import app.core.ScoreManager;
import app.core.SocialMediaUtil;
import app.core.TextHelper;
import app.core.TrackedFragment;
import app.core.Achievement;
import app.core.VehicleSignalTracker;

public class ScoreFragment extends TrackedFragment implements CarSettingsListener, LevelChangeListener, CarProfileManager.VehicleActivationListener {

    private static final String TAG = "JHUKvtD3OU";
    /**
     * True until the first refreshScore call, which alone takes the animated path and then clears
     * it.
     */
    private boolean firstLoad = true;

    ImageView shareIcon;
    ImageView circleBanner;
    private ScoreChartView scoreChart;
    private VWTypeFaceTextView scoreText;
    private VWTypeFaceTextView levelText;
    private ShiningImageView levelBadge;
    private VWTypeFaceTextView scorePercent;
    private VWTypeFaceTextView scorePercentDesc;

    /**
     * Receives the chart's progress while it animates; refreshScore also calls it directly, so
     * both paths update the views the same way.
     */
    private ScoreChartView.ScoreChartListener chartListener = new ScoreChartView.ScoreChartListener() {

        @Override
        public void onAnimationEnd() {

            // Applies only in the mode where levelBadge stays visible; onViewCreated hides it
            // under background sync.
            if (!AvaCarApp.supportsBackgroundSync() && levelBadge != null) {
                levelBadge.startShine(1);
            }
        }

        @Override
        public void onScoreChanged(int animatedScore) {
            // Callbacks can arrive after the fragment is detached, when getString in
            // updateRankProgress would fail, so they are ignored then.
            if (!isAdded()) return;

            scoreText.setText(TextHelper.formatNumber(animatedScore));
            ChallengeLevel level = ScoreManager.INSTANCE.getLevel(animatedScore);
            updateRankProgress(animatedScore, level);
        }

        @Override
        public void onTierChanged(ChallengeLevel newLevel) {
            if (!isAdded()) return;

            // The badge goes to whichever view onViewCreated left visible: the circle banner under
            // background sync, otherwise the level badge, which also gets the badge animation.
            if (AvaCarApp.supportsBackgroundSync()) {
                circleBanner.setTag(newLevel.getBadgeResource());
                circleBanner.setImageResource(newLevel.getBadgeResource());
            } else {
                levelBadge.setTag(newLevel.getBadgeResource());
                levelBadge.setImageResource(newLevel.getBadgeResource());
                Animation badgeAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.badge);
                levelBadge.setAnimation(badgeAnimation);
                levelBadge.animate();
            }

            levelText.setText(getString(newLevel.getStringResource()));
            levelText.setTextColor(getResources().getColor(newLevel.getColor()));
        }
    };


    /**
     * An IOException is logged and reported rather than thrown, which leaves the screen unchanged.
     */
    private void shareScore() {
        try {
            SocialMediaUtil.shareImage(getContext(), SocialMediaUtil.ShareType.SCORE, -1L);
        } catch (IOException e) {
            AppLog.error(TAG, "Error: " + e.getMessage());
            AppLog.logException(e);
        }
    }

    public static ScoreFragment newInstance() {
        return new ScoreFragment();
    }

    /**
     * Needs the views bound in onViewCreated. On the first call the chart animates and
     * chartListener sets score, level and progress as it goes, with progress starting at level
     * NONE. Later calls feed the final score and current level to the listener directly.
     */
    private void refreshScore() {
        int score = ScoreManager.INSTANCE.getTotalScore();
        scoreChart.setScore(score, firstLoad);
        if (firstLoad) {
            scoreChart.animateToTargetScore(chartListener);
            updateRankProgress(0, ChallengeLevel.NONE);
        } else {
            chartListener.onScoreChanged(score);
            chartListener.onTierChanged(ScoreManager.INSTANCE.getCurrentLevel());
            updateRankProgress(score, ScoreManager.INSTANCE.getCurrentLevel());
        }
        firstLoad = false;
        scoreChart.invalidate();
        enableShareButtonDelayed();
    }

    /**
     * Posts to the UI thread, then after 100 ms sets the share icon's enabled state from
     * SocialMediaUtil.isSharingDisabled(). It runs after each refresh and after each vehicle
     * event.
     */
    private void enableShareButtonDelayed() {
        getActivity().runOnUiThread(() -> new Handler().postDelayed(() ->
                shareIcon.setEnabled(SocialMediaUtil.isSharingDisabled()), 100));
    }

    @Override
    public void onCarSettingsChanged(Vehicle profile) {
        enableShareButtonDelayed();
    }

    @Override
    public void onDeactivated() {
        enableShareButtonDelayed();
    }

    @Override
    public void onCarSettingsCleared(Vehicle profile) {
        enableShareButtonDelayed();
    }

    /**
     * Computes the integer percent of the way from currentLevel's minimum score to the next
     * level's minimum, truncated. Example: minimums 1000 and 2000 with score 1500 give userScore
     * 500 and totalScore 1000, so 50 is shown. At PLATINUM both texts are hidden and nothing more
     * is done.
     */
    public void updateRankProgress(int score, ChallengeLevel currentLevel) {

        if (ChallengeLevel.PLATINUM.getLevel() == currentLevel.getLevel()) {
            scorePercent.setVisibility(View.GONE);
            scorePercentDesc.setVisibility(View.GONE);
            return;
        }

        // Relies on ChallengeLevel.fromLevel finding a level at currentLevel's number plus one.
        ChallengeLevel nextLevel = ChallengeLevel.fromLevel(currentLevel.getLevel() + 1);

        int nextLevelScore = nextLevel.getMinScore();
        int prevLevelScore = currentLevel.getMinScore();
        int totalScore = nextLevelScore - prevLevelScore;
        int userScore = score - prevLevelScore;

        int percent = (userScore * 100) / totalScore;

        String percentageString = UnitFormatter.formatAnyNumber(percent) + " " + getString(R.string.unit_percent);
        scorePercent.setText(percentageString);

        String percentageDesc = getString(R.string.percentage_fulfilled_for_rank) + " "
                + getString(nextLevel.getStringResource());

        scorePercentDesc.setText(percentageDesc);
    }

    @Override
    public void onActivated(Vehicle profile) {
        enableShareButtonDelayed();
    }

    @Override
    public void onScoreChanged(Achievement challenge) {

        // The refresh touches views, so it is posted to the UI thread; with no activity attached
        // the event is dropped.
        Runnable refreshAction = this::refreshScore;
        if (getActivity() != null) {
            getActivity().runOnUiThread(refreshAction);
        }
    }

    @Override
    public void onLevelChanged(ChallengeLevel oldRank, ChallengeLevel newRank) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ScoreManager.INSTANCE.removeListener(this);
        VehicleSignalTracker.getInstance().removeProcessor(this);
        CarProfileManager.getInstance().removeVehicleChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyActivityResumed();
        // onResume does not call refreshScore, so score changes made while paused show only after
        // the next score event.
        ScoreManager.INSTANCE.addListener(this);
        VehicleSignalTracker.getInstance().addProcessor(this);
        CarProfileManager.getInstance().addVehicleChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scoreChart = (ScoreChartView) view.findViewById(R.id.scoreChartView);
        scoreText = (VWTypeFaceTextView) view.findViewById(R.id.scoreTextView);
        levelText = (VWTypeFaceTextView) view.findViewById(R.id.levelTextView);
        levelBadge = (ShiningImageView) view.findViewById(R.id.levelBadge);
        circleBanner = (ImageView) view.findViewById(R.id.fragment_score_circle_banner);
        shareIcon = (ImageView) view.findViewById(R.id.fragment_score_share_icon);

        // Visible only when the SOCIAL_MEDIA feature's conditions hold; a tap requests
        // WRITE_EXTERNAL permission and shares only from onGranted.
        shareIcon.setVisibility(Feature.SOCIAL_MEDIA.checkConditions() ? View.VISIBLE : View.GONE);
        shareIcon.setOnClickListener(v ->
                PermissionHelper.requestPermission(getActivity(), PermissionHelper.Permission.WRITE_EXTERNAL, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        shareScore();
                    }
                }));

        scorePercent = (VWTypeFaceTextView) view.findViewById(R.id.scorePercent);
        scorePercentDesc = (VWTypeFaceTextView) view.findViewById(R.id.scorePercent_Desc);

        // Under background sync the banner starts with a no-status image and the badge view is
        // hidden.
        if (AvaCarApp.supportsBackgroundSync()) {
            circleBanner.setImageDrawable(getResources().getDrawable(R.drawable.mychallenges_nostatus));
            levelBadge.setVisibility(View.GONE);
        }

        // Runs last because refreshScore and chartListener use every field assigned above.
        refreshScore();
    }
}
