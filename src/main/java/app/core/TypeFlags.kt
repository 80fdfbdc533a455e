/*
 * Holds immutable flags for a type, plus optional bound flags to use for each variance.
 * makeDefinitelyNotNull returns a modified copy rather than changing the object.
 * getBoundForVariance picks a bound, or falls back to the object itself. The companion presets
 * combine these flags; the subtype presets point their bounds at the DEFAULT or INTERSECTION
 * presets.
 */
package app.core

class TypeFlags(
    private val markedNullable: Boolean = true,
    private val definitelyNotNull: Boolean = true,
    private val flexible: Boolean = false,
    private val rawType: Boolean = false,
    private val dynamic: Boolean = false,
    private val defaultBound: TypeFlags? = null,
    private val typeParameter: Boolean = true,
    /** Bounds for the different variances, falling back to [defaultBound]. */
    private val inVarianceBound: TypeFlags? = defaultBound,
    private val invariantBound: TypeFlags? = defaultBound,
    private val isIntersection: Boolean = false
) {
    fun isTypeParameter() = typeParameter

    fun isMarkedNullable() = markedNullable

    fun isIntersection() = isIntersection

    /**
     * Keeps every flag except two: definitelyNotNull becomes true and isIntersection becomes
     * false.
     */
    fun makeDefinitelyNotNull() = TypeFlags(
        markedNullable, true,
        flexible, rawType, dynamic, defaultBound,
        typeParameter, inVarianceBound, invariantBound, false)

    /** Bound for the given variance; this object itself if no bound is set, or if [honorFlexible] is set and the type is flexible */
    fun getBoundForVariance(effectiveVariance: VarianceKind, honorFlexible: Boolean): TypeFlags {
        // If honorFlexible is true and the type is flexible, it returns itself. Otherwise
        // IN_VARIANCE and INVARIANT use their own bounds, any other variance uses defaultBound,
        // and a null bound falls back to itself. For example, FLEXIBLE_SUBTYPE gives DEFAULT for
        // any variance when honorFlexible is false.
        return if (!honorFlexible || !isFlexible()) {
            when (effectiveVariance) {
                VarianceKind.IN_VARIANCE -> inVarianceBound
                VarianceKind.INVARIANT -> invariantBound
                else -> defaultBound
            } ?: this
        } else {
            this
        }
    }

    fun isDefinitelyNotNull() = definitelyNotNull

    fun isFlexible(): Boolean = flexible

    companion object {
        /**
         * DEFAULT and INTERSECTION are declared before the presets that use them as bounds,
         * because companion properties initialise in order and an earlier reference would read
         * null.
         */
        @JvmField
        val DEFAULT = TypeFlags()
        @JvmField
        val INTERSECTION = TypeFlags(isIntersection = true)
        @JvmField
        val DEFINITELY_NOT_NULL = TypeFlags(definitelyNotNull = true)
        @JvmField
        val DEFAULT_SUBTYPE = TypeFlags(markedNullable = false, definitelyNotNull = false, defaultBound = DEFAULT)
        /**
         * Its bound is INTERSECTION, so resolving a bound keeps the intersection flag but makes
         * the type nullable.
         */
        @JvmField
        val INTERSECTION_SUBTYPE = TypeFlags(markedNullable = false, definitelyNotNull = false,
                defaultBound = INTERSECTION, isIntersection = true)
        @JvmField
        val DEFINITELY_NOT_NULL_SUBTYPE = TypeFlags(markedNullable = false, definitelyNotNull = true, defaultBound = DEFAULT)
        @JvmField
        val RAW = TypeFlags(rawType = true, defaultBound = DEFAULT)
        @JvmField
        val RAW_NON_TYPE_PARAMETER = TypeFlags(rawType = true, defaultBound = DEFAULT, typeParameter = false)
        @JvmField
        val FLEXIBLE_SUBTYPE = TypeFlags(markedNullable = false, definitelyNotNull = false,
                flexible = true, defaultBound = DEFAULT)
    }
}
