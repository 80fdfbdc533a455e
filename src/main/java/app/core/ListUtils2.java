/*
 * Wraps an array as a fixed-size List backed by that same array.
 */
package app.core;

import java.util.Arrays;
import java.util.List;

class ListUtils2
{
    static <T> List<T> asList(T[] array)
    {
        return Arrays.asList(array);
    }
}
