/*
 * Shows one of two onboarding steps above a two-page pager that advances by itself. Variant 0 asks
 * the user to insert the dongle and offers a torch toggle; any other variant asks them to start
 * the engine and opens the connection screen. The adapter keeps two OnboardingPageFragment
 * instances, and autoScrollTask, posted on uiHandler, cycles them every 5 seconds, or after 10
 * seconds once the user has swiped. The page-change listener compares the page at drag start with
 * the settled page to move the arrow animation. setVariant must be called before the view is
 * created, because onViewCreated and the adapter constructor both read variant.
 */
package de.daldazo.avacar.ui.firststart;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.core.BluetoothHelper;
import app.core.ConnectionFragment;
import app.core.HomeFragment;
import app.core.LocationHelper;
import app.core.VwcLogger;
import androidx.core.text.HtmlCompat;

public class OnboardingFragment extends HomeFragment
{
    private static final String TAG = OnboardingFragment.class.getSimpleName();
    /**
     * Every auto-advance post and removal goes through this one handler, so removeCallbacks can
     * cancel whichever advance is pending.
     */
    private final Handler uiHandler = new Handler();
    private ViewPager viewPager;
    private ViewPagerIndicatorLayout indicator;
    private OnboardingPagerAdapter pagerAdapter;
    /**
     * 0 selects the insert-dongle step and any other value the start-engine step; the adapter also
     * passes it to both pages as their page index.
     */
    private int variant;
    /**
     * Set when a drag starts and consumed by the next idle state to choose the longer 10-second
     * delay.
     */
    private boolean userScrolled = false;
    /**
     * Last torch state that was applied without error; onFlashlightClick toggles from this value.
     */
    private boolean flashlightOn = false;
    private Camera camera;
    /**
     * Page shown when a drag began. advancePage sets it to -1, which never equals page 0 or 1, so
     * the idle handler also swaps the arrows after an automatic advance.
     */
    private int swipeStartPage = -1;
    // advances the pager to the next page
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // The adapter is only created in onViewCreated, so a task that runs before then does
            // nothing.
            if(pagerAdapter != null) {
                pagerAdapter.advancePage();
            }
        }
    };

    Button subButton;

    @Override
    protected boolean isEnergyCheckEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_pager, container, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels the pending advance so the pager does not move while paused; onResume schedules
        // a new one.
        uiHandler.removeCallbacks(autoScrollTask);

        // off-flashlight
        setFlashlight(false);

        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume restarts at the first page without animation, then waits 5 seconds before
        // the first advance.
        viewPager.setCurrentItem(0, false);
        if (pagerAdapter != null) {
            uiHandler.postDelayed(autoScrollTask, 5000);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleText = (TextView) view.findViewById(R.id.onboard_pager_insert_title);
        TextView infoText = (TextView) view.findViewById(R.id.onboard_pager_plugin_info);
        Button mainButton = (Button) view.findViewById(R.id.onboard_pager_main_button);
        subButton = view.findViewById(R.id.onboard_pager_sub_button);

        if (variant == 0) {
            titleText.setText(R.string.insert_dongle);
            // Flag 0 is HtmlCompat's legacy mode, so the HTML markup in the string resource is
            // rendered.
            infoText.setText(HtmlCompat.fromHtml(getString(R.string.insert_dongle_explanation), 0));
            mainButton.setText(R.string.freemium_continue);
            subButton.setText(R.string.activate_flashlight);

            mainButton.setOnClickListener(continueListener);
            subButton.setOnClickListener(view1 -> onFlashlightClick(view1));
        } else {
            titleText.setText(R.string.start_engine);
            subButton.setVisibility(View.GONE);
            mainButton.setText(R.string.establish_connection);
            mainButton.setOnClickListener(connectListener);
            infoText.setText(R.string.start_engine_description);
        }

        OnboardingToolbar toolbar =  view.findViewById(R.id.onboarding_toolbar);
        // The cast requires the hosting activity to be a ConnectActivity; any other host throws
        // ClassCastException.
        toolbar.setBackButtonListener(((ConnectActivity) getActivity()).getBackClickListener());

        viewPager = (ViewPager) view.findViewById(R.id.opener_viewpager);
        // The adapter is a field and survives view recreation. On the first pass its constructor
        // installs the 300 ms scroller; on later passes this branch installs it on the new
        // ViewPager, so every pager instance gets it.
        if (pagerAdapter == null) {
            pagerAdapter = new OnboardingPagerAdapter(getChildFragmentManager());
        } else {
            installFixedSpeedScroller();
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(final int state)
            {
                VwcLogger.debug(TAG, "onPageScrollStatechanged " + state + " / " + viewPager.getCurrentItem() +
                        " Page@MomentOfSwipe:" + swipeStartPage);

                // A user drag cancels the pending advance and records the starting page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    uiHandler.removeCallbacks(autoScrollTask);
                    userScrolled = true;
                    swipeStartPage = viewPager.getCurrentItem();
                }

                if (state == ViewPager.SCROLL_STATE_IDLE)
                {
                    // getItem(1 - newPosition) relies on exactly two pages: settling on 0 hides
                    // the arrow of page 1, and settling on 1 hides the arrow of page 0.
                    if (swipeStartPage != viewPager.getCurrentItem())
                    {
                        final int newPosition = viewPager.getCurrentItem();
                        ((OnboardingPageFragment) pagerAdapter.getItem(newPosition)).showArrow();
                        ((OnboardingPageFragment) pagerAdapter.getItem(1 - newPosition)).hideArrow();
                    }

                    // For example, after an automatic advance settles the next one comes in 5000
                    // ms; after a user swipe settles it comes in 10000 ms.
                    long scrollDelay = 5000;
                    if(userScrolled) {
                        userScrolled = false;
                        scrollDelay = 10000;
                    }
                    uiHandler.postDelayed(autoScrollTask, scrollDelay);
                }
            }
        });

        indicator = (ViewPagerIndicatorLayout) view.findViewById(R.id.paginationLayout);
        if (!AvaCarApp.isSmallScreen())
        {
            // On screens that are not small, larger dots are used, with half the configured dot
            // margin passed as spacing.
            indicator.setDotStyle(R.drawable.selector_pagination_big, getResources()
                    .getDimensionPixelSize(R.dimen.onboarding_dot_margin) / 2);
        }
        indicator.setViewPager(viewPager);
    }

    private void onContinueClick(View view) {
        boolean isBluetoothSetOn = BluetoothHelper.isBluetoothEnabled();
        boolean isLocationOn =  LocationHelper.isLocationModeOn(getActivity());

        // The engine step is pushed as a new fragment with variant 1 only when Bluetooth and
        // location are both on; otherwise the settings screen is shown first.
        if (isBluetoothSetOn && isLocationOn) {
            OnboardingFragment onboardingFragment = new OnboardingFragment();
            onboardingFragment.setVariant(1);
            ((ConnectActivity) getActivity()).addFragment(onboardingFragment);
        } else{
            ((ConnectActivity) getActivity()).addFragment(new ActivateSettingsFragment());
        }
    }

    private void installFixedSpeedScroller() {
        //Override the Scroll Speed for Pager
        try {
            // Reflection replaces the ViewPager's private mScroller field. If that fails for any
            // reason, the error is only logged and the pager keeps its default scroll speed.
            Field mScroller = viewPager.getClass().getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity(), sInterpolator);
            mScroller.set(viewPager, scroller);
        }catch(Exception e){
            VwcLogger.debug(TAG, "Exception " + e.toString());
        }
    }

    private void onFlashlightClick(View view) {
        setFlashlight(!flashlightOn);
    }

    /**
     * Applies the torch state to each camera that reports a flash. The field and the button label
     * change only when at least one camera took the request without an exception; with no flash or
     * an exception they keep their previous values.
     */
    private boolean setFlashlight(boolean on){
        try {
            boolean hasFlash = false;
            CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    cameraManager.setTorchMode(cameraId, on);
                    hasFlash = true;
                }
            }
            if (!hasFlash) {
                return false;
            }
        } catch (Exception e){
            VwcLogger.debug(TAG, e.getMessage());
            e.printStackTrace();
            return false;
        }

        flashlightOn = on;
        String buttonLabel = getString(flashlightOn ? R.string.deactivate_flashlight : R.string.activate_flashlight);
        subButton.setText(buttonLabel);
        return false;
    }

    /**
     * Makes every page scroll last 300 ms, whatever the distance or the duration the pager asks
     * for.
     */
    private class FixedSpeedScroller extends Scroller {

        private FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, 300);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Use fixed duration instead of the default one
            super.startScroll(startX, startY, dx, dy, 300);
        }
    }

    /**
     * The listener fields are set up at construction, so onViewCreated can attach them directly.
     */
    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onContinueClick(view);
        }
    };

    private View.OnClickListener connectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onConnectClick(view);
        }
    };


    private void onConnectClick(View view) {
        ((ConnectActivity) getActivity()).addFragment(new ConnectionFragment());
    }

    /**
     * Must be called before the view is created, since both onViewCreated and the adapter
     * constructor read the value.
     */
    public void setVariant(int variant) {
        this.variant = variant;
    }

    @SuppressWarnings("deprecation")
    private class OnboardingPagerAdapter extends FragmentPagerAdapter
    {
        List<OnboardingPageFragment> pages;

        private OnboardingPagerAdapter(final FragmentManager fm)
        {
            super(fm);
            VwcLogger.debug(TAG, "adapter constructor");

            pages = new ArrayList<>();

            OnboardingPageFragment page1 = new OnboardingPageFragment();
            page1.setVariant(1);
            // Both pages receive the host's variant as their page index, so the insert step shows
            // images for index 0 and the engine step shows images for index 1, while page variants
            // 1 and 2 choose the first or second image.
            page1.setPageIndex(variant);
            pages.add(page1);

            OnboardingPageFragment page2 = new OnboardingPageFragment();
            page2.setVariant(2);
            page2.setPageIndex(variant);
            pages.add(page2);

            // Depends on viewPager having been assigned in onViewCreated before the adapter is
            // constructed.
            installFixedSpeedScroller();
        }

        @Override
        public Fragment getItem(final int position) {
            final OnboardingPageFragment pager = pages.get(position);
            VwcLogger.debug(TAG, "getItem @" + position + ": " + pager);
            return pager;
        }

        public void advancePage()
        {
            swipeStartPage = -1;
            // Wraps at the page count: page 0 goes to 1, and page 1 goes to 2, which is reset to
            // 0.
            int newPage = viewPager.getCurrentItem() + 1;
            if (newPage == 2)
            {
                newPage = 0;
            }
            viewPager.setCurrentItem(newPage, true);
        }
        
        @Override
        public int getCount()
        {
            // Must match the size of pages, the wrap in advancePage and the 1 - newPosition
            // arithmetic in the listener.
            return 2;
        }
    }
}
