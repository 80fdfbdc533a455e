/*
 * Empty interface extending SpecialType, adding no members of its own.
 */
package app.core;

public interface VehicleSettingsMarker extends SpecialType {
}
