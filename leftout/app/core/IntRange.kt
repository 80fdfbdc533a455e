/*
 * Defines an integer range with step 1 and inclusive bounds; any range whose first is greater than
 * its last counts as empty.
 */
package app.core

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    val start: Int
        get() = first

    val endInclusive: Int
        get() = last

    override fun isEmpty(): Boolean = first > last

    operator fun contains(value: Int) = first <= value && value <= last

    /**
     * Any two empty ranges are equal, so 5..2 equals 1..0.
     */
    override fun equals(other: Any?): Boolean = other is IntRange && isEmpty() && other.isEmpty() || other is IntRange && first == other.first && last == other.last

    /**
     * All empty ranges hash to -1 to stay consistent with equals.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else 31 * first + last

    override fun toString(): String = "$first..$last"

    companion object {
        private val EMPTY = IntRange(1, 0)

        fun getEMPTY(): IntRange = EMPTY
    }
}
