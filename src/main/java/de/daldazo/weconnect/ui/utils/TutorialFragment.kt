/*
 * Shows a swipeable pager of tutorial sections: all sections when no section index is passed, or
 * just the one chosen through the navigation arguments. onViewCreated reads the arguments, then
 * onResume registers the listeners and calls setupTutorial. setupTutorial builds the pager
 * adapter, styles the layout according to Feature.REDESIGN and wires the bottom button. While the
 * user swipes, the page-change callbacks blend the background tint between section colours and
 * swap the background image once scrolling settles. Clicks either open the token screen, ask
 * whether to skip, or pop the back stack; the listeners added in onResume are removed in onDetach.
 */
package de.daldazo.weconnect.ui.utils

import android.animation.ArgbEvaluator
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.core.ChallengeIconLoader

import app.core.ConsentListener
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.FreemiumManager
import androidx.navigation.NavArgsLazy as LazyArgs
import androidx.navigation.Navigation as ViewNavigation
import app.core.PreferenceStore
import app.core.ProfileNavigation
import app.core.ScalePageTransformer
import app.core.TutorialFragmentArgs
import app.core.TutorialSection
import app.core.AuthListener
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.ui.language.Country
import app.core.BaseDialogActivity
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem
import de.daldazo.avacar.ui.profile.TokenActivity
import de.daldazo.avacar.ui.views.layout_view.LayoutViewBigIconAndOneText
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity

class TutorialFragment : HomeFragment(), ViewPager.OnPageChangeListener, ConsentListener, AuthListener {
    /**
     * Arguments are read on the first access of tutorialArgs, not at construction; a fragment
     * without arguments throws IllegalStateException at that point.
     */
    private val argsLazy = LazyArgs(TutorialFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }
    val tutorialArgs: TutorialFragmentArgs get() = argsLazy.value
    /**
     * A beta build uses alpha 0, which makes every feature tint fully transparent; other builds
     * use 153 of 255, about 60 % opacity.
     */
    private val colorAlpha = if (AvaCarApp.isBetaBuild()) 0 else 153

    /**
     * Resolves the colour resource and replaces its alpha with colorAlpha. For example, opaque
     * 0xFFFF0000 becomes 0x99FF0000 outside beta builds.
     */
    private fun getFeatureColor(@ColorRes color: Int): Int {
        val colorIn = resources.getColor(color)
        return androidx.core.graphics.ColorUtils.setAlphaComponent(colorIn, colorAlpha)
    }

    private var viewPager: ViewPager? = null
    private var selectedFeature: TutorialSection? = null
    /**
     * Starts as every section and is replaced in setupTutorial by the list actually given to the
     * pager, so a pager position indexes this list.
     */
    private var tutorialSections: List<TutorialSection> = TutorialSection.values().toList()

    private var firstStart = false
    /**
     * -1 means no navigation index was passed; goBack only touches the layout view model when it
     * differs from -1.
     */
    private var navigationIndex = -1

