/*
 * Holds one compile-time int constant, named stringId, for resource lookup.
 */
package app.core;

public final class StringResIds {
    public static final int stringId = 2132018154;
}
