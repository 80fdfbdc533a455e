/*
 * Shows assistance cards in a ViewPager with a page indicator, and reports each page switch as a
 * tagging event. onViewCreated looks up the pager and indicator, and onResume then builds the
 * adapter over the child fragment manager, so the view must exist before the first resume.
 * Activity results that reach this fragment are passed on to the child pages, since those pages
 * are held by the child fragment manager.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.ui.views.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.List;

public class AssistanceFragment extends TrackedFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewPagerIndicatorLayout pagerIndicator;
    /**
     * This is set on the first pause and never cleared. So the pager is set up on the first
     * onResume, or when its view was recreated, and the adapter survives later resumes.
     */
    private boolean paused = false;

    public AssistanceFragment() {
    }

    private void setupPager() {
        pager.setAdapter(new AssistancePagerAdapter(getChildFragmentManager()));
        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        pager.setOffscreenPageLimit(2);
        pager.e2aduAmLIU(this);
        pagerIndicator.setViewPager(pager);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int position) {
        TaggingEvent e = new TaggingEvent(getClass(), "VWConnect_Screenload_Swipe");
        String newScreenName = e.getScreenName();
        // The tag name gets a suffix by page: position 0 gives the base screen name plus "<SOS",
        // and positions 1, 2 and up all give "<EmergencyBehaviourScreen".
        if (position == 0) {
            newScreenName += "<SOS";
        }
        else {
            newScreenName += "<EmergencyBehaviourScreen";
        }
        e.setValue(2, newScreenName);
        EnsightenTaggingUtil.track(e);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_assistance_view_pager, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> fragments = childFragmentManager.getFragments();
        // The child list can be null, and entries in it can be null, so both are checked before
        // forwarding.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reads the adapter from pager, so onViewCreated must already have set it.
        if (!paused || pager.getAdapter() == null) {
            setupPager();
        }
        logLifecycle("AssistanceScreen");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.assistance_card_pager_view);
        pagerIndicator = (ViewPagerIndicatorLayout) view.findViewById(R.id.viewPagerIndicator);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
