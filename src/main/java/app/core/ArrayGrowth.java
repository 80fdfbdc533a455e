/*
 * Helpers that store a value at an index, replacing the array with a larger copy when the index
 * lies past its end; callers must keep the returned array.
 */
package app.core;

import java.lang.reflect.Array;

final class ArrayGrowth {
    public static int[] appendInt(int[] scaleFileCheck, int index, int value) {
        int[] buffer = scaleFileCheck;
        if (index + 1 > scaleFileCheck.length) {
            // Copying index elements requires index to be at most the old length.
            buffer = new int[newCapacity(index)];
            System.arraycopy(scaleFileCheck, 0, buffer, 0, index);
        }
        buffer[index] = value;
        return buffer;
    }

    public static <T> T[] appendElement(T[] scaleFileCheck, int index, T value) {
        T[] buffer = scaleFileCheck;
        if (index + 1 > buffer.length) {
            Class componentType = buffer.getClass().getComponentType();
            // Created with the old array's runtime component type, so a String[] grows into a
            // String[].
            Object newBuffer = Array.newInstance(componentType, newCapacity(index));
            System.arraycopy(buffer, 0, newBuffer, 0, index);
            buffer = (T[]) newBuffer;
        }
        buffer[index] = value;
        return buffer;
    }

    public static int newCapacity(int length) {
        // Index 4 or less gives 8, otherwise the index is doubled: index 10 gives 20.
        return length <= 4 ? 8 : length * 2;
    }
}
