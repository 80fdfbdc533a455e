package app.core;

/**
 * The options a value is refined with.
 */
public abstract class KotlinTypeRefiner {
}
