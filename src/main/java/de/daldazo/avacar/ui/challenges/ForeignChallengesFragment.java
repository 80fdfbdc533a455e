/*
 * Pages a country's challenges horizontally, one ForeignChallengeFragment per challenge, with a
 * page indicator below. The activity hands in the country and a filtered list; the adapter copies
 * the list, bumps a generation counter and reports every page as changed so old pages are dropped.
 * refreshPager detaches and reattaches the adapter to force a full rebuild. setupViewPager runs in
 * onViewCreated, so setChallenges and refreshPager need the view to have been created first.
 */
package de.daldazo.avacar.ui.challenges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.Challenge;
import app.core.ForeignChallengeFragment;

public class ForeignChallengesFragment extends Fragment {

    private ViewPager viewPager;
    private ChallengePagerAdapter pagerAdapter;
    private ViewPagerIndicatorLayout indicatorLayout;
    private Country country;

    private void setupViewPager(View fragmentView) {
        this.viewPager = fragmentView.findViewById(R.id.viewpager);
        this.indicatorLayout = fragmentView
                .findViewById(R.id.viewPagerIndicator);

        // The right padding is the icon margin plus half the headline icon width; without clipping
        // to padding, part of the next page shows beside the current one.
        int pagingView= (int) getResources()
                .getDimension(R.dimen.subcategory_item_challenge_icon_margin);
        int centerOf = (int) (getResources().getDimension(R.dimen
                .headline_icon_width) / 2.f);

        viewPager.setPadding(0,0,pagingView + centerOf, 0);
        viewPager.setClipToPadding(false);

        this.pagerAdapter = new ChallengePagerAdapter(this.getChildFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);

        this.indicatorLayout.setViewPager(viewPager);
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public class ChallengePagerAdapter extends FragmentPagerAdapter {

        private List<Challenge> challenges;
        /**
         * Goes up on every new list so item ids, and with them the fragments FragmentPagerAdapter
         * reuses by id, differ from the previous list's.
         */
        private int generation;

        public ChallengePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Challenge challenge = challenges.get(position);

            // Reads the outer fragment's country at the time the page is built, so setCountry must
            // have been called first.
            return ForeignChallengeFragment.newInstance(challenge, country);
        }

        @Override
        public long getItemId(int position) {
            // Puts the generation in the high 32 bits and the position in the low ones; generation
            // 2 at position 1 gives 2 × 2^32 + 1 = 8589934593. The cast to long comes before the
            // shift so the generation is not lost.
            return ((long) generation << 32) | position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager discard and rebuild all pages on each
            // data change.
            return POSITION_NONE;
        }

        public void setChallenges(List<Challenge> challenges) {
            this.challenges = challenges;
            generation++;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero pages before any list has been set.
            return challenges != null ? challenges.size() : 0;
        }
    }

    public void refreshPager() {
        // Detaching first makes the pager drop every page; reattaching then builds them anew from
        // the adapter.
        this.viewPager.setAdapter(null);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_challenge_subcategory, container, false);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        fragmentView.findViewById(R.id.layout_container_subcategory_header)
                .setVisibility(View.GONE);
        if (Feature.REDESIGN.checkConditions()) {
            fragmentView.setClipToOutline(true);
        }
        setupViewPager(fragmentView);
    }

    public void setChallenges(List<Challenge> challenges) {
        // Copying means later changes to the caller's list, such as removeAll in the activity, do
        // not reach the adapter.
        ArrayList<Challenge> modifiableList = new ArrayList<>(challenges);
        this.pagerAdapter.setChallenges(modifiableList);
        this.pagerAdapter.notifyDataSetChanged();

        // Binds the indicator to the pager again after the page count may have changed.
        this.indicatorLayout.setViewPager(viewPager);
    }
}
