/*
 * A type node that also reports its visibility.
 */
package app.core;

public interface TypeNodeWithVisibility extends TypeNode {
    Visibility getVisibility();
}
