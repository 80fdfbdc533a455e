/*
 * Shows one step of a four-step tutorial as a full-screen dialog with a transparent, undimmed
 * background over the app. initView inflates the layout, sizes the window, then hands the step to
 * layoutBubble, bindStepText and updateBottomBar. Each of these picks its values with a when on
 * the step, so values outside 1 to 4 keep the layout's defaults. The next button navigates to
 * nextDestination, dismisses this dialog and shows previousDialog again. The close button always
 * navigates to the home screen and shows no other dialog.
 */
package app.core

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layouts.VWRelativeLayout
import de.daldazo.vwconnect.R

/**
 * Tutorial dialog showing one step of a four-step tutorial.
 * This is responsible for loading the correct information into the tutorial bubble.
 *
 * @param step              The current step.
 * @param nextDestination   The next destination.
 */
class TutorialBubbleDialog(context: Context, val navController: NavController, private val step: Int, val nextDestination: Int, val previousDialog: TutorialBubbleDialog?) : Dialog(context){

    /**
     * Dialog creation:
     *    Initializes the dialog view depending on the current step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Initializes the view.
     */
    fun initView() {
        // Must run before setContentView, because Android throws when a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogView = layoutInflater.inflate(R.layout.introduction_hint_tutorial_bubble_layout, null)
        setContentView(dialogView)
        // Back and outside taps do not dismiss the dialog, so only the close and next buttons end
        // it.
        setCancelable(false)
        // first make background transparent,
        window?.setBackgroundDrawable(ColorDrawable(0))
        // then get rid of the screen darkening factor
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Runs after setContentView so the window exists and its attributes apply to the shown
        // content.
        expandToFullScreen()
        layoutBubble(dialogView, step)
        bindStepText(dialogView, step)
        updateBottomBar(dialogView, step)
        val closeButton = dialogView.findViewById(R.id.introduction_hint_tutorial_bubble_close_button) as RelativeLayout
        closeButton.setOnClickListener {
            // Closing skips any remaining steps and does not re-show previousDialog.
            navController.navigate(R.id.main_homescreen)
            dismiss()
        }
        val nextButton = dialogView.findViewById(R.id.introduction_hint_tutorial_bubble_button) as VWTypeFaceButton
        nextButton.setOnClickListener {
            navController.navigate(nextDestination)
            dismiss()
            // Order matters: this dialog is gone before the previous one reappears, so two bubbles
            // are never shown together.
            previousDialog?.show()
        }
    }

