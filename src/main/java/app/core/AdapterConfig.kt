package app.core

import de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment

/**
 * One smartcard on the home pager: its type and the object it shows (vehicle, warning, tire ...).
 * Equal configs stand for the same card (the view model keeps them in sets).
 */
data class AdapterConfig(val type: SmartcardFragment.SmartcardType, val data: Any?) {
    fun getPayload() = data
}
