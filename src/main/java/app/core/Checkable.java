/*
 * Declares one query reporting whether the implementing object is active.
 */
package app.core;

public interface Checkable {
    boolean isActive();
}
