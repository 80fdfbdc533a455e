package app.core;

/**
 * A compiled Kotlin class file.
 */
public interface KotlinBinaryClass {
}
