package app.core;

/**
 * A setting that a settings store keeps.
 */
public interface Setting {
}
