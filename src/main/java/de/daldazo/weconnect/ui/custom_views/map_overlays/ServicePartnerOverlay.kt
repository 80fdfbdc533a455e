/*
 * Shows a service partner as a swipeable overlay widget inflated from widget_dealer and driven by
 * a ServicePartnerViewModel presenter. Two observers registered at construction connect the widget
 * to the presenter. One maps the presenter's visibility state to the view's visibility. The other
 * pushes each non-null partner into bindPartner, which fills texts and icons, wires click actions
 * back to presenter methods and resets the send-to-vehicle slider. Callers attach the slider's
 * completion action through setOnSlideFinishListener.
 */
package de.daldazo.weconnect.ui.custom_views.map_overlays

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.core.AnimatedSwipeWidget
import app.core.GuideInformController
import app.core.ServicePartner
import app.core.observe
import app.core.ServicePartnerViewModel
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import android.widget.ImageView
import androidx.constraintlayout.widget.Guideline
import de.daldazo.weconnect.ui.custom_views.SlideView

class ServicePartnerOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AnimatedSwipeWidget<ServicePartner>(R.layout.widget_dealer, context, attrs, defStyleAttr) {
    override val presenter = ServicePartnerViewModel()

    init {
        // Any state other than SHOWN collapses the overlay with GONE, so it takes no layout space.
        presenter.visibility.observe {
            visibility = if (it == ServicePartnerViewModel.VisibilityState.SHOWN) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // A null partner is ignored, so the views keep whatever the last bound partner put in
        // them.
        presenter.servicePartnerData.observe { place ->
            place?.let { bindPartner(it) }
        }
    }

    private fun bindPartner(place: ServicePartner) {
        // Runs first so each newly bound partner starts with the slider back at its initial state
        // and label.
        setupSlider()
        findViewById<ImageView>(R.id.logo).setImageResource(presenter.getFavouriteLogoRes(place))

        val street = presenter.formatAddress(context, place)
        findViewById<VWTypeFaceTextView>(R.id.addressStreet).text = street
        // Places guideline2 just past the drawn address text: for a measured width of 180.6 px and
        // a 16 px padding, toInt truncates to 180 and the guideline begins at 196 px.
        val streetWidth = findViewById<VWTypeFaceTextView>(R.id.addressStreet).paint.measureText(street)
        val minPadding =  resources.getDimensionPixelSize(R.dimen.separator_uniform_padding)

        findViewById<Guideline>(R.id.guideline2).setGuidelineBegin(streetWidth.toInt() + minPadding)

        findViewById<Guideline>(R.id.guideline2).requestLayout()

        findViewById<VWTypeFaceTextView>(R.id.phoneNumber).text = presenter.phoneNumber(place)

        findViewById<ImageView>(R.id.imageViewFavourite).setImageResource(presenter.getFavouriteIconRes(place))
        findViewById<VWTypeFaceTextView>(R.id.spName).text = presenter.getPartnerLabel(place)
        findViewById<ImageView>(R.id.imageViewFavourite).setOnClickListener { presenter.selectPartner(context, place) }

        findViewById<View>(R.id.navigation).setOnClickListener { presenter.openInMaps(context, place) }

        if (place.postalCode.isNullOrEmpty()) {
            findViewById<View>(R.id.button_call).visibility = View.GONE
        } else {
            findViewById<View>(R.id.button_call).visibility = View.VISIBLE
            findViewById<View>(R.id.button_call).setOnClickListener { presenter.callSupport(context, place) }
        }

        if (place.brand.isNullOrEmpty()) {
            findViewById<View>(R.id.button_details).visibility = View.GONE
        } else {
            findViewById<View>(R.id.button_details).visibility = View.VISIBLE
            findViewById<View>(R.id.button_details).setOnClickListener { presenter.openDetails(context, place) }
        }

        // The slider is shown only while the GuideInformController singleton reports guide inform
        // as set, and this is checked once per bind.
        if (GuideInformController.getInstance().isGuideInformSet()) {
            findViewById<SlideView>(R.id.send_to_vehicle_layout).visibility = View.VISIBLE
        } else {
            findViewById<SlideView>(R.id.send_to_vehicle_layout).visibility = View.GONE
        }
    }

    fun setupSlider() {
        findViewById<SlideView>(R.id.send_to_vehicle_layout).findViewById<VWTypeFaceTextView>(R.id.slide_text).setText(R.string.gi_send_to_vehicle)
        findViewById<SlideView>(R.id.send_to_vehicle_layout).resetState()
    }

    /**
     * The listener is stored on the slide view itself, not on the presenter.
     */
    fun setOnSlideFinishListener(listener: () -> Unit) {
        findViewById<SlideView>(R.id.send_to_vehicle_layout).setOnFinishListener(listener)
    }
}
