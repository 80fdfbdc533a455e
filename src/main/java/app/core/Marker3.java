/*
 * Declares no members of its own and only extends BaseMarker.
 */
package app.core;

public interface Marker3 extends BaseMarker {
}
