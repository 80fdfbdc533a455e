/*
 * Shows the first-start opener: a pager of seven OpenerContentFragment pages that advances itself.
 * Without the redesign feature, a looping video also plays behind it. The pager wraps around:
 * index 0 and index 6 act as extra end pages, and when scrolling stops on either the pager jumps
 * to the matching inner page without animation. The page indicator shows only the inner pages. One
 * handler runnable does the auto-advance; it is posted on resume and after each scroll, and
 * removed on pause and on drag. The two buttons open the permissions dialog with a follow-up
 * target, and a registered user is sent straight on.
 */
package de.daldazo.avacar.ui.firststart;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.MediaController;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.lang.reflect.Field;

import app.core.BaseDialogActivity;
import app.core.FreemiumManager;
import app.core.VwcLogger;
import app.core.PreferenceStore;

/**
 * Activity that implements the opener Shown at the first App start.
 *
 */
public class FirstStartActivity extends app.core.BaseDialogActivity {

    private static final String TAG = FirstStartActivity.class.getSimpleName();

    // View pager로 표시되는 화면 번호
    private static final int OPENER_COUNT = 7;

    private MediaPlayer videoPlayer;
    private ViewPager viewPager;
    private ViewPagerIndicatorLayout paginationLayout;
    private final Handler handler = new Handler();
    /**
     * Set when the user starts dragging and cleared at the next idle, where it lengthens the pause
     * before auto-advance.
     */
    private boolean userScrolling = false;

    private OpenerPagerAdapter pagerAdapter;

    // 화면을 정해진 시간마다 넘기기 위한 Runnable
    private final Runnable autoScrollRunnable = () -> autoAdvancePage();

    /**
     * Multi-touch events are not forwarded. Single-pointer events go to the activity's
     * onTouchEvent. Both paths return false, so the ViewPager still handles every event itself.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        // 전달된 포인터 인수의 수를 반환 여러개면 처리안하고 아니면 처리한다.
        if (event.getPointerCount() > 1) {
            return false;
        }

        super.onTouchEvent(event);
        return false;
    }

    // scroller with a fixed scroll duration of 300 ms
    private class SlowScroller extends Scroller {
        private SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Always scroll for 300ms
            super.startScroll(startX, startY, dx, dy, 300);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Always scroll for 300ms
            super.startScroll(startX, startY, dx, dy, 300);
        }
    }

    /**
     * Both buttons open the permissions dialog. The continue_to_activity extra tells it where to
     * go next: continue_to_dongle for the lets-go button and continue_to_login for the login
     * button.
     */
    private void openPermissionsDialog(View view) {

        Intent intent = new Intent();
        intent.setClass(FirstStartActivity.this, GooglePermissionsDialogActivity.class);

        if (view.getId() == R.id.opener_letsgo) {
            intent.putExtra("continue_to_activity", "continue_to_dongle");
        }

        if (view.getId() == R.id.opener_login) {
            intent.putExtra("continue_to_activity", "continue_to_login");
        }

        startActivity(intent);
    }

    private void autoAdvancePage() {
        if (pagerAdapter != null) {
            pagerAdapter.showNextPage();
        }
    }

    /**
     * Adapter managing the pages of the opener viewPager.
     *
     */
    private class OpenerPagerAdapter extends FragmentPagerAdapter {

        private OpenerPagerAdapter(FragmentManager fm) {
            super(fm);
            VwcLogger.debug(TAG, "adapter constructor");
            // 화면 넘어갈시 속도 조절.
            try {
                Field mScroller;
                mScroller = viewPager.getClass().getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                SlowScroller scroller = new SlowScroller(getApplicationContext(), new AccelerateDecelerateInterpolator());
                mScroller.set(viewPager, scroller);
            } catch (Exception e) {
                VwcLogger.debug(TAG, "Exception " + e.toString());
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built per position, and its content depends only on the index
            // passed in.
            return new OpenerContentFragment(position);
        }

        public void showNextPage() {
            int oldPage = viewPager.getCurrentItem();

            // Example: from item 6 the next page is 0. Normally 6 is seldom current, because the
            // idle handler snaps it back to 1.
            int page = (oldPage == OPENER_COUNT - 1) ? 0 : oldPage + 1;
            viewPager.setCurrentItem(page, true);
        }

        @Override
        public int getCount() {
            return OPENER_COUNT;
        }
    }

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any saved state is emptied before it reaches super.onCreate, so nothing is restored and
        // the screen is always rebuilt from scratch.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);

