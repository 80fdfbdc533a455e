package app.core

import android.content.Context
import de.daldazo.weconnect.ui.smartcards.pager.SmartcardPagerIndicatorLayout

/**
 * The container that shows the smartcards (SmartcardContainerFragment): cards ask it for their
 * removal animation and hand it the config of a card that goes away.
 */
interface SmartcardHost {
    val hostContext: Context?

    val paginationIndicator: SmartcardPagerIndicatorLayout?

    /** Removes the card with this config. */
    fun setAdapterConfig(adapterConfig: AdapterConfig)

    fun getDragDirection(adapterConfig: AdapterConfig): SmartcardContainerFragment.PageDragDirection

    fun hasPreviousPage(adapterConfig: AdapterConfig): Boolean

    fun scrollToNeighbor(direction: SmartcardContainerFragment.PageDragDirection)
}
