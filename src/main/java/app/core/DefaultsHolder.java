/*
 * The constructor creates a HashMap and a ReservedMarker, keeping neither.
 */
package app.core;

import java.util.HashMap;

class DefaultsHolder {

    DefaultsHolder() {
        new HashMap<>();
        new ReservedMarker();
    }
}
