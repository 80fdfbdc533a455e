/*
 * Holds three arrays of Android framework attribute ids and several small int constants grouped
 * under kind, mode, state and size names. The arrays are filled in the static block, and the int
 * constants are compile-time values inlined wherever they are read.
 */
package app.core;

public final class AttrIds {
    public static final int[] drawableStateAttrs;
    public static final int[] idDrawableAttrs;
    public static final int kindOne = 1;
    public static final int kindZero = 0;
    public static final int[] transitionAttrs;

    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;
    public static final int modeZero = 0;

    public static final int stateOne = 1;
    public static final int stateTwo = 2;
    public static final int stateZero = 0;

    public static final int sizeThree = 3;
    public static final int sizeFour = 4;
    public static final int sizeFive = 5;

    static {
        // The position of each id in an array is its index there, so reordering an array changes
        // which index holds which attribute.
        drawableStateAttrs = new int[]{android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding, android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration};
        idDrawableAttrs = new int[]{android.R.attr.id, android.R.attr.drawable};
        transitionAttrs = new int[]{android.R.attr.drawable, android.R.attr.toId, android.R.attr.fromId, android.R.attr.reversible};
    }
}
