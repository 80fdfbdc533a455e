/*
 * Orders two nullable Comparable values with null first; identical references give 0, otherwise
 * compareTo decides.
 */
package app.core;

class ComparisonUtil {

    @SuppressWarnings("unchecked")
    public static final <T extends Comparable<?>> int compareNullable(T t1, T t2) {
        if (t1 == t2) {
            return 0;
        } else if (t1 == null) {
            return -1;
        } else if (t2 == null) {
            return 1;
        } else {
            return ((Comparable<Object>) t1).compareTo(t2);
        }
    }

}
