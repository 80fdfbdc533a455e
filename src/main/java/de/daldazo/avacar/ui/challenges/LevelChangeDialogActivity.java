/*
 * Shows a full-screen dialog about a score level event, choosing its texts, images and button from
 * the "OpenMode" intent extra: 0 for a newly reached level, 1 for a lost level, and 3 to 5 for a
 * new year. onCreate inflates the layout and binds the views, then onResume reads the extras and
 * fills the content through updateContent. The center button either shares a status image or opens
 * the score screen. While resumed, the activity is registered with VehicleDataHub, so vehicle
 * moving and standing events re-run the center button's enabled-state refresh. Each showing
 * records a timestamp in PreferenceStore.
 */
package de.daldazo.avacar.ui.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.vwconnect.R;

import java.io.IOException;

import app.core.DateUtils;
import app.core.CarUpdateListener;
import app.core.ChallengeLevel;
import app.core.TrophyViewModel;
import androidx.core.text.HtmlCompat;
import app.core.VwcLogger;
import androidx.navigation.Navigation;
import app.core.PermissionHelper;
import app.core.PreferenceStore;
import app.core.RefreshingObserver;
import app.core.AccessibilityHelper;
import app.core.ScoreManager;
import app.core.SocialMediaUtil;
import app.core.UnitFormatter;
import app.core.VehicleDataHub;

public class LevelChangeDialogActivity extends BaseHomeActivity implements View.OnClickListener, CarUpdateListener {

    /**
     * Preference key for the time of the last shown score notification. It is written at the end
     * of updateContent and then again in onResume.
     */
    private static final String LAST_NOTIFICATION_TIMESTAMP_KEY = "last_score_notification_shown";

    ImageView backgroundImage;
    ImageView titleImage;

