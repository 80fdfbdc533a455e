/*
 * Shows a swipeable tutorial for the pro value feature and, when the page after the last tutorial
 * entry is reached, plays a timed intro sequence that ends by leaving the screen. onViewCreated
 * prepares the static look and records that the tutorial was shown, while onResume rebuilds the
 * pager, its adapter and its page listener through setupPager. Selecting that final position posts
 * a chain of delayed steps on a main-thread Handler: fade out the button and indicator, fade in
 * three triangles, wobble the title, then slide the pages away and pop the back stack. Leaving
 * that position clears every pending post and hides the triangles again.
 */
package de.daldazo.weconnect.ui.utils

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager


import app.core.HomeFragment
import app.core.ChallengeIconLoader
import androidx.navigation.NavArgsLazy as LazyArgs
import app.core.NavigationHelper
import app.core.PreferenceStore
import app.core.ProvalueViewModel
import app.core.ScalePageTransformer
import app.core.TutorialPage
import app.core.TutorialPagerAdapter
import app.core.BaseDialogActivity
import de.daldazo.avacar.ui.views.MeasuredViewPager
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout
import de.daldazo.vwconnect.R

/**
 * Also acts as the adapter's listener. The host activity must be an AppCompatActivity, because
 * onResume and onDestroy cast to it.
 */
class ProvalueTutorialFragment : HomeFragment(), TutorialPagerAdapter.Listener {

    /**
     * The first access to viewModel throws IllegalStateException if the fragment was created
     * without arguments.
     */
    private val viewModelLazy = LazyArgs(ProvalueViewModel::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    val viewModel: ProvalueViewModel
        get() = viewModelLazy.value
    /**
     * Read once in onViewCreated and passed to every adapter that setupPager builds, so it must be
     * set before onResume runs.
     */
    private var isProValueEnabled: Boolean = false

    /**
     * Fixed set of tutorial pages. Its size also marks the position that triggers the intro
     * sequence in onPageSelected.
     */
    private val pages = TutorialPage.values()

    /**
     * All delayed intro steps go through this one Handler, so a single
     * removeCallbacksAndMessages(null) can cancel them together.
     */
    private val introHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_tutorial_unified, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isProValueEnabled = viewModel.checkProValueEnabled()

        // Pauses the host only when it is a BaseDialogActivity; any other host is left as it is.
        val act = this.activity
        if (act is BaseDialogActivity) {
            act.pause()
        }

        val backgroundImageView = view.findViewById<ImageView>(R.id.backgroundColorView)
        var color = resources.getColor(R.color.apptutorial_trips_background)
        // Alpha 178 of 255 gives the tint about 70% opacity over the background image.
        backgroundImageView?.setColorFilter(androidx.core.graphics.ColorUtils.setAlphaComponent(color, 178))
        backgroundImageView?.setImageResource(R.drawable.background_provalue_trips)

        // Written on every view creation, not only the first, so the flag stays true once the
        // screen has been shown.
        PreferenceStore.setBoolean("PRO_VALUES_WAS_TUTORIAL_SHOWN", true)

        val descText: VWTypeFaceTextView = view.findViewById(R.id.apptutorial_desc_text) as VWTypeFaceTextView
        descText.visibility = View.GONE

        // Relabels the close button as skip. The !! throws if the layout lacks this id.
        val button = this.view?.findViewById<VWTypeFaceButton>(R.id.apptutorial_register_button)
        button!!.setText(this.resources.getString(R.string.tutorial_preview_button_skip))

    }

    override fun onResume() {
        super.onResume()

        (activity as AppCompatActivity).getSupportActionBar()?.show()
        // Runs on each resume, so returning to the fragment builds a fresh adapter and listener
        // and resets the pager.
        setupPager()
    }

