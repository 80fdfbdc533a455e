/*
 * Two-page onboarding carousel whose caption and buttons depend on a mode: mode 0 asks to insert
 * the dongle and offers a flashlight toggle, any other mode asks to start the engine and leads to
 * the connection screen. setMode has to be called before the view is created, because
 * onViewCreated and the adapter constructor read it. A Handler posts autoAdvanceRunnable to flip
 * between the two pages, 5 seconds after a settle or 10 seconds after a user drag, and the scroll
 * state callback reschedules it each time scrolling comes to rest. Animated flips use a Scroller
 * placed into the ViewPager's private mScroller field by reflection so they take 300 ms.
 */
package de.daldazo.avacar.ui.firststart;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.avacar.connectivity.bluetooth.BluetoothStatus;
import de.daldazo.avacar.ui.connect.firststart.ConnectionFragment;
import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.avacar.ui.views.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.core.AppLog;
import app.core.LocationHelper;
import app.core.TrackedFragment;

public class OnboardingPagerFragment extends TrackedFragment {
    private static final String logTag = "bbtggStWPY";
    Button subButton;
    private ViewPager viewPager;
    private OnboardingPagerAdapter adapter;
    private ViewPagerIndicatorLayout indicator;
    private final Handler handler = new Handler();
    /**
     * Set when a drag starts and cleared by the following idle state once it has chosen the longer
     * 10 second delay.
     */
    private boolean userSwiped = false;
    /**
     * 0 for the dongle step, anything else for the engine step; stays 0 if setMode is never
     * called.
     */
    private int mode;
    private boolean flashlightOn = false;
    /**
     * Page index captured when a drag starts and compared on idle to see whether the page changed;
     * advancePage resets it to -1 so the idle check always sees a change after an auto advance.
     */
    private int pageAtSwipe = -1;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_onboarding_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView pluginInstructions = view.findViewById(R.id.onboard_pager_insert_title);
        TextView description = view.findViewById(R.id.onboard_pager_plugin_info);
        Button mainButton = view.findViewById(R.id.onboard_pager_main_button);
        subButton = view.findViewById(R.id.onboard_pager_sub_button);
        if (mode == 0) {
            pluginInstructions.setText(R.string.insert_dongle);
            description.setText(Html.fromHtml(getString(R.string.insert_dongle_explanation)));
            mainButton.setText(R.string.freemium_continue);
            subButton.setText(R.string.activate_flashlight);
            mainButton.setOnClickListener(mainButtonListener);
            // Toggles against the last torch state that setTorch confirmed.
            subButton.setOnClickListener(view1 -> {
                boolean turnOn = !flashlightOn;
                setTorch(turnOn);
            });
        } else {
            pluginInstructions.setText(R.string.start_engine);
            subButton.setVisibility(View.GONE);
            mainButton.setText(R.string.establish_connection);
            mainButton.setOnClickListener(connectButtonListener);
            description.setText(R.string.start_engine_description);
        }

        OnboardingToolbar toolbar = view.findViewById(R.id.onboarding_toolbar);
        // The host activity must be a ConnectActivity for this cast to succeed.
        toolbar.setBackButtonListener(((ConnectActivity) getActivity()).getBackListener());

