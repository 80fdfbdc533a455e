/*
 * Exposes one fixed integer resource identifier as a public constant.
 */
package app.core;

public final class DrawableIds {
    public static final int drawableId = 2131230806;
}
