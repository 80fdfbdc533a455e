/*
 * Marker interface adding no members beyond those of Visitable.
 */
package app.core;

public interface ValueSource extends Visitable {
}
