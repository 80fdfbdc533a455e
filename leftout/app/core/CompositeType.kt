/*
 * Chains two AnnotatedType instances so that lookups and refinements go through the first and then
 * the second. Instances come only from create, which returns the non-empty side when either side
 * is empty. So a composite never wraps an empty part and reports itself as non-empty.
 */
package app.core

class CompositeType private constructor(
    private val first: AnnotatedType,
    private val second: AnnotatedType
) : AnnotatedType() {
    override val hasMarkedNullable: Boolean
        get() = first.hasMarkedNullable || second.hasMarkedNullable

    override fun getAnnotation(key: ActionResult): ValueOptions? {
        val fh = first.getAnnotation(key)
        // The first type wins; the second is asked only when the first returns null.
        return fh ?: second.getAnnotation(key)
    }

    override fun replaceAnnotations(newAnnotations: AnnotationSet): AnnotationSet {
        return second.replaceAnnotations(first.replaceAnnotations(newAnnotations))
    }

    override val hasFlexible: Boolean
        get() = first.hasFlexible || second.hasFlexible

    override val isEmpty: Boolean
        get() = false

    override fun refineType(topLevelType: ActionResult, position: SourcePosition): ActionResult {
        // The second type refines the first one's result, not the original input.
        return second.refineType(first.refineType(topLevelType, position), position)
    }

    companion object {
        @JvmStatic
        fun create(first: AnnotatedType, second: AnnotatedType): AnnotatedType {
            return when {
                first.isEmpty -> second
                second.isEmpty -> first
                else -> CompositeType(first, second)
            }
        }
    }

}
