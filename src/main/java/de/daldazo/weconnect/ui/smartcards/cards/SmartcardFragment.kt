/*
 * Base card fragment that draws a CardBuilder's texts, buttons and icons into one shared smartcard
 * layout and removes the card with an animation. onCreate replaces the builder with a
 * lifecycle-scoped one. onViewCreated then calls bindViews, which copies the builder's state into
 * the views and ends with updateIconStyle and the optional sizing from getIconCornerRadius.
 * Subclasses supply getCardConfig and getCardType and may override the icon styling, the corner
 * radius and circle visibility. runCardTransition asks the parent SmartcardHost for the drag
 * direction and whether a previous page exists before handing the view to SmartcardAnimations.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.core.AdapterConfig
import app.core.CardBuilder
import app.core.DrawableLoader
import app.core.SmartcardAnimations
import app.core.SmartcardContainerFragment
import app.core.setHeightDpAndLayout
import app.core.setWidth
import de.daldazo.avacar.ui.views.VWRoundedImageView
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import app.core.SmartcardHost

/**
 * Base Smartcard - used for implementation of all Smartcard fragments.
 */
abstract class SmartcardFragment : Fragment() {

    /**
     * Starts as a plain CardBuilder that onCreate replaces. Values set on it before onCreate are
     * lost, and only this class can reassign it.
     */
    var viewModel: CardBuilder = CardBuilder()
        private set
        
    /**
     * Keeps the inflated layout so later onCreateView calls return the same view instead of
     * inflating again.
     */
    private var rootView: View? = null
    private var circleVisible = true

    abstract fun getCardConfig(): AdapterConfig

    abstract fun getCardType(): SmartcardType

    /**
     * -1 leaves the layout sizes alone. Any other value, for example 48f, is applied in bindViews
     * as both the height and the width of the icon and the circle.
     */
    open fun getIconCornerRadius(): Float = -1f
    
    /**
     * Compact mode clears the icon tint and fixes the icon at 120 by 120 layout units without
     * touching the circle. Full mode fills in the circle drawable and both tints from the builder,
     * using the circle and pink placeholder fallbacks. Both paths then set the icon drawable, with
     * the battery eyecatcher as fallback.
     */
    open fun updateIconStyle(isCompact: Boolean) {
        if (isCompact) {
            requireView().findViewById<VWRoundedImageView>(R.id.smartcard_icon).backgroundTintList = null
            requireView().findViewById<VWRoundedImageView>(R.id.smartcard_icon).layoutParams.width = 120
            requireView().findViewById<VWRoundedImageView>(R.id.smartcard_icon).layoutParams.height = 120
            requireView().findViewById<VWRoundedImageView>(R.id.smartcard_icon).requestLayout()
        } else {
            requireView().findViewById<VWRoundedImageView>(R.id.smartcard_circle).background =
                DrawableLoader.getDrawable(this@SmartcardFragment, viewModel.circleIconRes ?: R.drawable.circle)
            requireView().findViewById<VWRoundedImageView>(R.id.smartcard_circle).backgroundTintList =
                DrawableLoader.getColor(this@SmartcardFragment, viewModel.circleTintRes ?: R.color.placeholder_pink)

            requireView().findViewById<VWRoundedImageView>(R.id.smartcard_icon).backgroundTintList =
                DrawableLoader.getColor(this@SmartcardFragment, viewModel.iconTintRes ?: R.color.placeholder_pink)
        }

        requireView().findViewById<VWRoundedImageView>(R.id.smartcard_icon).background =
            DrawableLoader.getDrawable(this@SmartcardFragment, viewModel.batteryIconRes ?: R.drawable.eyecatcher_battery)
    }

