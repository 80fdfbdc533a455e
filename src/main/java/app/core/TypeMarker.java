/*
 * An interface with no members; classes implement it only to carry this type as a tag.
 */
package app.core;

public interface TypeMarker {
}