    // flag, when user manually scrolled; to switch image on ViewPager.SCROLL_STATE_IDLE only!
    private var pageChanged = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_unified, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A negative featureIndex means no section is chosen; a non-negative one indexes
        // TutorialSection.values() and throws if out of range.
        val mf = tutorialArgs.featureIndex
        if (mf >= 0) selectedFeature = TutorialSection.values()[mf]
        firstStart = tutorialArgs.firstStart
        navigationIndex = tutorialArgs.navigationIndex
        // The host must be an AppCompatActivity or the cast throws; the action bar shown here is
        // hidden again in onDestroy.
        val activity = activity as AppCompatActivity
        activity.supportActionBar?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        val activity = activity as AppCompatActivity
        activity.supportActionBar?.hide()
    }

    /**
     * On a first start, the click targets the section on the current page: a locked freemium
     * section is re-shown alone through setupTutorial, and any other section is handed to the host
     * for navigation before the tutorial is popped. Outside a first start the click only pops the
     * back stack.
     */
    private fun onFeatureClicked(fragment: TutorialFragment, view: View?, popupWindowView: View?) {
        if (fragment.firstStart) {
            val vp = fragment.viewPager
                ?: return
            // The pager position is used as an index into the sections shown by the pager.
            val mf = fragment.tutorialSections[vp.currentItem]
            val navigationItem = NavigationItem.fromTitle(mf.titleId)

            // a freemium feature that is not unlocked only shows its own tutorial
            if (navigationItem.type === NavigationItem.Type.FREEMIUM && !FreemiumManager.getInstance().hasPremiumAccess()) {
                fragment.setupTutorial(mf)
            } else {
                // Only the avacar MainActivity is asked to navigate to the section; with any other
                // host this step does nothing and the pop still happens.
                when (fragment.activity) {
                    is de.daldazo.avacar.ui.MainActivity -> (fragment.activity as de.daldazo.avacar.ui.MainActivity).navigateToSection(navigationItem)
                }
                view?.let {
                    ViewNavigation.findNavController(it).popBackStack()
                }
            }
        } else view?.let {
            ViewNavigation.findNavController(it).popBackStack()
        }
    }

    /**
     * The dialog and button index are not used; confirming skip just pops the back stack.
     */
    private fun onSkipConfirmed(fragment: TutorialFragment, di: DialogInterface, i: Int) {
        fragment.view?.let {
            ViewNavigation.findNavController(it)
                .popBackStack()
        }
    }

    /**
     * Each page is its inflated view, which doubles as the key object, so isViewFromObject
     * compares identity and destroyItem removes that same view.
     */
    private inner class TutorialPagerAdapter(private val features: List<TutorialSection>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without a parent and added to the container manually just before returning.
            val itemView = LayoutInflater.from(activity).inflate(R.layout.apptutorial_dialog, null)
            val feature = features[position]
            val image = feature.headerId
            itemView.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage).setImageResource(image)
            itemView.findViewById<TextView>(R.id.apptutorial_title).setText(feature.titleId)
            val pairLayoutViewFst = itemView.findViewById<LayoutViewBigIconAndOneText>(R.id.apptutorial_first_pair)
            // The first pair is read without a size check, so every section needs at least one
            // drawable and description. Descriptions use the same index as drawables, so they must
            // be at least as long. A missing second or third pair gets -1 for both image and text.
            val drawables = feature.drawables
            pairLayoutViewFst.setImageResource(drawables[0])
            pairLayoutViewFst.setText(feature.descriptions[0])
            val pairLayoutViewScnd = itemView.findViewById<LayoutViewBigIconAndOneText>(R.id.apptutorial_scnd_pair)
            if (feature.drawables.size >= 2) {
                pairLayoutViewScnd.setImageResource(feature.drawables[1])
                pairLayoutViewScnd.setText(feature.descriptions[1])
            } else {
                pairLayoutViewScnd.setImageResource(-1)
                pairLayoutViewScnd.setText(-1)
            }
            val pairLayoutViewThrd = itemView.findViewById<LayoutViewBigIconAndOneText>(R.id.apptutorial_thrd_pair)
            if (feature.drawables.size >= 3) {
                pairLayoutViewThrd.setImageResource(feature.drawables[2])
                pairLayoutViewThrd.setText(feature.descriptions[2])
            } else {
                pairLayoutViewThrd.setImageResource(-1)
                pairLayoutViewThrd.setText(-1)
            }

            // close dialog when clicked anywhere
            val popupWindowView = itemView.findViewById<View>(R.id.challenge_simple_dialog_close_area)
            // The close area is hidden only when the redesign is off and the pager has at most one
            // page; otherwise it is visible.
            popupWindowView.visibility = if (!Feature.REDESIGN.checkConditions() && features.size <= 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
            popupWindowView.setOnClickListener { popupWindowView ->
                onFeatureClicked(
                    this@TutorialFragment,
                    itemView,
                    popupWindowView
                )
            }

            container.addView(itemView)
            return itemView
        }

        override fun getCount(): Int {
            return features.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        viewPager?.adapter?.let { adapter ->
            if (adapter.count > 1) {
                val evaluator = ArgbEvaluator()
                val root = view
                val backgroundView: ImageView? = root?.findViewById(R.id.backgroundColorView)
                val previewView: ImageView? = root?.findViewById(R.id.apptutorial_preview)

                // The last page has no next section to blend toward, so it uses the colour of the
                // last page's section as is. Example: position 1 with offset 0.25 is a quarter of the way from
                // section 1's colour to section 2's colour.
                val colorToSet = if (position < adapter.count - 1) {
                    // Colours are taken from TutorialSection.values() at the page position and at
                    // the page after it.
                    val startColor = TutorialSection.values()[position]
                    val endColor = TutorialSection.values()[position + 1]
                    // ArgbEvaluator.evaluate returns Any, which is why the whole if expression is
                    // cast to Int.
                    evaluator.evaluate(
                        positionOffset,
                        getFeatureColor(startColor.backgroundColor),
                        getFeatureColor(endColor.backgroundColor)
                    )
                } else {
                    getFeatureColor(
                        TutorialSection.values()[adapter.count - 1].backgroundColor
                    )
                } as Int

                // The background and preview images get the same tint so they stay in step while
                // swiping.
                backgroundView?.setColorFilter(colorToSet)
                previewView?.setColorFilter(colorToSet)
            }
        }
    }

    /**
     * Only marks the change; the image is swapped later when scrolling goes idle, not during the
     * drag.
     */
    override fun onPageSelected(position: Int) {
        pageChanged = true
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Resetting pageChanged means an idle state reached without a new page selection does not
        // reload the image.
        if (state == ViewPager.SCROLL_STATE_IDLE && pageChanged) {
            if (!Feature.REDESIGN.checkConditions()) {
                // Under the redesign the background keeps its fixed gradient, so no section image
                // is loaded.
                viewPager?.let { showFeatureImage(TutorialSection.values()[it.currentItem]) }
            }
            pageChanged = false
        }
    }

    /**
     * When a navigation index was passed, the layout view model of the weconnect MainActivity is
     * re-enabled before popping; that cast needs that activity as host.
     */
    override fun goBack() {
        view?.let {
            val navController = ViewNavigation.findNavController(it)
            if (navigationIndex != -1) {
                val intentHandler = (activity as MainActivity).intentHandler
                val toggleViewModel = intentHandler?.getLayoutViewModel()
                toggleViewModel?.setEnabled(true)
            }
            navController.popBackStack()
        }
    }

    fun showFeatureAt(position: Int) {
        showFeatureImage(TutorialSection.values()[position])
    }

    fun showFeatureImage(feature: TutorialSection) {
        // A detached fragment has no context, so the image is not loaded.
        context ?: return
        ContextCompat.getDrawable(requireContext(), feature.backgroundImageRes)
            ?.let { image ->
                view?.findViewById<ImageView>(R.id.backgroundColorView)?.setImageDrawable(image)
            }
    }

    /**
     * Called from onResume and from onFeatureClicked. A null section means the full tour, and in
     * that case the eyecatcher preference is cleared even when no view exists yet.
     */
    fun setupTutorial(mf: TutorialSection?) {
        selectedFeature = mf

        if (mf == null) {
            PreferenceStore.setBoolean("show_eyecatcher_apptutorial", false)
        }

        // Without a view nothing can be set up, so the rest is skipped and runs on the next
        // onResume.
        view ?: return

        val root = requireView()

        viewPager = root.findViewById(R.id.viewpager)
        val pagerLayout: ViewPagerIndicatorLayout = root.findViewById(R.id.viewPagerIndicator)

        val params = pagerLayout.layoutParams as ViewGroup.MarginLayoutParams
        // Top margin is -23 dp converted to pixels plus the paginationTopMargin dimension.
        params.topMargin = ChallengeIconLoader.dpToPx(requireContext(), -23) +
                resources.getDimension(R.dimen.paginationTopMargin).toInt()

        // A single chosen section gets no page transformer; the full list uses a scaling
        // transformer between 0.7 and 0.9.
        val features: MutableList<TutorialSection> = when {
            mf != null -> mutableListOf(mf)
            else -> {
                viewPager?.setPageTransformer(true, ScalePageTransformer(0.7f, 0.9f))
                ArrayList(listOf(*TutorialSection.values()))
            }
        }

        // Outside Germany PROTECTION is removed, so the page count and order can differ from
        // TutorialSection.values().
        if (AvaCarApp.getChosenCountry() != Country.Germany) {
            // remove protection feature for all countries except Germany
            features.remove(TutorialSection.PROTECTION)
        }

        tutorialSections = features
        val adapter = TutorialPagerAdapter(features)
        viewPager?.adapter = adapter

        val metrics = resources.displayMetrics
        val density = metrics.density

        val coverage = 50f

        // At density 2.0 this is 100 px: 50 px of padding on each side and a page margin of -100
        // px, so neighbouring pages overlap and peek in at the edges.
        val paddingPx = (coverage * density).toInt()
        viewPager?.setPadding(paddingPx / 2, 0, paddingPx / 2, 0)
        viewPager?.clipToPadding = false

        viewPager?.pageMargin = paddingPx * -1
        val previewView: ImageView? = root.findViewById(R.id.apptutorial_preview)
        val headerTextView: TextView? = root.findViewById(R.id.apptutorial_header_text)

        val constraintContainer: ConstraintLayout? =
            root.findViewById(R.id.apptutorial_constraint_container)

        // When REDESIGN conditions hold, the preview and header are hidden, the indicator layout
        // is pinned to the top with vertical bias 0, and the pager indicator is hidden. Otherwise
        // the preview shows either the preview image for the full tour or the close image for a
        // single section.
        val itOld = Feature.REDESIGN.checkConditions()
        if (itOld) {
            previewView?.visibility = View.INVISIBLE
            headerTextView?.visibility = View.INVISIBLE
            val set = ConstraintSet()
            set.clone(constraintContainer)
            set.setVerticalBias(R.id.viewpager_indicator_layout, 0.0f)
            set.applyTo(constraintContainer)
            val viewPagerIndicator: LinearLayout? = root.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator)
            viewPagerIndicator?.visibility = View.GONE
        } else {
            headerTextView?.visibility = View.INVISIBLE
            previewView?.visibility = View.VISIBLE
            previewView?.setImageResource(if (mf == null) R.drawable.apptutorial_preview else R.drawable.apptutorial_close)
        }

        val registerButton: Button? = root.findViewById(R.id.apptutorial_register_button)
        // Both branches below replace this listener, so the final handler depends on whether a
        // section is chosen.
        registerButton?.setOnClickListener { onRegisterClicked(this, it) }

        // With no section chosen, the description is hidden and the button becomes skip, which
        // asks for confirmation first.
        if (hasNoSelectedFeature()) {
            root.findViewById<View>(R.id.apptutorial_desc_text)?.visibility = View.GONE
            registerButton?.text = getString(R.string.tutorial_preview_button_skip)
            registerButton?.setOnClickListener { showSkipDialog(this, it) }
        } else {
            if (itOld) {
                root.findViewById<TextView>(R.id.apptutorial_desc_text)?.apply {
                    setTextColor(requireContext().getColor(R.color.white))
                    textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                }
            }
            registerButton?.setText(R.string.login)
            registerButton?.setOnClickListener { onLoginClicked(this, it) }
        }

        val bgImageView = view?.findViewById<ImageView>(R.id.backgroundColorView)
        // Without the redesign, a chosen section tints both images with its colour and shows its
        // background image. The full tour starts on the image of the first section.
        if (!itOld) {
            if (mf != null) {
                val backgroundIndex = mf.backgroundColor
                val backgroundColor = getFeatureColor(backgroundIndex)
                bgImageView?.setColorFilter(backgroundColor)
                previewView?.setColorFilter(backgroundColor)
                showFeatureImage(mf)
            } else {
                showFeatureAt(0)
            }
        } else {
            // The redesign uses a fixed gradient instead of per-section images.
            bgImageView?.setImageResource(R.drawable.widget_header_gradient)
        }

        // Registers this fragment for the pager callbacks above and connects the indicator to the
        // pager.
        viewPager?.addOnPageChangeListener(this)
        pagerLayout.setViewPager(viewPager)
    }

    fun hasNoSelectedFeature(): Boolean {
        return selectedFeature == null
    }

    /**
     * Registers this fragment as consent and auth listener, then rebuilds the tutorial with the
     * section from the arguments or from the last setupTutorial call.
     */
    override fun onResume() {
        super.onResume()
        AvaCarApp.getInstance().serviceManager.addListener(this)
        AvaCarApp.getInstance().dataStore.addAuthListener(this)

        setupTutorial(selectedFeature)
    }

    /**
     * Removes the listeners added in onResume.
     */
    override fun onDetach() {
        super.onDetach()
        AvaCarApp.getInstance().serviceManager.removeListener(this)
        AvaCarApp.getInstance().dataStore.removeAuthListener(this)
    }

    /**
     * Navigation happens through ProfileNavigation.openOnboardingTokenScreen with the host
     * activity.
     */
    private fun openTokenActivity() {
        Intent(activity, TokenActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("FIRST_START", false)
            ProfileNavigation.openOnboardingTokenScreen(activity)
        }
    }

    /**
     * No only dismisses the dialog; Yes pops the tutorial through onSkipConfirmed.
     */
    private fun showSkipDialog(fragment: TutorialFragment, view: View) {
        DialogBuilder(view.context)
            .setTitle(R.string.tutorial_popup_skip_title)
            .setMessage(R.string.tutorial_popup_skip_message)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { di, i ->
                onSkipConfirmed(
                    fragment,
                    di,
                    i
                )
            }
            .show()
    }

    /**
     * Register and login both lead to the same token screen.
     */
    private fun onRegisterClicked(fragment: TutorialFragment, view: View) {
        openTokenActivity()
    }

    private fun onLoginClicked(fragment: TutorialFragment, view: View) {
        openTokenActivity()
    }

    /**
     * If the host is a BaseDialogActivity, its queued dialogs are resumed once the tutorial is no
     * longer visible.
     */
    override fun onStop() {
        super.onStop()
        val activity: FragmentActivity? = activity
        if (activity is BaseDialogActivity) {
            activity.resumeDialogQueue()
        }
    }
}