    /**
     * Write the explanatory text into the tutorial bubble according to the current step.
     */
    fun bindStepText(view : View, step : Int) {
        val text = view.findViewById(R.id.introduction_hint_tutorial_bubble_maintext) as VWTypeFaceTextView
        val pageText = view.findViewById(R.id.introduction_hint_tutorial_bubble_pagetext) as VWTypeFaceTextView
        val tutorialBubbleContainer = view.findViewById(R.id.introduction_hint_tutorial_bubble_container) as VWRelativeLayout
        when (step) {
            1 -> {
                text.text = context.resources.getString(R.string.weconnect_tutorial_page_1)
                // The page label is the localized step word plus " n/4", for example " 3/4" on
                // step 3.
                pageText.text = context.resources.getString(R.string.weconnect_tutorial_step) + " 1/4"
                // Steps 1 and 2 use the _right bubble shape and 3 and 4 the _left one, matching
                // layoutBubble, which sets leftMargin for 1 and 2 and rightMargin for 3 and 4.
                tutorialBubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.shape_introduction_hint_tutorial_bubble_right)
            }
            2 -> {
                text.text = context.resources.getString(R.string.weconnect_tutorial_page_2)
                pageText.text = context.resources.getString(R.string.weconnect_tutorial_step) + " 2/4"
                tutorialBubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.shape_introduction_hint_tutorial_bubble_right)
            }
            3 -> {
                text.text = context.resources.getString(R.string.weconnect_tutorial_page_3)
                pageText.text = context.resources.getString(R.string.weconnect_tutorial_step) + " 3/4"
                tutorialBubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.shape_introduction_hint_tutorial_bubble_left)
            }
            4 -> {
                text.text = context.resources.getString(R.string.weconnect_tutorial_page_4)
                pageText.text = context.resources.getString(R.string.weconnect_tutorial_step) + " 4/4"
                tutorialBubbleContainer.background = ContextCompat.getDrawable(context, R.drawable.shape_introduction_hint_tutorial_bubble_left)
            }
        }
    }

    /**
     * Sets the window parameters to occupy the full screen.
     */
    fun expandToFullScreen() {
        // With no window every safe call is skipped, so the dialog keeps its default size.
        var params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        if (window != null) {
            // The cast holds because params came from the same non-null window.
            window?.setAttributes(params as WindowManager.LayoutParams)
        }
    }

    /**
     * Updates the bar and overlays at the bottom of the screen according to the current step.
     */
    fun updateBottomBar(view : View, step: Int) {
        val icon1 = view.findViewById(R.id.introduction_hint_tutorial_bottombar_overlay_1) as RelativeLayout
        val icon2 = view.findViewById(R.id.introduction_hint_tutorial_bottombar_overlay_2) as RelativeLayout
        val icon3 = view.findViewById(R.id.introduction_hint_tutorial_bottombar_overlay_3) as RelativeLayout
        val icon4 = view.findViewById(R.id.introduction_hint_tutorial_bottombar_overlay_4) as RelativeLayout
        // Exactly one overlay, the one numbered like the step, is hidden. INVISIBLE rather than
        // GONE keeps its space, so the other icons do not shift.
        when(step) {
            1 -> {
                icon1.visibility = View.INVISIBLE
                icon2.visibility = View.VISIBLE
                icon3.visibility = View.VISIBLE
                icon4.visibility = View.VISIBLE
            }
            2 -> {
                icon1.visibility = View.VISIBLE
                icon2.visibility = View.INVISIBLE
                icon3.visibility = View.VISIBLE
                icon4.visibility = View.VISIBLE
            }
            3 -> {
                icon1.visibility = View.VISIBLE
                icon2.visibility = View.VISIBLE
                icon3.visibility = View.INVISIBLE
                icon4.visibility = View.VISIBLE
            }
            4 -> {
                icon1.visibility = View.VISIBLE
                icon2.visibility = View.VISIBLE
                icon3.visibility = View.VISIBLE
                icon4.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Set the correct bubble width and margins according to the current step.
     */
    fun layoutBubble(view : View, step : Int) {
        // Sizes are fractions of the display width in pixels. For 1080 px: step 1 gives width 900
        // and leftMargin 135, step 2 gives 675 and 400, step 3 gives 600 and rightMargin -154,
        // step 4 gives 900 and -36.
        val displayMetrics = context.resources.displayMetrics
        val measuredWidth = displayMetrics.widthPixels
        val tutorialBubbleContainer = view.findViewById(R.id.introduction_hint_tutorial_bubble_container) as VWRelativeLayout
        // The container's own params object is changed in place, and the layout pass before first
        // display applies it.
        val params = tutorialBubbleContainer.layoutParams as ViewGroup.MarginLayoutParams
        when(step) {
            1 -> {
                params.width = (measuredWidth / 1.2).toInt()
                params.leftMargin = measuredWidth / 8
            }
            2 -> {
                params.width = (measuredWidth / 1.6).toInt()
                params.leftMargin = (measuredWidth / 2.7).toInt()
            }
            3 -> {
                params.width = (measuredWidth / 1.8).toInt()
                // Unary minus binds first, so this is (-1080) / 7 = -154 with integer truncation.
                // A negative margin lets the bubble extend past the parent's right edge.
                params.rightMargin = - measuredWidth / 7
            }
            4 -> {
                params.width = (measuredWidth / 1.2).toInt()
                params.rightMargin = - measuredWidth / 30
            }
        }
    }
}
