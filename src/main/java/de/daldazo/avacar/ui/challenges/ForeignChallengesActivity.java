/*
 * Shows the challenges of one country that are neither visible nor dismissed, and lets the user
 * unlock them all for a share of their score, but only while their last known location lies in
 * that country. onCreate reads the country code, compares it with the location, fills the header
 * texts and photo, finds the pager fragment, filters the challenges into it and registers with
 * ChallengeRepository. Each trip callback refilters and rebuilds the pager, and onResume
 * refilters. The filtered challenges list is shared state: the unlock dialog sums its points to
 * get the cost.
 */
package de.daldazo.avacar.ui.challenges;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.FlagView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.Challenge;
import app.core.ChallengeLevel;
import app.core.ChallengeRepository;
import app.core.CountryTracker;
import app.core.DialogBuilder;
import androidx.core.text.HtmlCompat;
import app.core.VwcLogger;
import app.core.LocationHelper;
import app.core.NetworkUtils;
import app.core.AccessibilityHelper;
import app.core.ScoreManager;

public class ForeignChallengesActivity extends BaseHomeActivity {
    /**
     * Starts as true and is replaced in onCreate by the location check, before any unlock listener
     * is created.
     */
    boolean isLocalCountry = true;
    /**
     * Holds only the challenges left after filtering in setupChallenges; it is replaced on every
     * setup and read by the unlock cost sum.
     */
    private List<Challenge> challenges;
    private Country country;
    private ForeignChallengesFragment challengesFragment;
    private static final String TAG = "ForeignChallengesActivity";
    /**
     * Prefix of drawable names for country photos; the lower-cased ISO code is appended, e.g. "de"
     * gives "mychallenges_country_de".
     */
    private static final String GENERIC_CHALLENGE_TITLE_DRAWABLE_BASENAME = "mychallenges_country_";

    /**
     * Resolves the drawable by name at runtime; getIdentifier returns 0 when no such drawable
     * exists, which onCreate checks before using the id.
     */
    private int getCountryFlagResId(String countryCode) {
        return AvaCarApp.getInstance().getResources().getIdentifier(GENERIC_CHALLENGE_TITLE_DRAWABLE_BASENAME + countryCode,
                "drawable", AvaCarApp.getInstance().getPackageName());

    }

    /**
     * Unlocks every challenge of the shown country in the repository; the page updates later
     * through the repository listener callbacks.
     */
    private void onUnlockConfirmed(DialogInterface dialog, int which) {
        ChallengeRepository.INSTANCE.unlockChallengesForCountry(country);
    }

    /**
     * Closes the screen, since challenges of a country the user is not in cannot be unlocked here.
     */
    private void onWrongCountryDismissed(DialogInterface dialog, int which) {
        finish();
    }

