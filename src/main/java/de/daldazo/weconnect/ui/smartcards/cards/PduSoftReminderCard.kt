package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import app.core.AdapterConfig
import app.core.AuthFlowHelper
import app.core.CardFactory
import app.core.PreferenceStore
import de.daldazo.vwconnect.R

class PduSoftReminderCard : SmartcardFragment() {

    /*
     * Factory that creates the card and its adapter configuration.
     */
    companion object : CardFactory {
        override fun createCard(cardPayload: Any?): PduSoftReminderCard {
            // The payload is ignored because this card carries no data.
            return PduSoftReminderCard()
        }

        override fun createConfig(cardPayload: Any?): AdapterConfig {
            // No payload is passed to the adapter, whatever cardPayload holds.
            return AdapterConfig(SmartcardType.PduSoftReminder, null)
        }

    }

    override fun getCardType(): SmartcardType {
        return SmartcardType.PduSoftReminder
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
            setOkButtonText(getString(R.string.continue_text))
            // This uses the same preference key that PduIdentificationCard sets to true.
            // Confirming here resets it to false, so the two cards toggle one flag.
            setOnConfirmClickedCallback {
                // Store the soft reminder smartcard flag as not shown
                PreferenceStore.setBoolean("pdu_soft_reminder_smartcard_shown", false)

                // Open the consent screen and close the card on a separate thread
                Thread {

                    // Show consent view for Warning Lights
                    AuthFlowHelper.openTokenConsent(activity, "warning_lights")

                    // Finish this smartcard
                    runCardTransition()

                }.start()
            }
        }

        // The button colour is yellow_100, unlike PduIdentificationCard's warning yellow.
        val description = getString(R.string.smartcard_pdu_soft_reminder_desc)
        viewModel.apply {
            setDescriptionText(description)
            setIconResId(R.drawable.pdu_controller)
            setBackgroundColorId(R.color.black)
            setOkButtonColorId(R.color.yellow_100)
        }
    }
}
