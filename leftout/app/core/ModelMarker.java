package app.core;

/**
 * Declares no members of its own; only extends Sized.
 */
public interface ModelMarker extends Sized {
}
