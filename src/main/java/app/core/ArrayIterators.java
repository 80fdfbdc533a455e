/*
 * Lets Java code get an Iterator over an array by delegating to Kotlin's array iterator helper
 * after a not-null check.
 */
package app.core;

import java.util.Iterator;

import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Intrinsics;

public final class ArrayIterators {
    /**
     * Returns an iterator for the given array.
     */
    public static final <T> Iterator<T> iteratorOf(T[] array) {
        // A null array fails here, naming the parameter, before the Kotlin helper is reached.
        Intrinsics.checkNotNullParameter(array, "array");
        return ArrayIteratorKt.iterator(array);
    }
}
