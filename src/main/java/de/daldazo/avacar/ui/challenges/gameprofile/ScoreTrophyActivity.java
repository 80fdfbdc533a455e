/*
 * Shows the score, trophy wall and score history pages in a three-page ViewPager with a matching
 * row of tab headers. Tab clicks go through selectTab to move the pager. The pager's page-change
 * listener writes the new position back to selectedTab and restyles the headers, so swipes and
 * clicks end in the same state. The start page comes from the "START_FRAGMENT" intent extra, and
 * the screen slides in from and out to the bottom.
 */
package de.daldazo.avacar.ui.challenges.gameprofile;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import app.core.LegacyFragmentPagerAdapter;
import app.core.LevelDetailDialog;

public class ScoreTrophyActivity extends BaseHomeActivity implements View.OnClickListener {

    /**
     * Index of the highlighted tab, from 0 to 2. It is shared by tab clicks, the page listener and
     * styleTab.
     */
    private int selectedTab;
    @SuppressWarnings ("WeakerAccess")
    ViewPager viewPager;

    private ImageView scoreTabIcon;
    private TextView scoreTabText;
    private ImageView trophyTabIcon;
    private TextView trophyTabText;
    private ImageView historyTabIcon;
    private TextView historyTabText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.do_nothing);
        setContentView(R.layout.activity_score_trophy);

        View scoreTab = findViewById(R.id.tab1);
        View trophyTab = findViewById(R.id.tab2);
        View historyTab = findViewById(R.id.tab3);
        // All three tab containers reuse the same child ids, so each icon and text is looked up
        // inside its own container.
        scoreTabIcon = scoreTab.findViewById(R.id.tab_score_img);
        trophyTabIcon = trophyTab.findViewById(R.id.tab_score_img);
        historyTabIcon = historyTab.findViewById(R.id.tab_score_img);
        scoreTabText = scoreTab.findViewById(R.id.tab_score_text);
        trophyTabText = trophyTab.findViewById(R.id.tab_score_text);
        historyTabText = historyTab.findViewById(R.id.tab_score_text);
        scoreTab.setOnClickListener(this);
        trophyTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        View.OnClickListener closeListener = v -> onCloseClicked(v);
        findViewById(R.id.challenge_simple_dialog_close_area).setOnClickListener(closeListener);
        findViewById(R.id.challenge_simple_dialog_close).setOnClickListener(closeListener);
        // Defaults to the score page when the extra is absent.
        selectedTab = getIntent().getIntExtra("START_FRAGMENT", 0);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TrophyPagerAdapter(getSupportFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes as well as for setCurrentItem calls, which keeps selectedTab in
                // step with the visible page.
                selectedTab = position;
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bindTabs();
        // bindTabs has already styled the headers for selectedTab. The pager starts on page 0, so
        // for a start value of 0 selectTab does nothing.
        selectTab(selectedTab);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    class TrophyPagerAdapter extends LegacyFragmentPagerAdapter {

        TrophyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the positions handled in createFragment; any other position returns null.
            return 3;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return ScoreFragment.newInstance();
                case 1:
                    return TrophyFragment.newInstance();
                case 2:
                    return LevelDetailDialog.newInstance();
            }
            return null;
        }
    }

    private void updateTabs() {
        styleTab(scoreTabText, 0);
        styleTab(trophyTabText, 1);
        styleTab(historyTabText, 2);
    }

    private void styleTab(TextView selectedText, int selection) {
        // The selected header gets the bold typeface and primary color; the others get regular
        // type and dark grey.
        if (selection == selectedTab) {
            selectedText.setTypeface(AvaCarApp.textBold);
            selectedText.setTextColor(getResources().getColor(R.color.primaryColor));
        } else {
            selectedText.setTypeface(AvaCarApp.textRegular);
            selectedText.setTextColor(getResources().getColor(R.color.vwGreyDark));
        }
    }

    private void bindTabs() {
        scoreTabText.setText(getString(R.string.score_button));
        // Headers are upper-cased only when the build is not a beta and does not support
        // background sync.
        scoreTabText.setAllCaps(!AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync());
        trophyTabText.setText(getString(R.string.trophy_wall));
        trophyTabText.setAllCaps(!AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync());
        historyTabText.setText(getString(R.string.score_history));
        historyTabText.setAllCaps(!AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync());

        scoreTabIcon.setImageResource(R.drawable.mychallenges_gameprofile_score);
        trophyTabIcon.setImageResource(R.drawable.mychallenges_gameprofile_trophy);
        historyTabIcon.setImageResource(R.drawable.mychallenges_gameprofile_history);
        updateTabs();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_bottom_out);
    }

    private void selectTab(int tab) {
        // Does nothing when the pager already shows the tab. Otherwise updateTabs runs here and
        // again from onPageSelected.
        if (tab != viewPager.getCurrentItem()) {
            selectedTab = tab;
            viewPager.setCurrentItem(tab, true);
            updateTabs();
        }
    }

    @Override
    public void onClick(View v) {
        int selection;
        // Maps the tab containers to page indexes, and clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.tab1:
                selection = 0;
                break;
            case R.id.tab2:
                selection = 1;
                break;
            case R.id.tab3:
                selection = 2;
                break;
            default:
                return;
        }
        selectTab(selection);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the score menu item supplied by the base activity before the menu is shown.
        getScoreMenuItem().setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }
}
