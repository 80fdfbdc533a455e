/*
 * Shows the sub-challenges of a challenge on a map fragment and in a bottom-sheet list. The
 * challenge id comes from the "challenge_Id" intent extra. onCreate loads the challenge and
 * registers the map fragment under TAG in MapFragmentManager. It then wires the sheet callbacks to
 * resize the map and switch what it shows, and finally calls setupChallenges to feed the same list
 * to both fragments. Listener callbacks from SubCategoryFragment update selectedChallenge, which
 * is read again when the sheet is expanded.
 */
package de.daldazo.avacar.ui.challenges.subcat;

import app.core.ChallengeRepository;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.Challenge;
import app.core.ChallengeManager;
import app.core.ChallengeSimpleDialog;
import app.core.VwcLogger;
import app.core.MapFragmentManager;
import app.core.SheetOffsetCalculator;

public class ChallengeSubCategoryActivity extends BaseHomeActivity implements SubCategoryFragment.SubCategoryListener{

    private static final String TAG = ChallengeSubCategoryActivity.class.getSimpleName();
    private SubCategoryFragment subCategoryFragment;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Filled by setupChallenges and read later by the bottom-sheet callback.
     */
    private List<Challenge> challenges;
    private Challenge challenge = null;
    /**
     * The last challenge passed to the dialog or highlight callback; it stays null until the user
     * picks one.
     */
    private Challenge selectedChallenge = null;

    /**
     * A known parent challenge yields its sub-challenges from the repository. Without one, a fixed
     * list of eleven challenges is used instead. The method relies on subCategoryFragment and the
     * TAG map fragment already being set up in onCreate.
     */
    private void setupChallenges() {
        challenges = new ArrayList<>();
        if (challenge != null) {
            challenges = ChallengeRepository.instance.getSubChallenges(challenge.getId());
            VwcLogger.debug(TAG, "SetupChallenges mit " + challenge.getId());
        } else {
            VwcLogger.debug(TAG, "SetupChallenges ohne Id. Wo ist die denn?");
            challenges.add(ChallengeRepository.instance.getChallengeById(43L));
            challenges.add(ChallengeRepository.instance.getChallengeById(53L));
            challenges.add(ChallengeRepository.instance.getChallengeById(54L));
            challenges.add(ChallengeRepository.instance.getChallengeById(68L));
            challenges.add(ChallengeRepository.instance.getChallengeById(69L));
            challenges.add(ChallengeRepository.instance.getChallengeById(70L));
            challenges.add(ChallengeRepository.instance.getChallengeById(71L));
            challenges.add(ChallengeRepository.instance.getChallengeById(72L));
            challenges.add(ChallengeRepository.instance.getChallengeById(73L));
            challenges.add(ChallengeRepository.instance.getChallengeById(74L));
            challenges.add(ChallengeRepository.instance.getChallengeById(75L));
        }
        subCategoryFragment.setChallenges(challenges);
        // Registering here also covers the case where the fragment's onAttach does not assign the
        // host as listener.
        subCategoryFragment.setListener(this);

        ((SubCategoryMapFragment) MapFragmentManager.INSTANCE.getMapFragment(TAG)).setPendingChallenges(challenges);
    }

    @Override
    public void showChallengeDialog(Challenge challenge) {
        selectedChallenge = challenge;
        // The dialog tag is empty, so it cannot later be found by tag.
        ChallengeSimpleDialog simpleDialog = ChallengeSimpleDialog.newInstance(challenge.getId(), 2);
        simpleDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void highlightChallenge(Challenge challenge) {
        selectedChallenge = challenge;
        List<Challenge> selectedChallenges = new ArrayList<>();
        // The map is narrowed to just the highlighted challenge.
        selectedChallenges.add(challenge);
        ((SubCategoryMapFragment)MapFragmentManager.INSTANCE.getMapFragment(TAG)).showChallenges(selectedChallenges);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_subcategory);

        LinearLayout row = findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = row.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra yields -1, which leaves the title unchanged and challenge null, so
        // setupChallenges falls back to the fixed list.
        long challengeId = getIntent().getLongExtra("challenge_Id", -1);

        if (challengeId != -1) {
            challenge = ChallengeRepository.instance.getChallengeById(challengeId);
            setTitle(challenge.resolveName());
        }

        // Must run before any getMapFragment(TAG) call below, including those in the sheet
        // callbacks and in setupChallenges.
        MapFragmentManager.INSTANCE.setActiveMapFragmentById(TAG, getSupportFragmentManager(), R.id.fragment_subcategory_map);
        subCategoryFragment = (SubCategoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_challenge_subcategory);

        View bottomSheetView = findViewById(R.id.bottomSheetChallengeSubCategory);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Converts the sheet's slide position into a pixel offset so the visible map area
                // follows the sheet as it moves.
                int offset = SheetOffsetCalculator.calculateOffset(slideOffset, bottomSheet, bottomSheetBehavior );
                SubCategoryMapFragment subCategoryMapFragment = (SubCategoryMapFragment)MapFragmentManager.INSTANCE.getMapFragment(TAG);
                subCategoryMapFragment.adjustMapHeight(offset);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsed shows every challenge. Expanded shows the selected one, or the first
                // in the list, which requires the list to be non-empty.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    ((SubCategoryMapFragment)MapFragmentManager.INSTANCE.getMapFragment(TAG)).showChallenges(challenges);
                }else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    List<Challenge> selectedChallenges = new ArrayList<>();
                    if (selectedChallenge != null) {
                        selectedChallenges.add(selectedChallenge);
                    } else {
                        selectedChallenges.add(challenges.get(0));
                    }
                    ((SubCategoryMapFragment)MapFragmentManager.INSTANCE.getMapFragment(TAG)).showChallenges(selectedChallenges);
                }
            }
        });

        View layoutContainer = findViewById(R.id.layout_container);
        ViewTreeObserver vto = layoutContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                View layoutContainer = ChallengeSubCategoryActivity.this.findViewById(R.id.layout_container);
                // Removing the listener first makes this run only once, after the first layout
                // pass.
                layoutContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The peek height matches the collapsed sheet, which gives the map its initial
                // visible height.
                int offset = bottomSheetBehavior.getPeekHeight();
                SubCategoryMapFragment subCategoryMapFragment = (SubCategoryMapFragment)MapFragmentManager.INSTANCE.getMapFragment(TAG);
                subCategoryMapFragment.adjustMapHeight(offset);
            }
        });

        setupChallenges();
    }
}
