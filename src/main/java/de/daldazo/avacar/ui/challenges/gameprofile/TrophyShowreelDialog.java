/*
 * Shows a category's challenges as a paged showreel in a full-screen dialog with a transparent
 * background. onCreate finds the challenge from its arguments, loads and sorts the challenges of
 * its category, and records where it sits in that list. onCreateView hands the list to a
 * ShowreelPagerAdapter and passes this dialog as both its fragment callback and its dismiss
 * listener. onStart then stretches the window to full size.
 */
package de.daldazo.avacar.ui.challenges.gameprofile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.core.Challenge;
import app.core.ChallengeCategory;
import app.core.ChallengeRepository;
import app.core.ScalePageTransformer;

/*
 * Modal DialogFragment holding the ShowreelPagerAdapter.
 * It shows the finished challenges of the category of the challenge
 * whose id is passed in the arguments under "challenge_Id".
 */

public class TrophyShowreelDialog extends DialogFragment implements FragmentCallback, DismissListener {
    private View rootView;
    private ViewPager viewPager;
    private ShowreelPagerAdapter pagerAdapter;
    private int initialPosition = 0;

    private List<Challenge> challenges;


    @Override
    public void dismiss () {
        // The call is ignored once the fragment is no longer added, so late dismiss requests from
        // pages do nothing.
        if (isAdded()) {
            super.dismiss();
        }
    }

    @Override
    public void requestDismiss () {
        dismiss();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this id resolves to no challenge, the pager starts empty at position 0.
        long challengeId = getArguments().getLong("challenge_Id");
        Challenge challenge = ChallengeRepository.INSTANCE.getChallengeById(challengeId);

        if (challenge != null) {

            ChallengeCategory category = challenge.getType();

            challenges = ChallengeRepository.INSTANCE.getChallengesOfCategoryForTest(category);
            // The cast requires the repository to return a LinkedList, because the sort accepts
            // only that type.
            ChallengeRepository.INSTANCE.sortChallenges((LinkedList<Challenge>) challenges);

            // The pager later opens on this index, so the requested challenge's page is shown
            // first.
            initialPosition = challenges.indexOf(challenge);
        } else {
            challenges = new ArrayList<>();
            initialPosition = 0;
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout params are not applied, and
        // onStart sets the size instead.
        rootView = inflater.inflate(R.layout.fragment_showreel_trophy, null);

        //Makes dialog background transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.pagerAdapter = new ShowreelPagerAdapter(getChildFragmentManager(), this, this);
        pagerAdapter.setChallenges(challenges);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The layout's other pager (the pro values' showreel) stays unused here and takes no room.
        rootView.findViewById(R.id.showreel).setVisibility(View.GONE);
        ViewPagerIndicatorLayout viewPagerIndicatorLayout = (ViewPagerIndicatorLayout) rootView.findViewById(R.id.viewPagerIndicator);
        viewPager.setPageTransformer(true, new ScalePageTransformer(0.7f, 0.9f));
        viewPager.setAdapter(pagerAdapter);
        // Side padding of 25dp with unclipped padding lets neighbouring pages show at the edges,
        // and the negative 50dp margin pulls them closer. At a density of 2 that gives 50px of
        // padding per side and a margin of -100px.
        float dpiFactor = this.getContext().getResources().getDisplayMetrics().density;
        viewPager.setPadding((int) (25 * dpiFactor), 0, (int) (25 * dpiFactor), 0);
        viewPager.setClipToPadding(false);
        viewPager.setCurrentItem(initialPosition);
        viewPager.setPageMargin(((int) (50 * dpiFactor)) * -1);
        viewPagerIndicatorLayout.setViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onStart () {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized in onStart because the dialog exists by then, and MATCH_PARENT
            // on both axes fills the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * No need for callbacks here
     */
    @Override
    public void onFragmentReady (Fragment fragment) {
    }
}
