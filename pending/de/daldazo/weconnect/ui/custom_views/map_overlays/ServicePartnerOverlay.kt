package de.daldazo.weconnect.ui.custom_views.map_overlays

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.core.AnimatedSwipeWidget
import app.core.GuideInformController
import core.Place
import app.core.ServicePartnerViewModel
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import kotlinx.android.synthetic.main.widget_dealer.view.*

class ServicePartnerOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AnimatedSwipeWidget<Place>(R.layout.widget_dealer, context, attrs, defStyleAttr) {
    override val presenter = ServicePartnerViewModel()

    init {
        // Any state other than SHOWN uses GONE, so the hidden overlay takes no layout space.
        presenter.visibility.observe {
            visibility = if (it == ServicePartnerViewModel.VisibilityState.SHOWN) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // A null place leaves the previous partner's data on screen.
        presenter.servicePartnerData.observe { place ->
            place?.let { bindPartner(it) }
        }
    }

    private fun bindPartner(place: Place) {
        // Runs on every bind, so the slider text and state are set again for each new place.
        setupSlider()
        logo.setImageResource(presenter.getFavouriteLogoRes(place))

        val street = presenter.formatAddress(context, place)
        addressStreet.text = street
        val streetWidth = addressStreet.paint.measureText(street)
        val minPadding =  resources.getDimensionPixelSize(R.dimen.separator_uniform_padding)

        // Places the guideline just past the drawn street text. Example: 180.7 px of text plus 16
        // px padding gives 196, because toInt truncates.
        guideline2.setGuidelineBegin(streetWidth.toInt() + minPadding)

        // Requests a new layout so the moved guideline takes effect at once.
        guideline2.requestLayout()

        phoneNumber.text = presenter.getPhoneNumber(place)

        imageViewFavourite.setImageResource(presenter.getFavouriteIconRes(place))
        spName.text = presenter.getPartnerLabel(place)
        imageViewFavourite.setOnClickListener { presenter.selectPartner(context, place) }

        navigation.setOnClickListener { presenter.navigate(context, place) }

        if (place.postalCode.isNullOrEmpty()) {
            button_call.visibility = View.GONE
        } else {
            button_call.visibility = View.VISIBLE
            button_call.setOnClickListener { presenter.callPartner(context, place) }
        }

        if (place.brand.isNullOrEmpty()) {
            button_details.visibility = View.GONE
        } else {
            button_details.visibility = View.VISIBLE
            button_details.setOnClickListener { presenter.openDetails(context, place) }
        }

        // Checked on every bind, so the slider follows the current GuideInform state each time a
        // partner is shown.
        if (GuideInformController.getInstance().isGuideInformSet) {
            send_to_vehicle_layout.visibility = View.VISIBLE
        } else {
            send_to_vehicle_layout.visibility = View.GONE
        }
    }

    fun setupSlider() {
        send_to_vehicle_layout.findViewById<VWTypeFaceTextView>(R.id.slide_text).setText(R.string.gi_send_to_vehicle)
        send_to_vehicle_layout.resetState()
    }

    fun setOnSlideFinishListener(listener: () -> Unit) {
        send_to_vehicle_layout.setOnFinishListener(listener)
    }
}
