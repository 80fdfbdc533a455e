/*
 * Tells stored references apart from the shared closed sentinel and casts the other values to
 * Segment.
 */
package app.core

object SegmentRefs {
    fun <S : Segment<S>> castUnchecked(o1: Any?): Any? = o1

    fun <S : Segment<S>> requireSegment(o1: Any?): Segment<S> {
        // Throws IllegalStateException when given the closed sentinel.
        check(o1 !== ClosedStates.closedState) { "Does not contain segment" }
        return o1 as Segment<S>
    }

    fun isClosed(o1: Any?): Boolean {
        return o1 === ClosedStates.closedState
    }
}
