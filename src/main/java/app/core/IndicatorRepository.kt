package app.core

/**
 * The smartcard pager position last selected, kept while the app runs so a rebuilt pager opens on
 * the same card.
 */
class IndicatorRepository {
    companion object {
        private var selected = 0

        fun setIndicatorCount(position: Int) {
            selected = position
        }

        fun selectedIndex() = selected
    }
}
