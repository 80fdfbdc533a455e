package app.core;

/**
 * Base of the marker interfaces.
 */
public interface BaseMarker {
}
