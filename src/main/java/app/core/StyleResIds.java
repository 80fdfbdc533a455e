package app.core;

/**
 * Plain int constant: callers get this value compiled in at build time.
 */
public final class StyleResIds {
    public static final int styleResId = 2131951975;

}
