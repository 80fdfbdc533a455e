/*
 * Shows a category's challenges as a horizontally paged grid, three columns wide and as many rows
 * as the pager reports, where each page is a grid fed a slice of the challenge list by the inner
 * grid adapter. The host supplies challenges, separator view and listener through the setters
 * before the view is created, because onViewCreated reads them to choose between the pager, an
 * exploration GPS prompt, or a completed-category message linking to trophies. Tapping a grid cell
 * opens either a sub-category screen or a dialog for that challenge. The last-child flag travels
 * through arguments and saved state to hide the bottom separator.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.PagerAdapter;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.FeatureFlag;
import de.daldazo.avacar.ui.challenges.ChallengeProgressView;
import de.daldazo.avacar.ui.challenges.CustomGridView;
import de.daldazo.avacar.ui.challenges.CustomViewPager;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.avacar.ui.challenges.subcat.ChallengeSubCategoryActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandedCategoryFragment extends Fragment {

    /**
     * Bundle key for the last-child flag, used both in the fragment arguments and in the saved
     * instance state.
     */
    public static String lastChildKey = "LAST_CHILD_KEY";
    private static final String TAG = "ChallengeCa: ExpCatFrag";

    /**
     * Refreshed on every resume when set; stays null unless setListener is called.
     */
    private Refreshable listener = null;

    /**
     * Starts empty, so a fragment shown without setChallenges renders the completed-category
     * message.
     */
    private List<Challenge> challenges = new ArrayList<>();
    private FragmentActivity activity;
    private CustomViewPager viewPager;
    private ViewPagerIndicatorLayout paginationIndicator;
    private CategoryPagerAdapter pagerAdapter;
    private View separatorView;
    private RelativeLayout completedContainer;
    /**
     * True hides the fragment's own separator line; its value comes from the newInstance argument.
     */
    private boolean hideSeparator = false;

    /**
     * The flag is stored as an argument so it survives recreation of the fragment by the
     * framework, unlike the values passed through the setters.
     */
    public static ExpandedCategoryFragment newInstance(boolean lastChild) {
        Bundle args = new Bundle();
        args.putBoolean(lastChildKey, lastChild);

        ExpandedCategoryFragment fragment = new ExpandedCategoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onViewCreated, so this restored value does not change the
        // separator of the view already built.
        if (savedInstanceState != null) {
            hideSeparator = savedInstanceState.getBoolean(lastChildKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read here because onViewCreated, which runs next, uses hideSeparator to set the
        // separator visibility.
        if (args != null)
            hideSeparator = args.getBoolean(lastChildKey);

        return inflater.inflate(R.layout.fragment_expanded_category, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        VwcLogger.debug(TAG, ("ExpCatFrag onResume"));
        // Gives the host a chance to reload data each time the fragment returns to the foreground.
        if (listener != null)
            listener.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key as the argument so onActivityCreated can read it back.
        outState.putBoolean(lastChildKey, hideSeparator);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        activity = getActivity();

        viewPager = rootView.findViewById(R.id.expanded_category_viewpager);
        paginationIndicator = rootView.findViewById(R.id.expanded_category_pagination);
        // The adapter reads the row count from the pager when it is constructed, so the pager must
        // be looked up first.
        pagerAdapter = new CategoryPagerAdapter(viewPager);
        viewPager.setAdapter(pagerAdapter);

        paginationIndicator.setViewPager(viewPager);

        completedContainer = rootView.findViewById(R.id.expanded_category_category_completed);

        // Runs before the empty check; with no challenges the GPS condition is false, so only one
        // of the two branches rewrites the completed container's text.
        updateGpsPrompt();

        // An empty list counts as a completed category: the pager is hidden and the text becomes a
        // tappable link to the trophies.
        if (challenges.isEmpty()) {
            viewPager.setVisibility(View.GONE);

            completedContainer.setVisibility(View.VISIBLE);

            VWTypeFaceTextView completedText = completedContainer.findViewById(R.id.expanded_category_completed_category_textview);

            // The method reference is wrapped into a clickable span, and LinkMovementMethod below
            // is what lets the span receive taps.
            AccessibilityHelper.ClickAction clickAction = this::openTrophies;
            completedText.setText(AccessibilityHelper.applyClickableText(getString(R.string.challenge_category_completed), clickAction), TextView.BufferType.SPANNABLE);
            AccessibilityHelper.applyLinkStyle(completedText);
            completedText.setMovementMethod(LinkMovementMethod.getInstance());

            if (separatorView != null) {
                separatorView.setVisibility(View.VISIBLE);
            }
        }

        // Applied after both branches, so the flag alone decides this separator's visibility.
        rootView.findViewById(R.id.expanded_category_separator).setVisibility(hideSeparator ? View.GONE : View.VISIBLE);

        VwcLogger.debug(TAG, ("ExpCatFrag onViewCreated: \n" + viewPager + "\n" + pagerAdapter));
        viewPager.setCurrentItem(0);
    }

    private void updateGpsPrompt() {
        // Only the first challenge's type decides whether the whole category needs exploration
        // GPS.
        boolean isGpsNecessary = !challenges.isEmpty() && challenges.get(0).getType() == ChallengeCategory.EXPLORATION;
        // The prompt appears only while the exploration GPS flag is unset; enableGps sets it,
        // after which later views show the pager normally.
        if (isGpsNecessary && !PreferenceStore.INSTANCE.getFlag("settings_settings_is_exploration_gps_allowed")) {
            viewPager.setVisibility(View.GONE);
            paginationIndicator.setVisibility(View.GONE);

            // The completed-category text view is reused to explain the GPS requirement.
            VWTypeFaceTextView gpsDialogText = completedContainer.findViewById(R.id.expanded_category_completed_category_textview);
            gpsDialogText.setText(getResources().getString(R.string.challenge_exploration_gps_info_text));

            VWTypeFaceButton btnOk = completedContainer.findViewById(R.id.expanded_category_gps_button);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(this::enableGps);
            // The OK button stays disabled unless GPS recording during trips is switched on, so
            // exploration consent cannot be given while trip recording is off.
            btnOk.setEnabled(PreferenceStore.INSTANCE.getBoolean("settings_record_gps_during_trip", false));

            completedContainer.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        }
    }

    private void openTrophies() {
        // With the redesign flag the trophy wall is reached through the navigation graph;
        // otherwise the trophy activity is started with START_FRAGMENT 1 and CLEAR_TOP, which
        // brings an existing instance on the back stack to the front instead of adding another.
        if(FeatureFlag.REDESIGN.isEnabled()) {
            Navigation.findNavController(getActivity(), R.id.main_bottom_nav_host_fragment).navigate(R.id.action_global_trophy_wall_viewpager, new TrophyViewModel(TrophyViewModel.Tab.TROPHY_WALL).toBundle());
        } else {
            Intent intent = new Intent(getContext(), ScoreTrophyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("START_FRAGMENT", 1);
            startActivity(intent);
        }
    }

    /**
     * Stores the consent and swaps the prompt back for the pager and indicator; the pages
     * themselves are not rebuilt.
     */
    private void enableGps(View v) {
        PreferenceStore.INSTANCE.putBoolean("settings_settings_is_exploration_gps_allowed", true);
        completedContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        paginationIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Belongs to the host layout; it is made visible whenever a page is instantiated or the prompt
     * or completed message is shown.
     */
    public void setSeparatorView(View separatorView) {
        this.separatorView = separatorView;
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * Kept by reference and sliced per page; nothing notifies the pager, so a list set after
     * onViewCreated does not change pages already built.
     */
    public void setChallenges(List<Challenge> challenges) {
        this.challenges = challenges;
    }

    /**
     * Each page holds up to 3 * numRows challenges laid out in a grid.
     */
    private class CategoryPagerAdapter extends PagerAdapter {

        private int numRows;

        private CategoryPagerAdapter(CustomViewPager viewPager) {
            // The row count is captured once, so later changes to the pager's rows do not affect
            // paging.
            numRows = viewPager.getNumRows();
            VwcLogger.debug(TAG, ("CustomViewPagerAdapter constructor"));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page view itself serves as the key object returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            VwcLogger.debug(TAG, ("Item on position " + position + " destroyed. ChildCount: " + container.getChildCount()));
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VwcLogger.debug(TAG, ("Item on position " + position + " instantiated"));

            View view = LayoutInflater.from(activity).inflate(R.layout.layout_category_grid_page, container,
                    false);
            CustomGridView gridView = view.findViewById(R.id.category_grid_gridview);

            // Example: with numRows 2, page 1 covers indices 6 up to 12 exclusive; with 10
            // challenges endIndex is clamped to 10, so that page shows 4 cells.
            int startIndex = position * (3) * numRows;
            int endIndex = startIndex + 3 * numRows;

            if (endIndex > challenges.size()) {
                endIndex = challenges.size();
            }
            VwcLogger.debug(TAG, ("Adapter kriegt die Challenges von " + startIndex + " - " + endIndex + " (von insgesamt " + challenges.size() + ")"));

            ChallengeCategoryAdapter adapter = new ChallengeCategoryAdapter();
            ArrayList<Challenge> gridSubList = new ArrayList<>();

            // The slice is copied so each page's grid adapter holds its own list rather than a
            // view into the shared one.
            gridSubList.addAll(challenges.subList(startIndex, endIndex));
            adapter.setChallenges(gridSubList);
            VwcLogger.debug(TAG, (gridSubList.toString()));
            gridView.setAdapter(adapter);
            // Each instantiated page resizes the pager from its own adapter, so the height follows
            // whichever page was built last.
            viewPager.setHeightViaAdapter(adapter);
            container.addView(view);
            separatorView.setVisibility(View.VISIBLE);

            return view;

        }

        @Override
        public int getCount() {
            // Float division with ceiling: 10 challenges and 2 rows give ceil(10 / 6) = 2 pages;
            // an empty list gives 0 pages.
            return (int) Math.ceil(challenges.size() / (numRows * 3f));
        }

    }

    /**
     * Invoked from a grid cell's touch listener on ACTION_UP with the touched cell view.
     */
    public void onChallengeSelected(View v, Challenge challenge) {
        v.setAnimation(ChallengeIconLoader.getClickAnimation());

        if (challenge.hasSubCategories()) {
            VwcLogger.debug(TAG, ("Starte ChallengeSubCategoryActivity mit ID: " + challenge.getId()));
            // Without background sync the sub-category screen is a separate activity receiving the
            // id as the challenge_Id extra; otherwise it is reached by a navigation action in the
            // current graph.
            if (!AvaCarApp.supportsBackgroundSync()) {
                Intent intentSubCategory = new Intent(activity, ChallengeSubCategoryActivity.class);
                intentSubCategory.putExtra("challenge_Id", challenge.getId());
                startActivity(intentSubCategory);
            } else {
                ChallengeCategoryDirections.ActionToSubCategory action = ChallengeCategoryDirections.actionToSubCategory();
                action.setChallengeId(challenge.getId());
                Navigation.findNavController(getView()).navigate(action);
            }
        } else {
            // Challenges without sub-categories open a dialog instead, shown with an empty tag.
            ChallengeSimpleDialog.newForChallenge(challenge.getId()).show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * Backs one grid page; getItem and getItemId return null and 0 for every position, so rows are
     * looked up by position in the list only.
     */
    public class ChallengeCategoryAdapter extends BaseAdapter {

        private List<Challenge> challenges = new ArrayList<>();

        @Override
        public int getCount() {
            return challenges.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;

            // New rows are inflated and their child views cached in a ViewHolder stored as the
            // tag; recycled rows take the holder from the tag instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(AvaCarApp.getInstance().getApplicationContext())
                        .inflate(R.layout.row_challenge_category, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.challenge_name);
                viewHolder.progress = (ChallengeProgressView) convertView.findViewById(R.id.challenge_progress_in_category);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Challenge challenge = challenges.get(position);

            viewHolder.progress.bindChallenge(challenge);

            if (challenge.isPercentBannerHidden()) {
                viewHolder.progress.setShowPercentBanner(false);
            }

            // Beta builds draw a border around the percentage.
            if(AvaCarApp.isBetaBuild()) {
                viewHolder.progress.setHasPercentageBorder(true);
            }

            // 1 = ACTION_UP, 0 = ACTION_DOWN, 3 = ACTION_CANCEL
            convertView.setOnTouchListener((v, event) -> {
                // Returning true consumes every touch event, so pressed state and selection are
                // handled entirely here rather than by click listeners.
                if (1 == event.getAction()) {
                    viewHolder.progress.setClicked(false);
                    onChallengeSelected(v, challenge);
                } else if (event.getAction() == 0) {
                    viewHolder.progress.setClicked(true);
                } else if (3 == event.getAction()) {
                    viewHolder.progress.setClicked(false);
                }
                return true;
            });

            // A null name becomes empty text so a recycled row does not keep the previous
            // challenge's name.
            if (challenge.resolveName() != null) {
                viewHolder.name.setText(challenge.resolveName());
            } else {
                viewHolder.name.setText("");
            }
            return convertView;
        }

        /**
         * Holds the given list by reference; the pager passes a fresh copy for each page.
         */
        public void setChallenges(List<Challenge> challenges) {
            this.challenges = challenges;
        }

        class ViewHolder {
            ChallengeProgressView progress;
            TextView name;
        }
    }
}
