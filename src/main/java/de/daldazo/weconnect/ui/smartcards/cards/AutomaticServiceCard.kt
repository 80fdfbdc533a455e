/*
 * Shows a smartcard for an automatic service lead on a black background with a yellow OK button.
 * The companion factory builds the card and its adapter config from the same payload, and
 * getCardConfig rebuilds that config from the stored lead. In onCreate, the lead's name and the
 * active vehicle's readiness pick the text and icon. Confirming flags the lead hidden, deletes it
 * from the database and runs the card transition.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import app.core.ActiveVehicleManager
import app.core.AdapterConfig
import app.core.AutomaticServiceLead
import app.core.CardFactory
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

class AutomaticServiceCard(val automaticService: AutomaticServiceLead? = null) : SmartcardFragment() {

    /*
     * Factory that creates the card and its adapter configuration.
     */
    companion object : CardFactory {
        override fun createCard(cardPayload: Any?): AutomaticServiceCard {
            // The payload is cast without a null check, so a null or non-lead payload makes this
            // cast throw even though the constructor accepts null.
            return AutomaticServiceCard(cardPayload as AutomaticServiceLead)
        }

        override fun createConfig(cardPayload: Any?): AdapterConfig {
            return AdapterConfig(SmartcardFragment.SmartcardType.AutomaticService, cardPayload as AutomaticServiceLead)
        }

    }

    /*
     * Get the card type constant that is defined in the base class.
     */
    override fun getCardType(): SmartcardType {
        return SmartcardType.AutomaticService
    }

    override fun getCardConfig(): AdapterConfig {
        // Carries the stored lead, which is null when the card was built with the default
        // constructor argument.
        return AdapterConfig(getCardType(), automaticService)
    }

    /*
     * Setup the card, add OK button text, callbacks, description, background color etc.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.apply {
            setOkButtonText(getString(R.string.OK))
            setOnConfirmClickedCallback {
                // With a null lead the ?. skips the flag, and the lead is then passed to the
                // database's languageDao delete before the card is dismissed.
                automaticService?.isHideCard = true
                AvaCarDatabase.getInstance().languageDao.delete(automaticService)
                runCardTransition()
            }
        }

        /*
        * Description and icon depend on the service type and on whether the current vehicle is ready
        */
        if(automaticService?.name == "OilService" || automaticService?.name =="Service") {
            if (!ActiveVehicleManager.isCurrentVehicleReady()) {
                val description = getString(R.string.inspection_and_oil_service_smart_card_text)
                viewModel.setDescriptionText(description)
                viewModel.setIconResId(R.drawable.myvw_servicedate)
                viewModel.setBackgroundColorId(R.color.black)
                viewModel.setOkButtonColorId(R.color.yellow_100)
                // Returning here skips the later blocks, so this branch sets both colors itself.
                return
            }
        }
        // Reached for a ready vehicle or for any other name. For example, an OilService lead with
        // a ready vehicle gets no description or icon here, only the colors below.
        if (automaticService?.name == "Service") {
            val readyCurrentVehicleSmartcardText = getString(R.string.smartcard_automatic_service_appointments_desc, getString(R.string.service_inspection))
            viewModel.setDescriptionText(readyCurrentVehicleSmartcardText)
            viewModel.setIconResId(R.drawable.myvw_servicedate)
        }

        viewModel.apply {
            setBackgroundColorId(R.color.black)
            setOkButtonColorId(R.color.yellow_100)
        }
    }
}
