/*
 * Class with only a no-argument constructor; it keeps no fields.
 */
package app.core;

import java.util.HashMap;

public class MapHolder {

    public MapHolder() {
        new HashMap<>();
    }
}