    private void setupToolbar() {
        LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Refilters the challenges and then rebuilds the pager so that pages already built do not keep
     * showing challenges that changed.
     */
    private void redrawChallenges() {
        VwcLogger.debug(TAG, "Trigger Redraw!");
        setupChallenges();
        challengesFragment.refreshPager();
    }

    /**
     * Needs challengesFragment to be set, with its view already created, because it hands the
     * result to the fragment.
     */
    private void setupChallenges() {
        VwcLogger.debug(TAG, "  --- SETUP CHALLENGES FOR " +
                country.getIsoCode().toUpperCase() + " ---");
        this.challenges = ChallengeRepository.INSTANCE.getChallengesForCountry(this.country);
        List<Challenge> removableChallenges = new ArrayList<>();
        for (Challenge challenge : challenges) {
            VwcLogger.debug(TAG, "Country (" + country.getIsoCode() + ")-specific Challenge " +
                    challenge.getNameKey() + ",UL:" + challenge
                    .isVisible() + ",ULM:" + challenge.isDismissed() + ")");
            // Keeps only challenges that are neither dismissed nor visible; both kinds are
            // collected first and removed after the loop, so the list being iterated is not
            // changed mid-loop.
            if(challenge.isDismissed() || challenge.isVisible()) {
                    removableChallenges.add(challenge);

            }
        }
        challenges.removeAll(removableChallenges);

        if (challenges.isEmpty()) {
            VwcLogger.debug(TAG, "This country has no more locked Challenges!");
            // finish() does not return early, so the empty list is still passed to the fragment
            // below while the activity closes.
            finish();
        }

        challengesFragment.setChallenges(challenges);
        challengesFragment.setCountry(country);
    }

    /**
     * Colours each placeholder value where it first appears after the previous one in the plain
     * text, plus one separator character and the upper-cased score word. With placeholder "120"
     * and a score word of 6 characters, the span covers 3 + 1 + 6 = 10 characters, cut off at the
     * end of the text.
     * Offsets taken from the plain string fit the builder because both hold the characters of the
     * same parsed text.
     */
    private SpannableStringBuilder buildUnlockMessage(String rawMessageTemplate, Object... placeholders) {
        // Span offsets come from the plain text of the parsed HTML, so the tags added as "<br>"
        // and similar take no room in the indices.
        int primaryColor = getResources().getColor(R.color.primaryColor);
        Spanned parsedTemplate = HtmlCompat.fromHtml(rawMessageTemplate, 0);
        String plainTemplate = parsedTemplate.toString();
        String scoreWithCurrency = getString(R.string.score).toUpperCase();
        SpannableStringBuilder builder = new SpannableStringBuilder(parsedTemplate);
        int fromIndex = 0;
        for (Object placeholder : placeholders) {
            String toReplace = String.valueOf(placeholder);
            int replacementIndexStart = plainTemplate.indexOf(toReplace, fromIndex);
            // Moving the search start past each match means equal values, such as a cost and a
            // score both "20", colour two different places in turn.
            fromIndex = replacementIndexStart + toReplace.length();
            int endIndex = replacementIndexStart + toReplace.length() + 1 + scoreWithCurrency.length();
            endIndex = endIndex >= plainTemplate.length() ? plainTemplate.length() : endIndex;
            builder.setSpan(new ForegroundColorSpan(primaryColor), replacementIndexStart, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Shows one of three dialogs: a wrong-country notice that closes the screen, a
     * not-enough-points notice, or a confirmation that lists cost, current score, new score and
     * any level change.
     */
    private void showUnlockDialog(boolean isLocalCountry, Context context, View view) {
        if (isLocalCountry) {
            int unlockCost = 0;
            for (Challenge challenge : challenges) {
                unlockCost += challenge.getPoints();
            }
            // The cost is a fifth of the summed points, rounded down by integer division: points
            // 50, 30 and 25 give 105 / 5 = 21, and a score of 100 becomes 79. An empty list costs
            // 0 and can always be afforded.
            unlockCost /= 5;

            ScoreManager manager = ScoreManager.INSTANCE;
            int currentScore = manager.getTotalScore();

            AlertDialog.Builder dialogBuilder = new DialogBuilder(context);
            dialogBuilder.setTitle(R.string.challenge_unlock_popup_title_unlock_all);
            if (currentScore >= unlockCost) // we can unlock it
            {
                String unlockCostString = String.valueOf(unlockCost);
                String message = String
                        .format(getString(R.string.challenge_unlock_popup_message_unlock_all), unlockCostString);
                int newScore = currentScore - unlockCost;
                ChallengeLevel currentLevel = manager.getCurrentLevel();
                ChallengeLevel newLevel = manager.getLevel(newScore);
                String currentScoreMessage = String
                        .format(getString(R.string.challenge_unlock_popup_message_score_current), String.valueOf(currentScore));
                message += "<br><br>" + currentScoreMessage;
                String newScoreMessage = String.format(getString(R.string.challenge_unlock_popup_message_score_new), String.valueOf(newScore));
                message += "<br>" + newScoreMessage;
                // The level message is added only when the score after paying falls into a
                // different level than the current score.
                if (currentLevel != newLevel) {
                    String levelUpMessage = String
                            .format(getString(R.string.challenge_unlock_popup_message_unlock_by_status_change), getString(currentLevel.getStringResource()), getString(newLevel.getStringResource()));
                    message += "<br><br>" + levelUpMessage;
                }

                // Placeholders are matched in the order they appear in the message, each after
                // the previous match.
                dialogBuilder.setMessage(buildUnlockMessage(message, String.valueOf(unlockCost), String.valueOf(currentScore), String.valueOf(newScore)));

                dialogBuilder.setPositiveButton(R.string.challenge_button_unlock, (dialog, which) -> onUnlockConfirmed(dialog, which));
                dialogBuilder.setNegativeButton(R.string.cancel, null);

            } else {
                // Sets the same title again as above; this branch needs only a message and a plain
                // OK button.
                dialogBuilder.setTitle(R.string.challenge_unlock_popup_title_unlock_all);
                dialogBuilder.setMessage(R.string.challenge_unlock_popup_message_insufficient_points_all);
                dialogBuilder.setPositiveButton(R.string.OK, null);
            }

            dialogBuilder.show();
        } else {
            final AlertDialog.Builder builder = new DialogBuilder(context);

            builder.setTitle(R.string.challenge_unlock_popup_title_unlock_all);
            builder.setMessage(R.string.challenge_unlock_popup_message_wrong_country);
            // Not cancelable, so the dialog can only be left through OK, which closes the
            // activity.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK, (dialog, which) -> ForeignChallengesActivity.this.onWrongCountryDismissed(dialog, which));
            builder.show();
        }
    }

    /**
     * Binds the location result at creation time; a later change of location does not change which
     * dialog the click opens.
     */
    public View.OnClickListener createUnlockClickListener(final Context context, final boolean isLocalCountry) {
        return v -> ForeignChallengesActivity.this.showUnlockDialog(isLocalCountry, context, v);
    }

    @Override
    public void onTripPaused(Challenge challenge) {
        redrawChallenges();
    }

    @Override
    public void onTripResumed(Challenge challenge) {
        redrawChallenges();
    }

    @Override
    public void onTripStopped(Challenge challenge) {
        redrawChallenges();
    }

    @Override
    public void onTripSaved(Challenge violatedChallenge) {
        redrawChallenges();
    }

    @Override
    public void onTripsAdded(List<Challenge> challengesChanged) {
        redrawChallenges();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_foreign_challenges);

        setupToolbar();

        // reading intent-extras...
        String countryIsoCode = getIntent().getStringExtra("countrycode");
        if (countryIsoCode == null) {
            throw new IllegalArgumentException("No countryCode submitted!");
        }

        this.country = Country.fromIsoCode(countryIsoCode);
        VwcLogger.debug(TAG, "C-Code: " + countryIsoCode + " Country: " + country
                .getIsoCode());

        FlagView flagView = findViewById(R.id.foreign_challenges_flag);
        flagView.setCountryCode(countryIsoCode);

        String countryLocalizedName = Country.getLocalizedName(this.country, this);

        // The user is local only if the country code of the last known location matches the
        // requested code, compared without case.
        String currentCountry = NetworkUtils.getCountryCode(LocationHelper.getLastKnownLocation(this));
        this.isLocalCountry = currentCountry.equalsIgnoreCase(countryIsoCode);
        if (!isLocalCountry) {
            // Leaving a country removes it from the visited set held by CountryTracker.
            CountryTracker.INSTANCE.removeVisitedCountry(this.country);
        }
        // The button is only disabled; the click catcher still gets a listener, so tapping there
        // away from the country shows the wrong-country dialog.
        findViewById(R.id.foreign_challenges_unlock_button).setEnabled(isLocalCountry);
        findViewById(R.id.foreign_challenges_click_catcher).setOnClickListener(createUnlockClickListener(this, isLocalCountry));
        String welcomeTextTemplate = getString(R.string.challenge_category_detail_foreign_welcome);
        TextView welcomeText = findViewById(R.id.foreign_challenges_welcome_text);
        welcomeText.setText(String.format(welcomeTextTemplate, countryLocalizedName));

        String descriptionTextTemplate = getString(R.string.challenge_category_detail_foreign_description);
        // The foreign title in the country's own language is put in italics ahead of the formatted
        // description, and the country name is italicised too; the HTML is parsed once the string
        // is complete.
        String descriptionText = "<i>" + AccessibilityHelper.getTranslation(R.string.challenge_category_foreign_title, this, country.getLanguageFromCode()) + "</i> " +
                String.format(descriptionTextTemplate, "<i>" + countryLocalizedName + "</i>");
        TextView descriptionTextView = findViewById(R.id.foreign_challenges_description_text);
        descriptionTextView.setText(HtmlCompat.fromHtml(descriptionText, 0));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Must be found before setupChallenges runs, which passes the filtered list into this
        // fragment.
        challengesFragment = (ForeignChallengesFragment) fragmentManager
                .findFragmentById(R.id.fragment_challenge_subcategory);

        setupChallenges();

        // Registered after the first setup so callbacks refilter an already filled pager;
        // onDestroy removes it again.
        ChallengeRepository.INSTANCE.registerListener(this);

        ImageView photoView = findViewById(R.id.country_photo);
        int cardResId = this.getCountryFlagResId(countryIsoCode.toLowerCase());
        // A zero id means no photo exists for this country, and the image view is left as it is.
        if (cardResId > 0) {
            photoView.setImageResource(cardResId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VwcLogger.debug(TAG, "ForeignChallengesActvity onDestroy");
        ChallengeRepository.INSTANCE.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilters on every resume, so on first start the challenges are filtered twice, once
        // here and once in onCreate.
        setupChallenges();
        VwcLogger.debug(TAG, "ForeignChallengesActvity onResume");
    }
}
