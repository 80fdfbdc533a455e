/*
 * Declares a final EntityBase subclass that adds no members of its own.
 */
package app.core;

public final class VehicleRecord extends EntityBase {
}