    /**
     * Hides the action bar again, undoing the show in onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as AppCompatActivity).getSupportActionBar()?.hide()
    }

    fun setupPager() {
        //setup pager scaling at the sides
        view?.findViewById<MeasuredViewPager>(R.id.viewpager)!!.setPageTransformer(true, ScalePageTransformer(0.7f, 0.9f))

        //fix pagination margin
        val layoutParams1 = view?.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator)?.layoutParams as ViewGroup.MarginLayoutParams
        // Sets the indicator's top margin to dpToPx of -22 plus the configured pagination margin,
        // truncated to whole pixels.
        layoutParams1.topMargin = ChallengeIconLoader.dpToPx(requireContext(), -22) + resources.getDimension(R.dimen.paginationTopMargin).toInt()

        val adapter = TutorialPagerAdapter(pages, context, isProValueEnabled, this)

        view?.findViewById<MeasuredViewPager>(R.id.viewpager)!!.setAdapter(adapter)

        view?.findViewById<MeasuredViewPager>(R.id.viewpager)!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {

                // Matches the position one past the last index of pages. The chain starts 650 ms
                // later, so its steps land roughly 650 to 1900 ms after selection.
                if (position == pages.size) {
                    //up letsgo_title wobble
                    introHandler.postDelayed({ scheduleIntroAnimations() }, 650)
                }
                else{
                    // Selecting any other position drops every pending step, including the 650 ms
                    // start and a half-run chain. Animations that are already running carry on.
                    introHandler.removeCallbacksAndMessages(null)
                    // Resets the triangles so their fade-in can replay on the next visit to the
                    // final position.
                    hideTriangles()
                }
            }
        })

        val density = resources.displayMetrics.density


        // 25 dp of side padding, with clipToPadding off, lets neighbouring pages show inside the
        // padding.
        val sidePadding = ChallengeIconLoader.dpToPx(requireContext(), 25)
        view?.findViewById<MeasuredViewPager>(R.id.viewpager)!!.setPadding(sidePadding, 0, sidePadding, 0)
        view?.findViewById<MeasuredViewPager>(R.id.viewpager)!!.setClipToPadding(false)

        // At density 2, for example, this is 100 px, so setPageMargin(-100) makes adjacent pages
        // overlap by 100 px.
        val firstLastPadding = (50.0f * density).toInt()
        view?.findViewById<MeasuredViewPager>(R.id.viewpager)!!.setPageMargin(-1 * firstLastPadding)

        //pagination
        val indicator = view?.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator)
        indicator!!.setViewPager(view?.findViewById(R.id.viewpager))

        //close
        view?.findViewById<VWTypeFaceButton>(R.id.apptutorial_register_button)!!.setOnClickListener { this@ProvalueTutorialFragment.close() }
    }

    /**
     * Delays are relative to this call: the button fade runs at 0 ms, the triangles follow 150 ms
     * apart from 300 ms, the title wobbles at 850 ms, and the final slide starts at 1250 ms.
     */
    fun scheduleIntroAnimations() {
        val triangle01 = view?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_01)
        val triangle02 = view?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_02)
        val triangle03 = view?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_03)
        val title = view?.findViewById<TextView>(R.id.letsgo_title)

        // Each step calls a companion helper with this fragment passed in. Every step runs on the
        // main looper.
        introHandler.postDelayed({ fadeOutButtonsOf(this) }, 0)
        introHandler.postDelayed({ fadeInTriangle01(this,triangle01) }, 300)
        introHandler.postDelayed({ fadeInTriangle02(this,triangle02) }, 450)
        introHandler.postDelayed({ fadeInTriangle03(this,triangle03) }, 600)
        introHandler.postDelayed({ wobbleTitle(this, title) }, 850)
        introHandler.postDelayed({ slideOutAll(this) }, 1250)

    }

    private fun fadeOutButtonAndIndicator() {
        val button = view?.findViewById<Button>(R.id.apptutorial_register_button)
        val indicator = view?.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator)

        val btnAnim = AlphaAnimation(1.0f, 0.0f)
        btnAnim.duration = 300
        // One animation instance drives both views, so a single listener hides both of them when
        // it ends.
        btnAnim.setAnimationListener(HideOnEndListener(button, indicator))

        button?.clearAnimation()
        button?.setAnimation(btnAnim)

        indicator?.clearAnimation()
        indicator?.setAnimation(btnAnim)

        button?.animate()
        indicator?.animate()
    }

    private fun slideViewPager() {
        val list = view?.findViewById<MeasuredViewPager>(R.id.viewpager)

        list?.setClipToOutline(false)
        list?.setClipToPadding(false)

        // Turns off clipping on up to 10 ancestors so the pager stays drawn while it is shifted
        // outside its bounds.
        disableClippingUpward(list, 10)

        // Moves the pager only horizontally, 150 px left over 400 ms, while the letsgo page moves
        // the other way at the same time.
        val animSlide = TranslateAnimation(0.0f, -150.0f, 0.0f, -0.0f)
        animSlide.duration = 400
        list?.clearAnimation()
        list?.setAnimation(animSlide)
        list?.animate()
    }


    /**
     * Builds a 270 ms shake around the view's centre. It turns from 0 to -12 degrees in 30 ms,
     * then makes four 60 ms swings ending back at 0, each starting where the previous one ends.
     */
    private fun wobbleText(view: TextView?) {
        // With a null view the pivot falls back to 0, but startAnimation is then skipped anyway.
        val pivotX: Float = if (view == null) 0.0f else (view.getWidth() / 2).toFloat()
        val pivotY: Float = if (view == null) 0.0f else (view.getHeight() / 2).toFloat()

        val c0 = RotateAnimation(0.0f, -12.0f, pivotX, pivotY).apply {
            duration = 30
        }

        val c1 = RotateAnimation(-12.0f, 12.0f, pivotX, pivotY).apply {
            duration = 60
            startOffset = 30
        }

        val c2 = RotateAnimation(12.0f, -12.0f, pivotX, pivotY).apply {
            duration = 60
            startOffset = 90
        }

        val c3 = RotateAnimation(-12.0f, 12.0f, pivotX, pivotY).apply {
            duration = 60
            startOffset = 150
        }

        val c4 = RotateAnimation(12.0f, 0.0f, pivotX, pivotY).apply {
            duration = 60
            startOffset = 210
        }

        // Passing true makes the child rotations share the set's interpolator.
        val animSpin = AnimationSet(true).apply {
            addAnimation(c0)
            addAnimation(c1)
            addAnimation(c2)
            addAnimation(c3)
            addAnimation(c4)
        }

        view?.startAnimation(animSpin)
    }

    /**
     * Fades the view in from transparent over 300 ms. The listener then sets it VISIBLE, reversing
     * hideTriangles.
     */
    private fun fadeInView(view: ImageView?) {
        val fadeIn = AlphaAnimation(0.0f, 1.0f).apply {
            duration = 300
            setAnimationListener(ShowOnEndListener(view))
        }

        view?.run {
            clearAnimation()
            setAnimation(fadeIn)
            animate()
        }
    }

    companion object {
        // Turns off clipping on up to `up` ancestors, stopping at the view with id "stopConfigureParent"
        private fun disableClippingUpward(v: View?, up: Int) {
            val parent = v?.parent

            // Recursion stops when up reaches 0, when the parent is not a ViewGroup, or when the
            // parent has the stopConfigureParent id. That marked parent keeps its clipping, and
            // nothing above it is touched.
            if (up > 0 && parent is ViewGroup) {
                if (!(v != null && parent is ViewGroup && parent.id == v.getResources().getIdentifier("stopConfigureParent", "id", v.context.packageName))) {
                    parent.setClipChildren(false)
                    parent.setClipToPadding(false)
                    disableClippingUpward(parent, up - 1)
                }
            }

        }

        /**
         * Used by fadeInView so that a faded-in view stays visible after the animation finishes.
         */
        class ShowOnEndListener(private val view: ImageView?) : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                view?.run { visibility = View.VISIBLE }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }

        /**
         * Sets both views INVISIBLE, which keeps their layout space, unlike GONE. Either view may
         * be null.
         */
        class HideOnEndListener(
            private val double1: Button?,
            private val double2:ViewPagerIndicatorLayout?
        ) : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                double1?.run { visibility = View.INVISIBLE }
                double2?.run { visibility = View.INVISIBLE }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }

        private fun fadeInTriangle01(screen: ProvalueTutorialFragment,view: ImageView?) {
            screen.fadeInView(view)
        }

        private fun fadeInTriangle02(screen: ProvalueTutorialFragment,view: ImageView?) {
            screen.fadeInView(view)
        }

        private fun fadeInTriangle03(screen: ProvalueTutorialFragment, view: ImageView?) {
            screen.fadeInView(view)
        }
        private fun wobbleTitle(screen: ProvalueTutorialFragment, view: TextView?) {
            screen.wobbleText(view)
        }

        private fun fadeOutButtonsOf(screen: ProvalueTutorialFragment) {
            screen.fadeOutButtonAndIndicator()
        }

        /**
         * Starts both slides together. Only the letsgo page slide closes the fragment when it
         * ends.
         */
        private fun slideOutAll(screen: ProvalueTutorialFragment) {
            screen.slideOutLetsGoPage()
            screen.slideViewPager()
        }
    }

    /**
     * Pops the navigation back stack. Does nothing once the view has been destroyed.
     */
    override fun close() {
        view?.let { androidx.navigation.Navigation.findNavController(it).popBackStack() }
    }

    private fun slideOutLetsGoPage() {
        val list = view?.findViewById<FrameLayout>(R.id.letsgo_page)

        list?.setClipToOutline(false)
        list?.setClipToPadding(false)

        disableClippingUpward(list, 10)

        // Moves the page 150 px right and 2000 px up over 400 ms.
        val animSlide = TranslateAnimation(0.0f, 150.0f, 0.0f, -2000.0f)
        animSlide.duration = 400
        animSlide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Tying the exit to the end of this slide closes the screen about 1650 ms after
                // scheduleIntroAnimations runs. If the chain was cancelled before the slide step,
                // no close happens.
                this@ProvalueTutorialFragment.close()
            }
        })

        list?.clearAnimation()
        list?.setAnimation(animSlide)
        list?.animate()
    }

    /**
     * Uses INVISIBLE so the triangles keep their layout slots for the next fade-in.
     */
    private fun hideTriangles() {
        view?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_01)?.setVisibility(View.INVISIBLE)
        view?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_02)?.setVisibility(View.INVISIBLE)
        view?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_03)?.setVisibility(View.INVISIBLE)
    }
}
