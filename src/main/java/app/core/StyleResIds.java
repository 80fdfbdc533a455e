/*
 * Groups fifteen public int constants, styleResId plus the numbered STYLE_1 to STYLE_14; as static
 * final primitives they are copied into each class that uses them, so changing one requires
 * recompiling those users.
 */
package app.core;

public final class StyleResIds {
    public static final int styleResId = 2131951975;

    public static final int STYLE_1 = 2131951874;
    public static final int STYLE_2 = 2131951894;
    public static final int STYLE_3 = 2131951888;
    public static final int STYLE_4 = 2131951889;
    public static final int STYLE_5 = 2131951881;
    public static final int STYLE_6 = 2131951879;
    public static final int STYLE_7 = 2131951886;
    public static final int STYLE_8 = 2131951885;
    public static final int STYLE_9 = 2131951884;
    public static final int STYLE_10 = 2131951890;
    public static final int STYLE_11 = 2131951887;
    public static final int STYLE_12 = 2131951883;
    public static final int STYLE_13 = 2131951880;
    public static final int STYLE_14 = 2131951882;
}
