/*
 * Shows a smartcard that offers the trip-type setting and wires its texts and buttons through the
 * shared card view model. The companion factory and the instance both build the card's config from
 * the same card type. In onCreate, the accept button opens the trip-type settings screen and then
 * runs the card transition. The decline button stores a shown flag in the preferences and then
 * runs the transition. updateIconStyle sets a fixed icon and hides the secondary icon.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import android.view.View
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.DrawableLoader
import androidx.navigation.fragment.NavHostFragment as FragmentNavigation
import app.core.MainNavHomeDirections
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import de.daldazo.avacar.ui.views.VWRoundedImageView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment.SmartcardType

class IndividualTripTypeCard : SmartcardFragment() {

    /**
     * Both factory methods ignore their argument, so every card built here is identical and its
     * config holds only the card type.
     */
    companion object: CardFactory {
        override fun createConfig(argument: Any?) = AdapterConfig(SmartcardType.IndividualTypeTrip, null)
        override fun createCard(argument: Any?) = IndividualTripTypeCard()
    }

    /**
     * Gives the same config as the companion's createConfig, because getCardType returns the same
     * constant type.
     */
    override fun getCardConfig() = AdapterConfig(getCardType(), null)

    /**
     * The icon is the same whatever the value of evFeatureState. requireView throws if the view
     * has not been created yet, so call this only while the view exists.
     */
    override fun updateIconStyle(evFeatureState: Boolean) {
        requireView().findViewById<VWRoundedImageView>(ResourceIds.smartcardIcon).background =
                DrawableLoader.getDrawable(this, R.drawable.smartcard_type_of_trip)
        requireView().findViewById<VWRoundedImageView>(ResourceIds.smartcardSecondaryIcon).visibility = View.INVISIBLE
    }
    override fun getCardType(): SmartcardType {
        return SmartcardType.IndividualTypeTrip
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setAcceptText(getString(R.string.individual_trip_type_accept))
        // Accept navigates first and then runs the transition, and it does not write the shown
        // flag.
        viewModel.setOnAcceptClick {
            val actionToTripTypeSettings = MainNavHomeDirections.moreSettingsTripType()
            FragmentNavigation.findNavController(this).navigate(actionToTripTypeSettings)
            runCardTransition()
        }
        viewModel.setDeclineText(getString(R.string.action_no_thanks))
        viewModel.setOnDeclineClick {
            // Only the decline path in this class writes this flag.
            PreferenceStore.setBoolean("individual_type_trip_smartcard_shown", true)
            runCardTransition()
        }
        viewModel.setContentText(getString(R.string.individual_trip_type_smartcard_text))
    }
}
