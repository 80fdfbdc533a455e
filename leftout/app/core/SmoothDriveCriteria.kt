/*
 * Holds one criteria entry: an optional from/to range of doubles mapped to an integer value, plus
 * id, category and source. The range and value have private setters, so only the constructors fill
 * them in. The secondary constructors first run the primary one with all defaults (id 0, category
 * 0, source null) and then assign the three fields.
 */
package app.core

class SmoothDriveCriteria(
    override var id: Long = 0,
    val category: Int = 0,
    from: Double? = null,
    to: Double? = null,
    value: Int? = null,
    var source: SourceType? = null) : Identifiable {

    var from: Double? = from
        private set

    var to: Double? = to
        private set

    var value: Int? = value
        private set

    /**
     * Int bounds are widened to Double, so (10, 20, 3) stores from=10.0 and to=20.0 and equals an
     * instance built from the Double values 10.0 and 20.0.
     */
    constructor(from: Int, to: Int, value: Int) : this() {
        this.from = from.toDouble()
        this.to = to.toDouble()
        this.value = value
    }

    constructor(from: Double?, to: Double?, value: Int) : this() {
        this.from = from
        this.to = to
        this.value = value
    }

    /**
     * Every field takes part, id included, so two equal ranges with different ids are unequal.
     * toString leaves out id, category and source, so unequal instances can print the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SmoothDriveCriteria) return false

        if (id != other.id) return false
        if (category != other.category) return false
        if (from != other.from) return false
        if (to != other.to) return false
        if (value != other.value) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + (from?.hashCode() ?: 0)
        result = 31 * result + (to?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SmoothDriveCriteria{" +
                "from=" + from +
                ", to=" + to +
                ", value=" + value +
                '}'
    }


}
