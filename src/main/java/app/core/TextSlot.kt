/*
 * Pairs display text with a mutable size; toString yields only the text.
 */
package app.core

data class TextSlot(val text: String = "", var size: Int = 8) {
    override fun toString(): String {
        return text
    }
}
