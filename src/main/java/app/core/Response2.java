package app.core;

/**
 * The response a ResultCallback delivers; no member of it is called.
 */
public interface Response2 {
}
