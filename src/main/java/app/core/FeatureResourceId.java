/*
 * Holds one fixed integer ID constant, inlined wherever it is referenced.
 */
package app.core;

public final class FeatureResourceId {
    public static final int ID = 2130968939;
}
