/*
 * Set helpers: a read-only set is swapped for an empty or singleton form chosen by its size, and
 * varargs arrays become sets, either an insertion-ordered LinkedHashSet or whatever ArrayOps.toSet
 * yields.
 */
package app.core;

import java.util.LinkedHashSet;
import java.util.Set;

class SetsKt extends SetsJvm {

    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> $this$optimizeReadOnlySet) {
        NullChecks.checkParameterNotNull($this$optimizeReadOnlySet, "$this$optimizeReadOnlySet");
        switch ($this$optimizeReadOnlySet.size()) {
            case 0:
                return Sets.emptySet();
            case 1:
                return Sets.singletonSet($this$optimizeReadOnlySet.iterator().next());
            default:
                // Two or more elements: the same object is returned, not copied, so later changes
                // to the source still show through it.
                return (Set<T>) $this$optimizeReadOnlySet;
        }
    }

    public static <T> Set<T> emptySet() {
        return EmptySetSingleton.INSTANCE;
    }

    public static <T> LinkedHashSet<T> linkedSetOf(T... elements) {
        NullChecks.checkParameterNotNull(elements, "elements");
        return (LinkedHashSet) ArrayConversions.toCollection(elements, new LinkedHashSet(MapUtils.hashMapCapacity(elements.length)));
    }

    public static <T> Set<T> setOf(T... elements) {
        NullChecks.checkParameterNotNull(elements, "elements");
        // An empty array gives Sets.emptySet rather than a newly built set.
        return elements.length > 0 ? (Set<T>) ArrayOps.toSet(elements) : (Set<T>) Sets.emptySet();
    }

}
