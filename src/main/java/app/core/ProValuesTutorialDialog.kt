/*
 * Shows a full-screen, transparent-backed tutorial dialog that pages through every TutorialPage in
 * a MeasuredViewPager. When the user selects the page whose index equals the page count, it plays
 * a timed outro. While the dialog is open it pauses a BaseDialogActivity host, and dismissal or
 * cancellation resumes that host's dialog queue. onCreateView inflates the layout and records that
 * the tutorial was shown, and onResume builds the pager once. The outro is a chain of steps posted
 * on one shared handler: fades, a title wobble, then a slide-out whose end closes the dialog.
 * Leaving the trigger page cancels every pending step and hides the triangles again.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import de.daldazo.avacar.ui.views.MeasuredViewPager
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout
import de.daldazo.vwconnect.R

public class ProValuesTutorialDialog : DialogFragment(), TutorialPagerAdapter.Listener {

    /**
     * Root of the inflated layout, set in onCreateView and read by the animation helpers, which
     * all treat it as nullable.
     */
    private var rootView: View? = null
    /**
     * All TutorialPage constants, handed to the adapter; their count is also the selected index
     * that starts the intro animations.
     */
    private val pages = TutorialPage.values()
    /**
     * Set only through newInstance and passed on to TutorialPagerAdapter.
     */
    private var isFirstRun: Boolean = false
    /**
     * Main-thread handler that holds every delayed intro step, so a single
     * removeCallbacksAndMessages(null) cancels the whole sequence.
     */
    private val introHandler = Handler(Looper.getMainLooper())

    /**
     * Resumes the host's dialog queue, balancing the pause in onCreateView; a host that is not a
     * BaseDialogActivity is left alone.
     */
    override fun dismiss() {
        super.dismiss()
        var activityObject = activity
        if (activityObject is BaseDialogActivity) {
            activityObject.resumeDialogQueue()
        }
    }

    /**
     * Cancelling the dialog resumes the host's dialog queue in the same way as dismiss().
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        var activityObject = activity
        if (activityObject is BaseDialogActivity) {
            activityObject.resumeDialogQueue()
        }
    }

    /**
     * Listener callback for TutorialPagerAdapter, also used by the skip button and at the end of
     * the exit slide.
     */
    override fun close() {
        dismiss()
    }

    /**
     * Pauses a BaseDialogActivity host before building the view; dismiss or onCancel undo this.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var pauseObject = activity
        if (pauseObject is BaseDialogActivity) {
            pauseObject.pause()
        }
        // Inflated without a parent, so layout params on the layout's root are not applied; the
        // window size is set in onResume instead.
        rootView = inflater.inflate(R.layout.dialog_provalues_tutorial, null)
        rootView?.findViewById<ImageView>(R.id.backgroundColorView)?.apply {
            // Tints the background with the trips colour at alpha 178 of 255, about 70% opacity.
            setColorFilter(androidx.core.graphics.ColorUtils.setAlphaComponent(this@ProValuesTutorialDialog.resources.getColor(R.color.apptutorial_trips_background), 178))
            setImageResource(R.drawable.background_provalue_trips)
        }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Marked as shown as soon as the view is created, whether the user finishes the tutorial
        // or skips it.
        PreferenceStore.setBoolean("PRO_VALUES_WAS_TUTORIAL_SHOWN", true)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The window is stretched to fill the screen again on every resume.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Builds the pager only while it has no adapter, so later resumes neither add a second
        // page-change listener nor reset the current page.
        if (view!!.findViewById<MeasuredViewPager>(R.id.viewpager).adapter == null) {
            setupPager()
        }
    }

    /**
     * Wires up the pager, its indicator and the skip button; it dereferences view and rootView, so
     * it only works after onCreateView.
     */
    fun setupPager() {
        var pager = view!!.findViewById<MeasuredViewPager>(R.id.viewpager)
        pager.setPageTransformer(true, ScalePageTransformer(0.7f, 0.9f))
        var paginationLayout = rootView!!.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator)
        var layoutParams = paginationLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
        // Top margin is ChallengeIconLoader.dpToPx of -22 plus the paginationTopMargin dimension
        // truncated to an Int.
        layoutParams.topMargin = ChallengeIconLoader.dpToPx(requireContext(), -22) + resources.getDimension(R.dimen.paginationTopMargin).toInt()
        pager.setAdapter(TutorialPagerAdapter(pages, context, isFirstRun, this))
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Only the index equal to pages.size starts the intro, after 650 ms; any other
                // selection cancels every pending step and hides the triangles, so swiping away
                // mid-sequence stops it.
                if (position == pages.size) {
                    introHandler.postDelayed({ startIntroAnimations() }, 650)
                } else {
                    introHandler.removeCallbacksAndMessages(null)
                    hideTriangles()
                }
            }
        })
        // Despite its name this holds the display density, which is scaled by 50 below.
        var pageMargin = resources.displayMetrics.density
        val padding = ChallengeIconLoader.dpToPx(requireContext(), 25)
        pager.setPadding(padding, 0, padding, 0)
        // The page margin is negative: density times 50, truncated before negation. For example,
        // density 2.625 gives 131.25, then 131, so -131 px, which makes adjacent pages overlap.
        pager.setPageMargin((pageMargin * 50f).toInt() * -1)
        var indicator = view!!.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator)
        indicator.setViewPager(pager)
        view!!.findViewById<VWTypeFaceButton>(R.id.pv_skip_button).setOnClickListener { close() }
    }

    /**
     * Schedules the outro relative to now. The controls fade at 0 ms, the triangles at 300, 450
     * and 600 ms, the wobble at 850 ms and the exit at 1250 ms. Each fade lasts 300 ms, so the
     * last triangle is fully shown at 900 ms.
     */
    fun startIntroAnimations() {
        // Views are looked up once here and captured by the posted lambdas.
        var triangle1 = rootView?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_01)
        var triangle2 = rootView?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_02)
        var triangle3 = rootView?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_03)
        var letsgoTitle = rootView?.findViewById<TextView>(R.id.letsgo_title)
        introHandler.apply {
            postDelayed({ fadeOutControls() }, 0)
            postDelayed({ fadeInImage(triangle1) }, 300)
            postDelayed({ fadeInImage(triangle2) }, 450)
            postDelayed({ fadeInImage(triangle3) }, 600)
            postDelayed({ wobbleTitle(letsgoTitle) }, 850)
            postDelayed({ runExitSequence() }, 1250)
        }
    }

    /**
     * Both views share one 300 ms AlphaAnimation; FadeOutListener then sets them INVISIBLE so they
     * do not pop back to full alpha once the animation ends.
     */
    private fun fadeOutControls() {
        var skipButton = rootView?.findViewById<Button>(R.id.pv_skip_button)
        var indicator = rootView?.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator)
        var fadeOutAnimation: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOutAnimation.duration = 300
        fadeOutAnimation.setAnimationListener(FadeOutListener(skipButton, indicator))
        indicator?.clearAnimation()
        indicator?.animation = fadeOutAnimation
        indicator?.animate()
        skipButton?.clearAnimation()
        skipButton?.animation = fadeOutAnimation
        skipButton?.animate()
    }

    /**
     * Resets the triangles so their fade-in can run again on the next visit to the trigger page.
     */
    private fun hideTriangles() {
        rootView?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_01)?.visibility = View.INVISIBLE
        rootView?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_02)?.visibility = View.INVISIBLE
        rootView?.findViewById<ImageView>(R.id.challenge_simple_dialog_titleImage_triangle_03)?.visibility = View.INVISIBLE
    }

    /**
     * Fades a view from transparent to opaque over 300 ms, and FadeInListener makes it VISIBLE at
     * the end; a null view gets no animation.
     */
    private fun fadeInImage(imageView: ImageView?) {
        var fadeinAnim: Animation = AlphaAnimation(0.0f, 1.0f)
        fadeinAnim.duration = 300
        fadeinAnim.setAnimationListener(FadeInListener(imageView))
        imageView?.clearAnimation()
        imageView?.animation = fadeinAnim
        imageView?.animate()
    }

    /**
     * Five rotations about the view's centre, with a pivot of 0 if the view is null. They run 0 to
     * -12 degrees in 0-30 ms, then -12 to 12 in 30-90, 12 to -12 in 90-150, -12 to 12 in 150-210,
     * and 12 to 0 in 210-270.
     */
    private fun wobbleTitle(button: TextView?) {
        var wiggleAnim = RotateAnimation(0f, -12f,
                button?.width?.div(2)?.toFloat() ?: 0f, button?.height?.div(2)?.toFloat() ?: 0f)
        wiggleAnim.duration = 30
        var wiggleAnim2 = RotateAnimation(-12f, 12f,
                button?.width?.div(2)?.toFloat() ?: 0f, button?.height?.div(2)?.toFloat() ?: 0f)
        wiggleAnim2.duration = 60
        wiggleAnim2.startOffset = 30
        var wiggleAnim3 = RotateAnimation(12f, -12f,
                button?.width?.div(2)?.toFloat() ?: 0f, button?.height?.div(2)?.toFloat() ?: 0f)
        wiggleAnim3.duration = 60
        wiggleAnim3.startOffset = 90
        var wiggleAnim4 = RotateAnimation(-12f, 12f,
                button?.width?.div(2)?.toFloat() ?: 0f, button?.height?.div(2)?.toFloat() ?: 0f)
        wiggleAnim4.duration = 60
        wiggleAnim4.startOffset = 150
        var wiggleAnim5 = RotateAnimation(12f, 0f,
                button?.width?.div(2)?.toFloat() ?: 0f, button?.height?.div(2)?.toFloat() ?: 0f)
        wiggleAnim5.duration = 60
        wiggleAnim5.startOffset = 210
        // Passing true makes all five rotations share the set's interpolator.
        var wiggle = AnimationSet(true)
        wiggle.addAnimation(wiggleAnim)
        wiggle.addAnimation(wiggleAnim2)
        wiggle.addAnimation(wiggleAnim3)
        wiggle.addAnimation(wiggleAnim4)
        wiggle.addAnimation(wiggleAnim5)
        button?.startAnimation(wiggle)
    }

    private fun clearDimBehind() {
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Slides the page and pager out and removes the dim; the page slide's end listener closes the
     * dialog about 400 ms later.
     */
    private fun runExitSequence() {
        slideOutPage()
        slideOutPager()
        clearDimBehind()
    }

    /**
     * Moves the pager 150 px left over 400 ms, after lifting clipping on it and on up to 10
     * ancestors so it is not cut off at their edges.
     */
    private fun slideOutPager() {
        var pager = rootView?.findViewById<MeasuredViewPager>(R.id.viewpager)
        pager?.clipToOutline = false
        pager?.clipToPadding = false
        pager?.disableClippingUp(10)
        var slideOutToRight: Animation = TranslateAnimation(0f, -150f, 0f, -0f)
        slideOutToRight.duration = 400
        pager?.clearAnimation()
        pager?.animation = slideOutToRight
        pager?.animate()
    }

    private fun slideOutPage() {
        var contentPane = rootView?.findViewById<FrameLayout>(R.id.letsgo_page)
        contentPane?.clipToOutline = false
        contentPane?.clipToPadding = false
        contentPane?.disableClippingUp(10)
        // Moves the page 150 px right and 2000 px up over 400 ms.
        var slideOutToRight: Animation = TranslateAnimation(0f, 150f, 0f, -2000f)
        slideOutToRight.duration = 400
        slideOutToRight.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Closing here ties the end of the dialog to the end of this slide.
                close()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        contentPane?.clearAnimation()
        contentPane?.animation = slideOutToRight
        contentPane?.animate()
    }

    // Turns off child and padding clipping on up to `depth` ancestors, stopping at the view with id "stopConfigureParent".
    private fun View.disableClippingUp(depth: Int) {
        // Stops at depth 0, at a null or non-ViewGroup parent, or at the ancestor with the
        // stopConfigureParent id, which keeps its clipping. With depth 10, at most 10 ancestors
        // change.
        if ((parent != null) && (depth > 0) && parent is ViewGroup) {
            val container = this.parent as ViewGroup
            if (resources.getIdentifier("stopConfigureParent", "id", context.packageName) == container.id) {
                return
            }
            container.clipChildren = false
            container.clipToPadding = false
            container.disableClippingUp(depth - 1)
        }
    }

    /**
     * newInstance creates the dialog and sets isFirstRun before it is shown; TAG is the class's
     * simple name.
     */
    companion public object Factory {
        @JvmStatic
        val TAG = ProValuesTutorialDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(isFirstRun: Boolean): ProValuesTutorialDialog {
            val proValuesTutorialDialog = ProValuesTutorialDialog()
            proValuesTutorialDialog.isFirstRun = isFirstRun
            return proValuesTutorialDialog
        }
    }

}
