/*
 * Contract for objects that report whether they are currently active.
 */
package app.core;

public interface Activatable {

    boolean isActive();
}
