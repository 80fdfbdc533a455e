/*
 * Static Java entry points that forward to Kotlin's compareValues and maxOf.
 */
package app.core;

public final class ComparisonsKt extends ComparisonsBase {
    public static <T extends Comparable<?>> int compareValues(T a, T b) {
        return kotlin.comparisons.ComparisonsKt.compareValues(a, b);
    }
    public static <T extends Comparable<? super T>> T maxOf(T a, T b) {
        return kotlin.comparisons.ComparisonsKt.maxOf(a, b);
    }
}
