package app.core;

/**
 * Declares no members and adds no behavior.
 */
public final class Placeholder2 {
}
