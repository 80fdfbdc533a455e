/*
 * Creates arrays with the runtime element type of an existing array, and checks a range end
 * against a size.
 */
package app.core

object ArrayUtils {

    @JvmStatic
    fun <T> newArray(reference: Array<T>, length: Int): Array<T> {
        return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, length) as Array<T>
    }

    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        // Throws only when toIndex exceeds size, so toIndex equal to size passes.
        if (toIndex > size)
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
