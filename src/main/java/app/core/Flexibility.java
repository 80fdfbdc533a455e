package app.core;

/**
 * How flexible a Java type is taken to be.
 */
public enum Flexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}
