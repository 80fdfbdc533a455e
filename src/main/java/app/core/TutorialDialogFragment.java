/*
 * Shows a full-screen tutorial dialog that pages through feature sections, either one chosen
 * section or all sections for the current country. Factory methods store the section and an
 * eyecatcher flag in the arguments, and onCreate reads them back into fields. onResume calls
 * setFeature every time, which rebuilds the drawer, the pager adapter, the tint and the buttons
 * from the current feature field. Page scrolls blend the background tint between neighbouring
 * sections. The instance registers itself with the service manager on construction and unregisters
 * in closeTutorial, which also runs when a profile update reports success.
 */
package app.core;

import android.animation.ArgbEvaluator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.navigation_drawer.NavigationDrawerFragment;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.views.ViewPagerIndicatorLayout;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewBigIconAndOneText;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TutorialDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener, NavigationDrawerFragment.DrawerListener, EventListener {
    /**
     * Fragment tag used when showing this dialog; its value is kept exactly as written.
     */
    public static final String TAG = "o.BTZkAfQf05";

    /**
     * Null means the dialog is in all-features mode; otherwise exactly one section is paged.
     */
    private TutorialSection feature;
    private ViewPager viewPager;
    /**
     * Only assigned by setupDrawer in single-feature mode, so it stays null while all features are
     * shown.
     */
    private NavigationDrawerFragment drawerFragment;
    private boolean fromEyecatcher = false;
    /**
     * Inflated dialog_tutorial layout; setupDrawer casts it to DrawerLayout, so that layout's root
     * must be one.
     */
    private View rootView;

    /**
     * Registration happens here, so every created instance receives profile events until
     * closeTutorial removes it.
     */
    public TutorialDialogFragment() {
        AvaCarApp.getInstance().getServiceManager().addEventListener(this);
    }

    public static TutorialDialogFragment newInstance(NavigationItem navigationDrawerItem) {
        return createInstance(navigationDrawerItem, false);
    }

    public static TutorialDialogFragment newInstance() {
        return newInstance((NavigationItem) null);
    }

    public static TutorialDialogFragment newInstance(boolean fromEyecatcher) {
        return createInstance((NavigationItem) null, fromEyecatcher);
    }

    /**
     * A null item, or an item with no matching TutorialSection, leaves FEATURE_ORDINAL unset, and
     * onCreate then falls back to all-features mode.
     */
    public static TutorialDialogFragment createInstance(NavigationItem navigationDrawerItem, boolean fromEyecatcher) {
        TutorialDialogFragment tutorialDialogFragment = new TutorialDialogFragment();
        Bundle bundle = new Bundle();

        if (navigationDrawerItem != null) {
            TutorialSection tutorialFeature = TutorialSection.fromTitleId(navigationDrawerItem.getTitleResId());

            if (tutorialFeature != null) {
                // The feature is stored by enum ordinal, so reordering TutorialSection changes
                // which feature a saved argument refers to.
                bundle.putInt("FEATURE_ORDINAL", tutorialFeature.ordinal());
            }
        }

        bundle.putBoolean("FROM_EYECATCHER", fromEyecatcher);

        tutorialDialogFragment.setArguments(bundle);

        return tutorialDialogFragment;
    }

    /**
     * Opens the token screen as single-top and passes the drawer's selected position when a drawer
     * exists; the request code is 791.
     */
    private void launchTokenActivity() {
        Intent intent = new Intent(getActivity(), TokenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("FIRST_START", false);

        if (drawerFragment != null) {
            intent.putExtra("current_pos", drawerFragment.getSelectedPosition());
        }

        AvaCarApp.getInstance().getServiceManager().startForResult(getActivity(), intent, 791);
    }

    /**
     * Keeps the RGB of the colour resource and sets alpha to 178 of 255, e.g. 0xFF336699 becomes
     * 0xB2336699, so the tint partly shows what lies beneath it.
     */
    private int getFeatureColor(int colorResId) {
        return ColorUtils.setAlphaComponent(getResources().getColor(colorResId), 178);
    }

    /**
     * The drawer can only be used while a single feature is shown, otherwise it stays locked.
     */
    private void setupDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) rootView;

        // Nothing is wired before the view exists or while the fragment is detached; setFeature
        // can run from onResume and from a page click.
        if (rootView == null || !isAdded()) {
            return;
        }

        if (feature != null) {
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
            toolbar.setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getChildFragmentManager();

            // The drawer fragment is looked up in the child manager by id, hooked to the toolbar
            // and the root DrawerLayout, and this dialog listens to its selections.
            if (fragmentManager != null) {
                drawerFragment = (NavigationDrawerFragment) fragmentManager.findFragmentById(R.id.apptutorial_navigation_drawer_fragment);
                drawerFragment.setupDrawer(R.id.apptutorial_navigation_drawer_fragment, (DrawerLayout) rootView, toolbar);
                drawerFragment.addListener(this);
                // The drawer's own toolbar is hidden because the dialog's toolbar is shown
                // instead.
                drawerFragment.findViewInDrawer(R.id.toolbar).setVisibility(View.GONE);
                drawerFragment.closeDrawer();
            }

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void refreshDrawer() {
        if (drawerFragment != null) {
            drawerFragment.closeDrawer();
        }
    }

    /**
     * Central rebuild step; it can be called again to switch from all features to one section, as
     * the page close handler does for freemium items.
     */
    public void setFeature(TutorialSection feature) {
        this.feature = feature;
        // Entering all-features mode clears the eyecatcher preference flag.
        if (feature == null) {
            PreferenceStore.INSTANCE.setFlag("show_eyecatcher_apptutorial", false);
        }
        setupDrawer();
        refreshDrawer();

        // The drawer and flag are handled above even without a view; everything below needs
        // rootView.
        if (rootView == null) {
            return;
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        ViewPagerIndicatorLayout viewPagerIndicatorLayout = (ViewPagerIndicatorLayout) rootView.findViewById(R.id.viewPagerIndicator);

        ViewPager.PageTransformer transformer = new ScalePageTransformer(.7f, .9f);
        viewPager.setPageTransformer(true, transformer);

        // Single-feature mode uses an immutable singleton list; the all-features list is a mutable
        // copy so PROTECTION can be removed from it.
        List<TutorialSection> featureList = feature != null ? Collections.singletonList(feature) : new ArrayList<>(Arrays.asList(TutorialSection.values()));

        // this feature is only offered in Germany
        if (feature == null && AvaCarApp.getChosenCountry() != Country.Germany) {
            featureList.remove(TutorialSection.PROTECTION);
        }

        // Pages follow featureList, which can be shorter than TutorialSection.values() once
        // PROTECTION is dropped.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(featureList);
        viewPager.setAdapter(adapter);

        // Converts dp to pixels, e.g. at density 2.0 the padding is 50 px and the page margin is
        // -100 px.
        float dpToPx = getResources().getDisplayMetrics().density;

        int padding = (int) (25 * dpToPx);

        viewPager.setPadding(padding, 0, padding, 0);
        // With padding not clipped and a negative page margin, the neighbouring pages overlap into
        // view on both sides of the current one.
        viewPager.setClipToPadding(false);
        int pageMargin = (int) (50 * dpToPx);
        viewPager.setPageMargin(-1 * pageMargin);

        ImageView previewImage = (ImageView) rootView.findViewById(R.id.apptutorial_preview);
        // In single-feature mode the preview area is visible and shows the close image; in
        // all-features mode the whole preview layout is hidden.
        previewImage.setImageResource(feature != null ? R.drawable.apptutorial_close : R.drawable.apptutorial_preview);

        Button loginButton = (Button) rootView.findViewById(R.id.apptutorial_register_button);
        loginButton.setOnClickListener(v -> launchTokenActivity());

        rootView.findViewById(R.id.apptutorial_preview_layout).setVisibility(feature != null ? View.VISIBLE : View.GONE);

        Button skipButton = (Button) rootView.findViewById(R.id.apptutorial_skip_button);
        // Skipping asks for confirmation first, and only "yes" closes the tutorial.
        skipButton.setOnClickListener(view -> new DialogBuilder(view.getContext())
            .setTitle(R.string.tutorial_popup_skip_title)
            .setMessage(R.string.tutorial_popup_skip_message)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes, (dialog, which) -> closeTutorial()).show());
        // Skip is offered only in all-features mode opened from the eyecatcher.
        skipButton.setVisibility(feature == null && fromEyecatcher ? View.VISIBLE : View.GONE);

        // A single section gets its fixed tint at once; in all-features mode the first page's
        // image is shown, and the tint comes from onPageScrolled.
        if (feature != null) {
            ImageView backgroundColorView = (ImageView) rootView.findViewById(R.id.backgroundColorView);
            int featureColor = getFeatureColor(feature.getBackgroundColor());
            backgroundColorView.setColorFilter(featureColor);
            previewImage.setColorFilter(featureColor);

            showBackgroundImage(feature);
        } else {
            showFeatureAt(0);
        }

        // Registered after the adapter is set; because setFeature runs on each resume, the
        // listener is added again each time.
        viewPager.addOnPageChangeListener(this);
        viewPagerIndicatorLayout.setViewPager(viewPager);
    }

    /**
     * Unregisters from the drawer and the service manager before dismissing, so no further events
     * reach this instance; dismiss is skipped when not attached.
     */
    private void closeTutorial() {
        if (drawerFragment != null) {
            drawerFragment.removeListener(this);
        }
        AvaCarApp.getInstance().getServiceManager().removeEventListener(this);

        if (isAdded()) {
            dismiss();
        }
    }

    /**
     * @return true if no single feature is shown, i.e. the tutorial shows all features
     */
    public boolean isGenericFeature() {
        return feature == null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or negative FEATURE_ORDINAL keeps feature null, which means all features; the
        // ordinal indexes TutorialSection.values() directly.
        Bundle args = getArguments();
        if (args != null) {
            int position = args.getInt("FEATURE_ORDINAL", -1);
            if (position >= 0) {
                feature = TutorialSection.values()[position];
            }
            fromEyecatcher = args.getBoolean("FROM_EYECATCHER", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back first closes an open drawer; otherwise it sends the host activity to the home
        // screen item and closes the tutorial.
        return new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
                    drawerFragment.closeDrawer();
                } else {
                    onItemSelected(NavigationItem.HOMESCREEN);
                    closeTutorial();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params come from the dialog window, which onResume
        // sizes to fill the screen.
        rootView = inflater.inflate(R.layout.dialog_tutorial, null);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the layout's own images form the whole visible
            // dialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the drawer fragment found by its id with a committed transaction after the view
        // is gone.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            NavigationDrawerFragment fragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.apptutorial_navigation_drawer_fragment);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized to match the parent each time the dialog resumes, before the content
        // is rebuilt.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setFeature(feature);
    }

    @Override
    public void onItemSelected(NavigationItem phase) {
        // Drawer selections are forwarded only when the host activity implements DrawerListener;
        // otherwise they are dropped.
        if (getActivity() instanceof NavigationDrawerFragment.DrawerListener) {
            ((NavigationDrawerFragment.DrawerListener) getActivity()).onItemSelected(phase);
        }
    }

    @Override
    public void onDrawerVisibilityChanged(boolean isOpen) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Colour blending runs only when there are at least two pages; a single section keeps the
        // tint set in setFeature.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
            // Modify the background color
            ArgbEvaluator evaluator = new ArgbEvaluator();
            PagerAdapter adapter = viewPager.getAdapter();
            ImageView backgroundColorView = (ImageView) rootView.findViewById(R.id.backgroundColorView);
            ImageView preview = (ImageView) rootView.findViewById(R.id.apptutorial_preview);
            int colorUpdate;

            List<TutorialSection> pages = ((TutorialPagerAdapter) adapter).features;
            // positionOffset runs from 0 to 1 between page position and the next, e.g. 0.5 gives
            // the midpoint of the two tinted ARGB colours, alpha included.
            if (position < adapter.getCount() - 1) {
                TutorialSection fromFeature = pages.get(position);
                TutorialSection toFeature = pages.get(position + 1);

                colorUpdate = (Integer) evaluator.evaluate(positionOffset,
                    getFeatureColor(fromFeature.getBackgroundColor()),
                    getFeatureColor(toFeature.getBackgroundColor()));
            } else {
                // On the last page there is no next page, so the tint of the last page's feature is
                // used.
                TutorialSection lastFeature = pages.get(pages.size() - 1);
                colorUpdate = getFeatureColor(lastFeature.getBackgroundColor());
            }

            // The background and the preview image always get the same tint.
            backgroundColorView.setColorFilter(colorUpdate);
            preview.setColorFilter(colorUpdate);
        }
    }

    @Override
    public void onPageSelected(int position) {
        showFeatureAt(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Maps a page position to the feature shown on that page by the current adapter.
     */
    public void showFeatureAt(int position) {
        TutorialSection feature = ((TutorialPagerAdapter) viewPager.getAdapter()).features.get(position);
        showBackgroundImage(feature);
    }

    /**
     * Does nothing when the fragment has no context; the image goes into the same view that
     * carries the tint filter.
     */
    public void showBackgroundImage(TutorialSection feature) {
        if (getContext() == null) {
            return;
        }
        Drawable backgroundImage = ContextCompat.getDrawable(getContext(), feature.getBackgroundImageRes());

        if (backgroundImage != null) {
            ImageView backgroundView = (ImageView) rootView.findViewById(R.id.backgroundColorView);
            backgroundView.setImageDrawable(backgroundImage);
        }
    }

    /**
     * Builds one page per entry of its list; the outer class reads the list by page position to
     * find colours and images.
     */
    private class TutorialPagerAdapter extends PagerAdapter {

        private List<TutorialSection> features;

        TutorialPagerAdapter(List<TutorialSection> features) {
            this.features = features;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public int getCount() {
            return features.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Each page is built anew with no recycling; destroyItem just removes the view from
            // the container.
            View view = inflater.inflate(R.layout.apptutorial_dialog, null);
            TutorialSection feature = features.get(position);

            // title section
            ImageView imageView = (ImageView) view.findViewById(R.id.challenge_simple_dialog_titleImage);
            imageView.setImageResource(feature.getHeaderId());
            TextView textView = (TextView) view.findViewById(R.id.apptutorial_title);
            textView.setText(feature.getTitleId());

            LayoutViewBigIconAndOneText firstPairView =
                (LayoutViewBigIconAndOneText) view.findViewById(R.id.apptutorial_first_pair);

            // Every section needs at least one drawable and one description, read at index 0.
            firstPairView.setImageResource(feature.getDrawables()[0]);
            firstPairView.setText(feature.getDescriptions()[0]);

            LayoutViewBigIconAndOneText scndPairView =
                (LayoutViewBigIconAndOneText) view.findViewById(R.id.apptutorial_scnd_pair);

            // Each descriptions entry is read at the same index as drawables, so a section with
            // two or more drawables needs matching descriptions; missing pairs get -1.
            if (feature.getDrawables().length >= 2) {
                scndPairView.setImageResource(feature.getDrawables()[1]);
                scndPairView.setText(feature.getDescriptions()[1]);
            } else {
                scndPairView.setImageResource(-1);
                scndPairView.setText(-1);
            }

            LayoutViewBigIconAndOneText thrdPairView =
                (LayoutViewBigIconAndOneText) view.findViewById(R.id.apptutorial_thrd_pair);

            if (feature.getDrawables().length >= 3) {
                thrdPairView.setImageResource(feature.getDrawables()[2]);
                thrdPairView.setText(feature.getDescriptions()[2]);
            } else {
                thrdPairView.setImageResource(-1);
                thrdPairView.setText(-1);
            }

            View closeArea = view.findViewById(R.id.challenge_simple_dialog_close_area);
            // The close area appears only when several sections are paged, so a single-section
            // dialog closes through back or the preview area.
            closeArea.setVisibility(features.size() > 1 ? View.VISIBLE : View.GONE);
            closeArea.setOnClickListener(paramView -> {

                if (fromEyecatcher) {

                    // The section is taken from the pager's current item at click time, not from
                    // the position this page was built for.
                    int currentItem = viewPager.getCurrentItem();
                    TutorialSection feature1 = features.get(currentItem);
                    NavigationItem navigationItem = NavigationItem.fromTitleResId(feature1.getTitleId());

                    // freemium features need a login, so show only this feature instead of navigating
                    if (navigationItem.getTier() == NavigationItem.Type.FREEMIUM &&
                        !AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
                        setFeature(feature1);
                        return;
                    }
                    FragmentActivity activity = getActivity();

                    // Navigation happens only when the host is MainActivity; in every case that
                    // does not return early, the tutorial is closed afterwards.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onItemSelected(navigationItem);
                    }
                }
                closeTutorial();
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onChangeProfileResult(ProfileResult response) {
        // not used
    }


    @Override
    public void onConsentResult(ProfileResult response) {
        // not used
    }

    @Override
    public void onGetProfileResult(ProfileResult response) {
        // not used
    }


    @Override
    public void onCarportResult(ProfileResult response) {
        // not used
    }

    @Override
    public void onDeleteProfileResult(ProfileResult response) {
        // not used
    }

    @Override
    public void onRefresh(ProfileResult response) {
        // not used
    }

    @Override
    public void onUpdate(ProfileResult response) {
        // Only a successful profile update closes the tutorial; a null response or any other
        // request code is ignored.
        if (response != null && response.getRequest() == ResultCode.VWProfileSuccess) {
            closeTutorial();
        }
    }

    @Override
    public void onUpdateWithFlag(ProfileResult response, boolean showToast) {

    }

    @Override
    public void onReset(ProfileResult response) {
        // Not used
    }
}
