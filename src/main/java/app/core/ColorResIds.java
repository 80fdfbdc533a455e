/*
 * Holds four public int constants; as compile-time constants, their values are copied into each
 * class that reads them.
 */
package app.core;

public final class ColorResIds {
    public static final int colorResIdOne = 2131099742;
    public static final int colorResIdTwo = 2131099745;
    public static final int colorResIdThree = 2131099743;
    public static final int colorResIdFour = 2131099744;
}
