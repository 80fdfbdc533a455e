/*
 * Hosts the assistance pages in a ViewPager backed by MainPagerAdapter, with a page indicator, and
 * reports each page change as a tagging event. onViewCreated looks up the pager and indicator and
 * clears wasPaused. onResume builds the adapter only while wasPaused is false, so returning from a
 * pause keeps the existing adapter, while a recreated view sets it up again. Activity results
 * received here are passed on to every child fragment, because the pages live in the child
 * fragment manager.
 */
package de.daldazo.avacar.ui.assistance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.MainPagerAdapter;
import app.core.HomeFragment;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;

public class AssistanceViewPagerFragment extends HomeFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPagerIndicatorLayout indicatorLayout;
    /**
     * True once the fragment has paused since its view was last created; it gates adapter setup in
     * onResume.
     */
    private boolean wasPaused;

    public AssistanceViewPagerFragment() {
        this.wasPaused = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The child list may contain null entries, which are skipped below.
        List<Fragment> currentFragments = getChildFragmentManager().getFragments();

        if (currentFragments != null) {
            for (Fragment fragment : currentFragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assistance_view_pager, container, false);
    }

    /**
     * Set up Pager with Adapter.
     */
    private void setupPager() {
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(2);

        // Setting the Indicator to inform the user about the number of pages.
        viewPager.addOnPageChangeListener(this);
        // The indicator reads its page count and position from this pager.
        indicatorLayout.setViewPager(viewPager);
    }

    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Example: selecting page 0 sets value slot 2 to the screen name followed by "<SOS"; any
        // other index appends "<EmergencyBehaviourScreen" instead.
        TaggingEvent event = new TaggingEvent(this.getClass(), "VWConnect_Screenload_Swipe");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(event.getScreenName());
        stringBuilder.append("<");
        stringBuilder.append((index == 0) ? "SOS" : "EmergencyBehaviourScreen");
        event.setValue(2, stringBuilder.toString());
        EnsightenTaggingUtil.configure(event);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!wasPaused)
            setupPager();

        // The title is reported on every resume, including those that skip pager setup.
        onTitleChanged("AssistanceScreen");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wasPaused = false;
        this.viewPager = (ViewPager) view.findViewById(R.id.assistance_card_pager_view);
        this.indicatorLayout = (ViewPagerIndicatorLayout) view.findViewById(R.id.viewPagerIndicator);
    }
}
