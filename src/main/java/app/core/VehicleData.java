package app.core;

/**
 * The vehicle part of an insurance request entry point.
 */
public final class VehicleData {
}
