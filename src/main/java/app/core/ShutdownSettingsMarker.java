/*
 * Empty interface extending BaseMarker, adding no members of its own.
 */
package app.core;

public interface ShutdownSettingsMarker extends BaseMarker {
}