    /**
     * Types of smartcards
     */
    enum class SmartcardType(private val isMultipleAllowed: Boolean) {
        Adblue(false), 
        AutomaticService(false),
        CarManagement(false), 
        InspectionService(false), 
        GeneralInspection(false), 
        NoDataplug(false),
        OilService(false),
        PduIdentification(false), 
        PduSoftReminder(false), 
        RefuelingDetected(false), 
        RefuelingReminder(false), 
        TireAppointment(false),
        /**
         * This is the only type that allows multiple cards.
         */
        WarningLights(true), 
        RegistrationReminder(false), 
        RemoveTripPhotoFunction(false),
        WCG_Recommendation(false),
        IndividualTypeTrip(false);

        fun isMultipleAllowed() = isMultipleAllowed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(CardBuilder::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The elvis operator reuses the cached view, so the inflater runs only once per fragment
        // instance.
        rootView = rootView ?: inflater.inflate(R.layout.view_smartcard, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    fun runCardTransition() {
        // Nothing happens without a view. If the parent is not a SmartcardHost, the return@let
        // exits before removeSmartcard, so no animation runs.
        getView()?.let {
            val fragment = parentFragment as? SmartcardHost
            val direction = fragment?.getDragDirection(getCardConfig()) ?: SmartcardContainerFragment.PageDragDirection.TO_RIGHT_NEIGHBOR
            val hasPrevious = (parentFragment as? SmartcardHost)?.hasPreviousPage(getCardConfig()) ?: true
            SmartcardAnimations.removeSmartcard(
                it, fragment ?: return@let, getCardConfig(), direction, hasPrevious
            )
        }
    }

    fun bindViews() {
        requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_confirm_button).text = viewModel.firstButtonText
        requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_button).text = viewModel.secondButtonText

        if (viewModel.isFirstButtonVisible) requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_confirm_button).visibility = View.VISIBLE
        else requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_confirm_button).visibility = View.GONE

        if (viewModel.isSecondButtonVisible) requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_button).visibility = View.VISIBLE
        else requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_button).visibility = View.GONE

        // The divider is only ever made visible here. When either button is hidden, it keeps
        // whatever visibility the layout gave it.
        if (viewModel.isSecondButtonVisible && viewModel.isFirstButtonVisible) requireView().findViewById<View>(R.id.divider_line).visibility = View.VISIBLE

        // INVISIBLE rather than GONE keeps the circle's space, so the card layout does not shift.
        if (isCircleVisible()) requireView().findViewById<VWRoundedImageView>(R.id.smartcard_circle).visibility = View.VISIBLE
        else requireView().findViewById<VWRoundedImageView>(R.id.smartcard_circle).visibility = View.INVISIBLE

        requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_confirm_button).setOnClickListener {
            viewModel.handleFirstButton()
        }

        requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_button).setOnClickListener {
            viewModel.handleSecondButton()
        }

        // A null titleText falls back to the builder's default title.
        requireView().findViewById<VWTypeFaceTextView>(R.id.smartcard_title).text = viewModel.titleText ?: viewModel.getDefaultTitle()
        requireView().findViewById<VWTypeFaceButton>(R.id.smartcard_confirm_button).setMaxLines(2)

        // This runs after the visibility and text setup, so subclass overrides work on views that
        // are already bound.
        updateIconStyle(viewModel.isCompact)

        val cornerRadius = getIconCornerRadius()
        // -1 keeps the icon and circle sizes from the layout
        if (cornerRadius != -1f) {
            // The same value goes to height and width, so the icon and circle stay square.
            requireView().findViewById<View>(R.id.smartcard_icon).setHeightDpAndLayout(cornerRadius)
            requireView().findViewById<View>(R.id.smartcard_icon).setWidth(cornerRadius)
            requireView().findViewById<View>(R.id.smartcard_circle).setHeightDpAndLayout(cornerRadius)
            requireView().findViewById<View>(R.id.smartcard_circle).setWidth(cornerRadius)
        }
    }

    /**
     * The default reads circleVisible, which starts true and is not reassigned here. Subclasses
     * override this to hide the circle.
     */
    protected open fun isCircleVisible(): Boolean = circleVisible

    companion object
}