    Button centerButton;
    TextView titleText;
    TextView descriptionText;
    /**
     * Read from the "OpenMode" extra in onResume. Until then it keeps its default of 0, so the
     * button refresh scheduled from bindViews during onCreate always runs.
     */
    private int openMode;
    /**
     * Assigned only when the "level" extra is present, and read only by the new-year modes 3 to 5.
     */
    private ChallengeLevel level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.do_nothing);
        setContentView(R.layout.activity_level_change_dialog);
        bindViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener added in onResume, so vehicle events no longer trigger button
        // refreshes while the activity is paused.
        VehicleDataHub.instance.removeZeroSpeedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VehicleDataHub.instance.addZeroSpeedListener(this);
        // Extras are re-read on every resume, so an intent without "level" leaves the previous
        // value of level in place.
        openMode = getIntent().getIntExtra("OpenMode", 0);
        int levelNumber = getIntent().getIntExtra("level", -1);
        if (levelNumber != -1) {
            level = ChallengeLevel.fromLevel(levelNumber);
        }

        updateContent();
        // This runs after updateContent, so it overwrites the current time written there with the
        // intent's "timestamp_when" value when that extra exists.
        PreferenceStore.INSTANCE.setLong(LAST_NOTIFICATION_TIMESTAMP_KEY,
                getIntent().getLongExtra("timestamp_when", System.currentTimeMillis()));
    }

    private void updateContent() {
        int scoreButtonText = R.string.score_button;
        String text = "";
        switch (openMode) {
            case 0:
                titleText.setText(getString(R.string.new_level));
                ChallengeLevel currentLevel = ScoreManager.INSTANCE.getCurrentLevel();
                // Looked up even when the current level is GOLD or above, where the next-level
                // text is not used.
                ChallengeLevel nextLevel = ChallengeLevel.fromLevel(currentLevel.getLevel() + 1);

                if (currentLevel != ChallengeLevel.NONE) {
                    // The localized template is filled with the minimum score and the level name.
                    // The result is formatted again with the level name, so any placeholders still
                    // left are filled as well.
                    String nrOfPoints = String.format(getString(R.string.challenge_level_up), UnitFormatter.INSTANCE.formatInteger(currentLevel.getMinScore()), getString(currentLevel.getStringResource()));
                    text = String.format(nrOfPoints, getString(currentLevel.getStringResource()));
                }
                // Below GOLD the text names the next level. Exactly GOLD gets its own message, and
                // any level above GOLD says there are no further levels.
                if (currentLevel.getLevel() < ChallengeLevel.GOLD.getLevel()) {
                    text += " " + String.format(
                            String.format(getString(R.string.challenge_further_levels), getString(nextLevel.getStringResource())),
                            getString(nextLevel.getStringResource()));
                } else {
                    if (currentLevel.getLevel() == ChallengeLevel.GOLD.getLevel()) {
                        text += (" " + getString(R.string.level_up_gold));
                    } else {
                        text += (" " + getString(R.string.challenge_no_further_levels));
                    }
                }

                // Parsed as HTML with flags 0, so markup inside the localized strings is rendered.
                descriptionText.setText(HtmlCompat.fromHtml(text, 0));

                if (Feature.SOCIAL_MEDIA.checkConditions()) {
                    centerButton.setText(R.string.share);
                } else {
                    centerButton.setText(scoreButtonText);
                }

                titleImage.setImageResource(currentLevel.getLevelUpResource());
                backgroundImage.setImageResource(R.drawable.mychallenges_background_explosion);
                // Remembers this level as the highest one presented in the current period.
                PreferenceStore.INSTANCE.setInt("highest_presented_level_this_period", currentLevel.getLevel());
                break;
            case 3:
            case 4:
            case 5:
                int year = DateUtils.yearOf(System.currentTimeMillis());
                String yearString = year + "";
                // Depends on the "level" extra. The title image set here is replaced in the
                // valid-level branch below.
                titleImage.setImageResource(level.getNewPeriodAchieved());

                // Checked in this order: highest level first, then isValidLevel, and otherwise the
                // message that names the current and next levels.
                if (ChallengeLevel.isHighestLevel(level)) {
                    text = String.format(getString(R.string.new_year_level_message_highest), yearString, AccessibilityHelper.formatThousands(ScoreManager.INSTANCE.getTotalScore()));
                    backgroundImage.setImageResource(R.drawable.mychallenges_background_explosion);
                } else if (ChallengeLevel.isValidLevel(level)) {
                    text = String.format(getString(R.string.new_year_level_message_lowest), yearString);
                    backgroundImage.setImageResource(R.drawable.mychallenges_background_street);
                    titleImage.setImageResource(R.drawable.mychallenges_congratulation_nostatus);
                } else {
                    String currentLevelStr = getString(level.getStringResource());
                    // Takes its name from fromLevel(level + 1); for example, level 2 gives the
                    // name of level 3.
                    String nextLevelStr = getString(ChallengeLevel.fromLevel(level.getLevel() + 1).getStringResource());
                    text = String.format(getString(R.string.new_year_level_message), yearString, currentLevelStr, nextLevelStr);
                    backgroundImage.setImageResource(R.drawable.mychallenges_background_explosion);
                }

                descriptionText.setText(text);
                titleText.setText(R.string.happy_new_year);

                titleImage.setBackground(null);

                centerButton.setVisibility(View.VISIBLE);
                centerButton.setText(scoreButtonText);
                break;
            // Lost-level mode sets the title, image and button, but leaves the description text
            // unchanged.
            case 1:
                currentLevel = ScoreManager.INSTANCE.getCurrentLevel();
                titleImage.setImageResource(currentLevel.getNewPeriodLost());
                titleText.setText(R.string.bummer);

                titleImage.setBackground(null);

                centerButton.setVisibility(View.VISIBLE);
                centerButton.setText(scoreButtonText);
                backgroundImage.setImageResource(R.drawable.mychallenges_background_street);
                break;
        }

        PreferenceStore.INSTANCE.setLong(LAST_NOTIFICATION_TIMESTAMP_KEY, System.currentTimeMillis());
    }

    private void bindViews() {
        titleText = findViewById(R.id.levelchange_title);
        descriptionText = findViewById(R.id.levelchange_description);
        titleImage = findViewById(R.id.levelchange_titleImage);
        centerButton = findViewById(R.id.levelchange_centerButton);
        centerButton.setOnClickListener(this);
        TextView vwScoreButton = findViewById(R.id.levelchange_score);
        backgroundImage = findViewById(R.id.levelchange_simple_bg);
        findViewById(R.id.levelchange_close).setOnClickListener(this);
        findViewById(R.id.levelchange_close_area).setOnClickListener(this);
        // Called from onCreate while openMode is still at its default of 0.
        scheduleButtonUpdate();
    }

    /**
     * Only the new-level mode refreshes the center button's enabled state.
     */
    private void scheduleButtonUpdate() {
        if (0 == openMode) {
            runOnUiThread(this::postRefreshButton);
        }
    }

    @Override
    public void onVehicleStanding(Vehicle vehicle) {
        scheduleButtonUpdate();
    }

    @Override
    public void finish() {
        // Reverses the slide-in from onCreate by sliding the dialog out at the bottom.
        super.finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_bottom_out);
    }

    @Override
    public void onVehicleMoving(Vehicle vehicle) {
        scheduleButtonUpdate();
    }

    @Override
    public void onClick(View view) {
        // Both the close icon and the surrounding close area dismiss the dialog.
        if (R.id.levelchange_close == view.getId() || R.id.levelchange_close_area == view.getId()) {
            finish();
        } else if (openMode == 0 && Feature.SOCIAL_MEDIA.checkConditions()) {
            PermissionHelper.requestPermission(this, PermissionHelper.Permission.WRITE_EXTERNAL, new RefreshingObserver() {
                @Override
                public void refresh() {
                    saveStatus();
                }
            });
        } else {
            openScoreScreen();
        }
    }

    private void saveStatus() {
        try {
            // The current level is passed by its enum ordinal. An IOException is only logged, and
            // the dialog stays open.
            SocialMediaUtil.shareImage(getBaseContext(), SocialMediaUtil.ShareType.STATUS, ScoreManager.INSTANCE.getCurrentLevel().ordinal());
        } catch (IOException ex) {
            VwcLogger.logThrowable(ex);
        }
    }

    private void openScoreScreen() {
        // With the redesign feature, the dialog finishes first and navigation happens 100 ms later
        // on whichever activity is then running. Otherwise ScoreTrophyActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing instance in the
        // task.
        if (Feature.REDESIGN.checkConditions()) {
            finish();
            new Handler().postDelayed(LevelChangeDialogActivity::openMainNavigation, 100);
        } else {
            Intent intent = new Intent(this, ScoreTrophyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Static, so the delayed task captures no reference to the finished dialog. It opens the
     * trophy wall on its score tab through the main bottom navigation host.
     */
    private static void openMainNavigation() {
        Navigation.findNavController(AvaCarApp.getInstance().getRunningActivity(), R.id.main_bottom_nav_host_fragment).navigate(R.id.action_global_trophy_wall_viewpager, new TrophyViewModel(TrophyViewModel.Tab.SCORE).toBundle());
    }

    private void postRefreshButton() {
        // The Handler is created on the UI thread via runOnUiThread, so the update runs there 100
        // ms later.
        new Handler().postDelayed(this::updateButtonEnabled, 100);
    }

    private void updateButtonEnabled() {
        centerButton.setEnabled(SocialMediaUtil.isSharingDisabled());
    }
}
