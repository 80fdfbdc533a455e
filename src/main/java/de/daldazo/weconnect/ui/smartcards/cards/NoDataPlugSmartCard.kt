/*
 * Shows a fixed yellow card for a missing data plug whose positive action launches the connection
 * flow; the card carries no data, so both of its configs use null.
 */
package de.daldazo.weconnect.ui.smartcards.cards

import android.os.Bundle
import de.daldazo.vwconnect.R
import app.core.AdapterConfig
import app.core.CardFactory
import app.core.ConnectLauncher

class NoDataPlugSmartCard : SmartcardFragment() {

    override fun getCardType() = SmartcardType.NoDataplug
    override fun getCardConfig() = AdapterConfig(getCardType(), null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(viewModel) {
            setPositiveText(getString(R.string.onboarding_lets_go))
            setPositiveAction {
                // context!! throws if the fragment is no longer attached when the button is
                // pressed.
                ConnectLauncher.launch(context!!)
            }
            setDescription(getString(R.string.dataplug_missing_overlay_descr))
            iconRes = R.drawable.eyecatcher_dataplug
            iconTint = R.color.black
            backgroundColor = R.color.yellow_100
        }
    }

    companion object : CardFactory {
        /**
         * data is ignored, since this card needs none.
         */
        override fun createCard(data: Any?): NoDataPlugSmartCard {
            return NoDataPlugSmartCard()

        }

        override fun createConfig(data: Any?): AdapterConfig {
            return AdapterConfig(SmartcardType.NoDataplug, null)
        }
    }
}
