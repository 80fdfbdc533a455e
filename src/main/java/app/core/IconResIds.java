/*
 * Holds one compile-time int constant, named drawableId, for resource lookup.
 */
package app.core;

public final class IconResIds {
    public static final int drawableId = 2131165320;
}