        // viewPager is assigned before the adapter is built because the adapter constructor
        // installs the scroller on it.
        viewPager = (ViewPager) view.findViewById(R.id.opener_viewpager);
        // A kept adapter means the fragment is shown again with a new ViewPager, so the custom
        // scroller has to be installed again; a new adapter does that in its constructor.
        if (adapter == null){
            adapter = new OnboardingPagerAdapter(getChildFragmentManager());
        } else {
            installFixedDurationScroller();
        }
        viewPager.setAdapter(adapter);
        // The parameter named position carries a ViewPager scroll state constant, not a page
        // index.
        viewPager.e2aduAmLIU(new ViewPager.G9J31Qs9fl() {
            @Override
            public void e2aduAmLIU(int position) {
                AppLog.error(logTag, "onPageScrollStatechanged " + position + " / " + viewPager.getCurrentItem() + " Page@MomentOfSwipe:" + pageAtSwipe);
                // A drag cancels the pending auto advance and records the page the drag started
                // from.
                if (position == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(autoAdvanceRunnable);
                    userSwiped = true;
                    pageAtSwipe = viewPager.getCurrentItem();
                }

                // When scrolling settles on a different page, the arrow shows on the new page and
                // hides on the other one, which with two pages is always 1 - currentItem; a new
                // advance is then scheduled.
                if (position == ViewPager.SCROLL_STATE_IDLE) {
                    if (pageAtSwipe != viewPager.getCurrentItem()){
                        int currentItem = viewPager.getCurrentItem();
                        ((OnboardingFragment)adapter.getItem(currentItem)).showArrow();
                        ((OnboardingFragment)adapter.getItem(1-currentItem)).hideArrow();
                    }

                    // Example: after an auto flip the next comes in 5000 ms; after a user drag it
                    // waits 10000 ms and the flag resets so later settles use 5000 again.
                    long wait = 5 * 1000;
                    if (userSwiped) {
                        wait = 10 * 1000;
                        userSwiped = false;
                    }
                    handler.postDelayed(autoAdvanceRunnable, wait);
                }
            }
        });
        indicator = (ViewPagerIndicatorLayout) view.findViewById(R.id.paginationLayout);
        // Half of the dot margin dimension is passed as the dot spacing.
        indicator.setDotAppearance(R.drawable.selector_pagination_big, getResources().getDimensionPixelSize(R.dimen.onboarding_dot_margin)/2);
        indicator.setViewPager(viewPager);

    }

    /**
     * Stops the carousel and switches the torch off when the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(autoAdvanceRunnable);
        setTorch(false);
    }

    /**
     * Always restarts on the first page without animation and schedules the first advance after 5
     * seconds.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewPager.setCurrentItem(0, false);
        if (adapter != null){
        handler.postDelayed(autoAdvanceRunnable, 5000);}
    }

    /**
     * Replaces the ViewPager's private mScroller field by reflection; if the field cannot be found
     * or set, the error is logged and the default scroll duration stays.
     */
    private void installFixedDurationScroller() {
        try {
            Field mScroller = viewPager.getClass().getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, new FixedDurationScroller(getActivity(), new AccelerateDecelerateInterpolator()));
        } catch (Exception e) {
            AppLog.error(logTag, "Exception " + e.toString());
        }
    }

    /**
     * Applies the torch state to each camera reporting a flash unit, only on API 23 and above.
     * flashlightOn and the button label change only when at least one camera accepted the call; an
     * exception leaves them unchanged and shows a toast with its message.
     */
    private boolean setTorch(boolean on) {
        boolean executed = false;
        try {
            CameraManager mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            if (Build.VERSION.SDK_INT >= 21) {
                String[] ids = mCameraManager.getCameraIdList();
                for (String id : ids) {
                    CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
                    Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (flashAvailable) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mCameraManager.setTorchMode(id, on);
                            executed = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Torch Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            executed = false;
        }

        if (executed){
            this.flashlightOn = on;
            // The label names the next action: deactivate while lit, activate while off.
            int resId = on ?  R.string.deactivate_flashlight : R.string.activate_flashlight;
            String buttonText = getString(resId);
            subButton.setText(buttonText);
        }

        return false;
    }

    /**
     * In mode 0, continue leads to ActivateConnectionFragment when Bluetooth or location is off,
     * otherwise straight to a new pager in mode 1.
     */
    private View.OnClickListener mainButtonListener = view -> {
        boolean bluetoothEnabled = BluetoothStatus.isBluetoothEnabled();
        boolean locationEnabled = LocationHelper.isLocationModeOn(getActivity());
        if (!bluetoothEnabled || !locationEnabled){
            ((ConnectActivity) getActivity()).showFragment(new ActivateConnectionFragment());
        } else {
            OnboardingPagerFragment pager = new OnboardingPagerFragment();
            pager.setMode(1);
            ((ConnectActivity) getActivity()).showFragment(pager);
        }
    };

    /**
     * Engine step button, used in any mode other than 0, opens the connection screen.
     */
    private View.OnClickListener connectButtonListener = view ->
            ((ConnectActivity) getActivity()).showFragment(new ConnectionFragment());

    /**
     * The runnable does not reschedule itself; the idle callback posts the next run once the flip
     * has settled.
     */
    private final Runnable autoAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.advancePage();
            }
        }
    };

    /*
    makes the viewpager adaptable and reusable across the onboarding
    always shows 2 pages, both set up with the current mode
     */
    private class OnboardingPagerAdapter extends FragmentPagerAdapter {
        //the fragments shown as pages
        List<OnboardingFragment> pages;

        /**
         * Constructor
         *
         * @param fm The FragmentManager this adapter will use.
         */
        private OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
            AppLog.error(logTag, "adapter constructor");
            pages = new ArrayList<>();
            // Both pages are built up front as steps 1 and 2, each given the mode read at
            // construction time as its section.
            OnboardingFragment page = new OnboardingFragment();
            page.setStep(1);
            page.setSection(mode);
            pages.add(page);
            page = new OnboardingFragment();
            page.setStep(2);
            page.setSection(mode);
            pages.add(page);

            // Same reflective scroller install as installFixedDurationScroller, done here for the
            // first view.
            try {
                Field mScroller;
                mScroller = viewPager.getClass().getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedDurationScroller scroller = new FixedDurationScroller(getActivity(), new AccelerateDecelerateInterpolator());
                mScroller.set(viewPager, scroller);
            }
            catch (Exception e) {
                AppLog.error(logTag, "Exception " + e.toString());
            }
        }


        @Override
        public int getCount() {
            // Fixed at two, matching the pages list and the wrap in advancePage.
            return 2;
        }

        /**
         * Example: from page 1 the next index 2 wraps to 0, so the carousel cycles 0, 1, 0;
         * pageAtSwipe is reset so the idle callback swaps the arrows.
         */
        public void advancePage() {
            pageAtSwipe = -1;
            int nextPage = viewPager.getCurrentItem() + 1;
            if (nextPage == 2){
                nextPage = 0;
            }
            viewPager.setCurrentItem(nextPage, true);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same prebuilt instance for a position each time instead of creating a
            // new fragment.
            OnboardingFragment page = pages.get(position);
            AppLog.error(logTag, "getItem @" + position + ": " + page);
            return page;
        }
    }

    /**
     * To override the value set for the viewpagers smooth scroll duration
     */
    private class FixedDurationScroller extends Scroller {

        private FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Both overloads ignore any requested duration and use 300 ms, so a smooth
            // setCurrentItem always animates in 300 ms.
            super.startScroll(startX, startY, dx, dy, 300);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 300);
        }
    }
}
