package app.core;

import java.util.Iterator;

public final class ArrayIterators {
    /**
     * Returns an iterator for the given array.
     */
    public static final <T> Iterator<T> iteratorOf(T[] array) {
        // A null array fails here, before any iterator exists.
        Checks.checkNotNullParameter(array, "array");
        return new ArrayIterator<T>(array);
    }
}
