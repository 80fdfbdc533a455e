/*
 * Shows a header for one challenge above a horizontally paged list of challenges with a page
 * indicator. Page selections are reported to a SubCategoryListener as a highlight. onCreateView
 * loads the challenge from the activity intent, and onViewCreated binds the header and creates the
 * pager adapter. Because setChallenges writes into that adapter, it must come after onViewCreated.
 */
package de.daldazo.avacar.ui.challenges.subcat;

import app.core.ChallengeRepository;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.challenges.ChallengeProgressView;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.Challenge;
import app.core.ChallengeManager;
import app.core.ChallengePagerAdapter;
import app.core.VwcLogger;

public class SubCategoryFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPagerIndicatorLayout indicatorLayout;
    private ViewPager viewPager;
    private ChallengePagerAdapter pagerAdapter;
    private View headerView;
    private Challenge challenge;
    private SubCategoryListener listener;

    private void bindHeader(View headerView) {
        TextView titleText = headerView.findViewById(R.id.titleText);
        TextView descText = headerView.findViewById(R.id.descText);
        ChallengeProgressView titleImage = headerView.findViewById(R.id.titleImage);

        if (challenge != null) {
            titleImage.bindChallenge(challenge);
            titleText.setText(challenge.resolveName());
            descText.setText(challenge.resolveTitle());
        }
    }

    private void setupViewPager(View view) {

        viewPager = view.findViewById(R.id.viewpager);
        indicatorLayout = view.findViewById(R.id.viewPagerIndicator);

        // The right padding is the margin plus half the icon width, e.g. 16 + 48/2 = 40 px. With
        // clipToPadding off, the next page shows inside that padding.
        int margin = (int) getResources().getDimension(R.dimen.subcategory_item_challenge_icon_margin);

        int imageWidth = (int) getResources().getDimension(R.dimen.headline_icon_width);
        int halft = (int) (imageWidth / 2.0f);
        int totalPadding = margin + halft;
        viewPager.setPadding(0, 0, totalPadding, 0);
        viewPager.setClipToPadding(false);
        pagerAdapter = new ChallengePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicatorLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Rebinds headerView, which is set only in onViewCreated, so this must not be called before
     * the view exists.
     */
    public void loadChallenge(long challengeId) {
        challenge = ChallengeRepository.instance.getChallengeById(challengeId);
        bindHeader(headerView);
    }

    public void setListener(SubCategoryListener listener) {
        this.listener = listener;
    }

    public interface SubCategoryListener {
        void showChallengeDialog(Challenge challenge);
        void highlightChallenge(Challenge challenge);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host becomes the listener only without background sync. Otherwise page changes
            // are not reported until setListener is called.
            if (!AvaCarApp.supportsBackgroundSync()) {
                listener = (SubCategoryListener) context;
            }
        } catch (ClassCastException e) {
            // A host that does not implement the interface is only logged, and the listener keeps
            // its previous value.
            VwcLogger.logThrowable(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_subcategory, container, false);
        // Unlike the activity, a missing extra here defaults to 19, so the -1 check skips loading
        // only when -1 is passed explicitly.
        long challengeId = getActivity().getIntent().getLongExtra("challenge_Id", 19);

        if (challengeId != -1) {
            challenge = ChallengeRepository.instance.getChallengeById(challengeId);
        }

        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        Challenge challenge = pagerAdapter.getChallenge(position);
        // Until a listener is set, page changes are not reported.
        if (listener != null) {
            listener.highlightChallenge(challenge);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = view.findViewById(R.id.layout_container_subcategory_header);
        // bindHeader receives the whole fragment view here, so it searches all descendants for the
        // header ids.
        bindHeader(view);
        setupViewPager(view);
    }

    public void refreshPager() {
        // Only asks for a new layout pass; the pager data is not changed.
        viewPager.requestLayout();
    }

    public void setChallenges(List<Challenge> challenges) {
        // The adapter gets its own copy, so later changes to the caller's list do not reach the
        // pager.
        List<Challenge> challengeCopy = new ArrayList<>(challenges);
        pagerAdapter.setChallenges(challengeCopy);
        // The indicator is attached to the pager again after the adapter receives the new list.
        indicatorLayout.setViewPager(viewPager);
    }
}
