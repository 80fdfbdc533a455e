package app.core;

/**
 * The variance of a type position.
 */
public enum VarianceKind {
    INVARIANT,
    IN_VARIANCE,
    OUT_VARIANCE
}
