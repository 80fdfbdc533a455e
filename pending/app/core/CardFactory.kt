package app.core

import de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment

/**
 * Implemented by each smartcard's companion: builds the card's pager config from its payload, and
 * the card fragment for a config's payload.
 */
interface CardFactory {
    fun createConfig(data: Any? = null): AdapterConfig

    fun createCard(data: Any? = null): SmartcardFragment
}
