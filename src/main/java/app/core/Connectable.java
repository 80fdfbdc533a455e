/*
 * Contract for objects that report readiness and expose a coroutine NodeList handle.
 */
package app.core;

import kotlinx.coroutines.NodeList;

public interface Connectable {

    boolean isReady();

    NodeList getHandle();
}
