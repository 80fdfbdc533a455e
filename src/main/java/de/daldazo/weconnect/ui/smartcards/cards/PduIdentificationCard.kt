/*
 * Shows a fixed card saying PDU fingerprinting is in progress, and it carries no payload. The
 * factory and getCardConfig both produce a config with a null payload. Confirming records a
 * preference flag and then dismisses the card.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.PreferenceStore
import de.daldazo.vwconnect.R

class PduIdentificationCard : SmartcardFragment() {

    /*
     * Factory that creates the card and its adapter configuration.
     */
    companion object : CardFactory {
        /**
         * The payload is ignored, so every call gives an identical card.
         */
        override fun createCard(cardPayload: Any?): PduIdentificationCard {
            return PduIdentificationCard()
        }

        override fun createConfig(cardPayload: Any?): AdapterConfig {
            return AdapterConfig(SmartcardType.PduIdentification, null)
        }

    }

    override fun getCardType(): SmartcardType {
        return SmartcardType.PduIdentification
    }

    override fun getCardConfig(): AdapterConfig {
        return AdapterConfig(getCardType(), null)
    }

    /*
     * Setup the card, add OK button text, callbacks, description, background color etc.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.apply {
            setOkButtonText(getString(R.string.OK))
            // Writes true to the same preference key that PduSoftReminderCard sets to false on its
            // own confirm, then closes the card.
            setOnConfirmClickedCallback {
                // Mark the soft reminder smartcard as shown
                PreferenceStore.setBoolean("pdu_soft_reminder_smartcard_shown", true)

                // Dismiss the smartcard
                runCardTransition()
            }
        }

        val description = getString(R.string.pdu_fingerprint_in_progress)
        viewModel.apply {
            setDescriptionText(description)
            setIconResId(R.drawable.pdu_controller)
            setBackgroundColorId(R.color.black)
            // The OK button uses smartcard_warning_yellow here, unlike the yellow_100 used by the
            // other cards.
            setOkButtonColorId(R.color.smartcard_warning_yellow)
        }
    }
}
