/*
 * Holds one int constant; being static final, its value is inlined into code that reads it.
 */
package app.core;

public final class ResIds {

    public static final int idFirst = 2131364626;
}