        // The video is set up only when the redesign feature is off.
        if (!Feature.REDESIGN.checkConditions()) {
            final TextureView mTextureView = findViewById(R.id.videoView);

            MediaController controller = new MediaController(this);
            controller.setVisibility(View.GONE);

            // This player is released and replaced by onSurfaceTextureAvailable as soon as the
            // surface exists.
            videoPlayer = MediaPlayer.create(FirstStartActivity.this, Uri.parse("android.resource://" + getPackageName() + "/2131886081"));

            // plays the opener video on the TextureView once its surface is available
            TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    try {
                        // Any earlier player is released first, so a recreated surface does not
                        // leave a second player running.
                        releaseVideoPlayer();

                        videoPlayer = MediaPlayer.create(FirstStartActivity.this, R.raw.video_opener_slow);
                        videoPlayer.setSurface(new Surface(surface));
                        videoPlayer.setLooping(true);
                        videoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);


                        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        videoPlayer.start();

                    } catch (Exception ex) {
                        VwcLogger.logThrowable(ex);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    releaseVideoPlayer();
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };


            mTextureView.setSurfaceTextureListener(surfaceTextureListener);

        }

        viewPager = (ViewPager) findViewById(R.id.opener_viewpager);

        pagerAdapter = new OpenerPagerAdapter(getSupportFragmentManager());
        // Keeps two pages on each side alive, so the neighbouring pages used by the wrap-around
        // jumps are already built.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        //assigns touch handler to viewpager
        viewPager.setOnTouchListener((view, event) -> handleTouch(view, event));

        viewPager.addOnPageChangeListener(pageChangeListener);

        paginationLayout = (ViewPagerIndicatorLayout) findViewById(R.id.firstStartPaginationLayout);
        // The redesign uses the white-background dot selector; otherwise the big dots are used.
        // Both use the same dot margin.
        int dotResId = Feature.REDESIGN.checkConditions() ? R.drawable.selector_pagination_white_bg : R.drawable.selector_pagination_big;
        paginationLayout.setDotStyle(dotResId, getResources().getDimensionPixelSize(R.dimen.onboarding_dot_margin));
        paginationLayout.setViewPager(viewPager);

        findViewById(R.id.opener_letsgo).setOnClickListener(clickListener);
        findViewById(R.id.opener_login).setOnClickListener(clickListener);

        // sets the reset trip address flag
        PreferenceStore.INSTANCE.setBoolean("reset_trip_address", true);
    }

    private View.OnClickListener clickListener = (view) -> openPermissionsDialog(view);

    private void releaseVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending auto-advance so the pager does not move while the activity is not
        // visible.
        handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy; it may already be null if the surface was
        // destroyed first.
        releaseVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume jumps without animation to item 1, the first inner page, which maps to dot
        // 0.
        viewPager.setCurrentItem(1, false);

        if (pagerAdapter != null) {
            // The first auto-advance comes 5 s after resume; later ones are posted from the idle
            // state.
            handler.postDelayed(autoScrollRunnable, 5000);
        }

        if (paginationLayout != null) {
            paginationLayout.selectPage(0);
        }

        // A registered user skips the opener: the activity hands over to StartActivitySwitcherNoUI
        // and finishes itself.
        if (FreemiumManager.getInstance().isRegistered()) {
            startActivity(new Intent(this, StartActivitySwitcherNoUI.class));
            finish();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // 0 based page index
            position = viewPager.getCurrentItem() - 1;

            // virtualen "endless" paging kram rechnen...
            if (position >= (OPENER_COUNT - 2)) {
                position = 0;
            } else if (position < 0) {
                position = OPENER_COUNT - 3;
            }

            paginationLayout.selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                handler.removeCallbacks(autoScrollRunnable);
                userScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, the pager leaves the end pages without animation: item 6
                // goes to 1 and item 0 goes to 5. The next auto-advance is then scheduled.
                int delay = 5000;

                // 6 => letzter fake op
                if (viewPager.getCurrentItem() == OPENER_COUNT-1){
                    // snap back to 1 (2nd op) without animation
                    viewPager.setCurrentItem(1, false);
                }
                // 0 => erster fake op
                if (viewPager.getCurrentItem() == 0){
                    // snap back to 5 (vorletzte op) without animation
                    viewPager.setCurrentItem(OPENER_COUNT - 2, false);
                }

                // After a user swipe, the pause before auto-advance is 10 s instead of 5 s.
                if (userScrolling) {
                    delay = 10000;
                    userScrolling = false;
                }
                handler.postDelayed(autoScrollRunnable, delay);
            }
        }
    };

}
